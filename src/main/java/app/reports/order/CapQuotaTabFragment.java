/*
 * Shows one tab of the cap quota details screen: either the items that belong to the selected
 * quota or a single row of total, utilized and balance amounts. onCreateView inflates the layout
 * and then calls initView, loadData and setupAdapter in that order, because setupAdapter needs the
 * list view found by initView and the row lists filled by loadData. The mode comes from the
 * "param1" argument read in onCreate. The quota key, the amounts and the calling screen come from
 * static fields of CapQuotaDetailsMainV1, so those must be set before this fragment is created.
 * Each of the three steps catches and logs its own exceptions, so a failure in one step does not
 * stop the steps after it.
 */
package app.reports.order;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import app.adapter.ItemListAdapter;
import app.data.PromotionQueries2;
import app.util.AppConfig;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.CapQuotaDetailsMainV1;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CapQuotaTabFragment extends Fragment {

    public View rootView;
    public Integer modeArg; //0: Item list, 1: Total / Utilize / Balance
    public String quotaKey;
    public ListView listView;
    /**
     * Copied from modeArg in initView; 0 selects the item list and 1 the summary row, and any
     * other value leaves the list without an adapter.
     */
    public int viewMode = 0;

    /**
     * One map per quota item with the keys "ItemCode" and "ItemDesc"; summaryRows holds the single
     * "Total"/"Utilize"/"Balance" row.
     */
    public ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();
    public ArrayList<HashMap<String, String>> summaryRows = new ArrayList<>();

    public CapQuotaTabFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the display mode and must not be null, because putInt unboxes it; onCreate reads
     * param2 but does not keep it.
     */
    public static CapQuotaTabFragment newInstance(Integer param1, String param2) {
        CapQuotaTabFragment fragment = new CapQuotaTabFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public final void initView(){
        try {
            // Unboxing throws if onCreate found no arguments; the catch then leaves viewMode at 0
            // and listView unassigned.
            viewMode = modeArg;
            listView = (ListView) rootView.findViewById(R.id.listCapQuotaDetails);

            // Hides the status bar.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // FLAG_FORCE_NOT_FULLSCREEN takes precedence over FLAG_FULLSCREEN, so it has to be
            // cleared for the full-screen flag to take effect.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }catch (Exception ex){
            FileLogger.logException("initialize", ex, CapQuotaTabFragment.class.getSimpleName());
        }
    }

    public final void loadData(){
        try {
            PromotionQueries2 data = new PromotionQueries2(getActivity());
            Cursor cursor;
            HashMap<String, String> row;
            cursor = data.getCapQuotaItemsList(quotaKey);
            detailRows.clear();
            if (cursor != null) {
                String colName = "";
                // An unset or English language reads ItemDescription; any other language reads the
                // alternate ItemDescriptionA column.
                if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                    colName = "ItemDescription";
                else
                    colName = "ItemDescriptionA";
                if (cursor.moveToFirst()) {
                    do {
                        row = new HashMap<>();
                        row.put("ItemCode", cursor.getString(cursor.getColumnIndex("ItemCode")));
                        row.put("ItemDesc", cursor.getString(cursor.getColumnIndex(colName))); //Localize
                        detailRows.add(row);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // summaryRows is cleared so it always holds a single row. detailRows is cleared before
            // the items are read, so a second loadData call does not append the items again.
            summaryRows.clear();
            boolean isUse = false;
            // Only the "OrderTaking" screen passes true to getUOMCapQuota, and the same flag is
            // used for all three amounts.
            if (CapQuotaDetailsMainV1.callingScreen.equals("OrderTaking"))
                isUse = true;

            // Nothing clamps this value: a total of 100 with 30 utilized gives 70, and 30 with 45
            // utilized gives -15.
            double balance = CapQuotaDetailsMainV1.selectedCapQuota.getTotalQuota() - CapQuotaDetailsMainV1.selectedCapQuota.getUtilizedQuota();

            // Each amount is formatted by its own getUOMCapQuota call with the same quota key,
            // which is the value onCreate also stored in quotaKey.
            String sTotal = new PromotionQueries2(getActivity()).getUOMCapQuota(CapQuotaDetailsMainV1.selectedCapQuota.getQuotaKey(), CapQuotaDetailsMainV1.selectedCapQuota.getTotalQuota(), isUse);
            String sUse = new PromotionQueries2(getActivity()).getUOMCapQuota(CapQuotaDetailsMainV1.selectedCapQuota.getQuotaKey(), CapQuotaDetailsMainV1.selectedCapQuota.getUtilizedQuota(), isUse);
            String sBalance = new PromotionQueries2(getActivity()).getUOMCapQuota(CapQuotaDetailsMainV1.selectedCapQuota.getQuotaKey(), balance, isUse);

            row = new HashMap<>();
            row.put("Total", sTotal);
            row.put("Utilize", sUse);
            row.put("Balance", sBalance);
            summaryRows.add(row);
        } catch (Exception ex) {
            FileLogger.logException("loadData", ex, CapQuotaTabFragment.class.getSimpleName());
        }
    }

    /**
     * Mode 0 shows description and code at equal width and hides the separators and the summary
     * headers. Mode 1 hides the item code header and shows the one summary row in four columns.
     */
    public final void setupAdapter(){
        try {
            if (viewMode == 0){
                String[] columns = {"ItemDesc", "ItemCode"};
                float[] colWidth = {1f, 1f};
                rootView.findViewById(R.id.ivSep2).setVisibility(View.GONE);
                rootView.findViewById(R.id.ivSep3).setVisibility(View.GONE);

                rootView.findViewById(R.id.tvTitleTotal).setVisibility(View.GONE);
                rootView.findViewById(R.id.tvTitleUtilize).setVisibility(View.GONE);
                rootView.findViewById(R.id.tvTitleBalance).setVisibility(View.GONE);

                int[] invisibleCols = new int[]{2};
                listView.setAdapter(new ItemListAdapter(getActivity(), R.layout.common_listview_extend, columns, detailRows, colWidth, 0, -1, invisibleCols));
            }else if(viewMode == 1){
                rootView.findViewById(R.id.tvItemCode).setVisibility(View.GONE);
                // The empty first key matches no entry in the summary row, so the wide first
                // column gets no value from the map.
                String[] columns = {"", "Total", "Utilize", "Balance"};
                float[] colWidth = {4f, 1f, 1f, 1f};
                listView.setAdapter(new ItemListAdapter(getActivity(), R.layout.common_listview_extend, columns, summaryRows, colWidth, 3, -1, null));
            }
        }catch (Exception ex) {
            FileLogger.logException("setAdapter", ex, CapQuotaTabFragment.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when "param1" is missing, so a bundle without it opens the item
            // list.
            modeArg = getArguments().getInt("param1");
            getArguments().getString("param2");
            // There is no try block here, so selectedCapQuota must already be set when the
            // fragment is created.
            quotaKey = CapQuotaDetailsMainV1.selectedCapQuota.getQuotaKey();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cap_quota_tab_layout, container, false);
        initView();
        loadData();
        setupAdapter();
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}// End Fragment
