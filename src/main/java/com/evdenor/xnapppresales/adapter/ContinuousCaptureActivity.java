package com.evdenor.xnapppresales.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import b.c.a.a_2;
import b.c.a.b_2;
import app.util.AppLogger;

import com.google.zxing.ResultPoint;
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
     * One callback serves both onCreate and triggerScan. Each non-null e() gets its own
     * MediaPlayer, which its completion listener resets and releases. The field therefore refers
     * only to the most recent player.
     */
    public a_2 barcodeCallback = new a_2() {
        @Override
        public void a(b_2 result) {
            try{
                if(result.e() != null) {
                    mediaPlayer = MediaPlayer.create(ContinuousCaptureActivity.this, R.raw.s1);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.reset();
                            player.release();
                        }
                    });
                    mediaPlayer.start();
                    // scanMode comes from the intent extra and defaults to 0. Any other value
                    // keeps the screen open and only plays the sound for each result.
                    if (scanMode == 0) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("SCAN_RESULT", result.e());
                        setResult(Activity.RESULT_OK,returnIntent);
                        ContinuousCaptureActivity.this.finish();
                    }
                }
            }catch (Exception ex){
                AppLogger.logException("Exception in Barcode result ", ex, this.getClass().getSimpleName());
            }
        }

        @Override
        public void a(List<ResultPoint> resultPoints) {
        }
    };
    public int scanMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanMode = getIntent().getIntExtra("com.evdenor.xnappresales.INTENT_DATA_SCAN_MODE", 0);
        setContentView(R.layout.continuous_scan);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.a(barcodeCallback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view sees each key first. The activity's default key handling runs only when
        // the view returns false.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and the pause button make the same call, as do onResume and the resume button.
        barcodeView.b();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.c();
    }

    public void pause(View view) {
        barcodeView.b();
    }

    public void resume(View view) {
        barcodeView.c();
    }

    public void triggerScan(View view) {
        barcodeView.b(barcodeCallback);
    }
}
