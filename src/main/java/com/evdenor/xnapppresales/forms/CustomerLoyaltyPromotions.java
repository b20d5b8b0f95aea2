package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;

import app.data.CustomerData;
import app.data.PresoldOrderLine;
import app.util.AppLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * The current customer's loyalty promotions (promotion type code 8), opened from the customer
 * profile: the promotion list of PromotionInfo for the profile's customer, kept to its loyalty
 * promotions. A row opens the promotion details, which read this list.
 */
public class CustomerLoyaltyPromotions extends PromotionInfo {

    /** Promotion type code of a loyalty promotion. */
    public static final int LOYALTY_PROMOTION_TYPE = 8;

    public static ArrayList<PresoldOrderLine> loyaltyPromotions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The promotion list is read for the customer whose profile opened this screen.
        getIntent().putExtra("CUSTOMERPROMOTION", CustomerData.getCustomerId());
        super.onCreate(savedInstanceState);
        try {
            if (headerToolbar != null) {
                headerToolbar.setTitle(getString(R.string.TitleText_LoyaltyPromotions));
            }
            loyaltyPromotions = new ArrayList<>();
            // loadPromotions keeps promotionTypeCode as the line's priority.
            for (PresoldOrderLine line : promotionItems) {
                if (line.getPriority() == LOYALTY_PROMOTION_TYPE) {
                    loyaltyPromotions.add(line);
                }
            }
            resultCount = loyaltyPromotions.size();
            if (itemCountView != null) {
                itemCountView.setText(String.valueOf(resultCount));
            }
            bindListAdapter(loyaltyPromotions);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, CustomerLoyaltyPromotions.class.getSimpleName());
        }
    }

    @Override
    public void openPromotionDetails(int promoNo, String promoCode, int promoType, int promoTypeCode, int qualification, int limit) {
        try {
            Intent intent = new Intent(this, PromotionDetailsMainV1.class);
            intent.putExtra("PromoPlanNumber", promoNo);
            intent.putExtra("QuotaCode", promoCode);
            intent.putExtra("AllowQuota", promoType);
            intent.putExtra("PromoTypeCode", promoTypeCode);
            intent.putExtra("PromoQualification", qualification);
            intent.putExtra("CallingClass", "LoyaltyPromotion");
            intent.putExtra("CustomerID", CustomerData.getCustomerId());
            intent.putExtra("AllowCapQuota", limit);
            startActivity(intent);
        } catch (Exception ex) {
            AppLogger.logException("openPromotionDetails", ex, CustomerLoyaltyPromotions.class.getSimpleName());
        }
    }
}
