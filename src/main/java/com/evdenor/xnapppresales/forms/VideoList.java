/*
 * Lists the video files in the Product Profile folder under AppConstants.basePath that the current
 * customer may see, with name, duration and thumbnail, and opens a player for the tapped one.
 * onCreate calls loadControls, loadVideoFiles, updateFooter and setItemClickListener in that
 * order: views and the list are created first, the list is filled and bound, then the footer shows
 * the count. Each shown file is a map keyed by columnKeys, kept in videos; the adapter reads the
 * same list through adapterItems and the click listener looks up the path in videos by position.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.data.CustomerData;
import app.data.DbCommon;

import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VideoList extends XnappBaseActivity {

    //region FIELDS
    public ListView listView;
    public TextView totalCountView, dateView;
    /**
     * Raised only when an item is added to videos, so after loadVideoFiles it equals the list
     * size.
     */
    public int videoCount = 0;
    /**
     * Sent with the player request and checked in onActivityResult to reapply the language.
     */
    public int requestCode = 1;
    /**
     * Keys of each item map; index 2 holds the absolute path used for playback and thumbnails.
     */
    public String[] columnKeys = new String[]{"Name", "Duration", "FullPath"};
    public ArrayList<HashMap<String, String>> videos;
    /**
     * Set by the VideoListAdapter constructor to the list it is given; here that is videos itself.
     */
    public ArrayList<HashMap<String, String>> adapterItems;
    //endregion

    //region METHODS

    public final void loadControls() {
        try {
            // The list is created here, so this method must run before loadVideoFiles appends to
            // it.
            videos = new ArrayList<>();
            TextView customerText = (TextView) findViewById(R.id.txtTodayBeat);
            totalCountView = (TextView) findViewById(R.id.txtTotalBeats);
            dateView = (TextView) findViewById(R.id.txtDate);
            listView = (ListView) findViewById(R.id.listView_BeatSelection);
        } catch (Exception ex) {
            FileLogger.logException("loadControls", ex, VideoList.class.getSimpleName());
        }
    }

    /**
     * Any exception in the scan is logged and ends it, and bindListAdapter is then skipped because
     * it sits inside the same try.
     */
    public final void loadVideoFiles() {
        try {

            String selectedPath = AppConstants.basePath;
            selectedPath += "/Product Profile";

            File dir = new File(selectedPath);
            if (!dir.exists()) {
                // mkdir creates only the last folder, so the base path has to exist already.
                dir.mkdir();
            }

            File directory = new File(selectedPath);
            // listFiles returns null when the path cannot be listed; the loop then throws, the
            // catch logs it, and no adapter is bound.
            File[] files = directory.listFiles();
            videoCount = 0;
            for (File file : files) {
                // The extension test ignores case, so a file ending in ".MP4" is listed too.
                String lowerPath = file.getAbsolutePath().toLowerCase(Locale.ROOT);
                if (lowerPath.endsWith(".3gp") || lowerPath.endsWith(".mkv")
                        || lowerPath.endsWith(".mp4") || lowerPath.endsWith(".avi")
                        || lowerPath.endsWith(".flv") || lowerPath.endsWith(".webm")
                        || lowerPath.endsWith(".ts")) {
                    HashMap<String, String> item = new HashMap<String, String>();


                    String name = file.getName();
                    // The duration is read for every file with a video extension, before the
                    // hierarchy checks that may still skip it.
                    int duration = getFileDuration(file.getAbsolutePath());
                    item.put(columnKeys[0], name);
                    // Example: 125000 ms gives "2:05", because seconds are zero-padded. A
                    // failed read of -1 gives "0:00".
                    String durationText = (duration / 1000) / 60 + ":" + String.format(Locale.ROOT, "%02d", (duration / 1000) % 60);
                    item.put(columnKeys[1], durationText);
                    item.put(columnKeys[2], file.getAbsolutePath());

                    // File name without extension is split at its last '_' into a prefix and a suffix
                    String mediaName = file.toString().substring(0, file.toString().lastIndexOf('.')).replace(selectedPath+"/", "");

                    String prefix ="";
                    String suffix ="";
                    // Example: "ABC_12" gives prefix "ABC" and suffix "12". A name without '_'
                    // is skipped, and the scan goes on with the later files.
                    if (mediaName.lastIndexOf('_') < 0) continue;
                    // Example: "Prod_A_7" gives prefix "Prod_A" and suffix "7", since only the
                    // last '_' splits the name.
                    prefix =mediaName.substring(0, mediaName.lastIndexOf('_'));
                    suffix =mediaName.replace(prefix+"_","");

                    // An empty list leaves the loop below without a pass, so the file is not
                    // added.
                    ArrayList<String>  lstHierarchiId=DbCommon.getCustomerHierarchiesForMedia(this, prefix,suffix);
                    // A null hierarchy entry matches every customer. The item is added once,
                    // when the first entry matches.
                    for(int i= 0; i < lstHierarchiId.size(); i++) {
                        if((lstHierarchiId.get(i) == null)||(CustomerData.getHierarchyCode().contains(lstHierarchiId.get(i)))){
                            // The active check runs only for the first matching entry; when it
                            // fails the loop still breaks, so the file is left out.
                            if (DbCommon.isMediaActive(this, prefix,suffix)) {
                                videoCount++;
                                videos.add(item);
                            }
                            break;
                        }
                    }
                }
            }
            bindListAdapter();
        } catch (Exception ex) {
            FileLogger.logException("loadVideoFileData", ex, VideoList.class.getSimpleName());
        }
    }

    /**
     * The adapter gets the videos list itself, so rows and click positions refer to the same
     * items.
     */
    public final void bindListAdapter() {
        listView.setAdapter(new VideoListAdapter(this,
                R.layout.videolist_listview, videos));
        listView.setSelection(-1);
    }

    /**
     * The date is the first ten characters of a dd/MM/yyyy HH:mm:ss string, which is its
     * dd/MM/yyyy part.
     */
    public final void updateFooter() {
        try {
            totalCountView.setText(getString(R.string.FooterText_Totalvideos)
                    + videoCount);
            dateView.setText(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss").substring(0, 10));
        } catch (Exception ex) {
            FileLogger.logException("setFooterData", ex, VideoList.class.getSimpleName());
        }
    }

    public final void setItemClickListener() {
        try {
            listView.setOnItemClickListener(new VideoItemClickListener());
        } catch (Exception ex) {
            FileLogger.logException("setFooterData", ex, VideoList.class.getSimpleName());
        }
    }

    /**
     * The path travels as the INTENT_FILE_PATH extra; starting for a result lets onActivityResult
     * react when the player returns.
     */
    public final void startVideoPlayer(String videoUri) {
        try {
            Intent i = new Intent(VideoList.this, VideoPlayer.class);
            i.putExtra("INTENT_FILE_PATH", videoUri);
            startActivityForResult(i, requestCode);
        } catch (Exception ex) {
            FileLogger.logException("StartVideoActivity", ex, VideoList.class.getSimpleName());
        }
    }

    // Duration in milliseconds; -1 when the media cannot be prepared
    public final int getFileDuration(String path) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();

            // prepare reads the file on the calling thread, here the UI thread during onCreate;
            // the finally block releases the player after success or failure.
            mp.setDataSource(path);
            mp.prepare();
            return mp.getDuration();
        } catch (Exception ex) {
            FileLogger.logException("getFileDuration", ex, getClass().getSimpleName());
        } finally {
            mp.release();
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the player request reapplies the language, whatever the result code.
            if (requestCode == this.requestCode)
                AppUtils.setLanguage(this);
        } catch (Exception ex) {
            FileLogger.logException("onActivityResult", ex, VideoList.class.getSimpleName());
        }
    }

    //endregion

    //region OVERRIDES
    public void onCreate(Bundle spriRel) {
        super.onCreate(spriRel);
        try {
            // A true result from AppUtils.checkActivityLoaded ends the activity before any layout
            // or data work.
            if(AppUtils.checkActivityLoaded(this)){
                finish();
                return;
            }

            setContentView(R.layout.video_list);
            setupToolbars(true, false, true, false, false,
                    new int[]{}, new int[]{}, getString(R.string.LblText_VideoList));
            loadControls();
            loadVideoFiles();
            updateFooter();
            setItemClickListener();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, VideoList.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy(){
        AppUtils.clearDestroyedActivity(this, "VideoList - onDestroy");
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }
    //endregion

    private class VideoItemClickListener extends DebouncedItemClickListener {

        /**
         * The position indexes videos, the list the adapter shows, so the row and the path line
         * up.
         */
        @Override
        public void onSafeItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            try {
                String videoUri = videos.get(position).get(columnKeys[2]);
                startVideoPlayer(videoUri);
                listView.setSelection(position);
            } catch (Exception ex) {
                FileLogger.logException("setBeatSelectionListener", ex, VideoItemClickListener.class.getSimpleName());
            }
        }
    }

    /**
     * Holds the row's three views in the row's tag so a recycled row skips the view lookups.
     */
    public class VideoListViewHolder {
        public TextView titleView, durationView;
        public ImageView thumbnailView;
    }

    /**
     * The constructor stores the rows in the outer adapterItems field and does not use the
     * context; getItem and getItemId return null and 0, so rows are read only by position.
     */
    public class VideoListAdapter extends BaseAdapter {

        public int layoutResId;

        public VideoListAdapter(Context context, int layId,
                                ArrayList<HashMap<String, String>> rowItems) {
            adapterItems =rowItems;
            layoutResId = layId;

        }

        public int getCount() {
            return adapterItems.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                VideoListViewHolder holder;
                if (convertView == null) {
                    // A new row is inflated and its views cached; a recycled row brings its holder
                    // back through getTag.
                    holder = new VideoListViewHolder();
                    LayoutInflater vil = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    vi = vil.inflate(layoutResId, null);

                    holder.titleView = (TextView) vi.findViewById(R.id.tv1);

                    holder.durationView = (TextView) vi.findViewById(R.id.tv2);
                    holder.thumbnailView = (ImageView) vi.findViewById(R.id.imgThumbnail1);
                    vi.setTag(holder);
                } else {
                    holder = (VideoListViewHolder) vi.getTag();
                }
                if (holder != null) {
                    holder.titleView.setText(adapterItems.get(position).get(columnKeys[0]));
                    holder.durationView.setText(adapterItems.get(position).get(columnKeys[1]));

                    // The thumbnail is decoded on every bind on the UI thread. When it comes back
                    // null, the image is cleared.
                    Bitmap bm = ThumbnailUtils.createVideoThumbnail(
                            adapterItems.get(position).get(columnKeys[2]),
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    if (bm != null)
                        holder.thumbnailView.setImageBitmap(bm);
                    else
                        holder.thumbnailView.setImageBitmap(null);

                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, VideoListAdapter.class.getSimpleName());
            }
            return vi;
        }
    }

}
