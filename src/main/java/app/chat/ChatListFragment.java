/*
 * Shows chat entries from ChatDatabase.loadChatGroups in a ListView and narrows them by a name
 * search. onResume reloads allItems and clears filtering, while searchChats sets filtering and
 * builds filteredItems. Both click listeners pick the list to index by that flag, so the flag must
 * match the list the adapter is showing. A tap copies the entry's name, id and target into the
 * ChatState singleton and starts ChatActivity. A long press on an entry with an empty id asks to
 * clear chat data, then reloads.
 */
package app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppSettings;

import com.evdenor.xnapppresales.chat.ChatActivity;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists chats (group and direct) with their last message and unread count,
 * filtered by search text.
 */
public class ChatListFragment extends Fragment {

	/**
	 * Null until onResume first runs; replaced on every onResume.
	 */
	public ArrayList<ChatContact> allItems;
	/**
	 * Rebuilt on each filterItems call; only read while filtering is true.
	 */
	public ArrayList<ChatContact> filteredItems;
	public ListView listView;
	public Toolbar toolbar;
	public boolean filtering=false;
	/**
	 * Static, so it is shared by every instance and holds the colour from the most recent
	 * newInstance call.
	 */
	public static int badgeColor;

	/**
	 * Creates this fragment with the "msg" argument and sets the colour of the
	 * unread-count badge.
	 */
	public static ChatListFragment newInstance(String msg, int color) {
		ChatListFragment chatListFragment = new ChatListFragment();
		Bundle arg = new Bundle();
		arg.putString("msg", msg);
		// The colour is not kept in the arguments bundle; the last call sets it for every
		// instance.
		badgeColor = color;
		chatListFragment.setArguments(arg);
		return chatListFragment;
	}

	public ChatListFragment(){}

	/**
	 * Returns "" for 0. Otherwise the entry's calendar day is compared with today's in the default
	 * time zone: the same day gives "HH:mm" such as "14:05", and any other day, past or future,
	 * gives "dd/MM/yy".
	 */
	public final String formatTime(long time)
	{
		String strTime = "";
		if(time != 0)
		{
			try
			{
				SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
				SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yy");
				SimpleDateFormat datetimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateString =  datetimeformat.format(new Date(time));
				// Formatting and parsing back drops the milliseconds, which "HH:mm" never shows.
				Date dateTime = datetimeformat.parse(dateString);
				// The dd/MM/yy round trip drops the time of day, so compareTo below compares days
				// only.
				Date date = dateformat.parse(dateformat.format(new Date(time)));

				String formattedDate = dateformat.format(new Date(System.currentTimeMillis()));
				Date today = dateformat.parse(formattedDate);


				if(date.compareTo(today) != 0)
					strTime = dateformat.format(date);
				else
					strTime = timeformat.format(dateTime);

			}
			catch (Exception e)
			{
				// A parse failure is only printed, and the method returns "".
				e.printStackTrace();
			}

		}

		return strTime;
	}

	/**
	 * Reloads the chat list from the local database.
	 */
	public void refresh()
	{
	    // Calls onResume directly, which reloads allItems and shows them. It also resets
	    // filtering.
	    onResume();
	}

	/**
	 * An item matches if its upper-cased or lower-cased name contains the key in the same case,
	 * so the key matches regardless of case. An empty key matches every item. Exceptions, such as allItems still
	 * being null, are swallowed and leave the list unchanged.
	 */
	public final void filterItems(String key)
	{
		// filteredItems is replaced before the try, so after a caught exception it holds only the
		// matches found so far, while the adapter still shows the previous list.
		filteredItems = new ArrayList<ChatContact>();
		try
		{
			int size = allItems.size();
			for(int counter=0;counter<size;counter++)
			{
				// Example: key "ann" matches the name "JoANNa" through the upper-case test.
				if( allItems.get(counter).getName().toUpperCase().contains(key.toUpperCase()) || allItems.get(counter).getName().toLowerCase().contains(key.toLowerCase()) )
				{
					filteredItems.add(allItems.get(counter));
				}
			}
			showItems(filteredItems);
		}
		catch(Exception e){}
	}
	
	/**
	 * Each call installs a new adapter; the click listeners must index the same list that was
	 * passed here.
	 */
	public final void showItems(ArrayList<ChatContact> items)
	{
		listView.setAdapter(new ChatListAdapter(getActivity(), items));
	}		
	
	/**
	 * Rows are read straight from items by position; getItem and getItemId carry no data, so the
	 * listeners index allItems or filteredItems instead.
	 */
	public class ChatListAdapter extends BaseAdapter
	{
		public ArrayList<ChatContact> items = new ArrayList<ChatContact>();
		public Context context;

		public ChatListAdapter(Context context,ArrayList<ChatContact> items)
		{
			this.items = items;
			this.context = context;
		}
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each call inflates a new row from chat_lv_layout; the view passed in is overwritten.
		 */
		public View getView(final int position, View layout, ViewGroup parent) {

			int imagecontent = R.layout.chat_lv_layout;
			Context con = context;
			LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(imagecontent, null);
			if (layout !=null)
			{
				TextView menu_Txt = (TextView) layout.findViewById(R.id.tv_MenuText);
				final TextView menu_Unread = (TextView) layout.findViewById(R.id.tv_unreadmsg);
				TextView menu_Msg = (TextView) layout.findViewById(R.id.tv_Menu_Msg);
				TextView timeText = (TextView)layout.findViewById(R.id.tv_time);
				ImageView menu_Icon = (ImageView) layout.findViewById(R.id.iv_menuIcon);
				ImageView iv_RecieveIcon = (ImageView) layout.findViewById(R.id.ivRecieve);
				ImageView menuDot = (ImageView) layout.findViewById(R.id.iv_menuDot);

				String message = items.get(position).getLastMessage();
				// The badge background must be a GradientDrawable or this cast throws
				// ClassCastException.
				GradientDrawable bgShape = (GradientDrawable)menu_Unread.getBackground();
				bgShape.setColor(badgeColor);

				menu_Txt.setText(items.get(position).getName());

				// The last message is classified by extension. Example: "docs/plan.pdf" gives
				// "Files", so the row shows "File" with the reports icon, while plain text gives
				// "" and the message itself is shown.
				String category = ChatState.getInstance().fileCategory(message);

				switch (category) {
					case "Video":
						menu_Msg.setText("Video");
						iv_RecieveIcon.setVisibility(View.VISIBLE);
						iv_RecieveIcon.setImageResource(R.drawable.lv_icon_media);
						break;
					case "Files":
						menu_Msg.setText("File");
						iv_RecieveIcon.setVisibility(View.VISIBLE);
						iv_RecieveIcon.setImageResource(R.drawable.menu_icon_reports);
						break;
					case "Image":
						menu_Msg.setText("Photo");
						iv_RecieveIcon.setImageResource(R.drawable.media);
						iv_RecieveIcon.setVisibility(View.VISIBLE);
						break;
					default:
						iv_RecieveIcon.setVisibility(View.GONE);
						menu_Msg.setText(message);
						break;
				}

				// The badge appears only for counts above zero.
				if (items.get(position).getUnreadCount() > 0) {
					menu_Unread.setVisibility(View.VISIBLE);
					menu_Unread.setText(String.valueOf(items.get(position).getUnreadCount()));
				} else {
					menu_Unread.setVisibility(View.GONE);
				}

				timeText.setText(formatTime(items.get(position).getTime()));


				// An empty id picks an avatar by role: role 1 gets the plain avatar, any other
				// role gets the supervisor avatar and dot. A non-empty id gets the group avatar.
				// Each bitmap is decoded anew for every row.
				if (items.get(position).getId().equals("")) {
					if (items.get(position).getRole() != 1) { //role
						menuDot.setVisibility(View.VISIBLE);
						menu_Icon.setImageBitmap(new AvatarLoader(getActivity()).decodeCircularResource(R.drawable.chat_supervisor_avater));
						menuDot.setImageBitmap(new AvatarLoader(getActivity()).decodeCircularResource(R.drawable.supervisor_dot));
					} else menu_Icon.setImageBitmap(new AvatarLoader(getActivity()).decodeCircularResource(R.drawable.chat_avatar));
				} else
					menu_Icon.setImageBitmap(new AvatarLoader(getActivity()).decodeCircularResource(R.drawable.chat_group_avatar));
			}
			return layout;
		}
	}
	
	 public void searchChats(String newText)
	 {
		// filtering is set to true here and reset by onResume, so after a search both click
		// handlers index filteredItems until the full list is shown again.
		filtering=true;
 		filterItems(newText);		
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_salesman, container, false);
		listView=(ListView)view.findViewById(R.id.lvRoute);
		// The toolbar belongs to the host activity; tapping a row collapses its expanded action
		// view.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_header);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// ChatState.id is written before the empty-id check, so a long press changes it
				// even when no dialog appears.
				ChatState.getInstance().id = filtering? filteredItems.get(position).getId() : allItems.get(position).getId();
				final String receiver_id = ChatState.getInstance().id;

				if(receiver_id.isEmpty())
				{

					new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(getString(R.string.Msg_Prompt))
							.setMessage(getString(R.string.Chat_Msg_Clear))
							.setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// position is the one captured at the long press, so it
									// indexes whichever list filtering selects when Yes is tapped.
									String target = "";

									if(filtering) {
										target =filteredItems.get(position).getTarget();
									}
									else
									{
										target =allItems.get(position).getTarget();
									}

									if(filtering)
										ChatState.getInstance().name = filteredItems.get(position).getName();
									else
										ChatState.getInstance().name = allItems.get(position).getName();
									// "ALL", in any case, maps to the device's location code from
									// AppSettings.
									if(target.equalsIgnoreCase("ALL"))
										ChatState.getInstance().target  =AppSettings.getLocationCode();
									else
										ChatState.getInstance().target = target;

									// ChatState target and name are set before deleteChatData
									// runs, and target is cleared right after.
									ChatDatabase chatdb = new ChatDatabase(getActivity());
									chatdb.deleteChatData();
									ChatState.getInstance().target = "";
									// Reloads allItems and resets filtering, so later positions
									// index the full list again.
									onResume();

								}
							})

							.setNegativeButton(getString(R.string.Msg_No), null).show();
				}
				// Returning true consumes the long press in every case, so no item click follows
				// it.
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String target="";
				target = filtering ? filteredItems.get(position).getTarget() :allItems.get(position).getTarget(); 
				if(filtering) 
					ChatState.getInstance().name = filteredItems.get(position).getName();
				else 
					ChatState.getInstance().name = allItems.get(position).getName();
				// Name, id and target are all written to ChatState before ChatActivity starts.
				ChatState.getInstance().id = filtering ? filteredItems.get(position).getId() : allItems.get(position).getId();
				if(target.equalsIgnoreCase("ALL"))
					ChatState.getInstance().target = AppSettings.getLocationCode();
				else
					ChatState.getInstance().target = target;
				
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				startActivity(intent);
				
				if (toolbar.hasExpandedActionView())
					toolbar.collapseActionView();
			}
		});
		return view;
	}
	
	/**
	 * Runs on every resume, such as returning from ChatActivity, so it discards any search and
	 * reloads from the database.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		ChatDatabase chatdb = new ChatDatabase(getActivity());
		allItems = chatdb.loadChatGroups();
		filtering = false;
		showItems(allItems);
	}
}
