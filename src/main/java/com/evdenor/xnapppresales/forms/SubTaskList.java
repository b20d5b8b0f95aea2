/*
 * Lists the sub-tasks in the inherited subTaskList, opens SubTask for a tapped row and blocks
 * leaving until every mandatory sub-task is answered. A tapped row's definition goes to SubTask
 * with request code 1. The edited definition that comes back replaces each list entry with the
 * same sequence, and the adapter is refreshed. Because the adapter holds the same list object,
 * replacing entries in place is enough for the rows to change. A row's look depends on isRequired,
 * used as answered, and on the detail text, the photo label and the task type.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppLogger;
import app.util.CenterToast;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class SubTaskList extends TaskBase {

    public SubTaskAdapter adapter;
    public ListView listView;
    /**
     * Set by the scan in onNextSelected and reset right after the toast, so each press starts from
     * false.
     */
    public boolean mandatoryMissing = false;


    public final void initList() {
        try {
            listView = (ListView) findViewById(R.id.ivTaskSubDescription);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> adapterView,
                        View view, int i, long l) {

                    // The row position indexes subTaskList directly because the adapter shows that
                    // list in order with no filtering.
                    SubTaskDefinition details = subTaskList.get(i);

                    Intent inIntent = new Intent(SubTaskList.this, SubTask.class);
                    inIntent.putExtra("SubTaskDetails", details);
                    startActivityForResult(inIntent, 1);
                }
            });

            // The adapter keeps a reference to subTaskList, not a copy, so entries replaced in
            // onActivityResult show up after notifyDataSetChanged.
            adapter = new SubTaskAdapter(this, R.layout.sub_task_definition_v2,
                    subTaskList);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            AppLogger.logException("initilize", e, SubTaskList.class.getSimpleName());

        }
    }

    /**
     * Depends on initList having created the adapter.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public class SubTaskAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<SubTaskDefinition> items;
        public int layoutResourceId;
        /**
         * Reassigned on every getView call, so it refers only to the row being bound at that
         * moment.
         */
        public ViewHolder holder = null;

        public SubTaskAdapter(Context inContext, int resourceId,
                              ArrayList<SubTaskDefinition> inItems) {

            super();
            this.context = inContext;
            this.items = inItems;
            layoutResourceId = resourceId;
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

        /**
         * Reuses convertView through the ViewHolder in its tag and inflates a new row only when
         * none is given. Each branch sets every view it uses, so a recycled row carries nothing
         * over from its last task. Unanswered rows are grey with the reason, completed block and
         * photo marker hidden; answered rows turn green, show the reason if there is one, show the
         * photo marker when a label exists, and turn red for a No with a reason.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubTaskDefinition elementDefinition = items.get(position);
            try {
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutResourceId, null);

                    holder.setTitle((TextView) convertView
                            .findViewById(R.id.tvTaskDescription));

                    holder.setSubtitle((TextView) convertView
                            .findViewById(R.id.tvDesc2));

                    // The status colour goes to R.id.ivIndicator through setTaskImage, while the
                    // photo marker is R.id.ivTaskImg through setIndicator.
                    holder.setTaskImage((ImageView) convertView.findViewById(R.id.ivIndicator));
                    holder.setIndicator((ImageView) convertView.findViewById(R.id.ivTaskImg));
                    holder.setCompletedLayout(
                            (LinearLayout) convertView.findViewById(R.id.llTaskCompleted)
                    );

                    // New rows start with the reason hidden; only the answered branch shows it,
                    // and only when the detail text is non-empty.
                    holder.getSubtitle().setVisibility(View.GONE);

                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (holder != null) {
                    holder.getTitle().setText(elementDefinition.getTaskId());

                    if (elementDefinition.isRequired()) {

                        if (null != elementDefinition.getDetailText() && !elementDefinition.getDetailText().isEmpty()) {
                            holder.getSubtitle().setText(elementDefinition.getDetailText());
                            holder.getSubtitle().setVisibility(View.VISIBLE);
                        } else {
                            holder.getSubtitle().setVisibility(View.GONE);
                        }

                        holder.getCompletedLayout().setVisibility(View.VISIBLE);

                        holder.getTaskImage().setImageResource(R.drawable.green_indicator);
                        // SubTask stores the photo path as the label, so a non-empty label means a
                        // photo was taken.
                        if (null != elementDefinition.getLabel() && !elementDefinition.getLabel().isEmpty()) {
                            holder.getIndicator().setVisibility(View.VISIBLE);

                        } else {
                            holder.getIndicator().setVisibility(View.GONE);
                        }

                        if (elementDefinition.getTaskType().equals("0") && !elementDefinition.getDetailText().isEmpty()) {
                            holder.getTaskImage().setImageResource(R.drawable.circle_mainrow_status_red);
                        }
                    } else {
                        holder.getTaskImage().setImageResource(R.drawable.grey_indicator);
                        holder.getCompletedLayout().setVisibility(View.GONE);
                        holder.getIndicator().setVisibility(View.GONE);
                        holder.getSubtitle().setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("getView", e, SubTaskAdapter.class.getSimpleName());

            }
            return convertView;
        }

        /**
         * Holds one row's views so they are looked up once per inflated row; each setter returns
         * the value it stores.
         */
        public class ViewHolder {

            public TextView getTitle() {
                return title;
            }

            public TextView setTitle(TextView title) {
                this.title = title;
                return title;
            }

            public ImageView getIndicator() {
                return indicator;
            }

            public ImageView setIndicator(ImageView indicator) {
                this.indicator = indicator;
                return indicator;
            }

            public TextView getSubtitle() {
                return subtitle;
            }

            public TextView setSubtitle(TextView subtitle) {
                this.subtitle = subtitle;
                return subtitle;
            }

            public ImageView getTaskImage() {
                return imgTaskImage;
            }

            public ImageView setTaskImage(ImageView value) {
                this.imgTaskImage = value;
                return value;
            }


            public LinearLayout getCompletedLayout() {
                return completedLayout;
            }

            public LinearLayout setCompletedLayout(LinearLayout value) {
                this.completedLayout = value;
                return value;
            }


            public ImageView indicator;
            public TextView subtitle;
            public TextView title;
            public ImageView imgTaskImage;
            public LinearLayout completedLayout;


        }
    }

    /**
     * Finishes with RESULT_OK only when no task with limit 1 is still unanswered. For example,
     * with limits [1, 0, 1] and answered [true, false, false], the third task stops the scan and a
     * toast is shown instead.
     */
    @Override
    public void onNextSelected() {
        try {
            for (int i = 0; i < subTaskList.size(); i++) {
                if (subTaskList.get(i).getLimit() == 1 && !subTaskList.get(i).isRequired()) {
                    mandatoryMissing = true;
                    break;
                }
            }

            if (mandatoryMissing) {
                CenterToast.create(this, getResources().getString(R.string.msg_mandatory_subtask), CenterToast.sharedCounter).show();
                mandatoryMissing = false;
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } catch (Exception e) {

            AppLogger.logException("onBtnNext ", e, SubTaskList.class.getSimpleName());

        }
    }

    /**
     * Acts only on request code 1 with data and RESULT_OK; leaving SubTask without a result keeps
     * the list as it is. Every entry whose sequence matches the returned definition is replaced,
     * so the sequence ties a sub-task to its row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    SubTaskDefinition definition = data.getParcelableExtra("SubTaskDetails");

                    for (int i = 0; i < subTaskList.size(); i++) {
                        if (subTaskList.get(i).getSequence() == definition.getSequence()) {
                            subTaskList.set(i, definition);
                        }
                    }
                    refreshList();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The layout must be set before initList looks up the list view.
            setContentView(R.layout.activity_sub_task_list);

            configureToolbars(true, true, true, false, true, new int[]{R.id.item_next}, null, getString(R.string.MenuBtnText_SubTask_Description));

            initList();

        } catch (Exception e) {

            AppLogger.logException("onCreate", e, SubTaskList.class.getSimpleName());

        }
    }

}
