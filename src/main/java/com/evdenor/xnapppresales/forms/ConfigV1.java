/*
 * Implements a configuration screen for language, default unit of measure, printer and scanner
 * Bluetooth addresses, route printer model, and the route's journey and delivery dates. onCreate
 * builds the views and choice lists, fills them from the "AppConfig" shared preferences and
 * AppConfig values, and wires the date fields to one shared date picker. Choices made in the
 * pickers only change button or field text. handleDone then reads those texts back in saveConfig,
 * which writes them to the settings store and preferences and, when the route allows it, stores
 * the dates with a derived week and day number through RouteControlDao. Back discards edits.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.AppLogger;
import app.util.PasswordDialog;
import app.util.LogUploader;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.LocationConfig;
import app.data.DbCommon;
import app.data.AppStartup;
import app.model.KeyValue;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Activity whose widget fields stay unset until initializeViews runs, so every other method
 * depends on onCreate having called it first.
 */
public class ConfigV1 extends XnappBaseActivity {
    public EditText deliveryDateField;
    public EditText journeyDateField;
    public EditText printerAddrField;
    public EditText scannerAddrField;
    public Button languageButton;
    public Button routePrinterButton;
    public Button defaultUomButton;

    /**
     * Each entry is a pair: index 0 is the name shown in the current language, index 1 is the
     * other-language name, which falls back to the shown name when empty.
     */
    public ArrayList<String[]> unitsOfMeasure;
    public String[] languageNames;
    public String[] printerModels;
    /**
     * Kept between openings of the UOM dialog, so when no entry matches the button text the
     * previous selection is preselected again.
     */
    public int uomIndex = 0;

    /**
     * Says which date field the shared picker is editing: -1 before any touch, 0 for the delivery
     * date, 1 for the journey date. It also serves as the view id that updateDisplay looks up.
     */
    public int dateTarget = -1;
    /**
     * Zero-padded parts of the last picked date, set by dateSetListener and joined as yyyy-MM-dd
     * in updateDisplay.
     */
    public String year, month, day;
    /**
     * Both dates are held as yyyy-MM-dd strings; an empty string means no date has been loaded or
     * parsed.
     */
    public String journeyDate = "";
    public String deliveryDate = "";
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {
            year = String.valueOf(selectedYear);
            String formattedMonth;
            // DatePicker months run from 0, so values 0 to 8 become "01" to "09"; for example 8
            // gives "09" and 9 gives "10".
            if (selectedMonth < 9) {
                formattedMonth = "0" + (selectedMonth + 1);
            } else {
                formattedMonth = String.valueOf(selectedMonth + 1);
            }
            month = formattedMonth;
            // Days 1 to 9 get a leading zero, so 7 becomes "07" and 12 stays "12".
            if (selectedDay <= 9) {
                day = "0" + selectedDay;
            } else {
                day = String.valueOf(selectedDay);
            }
            updateDisplay();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkActivityLoaded reports true, this instance closes before any layout or state
        // is set up.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        // Set xml, Option menu & Status menu.
        setContentView(R.layout.config_v1);
        int leftMenu[] = {131, 103, R.id.item_done};
        int rightMenu[] = {1, 2, 3, 4};
        // The menu arrays are passed through unchanged; the ids they share with
        // handleCustomMenuItem and prepareSubMenu are the ones handled below.
        setupToolbars(true, true, true, false, false, leftMenu, rightMenu, getString(R.string.TitleText_Config));

        try {
            // Order matters: loadSavedConfig matches saved values against unitsOfMeasure and
            // languageNames, which only exist after initializeViews, and setupDatePickers needs
            // the date fields found there.
            initializeViews();
            loadSavedConfig();
            setupDatePickers();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, ConfigV1.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            // Passes on the caller name this activity received so the next screen gets the same
            // CallingActivity extra.
            case 131:
                AppLogger.writeTaggedLog("ConfigV1 - onOptionsItemSelected Case 0", ConfigV1.class.getSimpleName(), Log.DEBUG, "NAV");
                displayConfigPassword(getIntent().getStringExtra("CallingActivity"));
                return true;

            case R.id.item_done:
                handleDone();
                return true;

            // Ids 1 to 5 are the sub menu entries added in prepareSubMenu.
            case 1:
                AppLogger.writeTaggedLog("Upload Log Selected", ConfigV1.class.getSimpleName(), Log.VERBOSE, "TRACE");
                startActivity(new Intent(this, UploadLogsActivity.class));
                return true;

            case 2:
                LogUploader logUploader = new LogUploader(this);
                // The returned path is used as the source file of the export below.
                String logfileFolder = logUploader.uploadLogs(1, null, null);
                // Copy files from internal to external storage
                String destFolder = Environment.getExternalStorageDirectory() + "/XnappSales_Logs";
                // The zip name combines tenant and route codes, so exports from different routes
                // land in separate files in the same folder.
                String destFile = "XnappLogs" + "_" + LocationConfig.getTenantCode() + "_" + RouteSettings.getRouteCode() + ".zip";
                // if destination folder not exist, create it
                File dir = new File(destFolder);
                if (!dir.exists()) {
                    // mkdir creates only the last folder level; exportFiles also calls mkdirs for
                    // the same path before writing.
                    dir.mkdir();
                }
                boolean expSuccess = exportFiles(logfileFolder, destFolder, destFile);
                if (expSuccess) {
                    Toast.makeText(this, R.string.msg_ExportLogSuccess, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.msg_ExportLogFailed, Toast.LENGTH_SHORT).show();
                    // delete if exist
                    File extLog = new File(destFolder + "/" + destFile);
                    if (extLog.exists()) {
                        extLog.delete();
                    }
                }
                return true;

            case 3:
                AppLogger.writeTaggedLog("Theme Selector Selected", ConfigV1.class.getSimpleName(), Log.VERBOSE, "TRACE");
                Intent intent = new Intent(this, ThemeSelector.class);
                // Request code 2 is matched in onActivityResult, where result 99 closes this
                // screen as well.
                startActivityForResult(intent, 2);
                return true;

            case 4:
                AppLogger.writeTaggedLog("About Selected", ConfigV1.class.getSimpleName(), Log.VERBOSE, "TRACE");
                startActivity(new Intent(this, About.class));
                return true;

            case 5:
                intent = new Intent(this, ClearDataActivity.class);
                startActivity(intent);
                // The configuration screen closes after starting the clear-data screen, so
                // returning from it does not show stale settings.
                finish();
                return true;
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only dialog id 0 exists; it is the shared date picker for both date fields. Each picker
        // opens at today's date, not at the date already in the field.
        if (id == 0) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        return null;
    }

    /**
     * Copies one file in 1 KB chunks and reports success only when the copy's length is at least
     * the source length. A missing source file returns false without creating anything, and any
     * I/O exception is logged and also returns false.
     */
    public final boolean exportFiles(String srcFileName, String strDestinationPath, String destFileName) {
        boolean isExportSuccess = false;
        try {
            File f = new File(srcFileName);
            if (f.exists()) {
                // obtain input data source
                InputStream inputStream = new FileInputStream(srcFileName);
                OutputStream outputStream = null;
                try {
                    File dir = new File(strDestinationPath);
                    // if folder not exist
                    if (!dir.exists())
                        dir.mkdirs();   //create folder
                    // generate dest file with stream
                    File outputFile = new File(strDestinationPath, destFileName);
                    outputStream = new FileOutputStream(outputFile);
                    // 1K buffer
                    byte[] buffer = new byte[1024];
                    // writing
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                    // close stream
                    outputStream.close();
                    inputStream.close();

                    long inSize = f.length();
                    long outSize = outputFile.length();
                    // Comparing lengths after closing both streams checks that every byte reached
                    // disk; a short copy leaves isExportSuccess false.
                    if (inSize <= outSize)
                        isExportSuccess = true;
                } finally {
                    if (outputStream != null)
                        outputStream.close();
                    inputStream.close();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("exportFiles", ex, ConfigV1.class.getSimpleName());
        }
        return isExportSuccess;
    }

    public final void displayConfigPassword(String callingActivity) {
        try {
            // With no route key set, the advanced settings open at once and this screen closes;
            // otherwise the PasswordDialog handles entry, in its mode 2.
            if (RouteSettings.getRouteKeyValue() == null ||
                    RouteSettings.getRouteKeyValue().length() <= 0) {
                Intent intent = new Intent(this, ConfigAdvancedSettingsV1.class);
                intent.putExtra("CallingActivity", callingActivity);
                startActivity(intent);
                finish();
            } else {
                PasswordDialog pwdDialog = new PasswordDialog(this, 2, getString(R.string.LblText_JourneySetupPassword),
                        callingActivity);
                pwdDialog.show();
            }
        } catch (Exception ex) {
            AppLogger.logException("displayConfigPassword", ex, ConfigV1.class.getSimpleName());
        }
    }

    /**
     * saveConfig catches its own exceptions, so the confirmation toast, RESULT_OK and finish still
     * happen when part of the save did not run.
     */
    public void handleDone() {
        try {
            saveConfig();
            Toast.makeText(this, getString(R.string.LblText_ConfigUpdated), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            AppLogger.logWithTag("Exception in btnDone :" + ex, "AppConfig");
        }
    }

    /*
    Assign variables to their respective views
     */
    public final void initializeViews() {
        try {
            deliveryDateField = (EditText) findViewById(R.id.etDeliveryDate);
            journeyDateField = (EditText) findViewById(R.id.etJourneyDate);
            printerAddrField = (EditText) findViewById(R.id.etPrinterBTAddr);
            scannerAddrField = (EditText) findViewById(R.id.etScannerBTAddr);
            languageButton = (Button) findViewById(R.id.btnSpnLanguage);
            routePrinterButton = (Button) findViewById(R.id.btnSpnRoutePrinter);
            defaultUomButton = (Button) findViewById(R.id.btnSpnDefaultUOM);
            // The model names are used only as choices and as the saved ROUTEPRINTER value, so the
            // spelling here must match what is already stored for a saved choice to be found.
            printerModels = new String[]{"ONeliPrintPAD",
                    "OneilRP1000", "Intermec6820",
                    "WirelessMF8i", "TallyGenicom",
                    "RP2000Cradle", "BlueToothPrinter",
                    "ZebraRW420", "IntermecPB42"};
            // Entries come from string resources, so matching saved languages in loadSavedConfig
            // and onBtnSpnLanguageClick depends on the current locale's translations.
            languageNames = new String[]{getString(R.string.LblText_English),
                    getString(R.string.LblText_Thai),
                    getString(R.string.LblText_VN),
                    getString(R.string.LblText_Indonesia),
                    getString(R.string.LblText_French),
                    getString(R.string.LblText_Cambodia),
                    getString(R.string.LblText_Laos),
                    getString(R.string.LblText_Mymanmar),
                    getString(R.string.LblText_Portuguese),
                    getString(R.string.LblText_Arabic)};

            loadUnitsOfMeasure();

            printerAddrField.setLongClickable(true);
            // Returning false leaves the long click unconsumed. The chosen addresses come back
            // through onActivityResult with request code 1.
            printerAddrField.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(ConfigV1.this, BTPrinterConfig.class);
                    intent.putExtra("Mode", "Printer");
                    startActivityForResult(intent, 1);
                    return false;
                }
            });
            scannerAddrField.setLongClickable(true);
            scannerAddrField.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The same request code 1 is used for both modes; onActivityResult refills
                    // both address fields either way.
                    Intent intent = new Intent(ConfigV1.this, BTPrinterConfig.class);
                    intent.putExtra("Mode", "Scanner");
                    startActivityForResult(intent, 1);
                    return false;
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, ConfigV1.class.getSimpleName());
        }
    }

    /**
     * Builds unitsOfMeasure from the database; the list is created before the cursor check, so it
     * is never null after a normal run, only empty when the cursor has no rows.
     */
    public final void loadUnitsOfMeasure() {
        try {
            Cursor cursor = DbCommon.getAllUOM(this);
            unitsOfMeasure = new ArrayList<>();

            // A null cursor hides the whole default UOM row, while an empty cursor keeps the row
            // with no choices.
            if (cursor == null) {
                // hide default UOM settings if not found in DB
                findViewById(R.id.linDefaultUOM).setVisibility(View.GONE);
            } else {
                String uom_EN = "UnitsOfMeasure";
                String uom_TH = "UnitsOfMeasureA";
                // For any non-English language the two column names swap, so index 0 of each pair
                // holds the UnitsOfMeasureA value shown to the user.
                if (AppConfig.language != null && AppConfig.language.length() != 0 &&
                        !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                    uom_EN = "UnitsOfMeasureA";
                    uom_TH = "UnitsOfMeasure";
                }
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int index = cursor.getColumnIndex(uom_EN);
                        String shownName = cursor.getString(index);
                        index = cursor.getColumnIndex(uom_TH);
                        String otherName = cursor.getString(index);
                        if (otherName == null || otherName.length() == 0) {
                            otherName = shownName;
                        }

                        String[] result = new String[2];
                        result[0] = shownName;
                        result[1] = otherName;
                        unitsOfMeasure.add(result);

                        cursor.moveToNext();
                    }
                }
                // The cursor is closed only on the normal path; an exception while reading rows
                // goes straight to the catch.
                cursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("loadUOM", ex, ConfigV1.class.getSimpleName());
        }
    }

    /**
     * Fills the screen from preferences and the route record. The date rows and route printer row
     * are shown only when preferences exist, the route key is set, and the third defaultFlags
     * character is not '1'.
     */
    public final void loadSavedConfig() {
        try {
            SimpleDateFormat storedDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            SharedPreferences settings = getSharedPreferences("AppConfig", MODE_PRIVATE);
            Map<String, ?> data = settings.getAll();

            // An empty preference store means the app has never been configured, so only language,
            // UOM and the addresses stay visible.
            if (data == null || data.size() == 0) { // Not configured yet
                // Hide invisible fields
                findViewById(R.id.linJourneyDate).setVisibility(View.GONE);
                findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);
                findViewById(R.id.linRouteprinter).setVisibility(View.GONE);

            } else { // Configured already
                // The saved UOM may match either name of a pair, and the button always shows index
                // 0, so a value saved in the other language still shows in the current one. The
                // last match wins.
                for (String sample[] : unitsOfMeasure) {
                    for (String item : sample) {
                        if (AppConfig.defaultUom.equalsIgnoreCase(item)) {
                            defaultUomButton.setText(sample[0]);
                        }
                    }
                }
                for (String language : languageNames) {
                    if (AppConfig.language.equalsIgnoreCase(language)) {
                        languageButton.setText(language);
                    }
                }
                // Both address keys must exist whenever any preference exists; a missing key
                // throws here and the catch ends loading, leaving the date fields unfilled.
                printerAddrField.setText(data.get("BTPRINTERADDRESS").toString());
                scannerAddrField.setText(data.get("BTSCANNERADDR").toString());
                // Falls back to the button's current text when no route printer was saved.
                routePrinterButton.setText(settings.getString("ROUTEPRINTER", routePrinterButton.getText().toString()));

                // This is the inverse of the condition saveConfig checks before writing route
                // dates, so the rows are hidden in exactly the cases where edits would not be
                // stored.
                if ((AppConfig.defaultFlags.charAt(2) == '1') || RouteControlDao.getRouteKey() == 0) {
                    findViewById(R.id.linJourneyDate).setVisibility(View.GONE);
                    findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);
                    findViewById(R.id.linRouteprinter).setVisibility(View.GONE);
                } else {
                    if (RouteControlDao.getDefaultDelDate() != null && RouteControlDao.getDefaultDelDate().length() > 0) {
                        deliveryDate = RouteControlDao.getDefaultDelDate();
                        // Stored dates are yyyy-MM-dd; the field shows the display format, and
                        // saveConfig parses it back with AppStartup.getDateFormat.
                        deliveryDateField.setText(AppUtils.formatDisplayDate(storedDateFormat.parse(deliveryDate.trim())));
                    } else {
                        findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);
                    }
                    if (RouteControlDao.getJourneyDate() != null && RouteControlDao.getJourneyDate().length() > 0) {
                        journeyDate = RouteControlDao.getJourneyDate();
                        journeyDateField.setText(AppUtils.formatDisplayDate(storedDateFormat.parse(journeyDate.trim())));
                    } else {
                        findViewById(R.id.linJourneyDate).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logWithTag("Exception in readSharedPreferences :" + ex.getMessage(), "AppConfig");
        }
    }

    /**
     * Saves in stages: language, printer address and UOM go through AppConfig, then the addresses
     * and route printer go to preferences, then route dates go to RouteControlDao. A failure stops
     * only the remaining stages, as earlier ones are already written.
     */
    public final void saveConfig() {
        try {
            String uom = defaultUomButton.getText().toString();
            String lang = languageButton.getText().toString();

            //Insert all keyvalue pairs in the configuration screen to db
            String keyArray[] = new String[3];
            String valueArray[] = new String[3];

            keyArray[0] = "LANGUAGE";
            keyArray[1] = "BTPRINTERADDRESS";
            keyArray[2] = "DEFAULTUOM";

            valueArray[0] = lang;
            valueArray[1] = printerAddrField.getText().toString();
            valueArray[2] = uom;
            KeyValue[] kvArray = new KeyValue[3];
            for (int i = 0; i < keyArray.length; i++) {
                kvArray[i] = new KeyValue();
                kvArray[i].key = keyArray[i];
                kvArray[i].value = valueArray[i];
            }

            // The three pairs travel through the application object's itemBatches, which is
            // cleared first so exactly one batch, this one, is saved.
            XnappPreSalesMain m = ((XnappPreSalesMain) getApplicationContext());
            // Clear old entries in itemBatches and replace with new entries.
            m.itemBatches.clear();
            m.itemBatches.add(kvArray);

            if (m.itemBatches != null && m.itemBatches.size() != 0) {
                AppConfig.saveSettingsFromEntries(m.itemBatches.get(0), this);
            }

            AppConfig.btPrinterAddress = printerAddrField.getText().toString();
            AppConfig.btScannerAddress = scannerAddrField.getText().toString();
            // Unlike the settings above, the scanner address and route printer are kept only in
            // preferences, which loadSavedConfig reads back.
            SharedPreferences.Editor editor = this.getSharedPreferences("AppConfig", MODE_PRIVATE).edit();
            editor.putString("BTPRINTERADDRESS", AppConfig.btPrinterAddress);
            editor.putString("BTSCANNERADDR", AppConfig.btScannerAddress);
            editor.putString("ROUTEPRINTER", routePrinterButton.getText().toString());
            editor.apply();
            // The fields hold the display format of AppStartup.getDateFormat and are rewritten as
            // yyyy-MM-dd with an English locale. Language, UOM and addresses are already stored by
            // this point, so an empty journey date field or an unparsable date field stops only the
            // route date update and the log line. An empty delivery date field is skipped.
            SimpleDateFormat storedDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
            journeyDate = AppUtils.formatDateSave(AppStartup.getDateFormat().parse(journeyDateField.getText().toString().trim()), storedDateFormat);
            String deliveryText = deliveryDateField.getText().toString().trim();
            if (deliveryText.length() > 0)
                deliveryDate = AppUtils.formatDateSave(AppStartup.getDateFormat().parse(deliveryText), storedDateFormat);
            Calendar calendar = AppUtils.getCalendar(journeyDate);
            calendar.setMinimalDaysInFirstWeek(1);
            // The minimum route date is stored as MM/dd/yyyy and is converted first so getCalendar
            // receives the same yyyy-MM-dd form as the journey date.
            Calendar minCal = AppUtils.getCalendar(AppUtils.convertDateString(LocationConfig.getMinDate(), "MM/dd/yyyy", "yyyy-MM-dd"));
            byte weekNumber = (byte) calendar.get(Calendar.WEEK_OF_MONTH); // a partial first week counts as week 1
            byte dayNumber;
            int minimumRouteDay = minCal.get(Calendar.DAY_OF_WEEK);
            // The chain below amounts to ((journey weekday - minimum weekday) mod 7) + 1, so the
            // minimum date's weekday is day 1. Example: minimum date on Wednesday (4) gives 3; a
            // Monday journey (2) gives -1, so day 6; a Wednesday gives 1; a Tuesday gives 0, so
            // day 7.
            int MinimumRouteDate = minimumRouteDay - 1;
            // Logic for calculating day
            if ((calendar.get(Calendar.DAY_OF_WEEK) - MinimumRouteDate) == 0)
                dayNumber = 7;
            else if ((calendar.get(Calendar.DAY_OF_WEEK) - MinimumRouteDate) == -1)
                dayNumber = 6;
            else if ((calendar.get(Calendar.DAY_OF_WEEK) - MinimumRouteDate) == -2)
                dayNumber = 5;
            else if ((calendar.get(Calendar.DAY_OF_WEEK) - MinimumRouteDate) == -3)
                dayNumber = 4;
            else if ((calendar.get(Calendar.DAY_OF_WEEK) - MinimumRouteDate) == -4)
                dayNumber = 3;
            else if ((calendar.get(Calendar.DAY_OF_WEEK) - MinimumRouteDate) == -5)
                dayNumber = 2;
            else if ((calendar.get(Calendar.DAY_OF_WEEK) - MinimumRouteDate) == -6)
                dayNumber = 1;
            else
                dayNumber = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - MinimumRouteDate);

            // Dates are written only when the route exists and the third defaultFlags character is
            // '0'; each date also needs its own route flag set to 1.
            if (RouteControlDao.getRouteKey() > 0 && AppConfig.defaultFlags.charAt(2) == '0') {
                if (RouteSettings.getJourneyDateFlag() == 1) {
                    RouteControlDao.setJourneyDate(journeyDate);
                    RouteControlDao.setFiscalDate(journeyDate);
                    RouteControlDao.setRouteWeekNumber(weekNumber);
                    RouteControlDao.setRouteDayNumber(dayNumber);
                }
                // An empty delivery date field leaves deliveryDate at the loaded value, so an
                // empty string is never written over an existing date.
                if (RouteSettings.getDeliveryDateFlag() == 1 && deliveryDate.length() > 0)
                    RouteControlDao.setDefaultDelDate(deliveryDate);

                // update local journey date & delivery date to db
                RouteControlDao routeControlDao = new RouteControlDao(this);
                // The setters above only change the in-memory record; this call writes it to the
                // database.
                routeControlDao.saveRouteControlDetails();
            }

            AppLogger.writeTaggedLog("Language -> " + lang + ", Journey Date -> " + journeyDate
                            + ", DDate -> " + deliveryDate
                            + ", Default UOM -> " + uom
                            + ", Printer BT Address -> " + AppConfig.btPrinterAddress
                            + ", Scanner BT Address -> " + AppConfig.btScannerAddress,
                    this.getClass().getSimpleName(), Log.VERBOSE, "TRACE");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes without calling saveConfig, so every change made on the screen is dropped.
     */
    public final void cancelConfig() {
        Toast.makeText(this, getString(R.string.LblText_Config_Cancel), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onKeyDown returns false for every key, so events go on to default handling after this.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelConfig();
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupDatePickers() {
        // Delivery Date
        if (RouteSettings.getDeliveryDateFlag() == 1) {
            deliveryDateField.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    // The field's id is replaced by dateTarget so updateDisplay can find it with
                    // findViewById(dateTarget); after this the original resource id no longer
                    // finds the field. Returning true keeps the touch from reaching the field
                    // itself.
                    dateTarget = 0;
                    deliveryDateField.setId(dateTarget);
                    // show picker
                    showDialog(0);
                    return true;
                }
            });
        } else
            deliveryDateField.setEnabled(false);

        // Journey Date
        if (RouteSettings.getJourneyDateFlag() == 1) {
            journeyDateField.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    dateTarget = 1;
                    journeyDateField.setId(dateTarget);
                    // show picker
                    showDialog(0);
                    return true;
                }
            });
        } else
            journeyDateField.setEnabled(false);
    }

    /**
     * Writes the picked date into the field whose id equals dateTarget, after formatting it from
     * yyyy-MM-dd. With dateTarget -1 the date stays empty, parsing throws, and the catch only
     * logs.
     */
    public final void updateDisplay() {
        try {
            String date = "";
            if (dateTarget == 0) {
                date = (year + "-" + month + "-" + day);
                AppLogger.writeTaggedLog("Delivery Date change " + date, getClass().getSimpleName(), Log.VERBOSE, "TRACE");
            } else if (dateTarget == 1) {
                date = (year + "-" + month + "-" + day);
                AppLogger.writeTaggedLog("Journey Date change " + date, getClass().getSimpleName(), Log.VERBOSE, "TRACE");
            }

            // Set selected date into textfield
            SimpleDateFormat storedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            EditText sendDate = (EditText) findViewById(dateTarget);
            // convert date to display format
            sendDate.setText(AppUtils.formatDisplayDate(storedDateFormat.parse(date)));
        } catch (Exception ex) {
            AppLogger.logException("updateDisplay", ex, ConfigV1.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the Bluetooth picker; the two addresses are read from the application
        // object's username and sessionToken fields.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                XnappPreSalesMain m = ((XnappPreSalesMain) getApplicationContext());
                printerAddrField.setText(m.username);
                scannerAddrField.setText(m.sessionToken);
            }
        } else if (requestCode == 2) {
            // Passing 99 on and finishing lets the screen that opened this one apply the theme
            // change too.
            if (resultCode == 99) { // Theme change applied
                setResult(resultCode);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBtnSpnDefaultUOMClick(View v) {
        try {
            if (unitsOfMeasure == null) return;
            // Only the shown names are listed; the preselected index is the last entry whose shown
            // name equals the button text.
            final CharSequence[] items = new CharSequence[unitsOfMeasure.size()];
            for (int i = 0; i < unitsOfMeasure.size(); i++) {
                items[i] = unitsOfMeasure.get(i)[0];
                if (unitsOfMeasure.get(i)[0].equals(defaultUomButton.getText().toString()))
                    uomIndex = i;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Default UOM");
            builder.setSingleChoiceItems(items, uomIndex, new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int item) {
                    defaultUomButton.setText(items[item]);
                    // The UOM tag holds the list index, while the language and printer dialogs
                    // store the chosen name as their tag.
                    defaultUomButton.setTag(item);
                    AppLogger.writeTaggedLog("Default UOM change " + items[item], getClass().getSimpleName(), Log.VERBOSE, "TRACE");
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show(); // displays choices on device window
        } catch (Exception ex) {
            AppLogger.logException("showYesNo", ex, ConfigV1.class.getSimpleName());
        }
    }

    public void onBtnSpnLanguageClick(View v) {
        try {
            if (languageNames == null) return;
            // Defaults to the first language when the button text matches no entry.
            int selectedItem = 0;
            for (int i = 0; i < languageNames.length; i++) {
                if (languageNames[i].equals(languageButton.getText().toString()))
                    selectedItem = i;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Language");
            builder.setSingleChoiceItems(languageNames, selectedItem, new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int item) {
                    languageButton.setText(languageNames[item]);
                    languageButton.setTag(languageNames[item]);
                    AppLogger.writeTaggedLog("Language change " + languageNames[item], getClass().getSimpleName(), Log.VERBOSE, "TRACE");
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show(); // Displays choices on device window
        } catch (Exception ex) {
            AppLogger.logException("showYesNo", ex, ConfigV1.class.getSimpleName());
        }
    }

    public void onBtnSpnRoutePrinterClick(View v) {
        try {
            if (printerModels == null) return;
            // Defaults to the first model when the saved text matches none, as with a fresh
            // install.
            int selectedItem = 0;
            for (int i = 0; i < printerModels.length; i++) {
                if (printerModels[i].equals(routePrinterButton.getText().toString()))
                    selectedItem = i;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.TitleText_PrinterSelection));
            builder.setSingleChoiceItems(printerModels, selectedItem, new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int item) {
                    routePrinterButton.setText(printerModels[item]);
                    routePrinterButton.setTag(printerModels[item]);
                    AppLogger.writeTaggedLog("Route Printer change " + printerModels[item], getClass().getSimpleName(), Log.VERBOSE, "TRACE");
                    dialog.cancel(); // Dismiss the dialog
                }
            });

            AlertDialog alert = builder.create();
            alert.show(); // displays choices on device window
        } catch (Exception ex) {
            AppLogger.logException("showYesNo", ex, ConfigV1.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "ConfigV1 - onDestroy");
        super.onDestroy();
    }

    /**
     * Prepares a sub menu.
     *
     * @param menu The sub menu.
     */
    @Override
    public void prepareSubMenu(Menu menu){
        // Clears the menu before adding, so repeated preparation never duplicates entries. Ids 1
        // to 5 must match the cases in handleCustomMenuItem.
        try {
            menu.clear();
            menu.add(1, 1, 0, R.string.MenuBtnText_Upload_Log);
            menu.findItem(1).setIcon(R.drawable.action_uploadlog);
            menu.add(1, 2, 0, R.string.MenuBtnText_Export_Log);
            menu.findItem(2).setIcon(R.drawable.action_uploadlog);
            menu.add(1, 3, 0, R.string.MenuBtnText_Theme_Selector);
            menu.findItem(3).setIcon(R.drawable.action_theme_selector);
            menu.add(1, 4, 0, R.string.MsgTitle_About);
            menu.findItem(4).setIcon(R.drawable.action_about);
            menu.add(1, 5, 0, R.string.MenuBtnText_Clear_Data);
            menu.findItem(5).setIcon(R.drawable.abc_ic_clear_mtrl_alpha);
        } catch (Exception ex){
            AppLogger.logException("onPrepareOptionsMenu", ex, ConfigV1.class.getSimpleName());
        }
    }
}
