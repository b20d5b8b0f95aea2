package com.evdenor.xnapppresales.forms;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.ImageView;

import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

public class SurveyImageDisplay extends XnappBaseActivity {

    public static String imagePathKey = "imagepath";
    public String imagePath;
    public Handler handler = new Handler();
    public ImageView imageView;
    public ProgressDialog progressDialog;
    public Bitmap bitmap = null;

    /**
     * Picks the decode subsampling factor from the bounds in options. The local width holds
     * outHeight and height holds outWidth, so each is compared with the matching requested side.
     * Example: a 4000x3000 image for 1080x1920 gives round(3000/1920)=2 and round(4000/1080)=4, so
     * the result is 2.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outHeight;
        final int height = options.outWidth;
        int inSampleSize = 1;

        if (width > reqHeight || height > reqWidth) {

            // Calculate ratios of width and height to requested width and height
            final int widthRatio = Math.round((float) width / (float) reqHeight);
            final int heightRatio = Math.round((float) height / (float) reqWidth);

            // Choose the smaller ratio as inSampleSize value
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;

    }

    public static Bitmap decodeSampledBitmap(String filepath,
                                             int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
//Set inJustDecodeBounds to true and decode to get the bounds of the Bitmap. This does not decode the image so it is not taking any extra memory.
        options.inJustDecodeBounds = true;
        //Decode file to retrieve the bounds of the bitmap.
        BitmapFactory.decodeFile(filepath, options);
//Calculate the scaled bounds, given our desired width/height and the actual bounds, and save that value in options.inSampleSize.

        options.inSampleSize = computeSampleSize(
                options, reqWidth, reqHeight);
//Reset the inJustDecodeBounds value and really decode this time.
        options.inJustDecodeBounds = false;
        // Decode bitmap with inSampleSize set
        return BitmapFactory.decodeFile(filepath, options);
    }

    public final Bitmap decodeScaledBitmap() {

        Display currentDisplay = getWindowManager().getDefaultDisplay();
        int dw = currentDisplay.getWidth();
        int dh = currentDisplay.getHeight();

        return decodeSampledBitmap(imagePath, dw, dh);
    }

    /**
     * Decodes off the main thread. The handler was created with the activity, so dismissing the
     * dialog and setting the image run on the main thread. This runs on every onResume, so each
     * resume decodes again. A failed decode leaves bitmap null and the view is cleared.
     */
    public final void loadImageInThread() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading Image", true, false);
            progressDialog = dialog;
            Thread th = new Thread(new Runnable() {
                public void run() {

                    bitmap = decodeScaledBitmap();
                    try {
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    dialog.dismiss();
                                    imageView.setImageBitmap(bitmap);
                                } catch (Exception ex) {
                                    AppLogger.logException("loadViewInThread", ex, getClass().getSimpleName());
                                }
                            }

                        });
                    } catch (Exception ex) {
                        AppLogger.logException("loadViewInThread Exception in SelectOutlet loadViewInThread Runnable method. ", ex, getClass().getSimpleName());
                    }
                }

            });
            th.start();
        } catch (Exception ex) {
            AppLogger.logException("loadViewInThread", ex, SurveyImageDisplay.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.surveyimagelayout);
        // The starting intent must carry extras holding the path under imagePathKey.
        imagePath = getIntent().getExtras().getString(imagePathKey);
        imageView = (ImageView) findViewById(R.id.imageViewSurvey);
    }

    @Override
    public void onDestroy() {

        AppUtils.clearDestroyedActivity(this, "SurveyImageDisplay - onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning false even after finishing reports the key as not consumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            loadImageInThread();
            AppUtils.setLanguage(this);
        } catch (Exception ex) {
            AppLogger.logException("onResume", ex, SurveyImageDisplay.class.getSimpleName());
        }
    }
}
