/*
 * Shows a camera barcode scanner. Its view decodes continuously from onCreate, or once per
 * triggerScan call, and both paths feed the same callback. The scan mode is read from the
 * launching intent before the view is set up. In mode 0 the first decoded text goes back to the
 * caller as the SCAN_RESULT extra with RESULT_OK and the screen closes, while any other mode keeps
 * scanning and only sounds a tone. onPause and onResume stop and restart decoding with the
 * activity lifecycle. pause, resume and triggerScan each take a View, the signature used for
 * layout click handlers.
 */
package com.evdenor.xnapppresales.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.util.AppLogger;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.evdenor.xnappsales.ulca.R;

import java.util.List;

/**
 * Continuous barcode scanning screen. Plays a sound for every scanned barcode and, in scan mode 0,
 * returns the first result to the caller.
 */
public class ContinuousCaptureActivity extends Activity {
    public MediaPlayer mediaPlayer;
    public DecoratedBarcodeView barcodeView;

    {
        System.currentTimeMillis();
    }

    /**
     * One callback serves both onCreate and triggerScan. Each non-null getText() gets its own
     * MediaPlayer, which its completion listener resets and releases. The field therefore refers
     * only to the most recent player.
     */
    public BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            try{
                if(result.getText() != null) {
                    mediaPlayer = MediaPlayer.create(ContinuousCaptureActivity.this, R.raw.s1);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.reset();
                            player.release();
                        }
                    });
                    mediaPlayer.start();
                    // scanMode is read when each result arrives, so the value onCreate took from
                    // the intent applies; a nonzero mode leaves the activity open for further
                    // scans.
                    if (scanMode == 0) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("SCAN_RESULT", result.getText());
                        setResult(Activity.RESULT_OK,returnIntent);
                        ContinuousCaptureActivity.this.finish();
                    }
                }
            }catch (Exception ex){
                // A failure here is logged and swallowed, so no result is returned and the view
                // keeps its current decode mode.
                AppLogger.logException("Exception in Barcode result ", ex, this.getClass().getSimpleName());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };
    public int scanMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, so a plain launch returns after the first barcode.
        scanMode = getIntent().getIntExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        setContentView(R.layout.continuous_scan);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        // Every barcode decoded from now on reaches the shared callback until the view is paused
        // or switched to single decoding.
        barcodeView.decodeContinuous(barcodeCallback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only keys it does not handle reach the default
        // activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    public void triggerScan(View view) {
        // Decodes one barcode and then stops, replacing continuous decoding while reusing the same
        // callback.
        barcodeView.decodeSingle(barcodeCallback);
    }
}
