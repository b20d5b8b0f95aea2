/*
 * Runs an add-or-edit form for a prospect record, built at run time from a form definition into a
 * list of FormField entries whose button views carry ParsedResult tags. initialize wires a click
 * listener to each field by control type, loads the option lists from the local database, and
 * copies them into the tags; in edit mode it then fills the fields from the stored prospect. On
 * submit the data is validated; edit mode saves or closes at once, while add mode captures GPS,
 * runs a prospect survey (request 2), then a competitor survey (request 3), and saves last. The
 * listeners, loaders, GPS handler and survey chain share state through this activity's public
 * fields, chiefly formFields, the option lists, filterValue, listFieldReady, geoX/geoY and
 * surveyKey.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.CustomerOperations;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.FormCustomization;
import app.data.LocationConfig;
import app.data.ProspectRecord;
import app.data.SurveyDao;
import app.gps.GpsCaptureSession;
import app.model.FormField;
import app.model.ParsedResult;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DashboardLoader;
import app.util.FileLogger;
import app.util.GeocodeTask;

import com.evdenor.xnapppresales.ProspectScreen;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps all of its working state in public fields that the listeners, loaders, GPS handler and
 * survey steps read and write. The formFields list is the structure that nearly every step walks.
 */
public class ProspectAddEditV1 extends XnappBaseActivity {
    /**
     * Application object whose latitude and longitude fields are set to zero in submitProspect
     * before a GPS capture and read back in updateHandler.
     */
    public XnappPreSalesMain appContext;
    /**
     * screenId turns on edit mode when it equals "ProspectScreenEditable", ignoring case.
     * prospectId is the key passed to the record helper's load and update calls. Both come from
     * intent extras and stay null when the extra is missing.
     */
    public String screenId, prospectId;
    /**
     * When set, it is stopped after every message that updateHandler handles, including failures.
     */
    public GeocodeTask progressHelper;
    /**
     * positionId indexes one of the static prospect lists of ProspectScreen. A filterId of 0 or 1
     * selects the filtered list; any other value, including the -1 default, selects the full list.
     */
    public int positionId = -1, filterId = -1;
    /**
     * Replaced by the selected prospect in loadCustomerData. Its isNew flag decides whether edit
     * mode saves again and whether the loaded fields stay editable.
     */
    public ProspectScreen.Prospect prospectEntry = new ProspectScreen().new Prospect();
    /**
     * Record helper created in initialize. It receives the coordinates, the survey key and the
     * field list when the prospect is saved.
     */
    public ProspectRecord dbHelper = null;
    public ProgressDialog progressDialog;
    /**
     * Set in initialize when the form has a list field with unique id "1". When no such field
     * exists, listFieldReady starts as true so that the field with id "2" opens without a prior
     * primary choice.
     */
    public boolean hasPrimarySubType = false;
    /**
     * Coordinates are kept as strings. X holds longitude and Y latitude. They stay "0" until a GPS
     * message arrives or loadCustomerData reads the stored GeoCodeX and GeoCodeY columns.
     */
    public String geoX = "0", geoY = "0";
    /**
     * Code of the chosen primary entry (field id 1). When it is non-empty it filters the secondary
     * hierarchy query in loadSubTypeList; an empty value means that query runs without a filter.
     */
    public String filterValue = "";
    /**
     * Display texts of the latest choices: the group comes from field id 22, the category from id
     * 1, and the sub entry from id 2.
     */
    public String selectedGroupName, selectedCategoryName, selectedSubName;
    /**
     * Each list holds {code, display text} pairs; getOptions maps field unique ids to these lists.
     * The primary and secondary lists are rebuilt as new objects on every load, while the area
     * list is cleared and refilled in place.
     */
    public ArrayList<String[]> primarySubTypes, secondarySubTypes, areaTypeItems;
    /**
     * loadCategoryData fills categoryNItems from database category N-2, so category3Items holds
     * category 1. Each of these lists serves the form field whose unique id is N.
     */
    public ArrayList<String[]> category3Items, category4Items, category5Items, category6Items, category7Items, category8Items, category9Items, category10Items, category11Items;

    /**
     * Built by DashboardLoader in initialize. Each view's ParsedResult tag stores a fieldIndex
     * that points back into this list, which is how the listeners find their field.
     */
    public ArrayList<FormField> formFields;
    /**
     * UUID created in startProspectSurvey. It is given to the record helper as the prospect id and
     * passed to both survey screens.
     */
    public String surveyKey;
    /**
     * Gates olSubClickListener. It becomes true after a primary choice, after the visit status is
     * loaded, or when the form has no primary field.
     */
    public boolean listFieldReady = false;

    /**
     * Street entries are maps keyed by the two names in streetMapKeys ("Id" and "Desc"). They
     * serve only the field with unique id 12, through getStreetOptions.
     */
    public ArrayList<HashMap<String, String>> streetItems;
    public String[] streetMapKeys;

    /**
     * Receives the outcome of GpsCaptureSession as a message. A what value of 0 shows a success
     * toast and takes the coordinates; 2 takes whatever coordinates exist and warns when both are
     * zero; any other value shows the timeout dialog. Edit mode then saves or closes, while add
     * mode starts the prospect survey.
     */
    public final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                double latitude;
                double longitude;
                if (msg.what == 0) {
                    // Successfully obtained current location
                    Toast.makeText(ProspectAddEditV1.this, getString(R.string.Msg_ProspectGeoCodeSuccessfull), Toast.LENGTH_LONG).show();
                    // The coordinates are copied into geoX and geoY before the next step is
                    // chosen, because saveProspectRecord writes these fields to the record.
                    longitude = appContext.longitude;
                    latitude = appContext.latitude;
                    geoX = String.valueOf(longitude);
                    geoY = String.valueOf(latitude);

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // In edit mode a prospect flagged new (isNew 1) is saved with the fresh fix,
                    // while an existing one closes with RESULT_OK and is not saved.
                    if (screenId != null && screenId.equalsIgnoreCase("ProspectScreenEditable")) {
                        if (prospectEntry.getIsNew() == 1) {
                            saveProspectRecord();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // In add mode the survey chain starts only when both coordinates are
                        // non-zero. Otherwise the form stays open and can be submitted again.
                        if (longitude != 0 && latitude != 0) {
                            startProspectSurvey();
                        }
                    }
                } else if (msg.what == 2) {
                    // Only a fix where both values are zero shows the warning. When exactly one
                    // value is zero there is no toast, and the non-zero check below still keeps
                    // the survey from starting.
                    latitude = appContext.latitude;
                    longitude = appContext.longitude;
                    if ((latitude == 0) && (longitude == 0)) {
                        AppUtils.showCustomToast(getApplicationContext(), getString(R.string.LblText_Location_Not_Geocoded));
                    }
                    if (screenId != null && screenId.equalsIgnoreCase("ProspectScreenEditable")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (longitude != 0 && latitude != 0) {
                            startProspectSurvey();
                        }
                    }
                } else {
                    showGpsFailedMessage(getString(R.string.LblText_GpsTimeOut));
                }

                // Runs after every branch, so the helper stops whatever the outcome.
                if (progressHelper != null)
                    progressHelper.stop();
            } catch (Exception ex) {
                // Any exception in the branches above shows an error dialog, dismisses the
                // progress dialog, stops the helper and logs the exception. The activity stays
                // open.
                showGpsFailedMessage(getString(R.string.LblText_GpsExceptionOccured));
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (progressHelper != null)
                    progressHelper.stop();
                FileLogger.logException("updateHandler", ex, getClass().getSimpleName());
            }
        }
    };


    /**
     * Opens a date picker for a date field (control type 4). The tag's value always stores the
     * date as yyyy-MM-dd, while the button shows it in the field's display format. The picker
     * opens at the stored date, or at today when the value is empty.
     */
    public View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ParsedResult tagItem = (ParsedResult) v.getTag();
            // A bad index makes get() throw rather than return null, so the null check only covers
            // a null element in the list.
            final FormField field = formFields.get(tagItem.getFieldIndex());
            if (field == null) return;
            String fieldText = tagItem.getValue();
            final Calendar dateInstance = Calendar.getInstance();
            if (fieldText != null && !fieldText.equals("")) {
                dateInstance.setTime(AppUtils.parseDate(fieldText, "yyyy-MM-dd"));
            }
            final Button button = (Button) v;
            // The listener captures the button, so the date it writes goes to the tag of the view
            // that was tapped.
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The calendar starts at the current instant and only year, month and day are
                    // replaced. The zero-based month from the picker matches Calendar.MONTH as it
                    // is.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String format = "dd/MM/yyyy";
                    try {
                        // The display format is the part of the field's default value before the
                        // first ':'. A null default throws and is ignored, keeping dd/MM/yyyy. An
                        // empty first part falls back to that same format below.
                        String[] formats = field.getDefaultValue().split(":");
                        format = formats[0];
                    } catch (Exception ignored) {
                    }
                    if (format == null || format.equals("")) {
                        format = "dd/MM/yyyy";
                    }
                    ParsedResult td = (ParsedResult) button.getTag();
                    // The stored value stays in yyyy-MM-dd whatever the display format is, because
                    // loadCustomerData and validateData parse it with that pattern.
                    td.setValue(AppUtils.formatDateWithPattern(c.getTime(), "yyyy-MM-dd"));
                    button.setTag(td);
                    button.setText(AppUtils.formatDateWithPattern(c.getTime(), format));
                }
            };
            DatePickerDialog dialog = new DatePickerDialog(
                    ProspectAddEditV1.this, dateSetListener,
                    dateInstance.get(Calendar.YEAR),
                    dateInstance.get(Calendar.MONTH),
                    dateInstance.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    };

    /**
     * Single-choice picker for list fields (control type 3) other than ids 1 and 2. It shows
     * display texts and writes the chosen code to both the tag and the FormField.
     */
    public View.OnClickListener listClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ParsedResult tag = (ParsedResult) v.getTag();
                final FormField field = formFields.get(tag.getFieldIndex());
                final Button button = (Button) v;
                if (field == null) return;

                final ArrayList<String[]> items = tag.getOptions();
                int size = items.size();
                String[] picItems = new String[size];
                int index = 0;
                // The preselected row is the one whose text equals the button's current text. With
                // options {A, Alpha} and {B, Beta} and the button showing "Beta", index is 1. With
                // no match it stays 0, and if two rows share a text the later row wins because the
                // loop never breaks.
                for (int i = 0; i < size; i++) {
                    picItems[i] = items.get(i)[1];
                    if (items.get(i)[1].equals(button.getText().toString())) {
                        index = i;
                    }
                }
                int uniqueId = 0;
                try {
                    // A non-numeric unique id leaves 0, so only a field whose id parses to 22
                    // records selectedGroupName.
                    uniqueId = Integer.parseInt(field.getUniqueId());
                } catch (Exception ignored) {

                }

                // Keeps the hasItems flag on the tag in step with whether any options exist.
                if (items.size() > 0) {
                    tag.setHasItems(true);
                } else {
                    tag.setHasItems(false);
                }

                // Create the dialog
                String dialogTitle = "";
                // For a language other than English the alternate caption is used as the title,
                // and otherwise the caption. When the chosen caption is null or empty the title
                // stays blank, with no fallback to the other caption.
                if ((AppConfig.language != null) && (AppConfig.language.length() != 0) && (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                    if ((field.getAltCaption() != null) && (!field.getAltCaption().equals(""))) {
                        dialogTitle = field.getAltCaption();
                    }
                } else {
                    if ((field.getCaption() != null) && (!field.getCaption().equals(""))) {
                        dialogTitle = field.getCaption();
                    }
                }

                AlertDialog.Builder categoryDailog = new AlertDialog.Builder(ProspectAddEditV1.this);
                categoryDailog.setTitle(dialogTitle);
                final int cIndex = uniqueId;
                categoryDailog.setSingleChoiceItems(picItems, index, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The button shows the display text ([1]), while the tag value and the
                        // field's selected value take the code ([0]).
                        button.setText(items.get(which)[1]);
                        ParsedResult tag = (ParsedResult) button.getTag();
                        tag.setValue((items.get(which)[0]));
                        button.setTag(tag);

                        FormField field = formFields.get(tag.getFieldIndex());
                        field.setSelectedValue((items.get(which)[0]));
                        if (cIndex == 22) {
                            selectedGroupName = items.get(which)[1];
                        }
                        dialog.cancel();
                    }
                });
                categoryDailog.create().show();
            } catch (Exception ex) {
                FileLogger.logException("btnCategory2", ex, getClass().getSimpleName());
            }
        }
    };

    /**
     * Picker for the primary field (unique id 1). A choice stores its code in filterValue and
     * reloads the secondary list filtered by that code. The field with id "2" then gets the new
     * options and has its value and text cleared, so a secondary choice made under another primary
     * entry cannot remain.
     */
    public View.OnClickListener subTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ParsedResult tag = (ParsedResult) v.getTag();
                final FormField field = formFields.get(tag.getFieldIndex());
                final Button button = (Button) v;
                if (field == null) return;

                final ArrayList<String[]> items = tag.getOptions();
                int size = items.size();
                String[] picItems = new String[size];
                int index = 0;
                for (int i = 0; i < size; i++) {
                    picItems[i] = items.get(i)[1];
                    if (items.get(i)[1].equals(button.getText().toString())) {
                        index = i;
                    }
                }

                if (items.size() > 0) {
                    tag.setHasItems(true);
                } else {
                    tag.setHasItems(false);
                }

                // Create the dialog
                AlertDialog.Builder categoryDailog = new AlertDialog.Builder(ProspectAddEditV1.this);
                categoryDailog.setTitle(field.getCaption());
                categoryDailog.setSingleChoiceItems(picItems, index, new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        button.setText(items.get(which)[1]);
                        ParsedResult tag = (ParsedResult) button.getTag();
                        tag.setValue((items.get(which)[0]));
                        button.setTag(tag);

                        FormField field = formFields.get(tag.getFieldIndex());
                        field.setSelectedValue((items.get(which)[0]));

                        selectedCategoryName = items.get(which)[1];
                        filterValue = items.get(which)[0];
                        // Unlocks the secondary picker, which ignores clicks until a primary
                        // choice or a loaded visit status exists.
                        listFieldReady = true;
                        loadSubTypeList(false);

                        // Only the first field with unique id "2" is reset. getOptions for that id
                        // runs loadSubTypeList(false) again with the same filterValue, so the tag
                        // receives the list that was just rebuilt.
                        for (FormField item : formFields) {
                            if (item.getUniqueId().equals(Integer.toString(2))) {
                                ParsedResult tag2 = (ParsedResult) item.getView().getTag();
                                tag2.setOptions(getOptions(item));
                                tag2.setValue("");
                                Button tb = (Button) item.getView();
                                tb.setText("");
                                break;
                            }
                        }
                        dialog.cancel();
                    }
                });
                categoryDailog.create().show();
            } catch (Exception ex) {
                FileLogger.logException("btnCategory2", ex, getClass().getSimpleName());
            }
        }
    };

    /**
     * Picker for the secondary field (unique id 2). It returns at once until listFieldReady is
     * set, and records the chosen text in selectedSubName.
     */
    public View.OnClickListener olSubClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!listFieldReady) return;
                ParsedResult tag = (ParsedResult) v.getTag();
                final FormField field = formFields.get(tag.getFieldIndex());
                final Button button = (Button) v;
                if (field == null) return;

                final ArrayList<String[]> items = tag.getOptions();
                int size = items.size();
                String[] picItems = new String[size];
                int index = 0;
                for (int i = 0; i < size; i++) {
                    picItems[i] = items.get(i)[1];
                    if (items.get(i)[1].equals(button.getText().toString())) {
                        index = i;
                    }
                }

                if (items.size() > 0) {
                    tag.setHasItems(true);
                } else {
                    tag.setHasItems(false);
                }

                AlertDialog.Builder categoryDailog = new AlertDialog.Builder(ProspectAddEditV1.this);
                categoryDailog.setTitle(field.getCaption());
                categoryDailog.setSingleChoiceItems(picItems, index, new DebouncedDialogClickListener() {
                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        button.setText(items.get(which)[1]);
                        ParsedResult tag = (ParsedResult) button.getTag();
                        tag.setValue((items.get(which)[0]));
                        button.setTag(tag);

                        FormField field = formFields.get(tag.getFieldIndex());
                        field.setSelectedValue((items.get(which)[0]));

                        selectedSubName = items.get(which)[1];
                        dialog.cancel();
                    }
                });
                categoryDailog.create().show();
            } catch (Exception ex) {
                FileLogger.logException("onSpnOLSubButtonClick", ex, getClass().getSimpleName());
            }
        }
    };

    /**
     * Opens the search screen for a search field (control type 5) using the street entries stored
     * on the tag. The choice comes back in onActivityResult under request code 1.
     */
    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ParsedResult tag = (ParsedResult) v.getTag();
                final FormField field = formFields.get(tag.getFieldIndex());
                if (field == null) return;

                ArrayList<HashMap<String, String>> streetItems = tag.getSearchItems();

                if (streetItems.size() > 0) {
                    tag.setHasItems(true);
                } else {
                    tag.setHasItems(false);
                }

                // The field's value format goes to the search screen as its FieldValueFormat
                // extra.
                launchSearchList(field.getCaption(), streetItems, field.getValueFormat());
            } catch (Exception ex) {
                FileLogger.logException("btnCategory2", ex, getClass().getSimpleName());
            }
        }
    };

    /**
     * The lists must be loaded before refreshFieldValues copies them into the tags. The secondary
     * list is filled later, when getOptions reaches field id 2 during that refresh.
     */
    public final void loadAllLists() {
        loadSubTypeList(true);
        loadAreaTypeDetails();
        loadStreetData();
        loadCategoryData();
        refreshFieldValues();
    }

    /**
     * Returns the option pairs for a field based on its numeric unique id. For ids 1 to 11 and 22
     * it returns the activity's own list object, not a copy, so later in-place reloads of the
     * category and area lists are seen through the tags. Any other id, or an id that does not
     * parse, is read from the field's default value.
     */
    public ArrayList<String[]> getOptions(FormField field) {
        ArrayList<String[]> listItems = new ArrayList<>();
        int tag = 0;
        try {
            tag = Integer.parseInt(field.getUniqueId());
        } catch (Exception ignored) {
            // Set tag to 0 to show that no type defined
        }

        switch (tag) {
            case 1:
                listItems = primarySubTypes;
                break;
            case 2:
                // The secondary list is rebuilt on every call, using the current filterValue.
                loadSubTypeList(false);
                listItems = secondarySubTypes;
                break;
            case 3:
                listItems = category3Items;
                break;
            case 4:
                listItems = category4Items;
                break;
            case 5:
                listItems = category5Items;
                break;
            case 6:
                listItems = category6Items;
                break;
            case 7:
                listItems = category7Items;
                break;
            case 8:
                listItems = category8Items;
                break;
            case 9:
                listItems = category9Items;
                break;
            case 10:
                listItems = category10Items;
                break;
            case 11:
                listItems = category11Items;
                break;
            case 22:
                listItems = areaTypeItems;
                break;
            default:
                listItems = new ArrayList<>();
                // The default value is a comma-separated list of code:text entries. "a:Alpha,b"
                // gives {a, Alpha} and {b, b}, and "a:b:c" gives {a, b} with the rest dropped. A
                // null default throws, which is caught and leaves the list empty.
                try {
                    String[] items = field.getDefaultValue().split(",");
                    for (String item : items) {
                        String[] values = item.split(":");
                        if (values.length == 1) {
                            listItems.add(new String[]{values[0], values[0]});
                        } else if (values.length > 1) {
                            listItems.add(new String[]{values[0], values[1]});
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
        }
        return listItems;
    }

    /**
     * Only a field with unique id 12 gets the street list; every other id returns null.
     */
    public ArrayList<HashMap<String, String>> getStreetOptions(FormField field) {
        ArrayList<HashMap<String, String>> listItems = null;
        int tag = 0;
        try {
            tag = Integer.parseInt(field.getUniqueId());
        } catch (Exception ignored) {
            // Set tag to 0 to show that no type defined
        }

        //noinspection SwitchStatementWithTooFewBranches
        switch (tag) {
            case 12:
                listItems = streetItems;
                break;
            default:
                break;
        }
        return listItems;
    }

    /*
     * Handles the selection of a toolbar menu item
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_next:
                    submitProspect();
                    break;
                default:
                    return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("onToolBarMenuItemSelected", ex, ProspectAddEditV1.class.getSimpleName());
        }
        return true;
    }

    public void launchSearchList(String titleText, ArrayList<HashMap<String, String>> items, String searchType) {
        // The entries go to the search screen through its static allItems field, not through the
        // intent. Request code 1 routes the result to the street handling in onActivityResult.
        PickupSearchList.allItems = items;
        //Starting the next activity i.e. the search Activity
        Intent myIntent = new Intent(this, PickupSearchList.class);
        myIntent.putExtra("TitleText", titleText);
        myIntent.putExtra("FieldValueFormat", searchType);
        startActivityForResult(myIntent, 1);
    }

    public boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        boolean valid = false;
        try {
            final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
            pattern = Pattern.compile(EMAIL_PATTERN);
            matcher = pattern.matcher(email);
            valid = matcher.matches();
        } catch (Exception ex) {
            FileLogger.logException("emailValidator", ex, ProspectAddEditV1.class.getSimpleName());
        }
        return valid;
    }

    /**
     * Shows an alert with the given message and an OK button that only dismisses it. Failures are
     * logged, not thrown.
     */
    public final void showGpsFailedMessage(String message) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_GpsError)).setMessage(message).setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialogBuilder.show();
        } catch (Exception ex) {
            FileLogger.logException("showGPSFailedMessage", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    @Override
    public void onSwipeRight() {
        setResult(RESULT_CANCELED);
        finish();
        super.onSwipeRight();
    }

    @Override
    public void onSwipeLeft() {
        submitProspect();
        super.onSwipeLeft();
    }

    /**
     * Reads the launch extras, builds the form, wires the listeners by control type, and loads all
     * lists. Only after that does it load the stored prospect, because resolveDisplayValue needs
     * the option lists in order to turn stored codes into display texts.
     */
    public final void initialize() {
        try {
            if (getIntent().getStringExtra("ScreenId") != null) {
                screenId = getIntent().getStringExtra("ScreenId");
            }
            positionId = getIntent().getIntExtra("PositionId", -1);
            filterId = getIntent().getIntExtra("FilterId", -1);
            if (getIntent().getStringExtra("ProspectId") != null) {
                prospectId = getIntent().getStringExtra("ProspectId");
            }
            dbHelper = new ProspectRecord(this);

            DashboardLoader loader = new DashboardLoader(this);
            ArrayList<FormField> items =
                    loader.buildForm(this, (LinearLayout) findViewById(R.id.linLayoutBody), "ADD_EDIT_PROSPECT", "ADD_EDIT_PROSPECT_BODY");
            formFields = items;
            // List fields (type 3) get the primary picker for id "1", the secondary picker for id
            // "2", and the general picker for any other id. Date fields (type 4) and search fields
            // (type 5) get their own listeners, and other types such as text fields (type 2) get
            // none.
            for (FormField item : formFields) {
                if (item.getControlType() == 3) {
                    if (item.getUniqueId().equals(String.valueOf(1))) {
                        hasPrimarySubType = true;
                        item.getView().setOnClickListener(subTypeClickListener);
                    } else if (item.getUniqueId().equals(String.valueOf(2))) {
                        item.getView().setOnClickListener(olSubClickListener);
                    } else {
                        item.getView().setOnClickListener(listClickListener);
                    }
                } else if (item.getControlType() == 4) {
                    item.getView().setOnClickListener(dateClickListener);
                } else if (item.getControlType() == 5) {
                    item.getView().setOnClickListener(searchClickListener);
                }
            }
            if (!hasPrimarySubType) {
                listFieldReady = true;
            }

            loadAllLists();

            // Stored data loads only in edit mode with a prospect id. Otherwise the form keeps the
            // values it was built with.
            if (screenId != null && screenId.equalsIgnoreCase("ProspectScreenEditable")) {
                if (prospectId != null) {
                    loadCustomerData();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("initialize", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /*
     * Retrieve the area type details
     */
    public final void loadAreaTypeDetails() {
        try {
            if (areaTypeItems == null) {
                areaTypeItems = new ArrayList<>();
            }
            areaTypeItems.clear();
            Cursor cur = DbCommon.getReasonList(this, 50);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        String listId = cur.getString(cur.getColumnIndex("ListIDCode"));
                        String typeName = cur.getString(cur.getColumnIndex("Description"));
                        areaTypeItems.add(new String[]{listId, typeName});
                    } while (cur.moveToNext());
                }
                cur.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadAreaTypeDetails", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /**
     * Rebuilds one hierarchy list as {Hierarchy_Code, name} pairs. The primary list uses the
     * indent level with no filter. The secondary list uses the align mode, filtered by filterValue
     * when that is non-empty.
     */
    public final void loadSubTypeList(boolean isPrimaryList) {
        try {
            if (isPrimaryList) {
                primarySubTypes = new ArrayList<>();
            } else {
                secondarySubTypes = new ArrayList<>();
            }

            Cursor alignments;
            if (isPrimaryList) {
                alignments = DbCommon.getCustomerHierarchy(this, LocationConfig.getIndentLevel(), null, false);
            } else {
                if (filterValue == null || filterValue.equals("")) {
                    alignments = DbCommon.getCustomerHierarchy(this, LocationConfig.getAlignMode(), null, false);
                } else {
                    alignments = DbCommon.getCustomerHierarchy(this, LocationConfig.getAlignMode(), filterValue, false);
                }
            }

            String empNameColumn = "Hierarchy_Name";
            String altEmpNameColumn = "Hierarchy_NameA";
            // For a language other than English the alternate name column is read first and the
            // English name is the fallback; otherwise the order is reversed. The fallback is used
            // whenever the first column is null or empty.
            if ((AppConfig.language != null) && (AppConfig.language.length() != 0) && (!AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))) {
                empNameColumn = "Hierarchy_NameA";
                altEmpNameColumn = "Hierarchy_Name";
            }
            if (alignments != null) {
                if (alignments.moveToFirst()) {
                    do {
                        String employeeName = alignments.getString(alignments.getColumnIndex(empNameColumn));
                        if (employeeName == null || employeeName.length() == 0) {
                            employeeName = alignments.getString(alignments.getColumnIndex(altEmpNameColumn));
                        }
                        String employeeId = alignments.getString(alignments.getColumnIndex("Hierarchy_Code"));
                        if (isPrimaryList) {
                            primarySubTypes.add(new String[]{employeeId, employeeName});
                        } else {
                            secondarySubTypes.add(new String[]{employeeId, employeeName});
                        }
                    } while (alignments.moveToNext());
                }
                alignments.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("loadSubTypeList", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /**
     * Clears the nine category lists in place and fills them from database categories 1 to 9. For
     * example, pass i = 4 reads category 4 into category6Items, which serves field id 8.
     */
    public final void loadCategoryData() {
        try {
            if (category3Items == null) {
                category3Items = new ArrayList<>();
            }
            category3Items.clear();
            if (category4Items == null) {
                category4Items = new ArrayList<>();
            }
            category4Items.clear();
            if (category5Items == null) {
                category5Items = new ArrayList<>();
            }
            category5Items.clear();
            if (category6Items == null) {
                category6Items = new ArrayList<>();
            }
            category6Items.clear();
            if (category7Items == null) {
                category7Items = new ArrayList<>();
            }
            category7Items.clear();
            if (category8Items == null) {
                category8Items = new ArrayList<>();
            }
            category8Items.clear();
            if (category9Items == null) {
                category9Items = new ArrayList<>();
            }
            category9Items.clear();
            if (category10Items == null) {
                category10Items = new ArrayList<>();
            }
            category10Items.clear();
            if (category11Items == null) {
                category11Items = new ArrayList<>();
            }
            category11Items.clear();

            for (int i = 1; i <= 9; i++) {
                Cursor cur = DbCommon.getCustomerCategoryDetails(this, i);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            String categoryNumber = cur.getString(cur.getColumnIndex("CategoryNumber"));
                            String categoryDesc = cur.getString(cur.getColumnIndex("CategoryDescription"));
                            // The empty list created here is replaced in every case from 1 to 9,
                            // so rows are always added to one of the category lists.
                            ArrayList<String[]> categoryList = new ArrayList<>();
                            switch (i) {
                                case 1:
                                    categoryList = category3Items;
                                    break;
                                case 2:
                                    categoryList = category4Items;
                                    break;
                                case 3:
                                    categoryList = category5Items;
                                    break;
                                case 4:
                                    categoryList = category6Items;
                                    break;
                                case 5:
                                    categoryList = category7Items;
                                    break;
                                case 6:
                                    categoryList = category8Items;
                                    break;
                                case 7:
                                    categoryList = category9Items;
                                    break;
                                case 8:
                                    categoryList = category10Items;
                                    break;
                                case 9:
                                    categoryList = category11Items;
                                    break;
                            }
                            categoryList.add(new String[]{categoryNumber, categoryDesc});
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("loadCategoryData", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /**
     * Copies the current option lists into each list tag and the street list into each search tag.
     * It expects every field of control type 3 or 5 to have a ParsedResult tag.
     */
    public final void refreshFieldValues() {
        for (FormField item : formFields) {
            if (item.getControlType() == 3) {
                ParsedResult tag = (ParsedResult) item.getView().getTag();
                tag.setOptions(getOptions(item));
            } else if (item.getControlType() == 5) {
                ParsedResult tag = (ParsedResult) item.getView().getTag();
                tag.setSearchItems(getStreetOptions(item));
            }
        }
    }

    /**
     * Fills the form from the stored prospect. The entry is taken from the full or the filtered
     * static list according to filterId, and the field values come from the record cursor. Unless
     * the prospect is flagged new, each filled field is made unfocusable and unclickable so it
     * cannot be changed.
     */
    public final void loadCustomerData() {
        try {
            if (filterId != 0 && filterId != 1) prospectEntry = ProspectScreen.allProspects.get(positionId);
            else prospectEntry = ProspectScreen.filteredProspects.get(positionId);
            Cursor cur = dbHelper.getProspectData(prospectId);
            if (cur.moveToFirst()) {
                // The entry's visit status acts as the primary code: it filters the secondary list
                // and unlocks its picker before the fields are filled, so the secondary field can
                // resolve its stored code.
                if ((prospectEntry != null) && !prospectEntry.getVisitStatus().equals("")) {
                    filterValue = prospectEntry.getVisitStatus();
                    listFieldReady = true;
                    loadSubTypeList(false);
                }
                for (FormField field : formFields) {
                    String fieldValue = "";
                    // A field bound to a column reads that column. An unbound field with id "1"
                    // takes the visit status, and any other unbound field takes its default value.
                    if ((field.getColumnName() != null) && (!field.getColumnName().equals(""))) {
                        fieldValue = cur.getString(cur.getColumnIndex(field.getColumnName()));
                    } else {
                        if (field.getUniqueId().equals(Integer.toString(1))) {
                            fieldValue = filterValue;
                        } else {
                            fieldValue = field.getDefaultValue();
                        }
                    }

                    View view = field.getView();

                    switch (field.getControlType()) {
                        case 2:
                            EditText editText = (EditText) view;
                            editText.setText(fieldValue);
                            if (prospectEntry.getIsNew() != 1) {
                                view.setFocusable(false);
                                view.setFocusableInTouchMode(false);
                                view.setClickable(false);
                            }
                            break;
                        case 3:
                            Button button = (Button) view;
                            // The button shows the display text found for the stored code, which
                            // is empty when the code is not among the options, while the tag keeps
                            // the code.
                            button.setText(resolveDisplayValue(field, fieldValue));
                            ParsedResult tag = (ParsedResult) view.getTag();
                            tag.setValue(fieldValue);
                            // For the secondary field the tag's options are replaced with the list
                            // just reloaded under the visit status filter.
                            if (field.getUniqueId().equals(Integer.toString(2))){
                                resolveDisplayValue(field, fieldValue);
                                ParsedResult tag2 = (ParsedResult) view.getTag();
                                tag2.setOptions(getOptions(field));
                            }
                            if (prospectEntry.getIsNew() != 1) {
                                view.setFocusable(false);
                                view.setFocusableInTouchMode(false);
                                view.setClickable(false);
                            }
                            break;
                        case 4:
                            // An empty stored date skips the rest of this field, leaving the
                            // button as it was built and the field editable.
                            if (fieldValue == null || fieldValue.equals("")) {
                                continue;
                            }
                            // Stored dates use yyyy-MM-dd and are shown in the format taken from
                            // the default value, the same rule the date listener uses.
                            String format = "dd/MM/yyyy";
                            try {
                                String[] formats = field.getDefaultValue().split(":");
                                format = formats[0];
                            } catch (Exception ignored) {
                            }
                            if (format == null || format.equals("")) {
                                format = "dd/MM/yyyy";
                            }
                            Calendar dateInstance = Calendar.getInstance();
                            dateInstance.setTime(AppUtils.parseDate(fieldValue, "yyyy-MM-dd"));
                            Button dbutton = (Button) view;
                            dbutton.setText(AppUtils.formatDateWithPattern(dateInstance.getTime(), format));
                            ParsedResult dtag = (ParsedResult) view.getTag();
                            dtag.setValue(fieldValue);
                            if (prospectEntry.getIsNew() != 1) {
                                view.setFocusable(false);
                                view.setFocusableInTouchMode(false);
                                view.setClickable(false);
                            }
                            break;
                        case 5:
                            Button stbutton = (Button) view;
                            stbutton.setText(resolveDisplayValue(field, fieldValue));
                            ParsedResult stag = (ParsedResult) view.getTag();
                            stag.setValue(fieldValue);
                            if (prospectEntry.getIsNew() != 1) {
                                view.setFocusable(false);
                                view.setFocusableInTouchMode(false);
                                view.setClickable(false);
                            }
                            break;
                    }
                }
            }

            // The stored coordinates replace the "0" defaults, so an edit that saves without a new
            // fix keeps the original location.
            geoX = cur.getString(cur.getColumnIndex("GeoCodeX"));
            geoY = cur.getString(cur.getColumnIndex("GeoCodeY"));
            cur.close();
        } catch (Exception ex) {
            FileLogger.logException("loadCustomerData", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /**
     * Maps a stored code to its display text by a linear search. For list fields it searches the
     * getOptions pairs: {B, Beta} with id "B" gives "Beta". For search fields it compares the "Id"
     * entry and returns "Desc". It returns "" when nothing matches or for any other control type.
     */
    public final String resolveDisplayValue(FormField field, String id) {
        String value = "";
        if (field.getControlType() == 3) {
            ArrayList<String[]> options = getOptions(field);
            for (String[] item : options) {
                if (item[0].equals(id)) {
                    value = item[1];
                    break;
                }
            }
            return value;
        }else if(field.getControlType() == 5){
            ArrayList<HashMap<String, String>> options = getStreetOptions(field);
            for (HashMap<String, String> item : options) {
                if (item.get(streetMapKeys[0]).equals(id)) {
                    value = item.get(streetMapKeys[1]);
                    break;
                }
            }
            return value;
        }
        return value;
    }

    /**
     * Rebuilds the street list in place from the district query. Each row becomes an
     * insertion-ordered map with Id = StreetCode and Desc = StreetDescription. streetMapKeys is
     * set first because resolveDisplayValue and the search result code rely on these key names.
     */
    public final void loadStreetData() {
        streetMapKeys = new String[]{"Id", "Desc"};
        if (streetItems == null) {
            streetItems = new ArrayList<>();
        }
        streetItems.clear();
        CustomerOperations customerManager = new CustomerOperations(this);
        Cursor cur = customerManager.getDistrictList();
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put(streetMapKeys[0], cur.getString(cur.getColumnIndex("StreetCode")));
                    map.put(streetMapKeys[1], cur.getString(cur.getColumnIndex("StreetDescription")));
                    streetItems.add(map);
                } while (cur.moveToNext());
            }
            cur.close();
        }
    }

    /**
     * Does nothing when validation fails, since validateData has already shown a message. In edit
     * mode a new prospect is saved and an existing one closes with RESULT_OK. In add mode the
     * shared coordinates are set to zero before capture, so updateHandler's non-zero check only
     * passes on a fresh fix.
     */
    public void submitProspect() {
        try {
            if (validateData()) {
                if (screenId != null && screenId.equalsIgnoreCase("ProspectScreenEditable")) {
                    // Editing a prospect, save and skip surveys
                    if (prospectEntry.getIsNew() == 1) {
                        saveProspectRecord();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // Adding a new prospect
                    appContext.longitude = 0;
                    appContext.latitude = 0;
                    startGpsCapturing();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            HashMap<String, String> entry;
            // The returned position indexes the filtered list when the search screen flags a pick
            // made after filtering, and the full street list otherwise.
            int position = data.getIntExtra("PositionName", 0);
            if (PickupSearchList.itemPicked) {
                entry = PickupSearchList.filteredItems.get(position);
            } else {
                entry = streetItems.get(position);
            }

            // Every search field gets the same chosen entry, as display text on the button and
            // code on the tag.
            for(FormField field : formFields){
                if(field.getControlType() == 5){
                    Button button = (Button) field.getView();
                    button.setText(entry.get("Desc"));
                    ParsedResult stag = (ParsedResult) button.getTag();
                    stag.setValue(entry.get("Id"));
                }
            }
        }

        // A completed prospect survey leads to the competitor survey, and a completed competitor
        // survey saves the record. A cancelled survey stops the chain without saving.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            startCompetitorSurvey();
        }

        if (requestCode == 3 && resultCode == RESULT_OK) {
            saveProspectRecord();
        }
    }

    /*
     * Starts capturing GPS when user clicks on the button
     */
    public void onBtnGPSCapture(View v) {
        startGpsCapturing();
    }

    /*
     * event handler for "on create" event of the activty
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Finishes at once when the helper reports the activity already loaded, before any layout
        // or state is set up.
        super.onCreate(savedInstanceState);
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.customer_add_edit_customized);
        appContext = (XnappPreSalesMain) getApplicationContext();

        try {
            setupToolbars(true, false, true, false, false, new int[]{R.id.item_next}, null, getString(R.string.TitleText_AddCustomerProspect));
            // default intent result
            setResult(RESULT_CANCELED, new Intent());
            initialize();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // The helper clears this activity's registration before the superclass teardown.
        AppUtils.clearDestroyedActivity(this, "ProspectAddEdit - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into a confirmation dialog. Other keys return false without
        // calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirmation();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // The language is reapplied on every resume.
        super.onResume();

        //Updating the language set, if any
        AppUtils.setLanguage(this);
    }


    /**
     * Sets both coordinates on the helper first, because both branches store them. Edit mode
     * updates the record under prospectId and opens ProspectScreen. Add mode updates the visit and
     * status code on the helper, then adds the record. Either way the activity finishes with
     * RESULT_OK, while a thrown error is logged and leaves it open.
     */
    public void saveProspectRecord() {
        try {
            dbHelper.setGeoCodeX(geoX);
            dbHelper.setGeoCodeY(geoY);
            if (screenId != null && screenId.equalsIgnoreCase("ProspectScreenEditable")) {
                // Updating existing prospect
                dbHelper.updateNewProspect(formFields, prospectId);
                Toast.makeText(this, getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(this, ProspectScreen.class);
                startActivity(intent);
                setResult(RESULT_OK);
            } else {
                // Adding new prospect
                dbHelper.onVisitChanged(0);
                dbHelper.resetStatusCode((byte) 1);
                dbHelper.setStatusCode((byte) 1);

                dbHelper.addNewProspect(formFields);
                Toast.makeText(this, getString(R.string.Msg_AddSuccess), Toast.LENGTH_SHORT).show();

                setResult(RESULT_OK);
            }

            finish();
        } catch (Exception ex) {
            FileLogger.logException("btnDone", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /**
     * Yes cancels and closes the activity. No has no listener and only dismisses the dialog.
     */
    public final void showExitConfirmation() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_DoUWantGoBack)).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }).setNegativeButton(getString(R.string.Msg_No), null).show();
    }

    /**
     * Runs the competitor survey (survey type 2) for the prospect's surveyKey when one is
     * configured, and its result comes back as request 3. When none is configured it saves at
     * once, so both routes end in saveProspectRecord.
     */
    public final void startCompetitorSurvey() {
        try {
            SurveyDao surveyDao = new SurveyDao(this);
            // Check if competitor survey has been configured
            int surveyId = -1;
            boolean competitorSurveyPresent = surveyDao.isCompetitorSurveyPresent();
            if (competitorSurveyPresent) {
                // Start survey of competitor for this visit
                surveyId = surveyDao.findSurveyIdByType(2);
                Intent i = new Intent(this, Survey.class);
                i.putExtra(Survey.surveyIdExtra, surveyId);
                i.putExtra(Survey.callingClassExtra, "Prospect");
                i.putExtra(Survey.prospectIdExtra, surveyKey);

                // Check whether there are responses for the current survey and customer
                boolean exists = surveyDao.hasSurveyResponses(surveyId);
                // The prefill flag tells the survey screen whether responses already exist for
                // this survey id.
                if (exists) {
                    i.putExtra(Survey.prefillExtra, true);
                } else {
                    i.putExtra(Survey.prefillExtra, false);
                }
                startActivityForResult(i, 3);
            } else {
                saveProspectRecord();
            }
        } catch (Exception ex) {
            FileLogger.logException("startCompetitorSurvey", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /*
     * Start capturing geo-coordinates
     */
    public final void startGpsCapturing() {
        try {
            // The session reports back by sending a message to updateHandler. The remaining
            // constructor arguments are passed as false and 0.
            new GpsCaptureSession(this, updateHandler, false, 0).startGps();
        }catch (Exception ex){
            FileLogger.logException("startGpsCapturing", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /*
     * Start the survey
     */
    public final void startProspectSurvey() {
        // Starts the prospect survey (survey type 5) with a new surveyKey, which is also given to
        // the record helper as the prospect id. The visit key is generated before the survey
        // opens, and the result returns as request code 2. A new key is made each time this runs.
        try {
            SurveyDao surveyDao = new SurveyDao(this);
            int surveyId = surveyDao.findSurveyIdByType(5);  // Prospect

            // Generate guid for current prospect
            surveyKey = AppUtils.generateUuid();
            dbHelper.setProspectId(surveyKey);

            // Generate visit key for current prospect
            generateVisitKey();

            Intent i = new Intent(this, Survey.class);
            i.putExtra(Survey.surveyIdExtra, surveyId);
            i.putExtra(Survey.surveyTypeExtra, 5);
            i.putExtra(Survey.callingClassExtra, "Prospect");
            i.putExtra(Survey.prospectIdExtra, surveyKey);

            // Check whether there are responses for the current survey and prospect
            boolean exists = surveyDao.hasSurveyResponses(surveyId);
            if (exists) {
                i.putExtra(Survey.prefillExtra, true);
            } else {
                i.putExtra(Survey.prefillExtra, false);
            }
            startActivityForResult(i, 2);
        } catch (Exception ex) {
            FileLogger.logException("startProspectSurvey", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }

    /*
     * Checks the validations
     *
     * @return validity of entered data
     */
    public final boolean validateData() {
        try {

            for (FormField field : formFields) {
                String value = FormCustomization.getFieldValue(field);
                // An empty mandatory list field fails only when it has options, so a list with
                // nothing to choose from is allowed. Any other empty mandatory field always fails
                // with its validation message.
                if(field.isMandatory() && value.equals("")){
                    if(field.getControlType() == 3){
                        ParsedResult tag = (ParsedResult) field.getView().getTag();
                        ArrayList<String[]> items = tag.getOptions();

                        if (items.size() > 0) {
                            Toast.makeText(this, field.getValidationMessage(), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }else {
                        if (field.getValueType() == 2) {
                            if (value.equals("")) {
                                Toast.makeText(this, field.getValidationMessage(), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } else {
                            Toast.makeText(this, field.getValidationMessage(), Toast.LENGTH_SHORT).show();
                        }

                        return false;
                    }
                }

                // Invalid characters are removed from the text box, but the value checked below
                // was read before that removal. An optional empty email is skipped; a non-empty
                // one must pass isValidEmail.
                if(field.getControlType() == 2) {
                    AppUtils.removeInvalidChars((EditText)field.getView());
                    if (field.getValueType() == 2) {
                        if (value.equals("")) continue;
                        boolean valid = isValidEmail(value);
                        if (!valid) {
                            Toast.makeText(this, getString(R.string.Msg_InvalidEmail), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }

                if(field.getControlType() == 4) {
                    String strDate = AppUtils.getFieldText(field);
                    // Today is formatted and parsed back as yyyy-MM-dd, which drops the time of
                    // day. As a result a date equal to today passes, and only a later date fails.
                    // The field text must also parse with that pattern.
                    if(strDate.isEmpty() == false) {
                        Calendar c = Calendar.getInstance();
                        String sysDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        if (sdf.parse(sysDate).compareTo(sdf.parse(strDate)) < 0) {
                            Toast.makeText(this, getString(R.string.Msg_FutureDate), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            FileLogger.logException("validateData", ex, ProspectAddEditV1.class.getSimpleName());
        }
        return false;
    }

    /*
     * Generate the visit key
     */
    public final void generateVisitKey() {
        try {
            DbCstOpControl operationControlDb = new DbCstOpControl(this);
            operationControlDb.setCustomerId(0);
            operationControlDb.insertRecord();
        } catch (Exception ex) {
            FileLogger.logException("visitKeyGeneration", ex, ProspectAddEditV1.class.getSimpleName());
        }
    }
}
