/*
 * Shows a list of settings entries and opens the matching screen when one is tapped. loadMenuItems
 * builds seven entries in a fixed order, and setupListView binds them to the list and maps each
 * tapped position to a target, so the two methods must keep the same order. The volume, power and
 * brightness entries all open Settings with a different "Mode" extra. Config replaces this menu,
 * and the theme entry is started for a result that onActivityResult uses to close this menu as
 * well. onResume reapplies the stored language choice each time the menu comes to the front.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.DebouncedItemClickListener;
import app.adapter.MenuAdapter;
import app.model.MenuItem3;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SettingsMenu extends XnappBaseActivity {
    // Local Variables

    /** The menu items. */
    public ArrayList<MenuItem3> menuItems;

    // Events

    @Override
    public void onSwipeRight() {
        // A right swipe reported by the base activity closes the menu.
        finish();
    }

    // Other Functions

    /**
     * Load settings menu.
     */
    public final void loadMenuItems() {
        try {

            // A new list is built on each call. An entry's place here is the position number
            // setupListView acts on, so moving an entry changes which screen it opens.
            menuItems = new ArrayList<MenuItem3>();
            MenuItem3 item = new MenuItem3();
            item.imageName = R.drawable.menu_icon_volume;
            item.caption = getString(R.string.MenuBtnText_Volume);
            menuItems.add(item);

            item = new MenuItem3();
            item.imageName = R.drawable.menu_icon_power;
            item.caption = getString(R.string.MenuBtnText_Power);
            menuItems.add(item);

            item = new MenuItem3();
            item.imageName = R.drawable.menu_icon_brightness;
            item.caption = getString(R.string.MenuBtnText_Brightness);
            menuItems.add(item);

            item = new MenuItem3();
            item.imageName = R.drawable.menu_icon_config;
            item.caption = getString(R.string.MenuBtnText_Config);
            menuItems.add(item);

            MenuItem3 item2 = new MenuItem3();
            item2.imageName = R.drawable.menu_icon_upload;
            item2.caption = getString(R.string.upload_log);
            menuItems.add(item2);

            item = new MenuItem3();
            item.imageName = R.drawable.menu_icon_upload;
            item.caption = getString(R.string.MenuBtnText_Export_Log);
            menuItems.add(item);

            // Theme Selection
            item = new MenuItem3();
            // Theme Selector is the seventh entry, at position 6. setupListView starts it for a
            // result with request code 2, and its caption is fixed text rather than a string
            // resource.
            item.imageName = R.drawable.menu_icon_returns;
            item.caption = "Theme Selector";
            menuItems.add(item);


        } catch (Exception ex) {
            AppLogger.logException("loadSettingMenu", ex,
                    SettingsMenu.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int resultCallingActivity, int resultNo, Intent data) {
        //Finish Activity on success from ThemeSelector.
        if (resultCallingActivity == 2 && resultNo == 99) {
            // Passes result code 99 up to whatever started this menu, then closes. Any other
            // request or result code is ignored here.
            this.setResult(resultNo);
            finish();
        }
        super.onActivityResult(resultCallingActivity, resultNo, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If AppUtils reports a copy of the menu already loaded, this one closes at once, before
        // any layout is set.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.main);
        try {

            XnappPreSalesMain applicationContext = (XnappPreSalesMain) getApplicationContext();
            // The items must exist before setupListView runs, because it hands this same list to
            // the adapter.
            loadMenuItems();
            setupListView();
            String tag = this.getClass().getSimpleName();
            AppLogger.writeTaggedLog("SettingsMenu onCreate", tag, 2, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex,
                    SettingsMenu.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "SettingsMenu - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press closes the menu, so repeats from a held key are
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        // Returns false for every key, and the base key handling is not called.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            AppUtils.setLanguage(this);

            // The language is read from the private AppConfig preferences under the key LANGUAGE.
            // A missing entry becomes null and is handled like an empty choice.
            final SharedPreferences sp = this.getSharedPreferences(
                    "AppConfig", Context.MODE_PRIVATE);
            Map<String, ?> configurationvalues = sp.getAll();
            Object languageValue = configurationvalues.get("LANGUAGE");
            String language = languageValue == null ? null : languageValue.toString();

            Locale locale;
            // A null, empty or English label picks English, and the Thai label picks Thai. Any
            // other stored text leaves the locale as AppUtils.setLanguage set it. The labels are
            // compared against this app's own string resources in whatever locale is active at
            // that moment.
            if (language == null || language.length() == 0 || language.equals(getString(R.string.LblText_English))) {
                locale = new Locale("en", "EN");
                // Sets both the JVM default locale and the base context's resources, so later
                // string lookups use the chosen language.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            } else if (language.equals(getString(R.string.LblText_Thai))) {

                locale = new Locale("th", "TH");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ex) {
            AppLogger.logException("onResume", ex,
                    SettingsMenu.class.getSimpleName());
        }
    }

    /**
     * Setup list view.
     */
    public final void setupListView() {
        try {
            ListView lv = (ListView) findViewById(R.id.lv_MainMenu);
            // The adapter receives menuItems, so loadMenuItems must have run first.
            MenuAdapter listAdapter = new MenuAdapter(this, menuItems);
            lv.setAdapter(listAdapter);

            lv.setOnItemClickListener(new DebouncedItemClickListener() {

                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    // Settings is the default target. The three panel cases only add a Mode extra
                    // and then reach the shared startActivity call at the end.
                    Intent intent = new Intent(SettingsMenu.this,
                            Settings.class);
                    switch (position) {
                        case 0:
                            // ! Volume
                            AppLogger.writeTaggedLog(
                                    "setListViewData onItemClick Case 0",
                                    getClass().getSimpleName(), 2, "NAV");
                            intent.putExtra("Mode", 1);
                            break;
                        case 1:
                            // ! Power
                            AppLogger.writeTaggedLog(
                                    "setListViewData onItemClick Case 1",
                                    getClass().getSimpleName(), 2, "NAV");
                            intent.putExtra("Mode", 2);
                            break;
                        case 2:
                            // ! Brightness
                            AppLogger.writeTaggedLog(
                                    "setListViewData onItemClick Case 2",
                                    getClass().getSimpleName(), 2, "NAV");
                            intent.putExtra("Mode", 3);
                            break;
                        case 3:
                            // ! Config
                            AppLogger.writeTaggedLog(
                                    "setListViewData onItemClick Case 3",
                                    getClass().getSimpleName(), 2, "NAV");
                            // Config gets a CallingActivity extra naming this menu. The menu
                            // finishes right after starting it, so it is not left on the back
                            // stack.
                            intent = new Intent(SettingsMenu.this, Config.class);
                            intent.putExtra("CallingActivity", "SettingsMenu");
                            startActivity(intent);
                            finish();
                            return;
                        case 4:
                            // ! Upload Logs
                            intent = new Intent(SettingsMenu.this, UploadLogsActivity.class);
                            // Upload Logs replaces the intent with one for UploadLogsActivity,
                            // which is started below without extras.
                            break;
                        case 6:
                            // Theme Selection
                            Intent themeIntent = new Intent(SettingsMenu.this, ThemeSelector.class);
                            // Started for a result with request code 2, so onActivityResult can
                            // close this menu when ThemeSelector returns 99.
                            SettingsMenu.this.startActivityForResult(themeIntent, 2);
                            return;
                        default:
                            // Positions without a case, such as 5, start nothing.
                            return;
                    }
                    startActivity(intent);
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("setListViewData", ex,
                    SettingsMenu.class.getSimpleName());
        }
    }
}
