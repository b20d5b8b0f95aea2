package app.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list setters store the caller's list reference, so later changes to that list show through
 * the getters. count is kept apart from rows and records and is not derived from their sizes.
 */
public class ParsedResult {

    public String title;

    public int count;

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
}
