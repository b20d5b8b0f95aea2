/*
 * Maps each tab position of a promotion details screen to one of six report fragments and a
 * matching localized title, using tab indices stored as static fields of PromotionDetailsMainV1.
 * getItem and getPageTitle test the indices in the same order, so each page stays paired with its
 * title, and any other position gets the range page and the range title.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.AssignmentFragment;
import app.reports.order.CustQuotaFragment;
import app.reports.order.LocationQuotaFragment;
import app.reports.order.PromotionMinMaxFragment;
import app.reports.order.PromotionQuotaFragment;
import app.reports.order.QualificationFragment;
import com.evdenor.xnapppresales.forms.PromotionDetailsMainV1;
import com.evdenor.xnappsales.ulca.R;

public class PromotionDetailsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Returned from getCount, it bounds the positions the pager asks for to 0 through pageCount -
     * 1.
     */
    public int pageCount = 0;
    public Context context;

    public PromotionDetailsPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Checks run top to bottom and the first equal index wins, so if two of these static
        // indices share a value, the later fragment is never built. Each call returns a new
        // fragment, and FragmentPagerAdapter requests one only for positions it has not yet
        // created.
        if (position == PromotionDetailsMainV1.minMaxTab) {
            return new PromotionMinMaxFragment();
        } else if (position == PromotionDetailsMainV1.qualificationTab) {
            return new QualificationFragment();
        } else if (position == PromotionDetailsMainV1.assignmentTab) {
            return new AssignmentFragment();
        } else if (position == PromotionDetailsMainV1.uomTab) {
            return new PromotionQuotaFragment();
        } else if (position == PromotionDetailsMainV1.defaultTab) {
            return new CustQuotaFragment();
        } else if (position == PromotionDetailsMainV1.lastTab) {
            return new LocationQuotaFragment();
        } else {
            return new PromotionMinMaxFragment();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // uomTab is titled with the quota string and defaultTab with the customer quota string,
        // matching the PromotionQuotaFragment and CustQuotaFragment that getItem builds for them.
        if (position == PromotionDetailsMainV1.minMaxTab)
            return context.getResources().getString(R.string.LblText_Range);
        else if (position == PromotionDetailsMainV1.qualificationTab)
            return context.getResources().getString(R.string.LblText_Qualification);
        else if (position == PromotionDetailsMainV1.assignmentTab)
            return context.getResources().getString(R.string.LblText_Assignment);
        else if (position == PromotionDetailsMainV1.uomTab)
            return context.getResources().getString(R.string.LblText_Quota);
        else if (position == PromotionDetailsMainV1.defaultTab)
            return context.getResources().getString(R.string.LblText_Cust_Quota);
        else if (position == PromotionDetailsMainV1.lastTab)
            return context.getResources().getString(R.string.LblText_Location_Quota);
        else
            return context.getResources().getString(R.string.LblText_Range);
    }
}
