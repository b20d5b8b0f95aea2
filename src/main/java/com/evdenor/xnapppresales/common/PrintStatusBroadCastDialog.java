/*
 * Shows a message, passed in the intent extra "Message", in an alert that only its OK button can
 * close. On OK it deletes the file named by AppConstants.pendingFileName under
 * AppConstants.storageDir, clears that name only when the file was there, and then finishes the
 * activity.
 */
package com.evdenor.xnapppresales.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.util.AppConstants;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.io.File;

public class PrintStatusBroadCastDialog extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			String message = this.getIntent().getStringExtra("Message");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setCancelable(false).setPositiveButton(this.getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// An empty name skips the delete, and a name whose file is already gone is
					// kept as it is.
					if (AppConstants.pendingFileName.length() > 0) {
						File oldFile = new File(AppConstants.storageDir + "/" + AppConstants.pendingFileName);
						if (oldFile.exists()) {
							oldFile.delete();
							AppConstants.pendingFileName = "";
						}
					}

					dialog.cancel();
					PrintStatusBroadCastDialog.this.finish();
				}
			});

			builder.create().show();
		} catch (Exception ex) {
			FileLogger.logException("oncreate", ex, PrintStatusBroadCastDialog.class.getSimpleName());
		}
	}
}
