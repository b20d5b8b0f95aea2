/*
 * Filters repeated toolbar menu taps before forwarding them to onSafeMenuItemClick, tracking both
 * the time of the last accepted tap and the id of the last item tapped.
 */
package app.adapter;

import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.data.LocationConfig;
import app.util.FileLogger;

public abstract class DebouncedMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    public long lastClickTime = 0;
    public int lastItemId = 0;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            // menu item 301 is never treated as a double click
            if (SystemClock.elapsedRealtime() - lastClickTime < LocationConfig.getCacheTtlSec() && (lastItemId == 0 || lastItemId == item.getItemId()) && item.getItemId() != 301) {
                FileLogger.writeTaggedLog("Double Click Event. ButtonClickEvent - not clickable", DebouncedMenuItemClickListener.this.getClass().getSimpleName(), 2, "NAV");
                lastItemId = item.getItemId();
                return false;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
                lastItemId = item.getItemId();
            }
            return onSafeMenuItemClick(item);
        } catch (Exception e) {
            FileLogger.logException("onMenuItemClick", e, DebouncedMenuItemClickListener.this.getClass().getSimpleName());
            // After a logged exception this reports the click as handled, while a dropped tap
            // returns false.
            return true;
        }
    }

    public abstract boolean onSafeMenuItemClick(MenuItem item);

}
