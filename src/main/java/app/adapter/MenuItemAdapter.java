package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.MenuItem2;

import java.util.ArrayList;

/**
 * The rows of a menu whose entries can be switched off: a disabled entry shows its disabled icon
 * (when it has one) and cannot be tapped.
 */
public class MenuItemAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<MenuItem2> menuItems;

    public MenuItemAdapter(Context context, ArrayList<MenuItem2> menuItems) {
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

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return menuItems.get(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem2 item = menuItems.get(position);
        int icon = MenuAdapter.firstResource(item.icon, item.iconRes);
        if (!item.enabled && item.disabledIconRes != 0) {
            icon = item.disabledIconRes;
        }
        View row = MenuAdapter.bindRow(context, convertView, icon, MenuAdapter.firstText(item.title, item.label, item.text));
        row.setAlpha(item.enabled ? 1f : 0.5f);
        return row;
    }
}
