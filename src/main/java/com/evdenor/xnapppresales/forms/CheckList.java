/*
 * Lists the checklist items for the current customer, lets the user flip each item's done status
 * in place, and opens a detail screen when a row is tapped. loadCheckList reads rows through
 * CheckListDao and adds each item's most recent response. It hands one list to both the adapter
 * and the row click listener, so status changes made in the list travel with the item parceled to
 * the detail screen. Each flip also records remarks, reason and status in lstCheckListResults
 * keyed by checklist id, and saveCheckListResults passes that map to the DAO in one commit.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.CheckListDao;
import app.data.CustomerData;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckList extends XnappBaseActivity{
	public ListView listView;
	/**
	 * Pending responses keyed by checklist id. A second flip of the same item replaces its earlier
	 * entry.
	 */
	public Map<String, Map<String, String>> lstCheckListResults = new HashMap<>();

	public void loadCheckList(int isForWhichScreen) {
		try {
			// Clearing first means responses recorded before a reload are discarded rather than
			// committed.
			lstCheckListResults.clear();
			CheckListDao clDb = new CheckListDao(this);
			Cursor c = clDb.getCheckList(CustomerData.getCustomerId(),isForWhichScreen);
			ArrayList<CheckListDetailsClass> arrayList = new ArrayList<>();
			if(c!=null) {
				if(c.moveToFirst())
				{
					do
					{
						CheckListDetailsClass item = new CheckListDetailsClass();
						item.setCheckListId(c.getString(c.getColumnIndex("CheckListID")));
						item.setStatus(c.getString(c.getColumnIndex("Status")));
						item.setDescription(c.getString(c.getColumnIndex("Description")));
						item.setReason(c.getString(c.getColumnIndex("Reason")));
						item.setRemarks(c.getString(c.getColumnIndex("Remarks")));
						// This is one extra query per item, and only its first row is used. When
						// there are no rows, or the cursor is null, the item keeps empty strings
						// for last response and date.
						Cursor lastResponse = clDb.getLastResponse(item.getCheckListId());
						if(lastResponse!=null){
							if(lastResponse.moveToFirst()) {
								item.setLastDoneResponse(lastResponse.getString(lastResponse.getColumnIndex("LastDoneResponse")));
								item.setLastDoneDate(lastResponse.getString(lastResponse.getColumnIndex("LastDoneDate")));
							}
							lastResponse.close();
						}
						arrayList.add(item);
					}
					while(c.moveToNext());
				}
				c.close();
			}
			// The same list instance goes to the adapter and to the click listener, so both see
			// status changes made by the row toggle.
			CheckListAdapter customArrayAdapter = new CheckListAdapter(arrayList);
			listView.setAdapter(customArrayAdapter);

			setListItemClickListener(arrayList);

		}
		catch (Exception e)
		{
			AppLogger.logException("setCheckList", e, CheckList.class.getSimpleName());
		}
	}

	/**
	 * Row taps open CheckListDetails with the tapped item parceled and the source flag set to
	 * true, which selects the checklist path on that screen.
	 */
	public final void setListItemClickListener(final ArrayList<CheckListDetailsClass> checkListItems) {
		listView.setOnItemClickListener(new DebouncedItemClickListener() {
			@Override
			public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CheckList.this, CheckListDetails.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable(CheckListDetails.EXTRA_CHECK_LIST_DETAILS, checkListItems.get(position));
				bundle.putBoolean(CheckListDetails.EXTRA_SOURCE_SCREEN, true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	public void saveCheckListResults() {
		new CheckListDao(this).commitCheckListResponse(lstCheckListResults);
	}

	public class CheckListViewHolder{
		public TextView descriptionText;
		public ImageView statusIcon;
		public LinearLayout statusLayout;
	}

	public class CheckListAdapter extends BaseAdapter{
		public ArrayList<CheckListDetailsClass> items = new ArrayList<>();
		public LayoutInflater inflater;

		public CheckListAdapter(ArrayList<CheckListDetailsClass> arrayList) {
			this.items = arrayList;
			inflater = LayoutInflater.from(CheckList.this);

		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns null here and 0 in getItemId; the row click listener indexes its own list
			// instead of asking the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				CheckListViewHolder holder;
				// Views are inflated once and their children cached in a holder stored as the tag,
				// so recycled rows skip the lookups.
				if (convertView == null) {
					holder = new CheckListViewHolder();
					convertView = inflater.inflate(R.layout.fault_child_layout, null, true);
					holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_faultText);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_statusIcon);
					holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.li_Status);

					convertView.setTag(holder);
				} else {
					holder = (CheckListViewHolder) convertView.getTag();
				}

				if (holder != null) {
					holder.descriptionText.setText((CharSequence) items.get(position)
							.getDescription());
					// Status "0" shows the not-done icon; any other value, including "1", shows
					// the done icon.
					if (items.get(position).getStatus().compareTo("0") == 0) {
						holder.statusIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.gi_notdone));
					}else{
						holder.statusIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.gi_done));
					}

					// Held in a final local so the click listener below can update this row's
					// icon.
					final ImageView icon = holder.statusIcon;
					// A new listener is set on every bind, replacing the one from the row's
					// previous position, so a recycled view toggles the item it now shows.
					holder.statusLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									CheckListDetailsClass checkListItem;
									// Flips the status between "0" and "1": "0" becomes "1", and
									// "1" or any other value becomes "0".
									if (items.get(position).getStatus().compareTo("0") == 0) {
										icon.setImageDrawable(getResources()
												.getDrawable(R.drawable.gi_done));
										checkListItem = items.get(position);
										checkListItem.setStatus("1");
									}
									else {
										icon.setImageDrawable(getResources()
												.getDrawable(R.drawable.gi_notdone));
										checkListItem = items.get(position);
										checkListItem.setStatus("0");
									}
									// Each flip stores a fresh snapshot of remarks, reason and the
									// new status. Nothing reaches the database until
									// saveCheckListResults runs.
									Map<String, String> checkListResult = new HashMap<>();
									checkListResult.put("Remarks", items.get(position).getRemarks());
									checkListResult.put("Reason", items.get(position).getReason());
									checkListResult.put("Status", items.get(position).getStatus());
									lstCheckListResults.put(items.get(position).getCheckListId(), checkListResult);

								}
							});
				}
			}catch (Exception e) {
				AppLogger.logException("getView", e, CheckListAdapter.class.getSimpleName());
			}

			return convertView;
		}

	}

	public static class CheckListDetailsClass implements Parcelable{
		public String checkListId = "";
		public String status = "";
		public String description = "";
		public String remarks = "";
		public String reason = "";
		public String lastDoneResponse = "";
		public String lastDoneDate = "";

		public CheckListDetailsClass(){

		}

		/**
		 * Reads the fields in the exact order writeToParcel writes them; changing only one of the
		 * two orders would scramble the fields.
		 */
		public CheckListDetailsClass(Parcel in) {
			this.checkListId = in.readString();
			this.status = in.readString();
			this.description = in.readString();
			this.reason = in.readString();
			this.remarks = in.readString();
			this.lastDoneResponse = in.readString();
			this.lastDoneDate = in.readString();
		}

		public String getCheckListId() {
			return checkListId;
		}
		public void setCheckListId(String faultId) {
			this.checkListId = faultId;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getReason() {
			return reason;
		}
		public void setLastDoneResponse(String lastDoneResponse) {
			this.lastDoneResponse = lastDoneResponse;
		}
		public String getRemarks() {
			return remarks;
		}
		public void setReason(String reason) {
			this.reason = reason;
		}
		public String getStatus() {
			return status;
		}
		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}
		public void setLastDoneDate(String lastDoneDate) {
			this.lastDoneDate = lastDoneDate;
		}
		public void setStatus(String status) {
			this.status = status;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			parcel.writeString(checkListId);
			parcel.writeString(status);
			parcel.writeString(description);
			parcel.writeString(reason);
			parcel.writeString(remarks);
			parcel.writeString(lastDoneResponse);
			parcel.writeString(lastDoneDate);
		}

		public static final Parcelable.Creator<CheckListDetailsClass> CREATOR
				= new Parcelable.Creator<CheckListDetailsClass>() {
			public CheckListDetailsClass createFromParcel(Parcel in) {
				return new CheckListDetailsClass(in);
			}

			public CheckListDetailsClass[] newArray(int size) {
				return new CheckListDetailsClass[size];
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(AppUtils.checkActivityLoaded(this)){
            finish();
            return;
        }

        setContentView(R.layout.checklist_layout);

		setupToolbars(false, false, true, false, false, new int[0], new int[0], getString(R.string.MenuBtnText_CheckList));

		listView = (ListView) findViewById(R.id.lv_CheckList);
		// Passes 1 as the screen selector to the DAO query. listView must be bound before this
		// call because loadCheckList sets its adapter.
		loadCheckList(1);
	}

	@Override
	public void onDestroy()
	{
        AppUtils.clearDestroyedActivity(this, "CheckList - onDestroy");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		switch( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
				// Only the first back event finishes the screen. Repeat events from a held key,
				// and all other keys, return false and are left unhandled here.
				if ( event.getRepeatCount() == 0 ) 
				{
					finish();
					return true;
				}
		}
			return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AppUtils.setLanguage(this);
	}
}
