/*
 * Fetches the locations stored for a customer within the current route and visit, through a named
 * query filled with the route key, visit key and customer id.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocationRepository {

    public XnappPreSalesMain app;

    /**
     * Sets the context and creates context object to use DBASE class
     *
     * @param context
     */
    public LocationRepository(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /* Description: Retrieve location details based on customer id
        Returns: Cursor that points to Locations details
*/
    public Cursor getLocationsByCustID(int customerId) {
        Map<String, String> paramMap = new LinkedHashMap<>();
        String locationQuery = null;
        Cursor locationCursor = null;

        try {
            paramMap.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
            paramMap.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
            paramMap.put("\\?CustomerID", Integer.toString(customerId));
            locationQuery = app.database.getNamedQuery("clsMerchandizeLocations_GetLocationsByCustID", paramMap);


            // The named query's result is only run when it is non-empty; otherwise, or after a
            // logged exception, the method returns null.
            if (locationQuery != null && !locationQuery.equals("")) {
                locationCursor = app.database.query(locationQuery, null);
            }

        } catch (Exception ex) {
            FileLogger.logException("getLocationsByCustID", ex, LocationRepository.class.getSimpleName());
        }

        // An open cursor the caller must close, or null.
        return locationCursor;
    }


}
