/*
 * Supplies a view pager with the number of pages given at construction, building one
 * VanStockFragment per position from VanStockBatch_MainV1's stock, damage and spoil tab indexes.
 * Titles follow the same indexes. Positions matching none of them get the stock fragment and stock
 * title, so extra pages repeat the stock tab.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.VanStockFragment;
import com.evdenor.xnapppresales.forms.inventory.VanStockBatch_MainV1;
import com.evdenor.xnappsales.ulca.R;

public class VanStockBatchPagerAdapter extends FragmentPagerAdapter {
    public Context context=null;
    public int pageCount=0;

    public VanStockBatchPagerAdapter(FragmentManager fm, Context context, int pageCount) {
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
        // Stock, damage and spoil tabs pass 0, 1 and 2 to VanStockFragment.newInstance with a null
        // second argument; unmatched positions pass 0, like stock. Indexes are tested in order, so
        // a duplicate index goes to the earlier tab.
        if (position == VanStockBatch_MainV1.stockTabIndex) {
            return VanStockFragment.newInstance(0, null);
        } else if (position == VanStockBatch_MainV1.damageTabIndex) {
            return VanStockFragment.newInstance(1, null);
        } else if (position == VanStockBatch_MainV1.spoilTabIndex) {
            return VanStockFragment.newInstance(2, null);
        }else{
            return VanStockFragment.newInstance(0, null);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == VanStockBatch_MainV1.stockTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanStock);
        } else if (position == VanStockBatch_MainV1.damageTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanDamages);
        } else if (position == VanStockBatch_MainV1.spoilTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanSpoils);
        }

        return context.getResources().getString(R.string.TitleText_VanStock);
    }
    }
