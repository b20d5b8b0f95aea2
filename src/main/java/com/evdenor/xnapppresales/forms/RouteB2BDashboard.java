/*
 * Shows a route dashboard whose header fields are built from form customization data and filled
 * with counts and month-to-date sales figures. onCreate creates the DashboardLoader before calling
 * initializeDashboard, which uses it, so that order is required. initializeDashboard builds the
 * header items into llCustomHeader, and loadDashboardHeader then computes and formats a value for
 * each item. Leaving by the next menu item or a left swipe returns RESULT_OK, while a right swipe
 * or the back key returns RESULT_CANCELED.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.CustomerSalesInfo;
import app.data.FormCustomization;
import app.data.RouteControlDao;
import app.model.FormField;
import app.util.AppUtils;
import app.util.DashboardLoader;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class RouteB2BDashboard extends XnappBaseActivity
{
    /**
     * Source of the outlet counts and of this month's repeat-customer and order counts.
     * initializeDashboard creates it before the header is loaded.
     */
    private RouteControlDao dashboardTotals;

    // Dashboard item holder
    ArrayList<FormField> headerItems;

    /**
     * Builds the header items and applies their display formats and separators. It must be set
     * before initializeDashboard runs.
     */
    DashboardLoader dashboardBuilder;


    @Override
    public boolean handleCustomMenuItem(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.item_next:
                FileLogger.writeTaggedLog("btnNext", RouteB2BDashboard.class.getSimpleName(), Log.VERBOSE, "NAV");
                setResult(Activity.RESULT_OK);
                finish();
                return true;
        }

        return false;
    }

    @Override
    public void onSwipeRight()
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSwipeLeft()
    {
        setResult(Activity.RESULT_OK);
        finish();
    }


    private void initializeDashboard()
    {
        try
        {
            dashboardTotals = new RouteControlDao(this);

            FormCustomization customization = new FormCustomization(this);

            // The header is built and filled only when the customization data has details for this
            // form and section. Otherwise the custom header stays empty and headerItems stays
            // null.
            if (customization.hasCustomizationDetails("ROUTE_B2B_DASHBOARD", "ROUTE_B2B_DASHBOARD_HEADER") > 0)
            {
                LinearLayout customHeaderLay = (LinearLayout) findViewById(R.id.llCustomHeader);

                this.headerItems = dashboardBuilder.buildDashboard(this, customHeaderLay, "ROUTE_B2B_DASHBOARD",
                        "ROUTE_B2B_DASHBOARD_HEADER" , 1);

                loadDashboardHeader();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("initialize", ex, RouteB2BDashboard.class.getSimpleName());
        }
    }

    /**
     * For each header item, resolves its colon-separated field codes to values and joins the
     * non-empty ones with the item's separator. It then hides the view when the result is empty,
     * or writes the text when the view type is 0. For example, codes "27:30" give the formatted
     * month-to-date net sales, a separator, then the order count with its share of outlets. An
     * exception is logged and ends the loop, leaving later items unchanged.
     */
    private void loadDashboardHeader()
    {
        try
        {
            // The outlet count is the denominator for the percentages below. When it is 0, those
            // fields keep the default "0(0%)".
            double totCust = dashboardTotals.getOutletCount();
            double totRouteCust = dashboardTotals.getRouteOutletCount();

            TextView displayFld;

            String fieldCodesLookup;
            String[] fieldCodeFs;
            String fieldVal;
            String fieldValue;
            String fieldValValue;
            String fieldValF1 = "";
            int fCode = 0;
            String fieldValueO = "";


            //iterate over layout items
            for (FormField fld : headerItems)
            {
                fieldCodesLookup = fld.getFieldCodes();

                if (fieldCodesLookup == null || fieldCodesLookup.equals(""))
                {
                    //no field codes, use default value or blank
                    fieldValValue = fld.getDefaultText();
                }
                else
                {
                    fieldCodeFs = fieldCodesLookup.split(":");

                    fieldValF1 = "";
                    // Each item's codes start fresh, so an unparsable first code falls to code 0
                    // rather than to the previous item's code.
                    fCode = 0;

                    for (int fInx = 0; fInx < fieldCodeFs.length; ++fInx)
                    {
                        fieldVal = fieldCodeFs[fInx];

                        // an unparsable code keeps the previous code
                        try
                        {
                            fCode = Integer.parseInt(fieldVal);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        fieldValueO = "0(0%)";

                        // Code 0 picks its value by the item's source key. It gives the
                        // repeat-customer count with its percentage, the route outlet count, the
                        // month-to-date bill count, or else the default text. The default text
                        // also replaces an empty result in the last three cases.
                        if (fCode == 0)
                        {
                            if (fld.getSourceKey().equalsIgnoreCase("XOSOHEADER")) {
                                if (totCust > 0)
                                {
                                    // With 40 outlets and 10 repeat customers, this gives 10
                                    // followed by 25, formatted as a percentage in parentheses.
                                    fieldValueO = (int) dashboardTotals.countRepeatCustomersThisMonth()
                                            + "("+ AppUtils.formatDecimal(dashboardTotals.countRepeatCustomersThisMonth() / totCust * 100) +"%)";
                                }
                            }else {
                                if(fld.getSourceKey().equalsIgnoreCase("RETAILERINFO")){
                                    fieldValueO = String.valueOf((int) totRouteCust);
                                }else {
                                    if(fld.getSourceKey().equalsIgnoreCase("XDSALESHEADER")){
                                        fieldValueO = String.valueOf(CustomerSalesInfo.computeMtdBillCount(this, -1, 1));
                                    }else
                                        fieldValueO = fld.getDefaultText();
                                }
                                if(fieldValueO == null || fieldValueO.equalsIgnoreCase("")){
                                    fieldValueO = fld.getDefaultText();
                                }
                            }
                        }else if ((fCode == 27)) {
                            fieldValueO = AppUtils.formatDoubleLocalized(CustomerSalesInfo.computeMtdNetSales(this, -1, 1), AppStartup.getDecimalPlaces());
                        }
                        else if ((fCode == 30))
                        {
                            // Without outlets, the order field keeps "0(0%)" instead of dividing
                            // by zero.
                            if (totCust > 0)
                            {
                                fieldValueO = (int) dashboardTotals.countOrdersThisMonth()
                                        + " ("+ AppUtils.formatDecimal(dashboardTotals.countOrdersThisMonth() / totCust * 100) +"%)";
                            }
                        }
                        else
                        {
                            fieldValueO = "";
                        }

                        if (fieldValueO == null) fieldValueO = "";

                        fieldValue = fieldValueO;

                        // Display type 5 skips formatting, and empty values are never formatted.
                        if (!fieldValue.equals("") && fld.getDisplayType() != 5)
                        {
                            //format as per supplied data format
                            fieldValue = dashboardBuilder.applyDisplayFormat(fld, fieldValue);
                        }

                        // A separator goes before the current value only when text already exists
                        // and the value is non-empty. For example, values A, B and C give
                        // A+sep+B+sep+C.
                        if (!fieldValF1.equals("") && !fieldValue.equals(""))
                        {
                            //add separator value
                            fieldValF1 += dashboardBuilder.formatSeparator(fld.getSeparator());
                        }

                        fieldValF1 += fieldValue;
                    }

                    fieldValValue = fieldValF1;
                }

                // Empty values hide the view. Only view type 0 gets its text written, so other
                // view types keep their content.
                if (fieldValValue.equals(""))
                {
                    //no field value, hide the field
                    fld.getView().setVisibility(View.GONE);
                }
                else if (fld.getViewType() == 0)
                {
                    //its a text view...set form object
                    displayFld = (TextView) fld.getView();
                    displayFld.setText(fieldValValue);
                }
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("loadDashboardHeader", ex, RouteB2BDashboard.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(this))
        {
            finish();
            return;
        }

        setContentView(R.layout.activity_route_b2_bdashboard);

        try
        {
            dashboardBuilder = new DashboardLoader(this);

            setupToolbars(true, false, true, false, false, new int[] { R.id.item_next }, new int[] {}, getString(R.string.TitleText_RouteB2BDashboard));

            initializeDashboard();

            FileLogger.writeTaggedLog("RouteB2BDashboard - OnCreate", getClass().getSimpleName(), Log.VERBOSE, "NAV");
        }
        catch (Exception ex)
        {
            FileLogger.logException("onCreate", ex, RouteB2BDashboard.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy()
    {
        AppUtils.clearDestroyedActivity(this, "RouteB2BDashboard - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns RESULT_CANCELED, like a right swipe. Other keys return false without
        // reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            FileLogger.writeTaggedLog("KEYCODE_BACK", RouteB2BDashboard.class.getSimpleName(), Log.VERBOSE, "NAV");
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return false;
    }
}
