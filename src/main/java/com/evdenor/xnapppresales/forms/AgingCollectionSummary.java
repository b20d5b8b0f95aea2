/*
 * Shows a four-row aging summary of the invoices held in the shared CollectionsV2.allInvoices
 * list, grouped by how many days each invoice date lies from today. onCreate calls initData,
 * createAgingData and loadAgingData in that order, and the order is needed. The first allocates
 * the table and the row list. The second fills the 4 by 3 agingTable with a bucket label, an
 * invoice count and a summed balance. The third turns each table row into a map keyed Aging, Nos
 * and Values for a read-only list.
 */
package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.adapter.ReadOnlyListAdapter;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgingCollectionSummary extends XnappBaseActivity {
    public ListView listView;
    public ArrayList<HashMap<String, String>> agingRows;
    public String[][] agingTable;

    /**
     * Column weights passed to ReadOnlyListAdapter for sizing its columns.
     */
    public float[] columnWeights = new float[]{7, 3, 1, 3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // When AppUtils.checkActivityLoaded reports true, the screen closes before any layout
            // or data is built.
            if (AppUtils.checkActivityLoaded(this)) {
                this.finish();
                return;
            }

            setContentView(R.layout.aging_collection_summary);
            setupToolbars(false, false, true, false,false, new int[]{}, new int[]{}, getString(R.string.LblTitle_AgeingCOllectionSummary));

            this.initData();
            this.createAgingData();

            this.loadAgingData();
        } catch (Exception exception) {
            FileLogger.logException("onCreate", exception, AgingCollectionSummary.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "AgingCollectionSummary - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    @Override
    public void onSwipeRight() {
        this.finish();
    }

    public final void initData() {
        try {

            this.listView = findViewById(R.id.listView_aging);
            this.agingRows = new ArrayList<>();
            // Four buckets by three columns: the bucket label, the count and the value.
            this.agingTable = new String[4][3];
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, AgingCollectionSummary.class.getSimpleName());
        }
    }

    public final void createAgingData() {
        try {
            int i = 0;
            double v030NosValues = 0.0;
            int v0_30Nos = 0;

            double v3160NosValues = 0.0;
            int v31_60Nos = 0;

            double v61_90NosValues = 0.0;
            int v61_90Nos = 0;

            double v90NosValues = 0.0;
            int v90Nos = 0;

            int defaultAgeing = 0;
            double balanceAmount = 0.0;

            // Reads the shared static list directly. An empty list gives zero counts and 0 values
            // in all four rows, and null entries are skipped.
            for (i = 0; i < CollectionsV2.allInvoices.size(); i++) {
                CollectionsV2.Invoice invoice = CollectionsV2.allInvoices.get(i);

                if (invoice != null) {
                    // Age of the invoice in days
                    defaultAgeing = (int) Math.abs(AppUtils.getDateDifference(invoice.getInvoiceDate()));

                    balanceAmount = invoice.getBalanceAmount();

                    // The buckets are 0-10, 11-20, 21-30 and over 30 days, whatever the 30/60/90
                    // variable names suggest. Because the age is an absolute difference, a date
                    // ahead of today is bucketed by its distance too. Example: an invoice 15 days
                    // old with a balance of 200 adds 1 to the second row's count and 200 to its
                    // value; one 31 days old goes to 30+.
                    if (defaultAgeing >= 0 && defaultAgeing <= 10) {
                        v0_30Nos++;
                        v030NosValues += balanceAmount;
                    } else if (defaultAgeing > 10 && defaultAgeing <= 20) {
                        v31_60Nos++;
                        v3160NosValues += balanceAmount;
                    } else if (defaultAgeing > 20 && defaultAgeing <= 30) {
                        v61_90Nos++;
                        v61_90NosValues += balanceAmount;
                    } else if (defaultAgeing > 30) {
                        v90Nos++;
                        v90NosValues += balanceAmount;
                    }
                }
            }

            this.agingTable[0][0] = "0-10";
            // Counts go through the same decimal formatter as the amounts.
            this.agingTable[0][1] = AppUtils.formatDecimal(v0_30Nos);
            this.agingTable[0][2] = AppUtils.formatDecimal(v030NosValues);

            this.agingTable[1][0] = "11-20";
            this.agingTable[1][1] = AppUtils.formatDecimal(v31_60Nos);
            this.agingTable[1][2] = AppUtils.formatDecimal(v3160NosValues);

            this.agingTable[2][0] = "21-30";
            this.agingTable[2][1] = AppUtils.formatDecimal(v61_90Nos);
            this.agingTable[2][2] = AppUtils.formatDecimal(v61_90NosValues);

            this.agingTable[3][0] = "30+";
            this.agingTable[3][1] = AppUtils.formatDecimal(v90Nos);
            this.agingTable[3][2] = AppUtils.formatDecimal(v90NosValues);
        } catch (Exception ex) {
            FileLogger.logException("createAgingData", ex, AgingCollectionSummary.class.getSimpleName());
        }
    }

    public final void loadAgingData() {
        try {
            // These keys name both the map entries and the adapter's columns, so both must stay in
            // step.
            String labels[] = new String[]{"Aging", "Nos", "Values"};

            HashMap<String, String> item;
            String defaultAgeing;
            String nos;
            String values;

            for (int i = 0; i < 4; i++) {
                item = new HashMap<String, String>();

                defaultAgeing = this.agingTable[i][0];
                nos = this.agingTable[i][1];
                values = this.agingTable[i][2];

                item.put(labels[0], defaultAgeing);
                item.put(labels[1], nos);
                item.put(labels[2], values);

                // Rows are appended, so each call of this method adds four more rows to agingRows.
                this.agingRows.add(item);
            }

            ListAdapter adapter = new ReadOnlyListAdapter(this, R.layout.common_listview_readonly, labels, this.agingRows, columnWeights, labels.length, -1);
            this.listView.setAdapter(adapter);
        } catch (Exception ex) {
            FileLogger.logException("loadAgingData", ex, AgingCollectionSummary.class.getSimpleName());
        }
    }

}
