package com.evdenor.xnapppresales.forms.inventory;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.model.StockItem;
import app.util.AppLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

/**
 * Load-out confirmation shown after the exit checker accepts a load-out that is not complete. It
 * lists the route inventory of the load-out (Load_PI_Check.allItems, filled by the starter from
 * LoadOutManager.queryLoadOutInfo) with each item's loaded quantity and end stock; rows whose end
 * stock differs from the loaded quantity are highlighted. Done confirms with RESULT_OK; back
 * leaves with RESULT_CANCELED. The starter moves the application to state 3 and opens Quota
 * whatever the result.
 */
public class LoadOutFinal extends XnappBaseActivity {

    public ListView itemList;
    public TextView itemCountView;

    public class ItemViewHolder {
        public TextView codeView;
        public TextView uomView;
        public TextView descView;
        public TextView qtyView;
        public TextView stockView;
        public LinearLayout rowLayout;
    }

    public class LoadOutAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Load_PI_Check.allItems.size();
        }

        @Override
        public Object getItem(int position) {
            return Load_PI_Check.allItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            try {
                ItemViewHolder holder;
                if (itemView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    itemView = inflater.inflate(R.layout.li_variance_list_main, null);
                    holder = new ItemViewHolder();
                    holder.codeView = (TextView) itemView.findViewById(R.id.tvItemCode);
                    holder.uomView = (TextView) itemView.findViewById(R.id.tvUom);
                    holder.descView = (TextView) itemView.findViewById(R.id.tvItemDesc);
                    holder.qtyView = (TextView) itemView.findViewById(R.id.tvQty);
                    holder.stockView = (TextView) itemView.findViewById(R.id.tvTotalStock);
                    holder.rowLayout = (LinearLayout) itemView.findViewById(R.id.linLipiCheckList);
                    ImageView valueImage = (ImageView) itemView.findViewById(R.id.imageViewValue);
                    if (valueImage != null) {
                        valueImage.setVisibility(View.GONE);
                    }
                    itemView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) itemView.getTag();
                }

                StockItem item = Load_PI_Check.allItems.get(position);
                holder.codeView.setText(item.getItemCode());
                holder.uomView.setText(item.getUom());
                holder.descView.setText(item.getDescription());
                holder.qtyView.setText(UomConverter.getUnitDisplay(LoadOutFinal.this, item.getItemCode(), item.getLoadQty(), false));
                holder.stockView.setText(UomConverter.getUnitDisplay(LoadOutFinal.this, item.getItemCode(), item.getEndStockQty(), false));
                if (holder.rowLayout != null) {
                    holder.rowLayout.setBackgroundResource(item.getLoadQty() != item.getEndStockQty() ? R.drawable.lstrow_qty : R.drawable.lstrow);
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, LoadOutFinal.class.getSimpleName());
            }
            return itemView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_variance_view);
        setResult(RESULT_CANCELED);
        try {
            setupToolbars(true, true, true, true, false, new int[]{R.id.item_done}, new int[]{102},
                    getString(R.string.Text_LoadOutFinalTitle));
            itemList = findViewById(R.id.lv_VarianceView);
            itemCountView = findViewById(R.id.tvItemCount);
            itemList.setAdapter(new LoadOutAdapter());
            itemCountView.setText(String.valueOf(Load_PI_Check.allItems.size()));
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, LoadOutFinal.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(final MenuItem item) {
        if (item.getItemId() == R.id.item_done) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
