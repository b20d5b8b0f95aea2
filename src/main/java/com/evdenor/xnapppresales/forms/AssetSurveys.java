package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import app.adapter.DebouncedDialogClickListener;
import app.data.AssetResponseStore;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

/**
 * The asset survey AssetTracking opens when no ASSET_SURVEY_BODY form is customised: the five
 * responses of RtAssetResponse for one asset in this visit, stored through AssetResponseStore.
 * Extras as for AssetSurveysV1: ASSETCODE, ASSETID, BARCODE and SURVEYEDIT (responses already
 * stored, so they are loaded and updated instead of inserted).
 */
public class AssetSurveys extends XnappBaseActivity {

    public String assetCode = "";
    public int assetId = 0;
    public String barcode = "";
    public boolean surveyEdit = false;

    public EditText[] responseInputs = new EditText[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
                return;
            }
            setContentView(R.layout.asset_surveys);

            setupToolbars(true, false, true, false, false,
                    new int[]{R.id.item_next}, null,
                    getString(R.string.TitleText_Asset));

            Bundle extras = getIntent().getExtras();
            assetCode = extras.getString("ASSETCODE");
            assetId = extras.getInt("ASSETID");
            surveyEdit = extras.getBoolean("SURVEYEDIT");
            barcode = extras.getString("BARCODE");

            TextView assetCodeView = findViewById(R.id.tvSurveyAssetCode);
            String header = AppUtils.trimNonNull(assetCode);
            if (barcode != null && barcode.length() > 0) header += " / " + barcode;
            assetCodeView.setText(header);

            responseInputs[0] = findViewById(R.id.etAssetResponse1);
            responseInputs[1] = findViewById(R.id.etAssetResponse2);
            responseInputs[2] = findViewById(R.id.etAssetResponse3);
            responseInputs[3] = findViewById(R.id.etAssetResponse4);
            responseInputs[4] = findViewById(R.id.etAssetResponse5);

            if (surveyEdit) loadResponses();
        } catch (Exception e) {
            FileLogger.logException("onCreate", e, AssetSurveys.class.getSimpleName());
        }
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.item_next) {
            saveResponses();
            return true;
        }
        return false;
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onSwipeLeft() {
        saveResponses();
    }

    /**
     * Fills the fields with the responses stored for this asset in this visit.
     */
    public final void loadResponses() {
        try {
            Cursor cursor = new AssetResponseStore(this).getAssetSurveyDetails(String.valueOf(assetId));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < responseInputs.length; i++) {
                        responseInputs[i].setText(AppUtils.trimNonNull(cursor.getString(cursor.getColumnIndex("Response" + (i + 1)))));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("loadResponses", e, AssetSurveys.class.getSimpleName());
        }
    }

    /**
     * Asks for confirmation, then stores the five responses (update when editing, else insert)
     * and returns RESULT_OK to AssetTracking.
     */
    public void saveResponses() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AssetSurveys.this);
            builder.setTitle(getString(R.string.Msg_Title_Alert));
            builder.setMessage(getString(R.string.Msg_Confirmatory));
            builder.setPositiveButton(getString(R.string.Msg_Yes), new DebouncedDialogClickListener() {
                @Override
                public void onSafeDialogClick(DialogInterface dialog, int which) {
                    AssetResponseStore store = new AssetResponseStore(AssetSurveys.this);
                    AssetResponseStore.AssetResponse response = store.new AssetResponse();
                    response.setAssetId(String.valueOf(assetId));
                    response.setResponse1(responseInputs[0].getText().toString());
                    response.setResponse2(responseInputs[1].getText().toString());
                    response.setResponse3(responseInputs[2].getText().toString());
                    response.setResponse4(responseInputs[3].getText().toString());
                    response.setResponse5(responseInputs[4].getText().toString());
                    response.setResponseDateTime(AppUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                    if (surveyEdit) {
                        store.updateAssetResponse(response);
                    } else {
                        store.saveAssetResponse(response);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.Msg_No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            FileLogger.logException("saveResponses", e, AssetSurveys.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "AssetSurveys - onDestroy");
        super.onDestroy();
    }
}
