package app.util;

/**
 * The logger under the name most callers import; all of its members are AppLogger's.
 */
public class FileLogger extends AppLogger {
}
