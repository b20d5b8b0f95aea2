/*
 * Hosts the chat screen: a view pager with a sliding tab strip whose pages come from
 * ChatPagerAdapter. onCreate first runs loadTabs, which syncs the local user table with route
 * details and sets pageCount and the static preferredTab and fallbackTab indices. The adapter is
 * then built with that page count, and the start tab is restored from those indices. Search
 * queries and chat updates go to the fragment on the current page, which is found by an
 * "android:switcher:" tag built from the pager id and the current position.
 */
package com.evdenor.xnapppresales.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import app.adapter.ChatPagerAdapter;
import app.chat.ChatContact;
import app.chat.ChatListFragment;
import app.chat.ChatState;
import app.chat.SupervisorListFragment;
import app.data.PricingSettings;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.forms.MainMenu;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class ChatTabList extends XnappBaseFragmentActivity {
    public SlidingTabLayout tabLayout;
    public ViewPager pager;

    /**
     * These are static, so the indices are shared by all instances and outlive any one of them.
     * loadTabs sets them to 0 and 1, and -1 means no such tab.
     */
    public static int preferredTab;
    public static int fallbackTab;

    public int pageCount = 0;

    /**
     * findCurrentFragment only looks the fragment up, so the page change is the effect of this
     * method.
     */
    public void selectTab(int tabPosition){
        pager.setCurrentItem(tabPosition);

        findCurrentFragment();
    }

    @Override
    public void onQueryChanged(String query){
        try {
            // Page 0 is expected to hold a ChatListFragment and page 1 a SupervisorListFragment,
            // and other positions are ignored. A failed lookup or cast is caught and logged rather
            // than thrown.
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_chat + ":" + pager.getCurrentItem());
            if (currentFragment != null) {
                if(pager.getCurrentItem()==0) {
                    ChatListFragment userListFragment = ((ChatListFragment) currentFragment);
                    userListFragment.searchChats(query);
                }else  if(pager.getCurrentItem()==1) {
                    SupervisorListFragment userListFragment = ((SupervisorListFragment) currentFragment);
                    userListFragment.searchChats(query);
                }
            }
        } catch (Exception ex){
            AppLogger.logException("onBtnSearch", ex, ChatTabList.class.getSimpleName());
        }
    }

    @Override
    public boolean onHeaderMenuItemClicked(MenuItem item) {
        // Opens group creation with request code 1 and an empty group code. Returning true
        // consumes the click, while false lets other handlers process it.
        if (item.getItemId() == R.id.item_group) {
            Intent intent = new Intent(ChatTabList.this, ChatGroupCreation.class);
            intent.putExtra("CallingClass", "UserList");
            intent.putExtra("GroupCode", "");
            startActivityForResult(intent, 1);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onChatUpdated(){
        // Nothing is caught here, so the cast requires the current page to hold a
        // ChatListFragment. onPageSelected calls this only when the selected page is preferredTab.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_chat + ":" + pager.getCurrentItem());
        if (currentFragment != null) {
            ChatListFragment chatListFragment = ((ChatListFragment) currentFragment);
            chatListFragment.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_tab_list);

        // This must run before the adapter is created, because it sets pageCount.
        loadTabs();

        configureToolbars(false, false, true, true, true, null, new int[] { R.id.item_group, 102 }, getString(R.string.Chat_Title));
        // headerToolbar is read only after configureToolbars has run.
        Menu menu = headerToolbar.getMenu();
        MenuItem item = menu.findItem(135);
        item.setVisible(false);

        pager = (ViewPager) findViewById(R.id.pager_chat);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_chat);

        // Themes 10, 11 and 12 use fixed colours, and any other theme derives the colour from its
        // window background.
        int colorDark = AppConfig.appTheme == 10
                ? getResources().getColor(R.color.colorPrimaryDark_v2)
                : AppConfig.appTheme == 11
                ? getResources().getColor(R.color.yellow)
                : AppConfig.appTheme == 12
                ? getResources().getColor(R.color.amber)
                : applyStyledAttributes();

        ChatPagerAdapter adapter = new ChatPagerAdapter(getSupportFragmentManager(), ChatTabList.this, pageCount, colorDark);

        pager.setAdapter(adapter);

        restoreSelectedTab();
        // When chat is unavailable, this overrides the tab restored on the previous line.
        if (!chatHelper.isChatAvailable()) {
            selectTab(2);
        }

        tabLayout.setDividerColors(getResources().getColor(android.R.color.black));
        tabLayout.setSelectedIndicatorColors(colorDark);
        tabLayout.setCustomTabView(R.layout.custom_tab, R.id.customText);
        tabLayout.setViewPager(pager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == preferredTab) {
                    onChatUpdated();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public final void loadTabs() {
        try {
            //Get local user list from local database then check whether the logged in users exists or not.
            ArrayList<ChatContact.ContactDetails> userList = chatHelper.getContactDetails(false);
            // If any stored contact's code contains the session id, the whole user table is
            // cleared. clearUsers can run once for each matching contact.
            if(userList.size() > 0){
                for(int i = 0; i<userList.size(); i++){
                    if(userList.get(i).getUserCode().contains(MainMenu.sessionId)){
                        chatHelper.clearUsers();
                    }
                }
            }

            //Get Route list from Local database and check whether it exist in local user list or not if not then add it to local user list
            ArrayList<ChatContact.ContactDetails> routeList = PricingSettings.getAllRouteDetails();
            if(routeList.size() > 0){
                for(int i = 0; i<routeList.size(); i++){

                    // A route is inserted only when its code and type pair is not already stored.
                    if(!chatHelper.isUserExists(routeList.get(i).getUserCode(), routeList.get(i).getUserType())){
                        ContentValues userData = new ContentValues();
                        userData.put("UserCode", routeList.get(i).getUserCode());
                        userData.put("UserName", routeList.get(i).getUserName());
                        userData.put("UserNameA", routeList.get(i).getAltUserName());
                        userData.put("UserType", routeList.get(i).getUserType());

                        chatHelper.insertData("UserList", userData);
                    }
                }
            }

            ChatState chatState = ChatState.getInstance();
            chatState.id = "";
            // After these steps preferredTab is 0, fallbackTab is 1 and pageCount is 2. If an
            // earlier step throws, these lines are skipped and the fields keep their prior values.
            preferredTab = -1;
            fallbackTab = -1;
            pageCount = 0;
            pageCount++; preferredTab = pageCount - 1;
            pageCount++; fallbackTab = pageCount - 1;
        } catch (Exception e) {
            AppLogger.logException("loadTabs", e, ChatTabList.class.getSimpleName());
        }
    }

    public final void restoreSelectedTab(){
        // Tries preferredTab first, then fallbackTab. If both are -1, the pager keeps its current
        // page.
        int targetTabPosition = preferredTab;
        if(targetTabPosition==-1)
            targetTabPosition = fallbackTab;
        if(targetTabPosition==-1)
            return;

        pager.setCurrentItem(targetTabPosition);
    }

    public final void findCurrentFragment() {
        android.app.Fragment currentFragment = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_chat + ":" + pager.getCurrentItem());
    }

    // Darkened window background of the current theme, used for the tab indicator
    private int applyStyledAttributes() {
        int[] attrs = { android.R.attr.windowBackground };
        TypedArray ta = obtainStyledAttributes( AppUtils.getThemeResId(AppConfig.appTheme), attrs );
        // Falls back to black when the theme defines no window background colour.
        int colorPrimaryDark = ta.getColor(0, Color.BLACK);
        ta.recycle();
        float[] hsv = new float[3];
        Color.colorToHSV(colorPrimaryDark, hsv);
        // Scales brightness to 80 percent while hue and saturation stay the same. For example, a
        // white background with V = 1.0 becomes V = 0.8, a light grey.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }
}
