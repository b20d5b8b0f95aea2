/*
 * Maps collection summary pager positions to titles and report fragments, comparing each position
 * with the static tab indexes on CollectionSummaryV1 for cash, cheque, ageing, MMT and MQR.
 * getPageTitle and getItem test the indexes in the same order, so each title stays paired with its
 * fragment, and any unmatched position shows the cash title and cash summary.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.AgeingFragment;
import app.reports.order.CashCollectionSummaryFragment;
import app.reports.order.ChequeSummaryFragment;
import app.reports.order.MmtCollectionType3Fragment;
import app.reports.order.MmtCollectionType4Fragment;

import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnappsales.ulca.R;

public class CollectionPagerAdapter extends FragmentPagerAdapter {
    public Context context;
    public int pageCount = 0;


    /**
     * pageCount comes from the caller and is not checked against the five tab indexes; extra
     * positions fall into the cash branch.
     */
    public CollectionPagerAdapter(FragmentManager fm, Context ctx, int pageCount) {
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

        // The branches are tested in order, so if two tab fields ever held the same value the
        // earlier one would win in both methods.
        if(position== CollectionSummaryV1.tab_cash) {
            pageTitle = context.getResources().getString(R.string.LblText_Cash);
        }
        else if(position==CollectionSummaryV1.tab_cheque) {
            pageTitle = context.getResources().getString(R.string.LblText_Cheque);
        }
        else if(position==CollectionSummaryV1.tab_type_2) {
            pageTitle = context.getResources().getString(R.string.LblText_Ageing);
        }
        else if(position==CollectionSummaryV1.tab_mmt) {
            pageTitle = context.getResources().getString(R.string.LblText_MMT);
        }
        else if(position==CollectionSummaryV1.tab_mqr) {
            pageTitle = context.getResources().getString(R.string.LblText_MQR);
        }
        else {
            pageTitle = context.getResources().getString(R.string.LblText_Cash);
        }

        return pageTitle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if(position == CollectionSummaryV1.tab_cash) {
            fragment = new CashCollectionSummaryFragment();
        }

        else if(position == CollectionSummaryV1.tab_cheque) {
            fragment = new ChequeSummaryFragment();
        }

        else if(position == CollectionSummaryV1.tab_type_2) {
            fragment = new AgeingFragment();
        }

        else if(position == CollectionSummaryV1.tab_mmt) {
            fragment = new MmtCollectionType3Fragment();
        }

        else if(position == CollectionSummaryV1.tab_mqr) {
            fragment = new MmtCollectionType4Fragment();
        }

        else
        {
            // Any position not matching a tab index, such as one past the last tab, is given a
            // cash summary page.
            fragment = new CashCollectionSummaryFragment();
        }
        return fragment;

    }
}
