package app.data;

/**
 * The licence note of the location (RtLocationParameters, loaded by LocationConfig) under the name the load
 * check imports.
 */
public class LicenseInfo extends LocationConfig {
}
