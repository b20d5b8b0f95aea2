/*
 * Activity that lists field reminders for the current customer in the checklist layout.
 * loadFieldReminders reads rows of a given type (onCreate passes 1) into ReminderDetails objects
 * and binds them through ReminderAdapter, which shows only each description. Tapping a row opens
 * CheckListDetails with that item parcelled into the intent. ReminderDetails writes and reads its
 * four strings in one fixed order, which both sides must keep.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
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
import app.data.FieldReminderDb;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class FieldReminder extends XnappBaseActivity {
    public ListView reminderList;
    public ArrayList<ReminderDetails> reminders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When checkActivityLoaded returns true, the activity finishes before setting up any
            // views.
            if (AppUtils.checkActivityLoaded(this)) {
                finish();
            } else {
                setContentView(R.layout.checklist_layout);

                setupToolbars(false, false, true, false, false, new int[]{}, new int[]{}, getString(R.string.LblText_FieldReminder));
                // The checklist layout is reused here, with its status header and image hidden.
                findViewById(R.id.tvStatusHeader).setVisibility(View.INVISIBLE);
                findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);

                reminderList = (ListView) findViewById(R.id.lv_CheckList);
                loadFieldReminders(1);
                setupItemClick();
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, FieldReminder.class.getSimpleName());
        }
    }

    /**
     * Clears the list first so a reload does not duplicate rows. A null cursor still installs an
     * adapter, over an empty list.
     */
    public void loadFieldReminders(int type) {
        try {
            reminders.clear();
            FieldReminderDb fieldReminderData = new FieldReminderDb(this);
            Cursor remainders = fieldReminderData.getFieldReminderList(CustomerData.getCustomerId(), type);

            if (remainders != null) {
                if (remainders.moveToFirst()) {
                    do {
                        ReminderDetails reminderDetail = new ReminderDetails();
                        reminderDetail.setDescription(remainders.getString(remainders.getColumnIndex("Description")));
                        reminderDetail.setReason(remainders.getString(remainders.getColumnIndex("Reason")));
                        reminderDetail.setRemarks(remainders.getString(remainders.getColumnIndex("Remarks")));
                        reminderDetail.setResponseDate(remainders.getString(remainders.getColumnIndex("ResponseDate")));
                        reminders.add(reminderDetail);
                    } while (remainders.moveToNext());
                }
                remainders.close();
            }

            // The adapter holds the same list object, so list positions match the indexes the
            // click handler passes to reminders.get.
            ReminderAdapter adapter = new ReminderAdapter(reminders);
            reminderList.setAdapter(adapter);
        } catch (Exception ex) {
            AppLogger.logException("setFieldRemainder", ex, FieldReminder.class.getSimpleName());
        }
    }

    public final void setupItemClick() {
        reminderList.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> a, View v, int position, long id) {
                try {
                    Intent myIntent = new Intent(FieldReminder.this, CheckListDetails.class);
                    Bundle bundle = new Bundle();
                    // The selected ReminderDetails is sent as a Parcelable, so CheckListDetails
                    // receives a copy rebuilt through CREATOR.
                    bundle.putParcelable(CheckListDetails.EXTRA_CHECK_LIST_DETAILS, reminders.get(position));
                    bundle.putBoolean(CheckListDetails.EXTRA_SOURCE_SCREEN, false);
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                } catch (Exception ex) {
                    AppLogger.logException("showFieldRemainderDetails", ex, getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Only getCount and getView read items; the click handler takes entries straight from
     * reminders by position rather than through getItem.
     */
    public class ReminderAdapter extends BaseAdapter {
        public ArrayList<ReminderDetails> items = new ArrayList<>();
        public LayoutInflater inflater;

        public ReminderAdapter(ArrayList<ReminderDetails> arrayList) {
            items = arrayList;
            inflater = LayoutInflater.from(FieldReminder.this);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReminderViewHolder holder;
            try {
                if (convertView == null) {
                    holder = new ReminderViewHolder();
                    convertView = inflater.inflate(R.layout.fault_child_layout, null, true);
                    holder.textView = (TextView) convertView.findViewById(R.id.tv_faultText);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_statusIcon);
                    convertView.setTag(holder);
                } else {
                    holder = (ReminderViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.textView.setText(items.get(position).getDescription());
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, ReminderAdapter.class.getSimpleName());
            }

            return convertView;
        }
    }

    public class ReminderViewHolder {
        public TextView textView;
        public ImageView statusIcon;
    }

    /**
     * Fields default to empty strings for the no-argument constructor, but the setters may store
     * null when a cursor column is null.
     */
    public static class ReminderDetails implements Parcelable {
        public static final Parcelable.Creator<ReminderDetails> CREATOR = new Parcelable.Creator<ReminderDetails>() {
            public ReminderDetails createFromParcel(Parcel in) {
                return new ReminderDetails(in);
            }

            public ReminderDetails[] newArray(int size) {
                return new ReminderDetails[size];
            }
        };

        public ReminderDetails() {

        }

        public String description = "";
        public String remarks = "";
        public String reason = "";
        public String responseDate = "";

        /**
         * Fields must be read in the order writeToParcel writes them: description, reason,
         * remarks, response date. Reordering only one side would swap values between fields.
         */
        public ReminderDetails(Parcel in) {
            description = in.readString();
            reason = in.readString();
            remarks = in.readString();
            responseDate = in.readString();
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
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
            dest.writeString(description);
            dest.writeString(reason);
            dest.writeString(remarks);
            dest.writeString(responseDate);
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "FieldReminder - onDestroy");
        super.onDestroy();
    }

}
