/*
 * Shows one task photo scaled to the screen and lets the user retake it. The path and task id come
 * from the launching intent, under the keys that TaskBase.openImagePopUp sets. Each onResume
 * decodes the image on a worker thread behind a progress dialog, then posts the result to the UI
 * thread. Because of this, a photo just taken is shown after the camera returns. Retaking asks for
 * the camera permission and writes to the same route, customer and task based file name, replacing
 * the photo.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import app.data.CustomerData;
import app.data.RouteControlDao;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.io.File;

public class TaskImagePopUp extends XnappBaseActivity {

    public ImageView imageView;
    public String imagePath;
    public int taskId;
    public static String imagePathKey = "imagepath";
    public Bitmap bitmap = null;
    /**
     * Created during construction on the main thread, so runnables posted to it touch views on
     * that thread.
     */
    public Handler handler = new Handler();
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_image_pop_up);
        // Reads the path with the same key TaskBase uses; the launching intent must carry extras.
        imagePath = getIntent().getExtras().getString(imagePathKey);
        // Defaults to 0 when the extra is absent, and that 0 then appears in the capture file
        // name.
        taskId = getIntent().getIntExtra("TaskId", 0);
        imageView = (ImageView) findViewById(R.id.imageViewTask);

    }

    /**
     * Uses the display's width and height as the target size when loading the file at imagePath.
     */
    public final Bitmap decodeScaledBitmap() {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        Bitmap bitmap = AppUtils.loadScaledBitmap(imagePath, screenWidth, screenHeight);
        return bitmap;
    }

    /**
     * The progress dialog is indeterminate and cannot be cancelled, so it stays until the worker
     * posts back. The decode runs off the UI thread, while dismissing the dialog and setting the
     * bitmap run on it through the handler.
     */
    public final void loadImageInThread() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(TaskImagePopUp.this, "", "Loading Image", true, false);
            progressDialog = dialog;
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    bitmap = decodeScaledBitmap();

                    try {
                        handler.post(new Runnable() {
                            public void run() {
                                try {
                                    dialog.dismiss();
                                    imageView.setImageBitmap(bitmap);
                                } catch (Exception e) {
                                    FileLogger.logException("loadViewInThread", e, getClass().getSimpleName());
                                }
                            }
                        });

                    } catch (Exception ex) {
                        FileLogger.logException("loadViewInThread Exception in SelectOutlet " +
                                "loadViewInThread Runnable method. ", ex, getClass().getSimpleName());
                    }
                }
            });

            thread.start();
        } catch (Exception e) {
            FileLogger.logException("loadViewInThread", e, TaskImagePopUp.class.getSimpleName());
        }
    }


    /**
     * Click handler from the layout. Request code 2 matches onRequestPermissionsResult, which
     * retries capture once the user grants the permission at the prompt.
     */
    public void onImageCapture(View view) {

        if (CommonMethodsV2.isPermissionGranted(TaskImagePopUp.this, new String[]{Manifest.permission.CAMERA},
                2)) {
            captureImage();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup; every key, back included, returns false without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Targets routeKey_customerId_taskId.jpg in the app's external outbound folder, or under
     * AppConstants.basePath when that folder is unavailable, and launches the camera to write it.
     * Above Lollipop (API 21) the file is shared through the FileProvider with read permission;
     * older versions get a file URI.
     */
    public final void captureImage() {
        File image;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File imgOutcomeFolder = getExternalFilesDir("/Images/Merchandising_OutBound");

            if (imgOutcomeFolder != null && !imgOutcomeFolder.exists()) {
                imgOutcomeFolder.mkdirs();
            }

            if (imgOutcomeFolder != null) {
                image = new File(imgOutcomeFolder.getPath(), RouteControlDao.getRouteKey() + "_" + CustomerData.getCustomerId()
                        + "_" + taskId + ".jpg");
            } else {
                image = new File(AppConstants.basePath + "/Images/Merchandising_OutBound", RouteControlDao.getRouteKey() + "_" +
                        CustomerData.getCustomerId() + "_" + taskId + ".jpg");
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.evdenor.xnappsales.ulca.provider", image));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(image));
            }
            startActivityForResult(intent, 6);

        } catch (Exception ex) {
            FileLogger.logException("startPhotoCapture", ex, TaskImagePopUp.class.getSimpleName());
        }
    }

    /**
     * Runs on first start and again after the camera returns, so the view is reloaded from disk
     * each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadImageInThread();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (grantResults.length > 0 && requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, TaskImagePopUp.class.getName());
        }
    }


}
