/*
 * Holds the SMTP sending settings in static fields read through static getters; loadSmtpDetails
 * fills them from the first row of RtSMTPMapping. Because the fields are static, values loaded
 * through any instance are seen by every caller until the next load or setter call. An empty table
 * or a failed query leaves all fields unchanged.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class SmtpSettings {

    public XnappPreSalesMain app;
    /**
     * All these fields are null or 0 until a row is loaded.
     */
    public static String emailFrom;
    public static String emailUserName;
    public static String emailPassword;
    public static String serverName;
    public static int port;
    public static int factorySocket;

    public SmtpSettings(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public static String getEmailFrom() {
        return emailFrom;
    }

    public static String getEmailUserName() {
        return emailUserName;
    }

    public static String getEmailPassword() {
        return emailPassword;
    }

    public static String getServerName() {
        return serverName;
    }

    public static int getPort() {
        return port;
    }

    public static int getFactorySocket() {
        return factorySocket;
    }

    public static void setEmailFrom(String emailFrom) {
        SmtpSettings.emailFrom = emailFrom;
    }

    public static void setEmailUserName(String emailUserName) {
        SmtpSettings.emailUserName = emailUserName;
    }

    public static void setEmailPassword(String emailPassword) {
        SmtpSettings.emailPassword = emailPassword;
    }

    public static void setServerName(String serverName) {
        SmtpSettings.serverName = serverName;
    }

    public static void setPort(int port) {
        SmtpSettings.port = port;
    }

    public static void setFactorySocket(int factorySocket) {
        SmtpSettings.factorySocket = factorySocket;
    }

    public void loadSmtpDetails() {
        String sql = "SELECT " +
                "SMTP_EmailFrom, " +
                "SMTP_EmailUserName, " +
                "SMTP_EmailPassword, " +
                "SMTP_ServerName, " +
                "SMTP_Port, " +
                "SMTP_FactorySocket, " +
                "SMTP_EmailPasswordPlain " +
                "FROM RtSMTPMapping";
        Cursor cursor = null;
        try {
            // Only the first row is applied; any further rows in RtSMTPMapping are ignored.
            cursor = app.database.query(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Values are applied in this order, so an exception partway through leaves the
                    // earlier fields updated and the later ones at their old values.
                    setEmailFrom(cursor.getString(cursor.getColumnIndex("SMTP_EmailFrom")));
                    setEmailUserName(cursor.getString(cursor.getColumnIndex("SMTP_EmailUserName")));

                    // only the plain-text password column is used
                    String egtEmailPassword = cursor.getString(cursor.getColumnIndex("SMTP_EmailPasswordPlain"));
                    // An empty or null plain password leaves the earlier password in place
                    // instead of clearing it.
                    if (egtEmailPassword != null && !egtEmailPassword.isEmpty()) {
                        setEmailPassword(egtEmailPassword);
                    }
                    setServerName(cursor.getString(cursor.getColumnIndex("SMTP_ServerName")));
                    // Port and FactorySocket are read as ints, so a NULL column comes back as 0.
                    setPort(cursor.getInt(cursor.getColumnIndex("SMTP_Port")));
                    setFactorySocket(cursor.getInt(cursor.getColumnIndex("SMTP_FactorySocket")));
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getSMTPDetails", ex, this.getClass().getSimpleName());
        } finally {
            // The cursor is closed on every path, including after a logged exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
