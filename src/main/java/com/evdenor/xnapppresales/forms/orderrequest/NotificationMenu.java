/*
 * Presents a one-entry menu whose only item opens the order request status screen. onCreate sets
 * the layout and, unless AppUtils.checkActivityLoaded reports true and the screen finishes at
 * once, builds menuItems with loadMenuItems. It then passes that list to the adapter in
 * setupListView, so the list must be built first. Taps are dispatched on the tapped item's
 * menuType.
 */
package com.evdenor.xnapppresales.forms.orderrequest;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.MenuAdapter;
import app.model.MenuItem3;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class NotificationMenu extends XnappBaseActivity {
	
	public ArrayList<MenuItem3> menuItems;
	
	public final void loadMenuItems() {
		
		try {
			
			menuItems = new ArrayList<MenuItem3>();
			MenuItem3 orderRequestStatus = new MenuItem3();
			orderRequestStatus.iconResId =  R.drawable.menu_icon_round;
			// menuType 0 is the value the click listener matches to open the status screen.
			orderRequestStatus.menuType = 0;
			orderRequestStatus.title = getString(R.string.MenuBtnText_OrderStatus);
			
			menuItems.add(orderRequestStatus);
			
		} catch(Exception e) {
			FileLogger.logException("loadNotificatinMenu", e, NotificationMenu.class.getSimpleName());
		}
	}
	
	public final void setupListView() {
		
		try {
			ListView listView = (ListView) findViewById(R.id.lv_MainMenu);
			MenuAdapter adptr = new MenuAdapter(this, menuItems);
			listView.setAdapter(adptr);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					
					// Only type 0 is handled; a tap on any other type does nothing.
					if(menuItems.get(position).menuType == 0) {
						FileLogger
								.writeTaggedLog(
										"NotificationMenu setListViewData Case 0 - OrderRequestStatus:",
										getClass().getSimpleName(),
										Log.VERBOSE, "NAV");
						Intent intent = new Intent(NotificationMenu.this, OrderRequestStatus.class);
						startActivity(intent);
					}
				}
			});
			
		} catch (Exception e) {
			FileLogger.logException("setListViewData", e, NotificationMenu.class.getSimpleName());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		

		try {
			// When this check is true, the menu is not built and the screen closes.
			if(AppUtils.checkActivityLoaded(this)) finish();
			else {
				loadMenuItems();
				setupListView();
				FileLogger.writeTaggedLog("NotificationMenu - onCreate", getClass().getSimpleName() , Log.VERBOSE , "NAV");
			}
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, NotificationMenu.class.getSimpleName());

		}
	}
	
	@Override
	public void onDestroy() {
		// Clears this activity through AppUtils before the base class tears it down.
		AppUtils.clearDestroyedActivity(this, "NotificationMenu - onDestroy");
		super.onDestroy();
	}
}
