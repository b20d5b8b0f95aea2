/*
 * Lists the current customer's field reminders without status controls and opens the check list
 * details screen for a tapped reminder, with the source flag set to false. onCreateView hides the
 * status header and icon in the shared layout, binds the list view, loads reminder type 1 and then
 * installs the click listener. loadReminders empties and refills the fragment's reminders list,
 * and the adapter and the listener both read that same list. ReminderDetails carries description,
 * reason, remarks and response date through a Parcel.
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
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.CustomerSession;
import app.data.FieldReminderDb;
import app.util.AppLogger;

import com.evdenor.xnapppresales.forms.CheckListDetails;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class FieldReminderFrag extends Fragment {

    public ListView listView;
    public ReminderAdapter adapter;

    /**
     * A single instance for the fragment's life: each reload empties and refills it, so a listener
     * installed once still indexes the current rows.
     */
    public ArrayList<ReminderDetails> reminders = new ArrayList<>();

    public FieldReminderFrag() {
        // Required empty public constructor
    }

    /**
     * Reads the reminders field when a click happens, not a captured list, so it needs no new
     * install after a reload.
     */
    public final void setItemClickListener() {

        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                try {

                    Intent intent = new Intent(getActivity(), CheckListDetails.class);
                    Bundle bundle = new Bundle();

                    // Sent under the check list key; the false flag below marks the payload as a
                    // reminder.
                    bundle.putParcelable(CheckListDetails.EXTRA_CHECK_LIST_DETAILS, reminders.get(position));
                    bundle.putBoolean(CheckListDetails.EXTRA_SOURCE_SCREEN, false);
                    intent.putExtras(bundle);

                    startActivity(intent);
                } catch (Exception e) {
                    AppLogger.logException("showFieldRemainderDetails", e, this.getClass().getSimpleName());
                }

            }
        });

    }

    /**
     * Needs listView to be set first. Failures are logged under "setFieldRemainder" and not
     * rethrown, so the reminders list may stay partly filled.
     */
    public void loadReminders(int reminderType) {

        Cursor cursor = null;
        try {

            reminders.clear();
            FieldReminderDb fieldReminderDb = new FieldReminderDb(getActivity());

            cursor = fieldReminderDb.getFieldReminderList(CustomerSession.getCustomerId(), reminderType);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ReminderDetails reminderDetails = new ReminderDetails();
                        reminderDetails.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                        reminderDetails.setReason(cursor.getString(cursor.getColumnIndex("Reason")));
                        reminderDetails.setRemarks(cursor.getString(cursor.getColumnIndex("Remarks")));
                        // Only four columns are read; reminders carry no id or status.
                        reminderDetails.setResponseDate(cursor.getString(cursor.getColumnIndex("ResponseDate")));
                        reminders.add(reminderDetails);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }


            // A new adapter wraps the same list object each time, so reloading builds no second
            // copy.
            adapter = new ReminderAdapter(reminders);
            listView.setAdapter(adapter);


        } catch (Exception e) {
            AppLogger.logException("setFieldRemainder", e, FieldReminderFrag.class.getSimpleName());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist_layout, container, false);

        // Reminders share the check list layout but have no status column
        view.findViewById(R.id.tvStatusHeader).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);

        listView = (ListView) view.findViewById(R.id.lv_CheckList);

        // Called after listView is bound, because loadReminders sets the adapter on it.
        loadReminders(1);

        setItemClickListener();
        return view;
    }

    public class ReminderAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ArrayList<ReminderDetails> items = new ArrayList<>();

        public ReminderAdapter(ArrayList<ReminderDetails> array) {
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
                final ReminderViewHolder holder;

                if (view == null) {
                    holder = new ReminderViewHolder();
                    view = inflater.inflate(R.layout.fault_child_layout, null, true);
                    holder.text = (TextView) view.findViewById(R.id.tv_faultText);
                    holder.icon = (ImageView) view.findViewById(R.id.iv_statusIcon);
                    view.setTag(holder);
                } else {
                    holder = (ReminderViewHolder) view.getTag();
                }

                if (holder != null) {

                    // Hidden on every bind because the row layout is shared with check lists,
                    // which show a status icon.
                    holder.icon.setVisibility(View.GONE);
                    holder.text.setText(items.get(position).getDescription());

                }
            } catch (Exception e) {
                AppLogger.logException("getView", e, ReminderAdapter.class.getSimpleName());
            }

            return view;
        }
    }

    public class ReminderViewHolder {
        public TextView text;
        public ImageView icon;
    }


    /**
     * Holds one reminder for display and for passing to the details screen. The Parcel constructor
     * and writeToParcel must handle the four fields in the same order.
     */
    public static class ReminderDetails implements Parcelable {
        /**
         * Empty-string defaults keep a reminder renderable and parcelable before its setters run.
         */
        public String description = "";
        public String reason = "";
        public String remarks = "";
        public String responseDate = "";


        public static final Parcelable.Creator<ReminderDetails> CREATOR = new Parcelable.Creator<ReminderDetails>() {

            @Override
            public ReminderDetails createFromParcel(Parcel source) {
                return new ReminderDetails(source);
            }

            @Override
            public ReminderDetails[] newArray(int size) {
                return new ReminderDetails[size];
            }
        };

        public ReminderDetails() {

        }

        // Parcelling part
        public ReminderDetails(Parcel in) {
            // Reads in the same order writeToParcel writes.
            this.description = in.readString();
            this.reason = in.readString();
            this.remarks = in.readString();
            this.responseDate = in.readString();
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String Description) {
            this.description = Description;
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

        public String getResponseDate() {
            return this.responseDate;
        }

        public void setResponseDate(String responseDate) {
            this.responseDate = responseDate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.description);
            dest.writeString(this.reason);
            dest.writeString(this.remarks);
            dest.writeString(this.responseDate);
        }


    }


}
