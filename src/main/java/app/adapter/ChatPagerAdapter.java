/*
 * Supplies fragments and titles for a tabbed pager of chat and contact lists, choosing by
 * comparing the position against ChatTabList.preferredTab and ChatTabList.fallbackTab.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import app.chat.ChatListFragment;
import app.chat.SupervisorListFragment;
import com.evdenor.xnapppresales.chat.ChatTabList;
import com.evdenor.xnappsales.ulca.R;

public class ChatPagerAdapter extends FragmentPagerAdapter {
    /**
     * Returned by getCount, so the pager asks only for positions 0 to pageCount - 1.
     */
    public int pageCount = 0;
    public int fragmentArg = 0;

    public Context context;

    public ChatPagerAdapter(FragmentManager fm, Context context, int pageCount, int fragmentArg) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        this.fragmentArg = fragmentArg;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions matching neither index also get a chat list, and if both indices are equal the
        // chat branch wins; fragmentArg is passed to whichever fragment is built.
        if (position == ChatTabList.preferredTab) {
            return ChatListFragment.newInstance("ChatFrag, Instance 1", fragmentArg);
        } else if (position == ChatTabList.fallbackTab) {
            return SupervisorListFragment.newInstance("ContactFrag", fragmentArg);
        } else {
            return ChatListFragment.newInstance("ChatFrag, Instance 1", fragmentArg);
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Unlike getItem, unmatched positions get an empty title rather than the chat title.
        if (position == ChatTabList.preferredTab)
            return this.context.getResources().getString(R.string.Chat_TitleChats);
        else if (position == ChatTabList.fallbackTab)
            return this.context.getResources().getString(R.string.Chat_TitleContacts);
        else
            return "";
    }

}
