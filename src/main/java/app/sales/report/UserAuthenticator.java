/*
 * Checks a user name, password and user type against the application database and, on a match,
 * keeps the user's expiry date. Callers set the fields first, then call checkUser, then read
 * getExpireDate.
 */
package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class UserAuthenticator {

    public String userName, password;
    public byte userType;
    public String expireDate;
    public XnappPreSalesMain app;

    public UserAuthenticator(Context context) {
        // The cast throws ClassCastException unless the application object is XnappPreSalesMain.
        // Its database runs the lookup.
        app = (XnappPreSalesMain) context.getApplicationContext();
        userType = 0;
        expireDate = "";
    }

    public void setUserType(byte aType)
    {
        userType = aType;
    }

    public void setUserId(int uid)
    {
    }

    public void setExpireDate(String aExpireDate)
    {
        expireDate = aExpireDate;
    }

    /**
     * Returns true only when the named query text exists and returns at least one row. A null or
     * empty query, no rows, or any logged exception gives false.
     */
    public boolean checkUser() {
        boolean res = false;
        Cursor cursor = null;
        LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
        String sQuery;
        try {
            // The user name and password pass through AppUtils.escapeValue before going into the
            // query text. The type goes in as a decimal string.
            mParams.put("\\?UserName", AppUtils.escapeValue(userName));
            mParams.put("\\?UserType", Integer.toString(userType));
            mParams.put("\\?Password", AppUtils.escapeValue(password));

            sQuery = app.database.getQuery("clsUserList_getCheckUser", mParams);

            if (!(sQuery==null) && !sQuery.equals("")) {
                cursor = app.database.rawQuery(sQuery, null);
            }

            if (cursor != null) {
                // Only the first matching row is read.
                if (cursor.moveToFirst()) {
                    // Set Details
                    setUserId(cursor.getInt(cursor.getColumnIndex("UserID")));
                    setExpireDate(cursor.getString(cursor.getColumnIndex("ExpireDate")));

                    res = true;
                }

            }
        } catch (Exception e) {
            FileLogger.logException("getCheckUser", e, this.getClass().getSimpleName());
        } finally {
            // Closing the cursor in finally releases it on both success and failure.
            if (cursor !=null) cursor.close();
        }
        return res;
    }

    public String getExpireDate()
    {
        return expireDate;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
