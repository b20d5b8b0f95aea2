/*
 * Three levels whose ordinal values follow declared order: Brand, Line, Item.
 */
package app.util;

public enum ItemLevel {
	Brand, Line, Item
}
