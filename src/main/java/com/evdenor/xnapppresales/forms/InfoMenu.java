package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.DebouncedItemClickListener;
import app.adapter.MenuAdapter;
import app.data.RouteSettings;
import app.model.MenuItem3;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * The main menu's Info entry: the read-only information screens. Customer information opens
 * CustomerInformationv2 when the route uses the second customer selection
 * (RouteSettings.getBeatSelectionMode() == 1, as the main menu decides), else CustomerInformation;
 * then product information, TPR information and the video list.
 */
public class InfoMenu extends XnappBaseActivity {

    public ArrayList<MenuItem3> menuItems;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (AppUtils.checkActivityLoaded(this)) {
                this.finish();
                return;
            }
            setContentView(R.layout.reports_menu);
            setupToolbars(false, false, true, false, false, null, null, getString(R.string.MenuBtnText_Info));

            loadMenuItems();
            setupMenuList();
            AppLogger.writeTaggedLog("InfoMenu onCreate", getClass().getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("InfoMenu onCreate ", ex, AppConstants.logTag);
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "InfoMenu - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setLanguage(this);
    }

    /** Positions: 0 customer, 1 product, 2 TPR, 3 videos (the click switch follows this order). */
    public final void loadMenuItems() {
        menuItems = new ArrayList<MenuItem3>();
        addItem(R.drawable.menu_icon_customer, R.string.TitleText_Customer_Information);
        addItem(R.drawable.menu_icon_stocks, R.string.TitleText_ProductInfo);
        addItem(R.drawable.menu_icon_review, R.string.TitleText_TPRInfo);
        addItem(R.drawable.menu_icon_media_sync, R.string.LblText_VideoList);
    }

    private void addItem(int icon, int title) {
        MenuItem3 menuItem = new MenuItem3();
        menuItem.iconResId = icon;
        menuItem.itemId = menuItems.size();
        menuItem.title = getString(title);
        menuItems.add(menuItem);
    }

    public final void setupMenuList() {
        ListView menuListView = (ListView) findViewById(R.id.lv_Menu);
        menuListView.setAdapter(new MenuAdapter(this, menuItems));
        menuListView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> adapterView, View view, int itemPosition, long l) {
                Intent intent = null;
                switch (itemPosition) {
                    case 0:
                        intent = new Intent(InfoMenu.this, RouteSettings.getBeatSelectionMode() == 1
                                ? CustomerInformationv2.class : CustomerInformation.class);
                        break;
                    case 1:
                        intent = new Intent(InfoMenu.this, ProductInfo.class);
                        break;
                    case 2:
                        intent = new Intent(InfoMenu.this, TPRInfo.class);
                        break;
                    case 3:
                        intent = new Intent(InfoMenu.this, VideoList.class);
                        break;
                }
                if (intent != null) {
                    AppLogger.writeTaggedLog("InfoMenu Case " + itemPosition, InfoMenu.class.getSimpleName(), 2, "NAV");
                    startActivity(intent);
                }
            }
        });
    }
}
