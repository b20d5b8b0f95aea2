/*
 * Shows damaged stock as a read-only list. onCreateView inflates the layout, initialize creates
 * the LoadInProcessor, finds the ListView and allocates the row list, and loadDamages then turns
 * each record from getDamageCursor into a string map and binds the list to a ReadOnlyListAdapter.
 * initialize must run first because loadDamages uses the db, listView and rows it creates. Both
 * methods log and swallow their own exceptions, so a failure leaves the list empty or unbound
 * instead of crashing the screen.
 */
package app.reports.order;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.sales.report.LoadInProcessor;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.UomConverter;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DamagesTabFragment extends Fragment {

  public ArrayList<HashMap<String, String>> rows;
  public LoadInProcessor db;
  public ListView listView;
  public View rootView;
  public ReadOnlyListAdapter adapter;

  public DamagesTabFragment() {}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The two argument strings are read into locals and go no further, so arguments passed to this
    // fragment do not change what it shows.
    if (getArguments() != null) {
      String ARG_PARAM1 = "param1";
      String ARG_PARAM2 = "param2";
      String mParam1 = getArguments().getString(ARG_PARAM1);
      String mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_lidamages_tabchild, container, false);

    initialize();
    loadDamages();
    return rootView;
  }

  public final void initialize() {
    try {
      db = new LoadInProcessor(getActivity());
      listView = (ListView) rootView.findViewById(R.id.listDamages);
      rows = new ArrayList<HashMap<String, String>>();
    } catch (Exception e) {
      AppLogger.logException("initialize", e, DamagesTabFragment.class.getSimpleName());
    }
  }

  public final void loadDamages() {
    try {
      rows.clear();
      // Each map is keyed by these six names. Indexes 2 and 3 hold the unit-converted display
      // text, and indexes 4 and 5 hold the truncated raw numbers for the same two quantities.
      float[] wt = new float[]{5, 1, 2, 1, 1};
      String[] columns = new String[]{"ItemCode", "Desc", "DisplayStock", "DisplayReturn", "Stock", "Return"};
      String itemColumn = "ItemDescription";
      String itemColumnA = "ItemDescriptionA";
      // When a non-English language is configured, the alternate description column becomes the
      // preferred one and ItemDescription becomes the fallback.
      if (AppConfig.language != null && !AppConfig.language.isEmpty() && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
      {
        itemColumn = "ItemDescriptionA";
        itemColumnA = "ItemDescription";
      }
      Cursor debCur = db.getDamageCursor();
      if (debCur != null) {
        if (debCur.moveToFirst()) {
          do {
            HashMap<String, String> dictRow = new HashMap<String, String>();
            String itemCode = debCur.getString(debCur.getColumnIndex("ItemCode"));
            dictRow.put(columns[0], itemCode);
            // If the preferred description is null or empty, the other language's column is used,
            // so a row shows whichever description exists.
            if (debCur.getString(debCur.getColumnIndex(itemColumn)) != null && debCur.getString(debCur.getColumnIndex(itemColumn)).length() != 0)
              dictRow.put(columns[1], debCur.getString(debCur.getColumnIndex(itemColumn)));
            else
              dictRow.put(columns[1], debCur.getString(debCur.getColumnIndex(itemColumnA)));
            // The raw quantity is parsed once and reused for both the numeric column and the
            // converted display text for this item code.
            double stockQty = AppUtils.parseDoubleSafe(debCur.getString(debCur.getColumnIndex("StockQuantity")));
            dictRow.put(columns[4], AppUtils.truncateDecimals(stockQty));
            dictRow.put(columns[2], UomConverter.setAutoSOWithFlag(getActivity(), itemCode, stockQty, false));
            double returnsQty = AppUtils.parseDoubleSafe(debCur.getString(debCur.getColumnIndex("ReturnsQuantity")));
            dictRow.put(columns[5], AppUtils.truncateDecimals(returnsQty));
            dictRow.put(columns[3], UomConverter.setAutoSOWithFlag(getActivity(), itemCode, returnsQty, false));
            rows.add(dictRow);
          } while (debCur.moveToNext());
        }
        // The cursor is closed only when it is non-null; a null cursor skips straight to binding
        // an empty list.
        debCur.close();
      }
      adapter = new ReadOnlyListAdapter(getActivity(), R.layout.common_listview, columns, rows, wt, 6, -1);
      adapter.notifyDataSetChanged();
      listView.setAdapter(adapter);
    } catch (Exception e) {
      AppLogger.logException("loadDamages", e, DamagesTabFragment.class.getSimpleName());
    }
  }
}
