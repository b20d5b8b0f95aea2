/*
 * Filters rapid repeat taps on a View before passing them to onSafeClick, which subclasses
 * implement; exceptions it throws are logged, not rethrown.
 */
package app.adapter;

import android.os.SystemClock;
import android.view.View;

import app.data.LocationConfig;
import app.util.FileLogger;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        try {
            // A rejected tap also refreshes lastClickTime, so taps spaced closer than the
            // threshold keep being dropped until a gap of that length occurs.
            if (SystemClock.elapsedRealtime() - lastClickTime < LocationConfig.getCacheTtlSec()) {
                FileLogger.writeTaggedLog("Double Click Event. ButtonClickEvent - not clickable", DebouncedClickListener.this.getClass().getSimpleName(), 2, "NAV");
                lastClickTime = SystemClock.elapsedRealtime();
                return;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
            onSafeClick(v);
        } catch (Exception e) {
            FileLogger.logException("onItemClick", e, DebouncedClickListener.this.getClass().getSimpleName());
        }
    }

    public abstract void onSafeClick(View v);
}
