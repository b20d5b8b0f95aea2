/*
 * Shows one customer's dashboard: a header and a list of target rows, each with a bullet chart,
 * and moves the user on to a review screen, a B2B dashboard or back to the caller. onCreate reads
 * CustomerDetails from the intent and opens the cabinet and growth cursors. It then runs
 * loadTargets, which sets iqPerfect and allZeroPerfectStore, and only then fills the header,
 * because both header paths read those flags. The header is either the fixed default views or the
 * customized fields from DashboardLoader, which read columns straight from the still-open cursors.
 * Characters 5 and 6 of AppConfig.defaultFlags decide whether the screen skips ahead, opens the
 * review at once, or how back and returning children behave.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppSettings;
import app.data.CustomerRepository;
import app.data.CustomerSalesInfo;
import app.data.FormCustomization;
import app.data.PricingSettings;
import app.model.CustomerDetails;
import app.model.FormField;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.DashboardLoader;

import com.evdenor.xnapppresales.charts.DashboardChart;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class CustomerDashboard extends XnappBaseActivity{

	public ArrayList<FormField> dashboardItems;
	public TextView channelSubtypeView;
	public TextView iqPerfectView;
	public TextView cabinetView;
	public TextView percentGrowthView;
	public TextView cabinetCapacityView;
	public ListView listView;
	public CustomerRepository customerRepository;
	public String channel;
	public int customerId;
	public String cabinetNo;
	public String cabinetCapacity;
	public float percentGrowth;
	/**
	 * Set true by loadTargets when a counted row is below its threshold with a nonzero target. It
	 * is passed to CustomerReview, and when true the header shows the perfectoff drawable.
	 */
	public boolean iqPerfect = false;
	/**
	 * Becomes true only when flag 525 is 1 and at least one row has IncludeTargetForPerfectStore
	 * equal to 1. While it stays false under flag 525, the header shows perfect_default instead.
	 */
	public boolean allZeroPerfectStore = false;

	/**
	 * Left open after loading so loadDashboardItems can read the columns its item tags name. Each
	 * branch in onCreate closes it.
	 */
	public Cursor cabinetCursor;
	/**
	 * Static, so the value survives across instances. openCustomerReview sends it as MenuId, and
	 * it is set to Menu.FIRST + 3 before the automatic and back-key openings.
	 */
	public static int nextMenuId;
	public Cursor growthCursor;
	public CustomerDetails customerDetails;
	/**
	 * Static and read by onActivityResult when flag character 5 is '1'. While it is false, this
	 * screen stays open after a child returns.
	 */
	public static boolean reviewReturned;

	public DashboardLoader dashboardLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When AppUtils.checkActivityLoaded reports true, the activity finishes before any layout
		// is set, so nothing below runs.
		if(AppUtils.checkActivityLoaded(this)) {
			finish();
			return;
		}
		
		setContentView(R.layout.customer_dashboard_layout);

		try
		{
			dashboardLoader = new DashboardLoader(this);

			// Item 301 and R.id.item_next are routed by handleCustomMenuItem to the review screen
			// and to goToNext respectively.
			setupToolbars(true, true, true, false, false, new int[] {301, 103, R.id.item_next }, new int[] {  }, 
					getString(R.string.TitleText_CustomerDashboard));

			bindViews();

			customerRepository=new CustomerRepository(this);
			Intent intent = getIntent();
			// The intent must carry CustomerDetails under this key. Without it, getChannel throws,
			// and the catch below leaves the screen only partly built.
			customerDetails = (CustomerDetails) intent.getSerializableExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS");
			channel = customerDetails.getChannel();
			customerId = customerDetails.getCustomerId();

			LinearLayout linearLayoutHeader = (LinearLayout)this.findViewById(R.id.llCustomHeader);
			// Builds the customized header views inside linearLayoutHeader and returns their field
			// descriptors. loadDashboardItems fills these later.
			dashboardItems = dashboardLoader.loadFields(this, linearLayoutHeader, "CUST_DASHBOARD", "CUST_DASHBOARD_HEADER");

			// Cursors load before targets, and targets before the header, since the header reads
			// cursor data and the perfect-store flags computed here.
			loadCabinetDetails(customerId);
			loadPercentGrowth(customerId);
			loadTargets();
			// If the user has modified the header customization
			FormCustomization formCustomization = new FormCustomization(this);
			long result = formCustomization.hasCustomizationDetails("CUST_DASHBOARD", "CUST_DASHBOARD_HEADER");
			// A count above zero means customized fields exist, so the default header block is
			// hidden and the fields are filled from the cursors.
			if(result > 0) // customization exists
			{
				findViewById(R.id.llHeader).setVisibility(TextView.GONE);
				loadDashboardItems();
			}
			else // customization does not exist, load the default header
			{
				// The default header uses only the values already copied into fields, so the
				// cursors can be closed right after it. The other path closes them in
				// loadDashboardItems.
				linearLayoutHeader.setVisibility(View.GONE);
				loadHeader();
				if(growthCursor != null && !growthCursor.isClosed())
					growthCursor.close();
				if(cabinetCursor != null && !cabinetCursor.isClosed())
					cabinetCursor.close();
			}
			// Flag character 6 equal to '0' skips straight on. goToNext either launches the B2B
			// dashboard or finishes with RESULT_OK.
			if(AppConfig.defaultFlags.charAt(6) == '0')
				goToNext();
			// Flag character 5 equal to '1' opens CustomerReview immediately with MenuId
			// Menu.FIRST + 3.
			if(AppConfig.defaultFlags.charAt(5) == '1')
			{
				nextMenuId = Menu.FIRST + 3;
				openCustomerReview();

			}
			
			AppLogger.writeTaggedLog("CustomerDashboard - OnCreate", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the first row only. With no row, cabinetNo and cabinetCapacity stay null, and
	 * loadHeader then hides the capacity row. The cursor is kept open on purpose.
	 */
	public final void loadCabinetDetails(int customerId) {
		try{
			cabinetCursor = customerRepository.getCabinetsCapacityDetails(customerId);
			if(cabinetCursor != null && cabinetCursor.moveToFirst()){
				cabinetNo = cabinetCursor.getString(cabinetCursor.getColumnIndex("CabinetNo"));
				cabinetCapacity = cabinetCursor.getString(cabinetCursor.getColumnIndex("TotalVolume"));

			}
		}
		catch(Exception ex){
			AppLogger.logException("getCabinetsDetails", ex, CustomerDashboard.class.getSimpleName());
		}
	}
	/**
	 * Reads the first row only. percentGrowth stays 0 when there is no row, and the cursor is kept
	 * open.
	 */
	public final void loadPercentGrowth(int customerId) {
		try{
			growthCursor = customerRepository.getCustomerPercentGrowth(customerId);
			if(growthCursor != null && growthCursor.moveToFirst()){
				percentGrowth = growthCursor.getFloat(growthCursor.getColumnIndex("PercentGrowth"));
			}
		}
		catch(Exception ex){
			AppLogger.logException("getPercentGrowth", ex, CustomerDashboard.class.getSimpleName());

		}
	}

	@Override
	public void prepareSubMenu(Menu subMenu)
	{
		try
		{
			subMenu.clear();
			subMenu.add(Menu.FIRST, Menu.FIRST, 0, R.string.LblText_SalesPerformance);
			subMenu.add(Menu.FIRST, Menu.FIRST + 1, 1, R.string.LblText_InvoiceAgeing);
			subMenu.add(Menu.FIRST, Menu.FIRST + 2, 2, R.string.LblText_SalesHistory);
			// Set icons for submenu
			subMenu.findItem(Menu.FIRST).setIcon(R.drawable.action_sales_performance);
			subMenu.findItem(Menu.FIRST + 1).setIcon(R.drawable.action_aging_invoice);
			subMenu.findItem(Menu.FIRST + 2).setIcon(R.drawable.action_sales_history);

		}
		catch (Exception e)
		{
			AppLogger.logException("onPrepareOptionsMenu", e, CustomerDashboard.class.getSimpleName());
		}
	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {
		Intent intent = new Intent(CustomerDashboard.this, CustomerReview.class);
		intent.putExtra("Channel", channel);
		intent.putExtra("iqPerfect", iqPerfect);
		intent.putExtra("isAllZeroPerfectStore", allZeroPerfectStore);
		switch (item.getItemId()) {
		case Menu.FIRST:
			intent.putExtra("MenuId", 0);
			startActivityForResult(intent, 0);
			return true;
		case Menu.FIRST + 1:
			intent.putExtra("MenuId", 1);
			startActivityForResult(intent, 0);
			return true;
		case Menu.FIRST + 2:
			intent.putExtra("MenuId", 2);
			startActivityForResult(intent, 0);
			return true;
		case 301:
		case R.id.item_filter:
			openCustomerReview();
			return true;
		case R.id.item_next:
			goToNext();
			return true;
		}
		return false;
	}

	@Override
	public void onSwipeRight() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onSwipeLeft() {
		goToNext();
	}
	/**
	 * Uses request code 0, so onActivityResult handles the return through its flag branch rather
	 * than the B2B branch.
	 */
	public void openCustomerReview()
	{	Intent intent = new Intent(CustomerDashboard.this, CustomerReview.class);
	intent.putExtra("Channel", channel);
	intent.putExtra("iqPerfect", iqPerfect);
	intent.putExtra("isAllZeroPerfectStore", allZeroPerfectStore);
	intent.putExtra("MenuId", nextMenuId);
	startActivityForResult(intent, 0);
	}

	/**
	 * With the B2B flag at 1, this launches CustB2BDashboard with request code 1 and the same
	 * CustomerDetails. onActivityResult finishes this screen when that child returns OK.
	 */
	public void goToNext()
	{
		try
		{
			AppLogger.writeTaggedLog("btnNext", this.getClass().getSimpleName(), Log.VERBOSE, "NAV");
			if(PricingSettings.getB2BDashboardFlag() == 1)
			{
				Intent intent = new Intent(CustomerDashboard.this, CustB2BDashboard.class);
				intent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_CUSTOMERDETAILS", customerDetails);
				startActivityForResult(intent, 1);
			}
			else
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		catch(Exception ex)
		{
			AppLogger.logException("btnNext", ex, CustomerDashboard.class.getSimpleName());
		}
	}

	public final void bindViews()
	{
		channelSubtypeView = (TextView)findViewById(R.id.tvChannelSubtype);
		iqPerfectView = (TextView)findViewById(R.id.tvIQPerfect);
		cabinetView = (TextView)findViewById(R.id.tvCabinet);
		percentGrowthView = (TextView)findViewById(R.id.tvPercentGrowth);
		cabinetCapacityView = (TextView)findViewById(R.id.tvCabinetCapacity);
		listView = (ListView)findViewById(R.id.lvCustomerDashboard);
		// When the license note lacks "UL", the IQ Perfect line and its separator are hidden.
		if(!AppSettings.getLicenseNote().contains("UL"))
		{
			iqPerfectView.setVisibility(TextView.GONE);
			findViewById(R.id.llLine).setVisibility(LinearLayout.GONE);
		}
	}
	/**
	 * Each field's item tag is split on ':', and each part becomes one value; non-empty values are
	 * joined by the field's delimiter. For example, tag "25:26" yields MTD sales, then the
	 * delimiter, then average sales.
	 */
	public final void loadDashboardItems()
	{
		try
		{
			boolean growthCursorHasData = false;
			boolean assetDetailsCursorHasData = false;
			// moveToFirst both repositions each cursor and decides whether its columns may be read
			// at all.
			if(growthCursor != null && growthCursor.moveToFirst())
				growthCursorHasData = true;
			if(cabinetCursor != null && cabinetCursor.moveToFirst())
				assetDetailsCursorHasData = true;
			for(FormField dashboardItem : dashboardItems)
			{
				String dashboardItemText = "";
				String itemTag = dashboardItem.getItemTag();
				if(itemTag == null || itemTag.equals("")) // no item tag: use the item's own text
				{
					dashboardItemText = dashboardItem.getText();
				}
				else
				{
					String[] tags = itemTag.split(":");
					// reset for every tag, so a tag that is not a number reads as 0
					int itemTagInt = 0;
					for(int item = 0;item < tags.length;item++)
					{
						String tag = tags[item];
						itemTagInt = 0;
						String amount = "";
						try
						{
							// A non-numeric tag throws here, and the stack trace is printed.
							// itemTagInt stays 0, so the tag is used as a column name below.
							itemTagInt = Integer.parseInt(tag);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						// A tag of 0, or a non-numeric tag, falls through to the
						// source-table branch and is used as a column name.
						if(itemTagInt != 0)
						{
							// Only codes 23 to 26 produce a value. Any other nonzero number leaves
							// the amount empty, so it adds nothing.
							switch(itemTagInt)
							{
							case 25:
								double MTDSales = CustomerSalesInfo.getMtdSales();
								amount = String.valueOf(MTDSales);
								break;
							case 26:
								double AVGSales = CustomerSalesInfo.getAverageSales();
								amount = String.valueOf(AVGSales);
								break;
							case 24:
								amount = channel;
								break;
							case 23:
								// The literal "IQ" later sends the field into the drawable branch
								// instead of setText.
								amount = "IQ";
								break;
							}
						}

						else if(dashboardItem.getSourceTable().equalsIgnoreCase("CUSTOMERINFORMATION"))
						{
							// The tag names a column of the growth cursor. A null or empty value
							// becomes "0", so these fields never vanish for lack of data.
							if(growthCursorHasData)
								amount = growthCursor.getString(growthCursor.getColumnIndex(tag));
							else
								amount = "";
							if(amount == null || amount.equalsIgnoreCase(""))
								amount = "0";
						}
						else if(dashboardItem.getSourceTable().equalsIgnoreCase("ASSETDETAILS"))
						{
							// Unlike the growth branch, no "0" default applies here, so a missing
							// asset row leaves the piece empty.
							if(assetDetailsCursorHasData)
								amount = cabinetCursor.getString(cabinetCursor.getColumnIndex(tag));
							else
								amount = "";
						}
						else
							amount = dashboardItem.getText();

						if(amount == null)
							amount = "";
						// Fields of type 5 keep the raw value. All other non-empty values go
						// through formatValue.
						if(!amount.equals("") && dashboardItem.getFieldType() != 5) // format non-empty values except for field type 5
							amount = dashboardLoader.formatValue(dashboardItem, amount);
						// The delimiter goes only between two non-empty pieces, so empty parts
						// leave no stray separators.
						if(!dashboardItemText.equals("") && !amount.equals("")) // add delimiter only if this is an actual amount and the dashboard item isn't empty
							dashboardItemText += dashboardLoader.getDelimiterText(dashboardItem.getDelimiter());
						dashboardItemText += amount;
					}
				}
				// A field that ends with empty text is hidden entirely.
				if(dashboardItemText.equals(""))
				{
					dashboardItem.getView().setVisibility(View.GONE); // collapse the layout (otherwise there will be extra space)
				}
				else
				{
					// Only display modes 0 and 6 get text or a drawable here. Other modes keep
					// what loadFields gave them.
					if((dashboardItem.getDisplayMode() == 0 ||
							dashboardItem.getDisplayMode() == 6))
					{
						if(dashboardItemText.contains("IQ"))
						{		// For IQ info show the IQ Perfect state as a right drawable
							if(iqPerfect)
								((TextView)dashboardItem.getView()).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfectoff, 0);
							else
								((TextView)dashboardItem.getView()).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfecton, 0);
							// Under flag 525, perfect_default overrides the other drawable until
							// some row is included for perfect store.
							if(AppSettings.getFlag525() == 1 && allZeroPerfectStore == false)
							{
								((TextView)dashboardItem.getView()).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfect_default, 0);
							}
						}
						else
							((TextView)dashboardItem.getView()).setText(dashboardItemText);
					}
				}
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Both cursors are closed whatever happens. Any later read needs fresh calls to
			// loadCabinetDetails and loadPercentGrowth.
			if(growthCursor != null)
				if(!growthCursor.isClosed())
					growthCursor.close();
			if(cabinetCursor != null)
				if(!cabinetCursor.isClosed())
					cabinetCursor.close();
		}
	}
	/**
	 * Builds one TargetItem per row of the dashboard cursor and hands the list to
	 * DashboardAdapter. While doing so it derives iqPerfect and allZeroPerfectStore.
	 */
	public final void loadTargets()
	{
		try
		{
			ArrayList<TargetItem> rows = new ArrayList<CustomerDashboard.TargetItem>();
			CustomerDashboard.TargetItem item;
			Cursor cursor = customerRepository.getCustomerDashboardData(customerId);
			String targetName = "TargetNameA";
			String targetNameA = "TargetName";
			// For an unset or English language, labels come from TargetName; otherwise they come
			// from TargetNameA. The other column goes to setTargetName.
			if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(getString(R.string.LblText_English)))
			{
				targetName = "TargetName";
				targetNameA = "TargetNameA";
			}
			if(cursor!=null)
			{
				if(cursor.moveToFirst()){
					do{
						item=new CustomerDashboard.TargetItem();
						item.setLabel(cursor.getString(cursor.getColumnIndex(targetName)));
						item.setTargetName(cursor.getString(cursor.getColumnIndex(targetNameA)));
						// Float columns are rounded to whole numbers, so 87.6 becomes 88.
						item.setTargetAchieved(Math.round(cursor.getFloat(cursor.getColumnIndex("TargetAchieved"))));
						item.setPercentageAchieved(Math.round(cursor.getFloat(cursor.getColumnIndex("PercentageAchieved"))));
						item.setPercentageAchievedMonth(Math.round(cursor.getFloat(cursor.getColumnIndex("PercentageAchievedMonth"))));
						item.setDisplayIndicator(cursor.getInt(cursor.getColumnIndex("DisplayIndicator")));
						item.setTargetGroup(cursor.getString(cursor.getColumnIndex("TargetGroup")));
						item.setThreshold1(Math.round((cursor.getFloat(cursor.getColumnIndex("Threshold1")))));
						item.setTarget(Math.round(cursor.getFloat(cursor.getColumnIndex("Target"))));
						item.setTillDateTarget(Math.round(cursor.getFloat(cursor.getColumnIndex("TillDateTarget"))));
						item.setTillDateAchieved(Math.round(cursor.getFloat(cursor.getColumnIndex("TillDateTarget"))));
						item.setIncludeTargetForPerfectStore(cursor.getInt(cursor.getColumnIndex("IncludeTargetForPerfectStore")));
						item.setMonthTarget(Math.round(cursor.getFloat(cursor.getColumnIndex("MonthTarget"))));
						item.setThresholdMonthTarget(cursor.getDouble(cursor.getColumnIndex("ThresholdMonthTarget")));
						// Rows are green at or above threshold and red below. Without flag 525, a
						// red row with a nonzero target sets iqPerfect. For example, 72 against 80
						// with a target of 500 sets it.
						if(item.getPercentageAchieved()>=item.getThreshold1())
							item.setColor(getResources().getColor(R.color.green));
						else
						{
							item.setColor(getResources().getColor(R.color.red));
							if(AppSettings.getFlag525() == 0 && item.getTarget() != 0)
							{
								iqPerfect=true;
							}
						}
						// Under flag 525, only rows marked IncludeTargetForPerfectStore 1 count.
						// Such a row sets allZeroPerfectStore and can set iqPerfect by the same
						// threshold rule.
						if(AppSettings.getFlag525() == 1)
						{
							if(item.getIncludeTargetForPerfectStore() == 1)
							{
								allZeroPerfectStore = true;
								if(item.getPercentageAchieved()<item.getThreshold1() && item.getTarget() != 0)
									iqPerfect=true;
							}

						}
						rows.add(item);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}

			// The adapter is set even when the cursor is null or empty, which gives an empty list.
			DashboardAdapter adapter=new DashboardAdapter(this,rows);
			listView.setAdapter(adapter);
		}
		catch(Exception ex)
		{
			AppLogger.logException("loadCustomerDashboardData", ex, CustomerDashboard.class.getSimpleName());
		}
	}
	/**
	 * Displays retailer channel details with number of cabinets and
	 * percent growth.
	 */
	public final void loadHeader()
	{
		try
		{
			channelSubtypeView.setText(getString(R.string.LblText_Channel_sub_type) );
			channelSubtypeView.append(Html.fromHtml("<b>" + channel + "</b>"));

			cabinetView.setText(getString(R.string.LblText_NumOf_Cabinets));
			cabinetView.append(Html.fromHtml("<b>" + cabinetNo + "</b>"));

			percentGrowthView.setText(getString(R.string.LblText_PercentGrowth));
			percentGrowthView.append(Html.fromHtml("<b>" + percentGrowth  + "</b>"));

			// The capacity row is shown only when loadCabinetDetails found a TotalVolume value.
			if(cabinetCapacity!=null){
				findViewById(R.id.LinearLayout01).setVisibility(View.VISIBLE);
				cabinetCapacityView.setVisibility(TextView.VISIBLE);
				cabinetCapacityView.setText(getString(R.string.LblText_Cabinets_Capacity));
				cabinetCapacityView.append(Html.fromHtml("<b>" + cabinetCapacity + "</b>"));
			}
			else
			{
				findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
				cabinetCapacityView.setVisibility(TextView.GONE);
			}

			// indicatorLabel receives the localized IQ Perfect text as its default label.
			iqPerfectView.setText(customerRepository.indicatorLabel(customerId
					, getResources().getString(R.string.LblText_IQ_Perfect)));

			// Show the IQ Perfect state as a right drawable
			if(iqPerfect)
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfectoff, 0);
			else
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfecton, 0);
			if(AppSettings.getFlag525() == 1 && allZeroPerfectStore == false)
				iqPerfectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.perfect_default, 0);

		}
		catch (Exception ex)
		{
			AppLogger.logException("loadCustomerDashboardHeader", ex, CustomerDashboard.class.getSimpleName());
		}
	}
	/**
	 * Inflates one dashboard_child row per TargetItem, showing its label, value, target and bullet
	 * chart. It caches the child views in a ViewHolder stored as the row's tag.
	 */
	public class DashboardAdapter  extends ArrayAdapter<CustomerDashboard.TargetItem> {

		public final Activity activity;
		public final ArrayList<CustomerDashboard.TargetItem> items;

		public DashboardAdapter(Activity activity, ArrayList<CustomerDashboard.TargetItem> list) {
			super(activity, R.layout.dashboard_child, list);
			this.activity = activity;
			this.items = list;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			CustomerDashboard.TargetItem  item = items.get(position);

			try
			{
				// A new row is inflated only when there is no recycled view. Recycled views reuse
				// their cached holder.
				if (convertView == null)
				{
					LayoutInflater inflator = activity.getLayoutInflater();
					convertView = inflator.inflate(R.layout.dashboard_child, null);
					holder = new ViewHolder();
					holder.labelView = (TextView) convertView.findViewById(R.id.tvLabel);
					holder.valueView = (TextView) convertView.findViewById(R.id.tvValue);
					holder.targetView = (TextView) convertView.findViewById(R.id.tvTarget);
					holder.chartView = (DashboardChart) convertView.findViewById(R.id.bulletChart1);
					
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				if(holder != null){
					
					String label = item.getLabel();
					holder.labelView.setText(label);
					// Sets target achieved and target
					holder.valueView.setText(String.valueOf(item.getTargetAchieved()));
					// With flag 526 at 1, the target column shows ThresholdMonthTarget rounded up
					// to zero decimals. Otherwise it shows the rounded target.
					if(AppSettings.getFlag526() == 1){
						holder.targetView.setText(AppUtils.roundDecimalUp(item.getThresholdMonthTarget(), 0));
					}else {
						holder.targetView.setText(String.valueOf(Math.round(item.getTarget())));
					}
					// An indicator of 1 shows the achieved amount as a number. Anything else shows
					// the month percentage with "%". Either way the color is recomputed with the
					// loadTargets threshold rule before the chart is drawn.
					if(item.getDisplayIndicator() == 1){
						// DisplayIndicator - 1 means target achieved will be displayed
						// in number format.
					holder.valueView.setText(AppUtils.formatDecimal(item.getTargetAchieved()));

					item.setColor(item.getPercentageAchieved() >= item.getThreshold1() ? 
							getResources().getColor(R.color.green) :
								getResources().getColor(R.color.red));
									//Bullet Chart
					holder.chartView.setValueAndColor(holder.valueView.getText().toString(), item.getPercentageAchievedMonth(), item.getColor2());
				}
				else{
					// displayIndicator - 0 means target achieved will be displayed
					// in % format.

					holder.valueView.setText(AppUtils.formatDecimal(item.getPercentageAchievedMonth()) + "%");

					item.setColor(item.getPercentageAchieved() >= item.getThreshold1() ?
							getResources().getColor(R.color.green) :

								getResources().getColor(R.color.red));

					holder.chartView.setValueAndColor(holder.valueView.getText().toString(), item.getPercentageAchievedMonth(), item.getColor2());

				}
				}
			}
			catch(Exception ex)
			{
				AppLogger.logException("CustomerDashBoardAdapter", ex, CustomerDashboard.DashboardAdapter.class.getSimpleName());
			}
			return convertView;
		}

		public class ViewHolder{
			public TextView labelView = null;
			public TextView valueView = null;
			public TextView targetView = null;
			public DashboardChart chartView = null;
			
		}
	}
	/**
	 * Holds the per-row values that loadTargets reads and the adapter displays. Colors are kept as
	 * resolved color ints.
	 */
	public class TargetItem{

		public String label;
		public float percentageAchieved;
		public float percentageAchievedMonth;
		public float targetAchieved;
		public float target;
		public float threshold1;
		public int color;
		public float displayIndicator;
		public int includeTargetForPerfectStore;
		public double thresholdMonthTarget;

		// value is not stored
		public void setMonthTarget(float monthTarget) {
		}
		// value is not stored
		public void setTillDateTarget(float tillDateTarget) {
		}
		// value is not stored
		public void setTillDateAchieved(float tillDateAchieved) {
		}

		public void setIncludeTargetForPerfectStore(int includeTargetForPerfectStore)
		{
			this.includeTargetForPerfectStore = includeTargetForPerfectStore;
		}

		public int getIncludeTargetForPerfectStore()
		{
			return this.includeTargetForPerfectStore;
		}
		public String getLabel(){
			return label;
		}
		public void setLabel(String label){
			this.label = label;
		}
		/**
		 * @return the thresholdMonthTarget
		 */
		public double getThresholdMonthTarget() {
			return thresholdMonthTarget;
		}
		/**
		 * @param thresholdMonthTarget the thresholdMonthTarget to set
		 */
		public void setThresholdMonthTarget(double thresholdMonthTarget) {
			this.thresholdMonthTarget = thresholdMonthTarget;
		}
		public float getPercentageAchieved() {
			return percentageAchieved;
		}
		public void setPercentageAchieved(float percentageAchieved) {
			this.percentageAchieved = percentageAchieved;
		}
		public float getPercentageAchievedMonth() {
			return percentageAchievedMonth;
		}
		public void setPercentageAchievedMonth(float percentageAchievedMonth) {
			this.percentageAchievedMonth = percentageAchievedMonth;
		}
		public float getTarget() {
			return target;
		}
		public void setTarget(float target) {
			this.target = target;
		}
		public float getTargetAchieved() {
			return targetAchieved;
		}
		public void setTargetAchieved(float targetAchieved) {
			this.targetAchieved = targetAchieved;
		}

		/**
		 * Returns the color int that setColor stored.
		 */
		public int getColor2()
		{
			return color;
		}
		public void setColor(int color)
		{
			this.color = color;
		}

		public float getDisplayIndicator()
		{
			return displayIndicator;
		}
		public void setDisplayIndicator(float displayIndicator)
		{
			this.displayIndicator = displayIndicator;
		}
		public float getThreshold1() {
			return threshold1;
		}
		public void setThreshold1(float threshold1) {
			this.threshold1 = threshold1;
		}
		// value is not stored
		public void setTargetGroup(String string) {
		}
		// value is not stored
		public void setTargetName(String string) {
		}

	}
	@Override
	public void onDestroy() {
		// The activity is unregistered from AppUtils before the base teardown runs.
		AppUtils.clearDestroyedActivity(this, "CustomerDashboard - onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK comes back from the B2B dashboard and closes this screen
		// with RESULT_OK.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		// With flag character 5 at '1', the screen finishes only when reviewReturned is true, and
		// no result is set. Otherwise only a child's RESULT_OK closes it with RESULT_OK, while a
		// cancel keeps it open.
		if(AppConfig.defaultFlags.charAt(5)== '1')
		{
			if(reviewReturned == false)
				return;
		}
		else
		{
			if(resultCode != Activity.RESULT_OK)
				return;
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With flag character 5 at '1', back opens the review with MenuId Menu.FIRST + 3 instead
		// of leaving. Otherwise it finishes with RESULT_CANCELED. The back key is always consumed,
		// and other keys return false.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(AppConfig.defaultFlags.charAt(5)== '1')
			{
				nextMenuId = Menu.FIRST + 3;
				openCustomerReview();
			}
			else
			{
				AppLogger.writeTaggedLog("KEYCODE_BACK", CustomerDashboard.class.getSimpleName(), Log.VERBOSE, "NAV");
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			return true;
		}
		return false;
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// The language is reapplied on every resume, so returning from another screen picks up any
    	// change.
    	AppUtils.setLanguage(this);
    }

}
