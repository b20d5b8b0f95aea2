/*
 * Shows a chooser built as an expandable list: each group is one list of DbCategoryBase entries
 * taken from a bundle in the launching intent, and tapping an entry returns that entry's type to
 * the caller and closes the screen. onCreate sets the layout, then setupList fills the shared
 * groups list, installs FilterStatusAdapter and expands the first group. The adapter reads groups
 * for child counts and rows, and reads callingScreen for the group header text. An expand listener
 * tracks the open group in selectedGroup, so opening another group collapses the previous one.
 */
package com.evdenor.xnapppresales.forms.orderrequest;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.database.DbCategoryBase;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class FilterOrderRequestStatus extends ExpandableListActivity {

	public Menu optionsMenu;

	public ExpandableListView expandableList;

	public ArrayList<ArrayList<DbCategoryBase>> groups;

	/**
	 * Position of the expanded group; -1 means none yet, so the first expansion collapses nothing.
	 */
	public int selectedGroup = -1;

	/**
	 * dataExtra is also the prefix of the numbered list keys inside the filterCategoryExtra
	 * bundle, and responseDataExtra is the key under which the chosen type is returned.
	 */
	public static String dataExtra = "data";
	public static String responseDataExtra = "responseData";
	public static String selectedIdExtra = "selectedId";
	public static String filterCategoryExtra = "filterCategory";
	public static String filterTypeExtra = "filterType";
	public static String screenTypeExtra = "screenType";
	public static String selectedFilterExtra = "SelectedFilter";
	public static String callingScreenExtra = "CallingScreen";
	// The same extras under the names the promotion info screen uses.
	public static String EXTRA_CATEGORY_LIST = dataExtra;
	public static String EXTRA_BUNDLE = filterCategoryExtra;
	public static String EXTRA_RECEIPT_MODE = filterTypeExtra;
	public static String EXTRA_FILTER_MODE = screenTypeExtra;
	public static String EXTRA_CALLING_CLASS = callingScreenExtra;
	public static String EXTRA_SELECTED_INDEX = selectedFilterExtra;
	public static String EXTRA_SELECTED_IDS = selectedIdExtra;
	public static String EXTRA_SELECTED_ID = responseDataExtra;

	public String callingScreen;

	/**
	 * Converts dp to whole pixels by adding 0.5 before truncating: at density 2.0, 140 dp gives
	 * 280.5, which becomes 280.
	 */
	public final int toPx(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public final void setupList() {
		try {
			groups = new ArrayList<ArrayList<DbCategoryBase>>();
			groups.clear();

			// Left null when the extra is absent, which makes the group headers use the
			// current-status title.
			if (this.getIntent().getStringExtra(callingScreenExtra) != null) {
				callingScreen = this.getIntent().getStringExtra(
						callingScreenExtra);
			}


			Bundle bundle = this.getIntent().getBundleExtra(filterCategoryExtra);
			// Reads keys data1 to dataN, where N is the bundle's entry count, so group i is the
			// list under key data(i+1) and the bundle is expected to hold only these lists. A
			// missing bundle throws here, and setup stops at the catch below.
			for (int i = 0, l = bundle.size(); i < l; i++) {

				ArrayList<DbCategoryBase> filterCategory = bundle
						.getParcelableArrayList(dataExtra + (i + 1));
				groups.add(filterCategory);
			}

			expandableList = getExpandableListView();

			expandableList.setChildDivider(getResources().getDrawable(
					R.color.sbc_list_item));
			expandableList.setDividerHeight(2);

			// Get the screen width to calculate the indicator bounds

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;

			// Places the expand indicator near the right edge: on a 1080-pixel-wide screen at
			// density 3.0 the bounds are 660 to 1065.
			expandableList.setIndicatorBounds(width - toPx(140), width
					- toPx(5));

			// Each group's child count comes from the getChildrenCount override below.
			FilterStatusAdapter fti = new FilterStatusAdapter(groups.size(), 1);

			setListAdapter(fti);

			// Keep only one group expanded at a time
			expandableList
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						public void onGroupExpand(int groupPosition) {

							if ((selectedGroup != -1)
									&& (groupPosition != selectedGroup)) {
								expandableList.collapseGroup(selectedGroup);
							}
							selectedGroup = groupPosition;
						}
					});

			// Fires the listener above, so selectedGroup becomes 0.
			expandableList.expandGroup(0);

		} catch (Exception ex) {
			FileLogger.logException("intialize", ex, FilterOrderRequestStatus.class
					.getSimpleName());
		}

	}

	public class FilterStatusAdapter extends BaseExpandableAdapter {

		public FilterStatusAdapter(int groupCnt, int childCnt) {
			super(groupCnt, childCnt);
		}

		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			// A fresh row is inflated on every call, and convertView is not reused here.
			View vi = null;

			try {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.radiobutton_layout, null);

				final ArrayList<DbCategoryBase> children = groups
						.get(groupPosition);
				if (vi != null) {
					LinearLayout llFilterItemTitle = (LinearLayout) vi
							.findViewById(R.id.lstTitle);
					TextView tvOptionText = (TextView) vi
							.findViewById(R.id.txt_Title);

					tvOptionText
							.setId(children.get(childPosition).getType());

					tvOptionText.setText(children.get(childPosition)
							.getCategoryDescription());

					// A tap puts the entry's type under responseDataExtra into this activity's own
					// launching intent, returns that intent with RESULT_OK and closes the screen.
					llFilterItemTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickedView) {
							Intent returnIntent = getIntent();

							returnIntent.putExtra(responseDataExtra,
									children.get(childPosition).getType());

							setResult(RESULT_OK, returnIntent);
							finish();
						}
					});

					try {

						tvOptionText.requestFocus();
						// Every child row gets the same highlight colour; a failure here is logged
						// and the row is still returned.
						llFilterItemTitle.setBackgroundColor(getResources()
								.getColor(R.color.dull_green));

					} catch (Exception ex) {
						FileLogger.logException("getChildView,containsKey", ex,
								getClass().getSimpleName());
					}

				}

			} catch (Exception ex) {
				FileLogger.logException("getChildView", ex, FilterStatusAdapter.class
						.getSimpleName());
			}

			return vi;

		}

		/**
		 * Uses the real list size, so groups of different lengths show all their entries.
		 */
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).size();
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			FilterGroupViewHolder holder = null;

			try {

				// The header is inflated only when no recycled view is given, and its title view
				// is cached in the view's tag.
				if (convertView == null) {
					holder = new FilterGroupViewHolder();

					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(
							R.layout.filter_groupview_layout, null);

					holder.titleView = (TextView) convertView
							.findViewById(R.id.txt_Question);
					convertView.setTag(holder);
				} else {
					holder = (FilterGroupViewHolder) convertView.getTag();
				}

				if (holder != null) {
					// The header shows the condition-type title only when the caller passed
					// PROMOTIONINFO, in any letter case; otherwise, including when callingScreen
					// is null, it shows the current-status title.
					if ("PROMOTIONINFO"
							.equalsIgnoreCase(callingScreen))
						holder.titleView
								.setText(getString(R.string.AdvList_ConditionType));
					else
						holder.titleView
								.setText(getString(R.string.AdvList_CurrentStatus));
				}

			} catch (Exception ex) {
				FileLogger
						.logException("getGroupView", ex, FilterStatusAdapter.class
								.getSimpleName());
			}
			return convertView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupList, which looks up the expandable list view inside
		// it.
		this.setContentView(R.layout.filter_layout);
		setupList();
	}

	public class FilterGroupViewHolder {
		public TextView titleView;
	}

	public static class FilterResponse implements Parcelable {

		public Integer responseId;
		public String responseText;

		public FilterResponse() {

		}

		/**
		 * Reads the fields in the same order writeToParcel writes them, int then string, so the
		 * two methods must change together.
		 */
		public FilterResponse(Parcel in) {
			responseId = in.readInt();
			responseText = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// responseId is unboxed here, so it must be set before the object is written.
			out.writeInt(responseId);
			out.writeString(responseText);
		}

		public static final Parcelable.Creator<FilterResponse> CREATOR = new Parcelable.Creator<FilterResponse>() {
			public FilterResponse createFromParcel(Parcel in) {
				return new FilterResponse(in);
			}

			public FilterResponse[] newArray(int size) {
				return new FilterResponse[size];
			}
		};
	}

	/**
	 * Closes the screen without calling setResult, so the caller receives RESULT_CANCELED and no
	 * selected type.
	 */
	public void btnReturnResponse(View view) {
		try {

			finish();
		} catch (Exception e) {
			FileLogger.logException("btnReturnResponse", e, FilterOrderRequestStatus.class
					.getSimpleName());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app language after a configuration change.
		AppUtils.setLanguage(this);
		if (optionsMenu != null) {
			optionsMenu.close();
			optionsMenu.clear();
		}
	}
}
