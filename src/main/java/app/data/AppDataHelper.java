package app.data;

/** The location settings (see LocationConfig) under the name the load request screen imports. */
public class AppDataHelper extends LocationConfig {
}
