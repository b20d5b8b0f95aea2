package app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A read-only column list whose rows also carry columns that are not shown: the keys at the
 * indexes in hiddenColumns are skipped, and columnCount of the others are shown.
 */
public class ItemListAdapter extends ReadOnlyListAdapter {
    public int[] hiddenColumns;

    public ItemListAdapter(Context context, int layoutId, String[] columnKeys,
                           List<? extends Map<String, String>> rows, float[] columnWeights,
                           int columnCount, int selectedIndex, int[] hiddenColumns) {
        super(context, layoutId, columnKeys, rows, columnWeights, columnCount, selectedIndex);
        this.hiddenColumns = hiddenColumns;
    }

    @Override
    protected int[] visibleColumns() {
        ArrayList<Integer> shown = new ArrayList<>();
        for (int i = 0; i < columnKeys.length && shown.size() < columnCount; i++) {
            boolean hidden = false;
            if (hiddenColumns != null) {
                for (int h : hiddenColumns) {
                    if (h == i) {
                        hidden = true;
                        break;
                    }
                }
            }
            if (!hidden) {
                shown.add(i);
            }
        }
        int[] columns = new int[shown.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = shown.get(i);
        }
        return columns;
    }
}
