/*
 * Base screen for a merchandising task. It loads a task's instructions and sub-task definitions
 * into static lists, and can refill them from a completed record. It lets the user pick a reason,
 * take or view a photo, and save. The first taskList entry holds the main task's reason (value),
 * photo path (title) and thumbnail path (description), while sub-task entries are matched by
 * sequence. Photos go in the app's external Images/Merchandising_OutBound folder under a route,
 * customer and task based name, so capture, thumbnailing, the popup viewer and saving all point at
 * the same file. loadTaskData must run before the menu actions or saveTask, because they read
 * taskList.get(0).
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.MenuItem;

import app.data.CustomerData;
import app.data.RouteControlDao;
import app.data.TaskDataAccess;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CenterToast;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.LookupItem;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TaskBase extends XnappBaseFragmentActivity {
    /**
     * Static, so every instance and the dialog callbacks share one task; entry 0 is the main task
     * record, and loadTaskData replaces the whole list.
     */
    public static ArrayList<LookupItem> taskList = new ArrayList<>();
    /**
     * currentTaskId selects the task for queries and file names; loadExisting equal to 1 makes
     * loadTaskData also load the previously saved answers.
     */
    public static int currentTaskId, loadExisting;
    public static ArrayList<SubTaskDefinition> subTaskList = new ArrayList<>();
    /**
     * Bundle key for the image path; TaskImagePopUp reads the path back with the same key.
     */
    public static String imagePathKey = "imagepath";
    public Bitmap thumbnailBitmap;
    public File thumbnailFile;

    /**
     * Decodes the photo at basePath + fileName, crops and scales it to a centred 125 by 125
     * thumbnail, rotates it 90 degrees and writes it as JPEG quality 90 in the same folder. For
     * route key R1, customer 42 and task 7 the file is R1_42_7thumbnail.jpg. Its path becomes the
     * main task's description only after the write succeeds; any exception is logged and the
     * description keeps its old value.
     */
    public void saveThumbnail(String basePath, String fileName) {
        try {
            thumbnailBitmap = BitmapFactory.decodeFile(basePath + fileName);
            thumbnailBitmap = ThumbnailUtils.extractThumbnail(thumbnailBitmap, 125, 125);

            String filepath = "/" + RouteControlDao.getRouteKey() + "_" + CustomerData.getCustomerId()
                    + "_" + currentTaskId + "thumbnail.jpg";
            thumbnailFile = new File(basePath, filepath);

            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
            FileOutputStream ImgPath = new FileOutputStream(thumbnailFile);
            try {
                thumbnailBitmap = CommonMethodsV2.rotateBitmap(thumbnailBitmap, 90.0F);

                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 90, ImgPath);//(0-100)
                ImgPath.flush();
            } finally {
                ImgPath.close();
            }
            taskList.get(0).setDescription(thumbnailFile.toString());

        } catch (Exception e) {
            FileLogger.logException("SaveImage", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Handles the next, photo and reason toolbar items. It returns false only for ids it does not
     * handle. Handled items return true, even when their handling threw and the error was logged.
     */
    @Override
    public boolean onHeaderMenuItemClicked(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.item_next:
                    onNextSelected();
                    break;
                case 112:
                    // Request code 2 is the one onRequestPermissionsResult checks, so if the user
                    // grants the permission at the prompt, capture still starts from there.
                    if (CommonMethodsV2.isPermissionGranted(TaskBase.this,
                            new String[]{Manifest.permission.CAMERA},
                            2)) {
                        startPhotoCapture();
                    }

                    break;
                case 119:
                    // Reads every category row into a ReasonItem; a null cursor leaves the list
                    // empty, and the dialog then offers no choices.
                    ArrayList<ReasonItem> customerCategories = new ArrayList<>();
                    Cursor cursor = new TaskDataAccess(this).getCustomerCategories();
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                ReasonItem lookupItem = new ReasonItem();
                                lookupItem.setListIdCode(cursor.getInt(cursor.getColumnIndex("ListIDCode")));
                                lookupItem.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                                customerCategories.add(lookupItem);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    final CharSequence[] items = new String[customerCategories.size()];
                    // -1 makes the dialog preselect nothing. It becomes the index whose
                    // delimiter-stripped description equals the stored reason, or the last such
                    // index if several match.
                    int check = -1;

                    for (int idx = 0; idx < customerCategories.size(); idx++) {
                        items[idx] = customerCategories.get(idx).getDescription();
                        if (AppUtils.removeDelimiters(customerCategories.get(idx).getDescription()).equals(taskList.get(0).getValue())) {
                            check = idx;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaskBase.this);
                    builder.setTitle(getString(R.string.LblText_SelectTaskReason));
                    // The chosen text is stored without delimiters, the same form compared above,
                    // so reopening the dialog preselects it.
                    builder.setSingleChoiceItems(items, check, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            taskList.get(0).setValue(AppUtils.removeDelimiters(items[item].toString()));
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                default:
                    return false;
            }
        } catch (Exception ex) {
            FileLogger.logException("onToolBarMenuItemSelected", ex, this.getClass().getSimpleName());
        }
        return true;
    }

    /**
     * Does nothing here; subclasses can override it to act on the next item.
     */
    public void onNextSelected() {

    }

    /**
     * Passes the current screen width and height to SubTask.decodeSampledBitmap as the target size
     * for the image at path.
     */
    public Bitmap loadScaledBitmap(String path) {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        return SubTask.decodeSampledBitmap(path, screenWidth, screenHeight);
    }

    /**
     * Sends the path under imagePathKey and the task id under TaskId, the keys TaskImagePopUp
     * reads in onCreate, and starts it with request code 20.
     */
    public void openImagePopUp(String imagepath) {
        Intent intent = new Intent(TaskBase.this, TaskImagePopUp.class);
        Bundle bundle = new Bundle();
        bundle.putString(imagePathKey, imagepath);
        intent.putExtra("TaskId", currentTaskId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 20);
    }


    /**
     * Gives the camera a FileProvider content URI for R1_42_7.jpg style names in the outbound
     * folder. This is the same file that saveTask and startPhotoCapture check. On any exception
     * the error is logged and null is returned.
     */
    public final Uri createCaptureImageUri() {
        Uri imageuri = null;
        try {
            String fileName = RouteControlDao.getRouteKey() + "_" + CustomerData.getCustomerId()
                    + "_" + currentTaskId + ".jpg";
            FileLogger.writeTaggedLog("captureImage filename" + fileName, this.getClass().getSimpleName(), 3, "TRACE");
            File imgOutcomeFolder = getExternalFilesDir("/Images/Merchandising_OutBound");

            if (!imgOutcomeFolder.exists()) {
                imgOutcomeFolder.mkdirs();
            }

            if (imgOutcomeFolder != null) {
                File image = new File(imgOutcomeFolder.getPath(), fileName);
                imageuri = FileProvider.getUriForFile(this, "com.evdenor.xnappsales.ulca.provider", image);
                FileLogger.writeTaggedLog("captureImage File Uri" + imageuri, this.getClass().getSimpleName(), 3, "TRACE");
            }
        } catch (Exception e) {
            FileLogger.logException("getCaptureImageOutputUri", e, this.getClass().getSimpleName());
        }
        return imageuri;
    }

    /**
     * Overlays saved answers for this customer and task. A row with SubTaskID 0 fills value, title
     * and description of the main entry. Any other row updates every sub-task whose sequence
     * equals its SubTaskID, copying status, remarks, photo path and thumbnail path. Rows that
     * match no sub-task change nothing.
     */
    public void loadPreviousData() {
        try {
            Cursor cursor = new TaskDataAccess(this).getCompletedTask(CustomerData.getCustomerId(),
                    currentTaskId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        if (cursor.getInt(cursor.getColumnIndex("SubTaskID")) != 0) {
                            for (int index =0;index<subTaskList.size();index++) {
                                if (subTaskList.get(index).getSequence() == cursor.getInt(cursor.getColumnIndex("SubTaskID"))) {
                                    subTaskList.get(index).setTaskType(cursor.getString(cursor.getColumnIndex("Status")));
                                    subTaskList.get(index).setDetailText(cursor.getString(cursor.getColumnIndex("Remarks")));
                                    subTaskList.get(index).setLabel(cursor.getString(cursor.getColumnIndex("TaskURL")));
                                    subTaskList.get(index).setRemark(cursor.getString(cursor.getColumnIndex("Thumbnail_TaskURL")));
                                }
                            }
                        } else {
                            taskList.get(0).setValue(cursor.getString(cursor.getColumnIndex("Remarks")));
                            taskList.get(0).setTitle(cursor.getString(cursor.getColumnIndex("TaskURL")));
                            taskList.get(0).setDescription(cursor.getString(cursor.getColumnIndex("Thumbnail_TaskURL")));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getPrevDatas", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * Both lists must be filled before loadPreviousData runs, because it only updates existing
     * entries and never adds any.
     */
    public void loadTaskData() {
        TaskDataAccess dataAccess = new TaskDataAccess(this);
        taskList = dataAccess.getTaskInstructions(currentTaskId);
        subTaskList = dataAccess.getSubTaskDefinitions(currentTaskId);
        if (loadExisting == 1) {
            loadPreviousData();
        }
    }

    /**
     * Saves the task with its time in minutes. On success it shows a toast and closes the screen;
     * on failure it shows a prompt that can only be closed with OK. If the photo file is missing,
     * the photo and thumbnail paths are blanked first, so the saved record does not point at an
     * image that is not on disk.
     */
    public void saveTask() {
        try {
            TaskDataAccess dataAccess = new TaskDataAccess(this);
            // Calculating the time resets the shared start time, so it is called once per save; a
            // second call would return 0.
            long timeSpent = calculateTimeSpent();

            File imgOutcomeFolder = getExternalFilesDir("/Images/Merchandising_OutBound");

            if (!imgOutcomeFolder.exists()) {
                imgOutcomeFolder.mkdirs();
            }

            String fileName = "/" + RouteControlDao.getRouteKey() + "_" + CustomerData.getCustomerId()
                    + "_" + currentTaskId + ".jpg";
            File image = new File(imgOutcomeFolder.getPath(), fileName);
            if (!image.exists()) {
                taskList.get(0).setTitle("");
                taskList.get(0).setDescription("");
            }

            if (dataAccess.insertTaskRecord(taskList, subTaskList, timeSpent)) {
                CenterToast.create(this, getString(R.string.Msg_TaskCompleted),
                        CenterToast.sharedDefault).show();
                finish();
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt))
                        .setMessage(getString(R.string.Msg_TaskIncomplete))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Msg_Ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }

        } catch (Exception e) {
            FileLogger.logException("saveTask ", e, this.getClass().getSimpleName());
        }
    }

    /**
     * If the task photo already exists, this rebuilds its thumbnail, records the photo path as the
     * main task's title and opens the viewer instead of the camera. Otherwise it launches the
     * camera with request code 6 to write the photo to that name.
     */
    public void startPhotoCapture() {
        try {
            String completeFilePath;
            String fileName = "/" + RouteControlDao.getRouteKey() + "_" + CustomerData.getCustomerId()
                    + "_" + currentTaskId + ".jpg";
            File image;
            File imgOutcomeFolder = getExternalFilesDir("/Images/Merchandising_OutBound");

            if (!imgOutcomeFolder.exists()) {
                imgOutcomeFolder.mkdirs();
            }

            image = new File(imgOutcomeFolder.getPath(), fileName);
            if (image.exists()) {
                completeFilePath = image.toString();
                saveThumbnail(imgOutcomeFolder.getPath(), fileName);
                //Need to set the image title.
                taskList.get(0).setTitle(completeFilePath);
                openImagePopUp(taskList.get(0).getTitle());
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Above API 21 the camera gets a FileProvider content URI with read permission
                // granted; older versions get a plain file URI.
                if (Build.VERSION.SDK_INT > 21) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureImageUri());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                    intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, Uri.fromFile(image));
                }
                startActivityForResult(intent, 6);
            }
        } catch (Exception e) {
            FileLogger.logException("startPhotoCapture ", e, this.getClass().getSimpleName());
        }
    }

    /**
     * Method which tracks the user task time spend.
     *
     * @return task time spend
     */
    public long calculateTimeSpent() {
        // Returns whole minutes since AppConstants.taskStartTime, with a minimum of 1. For
        // example, 150000 ms is 2.5 minutes and becomes 2, while 30000 ms is 0.5 and is raised to
        // 1. A start time of 0 returns 0, and after measuring the start time is set back to 0.
        long taskSpentTime = 0;
        try {
            if (AppConstants.taskStartTime != 0) {
                long timeSpent = System.currentTimeMillis()
                        - AppConstants.taskStartTime;
                float minutes = timeSpent / 60000.0F;
                if (minutes < 1) {
                    minutes = 1;
                }
                taskSpentTime = (long) minutes;
                AppConstants.taskStartTime = 0;
            }
        } catch (Exception ex) {
            FileLogger.logException("taskTimeSpend", ex, this.getClass().getSimpleName());
        }
        return taskSpentTime;
    }

    /**
     * Continues the capture that the photo menu item deferred with request code 2, once the first
     * requested permission, the camera, is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (grantResults.length > 0 && requestCode == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPhotoCapture();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onRequestPermissionsResult", ex, getClass().getName());
        }
    }

    /**
     * Holds the description of one customer category row for the reason dialog.
     */
    public class ReasonItem {
        public String description = "";

        public void setListIdCode(int passedListIdCode) {
        }

        public void setDescription(String passedDescription) {
            description = passedDescription;
        }

        public String getDescription() {
            return description;
        }
    }

}
