/*
 * Bundles a title, a count, a list of string-array rows and a list of string maps, with a second
 * set of accessor names over the same four fields. Lists are stored by reference, so changes a
 * caller makes to a list after setting it show through the getters.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ParsedResult {

    public String title;

    public int count;

    /**
     * rows and records stay null until set, so callers reading them must handle null.
     */
    public ArrayList<String[]> rows;

    public ArrayList<HashMap<String, String>> records;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRows(ArrayList<String[]> rows) {
        this.rows = rows;
    }

    public void setReserved(boolean reserved) {
    }

    public ArrayList<String[]> getRows() {
        return rows;
    }

    public void setRecords(ArrayList<HashMap<String, String>> records) {
        this.records = records;
    }

    public ArrayList<HashMap<String, String>> getRecords() {
        return records;
    }

    public String getTitle() {
        return title;
    }

    // As the tag of a form's pick box: the field's index in the form (count), the choices (rows),
    // the rows to search (records) and the picked value (title).
    public int getFieldIndex() {
        return count;
    }

    public ArrayList<String[]> getOptions() {
        return rows;
    }

    /**
     * Writes rows, so setting options replaces whatever setRows stored before, and the reverse.
     */
    public void setOptions(ArrayList<String[]> options) {
        setRows(options);
    }

    public ArrayList<HashMap<String, String>> getSearchItems() {
        return records;
    }

    public void setSearchItems(ArrayList<HashMap<String, String>> searchItems) {
        setRecords(searchItems);
    }

    public String getValue() {
        return title;
    }

    public void setValue(String value) {
        setTitle(value);
    }

    public void setHasItems(boolean hasItems) {
        setReserved(hasItems);
    }
}
