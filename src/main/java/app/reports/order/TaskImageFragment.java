package app.reports.order;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.data.TaskDataAccess;
import app.util.FileLogger;
import app.util.LookupItem;

import com.evdenor.xnapppresales.forms.SurveyImageDisplay;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TaskImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskImageFragment extends Fragment {
    /**
     * Shows the image for a task row. The row id is kept in the arguments, so each instance loads
     * its own row.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_TITLE_STRING = "param2";
    private static final String ARG_ROW_ID = "rowId";
    private int mRowId = rowId;

    public View rootView;
    public static int rowId;
    public ImageView imageView;

    public TaskImageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TaskImageFragment.
     */
    public static TaskImageFragment newInstance(String param1, String param2, int rowIdFromActivity, int activeTab, ArrayList<LookupItem> tasks) {
        TaskImageFragment fragment = new TaskImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_TITLE_STRING, param2);
        args.putInt(ARG_ROW_ID, rowIdFromActivity);
        fragment.setArguments(args);
        // The row id is stored in the Bundle, so a recreated fragment reads its own row.
        rowId = rowIdFromActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mTitle = getArguments().getString(ARG_TITLE_STRING);
            mRowId = getArguments().getInt(ARG_ROW_ID, rowId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            rootView = inflater.inflate(R.layout.fragment_image_task, container, false);
            initViews();
            loadImage();
        } catch (Exception ex) {
            FileLogger.logException("onCreateView", ex, TaskImageFragment.class.getSimpleName());
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final void initViews() {
        try {
            imageView = (ImageView) rootView.findViewById(R.id.ivTaskDescription);
        } catch (Exception ex) {
            FileLogger.logException("initilize", ex, TaskImageFragment.class.getSimpleName());
        }
    }

    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth,
                                             int reqHeight) {
        /*
         * First decode with inJustDecodeBounds=true to check dimensions
         */
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image dimensions and allocates no pixels. The second
        // decode below uses the sample size computed from them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = SurveyImageDisplay.computeSampleSize(
                options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName,
                options);
    }

    /**
     * gets the screen size for loading the image onto the screen
     *
     * @param pathName the image file path
     * @return Bitmap
     */
    public final Bitmap decodeForScreen(String pathName) {
        int reqWidth = 0, reqHeight = 0;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The full display size in pixels is the target size for sampling.
        reqWidth = display.getWidth();
        reqHeight = display.getHeight();
        return decodeSampledBitmap(pathName, reqWidth, reqHeight);
    }

    public final void loadImage() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable. The resulting
            // exception is caught and logged.
            File externalDir = getActivity().getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!externalDir.exists())
                externalDir.mkdirs();
            /**image path in external storage path*/
            File finalFile = new File(externalDir.getPath(), getImageName());
            String path = finalFile.toString();
            /**if image File exists . this will load the image into screen*/
            if (finalFile.exists()) {
                Bitmap img = decodeForScreen(path);
                imageView.setImageBitmap(img);
            }
            /** when image not exists */
            else {
                imageView.setVisibility(View.GONE);
                rootView.findViewById(R.id.txtMsg).setVisibility(View.VISIBLE);
                // The fragment view stays visible so the message is shown when the file is missing.
                rootView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            FileLogger.logException("getSDCardPath", e, TaskImageFragment.class.getSimpleName());
        }
    }

    public final String getImageName() {
        String imageUrl = "";
        try {
            TaskDataAccess taskDataAccess = new TaskDataAccess(getActivity());
            Cursor cursor = taskDataAccess.getTaskImageUrls(mRowId);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String urlString = cursor.getString(cursor.getColumnIndex("ImageURL"));
                        // Only the last segment is kept. "a/b/photo.jpg" gives "photo.jpg", which is
                        // then looked up in the images folder.
                        String[] urlList = urlString.split("/"); //separate the url into parts
                        int lastPart = urlList.length - 1;
                        imageUrl = urlList[lastPart];
                    }
                } finally {
                    // The cursor is closed whether or not it had a row.
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getImageName", ex, TaskImageFragment.class.getSimpleName());
        }
        return imageUrl;
    }
}
