package shared.core.common.util;

import app.util.AppLogger;

/**
 * The app's logger (AppLogger) under the name the load transfer screen imports.
 */
public class Logger extends AppLogger {
}
