/*
 * Applies the same repeat-tap filter to dialog button clicks: a click reaches onSafeDialogClick
 * only if the elapsedRealtime gap since the last click is at least
 * LocationConfig.getCacheTtlSec(), and any exception it throws is logged and swallowed.
 */
package app.adapter;

import android.content.DialogInterface;
import android.os.SystemClock;

import app.data.LocationConfig;
import app.util.FileLogger;

public abstract class DebouncedDialogClickListener implements DialogInterface.OnClickListener {
    public long lastClickTime = 0;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // lastClickTime starts at 0 and elapsedRealtime counts from boot, so the first click
            // normally passes; rejected clicks also restart the gap.
            if (SystemClock.elapsedRealtime() - lastClickTime < LocationConfig.getCacheTtlSec()) {
                FileLogger.writeTaggedLog("Double Click Event. ButtonClickEvent - not clickable", DebouncedDialogClickListener.this.getClass().getSimpleName(), 2, "NAV");
                lastClickTime = SystemClock.elapsedRealtime();
                return;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
            onSafeDialogClick(dialog, which);
        } catch (Exception e) {
            FileLogger.logException("onCustomDialogClick", e, DebouncedDialogClickListener.this.getClass().getSimpleName());
        }
    }

    public abstract void onSafeDialogClick(DialogInterface dialog, int which);

}
