package app.data;

import android.content.Context;
import android.database.Cursor;

/**
 * The media rows the sync uploads (asset photos, signatures and photos, survey and task images), under the
 * names SyncManager uses for DbCommon's queries and updates.
 */
public class MediaDao extends DbCommon {

    public static Cursor getAssetPhotos(Context context) {
        return getAssetFiles(context);
    }

    public static Cursor getTransactionImages(Context context) {
        return getSignatureFiles(context);
    }

    public static Cursor getSurveyImages(Context context) {
        return getSurveyFiles(context);
    }

    public static Cursor getTaskMedia(Context context) {
        return getTaskResponseFiles(context);
    }

    public static void updateAssetPhotoPath(Context context, int assetId, String url) {
        updateRtAssetVerification(context, assetId, url);
    }

    /** Sets the column (SignaturePath or DigitalPhotoPath) of the transaction's RtOrderComments row. */
    public static void updateTransactionImagePath(Context context, int routeKey, int visitKey, int transactionKey, String url, String column) {
        updateRtOrderComments(context, routeKey, visitKey, transactionKey, url, column);
    }

    public static void updateSurveyResponsePath(Context context, int routeKey, int visitKey, int surveyId, int questionId, String url) {
        updateSurvey(context, routeKey, visitKey, questionId, surveyId, url);
    }

    /** Sets the column (TaskURL or Thumbnail_TaskURL) of the task's RtTaskResponse row. */
    public static void updateTaskMediaPath(Context context, int routeKey, int visitKey, int taskId, String url, String column) {
        updateTaskURL(context, routeKey, visitKey, taskId, url, column);
    }
}
