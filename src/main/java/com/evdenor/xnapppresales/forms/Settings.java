/*
 * Hosts three small system settings panels in one activity, chosen by the integer "Mode" extra in
 * onCreate: 1 (also the default) for ringer volume, 2 for battery level and 3 for screen
 * brightness. Each show method sets its own layout and toolbar, reads the current system value,
 * and wires a slider or buttons so that changes can be tried and then kept or dropped. Brightness
 * changes only this window until the positive button writes the value to system settings. Volume
 * changes are applied to the ring stream at once and are undone if the negative button is pressed.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

/**
 * The Class Settings.
 */
public class Settings extends XnappBaseActivity {

    /** The brightness. */
    public static int brightness;
    /** The audio manager2. */
    public AudioManager audioManager2;

    /**
     * Load brightness controls.
     */
    public final void showBrightnessControls() {
        try {
            setContentView(R.layout.settings);

            setupToolbars(false, false, true, false, false, null, null, "");
            // Starts at 0, so if the system setting is missing the slider and title show 0% and
            // the method carries on.
            int systemBrightness = 0;
            try {
                systemBrightness = android.provider.Settings.System.getInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS);
            } catch (android.provider.Settings.SettingNotFoundException e) {
                AppLogger.logException("loadBrightnessControls,systemBrightness", e, getClass().getSimpleName());
            }
            // System brightness runs from 0 to 255 and is shown as a whole percent by integer
            // division; for example, 128 * 100 / 255 = 50.
            headerToolbar.setTitle(getString(R.string.MenuBtnText_Brightness)
                    + "  "
                    + (systemBrightness * 100) / 255
                    + "%");
            final SeekBar seek = (SeekBar) findViewById(R.id.seekBar1);
            // The slider uses the same 0 to 255 scale as the system setting, so its progress can
            // be saved without conversion.
            seek.setMax(255);
            seek.setProgress(systemBrightness);
            // brightness is static, so the last value set here is shared by all instances until
            // the positive button saves it.
            brightness = systemBrightness;
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar,
                                              int progressValue, boolean fromUser) {
                    WindowManager.LayoutParams layoutpars = getWindow()
                            .getAttributes();
                    // Dragging changes only this window's brightness. The window value is a
                    // fraction from 0 to 1, so 255 becomes 1.0 and 128 becomes about 0.5.
                    layoutpars.screenBrightness = (float) progressValue / 255;
                    getWindow().setAttributes(layoutpars);
                    brightness = progressValue;
                    headerToolbar
                            .setTitle(getString(R.string.MenuBtnText_Brightness)
                                    + "  "
                                    + (progressValue * 100) / 255
                                    + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            Button btn = (Button) findViewById(R.id.btnPositive);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves system brightness
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
                    finish();
                }
            });

            // The negative button closes without writing anything, so the system brightness stays
            // as it was; only this window showed the trial value.
            btn = (Button) findViewById(R.id.btnNegative);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadBrightnessControls", ex,
                    Settings.class.getSimpleName());
        }
    }

    /**
     * Load power controls.
     */
    public final void showPowerControls() {
        try {
            setContentView(R.layout.settings_power);
            setupToolbars(false, false, true, false, false, null, null, "");

            // Reads the level kept in AppUtils.batteryLevel. The title and bar are filled once and
            // are not updated while the panel is open.
            int batLevel = AppUtils.batteryLevel;
            headerToolbar.setTitle(getString(R.string.TitleText_BatteryStatus)
                    + " - " + batLevel + "%");
            ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
            bar.setProgress(batLevel);
            bar.setMax(100);
            Button btn = (Button) findViewById(R.id.btnOk);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadPowerControls", ex,
                    Settings.class.getSimpleName());
        }
    }

    /**
     * Load volume controls.
     */
    public final void showVolumeControls() {
        try {
            setContentView(R.layout.settings);
            setupToolbars(false, false, true, false, false, null, null, "");
            // The AudioManager is kept in a field because the slider and the negative button both
            // use it after this method returns.
            audioManager2 = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
            final SeekBar seek = (SeekBar) findViewById(R.id.seekBar1);
            // The slider covers the ring stream's own range, from 0 to its maximum, so each slider
            // step matches one volume step.
            seek.setMax(audioManager2.getStreamMaxVolume(AudioManager.STREAM_RING));
            // The starting volume is captured once here so the negative button can return to it.
            final int volume = audioManager2.getStreamVolume(AudioManager.STREAM_RING);
            seek.setProgress(volume);
            headerToolbar.setTitle(getString(R.string.MenuBtnText_Volume)
                    + " - " + volume);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar,
                                              int progressValue, boolean fromUser) {
                    // Each slider move changes the ring volume at once and plays a sound, so the
                    // user hears the new level.
                    audioManager2.setStreamVolume(
                            AudioManager.STREAM_RING, progressValue,
                            AudioManager.FLAG_PLAY_SOUND);
                    headerToolbar
                            .setTitle(getString(R.string.MenuBtnText_Volume)
                                    + " - " + progressValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            Button btn = (Button) findViewById(R.id.btnPositive);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive button keeps the volume the slider already applied; nothing
                    // more needs to be written.
                    finish();
                }
            });

            btn = (Button) findViewById(R.id.btnNegative);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undoes every slider change by setting the ring volume back to the value read
                    // when the panel opened.
                    audioManager2.setStreamVolume(
                            AudioManager.STREAM_RING, volume,
                            AudioManager.FLAG_PLAY_SOUND);
                    finish();
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadVolumeControls", ex,
                    Settings.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Mode defaults to 1, so a start without the extra opens the volume panel.
            int mode = getIntent().getIntExtra("Mode", 1);
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }
            // Values other than 1, 2 and 3 match no case, so no layout is set and the screen stays
            // empty.
            switch (mode) {
                case 1:
                    showVolumeControls();
                    break;
                case 2:
                    showPowerControls();
                    break;
                case 3:
                    showBrightnessControls();
                    break;
            }

        } catch (Exception ex) {
            AppLogger
                    .logException("onCreate", ex, Settings.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Removes this activity from AppUtils's record before the base teardown runs.
        AppUtils.clearDestroyedActivity(this, "Settings - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the app's language each time the activity returns to the front.
        AppUtils.setLanguage(this);
    }
}
