/*
 * Shows a list of sub-task definitions, tints the rows marked required, and opens the SubTask
 * activity for the row that is tapped. newInstance stores the list in a static field shared by
 * every instance, not in the arguments Bundle. onCreateView then inflates the layout, wires the
 * click listener and builds the adapter over that same list. The adapter keeps its own reference,
 * while the click handler reads the static field again on each tap. Both therefore see the same
 * entries only while the static field still points at the list the adapter was built with.
 */
package app.reports.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppLogger;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnapppresales.forms.SubTask;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class AuditTaskFragment extends Fragment {

    /**
     * Static, so replacing it through newInstance affects every instance; it is read by
     * setupAdapter and by the row click handler.
     */
    public static ArrayList<SubTaskDefinition> subTasks = new ArrayList<>();
    public SubTaskAdapter adapter;
    public ListView listView;

    public View rootView;

    public AuditTaskFragment() {
        // Required empty public constructor
    }



    public static AuditTaskFragment newInstance(ArrayList<SubTaskDefinition> subTaskList) {
        AuditTaskFragment fragment = new AuditTaskFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The list travels through the static field, not the Bundle, so the arguments set above
        // stay empty.
        subTasks = subTaskList;
        return fragment;
    }

    public static ArrayList getSubTasks(){
        return subTasks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_audit_task, container, false);
        // Must come before setupAdapter, which sets the adapter on the listView found here.
        initListView();
        setupAdapter();
        return rootView;
    }

    public final void initListView(){
        listView = (ListView) rootView.findViewById(R.id.ivTaskSubDescription);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the static list directly; the cast is needed because
                // getSubTasks returns a raw ArrayList.
                SubTaskDefinition sTaskDef = (SubTaskDefinition) AuditTaskFragment.getSubTasks().get(position);
                Intent intent = new Intent(getContext(), SubTask.class);
                intent.putExtra("SubTaskDetails", sTaskDef);
                startActivityForResult(intent, 1);
            }
        });
    }

    public final void setupAdapter(){
        adapter = new SubTaskAdapter(getActivity(), R.layout.sub_task_definition_layout, subTasks);
        listView.setAdapter(adapter);
    }

    /**
     * Redraws from the list reference the adapter was built with, so edits to that list object
     * show up but a list later swapped into the static field does not.
     */
    public void refreshList(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class SubTaskAdapter extends BaseAdapter {


        public Context context;
        public int layoutResourceId;
        public ArrayList<SubTaskDefinition> subTasks;
        public ViewHolder holder = null;


        public SubTaskAdapter(Context context, int layoutResourceId, ArrayList<SubTaskDefinition> stDefinitions) {


            this.context = context;
            this.subTasks = stDefinitions;
            this.layoutResourceId = layoutResourceId;
        }



        @Override
        public int getCount() {
            return subTasks.size();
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
            // A recycled row is reused; only a missing one is inflated.
            final SubTaskDefinition sTask = subTasks.get(position);


            try {
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(layoutResourceId, null);
                    holder.description = (TextView) convertView.findViewById(R.id.tvTaskDescription);
                    holder.row = (LinearLayout) convertView.findViewById(R.id.lstRow);
                    // Saved once, when the row is first inflated, so a recycled row that was
                    // tinted green gets its original background back when it shows a non-required
                    // task.
                    holder.defaultBackground = holder.row.getBackground();


                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (holder != null) {

                    holder.description.setText(sTask.getTaskId());
                    if (sTask.isRequired()) {
                        holder.row.setBackgroundColor(getContext().getResources().getColor(R.color.dull_green_v2));

                    } else {
                        holder.row.setBackgroundDrawable(holder.defaultBackground);
                    }

                }
            } catch (Exception e) {
                // On any failure the exception is logged and the row view is still returned,
                // possibly unbound.
                AppLogger.logException("getView", e , SubTaskAdapter.class.getSimpleName());
            }
            return convertView;
        }

        public class ViewHolder {

            public TextView description;
            public LinearLayout row;
            public Drawable defaultBackground;

        }
    }
}
