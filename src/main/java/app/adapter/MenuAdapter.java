package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.MenuItem3;

import java.util.ArrayList;

/**
 * The rows of a menu list: each entry's icon and caption. The screens fill the caption as title,
 * caption or name and the icon under one of several names; the first one set is shown.
 */
public class MenuAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<MenuItem3> menuItems;

    public MenuAdapter(Context context, ArrayList<MenuItem3> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static String firstText(String... texts) {
        for (String text : texts) {
            if (text != null && text.length() > 0) {
                return text;
            }
        }
        return "";
    }

    static int firstResource(int... resources) {
        for (int resource : resources) {
            if (resource != 0) {
                return resource;
            }
        }
        return 0;
    }

    // A row: the icon on the left, the caption beside it.
    static View bindRow(Context context, View convertView, int iconRes, String caption) {
        LinearLayout row;
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof TextView) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16, 16, 16, 16);
            ImageView icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(96, 96));
            TextView label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            label.setPadding(24, 0, 0, 0);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setTag(label);
        }
        ImageView icon = (ImageView) row.getChildAt(0);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        ((TextView) row.getTag()).setText(caption);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem3 item = menuItems.get(position);
        return bindRow(context, convertView,
                firstResource(item.icon, item.iconRes, item.iconResId, item.iconResource, item.imageName, item.imageId),
                firstText(item.title, item.caption, item.name));
    }
}
