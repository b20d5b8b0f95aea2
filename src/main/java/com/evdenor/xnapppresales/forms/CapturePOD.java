package com.evdenor.xnapppresales.forms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.SignCapture;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Proof of delivery: the customer signs on the pad. Save writes the signature as a PNG file,
 * records its path as the SignaturePath of the transaction's order comment (RtOrderComments) and
 * returns RESULT_OK with the path under "SignaturePath". Back returns RESULT_CANCELED.
 * Started by the order screens (with the transaction key), the no-sales screen (with the calling
 * screen under callingScreenKey) and the collection summary.
 */
public class CapturePOD extends XnappBaseActivity {

    public static final String callingScreenKey = "com.evdenor.xnapppresales.intentdata.callingscreen";
    public static final String transactionKeyExtra = "com.evdenor.xnapppresales.intentdata.transactionkey";
    public static final String signaturePathExtra = "SignaturePath";

    public SignCapture signPad;
    public int transactionKey = -1;
    public String callingScreen = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_pod);
        setResult(RESULT_CANCELED);
        try {
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");
            transactionKey = getIntent().getIntExtra(transactionKeyExtra, -1);
            String caller = getIntent().getStringExtra(callingScreenKey);
            callingScreen = caller != null ? caller : "";
            ((TextView) findViewById(R.id.txtPODTitle)).setText(getString(R.string.Text_CapturePODTitle));
            signPad = (SignCapture) findViewById(R.id.signCapturePOD);
            ((Button) findViewById(R.id.btnPODClear)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signPad.clear();
                }
            });
            ((Button) findViewById(R.id.btnPODSave)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClicked();
                }
            });
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, CapturePOD.class.getSimpleName());
        }
    }

    public void onSaveClicked() {
        try {
            if (signPad.getSignPointCount() == 0) {
                Toast.makeText(this, getString(R.string.Text_CapturePODEmpty), Toast.LENGTH_LONG).show();
                return;
            }
            String path = saveSignature();
            if (path == null)
                return;
            if (transactionKey != -1) {
                ((XnappPreSalesMain) getApplicationContext()).database.getDatabase().execSQL(
                        "UPDATE RtOrderComments SET SignaturePath = ? WHERE TransactionKey = ?",
                        new Object[]{path, transactionKey});
            }
            setResult(RESULT_OK, getIntent().putExtra(signaturePathExtra, path));
            finish();
        } catch (Exception ex) {
            FileLogger.logException("onSaveClicked", ex, CapturePOD.class.getSimpleName());
        }
    }

    /** Draws the pad on a white bitmap and writes it as PNG; returns the file path, or null. */
    public final String saveSignature() {
        try {
            File folder = new File(getFilesDir(), "Signature");
            if (!folder.exists())
                folder.mkdirs();
            String name = "POD_" + (callingScreen.length() > 0 ? callingScreen + "_" : "")
                    + transactionKey + "_" + System.currentTimeMillis() + ".png";
            File file = new File(folder, name);
            int width = Math.max(signPad.getWidth(), 1), height = Math.max(signPad.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            signPad.draw(canvas);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception ex) {
            FileLogger.logException("saveSignature", ex, CapturePOD.class.getSimpleName());
            return null;
        }
    }
}
