/*
 * Runs on the background thread started by ConfirmClickListener, calls
 * DbCommon.resetPreviousLocationQuota for the listener's screen and customer, and sends the
 * returned Message to the screen's handler.
 */
package com.evdenor.xnapppresales.forms.orderrequest;

import app.data.DbCommon;
import app.util.FileLogger;

public class ResultRunnable implements Runnable {
    public final ConfirmClickListener listener;

    public ResultRunnable(ConfirmClickListener c) {
        listener = c;
    }

    @Override
    public void run() {
        FileLogger.writeTaggedLog("Thread started", ResultRunnable.class.getSimpleName(), 5, "TRACE");
        listener.screen.handler.sendMessage(DbCommon.resetPreviousLocationQuota(listener.screen, listener.customerId));
    }
}
