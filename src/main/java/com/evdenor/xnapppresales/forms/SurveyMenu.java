/*
 * Builds the survey category menu from the survey type codes stored in SurveyDao and routes each
 * choice to SurveyList with that type. loadMenuItems turns each known code into a MenuItem3, and
 * the click handler maps the list position back to that item. Type 6 first goes through
 * checkEligibility, which reads the enrolment values from CustomerSalesInfo. It either shows a
 * message or opens SurveyList with type 6. Going back sets OperationMenu.pendingAutoPrint on route
 * type 3 before closing.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.adapter.MenuAdapter;
import app.data.CustomerSalesInfo;
import app.data.RouteControlDao;
import app.data.SurveyDao;
import app.model.MenuItem3;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class SurveyMenu extends XnappBaseActivity {

    /**
     * Filled by loadMenuItems in code order; list position is the index into this list.
     */
    public ArrayList<MenuItem3> menuItems;

    /**
     * Uses the application context and a long duration; any exception is only printed.
     */
    public void showToast(String message){
        try{
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppUtils.checkActivityLoaded returns true, the activity closes before a layout is
        // set.
        if (AppUtils.checkActivityLoaded(SurveyMenu.this)) {
            finish();
            return;
        }

        setContentView(R.layout.main);
        setupToolbars(false, false,
                true, false,
                false,new int[0],new int[0],
                getString(R.string.TitleText_SurveyMenu));

        try {
            ImageView imgTop = (ImageView) findViewById(R.id.imageView1);
            // Any exception while hiding the top image or loading the menu is logged, and the
            // activity stays open.
            imgTop.setVisibility(View.GONE);
            loadMenuItems();
        } catch (Exception ex) {

            AppLogger.logException("onCreate", ex, SurveyMenu.class.getSimpleName());
        }

    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(SurveyMenu.this,"SurveyMenu - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {

                    // Only route type 3 sets the auto-print flag; for every route type, a first
                    // back press then closes the screen.
                    if(RouteControlDao.getRouteType() == 3){
                        OperationMenu.pendingAutoPrint = true;
                    }

                    finish();
                }
                break;
        }
        return false;
    }

    public final void loadMenuItems() {

        // Survey type codes in the order the cursor returns them.
        ArrayList<Integer> arrayList = new ArrayList<>();

        SurveyDao surveyDao = new SurveyDao(SurveyMenu.this);
        Cursor cur = surveyDao.getSurveyTypes();

        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    int surveyType = cur.getInt(cur.getColumnIndex("SurveyType"));
                    arrayList.add(surveyType);
                }
                while (cur.moveToNext());
            }
            cur.close();
        }

        menuItems = new ArrayList<>();

        MenuItem3 menuItem3 = new MenuItem3();
        int txtId, imgId, typeId;

        // Each code from 1 to 6 adds one item whose typeId equals the code; any other code is
        // skipped. Trace: codes 1, 3, 9 give two items, Customer with type 1 and Execution with
        // type 3. A code that appears twice adds two entries.
        for (int i = 0; i < arrayList.size(); i++) {
            switch (arrayList.get(i)) {
                case 1:
                    menuItem3 = new MenuItem3();
                    imgId = R.drawable.menu_icon_customer;
                    typeId = 1;
                    txtId = R.string.MenuBtnText_Customer;
                    menuItem3.imageId = imgId;
                    menuItem3.title = getString(txtId);
                    menuItem3.typeId = typeId;
                    menuItems.add(menuItem3);
                    break;
                case 2:
                    menuItem3 = new MenuItem3();
                    imgId = R.drawable.menu_icon_competitor;
                    typeId = 2;
                    txtId = R.string.MenuBtnText_Competitor;
                    menuItem3.imageId = imgId;
                    menuItem3.title = getString(txtId);
                    menuItem3.typeId = typeId;
                    menuItems.add(menuItem3);
                    break;
                case 3:
                    menuItem3 = new MenuItem3();
                    imgId = R.drawable.menu_icon_survey_execute;
                    typeId = 3;
                    txtId = R.string.MenuBtnText_Execution;
                    menuItem3.imageId = imgId;
                    menuItem3.title = getString(txtId);
                    menuItem3.typeId = typeId;
                    menuItems.add(menuItem3);
                    break;
                case 4:
                    menuItem3 = new MenuItem3();
                    imgId = R.drawable.menu_icon_perfect_store;
                    typeId = 4;
                    txtId = R.string.Msg_PerfectStore;
                    menuItem3.imageId = imgId;
                    menuItem3.title = getString(txtId);
                    menuItem3.typeId = typeId;
                    menuItems.add(menuItem3);
                    break;
                case 5:
                    menuItem3 = new MenuItem3();
                    imgId = R.drawable.menu_icon_prospect_survey;
                    typeId = 5;
                    txtId = R.string.LblText_Prospect_Survey;
                    menuItem3.imageId = imgId;
                    menuItem3.title = getString(txtId);
                    menuItem3.typeId = typeId;
                    menuItems.add(menuItem3);
                    break;

                case 6:
                    menuItem3 = new MenuItem3();
                    imgId = R.drawable.menu_icon_display;
                    typeId = 6;
                    txtId = R.string.MenuBtnText_Display_Set;
                    menuItem3.imageId = imgId;
                    menuItem3.title = getString(txtId);
                    menuItem3.typeId = typeId;
                    menuItems.add(menuItem3);
                    break;

            }
        }

        ListView list = findViewById(R.id.lv_MainMenu);
        list.setAdapter(new MenuAdapter(SurveyMenu.this, menuItems));
        list.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem3 menuItem3 = menuItems.get(position);

                // Type 6 opens only after the eligibility check. Every other type opens SurveyList
                // at once with its own code.
                if (menuItem3.typeId == 6){
                    navigateToSurveyList();
                }
                else{
                    Intent data = new Intent(SurveyMenu.this, SurveyList.class);
                    data.putExtra(SurveyList.surveyTypeKey, menuItem3.typeId);
                    startActivity(data);
                }
            }
        });
    }

    private void navigateToSurveyList(){

        checkEligibility();
    }

    /**
     * Trace: eligible 1 with status 0 opens the list; status 1, 2 or 3 shows a message instead;
     * any other status, such as 4, also opens the list. Eligible 0 shows the not-eligible message.
     * Any other eligible value, such as -1, opens the list without reading the status.
     */
    public final void checkEligibility(){

        /* 1 - eligible
           0 - not eligible
         */

        Intent data = null;

        if(1 == CustomerSalesInfo.getPerfectStoreEnrollEligible()){

            /* 0 - draft
                1-Enrollerd
                2-Approved
                3-Rejected
            */

            if(CustomerSalesInfo.getPerfectStoreEnrollStatus() == 1) {
                /*
                *  show messge: already enrolled
                * */
                showToast(getString(R.string.Msg_AlreadyEnrollerd));
            }
            else {

                if(CustomerSalesInfo.getPerfectStoreEnrollStatus() == 0){
                    data = new Intent(SurveyMenu.this, SurveyList.class);
                }
                else if(CustomerSalesInfo.getPerfectStoreEnrollStatus() == 2){
                    showToast(getString(R.string.Msg_Approved));
                }
                else if(CustomerSalesInfo.getPerfectStoreEnrollStatus() == 3){
                    showToast(getString(R.string.Msg_Rejected));
                }
                else {
                    data = new Intent(SurveyMenu.this, SurveyList.class);
                }
            }
        }else{
            if(CustomerSalesInfo.getPerfectStoreEnrollEligible() == 0) {
                /*
                 *  show messge: not eligible
                 * */
                showToast(getString(R.string.Msg_NotEligible));
            }
            else {
                data = new Intent(SurveyMenu.this, SurveyList.class);
            }
        }

        if(data != null){
            // Every path that opens the list passes type 6, the same code the menu item carries.
            data.putExtra(SurveyList.surveyTypeKey, 6);
            startActivity(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The language is set after super.onResume; a failure is logged and the screen stays
            // usable.
            AppUtils.setLanguage(SurveyMenu.this);
        }catch (Exception ex){
            AppLogger.logException("onResume",ex,SurveyMenu.class.getSimpleName());
        }
    }
}
