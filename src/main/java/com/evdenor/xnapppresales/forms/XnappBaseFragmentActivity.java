/*
 * Base activity that gives subclass screens a themed full-screen window, header and footer
 * toolbars, swipe detection and chat notifications. A subclass calls configureToolbars after
 * onCreate and after its layout holds the toolbar views. That call inflates the toolbar menus,
 * then shows or adds items by id through addFooterMenuItems and addHeaderMenuItems. Menu clicks,
 * search text and swipes reach the subclass through overridable hooks such as
 * onHeaderMenuItemClicked, onQueryChanged and onSwipeLeft. When AppSettings.getReportDays()
 * returns 1, the header also gets a chat item. In that case onResume and onPause register and
 * unregister a receiver that toasts incoming chat broadcasts and updates that item's icon.
 */
package com.evdenor.xnapppresales.forms;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.adapter.DebouncedMenuItemClickListener;
import app.chat.ChatDatabase;
import app.data.AppSettings;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.chat.ChatActivity;
import com.evdenor.xnapppresales.chat.ChatTabList;
import com.evdenor.xnappsales.ulca.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the GestureDetector listener, so onFling turns horizontal flings into the
 * onSwipeLeft and onSwipeRight hooks.
 */
public class XnappBaseFragmentActivity extends FragmentActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Only configureToolbars assigns these, and only when the footer or header is shown; the
	 * receiver and onResume read headerToolbar afterwards.
	 */
	public Toolbar footerToolbar,headerToolbar;
	/**
	 * Set in onCreate; the receiver reads the ringer mode from it to choose between sound,
	 * vibration or nothing.
	 */
	public AudioManager audioManager;
	public ChatDatabase chatHelper;
	public Vibrator vibrator;
	/**
	 * A new player is created for each notification sound, and its completion listener releases
	 * it.
	 */
	public MediaPlayer notificationPlayer;
	
	public XnappBaseFragmentActivity() {

		
	}
	
	/**
	 * Hook that receives each change of search text when configureToolbars was called with
	 * showSearch true; the default does nothing.
	 */
	public void onQueryChanged(String query){
		
	}
	
	/**
	 * Set by configureToolbars and compared by the receiver with the chat title string to decide
	 * whether to call onChatUpdated.
	 */
	public String title="";
	/**
	 * Set true when configureToolbars appended the chat item, so onResume knows that id 135 is in
	 * the header menu.
	 */
	public boolean chatForced=false;

	public static String getTitleText(XnappBaseFragmentActivity fragmentActivity) {
		return fragmentActivity.title;		
	}
	
	/**
	 * Hook that gets the one-click submenu from the footer so a subclass can fill it; it is called
	 * before the footer items are processed.
	 */
	public void setupMenu(Menu menu){
		
	}

	/**
	 * Walks the requested ids in order. Ids already in the inflated footer menu are only made
	 * visible and then skipped with continue. Other known ids are added in group 1 with the next
	 * order number, and only those reach setShowAsAction. Unknown ids are ignored. For example,
	 * {101, 102, 999} adds the add item at order 0, reveals the search item and ignores 999. Any
	 * exception is logged, and the items done so far stay.
	 */
	@SuppressLint("AlwaysShowAction")
	public void addFooterMenuItems(Menu menu,int[]items){
		try {
			
			MenuItem menuItem=null;;
			// Only added items use and increment this counter, so revealed items leave gaps in
			// neither direction.
			int counter=0;
			for (int tmpMenuId:items) {
				
				switch(tmpMenuId){				
				case R.id.item_done:
					menuItem = menu.findItem(R.id.item_done);
					if(menuItem==null){
						continue;
					}
					menuItem.setVisible(true);
					continue;
				case R.id.item_next:
					menuItem = menu.findItem(R.id.item_next);
					if(menuItem==null){
						continue;
					}
					menuItem.setVisible(true);
					continue;
				case R.id.item_filter:
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_filter);
					break;
				case 136:
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.Select_Batch);
					menuItem.setTitle(R.string.Select_Batch);
					break;					
					
				case 101: // add  
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.LblText_Add);
					menuItem.setIcon(R.drawable.action_add);
					break;
				case 102: // search 
					menuItem = menu.findItem(R.id.item_search);
					if(menuItem==null){
						continue;
					}
					menuItem.setVisible(true);
					continue;
				case 103: // one click 
					menuItem = menu.findItem(R.id.item_one_click);
					if(menuItem==null){
						continue;
					}
					menuItem.setVisible(true);
					continue;
				case 107: // print 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_print);
					break;
				case 113: // graphs  
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_graphs);
					break;
				case 127:  				
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_graphs);
					break;					
				case 134: 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.title_btn_graph);
					break;					
				case 109: // Map menu  
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_map);
					break;
				case 110: // Barcode menu  
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_barcode);
					break;
				case 111: // Asset  
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_asset_fault);
					break;
				case 112: // Camera  
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_camera);
					break;
				case 115: // New Order  
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.AdvList_NewOrder);
					break;
				case 116: // New Return 
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.AdvList_NewReturn);
					break;
				case 129: // New Invoice 
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.AdvList_NewInvoice);
					menuItem.setIcon(R.drawable.action_invoice);
					break;					
				case 117: //Held Invoice
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.Msg_Held_Invoice);
					menuItem.setIcon(R.drawable.action_held_invoice);
					break;
				case 114: // Held Order
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.Msg_Held_Order);
					break;
				case 118: // Cancel
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_cancel);
					break;
				case 119: // Message 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.menu_icon_message);
					break;
				case 120: // Notes 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_notes);
					break;
				case 121: // Web Check 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_webcheck);
					break;
				case 125: // brands 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_brands);
					break;
				case 126: // items 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_items);
					break;
				case 128: // image 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_image);
					break;
				case 130: // details 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_details);
					break;
				case 131: // Advanced Config
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_advanced_config);
					break;
				case 301: // scroll next
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_scroll_next);
					break;					
				case 123: // next  
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.title_btn_next);
					break;
				case 124: // prev 
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_prev);
					break;
				case 132: // prev  
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.title_btn_prev);
					break;
				case 133: // next  
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.title_btn_next);
					break;
				default:
					continue;
					}
			
			// Only cases that end in break reach this line; every continue skips it, so revealed
			// items keep the action style from the menu resource.
			MenuItemCompat.setShowAsAction(menuItem,
					MenuItem.SHOW_AS_ACTION_ALWAYS);
				
			}
		
		} catch (Exception exception) {
			FileLogger.logException("onPrepareOptionsMenu", exception,
					this.getClass().getSimpleName());
		}
	}

	/**
	 * Works like addFooterMenuItems but for the header. Here the done and next items are added
	 * rather than revealed, and the filter and group items are revealed from the inflated header
	 * menu. Must run after onCreate, because the chat case reads chatHelper.
	 */
	public void addHeaderMenuItems(Menu menu,int[]items){
		try {
			
			MenuItem menuItem=null;
			int counter=0;
			for (int tmpMenuId:items) {
				
				switch(tmpMenuId){
				// The chat item's icon reflects whether chatHelper reports unread messages at the
				// time the menu is built; onResume and the receiver later refresh it.
				case 135: // chat
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.LblText_Info);
					if(chatHelper.hasUnreadMessage()){
						menuItem.setIcon(R.drawable.xnapp_chat_newmsg);
					}
					else{
						menuItem.setIcon(R.drawable.xnapp_chat);
					}
					break;
				case 101: // add
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.LblText_Add);
					menuItem.setIcon(R.drawable.action_add);
					break;
				case 102: // search
					menuItem = menu.findItem(R.id.item_search);
					if(menuItem==null){
						continue;
					}
					menuItem.setVisible(true);
					continue;
				case 103: // one click
					menuItem = menu.findItem(R.id.item_one_click);
					if(menuItem==null){
						continue;
					}
					menuItem.setVisible(true);
					continue;
				case R.id.item_done:
					menuItem = menu.add(1, tmpMenuId, counter++,
							R.string.LblText_Done);
					menuItem.setIcon(R.drawable.action_done);
					break;
				case R.id.item_filter:
					menuItem = menu.findItem(R.id.item_filter);
					if(menuItem==null){
						continue;
					}
					menuItem.setVisible(true);
					continue;
				case R.id.item_group:
					menuItem = menu.findItem(R.id.item_group);
					if(menuItem==null){
						continue;
					}
					menuItem.setVisible(true);
					continue;
				case R.id.item_next:
					menuItem = menu.add(1, tmpMenuId, counter++,
							"");
					menuItem.setIcon(R.drawable.action_next);
					break;
				default:
					continue;
				}
			
			MenuItemCompat.setShowAsAction(menuItem,
					MenuItem.SHOW_AS_ACTION_ALWAYS);
				
			}
		
		} catch (Exception exception) {
			FileLogger.logException("onPrepareOptionsMenu", exception,
					this.getClass().getSimpleName());
		}
	}
	
	/**
	 * Call order matters. The footer menu must be inflated before the one-click submenu is looked
	 * up and before addFooterMenuItems reveals items. The header menu must be inflated before
	 * addHeaderMenuItems and the search view lookup. Footer clicks go only to
	 * onHeaderMenuItemClicked, while header clicks fall back to handleMenuItem.
	 */
	public void configureToolbars(boolean showFooter, boolean showOneClickMenu,boolean showGroupCreate,boolean showAbout, boolean showSearch, int[] footerItems,int[]headerItems,String title) {
		this.title=title;
		if(showFooter==true){
			footerToolbar=(Toolbar)findViewById(R.id.toolbar_footer);
			footerToolbar.inflateMenu(R.menu.menu_toolbar_footer);
			if (showOneClickMenu == true) {
				SubMenu menu = footerToolbar.getMenu().findItem(R.id.item_one_click)
						.getSubMenu();
				setupMenu(menu);
			}
			addFooterMenuItems(footerToolbar.getMenu(),footerItems);
			footerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
				@Override
				public boolean onSafeMenuItemClick(
						MenuItem menuItem) {
					return onHeaderMenuItemClicked(menuItem);
				}
			});
		}
		// chat enabled: always show the chat item in the header
		if(AppSettings.getReportDays() == 1){
			// When chat is enabled, id 135 goes at the end of the header ids, so {101, 102}
			// becomes {101, 102, 135}. The header is then built even if the caller passed
			// showGroupCreate false.
			if(headerItems==null || headerItems.length==0)
				headerItems  = new int[]{135};
			else
				headerItems  = appendMenuId(headerItems, 135);
			chatForced=true;
			showGroupCreate = true;
		}
		if(showGroupCreate==true){
			headerToolbar=(Toolbar)findViewById(R.id.toolbar_header);
			headerToolbar.inflateMenu(R.menu.menu_toolbar_header);			
			headerToolbar.setTitle(title);	
			addHeaderMenuItems(headerToolbar.getMenu(), headerItems);
			// Tapping the header toolbar itself shows the status bar for a while.
			headerToolbar.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					toggleStatusBar();						
				}
			});
			headerToolbar.setOnMenuItemClickListener(new DebouncedMenuItemClickListener() {
				@Override
				public boolean onSafeMenuItemClick(
						MenuItem menuItem) {
					
					// The subclass hook gets the first chance; returning false lets the shared
					// about and chat handling run.
					boolean itemHandled=onHeaderMenuItemClicked(menuItem);
					if(itemHandled==false){
						itemHandled=handleMenuItem(menuItem);
					}
					return itemHandled;
				}

			});
			if(showSearch==true){
				// Needs the item_search entry in the header menu resource to carry a SearchView
				// action view.
				SearchView searchView = (SearchView) MenuItemCompat.getActionView(headerToolbar.getMenu().findItem(R.id.item_search));
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {							
					
					@Override
					public boolean onQueryTextSubmit(String query) {
						// Returning false leaves submit handling to the SearchView default; each
						// text change is already forwarded to onQueryChanged.
						return false;
					}					
					@Override
					public boolean onQueryTextChange(String newText) {
						onQueryChanged(newText);
						return false;
					}
				});					
			}
		}	
	}	
	
	/**
	 * Handles the ids shared by all screens and returns false for any other id, so the header
	 * listener can report the click as unhandled.
	 */
	public boolean handleMenuItem(MenuItem menuItem) {
		boolean result=true;
		switch(menuItem.getItemId()){
		case R.id.item_about:
							try {
								// Reads this package's versionName; if the lookup or dialog
								// throws, the exception is dropped and no dialog appears.
								PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
							      String version = pInfo.versionName;				
								AppUtils.showAlertDialog(XnappBaseFragmentActivity.this, "About", "Version:"+version);
							} catch (Exception e) {
							}
							
					break;		
		case 135:
							// The chat header item opens the chat tab list screen.
							Intent intent=new Intent(this,ChatTabList.class);
							startActivity(intent);
					break;					
		default:
			result=false;
		
		}
		return result;
	}
	
	/**
	 * Default hook that claims no click; subclasses override it and return true for the ids they
	 * handle.
	 */
	public boolean onHeaderMenuItemClicked(MenuItem menuItem){
			boolean itemHandled = false;
			return itemHandled;
	}
	
	/**
	 * Action string used both for the receiver's IntentFilter and for the check inside onReceive.
	 */
	public static final String BROADCAST_ACTION = "GroupCreate";
	/**
	 * Created in onCreate; dispatchTouchEvent and onTouchEvent feed every touch into it.
	 */
	public GestureDetector gestureDetector;
	/**
	 * Static, so one flag is shared by every instance of this class and its subclasses; it keeps
	 * onResume from registering twice and onPause from unregistering when nothing is registered.
	 */
	public static boolean receiverRegistered=false;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children still get the event first, but the return value comes from the gesture
		// detector, not from the view hierarchy.
		super.dispatchTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}
	
	public void onSwipeLeft(){
		// default implementation
	}

	public void onSwipeRight(){
		// default implementation
	}

	/**
	 * Returns a new array one longer with newId last; the passed array is not changed.
	 */
	public int[] appendMenuId(int[] menuIds, int newId){

		menuIds = Arrays.copyOf(menuIds, menuIds.length+1);
		menuIds[menuIds.length-1] = newId;

		return menuIds;
	}

	 // shows the status bar for a while, then goes back to full screen
	 public void toggleStatusBar() {
	        try {
	        	// Forcing not-full-screen and clearing full-screen makes the status bar appear.
	        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	            final Timer statusBarTimer = new Timer();
	            statusBarTimer.schedule(new TimerTask() {

	                @Override
	                public void run() {
	                	// Cancelling inside the task ends the timer's background thread after its
	                	// single run.
	                	statusBarTimer.cancel();
	                	// TimerTask runs on the timer's thread, so the window flags are switched
	                	// back to full screen on the UI thread. The delay passed to schedule is in
	                	// milliseconds.
	                	runOnUiThread(new Runnable() {

	        				@Override
	        				public void run() {
	               		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	               		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	        				}
	                	});
	                }
	            }, AppConstants.statusBarDelay);
	        } catch (Exception exception) {
				FileLogger.logException("onToggleStatusbar", exception,
						this.getClass().getSimpleName());
	           
	        }
	    }

	 public void onChatUpdated(){
		 
	 }

	/**
	 * Re-applies the app language after a configuration change such as rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppUtils.setLanguage(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested, and the theme set, before super.onCreate and
		// before any content is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A value of 0 is treated as not yet loaded, so the theme is read once from the
		// "AppConfig" preferences and then cached in the static field.
		if(AppConfig.appTheme==0)
			AppConfig.appTheme=getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getInt("APPTHEME", 0);
		setTheme(AppUtils.getThemeResId(AppConfig.appTheme));

		super.onCreate(savedInstanceState);

		gestureDetector = new GestureDetector(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		chatHelper = new ChatDatabase(this);
		audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);	
	}

	
	
	/**
	 * Handles BROADCAST_ACTION intents while registered. When the MessageStatus extra equals 2, it
	 * sends a delivery ack, toasts the sender and text, alerts the user according to ringer mode
	 * and marks the chat icon as new. Any other status toasts the created group name. Exceptions
	 * from missing extras are logged under "receiver".
	 */
	public BroadcastReceiver groupCreateReceiver=new BroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BROADCAST_ACTION)){
				try {
					
					if(intent.getExtras().getInt("MessageStatus")==2 ){
										
						String strSender=intent.getExtras().getString("Sender");
						String strMessageText=intent.getExtras().getString("Message");
						String group_code=intent.getExtras().getString("GroupCode");
						int messageId=intent.getExtras().getInt("Message_Id");
						int chatStatus=intent.getExtras().getInt("ChatStatus");						
						ChatActivity cActivity=new ChatActivity();
						cActivity.sendDeliveryAck(chatStatus,strSender,messageId, group_code);
						String text="";
						// Messages containing the support email address get the received-file text
						// instead of the sender-and-message text.
						if(strMessageText.contains(AppSettings.getSupportEmail()) ){
							text=""+getString(R.string.Chat_LblText_ReceivedFile)+ " "+ chatHelper.getUserName(strSender);
						}
						else{
							text=""+getString(R.string.Chat_LblText_ReceivedFrom)+ " " +chatHelper.getUserName(strSender) + "\n " +getString(R.string.MenuBtnText_Message)+ ": "+ strMessageText;
						}
						Toast.makeText(XnappBaseFragmentActivity.this, text, Toast.LENGTH_SHORT).show();
						switch (audioManager.getRingerMode()) {
				        case AudioManager.RINGER_MODE_NORMAL:					        
				        		//play ring tone 
				        	  notificationPlayer=MediaPlayer.create(XnappBaseFragmentActivity.this, R.raw.s1);
				        	  notificationPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.reset();
									mp.release();
								}
							});
				        	  notificationPlayer.start();
				            break;
				            
				        
				        case AudioManager.RINGER_MODE_VIBRATE:	
				        	// vibrate for 0.5 sec 
				        	vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
				        	vibrator.vibrate(500);

				            break;
				            
				        case AudioManager.RINGER_MODE_SILENT:
				        	// dont do any thing
				        	 break;				        
				    }
						// Assumes the header holds the chat item 135, which configureToolbars adds
						// whenever chat is enabled.
						headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat_newmsg);	
					}
					else{
							String groupName=intent.getExtras().getString("GroupName");
							Toast.makeText(XnappBaseFragmentActivity.this, "Created group: "+ groupName, Toast.LENGTH_SHORT).show();
					}
					// Only a screen whose configured title equals the chat title gets the
					// onChatUpdated refresh.
					if(getTitleText(XnappBaseFragmentActivity.this).equals(getString(R.string.Chat_Title))){
						onChatUpdated();
					}
				} catch (Exception e) {
					FileLogger.logException("receiver", e,
							getClass().getSimpleName());
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		try {
			// diffAbsY is start minus end, and diffAbsX is end minus start, so a positive diffAbsX
			// means a rightward fling.
			float diffAbsY = event1.getY() - event2.getY();
			float diffAbsX = event2.getX() - event1.getX();
			
			// A horizontal swipe needs vertical drift under 250, horizontal speed of at least 200
			// and horizontal travel of at least 120. For example, from (100,300) to (300,320) at
			// velocityX 500 gives drift 20 and travel 200, so onSwipeRight runs.
			if(Math.abs(diffAbsY) < 250 && Math.abs(velocityX) >= 200 && Math.abs(diffAbsX)>=120){
				if (diffAbsX > 0)
					onSwipeRight();
				else
					onSwipeLeft();
				return true;
			}
			else if(Math.abs(diffAbsX) < 250 && Math.abs(velocityY) >= 200 && Math.abs(diffAbsY)>=120){
				
				return true;
			}
			
		} catch (Exception e) {
			FileLogger.logException("onFling", e,
					this.getClass().getSimpleName());
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters only when chat is enabled and the shared flag says the receiver is
		// registered.
		if (AppSettings.getReportDays() == 1) {
			if (receiverRegistered == true) {
				receiverRegistered = false;
				unregisterReceiver(groupCreateReceiver);
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			
			
			if(AppSettings.getReportDays()==1){
				// Refreshes the chat icon on return, since messages may have been read or received
				// elsewhere.
				if(chatForced==true){
					if(chatHelper.hasUnreadMessage()){
						headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat_newmsg);
					}
					else{
						headerToolbar.getMenu().findItem(135).setIcon(R.drawable.xnapp_chat);
					}
				}
				if(receiverRegistered==false){
					IntentFilter statusIntentFilter = new IntentFilter(
							BROADCAST_ACTION);		
					 // The permission argument limits delivery to senders that hold that broadcast
					 // permission.
					 registerReceiver(groupCreateReceiver, statusIntentFilter,"com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
					 receiverRegistered=true;
				}
			}
		} catch (Exception exception) {
			FileLogger.logException("onResume", exception, this.getClass()
					.getSimpleName());

		}
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Always reports the touch as consumed, whatever the detector decided.
		return true;
	}
	}
