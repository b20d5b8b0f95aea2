/*
 * Shows a load sheet screen: it reads load rows from a cursor into a list of string maps, shows
 * them in a list, and can print them as text or write them to a PDF. `initViews` must run before
 * `loadItems`, because it creates the data helper and the row list that `loadItems` fills.
 * Printing runs `exportSheet` on a worker thread. It then posts back through `handler` to close
 * the progress dialog and show a completion dialog. `printCompleted` is set only when that dialog
 * is acknowledged, and `checkPrintAndExit` uses it to block leaving the screen while a print is
 * still required.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.BluetoothPrinterConnector;
import app.adapter.ItemListAdapter;
import app.data.AppSettings;
import app.data.PricingSettings;
import app.core.common.data.format.LoadSheetFormatReport;
import app.sales.report.LoadOutReport;
import app.sales.report.LoadSheet2;
import app.sales.report.LoadSheetPdfWriter;
import app.sales.report.LoadSheetReport;
import app.sales.report.LoadSheetReport2;
import app.sales.report.LoadSheetSummaryReport;
import app.printing.LabelPrinter;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LoadSheet extends XnappBaseActivity {

    public ListView sheetList;
    public ProgressDialog progressDialog;
    /**
     * Becomes true only when the user presses OK on the print-completed dialog.
     * `checkPrintAndExit` reads it to decide whether the screen may close.
     */
    public boolean printCompleted = false;
    public LoadSheet2 dataHelper;
    /**
     * Holds one map per cursor row, keyed by the `from` array in `loadItems`. The list adapter,
     * `exportSheet` and `createPdf` all read this same list.
     */
    public ArrayList<HashMap<String, String>> sheetRows;
    public Handler handler = new Handler();

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        boolean result = true;
        try {
            switch (item.getItemId()) {
                case R.id.item_next:
                    onDoneClicked();
                    break;
                case 107:
                    printLoadSheet();
                    break;
                case 137:
                    createPdf();
                    break;
                default:
                    result = false;
                    break;
            }
        } catch (Exception e) {
            FileLogger.logException("onOptionsItemSelected2", e,
                    LoadSheet.class.getSimpleName());
        }
        return result;
    }

    @Override
    public void onSwipeRight() {
        checkPrintAndExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled; repeats from a held key are not consumed. The
        // screen never closes here, since leaving goes through the dialog's Yes handler and the
        // print check.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // building dialog box
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.Msg_Prompt));
                builder.setMessage(getString(R.string.Msg_DoUWantGoBack)).setCancelable(
                        false).setPositiveButton(getString(R.string.Msg_Yes),
                        new QuitYesListener()).setNegativeButton(
                        getString(R.string.Msg_No), new QuitNoListener());
                AlertDialog alert = builder.create();
                alert.show();

            return true;
        } else
            return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadsheet);
        // The id array lists the same three ids that `handleCustomMenuItem` routes. 137 opens the
        // PDF and 107 prints.
        setupToolbars(true,true,true,false,false,new int[]{137,107,R.id.item_next},new int[]{},getString(R.string.TitleText_Load_Sheet));
        // The PDF item is visible only when the license note contains `LICENSE_PDF` and the
        // minimum tender setting is exactly 1. `createPdf` repeats the same test.
        if ((AppSettings.getLicenseNote().contains(AppConstants.LICENSE_PDF) && AppSettings.getMinTender() == 1)) {
            footerToolbar.getMenu().findItem(137).setVisible(true);
        } else {
            footerToolbar.getMenu().findItem(137).setVisible(false);
        }
        // Order matters: `loadItems` uses `dataHelper`, `sheetRows` and `sheetList`, which are
        // created here.
        initViews();
        loadItems();

    }

    private class QuitYesListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            FileLogger.writeTaggedLog("Quit - Yes clicked",
                    QuitYesListener.class.getSimpleName(), Log.DEBUG,
                    "NAV");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                    .setEnabled(false);
            // If a print is still required, this only shows a toast, and the dialog then closes
            // with the user still on the screen.
            checkPrintAndExit();
            dialog.dismiss();

        }
    }

    private class QuitNoListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            FileLogger.writeTaggedLog("Quit - No clicked",
                    QuitNoListener.class.getSimpleName(), Log.DEBUG,
                    "NAV");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setEnabled(false);
            dialog.dismiss();
        }
    }

    public void onDoneClicked()
    {
        try {
            checkPrintAndExit();
        } catch (Exception e) {
            FileLogger.logException("btnDone", e,
                    LoadSheet.class.getSimpleName());
        }
    }

    public void printLoadSheet()
    {
        try {
            progressDialog = ProgressDialog
                    .show(LoadSheet.this,
                            getString(R.string.TitleText_Print),
                            getString(R.string.LblText_Printing));

            // The handler is built on the thread that calls this method, which for menu clicks is
            // the UI thread, so the posted runnable can touch dialogs.
            handler = new Handler();
            new Thread(new Runnable() {
                public void run() {
                    // Runs on the worker thread, so the report building, file write and printer
                    // hand-off stay off the UI thread.
                    exportSheet();
                    // dismiss the progress dialog
                    handler.post(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            // show success message
                            new AlertDialog.Builder(LoadSheet.this)
                                    .setIcon(
                                            android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.TitleText_Load_Sheet))
                                    .setMessage(
                                            getString(R.string.Msg_PrintCompleted))
                                    .setNeutralButton(
                                            getString(R.string.Msg_Ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    dialog.dismiss();


                                                    // The flag is set on acknowledgment, not when
                                                    // `exportSheet` returns, so the user must confirm
                                                    // before the print counts as done.
                                                    printCompleted = true;
                                                }
                                            }).show();

                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            FileLogger.logException("btnPrint", e,
                    LoadSheet.class.getSimpleName());
        }
    }

    /**
     * The report builder is chosen from the license note and the load-sheet format number. For
     * example, format 15 with a note equal to `LICENSE_LOAD_OUT`, and no other matching note,
     * skips the first two tests and reaches `LoadOutReport`; at 237 it then goes to the label
     * printer. Format 3 with an unmatched note gets the summary report.
     */
    public final void exportSheet() {

        String consolidated = "";
        if (AppSettings.getLicenseNote().equalsIgnoreCase("IFFCO")) {
            LoadSheetReport2 loadsheetrpt = new LoadSheetReport2();
            consolidated= loadsheetrpt.buildLoadSheet(this,sheetRows);
        }else {
            // Inside this branch, any format other than 10 uses `LoadSheetFormatReport`. Format 10
            // fails the check at 210, because that check needs a different license note, and so
            // ends in `LoadSheetReport`.
            if(PricingSettings.getLoadSheetFormat() != 7 && AppSettings.getLicenseNote().equalsIgnoreCase("ABBAR"))
            {
                if (PricingSettings.getLoadSheetFormat() != 10 && AppSettings.getLicenseNote().equalsIgnoreCase("ABBAR")) {

                    consolidated= new LoadSheetFormatReport().buildReport(sheetRows);

                } else if (PricingSettings.getLoadSheetFormat()==15
                        && (AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_LOAD_OUT)||AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_LOAD_OUT_ALT))) {

                    LoadOutReport loadsheetrpt = new LoadOutReport();
                    consolidated=loadsheetrpt.loadOutReport(sheetRows);
                } else {
                    consolidated = new LoadSheetReport().buildReport(sheetRows);
                }

            }

            else if(PricingSettings.getLoadSheetFormat()==15
                    && (AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_LOAD_OUT)||AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_LOAD_OUT_ALT))) {

                LoadOutReport loadsheetrpt = new LoadOutReport();
                consolidated=loadsheetrpt.loadOutReport(sheetRows);
            }else {

                LoadSheetSummaryReport loadsheetsummaryrpt = new LoadSheetSummaryReport();
                consolidated = loadsheetsummaryrpt.reportWithNewline(sheetRows);
            }
        }

        // The text is saved to `LoadSheet.txt` before printing, whichever printer path is taken
        // below.
        AppUtils.writeTextFile(consolidated,
                "LoadSheet.txt");
            // This test matches the license note case-sensitively. A match sends the whole report
            // text to the Bluetooth printer, and every other case goes to `LabelPrinter`.
            if(PricingSettings.getLoadSheetFormat() != 7 && AppSettings.getLicenseNote().equals("ABBAR")){
                new BluetoothPrinterConnector(this).startConnection(consolidated,"");
            }else if(PricingSettings.getLoadSheetFormat()==15
                    && (AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_LOAD_OUT)||AppSettings.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_LOAD_OUT_ALT))){
                LabelPrinter labelPrinter = new LabelPrinter(LoadSheet.this);
                labelPrinter.printLabel(consolidated, "", "");

            }else {

            LabelPrinter labelPrinter = new LabelPrinter(LoadSheet.this);
            labelPrinter.printLabel(consolidated, "", "");
        }

    }

    /**
     * Does nothing unless the PDF license condition holds and the device runs KitKat or later.
     * Below KitKat it returns silently, with no message.
     */
    public final void createPdf() {

        try {
            if ((AppSettings.getLicenseNote().contains(AppConstants.LICENSE_PDF)
                    && AppSettings.getMinTender() == 1)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    new LoadSheetPdfWriter().printLoadSheet(LoadSheet.this,
                            sheetRows);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("createPDF", e,
                    LoadSheet.class.getSimpleName());
        }


    }


    /**
     * Only a `getLoadSheetPrintRequired` value of 1 blocks leaving, and then only until
     * `printCompleted` is true. Any other value finishes at once.
     */
    public final void checkPrintAndExit() {

        if (PricingSettings.getLoadSheetPrintRequired() == 1 && !printCompleted) {

            Toast.makeText(LoadSheet.this,
                    getString(R.string.Msg_Print_Load_Sheet), Toast.LENGTH_SHORT)
                    .show();
        } else {
            finish();
        }

    }

    /**
     * A failure here is only logged. `loadItems` then meets null fields, and its own catch logs
     * that too.
     */
    public final void initViews() {
        try {
            dataHelper = new LoadSheet2(this);
            sheetList = (ListView) findViewById(R.id.listView_loadsheet);
            sheetRows = new ArrayList<HashMap<String, String>>();
        } catch (Exception e) {
            FileLogger.logException("initialize", e,
                    LoadSheet.class.getSimpleName());
        }
    }

    public final void loadItems() {

        try {

            // Clearing first makes a repeat call rebuild the list instead of appending duplicate
            // rows.
            sheetRows.clear();

            String descCol;
            String nluDescCol;
            String uom;


            // A null, empty or English language setting uses `ItemDescription` first and
            // `ItemDescriptionA` as fallback. Any other language swaps the two columns.
            if (AppConfig.language == null
                    || AppConfig.language.length() == 0
                    || AppConfig.language
                    .equalsIgnoreCase(getString(R.string.LblText_English))) {
                // English
                descCol = "ItemDescription";
                nluDescCol = "ItemDescriptionA";
            } else {
                // Native
                descCol = "ItemDescriptionA";
                nluDescCol = "ItemDescription";
            }

            float[] columnWeight = new float[]{3, 1, 1, 1};

            // Indices 0–3 hold display strings. Indices 4–7 hold the raw item number, quantities
            // and unit of measure, stored in the same map.
            final String[] from = new String[]{"Desc", "ItemCode",
                    "LoadQuantityDisplay", "AlternativeQtyDisplay","ItemNumber","LoadQuantity","AlternativeQty","UnitsOfMeasure"};


            Cursor cursor = dataHelper.getNewLoadSheet();

            // A null cursor or one with no rows leaves `sheetRows` empty, so the count shows "# :
            // 0".
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> map = new HashMap<String, String>();

                        String itemCode = cursor.getString(cursor
                                .getColumnIndex("ItemCode"));
                        map.put(from[1], itemCode);
                        map.put(from[4], Integer.toString(cursor.getInt(cursor
                                .getColumnIndex("ItemNumber"))));

                        // A null or empty primary description falls back to the other language
                        // column, which may itself be null.
                        if ((cursor.getString(cursor.getColumnIndex(descCol)))!=null &&(cursor.getString(cursor.getColumnIndex(descCol))).length() != 0) {
                            map.put(from[0], cursor.getString(cursor.getColumnIndex(descCol)));
                        } else {
                            map.put(from[0], cursor.getString(cursor
                                    .getColumnIndex(nluDescCol)));
                        }

                        // Defaults to 0 when reading `ItemTypeCode` throws, so the row is still
                        // built and converted.
                        int itemTypeCode=0;
                        try {
                            itemTypeCode = cursor.getInt(cursor.getColumnIndex("ItemTypeCode"));

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                        uom = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
                        map.put(from[7],uom);
                        // The raw value is stored through `String.valueOf`, so a parsed load of 12
                        // is kept as "12.0". The display key gets the unit-converted string
                        // instead.
                        double loadQty= AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("LoadQuantity")));
                        String qtyDisplay = UomConverter.getAutoUOMWithFlag(LoadSheet.this, itemCode,
                                itemTypeCode, loadQty, false);
                        map.put(from[2],qtyDisplay);
                        map.put(from[5],String.valueOf(loadQty));

                        // The alternative quantity goes through the same parse-and-format steps as
                        // the load quantity, into keys 3 and 6.
                        double altQty = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("AlternativeQty")));
                        qtyDisplay = UomConverter.getAutoUOMWithFlag(LoadSheet.this, itemCode,
                                itemTypeCode, altQty, false);
                        map.put(from[3],qtyDisplay);
                        map.put(from[6],String.valueOf(altQty));

                        sheetRows.add(map);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // Indices 2 and 3 refer to `LoadQuantityDisplay` and `AlternativeQtyDisplay` in
            // `from`.
            int[] rightTextViews = new int[] {2,3};
            final BaseAdapter adapter = new ItemListAdapter(
					/*context*/this,
                    R.layout.common_listview_extend,
					/*field from*/	from,
                    sheetRows,
                    columnWeight,
                    5,
                    -1,
					rightTextViews);

            adapter.notifyDataSetChanged();
            sheetList.setAdapter(adapter);
            TextView tvCount = (TextView) findViewById(R.id.tvCount);
            // The count is the number of cursor rows read, one per map.
            tvCount.setText("# : " + sheetRows.size());

        } catch (Exception e) {
            FileLogger.logException("loadSheet", e,
                    LoadSheet.class.getSimpleName());
        }
    }
}
