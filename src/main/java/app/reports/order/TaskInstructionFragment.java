package app.reports.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.CenterToast;
import app.util.FileLogger;
import app.util.LookupItem;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TaskInstructionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskInstructionFragment extends Fragment {
    /**
     * Lists the descriptions of a set of tasks. Each instance keeps the task list passed to
     * newInstance; the static field holds the most recently assigned list.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_TITLE_STRING = "param2";

    public View rootView;
    public ListView listView;
    public static ArrayList<LookupItem> tasks = new ArrayList<>();
    private ArrayList<LookupItem> instanceTasks;

    public TaskInstructionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TaskInstructionFragment.
     */
    public static TaskInstructionFragment newInstance(String param1, String param2, int rowIdFromActivity, int activeTab, ArrayList<LookupItem> tasks) {
        TaskInstructionFragment fragment = new TaskInstructionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_TITLE_STRING, param2);
        fragment.setArguments(args);
        // The list is kept on the instance and statically rather than in the arguments. A
        // recreated fragment shows whatever list was assigned last.
        fragment.instanceTasks = tasks;
        TaskInstructionFragment.tasks = tasks;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mTitle = getArguments().getString(ARG_TITLE_STRING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_instruction_task, container, false);
        initViews();
        populateList();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_instructionFrag);
    }

    public final void populateList() {
        // An empty list still gets an adapter, so the toast appears over an empty list view.
        ArrayList<LookupItem> taskList = instanceTasks != null ? instanceTasks : tasks;
        if (taskList.size() == 0) {
            CenterToast.create(getActivity(), "Task is not available.", CenterToast.sharedCounter).show();
        }
        // The adapter keeps the same list reference rather than a copy of it.
        TaskAdapter taskAdapter = new TaskAdapter(getActivity(), R.layout.task_definition_list_layout, taskList);
        listView.setAdapter(taskAdapter);
    }

    /**
     * Task Adapter class for populating the listView with contents
     *
     * @category Custom Adapter
     */
    public class TaskAdapter extends BaseAdapter {
        public Context context;
        public int layoutRes;
        public ArrayList<LookupItem> taskItems;

        public TaskAdapter(Context context, int layoutRes, ArrayList<LookupItem> taskItems) {
            this.taskItems = taskItems;
            this.context = context;
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount() {
            // return list size
            return taskItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Every row returns null from getItem and 0 from getItemId. Code needing the row's
            // data must index taskItems directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // get the current object
            LookupItem currentObject = taskItems.get(position);
            ViewHolder holder = null;
            try {
                // load layout and initialize
                if (view == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with a null parent means the row root's layout parameters are not
                    // applied.
                    view = inflater.inflate(layoutRes, null);
                    holder.setDescription((TextView) view.findViewById(R.id.tvTaskDescription));

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // load objects
                if (holder != null) {
                    holder.getDescription().setText(currentObject.getDescription());
                }
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, TaskAdapter.class.getSimpleName());
            }
            return view;
        }

        /**
         * Initialize GUI controls on the row
         *
         * @category Holds the inflated settings for a row
         */
        public class ViewHolder {

            public TextView description;

            public TextView getDescription() {
                return description;
            }

            public void setDescription(TextView description) {
                this.description = description;
            }


        }


    }
}
