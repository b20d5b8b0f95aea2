/*
 * Activity for browsing, adding, editing and deleting the current customer's feedback entries,
 * each with an optional camera photo. loadFeedback reads the customer's rows into feedbackList as
 * string maps, fills the type spinner, and shows the last entry. prevFeedback and nextFeedback
 * move currentIndex, and show copies an entry into the fields, feedbackId and selectedTypeId. save
 * inserts a new record when feedbackId is -1, otherwise updates the shown one, then reloads.
 * capturedImage is static; onActivityResult fills it from the file the camera activity writes.
 * Toolbar and submenu items all reach these methods through handleCustomMenuItem.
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
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.data.CustomerData;
import app.data.DbCommon;
import app.data.FeedbackRepository;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.CommonMethodsV2;

import com.evdenor.xnapppresales.common.XnappCamera;
import com.evdenor.xnappsales.ulca.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Feedback extends XnappBaseActivity {
    // A one-byte placeholder means that no image has been captured
    public static byte[] capturedImage = new byte[1];
    /**
     * One map per stored entry, keyed by mapKeys, with every value held as a string; show parses
     * the IDs back to int.
     */
    public ArrayList<HashMap<String, String>> feedbackList = new ArrayList<>();
    /**
     * Order matters: show reads indexes 1 to 4 as title, remarks, feedback ID and type ID.
     */
    public String[] mapKeys = {"Type", "Title", "Remarks", "FeedbackId", "FeedBackTypeID"};
    /**
     * Parallel to typeIds: spinner position i shows typeDescriptions[i] and stands for typeIds[i].
     */
    public ArrayList<String> typeDescriptions = new ArrayList<>();
    public ArrayList<Integer> typeIds = new ArrayList<>();
    /**
     * Position in feedbackList of the entry on screen; after loadFeedback it is the last entry, or
     * 0 when the list is empty.
     */
    public int currentIndex = 0;
    public int selectedTypeId = -1;
    /**
     * Static copy of feedbackList's size; nextFeedback uses it as the upper bound and loadImage as
     * a gate.
     */
    public static int feedbackCount;
    /**
     * -1 means the form holds a new, unsaved entry: save inserts instead of editing, and delete
     * does nothing.
     */
    public int feedbackId = -1;

    public EditText titleField;
    public EditText remarksField;
    public Spinner feedbackSpinner;
    public LinearLayout detailsLayout;
    public LinearLayout titleLayout;
    public LinearLayout remarksLayout;
    public LinearLayout spinnerLayout;
    public ImageView feedbackImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkActivityLoaded returns true, the activity finishes before any layout is built.
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
        } else {
            setContentView(R.layout.feedback);
            // Menu ids 124, 123, 101 and R.id.item_done reach handleCustomMenuItem as previous,
            // next, new and save.
            setupToolbars(true, true, true, false, false, new int[]{124, 123, 101, 103, R.id.item_done}, new int[]{}, getString(R.string.MenuBtnText_Feedback));
            // Views must be bound first, because loadFeedback sets the spinner adapter and show
            // writes into the text fields.
            bindViews();
            loadFeedback();
        }
    }

    public void setBackView() {
        confirmGoBack();
    }

    /**
     * Only the Yes button finishes the activity; No just dismisses the dialog. Both the back key
     * and setBackView come through here.
     */
    public final void confirmGoBack() {
        try {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_DoUWantGoBack))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            AppLogger.writeTaggedLog("go back - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(
                                    DialogInterface.BUTTON_POSITIVE).setEnabled(
                                    false);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.Msg_No), null)
                    .show();
        } catch (Exception ex) {
            AppLogger.logException("setBackView", ex, Feedback.class.getSimpleName());
        }
    }

    /**
     * Works only in form mode (not while loadImage shows the photo) and only for a stored entry.
     * It deletes the row, then drops it from the list, lowers the count, and steps back one index
     * so the position stays in range. Example: with 3 entries, deleting index 2 shows index 1;
     * deleting index 0 keeps 0, which now holds the old second entry. When none remain, the form
     * is cleared for a new entry.
     */
    public final void delete() {
        try {
            if (detailsLayout.getVisibility() == View.VISIBLE) {
                app.data.Feedback fBdb = new app.data.Feedback(Feedback.this);
                if (feedbackId != -1) {
                    fBdb.setFeedbackId(feedbackId);
                    fBdb.deleteFeedback();
                    Toast.makeText(this, getString(R.string.Msg_DeleteSuccess), Toast.LENGTH_SHORT).show();
                    feedbackList.remove(currentIndex);
                    feedbackCount = feedbackCount - 1;
                    if (currentIndex > 0) {
                        currentIndex = currentIndex - 1;
                    }
                    if (feedbackList.isEmpty()) {
                        addNewFeedback();
                    } else {
                        show(currentIndex);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("deleteFeedback", ex, Feedback.class.getSimpleName());
        }
    }

    /**
     * Only the title is required; remarks may be empty. A toast explains the failure, and save
     * stops.
     */
    public final boolean valid() {
        boolean valid = true;
        if (titleField.getText().toString().length() <= 0) {
            valid = false;
            Toast.makeText(this, getString(R.string.Msg_FeedbackFieldEmpty), Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    public final void bindViews() {
        detailsLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        titleLayout = (LinearLayout) findViewById(R.id.LinearLayout5);
        remarksLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
        spinnerLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        feedbackImageView = (ImageView) findViewById(R.id.ivFeedBackImage);

        titleField = (EditText) findViewById(R.id.EditTextTitle);
        remarksField = (EditText) findViewById(R.id.editTextRemarks);
        feedbackSpinner = (Spinner) findViewById(R.id.spinnerFeedback);
    }

    public final void loadFeedback() {
        try {
            feedbackList.clear();
            FeedbackRepository db = new FeedbackRepository(this);
            // The list is scoped to the customer ID held in CustomerData.
            Cursor feedbackCursor = db.getFeedbackByCustomerId(CustomerData.getCustomerId());
            if (feedbackCursor != null) {
                if (feedbackCursor.moveToFirst()) {
                    do {
                        HashMap<String, String> eachFeedback = new HashMap<>();
                        // Database column names differ from the map keys; for example
                        // FeedBackTitle is stored under Title.
                        eachFeedback.put(mapKeys[0], feedbackCursor.getString(feedbackCursor.getColumnIndex("Type")));
                        eachFeedback.put(mapKeys[1], feedbackCursor.getString(feedbackCursor.getColumnIndex("FeedBackTitle")));
                        eachFeedback.put(mapKeys[2], feedbackCursor.getString(feedbackCursor.getColumnIndex("Remarks")));
                        eachFeedback.put(mapKeys[3], feedbackCursor.getString(feedbackCursor.getColumnIndex("FeedBackID")));
                        eachFeedback.put(mapKeys[4], feedbackCursor.getString(feedbackCursor.getColumnIndex("FeedBackTypeID")));

                        feedbackList.add(eachFeedback);
                    } while (feedbackCursor.moveToNext());
                }
                feedbackCursor.close();
            }

            typeDescriptions.clear();
            typeIds.clear();
            // Feedback types come from the reason list with code 44; each row gives an ID and a
            // description in the same order.
            Cursor feedbackTypeCursor = DbCommon.getReasonList(this, 44);

            if (feedbackTypeCursor != null) {
                if (feedbackTypeCursor.moveToFirst()) {
                    do {
                        typeIds.add(feedbackTypeCursor.getInt(feedbackTypeCursor.getColumnIndex("ListIDCode")));
                        typeDescriptions.add(feedbackTypeCursor.getString(feedbackTypeCursor.getColumnIndex("Description")));
                    } while (feedbackTypeCursor.moveToNext());
                }
                feedbackTypeCursor.close();
            }

            // The adapter is built over typeDescriptions itself, so spinner positions line up with
            // typeIds.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, typeDescriptions);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            feedbackSpinner.setAdapter(dataAdapter);
            // Each selection copies the chosen text onto the label button and sets selectedTypeId
            // from the same position in typeIds.
            feedbackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    Button btnSpinnerDesc = (Button) findViewById(R.id.btnSpinnerFeedback);
                    btnSpinnerDesc.setText(feedbackSpinner.getItemAtPosition(position).toString());
                    selectedTypeId = typeIds.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Starts at the last entry: with 4 rows, currentIndex becomes 3 and that entry is
            // shown. With no rows nothing is shown, and feedbackCount becomes 0.
            currentIndex = feedbackList.size();
            feedbackCount = currentIndex;
            if (currentIndex > 0) {
                currentIndex = currentIndex - 1;
                show(currentIndex);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadFeedback", ex, Feedback.class.getSimpleName());
        }
    }

    /**
     * Fills the form from feedbackList[index] and sets feedbackId, so a later save edits this
     * entry. The spinner is found by type ID through lastIndexOf. Only NumberFormatException is
     * caught, for example from a missing ID value.
     */
    public final void show(int index) {
        try {
            HashMap<String, String> feedback = feedbackList.get(index);
            titleField.setText(feedback.get(mapKeys[1]));
            remarksField.setText(feedback.get(mapKeys[2]));
            feedbackId = Integer.valueOf(feedback.get(mapKeys[3]));
            selectedTypeId = Integer.valueOf(feedback.get(mapKeys[4]));
            int spinnerIndex = typeIds.lastIndexOf(selectedTypeId);
            feedbackSpinner.setSelection(spinnerIndex);
        } catch (NumberFormatException nfe) {
            AppLogger.logException("showFeedback", nfe, Feedback.class.getSimpleName());
        }
    }

    /**
     * Toggles between the form and the photo, and does nothing while no entry is stored and no
     * photo is captured. An unsaved captured photo takes priority over the stored image of
     * feedbackId. If no image bytes are found the form is still hidden but no image is shown; the
     * next call restores the form.
     */
    public final void loadImage() {
        try {
            if (feedbackCount > 0 || capturedImage.length > 1) {
                if (detailsLayout.getVisibility() == View.VISIBLE) {
                    detailsLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    remarksLayout.setVisibility(View.GONE);
                    spinnerLayout.setVisibility(View.GONE);

                    byte[] image;
                    if (capturedImage.length > 1) {
                        image = capturedImage;
                    } else {
                        FeedbackRepository fBdbresult = new FeedbackRepository(this);
                        image = fBdbresult.getFeedbackImage(feedbackId);
                    }

                    if (image != null) {
                        Bitmap photo = BitmapFactory.decodeByteArray(image, 0, image.length);
                        feedbackImageView.setImageBitmap(photo);
                        feedbackImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    feedbackImageView.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.VISIBLE);
                    remarksLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    spinnerLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadImage", ex, Feedback.class.getSimpleName());
        }
    }

    /**
     * The file name must match the one onActivityResult reads from getFilesDir, and request code
     * 100 must match its check.
     */
    public final void openCamera() {
        Intent myIntent = new Intent(this, XnappCamera.class);
        myIntent.putExtra(XnappCamera.imagePathExtra, "cameraScren.png");
        startActivityForResult(myIntent, 100);
    }

    public void save() {
        try {
            if (valid()) {
                app.data.Feedback feedback = new app.data.Feedback(this);
                // With no stored ID a new record is inserted; otherwise the shown entry is
                // updated. In both branches an image is attached only when one was captured.
                if (feedbackId == -1) {
                    feedback.setFeedbackTypeId(selectedTypeId);
                    if (capturedImage.length > 1) {
                        feedback.setImage(capturedImage);
                    }
                    feedback.setTitle(titleField.getText().toString());
                    feedback.setRemarks(remarksField.getText().toString());
                    feedback.saveFeedback();
                } else {
                    feedback.setFeedbackId(feedbackId);
                    feedback.setFeedbackTypeId(selectedTypeId);
                    if (capturedImage.length > 1) {
                        feedback.setImage(capturedImage);
                    }
                    feedback.setTitle(titleField.getText().toString());
                    feedback.setRemarks(remarksField.getText().toString());
                    feedback.editFeedback();
                }
                Toast.makeText(this, getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT).show();
                // The image is reset so it is not attached to the next save. The reload then shows
                // the last entry in the order the repository returns.
                capturedImage = new byte[1];
                loadFeedback();
            }
        } catch (Exception ex) {
            AppLogger.logException("saveFeedback", ex, Feedback.class.getSimpleName());
        }
    }

    public void btnSpinnerDropDown(View v) {
        // Opens the spinner's dropdown by simulating a click on it.
        feedbackSpinner.performClick();
    }

    public void nextFeedback() {
        try {
            // Bounded by feedbackCount: with 3 entries, index 2 is the last reachable, and a
            // further call does nothing.
            if ((currentIndex) < (feedbackCount - 1)) {
                currentIndex = currentIndex + 1;
                show(currentIndex);
            }
        } catch (Exception ex) {
            AppLogger.logException("nextFeedback", ex, Feedback.class.getSimpleName());
        }
    }

    public void prevFeedback() {
        try {
            if (currentIndex > 0) {
                currentIndex = currentIndex - 1;
                show(currentIndex);
            }
        } catch (Exception ex) {
            AppLogger.logException("prevFeedback", ex, Feedback.class.getSimpleName());
        }
    }

    /**
     * Clears only the ID, the text fields and the captured image; the spinner selection,
     * selectedTypeId and currentIndex are kept.
     */
    public void addNewFeedback() {
        try {
            feedbackId = -1;
            titleField.setText("");
            remarksField.setText("");
            capturedImage = new byte[1];
        } catch (Exception ex) {
            AppLogger.logException("addNewFeedback", ex, Feedback.class.getSimpleName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Request code 2 matches the one passed to isPermissionGranted for the camera item;
            // only the first result is checked.
            if (grantResults.length > 0 && requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, Feedback.class.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                try {
                    File path = getFilesDir();
                    File file = new File(path, "cameraScren.png");

                    // The saved file is re-encoded as JPEG at quality 60. If the file is missing,
                    // capturedImage keeps its previous value; a decode failure ends in the catch.
                    if (file.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                        capturedImage = stream.toByteArray();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("onActivityResult", ex, Feedback.class.getSimpleName());
                }
            }
        }
    }


    @Override
    public void prepareSubMenu(Menu menu) {
        // Items 1, 2 and 3 are camera, delete and image, matched by ID in handleCustomMenuItem.
        menu.clear();
        menu.add(1, 1, 0, R.string.LblText_Cam);
        menu.add(1, 2, 1, R.string.LblText_Delete);
        menu.add(1, 3, 2, R.string.LblText_Image);
        menu.findItem(1).setIcon(R.drawable.action_camera);
        menu.findItem(2).setIcon(R.drawable.action_delete);
        menu.findItem(3).setIcon(R.drawable.action_image);
    }

    @Override
    public boolean handleCustomMenuItem(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 101:
                addNewFeedback();
                return true;
            case 1:
                // When isPermissionGranted returns false, the camera opens only later, from
                // onRequestPermissionsResult with request code 2.
                if (CommonMethodsV2.isPermissionGranted(Feedback.this, new String[]{Manifest.permission.CAMERA}, 2)) {
                    openCamera();
                }
                return true;
            case 2:
                delete();
                return true;
            case 3:
                loadImage();
                return true;
            case 123:
                nextFeedback();
                return true;
            case 124:
                prevFeedback();
                return true;
            case R.id.item_done:
                save();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // Only the first back press (repeat count 0) asks for confirmation and consumes the key.
        // Held-key repeats and all other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmGoBack();
            consume = true;
        }
        return consume;
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "Feedback - onDestroy");
        super.onDestroy();
    }
}
