/*
 * Lets the user view and edit three URL settings stored in the private AppConfig preferences.
 * onCreate binds the three text fields and fills them from the preferences. The toolbar's next
 * item runs saveAndClose, which passes the field texts as key/value entries to
 * AppConfig.saveSettingsFromEntries, reloads the application settings, shows a toast and finishes.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import app.data.LocationConfig;
import app.model.KeyValue;
import app.util.AppConfig;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.Map;

public class MoreSettings extends XnappBaseActivity {
    /**
     * Bound by bindViews; saveSettings reads them in the same order as its keys array.
     */
    public EditText drSyncUrlField, smartSyncUrlField, smartConUrlField;

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try
        {
            switch (item.getItemId())
            {
                case R.id.item_next:
                    saveAndClose();
                    return false;
            }
        }
        catch(Exception ex)
        {
            FileLogger.logException("onToolBarMenuItemSelected", ex, MoreSettings.class.getSimpleName());
            return true;
        }

        return false;
    }

    public void saveAndClose() {
        try
        {

            // Saving runs before loadApplicationSettings so the reload sees the new values.
            // saveSettings catches its own exceptions, so the toast and finish still happen if
            // saving fails.
            saveSettings();

            // UPDATE XNAPP CONFIGURATIONS
            AppConfig.loadApplicationSettings(MoreSettings.this);
            Toast.makeText(MoreSettings.this, getString(R.string.LblText_ConfigUpdated), Toast.LENGTH_LONG).show();
            finish();
        }
        catch (Exception exc) {
            FileLogger.logWithTag("Exception in btnDone :" + exc.getMessage(), "AppConfig");
        }
    }

    public final void bindViews()
    {
        drSyncUrlField = (EditText)findViewById(R.id.etDrSyncUrl);
        smartSyncUrlField = (EditText)findViewById(R.id.etSmartSyncUrl);
        smartConUrlField = (EditText)findViewById(R.id.etSmartConUrl);
    }

    public final void loadSettings()
    {
        try
        {
            // Reads from the private "AppConfig" preferences file; DRSYNCURL, SMARTSYNCURL and
            // SMARTCONNECTION are the keys saveSettings writes.
            SharedPreferences sp = getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
            Map<String, ?> sharedPrefsMap = sp.getAll();

            // An empty or null preferences map leaves all three fields blank.
            if(sharedPrefsMap == null || sharedPrefsMap.size() == 0)
            {
                drSyncUrlField.setText("");
                smartSyncUrlField.setText("");
                smartConUrlField.setText("");
                return;
            }

            // A missing key gives an empty field through valueOrEmpty, not the text "null".
            drSyncUrlField.setText(valueOrEmpty(sharedPrefsMap.get("DRSYNCURL")));
            smartSyncUrlField.setText(valueOrEmpty(sharedPrefsMap.get("SMARTSYNCURL")));
            smartConUrlField.setText(valueOrEmpty(sharedPrefsMap.get("SMARTCONNECTION")));
        }
        catch (Exception exc) {
            FileLogger.logWithTag("Exception in readSharedPrefs :" + exc.getMessage(), "AppConfig");
        }
    }

    /**
     * Any stored type is shown through toString; null maps to an empty string.
     */
    private static String valueOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    public final void saveSettings() {
        try {

            final String drSyncUrl = drSyncUrlField.getText().toString();
            final String smartSyncUrl = smartSyncUrlField.getText().toString();

            // key2Values and keys are parallel arrays: index i of one is stored under index i of
            // the other. For example, index 0 pairs the DRSYNCURL key with the text of
            // drSyncUrlField.
            String[] key2Values = {drSyncUrl, smartSyncUrl, smartConUrlField.getText().toString()};

            final String[] keys = {"DRSYNCURL", "SMARTSYNCURL", "SMARTCONNECTION"};

            KeyValue[] entries = new KeyValue[keys.length];
            for(int i = 0; i < keys.length; i++)
            {
                entries[i] = new KeyValue();
                entries[i].key = keys[i];
                entries[i].value = key2Values[i];
            }

            // The entries go through the application object's itemBatches list, which is cleared
            // first so that get(0) is this batch. The cast requires the application class to be
            // XnappPreSalesMain.
            XnappPreSalesMain appContext = (XnappPreSalesMain)getApplicationContext();
            appContext.itemBatches.clear();
            appContext.itemBatches.add(entries);
            if(appContext.itemBatches == null || appContext.itemBatches.size() == 0)
                return;

            AppConfig.saveSettingsFromEntries(appContext.itemBatches.get(0), MoreSettings.this);
        }
        catch (Exception exc) {
            FileLogger.logWithTag("Exception in saveApplicationSettings :" + exc.getMessage(), "AppConfig");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moresettings);

        // Registers item_next, the toolbar item that handleCustomMenuItem turns into saveAndClose.
        setupToolbars(true, true, true, false, false, new int[]{R.id.item_next}, new int[]{}, getString(R.string.TitleText_MoreSettings));

        try
        {
            // bindViews must run before loadSettings, which writes into the bound fields.
            bindViews();
            loadSettings();
        }
        catch (Exception ex)
        {
            FileLogger.logException("onCreate", ex, MoreSettings.class.getSimpleName());
        }
    }
}
