/*
 * Shows the warehouse stock as a list of items with their quantity and expiring quantity, lets the
 * user narrow it by a search text and three filter levels, and prints a stock report. On creation
 * a worker thread reads the inventory cursor into the shared static stockItems list, then posts
 * back to the UI thread to build the filter lists and attach a StockAdapter. The filter labels and
 * the Filter menu item open FilterHierarchy, whose result sets selectedCategory1 to
 * selectedCategory3 and reruns filterData, which together with the search text decides which rows
 * the adapter shows. Levels 1 and 2 compare category codes or, in hierarchy mode, prefixes of an
 * item's hierarchy code, and level 3 compares item type. Printing runs on its own Looper thread
 * and reports completion through the UI handler.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.sales.report.WarehouseInventoryReader;
import app.sales.report.WarehouseStockReport;
import app.sales.report.WarehouseStockSimpleReport;
import app.printing.BluetoothPrinter;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;
import app.util.ViewUtils;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnapppresales.forms.FilterHierarchy;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps all filter, list and printing state in public fields shared by its methods; the loader and
 * print threads reach the views only through posts to handler.
 */
public class WarehouseStock extends XnappBaseActivity {

    /**
     * Option lists behind the three filter labels; every loader puts an All entry at index 0,
     * which showFilter sends as the default and each label shows after a reload.
     */
    public ArrayList<DbCategoryBase> categories1;
    public ArrayList<DbCategoryBase> categories2;
    public ArrayList<DbCategoryBase> categories3;
    /**
     * Selected code per filter level; both "0" and "ALL" mean nothing is chosen, and filterData
     * folds "ALL" into "0" before comparing.
     */
    public String selectedCategory1 = "0";
    public String selectedCategory2 = "0";
    public String selectedCategory3 = "0";
    public TextView categoryView1, categoryView2, categoryView3, countView;
    /**
     * Static, so the loaded rows outlive this activity and are shared by every instance; loadStock
     * clears and refills it only when the inventory cursor is not null. Each map holds ItemCode,
     * ItemDescription, ItemDescriptionA, HierarchyCode, ItemTypeCode, DisplayQuantity and
     * DisplayExpiringQty as strings.
     */
    public static ArrayList<HashMap<String, String>> stockItems = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread; worker threads use it for every view change, btnPrint_Click replaces it and
     * onDestroy clears and nulls it.
     */
    public Handler handler = new Handler();
    public ListView listView;
    public ProgressDialog progDialog;
    /**
     * StockAdapter reads these by index: 0 fills the first text, 1 is the item code passed to the
     * UOM conversion, 2 and 3 are the two quantities and 4 is the item type parsed as an int, so
     * reordering changes what each column shows.
     */
    public String[] columnKeys = new String[]{"ItemDescription", "ItemCode", "DisplayQuantity", "DisplayExpiringQty", "ItemTypeCode"};
    /**
     * Four weights for five keys: weight 0 becomes the row's weight sum and weights 1 to 3 size
     * the code, quantity and expiring columns; a 0 at index 1 or 2 hides that column.
     */
    public float weights[] = new float[]{3, 1, 1, 1};
    /**
     * -1 matches no list position, so StockAdapter gives every row the normal background.
     */
    public int selectedRow = -1;
    public ProgressDialog printDialog;
    /**
     * Current search text; filterData treats "" as no search and wildCardFilter splits it on
     * spaces.
     */
    public CharSequence searchText = "";
    /**
     * Hierarchy members that have items beneath them, built by loadCategoryAdvanceSpinner and
     * narrowed by loadCategorySpinnerForHierarchy into the second-level list; null until that
     * loader runs.
     */
    public ArrayList<DbCategoryBase> hierarchyList;
    /**
     * Created in onCreate; disconnected in onDestroy, and before each print when it is connected
     * under the standard license note.
     */
    public BluetoothPrinter printer;

    /**
     * Opens FilterHierarchy with the three option lists and the current choice of each level,
     * using request code 5, which onActivityResult matches. For a level with nothing chosen it
     * sends the code at index 0, the All entry, otherwise the stored code. spnCategoryIndex is
     * passed on as the level to open: -1 from the menu, 1 to 3 from the labels. Exceptions are
     * logged and no screen opens.
     */
    public void showFilter(int spnCategoryIndex) {
        try {
            ArrayList<String> spnPositions = new ArrayList<>();
            // A level counts as unchosen when its code is "0" or equals the localized All text.
            if (selectedCategory1.equals("0") || selectedCategory1.equals(getString(R.string.Msg_All))) {
                if (categories1 != null)
                    spnPositions.add(categories1.get(0).getCode());
            } else {
                spnPositions.add(selectedCategory1);
            }

            if (selectedCategory2.equals("0") || selectedCategory2.equals(getString(R.string.Msg_All))) {
                if (categories2 != null) {
                    spnPositions.add(categories2.get(0).getCode());
                } else if (LocationConfig.getCategoryFilterMode() == 1) {
                    loadCategorySpinnerForHierarchy();
                }
            } else {
                spnPositions.add(selectedCategory2);
            }

            // Level 3 has no lazy build here; categories3 comes from loadAdvanceSpinner3, which
            // runs once the stock has loaded.
            if (selectedCategory3.equals("0") || selectedCategory3.equals(getString(R.string.Msg_All)))
                spnPositions.add(categories3.get(0).getCode());
            else
                spnPositions.add(selectedCategory3);

            Intent intent = new Intent(this, FilterHierarchy.class);
            // The lists travel through FilterHierarchy's static fields, not the intent; a fresh
            // hierarchyLevels list replaces any earlier one, and the size extra is therefore 3,
            // one per level.
            FilterHierarchy.hierarchyLevels = new ArrayList<>();
            FilterHierarchy.productCategories = hierarchyList;
            FilterHierarchy.hierarchyLevels.add(categories1);
            FilterHierarchy.hierarchyLevels.add(categories2);
            FilterHierarchy.hierarchyLevels.add(categories3);
            intent.putExtra(FilterHierarchy.filterSizeKey, FilterHierarchy.hierarchyLevels.size());
            intent.putExtra(FilterHierarchy.filterTypeKey, LocationConfig.getCategoryFilterMode());
            intent.putStringArrayListExtra(FilterHierarchy.selectedIdKey, spnPositions);
            intent.putExtra(FilterHierarchy.selectedFilterKey, spnCategoryIndex);
            startActivityForResult(intent, 5);
        } catch (Exception ex) {
            FileLogger.logException("btnCollapseExpandInfo", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * Builds one filter list from the database and stores it as categories1 or categories2
     * depending on selectedId, resetting that label to the All name. Position 0 reads plain
     * categories of level selectedId; position 1 reads hierarchy members and only for the first
     * category level. loadAdvanceSpinner calls it with position 0, first for the first level, then
     * for the second. With a null cursor the list holds only the All entry.
     */
    public final void loadCategorySpinner(int selectedId, int spinnerPosition) {
        try {
            ArrayList<DbCategoryBase> categories = new ArrayList<>();

            // Stays null for position 1 with any level other than the first, and for any other
            // position.
            Cursor cursor = null;
            if (spinnerPosition == 0) {
                cursor = DbCommon.getCategoriesByLevel(this, selectedId);
            } else if (spinnerPosition == 1 && selectedId == LocationConfig.getFirstCategoryLevel()) {
                cursor = DbCommon.getHierarchiesByLevel(this, selectedId, null);
            }

            // Add an "All" entry first
            if (spinnerPosition == 0 || spinnerPosition == 1) {
                DbCategoryBase allCategory = new DbCategoryBase();
                // The All entry's code here is "ALL", which filterData and showFilter treat as
                // no selection.
                allCategory.setCode("ALL");
                allCategory.setName(getString(R.string.Msg_All));
                categories.add(allCategory);
            }

            // Name columns: the first is read, the second is used when the first is null or empty.
            // English, or an empty or null language, reads Hierarchy_Name first; any other
            // language reads Hierarchy_NameA first.
            String columnNmAlt = "Hierarchy_NameA";
            String columnNm = "Hierarchy_Name";
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnNmAlt = "Hierarchy_Name";
                columnNm = "Hierarchy_NameA";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String categoryName;
                        DbCategoryBase categoryObj = new DbCategoryBase();
                        // Category rows supply CategoryNumber as the code and CategoryDescription
                        // as the name; hierarchy rows use Parent_Hierarchy as the code with the
                        // language-chosen name.
                        if (spinnerPosition == 0) {
                            categoryObj.setCode(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
                            categoryName = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                            categoryObj.setName(categoryName);
                        } else if (spinnerPosition == 1) {
                            categoryObj.setCode(cursor.getString(cursor.getColumnIndex("Parent_Hierarchy")));
                            categoryObj.setName(cursor.getString(cursor.getColumnIndex(columnNmAlt)));
                            if (categoryObj.getName() == null || categoryObj.getName().length() == 0) {
                                categoryName = cursor.getString(cursor.getColumnIndex(columnNm));
                                categoryObj.setName(categoryName);
                            }
                        }
                        categories.add(categoryObj);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // A first-level selectedId fills categories1 and any other level fills categories2;
            // each label then shows index 0, the All name.
            if (spinnerPosition == 0) {
                if (selectedId == LocationConfig.getFirstCategoryLevel()) {
                    categories1 = categories;
                    categoryView1.setText(categories1.get(0).getName());
                } else {
                    categories2 = categories;
                    categoryView2.setText(categories2.get(0).getName());
                }
            } else if (spinnerPosition == 1 && selectedId == LocationConfig.getFirstCategoryLevel()) {
                categories1 = categories;
                categoryView1.setText(categories1.get(0).getName());
                // In hierarchy mode the second list depends on the first, so it is rebuilt right
                // after categories1 is replaced.
                if (LocationConfig.getCategoryFilterMode() == 1)
                    loadCategorySpinnerForHierarchy();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadCategoryAdvanceSpinner", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * Ids 1 and 2 are the ones handleCustomMenuItem dispatches on, 1 for filter and 2 for print;
     * clearing first keeps repeated calls from adding the items twice.
     */
    @Override
    public void prepareSubMenu(Menu menu) {
        menu.clear();

        menu.add(1, 1, 0, R.string.TitleText_Filter);
        menu.findItem(1).setIcon(R.drawable.menu_icon_filter);

        menu.add(1, 2, 1, R.string.TitleText_Print);
        menu.findItem(2).setIcon(R.drawable.btn_print);
    }

    /**
     * Returns true when every space-separated word of searchText occurs, ignoring case, in the
     * item's ItemDescription, ItemCode or ItemDescriptionA; the first word found in none of them
     * returns false at once. For "cola 15", an item described as "Cola 1.5L" with code "1500"
     * passes: COLA is in the description and 15 in the code. Empty text gives the single word "",
     * which every string contains. An exception, such as from a null field, is logged and the
     * value reached so far is returned.
     */
    public final boolean wildCardFilter(HashMap<String, String> dataObj) {
        boolean filter = false;

        try {
            String[] arrSearchText;

            if (String.valueOf(searchText).contains(" ")) {
                arrSearchText = String.valueOf(searchText).split(" ");
            } else
                arrSearchText = new String[]{String.valueOf(searchText)};

            for (String wildCardText : arrSearchText) {
                if (dataObj.get("ItemDescription").toUpperCase().contains(wildCardText.toUpperCase()) || dataObj.get("ItemCode").toUpperCase().contains(wildCardText.toUpperCase()) || dataObj.get("ItemDescriptionA").toUpperCase().contains(wildCardText.toUpperCase()))
                    filter = true;
                else
                    return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("wildCardFilter", ex, WarehouseStock.class.getSimpleName());
        }

        return filter;
    }

    /**
     * searchText is stored before filterData runs because filterData reads the field, not the
     * argument.
     */
    @Override
    public void onSearchQueryChanged(String query) {
        searchText = query;
        filterData();

        AppUtils.applySearchText(this, query);
    }

    /**
     * Ids other than 1 and 2 return false so the caller can handle them; an exception in either
     * handler is logged and the item still counts as handled.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 1: {
                    btnFilter_Click();
                    break;
                }
                case 2: {
                    btnPrint_Click();
                    break;
                }
                default:
                    return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("onOptionsItemSelected2", ex, WarehouseStock.class.getSimpleName());
        }
        return true;
    }

    /**
     * A right swipe acts like back: it closes an open search first and otherwise finishes the
     * activity.
     */
    @Override
    public void onSwipeRight() {
        setBackView();
    }

    /**
     * Passes -1 as the level index, unlike the 1 to 3 sent from the category labels.
     */
    public void btnFilter_Click() {
        showFilter(-1);
    }

    /**
     * Prints the stock report on a worker thread behind a progress dialog and shows a completion
     * alert on the UI thread. With the standard or alt license note, a printer model other than 15
     * sends the full WarehouseStockReport to the Bluetooth printer and model 15 prints the simple
     * report through LabelPrinter; any other license note prints the full report through
     * LabelPrinter.
     */
    public void btnPrint_Click() {
        try {
            if (printer != null) {
                // Under the standard license note an open Bluetooth connection is closed before
                // the print thread starts.
                if (printer.connected && LocationConfig.getLicenseNote()
                        .equals(AppConstants.LICENSE_NOTE_STANDARD)) {
                    printer.disconnect();
                }
            }

            printDialog = ProgressDialog.show(this,
                    getString(R.string.TitleText_Print),
                    getString(R.string.LblText_Printing));
            // Created here on the UI thread and stored in the field, so the completion post below
            // runs on the UI thread and onDestroy can remove it.
            handler = new Handler();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this worker thread its own message queue, which Looper.loop at the end
                    // needs, as does the Handler created on this thread to post the quit.
                    Looper.prepare();

                    // The full report is built on every path and is replaced by the simple report
                    // only for printer model 15.
                    String str = new WarehouseStockReport().saveReport();
                    LabelPrinter labelPrinter;
                    if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_STANDARD) ||
                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_ALT)) {
                        int printerMode = RouteSettings.getPrinterModel();
                        if (printerMode != 15) {
                            printer.print("", str, "");
                        } else {
                            str = new WarehouseStockSimpleReport().saveReport();
                            labelPrinter = new LabelPrinter(WarehouseStock.this);
                            labelPrinter.printLabel(str, "", "");
                        }
                    } else {
                        labelPrinter = new LabelPrinter(WarehouseStock.this);
                        labelPrinter.printLabel(str, "", "");
                    }


                    // Dismissing the progress dialog and showing the alert touch views, so they go
                    // through handler to the UI thread. The alert appears once the print calls
                    // return, and since it is not cancelable only its OK button closes it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (printDialog != null && printDialog.isShowing()) {
                                printDialog.dismiss();
                            }

                            new AlertDialog.Builder(WarehouseStock.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setTitle(
                                            getString(R.string.TitleText_WareHouseStock))
                                    .setMessage(
                                            getString(R.string.Msg_PrintCompleted))
                                    .setNeutralButton(
                                            getString(R.string.Msg_Ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    FileLogger.writeTaggedLog("Printing completed clicked", this.getClass().getSimpleName(), 3, "NAV");
                                                    AlertDialog alert = (AlertDialog) dialog;
                                                    Button nbutton = alert
                                                            .getButton(AlertDialog.BUTTON_NEUTRAL);
                                                    nbutton.setEnabled(false);
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                            }).show();
                        }

                    });

                    // quit once the work posted so far has run, so the thread ends
                    new Handler().post(new Runnable() {
                        public void run() {
                            Looper.myLooper().quit();
                        }
                    });
                    // Blocks this thread while it runs queued work; without the quit posted above
                    // it would never return and the thread would not end.
                    Looper.loop();
                }
            });

            thread.start();
        } catch (Exception ex) {
            FileLogger.logException("btnPrint", ex, WarehouseStock.class.getSimpleName());
        }

    }

    /**
     * Rebuilds the list adapter from stockItems using searchText and the three selected codes. An
     * item passes only if it matches every active criterion: each search word through
     * wildCardFilter, levels 1 and 2 by category code or hierarchy prefix, level 3 by item type.
     * With no search and all levels unset the whole stockItems list is shown. Returns at once when
     * stockItems is null; other exceptions are logged and leave the previous adapter in place.
     */
    public final void filterData() {
        if (stockItems == null)
            return;

        ArrayList<HashMap<String, String>> filteredItems = new ArrayList<>();

        String category1, category2, category3;
        // After this fold, category3 is "0" when unset and "4" or "5" when chosen from
        // categories3, so level 3 never holds "ALL" in the tests below.
        category1 = selectedCategory1.equals("ALL") ? "0" : selectedCategory1;
        category2 = selectedCategory2.equals("ALL") ? "0" : selectedCategory2;
        category3 = selectedCategory3.equals("ALL") ? "0" : selectedCategory3;
        try {
            for (int i = 0; i < stockItems.size(); i++) {
                HashMap<String, String> dataObj = stockItems.get(i);
                String category1RealValue, category2RealValue, hierarchyCode, itemTypeCode;
                // Defaults: "0" means the item has no code and never matches a selection, and type
                // "1" matches neither 4 nor 5.
                category1RealValue = category2RealValue = hierarchyCode = "0";
                itemTypeCode = "1";

                // Category mode 0 compares the item's CategoryCode1 and CategoryCode2 with the
                // selection; any other mode compares its HierarchyCode by prefix. Single quotes
                // are stripped from the stored codes first. Only one side is read per item, so the
                // other side of each test below stays "0" and cannot match.
                if (LocationConfig.getCategoryFilterMode() == 0) {
                    category1RealValue = ((dataObj != null && dataObj
                            .get("CategoryCode1") != null)) ? dataObj
                            .get("CategoryCode1").replace("'", "") : "0";
                    category2RealValue = ((dataObj != null && dataObj
                            .get("CategoryCode2") != null)) ? dataObj
                            .get("CategoryCode2").replace("'", "") : "0";
                } else {
                    hierarchyCode = ((dataObj != null && dataObj
                            .get("HierarchyCode") != null)) ? dataObj
                            .get("HierarchyCode").replace("'", "") : "0";
                }
                // A missing ItemTypeCode counts as type 1, so the item fails a Free Goods or POSM
                // selection.
                itemTypeCode = ((dataObj != null && dataObj
                        .get("ItemTypeCode") != null)) ? dataObj
                        .get("ItemTypeCode") : "1";

                // 4 = free goods, 5 = POSM
                if ((!searchText.equals("") || !category1.equals("0") || !category2.equals("0") || !category3.equals("0")) &&
                        (!searchText.equals("") && !category1.equals("0") && !category2.equals("0") && !category3.equals("0") ?
                                (wildCardFilter(dataObj) &&
                                        (category1RealValue.equals(category1) && !category1RealValue.equals("0") &&
                                                category2RealValue.equals(category2) && !category2RealValue.equals("0") ||
                                                (hierarchyCode.startsWith(category1) && hierarchyCode.startsWith(category2) && !hierarchyCode.equals("0"))) &&
                                        (category3.equals("ALL") ||
                                                (category3.equals(String.valueOf(4)) && itemTypeCode.equals(String.valueOf(4))) ||
                                                (category3.equals(String.valueOf(5)) && itemTypeCode.equals(String.valueOf(5)))))
                                :
                                !searchText.equals("") && !category1.equals("0") && !category2.equals("0") ?
                                        (wildCardFilter(dataObj) && (category1RealValue.equals(category1) && !category1RealValue.equals("0") &&
                                                category2RealValue.equals(category2) && !category2RealValue.equals("0") ||
                                                (hierarchyCode.startsWith(category1) && hierarchyCode.startsWith(category2) && !hierarchyCode.equals("0"))))
                                        :
                                        !searchText.equals("") && !category1.equals("0") && !category3.equals("0") ?
                                                (wildCardFilter(dataObj) &&
                                                        ((category1RealValue.equals(category1) && !category1RealValue.equals("0")) ||
                                                                (hierarchyCode.startsWith(category1) && !hierarchyCode.equals("0"))) &&
                                                        (category3.equals("ALL") ||
                                                                (category3.equals(String.valueOf(4)) && itemTypeCode.equals(String.valueOf(4))) ||
                                                                (category3.equals(String.valueOf(5)) && itemTypeCode.equals(String.valueOf(5)))))
                                                :
                                                !searchText.equals("") && !category2.equals("0") && !category3.equals("0") ?
                                                        (wildCardFilter(dataObj) &&
                                                                ((category2RealValue.equals(category2) && !category2RealValue.equals("0")) ||
                                                                        (hierarchyCode.startsWith(category2) && !hierarchyCode.equals("0"))) &&
                                                                (category3.equals("ALL") ||
                                                                        (category3.equals(String.valueOf(4)) && itemTypeCode.equals(String.valueOf(4))) ||
                                                                        (category3.equals(String.valueOf(5)) && itemTypeCode.equals(String.valueOf(5)))))
                                                        :
                                                        !category1.equals("0") && !category2.equals("0") && !category3.equals("0") ?
                                                                ((category1RealValue.equals(category1) && !category1RealValue.equals("0") && category2RealValue.equals(category2) && !category2RealValue.equals("0") ||
                                                                        (hierarchyCode.startsWith(category1) && !hierarchyCode.equals("0") && hierarchyCode.startsWith(category2))) &&
                                                                        (category3.equals("ALL") ||
                                                                                (category3.equals(String.valueOf(4)) && itemTypeCode.equals(String.valueOf(4))) ||
                                                                                (category3.equals(String.valueOf(5)) && itemTypeCode.equals(String.valueOf(5)))))
                                                                :
                                                                !searchText.equals("") && !category1.equals("0") ?
                                                                        (wildCardFilter(dataObj) && (category1RealValue.equals(category1) && !category1RealValue.equals("0") || (hierarchyCode.startsWith(category1) && !hierarchyCode.equals("0"))))
                                                                        :
                                                                        !searchText.equals("") && !category2.equals("0") ?
                                                                                (wildCardFilter(dataObj) && (category2RealValue.equals(category2) && !category2RealValue.equals("0") || (hierarchyCode.startsWith(category2) && !hierarchyCode.equals("0"))))
                                                                                :
                                                                                !searchText.equals("") && !category3.equals("0") ?
                                                                                        (wildCardFilter(dataObj) && (category3.equals("ALL") ||
                                                                                                (category3.equals(String.valueOf(4)) && itemTypeCode.equals(String.valueOf(4))) ||
                                                                                                (category3.equals(String.valueOf(5)) && itemTypeCode.equals(String.valueOf(5)))))
                                                                                        :
                                                                                        !category1.equals("0") && !category2.equals("0") ?
                                                                                                (category1RealValue.equals(category1) && !category1RealValue.equals("0") && category2RealValue.equals(category2) && !category2RealValue.equals("0") ||
                                                                                                        (hierarchyCode.startsWith(category1) && !hierarchyCode.equals("0") && hierarchyCode.startsWith(category2)))
                                                                                                :
                                                                                                !category1.equals("0") && !category3.equals("0") ?
                                                                                                        ((category1RealValue.equals(category1) && !category1RealValue.equals("0") ||
                                                                                                                (hierarchyCode.startsWith(category1) && !hierarchyCode.equals("0"))) &&
                                                                                                                (category3.equals("ALL") ||
                                                                                                                        (category3.equals(String.valueOf(4)) && itemTypeCode.equals(String.valueOf(4))) ||
                                                                                                                        (category3.equals(String.valueOf(5)) && itemTypeCode.equals(String.valueOf(5)))))
                                                                                                        :
                                                                                                        !category2.equals("0") && !category3.equals("0") ?
                                                                                                                ((category2RealValue.equals(category2) && !category2RealValue.equals("0") ||
                                                                                                                        (!hierarchyCode.equals("0") && hierarchyCode.startsWith(category2))) &&
                                                                                                                        (category3.equals("ALL") ||
                                                                                                                                (category3.equals(String.valueOf(4)) && itemTypeCode.equals(String.valueOf(4))) ||
                                                                                                                                (category3.equals(String.valueOf(5)) && itemTypeCode.equals(String.valueOf(5)))))
                                                                                                                :
                                                                                                                (category3.equals("ALL") ||
                                                                                                                        (category3.equals(String.valueOf(4)) ?
                                                                                                                                itemTypeCode.equals(String.valueOf(4)) :
                                                                                                                                (category3.equals(String.valueOf(5)) ?
                                                                                                                                        itemTypeCode.equals(String.valueOf(5)) :
                                                                                                                                        (wildCardFilter(dataObj) && !searchText.equals("") ||
                                                                                                                                                category1RealValue.equals(String.valueOf(category1)) && !category1RealValue.equals("0") ||
                                                                                                                                                hierarchyCode.startsWith(String.valueOf(category1)) && !hierarchyCode.equals("0") && !category1.equals("0") ||
                                                                                                                                                category2RealValue.equals(String.valueOf(category2)) && !category2RealValue.equals("0") ||
                                                                                                                                                hierarchyCode.startsWith(String.valueOf(category2)) && !hierarchyCode.equals("0") && !category2.equals("0"))))))) {

                    // Reached when at least one of search, level 1, level 2 and level 3 is active
                    // and the item matches all active ones; the cascade above picks the test for
                    // the exact active set, from all four down through triples and pairs. A level
                    // matches by equal code or, in hierarchy mode, by prefix: hierarchy "010203"
                    // passes level 1 "01" together with level 2 "0102". Level 3 "4" or "5" needs
                    // that item type. With one criterion the last branch accepts on that type, or
                    // else on a search hit or a level 1 or 2 match.
                    filteredItems.add(dataObj);
                }
            }

            // With nothing active no item passes the test above, so stockItems itself is shown
            // instead of the empty filteredItems; the count label follows whichever list the
            // adapter gets.
            if (searchText.equals("") && category1.equals("0") && category2.equals("0") && category3.equals("0")) {
                // columnKeys.length - 3 is 2, and {2, 3} right-aligns the quantity and expiring
                // columns.
                listView.setAdapter(new StockAdapter(this, R.layout.common_listview_extend, columnKeys, stockItems, weights, columnKeys.length - 3, selectedRow, new int[]{2, 3}));
                if (countView != null)
                    countView.setText(getString(R.string.LblText_Count) + " : " + stockItems.size());
            } else {
                listView.setAdapter(new StockAdapter(this, R.layout.common_listview_extend, columnKeys, filteredItems, weights, columnKeys.length - 3, selectedRow, new int[]{2, 3}));
                if (countView != null)
                    countView.setText(getString(R.string.LblText_Count) + " : " + filteredItems.size());
            }
        } catch (Exception ex) {
            FileLogger.logException("filterdData", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * Looks up the views other methods write to; it must run after setContentView and before
     * loadViewInThread, whose posted work uses listView, countView and the category labels. The
     * expiry label shows its caption followed by the configured number of expiry days.
     */
    public final void initalize() {
        try {
            listView = (ListView) findViewById(R.id.listWareHouse_Stock);

            TextView tvExpDays = (TextView) findViewById(R.id.tvExpDays);
            String text = getString(R.string.LblText_ExpiryDays) + " " + LocationConfig.getExpiryDays();
            tvExpDays.setText(text);

            categoryView1 = (TextView) findViewById(R.id.tvSpnCategory1);
            categoryView2 = (TextView) findViewById(R.id.tvSpnCategory2);
            categoryView3 = (TextView) findViewById(R.id.tvSpnCategory3);

            countView = (TextView) findViewById(R.id.tvCount);
        } catch (Exception ex) {
            FileLogger.logException("initalize", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * Builds all three filter lists; it runs on the UI thread once the stock is loaded. Category
     * mode reads the first and then the second category level from the database; any other mode
     * builds both levels from the hierarchy. Level 3 is always the fixed list.
     */
    public final void loadAdvanceSpinner() {
        try {
            if (LocationConfig.getCategoryFilterMode() == 0) {
                loadCategorySpinner(LocationConfig.getFirstCategoryLevel(), 0);
                loadCategorySpinner(LocationConfig.getSecondCategoryLevel(), 0);
            } else {
                loadCategoryAdvanceSpinner();
            }
            loadAdvanceSpinner3();
        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinner", ex, WarehouseStock.class.getSimpleName());
        }
    }

    public void loadAdvanceSpinner3() {
        try {
            // Category 3 is fixed
            // => All | Free Goods | POSM

            categoryView3.setText(getString(R.string.Msg_All));
            // A new list on each call; its codes "ALL", "4" and "5" are what filterData compares
            // against an item's ItemTypeCode.
            categories3 = new ArrayList<>();

            DbCategoryBase allCategory = new DbCategoryBase();
            allCategory.setCode("ALL");
            allCategory.setItemType(0);
            allCategory.setName(getString(R.string.Msg_All));
            categories3.add(allCategory);

            DbCategoryBase freeGoodsCategory = new DbCategoryBase();
            freeGoodsCategory.setCode(String.valueOf(4));
            freeGoodsCategory.setItemType(4);
            freeGoodsCategory.setName(getString(R.string.LblText_ZaldaLix));
            categories3.add(freeGoodsCategory);

            DbCategoryBase posmCategory = new DbCategoryBase();
            posmCategory.setCode(String.valueOf(5));
            posmCategory.setItemType(5);
            posmCategory.setName(getString(R.string.Fltr_text_POSM));
            categories3.add(posmCategory);
        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinner3", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * Rebuilds categories2 from hierarchyList: the All entry, then every member at the second
     * category level, kept only if its code starts with selectedCategory1 when a first level is
     * chosen. With first level "01", second-level members "0101" and "0102" stay and "0201" is
     * dropped. The second label is reset to the All name. hierarchyList must be built first;
     * otherwise the exception is logged and categories2 stays as it was.
     */
    public final void loadCategorySpinnerForHierarchy() {
        try {
            ArrayList<DbCategoryBase> categories = new ArrayList<DbCategoryBase>();

            DbCategoryBase allCategory = new DbCategoryBase();
            allCategory.setCode("ALL");
            allCategory.setName(getString(R.string.Msg_All));
            categories.add(allCategory);

            String parentCode = selectedCategory1;

            // Both "0" and "ALL" mean no first level, which lists every second-level member.
            if (selectedCategory1.equals("0") || selectedCategory1.equals("ALL"))
                parentCode = null;

            for (int i = 0; i < hierarchyList.size(); i++) {
                DbCategoryBase item = hierarchyList.get(i);
                // Only items at the second category level, under the selected parent if any
                if (parentCode == null) {
                    if (item.getLevel() == LocationConfig.getSecondCategoryLevel()) {
                        categories.add(item);
                    }
                } else {
                    if (item.getLevel() == LocationConfig.getSecondCategoryLevel() && item.getCode().startsWith(parentCode)) {
                        categories.add(item);
                    }
                }
            }

            categories2 = categories;
            categoryView2.setText(categories2.get(0).getName());
        } catch (Exception ex) {
            FileLogger.logException("loadAdvanceSpinnerForHierarchy", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * A hierarchy row counts as used when some code from getItemHierarchyCodes starts with its
     * code. For item codes {"010203"}, member "01" at the first level joins both lists, "0102"
     * joins hierarchyList only and "02" is dropped. The All entry heads both lists, and the second
     * level is derived afterwards in hierarchy mode.
     */
    public final void loadCategoryAdvanceSpinner() {
        try {
            // The first spinner gets only first-level members; hierarchyList keeps every member used by items
            ArrayList<DbCategoryBase> categories = new ArrayList<DbCategoryBase>();
            ArrayList<String> hierarchies = DbCommon.getItemHierarchyCodes(this);
            hierarchyList = new ArrayList<DbCategoryBase>();

            DbCategoryBase allCategory = new DbCategoryBase();
            allCategory.setCode("ALL");
            allCategory.setName(getString(R.string.Msg_All));

            categories.add(allCategory);
            hierarchyList.add(allCategory);

            Cursor cursor = DbCommon.getHierarchies(this);

            // Same name-column choice as in loadCategorySpinner: English, empty or null language
            // reads Hierarchy_Name first, others Hierarchy_NameA.
            String columnNmAlt = "Hierarchy_NameA";
            String columnNm = "Hierarchy_Name";
            if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnNmAlt = "Hierarchy_Name";
                columnNm = "Hierarchy_NameA";
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        DbCategoryBase categoryObj = new DbCategoryBase();
                        String name;
                        String hierarchyCode = cursor.getString(cursor.getColumnIndex("Parent_Hierarchy"));
                        categoryObj.setCode(hierarchyCode);
                        categoryObj.setName(cursor.getString(cursor.getColumnIndex(columnNmAlt)));

                        int level = cursor.getInt(cursor.getColumnIndex("Hierarchy_Level"));
                        categoryObj.setLevel(level);
                        if (categoryObj.getName() == null || categoryObj.getName().length() == 0) {
                            name = cursor.getString(cursor.getColumnIndex(columnNm));
                            categoryObj.setName(name);
                        }

                        // The break stops at the first matching item code, so each member is added
                        // at most once per list.
                        for (int i = 0; i < hierarchies.size(); i++) {
                            if (hierarchies.get(i).startsWith(hierarchyCode)) {
                                if (level == LocationConfig.getFirstCategoryLevel())
                                    categories.add(categoryObj);

                                hierarchyList.add(categoryObj);
                                break;
                            }
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // The label shows the All entry; in hierarchy mode the second level is then derived
            // from hierarchyList and the current first selection.
            categories1 = categories;
            categoryView1.setText(categories1.get(0).getName());

            if (LocationConfig.getCategoryFilterMode() == 1)
                loadCategorySpinnerForHierarchy();
        } catch (Exception ex) {
            FileLogger.logException("loadCategoryAdvanceSpinner", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * Acts only on request code 5 confirmed with RESULT_OK. Each response carries a level key 0 to
     * 2 and the chosen code; the code is stored, the label takes the name of the entry with that
     * code, and filterData runs once after all responses. A code found in no entry leaves that
     * label as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5 && resultCode == RESULT_OK) {

            ArrayList<FilterHierarchy.FilterResponse> list = data.getParcelableArrayListExtra(FilterHierarchy.responseDataKey);

            for (FilterHierarchy.FilterResponse res : list) {
                int spnIndex = res.getKey();

                switch (spnIndex) {
                    case 0: {
                        selectedCategory1 = res.getValue();
                        for (DbCategoryBase category : categories1) {
                            if (category.getCode().equals(selectedCategory1)) {
                                categoryView1.setText(category.getName());
                                break;
                            }
                        }
                        // In hierarchy mode a new first level narrows the second list, so it is
                        // rebuilt; this also resets the second label to the All name.
                        if (LocationConfig.getCategoryFilterMode() == 1)
                            loadCategorySpinnerForHierarchy();

                    }
                    break;

                    case 1: {
                        selectedCategory2 = res.getValue();
                        // The rebuild resets the second label to All, so it must run before the
                        // label lookup below, which then shows the chosen name.
                        if (LocationConfig.getCategoryFilterMode() == 1)
                            loadCategorySpinnerForHierarchy();

                        for (DbCategoryBase category : categories2) {
                            if (category.getCode().equals(selectedCategory2)) {
                                categoryView2.setText(category.getName());
                                break;
                            }
                        }
                    }
                    break;

                    case 2: {
                        selectedCategory3 = res.getValue();

                        for (DbCategoryBase category : categories3) {
                            if (category.getCode().equals(selectedCategory3)) {
                                categoryView3.setText(category.getName());
                                break;
                            }
                        }
                    }
                    break;

                    default:
                        break;
                }
            }

            filterData();
        }

    }

    /**********************************************************************
     *  ACTIVITY LIFE CYCLE
     **********************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must precede initalize, which finds the views, and initalize must precede
        // loadViewInThread, whose UI work uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehouse_stock_layout);
        try {
            printer = new BluetoothPrinter(this);

            setupToolbars(true, true, true,
                    true, true, new int[]{103}, new int[]{102},
                    getString(R.string.TitleText_WareHouseStock));

            initalize();

            loadViewInThread();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * Removes pending handler posts, such as the end of loading or the print-complete alert, so
     * they do not run against released views; then dismisses open dialogs, drops the view and
     * handler references and closes the Bluetooth connection, where a failure is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listView != null)
            listView.setAdapter(null);

        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (progDialog != null && progDialog.isShowing())
            progDialog.dismiss();

        if (printDialog != null && printDialog.isShowing()) {
            printDialog.dismiss();
        }

        ViewUtils.releaseView(listView);

        listView = null;
        progDialog = null;
        printDialog = null;
        handler = null;

        try {
            if (printer != null)
                printer.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back is reported as handled, so the system back action never runs. Only the first back
     * event, not its auto-repeats, calls setBackView.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            setBackView();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Label clicks pass level 1, 2 or 3 to showFilter; other view ids do nothing.
     */
    public void ontvSpnCategoryClick(View v) {
        switch (v.getId()) {
            case R.id.tvSpnCategory1:
                showFilter(1);
                break;
            case R.id.tvSpnCategory2:
                showFilter(2);
                break;
            case R.id.tvSpnCategory3:
                showFilter(3);
                break;
        }
    }

    /**********************************************************************
     *  HELPER FUNCTIONS
     **********************************************************************/

    public final void loadViewInThread() {
        // Reads the stock on a worker thread behind a progress dialog that cannot be cancelled,
        // then on the UI thread builds the filter lists, shows all of stockItems with its count
        // and closes the dialog. If loadStock throws, the exception is logged and nothing is
        // posted.
        try {
            progDialog = ProgressDialog.show(this, "",
                    getString(R.string.Msg_Loading), true, false);

            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        loadStock();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // loadAdvanceSpinner sets label texts, so it runs here on the UI
                                // thread after the stock is in place.
                                loadAdvanceSpinner();
                                listView.setAdapter(new StockAdapter(
                                        WarehouseStock.this,
                                        R.layout.common_listview_extend,
                                        columnKeys, stockItems, weights,
                                        columnKeys.length - 3, selectedRow,
                                        new int[]{2, 3}));
                                if (countView != null)
                                    countView.setText(getString(R.string.LblText_Count) + " : " + stockItems.size());
                                if (progDialog != null && progDialog.isShowing())
                                    progDialog.dismiss();
                            }
                        });

                    } catch (Exception ex) {
                        FileLogger.logException("onCreate - run", ex, this.getClass().getSimpleName());
                    }
                }
            });

            t.start();

        } catch (Exception ex) {
            FileLogger.logException("loadViewInThread", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**
     * Fills the static stockItems from the warehouse inventory cursor, one map per row; it runs on
     * the loader thread and touches no views. When the cursor is null the existing list is kept
     * unchanged, and a failure while reading is logged with the rows read so far kept.
     */
    public final void loadStock() {
        WarehouseInventoryReader inventoryReader = new WarehouseInventoryReader(this);
        Cursor cursor = inventoryReader.getWarehouseInventory();
        // Check if cursor is not null
        if (cursor != null) {
            stockItems.clear();

            try {
                // Description columns: English, or an empty or null language, puts ItemDescription
                // first, any other language ItemDescriptionA. The ItemDescription key gets the
                // first column, or the second when the first is null or empty; ItemDescriptionA
                // always gets the second, or "" when null, so wildCardFilter can match either
                // language.
                String columnNmAlt = "ItemDescription";
                String columnNm = "ItemDescriptionA";

                if (AppConfig.language != null
                        && AppConfig.language.length() != 0
                        && !AppConfig.language.equalsIgnoreCase(
                        getString(R.string.LblText_English))) {
                    columnNmAlt = "ItemDescriptionA";
                    columnNm = "ItemDescription";
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            HashMap<String, String> dataObj = new HashMap<>();

                            dataObj.put("ItemCode",
                                    cursor.getString(cursor
                                            .getColumnIndex("ItemCode")));
                            dataObj.put("ItemDescription",
                                    (cursor.getString(cursor
                                            .getColumnIndex(columnNmAlt)) != null && cursor
                                            .getString(
                                                    cursor.getColumnIndex(columnNmAlt))
                                            .length() != 0) ? cursor
                                            .getString(cursor
                                                    .getColumnIndex(columnNmAlt))
                                            : cursor
                                            .getString(cursor
                                                    .getColumnIndex(columnNm)));
                            dataObj.put("ItemDescriptionA",
                                    cursor.getString(cursor
                                            .getColumnIndex(columnNm)) != null ? cursor
                                            .getString(cursor
                                                    .getColumnIndex(columnNm))
                                            : "");
                            dataObj.put("HierarchyCode",
                                    cursor.getString(cursor
                                            .getColumnIndex("HierarchyCode")));
                            // Stored as the decimal text of the int column; if reading it fails
                            // the key is left out, and filterData then treats the item as type 1.
                            try {
                                dataObj.put(
                                        "ItemTypeCode",
                                        String.valueOf(cursor
                                                .getInt(cursor
                                                        .getColumnIndex("ItemTypeCode"))));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Both quantities stay as strings here; StockAdapter parses them with
                            // Double.valueOf for display.
                            dataObj.put("DisplayQuantity", cursor.getString(cursor.getColumnIndex("Quantity")));
                            dataObj.put("DisplayExpiringQty", cursor.getString(cursor.getColumnIndex("ExpiringQty")));
                            stockItems.add(dataObj);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                }
            } catch (Exception ex) {
                FileLogger.logException("LoadWareHouseStock", ex, WarehouseStock.class.getSimpleName());
            }
        }
    }

    /**
     * With an expanded search view, back collapses it and clears searchText instead of leaving;
     * otherwise the activity finishes. If headerToolbar is null nothing closes and only the
     * keyboard is hidden.
     */
    public final void setBackView() {
        try {
            if (headerToolbar != null) {
                if (headerToolbar.hasExpandedActionView()) {
                    headerToolbar.collapseActionView();
                    searchText = "";
                    AppUtils.hideKeyboard(this);
                } else {
                    this.finish();
                }
            }
            AppUtils.hideKeyboard(this);

        } catch (Exception ex) {
            FileLogger.logException("setBackView", ex, WarehouseStock.class.getSimpleName());
        }
    }

    /**********************************************************************
     *            ListView Adapter
     **********************************************************************/

    public class StockAdapter extends BaseAdapter {

        /**
         * The items list is the one passed in, kept by reference, so getCount and getView follow
         * that list as it stands at each call.
         */
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> items;
        public String[] columns;
        public Context context;

        /**
         * Weights 0 to 3 from the constructor; any not supplied stay 0, which hides the matching
         * column for weights 1 and 2.
         */
        public float weight0, weight1, weight2, weight3;
        public int highlightRow;
        /**
         * Column numbers 1 to 3 listed here are right-aligned with 8 px right padding.
         */
        public ArrayList<Integer> tvListRA;
        /**
         * When true the separator layout is made visible; false by default, leaving it as the row
         * layout defines it.
         */
        public boolean hideCounter = false;

        /**
         * Copies up to four weights and the right-align column numbers; a null ra leaves every
         * column aligned as laid out. An exception is logged and leaves the later fields unset.
         */
        public StockAdapter(Context _context, int layoutResourceId,
                            String[] columns, ArrayList<HashMap<String, String>> items,
                            float weights[], int columnCount, int highlightRow, int ra[]) {
            try {
                this.context = _context;
                this.items = items;
                this.columns = columns;
                this.layoutResourceId = layoutResourceId;
                if (weights.length > 0)
                    this.weight0 = weights[0];
                if (weights.length > 1)
                    this.weight1 = weights[1];
                if (weights.length > 2)
                    this.weight2 = weights[2];
                if (weights.length > 3)
                    this.weight3 = weights[3];
                this.highlightRow = highlightRow;
                tvListRA = new ArrayList<>();
                if (ra != null) {
                    for (int columnId : ra) {
                        tvListRA.add(columnId);
                    }
                }

            } catch (Exception ex) {
                FileLogger.logException("ListViewExtendAdapter",
                        ex, StockAdapter.class.getSimpleName());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself, not the item map.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row once and keeps its views in a ViewHolder set as the row tag for reuse;
         * the two extra text views and two icons are hidden only at creation. The first text gets
         * columns[0], the second columns[1], and the quantity and expiring columns show their
         * numbers through UomConverter with the item code and parsed item type. Any exception is
         * logged and the row is returned as filled so far.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            try {
                if (row != null) {
                    holder = (ViewHolder) row.getTag();
                } else {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent; the layout params set below give each view its
                    // size.
                    row = inflater.inflate(layoutResourceId, null);

                    holder.nameView = (TextView) row.findViewById(R.id.tv1);
                    holder.quantityView = (TextView) row.findViewById(R.id.tv2);
                    holder.expiringView = (TextView) row.findViewById(R.id.tv3);
                    holder.hiddenView1 = (TextView) row.findViewById(R.id.tv4);
                    holder.hiddenView2 = (TextView) row.findViewById(R.id.tv5);
                    holder.codeView = (TextView) row.findViewById(R.id.tv6);
                    holder.icon1 = (ImageView) row.findViewById(R.id.imageView1);
                    row.findViewById(R.id.imageView2);
                    holder.icon3 = (ImageView) row.findViewById(R.id.imageView3);
                    holder.icon4 = (ImageView) row.findViewById(R.id.imageView4);
                    holder.rowLayout = (LinearLayout) row.findViewById(R.id.lstRow1);
                    holder.separatorLayout = (LinearLayout) row.findViewById(R.id.linBasePackSeparator);

                    holder.icon4.setVisibility(ImageView.GONE);
                    holder.hiddenView2.setVisibility(TextView.GONE);
                    holder.icon3.setVisibility(ImageView.GONE);
                    holder.hiddenView1.setVisibility(TextView.GONE);

                    row.setTag(holder);
                }

                // A recycled view without a ViewHolder tag is returned unchanged.
                if (holder == null)
                    return row;

                if (hideCounter) {
                    holder.separatorLayout.setVisibility(View.VISIBLE);
                }

                // The row matches the parent's width and its weight sum equals weight0; with
                // weights {3, 1, 1, 1} the three value columns of weight 1 add up to that sum.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        weight0);
                holder.rowLayout.setLayoutParams(lp);
                holder.rowLayout.setWeightSum(weight0);

                HashMap<String, String> item = items.get(position);
                // With this activity's columnKeys, codeView shows the item description and
                // nameView the item code.
                holder.codeView.setText(item.get(columns[0]));
                if (columns.length > 1) {
                    holder.nameView.setVisibility(TextView.VISIBLE);

                    lp = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            weight1);
                    holder.nameView.setLayoutParams(lp);
                    // With ra {2, 3} this branch is skipped, so the code column keeps its layout
                    // alignment.
                    if (tvListRA.contains(1)) {
                        holder.nameView.setGravity(Gravity.END);
                        holder.nameView.setPadding(0, 0, 8, 0);
                    }
                    holder.nameView.setText(item.get(columns[1]));
                }
                if (columns.length > 2) {
                    holder.quantityView.setVisibility(TextView.VISIBLE);

                    lp = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            weight2);
                    holder.quantityView.setLayoutParams(lp);
                    if (tvListRA.contains(2)) {
                        holder.quantityView.setGravity(Gravity.END);
                        holder.quantityView.setPadding(0, 0, 8, 0);
                    }

                    // The item type and quantity must parse as Integer and Double; a null or
                    // non-numeric value throws here and the catch below returns the row.
                    holder.quantityView.setText(
                            UomConverter.getAutoUOMWithFlag(
                                    WarehouseStock.this,
                                    item.get(columns[1]), Integer.valueOf(item.get(columns[4])), Double.valueOf(item.get(columns[2])), false
                            )
                    );
                }
                if (columns.length > 3) {
                    holder.expiringView.setVisibility(TextView.VISIBLE);

                    lp = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            weight3);
                    holder.expiringView.setLayoutParams(lp);
                    if (tvListRA.contains(3)) {
                        holder.expiringView.setGravity(Gravity.END);
                        holder.expiringView.setPadding(0, 0, 8, 0);
                    }

                    holder.expiringView.setText(
                            UomConverter.getAutoUOMWithFlag(
                                    WarehouseStock.this,
                                    item.get(columns[1]), Integer.valueOf(item.get(columns[4])), Double.valueOf(item.get(columns[3])), false
                            )
                    );
                }

                // These run after the visibility set above, so a zero weight hides its column in
                // the end.
                if (weight1 == 0) {
                    holder.nameView.setVisibility(TextView.GONE);
                    holder.icon1.setVisibility(ImageView.GONE);
                }
                if (weight2 == 0) {
                    holder.icon1.setVisibility(ImageView.GONE);
                    holder.quantityView.setVisibility(TextView.GONE);
                }

                // Both branches set the background because recycled rows would otherwise keep an
                // earlier row's look.
                if (position == highlightRow) {
                    holder.rowLayout
                            .setBackgroundResource(R.drawable.lstrow_dullgreen);
                } else {
                    holder.rowLayout.setBackgroundResource(R.drawable.lstrow_row1);
                }

            } catch (Exception ex) {
                FileLogger.logException("getView", ex, StockAdapter.class.getSimpleName());
                return row;
            }

            return row;
        }

        /**
         * Caches one row's views; created at inflation and stored as the row's tag.
         */
        public class ViewHolder {
            public TextView nameView;
            public TextView quantityView;
            public TextView expiringView;
            public TextView hiddenView1;
            public TextView hiddenView2;
            public TextView codeView;
            public ImageView icon1;
            public ImageView icon3;
            public ImageView icon4;
            public LinearLayout rowLayout;
            public LinearLayout separatorLayout;
        }
    }

}
