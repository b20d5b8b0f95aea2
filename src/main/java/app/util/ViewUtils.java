package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Lets go of a screen's list when the screen is destroyed: its adapter and listeners are dropped
 * so the rows and the data behind them can be collected. A null view is ignored.
 */
public class ViewUtils {
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        try {
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                if (!(list instanceof Spinner)) {
                    list.setOnItemClickListener(null);
                }
                list.setOnItemLongClickListener(null);
                list.setOnItemSelectedListener(null);
                list.setAdapter(null);
            } else {
                view.setOnClickListener(null);
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).removeAllViews();
                }
            }
            view.setOnTouchListener(null);
        } catch (Exception ex) {
            FileLogger.logException("releaseView", ex, ViewUtils.class.getSimpleName());
        }
    }

    public static void clearViewReferences(View view) {
        releaseView(view);
    }
}
