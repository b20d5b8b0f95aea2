/*
 * Holds one key and its value as two public strings, with no accessors.
 */
package app.model;

public class KeyValue {

    public String key;

    public String value;
}
