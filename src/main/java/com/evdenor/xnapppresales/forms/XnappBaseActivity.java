/*
 * Base screen for the app's activities: it applies the saved theme and a full-screen window,
 * builds header and footer toolbars from arrays of item ids, turns horizontal flings into swipe
 * callbacks, and shows chat notifications from "GroupCreate" broadcasts. Subclasses call
 * setupToolbars after onCreate and override the empty hooks (prepareHeaderMenu, prepareSubMenu,
 * handleCustomMenuItem, onSearchQueryChanged, onSwipeLeft/Right, interceptTouchEvent) to plug in
 * their own behaviour. Chat features (the header chat item, icon refresh and the broadcast
 * receiver) run only while AppSettings.getReportDays() returns 1, and the receiver is registered
 * in onResume and unregistered in onPause.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedMenuItemClickListener;
import app.chat.ChatDatabase;
import app.data.AppSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.chat.ChatActivity;
import com.evdenor.xnapppresales.chat.ChatTabList;
import com.evdenor.xnappsales.ulca.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own GestureDetector listener, so fling handling lives in onFling below and every
 * touch reaching dispatchTouchEvent or onTouchEvent is fed to the same detector.
 */
public class XnappBaseActivity extends ActionBarActivity implements GestureDetector.OnGestureListener {

    /**
     * Created in onCreate; dispatchTouchEvent and onTouchEvent use it without a null check, so
     * touches must not arrive before the base onCreate has run.
     */
    public GestureDetector gestureDetector;
    /**
     * When true, dispatchTouchEvent returns interceptTouchEvent's result instead of the gesture
     * detector's, which turns off swipe detection for that screen.
     */
    public boolean interceptTouch = false;
    /**
     * Static, so one flag is shared by every instance of every subclass; onResume sets it after
     * registering groupCreateReceiver and onPause clears it when unregistering.
     */
    public static boolean receiverRegistered;
    public Toolbar headerToolbar, footerToolbar;
    public SearchView searchView;
    /**
     * Holds the player from the most recent chat notification sound; each new message replaces it,
     * and the completion listener releases the player that has just finished.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Created in onCreate and read by the chat header item, onResume and the receiver, so all of
     * them need the base onCreate to have run first.
     */
    public ChatDatabase chatHelper;
    public AudioManager audioManager;
    public Vibrator vibrator;
    /**
     * Set by setupToolbars only when it appends the chat item (id 134); onResume checks it before
     * looking up that item, so the lookup never runs on a header that lacks it.
     */
    public boolean chatMenuEnabled = false;

    /**
     * Customise header toolbar menu items by overriding this method in subclasses.
     */
    public void prepareHeaderMenu(final Menu menu) {

    }

    /**
     * Customise the sub-menu of the footer toolbar's quick action item by overriding this method in subclasses.
     */
    public void prepareSubMenu(final Menu menu) {

    }

    /**
     * Handle toolbar item clicks in subclasses.
     */
    public boolean handleCustomMenuItem(final MenuItem menuItem) {
        // Returning false lets the header listener fall through to handleHeaderMenuItem; a
        // subclass returning true for an id stops the base handling, so it can also take over chat
        // or about.
        return false;
    }

    /**
     * The search query text has changed in the search view widget.
     */
    public void onSearchQueryChanged(String queryText) {

    }

    /**
     * Builds header items: some ids add a new item that always shows as an action, others only
     * make an item visible that the inflated header menu may already hold. menuPosition grows only
     * for added items, so order counts from 0 among them; for ids {R.id.item_filter, 101, 133},
     * filter is only made visible, add gets order 0 and info gets order 1. Ids the switch does not
     * list are skipped.
     */
    @SuppressLint("AlwaysShowAction")
    public void addHeaderItems(final Menu menu, final int[] menuItems) {

        // A null array means no extra items; an empty array simply runs no iterations.
        if (menuItems == null) return;
        try {

            MenuItem menuItem = null;
            int menuPosition = 0;

            for (int item : menuItems) {

                switch (item) {

                    case R.id.item_next:
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Next);
                        menuItem.setIcon(R.drawable.action_next);
                        break;

                    case R.id.item_filter:
                        // Items looked up with findItem exist only if the inflated header menu
                        // defines them; when missing, the id is skipped with continue, and since
                        // findItem items continue too they never get SHOW_AS_ACTION_ALWAYS here.
                        menuItem = menu.findItem(R.id.item_filter);
                        if (menuItem == null) continue;
                        menuItem.setVisible(true);
                        continue;

                    case R.id.item_done:
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Done);
                        menuItem.setIcon(R.drawable.action_done);
                        break;

                    case R.id.item_promotions:
                        menuItem = menu.findItem(R.id.item_promotions);
                        if (menuItem == null) continue;
                        menuItem.setVisible(true);
                        continue;

                    case 101:// add
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Add);
                        menuItem.setIcon(R.drawable.action_add);
                        break;

                    case 102: // search
                        menuItem = menu.findItem(R.id.item_search);
                        if (menuItem == null) continue;
                        menuItem.setVisible(true);
                        continue;

                    case 103: // quick action consisting of sub-menu items
                        menuItem = menu.findItem(R.id.item_one_click);
                        if (menuItem == null) continue;
                        menuItem.setVisible(true);
                        continue;

                    case 131:// select all
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_SelectAll);
                        menuItem.setIcon(R.drawable.action_select_all);
                        break;

                    case 132: // delete
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Delete);
                        menuItem.setIcon(R.drawable.action_delete);
                        break;

                    case 133: // info
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Info);
                        menuItem.setIcon(R.drawable.action_about);
                        break;

                    case 134: // chat
                        // Needs chatHelper, so this case fails before onCreate has run; such an
                        // exception is caught below and ends the loop.
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.Chat_Title);
                        if (chatHelper.hasUnreadMessage())
                            menuItem.setIcon(R.drawable.xnapp_chat_newmsg);
                        else
                            menuItem.setIcon(R.drawable.xnapp_chat);
                        break;

                    case 135: // ViewCapQuota
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.TitleText_CapQuota);
                        menuItem.setIcon(R.drawable.cap_quota);
                        break;

                    case 136: // select batch
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.Select_Batch);
                        // No icon is set for this item, so the toolbar shows its title text
                        // instead.
                        menuItem.setTitle(R.string.Select_Batch);
                        break;

                    default:
                        continue;
                }
                // Reached only through break, so it applies just to items created by menu.add
                // above.
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception e) {

            // Any exception stops the loop, so items added before the failing id stay in the menu
            // and later ids are dropped; the log tag is the same string addFooterItems uses.
            FileLogger.logException("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    /**
     * Footer counterpart of addHeaderItems with its own id table: the same numeric id can mean
     * something else here (131 adds Settings in the footer but Select all in the header), and
     * filter and done are reversed, with filter added new here while done is only made visible.
     * Position and skip rules match the header: only added items use up menuPosition, and ids the
     * switch does not list are ignored.
     */
    @SuppressLint("AlwaysShowAction")
    public void addFooterItems(final Menu menu, final int[] menuItems) {

        if (menuItems == null) return;
        try {

            MenuItem menuItem = null;
            int menuPosition = 0;

            for (int item : menuItems) {

                switch (item) {

                    case 102: // search
                        menuItem = menu.findItem(R.id.item_search);
                        if (menuItem == null) continue;
                        menuItem.setVisible(true);
                        continue;

                    case R.id.item_filter:
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.TitleText_Filter);
                        menuItem.setIcon(R.drawable.action_filter);
                        break;

                    case R.id.item_done:
                        menuItem = menu.findItem(R.id.item_done);
                        if (menuItem == null) continue;
                        menuItem.setVisible(true);
                        continue;

                    case 103: // quick actions consisting of sub-menu items
                        menuItem = menu.findItem(R.id.item_one_click);
                        if (menuItem == null) continue;
                        menuItem.setVisible(true);
                        continue;

                    case R.id.item_messages:
                    // These three ids share one branch that looks up the item with the same id in
                    // the inflated footer menu and makes it visible when present.
                    case R.id.item_notebook:
                    case R.id.item_next:
                        menuItem = menu.findItem(item);
                        if (menuItem == null) continue;
                        menuItem.setVisible(true);
                        continue;

                    case 101: // add
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Add);
                        menuItem.setIcon(R.drawable.action_add);
                        break;

                    case 301: // page navigation
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_PageNavigate);
                        menuItem.setIcon(R.drawable.action_scroll_next);
                        break;

                    case 107: // print
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.TitleText_Print);
                        menuItem.setIcon(R.drawable.action_print);
                        break;

                    case 109: // gps
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_GPS);
                        menuItem.setIcon(R.drawable.action_map);
                        break;

                    case 110: // barcode
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.scan_barcode);
                        menuItem.setIcon(R.drawable.action_barcode);
                        break;

                    case 111: // new fault
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.TitleText_Fault);
                        menuItem.setIcon(R.drawable.action_asset_fault);
                        break;

                    case 112: // take photo
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.Lbl_CapturedPhoto);
                        menuItem.setIcon(R.drawable.action_camera);
                        break;

                    case 113: // chart data
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Chart);
                        menuItem.setIcon(R.drawable.action_graphs);
                        break;

                    case 114: // held orders
                        // Items 114, 115, 116 and 140 get no icon, so they appear as text actions.
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.Msg_Held_Order);
                        break;

                    case 115: // new order
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.AdvList_NewOrder);
                        break;

                    case 116: // new return
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.AdvList_NewReturn);
                        break;

                    case 117: // held invoices
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.Msg_Held_Invoice);
                        menuItem.setIcon(R.drawable.action_held_invoice);
                        break;

                    case 118: // cancel
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_cancel);
                        menuItem.setIcon(R.drawable.action_cancel);
                        break;

                    case 120: // notes
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_notes);
                        menuItem.setIcon(R.drawable.action_notes);
                        break;

                    case 121: // webcheck
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_webCheck);
                        menuItem.setIcon(R.drawable.action_webcheck);
                        break;

                    case 122: // UnservicedCustomers
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.TitleText_Unserviced_Customer);
                        menuItem.setIcon(R.drawable.icon_un_serviced);
                        break;

                    case 123: // next
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Next);
                        menuItem.setIcon(R.drawable.title_btn_next);
                        break;

                    case 124: // previous
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_Previous);
                        menuItem.setIcon(R.drawable.action_prev);
                        break;

                    case 125: // AssetBrands
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.LblText_AssetBrand);
                        menuItem.setIcon(R.drawable.action_brands);
                        break;

                    case 126: // View line items
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.AdvList_Items);
                        menuItem.setIcon(R.drawable.action_items);
                        break;

                    case 127: // chart button without title
                        // The empty title leaves this chart button icon-only; it sets
                        // show-as-action itself and then continues, so the shared call after the
                        // switch is skipped for it.
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, "");
                        menuItem.setIcon(R.drawable.action_graphs);
                        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                        continue;

                    case 128: // image
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.TitleText_Image);
                        menuItem.setIcon(R.drawable.action_image);
                        break;

                    case 129:// new invoice
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.AdvList_NewInvoice);
                        menuItem.setIcon(R.drawable.action_invoice);
                        break;

                    case 130:
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.TitleText_Details);
                        menuItem.setIcon(R.drawable.action_details);
                        break;

                    case 137:// PDF
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.MenuBtnText_SaveAsPDF);
                        menuItem.setIcon(R.drawable.action_pdf);
                        break;

                    case 138:// Print delivery note
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.MenuBtnText_DeliveryNotePrint);
                        menuItem.setIcon(R.drawable.action_print_deliverynote);
                        break;

                    case 139:// Share document
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.MenuBtnText_ShareDocument);
                        menuItem.setIcon(R.drawable.action_email_orderreport);
                        break;

                    case 140:
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.AdvList_NewPreOrder);
                        break;

                    case 131:// Settings menu
                        menuItem = menu.add(Menu.FIRST, item, menuPosition++, R.string.MenuBtnText_Settings);
                        menuItem.setIcon(R.drawable.action_advanced_config);
                        break;

                    default:
                        continue;
                }
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception e) {

            FileLogger.logException("onPrepareOptionsMenu", e, getClass().getSimpleName());
        }
    }

    /**
     * Builds both toolbars in order, footer first, then header, and wires their click listeners;
     * it uses findViewById, so the subclass must have set a layout containing toolbar_footer and
     * toolbar_header (whichever are requested) before calling. A footer click goes only to
     * handleCustomMenuItem, while a header click tries handleCustomMenuItem first and then
     * handleHeaderMenuItem. headerTitle is used only when the header ends up visible.
     */
    public void setupToolbars(final boolean isFooterVisible, final boolean showSubMenu,
                              boolean isHeaderVisible, final boolean showHeaderMenuItems,
                              final boolean showSearchMenuItem,
                              final int[] footerMenuItems, final int[] headerMenuItems, final String headerTitle) {

        // Footer toolbar menu items
        if (isFooterVisible) {

            // The menu is inflated before the sub-menu and extra items are added, because
            // prepareSubMenu and the findItem branches of addFooterItems look for items that the
            // inflated resource supplies.
            footerToolbar = (Toolbar) findViewById(R.id.toolbar_footer);
            footerToolbar.inflateMenu(R.menu.menu_toolbar_footer);

            // Assumes the inflated footer menu has item_one_click with a sub-menu; if it does not,
            // findItem or getSubMenu gives null and the call fails outside any try block.
            if (showSubMenu)
                prepareSubMenu(footerToolbar.getMenu().findItem(R.id.item_one_click).getSubMenu());

            // Add menu items based on the ids parameter
            addFooterItems(footerToolbar.getMenu(), footerMenuItems);

            // The footer gets no base handling, so a footer id the subclass does not handle does
            // nothing.
            footerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean onSafeMenuItemClick(MenuItem item) {

                    if (handleCustomMenuItem(item))
                        return true;

                    return false;
                }
            });
        }

        // Works on a local copy so the caller's array is not changed; appendMenuId returns a new
        // array.
        int[] menuItems = headerMenuItems;
        // With chat enabled the chat id is added to the end and the header is forced visible even
        // if the caller asked for no header, for example headerMenuItems {101} gives {101, 134},
        // and null or {} gives {134}.
        if (AppSettings.getReportDays() == 1) {
            // 134 is the chat menu item
            if (menuItems != null && menuItems.length != 0)
                menuItems = appendMenuId(menuItems, 134);
            else menuItems = new int[]{134};
            chatMenuEnabled = true;
            // Reassigning this parameter is why it is not final like the others.
            isHeaderVisible = true;
        }

        // Header toolbar menu items
        if (isHeaderVisible) {

            headerToolbar = (Toolbar) findViewById(R.id.toolbar_header);
            headerToolbar.inflateMenu(R.menu.menu_toolbar_header);
            // Setting the title after inflateMenu keeps the title separate from the menu setup;
            // prepareHeaderMenu runs before addHeaderItems, so a subclass sees only the inflated
            // resource items.
            headerToolbar.setTitle(headerTitle);

            if (showHeaderMenuItems)
                prepareHeaderMenu(headerToolbar.getMenu());

            addHeaderItems(headerToolbar.getMenu(), menuItems);

            // A tap on the header bar itself, not on one of its items, briefly shows the status
            // bar.
            headerToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleStatusBar();
                }
            });

            headerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
                @Override
                public boolean onSafeMenuItemClick(MenuItem item) {

                    if (handleCustomMenuItem(item) || handleHeaderMenuItem(item))
                        return true;

                    return false;
                }
            });

            // Handle search menu item
            if (showSearchMenuItem) {

                // Needs the header menu to hold item_search with a SearchView action view; the
                // view is fetched whether or not id 102 made that item visible.
                searchView = (SearchView) MenuItemCompat.getActionView(headerToolbar.getMenu().findItem(R.id.item_search));
                ((TextView) searchView.findViewById(R.id.search_src_text)).setTextSize(getResources().
                        getDimension(R.dimen.ft_toolbar_search_text) / getResources().getDisplayMetrics().density);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // Returning false leaves submit handling to the SearchView; searching is
                        // driven only by the text-change callback below.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        onSearchQueryChanged(newText);
                        // Each keystroke goes to onSearchQueryChanged, including the empty string
                        // when the field is cleared.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Grows the array by one and puts the new id at the end; for example {101, 102} with 134 gives
     * {101, 102, 134}. Requires a non-null array, which is why setupToolbars checks for null and
     * empty before calling it.
     */
    public int[] appendMenuId(int[] oldItems, int newItemId) {
        int[] newArray = Arrays.copyOf(oldItems, oldItems.length + 1);
        newArray[newArray.length - 1] = newItemId;
        return newArray;
    }

    /**
     * Handle header menu items here.
     */
    public boolean handleHeaderMenuItem(final MenuItem menuItem) {
        // Fallback for header clicks that handleCustomMenuItem did not consume; ids not listed
        // here return false.
        switch (menuItem.getItemId()) {
            case 134: // chat
                startActivity(new Intent(this, ChatTabList.class));
                return true;
            case R.id.item_about:
                try {
                    // The version shown comes from the installed package's versionName; a lookup
                    // failure is only printed and still counts as handled, so no dialog appears.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;
                    AppUtils.showAlertDialog(XnappBaseActivity.this, "About", "Version:" + version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Used only while interceptTouch is true; a subclass overrides it to supply its own return
     * value for touch dispatch.
     */
    public boolean interceptTouchEvent(MotionEvent motionEvent) {

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The base dispatch always runs first, so child views still get every event; only the
        // returned value changes between the two paths below.
        super.dispatchTouchEvent(ev);
        if (interceptTouch)
            return interceptTouchEvent(ev);

        return gestureDetector.onTouchEvent(ev);
    }

    public void onSwipeRight() {

        // Handle swipe in sub-activities here
    }

    public void onSwipeLeft() {

        // Handle swipe in sub-activities here
    }

    /**
     * Shows the status bar at once and hides it again after AppConstants.STATUS_BAR_DISPLAY_TIME
     * milliseconds. Each call creates its own Timer, so repeated taps schedule repeated hides.
     */
    public void toggleStatusBar() {

        try {
            // FORCE_NOT_FULLSCREEN is added and FULLSCREEN cleared together so the window leaves
            // full-screen mode; the hide step below reverses both flags.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// Show status bar

            final Timer statusBarTimer = new Timer();
            statusBarTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the Timer's background thread after this
                    // single run.
                    statusBarTimer.cancel();
                    // TimerTask runs off the main thread, and window flags are changed only on the
                    // UI thread, hence runOnUiThread.
                    XnappBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // Hide status bar
                        }
                    });
                }
            }, AppConstants.STATUS_BAR_DISPLAY_TIME);
        } catch (Exception e) {

            FileLogger.logException("onToggleStatusbar", e, getClass().getSimpleName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Runs after the base handling on every configuration change this activity receives.
        AppUtils.setLanguage(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested and the theme set before super.onCreate, otherwise
        // they do not take effect for this activity.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // A cached value of 0 is treated as not yet loaded, so the stored setting is read once and
        // kept in AppConfig for later screens; if the stored value is itself 0, the read repeats
        // on every onCreate.
        if (AppConfig.appTheme == 0) {
            SharedPreferences settings = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            AppConfig.appTheme = settings.getInt("APPTHEME", 0);
        }
        this.setTheme(AppUtils.getThemeResId(AppConfig.appTheme));
        super.onCreate(savedInstanceState);
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // Created after super.onCreate so it exists before any touch arrives; the activity is its
        // listener.
        gestureDetector = new GestureDetector(this);
        // Screens start full-screen with the status bar hidden; toggleStatusBar shows it briefly.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // Hide status bar
        chatHelper = new ChatDatabase(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        try {

            // x is positive for a left-to-right fling, and y is positive for an upward one,
            // because its subtraction order is reversed.
            float x = e2.getX() - e1.getX();
            float y = e1.getY() - e2.getY();

            // A horizontal swipe needs vertical drift under 250, horizontal speed of at least 200
            // and horizontal travel of at least 120; for example a fling from x 100 to 300 with 30
            // of vertical drift at speed 500 gives x = 200 and calls onSwipeRight.
            if (Math.abs(y) < 250 && Math.abs(velocityX) >= 200 && Math.abs(x) >= 120) {

                if (x > 0)
                    onSwipeRight();
                else
                    onSwipeLeft();

                return true;
            }

            // Using the mirror thresholds, a clear vertical fling is also reported as consumed, so
            // it is not treated as unhandled; nothing else is done with it.
            if (Math.abs(x) < 250 && Math.abs(velocityY) >= 200 && Math.abs(y) >= 120)// Vertical swipe is consumed without action
            {
                return true;
            }
        } catch (Exception e) {

            FileLogger.logException("onFling", e, getClass().getSimpleName());
        }
        // Flings that fit neither rule, or that throw, are reported as not handled.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only when this code registered it, since unregistering a receiver that is
        // not registered throws; the flag is cleared first.
        if (AppSettings.getReportDays() == 1 && receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(groupCreateReceiver);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (AppSettings.getReportDays() == 1) {
            // Refreshes the chat icon because messages may have arrived while another screen was
            // in front; findItem(134) relies on setupToolbars having added the chat item.
            if (chatMenuEnabled) {
                if (chatHelper.hasUnreadMessage())
                    headerToolbar.getMenu().findItem(134).setIcon(R.drawable.xnapp_chat_newmsg);
                else
                    headerToolbar.getMenu().findItem(134).setIcon(R.drawable.xnapp_chat);
            }

            // The static flag stops a second registration while one is active; the permission
            // argument means only senders holding that permission can deliver to this receiver.
            if (!receiverRegistered) {
                IntentFilter theFilter = new IntentFilter();
                theFilter.addAction("GroupCreate");
                registerReceiver(groupCreateReceiver, theFilter, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
                receiverRegistered = true;
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches that no view consumed also go to the gesture detector, and returning true claims
        // the whole event stream so later events of the gesture keep arriving here.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Handles "GroupCreate" broadcasts while registered (between onResume and onPause, chat mode
     * only). A MessageStatus of 2 means a chat message: it acknowledges delivery, shows a toast,
     * alerts according to the ringer mode and marks the chat icon as having new messages; any
     * other status shows a group-created toast. Any exception inside the handling, such as missing
     * extras, is logged instead of being thrown.
     */
    public BroadcastReceiver groupCreateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter registers only this action, so the check guards against other intents
            // reaching the receiver.
            if (action.equals("GroupCreate")) {
                try {
                    int msgStatus = intent.getExtras().getInt("MessageStatus");
                    if (msgStatus == 2) {
                        String fromUserCode = intent.getExtras().getString("Sender");
                        String message = intent.getExtras().getString("Message");
                        String groupCode = intent.getExtras().getString("GroupCode");
                        int messageId = intent.getExtras().getInt("Message_Id");
                        int MessageType = intent.getExtras().getInt("ChatStatus");

                        // The delivery acknowledgement is sent before anything is shown, using the
                        // sender, message id, group code and the ChatStatus extra as the message
                        // type.
                        ChatActivity chat = new ChatActivity();
                        chat.sendDeliveryAck(MessageType, fromUserCode, messageId, groupCode);
                        String personMSg = "";
                        // A message containing the configured support email address gets the
                        // "received file" text with only the sender's name; any other message also
                        // shows its text, and a null message takes this else branch.
                        if (message != null && message.contains(AppSettings.getSupportEmail())) {
                            personMSg = getString(R.string.Chat_LblText_ReceivedFile) + " " + chatHelper.getUserName(fromUserCode);

                        } else {
                            personMSg = getString(R.string.Chat_LblText_ReceivedFrom) + " " + chatHelper.getUserName(fromUserCode)
                                    + "\n " + getString(R.string.MenuBtnText_Message) + ": " + message;

                        }
                        Toast.makeText(XnappBaseActivity.this, personMSg, Toast.LENGTH_SHORT).show();

                        // Normal mode plays the s1 sound, vibrate mode vibrates for 500 ms, and
                        // silent mode does nothing; the ringer mode is read at the moment of each
                        // message.
                        switch (audioManager.getRingerMode()) {
                            case AudioManager.RINGER_MODE_NORMAL:
                                mediaPlayer = MediaPlayer.create(XnappBaseActivity.this, R.raw.s1);
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Resetting and releasing on completion frees each player
                                        // once its sound ends, since a new player is created for
                                        // every message.
                                        mp.reset();
                                        mp.release();
                                    }
                                });
                                mediaPlayer.start();
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(500);
                                break;
                            case AudioManager.RINGER_MODE_SILENT:
                                break;
                        }

                        // Assumes the header holds the chat item; without it findItem returns null
                        // and the exception is caught and logged after the toast and alert have
                        // already run.
                        headerToolbar.getMenu().findItem(134).setIcon(R.drawable.xnapp_chat_newmsg);
                    } else {
                        String groupName = intent.getExtras().getString("GroupName");

                        Toast.makeText(XnappBaseActivity.this, "Created group: " + groupName, Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    FileLogger.logException("receiver", e, getClass().getSimpleName());
                }
            }
        }
    };
}
