package app.data;

/** The route's sales mode letter ("C" for cash sales): a named setting of the route database (table RtAppSettings). */
public class SalesMode {
    public static String getMode() {
        return AppDataGateway.getSetting("SalesMode", "");
    }
}
