/*
 * Supplies a ViewPager with the titles and fragments for the check list screen. Each position is
 * compared with the static tab indexes on CheckListMainV1: checkListTabIndex gives a
 * CheckListFrag, fieldReminderTabIndex gives a FieldReminderFrag, and any other position falls
 * back to the check list title and fragment.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdenor.xnapppresales.forms.CheckListMainV1;
import com.evdenor.xnapppresales.fragment.CheckListFrag;
import com.evdenor.xnapppresales.fragment.FieldReminderFrag;
import com.evdenor.xnappsales.ulca.R;

public class CheckListPagerAdapter extends FragmentPagerAdapter {
    public Context context;
    public int pageCount = 0;

    /**
     * The caller's pageCount alone sets how many pages exist, so any position beyond the two known
     * indexes still gets a page, using the check list fallback.
     */
    public CheckListPagerAdapter(FragmentManager fm,Context ctx, int pageCount) {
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

        if(position==CheckListMainV1.checkListTabIndex) {
            pageTitle = context.getResources().getString(R.string.TabPage_CheckList);
        }
        else if(position==CheckListMainV1.fieldReminderTabIndex) {
            pageTitle = context.getResources().getString(R.string.TabPage_FieldReminder);
        }
        else {
            pageTitle = context.getResources().getString(R.string.TabPage_CheckList);
        }

        return pageTitle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A new fragment is built on each call; FragmentPagerAdapter only asks for one when it
        // holds no fragment for that position.
        if(position == CheckListMainV1.checkListTabIndex) {
            fragment = new CheckListFrag();
        }

        else if(position == CheckListMainV1.fieldReminderTabIndex) {
            fragment = new FieldReminderFrag();
        }

        else
        {
            fragment = new CheckListFrag();
        }
        return fragment;

    }
}
