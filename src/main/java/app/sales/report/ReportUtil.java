/*
 * Holds a single static init method whose body does nothing.
 */
package app.sales.report;

public class ReportUtil {
    public static void init() {
    }
}
