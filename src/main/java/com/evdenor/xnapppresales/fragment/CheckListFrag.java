/*
 * Shows the current customer's check list in a list, lets the user flip each item between done and
 * not done, and opens a details screen for a tapped row. onCreateView binds the list view and then
 * calls loadCheckList, which builds one row object per check list record and adds its last
 * response. That list then backs both the adapter and the item click listener. Status toggles
 * change those row objects in place and record status, reason and remarks in pendingChanges, keyed
 * by check list id. Each reload empties that map.
 */
package com.evdenor.xnapppresales.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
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
import app.data.CustomerSession;
import app.util.AppLogger;

import com.evdenor.xnapppresales.forms.CheckListDetails;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckListFrag extends Fragment {

    public ListView listView;
    public CheckListAdapter adapter;

    /**
     * Keyed by check list id, so a later toggle of the same item replaces the earlier entry
     * instead of adding a second one; an item toggled twice keeps its entry with its original
     * status.
     */
    public Map<String, Map<String, String>> pendingChanges = new HashMap<>();

    public CheckListFrag() {
        // Required empty public constructor
    }

    /**
     * Needs listView to be set first. Any exception, including one from a missing column or a null
     * listView, is logged under "setCheckList" and not rethrown, so a failed load leaves the
     * previous adapter in place.
     */
    public void loadCheckList(int checkListType) {

        Cursor cursor = null;
        try {
            // Cleared before reading so recorded toggles never refer to rows from an earlier load.
            pendingChanges.clear();
            ArrayList<CheckListDetailsClass> item = new ArrayList<>();
            CheckListDao dao = new CheckListDao(getActivity());

            //Add to Check List
            cursor = dao.getCheckList(CustomerSession.getCustomerId(), checkListType);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    do {

                        CheckListDetailsClass checkListDetails = new CheckListDetailsClass();

                        checkListDetails.setCheckListId(cursor.getString(cursor.getColumnIndex("CheckListID")));
                        checkListDetails.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
                        checkListDetails.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                        checkListDetails.setReason(cursor.getString(cursor.getColumnIndex("Reason")));
                        checkListDetails.setRemarks(cursor.getString(cursor.getColumnIndex("Remarks")));

                        // Runs one extra query per check list row to get that item's most recent
                        // response.
                        Cursor resCursor = dao.getLastResponse(checkListDetails.getCheckListId());

                        if (resCursor != null) {

                            // With no response row, lastDoneResponse and lastDoneDate keep their
                            // default empty strings.
                            if (resCursor.moveToFirst()) {

                                checkListDetails.setLastDoneResponse(resCursor.getString(resCursor.getColumnIndex("LastDoneResponse")));
                                checkListDetails.setLastDoneDate(resCursor.getString(resCursor.getColumnIndex("LastDoneDate")));
                            }

                            resCursor.close();
                        }

                        item.add(checkListDetails);

                    } while (cursor.moveToNext());

                }

                cursor.close();
            }


            // The adapter and the click listener get the same list instance, so a status toggled
            // in the adapter is what the details screen receives.
            adapter = new CheckListAdapter(item);
            listView.setAdapter(adapter);

            setItemClickListener(item);


        } catch (Exception e) {
            AppLogger.logException("setCheckList", e, CheckListFrag.class.getSimpleName());
        }


    }

    /**
     * The clicked position indexes the list passed in, so this must be the same list the adapter
     * shows or the wrong row is opened.
     */
    public final void setItemClickListener(final ArrayList<CheckListDetailsClass> list) {

        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                Intent intent = new Intent(getActivity(), CheckListDetails.class);
                Bundle bundle = new Bundle();

                // The row goes through its Parcelable form, so the details screen gets a new
                // object built by CREATOR, and changes made there do not reach this list.
                bundle.putParcelable(CheckListDetails.EXTRA_CHECK_LIST_DETAILS, list.get(position));
                // True marks the check list as the source; the reminder screen passes false under
                // the same key.
                bundle.putBoolean(CheckListDetails.EXTRA_SOURCE_SCREEN, true);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist_layout, container, false);

        listView = (ListView) view.findViewById(R.id.lv_CheckList);

        // Always loads check list type 1; any other type needs a later explicit call.
        loadCheckList(1);

        return view;
    }

    /**
     * Reads straight from the shared row list, and its click handlers change those rows in place.
     */
    public class CheckListAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ArrayList<CheckListDetailsClass> items = new ArrayList<>();

        public CheckListAdapter(ArrayList<CheckListDetailsClass> array) {
            items = array;


            inflater = LayoutInflater.from(getActivity());

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            try {
                final CheckListViewHolder holder;

                // A recycled row keeps its holder in the view tag, so the lookups run only when a
                // row is first inflated.
                if (view == null) {
                    holder = new CheckListViewHolder();
                    // With a null root the attach flag has no effect, and the row is returned
                    // unattached for the list to place.
                    view = inflater.inflate(R.layout.fault_child_layout, null, true);
                    holder.text = (TextView) view.findViewById(R.id.tv_faultText);
                    holder.icon = (ImageView) view.findViewById(R.id.iv_statusIcon);
                    holder.statusLayout = (LinearLayout) view.findViewById(R.id.li_Status);
                    view.setTag(holder);
                } else {
                    holder = (CheckListViewHolder) view.getTag();
                }

                if (holder != null) {

                    holder.text.setText(items.get(position).getDescription());

                    // Only the exact string "0" shows the not-done icon; "1" or any other value
                    // shows done. A null status throws here and is caught below.
                    if (items.get(position).getStatus().compareTo("0") == 0) {
                        holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.gi_notdone));
                    } else {
                        holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.gi_done));
                    }


                    // Copied to a final local so the click handler updates the icon of the row it
                    // was bound with.
                    final ImageView statusIcon = holder.icon;

                    // Toggles the status and records the change for later saving
                    holder.statusLayout.setOnClickListener(new View.OnClickListener() {

                        // The handler is replaced on every bind, so position always matches the
                        // row this view currently shows.
                        @Override
                        public void onClick(View view) {
                            // For example, status "0" becomes "1" with the done icon, and any
                            // other value becomes "0" with the not-done icon.
                            if (items.get(position).getStatus().compareTo("0") == 0) {
                                statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.gi_done));
                                items.get(position).setStatus("1");

                            } else {
                                statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.gi_notdone));
                                items.get(position).setStatus("0");
                            }

                            // A new map on each click holds the row's current values after the
                            // toggle, so the stored entry matches what is on screen.
                            Map<String, String> valuesToUpdate = new HashMap<String, String>();
                            valuesToUpdate.put("Remarks", items.get(position).getRemarks());
                            valuesToUpdate.put("Reason", items.get(position).getReason());
                            valuesToUpdate.put("Status", items.get(position).getStatus());
                            pendingChanges.put(items.get(position).getCheckListId(), valuesToUpdate);
                        }
                    });

                }
            } catch (Exception xcp) {
                AppLogger.logException("getView", xcp, CheckListAdapter.class.getSimpleName());
            }

            return view;
        }
    }

    /**
     * Caches the three child views of one row so rebinding skips findViewById.
     */
    public class CheckListViewHolder {
        public TextView text;
        public ImageView icon;
        public LinearLayout statusLayout;
    }


    /**
     * Holds one check list row for display and for passing to the details screen. writeToParcel
     * and the Parcel constructor must handle the seven fields in the same order, or values land in
     * the wrong fields.
     */
    public static class CheckListDetailsClass implements Parcelable {
        /**
         * Every field defaults to an empty string so rows without a last response still render and
         * parcel.
         */
        public String checkListId = "";
        public String status = "";
        public String description = "";
        public String reason = "";
        public String remarks = "";
        public String lastDoneResponse = "";
        public String lastDoneDate = "";


        /**
         * Used by Android to rebuild rows from a Parcel, for example when the details screen reads
         * its extras.
         */
        public static final Parcelable.Creator<CheckListDetailsClass> CREATOR = new Parcelable.Creator<CheckListDetailsClass>() {

            @Override
            public CheckListDetailsClass createFromParcel(Parcel source) {
                return new CheckListDetailsClass(source);
            }

            @Override
            public CheckListDetailsClass[] newArray(int size) {
                return new CheckListDetailsClass[size];
            }
        };

        public CheckListDetailsClass() {

        }

        // Parcelling part
        public CheckListDetailsClass(Parcel in) {
            // The read order must match writeToParcel exactly.
            this.checkListId = in.readString();
            this.status = in.readString();
            this.description = in.readString();
            this.reason = in.readString();
            this.remarks = in.readString();
            this.lastDoneResponse = in.readString();
            this.lastDoneDate = in.readString();
        }


        public String getCheckListId() {
            return this.checkListId;
        }

        public void setCheckListId(String CheckListId) {
            this.checkListId = CheckListId;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String Description) {
            this.description = Description;
        }

        public String getLastDoneResponse() {
            return this.lastDoneResponse;
        }

        public void setLastDoneResponse(String lastDoneResponse) {
            this.lastDoneResponse = lastDoneResponse;
        }

        public String getReason() {
            return this.reason;
        }

        public void setReason(String Reason) {
            this.reason = Reason;
        }

        public String getRemarks() {
            return this.remarks;
        }

        public void setRemarks(String Remarks) {
            this.remarks = Remarks;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getLastDoneDate() {
            return this.lastDoneDate;
        }

        public void setLastDoneDate(String lastDoneDate) {
            this.lastDoneDate = lastDoneDate;
        }

        public String getStatus() {
            return this.status;
        }

        public void setStatus(String Status) {
            this.status = Status;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.checkListId);
            dest.writeString(this.status);
            dest.writeString(this.description);
            dest.writeString(this.reason);
            dest.writeString(this.remarks);
            dest.writeString(this.lastDoneResponse);
            dest.writeString(this.lastDoneDate);
        }


    }
}
