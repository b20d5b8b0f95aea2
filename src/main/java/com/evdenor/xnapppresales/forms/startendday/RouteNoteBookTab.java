/*
 * Hosts five notebook pages as tabs of a TabActivity. Each tab launches RouteNoteBookActivity with
 * its own page id from 0 to 4, so each tab edits its own stored note. Touch events go through the
 * normal dispatch and also to a gesture detector; a rightward horizontal fling closes the screen,
 * and so does the back key. The window starts full screen, and onToggleStatusbar shows the status
 * bar for a delay and then hides it again.
 */
package com.evdenor.xnapppresales.forms.startendday;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

public class RouteNoteBookTab extends TabActivity implements GestureDetector.OnGestureListener {

    public Menu menu;
    public GestureDetector gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        // super runs first so that tabs and editors still get the event. The return value comes
        // from the gesture detector, so the event counts as consumed only when the detector
        // handles it.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language after a configuration change, such as rotation.
        AppUtils.setLanguage(this);

        if(menu!=null){
            menu.close();
            menu.clear();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android does not accept window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.route_note_book_tab);

        TabHost tabHost = getTabHost();  // The activity TabHost

        Intent intent = null;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
                                 
        //############### TAB - 1 ###############

        //Initialize a Intent
        intent = new Intent().setClass(this, RouteNoteBookActivity.class);

        // This id becomes the preference suffix in RouteNoteBookActivity. Changing the ids changes
        // which stored note each tab shows.
        intent.putExtra(RouteNoteBookActivity.paramIdKey, 0);

        // Initialize a TabSpec for each tab and add it to the TabHost
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_1)).setIndicator(getString(R.string.LblText_1))
                    .setContent(intent));
        
        //############### TAB - 2 ###############
        
        //Initialize a Intent
        intent = new Intent().setClass(this, RouteNoteBookActivity.class);

        intent.putExtra(RouteNoteBookActivity.paramIdKey, 1);

        // Initialize a TabSpec for each tab and add it to the TabHost
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_2)).setIndicator(getString(R.string.LblText_2))
                    .setContent(intent));
        
        //############### TAB - 3 ###############
        
        //Initialize a Intent
        intent = new Intent().setClass(this, RouteNoteBookActivity.class);

        intent.putExtra(RouteNoteBookActivity.paramIdKey, 2);

        // Initialize a TabSpec for each tab and add it to the TabHost
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_3)).setIndicator(getString(R.string.LblText_3))
                    .setContent(intent));
        
        //############### TAB - 4 ###############
        
        //Initialize a Intent
        intent = new Intent().setClass(this, RouteNoteBookActivity.class);

        intent.putExtra(RouteNoteBookActivity.paramIdKey, 3);

        // Initialize a TabSpec for each tab and add it to the TabHost
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_4)).setIndicator(getString(R.string.LblText_4))
                    .setContent(intent));

        //############### TAB - 5 ###############
        
        //Initialize a Intent
        intent = new Intent().setClass(this, RouteNoteBookActivity.class);

        intent.putExtra(RouteNoteBookActivity.paramIdKey, 4);

        // Initialize a TabSpec for each tab and add it to the TabHost
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.LblText_5)).setIndicator(getString(R.string.LblText_5))
                    .setContent(intent));

        tabHost.setCurrentTab(0);

        // Full screen is set and FORCE_NOT_FULLSCREEN cleared, so the two flags do not conflict.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        gestureDetector = new GestureDetector(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
	return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
    	// diffX is positive when the finger moved right, and diffY when it moved up.
    	float diffX = e2.getX() - e1.getX();
    	float diffY = e1.getY() - e2.getY();

    	// A horizontal fling needs vertical drift under 250 px, horizontal speed of at least 200
    	// and distance of at least 120. Moving from x=100 to x=300 with 40 px of drift at 500 px/s
    	// passes and closes the screen. A left fling is consumed but does nothing.
    	if((Math.abs(diffY) < 250) && (Math.abs(velocityX) >= 200) && (Math.abs(diffX) >= 120))
    	{
    	    if(diffX > 0){
    		this.finish();
    	    }

    		return true;
    	}
    	else if((Math.abs(diffX) < 250) && (Math.abs(velocityY) >= 200) && (Math.abs(diffY) >= 120))
    	{
    		// Vertical flings are consumed with no action.
    		return true;
    	}
        }
        catch(Exception ex)
        {
            FileLogger.logException("onFling",ex,RouteNoteBookTab.class.getSimpleName());
        }

		return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen only on the first press, not on repeats. All other keys return
        // false without calling super.
        if (((keyCode == KeyEvent.KEYCODE_BACK)) && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return false;
    }

    public void onToggleStatusbar(View v) {
			// Shows the status bar, then the posted task restores full screen after
			// AppConstants.statusBarDelay milliseconds.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			new Handler().postDelayed(new Runnable(){
			    @Override
			    public void run() {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			    }
			}, AppConstants.statusBarDelay);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	gestureDetector.onTouchEvent(event);
	// Always true, so every touch that reaches the activity counts as consumed.
	return true;
    }
}
