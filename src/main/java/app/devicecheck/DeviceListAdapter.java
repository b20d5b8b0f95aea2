/*
 * Shows each item as a list row with its label, an icon taken from its channel, and its address as
 * result text. The retries value chooses the status icon, and the value 0 also turns the text to
 * the accent colour. A fresh row view is inflated on every getView call.
 */
package app.devicecheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    public ArrayList<ConnectionSettings> items;
    public Context context;

    public DeviceListAdapter(Context context, ArrayList<ConnectionSettings> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read items directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row with no parent each time and never reuses convertView.
        View view = inflater.inflate(R.layout.menulist_full_device, null);

        if (view != null) {
            TextView tv_MenuText = (TextView) view.findViewById(R.id.tv_MenuText);
            ImageView mIvMenuIcon = (ImageView) view.findViewById(R.id.iv_menuIcon);
            ImageView mIvResultMenuIcon = (ImageView) view.findViewById(R.id.iv_resulIcon);
            TextView tv_MenuResultText = (TextView) view.findViewById(R.id.tv_MenuTextResult);

            tv_MenuText.setText(items.get(position).getLabel());
            // The channel value is used as a drawable resource id.
            mIvMenuIcon.setImageResource(items.get(position).getChannel());
            tv_MenuResultText.setText(items.get(position).getAddress());
            // Grey is the default and is replaced only in the failure case.
            tv_MenuResultText.setTextColor(context.getResources().getColor(R.color.grey));
            // Retries 0 shows the fail icon, 1 shows lv_circle_1, and any other value shows
            // bg_icon.
            if (items.get(position).getRetries() == 0) {
                mIvResultMenuIcon.setImageResource(R.drawable.lv_circle_fail);
                tv_MenuResultText.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else if (items.get(position).getRetries() == 1)
                mIvResultMenuIcon.setImageResource(R.drawable.lv_circle_1);
            else
                mIvResultMenuIcon.setImageResource(R.drawable.bg_icon);
        }
        return view;
    }
}
