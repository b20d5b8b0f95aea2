/*
 * Builds route notebook tabs that all use RouteNotebookFragment; they differ only in the file type
 * from 1 to 5, chosen by comparing the position with static indices of RouteNoteBookTabV1.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.RouteNotebookFragment;
import com.evdenor.xnapppresales.forms.startendday.RouteNoteBookTabV1;
import com.evdenor.xnappsales.ulca.R;

public class RouteNoteBookPagerAdapter extends FragmentPagerAdapter {
    /**
     * Returned by getCount, which limits positions to 0 through pageCount - 1.
     */
    public int pageCount = 0;
    public Context context;

    public RouteNoteBookPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {

        int fileType;
        // userID stays null for every tab, so each fragment is created with a null user ID.
        String userID = null;

        if (position == RouteNoteBookTabV1.firstTabIndex) {
            fileType = 1;
        } else if (position == RouteNoteBookTabV1.secondTabIndex) {
            fileType = 2;
        } else if (position == RouteNoteBookTabV1.thirdTabIndex) {
            fileType = 3;
        } else if (position == RouteNoteBookTabV1.fourthTabIndex) {
            fileType = 4;
        } else {
            fileType = 5;
        }

        return RouteNotebookFragment.newInstance(fileType, userID);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getItem, the titles test fifthTabIndex; a position matching none of the five gets
        // file type 5 from getItem but the first tab's title here.
        if (position == RouteNoteBookTabV1.firstTabIndex)
            return context.getResources().getString(R.string.LblText_1);
        else if (position == RouteNoteBookTabV1.secondTabIndex)
            return context.getResources().getString(R.string.LblText_2);
        else if (position == RouteNoteBookTabV1.thirdTabIndex)
            return context.getResources().getString(R.string.LblText_3);
        else if (position == RouteNoteBookTabV1.fourthTabIndex)
            return context.getResources().getString(R.string.LblText_4);
        else if (position == RouteNoteBookTabV1.fifthTabIndex)
            return context.getResources().getString(R.string.LblText_5);
        else
            return context.getResources().getString(R.string.LblText_1);
    }

}
