/*
 * Reads and writes rows of the RtAssetResponse table for one asset. Each written row is built from
 * the current route, visit and customer keys, a timestamp, and the non-empty answers of a list of
 * form fields. The application object taken from the Context holds the shared database handle. The
 * insert and update methods open, commit and close that handle themselves. The read method uses
 * the handle without opening or closing it and returns its cursor to the caller.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.model.FormField;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;

public class AssetResponseDao {
    /**
     * Application object cast from the Context's application context; the constructor throws
     * ClassCastException if the application is of another class.
     */
    public XnappPreSalesMain app;

    public AssetResponseDao(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public Cursor getAssetSurveyDetails(int assetID) {
        Cursor cursor = null;
        try {
            // The int id is appended directly, so assetID 7 gives "SELECT * FROM RtAssetResponse
            // WHERE AssetID = 7"; if the query throws, the failure is logged and null is returned.
            String query = "SELECT * FROM RtAssetResponse WHERE "
                    + "AssetID" + " = " + assetID;
            if (!query.equals("")) {
                cursor = app.database.getRecordsWithRawQuery(query, (String[]) null);
            }
        } catch (Exception e) {
            FileLogger.logException("getAssetSurveyDetails", e, AssetResponseDao.class
                    .getSimpleName());
        }
        return cursor;
    }

    /**
     * Inserts the form response for an asset.
     *
     * @param controls the form fields
     * @param assetId the asset id
     */
    public void insertAssetResponse(ArrayList<app.model.FormField> controls, int assetId) {
        ContentValues values;
        try {
            // Opened inside the try so that the finally block closes the handle on every path,
            // including when building the row fails.
            app.database.openDatabase();
            values = new ContentValues();
            // The three session keys come from static getters at call time and are stored as
            // decimal strings, while AssetID is put as an int.
            values.put("RouteKey",
                    Integer.toString(RouteControlDao.getRouteKey()));
            values.put("VisitKey",
                    Integer.toString(DbCstOpControl.getVisitKey()));
            values.put("CustomerID",
                    Integer.toString(CustomerData.getCustomerId()));
            values.put("AssetID", assetId);
            values.put("ResponseDateTime",
                    AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));

            for (app.model.FormField control : controls) {
                // Fields with an empty column name are skipped; a null column name throws, which
                // is logged, and then no row is inserted.
                if (!control.getColumnName().equals("")) {

                    String value = AppUtils.getFieldText(control);

                    // Empty answers are left out of the row, so their columns take the table's
                    // default; a whitespace-only answer passes this check and is stored as the
                    // trimmed text.
                    if (!value.equals("")) {
                        values.put(control.getColumnName(),
                                AppUtils.removeDelimiters(value.trim()));
                    }
                }
            }

            // The commit is reached only if the insert call returns normally; any exception skips
            // it and goes straight to the log and the close.
            app.database.insertRecord(values, "RtAssetResponse", null);
            app.database.commitChanges();
        } catch (Exception e) {
            FileLogger.logException("insertAssetResponse", e,
                    AssetResponseDao.class.getSimpleName());
        } finally {
            app.database.closeDatabase();
        }
    }

    /**
     * Updates the form response for an asset.
     *
     * @param controls the form fields
     * @param id the asset id
     */
    public void updateAssetResponse(ArrayList<FormField> controls, int id) {
        ContentValues values;
        try {
            app.database.openDatabase();
            values = new ContentValues();
            values.put("RouteKey",
                    Integer.toString(RouteControlDao.getRouteKey()));
            values.put("VisitKey",
                    Integer.toString(DbCstOpControl.getVisitKey()));
            values.put("CustomerID",
                    Integer.toString(CustomerData.getCustomerId()));
            values.put("ResponseDateTime",
                    AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));


            // AssetID is not put in the row, so it keeps its value, and columns whose answer is
            // empty keep their stored value rather than being cleared.
            for (FormField control : controls) {
                if (!control.getColumnName().equals("")) {
                    String value = AppUtils.getFieldText(control);

                    if (!value.equals("")) {
                        values.put(control.getColumnName(),
                                AppUtils.removeDelimiters(value.trim()));
                    }
                }
            }

            String baseQuery = " = ";
            // The id is passed through AppUtils.sqlQuoteOrNull before being joined after "AssetID
            // = "; every row carrying that AssetID is updated.
            String condition = "AssetID" + baseQuery
                    + AppUtils.sqlQuoteOrNull(String.valueOf(id));
            app.database.updateRecords(values, "RtAssetResponse", condition,
                    (String[]) null);
            app.database.commitChanges();
        } catch (Exception e) {
            FileLogger.logException("updateResponse", e,
                    AssetResponseDao.class.getSimpleName());
        } finally {
            app.database.closeDatabase();
        }
    }
}
