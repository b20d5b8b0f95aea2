package app.data;

import app.util.AppConfig;

/** The language the app is set to (AppConfig.language), under the name the order report imports. */
public class LanguageSettings {
    public static String getLanguage() {
        return AppConfig.language == null ? "" : AppConfig.language;
    }
}
