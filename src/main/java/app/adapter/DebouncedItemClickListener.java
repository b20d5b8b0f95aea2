/*
 * Drops list item clicks that arrive too soon after the previous one and forwards the rest, with
 * position and id unchanged, to onSafeItemClick; exceptions it throws are logged under the
 * subclass's simple name.
 */
package app.adapter;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import app.data.LocationConfig;
import app.util.FileLogger;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    public long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The threshold is read again on every click, and a dropped click resets the timer
            // just as an accepted one does.
            if (SystemClock.elapsedRealtime() - lastClickTime < LocationConfig.getCacheTtlSec()) {
                FileLogger.writeTaggedLog("Double Click Event. ListviewClickEvent - not clickable", DebouncedItemClickListener.this.getClass().getSimpleName(), 2, "NAV");
                lastClickTime = SystemClock.elapsedRealtime();
                return;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
            onSafeItemClick(parent, view, position, id);
        } catch (Exception e) {
            FileLogger.logException("onItemClick", e, DebouncedItemClickListener.this.getClass().getSimpleName());
        }
    }

    public abstract void onSafeItemClick(AdapterView<?> parent, View view, int position, long id);
}
