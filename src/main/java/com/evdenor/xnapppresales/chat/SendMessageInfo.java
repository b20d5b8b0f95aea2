/*
 * Shows the delivery details of one sent chat message. onCreate reads the receipts stored for the
 * message ID passed in the intent, splits them into seen (status 3) and other receipts, and hands
 * each group to its own list adapter. The intent's "Message" string is shown either as text or as
 * an attachment preview, depending on whether it refers to a stored chat file or to a local file
 * flagged by "Attach". Both adapters share the activity's dateFormat and render each receipt as an
 * avatar, a sender name and a formatted timestamp. MessageReceipt is the row type returned by the
 * database query.
 */
package com.evdenor.xnapppresales.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.AvatarLoader;
import app.chat.ChatDatabase;
import app.chat.ChatState;
import app.data.LocationConfig;
import app.util.AppConstants;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SendMessageInfo extends XnappBaseActivity{

	/**
	 * messages holds every receipt for the message; seenMessages and deliveredMessages partition
	 * it in onCreate and back the two adapters, so both must be filled before the adapters are
	 * created.
	 */
	public java.util.ArrayList<MessageReceipt> messages, seenMessages, deliveredMessages;
	public TextView messageText;
	public SimpleDateFormat dateFormat;
	
	public ChatDatabase database;
	public ImageView attachView;
	public ImageView attachVideoView;
	public ListView seenListView, deliveredListView;	
	public SeenAdapter seenAdapter;
	public DeliveredAdapter deliveredAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message_info);

		setupToolbars(false, false, true, true, false, null,  null, getString(R.string.Chat_LblText_msgInfo));
		headerToolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
		database = new ChatDatabase(this);		
		
		seenMessages = new java.util.ArrayList<SendMessageInfo.MessageReceipt>();
		deliveredMessages = new java.util.ArrayList<SendMessageInfo.MessageReceipt>();
				
		// A missing extra yields -1, which is passed to the database query unchanged.
		int id  = getIntent().getIntExtra("MessageID", -1);
		
		messages = database.getSendMessageInfo(id);
		
		// Created before the adapters are set, since both format each receipt timestamp through it
		// as day/month/year with 24-hour time.
		dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// Every receipt lands in exactly one list: status 3 goes to seen, and any other status,
		// including unknown values, goes to delivered.
		for(int i = 0; i < messages.size(); i++){
			MessageReceipt msg = messages.get(i);
			// status 3 means the receipt has been seen
			if(msg.getStatus() == 3)
				seenMessages.add(msg);
			else
				deliveredMessages.add(msg);
		}
		
		// Each section is hidden when its list is empty; if both are empty, the last check shows
		// both containers again, so the screen never ends up with both hidden.
		if(deliveredMessages.size() == 0)
			this.findViewById(R.id.container).setVisibility(View.GONE);
		if(seenMessages.size() == 0)
			this.findViewById(R.id.container_seen).setVisibility(View.GONE);
		if(deliveredMessages.size() == 0 && seenMessages.size() == 0){
			this.findViewById(R.id.container).setVisibility(View.VISIBLE);
			this.findViewById(R.id.container_seen).setVisibility(View.VISIBLE);
		}
		
		messageText = (TextView)findViewById(R.id.tv_msg);
		attachView = (ImageView)findViewById(R.id.ivAttach);
		attachVideoView = (ImageView)findViewById(R.id.ivAttachVideo);
		
		// The Message extra is either plain text or a file reference; containing the support email
		// value marks it as a chat attachment whose file lives under storagePath/Chat, keyed by
		// the name that fileNameOf extracts.
		String path = getIntent().getStringExtra("Message");
		if(path.contains(LocationConfig.getSupportEmail())){
			messageText.setVisibility(View.GONE);
			attachView.setVisibility(View.VISIBLE);
			String chatPath = AppConstants.storagePath + "/Chat/" + ChatState.getInstance().fileNameOf(path);
			File test = new File(chatPath);
			
			// When the local copy exists, the preview follows fileCategory: a video gets a
			// thumbnail plus the video overlay, a file gets a notes icon with its name shown as
			// text, and anything else is loaded as an image drawable.
			if(test.exists()){
				if(ChatState.getInstance().fileCategory(chatPath).equals("Video")){
					attachVideoView.setVisibility(View.VISIBLE);	
					// createVideoThumbnail can return null for an unreadable video, in which case
					// attachView keeps the image from its layout.
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(chatPath, MediaStore.Images.Thumbnails.MINI_KIND);
					if(thumb != null){
						AvatarLoader loader = new AvatarLoader(this);
						attachView.setImageDrawable(loader.scaledDrawable(thumb));
					}
				}
				else if(ChatState.getInstance().fileCategory(chatPath).equals("Files")){
					attachVideoView.setVisibility(View.GONE);				
					attachView.setImageResource(R.drawable.action_notes);				
					messageText.setVisibility(View.VISIBLE);
					messageText.setText(ChatState.getInstance().fileNameOf(chatPath));
				}else{
					attachVideoView.setVisibility(View.GONE);
					AvatarLoader loader = new AvatarLoader(this);
					attachView.setImageDrawable(loader.loadFileDrawable(test.getAbsolutePath()));		
				}
			}else{
				// Without a local copy, only a category placeholder icon is set on the overlay
				// view, chosen from the original path rather than the chat storage path.
				attachVideoView.setVisibility(View.VISIBLE);
				
				if(ChatState.getInstance().fileCategory(path).equals("Image")){
					attachVideoView.setImageResource(R.drawable.action_image);
				}else if(ChatState.getInstance().fileCategory(path).equals("Files")){
					attachVideoView.setImageResource(R.drawable.icon_file);
				}else{
					attachVideoView.setImageResource(R.drawable.lv_icon_media);
				}
			}
		}else{
			// The Attach flag marks path as a local file path; if that file is missing, the text
			// stays hidden and attachView shows no chosen image.
			if(getIntent().getBooleanExtra("Attach", false)){
				messageText.setVisibility(View.GONE);
				attachView.setVisibility(View.VISIBLE);
				
				File test = new File(path);
				if(test.exists()){
					if(ChatState.getInstance().fileCategory(path).equals("Video")){
						attachVideoView.setVisibility(View.VISIBLE);	
						Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
						if(thumb != null){
							AvatarLoader loader = new AvatarLoader(this);
							attachView.setImageDrawable(loader.scaledDrawable(thumb));
						}
					}
					else if(ChatState.getInstance().fileCategory(path).equals("Files")){
						attachVideoView.setVisibility(View.GONE);				
						messageText.setVisibility(View.VISIBLE);
						attachView.setImageResource(R.drawable.action_notes);
						String fileName = ChatState.getInstance().fileNameOf(path);
						messageText.setText(fileName);
					}
					else{
						attachVideoView.setVisibility(View.GONE);
						AvatarLoader loader = new AvatarLoader(this);
						attachView.setImageDrawable(loader.loadFileDrawable(test.getAbsolutePath()));			
					}
				}
			}else{
				// Neither an attachment reference nor flagged, so the string itself is the message
				// body.
				messageText.setText(path);
			}
		}
		
		seenListView = (ListView)findViewById(R.id.lv_messageSeen);		
		deliveredListView = (ListView)findViewById(R.id.lv_messageDelivered);		
		
		seenAdapter = new SeenAdapter(this,seenMessages);
		deliveredAdapter = new DeliveredAdapter(this,deliveredMessages);

		seenListView.setAdapter(seenAdapter);
		deliveredListView.setAdapter(deliveredAdapter);				
	}
	
	/**
	 * Lists receipts with status 3; rows reuse chat_group_listitem through a SeenHolder stored in
	 * the view tag.
	 */
	public class SeenAdapter extends ArrayAdapter<MessageReceipt>{
		public final java.util.ArrayList<MessageReceipt> items;
		public final Activity activity;


		public SeenAdapter(final Activity context, final java.util.ArrayList<MessageReceipt> items) {
			super(context,R.layout.chat_group_listitem, items);
			activity = context;
			this.items = items;
		}

		public class SeenHolder{
			public TextView nameView, dateView;
			public ImageView avatarView;
		}
		
		@Override
		public View getView(int i, View convertView, ViewGroup parent) {	
			View view = convertView;
			SeenHolder holder;
			// Read before the try, so an out-of-range index throws to the caller, unlike the
			// binding errors caught below.
			MessageReceipt item = items.get(i);
			try	{			
				// A recycled convertView already carries its holder in the tag, so the child views
				// are looked up only once per inflated row.
				if(convertView == null){					
					LayoutInflater inflater = activity.getLayoutInflater();				
					view = inflater.inflate(R.layout.chat_group_listitem, null);

					holder = new SeenHolder();
					holder.nameView = (TextView)view.findViewById(R.id.tvSalesMan);
					holder.dateView = (TextView)view.findViewById(R.id.tvshowDate);
					holder.avatarView = (ImageView)view.findViewById(R.id.iv_SalesMan);					
					view.setTag(holder);
				}
				else
					holder  = (SeenHolder)convertView.getTag();
				
				// The avatar is decoded again for every bound row, and all rows show the same
				// generic avatar.
				holder.avatarView.setImageBitmap(new AvatarLoader(SendMessageInfo.this).decodeCircularResource(R.drawable.chat_avatar));
				holder.dateView.setVisibility(View.VISIBLE);
				
				// The display name is looked up by the whole sender code, as UserList keeps it
				// ("L1_R7").
				String name = chatHelper.getUserName(item.getSender());				
				holder.nameView.setText(name);
				holder.dateView.setText(dateFormat.format(new Date(item.getTimestamp())));
			}catch(Exception ex){}
			
			return view;			
		}				
	}
	
	/**
	 * Same row layout and binding as SeenAdapter, used for receipts whose status is not 3.
	 */
	public class DeliveredAdapter extends ArrayAdapter<MessageReceipt>{
		public final java.util.ArrayList<MessageReceipt> items;
		public final Activity activity;

		public DeliveredAdapter(final Activity context, final java.util.ArrayList<MessageReceipt> items) {
			super(context,R.layout.chat_group_listitem, items);
			activity = context;
			this.items = items;
		}

		public class DeliveredHolder{
			public TextView nameView, dateView;
			public ImageView avatarView;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			DeliveredHolder holder;
			try{			
				MessageReceipt item = items.get(i);
				if(convertView == null){					
					LayoutInflater inflater = activity.getLayoutInflater();				
					view = inflater.inflate(R.layout.chat_group_listitem, null);

					holder = new DeliveredHolder();
					holder.nameView = (TextView)view.findViewById(R.id.tvSalesMan);
					holder.dateView = (TextView)view.findViewById(R.id.tvshowDate);
					holder.avatarView = (ImageView)view.findViewById(R.id.iv_SalesMan);					
					view.setTag(holder);
				}
				else
					holder  = (DeliveredHolder)convertView.getTag();				 

				holder.dateView.setVisibility(View.VISIBLE);
				
				holder.avatarView.setImageBitmap(new AvatarLoader(SendMessageInfo.this).decodeCircularResource(R.drawable.chat_avatar));																	
				String name = chatHelper.getUserName(item.getSender());				
				holder.nameView.setText(name);
				holder.dateView.setText(dateFormat.format(new Date(item.getTimestamp())));				
			} catch (Exception ex) {}

			return view;					
		}			
	}

	/**
	 * One recipient's receipt for a message: the sender code used for the name lookup, the status
	 * that picks the list and the time shown in the row. As a non-static inner class, it can only
	 * be created with a SendMessageInfo instance as its enclosing object.
	 */
	public class MessageReceipt{		
		/**
		 * Milliseconds since the epoch, since the adapters pass it straight to new Date.
		 */
		public long timestamp;
		public String from;
		public int status;

		public long getTimestamp() {
			return timestamp;
		}
		public void setReserved(int to){
			
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public void setSender(String to) {
			this.from = to;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getSender() {
			return from;
		}

		public MessageReceipt(){

		}
	}
}
