/*
 * Builds the tab pages of a merchandise stock details screen by matching each position against tab
 * indices held as static fields of MerchandiseStockDetailsMainV1; unmatched positions fall back to
 * the details page.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.DetailsFragmentFactory;
import app.reports.order.MerchandiseExpiryFragment;
import app.reports.order.MerchandisePromoFragment;
import com.evdenor.xnapppresales.forms.MerchandiseStockDetailsMainV1;
import com.evdenor.xnappsales.ulca.R;

public class MerchandiseStockPagerAdapter extends FragmentPagerAdapter {
    /**
     * Returned by getCount, so positions from pageCount upward are never requested.
     */
    public int pageCount = 0;
    public Context context;

    public MerchandiseStockPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet, so
        // the static brandOrItem, screenType, categoryType and idNumber values are read once, when
        // the details page is first built.
        if (position == MerchandiseStockDetailsMainV1.summaryTabIndex) {
            return DetailsFragmentFactory.create(MerchandiseStockDetailsMainV1.brandOrItem, MerchandiseStockDetailsMainV1.screenType, MerchandiseStockDetailsMainV1.categoryType, MerchandiseStockDetailsMainV1.idNumber);
        }
        else if (position == MerchandiseStockDetailsMainV1.brandTabIndex) {
            return new MerchandisePromoFragment();
        }
        else if (position == MerchandiseStockDetailsMainV1.itemTabIndex) {
            return new MerchandiseExpiryFragment();
        }
        else {
            return DetailsFragmentFactory.create(MerchandiseStockDetailsMainV1.brandOrItem, MerchandiseStockDetailsMainV1.screenType, MerchandiseStockDetailsMainV1.categoryType, MerchandiseStockDetailsMainV1.idNumber);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same index checks as getItem; the promo and expiry titles are fixed
        // English strings, while the details title comes from resources.
        if (position == MerchandiseStockDetailsMainV1.summaryTabIndex){
            return context.getResources().getString(R.string.TitleText_Details);
        }
        else if (position == MerchandiseStockDetailsMainV1.brandTabIndex){
            return "Cmp Promo";
        }
        else if (position == MerchandiseStockDetailsMainV1.itemTabIndex){
            return "Expiry";
        }
        else {
            return context.getResources().getString(R.string.TitleText_Details);
        }
    }
}
