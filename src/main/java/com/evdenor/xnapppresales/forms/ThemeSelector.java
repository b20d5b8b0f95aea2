package com.evdenor.xnapppresales.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.util.AppConfig;
import app.util.AppLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Lists the application themes (the styles AppUtils.getThemeResId knows, 1 to 12) with the
 * current one checked. A choice is kept in AppConfig.appTheme and the "APPTHEME" preference and
 * answered with result 99, on which the settings screens close and the main menu restarts so
 * that every screen takes the new theme.
 */
public class ThemeSelector extends XnappBaseActivity {

    public static final int THEME_COUNT = 12;
    public static final int RESULT_THEME_CHANGED = 99;

    public ListView themeListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.location_list);
            setupToolbars(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Theme_Selector));

            ArrayList<String> themes = new ArrayList<>();
            for (int i = 1; i <= THEME_COUNT; i++)
                themes.add(getString(R.string.LblText_ThemeNumber, i));

            themeListView = (ListView) findViewById(R.id.listView);
            themeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            themeListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, themes));
            if (AppConfig.appTheme >= 1 && AppConfig.appTheme <= THEME_COUNT)
                themeListView.setItemChecked(AppConfig.appTheme - 1, true);

            themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    applyTheme(position + 1);
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, ThemeSelector.class.getSimpleName());
        }
    }

    public final void applyTheme(int theme) {
        try {
            AppLogger.writeTaggedLog("ThemeSelector - theme " + theme, ThemeSelector.class.getSimpleName(), 2, "NAV");
            if (theme == AppConfig.appTheme) {
                finish();
                return;
            }
            AppConfig.appTheme = theme;
            AppConfig.putIntSetting("APPTHEME", theme, this);
            setResult(RESULT_THEME_CHANGED);
            finish();
        } catch (Exception ex) {
            AppLogger.logException("applyTheme", ex, ThemeSelector.class.getSimpleName());
        }
    }
}
