/*
 * Full-screen landscape camera screen that takes one picture, saves it as a PNG in the app's
 * internal files folder, and finishes with RESULT_OK, or with RESULT_CANCELED if saving failed.
 * The preview surface's callbacks drive the camera: surfaceCreated opens it, surfaceChanged binds
 * it and starts the preview, and surfaceDestroyed stops and releases it. The capture button calls
 * takePicture. pictureCallback decodes the bytes into capturedBitmap and starts run on a new
 * thread. run hands a status code to resultHandler, which closes the progress dialog and the
 * activity on the main thread.
 */
package com.evdenor.xnapppresales.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XnappCamera extends Activity implements SurfaceHolder.Callback, Runnable {
    /**
     * Intent extra key for the file name that run writes to, relative to getFilesDir().
     */
    public static String imagePathExtra = "imagePath";
    public Context appContext;
    /**
     * True only between a successful startPreview and the next stop, so surfaceChanged knows
     * whether a preview must be stopped first.
     */
    public boolean previewRunning = false;
    public SurfaceHolder previewHolder;
    public Camera camera;
    public LayoutInflater layoutInflater = null;
    public Bitmap capturedBitmap;
    public ProgressDialog saveDialog;
    public Menu optionsMenu;
    public String imageFileName;
    public SurfaceView previewView;

    /**
     * Builds a time-stamped file under the "Picture Captured" folder of AppConstants.storageDir,
     * named IMG_ plus the time to the second in yyyy_MM_dd_HHmmss form plus .png. It returns null
     * when the folder is missing and can't be created, and it does not create the file itself.
     */
    public static File createImageFile() {
        String captureDir = AppConstants.storageDir + "/Picture Captured/";
        File storageDir = new File(captureDir);
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".png";
        return new File(storageDir.getPath() + File.separator + imageFileName);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.setLanguage(this);
        if (optionsMenu != null) {
            optionsMenu.close();
            optionsMenu.clear();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.camera_main);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Intent startingIntent = getIntent();
            startingIntent.getStringExtra(imagePathExtra);
            try {
                imageFileName = startingIntent.getStringExtra(imagePathExtra);
            } catch (Exception ex) {
            }
            // A missing or empty extra falls back to a fixed name, so each such capture overwrites
            // the same file.
            if (imageFileName == null || imageFileName.compareTo("") == 0) {
                imageFileName = "cameraScren.png";
            }
            appContext = this;

            this.getWindow().setFormat(PixelFormat.UNKNOWN);

            previewView = findViewById(R.id.camerapreview);
            previewHolder = previewView.getHolder();

            previewHolder.addCallback(this);
            previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            layoutInflater = LayoutInflater.from(getBaseContext());
            View viewControl = layoutInflater.inflate(R.layout.camera_control, null);
            ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            this.addContentView(viewControl, layoutParamsControl);

            ImageButton captureButton = (ImageButton) this.findViewById(R.id.takepicture);
            captureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The camera is null until surfaceCreated has opened it, or after a failed
                    // open, so taps then do nothing.
                    if (camera != null) {
                        camera.takePicture(shutterCallback, rawCallback, pictureCallback);
                    }
                }

            });
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, XnappCamera.class.getSimpleName());
        }
    }

    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };
    public Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // Decodes the picture data on the main thread, then leaves the slow PNG write to
                // run on a worker thread while a non-cancelable progress dialog blocks the screen.
                capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                saveDialog = ProgressDialog.show(appContext, getString(R.string.Msg_Save), getString(R.string.Msg_SavingImage), true, false);
                new Thread(XnappCamera.this).start();
            } catch (Exception ex) {
                FileLogger.logException("onPictureTaken", ex, this.getClass().getSimpleName());
            }
        }

    };

    public void run() {
        try {
            // Writes to the internal files folder, not to createImageFile's folder; a missing file
            // is created and an existing one overwritten.
            File file = new File(getFilesDir(), imageFileName);

            try {// writes the captured image as PNG
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 95 has no effect.
                capturedBitmap.compress(Bitmap.CompressFormat.PNG, 95, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException ex) {
                FileLogger.logException("run", ex, this.getClass().getSimpleName());
                // Code 1 makes the handler finish with RESULT_CANCELED; other exceptions reach the
                // outer catch, which sends the same code.
                resultHandler.sendEmptyMessage(1);
                return;
            }
            // Sent only after the image is written, so the screen closes with RESULT_OK.
            resultHandler.sendEmptyMessage(0);
        } catch (Exception ex) {
            FileLogger.logException("run", ex, XnappCamera.class.getSimpleName());
            resultHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Created with the activity on the main thread, so its messages run there, where the dialog
     * can be dismissed and the activity finished; 0 maps to RESULT_OK and any other code to
     * RESULT_CANCELED.
     */
    public Handler resultHandler = new Handler() {
        public void handleMessage(Message message) {
            try {
                if (saveDialog != null && saveDialog.isShowing())
                    saveDialog.dismiss();
                XnappCamera.this.setResult(message.what == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                XnappCamera.this.finish();
            } catch (Exception ex) {
                FileLogger.logException("handler", ex, this.getClass().getSimpleName());
            }
        }
    };

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // A preview that is already running is stopped before the surface is bound again, as
        // happens when the surface's size or format changes.
        if (previewRunning) {
            camera.stopPreview();
            previewRunning = false;
        }

        if (camera != null) {
            try {
                camera.setPreviewDisplay(previewHolder);
                camera.startPreview();
                previewRunning = true;
            } catch (IOException ex) {
                FileLogger.logException("surfaceChanged", ex, XnappCamera.class.getSimpleName());
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera; a failure is logged and leaves camera null.
            camera = Camera.open();
        } catch (Exception ex) {
            FileLogger.logException("surfaceCreated", ex, XnappCamera.class.getSimpleName());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Stops and releases the camera when the surface goes, so the camera is free again;
            // failures are logged rather than thrown.
            camera.stopPreview();
            camera.release();
            camera = null;
            previewRunning = false;
        } catch (Exception ex) {
            FileLogger.logException("surfaceDestroyed", ex, XnappCamera.class.getSimpleName());
        }
    }

}
