package app.data;

import android.content.Context;

/**
 * The display limits loaded at start (AppStartup: date format and decimal places) and the highest route-book
 * category, under the name the collection and product screens use.
 */
public class CategoryLimits extends AppStartup {
    public CategoryLimits(Context context) {
        super(context);
    }

    /** The highest route-book category (RtCurrentRouteBookInf.RBCategoryID), loaded at start. */
    public static int getMaxCategoryId() {
        return getSessionCounter();
    }
}
