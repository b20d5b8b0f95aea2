package app.adapter;

import android.widget.BaseExpandableListAdapter;

/**
 * The base of the app's expandable lists: a fixed number of groups, each with the same number of
 * children unless the subclass counts them itself. Subclasses draw the group and child views.
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {
    protected int groupCount;
    protected int childCount;

    public BaseExpandableAdapter(int groupCount, int childCount) {
        this.groupCount = groupCount;
        this.childCount = childCount;
    }

    @Override
    public int getGroupCount() {
        return groupCount;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
