/*
 * Drains a database queue of outgoing messages through a RoutedPublisher, on a thread whose loop
 * never ends. Each pass reads one queued row (id, text, routing key) and publishes it while
 * holding the application's sessionLock. The row is deleted once the publisher reports success;
 * otherwise the thread sleeps 10 seconds and tries again. getInstance keeps a single thread but
 * replaces the static database helper on every call.
 */
package app.background;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.data.OutgoingMsgDb;
import app.messaging.RoutedPublisher;
import app.util.AppLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class OutgoingMessageThread extends Thread {

    public static OutgoingMessageThread instance;
    public RoutedPublisher sender;
    public XnappPreSalesMain app;
    public static OutgoingMsgDb dbHelper;
    /**
     * The sender and context matter only on the first call; later calls return the existing
     * thread, which keeps the first sender.
     */
    public static OutgoingMessageThread getInstance(RoutedPublisher mSender , Context context) {
        if (instance == null) {
            instance = new OutgoingMessageThread(mSender,context);
        }
        dbHelper=new OutgoingMsgDb(context);
        return instance;
    }

    public OutgoingMessageThread(RoutedPublisher mSender , Context con) {
        sender = mSender;
        app=(XnappPreSalesMain)con.getApplicationContext();
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (sender != null) {
                    // A null cursor, an empty cursor, a null sender and a failed publish all lead
                    // to the same 10-second pause.
                    Cursor dbCursor = dbHelper.getFirstOutgoingMsg();
                    if (dbCursor != null) {
                        if (dbCursor.moveToFirst()) {
                            boolean isSent = false;
                            int msgId=dbCursor.getInt(dbCursor.getColumnIndex("MSGID"));
                            String message=dbCursor.getString(dbCursor.getColumnIndex("OUTGOINGMSG"));
                            String routingKey =dbCursor.getString(dbCursor.getColumnIndex("ROUTINGKEY"));
                            try {
                                try {
                                    // sessionLock keeps the publish from overlapping other users
                                    // of that lock. A publish exception is printed and leaves
                                    // isSent false, so the row stays queued.
                                    app.sessionLock.lock();
                                    isSent = sender.publishText(message,routingKey,null);
                                    Log.i("rabbitmq","rabbitmq response :"+isSent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } finally {
                                if (app.sessionLock.isLocked()) {
                                    app.sessionLock.unlock();
                                }
                            }
                            // The row is deleted only after a confirmed send, so a message is
                            // retried until the publisher returns true.
                            if (isSent) {
                                AppLogger.logWithTag("Tracking Msg Sent " + message, "DbCommon");
                                dbHelper.deleteOutgoingMsg(msgId);
                            } else {
                                Thread.sleep(10000);
                            }
                        } else {
                            Thread.sleep(10000);
                        }
                        dbCursor.close();
                    } else {
                        Thread.sleep(10000);
                    }
                }else{
                    Thread.sleep(10000);
                }
            } catch (InterruptedException e) {
                // An interrupt is printed and ignored, and the loop goes on.
                e.printStackTrace();
            } catch (Exception e) {
                // Any other exception pauses 10 seconds so a lasting error does not spin the loop.
                e.printStackTrace();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }
}
