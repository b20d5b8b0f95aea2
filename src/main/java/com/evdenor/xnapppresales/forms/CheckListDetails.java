/*
 * Edits one checklist or field reminder entry: a remark, a reason picked from a spinner and, for
 * checklist items, a done toggle. It then saves and closes. onCreate reads the source flag and the
 * item from the intent extras. For reminders it copies the fields into a CheckListDetailsClass, so
 * both paths share one item object. saveChanges builds a map from the edited values and commits it
 * through CheckListDao for checklist items or FieldReminderDb for reminders. The done menu item
 * and a left swipe save; a right swipe or back closes without saving.
 */
package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.data.CheckListDao;
import app.data.DbCommon;
import app.data.FieldReminderDb;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.fragment.CheckListFrag;
import com.evdenor.xnapppresales.fragment.FieldReminderFrag;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CheckListDetails extends XnappBaseActivity implements View.OnClickListener
{

    public static String EXTRA_CHECK_LIST_DETAILS = "checkListDetails";
    public static String EXTRA_SOURCE_SCREEN = "sourceScreen";
    public TextView descriptionText, lastResponseDateText, lastResponseText;
    public EditText remarkEditText;
    public Spinner reasonSpinner;
    public ToggleButton doneToggle;
    public CheckListFrag.CheckListDetailsClass checkListItem;
    /**
     * Parallel lists filled by loadReasons: the name at each index is the spinner label for the
     * code at the same index.
     */
    public ArrayList<String> reasonNames = new ArrayList<>();
    public ArrayList<Integer> reasonCodes = new ArrayList<>();
    /**
     * Picks which views are shown and which store saveChanges writes to.
     */
    public boolean isCheckListSource = true;

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        if(item.getItemId() == R.id.item_done) {
            saveChanges();
            return true;
        }
        return false;
    }

    @Override
    public void onSwipeRight() 
    {
        finish();
    }

    @Override
    public void onSwipeLeft()
    {
        saveChanges();
    }

    public void saveChanges()
    {
        try
        {
            Map<String, Map<String, String>> checkListResponse = new HashMap<>();
            Map<String, String> checkListData = new HashMap<>();
            checkListData.put("Remarks",remarkEditText.getText().toString());
            checkListData.put("Reason",checkListItem.getReason());
            // The third entry depends on the source: a checklist saves Status, while a reminder
            // saves Description instead.
            checkListData.put((isCheckListSource?"Status":"Description"),(isCheckListSource?checkListItem.getStatus():checkListItem.getDescription()));
            
            // Checklist data is wrapped in a map keyed by checklist id, the same shape CheckList
            // builds for a batch. Reminder data goes to FieldReminderDb as the flat map.
            if(isCheckListSource)
            {
                checkListResponse.put(checkListItem.getCheckListId(), checkListData);
                new CheckListDao(this).commitCheckListResponse(checkListResponse);
            }
            else
                new FieldReminderDb(this).commitCheckListResponse(checkListData);
        }
        catch(Exception e)
        {
            AppLogger.logException("btnDone", e, this.getClass().getSimpleName());
        }
        finally
        {
            // Finishing in finally closes the screen whether or not the save succeeded; a failure
            // is only logged.
            finish();
        }
    }

    public final void initViews()
    {
        try
        {
            descriptionText = (TextView) findViewById(R.id.tvDescription);
            remarkEditText = (EditText) findViewById(R.id.etRemark);
            lastResponseText = (TextView) findViewById(R.id.tvLastResponse);
            lastResponseDateText = (TextView) findViewById(R.id.tvLastResponseDate);
            doneToggle = (ToggleButton) findViewById(R.id.tbDone);

            ((Button) findViewById(R.id.btnSpinnerReason)).setOnClickListener(this);
            
            if(isCheckListSource)
            {        
                // The toggle writes "1" or "0" into the item at once, so saveChanges reads the
                // current state from the item rather than from the view.
                doneToggle.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        if(doneToggle.isChecked())
                            checkListItem.setStatus("1");
                        else
                            checkListItem.setStatus("0");
                    }
                });    
            }
            else
            {
                // Reminders have no done state or last response, so those views are hidden and the
                // second label is relabelled for the response date.
                doneToggle.setVisibility(View.GONE);
                findViewById(R.id.tvLR).setVisibility(View.GONE);
                lastResponseText.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv2)).setText(getString(R.string.LblText_ResponseDate));
            }
            reasonSpinner = (Spinner) findViewById(R.id.spinnerReason);
        }
        catch(Exception e)
        {
            AppLogger.logException("initialize", e, CheckListDetails.class.getSimpleName());
        }
    }

    /**
     * Copies the item into the views and needs initViews and loadReasons to have run first. Only
     * NumberFormatException is caught below, so any other exception goes to the handler in
     * onCreate and the remaining steps are skipped.
     */
    public final void populateFields()
    {
        try
        {
            descriptionText.setText(checkListItem.getDescription());
            if(isCheckListSource)
            {
                // Status "0" unchecks the toggle and every other value checks it, matching the
                // icon rule in the list screen.
                if(checkListItem.getStatus().compareTo("0") == 0)
                    doneToggle.setChecked(false);
                else	
                    doneToggle.setChecked(true);
                
                lastResponseText.setText(checkListItem.getLastDoneResponse());

            }
            remarkEditText.setText(checkListItem.getRemarks());
           
            // Maps the stored reason code to a spinner position. With reasonCodes [3, 7, 9] and a
            // reason of "7", the position is 1; a code not in the list gives -1, and the selection
            // is left unchanged.
            int reasonCodePosition = reasonCodes.lastIndexOf(AppUtils.parseIntSafe(checkListItem.getReason()));
            
            if(reasonCodePosition >= 0)
                reasonSpinner.setSelection(reasonCodePosition);        
            
            // The reminder path stores its response date in lastDoneDate in onCreate, so this one
            // view serves both sources.
            lastResponseDateText.setText(AppUtils.formatDateWithYearFlag(checkListItem.getLastDoneDate(), new SimpleDateFormat("dd/MM/yyyy",new Locale("en")), true));
            
        }
        catch(NumberFormatException e)
        {
            AppLogger.logException("setCheckListDetails", e, CheckListDetails.class.getSimpleName());
        }
    }

    public final void loadReasons()
    {
        try
        {
            reasonNames.clear();
            reasonCodes.clear();
            // Loads the reason list selected by 43. Codes and names are added in the same step so
            // the two lists stay aligned by index.
            Cursor reason = DbCommon.getReasonList(this, 43);
            if(reason != null)
            {
                if(reason.moveToFirst())
                {
                    do
                    {
                        reasonCodes.add(reason.getInt(reason.getColumnIndex("ListIDCode")));
                        reasonNames.add(reason.getString(reason.getColumnIndex("Description")));
                    }
                    while(reason.moveToNext());
                }
                reason.close();
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, reasonNames);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reasonSpinner.setAdapter(spinnerAdapter);
            // Each selection copies the chosen label onto the reason button and stores its code,
            // as a string, as the item's reason, which saveChanges later writes.
            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    Button btnSpinner = (Button)findViewById(R.id.btnSpinnerReason);
                    String text = reasonSpinner.getItemAtPosition(position).toString();
                    btnSpinner.setText(text);
                    checkListItem.setReason(String.valueOf(reasonCodes.get(position)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0)
                {

                }
            });
        }
        catch(Exception e)
        {
            AppLogger.logException("setReasonAdapter", e, CheckListDetails.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v)
    {
        int clickedViewId = v.getId();
        // Tapping the reason button opens the spinner's picker through performClick.
        if(clickedViewId == R.id.btnSpinnerReason)
            reasonSpinner.performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            
            if(AppUtils.checkActivityLoaded(this)){
                finish();
                return;
            }

            setContentView(R.layout.checklistdetails_layout);

            setupToolbars(true, false, true, true, false, new int[]{R.id.item_done}, new int[0], getString(R.string.LblTitle_CheckListDetails));

            Bundle bundle = getIntent().getExtras();
            // The assignment inside the condition sets isCheckListSource before initViews reads
            // it. A missing flag defaults to the checklist path, and missing extras throw and are
            // logged below.
            if((isCheckListSource=bundle.getBoolean(EXTRA_SOURCE_SCREEN, true)))
                checkListItem = bundle.getParcelable(EXTRA_CHECK_LIST_DETAILS);
            else
            {
                // Reminder details are copied field by field, while status and checklist id keep
                // their empty defaults.
                FieldReminderFrag.ReminderDetails details = bundle.getParcelable(EXTRA_CHECK_LIST_DETAILS);
                checkListItem = new CheckListFrag.CheckListDetailsClass();
                checkListItem.setDescription(details.getDescription());
                checkListItem.setReason(details.getReason());
                checkListItem.setRemarks(details.getRemarks());
                checkListItem.setLastDoneDate(details.getResponseDate());
            }
            
            // Order matters: loadReasons needs reasonSpinner from initViews, and populateFields
            // needs reasonCodes from loadReasons.
            initViews();
            loadReasons();
            populateFields();
        }
        catch(Exception e)
        {
            AppLogger.logException("onCreate", e, CheckListDetails.class.getSimpleName());
        }

    }

    @Override
    public void onDestroy()
    {
        AppUtils.clearDestroyedActivity(this, "CheckListDetails - onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes without calling saveChanges, so any edits are dropped.
                if ( event.getRepeatCount() == 0 )
                {
                    finish();
                    return true;
                }
        }
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppUtils.setLanguage(this);
    }
}
