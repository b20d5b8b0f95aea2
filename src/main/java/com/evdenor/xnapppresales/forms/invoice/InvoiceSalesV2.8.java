package com.evdenor.xnapppresales.forms.invoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.DbCommon;
import app.data.HeldOrderDao;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.adapter.TransactionBaseV2;

import java.util.ArrayList;

public class InvoiceSalesV2 extends TransactionBaseV2 {

    public Button priceButton, dotButton;

    public Button clearCopyButton;
    /**
     * -1 means no held order is open; onBackConfirmed only offers the hold prompt in that state.
     */
    public int heldOrderId = -1;
    public boolean needsRefresh = false;
    public static int invoiceFlag;
    public RowAdapter adapter;
    public int minLineCount = 0;
    public Button unitButton = null;
    public String pendingText = "";
    public int rowCount = 0;
    public int itemCount = 0;
    public int pageSize = 5;

    @Override
    public void onBackConfirmed() {

        try {
            FileLogger.writeTaggedLog("setBackView", getClass().getSimpleName(), 2, "NAV");
            boolean isOrderTaken = checkOrderTaken();
            // The hold-or-cancel prompt only appears when no held order is loaded (heldOrderId
            // -1), an order has been taken and the route type is not 6. Otherwise the screen
            // closes straight away.
            if (heldOrderId == -1 && isOrderTaken && RouteControlDao.getRouteType() != 6) {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.MenuBtnText_Invoice))
                        .setMessage(getString(R.string.Msg_HoldOrCancelInvoice))
                        .setPositiveButton(getString(R.string.Msg_Hold),
                                new DebouncedDialogClickListener() {
                                    @Override
                                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                                        FileLogger.writeTaggedLog("Quit - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                                        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                        HeldOrderDao.deleteHeldOrders(InvoiceSalesV2.this, 2);
                                        HeldOrderDao.deleteHeldOrders(InvoiceSalesV2.this, InvoiceSales.mainOrderList, 2);
                                        InvoiceSalesV2.clearHeldState(InvoiceSalesV2.this);
                                        FileLogger.writeTaggedLog("setBackView - HeldOrder yes", getClass().getSimpleName(), 4, "NAV");
                                    }
                                }).setNegativeButton(getString(R.string.Msg_Cancel), new DebouncedDialogClickListener() {
                            @Override
                            public void onSafeDialogClick(DialogInterface dialog, int which) {
                                FileLogger.writeTaggedLog("Quit - cancel clicked", getClass().getSimpleName(), 3, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                HeldOrderDao.deleteHeldOrders(InvoiceSalesV2.this, 2);
                                InvoiceSalesV2.clearHeldState(InvoiceSalesV2.this);
                                FileLogger.writeTraceLog("setBackView - HeldOrder no", getClass().getSimpleName());
                            }
                        }).show();
            } else {
                finishOperation();
                FileLogger.writeTraceLog("setBackView - startOperationMenu", getClass().getSimpleName());

            }
            // show() does not wait for a choice, so history is saved here before either dialog
            // button is pressed, and on both paths.
            AppUtils.saveHistoryToFile(InvoiceSalesV2.this);
        } catch (Exception e) {
            FileLogger.logException("setBackView", e, InvoiceSalesV2.class.getSimpleName());
        }
    }


public static class RowViewHolder {

    public ImageView weekIconF;
    public ImageView weekIconG;
    public ImageView weekIconY;
    public TextView weekLabelA;
    public TextView weekLabelB;
    public TextView weekLabelC;
    public TextView weekLabelD;
    public TextView weekLabelE;
    public TextView weekLabelF;
    public LinearLayout weekRowG;
    public LinearLayout weekRowH;
    public LinearLayout weekRowI;
    public LinearLayout weekRowJ;
    public LinearLayout weekRowK;
    public LinearLayout weekRowL;
    public LinearLayout weekRowM;
    public LinearLayout weekRowN;
    public LinearLayout weekRowO;
    public LinearLayout weekRowP;
    public LinearLayout weekRowQ;
    public LinearLayout weekRowR;
    public RelativeLayout weekRowT;
    public LinearLayout weekRowU;
    public LinearLayout weekRowV;
    public LinearLayout weekRowW;
    public LinearLayout weekRowX;
    public TextView weekValueA;
    public TextView weekValueB;
    public TextView weekValueC;
    public TextView weekValueD;
    public TextView weekValueE;
    public TextView weekValueJ;
    public TextView weekValueK;
    public TextView weekValueL;
    public TextView weekValueM;
    public TextView weekValueN;
    public LinearLayout weekRowC0;
    public TextView weekValueO;
    public TextView weekValueP;
    public TextView weekValueQ;
    public TextView weekValueR;
    public LinearLayout weekRowS;
    public TextView weekValueS;
    public TextView weekValueT;
    public TextView weekValueU;
    public TextView weekValueV;
    public TextView weekValueW;
    public TextView weekValueX;
    public LinearLayout weekRowB0;
    public TextView weekValueA0;
    public TextView weekValueZ;
    public TextView weekLabelZ;
    public ImageView weekIconY2;
    public ImageView weekIconH;
    public ImageView weekIconI;
}


    /**
     * Expandable list adapter over the order lines. Each line is a group whose single optional
     * child is an eight-week sales and quantity summary.
     */
    public class RowAdapter extends BaseExpandableAdapter {

        public RowAdapter(ArrayList<OrderLine> listArray) {
            super(listArray.size(),1);
            // The list is assigned to the activity's itemList by reference, so the adapter and the
            // activity work on the same list object.
            InvoiceSalesV2.this.itemList = listArray;
            InvoiceSalesV2.setMinLineCount(InvoiceSalesV2.this, listArray.size());
        }

        /**
         * Inflates a fresh row on every call and ignores convertView. Showing a child also records
         * the group as expanded and scrolls the list to it.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View  weekDetailRow = null;
            try {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                weekDetailRow = inflater.inflate(R.layout.week_summary_v2, null);
                if (weekDetailRow != null) {
                    InvoiceSalesV2.setExpandedPosition(InvoiceSalesV2.this, groupPosition);
                    InvoiceSalesV2.getGroupListView(InvoiceSalesV2.this).smoothScrollToPosition(groupPosition);

                    OrderLine obj = itemList.get(groupPosition);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) weekDetailRow.findViewById(R.id.linWeekSummaryMain).getLayoutParams();
                    int dimen_10dp = (int) getResources().getDimension(R.dimen.list_view_main_row_divider_margin_v2);
                    layoutParams.setMargins(dimen_10dp, 0, dimen_10dp, 0);

                    getSoqIconState(obj, obj.getSoqQty());
                    final TextView txtWeek1 = weekDetailRow.findViewById(R.id.tvWeek1);
                    final TextView txtWeek11 = weekDetailRow.findViewById(R.id.tvWeek11);

                    final TextView txtWeek2 = weekDetailRow.findViewById(R.id.tvWeek2);
                    final TextView txtWeek22 = weekDetailRow.findViewById(R.id.tvWeek22);

                    final TextView txtWeek3 = weekDetailRow.findViewById(R.id.tvWeek3);
                    final TextView txtWeek33 = weekDetailRow.findViewById(R.id.tvWeek33);

                    final TextView txtWeek4 = weekDetailRow.findViewById(R.id.tvWeek4);
                    final TextView txtWeek44 = weekDetailRow.findViewById(R.id.tvWeek44);

                    final TextView txtWeek5 = weekDetailRow.findViewById(R.id.tvWeek5);
                    final TextView txtWeek55 = weekDetailRow.findViewById(R.id.tvWeek55);

                    final TextView txtWeek6 = weekDetailRow.findViewById(R.id.tvWeek6);
                    final TextView txtWeek66 = weekDetailRow.findViewById(R.id.tvWeek66);

                    final TextView txtWeek7 = weekDetailRow.findViewById(R.id.tvWeek7);
                    final TextView txtWeek77 = weekDetailRow.findViewById(R.id.tvWeek77);

                    final TextView txtWeek8 = weekDetailRow.findViewById(R.id.tvWeek8);
                    final TextView txtWeek88 = weekDetailRow.findViewById(R.id.tvWeek88);


                    txtWeek11.setText(String.valueOf(obj.getWeek1Qty()));
                    txtWeek22.setText(String.valueOf(obj.getWeek2Qty()));
                    txtWeek33.setText(String.valueOf(obj.getWeek3Qty()));
                    txtWeek44.setText(String.valueOf(obj.getWeek4Qty()));
                    txtWeek55.setText(String.valueOf(obj.getWeek5Qty()));
                    txtWeek66.setText(String.valueOf(obj.getWeek6Qty()));
                    txtWeek77.setText(String.valueOf(obj.getWeek7Qty()));
                    txtWeek88.setText(String.valueOf(obj.getWeek8Qty()));

                    // tvWeekN shows the sales figure and tvWeekNN the quantity for the same week.
                    txtWeek1.setText(String.valueOf(obj.getWeek1Sales()));
                    txtWeek2.setText(String.valueOf(obj.getWeek2Sales()));
                    txtWeek3.setText(String.valueOf(obj.getWeek3Sales()));
                    txtWeek4.setText(String.valueOf(obj.getWeek4Sales()));
                    txtWeek5.setText(String.valueOf(obj.getWeek5Sales()));
                    txtWeek6.setText(String.valueOf(obj.getWeek6Sales()));
                    txtWeek7.setText(String.valueOf(obj.getWeek7Sales()));
                    txtWeek8.setText(String.valueOf(obj.getWeek8Sales()));
                }
            } catch (Exception ex) {
                // After a failure the view is returned as far as it was filled, or null if
                // inflation failed.
                FileLogger.logException("getChildView", ex, RowAdapter.class.getSimpleName());
            }
            return weekDetailRow;
        }


        /**
         * A group has its one summary child only when the week summary flag is 1. With 0 children
         * no group can expand.
         */
        @Override
        public int getChildrenCount(int i) {
            if (LocationConfig.getWeekSummaryFlag() == 1) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Returns two strings: [0] the absolute day gap to the SalesDate of the first history row,
         * and [1] the mean SalesQty over all rows. Three rows of 4, 6 and 11 give "7.0". A null
         * cursor or no rows gives "0" and "0".
         */
        public final String[] getSalesAvgQtyAndSalesLag(String itemCode) {
            Cursor salesHistoryCursor = null;
            String[] result = new String[2];
            int fetchCount = 0;
            try {
                salesHistoryCursor = DbCommon.getSalesHistory(InvoiceSalesV2.this, itemCode);

                if (salesHistoryCursor == null) {
                    result[0] = "0";
                    result[1] = "0";
                    return result;
                }
                if (salesHistoryCursor.moveToFirst()) {
                    // Only the first row's date is used, so the lag depends on the order the query
                    // returns rows in.
                    result[0] = String.valueOf(Math.abs(AppUtils.getDateDifference(salesHistoryCursor.getString(salesHistoryCursor.getColumnIndex("SalesDate")))));
                    double sumQty = 0;
                    do {
                        String salesQty = salesHistoryCursor.getString(salesHistoryCursor.getColumnIndex("SalesQty"));
                        // Each quantity goes through AppUtils.parseDouble before it is added to
                        // the sum.
                        sumQty += AppUtils.parseDouble(salesQty);
                        fetchCount++;
                    } while (salesHistoryCursor.moveToNext());
                    if (fetchCount > 0)
                        try {
                            result[1] = String.valueOf(sumQty / fetchCount);
                        } catch (Exception e) {
                            FileLogger.logException("getSalesAvgQtyAndSalesLag",e,RowAdapter.class.getSimpleName());
                            return result;
                        }
                    else result[1] = "0";
                } else {
                    result[0] = "0";
                    result[1] = "0";
                }
                salesHistoryCursor.close();
            } catch (Exception e) {
                // If the query or a read throws, the array is returned with any entries not yet
                // set still null.
                FileLogger.logException("getSalesAvgQtyAndSalesLag",e,RowAdapter.class.getSimpleName());
            }
            return result;
        }
    }

    public void onBtnKeyPadUnit(View view) {
        // Reset the timer with each input
        try {
            // The input timer restarts before anything else, even when the item has one unit and
            // the method returns early.
            resetInputTimer();

            OrderLine obj = itemList.get(editPos);
            if (!isReloading) {
                FileLogger.writeTaggedLog("onBtnKeyPadUnit", getClass().getSimpleName(), 2, "NAV");
                ArrayList<UnitOption> unitOptionArrayList = obj.getUnitOptions();
                int numUnits = unitOptionArrayList.size();
                // With zero or one unit there is nothing to cycle to, so the button is left as it
                // is.
                if (numUnits <= 1) return;
                // unitFactor starts at 0.0 and is only reassigned when getFlag531() is 1. With the
                // flag off it stays zero, and the price and tax scaling below is skipped as well.
                unitFactor = 0.0;
                String oldIndex = unitButton.getText().toString();
                // Cycle to the next unit and recompute the price conversion factor
                for (int i = 0; i < unitOptionArrayList.size(); i++) {
                    UnitOption unitOption = unitOptionArrayList.get(i);
                    String unitCode = unitOption.getUnitCode();

                    if (oldIndex.equals(unitCode)) {
                        if (i == unitOptionArrayList.size() - 1) {
                            unitCode = unitOptionArrayList.get(0).getUnitCode();
                            selectedItemIndex = 0;
                            if (LocationConfig.getFlag531() == 1) {
                                if (obj.getPriceMode() == 1) {
                                    if (unitOption.getBaseFlag().equals("1") && obj.getDefaultUnit().equalsIgnoreCase(unitOption.getUnitCode()))
                                        unitFactor = unitOptionArrayList.get(0).getUnitQty() / unitOptionArrayList.get(0).getBaseQty();
                                    else if (unitOptionArrayList.get(0).getBaseFlag().equals("1") && obj.getDefaultUnit().equalsIgnoreCase(unitOptionArrayList.get(0).getUnitCode()))
                                        unitFactor = unitOptionArrayList.get(0).getBaseQty() / unitOptionArrayList.get(0).getUnitQty();
                                    else
                                        unitFactor = unitOption.getBaseQty() / unitOption.getUnitQty();
                                } else
                                    unitFactor = unitOptionArrayList.get(0).getUnitQty() / unitOptionArrayList.get(0).getBaseQty();
                            }
                        } else {
                            unitCode = unitOptionArrayList.get(i + 1).getUnitCode();
                            selectedItemIndex = i + 1;
                            if (LocationConfig.getFlag531() == 1) {
                                if (obj.getPriceMode() == 1) {
                                    if (unitOption.getBaseFlag().equals("1") && obj.getDefaultUnit().equals(unitOption.getUnitCode())) {

                                        unitFactor = unitOptionArrayList.get(i + 1).getUnitQty() / unitOptionArrayList.get(i + 1).getBaseQty();
                                    } else if (unitOptionArrayList.get(i + 1).getBaseFlag().equals("1") && obj.getDefaultUnit().equalsIgnoreCase(unitOptionArrayList.get(i + 1).getUnitCode())) {
                                        unitFactor = unitOptionArrayList.get(i + 1).getBaseQty() / unitOptionArrayList.get(i + 1).getUnitQty();
                                    } else if (unitOptionArrayList.get(i + 1).getBaseFlag().equals("1") && !obj.getDefaultUnit().equalsIgnoreCase(unitOptionArrayList.get(i + 1).getUnitCode())) {
                                        unitFactor = unitOption.getBaseQty() / unitOption.getUnitQty();
                                    } else if (!obj.getDefaultUnit().equalsIgnoreCase(unitOptionArrayList.get(i + 1).getUnitCode())) {
                                        if (obj.isFactorBased())
                                            unitFactor = unitOptionArrayList.get(i + 1).getUnitQty() / unitOptionArrayList.get(i + 1).getBaseQty();
                                        else
                                            unitFactor = unitOption.getBaseQty() / unitOption.getUnitQty() / (unitOptionArrayList.get(i + 1).getBaseQty() / unitOptionArrayList.get(i + 1).getUnitQty());
                                    } else
                                        unitFactor = unitOption.getBaseQty() / unitOption.getUnitQty();
                                } else
                                    unitFactor = unitOptionArrayList.get(i + 1).getUnitQty() / unitOptionArrayList.get(i + 1).getBaseQty();
                            }
                        }

                        unitButton.setText(unitCode);


                        if (LocationConfig.getFlag531() == 1) {
                            // Quantity, price and tax are all scaled by the same factor. With
                            // priceMode not 1 and a next unit whose unit qty is 12 and base qty 1,
                            // the factor is 12, so a base price of 2.50 becomes 30.00.
                            String Qty = AppUtils.formatDecimal(obj.getQtyValue() * unitFactor);
                            double price = obj.getBasePrice() * unitFactor;
                            obj.setPriceValue(price);
                            obj.setMrpText(AppUtils.formatDecimal(AppUtils.roundDecimal(obj.getMrp(), AppStartup.getDecimalPlaces())));
                            obj.setAmountText(Qty);
                            obj.setTaxValue(obj.getTaxRate() * unitFactor);
                            adapter.notifyDataSetChanged();
                        } else {

                            obj.setMrpText(AppUtils.formatDecimal(AppUtils.roundDecimal(obj.getBasePrice(), AppStartup.getDecimalPlaces())));
                            adapter.notifyDataSetChanged();
                        }
                        // Ensures quantityText is never blank before updateQuantityText runs.
                        if (quantityText.equals(""))
                            quantityText = "0";

                        updateQuantityText("0");

                        isLocked = true;
                    }
                }
                // A single code with no slash leaves selectedUnit unchanged.
                if (obj.getUnitCodes().contains("/")) {
                    String[] uomArray = obj.getUnitCodes().split("/");
                    ArrayList<UnitOption> uomList = obj.getUnitOptions();
                    // Assumes the slash-separated codes are in the same order as getUnitOptions()
                    // and that the option list is at least as long. A shorter list throws, the
                    // outer catch logs it, and selectedUnit keeps its old value.
                    for (int i = 0; i < uomArray.length; i++) {
                        if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                            selectedUnit = uomArray[i];
                        }
                    }
                }
                // When the price button shows the price label, the price unit overrides the unit
                // chosen above, so this must run after that mapping.
                if (priceButton.getText().toString().equals(getResources().getString(R.string.AdvList_Price)))
                    selectedUnit = obj.getPriceUnit();

                // Runs on every non-reloading unit change, after the button text, line amounts and
                // selectedUnit have been updated.
                validatePriceChange(obj, editPos, false);
            } else {
                // In reload mode the unit options are loaded on demand when missing or empty, so
                // the cycle below has a list to walk.
                if (obj.getUnitOptions() == null || obj.getUnitOptions().size() == 0)
                    obj.setUnitOptions(UomConverter.getBUOMListByItemCode(this, obj.getItemCode(), true));
                ArrayList<UnitOption> unitOptionArrayList = obj.getUnitOptions();

                int numUnits = unitOptionArrayList.size();
                if (numUnits <= 1) return;
                // This local button, looked up from the clicked view, shadows the unitButton field
                // for the rest of this branch.
                Button unitButton = view.findViewById(R.id.btnStkKeyPadUnit);
                String oldIndex = unitButton.getText().toString();
                for (int i = 0; i < unitOptionArrayList.size(); i++) {
                    String uomCode = unitOptionArrayList.get(i).getUnitCode();

                    if (oldIndex.equals(uomCode)) {
                        int tempInt = i;
                        if (i == unitOptionArrayList.size() - 1) {
                            uomCode = unitOptionArrayList.get(0).getUnitCode();
                            tempInt = 0;
                        } else {
                            uomCode = unitOptionArrayList.get(i + 1).getUnitCode();
                            tempInt = i + 1;
                        }
                        unitButton.setText(uomCode);


                        if (quantityText.equals(""))
                            quantityText = "0";

                        updateQuantityText("0");

                        // Records the new position and sets the state flag that goes with the
                        // active selection mode.
                        switch (selectionMode) {
                            case Shelf:
                                selectedItemIndex = tempInt;
                                isLocked = true;
                                break;
                            case Back:
                                shelfIndex = tempInt;
                                isBusy = true;
                                break;
                            case Store:
                                backIndex = tempInt;
                                isQuotaMode = true;
                                break;
                            case EndCap:
                                storeIndex = tempInt;
                                isEditing = true;
                                break;
                        }
                    }
                }
                // Same position mapping as the non-reloading branch, but against the code list
                // that belongs to the current selection mode.
                switch (selectionMode) {
                    case Shelf:
                        if (obj.getShelfUnitCodes().contains("/")) {
                            String[] uomArray = obj.getShelfUnitCodes().split("/");
                            ArrayList<UnitOption> uomList = obj.getUnitOptions();
                            for (int i = 0; i < uomArray.length; i++) {
                                if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnit = uomArray[i];
                                }
                            }
                        }
                        break;
                    case Back:
                        if (obj.getBackUnitCodes().contains("/")) {
                            String[] uomArray = obj.getBackUnitCodes().split("/");
                            ArrayList<UnitOption> uomList = obj.getUnitOptions();
                            for (int i = 0; i < uomArray.length; i++) {
                                if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnit = uomArray[i];
                                }
                            }
                        }
                        break;
                    case Store:
                        if (obj.getStoreUnitCodes().contains("/")) {
                            String[] uomArray = obj.getStoreUnitCodes().split("/");
                            ArrayList<UnitOption> uomList = obj.getUnitOptions();
                            for (int i = 0; i < uomArray.length; i++) {
                                if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnit = uomArray[i];
                                }
                            }
                        }
                        break;
                    case EndCap:
                        if (obj.getEndCapUnitCodes().contains("/")) {
                            String[] uomArray = obj.getEndCapUnitCodes().split("/");
                            ArrayList<UnitOption> uomList = obj.getUnitOptions();
                            for (int i = 0; i < uomArray.length; i++) {
                                if (uomList.get(i).getUnitCode().equals(unitButton.getText().toString())) {
                                    selectedUnit = uomArray[i];
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("setUnit", ex, InvoiceSalesV2.class.getSimpleName());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // The layout is set outside the try, so a failure here is not caught by the logger below.
        setContentView(R.layout.invoice_sales_v2);

        try {
            //setting toolbar
            setupToolbars(true, true, true, true, true
                    , new int[]{301, 103, R.id.item_next},
                    new int[]{136, R.id.item_promotions, R.id.item_filter, 102},
                    getString(R.string.MenuBtnText_Delivery));

            // Route type 6 gets the delivery title; the same route type skips the hold prompt on
            // back.
            String title = RouteControlDao.getRouteType() == 6 ?
                    getString(R.string.MenuBtnText_Delivery) : getString(R.string.TitleText_Invoice_Sales);


            headerToolbar.setTitle(title);
            headerToolbar.getMenu().findItem(R.id.item_promotions).setVisible(false);
            headerToolbar.getMenu().findItem(136).setVisible(false);

            hasOrderStarted = true;
            FileLogger.writeTaggedLog("onCreate", getClass().getSimpleName(), 4, "NAV");

            setupMode(2);

            initialize();

            initFilters();

            loadViewInThread();

            // Filter categories are loaded only when the sort order setting is 1.
            if (LocationConfig.getSortOrder() == 1)
                loadFilterCategories();

            loadDefaults();
            FileLogger.writeTaggedLog("onCreate:End", getClass().getSimpleName(), 4, "NAV");


        } catch (Exception e) {
            FileLogger.logException("onCreate", e, InvoiceSalesV2.class.getSimpleName());
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here.
            unregisterReceiver(filterReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh reloads the language and the categories. The language is set again below
        // whether or not this ran.
        if (needsRefresh) {
            AppUtils.setLanguage(this);
            loadCategories();
        }

        // Registered on every resume and removed on every pause, so the receiver only hears filter
        // changes while the screen is in front. Senders must hold the given broadcast permission.
        registerReceiver(filterReceiver, new IntentFilter("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED"),
                "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);

        AppUtils.setLanguage(this);
    }
}
