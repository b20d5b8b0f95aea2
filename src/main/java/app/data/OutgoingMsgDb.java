/*
 * Keeps a queue of outgoing messages, each with a routing key, in the RTOUTGOINGMSG table, which
 * the constructor creates if it is absent. Callers add messages, read the first row, and delete a
 * row by its MSGID. Every read and write first calls isOutgoingMsgTableExists. That check is true
 * only when SessionControlStore.getInitialDownload() returns 5 and the table is present; otherwise
 * adds are dropped, deletes do nothing and reads return null.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class OutgoingMsgDb {

    public XnappPreSalesMain app;
    public OutgoingMsgDb(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();

        try {
            // MSGID as INTEGER PRIMARY KEY is SQLite's rowid, so inserts that leave it out get a
            // new ID automatically.
            String sql = "CREATE TABLE IF NOT EXISTS RTOUTGOINGMSG" +
                    " (MSGID INTEGER PRIMARY KEY," +
                    " OUTGOINGMSG TEXT," +
                    " ROUTINGKEY TEXT);";

            app.database.execute(sql);
        }catch (Exception ex){}
    }

    public Cursor getFirstOutgoingMsg(){
        Cursor c = null;

        if(isOutgoingMsgTableExists()) {

            // LIMIT 1 without ORDER BY leaves the choice of row to SQLite. The caller closes the
            // returned cursor.
            String sql = "SELECT MSGID, OUTGOINGMSG, ROUTINGKEY FROM RTOUTGOINGMSG" +
                    " LIMIT 1";

            c = app.database.query(sql, null);
        }

        return c;
    }

    public void deleteOutgoingMsg(int msgID){
        if(isOutgoingMsgTableExists())
            app.database.delete("MSGID = " + msgID, "RTOUTGOINGMSG");
    }

    public void addOutgoingMsg(String outgoingMsg, String routingKey){
        if(isOutgoingMsgTableExists()) {
            ContentValues cv = new ContentValues();
            cv.put("OUTGOINGMSG", outgoingMsg);
            cv.put("ROUTINGKEY", routingKey);

            app.database.insert(cv, "RTOUTGOINGMSG", null);
        }
    }

    public final boolean isOutgoingMsgTableExists(){

        Cursor cursor = null;
        boolean exist = false;
        try {
            int recoveryStatus = SessionControlStore.getInitialDownload();
            if(recoveryStatus == 5) {
                // The count from sqlite_master is 1 only when a table of exactly this name exists.
                String query = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='RTOUTGOINGMSG'";
                cursor = app.database.query(query, null);
                if(cursor != null) {
                    if (cursor.moveToFirst()) {
                        int count = cursor.getInt(0);
                        if (count == 1) {
                            exist = true;
                        }
                    }
                    cursor.close();
                }
            }
        }catch (Exception ex){
            FileLogger.logException("isRTOutGoingMsgExist", ex, ex.getClass().getSimpleName());
        }

        return exist;
    }

}
