/*
 * When this broadcast arrives, starts the initial download from SessionControlStore, but only if
 * the application's busy flag is set.
 */
package com.evdenor.xnapppresales.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.SessionControlStore;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class AutoFullDownloadSync extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context must be an XnappPreSalesMain, or this cast throws.
        if (((XnappPreSalesMain) context.getApplicationContext()).busy) {
            SessionControlStore.getInitialDownload();
        }
    }
}
