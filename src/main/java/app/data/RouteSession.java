package app.data;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current route under the name many screens import: RouteControlDao holds it (loaded from RtRouteControl);
 * the members below are the other names the callers use.
 */
public class RouteSession extends RouteControlDao {

    public RouteSession(Context context) {
        super(context);
    }

    /** The route's order mode: its route type (6 is the delivery route). */
    public static byte getOrderMode() {
        return getRouteType();
    }

    /** The device's date and time, as the transactions store it (yyyy-MM-dd HH:mm:ss). */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
