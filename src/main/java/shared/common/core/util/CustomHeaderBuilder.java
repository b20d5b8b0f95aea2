package shared.common.core.util;

import android.content.Context;

import app.util.DashboardLoader;

/**
 * The form and header builder (DashboardLoader) under the name the customer B2B dashboard imports.
 */
public class CustomHeaderBuilder extends DashboardLoader {
    public CustomHeaderBuilder(Context context) {
        super(context);
    }
}
