/*
 * Supplies a view pager with the number of pages given at construction, building one
 * VanStockTabFragment per position from VanStock_MainV1's stock, damage, spoil and gift tab
 * indexes, with matching titles. Positions matching none of these indexes get the stock fragment
 * and stock title, so extra pages repeat the stock tab.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.VanStockTabFragment;
import com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1;
import com.evdenor.xnappsales.ulca.R;

public class VanStockPagerAdapter extends FragmentPagerAdapter {
    public Context context=null;
    public int pageCount=0;

    public VanStockPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount =  pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Each tab passes its own integer to VanStockTabFragment.newInstance with a null second
        // argument: 0 for stock, 1 damage, 2 spoil, 3 gift; unmatched positions pass 0.
        if (position == VanStock_MainV1.stockTabIndex) {
            return VanStockTabFragment.newInstance(0, null);
        } else if (position == VanStock_MainV1.damageTabIndex) {
            return VanStockTabFragment.newInstance(1, null);
        } else if (position == VanStock_MainV1.spoilTabIndex){
            return VanStockTabFragment.newInstance(2, null);
        } else if (position == VanStock_MainV1.giftTabIndex){
            return VanStockTabFragment.newInstance(3, null);
        }else{
            return VanStockTabFragment.newInstance(0, null);
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tested in the same order as getItem, so each position's title matches its fragment,
        // including the stock fallback.
        if (position == VanStock_MainV1.stockTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanStock);
        } else if (position == VanStock_MainV1.damageTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanDamages);
        } else if (position == VanStock_MainV1.spoilTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanSpoils);
        } else if (position == VanStock_MainV1.giftTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanGift);
        }

        return context.getResources().getString(R.string.TitleText_VanStock);
    }
    }
