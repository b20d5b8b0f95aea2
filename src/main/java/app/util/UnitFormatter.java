package app.util;

/**
 * The unit conversions of UomConverter under the name the quota checks use.
 */
public class UnitFormatter extends UomConverter {
}
