/*
 * Feeds a three-tab task pager with instruction, audit and image fragments, comparing each
 * position with the static tab indexes on TaskMain. The instruction and image fragments are built
 * from the task id, sub-task id and lookup items passed to the constructor, the audit fragment
 * from the sub-task list. The audit fragment is kept in taskFragment so refreshList can forward a
 * refresh to it.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import app.reports.order.AuditTaskFragment;
import app.reports.order.TaskImageFragment;
import app.reports.order.TaskInstructionFragment;
import app.util.FileLogger;
import app.util.LookupItem;

import com.evdenor.xnapppresales.common.SubTaskDefinition;
import com.evdenor.xnapppresales.forms.TaskMain;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class TaskPagerAdapter extends FragmentPagerAdapter {

    public Context context;
    public int pageCount = 0;
    public int taskId;
    public int subTaskId;
    /**
     * Both initial lists are replaced by the constructor arguments, so a null argument leaves the
     * field null.
     */
    public ArrayList<LookupItem> taskItems = new ArrayList<LookupItem>();
    public ArrayList<SubTaskDefinition> subTasks = new ArrayList<SubTaskDefinition>();
    /**
     * Set only when getItem builds the audit tab; until then it is null.
     */
    public AuditTaskFragment taskFragment ;

    public TaskPagerAdapter(FragmentManager fm, Context ctx, int pageCount,
                            ArrayList<LookupItem> aList, ArrayList<SubTaskDefinition> subTask, int mainTaskId, int subTaskId) {
        super(fm);
        this.context = ctx;
        this.pageCount = pageCount;
        this.taskId = mainTaskId;
        this.subTaskId = subTaskId;
        this.taskItems = aList;
        this.subTasks = subTask;
    }


    public void refreshList() {
        try
        {
            // If the audit tab has not been built yet, the call fails on the null field and the
            // exception is logged rather than thrown.
            taskFragment.refreshList();
        }
        catch (Exception e)
        {
            FileLogger.logException("RefreshListView",e,"TaskMainPagerAdapter");
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        CharSequence pageTitle = "";

        if(position==TaskMain.firstTab) {
            pageTitle = context.getResources().getString(R.string.Title_textInstruction);
        }
       else  if(position==TaskMain.secondTab) {
            pageTitle = context.getResources().getString(R.string.Title_textaudit);
          } else if(position==TaskMain.thirdTab) {
            pageTitle = context.getResources().getString(R.string.TitleText_Image);
          }
          else {
              // Unlike the other pager adapters, an unknown position gets an empty title here,
              // while getItem still gives it an instruction page.
              pageTitle = "";
        }

        return pageTitle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if(position == TaskMain.firstTab) {
            fragment = TaskInstructionFragment.newInstance("InstructionFrag, ",null, this.taskId, this.subTaskId,this.taskItems);
        }

       else if(position == TaskMain.secondTab) {
           // The reference is kept so refreshList reaches the fragment the pager is showing.
           taskFragment = AuditTaskFragment.newInstance(this.subTasks);
            fragment = taskFragment;
        }

        else if(position == TaskMain.thirdTab) {
            fragment = TaskImageFragment.newInstance("ImageFrag",null, this.taskId, this.subTaskId,this.taskItems);
        }

        else
        {
            // Positions outside the three tabs get another instruction page built from the same
            // task data.
            fragment = TaskInstructionFragment.newInstance("InstructionFrag",null, this.taskId, this.subTaskId,this.taskItems);
        }
        return fragment;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // FragmentPagerAdapter detaches the fragment here rather than removing it, so it can be
        // reattached later without getItem, and taskFragment keeps pointing at the same audit
        // fragment.
        super.destroyItem(container,position,object);
    }
}
