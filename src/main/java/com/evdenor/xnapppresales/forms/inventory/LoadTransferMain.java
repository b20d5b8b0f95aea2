package com.evdenor.xnapppresales.forms.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import shared.core.common.util.Constants;
import shared.core.common.util.Utils;
import shared.core.common.util.Logger;
import shared.core.common.data.inventory.LoadTransferReport;
import app.sales.report.LoadTransferReceipt;
import shared.core.common.data.inventory.InventoryDatabase;
import app.data.RouteSettings;
import app.data.AppSettings;
import shared.core.common.data.LoadCalculator;
import app.printing.LabelPrinter;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the main menu with different tabs for transactions
 */
public class LoadTransferMain extends TabActivity implements OnGestureListener {

    // Item lists of the transaction tabs
    public static ArrayList<HashMap<String, String>> offLoadList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> addOnList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> damagesList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> vanSpoilsList = new ArrayList<>();

    // Batch code details of the items
    public static ArrayList<HashMap<String, String>> batchDetailsList = new ArrayList<>();

    // Selected item details passed to the batch code screen
    public static String selectedItemNumber = "";
    public static String selectedBatchCode ="";
    public static String selectedItemCode ="";
    public static String selectedItemDescription="";

    // Print and save state
    public boolean printed = false;
    public boolean saved = true;

    public InventoryDatabase database;
    public TabHost tabHost;
    public Menu optionsMenu;
    public GestureDetector gestureDetector;
    public int transactionType;
    public int currentTransactionType;
    public double excessAmount;

    public byte transactionTypeCode;

    /**
     * Returns 1 if any record in the list has a positive entered quantity, else 0
     * @param itemList List of items
     * @return 1 if a positive quantity was entered, else 0
     */
    public final int hasEnteredQuantity(ArrayList<HashMap<String, String>> itemList) {
        // Returns 1 or 0 rather than a count, so the caller can add the results of several lists.
        // Zero, negative and unparsable quantities count as nothing entered.
        int quantityCount = 0;
        try {
            for (int i = 0; i < itemList.size(); i++) {
                if (Utils.parseDoubleSafe(itemList.get(i).get("EnteredQty")) > 0) {
                    quantityCount = 1;
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.logException("getQtyCount", ex, LoadTransferMain.class
                    .getSimpleName());
        }
        return quantityCount;
    }

    /**
     * Checks whether a quantity was entered in off load, add on, damages or van spoils
     *
     * @return true if a quantity was entered, else false
     */
    public final boolean hasEnteredValues() {
        try {
            int sum = 0;
            sum += hasEnteredQuantity(offLoadList);
            sum += hasEnteredQuantity(addOnList);
            sum += hasEnteredQuantity(damagesList);
            sum += hasEnteredQuantity(vanSpoilsList);
            // True when at least one of the four lists has a positive quantity.
            return sum > 0;
        } catch (Exception ex) {
            Logger.logException("checkValueExists", ex, LoadTransferMain.class
                    .getSimpleName());
        }
        return false;
    }

    /**
     * Validates the entered and batch code entered quantities for the particular transaction type
     *
     * @param itemList        List of items
     * @param myTransactionTypeCode Transaction type
     * @param transactionType Transaction type string
     * @return true if the batch quantities are not adjusted, else false
     */
    public final boolean validateItemBatchQuantities(
            ArrayList<HashMap<String, String>> itemList, byte myTransactionTypeCode, String transactionType) {
        try {
            double enteredQuantity, transactionQuantity;
            String itemCode;
            for (int i = 0; i < itemList.size(); i++) {
                HashMap<String, String> currentRow = itemList.get(i);

                // Check if has entered quantity
                enteredQuantity = Utils.parseDoubleSafe(currentRow
                        .get("EnteredQty"));

                if (enteredQuantity != 0) {
                    boolean qtyCodesExists = false;
                    transactionQuantity = 0;
                    // The item is checked against batch rows only when the database reports batch
                    // codes for it. Other items pass whatever their quantity.
                    int item = Utils.parseIntSafe(currentRow.get("ItemNumber"));
                    itemCode = currentRow.get("ItemCode");
                    double itemQuantity = Utils.parseDoubleSafe(currentRow
                            .get("EnteredQty"));

                    if (database.isBatchCodeExists(item) != 0) {
                        // Sums all the quantities between transaction for
                        // the same item
                        for (int b = 0; b < batchDetailsList.size(); b++) {
                            HashMap<String, String> values = batchDetailsList
                                    .get(b);
                            // Only rows tagged with this transaction's code count. Seed rows from
                            // loadItemBatchDetails carry code 0, so they never match 2, 3, 4 or
                            // 12.
                            if (Utils.parseIntSafe(values
                                    .get("TransactionTypeCode")) == myTransactionTypeCode
                                    && Utils.parseIntSafe(values
                                    .get("ItemNumber")) == item) {
                                qtyCodesExists = true;
                                transactionQuantity += Utils.parseDoubleSafe(values
                                        .get("EnteredQty"));
                            }
                        }

                        // Check whether qty batch exists for product but batch qty code doesnt match
                        // batch qty must match itemQty
                        if (!qtyCodesExists) {
                            Toast.makeText(
                                    this,
                                    getString(R.string.Msg_LoadTransfer_Batch1)
                                            + " "
                                            + itemCode
                                            + getString(R.string.Msg_LoadTransfer_Batch2)
                                            + " " + transactionType
                                            + getString(R.string.Msg_LoadTransfer_Batch3),
                                    Toast.LENGTH_LONG).show();

                            // Indicate the batch code items have not
                            // been adjusted
                            return true;
                        } else if (itemQuantity != transactionQuantity) {
                            Toast.makeText(
                                    this,
                                    getString(R.string.Msg_LoadTransfer_Batch1)
                                            + " "
                                            + itemCode
                                            + getString(R.string.Msg_LoadTransfer_Batch2)
                                            + " " + transactionType
                                            + getString(R.string.Msg_LoadTransfer_Batch3),
                                    Toast.LENGTH_LONG).show();

                            // Indicate the batch code items have not
                            // been adjusted
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException("isItemBatchQuantitiesAdjusted", ex,
                    LoadTransferMain.class.getSimpleName());
        }
        return false;
    }

    /**
     * Calculates the add on load
     *
     * @return add on load
     */
    public final double calculateAddOnLoadValue() {
        double addOnLoadValue = 0;
        try {

            double entQty, price;
            String column = "";
            // The load limit type picks the per-unit column multiplied by the entered quantity: 0
            // uses price, 1 uses weight, 2 uses volume. For example, an entered 3 with Weight 2.5
            // adds 7.5.
            byte tariff = AppSettings.getLoadLimitType();
            switch (tariff) {
                case 0:
                    column = "DefaultDebitPrice";
                    break;
                case 1:
                    column = "Weight";
                    break;
                case 2:
                    column = "Volume";
                    break;
                default:
                    break;
            }
            for (int l = 0; l < addOnList.size(); l++) {
                HashMap<String, String> currentItem = addOnList.get(l);
                entQty = Utils.parseDoubleSafe(currentItem.get("EnteredQty"));
                price = Utils.parseDoubleSafe(currentItem.get(column));
                // The total is in the same unit as the selected column, so it can be compared with
                // the route maximum load in checkMaxLoadLimit.
                addOnLoadValue += entQty * price;
            }

        } catch (Exception ex) {
            Logger.logException("getAddOnLoadQty", ex,
                    LoadTransferMain.class.getSimpleName());
        }
        return addOnLoadValue;
    }

    /**
     * Calls the class for adding the batch code
     *
     * @param v view
     */
    public void btnBatchCode(View v) {
        try {
            // An empty item number means no item has been selected on the current tab.
            if (selectedItemNumber.equals("")) {
                Toast.makeText(this, R.string.Msg_SelectItem,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this,
                        LTItemBatchCodes.class);

                // The current tab's transaction code goes with the request so batch quantities are
                // recorded for that transaction.
                intent.putExtra(
                        LTItemBatchCodes.transactionKeyExtra, currentTransactionType);
                //pass the extras to LTItembatchcode.java
                intent.putExtra(LTItemBatchCodes.itemNumberExtra, selectedItemNumber);
                intent.putExtra(LTItemBatchCodes.selectedQtyExtra, selectedBatchCode);
                intent.putExtra("ItemCode", selectedItemCode);
                intent.putExtra("ItemDescription", selectedItemDescription);
                startActivity(intent);

            }

        } catch (Exception ex) {
            Logger.logException("btnBatchCode", ex, LoadTransferMain.class
                    .getSimpleName());
        }
    }


    /**
     * Closes the window if no data is entered
     *
     * @param v view
     */
    public void btnDone(View v) {
        try {
            // Check if data is saved, if is, then check if data is printed,
            // if not, display error message else go back to main
            if (this.saved) {
                //check if has enetrd value in corresponding editboxes
                if (hasEnteredValues()) {
                    // With entered values, closing goes through the load check and possible save
                    // instead of finishing here.
                    checkMaxLoadLimit();
                    return;
                }
            } else if (!printed) {
                Toast.makeText(this, getString(R.string.Msg_LoadTransfer_Print),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Reached when nothing was entered before a commit, or after a commit that has been
            // printed.
            this.finish();

        } catch (Exception ex) {
            Logger.logException("btnDone", ex, LoadTransferMain.class
                    .getSimpleName());
        }
    }


    /**
     * Calls the class for printing the receipt
     *
     * @param v view
     */
    public void btnPrint(View v) {
        try {
            String printData;
            // These distributor codes get the LoadTransferReceipt layout. All others get
            // LoadTransferReport. Both are filled with the same max load, excess and off load
            // values.
            if (AppSettings.getDistributorCode().equals("RSDN") || AppSettings.getDistributorCode().equals("07")
                    || AppSettings.getDistributorCode().equals("14") || AppSettings.getDistributorCode().equals("01")
                    || AppSettings.getDistributorCode().equals("19") || AppSettings.getDistributorCode().equals("17")
                    || AppSettings.getDistributorCode().equals("AFIA")) {
                LoadTransferReceipt receiptPrinter = new LoadTransferReceipt();
                receiptPrinter.setMaxLoad(RouteSettings.getMaxLoad());
                receiptPrinter.setLoadLimitExceededBy(excessAmount);
                receiptPrinter.setDamages(LoadCalculator.getOffLoadValue(this, false));
                printData = receiptPrinter.getPrintableReport();
            } else {
                LoadTransferReport loadTransferReport = new LoadTransferReport();
                loadTransferReport.setMaxLoad(RouteSettings.getMaxLoad());
                loadTransferReport.setExcessLoad(excessAmount);
                loadTransferReport.setOffLoadValue(LoadCalculator.getOffLoadValue(this, false));
                printData = loadTransferReport.getReport();
            }
            // The report text is saved to a file before it is sent to the printer.
            Utils.writeTextFile(printData, "LoadTransfer.txt");
            LabelPrinter lt = new LabelPrinter(this);
            lt.printLabel(printData, "", "");
            // Set only if report building and printing finish without an exception, so a failed
            // print still blocks closing after a save.
            this.printed = true;
        } catch (Exception ex) {
            Logger.logException("btnPrint", ex, LoadTransferMain.class
                    .getSimpleName());
        }
    }


    /**
     * Hides the footer
     */
    public void hideFooter() {
        LinearLayout lay = (LinearLayout) findViewById(R.id.linFooter1);
        lay.setVisibility(LinearLayout.GONE);
        // Redraws the tab host after the footer is removed from the layout.
        this.tabHost.invalidate();
    }

    public final void loadItemBatchDetails() {
        try {

            // A null cursor leaves the list unchanged.
            Cursor data = database.loadWarehouseStockBatchCodes();
            if (data != null) {
                // If data exists, populate the batch details list
                if (data.moveToFirst()) {
                    do {
                        HashMap<String, String> hmap = new HashMap<>();
                        hmap.put("ItemNumber", data.getString(data
                                .getColumnIndex("ItemNumber")));
                        // Each warehouse batch starts with transaction code 0 and quantity 0. The
                        // batch code screen uses these rows as the starting set.
                        hmap.put("TransactionTypeCode", "0");
                        hmap.put("Availability", "0");
                        hmap.put("BatchCode", data
                                .getString(data.getColumnIndex("BatchCode")));
                        hmap.put("EnteredQty", "0");
                        LoadTransferMain.batchDetailsList.add(hmap);
                    } while (data.moveToNext());
                }
                data.close();
            }
        } catch (Exception ex) {
            Logger.logException("loadItemBatchDetails", ex,
                    LoadTransferMain.class.getSimpleName());
        }
    }

    /**
     * Override dispatch touch event to intercept the swipe event
     *
     * @param event - motion event
     * @return Boolean value signifying if the event was handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The super call runs first so child views still get the touch. The gesture detector then
        // sees every event, including those the children consumed.
        super.dispatchTouchEvent(event);
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    /**
     * Handles the fling event and navigates between screens based on the swipe
     *
     * @param e1        - motion event 1
     * @param e2        - motion event 2
     * @param velocityX - horizontal velocity
     * @param velocityY - vertical velocity
     * @return Boolean value signifying if the event was handled
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {

            float vertical = e1.getY() - e2.getY();
            float horizontal = e2.getX() - e1.getX();
            // Filter out for almost vertical swipes instead of horizontal swipes
            if ((Math.abs(vertical) < 250.0F)
                    && (Math.abs(velocityX) >= 200.0F)
                    && (Math.abs(horizontal) >= 120.0F)) {
                // If right swipe -> Swipe Back, Finish current screen and go back
                if (horizontal > 0) {
                    // A swipe to the right closes the screen without the save or print checks of
                    // btnDone.
                    this.finish();
                }
                // If left swipe -> Swipe Forward, Open next screen
                else {
                    // A swipe to the left follows the same path as the Done button.
                    this.btnDone(null);
                }
                return true;
            }
            // Filter out horizontal swipes instead of vertical swipes
            else if ((Math.abs(horizontal) < 250.0F)
                    && (Math.abs(velocityY) >= 200.0F)
                    && (Math.abs(vertical) >= 120.0F)) {
                // Vertical swipes are ignored

                return true;
            }
        } catch (Exception ex) {
            Logger.logException("onFling", ex, LoadTransferMain.class
                    .getSimpleName());
        }
        return false;
    }

    /**
     * @param e motion event
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * @param e motion event
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * @param e motion event
     * @return Boolean value after handling the tap event
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * @param e motion event
     * @return Boolean value if the event was handled
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Warns when the load would exceed the maximum load and saves the data on confirmation
     */
    public final void checkMaxLoadLimit() {
        try {
            // Off load value and add on value are added together and compared with the route
            // maximum.
            double maxload = RouteSettings.getMaxLoad();
            double offload = LoadCalculator.getOffLoadValue(this, false);
            double addOnLoad = this.calculateAddOnLoadValue();

            if ((offload + addOnLoad) > maxload) {
                // Amount over the route's maximum load, kept for the printed report. For example,
                // max 100, off load 80 and add on 30 give an excess of 10.
                this.excessAmount = (offload + addOnLoad) - maxload;
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setTitle(
                                getString(R.string.TitleText_StockCheck))
                        .setMessage(
                                getString(R.string.Msg_AddOn_Check)
                                        + "\r\n" + getString(R.string.Msg_AddOn_proceed))
                        .setPositiveButton(getString(R.string.Msg_Yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Logger.writeTaggedLog(
                                                "Maximum load limit check - Yes clicked",
                                                getClass()
                                                        .getSimpleName(),
                                                3, "NAV");
                                        AlertDialog alert = (AlertDialog) dialog;
                                        Button b = alert.getButton(Dialog.BUTTON_POSITIVE);
                                        // The Yes button is disabled so a second tap before the
                                        // dialog closes cannot start saveData twice.
                                        b.setEnabled(false);

                                        LoadTransferMain.this.saveData();

                                    }
                                }).setNegativeButton(getString(R.string.Msg_No), null)
                        .show();
            } else {
                this.excessAmount = 0;
                this.saveData();
            }
        } catch (Exception ex) {
            Logger.logException("maxLoadLimitCheck", ex,
                    LoadTransferMain.class.getSimpleName());
        }
    }

    public final void saveData() {
        // Each tab's list is checked against batch rows carrying the same code used when its tab
        // was built in onCreate: add on 3, off load 2, damages 4, van spoils 12. A true result
        // means the batch quantities do not match. finish() is called in that case, and the save is
        // not offered.
        try {
            if (validateItemBatchQuantities(LoadTransferMain.addOnList,
                    (byte) 3, " Add On ")) {
                this.finish();
                return;
            }

            if (validateItemBatchQuantities(LoadTransferMain.offLoadList,
                    (byte) 2, " Off Load ")) {
                this.finish();
                return;
            }

            if (validateItemBatchQuantities(LoadTransferMain.damagesList,
                    (byte) 4, " Damages ")) {
                this.finish();
                return;
            }

            if (validateItemBatchQuantities(LoadTransferMain.vanSpoilsList,
                    (byte) 12, " Van Spoils ")) {
                this.finish();
                return;
            }

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setTitle(
                            getString(R.string.TitleText_AddItem))
                    .setMessage(
                            getString(R.string.Msg_SaveChangesConfirmation))
                    .setPositiveButton(getString(R.string.Msg_Yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    Logger.writeTaggedLog(
                                            "save data - Yes clicked",
                                            getClass()
                                                    .getSimpleName(),
                                            3, "NAV");
                                    AlertDialog alert = (AlertDialog) dialog;
                                    Button b = alert.getButton(Dialog.BUTTON_POSITIVE);
                                    // Disabled before the commit so a repeated tap cannot commit
                                    // the same transfer twice.
                                    b.setEnabled(false);
                                    // Save all data into the database
                                    LoadTransferMain.this.database.commitTransfer(
                                            transactionType, transactionTypeCode);

                                    // Marks the transfer as committed, so btnDone now requires a
                                    // print before closing.
                                    LoadTransferMain.this.saved = false;
                                }
                            })
                    .setNegativeButton(getString(R.string.Msg_No),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Logger.writeTaggedLog(
                                            "save data - No clicked",
                                            getClass()
                                                    .getSimpleName(),
                                            3, "NAV");
                                    AlertDialog alert = (AlertDialog) dialog;
                                    Button b = alert.getButton(Dialog.BUTTON_NEGATIVE);
                                    // Disabled so a repeated tap cannot call finish twice.
                                    b.setEnabled(false);
                                    LoadTransferMain.this.finish();
                                }
                            }).show();
        } catch (Exception ex) {
            Logger.logException("saveData", ex, LoadTransferMain.class
                    .getSimpleName());
        }
    }

    /**
     * Show the footer
     */
    public void showFooter() {
        LinearLayout lay = (LinearLayout) findViewById(R.id.linFooter1);
        lay.setVisibility(LinearLayout.VISIBLE);
        // Redraws the tab host after the footer is added back to the layout.
        this.tabHost.invalidate();
    }

    /**
     * Hides the keypad if it is shown, otherwise closes the screen
     */
    @Override
    public void onBackPressed() {

        Activity activity = LoadTransferMain.this.getCurrentActivity();
        // Back is handled only when the current tab is a LoadTransfer screen. For any other tab
        // content the key press is ignored.
        if (activity instanceof LoadTransfer) {
            boolean hidden = ((LoadTransfer) activity).hideKeypad();
            // A true result means the keypad was open and is now hidden, so the footer is brought
            // back instead of closing the screen.
            if (hidden) {
                //Keypad hidden - reshow footer
                showFooter();
            } else {
                // Keypad is not visible - handle the keypress normally
                finish();
            }
        }

    }

    /**
     * Applies the language setting again when the configuration changes
     *
     * @param newConfig new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The app language is applied again so strings loaded after the change use it.
        Utils.setLanguage(this);
        // Close and clear the options menu from current language
        if (this.optionsMenu != null) {
            this.optionsMenu.close();
            this.optionsMenu.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_transfer_mainlayout);

        this.database = new InventoryDatabase(this);
        Resources res = getResources(); // Resource object to get Drawables
        this.tabHost = getTabHost();
        // Add tab for off load
        Intent i = new Intent(this, LoadTransfer.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tab's content screen reads its transaction code from this extra. The codes 2, 3, 4
        // and 12 must match those used in the tab listener and in saveData.
        i.putExtra("TransactionType", 2);
        i.setClass(this, LoadTransfer.class);
        // The tab tag is the localized title. The tab change listener matches tabs by the same
        // string.
        TabSpec trSpec = this.tabHost.newTabSpec(
                getString(R.string.TitleText_OffLoad)).setIndicator(
                getString(R.string.TitleText_OffLoad),
                res.getDrawable(R.drawable.tab_icon_order)).setContent(i);
        this.tabHost.addTab(trSpec);

        // Add tab for add on load
        i = new Intent(this, LoadTransfer.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("TransactionType", 3);
        i.setClass(this, LoadTransfer.class);
        trSpec = this.tabHost.newTabSpec(
                getString(R.string.TitleText_AddOn)).setIndicator(
                getString(R.string.TitleText_AddOn),
                res.getDrawable(R.drawable.tab_icon_collections)).setContent(i);
        this.tabHost.addTab(trSpec);

        // Add tab for damages
        i = new Intent(this, LoadTransfer.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("TransactionType", 4);
        i.setClass(this, LoadTransfer.class);
        trSpec = this.tabHost.newTabSpec(
                getString(R.string.TitleText_Damages)).setIndicator(
                getString(R.string.TitleText_Damages),
                res.getDrawable(R.drawable.tab_icon_returns)).setContent(i);
        this.tabHost.addTab(trSpec);
        // Add tab for van spoils
        i = new Intent(this, LoadTransfer.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("TransactionType", 12);
        i.setClass(this, LoadTransfer.class);
        trSpec = this.tabHost.newTabSpec(
                getString(R.string.TitleText_VanSpoils)).setIndicator(
                getString(R.string.TitleText_VanSpoils),
                res.getDrawable(R.drawable.tab_icon_returns)).setContent(i);
        this.tabHost.addTab(trSpec);
        this.tabHost.setCurrentTab(0);
        // Matches tab 0, the off load tab, before any tab change event fires.
        this.currentTransactionType = 2;
        this.tabHost
                .setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    public void onTabChanged(String tabId) {
                        Activity activity = LoadTransferMain.this
                                .getCurrentActivity();
                        if (activity instanceof LoadTransfer) {
                            //close the keypad if it is opened
                            ((LoadTransfer) activity).hideKeypad();
                            showFooter();
                        }
                        if (tabId.equals(LoadTransferMain.this
                                .getString(R.string.TitleText_OffLoad))) {
                            currentTransactionType = 2;
                        } else if (tabId.equals(LoadTransferMain.this
                                .getString(R.string.TitleText_AddOn))) {
                            currentTransactionType = 3;
                        } else if (tabId.equals(LoadTransferMain.this
                                .getString(R.string.TitleText_Damages))) {
                            currentTransactionType = 4;
                        } else if (tabId.equals(LoadTransferMain.this
                                .getString(R.string.TitleText_VanSpoils))) {
                            currentTransactionType = 12;
                        }


                    }
                });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.gestureDetector = new GestureDetector(this);

        // The batch list is static and outlives this screen, so it is cleared before reloading to
        // avoid duplicate rows.
        LoadTransferMain.batchDetailsList.clear();
        this.loadItemBatchDetails();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        // Always consumes the event after passing it to the gesture detector.
        return true;
    }

    /**
     * Shows the status bar for a short time, then returns to full screen
     *
     * @param v view
     */
    public void onToggleStatusbar(View v) {
        // Leaves full screen so the status bar shows. After Constants.statusBarDelay the flags are
        // swapped back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }, Constants.statusBarDelay);
    }
}
