package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.LoadTransferTabFragment;
import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;
import com.evdenor.xnappsales.ulca.R;

/**
 * Load transfer tabs. The page count comes from the caller, and positions are mapped through the
 * tab indexes in LoadTransferMainV1 to the group types the tab fragment works on: off-load 2,
 * add-on 3, damages 4 and van spoils 12.
 */
public class LoadTransferPagerAdapter extends FragmentPagerAdapter {
    public Context context;
    public int pageCount;

    public LoadTransferPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == LoadTransferMainV1.addOnTabIndex) {
            return LoadTransferTabFragment.newInstance(3, null);
        } else if (position == LoadTransferMainV1.damagesTabIndex) {
            return LoadTransferTabFragment.newInstance(4, null);
        } else if (position == LoadTransferMainV1.vanSpoilsTabIndex) {
            return LoadTransferTabFragment.newInstance(12, null);
        }
        return LoadTransferTabFragment.newInstance(2, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == LoadTransferMainV1.addOnTabIndex) {
            return context.getResources().getString(R.string.TitleText_AddOn);
        } else if (position == LoadTransferMainV1.damagesTabIndex) {
            return context.getResources().getString(R.string.TitleText_Damages);
        } else if (position == LoadTransferMainV1.vanSpoilsTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanSpoils);
        }
        return context.getResources().getString(R.string.TitleText_OffLoad);
    }
}
