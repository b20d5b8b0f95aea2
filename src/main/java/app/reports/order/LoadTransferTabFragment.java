/*
 * Shows and edits quantities for one group of load-transfer items, chosen by groupType (2, 3, 4 or
 * 12). newInstance puts the group id in the arguments, onCreate reads it into groupId, and
 * initialize copies it into groupType. loadData then fills items from the matching
 * LoadTransferRepository query and publishes that same list to the matching static list on
 * LoadTransferMainV1. A row tap or moveUp/moveDown goes through clickRow, which records the
 * selected row and item in fields and in LoadTransferMainV1 statics and then calls expandGroup to
 * notify the host's RowActionListener. setEnteredValue later writes a validated quantity into the
 * shared row map, so clickRow must have set currentPosition, qtyViewId and selectedItemCode first.
 */
package app.reports.order;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.RowActionListener;
import app.sales.report.LoadTransferRepository;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadTransferTabFragment extends Fragment {
  public RowActionListener listener;
  /**
   * qtyViewId and the row-layout ids are derived from positions: getView gives the quantity view
   * id position+1 and the row layout id idBase+position+2. For row 3 these are 4 and 10005. Every
   * -1 means no row chosen yet.
   */
  public int qtyViewId = -1, selectedRow = -1, currentPosition = -1, idBase = 10000;
  public String selectedItemCode = "";
  public TextView itemsCountText;
  public LinearLayout titleLayout;
  public ImageView imageView;
  public Integer groupId;
  public int groupType;
  public View rootView;
  public ArrayList<HashMap<String, String>> items;
  public ListView listView;
  public LoadTransferAdapter adapter;

  /**
   * Set to true on every row tap; nothing in this class reads it back.
   */
  public boolean scrollPending;

  public LoadTransferTabFragment() {
  }

  /**
   * These static helpers read or set fields on a given fragment instance, and the inner adapter
   * reaches the outer fragment's state through them.
   */
  public static int getGroupType(LoadTransferTabFragment fragment) {
    return fragment.groupType;
  }

  /**
   * param1 is unboxed into putInt, so it must not be null. onCreate later reads it back as the
   * group id.
   */
  public static LoadTransferTabFragment newInstance(Integer param1, String param2) {
    LoadTransferTabFragment fragment = new LoadTransferTabFragment();
    Bundle args = new Bundle();
    String ARG_PARAM1 = "param1";
    args.putInt(ARG_PARAM1, param1);
    String ARG_PARAM2 = "param2";
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  public static void selectRow(LoadTransferTabFragment fragment, int position) {
    fragment.clickRow(position);
  }

  public static boolean setScrollPending(LoadTransferTabFragment fragment, boolean scrollPending) {
    fragment.scrollPending = scrollPending;
    return scrollPending;
  }

  public static LinearLayout getTitleLayout(LoadTransferTabFragment fragment) {
    return fragment.titleLayout;
  }

  public static TextView getItemsCountText(LoadTransferTabFragment fragment) {
    return fragment.itemsCountText;
  }

  public static ImageView getImageView(LoadTransferTabFragment fragment) {
    return fragment.imageView;
  }

  public static int getIdBase(LoadTransferTabFragment fragment) {
    return fragment.idBase;
  }

  public static LoadTransferAdapter getAdapter(LoadTransferTabFragment fragment) {
    return fragment.adapter;
  }

  public static ListView getListView(LoadTransferTabFragment fragment) {
    return fragment.listView;
  }

  public static int getSelectedRow(LoadTransferTabFragment fragment) {
    return fragment.selectedRow;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // listener stays null when the host does not implement RowActionListener. In that case the
    // callbacks in expandGroup throw, and the exception is caught and logged there.
    if (activity instanceof RowActionListener)
      listener = (RowActionListener) activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      String ARG_PARAM1 = "param1";
      // getInt returns 0 when the key is missing. groupId stays null only when there are no
      // arguments at all, and initialize's unboxing then throws and is logged.
      groupId = getArguments().getInt(ARG_PARAM1);
      String ARG_PARAM2 = "param2";
      String mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    try {
      rootView = inflater.inflate(R.layout.fragment_loadtranfer_tabchild_layout, container, false);
      initialize();
      loadData();
    } catch (Exception e) {
      AppLogger.logException("onCreateView", e, LoadTransferTabFragment.class.getSimpleName());
    }
    return rootView;
  }

  public final void initialize() {
    try {
      items = new ArrayList<HashMap<String, String>>();
      imageView = (ImageView) rootView.findViewById(R.id.imageView2);
      itemsCountText = (TextView) rootView.findViewById(R.id.tvItems3);
      titleLayout = (LinearLayout) rootView.findViewById(R.id.linTitle);
      // groupType must be set before loadData, because it selects both the query and the static
      // list the rows are published to.
      groupType = groupId;
      listView = (ListView) rootView.findViewById(R.id.listLoadTransfer);
      // Clears the shared selection so the host does not act on an item left over from an earlier
      // group or screen.
      LoadTransferMainV1.selectedItemNumber = "";
      LoadTransferMainV1.selectedBatchCode = "";
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    } catch (Exception e) {
      AppLogger.logException("initialize", e, LoadTransferTabFragment.class.getSimpleName());
    }
  }

  /**
   * Runs at the end of clickRow. It stores the position used by validateQty and setEnteredValue,
   * scrolls to the row, and then calls the listener's four callbacks in this order, passing the
   * row's current EnteredQty to onSelect.
   */
  public void expandGroup(int groupPosition) {
    try {
      currentPosition = groupPosition;
      listView.smoothScrollToPosition(groupPosition);
      HashMap<String, String> dictRow = items.get(groupPosition);
      listener.onSelect(dictRow.get("EnteredQty"));

      listener.onBack();
      listener.onCancel();
      listener.onDone();
    } catch (Exception e) {
      AppLogger.logException("ProcessGroupExpand", e, LoadTransferTabFragment.class.getSimpleName());
    }
  }

  public void setEnteredValue(String value) {
    try {
      // A quantity above the row's StockQty is rejected by validateQty and leaves both the view
      // and the shared row unchanged.
      float qty = AppUtils.parseFloatSafe(value);
      if (validateQty(qty)) {
        // qtyViewId was set by clickRow to position+1, the id getView gave that row's quantity
        // view. findViewById returns null when the row is not currently inflated, and then only
        // the data is updated.
        TextView tv = (TextView) rootView.findViewById(qtyViewId);
        if (tv != null) {
          tv.setText(UomConverter.setAutoSOWithFlag(getActivity(), selectedItemCode, AppUtils.parseDoubleSafe(value), false));
        }
        // The raw entered text, not the parsed float, is stored in selectedBatchCode.
        LoadTransferMainV1.selectedBatchCode = value;
        if (currentPosition > -1) {
          HashMap<String, String> dicRow = new HashMap<String, String>();
          // The row map is taken from the static list for this group, which is the same list
          // object the adapter shows after loadData. Setting EnteredQty here therefore changes the
          // adapter row too. The value is stored as String.valueOf(float), so an input of "5"
          // becomes "5.0".
          if (groupType == 2) {
            dicRow = LoadTransferMainV1.offLoadItems.get(currentPosition);
            dicRow.put("EnteredQty", String.valueOf(qty));
          } else if (groupType == 3) {
            dicRow = LoadTransferMainV1.addOnItems.get(currentPosition);
            dicRow.put("EnteredQty", String.valueOf(qty));
          } else if (groupType == 4) {
            dicRow = LoadTransferMainV1.damagesItems.get(currentPosition);
            dicRow.put("EnteredQty", String.valueOf(qty));
          } else if (groupType == 12) {
            dicRow = LoadTransferMainV1.vanSpoilsItems.get(currentPosition);
            dicRow.put("EnteredQty", String.valueOf(qty));
          }
        }
      }
    } catch (Exception e) {
      AppLogger.logException("setValue", e, LoadTransferTabFragment.class.getSimpleName());
    }
  }

  /**
   * Returns false and shows a toast only when qty is greater than the selected row's StockQty. For
   * example, StockQty "10" with qty 12 fails, while qty 10 passes. If anything throws, such as an
   * unknown groupType leaving listobj empty, the exception is logged and true is returned.
   */
  public final boolean validateQty(float qty) {
    try {
      ArrayList<HashMap<String, String>> listobj = new ArrayList<HashMap<String, String>>();
      if (groupType == 2) {
        listobj = LoadTransferMainV1.offLoadItems;
      } else if (groupType == 3) {
        listobj = LoadTransferMainV1.addOnItems;
      } else if (groupType == 4) {
        listobj = LoadTransferMainV1.damagesItems;
      } else if (groupType == 12) {
        listobj = LoadTransferMainV1.vanSpoilsItems;
      }
      HashMap<String, String> dicRow = listobj.get(currentPosition);
      if (qty > AppUtils.parseFloatSafe(dicRow.get("StockQty"))) {
        String message = getString(R.string.Msg_LoadTransfer_Valid);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        return false;
      }
    } catch (Exception e) {
      AppLogger.logException("validateQty", e, LoadTransferTabFragment.class.getSimpleName());
    }
    return true;
  }

  public final void loadData() {
    try {
      items.clear();
      String itemColumn = "ItemDescription";
      String itemColumnA = "ItemDescriptionA";
      // A non-English language makes the alternate description column preferred. The same swap
      // decides which column is stored under ItemDescriptionA below.
      if (AppConfig.language != null && !AppConfig.language.isEmpty() && !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
        itemColumn = "ItemDescriptionA";
        itemColumnA = "ItemDescription";
      }
      LoadTransferRepository db = new LoadTransferRepository(getActivity());
      Cursor cursor = null;
      // An unmatched groupType leaves cursor null, so the list is published nowhere and bound
      // empty.
      if (groupType == 2) {
        cursor = db.loadOffLoadAddItems();
      } else if (groupType == 3) {
        cursor = db.loadAddOnItems();
      } else if (groupType == 4) {
        cursor = db.loadDamageAddItems();
      } else if (groupType == 12) {
        cursor = db.loadSpoilsAddItems();
      }
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            HashMap<String, String> dictRow = new HashMap<String, String>();
            dictRow.put("ItemNumber", cursor.getString(cursor.getColumnIndex("ItemNumber")));
            dictRow.put("ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
            // ItemDescription gets the preferred-language text, or the other column's text when
            // the preferred one is null or empty.
            if (cursor.getString(cursor.getColumnIndex(itemColumn)) != null && cursor.getString(cursor.getColumnIndex(itemColumn)).length() != 0)
              dictRow.put("ItemDescription", cursor.getString(cursor.getColumnIndex(itemColumn)));
            else
              dictRow.put("ItemDescription", cursor.getString(cursor.getColumnIndex(itemColumnA)));
            dictRow.put("ItemDescriptionA", cursor.getString(cursor.getColumnIndex(itemColumnA)));
            dictRow.put("UnitsOfMeasure", cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
            dictRow.put("EANNumber", cursor.getString(cursor.getColumnIndex("EANNumber")));
            dictRow.put("DefaultDebitPrice", cursor.getString(cursor.getColumnIndex("DefaultDebitPrice")));
            dictRow.put("Weight", cursor.getString(cursor.getColumnIndex("Weight")));
            dictRow.put("Volume", cursor.getString(cursor.getColumnIndex("Volume")));
            dictRow.put("StockQty", cursor.getString(cursor.getColumnIndex("StockQty")));
            dictRow.put("EnteredQty", cursor.getString(cursor.getColumnIndex("EnteredQty")));
            items.add(dictRow);
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
      // Publishing the live list rather than a copy lets LoadTransferMainV1, setEnteredValue and
      // the adapter all see the same row maps.
      if (groupType == 2) {
        LoadTransferMainV1.offLoadItems = items;
      } else if (groupType == 3) {
        LoadTransferMainV1.addOnItems = items;
      } else if (groupType == 4) {
        LoadTransferMainV1.damagesItems = items;
      } else if (groupType == 12) {
        LoadTransferMainV1.vanSpoilsItems = items;
      }
      adapter = new LoadTransferAdapter(items);
      listView.setAdapter(adapter);
    } catch (Exception e) {
      AppLogger.logException("loadData", e, LoadTransferTabFragment.class.getSimpleName());
    }
  }

  public final void clickRow(int groupPosition) {
    try {
      // The old and new highlights are changed through the id scheme set in getView. Each lookup
      // is wrapped on its own, so a row view that is not on screen is skipped without stopping the
      // selection.
      int i = selectedRow;
      if (i != -1) {
        try {
          rootView.findViewById(selectedRow + idBase + 2).setBackgroundDrawable(getResources().getDrawable(R.drawable.lstrow_readonly));
        } catch (Exception exception) {
        }
      }
      try {
        rootView.findViewById(groupPosition + idBase + 2).setBackgroundDrawable(getResources().getDrawable(R.drawable.lstrow_dullgreen));
      } catch (Exception e) {
      }
      // From here the selection is recorded in fields and statics. getView also reads selectedRow
      // to choose the background when rows are redrawn.
      selectedRow = groupPosition;
      qtyViewId = groupPosition + 1;
      selectedItemCode = items.get(groupPosition).get("ItemCode");
      LoadTransferMainV1.selectedItemNumber = items.get(groupPosition).get("ItemNumber");
      // selectedBatchCode is loaded with the row's EnteredQty, matching what setEnteredValue
      // stores there.
      LoadTransferMainV1.selectedBatchCode = items.get(groupPosition).get("EnteredQty");
      LoadTransferMainV1.selectedItemCode = items.get(groupPosition).get("ItemCode");
      LoadTransferMainV1.selectedItemDescription = items.get(groupPosition).get("ItemDescription");
      expandGroup(groupPosition);
    } catch (Exception e) {
      AppLogger.logException("performClickOperation", e, LoadTransferTabFragment.class.getSimpleName());
    }
  }

  public void moveDown() {
    try {
      // Stops at the last row. Starting from -1 this reaches 0, and row 0 is selected.
      if (currentPosition < items.size() - 1)
        currentPosition += 1;
      // Only a valid position scrolls and selects. With an empty list, currentPosition stays -1
      // and nothing happens.
      if (currentPosition > -1) {
        listView.setSelectionFromTop(currentPosition, 0);
        listView.smoothScrollToPosition(currentPosition);
        clickRow(currentPosition);
      }
    } catch (Exception e) {
      AppLogger.logException("onBtnKeyPadDown", e, LoadTransferTabFragment.class.getSimpleName());
    }
  }

  public void moveUp() {
    try {
      // The position does not go below 0.
      if (currentPosition > 0)
        currentPosition -= 1;
      // Selection is refreshed only when the position is below the last index. For example, in a
      // list of 5 rows, moving up from 4 reaches 3 and selects it.
      if (currentPosition < items.size() - 1) {
        if (currentPosition > -1) {
          listView.setSelectionFromTop(currentPosition, 0);
          listView.smoothScrollToPosition(currentPosition);
        }
        clickRow(currentPosition);
      }
    } catch (Exception e) {
      AppLogger.logException("onBtnKeyPadUp", e, LoadTransferTabFragment.class.getSimpleName());
    }
  }

  /**
   * Caches the child views of one inflated row so a recycled row is rebound without repeating
   * findViewById.
   */
  public class ViewHolder {
    public TextView itemCodeText;
    public TextView descriptionText;
    public TextView enteredQtyText;
    public TextView stockQtyText;
    public ImageView icon;
    public LinearLayout rowLayout;
    public LinearLayout contentRow;
  }

  /**
   * Binds the group's row maps to load_transfer_child rows. Each row shows the code, the
   * description, and the entered and stock quantities converted to the item's units.
   */
  public class LoadTransferAdapter extends BaseAdapter {
    public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

    public LoadTransferAdapter(ArrayList<HashMap<String, String>> groupItem) {
      items = groupItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      try {
        ViewHolder holder;
        if (convertView == null) {
          holder = new ViewHolder();
          convertView = getActivity().getLayoutInflater().inflate(R.layout.load_transfer_child, null, true);

          holder.itemCodeText = (TextView) convertView.findViewById(R.id.tv1);
          holder.descriptionText = (TextView) convertView.findViewById(R.id.tv2);
          holder.enteredQtyText = (TextView) convertView.findViewById(R.id.tv3);
          holder.stockQtyText = (TextView) convertView.findViewById(R.id.tv4);
          holder.icon = (ImageView) convertView.findViewById(R.id.Image4);
          holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.llBase);
          holder.contentRow = (LinearLayout) convertView.findViewById(R.id.lstRow1);

          convertView.setTag(holder);
        } else
          holder = (ViewHolder) convertView.getTag();

        if (holder != null) {
          HashMap<String, String> dichtRow = items.get(position);

          holder.itemCodeText.setText(dichtRow.get("ItemCode"));
          holder.descriptionText.setText(dichtRow.get("ItemDescription"));
          holder.enteredQtyText.setText(UomConverter.setAutoSOWithFlag(getActivity(), dichtRow.get("ItemCode"), AppUtils.parseDoubleSafe(dichtRow.get("EnteredQty")), false));
          holder.stockQtyText.setText(UomConverter.setAutoSOWithFlag(getActivity(), dichtRow.get("ItemCode"), AppUtils.parseDoubleSafe(dichtRow.get("StockQty")), false));

          // For Add-On
          if (getGroupType(LoadTransferTabFragment.this) == 3) {
            holder.contentRow.setWeightSum(2);
            getTitleLayout(LoadTransferTabFragment.this).setWeightSum(2);
            holder.stockQtyText.setVisibility(View.GONE);
            getItemsCountText(LoadTransferTabFragment.this).setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            getImageView(LoadTransferTabFragment.this).setVisibility(View.GONE);
          }

          // These ids are reassigned on every bind, including for recycled views, so clickRow and
          // setEnteredValue always find the views of the row currently shown at that position.
          holder.enteredQtyText.setId(position + 1);
          holder.rowLayout.setId(getIdBase(LoadTransferTabFragment.this) + position + 2);
          holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The tap selects the row, then notifyDataSetChanged redraws every visible row so
              // the backgrounds follow the new selectedRow.
              setScrollPending(LoadTransferTabFragment.this, true);
              selectRow(LoadTransferTabFragment.this, position);
              getAdapter(LoadTransferTabFragment.this).notifyDataSetChanged();
              getListView(LoadTransferTabFragment.this).setSelectionFromTop(position, 0);
              getListView(LoadTransferTabFragment.this).smoothScrollToPosition(position);
            }
          });
          // The background is set on every bind, so a recycled view never keeps another row's
          // highlight.
          if (getSelectedRow(LoadTransferTabFragment.this) == position) {
            holder.rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lstrow_dullgreen));
          } else {
            holder.rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lstrow_readonly));
          }
        }
      } catch (Exception e) {
        AppLogger.logException("getGroupView", e, LoadTransferAdapter.class.getSimpleName());
      }
      return convertView;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id because the rows have no stable key.
      return position;
    }

  }
}
