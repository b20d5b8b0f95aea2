/*
 * Supplies a view pager with the number of pages given at construction, mapping positions equal to
 * LiDamagesV1's damage and spoil tab indexes to their own fragments and titles. Any other position
 * falls back to the damages fragment and title, so a pageCount larger than the mapped tabs still
 * yields pages.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.DamagesTabFragment;
import app.reports.order.VanSpoilTabFragment;
import com.evdenor.xnapppresales.forms.inventory.LiDamagesV1;
import com.evdenor.xnappsales.ulca.R;

public class LiDamagesPagerAdapter extends FragmentPagerAdapter {
    public Context context=null;
    public int pageCount=0;

    public LiDamagesPagerAdapter(FragmentManager fm, Context context, int pageCount) {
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
        // A new fragment is built on each call; the damage index is tested first, so if both
        // indexes were equal the damages tab would take that position.
        if (position == LiDamagesV1.damageTabIndex) {
            return new DamagesTabFragment();
        } else if (position == LiDamagesV1.spoilTabIndex) {
            return new VanSpoilTabFragment();
        }else{
            return new DamagesTabFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == LiDamagesV1.damageTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanDamages);
        } else if (position == LiDamagesV1.spoilTabIndex) {
            return context.getResources().getString(R.string.TitleText_VanSpoils);
        }

        return context.getResources().getString(R.string.TitleText_VanDamages);
    }
    }
