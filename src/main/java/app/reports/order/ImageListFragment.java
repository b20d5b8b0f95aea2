/*
 * Lists the image files in the "Product Images" folder under AppConstants.baseDir, each with a
 * thumbnail, and opens a tapped image in SurveyImageDisplay. onCreateView runs initViews,
 * loadImageFiles, setItemClickListener and setFooterData in that order, since each later step uses
 * the list or views set up by an earlier one. A file is listed only if three things hold: it has
 * one of four image extensions, its base name has the form <matId>_<mobNo>, and DbCommon reports a
 * matching customer hierarchy and an active media record. The images list is shared by the
 * adapter, the click handler and the footer, and loadBitmap decodes thumbnails as rows are bound.
 */
package app.reports.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.CustomerData;
import app.data.DbCommon;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.SurveyImageDisplay;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageListFragment extends Fragment {
      /**
       * Rows to show, each a map of file name under "Name" and absolute path under "FullPath"; the
       * adapter and click handler index it by list position.
       */
      private ArrayList<HashMap<String,String>> images;
    private TextView totalCountView,dateView;
    ListView listView;
    private View rootView;

    /**
     * Set by the ImageAdapter constructor to the same list as images.
     */
    private ArrayList<HashMap<String, String>> adapterItems;

    String[] fieldKeys = {"Name","FullPath"};

    /**
     * Opens the file as a stream and decodes it from its file descriptor with the options below.
     * It returns null when the file cannot be opened, when reading the descriptor fails, or on any
     * other exception, and the finally block closes the stream on each path where it was opened.
     */
    Bitmap loadBitmap(String filename, int height, int width){
        try
        {
            FileInputStream is=null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Gives the decoder its own 32 KB scratch buffer for this decode.
            options.inTempStorage = new byte[32 * 1024];
            File imagePath = new File(filename);
             try {
                 is = new FileInputStream(imagePath);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
            try {
                // A null stream, meaning the file could not be opened, yields null without a
                // decode attempt; BitmapFactory can also return null for data it cannot decode.
                return is != null ? BitmapFactory.decodeFileDescriptor(is.getFD(), null, options) : null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {

                // Runs after the return value has been computed, so the stream is closed even when
                // decoding succeeds.
                if (is != null) {try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } }


            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;


    }


    /**
     * Must run before loadImageFiles and setFooterData, which use images, listView and the footer
     * views set here; a failure is logged and leaves them unset.
     */
    private void initViews() {
        try {


            images = new ArrayList<>();


            TextView TVTODAYBEAT = rootView.findViewById(R.id.txtTodayBeat);
            totalCountView =rootView.findViewById(R.id.txtTotalBeats);
            dateView =  rootView.findViewById(R.id.txtDate);
            listView = rootView.findViewById(R.id.listView_ImageSelection);

        }catch (Exception ex){
            FileLogger.logException("loadControls", ex, ImageListFragment.class.getSimpleName());

        }
    }

    private void loadImageFiles(){
        try {

            /* Create Image Files Array */
            String dir = AppConstants.baseDir+"/Product Images";

            // Creates the folder when absent so that the scan below can list it; mkdir creates
            // only the last path segment.
            File folderName = new File(dir);
            if (!folderName.exists())
                folderName.mkdir();

            File f = new File(dir);
            File file[] = f.listFiles();

            // Compared without regard to case, so "IMG_1.JPG" matches "jpg".
            String[] extensions = {"jpg","jpeg","png","gif"};

            for (File aFile : file) {
                String path = aFile.getAbsolutePath();

                for (String extension : extensions) {
                    // The text after the last dot of the full path, e.g. "png" for "/x/Product
                    // Images/M7_2.png"; a path with no dot yields the whole path and matches
                    // nothing.
                    String ext = path.substring(path.lastIndexOf(".") + 1);

                    if (ext.equalsIgnoreCase(extension)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(fieldKeys[0], aFile.getName());
                        map.put(fieldKeys[1], aFile.getAbsolutePath());
                        String filePath = aFile.toString();
                        // Drops the extension and the folder prefix: "/x/Product Images/M7_2.png"
                        // becomes "M7_2".
                        filePath = filePath.substring(0,filePath.lastIndexOf('.'));
                        filePath = filePath.replace(dir+"/", "");
                        // Files whose base name has no underscore are not listed.
                        if (filePath.contains("_")) {
                            // Splits at the last underscore: "M7_2" gives matId "M7" and mobNo
                            // "2".
                            String matId = filePath.substring(0,filePath.lastIndexOf('_'));
                            String mobNo = filePath.replace(matId+"_", "");


                            ArrayList<String> arrayList = DbCommon.getCustomerHierarchiesForMedia(getActivity(), matId , mobNo );
                            for(int arr = 0; arr < arrayList.size();arr++) {
                                // A null hierarchy code matches any customer; otherwise the code
                                // must be found in CustomerData.getHierarchyCode(), and an empty
                                // result list lists nothing.
                                if (arrayList.get(arr) == null || CustomerData.getHierarchyCode().contains(arrayList.get(arr))) {
                                    if (DbCommon.isMediaActive(getActivity(), matId, mobNo))
                                        images.add(map);
                                    // Ends the search at the first matching code even when the
                                    // media is inactive, so no file is added twice.
                                    break;
                                }
                            }

                        }
                        // After one extension matches, the rest are not checked for this file.
                        break;
                    }
                }
            }

            // Reached only when the scan completes; an exception earlier is logged and no adapter
            // is set.
            bindAdapter();

        } catch (Exception ex) {
            FileLogger.logException("loadImageFileData", ex, ImageListFragment.class.getSimpleName());
        }
    }

    private void bindAdapter(){
        // Passing images itself keeps adapter positions aligned with images indexes used in the
        // click handler.
        listView.setAdapter(new ImageAdapter(getActivity(), R.layout.videolist_listview,images));
        listView.setSelection(-1);
    }

    private void setFooterData() {
        try {
            // Appends the number of listed images to the localized footer label.
            totalCountView.setText(getString(R.string.FooterText_Totalimages) + images.size());

            // Keeps the first 10 characters, the dd/MM/yyyy part, dropping the time.
            dateView.setText(AppUtils.getCurrentDateTime("dd/MM/yyyy HH:mm:ss").substring(0, 10));

        }catch (Exception e){
            FileLogger.logException("setFooterData", e, ImageListFragment.class.getSimpleName());

        }
    }

    private void setItemClickListener() {
        try {
            // The activity is captured once, when the listener is set up, and used as the intent's
            // context for every later tap.
            final Context context = getActivity();

            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Position maps straight into images because the adapter shows that list.
                        String path = images.get(position).get(fieldKeys[1]);

                        listView.setSelection(position);
                        Intent intent = new Intent(context, SurveyImageDisplay.class);
                        Bundle b = new Bundle();
                        // SurveyImageDisplay receives the absolute path under its own imagePathKey
                        // extra.
                        b.putString(SurveyImageDisplay.imagePathKey, path);
                        intent.putExtras(b);
                        startActivity(intent);

                    } catch (Exception ex) {
                        FileLogger.logException("setBeatSelectionListener", ex, this.getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception e) {
            FileLogger.logException("setFooterData", e, ImageListFragment.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 reapplies the app language through AppUtils; any other code is ignored.
        switch (requestCode) {
            case 1:
                try {
                    AppUtils.setLanguage(getActivity());
                }catch (Exception ex){
                    FileLogger.logException("onActivityResult", ex, ImageListFragment.class.getSimpleName());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.mediaimage_list, container, false);

        // initViews must come first, and loading precedes setFooterData so the count includes the
        // scanned images.
        initViews();

        loadImageFiles();

        setItemClickListener();

        setFooterData();


        return rootView;
    }

    /**
     * Shows each image as a name plus a thumbnail, reading rows through the outer adapterItems
     * field.
     */
    private class ImageAdapter extends BaseAdapter{

        int layoutId;
        private Context context;

        ImageAdapter(Context context, int layoutId, ArrayList<HashMap<String,String>> result){

            this.context = context;
            adapterItems = result;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount(){
            return adapterItems.size();
        }

        /**
         * Every row reports a null item and id 0; taps are resolved by position in images instead.
         */
        @Override
        public Object getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ImageViewHolder holder;

            try{

                // Inflates a row only when no recycled view is given, storing the holder as the
                // view tag for reuse.
                if(convertView == null){

                    holder = new ImageViewHolder();

                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = mInflater.inflate(layoutId, null);

                    holder.nameView = convertView.findViewById(R.id.tv1);
                    holder.subtitleView = convertView.findViewById(R.id.tv2);
                    holder.thumbnailView = convertView.findViewById(R.id.imgThumbnail1);
                    holder.hiddenImageView = convertView.findViewById(R.id.imageView1);
                    // The subtitle and the second image view are hidden; the name and thumbnail
                    // stay visible.
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.hiddenImageView.setVisibility(View.GONE);
                    convertView.setTag(holder);
                }
                else{
                    holder = (ImageViewHolder)convertView.getTag();
                }

                if (holder != null) {


                    holder.nameView.setText(adapterItems.get(position).get(fieldKeys[0]));
                    // The file is decoded every time a row is bound. The thumbnail is cleared
                    // when decoding returns no bitmap.
                    Bitmap bitmap = loadBitmap(adapterItems.get(position).get(fieldKeys[1]), 10, 10);
                    if (bitmap != null) {
                        // Both branches set the thumbnail, so a recycled row never keeps the
                        // previous row's image.
                        holder.thumbnailView.setImageBitmap(bitmap);
                    } else {
                        holder.thumbnailView.setImageDrawable(null);
                    }


                }
            }
            catch(Exception e){

                FileLogger.logException("getView", e, ImageAdapter.class.getSimpleName());
            }

            return convertView;
        }


    }


    /**
     * Holds the views of one row so that getView does not look them up again on each bind.
     */
    private class ImageViewHolder{
        TextView nameView;
        TextView subtitleView;
        ImageView thumbnailView;
        ImageView hiddenImageView;
    }
}
