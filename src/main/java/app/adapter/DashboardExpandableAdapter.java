/*
 * Builds the rows of a two-level dashboard list. Each group row comes from groupRows, and its
 * children are the childRows whose group name matches the group's label, or its alternate label
 * when AppConfig.language is set to something other than the English label string. getGroupView,
 * getChildView and getChildrenCount each rerun that match through filterChildrenByKey, so child
 * counts and positions agree only while both lists and the language setting stay unchanged between
 * calls. Each view is freshly inflated from one shared layout and filled with formatted target,
 * actual, balance and achieved values, a status circle and a chart value. getGroupView also writes
 * a fill type and status color back onto the group row objects.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.LocationConfig;
import app.model.DashboardRow;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.charts.DashboardChart;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class DashboardExpandableAdapter extends BaseExpandableAdapter {
    /**
     * Top-level rows, indexed directly by groupPosition; getGroupView changes the fill type and
     * status color on these same objects, so those changes persist across redraws.
     */
    public ArrayList<DashboardRow> groupRows;
    /**
     * Pool of detail rows for all groups; a row belongs to a group when its group name equals the
     * group's key ignoring case, and keeps its pool order within that group's filtered list.
     */
    public ArrayList<DashboardRow> childRows;
    public Context context;
    /**
     * Used only by getGroupView, to expand groups when LocationConfig.getFlag534() returns 1.
     */
    public ExpandableListView listView;
    public DashboardExpandableAdapter( Context context, ArrayList<DashboardRow> groupValues, ArrayList<DashboardRow> childValues, ExpandableListView listview) {
        // The group count is read once here as an int, so rows added to groupRows later are not
        // reflected in what the base class received.
        super(groupValues.size(), 3);
        this.context = context;
        this.childRows = childValues;
        this.groupRows = groupValues;
        this.listView = listview;
    }

    /**
     * Scans every child row and returns a new list of matches in pool order; a null or empty key
     * returns an empty list without scanning. Example: key "SALES" matches rows whose group name
     * is "Sales" or "sales". It runs on every count, group and child call, so cost grows with the
     * pool size.
     */
    public final ArrayList<DashboardRow> filterChildrenByKey(String key) {
        final ArrayList<DashboardRow> filteredChildValues = new ArrayList<>();
        if (key == null || key.equals("")) {
            filteredChildValues.clear();
            return filteredChildValues;
        }
        for (DashboardRow row: this.childRows) {
            if (row.getGroupName().equalsIgnoreCase(key)) {
                filteredChildValues.add(row);
            }
        }
        return filteredChildValues;
    }

    @Override
    public android.view.View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Stays null if inflation throws; any later exception leaves a partly filled view, which
        // is still returned after logging.
        android.view.View layoutView = null;
        // A new view is inflated on every call; convertView is ignored, so no recycled view is
        // reused.
        try{
            // Get the Group Row.
            DashboardRow row = this.groupRows.get(groupPosition);

            // Inflate the Layout.
            layoutView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xv2_dashboard_main, null);
            LinearLayout layout = (LinearLayout)layoutView.findViewById(R.id.lindashboardChild);
            // Only the child container's top and bottom padding are cleared; its left and right
            // padding are kept as inflated.
            layout.setPadding(layout.getPaddingLeft(), 0, layout.getPaddingRight(), 0);

            if (layoutView != null) {
                // Labels.
                TextView lblLabel = (TextView) layoutView.findViewById(R.id.tvLabel);
                TextView lblTarget = (TextView) layoutView.findViewById(R.id.tvTarget);
                TextView lblAchieved = (TextView) layoutView.findViewById(R.id.tvAchieved);
                TextView lblActual = (TextView) layoutView.findViewById(R.id.tvActual);
                TextView lblBalance = (TextView) layoutView.findViewById(R.id.tvBalance);

                // Status Circle.
                LinearLayout linStatus = (LinearLayout) layoutView.findViewById(R.id.linStatus);

                // Row Chart.
                DashboardChart dbChart = (DashboardChart) layoutView.findViewById(R.id.bulletChart1);

                // Group values are written first as defaults; when the group has children they are
                // replaced below by the child's own values, and the label is only set in that
                // case.
                String reportId = row.getLabel();


                // Store the Target Values.
                lblTarget.setText(AppUtils.formatDecimal(row.getTarget()));

                // Store the Balance Values.
                lblBalance.setText(AppUtils.formatDecimal(row.getBalance()));

                // Set the Actual Values.
                lblActual.setText(AppUtils.formatDecimal(row.getActual()));

                // Only the last child of a group gets bottom padding, closing off the group's
                // block; every child gets the same left and right padding.
                if (isLastChild) {
                    layoutView.setPadding((int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding), 0, (int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding), (int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding));
                } else {
                    layoutView.setPadding((int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding), 0, (int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding), 0);
                }

                // Filter the Item Rows.
                // Get the Children for group position.
                String keyword = reportId;
                // Non-English languages match children by the group's alternate label; this must
                // follow the same rule as getChildrenCount, or childPosition would index a
                // different filtered list.
                if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
                    keyword = row.getAlternateLabel();
                }
                ArrayList<DashboardRow> currentChildRows = filterChildrenByKey(keyword);
                // An empty match keeps the group's values; otherwise childPosition is relied on to
                // fall within the filtered list, which holds because getChildrenCount returns this
                // same list's size.
                if (currentChildRows.size() > 0) {
                    final DashboardRow childRow = currentChildRows.get(childPosition);
                    // Set the Label.
                    lblTarget.setText(AppUtils.formatDecimal(childRow.getTarget()));
                    lblLabel.setText(childRow.getLabel().toUpperCase());
                    lblActual.setText(AppUtils.formatDecimal(childRow.getActual()));
                    lblBalance.setText(AppUtils.formatDecimal(childRow.getBalance()));
                    // Set the Fill.
                    if (childRow.getFillType() == 1) {
                        lblAchieved.setText(AppUtils.formatDecimal(childRow.getActual()));

                    } else if (childRow.getFillType() == 2) {
                        if (childRow.getAchievedValue() >= childRow.getRequiredValue()) {
                            lblAchieved.setText(this.context.getString(R.string.LblText_Pass));

                        } else {
                            lblAchieved.setText(this.context.getString(R.string.LblText_Fail));
                        }
                        lblTarget.setText("-");
                    } else {
                        lblAchieved.setText(AppUtils.formatDecimal(childRow.getPercentage()) + "%");
                    }
                    // Set the Status Circle.
                    if (childRow.getStatusColor() == this.context.getResources().getColor(R.color.red)) {
                        linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_red);
                    } else {
                        linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_green);
                    }
                    // Set the Chart.
                    dbChart.setValue("", childRow.getPercentage());
                }
            }
        }catch (Exception ex){
            // Errors are logged and swallowed, so the method still returns a view for the list to
            // draw.
            FileLogger.logException("getChildView", ex, DashboardExpandableAdapter.class.getSimpleName());
        }
        return layoutView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any exception, such as a group position past the end of groupRows, yields zero children
        // instead of propagating, and nothing is logged.
        int groupChildrenCount = 0;
        try {
            DashboardRow row = this.groupRows.get(groupPosition);
            String reportId = row.getLabel();
            // Get the Children for group position.
            String keyword = reportId;
            // Same keyword rule as the child and group views; the three must stay in step for
            // positions to line up.
            if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
                keyword = row.getAlternateLabel();
            }
            ArrayList<DashboardRow> currentChildRows = filterChildrenByKey(keyword);
            groupChildrenCount = currentChildRows.size();
        } catch (Exception ex) {
        }

        return groupChildrenCount;
    }

    @Override
    public android.view.View getGroupView(int groupPosition, boolean isLastChild, android.view.View convertView, ViewGroup parent) {
        android.view.View layoutView = null;
        try{
            // Inflate the Layout.
            layoutView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xv2_dashboard_main, null);
            // convertView is ignored here too; each call inflates a fresh view from the same
            // layout the children use.
            if (layoutView != null) {
                LinearLayout linMainRow = (LinearLayout) layoutView.findViewById(R.id.linDashboardMainRow1);
                LinearLayout linTarget = (LinearLayout) layoutView.findViewById(R.id.linTarget);
                LinearLayout linAchieved = (LinearLayout) layoutView.findViewById(R.id.linAchieved);
                LinearLayout linActual = (LinearLayout) layoutView.findViewById(R.id.linActual);
                LinearLayout linBalance = (LinearLayout) layoutView.findViewById(R.id.linBalance);
                LinearLayout linStatus = (LinearLayout) layoutView.findViewById(R.id.linStatus);
                LinearLayout linBorder = (LinearLayout) layoutView.findViewById(R.id.linDasboardBorderRow);

                // When the flag is 1, each group expands itself while its view is being built, so
                // every group that gets drawn ends up open.
                if(LocationConfig.getFlag534() ==1) { //expand all groups
                    listView.expandGroup(groupPosition);
                }

                LinearLayout linMore = (LinearLayout) layoutView.findViewById(R.id.linMore);

                // Groups with children and isLastChild true get no bottom padding, beige
                // backgrounds, the border drawable and a hidden more indicator; all others get
                // bottom padding, white backgrounds, and the more indicator only when they have
                // children. Each getChildrenCount call rescans the child pool.
                if (getChildrenCount(groupPosition) > 0 && isLastChild ) {
                    layoutView.setPadding((int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding), 0, (int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding), 0);
                    linMainRow.setBackgroundColor(this.context.getResources().getColor(R.color.beige));
                    linTarget.setBackgroundColor(this.context.getResources().getColor(R.color.beige));
                    linAchieved.setBackgroundColor(this.context.getResources().getColor(R.color.beige));
                    linActual.setBackgroundColor(this.context.getResources().getColor(R.color.beige));
                    linBalance.setBackgroundColor(this.context.getResources().getColor(R.color.beige));
                    linBorder.setBackgroundResource(R.drawable.list_view_item);
                    linMore.setVisibility(View.GONE);
                } else {
                    layoutView.setPadding((int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding), 0, (int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding), (int)this.context.getResources().getDimension(R.dimen.list_view_main_row_divider_padding));
                    linMainRow.setBackgroundColor(this.context.getResources().getColor(R.color.white));
                    linTarget.setBackgroundColor(this.context.getResources().getColor(R.color.white));
                    linAchieved.setBackgroundColor(this.context.getResources().getColor(R.color.white));
                    linActual.setBackgroundColor(this.context.getResources().getColor(R.color.white));
                    linBalance.setBackgroundColor(this.context.getResources().getColor(R.color.white));
                    if (getChildrenCount(groupPosition) > 0) {
                        linMore.setVisibility(View.VISIBLE);
                    } else {
                        linMore.setVisibility(View.GONE);
                    }
                }

                // Labels.
                TextView lblLabel = (TextView) layoutView.findViewById(R.id.tvLabel);

                // Row Chart.
                DashboardChart dbChart = (DashboardChart) layoutView.findViewById(R.id.bulletChart1);

                final DashboardRow row = this.groupRows.get(groupPosition);
                TextView lblTarget = (TextView) layoutView.findViewById(R.id.tvTarget);
                TextView lblAchieved = (TextView) layoutView.findViewById(R.id.tvAchieved);
                TextView lblBalance = (TextView) layoutView.findViewById(R.id.tvBalance);
                TextView lblActual = (TextView) layoutView.findViewById(R.id.tvActual);
                // Labels are upper-cased with the default locale of toUpperCase().
                lblLabel.setText(row.getLabel().toUpperCase());


                // Store the Target and Balance Values.
                if(LocationConfig.getFlag526()==1){
                    String targetAmt = AppUtils.roundDecimalUp(row.getTargetAmount(),0);
                    lblTarget.setText(targetAmt);
                    lblBalance.setText(AppUtils.roundDecimalUp(row.getBalanceAmount(),0));

                }else{
                    lblTarget.setText(AppUtils.roundToNearest(row.getTarget()));
                    lblBalance.setText(AppUtils.roundToNearest(row.getBalance()));
                }

                // Set the Actual Values.
                lblActual.setText(AppUtils.formatDecimal(row.getActual()));


                String reportId = row.getLabel();

                String keyword = reportId;
                if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
                    // The keyword decides both the children counted below and the aggregated pass
                    // or fail result.
                    keyword = row.getAlternateLabel();
                }
                // Get the Children, if any.
                ArrayList<DashboardRow> currentChildRows = filterChildrenByKey(keyword);

                // Flags.
                boolean isAllPass = true;
                // Kept as a float so it compares with half the child count without integer
                // truncation on odd counts.
                float failCount = 0;

                // Proceed only if Group Target and Actual is 0.
                // Count the failed Detail Rows if they exist.
                if (row.getTarget() == 0 && row.getAchievedValue() == 0 && currentChildRows.size() > 0) {
                    // Set the Fill Type so we can process it later.
                    row.setFillType(2);
                    for (DashboardRow currentDetailRow : currentChildRows) {
                        if (currentDetailRow.getAchievedValue() < currentDetailRow.getRequiredValue()) {
                            failCount++;
                            isAllPass = false;
                        }
                    }
                }

                // Fill Type 1 shows the Actual Value.
                if (row.getFillType() == 1) {
                    lblAchieved.setText(AppUtils.formatDecimal(row.getActual()));
                    if (row.getAchievedValue() >= row.getRequiredValue()) {
                        row.setStatusColor(this.context.getResources().getColor(R.color.green));
                        linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_green);
                    } else {
                        row.setStatusColor(this.context.getResources().getColor(R.color.red));
                        linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_red);
                    }
                    dbChart.setValue("", row.getPercentage());
                } else if (row.getFillType() == 2) {
                    // Repeats the aggregation test so only groups judged from their children use
                    // the counts above; other type-2 groups are judged on their own achieved and
                    // required values.
                    if (row.getTarget() == 0 && row.getAchievedValue() == 0 && currentChildRows.size() > 0) {
                        if (isAllPass) {
                            // Target and Actual is 100%.
                            lblAchieved.setText(this.context.getString(R.string.LblText_Pass));
                            row.setStatusColor(this.context.getResources().getColor(R.color.green));
                            linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_green);
                            dbChart.setValue("", 100);
                        } else {
                            // Compare the Failed Count with the Detail Count.
                            if (failCount >= (currentChildRows.size() / 2.0f)) {
                                // Target and Actual is 0.
                                lblAchieved.setText(this.context.getString(R.string.LblText_Fail));
                                row.setStatusColor(this.context.getResources().getColor(R.color.red));
                                linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_red);
                                dbChart.setValue("", 0);
                            } else {
                                // Target and Actual is 50%.
                                lblAchieved.setText(this.context.getString(R.string.LblText_Fail));
                                row.setStatusColor(this.context.getResources().getColor(R.color.yellow));
                                linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_yellow);
                                dbChart.setValue("", 50);
                            }
                        }
                    } else {
                        if (row.getAchievedValue() >= row.getRequiredValue()) {
                            lblAchieved.setText(this.context.getString(R.string.LblText_Pass));
                            row.setStatusColor(this.context.getResources().getColor(R.color.green));
                            linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_green);
                        } else {
                            lblAchieved.setText(this.context.getString(R.string.LblText_Fail));
                            row.setStatusColor(this.context.getResources().getColor(R.color.red));
                            linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_red);
                        }
                        dbChart.setValue("", row.getPercentage());
                    }
                    // Type-2 groups show dashes for target, actual and balance, overriding the
                    // values written above.
                    lblTarget.setText("-");
                    lblActual.setText("-");
                    lblBalance.setText("-");
                } else {
                    // Every fill type other than 1 and 2 shows the percentage with a percent sign
                    // and colors by achieved versus required.
                    lblAchieved.setText(AppUtils.formatDecimal(row.getPercentage()) + "%");

                    if (row.getAchievedValue() >= row.getRequiredValue()) {
                        row.setStatusColor(this.context.getResources().getColor(R.color.green));
                        linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_green);
                    } else {
                        row.setStatusColor(this.context.getResources().getColor(R.color.red));
                        linStatus.setBackgroundResource(R.drawable.circle_mainrow_status_red);
                    }

                    dbChart.setValue("", row.getPercentage());
                }

            }
        }catch (Exception ex){
            // The returned view may be null if inflation failed, or partly filled if a later step
            // threw.
            FileLogger.logException("getGroupView", ex, DashboardExpandableAdapter.class.getSimpleName());
        }
        return layoutView;
    }
}
