package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import app.data.AppDataGateway;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** In the visit's asset tracking a scanned asset is verified and surveyed, and an asset's fault reason is kept. */
@RunWith(RobolectricTestRunner.class)
public class AssetTrackingTest {

    @Test
    public void aScannedAssetIsSurveyedAndAFaultReasonIsKept() throws Exception {
        AppRun.installRouteDatabase();
        SQLiteDatabase setup = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        setup.execSQL("INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PricingMode', '1')"); // assets take reason codes
        setup.close();
        AssetTracking tracking = (AssetTracking) VisitSteps.open(VisitSteps.merchandizeMenu(1001), 1);
        assertEquals(2, tracking.assets.size()); // the customer's cooler and rack

        // the cooler's barcode scanned: verified, and its survey opens
        tracking.startBarcodeScan();
        Intent scan = shadowOf(tracking).getNextStartedActivityForResult().intent;
        shadowOf(tracking).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8800000000011"));
        AppRun.idle(300);
        Activity survey = AppRun.next(tracking);
        assertEquals(AppRun.screen(survey), "AssetSurveys", survey.getClass().getSimpleName());
        ((EditText) survey.findViewById(R.id.etAssetResponse1)).setText("Cold and clean");
        ((AssetSurveys) survey).handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertTrue(survey.isFinishing());

        // the rack's fault: a long press, Reason Code, and a reason picked
        ListView list = tracking.assetListView;
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AppRun.idle(200);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 1, 1); // Reason Code
        AppRun.idle(300);
        Activity reasons = AppRun.next(tracking);
        assertEquals("AssetFailureReason", reasons.getClass().getSimpleName());
        ListView reasonList = reasons.findViewById(R.id.listView_NoSales);
        reasonList.performItemClick(null, 0, 0); // Not cooling
        AppRun.idle(300);
        shadowOf(tracking).receiveResult(AppRun.lastIntent, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        AppRun.idle(300);

        try (Cursor c = VisitSteps.query("SELECT AssetID, IsVerified, Barcode, RouteRemark FROM RtAssetVerification WHERE CustomerID = 1001 ORDER BY AssetID")) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1));
            assertEquals("8800000000011", c.getString(2));
            assertTrue(c.moveToNext());
            assertEquals(2, c.getInt(0));
            assertEquals("Not cooling", c.getString(3));
        }
        try (Cursor c = VisitSteps.query("SELECT Response1 FROM RtAssetResponse WHERE AssetID = 1 AND CustomerID = 1001")) {
            assertTrue(c.moveToFirst());
            assertEquals("Cold and clean", c.getString(0));
        }

        // its details
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        AppRun.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Asset Details
        AppRun.idle(300);
        Activity details = AppRun.next(tracking);
        assertEquals("AssetDetailsDescription", details.getClass().getSimpleName());
        assertTrue(AppRun.screen(details), AppRun.screen(details).contains("RACK-01") && AppRun.screen(details).contains("SN-R1"));
    }

    /** A survey form configured with a static label above its answer opens with the answer stored for the asset. */
    @Test
    public void aConfiguredSurveyWithALabelShowsTheStoredAnswer() throws Exception {
        AppRun.installRouteDatabase();
        SQLiteDatabase setup = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        setup.execSQL("INSERT INTO RtXnappUIConfig (FormID, FormCode, ComponentCode, FieldCode, FieldRowNumber, FieldColumnNumber, FieldLayoutNumber,"
                + " FieldType, HasTextLabel, DBFieldName) VALUES (1, 'ASSET_SURVEY', 'ASSET_SURVEY_BODY', '1', 1, 1, 1, 0, '0', NULL),"
                + " (2, 'ASSET_SURVEY', 'ASSET_SURVEY_BODY', '2', 2, 1, 1, 2, '1', 'Response1')"); // a label, then the answer box
        setup.execSQL("INSERT INTO RtAssetResponse (AssetID, CustomerID, Response1) VALUES (1, 1001, 'Cold and clean')");
        setup.close();
        AssetTracking tracking = (AssetTracking) VisitSteps.open(VisitSteps.merchandizeMenu(1001), 1);
        tracking.openAssetSurvey(tracking.assets.get(0));
        AssetSurveysV1 survey = (AssetSurveysV1) AppRun.next(tracking);
        assertEquals("Cold and clean", ((EditText) survey.surveyItems.get(1).getView()).getText().toString());
    }
}
