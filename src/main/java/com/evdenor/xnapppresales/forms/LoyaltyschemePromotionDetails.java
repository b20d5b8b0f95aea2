/*
 * Shows the details of one loyalty scheme that the list screen passes in the launch intent.
 * onCreate sets the layout and toolbar, then populateDetails fills the text views from that
 * scheme. Names follow the app language, dates appear as dd/MM/yyyy, amounts are rounded to the
 * configured decimal places, and the enrollment status is shown as text looked up through
 * LoyaltyDb. onResume applies the app language again each time the screen returns to the
 * foreground.
 */
package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.LoyaltyDb;
import app.model.LoyaltyScheme;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LoyaltyschemePromotionDetails extends XnappBaseActivity {
    /**
     * The extra name the list screen uses when starting this activity. populateDetails reads the
     * literal "SCHEME_DETAILS", so the two must stay equal.
     */
    public static String schemeExtraKey = "SCHEME_DETAILS";

    @Override
    public void onSwipeRight() {
        finish();
    }


    /**
     * Any failure, such as a missing extra that leaves the scheme null, is logged by the catch,
     * and views not yet filled keep their layout text.
     */
    public void populateDetails() {
        try {

            TextView groupDescription = findViewById(R.id.txt_GroupDesc);
            TextView schemeDescription = findViewById(R.id.txt_SchemeName);
            TextView startDate = findViewById(R.id.txt_StartDate);
            TextView endDate = findViewById(R.id.txt_EndDate);
            TextView paymentStartDate = findViewById(R.id.txt_PayStart);
            TextView paymentEndDate = findViewById(R.id.txt_PayEnd);
            TextView targetAmount = findViewById(R.id.txt_TargetAmt);
            TextView achievedAmount = findViewById(R.id.txt_AchievedAmt);
            TextView enrollStatus = findViewById(R.id.txt_Status);

            if (getIntent() != null) {
                LoyaltyScheme aScheme = (LoyaltyScheme) getIntent().getSerializableExtra("SCHEME_DETAILS");

                // A non-empty language other than the English label selects the localized code and
                // description; otherwise the default ones are shown.
                if (AppConfig.language != null && AppConfig.language.length() != 0 &&
                        !AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English))) {

                    groupDescription.setText(aScheme.getLocalizedSchemeCode());
                    schemeDescription.setText(aScheme.getLocalizedSchemeDescription());
                } else {
                    groupDescription.setText(aScheme.getSchemeCode());
                    schemeDescription.setText(aScheme.getSchemeDescription());
                }

                // The fixed English locale keeps the formatted day, month and year digits in ASCII
                // whatever the device locale is.
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));

                startDate.setText(AppUtils.formatDateWithYearFlag(aScheme.getStartDate(), displayFormat, true));
                endDate.setText(AppUtils.formatDateWithYearFlag(aScheme.getEndDate(), displayFormat, true));
                // Payment dates are optional: when a date is null, its view keeps the layout text
                // instead of a formatted value.
                if (aScheme.getPaymentStartDate() != null)
                    paymentStartDate.setText(AppUtils.formatDateWithYearFlag(aScheme.getPaymentStartDate(), displayFormat, true));

                if (aScheme.getPaymentEndDate() != null)
                    paymentEndDate.setText(AppUtils.formatDateWithYearFlag(aScheme.getPaymentEndDate(), displayFormat, true));

                // Amounts are rounded by AppUtils.roundDecimal to AppStartup.getDecimalPlaces()
                // places before formatDecimal turns them into text.
                targetAmount.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(aScheme.getTargetAmount(), AppStartup.getDecimalPlaces())));
                achievedAmount.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(aScheme.getAchievedAmount(), AppStartup.getDecimalPlaces())));

                LoyaltyDb loyaltyDb = new LoyaltyDb(this);
                // The stored enroll status is an integer, and LoyaltyDb.getLoyaltyStatus turns it
                // into the text shown.
                enrollStatus.setText(loyaltyDb.getLoyaltyStatus(aScheme.getEnrollStatus()));
            }
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, LoyaltyschemePromotionDetails.class.getSimpleName());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Finishes before any layout is set when AppUtils.checkActivityLoaded reports true, so
            // populateDetails never runs.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }

            setContentView(R.layout.loyalty_program_details);
            setupToolbars(true, false, true, false, false, null, null, getString(R.string.LblText_LoyaltyScheme));
            populateDetails();
        } catch (Exception ex) {
            AppLogger.logException("oncreate", ex, LoyaltyschemePromotionDetails.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "CustomerLoyaltyPromotions - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Runs after super.onResume on every resume; a failure is only logged.
            AppUtils.setLanguage(this);
        } catch (Exception ex) {
            AppLogger.logException("onResume", ex, LoyaltyschemePromotionDetails.class.getSimpleName());
        }
    }

}
