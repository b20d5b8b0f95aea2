/*
 * Supplies the report tabs of the reports screen, choosing fragments and titles by comparing the
 * position with static tab indices of ReportsMainV1. The showSummary flag given to the constructor
 * is forwarded to the order, invoice and extra tab fragments through their newInstance factories.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.OrderReportFragment;
import app.reports.order.ReportsCollnFragment;
import app.reports.order.ReportsOrderFragment;
import app.reports.order.ReportsOrderFragment2;
import app.reports.order.ReportsOrderFragment3;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnappsales.ulca.R;

public class ReportsPagerAdapter extends FragmentPagerAdapter {
    public int pageCount = 0;
    public Context context;
    /**
     * Fixed at construction; changing it later does not affect pages the pager has already
     * created.
     */
    public boolean showSummary = false;

    public ReportsPagerAdapter(FragmentManager fm, Context context, int pageCount, boolean showSummary) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        this.showSummary = showSummary;
    }

    @Override
    public Fragment getItem(int position) {
        // The order, invoice and extra tabs receive showSummary through newInstance. Collection,
        // returns and the fallback for any other position are built with plain constructors and
        // get no flag, so the fallback ReportsOrderFragment2 is set up differently from the one on
        // the order tab.
        if (position == ReportsMainV1.orderTabIndex) {
            ReportsOrderFragment2 rf = new ReportsOrderFragment2();
            return ReportsOrderFragment2.newInstance(showSummary);
        } else if (position == ReportsMainV1.invoiceTabIndex) {
            OrderReportFragment of = new OrderReportFragment();
            return OrderReportFragment.newInstance(showSummary);
        } else if (position == ReportsMainV1.collectionTabIndex) {
            return new ReportsCollnFragment();
        } else if (position == ReportsMainV1.returnsTabIndex) {
            return new ReportsOrderFragment3();
        } else if (position == ReportsMainV1.extraTabIndex) {
            ReportsOrderFragment rf = new ReportsOrderFragment();
            return ReportsOrderFragment.newInstance(showSummary);
        } else {
            return new ReportsOrderFragment2();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The extra tab is titled with the B2B order string, and unmatched positions reuse the
        // order-taken title, in step with getItem's fallback.
        if (position == ReportsMainV1.orderTabIndex)
            return context.getResources().getString(R.string.LblText_OrderTaken);
        else if (position == ReportsMainV1.invoiceTabIndex)
            return context.getResources().getString(R.string.LblText_InvoiceTaken);
        else if (position == ReportsMainV1.collectionTabIndex)
            return context.getResources().getString(R.string.LblText_CollectionShort);
        else if (position == ReportsMainV1.returnsTabIndex)
            return context.getResources().getString(R.string.LblText_Return);
        else if (position == ReportsMainV1.extraTabIndex)
            return context.getResources().getString(R.string.LblText_B2BOrder);
        else
            return context.getResources().getString(R.string.LblText_OrderTaken);
    }


}
