/*
 * Shows the current outlet's name, address and today's date above a list of survey categories from
 * SurveyLoader, and opens the chosen category in a survey list. onCreate fills the outlet header
 * first, then loadSurveyMenu builds the items, the count label and the click handler. Type 6 goes
 * through openSurveyListIfEligible, which applies the same enrolment checks as SurveyMenu. Each
 * step catches and logs its own exceptions, so a failure in one part leaves the others in place.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.adapter.SurveyMenuAdapter;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.model.MenuItem3;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.SurveyLoader;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class SurveyMenuV2 extends XnappBaseActivity {

    public ListView menuListView;
    public ArrayList<MenuItem3> menuItems;

    public void showToast(String message){
        try{
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(SurveyMenuV2.this)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_survey_menu_v2);
        setupToolbars(false, false,
                true,false,
                false, new int[] {},new int[]{},
                getString(R.string.TitleText_SurveyMenu));

        loadOutletInfo();

        loadSurveyMenu();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(SurveyMenuV2.this,"SurveyMenuV2 - onDestroy");
        super.onDestroy();
    }

    public final void loadOutletInfo(){

        try {
            menuListView = findViewById(R.id.lv_MainMenu);
            TextView tvCustomerName = findViewById(R.id.tvOutletName);
            tvCustomerName.setText(CustomerData.getCustomerName());
            TextView tvCustomerAddr = findViewById(R.id.tvOutletAddress);
            tvCustomerAddr.setText(CustomerData.getAddress1());
            TextView tvCurrentTime = findViewById(R.id.tvCurrentTime);
            // Date pattern is two-digit month, two-digit day and four-digit year, for example
            // 03/07/2024 for 7 March 2024.
            tvCurrentTime.setText(AppUtils.formatCurrentDate("MM/dd/yyyy"));
        } catch (Exception ex) {
            AppLogger.logException("loadContent", ex, SurveyMenuV2.class.getSimpleName());
        }
    }

    public final void loadSurveyMenu(){
        try {
            menuListView = findViewById(R.id.lv_MainMenu);
            SurveyLoader surveyLoader = new SurveyLoader(SurveyMenuV2.this);
            // The item count shown in the header equals the number of list rows, since both come
            // from this same list.
            menuItems = surveyLoader.loadMenuItems();
            TextView tvSurveyCount = findViewById(R.id.tvSurveyCount);
            tvSurveyCount.setText(String.valueOf(menuItems.size()));
            TextView tvTxtSurvey = findViewById(R.id.tvTxtSurvey);
            // The singular label is used only for exactly one item; zero and two or more use the
            // plural.
            String txtSurvey = menuItems.size() == 1 ? getString(R.string.AdvList_Survey) : getString(R.string.MenuBtnText_Surves);
            tvTxtSurvey.setText(txtSurvey);
            menuListView.setAdapter(new SurveyMenuAdapter(SurveyMenuV2.this,menuItems,true));

            menuListView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MenuItem3 menuItem3 = menuItems.get(position);

                    if (menuItem3.typeId == 6){
                        navigateToSurveyList();
                    }
                    else{
                        // SurveyList.surveyTypeKey and SurveyListV2.surveyTypeKey both hold
                        // "surveyType", so SurveyListV2 reads this extra.
                        Intent data = new Intent(SurveyMenuV2.this, SurveyListV2.class);
                        data.putExtra(SurveyList.surveyTypeKey, menuItem3.typeId);
                        startActivity(data);
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadSurveyMenu", ex,
                    SurveyMenuV2.class.getSimpleName());
        }
    }

    private void navigateToSurveyList(){
        openSurveyListIfEligible();
    }

    /**
     * Same decision table as SurveyMenu.checkEligibility: eligible 1 with status 0 or any unlisted
     * status opens the list, statuses 1 to 3 show messages, eligible 0 shows not eligible, and any
     * other eligible value opens the list. Here the list opened is SurveyList with type 6, and
     * exceptions are logged.
     */
    public final void openSurveyListIfEligible(){
        try {
            /* 1 - eligible
            * 0 - not eligible */
            Intent data = null;
            if (1 == CustomerSalesInfo.getPerfectStoreEnrollEligible()) {
                /* 0 - draft
            1-Enrollerd
            2-Approved
            3-Rejected */
                if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 1) {
                /*
                *  show messge: already enrolled
                * */
                    showToast(getString(R.string.Msg_AlreadyEnrollerd));
                } else {
                    if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 0) {
                        data = new Intent(SurveyMenuV2.this, SurveyList.class);
                    } else if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 2) {
                        showToast(getString(R.string.Msg_Approved));
                    } else if (CustomerSalesInfo.getPerfectStoreEnrollStatus() == 3) {
                        showToast(getString(R.string.Msg_Rejected));
                    } else {
                        data = new Intent(SurveyMenuV2.this, SurveyList.class);
                    }
                }
            } else {
                if (CustomerSalesInfo.getPerfectStoreEnrollEligible() == 0) {
                /*
                 *  show messge: not eligible
                 * */
                    showToast(getString(R.string.Msg_NotEligible));
                } else {
                    data = new Intent(SurveyMenuV2.this, SurveyList.class);
                }
            }
            if (data != null) {
                data.putExtra(SurveyList.surveyTypeKey, 6);
                startActivity(data);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadDSSurvey", ex, SurveyMenuV2.class.getSimpleName());
        }
    }
}
