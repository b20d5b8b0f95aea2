/*
 * Runs one chat conversation, one-to-one or group, on top of the shared ChatState message list,
 * which MessageAdapter renders row by row. Incoming broadcasts, local sends and database loads all
 * append ChatMessage entries to that list and then call notifyDataSetChanged. Outgoing text,
 * attachments and delivery or read acknowledgements go through sendMessages, which starts a
 * SendMessageTask to publish them in the background. Remote attachments are fetched on tap by
 * DownloadTask into the Chat folder under AppConstants.storagePath, and getView looks for them in
 * that same folder. Long clicks enter a selection mode, keyed by message time, that drives the
 * delete and info toolbar items.
 */
package com.evdenor.xnapppresales.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.AvatarLoader;
import app.chat.ChatDatabase;
import app.chat.ChatMessage;
import app.chat.ChatState;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.messaging.ConfirmedPublisher;
import app.util.AppConstants;
import app.util.FileLogger;
import app.util.PermissionUtils;
import app.util.S3Uploader;

import com.evdenor.xnapppresales.chat.filemanager.ChatAttachment;
import com.evdenor.xnapppresales.forms.ReportsMainV1;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A message row's type decides its side and style: 1 and 4 are own messages (4 in a group), 2 and
 * 5 are incoming (5 in a group), and 3 is a centred info line. A message status of 5 shows as
 * sending, and 0 to 3 map to not sent, sent, delivered and read.
 */
public class ChatActivity extends XnappBaseActivity implements View.OnClickListener {

	/**
	 * Scrolled to the last row after load and after each send, and rebound to a fresh adapter when
	 * a selection is cleared or deleted.
	 */
	public ListView lv = null;
	public EditText edtMessage;
	public MessageAdapter adapter;
	/**
	 * Created in onCreate and used for loading, inserting, status updates, deletes and sender-name
	 * lookups.
	 */
	public ChatDatabase chatDatabase;
	/**
	 * Holds the time in milliseconds of each selected message, not its id, so selection, deletion
	 * and database deletes all match rows by time.
	 */
	public  ArrayList<Long> selectedIds  = new ArrayList<Long>();
	/**
	 * Last photo returned by the camera intent, kept so that onActivityResult can save it to the
	 * media store.
	 */
	public Bitmap  cameraBitmap;
	public LinearLayout bottomLayout;
	public ImageButton  btnSend,btnAttach;

	/**
	 * True while long-click selection is active; single clicks then toggle selection instead of
	 * opening attachments.
	 */
	public boolean selectionMode = false;
	/**
	 * Formats to day precision only, so addMessage can compare two timestamps by calendar day, and
	 * the row date header shows that day.
	 */
	public SimpleDateFormat dateFormat;
	/**
	 * Built as location code plus "_" plus route code; it is sent as the Sender property and
	 * checked against a group's comma-separated member list in onResume.
	 */
	public String messageKey = "";
	/**
	 * Most recent download started from a row tap; downloadAndWriteToFile reports progress through
	 * it, so only one download is tracked at a time.
	 */
	public DownloadTask downloadTask;
	public InputMethodManager imm;
	/**
	 * Filled in onResume for group chats only; a non-empty list makes SendMessageTask publish new
	 * messages with ChatStatus 5 and a GroupCode.
	 */
	public ArrayList<ChatGroupCreation.GroupInfo> groupList;
	/**
	 * Set when exactly one own message is selected, and passed to the message info screen by menu
	 * item 133.
	 */
	public int selectedMessageId;
	public String selectedMessage;
	public boolean selectedHasAttachment;
	/**
	 * Panel holding the files, camera, gallery and notes buttons; opened and closed by the attach
	 * button and closed when a message is selected.
	 */
	public LinearLayout revealItems;

	//Broadcast Listener
	public BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		// Handles "ReceiveMessage" broadcasts; registration in onCreate requires the sender to
		// hold the app's broadcast permission.
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any failure while reading extras or updating the UI is logged, and the rest of the
			// handling is skipped.
			if (intent.getAction().equals("ReceiveMessage")) {
				try {
					long receiveTime   = intent.getExtras().getLong("ReceiveTime");
					String sender      = intent.getExtras().getString("Sender");
					String message     = intent.getExtras().getString("Message");
					int chatStatus     = intent.getExtras().getInt("ChatStatus");
					int messageStatus   = intent.getExtras().getInt("MessageStatus");
					int messageId      = intent.getExtras().getInt("Message_Id");

					// acknowledgement of a sent message: update its status only
					if(chatStatus==7 || chatStatus==8){

						for(int i=ChatState.getInstance().attachments.size()-1;i>=0;i--){

							ChatMessage msg = ChatState.getInstance().attachments.get(i);
							if(msg.messageId==messageId){
								// ChatMessage is rebuilt with only the status replaced, because
								// the list holds whole message objects.
								ChatState.getInstance().attachments.set(i,new ChatMessage(msg.messageId,msg.time,msg.timeFlag,msg.senderName,msg.senderFlag, msg.content, msg.attach,messageStatus,msg.type, msg.showDate));
								if(adapter!=null)
									adapter.notifyDataSetChanged();
								// Returns before the notification sound, so status updates stay
								// silent; if no row matches, the update is dropped.
								return;
							}
						}
						return;

					}else if( chatStatus == 4 || chatStatus == 3 || chatStatus == 2){
						addMessage(messageId, message, false, receiveTime, sender, 3, messageStatus);
						if(!ChatState.getInstance().id.isEmpty()){
							headerToolbar.setSubtitle(ChatState.getInstance().id);
							// The input bar is hidden when the group id no longer contains this
							// route's name.
							if(!ChatState.getInstance().id.contains(RouteSettings.getRouteName()))
								findViewById(R.id.llBottom).setVisibility(View.GONE);
							else findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
						}
					}else {
						// Every other status is a new chat message. A delivery acknowledgement
						// goes back first, to the group target for ChatStatus 5 and otherwise to
						// the sender, and then the message is appended as incoming type 2, or type
						// 5 in a group.
						if (chatStatus == 5) {
							sendMessages("", false, messageStatus, messageId, ChatState.getInstance().target, false);
						} else {
							sendMessages("", false, messageStatus, messageId, sender, false);
						}
						int attachmentType = ChatState.getInstance().id.isEmpty()?2:5;
						addMessage(messageId, message, false, receiveTime, sender, attachmentType, messageStatus);
					}

					adapter.notifyDataSetChanged();

					// The ringer mode picks the alert: normal plays the bundled sound, vibrate
					// buzzes for 500 ms, and silent does nothing.
					switch (audioManager.getRingerMode()) {

						case AudioManager.RINGER_MODE_NORMAL:

							mediaPlayer = MediaPlayer.create(ChatActivity.this, R.raw.s1);
							// Each new message creates its own MediaPlayer, so it is reset and
							// released on completion to free the native player.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									mp.reset();
									mp.release();
								}
							});
							mediaPlayer.start();

							break;
						case AudioManager.RINGER_MODE_SILENT:

							break;
						case AudioManager.RINGER_MODE_VIBRATE:

							vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(500);

							break;
					}

				} catch (Exception e) {
					FileLogger.logException("BroadcastReceiver", e, getClass().getSimpleName());
				}
			}
		}
	};

	/**
	 * Renders ChatState's message list. getView reads rows from ChatState directly, so the list
	 * passed to the constructor must be that same list.
	 */
	public class MessageAdapter extends ArrayAdapter<ChatMessage>{

		public 	MessageAdapter(Context context, int resource,List<ChatMessage> items){
			super(context, resource, items);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			try {
				final ChatMessage message = ChatState.getInstance().attachments.get(position);
				// Row times show as hours and minutes; the day appears only in the date header.
				final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				ViewHolder holder = null;
				if (convertView != null)
					holder = (ViewHolder) convertView.getTag();
				else {
					convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_list_item, null);
					holder = bindViewHolder(convertView);
					convertView.setTag(holder);
				}
				
				if (holder != null){
					// Own and info messages (any type other than 2 or 5) show the acknowledgement
					// text and are aligned right as type 1, or as 4 in a group.
					if(message.type != 2 && message.type != 5){
						holder.ackText.setVisibility(View.VISIBLE);				
						int alignmentGravity = ChatState.getInstance().id.isEmpty()?1:4;
						setAlignment(holder, alignmentGravity);
						holder.sendTimeText.setText(sdf.format(new Date(message.time)));
						holder.senderNameText.setVisibility(View.GONE);						
						holder.markerProgress.setVisibility(View.VISIBLE);
						holder.ackText.setText(getString(R.string.Chat_LblText_Sending));
					}		
					else {
						holder.ackText.setVisibility(View.GONE);		
						holder.markerProgress.setVisibility(View.GONE);
						setAlignment(holder, message.type);
						holder.receiveTimeText.setText(sdf.format(new Date(message.time)));		
						
						// Sender names appear only on incoming group messages and are resolved
						// through the database from the stored sender key.
						if(ChatState.getInstance().id.isEmpty()){
							holder.senderNameText.setVisibility(View.GONE);				
						}
						else {
							holder.senderNameText.setVisibility(View.VISIBLE);			
							holder.senderNameText.setText(chatDatabase.getUserName(message.senderName));
						}
					}
					if (message.showDate)	{
						holder.dateText.setVisibility(View.VISIBLE);
						holder.dateText.setText(dateFormat.format(new Date(message.time)));
					} else holder.dateText.setVisibility(View.GONE);

					if(message.type == 3) {
						holder.infoText.setVisibility(View.VISIBLE);
						holder.infoText.setText(message.content);
						holder.contentLayout.setVisibility(View.GONE);
					}else {
						holder.infoText.setVisibility(View.GONE);
						holder.contentLayout.setVisibility(View.VISIBLE);
					}

					// Content containing the LocationConfig.getSupportEmail() string is treated as
					// a remote attachment reference. Its local copy is expected under the Chat
					// folder by file name, the same path downloadAndWriteToFile writes to.
					if(message.content.contains(LocationConfig.getSupportEmail())){
						holder.messageText.setVisibility(View.GONE);
						holder.attachImage.setVisibility(View.VISIBLE);
						// for downloaded images
						String imgFilePath = AppConstants.storagePath+ "/Chat/" + ChatState.getInstance().fileNameOf(message.content);
						File imgFile = new  File(imgFilePath);
						// Once downloaded, videos show a scaled mini thumbnail, documents show a
						// notes icon with the file name, and anything else is loaded as an image.
						if(imgFile.exists()){
							if(ChatState.getInstance().fileCategory(imgFilePath).equals("Video")) {
								holder.attachVideoImage.setVisibility(View.VISIBLE);
								Bitmap thumbImage = ThumbnailUtils.createVideoThumbnail(imgFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
								if(thumbImage !=null) {
									BitmapDrawable thumbDrawable = new AvatarLoader(ChatActivity.this).scaledDrawable(thumbImage);
									holder.attachImage.setImageDrawable(thumbDrawable);
								}
							}else if(ChatState.getInstance().fileCategory(imgFilePath).equals("Files")) {
								holder.attachVideoImage.setVisibility(View.GONE);
								holder.messageText.setVisibility(View.VISIBLE);
								holder.attachImage.setImageResource(R.drawable.action_notes);
								holder.messageText.setText(ChatState.getInstance().fileNameOf(imgFilePath));
							}else  {
								holder.attachVideoImage.setVisibility(View.GONE);
								AvatarLoader avatarLoader = new AvatarLoader(ChatActivity.this);
								BitmapDrawable d = avatarLoader.loadFileDrawable(imgFile.getAbsolutePath());
								holder.attachImage.setImageDrawable(d);
							}

						}else{
							// If not yet downloaded, an overlay icon shows the expected category.
							// While the progress bar is visible the preview stays invisible;
							// otherwise a download icon invites a tap.
							holder.attachVideoImage.setVisibility(View.VISIBLE);
							if(ChatState.getInstance().fileCategory(message.content).equals("Image"))
								holder.attachVideoImage.setImageResource(R.drawable.action_image);
							else if(ChatState.getInstance().fileCategory(message.content).equals("Files"))
								holder.attachVideoImage.setImageResource(R.drawable.icon_file);
							else{
								holder.attachVideoImage.setImageResource(R.drawable.lv_icon_media);
							}
							if(holder.progressBar.getVisibility()!=View.GONE) holder.attachImage.setVisibility(View.INVISIBLE);
							else  {
								AvatarLoader avatarLoader = new AvatarLoader(ChatActivity.this);
								BitmapDrawable d = avatarLoader.scaledDrawable(R.drawable.chat_download);
								holder.attachImage.setImageDrawable(d);
							}
						}
					}else if(message.attach){
						holder.messageText.setVisibility(View.GONE);
						holder.attachImage.setVisibility(View.VISIBLE);
						File tempImgFile = new File(message.content);
						if(tempImgFile.exists()){
							if(ChatState.getInstance().fileCategory(message.content).equals("Video")){
								holder.attachVideoImage.setVisibility(View.VISIBLE);
								Bitmap thumbImage = ThumbnailUtils.createVideoThumbnail(message.content, MediaStore.Video.Thumbnails.MINI_KIND);
								if(thumbImage !=null) {
									BitmapDrawable thumbDrawable = new AvatarLoader(ChatActivity.this).scaledDrawable(thumbImage);
									holder.attachImage.setImageDrawable(thumbDrawable);
								}
							}else if(ChatState.getInstance().fileCategory(message.content).equals("Files")) {
								holder.attachVideoImage.setVisibility(View.GONE);
								holder.messageText.setVisibility(View.VISIBLE);
								holder.attachImage.setImageResource(R.drawable.action_notes);
								holder.messageText.setText(ChatState.getInstance().fileNameOf(message.content));
							}
							else {
								holder.attachVideoImage.setVisibility(View.GONE);
								AvatarLoader avatarLoader = new AvatarLoader(ChatActivity.this);
								BitmapDrawable d = avatarLoader.loadFileDrawable(tempImgFile.getAbsolutePath());
								holder.attachImage.setImageDrawable(d);
							}
						}
					}else{
						holder.attachImage.setVisibility(View.GONE);
						holder.attachVideoImage.setVisibility(View.GONE);
						holder.messageText.setVisibility(View.VISIBLE);
						holder.messageText.setText(message.content);
					}
					
					
					// Status 5 means still sending; other statuses go through
					// getMessageStatusText, where an unknown value gives an empty label.
					if (message.status == 5) {
						holder.markerProgress.setVisibility(View.VISIBLE);
						holder.ackText.setText(getString(R.string.Chat_LblText_Sending));	
					} else {
						holder.markerProgress.setVisibility(View.GONE);
						holder.ackText.setText(getMessageStatusText(message.status));
					}
					
					// The selected row turns grey and the toolbar shows delete (132) but not info
					// (133). Typing and attaching are also locked while anything is selected, so a
					// send cannot start mid-selection.
					if (selectedIds.contains(message.time)) {

						holder.itemLayout.setBackgroundColor(Color.LTGRAY);
						// Toolbar menu changes are posted rather than made inline, so they run
						// after the current layout pass.
						headerToolbar.post(new Runnable() {
							@Override
							public void run() {
								headerToolbar.getMenu().findItem(132).setVisible(true);
								headerToolbar.getMenu().findItem(133).setVisible(false);
							}
						});
						bottomLayout.setBackgroundColor(getResources().getColor(R.color.light_white));
						btnSend.setEnabled(false);
						edtMessage.setFocusable(false);
						if (revealItems.getVisibility() == View.VISIBLE) {
							revealItems.setVisibility(View.GONE);
							revealItems.startAnimation(AnimationUtils.loadAnimation(ChatActivity.this, R.anim.slid_down));
							btnAttach.setImageResource(R.drawable.add_attach_disable);
						}
						btnAttach.setEnabled(false);
					} else {
						holder.itemLayout.setBackgroundColor(Color.TRANSPARENT); 
					}

					// With nothing selected, getView restores the input bar and leaves selection
					// mode. The last row drawn after the final deselection is therefore what ends
					// selection mode.
					if (selectedIds.size() == 0) {


						headerToolbar.post(new Runnable() {
							@Override
							public void run() {
								headerToolbar.getMenu().findItem(132).setVisible(false);
								headerToolbar.getMenu().findItem(133).setVisible(false);
							}
						});
						bottomLayout.setBackgroundColor(Color.WHITE);
						btnSend.setEnabled(true);
						edtMessage.requestFocus();
						edtMessage.setFocusableInTouchMode(true);
						edtMessage.setFocusable(true);
						btnAttach.setEnabled(true);
						selectionMode = false;

					} 
					// With exactly one selection, info is offered only when the message is the
					// device's own (type 1 or 4), and its id, content and attachment flag are
					// stored for menu item 133.
					if (selectedIds.size() == 1) {

						for (int index = 0; ChatState.getInstance().attachments.size() > index; index++) {
							final ChatMessage chatMessage = ChatState.getInstance().attachments.get(index);
							if (selectedIds.get(0) == chatMessage.time) {
								// info is offered only for own (posted) messages
								if(chatMessage.type == 1 ||
										chatMessage.type == 4){
									headerToolbar.post(new Runnable() {
												@Override
												public void run() {
											headerToolbar.getMenu().findItem(132).setVisible(true);
											headerToolbar.getMenu().findItem(133).setVisible(true);
										}
									});

									selectedMessageId     = chatMessage.messageId;
									selectedMessage       = chatMessage.content;
									selectedHasAttachment = chatMessage.attach;
								}
							}
						}
					} 
				}

				final ViewHolder itemHolder = holder;

				//Single click
				itemHolder.backgroundLayout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// In selection mode a tap toggles the message. Otherwise a local
						// attachment opens at once, and a remote one either downloads or opens.
						if (selectionMode) {

							if (selectedIds.contains(message.time))
								selectedIds.remove(message.time);
							else 	selectedIds.add(message.time);
						} else {
							if(message.attach){
								displayFile(message.content);
								return;
							}else{
								// for downloaded files
								if(message.content.contains(LocationConfig.getSupportEmail())){
									String imgFilePath = AppConstants.storagePath+ "/Chat/" + ChatState.getInstance().fileNameOf(message.content);
									File imgFile = new  File(imgFilePath);
									// The media scanner is told about the expected file path
									// before the existence check, with an image/jpeg type whatever
									// the file is.
									MediaScannerConnection.scanFile(getContext(), new String[] { imgFile.getPath() }, new String[] { "image/jpeg" }, null);
									if(!imgFile.exists() ){
										itemHolder.attachImage.setVisibility(View.INVISIBLE);
										// The row's holder goes into the task, so progress and
										// completion change this row's progress views.
										downloadTask=new DownloadTask(message.content, itemHolder, position);
										downloadTask.execute();
										return;
									}
									displayFile(imgFilePath);
									if (adapter == null)
										return;
								}else	
									return;
							}	
						}
						adapter.notifyDataSetChanged();
					}
				});
				

				itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						if (selectionMode) {

							if (selectedIds.contains(message.time))
								selectedIds.remove(message.time);
							else  selectedIds.add(message.time);
							adapter.notifyDataSetChanged();
						}
					}
				});

				// A long click enters selection mode and toggles this message; it returns true so
				// no plain click follows.
				itemHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {

						selectionMode = true;
						if (selectedIds.contains(message.time))
							selectedIds.remove(message.time);
						else selectedIds.add(message.time);

						imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);

						adapter.notifyDataSetChanged();
						return true;
					}
				});

				itemHolder.backgroundLayout.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {

						selectionMode = true;
						if (selectedIds.contains(message.time))
							selectedIds.remove(message.time);
						else selectedIds.add(message.time);
						imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);
						adapter.notifyDataSetChanged();
						return true;
					}
				});
				
			} catch (Exception e) {
				FileLogger.logException("getView", e, MessageAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}

	/**
	 * Looks up every view of a chat_list_item row once, so recycled rows skip repeated
	 * findViewById calls.
	 */
	public final ViewHolder bindViewHolder(View view){
		ViewHolder holder = new ViewHolder();
		holder.messageText   = (TextView)view.findViewById(R.id.tv_msg);
		holder.ackText       = (TextView)view.findViewById(R.id.tv_ack);
		holder.senderNameText  = (TextView) view.findViewById(R.id.tvSenderName);
		holder.infoText      = (TextView) view.findViewById(R.id.tvInfo);
		holder.dateText        = (TextView) view.findViewById(R.id.tvDate);
		holder.attachImage      = (ImageView) view.findViewById(R.id.ivAttach);
		holder.attachVideoImage = (ImageView) view.findViewById(R.id.ivAttachVideo);
		holder.contentLayout     = (LinearLayout)view.findViewById(R.id.content);
		holder.backgroundLayout  = (LinearLayout) view.findViewById(R.id.contentWithBackground);
		holder.sendTimeText     = (TextView)view.findViewById(R.id.tvSendTime);
		holder.receiveTimeText	= (TextView)view.findViewById(R.id.tvReceiveTime);
		holder.progressPercentText = (TextView)view.findViewById(R.id.tvprogress_percentage);
		holder.progressBar    	 = (ProgressBar)view.findViewById(R.id.progressBar);
		holder.markerProgress	 = (ProgressBar)view.findViewById(R.id.marker_progress);
		holder.itemLayout		 = (RelativeLayout) view.findViewById(R.id.lstLayout);
		return holder;
	}
	
	/**
	 * Maps status 0 to 3 to not sent, sent, delivered and read; any other value, including the
	 * sending status 5, gives an empty string.
	 */
	public final String getMessageStatusText(int status){
		String statusText = "";
		
		try {
			switch (status) {
			case 0:
				statusText = getString(R.string.Chat_LblText_Not_Sent);
				break;
			case 1:
				statusText = getString(R.string.Chat_LblText_Sent);
				break;
			case 2:
				statusText = getString(R.string.Chat_LblText_Delivered);
				break;
			case 3:
				statusText = getString(R.string.Chat_LblText_Read);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			FileLogger.logException("getMessageStatus", e, ChatActivity.class.getSimpleName());
		}
		
		return statusText;
	}

	/**
	 * Reads the file path from the DATA column of the first row the URI resolves to; the cursor is
	 * closed even when the read throws.
	 */
	public String getFilePathFromUri(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		try {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			return cursor.getString(idx);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Downloads the URL into the Chat folder under its file name and reports progress to
	 * downloadTask, so it must run from DownloadTask's background thread. It returns false on
	 * every path; contentLength ends as -2 after host, connect, URL or timeout errors and -1 after
	 * other failures or when no stream was opened.
	 */
	public final boolean downloadAndWriteToFile(String url) {
		int i = 1;
		byte[] data = null;
		long total = 0;
		boolean isEmulator = false, isWifi = false, is3g = false;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection urlConnection = null;
		long contentLength = -1L;
		try {
			File myDir = new File(AppConstants.storagePath + "/Chat");
			// Creates the Chat folder that getView and the tap handler look in for downloaded
			// files.
			if (!myDir.isDirectory() || !myDir.exists()) myDir.mkdirs();
			try {
				// An emulator (brand "generic") is handled like Wi-Fi, since it may report no real
				// network type.
				isEmulator = "generic".equals(Build.BRAND.toLowerCase());
			}catch (Exception e){
				isEmulator = false;
				FileLogger.logWithTag("downloadAndWriteToFile: isEmulator is null ", getClass().getSimpleName());
			}

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			try{
				is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			}catch (Exception e){
				is3g = false;
				FileLogger.logWithTag("downloadAndWriteToFile: is3g is null ", getClass().getSimpleName());
			}

			try{
				isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			}catch (Exception e){
				isWifi = false;
				FileLogger.logWithTag("downloadAndWriteToFile: isWifi is null ", getClass().getSimpleName());
			}
			// Mobile data is checked first, so a device on both networks downloads through the
			// Apache HttpClient. Wi-Fi or emulator uses HttpURLConnection with a 30 s connect
			// timeout, and with neither no stream is opened and nothing is written.
			if (is3g){
				data = new byte[1024];
                 HttpClient httpclient = new DefaultHttpClient();
                 HttpGet get = new HttpGet();
                 get.setURI(new URI(url));
                 HttpResponse response = httpclient.execute(get);
				 HttpEntity entity = response.getEntity();
                 contentLength = entity.getContentLength();
				 inputStream = new BufferedInputStream(entity.getContent());
			}else if (isWifi || isEmulator) {
				data = new byte[1024];
				urlConnection = (HttpURLConnection) new URL(url).openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setConnectTimeout(30 * 1000);
				urlConnection.connect();
				contentLength = urlConnection.getContentLength();
				inputStream = urlConnection.getInputStream();
			}
				String filename = ChatState.getInstance().fileNameOf(url);
				if(inputStream != null) {
					File file = new File(myDir, filename);
					if (!file.exists()) file.createNewFile();
					fileOutputStream = new FileOutputStream(file);
					// Progress is scaled to 80, not 100, and total grows by the 1024-byte buffer
					// size for each read. For a 10240-byte file, five reads give total 5120 and a
					// reported percentage of 40.
					while ((i = inputStream.read(data)) != -1) {
						fileOutputStream.write(data, 0, i);
						total += data.length;
						int percentage = (int) ((total / (float) contentLength) * 80);
						downloadTask.reportProgress(percentage);
					}
				}
				else {
					FileLogger.logWithTag("downloadAndWriteToFile: inputStream is null ", getClass().getSimpleName());
					contentLength = -1L;
				}
			}catch (UnknownHostException e) {
				FileLogger.logException("UnknownHostException downloadAndWriteToFile", e, getClass().getSimpleName());
				contentLength = -2L;
			} catch (ConnectException e) {
				FileLogger.logException("ConnectException downloadAndWriteToFile", e, getClass().getSimpleName());
				contentLength = -2L;
			} catch (MalformedURLException e) {
				FileLogger.logException("MalformedURLException downloadAndWriteToFile", e, getClass().getSimpleName());
				contentLength = -2L;
			} catch (ConnectTimeoutException e) {
				FileLogger.logException("ConnectTimeoutException downloadAndWriteToFile", e, getClass().getSimpleName());
				contentLength = -2L;
			} catch (Exception e) {
				FileLogger.logException("downloadAndWriteToFile", e, getClass().getSimpleName());
				contentLength = -1L;
			} finally {
				try {
					if(fileOutputStream!=null)
						fileOutputStream.close();
				} catch (Exception e) {
					FileLogger.logWithTag("Exception in Closing FileOutputsream ", getClass().getSimpleName());
				}
				try {
					if(inputStream!=null)
						inputStream.close();
				} catch (Exception e) {
					FileLogger.logWithTag("Exception in Closing inputStream ", getClass().getSimpleName());
				}
				try {
					if (urlConnection != null) urlConnection.disconnect();
				} catch (Exception e) {
					FileLogger.logException("selectEachMessage", e, ChatActivity.class.getSimpleName());
				}
			}
		if(contentLength==0)
			FileLogger.logWithTag("downloadAndWriteToFile: empty file downloaded ", getClass().getSimpleName());
		return false;
	}

	/**
	 * Publishes one message or acknowledgement off the main thread. The params, in order, are file
	 * path or text, target id, list position, attach flag, message id, message status and busy
	 * flag. The returned list holds the message status and then publishText's result.
	 */
	public class SendMessageTask extends AsyncTask<String,Void,ArrayList<Integer>>{
		@Override
		public ArrayList<Integer> doInBackground(String... params) {
			ArrayList<Integer> status = new ArrayList<>();
			try {

				ConfirmedPublisher publisher = new ConfirmedPublisher(LocationConfig.getHelpUrl(),LocationConfig.getSyncCount(), LocationConfig.getLogoUrl(), ChatState.getInstance().mode, LocationConfig.getApiKey(), LocationConfig.getApiSecret(), LocationConfig.getSupportUrl());
				Map<String, Object> properties = new HashMap<>();
				properties.put("Sender", messageKey);
				properties.put("Message_Id",params[4]);
				properties.put("MessageStatus",params[5]);
				status.add(Integer.valueOf(params[5]));

				// Status 3 is a read acknowledgement, sent as ChatStatus 10 with the group code in
				// a group and 8 otherwise; the receiving broadcast handler treats 8 as a status
				// update.
				if(Integer.valueOf(params[5])==3){ // Sending ACK message to history message
					if(!ChatState.getInstance().id.isEmpty()){
						properties.put("ChatStatus", 10);
						properties.put("GroupCode",ChatState.getInstance().target);
					}else{
						properties.put("ChatStatus", 8);
					}
					properties.put("ReceiveTime",System.currentTimeMillis());
					status.add(publisher.publishText("", params[1], Integer.valueOf(params[2]), properties));
					
				} else if(Integer.valueOf(params[5])==2){ 

					// Status 2 is a delivery acknowledgement: ChatStatus 7 normally, or 9 when the
					// busy flag was set for a group by sendDeliveryAck.
					properties.put("ChatStatus", !Boolean.valueOf(params[6])?7:9);
					properties.put("ReceiveTime",System.currentTimeMillis());
					status.add(publisher.publishText("", params[1], Integer.valueOf(params[2]),properties));

				} else  {
					// A new message goes out as ChatStatus 5 to the group when groupList has
					// entries, or as 6 otherwise. Attachments are uploaded first and the
					// uploader's return value is published in place of the local path.
					int message_type = 0;
					if(groupList!=null && groupList.size()>0){
						properties.put("GroupCode",ChatState.getInstance().target);
						message_type = 5;
					}else message_type = 6;

					properties.put("ChatStatus", message_type);
					String param = Boolean.valueOf(params[3])? new S3Uploader().uploadImage(params[0],ChatState.getInstance().fileNameOf(params[0])): params[0];
					status.add(publisher.publishText(param, params[1], Integer.valueOf(params[2]), properties));
				}
			} catch (Exception e) {
				FileLogger.logException("doInBackground", e, SendMessageTask.class.getSimpleName());
			}
			return status;
		}

		@Override
		public void onPostExecute(ArrayList<Integer> message) {
			super.onPostExecute(message);
			
			try {
			
				// Only sends started with status 5 update a row; acknowledgements return here
				// without changes.
				int msgsTatus   = message.get(0);
				int index = message.get(1);

				if(msgsTatus == 5){
					// a negative index marks a failed send of the message at -index
					int updateStatus = index > -1?1:(index = -1 * index) * 0;
					ChatMessage chatMessage = ChatState.getInstance().attachments.get(index);
					ChatState.getInstance().attachments.set(index,new ChatMessage(chatMessage.messageId, chatMessage.time, chatMessage.timeFlag, chatMessage.senderName,
							chatMessage.senderFlag, chatMessage.content,chatMessage.attach, updateStatus, chatMessage.type, chatMessage.showDate));
					chatDatabase.updateMessageStatusByTime(chatMessage.time,updateStatus);
					adapter.notifyDataSetChanged();

				}

			} catch (Exception e) {
				FileLogger.logException("onPostExecute", e, SendMessageTask.class.getSimpleName());
			}
		}
	}

	/**
	 * Acknowledgements (status 2 or 3) are only published, with nothing stored or shown. Other
	 * statuses store the message in the database, publish it, and append it locally as an own
	 * message.
	 */
	public final void sendMessages(String filePath, boolean attach, int msgStatus,
			int messageId,String targetId, boolean busyStatus) {

		try {
			if (msgStatus == 3 || msgStatus == 2) {

				// The list size is passed as the position even for acknowledgements, but
				// onPostExecute ignores it for those statuses.
				new SendMessageTask().execute(filePath, targetId, String.valueOf(ChatState.getInstance().attachments.size()), String.valueOf(attach),
						String.valueOf(messageId), String.valueOf(msgStatus),String.valueOf(busyStatus));
			} else {
				// Blank text is refused with a toast, and nothing is stored or sent.
				if(!filePath.trim().isEmpty()){
					long time = System.currentTimeMillis();
					int attachmentType = 0;
					if (ChatState.getInstance().id.isEmpty()) {
						attachmentType = 1;
					} else {
						attachmentType = 4;
					}
					// The database insert comes first, so its returned id can travel with the
					// published message and the local row.
					int msgRecievedID = chatDatabase.insertChatData(attachmentType, messageKey, ChatState.getInstance().target, filePath, time, attach, -1, 0);
					// The size is read before addMessage appends, so it equals the position the
					// new row will take, which onPostExecute later updates.
					new SendMessageTask().execute(filePath, targetId, String.valueOf(ChatState.getInstance().attachments.size()), String.valueOf(attach),
							String.valueOf(msgRecievedID), String.valueOf(msgStatus),String.valueOf(busyStatus));
					addMessage(msgRecievedID, filePath, attach, time, "", attachmentType, msgStatus);
					adapter.notifyDataSetChanged();
					edtMessage.setText("");
				} else {
					Toast.makeText(this,"Empty message not allowed", Toast.LENGTH_SHORT).show();
				}
			}
		}catch (Exception e) {
			FileLogger.logException("sendMessages", e, ChatActivity.class.getSimpleName());
		}
	}

	/**
	 * Sends a delivery acknowledgement (status 2). Group messages (ChatStatus 5) are acknowledged
	 * to the group code with the busy flag set, which makes SendMessageTask use ChatStatus 9
	 * instead of 7.
	 */
	public void sendDeliveryAck(int chatStatus, String sender, int messageId, String groupCode) {
		messageKey  = LocationConfig.getLocationCode()+"_"+RouteSettings.getRouteCode();
		boolean busyStatus;
		String targetId;
		if (chatStatus == 5) {
			busyStatus = true;
			targetId = groupCode;
		} else {
			busyStatus = false;
			targetId = sender;
		}
		sendMessages("", false, 2, messageId, targetId, busyStatus);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try {
			
			setContentView(R.layout.chat_actvity_layout);
			//Menu item id Creation	
			final int[] itemIds = new int[]{132,133,1};
			// The toolbar is built with menu items 132 (delete selected), 133 (message info) and 1
			// (clear all), and the selection items stay hidden until something is selected.
			setupToolbars(false,false, true, true, false, null, itemIds, ChatState.getInstance().name);
			headerToolbar.getMenu().findItem(132).setVisible(false);
			headerToolbar.getMenu().findItem(133).setVisible(false);
			headerToolbar.getMenu().findItem(134).setVisible(false);

			messageKey  = LocationConfig.getLocationCode()+"_"+RouteSettings.getRouteCode();

			IntentFilter receiveMessage = new IntentFilter("ReceiveMessage");
			// Only broadcasts from holders of the named permission reach the receiver; it is
			// unregistered in onDestroy.
			registerReceiver(messageReceiver, receiveMessage, "com.evdenor.xnappsales.BROADCAST_PERMISSION", null);
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			btnSend   =(ImageButton)findViewById(R.id.btnSend);
			btnAttach =(ImageButton)findViewById(R.id.btnattach);
			// Send stays disabled until the text watcher sees non-blank text.
			btnSend.setEnabled(false);

			btnSend.setBackgroundResource(R.drawable.disable_send_icon);
			btnAttach.setImageResource(R.drawable.add_attach_disable);
			initRevealAnimation();

			chatDatabase = new ChatDatabase(this);
			dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
			edtMessage = (EditText) findViewById(R.id.edtMessage);
			edtMessage.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					enableSubmitIfReady();
				}

				

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				public void afterTextChanged(Editable s) {

				}
			});

			// The shared list is emptied before loading, so entries left from an earlier
			// conversation do not carry into this one.
			if (ChatState.getInstance().attachments != null)
				ChatState.getInstance().attachments.clear();

			chatDatabase.loadData();
			lv = (ListView) findViewById(R.id.lv_ChatList);
			adapter = new MessageAdapter(this, R.layout.chat_list_item, ChatState.getInstance().attachments);
			lv.setAdapter(adapter);
			// Stacking from the bottom with normal transcript mode keeps the newest message in
			// view while the user is at the end of the list.
			lv.setSelection(lv.getCount() - 1);
			lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			lv.setStackFromBottom(true);
			
			// Each unread message is marked read (status 3) in the database, and a read
			// acknowledgement is sent to the current target.
			ArrayList<Integer> unreadMessageIds = chatDatabase.loadUnreadMessageIds(); 
			for (int i = 0; i < unreadMessageIds.size(); i++) {

				chatDatabase.updateMessageStatusByColumn(unreadMessageIds.get(i),3,"MessageReceivedID");
				sendMessages("", false,3, unreadMessageIds.get(i), ChatState.getInstance().target, false);
			}

			// The attach button toggles the panel with a slide animation and hides the keyboard
			// while the panel is open.
			btnAttach.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					try{
						if (revealItems.getVisibility() == View.GONE){
							revealItems.setVisibility(View.VISIBLE);
							revealItems.startAnimation(AnimationUtils.loadAnimation(ChatActivity.this, R.anim.slid_up));
							btnAttach.setImageResource(R.drawable.add_attach_enable);
							imm.hideSoftInputFromWindow(edtMessage.getWindowToken(),0);
						} else {
							revealItems.setVisibility(View.GONE);
							revealItems.startAnimation(AnimationUtils.loadAnimation(ChatActivity.this, R.anim.slid_down));
							btnAttach.setImageResource(R.drawable.add_attach_disable);
						}
					} catch (Exception e) {
						FileLogger.logException("onToolBarMenuItemSelected", e, getClass().getSimpleName());
					}
				}
			});

			edtMessage.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {

					if(revealItems.getVisibility()==View.VISIBLE) {
						revealItems.setVisibility(View.GONE);
						revealItems.startAnimation(AnimationUtils.loadAnimation(ChatActivity.this, R.anim.slid_down));
						btnAttach.setImageResource(R.drawable.add_attach_disable);
					}
					edtMessage.requestFocus();

				}
			});
		} catch (Exception e) {
			FileLogger.logException("onCreate", e, ChatActivity.class.getSimpleName());
		}		
	}

	@Override
	public void toggleStatusBar() {
		super.toggleStatusBar();

		try {
			if (!ChatState.getInstance().id.isEmpty()) {

				Intent aboutChatIntent = new Intent(this, ChatGroupCreation.class);

				aboutChatIntent.putExtra("CallingClass", "ChatActivity");
				aboutChatIntent.putExtra("GroupCode", ChatState.getInstance().target);
				startActivityForResult(aboutChatIntent, 5);
			}
		} catch (Exception e) {
			FileLogger.logException("onToggleStatusbar", e, ChatActivity.class.getSimpleName());
		}
	}

	/**
	 * Called on every text change: non-blank input shows the active send icon and enables sending.
	 */
	public final void enableSubmitIfReady() {

		try {
			boolean isReady = !edtMessage.getText().toString().trim().isEmpty();

			if(isReady) btnSend.setBackgroundResource(R.drawable.send_icon);
			else  btnSend.setBackgroundResource(R.drawable.disable_send_icon);

			btnSend.setEnabled(isReady);		

		} catch (Exception e) {
			FileLogger.logException("enableSubmitIfReady", e, ChatActivity.class.getSimpleName());
		}
	}

	/**
	 * Returns the text after the last dot, or "" when there is no dot or the only dot leads the
	 * name. "report.pdf" gives "pdf", while ".profile" and "README" give "".
	 */
	public static String getFileExtension ( File file) {
		String filename = file.getName();  
		return filename.lastIndexOf(".")==-1 || filename.lastIndexOf(".")== 0 ? ""  : filename.substring(filename.lastIndexOf(".")+1);
	}

	/**
	 * Appends a message to the shared list and sets showDate when it is the first entry or falls
	 * on a different day from the last entry, so a date header starts each day.
	 */
	public final void addMessage( int msgRecievedID, String message, boolean attach, long time,String senderName,int attachmentType, int attachmentStatus){

		try {
			if (ChatState.getInstance().attachments.size() == 0){

				ChatState.getInstance().attachments.add(new ChatMessage(msgRecievedID,
						time, false, senderName,false,
						message, attach,
						attachmentStatus,
						attachmentType, true));
			} else {
				int pos = ChatState.getInstance().attachments.size() - 1;
				long lastTimeForPosition = ChatState.getInstance().attachments.get(pos).time;
				// Both times are formatted to day precision and parsed back, so only the day
				// counts: a last message at 23:50 and a new one at 00:05 the next day differ and
				// get a header.
				boolean anotherDayStart = dateFormat.parse(dateFormat.format(new Date(lastTimeForPosition))).compareTo(dateFormat.parse(dateFormat.format(new Date(time)))) != 0;
				if (anotherDayStart) ChatState.getInstance().attachments.add(new ChatMessage(msgRecievedID, time, false, senderName,false,message, attach, attachmentStatus, attachmentType, true));
				else ChatState.getInstance().attachments.add(new ChatMessage(msgRecievedID, time, false, senderName,false,message, attach, attachmentStatus, attachmentType, false));
			  
			}			
		} catch (Exception e) {
			FileLogger.logException("addMessage", e, ChatActivity.class.getSimpleName());
		}
	}

	/**
	 * Recycled rows may keep the opposite side's rules, so each branch clears the other alignment
	 * rule (addRule with 0) before setting its own.
	 */
	public final void setAlignment(ViewHolder holder, int align){
		
		try {
			
			// types 1 and 4 are own messages, shown on the right
			if (align ==  1
					|| align ==  4) {
				holder.backgroundLayout.setBackgroundResource(R.drawable.out_message_bg);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
				LinearLayout.LayoutParams pRight = (LinearLayout.LayoutParams) holder.backgroundLayout.getLayoutParams();
				pRight.gravity = Gravity.RIGHT;
				holder.backgroundLayout.setLayoutParams(pRight);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.contentLayout.setLayoutParams(params);

				LinearLayout.LayoutParams pMessageRight =(LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
				pMessageRight.gravity      = Gravity.RIGHT;
				holder.messageText.setLayoutParams(pMessageRight);

				LinearLayout.LayoutParams pSendTimeRight =(LinearLayout.LayoutParams) holder.sendTimeText.getLayoutParams();
				pSendTimeRight.gravity      = Gravity.RIGHT;
				holder.sendTimeText.setLayoutParams(pSendTimeRight);
				holder.sendTimeText.setVisibility(View.VISIBLE);
				
				holder.receiveTimeText.setVisibility(View.GONE);

			} else {
				holder.backgroundLayout.setBackgroundResource(R.drawable.in_message_bg);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.backgroundLayout.getLayoutParams();
				p.gravity = Gravity.LEFT;
				holder.backgroundLayout.setLayoutParams(p);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
				holder.contentLayout.setLayoutParams(params);
				
				LinearLayout.LayoutParams pMessageRight =(LinearLayout.LayoutParams) holder.messageText.getLayoutParams();
				pMessageRight.gravity      = Gravity.LEFT;
				holder.messageText.setLayoutParams(pMessageRight);

				LinearLayout.LayoutParams pReceiveTimeRight =(LinearLayout.LayoutParams) holder.receiveTimeText.getLayoutParams();
				pReceiveTimeRight.gravity      = Gravity.LEFT;
				holder.receiveTimeText.setLayoutParams(pReceiveTimeRight);
				
				holder.receiveTimeText.setVisibility(View.VISIBLE);
				holder.sendTimeText.setVisibility(View.GONE);

			}

		} catch (Exception e) {
			FileLogger.logException("setAlignment", e, ChatActivity.class.getSimpleName());
		}
	}

	@Override
	public void prepareHeaderMenu(Menu menu) {
		try {
			// The menu is cleared first, so repeated preparation does not add a second clear all
			// item.
			menu.clear();
			menu.add(1, 1, 0, getString(R.string.Chat_LblText_ClearAll));
			menu.findItem(1).setIcon(R.drawable.action_uploadlog);
		} catch (Exception e) {
			FileLogger.logException("onPrepareOptionsMenu", e, ChatActivity.class.getSimpleName());
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		switch (item.getItemId()) {
			case 1: // clear all
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.Msg_Prompt))
						.setMessage(getString(R.string.Chat_Msg_Clear))
						.setPositiveButton(getString(R.string.Msg_Yes),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,int i) {
								// Clear all empties both the in-memory list and the stored chat
								// data.
								ChatState.getInstance().attachments.clear();
								chatDatabase.deleteChatData();
								if (adapter != null) adapter.notifyDataSetChanged();
							}
						}).setNegativeButton(getString(R.string.Msg_No),null).show();
				break;
			case 132: // delete selected
				try {
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.Msg_Prompt))
							.setMessage(getString(R.string.Chat_Msg_Delete))
							.setPositiveButton(getString(R.string.Msg_Yes),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,int i) {
									// Each selected time is matched against every row. A row
									// holding a date header passes the header to its next row
									// before removal, so that day keeps its header.
									for(int index = 0;index < selectedIds.size();index++ )
										for (int position = 0; position < ChatState.getInstance().attachments.size(); position++)
											if (selectedIds.get(index) == ChatState.getInstance().attachments.get(position).time) {
												if(ChatState.getInstance().attachments.get(position).showDate)
													if(ChatState.getInstance().attachments.size()>position+1)
														ChatState.getInstance().attachments.get(position+1).showDate=true;
												ChatState.getInstance().attachments.remove(position);
												chatDatabase.deleteChatDataByTime(selectedIds.get(index));
											}
									selectedIds.clear();
									headerToolbar.getMenu().findItem(132).setVisible(false);
									// A new adapter is bound instead of a notify, which redraws
									// every row with the emptied selection.
									adapter = new MessageAdapter(ChatActivity.this, R.layout.chat_list_item,ChatState.getInstance().attachments);
									lv.setAdapter(adapter);				
									selectionMode = false;
								}
							}).setNegativeButton(getString(R.string.Msg_No),null).show();
				} catch (Exception e) {
					FileLogger.logException("onToolBarMenuItemSelected", e, ChatActivity.class.getSimpleName());
				}
				
				break;
			case 133: // message info
				// Opens the message info screen with the values stored while exactly one own
				// message was selected.
				Intent sMessageInfoIntent = new Intent(this, SendMessageInfo.class);
				sMessageInfoIntent.putExtra("MessageID", selectedMessageId);
				sMessageInfoIntent.putExtra("Message", selectedMessage);
				sMessageInfoIntent.putExtra("Attach", selectedHasAttachment);
				startActivity(sMessageInfoIntent);
				break;
			default: return false;
		}
		return true;
	}

	/**
	 * Shows a preview dialog before posting. attachmentType 1 or 2 shows an image preview and 3 or
	 * 4 shows the file name. filetype 1 loads the image file, 2 makes a micro video thumbnail, and
	 * other values set no drawable. Post sends the path as a sending (status 5) attachment.
	 */
	public final void showPostConfirmation(int attachmentType,final String filePath,int filetype){
		Bitmap thumbImage;
		LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
		final View yesno = inflater.inflate(R.layout.chat_post_confirmation, null);
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setView(yesno);
		ImageView imageView = (ImageView) yesno.findViewById(R.id.chat_img);
		TextView textView =(TextView) yesno.findViewById(R.id.chat_file);
		final int IMAGE = 1;
		final int VIDEO = 2;
		final int FILE = 3;
		final int NOTES =4;
		AvatarLoader avatarLoader;
		BitmapDrawable d;
		switch (attachmentType) {
		case IMAGE:
		case VIDEO:
			imageView.setVisibility(View.VISIBLE);
			if(filetype==1) {
				avatarLoader = new AvatarLoader(ChatActivity.this);
				d = avatarLoader.loadFileDrawableSized(filePath);
				imageView.setImageDrawable(d);
			}
			else if (filetype==2) {
				thumbImage = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
				avatarLoader = new AvatarLoader(ChatActivity.this);
				d = avatarLoader.scaledDrawable(thumbImage);
				imageView.setImageDrawable(d);
			}
			break;
		case FILE:
		case NOTES:
			textView.setVisibility(View.VISIBLE);
			textView.setText(filePath.substring(filePath.lastIndexOf("/")+1) );
			break;
		}
		
		View btnPost   = yesno.findViewById(R.id.btnPost);		
		View btnCancle = yesno.findViewById(R.id.btnCancle);
		
		btnPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				 sendMessages(filePath, true, 5, 0, ChatState.getInstance().target, false);
				 alert.dismiss();
			}
		});
		
		btnCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {alert.dismiss();}
		});

		alert.show();
	}

	/**
	 * Stores the bitmap in the media store and returns its content URI, from which
	 * getFilePathFromUri later reads a file path.
	 */
	public Uri saveBitmap(Context context, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Opens a file in an outside viewer, picking the MIME type from its ChatState category.
	 * Non-text documents use "application/" plus the extension and go through a chooser.
	 */
	public final void displayFile(String path) {

		try {

			Intent viewIntent = null;
			if (ChatState.getInstance().fileCategory(path).equals("Files")) {
				viewIntent = new Intent("android.intent.action.VIEW");
				if (path.contains(".txt")) {
					viewIntent.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					File file = new File(path);
					viewIntent.setDataAndType(Uri.fromFile(file), "application/" + getFileExtension(file));
					viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					viewIntent = Intent.createChooser(viewIntent, "Open File");
					startActivity(viewIntent);
					return;
				}
			} else if (ChatState.getInstance().fileCategory(path).equals("Video")) {

				Uri videoUri = Uri.fromFile(new File(path));
				viewIntent = new Intent(Intent.ACTION_VIEW,videoUri);
				viewIntent.setDataAndType(videoUri,"video/*");

			} else {
				viewIntent = new Intent();
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.setDataAndType(Uri.parse("file://"+path), "image/*");
			}
			startActivity(viewIntent);
		} catch (Exception e) {
			FileLogger.logException("displayFiles", e, ChatActivity.class.getSimpleName());
		}
	}

	/**
	 * Downloads one remote attachment and shows the tapped row's progress bar and percentage text
	 * while it runs.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		public String fileUrl;
		public ProgressBar progressBar;
		public TextView progressText;

		public DownloadTask(String _url, ChatActivity.ViewHolder holder, int position) {
			fileUrl      = _url;
			progressBar  = holder.progressBar;
			progressText = holder.progressPercentText;
		}

		@Override
		public Boolean doInBackground(String... strings) {
			return downloadAndWriteToFile(fileUrl);
		}

		/**
		 * Public wrapper so the outer class's download loop can publish progress through this
		 * task.
		 */
		public void reportProgress(int progress){
			publishProgress(progress);
		}

		@Override
		public void onPostExecute(Boolean value) {
			super.onPostExecute(value);
			// downloadAndWriteToFile always returns false, so the list is refreshed after every
			// download whenever an adapter exists, which shows the stored file.
			if (!value && adapter != null)  adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Group chats reload group details, show the group id as the subtitle, and hide the
			// input bar when messageKey is not in the comma-separated member list.
			if (!ChatState.getInstance().id.isEmpty()) {
				groupList = chatDatabase.getChatGroupDetails(ChatState.getInstance().target);
				headerToolbar.setSubtitle(groupList.get(0).getGroupId());
				// hide the input bar when this device is no longer a group member
				if (!Arrays.asList(groupList.get(0).getMembers().split(",")).contains(messageKey))
					findViewById(R.id.llBottom).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			FileLogger.logException("onResume", e, ChatActivity.class.getSimpleName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first clears an active selection; only when nothing is selected does it reset
		// ChatState's target, name and id and close the chat.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectedIds.size() > 0) {
				selectedIds.clear();
				headerToolbar.getMenu().findItem(132).setVisible(false);
				adapter = new MessageAdapter(ChatActivity.this, R.layout.chat_list_item, ChatState.getInstance().attachments);
				lv.setAdapter(adapter);
				selectionMode = false;
			} else {
				ChatState.getInstance().target = "";
				ChatState.getInstance().name = "";
				ChatState.getInstance().id   = "";
				finish();
			}

		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Request codes: 1 camera, 2 gallery, 3 file picker, 4 notes screen, 5 group screen.
			// Cancelled results are ignored.
			if (resultCode == RESULT_OK) {

				Uri tempUri = null;
				switch (requestCode) {
				case 1:
				
					if (data != null)
							cameraBitmap = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					if (cameraBitmap != null) {
						cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100,bytes);
						tempUri = saveBitmap(getApplicationContext(), cameraBitmap);
						showPostConfirmation(1,getFilePathFromUri(tempUri), 0);
					}
					break;

				case 2:
					try {
						Uri selectedImageUri = data.getData();
						int itemId =0;
						// The media kind is guessed from the URI text: "images" gives an image
						// preview (1), "video" a video thumbnail (2), and anything else no preview
						// (0).
						if (selectedImageUri.toString().contains("images")) itemId = 1; //"images"--> image icon
						else if (selectedImageUri.toString().contains("video")) itemId =2;
						showPostConfirmation(2, getFilePathFromUri(selectedImageUri), itemId);
						
					} catch (Exception e) {
						System.out.println("FileNotFoundException = " + e.toString());
					}
					break;

				case 3:
					showPostConfirmation(3, data.getExtras().getString("filePath"), 0);
					
					break;
				case 4:
					showPostConfirmation(4, data.getExtras().getString("filePath"), 0);
					break;
				case 5:
					finish(); //result from ChatGroupCreation
					break;
				}
			}
		} catch (Exception e) {
	    	FileLogger.logException("onActivityResult", e, ChatActivity.class.getSimpleName());
		}
	}

	/**
	 * Binds the attachment panel and the input bar container, and routes the four attachment
	 * buttons to this activity's onClick.
	 */
	public final void initRevealAnimation() {

		try {
			revealItems = (LinearLayout)findViewById(R.id.reveal_items);
			bottomLayout = (LinearLayout) findViewById(R.id.llBottom1);

			final ImageButton files = (ImageButton) findViewById(R.id.files);
			final ImageButton camera  = (ImageButton) findViewById(R.id.camera);
			final ImageButton gallery = (ImageButton) findViewById(R.id.gallery);
			final ImageButton notes   = (ImageButton) findViewById(R.id.tr_reoprts);

			files.setOnClickListener(this);
			camera.setOnClickListener(this);
			gallery.setOnClickListener(this);
			notes.setOnClickListener(this);

		} catch (Exception e) {
			FileLogger.logException("intRevealAnimation", e, ChatActivity.class.getSimpleName());
		}
		
	}
	
	public class ViewHolder{
		
		public TextView messageText;
		public TextView ackText;
		public TextView sendTimeText;
		public TextView receiveTimeText;
		public TextView senderNameText;
		public TextView dateText;
		public TextView progressPercentText;
		public TextView infoText;
		public LinearLayout contentLayout;
		public LinearLayout backgroundLayout;
		public ImageView attachImage;
		public ImageView attachVideoImage;
		public ProgressBar progressBar;
		public ProgressBar markerProgress;
		public RelativeLayout itemLayout;
	}
	
	/**
	 * Request code 2 comes from the camera permission check in onClick; when it is granted, the
	 * camera is launched here instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			if (grantResults.length > 0) {
				switch (requestCode) {
					case 2:
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(cameraIntent, 1);
						}
						break;
				}
			}
		}  catch (Exception e) {
			FileLogger.logException("onRequestPermissionsResult", e, ChatActivity.class.getName());
		}
	}


	/**
	 * Maps each attachment button to an intent and the request code that onActivityResult expects;
	 * the camera returns early because it starts itself only after its permission check.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = null;
		int requestCode = 0;
		switch (v.getId()){
			case R.id.files:
				intent = new Intent(getApplicationContext(),ChatAttachment.class);
				requestCode=3;
				break;
			case R.id.camera:{
				if(PermissionUtils.isPermissionGranted(this,new String[]{ Manifest.permission.CAMERA}, 2)){
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 1);
				}
				return;
			}
			case R.id.gallery: {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				// The picker accepts any type, narrowed to images and videos through the extra
				// MIME types.
				intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
				requestCode = 2;
			}break;
			case R.id.tr_reoprts:{
				intent = new Intent(this, ReportsMainV1.class);
				intent.putExtra("CALLING_FROM_CHAT", true);

				requestCode = 4;
				break;
			}
			default:return;
		}
		startActivityForResult(intent,requestCode);
	}

	/**
	 * Sends the typed text as a sending (status 5) message with id 0, since sendMessages replaces
	 * it with the database id, then scrolls to the end.
	 */
	public void send(View view){
		sendMessages(edtMessage.getText().toString(), false, 5, 0, ChatState.getInstance().target, false);
		lv.setSelection(lv.getCount() -1);
	}

}
