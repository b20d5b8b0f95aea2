package app.data;

/** Load request setting: a named setting of the route database (table RtAppSettings). */
public class LoadSettings {
    public static int getSkipSecondaryUOMInLoad() {
        return (int) AppDataGateway.getNumberSetting("SkipSecondaryUOMInLoad");
    }
}
