/*
 * Lists the video files in the Product Profile folder under AppConstants.basePath that the
 * database marks as active and available to the current customer, each with name, duration and
 * thumbnail, and plays the tapped one in VideoPlayer. onCreateView finds the views, creates the
 * empty videoRows list and starts LoadVideosTask. That task shows a progress bar, scans the folder
 * on a background thread, and then binds the adapter and refreshes the footer count on the UI
 * thread. Rows are maps keyed by mapKeys, and the adapter and the click handler read the same
 * list, so a clicked position matches the row shown.
 */
package app.reports.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.CustomerData;
import app.data.DbCommon;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.VideoPlayer;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VideoListFragment extends Fragment {

	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on this value.
	 */
	public int videoRequestCode = 1;
	public ListView listView;
	public View rootView;
	public ArrayList<HashMap<String,String>> videoRows,adapterRows;
	/**
	 * Counts the rows the scan adds and grows in step with videoRows.
	 */
	public int videoCount=0;
	/**
	 * Keys shared by every row map: 0 is the file name, 1 is the "m:ss" duration and 2 is the
	 * absolute path that gets played. The loader, the adapter and the click handler all read them
	 * by index, so the order matters.
	 */
	public String[] mapKeys={"Name","Duration","FullPath"};
	public TextView totalBeatsText, dateText;
	
	/**Constructors**/
	
	public VideoListFragment() {
		// Required empty public constructor
	}
	  
	/**
	 * Must run before the task starts, because it creates the videoRows list the scan fills and
	 * finds the listView that onPostExecute binds.
	 */
	public final void loadControls() {
		try  {		
			videoRows = new ArrayList<HashMap<String,String>>();
			TextView dayBeatText = (TextView) rootView.findViewById(R.id.txtTodayBeat);
			totalBeatsText = (TextView) rootView.findViewById(R.id.txtTotalBeats);
			dateText = (TextView) rootView.findViewById(R.id.txtDate);
			listView = (ListView) rootView.findViewById(R.id.listView_BeatSelection);				
		} catch(Exception exp){
            AppLogger.logException("loadControls", exp, VideoListFragment.class.getSimpleName());
		}
	}
	
	 
	 
	 /**
	  * Runs on the background thread of LoadVideosTask and fills videoRows before any adapter
	  * exists. A missing folder is created with a single mkdir. If listing fails, listFiles
	  * returns null and the loop's exception is logged, leaving no rows.
	  */
	 public final void loadVideoFileData(){
		 try {
			  		String location=AppConstants.basePath+"/Product Profile";
			 
					  File file = new File(location);
					  if(!file.exists()){
						file.mkdir();
					   }
					   File root = new File(location);
					   File[] list = root.listFiles();
					   videoCount=0;
					   String[] suffixList={"3gp","mkv","mp4","avi","flv","webm","ts"};
					   for (int j=0;j<list.length;j++){
						   String fileName = list[j].getAbsolutePath();
						   for(int k=0;k<suffixList.length;k++){
						   // The extension is the text after the last dot of the full path,
						   // compared case-insensitively; a path with no dot is compared whole and
						   // never matches.
						   if (fileName.substring(fileName.lastIndexOf(".")+1).equalsIgnoreCase(suffixList[k])){
							   HashMap<String,String> rowMap=new HashMap<String,String>();
							   String name=list[j].getName();// Name
							   // The duration is probed for every file with a matching extension,
							   // before the name and database checks decide whether that file is
							   // listed.
							   int duration = getFileDuration(list[j].getAbsolutePath());// Duration
							   rowMap.put(mapKeys[0], name);
							   // Milliseconds become minutes:seconds, with seconds zero-padded:
							   // 125000 gives "2:05". A failed probe of -1 gives "0:00".
							   rowMap.put(mapKeys[1], (duration/1000)/60+":"+String.format(Locale.ROOT, "%02d", (duration/1000)%60));
							   rowMap.put(mapKeys[2], list[j].getAbsolutePath());
							   //check the customer type
							  // check if media available for the customer and active
							   String shortCode=list[j].toString().substring(0,list[j].toString().lastIndexOf('.')).replace(location+"/", "");
							   // a name without '_' is skipped; the scan goes on with the next file
							   if (shortCode.lastIndexOf('_') < 0) break;
							   String mediaType=shortCode.substring(0,shortCode.lastIndexOf('_'));
							   String mediaNo=shortCode.replace(mediaType+"_", "");
							   // An empty result means the file is not listed.
							   ArrayList<String> hierarchyCode=DbCommon.getCustomerHierarchiesForMedia(getActivity(),mediaType,mediaNo);
							   // the row is added once when any hierarchy code matches
							   for(int i=0;i<hierarchyCode.size();i++){
								   // A null hierarchy code matches every customer; otherwise the
								   // code must be contained in the current customer's hierarchy
								   // code, and in either case the media must be active.
								   if((hierarchyCode.get(i)==null  || CustomerData.getHierarchyCode().contains( hierarchyCode.get(i)))
										   && DbCommon.isMediaActive(getActivity(),mediaType,mediaNo)){
									   videoCount=videoCount+1;
									   videoRows.add(rowMap);
									   break;
								   }
							   }
						   }
					   } 					   
				   }			 
		 } catch(Exception e){
	            AppLogger.logException("loadVideoFileData", e, VideoListFragment.class.getSimpleName());
		 }
	 }
	 /**
	  * Returns the length in milliseconds reported by a prepared MediaPlayer, or -1 when opening
	  * or preparing fails; the player is released in the finally block.
	  */
	 public final int getFileDuration(String fileName) {		
		 MediaPlayer mp = null;
		int duration=-1;
		try {
		mp = new MediaPlayer(); 
		mp.setDataSource(fileName);		
		mp.prepare();
		duration = mp.getDuration();
		} catch (Exception e) {
		    AppLogger.logException("getFileDuration", e, getClass().getSimpleName());
		} finally{			
			mp.release();
		}
		return duration;
	 }
	/**
	 * Called from onPostExecute after the scan, so the list is complete when bound. The adapter
	 * stores videoRows as adapterRows, so both names refer to one list.
	 */
	public final void bindVideoAdapter() {		
		VideoListAdapter adapter=new VideoListAdapter(getActivity(),R.layout.videolist_listview,videoRows);		
		listView.setAdapter(adapter);
		listView.setSelection(-1);
	}
		
	/**
	 * The date shown is the first ten characters of the dd/MM/yyyy HH:mm:ss stamp, which is its
	 * dd/MM/yyyy part.
	 */
	public final void setFooterData()  {
		try {
			totalBeatsText.setText(getString(R.string.FooterText_Totalvideos)+videoCount);
		    String sysTimeStamp = AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");
		    dateText.setText(sysTimeStamp.substring(0, 10));			
		}catch(Exception exp){
            AppLogger.logException("setFooterData", exp, VideoListFragment.class.getSimpleName());
		}
	}
	
	/**
	 * The path goes to VideoPlayer as the INTENT_FILE_PATH extra, and videoRequestCode lets
	 * onActivityResult recognise the return.
	 */
	public final void startVideoActivity(String path) {
		try {
			Intent intent = new Intent(getActivity(),VideoPlayer.class);
	     	intent.putExtra("INTENT_FILE_PATH", path);	     	
            startActivityForResult(intent,videoRequestCode);
		} catch (Exception exp) {
		    AppLogger.logException("StartVideoActivity",exp,VideoListFragment.class.getSimpleName());
		}
	}
	
	public final void setBeatSelectionListener() {
		try {
			listView.setOnItemClickListener(new DebouncedItemClickListener(){
				@Override
				public void onSafeItemClick(AdapterView<?> parent, View v, int pos, long id) {
						try{
			        			// pos indexes videoRows directly, which holds because the adapter
			        			// shows that same list in the same order.
			        			String path=videoRows.get(pos).get(mapKeys[2]);
			        			startVideoActivity(path);			        							
                        listView.setSelection(pos);
					    } catch (Exception e) {
					        AppLogger.logException("setBeatSelectionListener", e, getClass().getSimpleName());
					    }
					}
			});					
		}catch(Exception exp){
            AppLogger.logException("setFooterData", exp, VideoListFragment.class.getSimpleName());
		}
	}
	 
	 /**Events**/
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {	
			try {
				// When the player returns, AppUtils.setLanguage is applied to the activity; other
				// request codes are ignored.
				if(requestCode==videoRequestCode){
					AppUtils.setLanguage(getActivity());
				} 						
			} catch ( Exception exp) {
			    AppLogger.logException("onActivityResult", exp, VideoListFragment.class.getSimpleName());
			}
		}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString("param1");
			getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.video_list,container, false);
		ProgressBar progressBar=(ProgressBar) rootView.findViewById(R.id.progressBar);
		loadControls();
		// The scan runs asynchronously, so the next two calls run before it ends. The footer shows
		// 0 until onPostExecute sets it again, and the click listener is attached to a list that
		// has no adapter yet.
		new LoadVideosTask(progressBar).execute();
		setFooterData();
		setBeatSelectionListener();
		return rootView;
	}	
	
	/**Adapter**/
	 public class VideoViewHolder {
			public TextView nameText,durationText;
			public ImageView thumbnailView;			
		}
		public class VideoListAdapter extends BaseAdapter {
			public Context context;
			public int layoutId;
			/**
			 * Writes the given list into the fragment's adapterRows field, not into a field of its
			 * own, so creating a newer adapter repoints it.
			 */
			public VideoListAdapter(Context context, int layoutId, ArrayList<HashMap<String,String>> videoData) {
				this.context=context;
				adapterRows=videoData;
				this.layoutId=layoutId;
			}

			@Override
			public int getCount() {
			
				return adapterRows.size();
			}

			@Override
			public Object getItem(int position) {
			
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				try {
					
						VideoViewHolder videoViewHolder=null;
		                 // A row is inflated once, and on reuse its VideoViewHolder is read back
		                 // from the view tag.
		                 if (convertView == null) {
		                	 videoViewHolder=new VideoViewHolder();
		                	 LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    	 convertView = inflater.inflate(layoutId, null); 
				        	 videoViewHolder.nameText=((TextView)convertView.findViewById(R.id.tv1));
						     videoViewHolder.durationText=((TextView)convertView.findViewById(R.id.tv2));					     
					    	 videoViewHolder.thumbnailView=(ImageView)convertView.findViewById(R.id.imgThumbnail1);					    	 
		                    convertView.setTag(videoViewHolder);
		                    
		                 } else {
		                    videoViewHolder = (VideoViewHolder) convertView.getTag();
		                 }
		                 if(videoViewHolder!=null){
					    	videoViewHolder.nameText.setText(adapterRows.get(position).get(mapKeys[0]));
					    	videoViewHolder.durationText.setText(adapterRows.get(position).get(mapKeys[1]));					    	
					    	// The thumbnail is decoded on the UI thread on every bind. When it is
					    	// null, the image is cleared.
					    	Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(adapterRows.get(position).get(mapKeys[2]),MediaStore.Video.Thumbnails.MINI_KIND);					    	
					    	if(thumbnail!=null)
					    	videoViewHolder.thumbnailView.setImageBitmap(thumbnail);
					    	else
					    	videoViewHolder.thumbnailView.setImageBitmap(null);
		                 }
				} catch (Exception exp) {
				    AppLogger.logException("getView", exp, VideoListAdapter.class.getSimpleName());
				}
				return convertView;
			  }
		}
		/**
		 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
		 * thread, so the views are touched only before and after the scan. The result passed along
		 * is always null.
		 */
		public class LoadVideosTask extends AsyncTask<Integer, Integer,String>
        {
        	
        	public ProgressBar progressBar;
        	public LoadVideosTask( ProgressBar progressBar) {
				this.progressBar=progressBar;
			}

			@Override
        	public String doInBackground(Integer... params) {
				loadVideoFileData();
				 return null;
			}
			
			@Override
            public void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(ProgressBar.VISIBLE);
				
			}


			
			@Override
            public void onPostExecute(final String result) {
    			super.onPostExecute(result);
    			progressBar.setVisibility(ProgressBar.GONE);
    			bindVideoAdapter();
    			setFooterData();
            }   
        }

}
