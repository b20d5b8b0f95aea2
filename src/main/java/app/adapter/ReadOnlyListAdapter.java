package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A list of rows shown as columns of text: each row is a map from column key to value, and the
 * first columnCount keys are shown side by side with the given relative widths. The row at
 * selectedIndex (-1 for none) is highlighted. The rows only show data; nothing in them is edited.
 */
public class ReadOnlyListAdapter extends BaseAdapter {
    public Context context;
    public int layoutId;
    public String[] columnKeys;
    public List<? extends Map<String, String>> rows;
    public float[] columnWeights;
    public int columnCount;
    public int selectedIndex;

    public ReadOnlyListAdapter(Context context, int layoutId, String[] columnKeys,
                               List<? extends Map<String, String>> rows, float[] columnWeights,
                               int columnCount, int selectedIndex) {
        this.context = context;
        this.layoutId = layoutId;
        this.columnKeys = columnKeys;
        this.rows = rows;
        this.columnWeights = columnWeights;
        this.columnCount = columnCount;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The indexes of the keys shown as columns, in order.
    protected int[] visibleColumns() {
        int count = Math.min(columnCount, columnKeys.length);
        int[] columns = new int[Math.max(count, 0)];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = i;
        }
        return columns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] columns = visibleColumns();
        LinearLayout row;
        if (convertView instanceof LinearLayout && convertView.getTag() == this) {
            row = (LinearLayout) convertView;
        } else {
            View inflated = LayoutInflater.from(context).inflate(layoutId, parent, false);
            if (inflated instanceof LinearLayout) {
                row = (LinearLayout) inflated;
                row.removeAllViews();
            } else {
                row = new LinearLayout(context);
            }
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int column : columns) {
                TextView cell = new TextView(context);
                float weight = columnWeights != null && column < columnWeights.length ? columnWeights[column] : 1;
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
                cell.setGravity(Gravity.CENTER_VERTICAL);
                cell.setPadding(4, 8, 4, 8);
                row.addView(cell);
            }
            row.setTag(this);
        }
        Map<String, String> data = rows.get(position);
        for (int i = 0; i < columns.length && i < row.getChildCount(); i++) {
            String value = data.get(columnKeys[columns[i]]);
            ((TextView) row.getChildAt(i)).setText(value == null ? "" : value);
        }
        row.setBackgroundColor(position == selectedIndex ? Color.LTGRAY : Color.TRANSPARENT);
        return row;
    }
}
