/*
 * Shows one sub-task passed in the intent as a SubTaskDefinition and lets the user set its yes/no
 * answer, pick a reason from a list read through TaskDataAccess and attach a photo, then hands the
 * edited definition back to the caller. onCreate picks the v1 or v2 layout from
 * RouteSettings.getFormVersion(), and initViews, the v1 or v2 toggle setup and
 * loadDescriptionImage all read and write the shared definition field, so it must be set before
 * they run. The photo path runs from toolbar item 112 through a permission check (request code 2)
 * to startPhotoCapture, the camera intent (request code 6), onActivityResult, saveThumbnail and
 * the TaskImagePopUp screen. The next item checks that a mandatory No answer carries a reason
 * before returning the definition under SubTaskDetails.
 */
package com.evdenor.xnapppresales.forms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.AppLogger;
import app.util.CenterToast;
import app.util.CommonMethodsV2;
import app.data.TaskDataAccess;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.CustomerData;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SubTask extends XnappBaseActivity {

    public Button reasonButton;
    /**
     * Bound only in the v1 layout by setupV1Toggle.
     */
    public ImageView toggleImage;
    public ImageView descriptionImage;
    public LinearLayout toggleLayout;
    /**
     * Bound only in the v2 layout by setupV2Toggle; with form version 0 it stays null, which the
     * next-item handler checks before touching it.
     */
    public Switch toggleSwitch;
    public TextView toggleText;
    public TextView taskDescriptionText;
    /**
     * The one sub-task object every handler here changes; read from the SubTaskDetails extra in
     * onCreate and returned under the same key when the screen finishes.
     */
    public SubTaskDefinition definition;
    /**
     * Bundle key under which showImagePopUp passes the image path to TaskImagePopUp.
     */
    public static String imagePathKey = "imagepath";
    /**
     * Last 125x125 thumbnail built by saveThumbnail, kept in memory after it is written to disk.
     */
    public Bitmap thumbnail;

    /*
    Reason entry read from the ListIDCode/Description rows
    */
    public class ReasonItem {
        public String text;

        // the code is read but not kept
        public void setCode(int code) {
        }

        public String getText() {
            return text;
        }

        /**
         * Holds the Description column, which is both the text shown in the choice dialog and the
         * text compared with the definition's detail text.
         */
        public void setText2(String text) {
            this.text = text;
        }

        /**
         * Text starts empty, so getText returns an empty string until setText2 is called.
         */
        public ReasonItem() {
            text = "";
        }
    }

    /**
     * Decodes the image at pathName downsampled for a target of reqWidth x reqHeight. The
     * bounds-only pass fills in the image size without allocating pixels,
     * SurveyImageDisplay.computeSampleSize turns that into an inSampleSize, and the second pass
     * decodes at that factor. BitmapFactory returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String pathName,
                                             int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = SurveyImageDisplay.computeSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Resumes the camera flow after the permission prompt tied to request code 2 in
     * handleCustomMenuItem; capture starts only when the first requested permission, CAMERA, was
     * granted, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (grantResults.length > 0
                    && requestCode == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPhotoCapture();
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, SubTask.class.getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a single-choice dialog from the rows of getCustomerCategories. The row whose text,
     * after stripForbiddenTokens, equals the definition's current detail text is preselected.
     * Tapping a row shows its raw text on the reason button and stores the stripped text as the
     * detail text.
     */
    public void btnReasonSpinnerClick(View v) {

        try {
            List<ReasonItem> contactList;
            contactList = new ArrayList<>();
            TaskDataAccess taskDataAccess = new TaskDataAccess(this);


            final Cursor subtaskDetails = taskDataAccess.getCustomerCategories();
            if (null != subtaskDetails) {
                if (subtaskDetails.moveToFirst()) {
                    do {
                        ReasonItem item = new ReasonItem();

                        item.setCode(subtaskDetails.getInt(subtaskDetails
                                .getColumnIndex("ListIDCode")));
                        item.setText2(subtaskDetails.getString(subtaskDetails
                                .getColumnIndex("Description")));
                        contactList.add(item);
                    } while (subtaskDetails.moveToNext());
                }
                subtaskDetails.close();
            }
            // Sized from the collected rows, so a null or empty cursor gives a dialog with no
            // choices instead of an error.
            final CharSequence choices[] = new CharSequence[contactList.size()];

            // -1 means no row is preselected; when several rows match, the last one wins because
            // the loop does not stop at the first match.
            int select = -1;
            for (int counter = 0; counter < contactList.size(); counter++) {
                choices[counter] = contactList.get(counter).getText();
                if (AppUtils.stripForbiddenTokens(contactList.get(counter).getText()).equals(definition.getDetailText())) {
                    select = counter;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.LblText_SelectTaskReason));

            builder.setSingleChoiceItems(choices, select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int option) {
                    SubTask.this.reasonButton.setText(choices[option].toString());
                    definition.setDetailText(AppUtils.stripForbiddenTokens(choices[option].toString()));
                    // The dialog closes on the first tap, so choosing needs no confirm button.
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            AppLogger.logException("btnReasonSpinnerClick", e, SubTask.class.getSimpleName());
        }
    }

    /**
     * Uses the current display width and height as the decode target, so a large stored image is
     * sampled down to roughly screen size.
     */
    public final Bitmap loadScaledBitmap(String fileName) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Decode scaled to the display size
        return decodeSampledBitmap(fileName, width, height);

    }

    /**
     * TaskImagePopUp gets the image path in the bundle under imagePathKey and the sub-task
     * sequence as TaskId, and putExtras merges both into the same intent.
     */
    public final void showImagePopUp(String imgPath) {
        Intent inIntent = new Intent(SubTask.this, TaskImagePopUp.class);
        Bundle bundle = new Bundle();
        bundle.putString(imagePathKey, imgPath);
        inIntent.putExtra("TaskId", definition.getSequence());
        inIntent.putExtras(bundle);
        startActivity(inIntent);
    }

    /**
     * Looks for this sub-task's reference image in the Merchandising_Inbound folder under
     * AppConstants.basePath, using the file name that getSubTaskImageName gives for the duration
     * and sequence. A found file is shown scaled to the screen. Otherwise the image view is
     * hidden: form version 0 then shows the txtMsg text, and later versions hide both the rlImg
     * block and txtMsg.
     */
    public final void loadDescriptionImage() {

        try {

            String file_path = AppConstants.basePath + "/Images/" + "Merchandising_Inbound";
            TaskDataAccess t = new TaskDataAccess(this);

            String taskImageName = "/" + t.getSubTaskImageName(definition.getDuration(), definition.getSequence());

            File file = new File(file_path, taskImageName);
            String fileName = file.toString();
            if (file.exists()) {
                Bitmap bitmood = loadScaledBitmap(fileName);
                this.descriptionImage.setImageBitmap(bitmood);
            } else {
                this.descriptionImage.setVisibility(View.GONE);
                if (RouteSettings.getFormVersion() == 0)
                    findViewById(R.id.txtMsg).setVisibility(View.VISIBLE);
                else {
                    findViewById(R.id.rlImg).setVisibility(View.GONE);
                    findViewById(R.id.txtMsg).setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            AppLogger.logException("getSDCardPath", e, SubTask.class.getSimpleName());
        }
    }

    /**
     * Binds the views both layouts share, then lets the form version pick the toggle setup. Runs
     * after definition is read in onCreate, because every step below reads it.
     */
    public final void initViews() {

        try {
            //add required views to the variable objects
            reasonButton = (Button) findViewById(R.id.btnReason);
            descriptionImage = (ImageView) findViewById(R.id.ivSubTaskDescription);
            toggleLayout = (LinearLayout) findViewById(R.id.lstToggle);
            toggleText = (TextView) findViewById(R.id.txtToggle);
            taskDescriptionText = (TextView) findViewById(R.id.tvTaskDescription);

            //set image and text view based on the value of task type
            if (RouteSettings.getFormVersion() == 0) {
                setupV1Toggle();
            } else {
                setupV2Toggle();
            }

            //load description to the task, and reason details for that task.
            taskDescriptionText.setText(definition.getTaskId());
            // Runs after the toggle setup, so in v2 a Yes task whose detail text was just cleared
            // shows an empty reason.
            reasonButton.setText(definition.getDetailText());
        } catch (Exception e) {
            AppLogger.logException("initialize", e, SubTask.class.getSimpleName());
        }
    }

    //region v1 toggle
    public final void setupV1Toggle() {
        // The v1 control is an image plus text: type "0" shows No, "1" shows Yes, and any other
        // value shows blank text with the default image. Tapping the layout marks the task as
        // answered and flips the type.
        try {
            //get required view references
            toggleImage = (ImageView) findViewById(R.id.imgToggle);

            //set image and text view based on the value of task type
            if (definition.getTaskType().equalsIgnoreCase("0")) {
                toggleText.setText(getResources().getString(R.string.Msg_No));
                if (Build.VERSION.SDK_INT < 22) {
                    toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectoff));
                } else {
                    toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectoff));
                }
            } else if (definition.getTaskType().equalsIgnoreCase("1")) {
                toggleText.setText(getResources().getString(R.string.Msg_Yes));
                if (Build.VERSION.SDK_INT < 22) {
                    toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfecton));
                } else {
                    toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfecton));
                }
            } else {
                toggleText.setText("");
                if (Build.VERSION.SDK_INT < 22) {
                    toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfect_default));
                } else {
                    toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfect_default));
                }
            }

            //when user clicks the toggle layout, change the toggle text accordingly
            this.toggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isRequired is what SubTaskList treats as answered, so any tap, even one back
                    // to the first value, marks the task done.
                    definition.setRequired(true);
                    // Any value other than "0", including a blank unanswered type, goes to "0", so
                    // the first tap on an unanswered task records No.
                    if (definition.getTaskType().equals("0")) {
                        definition.setTaskType("1");
                        toggleText.setText(SubTask.this.getResources().getString(R.string.Msg_Yes));
                        if (Build.VERSION.SDK_INT < 22) {
                            toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfecton));
                        } else {
                            toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfecton));
                        }
                    } else {
                        definition.setTaskType("0");
                        toggleText.setText(SubTask.this.getResources().getString(R.string.Msg_No));
                        if (Build.VERSION.SDK_INT < 22) {
                            toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectoff));
                        } else {
                            toggleImage.setImageDrawable(getResources().getDrawable(R.drawable.perfectoff));
                        }
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("setUIv1", e, SubTask.class.getSimpleName());
        }
    }
    //endregion

    //region v2 toggle ui
    public final void setupV2Toggle() {
        // The v2 control is a Switch. It is reset to unchecked and No, then checked only when the
        // stored type is "1", which also clears the detail text because a Yes answer carries no
        // reason. A null or any other type is set to "0".
        try {
            //v2 toggle switch starts unchecked
            toggleSwitch = (Switch) findViewById(R.id.swToggle);
            LinearLayout captureLayout = (LinearLayout) findViewById(R.id.llCaptureImage);
            toggleSwitch.setChecked(false);
            toggleText.setText(getResources().getString(R.string.Msg_No));

            //change based on the value of task type
            if (definition.getTaskType() != null && definition.getTaskType().equalsIgnoreCase("1")) {
                toggleText.setText(getResources().getString(R.string.Msg_Yes));
                toggleSwitch.setChecked(true);
                definition.setTaskType("1");
                definition.setDetailText("");
            } else
                definition.setTaskType("0");

            //when the toggle value changes, change the task type accordingly.
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    definition.setRequired(true);
                    if (isChecked) {
                        definition.setTaskType("1");
                        toggleText.setText(SubTask.this.getResources().getString(R.string.Msg_Yes));
                        // Only the shown reason is cleared here; the stored detail text is cleared
                        // when the task leaves through the next item with a Yes.
                        reasonButton.setText("");
                    } else {
                        definition.setTaskType("0");
                        toggleText.setText(SubTask.this.getResources().getString(R.string.Msg_No));
                    }
                }
            });
            // Only the switch can change the answer in v2; the layout itself takes no clicks.
            toggleLayout.setClickable(false);
        } catch (Exception e) {
            AppLogger.logException("setUIv2", e, SubTask.class.getSimpleName());
        }
    }
    //endregion

    public final void startPhotoCapture() {
        // Photos go to app-specific external storage under Merchandising_OutBound, named from
        // route key, customer id, duration and sequence; for example route R1, customer 42,
        // duration 3 and sequence 5 give R1_42_3_5.jpg. If that file already exists, no new photo
        // is taken: the thumbnail is rebuilt, the path is stored as the label and the image is
        // shown. Otherwise the camera app is asked to write straight to that file, and the result
        // comes back to onActivityResult under request code 6.
        try {

            File file_path = this.getExternalFilesDir("/Images/" + "Merchandising_OutBound");
            if (!file_path.exists()) {
                file_path.mkdirs();
            }

            String taskImageName = "/" + RouteControlDao.getRouteKey() + "_" + CustomerData.getCustomerId() + "_" + definition.getDuration() + "_" + definition.getSequence() + ".jpg";
            File file = new File(file_path.getPath(), taskImageName);

            if (file.exists()) {
                saveThumbnail(file_path.getPath(), taskImageName);
                definition.setLabel(file.toString());
                showImagePopUp(definition.getLabel());

            } else {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri;
                // From API 22 up the file is shared through a FileProvider content URI with read
                // access granted to the camera app; older versions pass a plain file URI.
                if (Build.VERSION.SDK_INT > 21) { //use this if Lollipop_Mr1 (API 22) or above
                    uri = FileProvider.getUriForFile(this, "com.evdenor.xnappsales.ulca.provider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("android.intent.extra.screenOrientation",
                            uri);
                }


                startActivityForResult(intent, 6);

            }
        } catch (Exception e) {
            AppLogger.logException("startPhotoCapture ", e, SubTask.class.getSimpleName());
        }
    }

    /**
     * Decodes the full photo at filePath + fileName, so fileName must start with a slash. The
     * photo is cropped and scaled to 125x125, rotated 90 degrees and written next to it as a
     * quality-90 JPEG, replacing any older thumbnail. The thumbnail path is stored as the
     * definition's remark, and any failure is only logged, which leaves the remark unchanged.
     */
    public final void saveThumbnail(String filePath, String fileName) {
        try {

            Bitmap bitmap = BitmapFactory.decodeFile(filePath + fileName);
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 125, 125);

            // The output name uses the same parts as the photo but ends in thumbnail.jpg, e.g.
            // R1_42_3_5thumbnail.jpg.
            fileName = "/" + RouteControlDao.getRouteKey() + "_" + CustomerData.getCustomerId() + "_" + definition.getDuration() + "_" + definition.getSequence() + "thumbnail.jpg";

            File thumbNailFile = new File(filePath, fileName);
            if (thumbNailFile.exists()) {
                thumbNailFile.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(thumbNailFile);
            try {
                thumbnail = CommonMethodsV2.rotateBitmap(thumbnail, 90);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the file even when rotating or compressing throws.
                fileOutputStream.close();
            }
            definition.setRemark(thumbNailFile.toString());

        } catch (Exception e) {
            AppLogger.logException("SaveImage", e, SubTask.class.getSimpleName());
        }
    }

    /**
     * Acts only on request code 6 with RESULT_OK, so a cancelled capture leaves the definition
     * untouched. It rebuilds the same file name as startPhotoCapture, and the two must stay in
     * step. If the camera wrote the file, the thumbnail and label are set and the image is shown;
     * the task is marked answered even when no file is found.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {

            File file_path = this.getExternalFilesDir("/Images/" + "Merchandising_OutBound");
            if (!file_path.exists()) {
                file_path.mkdirs();
            }

            String taskImageName = "/" + RouteControlDao.getRouteKey() + "_" + CustomerData.getCustomerId() + "_" + definition.getDuration() + "_" + definition.getSequence() + ".jpg";
            File file = new File(file_path.getPath(), taskImageName);

            if (file.exists()) {
                saveThumbnail(file_path.getPath(), taskImageName);
                definition.setLabel(file.toString());
                showImagePopUp(definition.getLabel());

            }
            definition.setRequired(true);
        }
    }

    //region Override Functions
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Same version check as initViews and loadDescriptionImage, so the inflated layout
            // always matches the toggle code that binds it.
            if (RouteSettings.getFormVersion() == 0) {
                setContentView(R.layout.sub_task_layout);
            } else {
                setContentView(R.layout.sub_task_layout_v2);
            }

            //common toolbar for both versions
            setupToolbars(true, true, true, true, true, new int[]{112, R.id.item_next}, null, getString(R.string.LblText_SubTaskDesc));

            // Must be read before initViews and loadDescriptionImage, which both read it.
            definition = getIntent().getParcelableExtra("SubTaskDetails");

            initViews();
            loadDescriptionImage();
            AppLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 2, "NAV");
        } catch (Exception e) {

            AppLogger.logException("onCreate", e, SubTask.class.getSimpleName());
        }
    }

    /**
     * Returns true for the two items handled here, 112 for the camera and item_next, and false for
     * any other item; an exception is logged and still reported as handled.
     */
    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        try {
            final int itemId = item.getItemId();

            switch (itemId) {
                case 112:
                    // Uses request code 2, the same code onRequestPermissionsResult checks; when
                    // this returns false, capture continues from that callback after CAMERA is
                    // granted.
                    if (CommonMethodsV2.isPermissionGranted(this,
                            new String[]{Manifest.permission.CAMERA},
                            2)) {
                        startPhotoCapture();
                    }
                    break;
                case R.id.item_next:
                    boolean canContinueNext = false;
                    // A mandatory task (limit 1) answered No must carry a reason: empty button
                    // text shows a toast and keeps the screen open, otherwise the stripped text
                    // becomes the detail text. Every other case clears the reason and shows Yes;
                    // in v2 it also checks the switch, whose listener sets the type to "1" if the
                    // switch was unchecked.
                    if (definition.getLimit() == 1 && definition.getTaskType().equals("0")) {
                        if (reasonButton.getText().toString().length() <= 0) {
                            CenterToast.create(this, getResources().getString(R.string.msg_mandatory_subtask), CenterToast.sharedCounter).show();
                        } else {
                            definition.setDetailText(AppUtils.stripForbiddenTokens(reasonButton.getText().toString()));
                            definition.setRequired(true);
                            canContinueNext = true;
                        }
                    } else {
                        definition.setRequired(true);
                        definition.setDetailText("");
                        toggleText.setText(SubTask.this.getResources().getString(R.string.Msg_Yes));
                        // the switch only exists in the v2 layout
                        if (toggleSwitch != null) {
                            toggleSwitch.setChecked(true);
                        }
                        canContinueNext = true;
                    }
                    // Only a passing check returns the edited definition, which SubTaskList
                    // matches to its row by sequence.
                    if (canContinueNext) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("SubTaskDetails", definition);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            AppLogger.logException("onToolBarMenuItemSelected", e, SubTask.class.getSimpleName());
        }
        return true;
    }
    //endregion
}
