/*
 * Distinguishes an alphabetic character set from a numeric one.
 */
package app.util;

public enum CharSetType {
    Alpha, Numeric
}
