package shared.core.common.util;

import app.util.AppConstants;

/**
 * The app's constants (AppConstants) under the name the load transfer screen imports.
 */
public class Constants extends AppConstants {
}
