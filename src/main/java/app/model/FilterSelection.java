package app.model;

import java.util.ArrayList;

import com.evdenor.xnapppresales.common.MultiFilter;

/**
 * The filter chosen at one level of a filter hierarchy: its key, the text shown for it and, for a
 * level that takes several entries, the entries taken (null when there are none).
 */
public class FilterSelection {
    private String key;
    private String label;
    private ArrayList<MultiFilter> items;

    public FilterSelection(String key, String label, ArrayList<MultiFilter> items) {
        this.key = key;
        this.label = label;
        this.items = items;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<MultiFilter> getItems() {
        return items;
    }
}
