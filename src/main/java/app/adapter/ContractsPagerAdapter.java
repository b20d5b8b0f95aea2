/*
 * Supplies a two-tab contracts pager, comparing each position with the static fields
 * ContractsV1.selectedTab and defaultTab. selectedTab gets the primary title and
 * PrimaryContractFragment, defaultTab gets the secondary title and SecondaryContractFragment, and
 * any other position falls back to primary.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.PrimaryContractFragment;
import app.reports.order.SecondaryContractFragment;

import com.evdenor.xnapppresales.forms.ContractsV1;
import com.evdenor.xnappsales.ulca.R;

public class ContractsPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    public int pageCount = 0;

    public ContractsPagerAdapter(FragmentManager fm,Context ctx, int pageCount) {
        super(fm);
        this.context = ctx;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        CharSequence pageTitle = "";

        // getItem runs the same two checks in the same order, so the tab titled primary always
        // holds the primary fragment.
        if(position==ContractsV1.selectedTab) {
            pageTitle = context.getResources().getString(R.string.TabPage_Primary);
        }
        else if(position==ContractsV1.defaultTab) {
            pageTitle = context.getResources().getString(R.string.TabPage_Secondary);
        }
        else {
            pageTitle = context.getResources().getString(R.string.TabPage_Primary);
        }

        return pageTitle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if(position == ContractsV1.selectedTab) {
            fragment = new PrimaryContractFragment();
        }

        else if(position == ContractsV1.defaultTab) {
            fragment = new SecondaryContractFragment();
        }

        else
        {
            // Positions outside both fields, reachable when pageCount exceeds two, show another
            // primary contract page.
            fragment = new PrimaryContractFragment();
        }
        return fragment;

    }
}
