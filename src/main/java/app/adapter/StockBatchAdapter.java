package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.StockItem;

import java.util.ArrayList;

/**
 * The rows of a van stock list: item code (when showCode), description, batch number (when
 * showBatch) and the quantity on hand as the stock screens format it.
 */
public class StockBatchAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<StockItem> items;
    public boolean showCode;
    public boolean showBatch;

    public StockBatchAdapter(Context context, ArrayList<StockItem> items, boolean showCode, boolean showBatch) {
        this.context = context;
        this.items = items;
        this.showCode = showCode;
        this.showBatch = showBatch;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout && convertView.getTag() == this) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(8, 12, 8, 12);
            float[] weights = {2, 5, 2, 2};
            for (float weight : weights) {
                TextView cell = new TextView(context);
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            }
            row.setTag(this);
        }
        StockItem item = items.get(position);
        TextView code = (TextView) row.getChildAt(0);
        TextView description = (TextView) row.getChildAt(1);
        TextView batch = (TextView) row.getChildAt(2);
        TextView quantity = (TextView) row.getChildAt(3);
        code.setVisibility(showCode ? View.VISIBLE : View.GONE);
        code.setText(item.getItemCode());
        description.setText(item.getDescription() != null && item.getDescription().length() > 0
                ? item.getDescription() : item.getItemDescription());
        batch.setVisibility(showBatch ? View.VISIBLE : View.GONE);
        batch.setText(item.getBatchNo());
        quantity.setText(item.getDisplayQuantity() != null && item.getDisplayQuantity().length() > 0
                ? item.getDisplayQuantity() : String.valueOf(item.getQty()));
        return row;
    }
}
