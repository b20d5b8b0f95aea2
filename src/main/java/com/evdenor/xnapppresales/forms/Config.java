/*
 * Activity screen that edits app configuration: the device id, the language, the default unit of
 * measure, the Bluetooth printer address, the route printer and the delivery and journey dates.
 * onCreate builds the views and spinners, loads unit-of-measure rows from the database, applies
 * values from the "AppConfig" shared preferences and route-control data, then wires the date
 * fields to a shared date picker. The picker writes the year, month and day fields through static
 * setters, and updateDateDisplay uses pickerTarget both as the chosen field's view id and as the
 * date to update. Swipe-left or the next menu item saves through saveSettings and reloads app
 * settings; swipe-right or back cancels. Advanced settings may be gated by a password dialog.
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
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppStartup;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.PricingSettings;
import app.data.RouteControlDao;
import app.model.KeyValue;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Activity whose state is held in public fields shared by its anonymous listeners and static
 * helper methods.
 */
public class Config extends XnappBaseActivity {

    // UI fields
    public Spinner languageSpinner;
    /**
     * Filled with a fixed list of printer model names; the selected name is copied onto the
     * btnSpinnerRoutePrinter button.
     */
    public Spinner routePrinterSpinner;
    /**
     * Its view id is replaced with 0 when touched, so findViewById(pickerTarget) can find it in
     * updateDateDisplay.
     */
    public EditText deliveryDateField;
    public EditText journeyDateField;
    /**
     * Long press opens BTPrinterConfig; onActivityResult fills the field when that screen returns.
     */
    public EditText btPrinterAddressField;
    public TextView deviceIdView;
    /**
     * Adapter entries are added in the same order as unitsOfMeasure, so a spinner position indexes
     * that list directly.
     */
    public Spinner defaultUomSpinner;
    public ArrayList<UnitOfMeasureItem> unitsOfMeasure;

    /**
     * -1 until a date field is touched, then 0 for delivery or 1 for journey; the value doubles as
     * the touched field's view id.
     */
    public int pickerTarget = -1;
    /**
     * Holds the yyyy-MM-dd form after a pick, otherwise the raw value from RouteControlDao;
     * saveSettings parses it into a Calendar.
     */
    public String journeyDate = "";
    public String deliveryDate = "";

    /**
     * Set by dateSetListener; month and day are always two-digit strings, e.g. month index 2
     * becomes "03".
     */
    public String year;
    public String month;
    public String day;

    /**
     * Init
     **/
    public void onCreate(Bundle savedInstanceState) {
        // When AppUtils reports the activity already loaded, this instance finishes before any
        // layout or view setup.
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }

        setContentView(R.layout.config);

        // Menu.FIRST matches the advanced settings item added in prepareSubMenu, and
        // R.id.item_next matches the save branch in handleCustomMenuItem.
        setupToolbars(true, true, true, false, false,
                new int[]{103, R.id.item_next},
                new int[]{Menu.FIRST},
                getString(R.string.TitleText_Config));

        // Order matters: initViews creates the spinners and the unit list that loadSavedSettings
        // selects in; an exception in any step skips the later steps and is only logged.
        try {
            initViews();
            loadSavedSettings();
            setupDateFields();
        } catch (Exception e) {
            FileLogger.logException("onCreate", e, Config.class.getSimpleName());
        }
    }

    /**
     * Builds the printer and language adapters, preselects the current language, mirrors each
     * spinner's choice onto its button, loads units of measure and hooks the printer-address long
     * press.
     */
    public final void initViews() {
        try {
            // Load date fields
            deliveryDateField = (EditText) findViewById(R.id.etDeliveryDate);
            journeyDateField = (EditText) findViewById(R.id.etJourneyDate);

            deviceIdView = (TextView) findViewById(R.id.tvDeviceId);
            btPrinterAddressField = (EditText) findViewById(R.id.etPrinterBTAddr);

            // Bluetooth printers
            routePrinterSpinner = (Spinner) findViewById(R.id.spinnerRoutePrinter);

            // Array order fixes the spinner positions; this method restores no saved selection for
            // the route printer.
            String[] printers = new String[]{"ONeliPrintPAD",
                    "OneilRP1000",
                    "Intermec6820",
                    "WirelessMF8i",
                    "TallyGenicom"
                    , "RP2000Cradle",
                    "BlueToothPrinter",
                    "ZebraRW420",
                    "IntermecPB42"};

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, printers);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            routePrinterSpinner.setAdapter(adapter);

            // Languages
            languageSpinner = (Spinner) findViewById(R.id.spinnerLanguage);
            // Positions 0 to 5 follow this order and are what the setSelection chain below relies
            // on.
            ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{getString(R.string.LblText_English),
                    getString(R.string.LblText_Thai),
                    getString(R.string.LblText_VN),
                    getString(R.string.LblText_Indonesia),
                    getString(R.string.LblText_Portuguese),
                    getString(R.string.LblText_Arabic)
            });
            languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(languageAdapter);

            // Case-insensitive match against the active language label; if none matches, the
            // spinner stays at its default first position.
            if (AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                languageSpinner.setSelection(0);
            else if (AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_Thai)))
                languageSpinner.setSelection(1);
            else if (AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_VN)))
                languageSpinner.setSelection(2);
            else if (AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_Indonesia)))
                languageSpinner.setSelection(3);
            else if (AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_Portuguese)))
                languageSpinner.setSelection(4);
            else if (AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_Arabic)))
                languageSpinner.setSelection(5);


            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    // The visible button only shows the text of the spinner's selection;
                    // spinnerLanguageClick opens the spinner itself.
                    Button btnLanguage = (Button) findViewById(R.id.btnSpinnerLanguage);
                    btnLanguage.setText(getLanguageSpinner(Config.this).getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            routePrinterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    Button btnRoutePrinter = (Button) findViewById(R.id.btnSpinnerRoutePrinter);
                    btnRoutePrinter.setText(getRoutePrinterSpinner(Config.this).getItemAtPosition(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // UOM
            defaultUomSpinner = (Spinner) findViewById(R.id.spinnerDefaultUOM);
            // Must run after defaultUomSpinner is assigned, because loadUnitsOfMeasure sets its
            // adapter and listener.
            loadUnitsOfMeasure();

            // Bluetooth printer address
            btPrinterAddressField.setLongClickable(true);
            btPrinterAddressField.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Request code 1 is the one onActivityResult checks before reading back an
                    // address.
                    Intent it = new Intent(Config.this, BTPrinterConfig.class);
                    startActivityForResult(it, 1);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

        } catch (Exception e) {
            FileLogger.logException("initialize", e, Config.class.getSimpleName());
        }
    }

    /**
     * Reads every unit row into unitsOfMeasure and the spinner adapter in the same order, choosing
     * which column is the display name and which the code by the active language.
     */
    public final void loadUnitsOfMeasure() {
        try {
            unitsOfMeasure = new ArrayList<UnitOfMeasureItem>();
            Cursor cursor = DbCommon.getAllUOM(this);
            // With no cursor the whole UOM row is hidden and the list stays empty;
            // loadSavedSettings and saveSettings check this row's visibility before touching the
            // UOM spinner.
            if (cursor == null) {
                View linUOM = findViewById(R.id.linDefaultUOM);
                linUOM.setVisibility(View.GONE);
                return;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Defaults for a non-English language: the label comes from "UnitsOfMeasureA" and the
            // code from "UnitsOfMeasure".
            String displayColumnName = "UnitsOfMeasureA";
            String columnName = "UnitsOfMeasure";

            // A null, empty or English language swaps the columns, so the label comes from
            // "UnitsOfMeasure" and the code from "UnitsOfMeasureA".
            if (AppConstants.language == null || AppConstants.language.length() == 0 || AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                columnName = "UnitsOfMeasureA";
                displayColumnName = "UnitsOfMeasure";
            }

            if (cursor.moveToFirst()) {
                do {
                    UnitOfMeasureItem item = new UnitOfMeasureItem();
                    item.setDisplayName(cursor.getString(cursor
                            .getColumnIndex(displayColumnName)));
                    item.setCode(cursor.getString(cursor.getColumnIndex(columnName)));

                    // A null code becomes "", so later getCode().toUpperCase() calls in
                    // loadSavedSettings get a string.
                    if (item.getCode() == null)
                        item.setCode("");

                    // An empty label falls back to the code, e.g. a row with a null label and code
                    // "KG" is listed as "KG".
                    if (item.getDisplayName() == null || item.getDisplayName().length() == 0) {
                        item.setDisplayName(item.getCode());
                    }
                    adapter.add(item.getDisplayName());
                    unitsOfMeasure.add(item);

                } while (cursor.moveToNext());
            }

            // Closed only after every row is copied into memory, since the spinner and the list
            // keep their own copies.
            cursor.close();

            defaultUomSpinner.setAdapter(adapter);
            defaultUomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    try {
                        Button btnTypeUom = (Button) findViewById(R.id.btnSpinnerDefaultUOM);
                        // Uses the parallel list rather than the adapter, which works because both
                        // were filled in the same order.
                        btnTypeUom.setText(unitsOfMeasure.get(position).getDisplayName());

                    } catch (Exception e) {
                        FileLogger.logException("setAdvanceSpinner1 - onItemSelected", e, getClass().getSimpleName());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

        } catch (Exception e) {
            FileLogger.logException("loadUOM", e, Config.class.getSimpleName());
        }
    }

    /**
     * Applies stored preferences and route-control dates to the views and hides the rows that do
     * not apply.
     */
    public final void loadSavedSettings() {
        try {
            SharedPreferences mPrefs = getSharedPreferences("AppConfig", MODE_PRIVATE);
            Map<String, String> map = (Map<String, String>) mPrefs.getAll();

            // Empty preferences are treated as a first run: defaults are selected and the journey
            // date, delivery date and route printer rows are hidden.
            if (map == null || map.size() == 0) {
                deviceIdView.setText(AppUtils.getDeviceId2());
                languageSpinner.setSelection(0);
                View lUOM = findViewById(R.id.linDefaultUOM);
                if (lUOM.getVisibility() == View.VISIBLE) {
                    this.defaultUomSpinner.setSelection(0);
                }

                findViewById(R.id.linJourneyDate).setVisibility(View.GONE);
                findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);
                findViewById(R.id.linRouteprinter).setVisibility(View.GONE);

                return;
            }

            String webServiceUrl = map.get("WEBSERVICEURL").toString();
            String URL = "";
            int counter = 0;

            for (int i = 0; i < webServiceUrl.length(); i++) {
                if (counter == 3)
                    break;
                URL += webServiceUrl.charAt(i);
                if (URL.endsWith("/")) {
                    counter++;
                }
            }
            if (URL.endsWith("/"))
                URL.substring(0, URL.length() - 1);
            deviceIdView.setText(AppUtils.getDeviceId2());
            btPrinterAddressField.setText(map.get("BTPRINTERADDRESS").toString());

            // Only English and Thai are mapped here; any other stored label leaves the selection
            // made in initViews.
            String LANGUAGE = map.get("LANGUAGE").toString();

            if (LANGUAGE == null || LANGUAGE.length() == 0 || LANGUAGE.equals(getString(R.string.LblText_English)))
                languageSpinner.setSelection(0);
            else if (LANGUAGE.equals(getString(R.string.LblText_Thai)))
                languageSpinner.setSelection(1);

            // UOM matching runs only when units were loaded. If the stored and the active language
            // are the same (both English or both Thai), defaultUom is compared with display names;
            // if they differ, it is compared with codes. Comparison is case-insensitive, e.g. "kg"
            // matches a label "Kg" because both become "KG". With no match the selection is left
            // as is.
            View lUOM = findViewById(R.id.linDefaultUOM);
            if (lUOM.getVisibility() == View.VISIBLE) {
                String defaultUom = AppConstants.defaultUom.toUpperCase();

                if (LANGUAGE == null || LANGUAGE.length() == 0)
                    languageSpinner.setSelection(0);
                else if ((LANGUAGE.equalsIgnoreCase(getString(R.string.LblText_English)) && AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                        || (LANGUAGE.equalsIgnoreCase(getString(R.string.LblText_Thai)) && AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_Thai)))) {
                    if (defaultUom != null && defaultUom.length() != 0) {
                        for (int i = 0; i < unitsOfMeasure.size(); i++) {
                            if (defaultUom.equals(unitsOfMeasure.get(i).getDisplayName().toUpperCase())) {
                                defaultUomSpinner.setSelection(i);
                                break;
                            }
                        }
                    } else
                        defaultUomSpinner.setSelection(0);
                } else if ((LANGUAGE.equalsIgnoreCase(getString(R.string.LblText_English)) && AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_Thai)))
                        || (LANGUAGE.equalsIgnoreCase(getString(R.string.LblText_Thai)) && AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                    if (defaultUom != null && defaultUom.length() != 0) {
                        for (int i = 0; i < unitsOfMeasure.size(); i++) {
                            if (defaultUom.equals(unitsOfMeasure.get(i).getCode().toUpperCase())) {
                                defaultUomSpinner.setSelection(i);
                                break;
                            }
                        }
                    } else
                        defaultUomSpinner.setSelection(0);
                }
            }

            // Character 2 of defaultFlags set to '1', or a route key of 0, hides all route-related
            // rows and ends the method.
            if (AppConstants.defaultFlags.charAt(2) == '1' || RouteControlDao.getRouteKey() == 0) {
                findViewById(R.id.linJourneyDate).setVisibility(View.GONE);
                findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);
                findViewById(R.id.linRouteprinter).setVisibility(View.GONE);
                return;
            }

            // The delivery date is shown in the app's configured date format; an empty value hides
            // its row instead.
            if (RouteControlDao.getDefaultDelDate() != null && RouteControlDao.getDefaultDelDate().length() > 0) {
                SimpleDateFormat oDateFormat;
                oDateFormat = AppStartup.getDateFormat();
                this.deliveryDate = RouteControlDao.getDefaultDelDate();
                this.deliveryDateField.setText(AppUtils.formatSimpleDate(deliveryDate, oDateFormat));
            } else
                findViewById(R.id.linDeliveryDate).setVisibility(View.GONE);

            if (RouteControlDao.getJourneyDate() != null && RouteControlDao.getJourneyDate().length() > 0) {
                // The journey date is always shown as dd/MM/yyyy with an English locale,
                // independent of the app date format.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));
                journeyDate = RouteControlDao.getJourneyDate();
                this.journeyDateField.setText(AppUtils.formatSimpleDate(journeyDate, sdf));
            } else
                findViewById(R.id.linJourneyDate).setVisibility(View.GONE);


        } catch (Exception e) {
            // Logs only the exception message under the "AppConfig" tag.
            FileLogger.logWithTag("Exception in readSharedPreferences :" + e.getMessage(), "AppConfig");
        }
    }

    /**
     * Collects language, printer address and default UOM into key/value entries for AppConstants,
     * writes the printer address to "AppConfig", then derives the route week and day numbers from
     * the journey date and saves route control when the flags allow.
     */
    public final void saveSettings() {
        try {
            // Starts from the current AppConstants value and is replaced only when the UOM row is
            // visible and has items.
            String defaultUom = AppConstants.defaultUom;
            String DELIVERYDAYS = AppConstants.maxRetryCount + "";
            String LASTSYNCDATE = AppConstants.retryDelay + "";
            String ALLOWEDLOC = AppConstants.defaultFlags.charAt(2) + "";
            String btPrinterAddress = btPrinterAddressField.getText().toString();
            String language = languageSpinner.getSelectedItem().toString();

            if (language == null || language.length() == 0) {
                View lUOM = findViewById(R.id.linDefaultUOM);
                if ((lUOM.getVisibility() == View.VISIBLE && unitsOfMeasure.size() > 0)) {
                    defaultUom = defaultUomSpinner.getSelectedItem().toString();
                }
            } else if ((language.equalsIgnoreCase(getString(R.string.LblText_English)) && AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English)))
                    || (language.equalsIgnoreCase(getString(R.string.LblText_Thai)) && AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_Thai)))) {
                View lUOM = findViewById(R.id.linDefaultUOM);
                if ((lUOM.getVisibility() == View.VISIBLE && unitsOfMeasure.size() > 0)) {
                    defaultUom = defaultUomSpinner.getSelectedItem().toString();
                }
            } else if ((language.equalsIgnoreCase(getString(R.string.LblText_English)) && AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_Thai)))
                    || (language.equalsIgnoreCase(getString(R.string.LblText_Thai)) && AppConstants.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                View lUOM = findViewById(R.id.linDefaultUOM);
                if ((lUOM.getVisibility() == View.VISIBLE && unitsOfMeasure.size() > 0)) {
                    for (int i = 0; i < unitsOfMeasure.size(); i++) {
                        UnitOfMeasureItem itm = unitsOfMeasure.get(i);

                        if (defaultUomSpinner.getSelectedItem().toString().toUpperCase().equals(itm.getDisplayName().toUpperCase())) {
                            defaultUom = unitsOfMeasure.get(i).getCode();
                            break;
                        }
                    }
                }
            }

            String[] keys = {"LANGUAGE", "BTPRINTERADDRESS", "DEFAULTUOM"};

            String[] values = {languageSpinner.getSelectedItem().toString(),
                    btPrinterAddress,
                    defaultUom,
                    ALLOWEDLOC,
                    DELIVERYDAYS,
                    LASTSYNCDATE
            };

            // Only the first three entries are stored
            KeyValue[] keyValuePair = new KeyValue[3];
            // Pairs each key with the value at the same index, so the order of keys and values
            // must stay aligned.
            for (int i = 0; i < 3; i++) {
                keyValuePair[i] = new KeyValue();
                keyValuePair[i].key = keys[i];
                keyValuePair[i].value = values[i];
            }

            XnappPreSalesMain gData;
            gData = (XnappPreSalesMain) getApplicationContext();
            // Cleared first so the new batch is entry 0, which is the one passed to
            // saveSettingsFromEntries.
            gData.itemBatches.clear();
            gData.itemBatches.add(keyValuePair);

            if (gData.itemBatches != null && gData.itemBatches.size() != 0)
                AppConstants.saveSettingsFromEntries(gData.itemBatches.get(0), this);

            // Store the new bluetooth printer address (manual insert)
            AppConstants.btPrinterAddress = btPrinterAddressField.getText()
                    .toString();
            // commit() writes synchronously, so the address is on disk before the route-control
            // code below runs.
            SharedPreferences mPrefs = getSharedPreferences("AppConfig", MODE_PRIVATE);
            SharedPreferences.Editor e = mPrefs.edit();
            e.putString("BTPRINTERADDRESS", AppConstants.btPrinterAddress);
            e.commit();

            Calendar journey = AppUtils.getCalendar(journeyDate);
            // With one minimal day, any partial first week counts as week 1, so the first day of a
            // month always has WEEK_OF_MONTH 1.
            journey.setMinimalDaysInFirstWeek(1);
            // The minimum date is converted from MM/dd/yyyy to yyyy-MM-dd before it is parsed.
            Calendar min = AppUtils.getCalendar(AppUtils.convertDateString(LocationConfig.getMinDate(), "MM/dd/yyyy", "yyyy-MM-dd"));

            byte weekNumber = (byte) journey.get(Calendar.WEEK_OF_MONTH);
            // Calendar numbers Sunday as 1, so minDay is the weekday of the minimum date minus
            // one.
            int minDay = min.get(Calendar.DAY_OF_WEEK) - 1;
            // The result is ((journey weekday - min weekday) mod 7) + 1, numbering days 1 to 7
            // from the weekday of the minimum date. E.g. minimum on Wednesday (4), so minDay is 3:
            // a Wednesday journey gives 1, Monday (2) gives -1 and maps to 6, and Tuesday (3)
            // gives 0 and maps to 7.
            byte day = 3;
            if ((journey.get(Calendar.DAY_OF_WEEK) - minDay) == 0)
                day = 7;
            else if ((journey.get(Calendar.DAY_OF_WEEK) - minDay) == -1)
                day = 6;
            else if ((journey.get(Calendar.DAY_OF_WEEK) - minDay) == -2)
                day = 5;
            else if ((journey.get(Calendar.DAY_OF_WEEK) - minDay) == -3)
                day = 4;
            else if ((journey.get(Calendar.DAY_OF_WEEK) - minDay) == -4)
                day = 3;
            else if ((journey.get(Calendar.DAY_OF_WEEK) - minDay) == -5)
                day = 2;
            else if ((journey.get(Calendar.DAY_OF_WEEK) - minDay) == -6)
                day = 1;
            else
                day = (byte) (journey.get(Calendar.DAY_OF_WEEK) - minDay);

            // Route control is saved only with a positive route key and characters 6 and 2 of
            // defaultFlags both '0'; each date is written only when its feature is enabled.
            if (RouteControlDao.getRouteKey() > 0 && AppConstants.defaultFlags.charAt(6) == '0' && AppConstants.defaultFlags.charAt(2) == '0') {
                if (PricingSettings.isJourneyDateEnabled() == 1) {
                    RouteControlDao.setJourneyDate(journeyDate);
                    // The fiscal date is set to the same value as the journey date.
                    RouteControlDao.setFiscalDate(journeyDate);
                    RouteControlDao.setRouteWeekNumber(weekNumber);
                    RouteControlDao.setRouteDayNumber(day);
                }
                if (PricingSettings.isDeliveryDateEnabled() == 1) {
                    RouteControlDao.setDefaultDelDate(deliveryDate);
                }

                RouteControlDao routeControlDao = new RouteControlDao(this);
                // Persists the static RouteControlDao values set above.
                routeControlDao.saveRouteControlDetails();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel Configuration.
     **/
    public final void cancelConfig() {

        // A caller of "SettingsMenu" is reopened; any other caller just gets the toast and this
        // screen finishes.
        String callingActivity = getIntent().getStringExtra(
                "CallingActivity");
        if (callingActivity.equals("SettingsMenu")) {
            Intent intent = new Intent(this, SettingsMenu.class);
            startActivity(intent);
        }
        Toast.makeText(this, getString(R.string.LblText_Config_Cancel),
                Toast.LENGTH_LONG).show();

        this.finish();
    }


    /**
     * Opens the route printer drop-down from the button that mirrors its selection.
     */
    public void SpinnerRoutePrinterClick(View view) {
        routePrinterSpinner.performClick();
    }


    /**
     * Enabled date fields open the shared date picker on touch; disabled features leave their
     * field disabled.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupDateFields() {
        if (PricingSettings.isDeliveryDateEnabled() == 1) {
            deliveryDateField.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // pickerTarget becomes the field's view id so updateDateDisplay can find it;
                    // showDialog(0) reaches the picker case in onCreateDialog.
                    pickerTarget = 0;
                    deliveryDateField.setId(pickerTarget);
                    showDialog(0);
                    // Returning true consumes the touch in this listener.
                    return true;
                }
            });
        } else {
            deliveryDateField.setEnabled(false);
        }

        if (PricingSettings.isJourneyDateEnabled() == 1) {

            journeyDateField.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    pickerTarget = 1;
                    journeyDateField.setId(pickerTarget);
                    showDialog(0);
                    return true;
                }
            });
        } else {
            journeyDateField.setEnabled(false);
        }
    }

    /**
     * Writes the picked date to the field as day/month/two-digit year plus a trailing space, and
     * stores yyyy-MM-dd in the matching date field. E.g. year "2030", month "03", day "05" shows
     * "05/03/30 " and stores "2030-03-05".
     */
    public final void updateDateDisplay() {
        try {
            // findViewById(pickerTarget) works only after setupDateFields' touch handler
            // reassigned the field's id.
            EditText edit = (EditText) findViewById(pickerTarget);
            edit.setText(new StringBuilder().append(day).append("/")
                    .append(month).append("/").append(year.substring(2)).append(" "));

            if (pickerTarget == 0) {
                deliveryDate = year + "-" + month + "-" + day;
            } else if (pickerTarget == 1)
                journeyDate = year + "-" + month + "-" + day;
        } catch (Exception e) {
            FileLogger.logException("updateDisplay", e, Config.class.getSimpleName());
        }
    }

    /**
     * Turns the picker's values into padded strings on the activity and then redraws the chosen
     * field.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            setYear(Config.this, String.valueOf(year));

            monthOfYear++; // Month is 0 based, just add 1

            if (monthOfYear <= 9)
                setMonth(Config.this, "0" + monthOfYear);
            else
                setMonth(Config.this, String.valueOf(monthOfYear));

            // Days 1 to 9 get a leading zero, so every day string has two digits.
            if (dayOfMonth <= 9)
                setDay(Config.this, "0" + dayOfMonth);
            else
                setDay(Config.this, String.valueOf(dayOfMonth));

            refreshDateDisplay(Config.this);
        }
    };

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:

                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // showDialog creates this dialog only on the first request, so later opens reuse
                // the same dialog instance.
                return new DatePickerDialog(this, dateSetListener, mYear,
                        mMonth,
                        mDay);
        }
        return null;
    }

    // region Menu
    // ===========================================================
    @Override
    public void prepareSubMenu(Menu menu) {
        try {

            menu.clear();
            menu.add(1, Menu.FIRST, 0, R.string.MenuBtnText_Advanced_Settings);
            menu.findItem(Menu.FIRST).setIcon(R.drawable.action_config);
        } catch (Exception e) {
            FileLogger.logException("onPrepareOptionsMenu", e, Config.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST:
                FileLogger.writeTaggedLog("Config - onOptionsItemSelected Case 0", Config.class.getSimpleName(), Log.DEBUG, "NAV");

                String callingActivity = getIntent().getStringExtra("CallingActivity");

                openAdvancedSettings(callingActivity);

                return true;

            case R.id.item_next:
                saveConfig();
                break;
        }
        return false;
    }

    /**
     * A non-empty route key value requires the journey setup password; otherwise
     * ConfigAdvancedSettings opens directly and this screen finishes.
     */
    public final void openAdvancedSettings(String callingActivity) {
        try {

            if (PricingSettings.getRouteKeyValue() != null && PricingSettings.getRouteKeyValue().length() > 0)
                // Mode 2 asks for the journey setup password
                showPasswordDialog(2, getString(R.string.LblText_JourneySetupPassword), callingActivity);
            else {
                Intent intent = new Intent(this, ConfigAdvancedSettings.class);
                intent.putExtra("CallingActivity", callingActivity);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            FileLogger.logException("displayConfigPassword", e, Config.class.getSimpleName());
        }
    }

    /**
     * Shows a masked single-line input with one OK button. In mode 2, input equal to the route key
     * value opens ConfigAdvancedSettings with the caller passed on and finishes; any other input
     * shows an error toast. Other modes do nothing on OK.
     */
    public final void showPasswordDialog(final int mode, String msg, final String callingActivity) {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this);

            b.setTitle(getString(R.string.TitleText_AppName));
            b.setMessage(msg);
            final EditText input = new EditText(this);
            input.setSingleLine(true);
            input.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            b.setView(input);

            b.setNeutralButton(getString(R.string.LblText_Ok), new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    if (mode == 2) {
                        try {

                            if (input.getText().toString()
                                    .equals(PricingSettings.getRouteKeyValue())) {
                                Intent intent = new Intent(Config.this, ConfigAdvancedSettings.class);
                                intent.putExtra("CallingActivity", callingActivity);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(Config.this,
                                        (getString(R.string.LblText_Incorrect_Password)),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            FileLogger.logException("showPasswordDialog JOURNEY_SETUP", e, getClass().getSimpleName());
                        }
                    }
                }
            });

            b.show();

        } catch (Exception e) {
            FileLogger.logException("showPasswordDialog", e, Config.class.getSimpleName());
        }
    }
    // endregion

    // region Swipe Navigation
    // ===========================================================

    @Override
    public void onSwipeRight() {
        // Swiping right discards edits the same way the back key does.
        cancelConfig();
    }

    @Override
    public void onSwipeLeft() {
        saveConfig();
    }

    /**
     * Saves, reloads application settings so AppConstants reflects the stored values, then returns
     * to SettingsMenu when that was the caller and finishes.
     */
    public void saveConfig() {
        try {
            saveSettings();
            AppConstants.loadApplicationSettings(this);
            Toast.makeText(this, (getString(R.string.LblText_ConfigUpdated)),
                    Toast.LENGTH_LONG).show();
            String callingActivity = getIntent().getStringExtra(
                    "CallingActivity");
            if (callingActivity.equals("SettingsMenu")) {
                Intent intent = new Intent(this, SettingsMenu.class);
                startActivity(intent);
            }
            this.finish();

        } catch (Exception e) {
            FileLogger.logWithTag("Exception in btnDone :" + e, "AppConfig");
        }
    }
    // endregion

    // region Units of Measure
    public void spinnerDefaultUOMClick(View arg0) {
        // Opens the UOM drop-down from the button that shows its selection.
        defaultUomSpinner.performClick();
    }



    /**
     * Pairs the label shown in the spinner with the code from the other column; which column is
     * which depends on the active language when the list was loaded.
     */
    public class UnitOfMeasureItem {
        public String displayName;
        public String code;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
    // endregion

    public static Spinner getLanguageSpinner(Config config) {
        return config.languageSpinner;
    }

    public void spinnerLanguageClick(View arg0) {
        languageSpinner.performClick();
    }

    public static Spinner getRoutePrinterSpinner(Config config) {
        return config.routePrinterSpinner;
    }

    public static EditText getDeliveryDateField(Config config) {
        return config.deliveryDateField;
    }

    /**
     * Stores the target on the given instance and returns the same value.
     */
    public static int setPickerTarget(Config config, int pickerTarget) {
        config.pickerTarget = pickerTarget;
        return pickerTarget;
    }

    public static EditText getJourneyDateField(Config config) {
        return config.journeyDateField;
    }

    public static int getPickerTarget(Config config) {
        return config.pickerTarget;
    }

    /**
     * Used by dateSetListener, together with setMonth and setDay, before refreshDateDisplay reads
     * all three.
     */
    public static String setYear(Config config, String year) {
        config.year = year;
        return year;
    }

    public static String setMonth(Config config, String month) {
        config.month = month;
        return month;
    }

    public static String setDay(Config config, String day) {
        config.day = day;
        return day;
    }

    /**
     * Must follow setYear, setMonth and setDay, since updateDateDisplay reads all three fields.
     */
    public static void refreshDateDisplay(Config config) {
        config.updateDateDisplay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the configuration; the method returns false for every key, so no key is
        // reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            cancelConfig();

        return false;
    }

    /**
     * Receives the address chosen in the Bluetooth printer selection screen.
     **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check activity that sent the request.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // If bluetooth printer was selected.
            XnappPreSalesMain gData = (XnappPreSalesMain) getApplicationContext();
            // The new address is read from the application object's username field, not from the
            // result Intent.
            btPrinterAddressField.setText(gData.username);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // AppUtils is notified with a label for this screen before the superclass teardown runs.
        AppUtils.clearDestroyedActivity(this, "Config - onDestroy");
        super.onDestroy();
    }
}
