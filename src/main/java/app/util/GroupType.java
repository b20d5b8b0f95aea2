/*
 * Chooses whether grouping is by Brand or by Line.
 */
package app.util;

public enum GroupType {
    Brand,Line
}
