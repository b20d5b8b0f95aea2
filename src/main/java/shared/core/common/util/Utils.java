package shared.core.common.util;

import app.util.AppUtils;

/**
 * The app's helpers (AppUtils) under the name the load transfer screen imports.
 */
public class Utils extends AppUtils {
}
