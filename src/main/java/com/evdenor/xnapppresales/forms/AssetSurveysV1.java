/*
 * Builds a survey form for one asset from configuration, fills it with stored or passed-in values,
 * lets the user pick options and dates, and saves the answers after validation and confirmation.
 * onCreate reads the asset code, asset id, edit flag and barcode from the intent, then buildForm
 * creates the fields through DashboardLoader and attaches click listeners by control type.
 * refreshAll then fills option rows and label texts before loading stored values. Option and date
 * buttons keep their state in a ParsedResult tag: its count is the field's index in surveyItems
 * and its title holds the raw value, with dates as yyyy-MM-dd. Saving starts from the next toolbar
 * item or a left swipe; a right swipe closes the screen without saving.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AssetResponseDao;
import app.data.AssetResponseStore;
import app.data.FormCustomization;
import app.model.FormField;
import app.model.ParsedResult;
import app.util.AppUtils;
import app.util.DashboardLoader;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Calendar;

public class AssetSurveysV1 extends XnappBaseActivity {

    /**
     * Shown by label fields whose linked ids include 27.
     */
    public String assetCode = "";
    /**
     * Key used to read the stored survey row and to insert or update the answers.
     */
    public int assetId = 0;
    /**
     * Prefills fields linked to id 30, for column fields only when a new survey is being created.
     */
    public String barcode = "";
    /**
     * True means the stored row is updated on save; false means a new row is inserted and the
     * barcode prefill applies.
     */
    public boolean surveyEdit = false;

    /**
     * Fields in build order; both listeners look a field up here by the tag's count, so that count
     * must match the field's position.
     */
    public ArrayList<FormField> surveyItems;
    public DashboardLoader formBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }
            setContentView(R.layout.customer_add_edit_customized);

            setupToolbars(true, false, true, false, false,
                    new int[]{R.id.item_next}, null,
                    getString(R.string.TitleText_Asset));

            // If the intent has no extras, the first getString throws, the catch logs it and the
            // form is never built.
            Bundle extras = getIntent().getExtras();
            assetCode = extras.getString("ASSETCODE");
            assetId = extras.getInt("ASSETID");
            surveyEdit = extras.getBoolean("SURVEYEDIT");
            barcode = extras.getString("BARCODE");

            // Must run after the extras are read, because loadAssetData and updateFieldText use
            // assetId, surveyEdit, barcode and assetCode.
            buildForm();

        } catch (Exception e) {
            FileLogger.logException("onCreate", e, AssetSurveysV1.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            // Only the next item is handled; false lets other items fall through, while an
            // exception returns true so the event still counts as consumed.
            switch(item.getItemId()){
                case R.id.item_next:{
                    saveAssetData();
                    return true;
                }
            }
            return false;
        } catch (Exception e){
            FileLogger.logException("onToolBarMenuItemSelected", e, AssetSurveysV1.class.getSimpleName());
            return true;
        }
    }

    @Override
    public void onSwipeRight(){
        super.onSwipeRight();
        finish();
    }

    @Override
    public void onSwipeLeft(){
        super.onSwipeLeft();
        saveAssetData();
    }

    public final void buildForm(){
        try{
            AssetResponseStore assetStore = new AssetResponseStore(AssetSurveysV1.this);
            assetStore.new AssetResponse();

            LinearLayout mainLayout = findViewById(R.id.linLayoutBody);
            formBuilder = new DashboardLoader(this);
            surveyItems = formBuilder.buildFields(this, mainLayout,"ASSET_SURVEY", "ASSET_SURVEY_BODY");

            // Control type 3 (option buttons) and 4 (date buttons) open dialogs on click; labels
            // (0) and text boxes (2) need no listener.
            for(FormField field : surveyItems){
                if(field.getControlType() == 3) {
                    field.getView().setOnClickListener(optionPickerListener);
                } else if(field.getControlType() == 4){
                    field.getView().setOnClickListener(datePickerListener);
                }
            }

            refreshAll();
        } catch (Exception e) {
            FileLogger.logException("initialize", e, AssetSurveysV1.class.getSimpleName());
        }
    }

    /**
     * Fills field options and labels, then loads the stored asset values
     */
    public final void refreshAll() {
        syncFieldValues();
        loadAssetData();
    }

    /**
     * Loads the stored survey values of the asset into the fields
     */
    public final void loadAssetData() {
        Cursor cursor = null;
        try {
            String fieldValue;
            AssetResponseDao dao = new AssetResponseDao(this);
            // Only the first row of this cursor is read, and the same row serves every field.
            cursor = dao.getAssetSurveyDetails(assetId);

            for(FormField field : surveyItems){
                fieldValue = "";
                // For a column field on a new survey, a link id of 30 first gives the barcode, but
                // a stored row then replaces it, even with an empty value.
                if(field.getColumnName() != null && !field.getColumnName().equals("")){
                    if(!surveyEdit){
                        // A linked id that is not a plain number throws here and is ignored, so
                        // the value stays empty.
                        try {int linkedFieldId = Integer.parseInt(field.getLinkedIds());
                            switch (linkedFieldId){
                                case 30:{
                                    fieldValue = barcode;
                                    break;
                                }
                            }
                        } catch (Exception e){}
                    }
                    if(cursor != null && cursor.moveToFirst()){
                        // getColumnIndex returns -1 for an unknown column, and getString then
                        // throws, so the outer catch stops filling all remaining fields.
                        fieldValue = cursor.getString(cursor.getColumnIndex(field.getColumnName()));
                        if(fieldValue == null) fieldValue = "";
                    }
                } else {
                    // Fields without a column are not read from storage: id 30 shows the barcode
                    // and any other id, or none, shows the configured text.
                    int linkedFieldId = AppUtils.convertStringToInteger(field.getLinkedIds());
                    switch (linkedFieldId){
                        case 30:{
                            fieldValue = barcode;
                            break;
                        }
                        default:
                            fieldValue = field.getConfigText();
                    }
                }

                View fieldView = field.getView();

                // Labels (type 0) are not filled here; syncFieldValues has already set them
                // through updateFieldText.
                switch(field.getControlType()){
                    case 2:{ //EditText
                        EditText mEditText = (EditText) field.getView();
                        mEditText.setText(fieldValue);
                        break;
                    }
                    case 3:{ //Spinner
                        Button mSpinner = (Button) field.getView();
                        // findOptionValue returns the stored value only if it is one of the
                        // options' values, so an unknown stored value shows a blank button while
                        // the tag still keeps it.
                        mSpinner.setText(findOptionValue(field, fieldValue));
                        ParsedResult tag = (ParsedResult) field.getView().getTag();
                        tag.setTitle(fieldValue);
                        break;
                    }
                    case 4:{ //Button
                        // An empty date skips the rest of this field, leaving the button as it was
                        // built.
                        if(fieldValue.equals("")) continue;
                        Button mButton = (Button) field.getView();
                        String format= "ddMMyyyy";

                        try{
                            // The date display pattern is the config text before the first colon,
                            // e.g. "dd/MM/yyyy:x" gives "dd/MM/yyyy"; a null config text falls
                            // back to ddMMyyyy.
                            String arrFormat[] = field.getConfigText().split(":");
                            format = arrFormat[0];
                        } catch (Exception ex){format= "ddMMyyyy";}

                        if(format == null || format.equals("")) format= "ddMMyyyy";

                        Calendar cal = Calendar.getInstance();
                        // Stored dates are read as yyyy-MM-dd; the tag keeps that raw form while
                        // the button shows the configured pattern.
                        cal.setTime(AppUtils.parseDate(fieldValue, "yyyy-MM-dd"));
                        mButton.setText(AppUtils.formatDateWithPattern(cal.getTime(), format));
                        ParsedResult tag = (ParsedResult) field.getView().getTag();
                        tag.setTitle(fieldValue);
                        break;
                    }
                }
            }
        }catch (Exception e) {
            FileLogger.logException("loadAssetData", e, AssetSurveysV1.class.getSimpleName());
        } finally {
            // Runs even when an exception stops the loop, so the cursor is always released.
            if(cursor != null) cursor.close();
        }
    }

    public final void syncFieldValues(){
        for(FormField field : surveyItems){

            // Option rows are reparsed from config text into the tag, where the picker dialog and
            // validateData read them.
            if(field.getControlType() == 3){
                ((ParsedResult) field.getView().getTag()).setRows(parseOptions(field));
            } else if(field.getControlType() == 0){
                updateFieldText(field);
            }
        }
    }

    /**
     * to find the option text equal to the given value
     * @param field - option field
     * @param code - string value to find
     * @return - matching option text, or empty string
     */
    public final String findOptionValue(FormField field, String code){
        // Compares and returns the option's value, the second element. With config "A:Yes,B:No",
        // code "No" gives "No" and code "B" gives "".
        for(String[] row : parseOptions(field)){
            if(row[1].equals(code)){
                return row[1];
            }
        }
        return "";
    }

    /**
     * Parse all mapped field options
     * @return all mapped field options in string array format
     */
    public ArrayList<String[]> parseOptions(FormField field) {
        String[] parts;

        try{
            Integer.parseInt(field.getLinkedIds());
        }catch (Exception e){}

        ArrayList<String[]> options = new ArrayList<>();

        try {
            // Entries are comma separated and each is split on a colon. "A:Yes,B:No,Maybe" gives
            // [A,Yes], [B,No], [Maybe,Maybe]. Empty config text gives one option of two empty
            // strings, and a null config text gives an empty list.
            String[] arr = field.getConfigText().split(",");
            for (String str : arr) {
                parts = str.split(":");
                if (parts.length == 1) {
                    options.add(new String[]{parts[0], parts[0]});
                } else if (parts.length > 1) {
                    options.add(new String[]{parts[0], parts[1]});
                }
            }
        } catch (Exception e){}

        return options;
    }

    /**
     * Opens a single-choice dialog for an option field
     */
    public View.OnClickListener optionPickerListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            try {
                ParsedResult parsedResult = (ParsedResult) view.getTag();
                // The tag's count is the field's position in surveyItems.
                final FormField field = surveyItems.get(parsedResult.getCount());
                final Button button = (Button) view;

                if(field == null) return;

                final ArrayList<String[]> rows = parsedResult.getRows();
                String[] fields = new String[rows.size()];
                int selIndex = 0;

                // Lists every option value and preselects the one equal to the button's current
                // text, or the first option if none matches.
                for(int i = 0; i < fields.length; i++){
                    fields[i] = rows.get(i)[1];
                    if(rows.get(i)[1].equals(button.getText().toString())){
                        selIndex = i;
                    }
                }

                try{
                    Integer.parseInt(field.getLinkedIds());
                }catch (Exception e){}

                // The reserved flag records whether this field has any options at all.
                if(rows.size() > 0){
                    parsedResult.setReserved(true);
                } else {
                    parsedResult.setReserved(false);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(AssetSurveysV1.this);
                builder.setTitle(field.getLabel());
                // A pick writes the option value to the button text, the tag title and the field's
                // value, then closes the dialog.
                builder.setSingleChoiceItems(fields, selIndex, new DebouncedDialogClickListener() {

                    @Override
                    public void onSafeDialogClick(DialogInterface dialog, int which) {
                        button.setText(rows.get(which)[1]);
                        ParsedResult parsedResult = (ParsedResult) button.getTag();

                        parsedResult.setTitle(rows.get(which)[1]);
                        button.setTag(parsedResult);
                        surveyItems.get(parsedResult.getCount()).setValue(rows.get(which)[1]);
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } catch (Exception e) {
                FileLogger.logException("onSpnButtonClick", e, getClass().getSimpleName());
            }
        }
    };

    /**
     * Fills a label field from its linked values or its static text
     * @param field - label field
     */
    public final void updateFieldText(FormField field){
        // Linked ids are colon separated; only id 27 resolves (to assetCode), and every other id
        // contributes an empty part.
        String val, fieldMap = field.getLinkedIds();
        if(fieldMap == null || fieldMap.equals("")){
            val = field.getConfigText(); //static label
        } else {
            String[] mapFields = fieldMap.split(":");
            String linkedText = "";
            int fieldID = 0;
            for(int i = 0; i < mapFields.length; i++){
                // A part that is not a number keeps the previous fieldID, so "27:x" adds the asset
                // code twice, joined by the separator.
                try{fieldID = Integer.parseInt(mapFields[i]);} catch(Exception e){}

                val = "";

                if (fieldID != 0) {
                    switch (fieldID) {
                        case 27:
                            val = assetCode;
                            break;
                    }
                }

                if(val == null) val = "";

                // Format type 5 skips value formatting.
                if(!val.equals("") && field.getFormatType() != 5){
                    val = formBuilder.formatFieldValue(field, val);
                }

                // A separator goes only between non-empty parts.
                if(!linkedText.equals("") && !val.equals("")){
                    linkedText += formBuilder.formatSeparator(field.getSeparator());
                }

                linkedText += val;
            }
            val = linkedText;
        }
        // A label with no resulting text is hidden rather than shown empty.
        if(val.equals("")){
            field.getView().setVisibility(View.GONE);
        } else {
            if (field.getControlType() == 0)
                ((TextView)field.getView()).setText(val);
        }
    }

    /**
     * Opens a date picker for a date field and stores the picked date
     */
    public View.OnClickListener datePickerListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            ParsedResult parsedResult = (ParsedResult) view.getTag();

            final FormField field = surveyItems.get(parsedResult.getCount());

            if(field == null) return;

            // The title holds the stored yyyy-MM-dd value; when it is empty the dialog opens at
            // today's date.
            String dateVal = parsedResult.getTitle();

            Calendar cal = Calendar.getInstance();

            if(dateVal != null && !dateVal.equals("")){
                cal.setTime(AppUtils.parseDate(dateVal,"yyyy-MM-dd"));
            }

            final Button button = (Button) view;

            DatePickerDialog datePickerDialog = new DatePickerDialog(AssetSurveysV1.this, new DatePickerDialog.OnDateSetListener(){

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // Only year, month and day are replaced, so the time of day stays at the
                    // moment of picking.
                    Calendar mydate = Calendar.getInstance();

                    mydate.set(Calendar.YEAR, year);
                    mydate.set(Calendar.MONTH, month);
                    mydate.set(Calendar.DAY_OF_MONTH, day);

                    String format= "ddMMyyyy";

                    try{
                        String arrFormat[] = field.getConfigText().split(":");
                        format = arrFormat[0];
                    } catch (Exception e){}

                    if(format == null || format.equals("")) format= "ddMMyyyy";

                    ParsedResult parsedResult = (ParsedResult) button.getTag();

                    // The tag keeps the yyyy-MM-dd form that loadAssetData parses, while the
                    // button shows the configured pattern.
                    parsedResult.setTitle(AppUtils.formatDateWithPattern(mydate.getTime(),"yyyy-MM-dd"));
                    button.setTag(parsedResult);
                    button.setText(AppUtils.formatDateWithPattern(mydate.getTime(), format));
                }
            },
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        }
    };

    /**
     * Save button clicked event handler
     */
    public void saveAssetData(){
        try{
            AssetResponseDao dao = new AssetResponseDao(AssetSurveysV1.this);
            // validateData shows its own toast for the first failing field, so returning here
            // leaves no dialog open.
            if(!validateData()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(AssetSurveysV1.this);
            builder.setTitle(getString(R.string.Msg_Title_Alert));
            builder.setMessage(getString(R.string.Msg_Confirmatory));
            builder.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener(){
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    // The edit flag from the intent decides update or insert for this assetId;
                    // RESULT_OK then tells the caller that data was saved.
                    if(surveyEdit) {
                        dao.updateAssetResponse(surveyItems, assetId);
                    } else {
                        dao.insertAssetResponse(surveyItems, assetId);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } catch (Exception e){
            FileLogger.logException("onBtnDone", e, AssetSurveysV1.class.getSimpleName());
        }

    }

    public final boolean validateData(){

        try {
            for (FormField eachField : surveyItems) {
                // Labels hold no input and are never validated.
                if (eachField.getControlType() == 0) continue;
                String fieldVal = FormCustomization.getFieldValue(eachField);

                if (eachField.isRequired()) {
                    if (fieldVal.equals("")) {
                        // A required option field with no options passes, since nothing could be
                        // picked; with options present, an empty value fails.
                        if (eachField.getControlType() == 3) {
                            ArrayList<String[]> rows = ((ParsedResult) eachField.getView().getTag()).getRows();
                            if (rows.size() > 0) {
                                Toast.makeText(AssetSurveysV1.this, eachField.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                continue;
                            }
                        } else {
                            Toast.makeText(AssetSurveysV1.this, eachField.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }
        } catch(Exception e){
            // Any exception during validation counts as invalid, so nothing is saved.
            FileLogger.logException("validateData", e, AssetSurveysV1.class.getSimpleName());

            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "AssetSurveys - onDestroy");
        super.onDestroy();
    }
}
