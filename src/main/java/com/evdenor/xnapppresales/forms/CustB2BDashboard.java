/*
 * Shows a customer dashboard whose header rows come from form configuration and are filled with
 * sales figures for the session customer. onCreate creates the header builder, sets up the toolbar
 * and calls initialize. initialize reads the customer from the Intent and, only when the
 * configuration has header fields, builds them and fills them through loadDashboardHeader. Leaving
 * through the Next item or a left swipe reports RESULT_OK, and a right swipe or the back key
 * reports RESULT_CANCELED.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.AppLogger;
import shared.common.core.util.CustomHeaderBuilder;
import shared.common.core.data.FormConfigManager;
import app.data.AppSettings;
import shared.common.core.data.AppSession;
import shared.common.core.data.SalesData;
import app.model.CustomerDetails;
import shared.common.core.model.HeaderField;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class CustB2BDashboard extends XnappBaseActivity {

    /**
     * Builds the header views, formats their values and supplies separators, so it must exist
     * before initialize runs.
     */
    public CustomHeaderBuilder headerRenderer;

    public CustomerDetails customerDetails;
    /**
     * Header rows built from configuration; the field stays null when the form defines no header
     * fields, which is why loadDashboardHeader is only called inside that check.
     */
    public ArrayList<HeaderField> headerItems;

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {

        // Only the Next item is handled here, and any other item returns false.
        if (item.getItemId() == R.id.item_next) {
            //Close Activity
            AppLogger.logEvent("btnNext", CustB2BDashboard.class.getSimpleName(), 2, "NAV");
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onSwipeRight() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSwipeLeft() {
        setResult(RESULT_OK);
        finish();
    }

    @SuppressWarnings("ConstantConditions")
    public final void initialize() {

        try {
            //Get data from Intent
            customerDetails = (CustomerDetails) getIntent().getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");

            FormConfigManager configManager = new FormConfigManager(this);

            if (configManager.getFieldCount("CUST_B2B_DASHBOARD", "CUST_B2B_DASHBOARD_HEADER") > 0) {
                LinearLayout headerContainer = (LinearLayout) findViewById(R.id.llCustomHeader);
                headerItems = headerRenderer.buildFields(this,
                        headerContainer, "CUST_B2B_DASHBOARD",
                        "CUST_B2B_DASHBOARD_HEADER", 1);
                loadDashboardHeader();
            }

        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, CustB2BDashboard.class.getSimpleName());
        }
    }

    public final void loadDashboardHeader() {

        try {

            // Every sales lookup below uses channel 1.
            int channelId = 1;

            // Holds the invoice count, which case 29 divides by and case 0 shows as a whole number
            // for the sales header source.
            double totalSales = SalesData.getInvoiceCount(this, AppSession.getCustomerCode(), channelId);

            for (HeaderField eachHeader : headerItems) {

                // A row lists colon-separated calculation ids, each id yields one piece of text,
                // and the pieces are joined in order; rows with no ids show their default text.
                String strFindCalId = eachHeader.getCalcFieldIds();
                String headerValueText;

                if (strFindCalId != null && !strFindCalId.equals("")) {
                    String[] findCalIds = strFindCalId.split(":");
                    headerValueText = "";
                    // Keeps the last parsed id when an entry is not a number
                    int calcId = 0;

                    for (int index = 0; index < findCalIds.length; index++) {

                        //noinspection CatchMayIgnoreException
                        try {
                            calcId = Integer.parseInt(findCalIds[index]);
                        } catch (Exception ex) {ex.printStackTrace();}

                        String calFldDataStr;

                        // Id 0 picks a value by the row's source name and falls back to the
                        // default text when the result is empty, other ids map to fixed
                        // calculations, and unknown ids give empty text.
                        switch (calcId) {
                            case 0:
                                if (eachHeader.getSourceName().equalsIgnoreCase("RETAILERINFO")) {
                                    if (AppSession.isRetailer()) {
                                        calFldDataStr = getString(R.string.Msg_Yes);
                                    } else {
                                        calFldDataStr = getString(R.string.Msg_No);
                                    }
                                } else if (eachHeader.getSourceName().equalsIgnoreCase("XDSALESHEADER")) {
                                    calFldDataStr = String.valueOf((int) totalSales);
                                } else {
                                    calFldDataStr = eachHeader.getDefaultText();
                                }
                                if (calFldDataStr == null || calFldDataStr.equalsIgnoreCase("")) {
                                    calFldDataStr = eachHeader.getDefaultText();
                                }
                                break;
                            case 27:
                                calFldDataStr = AppUtils.formatAmount(SalesData.getTotalSales(this, AppSession.getCustomerCode(), channelId), AppSettings.getCurrencyFormat());
                                break;
                            case 29:
                                // Average invoice value is the total invoice value divided by the
                                // invoice count, e.g. 900 over 3 invoices gives 300; a zero count
                                // gives "0" instead of dividing.
                                calFldDataStr = totalSales > 0 ? AppUtils.formatNumber(SalesData.getTotalInvoiceValue(this, AppSession.getCustomerCode(), channelId) / totalSales) : "0";
                                break;
                            case 31://YesNo
                                // Retailer sessions show N/A; otherwise the result is Yes only
                                // when the customer has non-empty recent business.
                                if(AppSession.isRetailer()) {
                                    calFldDataStr = getString(R.string.LblText_NA);
                                } else {
                                    if(customerDetails.getRecentBusiness() != null && ! customerDetails.getRecentBusiness().isEmpty()) {
                                        calFldDataStr = getString(R.string.Msg_Yes);
                                    } else {
                                        calFldDataStr = getString(R.string.Msg_No);
                                    }
                                }
                                break;
                            case 32:
                                calFldDataStr = SalesData.getSalesSummary(this, AppSession.getCustomerCode(), channelId);
                                break;
                            default:
                                calFldDataStr = "";
                        }

                        if (calFldDataStr == null) calFldDataStr = "";

                        // Values of data type 5 are kept as produced, and empty values are never
                        // formatted.
                        if (!calFldDataStr.equals("") && eachHeader.getDataType() != 5) {
                            calFldDataStr = headerRenderer.formatValue(eachHeader, calFldDataStr);
                        }

                        // A separator is added only when text already exists and this value is
                        // non-empty.
                        if (!headerValueText.equals("") && !calFldDataStr.equals("")) {
                            // For example, ids "27:32" giving "500.00" and "" leave the text as
                            // "500.00" with no trailing separator.
                            headerValueText = headerValueText + headerRenderer.getSeparator(eachHeader.getSeparatorType());
                        }
                        headerValueText = headerValueText + calFldDataStr;
                    }

                } else {
                    headerValueText = eachHeader.getDefaultText();
                }

                // Rows that end up empty are hidden, and non-empty text is written only to view
                // type 0, so other view types keep whatever the builder put in them.
                if (headerValueText.equals("")) {
                    //Remove if blank
                    eachHeader.getView().setVisibility(View.GONE);
                } else if (eachHeader.getViewType() == 0) {
                    //Make sure we have only text
                    ((TextView) eachHeader.getView()).setText(headerValueText);
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("loadDashboardHeader", ex, CustB2BDashboard.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (AppUtils.shouldCloseActivity((Context) this)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_cust_b2b_dashboard);

        try {

            // Created before initialize, which uses it to build and format the header.
            headerRenderer = new CustomHeaderBuilder(this);

            // Adds the Next menu item that handleCustomMenuItem responds to.
            setupToolbars(true, false, true,
                    false, false, new int[]{R.id.item_next},
                    new int[]{}, getString(R.string.TitleText_CustB2BDashboard));

            initialize();
            AppLogger.logEvent("CustB2BDashboard - OnCreate", getClass().getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, CustB2BDashboard.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.onActivityResume(this);
    }

    @Override
    public void onDestroy() {
        AppUtils.onActivityDestroy(this, "CustB2BDashboard - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like a right swipe and cancels before closing; every other key returns false
        // without calling the base class handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLogger.logEvent("KEYCODE_BACK", CustB2BDashboard.class.getSimpleName(), 2, "NAV");
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return false;
    }
}
