/*
 * Stand-in for the barcode scanner view (com.journeyapps.barcodescanner.DecoratedBarcodeView) in
 * the shape the app's build calls it (obfuscated member names); the served library names its
 * members otherwise. There is no camera here: the view is a plain frame that shows its state and
 * keeps the callback it is given; no barcode is decoded.
 *   a(callback): decode continuously;  b(callback): decode once;  b(): pause;  c(): resume.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import b.c.a.a_2;

public class DecoratedBarcodeView extends FrameLayout {

    private final TextView status;
    private a_2 callback;
    private boolean continuous;
    private boolean paused = true;

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        status = new TextView(context);
        addView(status);
        showState();
    }

    private void showState() {
        status.setText((paused ? "Scanner paused" : "Scanner running")
                + (callback == null ? "" : continuous ? " (continuous)" : " (single)"));
    }

    public void a(a_2 callback) {
        this.callback = callback;
        continuous = true;
        showState();
    }

    public void b(a_2 callback) {
        this.callback = callback;
        continuous = false;
        showState();
    }

    public void b() {
        paused = true;
        showState();
    }

    public void c() {
        paused = false;
        showState();
    }
}
