/*
 * Lists contacts from ChatDatabase.getContactDetails(false), loaded once when the view is created,
 * with a name search and a tap that opens a chat. searchChats sets filtering and builds
 * filteredItems, and the tap handler indexes the list that flag selects. A tap copies the
 * contact's name and target into the ChatState singleton and starts ChatActivity. Rows hide the
 * time and message fields and show only the name and a role-based avatar.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;

/**
 * Lists chat contacts, filtered by search text, and opens a chat with the selected one.
 */
public class SupervisorListFragment extends Fragment {

	public ArrayList<ChatContact.ContactDetails> allItems;
	public ArrayList<ChatContact.ContactDetails> filteredItems;
	/**
	 * Only ever set to true in this class; after the first search, taps index filteredItems.
	 */
	public boolean filtering=false;
	public ListView listView;
	public Toolbar toolbar;

	public SupervisorListFragment(){}

	/**
	 * Creates this fragment with the "msg" argument; the int parameter is unused.
	 */
	public static SupervisorListFragment newInstance(String msg, int drwable_id) {
		SupervisorListFragment supervisorfrag = new SupervisorListFragment();
		Bundle arg = new Bundle();
		arg.putString("msg", msg);
		supervisorfrag.setArguments(arg);
		return supervisorfrag;
	}

	/**
	 * Uses the same matching rules as ChatListFragment.filterItems: the key matches regardless
	 * of case, an empty key matches every item, and exceptions are swallowed.
	 */
	public final void filterItems(String key)
	{
		filteredItems = new ArrayList<ChatContact.ContactDetails>();
		try
		{
			int size = allItems.size();
			for(int counter=0;counter<size;counter++)
			{
				if( allItems.get(counter).getName().toUpperCase().contains(key.toUpperCase()) || allItems.get(counter).getName().toLowerCase().contains(key.toLowerCase()) )
				{
					filteredItems.add(allItems.get(counter));
				}
			}
			showItems(filteredItems);
		}
		catch(Exception e){}			
	}
	
	public final void showItems(ArrayList<ChatContact.ContactDetails> items)
	{				 
		listView.setAdapter(new SupervisorListAdapter(getActivity(), items));
	}		
	
	public class SupervisorListAdapter extends BaseAdapter
	{
		public ArrayList<ChatContact.ContactDetails> items = new ArrayList<ChatContact.ContactDetails>();
		public Context context;
		
		 public SupervisorListAdapter(Context context,ArrayList<ChatContact.ContactDetails> items)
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
		
		public View getView(final int position, View layout, ViewGroup parent) {

			int imagecontent = R.layout.chat_lv_layout;
			Context con = context;
			LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(imagecontent, null);
			if (layout !=null)
			{
				TextView menu_Txt = (TextView) layout.findViewById(R.id.tv_MenuText);
			    ImageView menu_Icon = (ImageView) layout.findViewById(R.id.iv_menuIcon);
			    ImageView menuDot = (ImageView) layout.findViewById(R.id.iv_menuDot);
			    // INVISIBLE keeps the time area's space in the row, while GONE below removes the
			    // message line entirely.
			    layout.findViewById(R.id.llTime).setVisibility(View.INVISIBLE);
			    
			    layout.findViewById(R.id.tv_Menu_Msg).setVisibility(View.GONE);
			    menu_Txt.setText(items.get(position).getName());
			    // Role 1 gets the plain avatar; any other role gets the supervisor avatar plus the
			    // dot, as in ChatListFragment.
			    if ( items.get(position).getRole() == 1) {					    	
			    	menu_Icon.setImageBitmap(new AvatarLoader(getActivity()).decodeCircularResource(R.drawable.chat_avatar));
			    	} else {
			    		menuDot.setVisibility(View.VISIBLE);
			    		menu_Icon.setImageBitmap(new AvatarLoader(getActivity()).decodeCircularResource(R.drawable.chat_supervisor_avater));
			    		menuDot.setImageBitmap(new AvatarLoader(getActivity()).decodeCircularResource(R.drawable.supervisor_dot));
			    }
			}
			return layout;
		}
	}

	 public void searchChats(String newText)
	 {
		filtering=true;
		filterItems(newText);		  	
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_supervisor, container, false);
		listView=(ListView)view.findViewById(R.id.lvSRoute);
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_header);
		
		// Contacts are loaded only here, so they refresh only when the view is recreated.
		ChatDatabase chatdb = new ChatDatabase(getActivity());
		allItems = chatdb.getContactDetails(false);
		showItems(allItems);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				String target="";
     		   	target = filtering ? filteredItems.get(position).getTarget() :allItems.get(position).getTarget(); 
     		   	// ChatState.id is not set on this path, so it keeps the value from the last chat
     		   	// list interaction.
     		   	ChatState.getInstance().name =  filtering ? filteredItems.get(position).getName() : allItems.get(position).getName();
     		   	// "ALL", in any case, is replaced by the location code from AppSettings.
     		   	if(target.equalsIgnoreCase("ALL"))
     		   		ChatState.getInstance().target = AppSettings.getLocationCode();
     		   	else
     		   		ChatState.getInstance().target = target;
		        Intent intent = new Intent(getActivity(), ChatActivity.class);

				startActivity(intent);

				if (toolbar.hasExpandedActionView())
				{
					toolbar.collapseActionView();
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		// Unlike ChatListFragment, resuming neither reloads contacts nor resets filtering.
		super.onResume();

	}
}
