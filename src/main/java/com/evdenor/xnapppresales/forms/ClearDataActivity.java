/*
 * Lets the user clear the database, logs or app data, or replace the database with a file from
 * external storage. On opening, a non-cancelable progress dialog shows while a background thread
 * asks SyncManager for a clear status. The handler then turns that status into clearMode on the UI
 * thread. clearMode decides which checkboxes are shown or pre-checked, and which actions the Done
 * confirmation is allowed to run. Mode 0 shows an alert and closes the screen. Each delete helper
 * shows a toast with its result, and several also finish the screen or start another activity.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.AppDataGateway;
import app.data.RouteSession;
import app.presales.sync.SyncManager;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.IOException;

/**
 * ClearDataActivity: Clears the database, logs or application data,
 * or copies a database from external storage.
 */
public class ClearDataActivity extends XnappBaseActivity {
	/**
	 * Application object. Its database field is replaced after a database copy.
	 */
	public XnappPreSalesMain appContext;
	/**
	 * chkUpdateDb is exclusive with the other three boxes, as enforced in initViews.
	 */
	public CheckBox chkDb, chkLogs, chkData,chkUpdateDb;
	
	/**
	 * Written by the background thread and read by the handler runnable on the UI thread.
	 */
	public String sClearStatus = "";
	/**
	 * Created when the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread.
	 */
	public Handler handler = new Handler();
	public ProgressDialog pd;
	/**
	 * Clear mode from 0 to 3, default 0. If the status check fails, it stays 0, but
	 * proceedToClearData is not called.
	 */
	public int clearMode = 0;
	/**
	 * Set true only by deleteAppData, and only when the app data directory exists.
	 */
	public boolean isAppDataDeleted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.clear_data);
			setupToolbars(true, false, true, false,false,new int[]{R.id.item_done},null,getString(R.string.TitleText_ClearData));
			initViews();
			checkClearAppDataStatus();
		} catch (Exception e) {
			AppLogger.logException("onCreate", e,ClearDataActivity.class.getSimpleName());
		}
	}
	
	public final void initViews() {
		try {
			appContext = (XnappPreSalesMain) getApplicationContext();
			chkDb = (CheckBox) findViewById(R.id.checkBoxDB);
			chkLogs = (CheckBox) findViewById(R.id.checkBoxLogs);
			chkData = (CheckBox) findViewById(R.id.checkBoxData);
			chkUpdateDb = (CheckBox) findViewById(R.id.checkBoxUpdateDB);
			
			// Checking Update DB unchecks and locks the database and logs boxes, and unchecks the
			// data box. Unchecking it unlocks them. The data box's clickability always follows the
			// inverse of Update DB.
			chkUpdateDb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(chkUpdateDb.isChecked()){
						chkDb.setChecked(false);
						chkDb.setClickable(false);
						chkLogs.setChecked(false);
						chkLogs.setClickable(false);
						chkData.setChecked(false);
					}else{
						chkDb.setClickable(true);
						chkLogs.setClickable(true);
					}
					chkData.setClickable(!chkUpdateDb.isChecked());
				}
			});
		} catch (Exception e) {
			AppLogger.logException("initialize", e,ClearDataActivity.class.getSimpleName());
		}
	}
	
	
	public void checkClearAppDataStatus(){
		try{
			// Indeterminate and non-cancelable, so the user waits for the network check to finish.
			pd = ProgressDialog.show(this, "", getString(R.string.Msg_Checking_AppClearStatus), true, false);
			Thread run = new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try {
	            	// The network status call runs on this worker thread, not on the UI thread.
	            	SyncManager sMgr = new SyncManager(ClearDataActivity.this,AppConfig.webServiceUrlBase,AppConfig.webServiceUrlDefault,AppConfig.webServiceUrl);
	            	sClearStatus = sMgr.checkClearAppDataStatus();
	            	handler.post(new Runnable() 
	            	{
	            		@Override
	            		public void run() 
	            		{
	            			try {
	            				pd.dismiss();
	            				// A status of -1 becomes mode 0, and "2" becomes mode 2. A
	            				// non-numeric status throws here after the dialog is dismissed, so
	            				// the exception is logged and the checkbox setup is skipped.
	            				clearMode = (Integer.parseInt(sClearStatus)==-1)?0:Integer.parseInt(sClearStatus);
	            				proceedToClearData();
	            				
	    				} catch (Exception e) {
	    					AppLogger.logException("CheckClearAppDataStatus-> Handler Exception", e,getClass().getSimpleName());
	    				}
	            		}
	            	});
	            	
	            	
	            	} catch (Exception e) {
	    				AppLogger.logException("CheckClearAppDataStatus->RunMethod Exception", e,getClass().getSimpleName());
	    				// On failure, the progress dialog is still dismissed on the UI thread.
	    				handler.post(new Runnable() {
	    					@Override
	    					public void run() {
	    						if (pd != null && pd.isShowing()) {
	    							pd.dismiss();
	    						}
	    					}
	    				});
	    			}
	            }
			});
			run.start();
		}catch(Exception e){
			AppLogger.logException("CheckClearAppDataStatus", e,ClearDataActivity.class.getSimpleName());
		}
		
	}
	
	
	public final void proceedToClearData(){
		try{
		
			// Mode 0 means clearing is disabled. The non-cancelable alert's OK button closes the
			// screen.
			if(clearMode==0){
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle(getString(R.string.Msg_Title_Alert));
        		builder.setMessage(getString(R.string.Msg_ClearDataDisable))
        		.setCancelable(false)
        		.setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
        			@Override
        			public void onSafeDialogClick(DialogInterface dialog, int id) {
        				dialog.dismiss();
        				finish();
        			}
        		});
        		AlertDialog alert = builder.create();
        		alert.show();
        	}else if(clearMode==1){
        		chkDb.setChecked(true);
        		chkLogs.setVisibility(View.GONE);
        		chkData.setVisibility(View.GONE);
        		chkUpdateDb.setVisibility(View.GONE);
        	}else if(clearMode==2){
        		chkDb.setChecked(true);
        		chkUpdateDb.setVisibility(View.GONE);
        	}else if(clearMode==3){
        		chkDb.setChecked(true);
        	}
		}catch(Exception e){
			AppLogger.logException("proceedToCleardata", e,ClearDataActivity.class.getSimpleName());
		}
		
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_done:
			deleteSelectedData();
			return true;
		}
		return false;
	}

	public final void deleteSelectedData() {
		try {
			// Builds the confirmation text from the checked boxes. For example, with DB and Logs
			// checked, "DB, Logs, " loses its final character and then has " " plus the deleting
			// text appended. If Update DB is checked, the copy message replaces all of this.
			String msg = "";
			if (chkDb.isChecked()) {
				msg += getString(R.string.MsgTxt_DeleteDB) + ", ";
			}
			if (chkLogs.isChecked()) {
				msg += getString(R.string.MsgTxt_DeleteLogs) + ", ";
			}
			if (chkData.isChecked()) {
				msg += getString(R.string.MsgTxt_DeleteAppData) + "  ";
			}
			if(msg.length()>0) msg = msg.substring(0,msg.length()-1) + " " + getString(R.string.MsgTxt_Deleting);
			if(chkUpdateDb.isChecked()){
				msg = getString(R.string.MsgTxt_CopyDB);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Msg_Title_Alert));
			builder.setMessage(msg).setCancelable(true)
					.setPositiveButton(getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
						@Override
						public void onSafeDialogClick(DialogInterface dialog, int id) {
						    // Mode 1 acts only on the database box. Modes 2 and 3 run each checked
						    // action in this order: database, logs, app data, copy. Any other mode
						    // only shows a failure toast.
						    if (clearMode == 1) {
						    	if(chkDb.isChecked()){
                                   AppLogger.logTrace("Deleting DB.");
                                   deleteDatabase();
                                } 
						    }else if (clearMode == 2 || clearMode == 3 ) {
						        
                                if (chkDb.isChecked()) {
                                    AppLogger.logTrace("Deleting DB.");
                                    deleteDatabase();
                                }
                                if (chkLogs.isChecked()) {
                                    AppLogger.logTrace("Deleting Logs.");
                                    deleteLogs();
                                }
                                if (chkData.isChecked()) {
                                    AppLogger.logTrace("Deleting Application Data.");
                                    deleteAppData();
                                }
                                if (chkUpdateDb.isChecked()) {
                                    // Source file at the root of external storage. Its target
                                    // directory is APP_ROOT_PATH/Common.
                                    File externalDBFile = new File(Environment
                            				.getExternalStorageDirectory().getAbsolutePath()
                            				+ "/XnappPresalesDB.s3db");
                                    String currentDBPath = AppConstants.APP_ROOT_PATH
                                            + "/Common";
                                    try {
                                        boolean isCopied = AppUtils.copyDatabase(externalDBFile, currentDBPath);
                                        if (isCopied) {
                                        	// After a successful copy, a new gateway replaces the
                                        	// app's database object and is created and opened
                                        	// before returning to MainMenu.
                                        	appContext.database = new AppDataGateway(ClearDataActivity.this);
											
											appContext.database.createDatabase();
											appContext.database.openDatabase();
                                            AppLogger.logTrace("Copied DB from sdcard.");
                                            Intent intent = new Intent(ClearDataActivity.this, MainMenu.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                    catch (IOException e) {
                                         e.printStackTrace();
                                         Toast.makeText(ClearDataActivity.this, getString(R.string.msg_FailedDelete),
                                                 Toast.LENGTH_SHORT).show();
                                    }
                            }
						    		
                        } else {
                            Toast.makeText(ClearDataActivity.this, getString(R.string.msg_FailedDelete),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every branch, so the dialog closes and the screen finishes
                        // even when a helper has already finished it or started another activity.
                        dialog.dismiss();
						ClearDataActivity.this.finish();
						
					}

				});
			AlertDialog alertDialogConfirmClear = builder.create();
			alertDialogConfirmClear.show();
			
		} catch (Exception e) {
			AppLogger.logException("btnDone", e,ClearDataActivity.class.getSimpleName());
		}
	}
	
	public final void deleteLogs() {
        try {
            // The Logs directory is removed together with everything inside it.
            String PATH_TO_DELETE = AppConstants.APP_ROOT_PATH + "/Logs/";
            File directory = new File(PATH_TO_DELETE);
            boolean isDeleted=deleteRecursive(directory);
            if (isDeleted){
                Toast.makeText(ClearDataActivity.this,
                        getString(R.string.msg_SuccessfullyDeleted) + " " + getString(R.string.MsgTxt_DeleteLogs),
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ClearDataActivity.this, getString(R.string.msg_FailedDelete) + " " +getString(R.string.MsgTxt_DeleteLogs),
                        Toast.LENGTH_SHORT).show();
            }
            // The screen finishes whether or not the delete succeeded.
            finish();
        } catch (Exception e) {
            AppLogger.logException("deleteLogs", e,ClearDataActivity.class.getSimpleName());
        }
    }
	
	public final void deleteDatabase() {
        try {

            String dbName = "XnappPresalesDB.s3db";
            // The database directory is the parent of the gateway's database file. The fixed file
            // name is deleted there.
            File dir = AppDataGateway.getDatabaseFile(this).getParentFile();
            
            File file = new File(dir, dbName);
            if (file.delete()) {
                 Toast.makeText(ClearDataActivity.this,
                         getString(R.string.msg_SuccessfullyDeleted) + " " +getString(R.string.MsgTxt_DeleteDB),
                        Toast.LENGTH_SHORT).show();
                 // After a successful delete, the route key is reset to 0 and the app returns to
                 // MainMenu.
                 RouteSession.routeKey = 0;
                 Intent i = new Intent(this, MainMenu.class);
                 startActivity(i);
                 finish();
            } else {
                 Toast.makeText(ClearDataActivity.this, getString(R.string.msg_FailedDelete) + " " +getString(R.string.MsgTxt_DeleteDB),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppLogger.logException("deleteDb", e,ClearDataActivity.class.getSimpleName());
        }
    }
	
	public final void deleteAppData() {
        try {
            // The parent of the cache directory is the app's data directory. Each of its children
            // is deleted, and the per-child results are ignored.
            String PATH_TO_DELETE = getCacheDir().getParent();
            File directory = new File(PATH_TO_DELETE);
            if (directory.exists()) {
                String[] children = directory.list();
                for (String child : children) {
                    File childFile = new File(directory, child);
                    deleteRecursive(childFile);
                }
                // Set whenever the directory exists, even if some children failed to delete.
                isAppDataDeleted = true;
            }
           if(isAppDataDeleted){
                 Toast.makeText(ClearDataActivity.this,
                        getString(R.string.msg_SuccessfullyDeleted) + " " +getString(R.string.MsgTxt_DeleteAppData),
                    Toast.LENGTH_SHORT).show();
                  
                 // Relaunches the app through its launch intent with FLAG_ACTIVITY_CLEAR_TOP.
                 Intent intent = getBaseContext().getPackageManager()
                 .getLaunchIntentForPackage(getBaseContext().getPackageName());
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);
              }else {
                 Toast.makeText(ClearDataActivity.this, getString(R.string.msg_FailedDelete) + " " +getString(R.string.MsgTxt_DeleteAppData),
                        Toast.LENGTH_SHORT).show();
             }
        
        } catch (Exception e) {
            AppLogger.logException("deleteData", e,ClearDataActivity.class.getSimpleName());
        }
    }

	
	/**
	 * Deletes depth first and stops at the first failure, returning false. A directory is deleted
	 * only after all its children. Null or nonexistent paths return false. For example, Logs
	 * containing sub/b.txt deletes b.txt, then sub, then Logs.
	 */
	public static boolean deleteRecursive(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteRecursive(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	        return dir.delete();
	    } else if(dir!= null && dir.isFile()) {
	        return dir.delete();
	    } else {
	        return false;
	    }
	}
}
