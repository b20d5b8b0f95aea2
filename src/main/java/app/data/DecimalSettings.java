package app.data;

/** The decimal places amounts are shown with (AppStartup, from the location settings). */
public class DecimalSettings {
    public static int getDecimalPlaces() {
        return AppStartup.getDecimalPlaces();
    }
}
