/*
 * Shows a report of order transactions as an expandable list: each group row is one order, and its
 * children are that order's item lines. onCreate runs initViews and then loadOrderData, which
 * fills the shared orders list from SalesReportRepository and sets an OrderExpandableAdapter over
 * it. The adapter reads the transaction key stored in each order map and calls getOrderItems again
 * whenever it needs child counts or child views. The callingFromRepair flag comes from the
 * launching intent, and it decides both which data the repository queries and whether its local
 * database is closed after each read. onToggleStatusbar briefly leaves fullscreen and then
 * restores it.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.BaseExpandableAdapter;
import app.data.AppStartup;
import app.data.SalesReportRepository;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ReportsOrder extends Activity {
	/**
	 * Receives the report total, plus SKU and order counts in one display mode, written by
	 * loadOrderData.
	 */
	public TextView totalCountView;
	/**
	 * One map per order, keyed by columnKeys; the list is created in initViews, and loadOrderData
	 * adds to it, so initViews must run first.
	 */
	public ArrayList<HashMap<String, String>> orders;
    public ExpandableListView expandableListView;
    /**
     * Passed to each repository query, and when true the repository's local database is closed
     * after reading.
     */
    public boolean callingFromRepair=false;

    /**
     * Positions matter: index 1 holds either the TLSD value or the total quantity, index 3 holds
     * the key used to fetch items, and index 4 holds the net-off amount.
     */
    public final String[] columnKeys = new String[] {"customerName", "TSLD", "amount", "transKey","discount"};

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 20dp at density
     * 1.5 gives 30.5 and then 30.
     */
    public final int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int pixels = (int) (dp * displayMetrics.density + 0.5f);
        return pixels;
    }

	/*OrderItem class -internal class*/
	public class OrderItem {
        public String description="";
		public String altDescriptionText = "";
		public String itemCode="";
        public String discount="";
        public String freeGood="";
        public String returnFlag="";

        public String getItemCode() {
            return itemCode;
        }

		public double totalValue;

		public void setTotalValue(double totalValue) {
			this.totalValue = totalValue;
		}

		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getAltDescription() {
			return altDescriptionText;
		}

		public void setAltDescription(String altDescription) {
			this.altDescriptionText = altDescription;
		}

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }


        public String getFreeGood() {
            return freeGood;
        }

        public void setFreeGood(String freeGood) {
            this.freeGood = freeGood;
        }

        public String getReturnFlag() {
            return returnFlag;
        }

        public void setReturnFlag(String returnFlag) {
            this.returnFlag = returnFlag;
        }

        public double getTotalValue() {
			return totalValue;
		}

        /**
         * The quantity lives in this field through setQty and getQty, while the alternate
         * description is kept separately in altDescriptionText.
         */
        public String altDescription;

        public void setQty(String qty) {
            this.altDescription = qty;
        }

		public String getQty() {
            return altDescription;
		}

	}


    /** Returns the order items of the given transaction, read from the database.
	 *
	 * @param transactionKey key of the order transaction
	 * @return ArrayList<OrderItem>
	 */
	public final ArrayList<OrderItem> getOrderItems(int transactionKey) {
		// Stays empty when the cursor is null, has no rows, or an exception is thrown, so callers
		// get a size of zero rather than null.
		ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
		try {
            SalesReportRepository repo=new SalesReportRepository(ReportsOrder.this);

            Cursor orderItemsCursor = repo.getItemAmountsForTransaction(transactionKey,callingFromRepair);

			String descField = "ItemDescriptionA";
			String descAltField = "ItemDescription";

			// When the language is unset, empty or English, the primary description is
			// ItemDescription and the alternate is ItemDescriptionA; any other language swaps
			// them.
			if (AppConfig.language == null
					|| AppConfig.language.length() == 0
					|| AppConfig.language
					.equalsIgnoreCase(getString(R.string.LblText_English))) {
				descField = "ItemDescription";
				descAltField = "ItemDescriptionA";
			}

			if (orderItemsCursor != null) {

				if (orderItemsCursor.moveToFirst()) {
					do {
						OrderItem item = new OrderItem();
                        item.setItemCode(orderItemsCursor.getString(orderItemsCursor
                                .getColumnIndex("ItemCode")));
						item.setDescription(orderItemsCursor.getString(orderItemsCursor
								.getColumnIndex(descField)));
						item.setAltDescription(orderItemsCursor.getString(orderItemsCursor
								.getColumnIndex(descAltField)));
						item.setQty(orderItemsCursor.getString(orderItemsCursor
								.getColumnIndex("Qty")));
						item.setTotalValue(orderItemsCursor.getDouble(orderItemsCursor
								.getColumnIndex("TotalValue")));

                        item.setDiscount(orderItemsCursor.getString(orderItemsCursor
                                .getColumnIndex("Discount")));
                        item.setFreeGood(orderItemsCursor.getString(orderItemsCursor
                                .getColumnIndex("IsFreeGood")));

                        // Defaults to 0 if reading the TransactionType column throws, which yields
                        // a return flag of "0".
                        int transactionType = 0;
                        try {
                            transactionType = orderItemsCursor.getInt(orderItemsCursor
                                    .getColumnIndex("TransactionType"));
                        } catch (Exception e) {
                        }

                        // Only rows whose TransactionType is 5 get flag "1", which getChildView
                        // shows as "(P)".
                        item.setReturnFlag(transactionType == 5 ? "1" : "0");

						// A null alternate is turned into "" first, so the fallback below never
						// copies a null into the description.
						if (item.getAltDescription() == null)
							item.setAltDescription("");

						if (item.getDescription() == null
								|| item.getDescription().length() == 0)
							item.setDescription(item.getAltDescription());

						orderItems.add(item);
					} while (orderItemsCursor.moveToNext());
				}

				orderItemsCursor.close();
			}

            // Closed only in this mode; otherwise the repository's database is left open.
            if(callingFromRepair)
                repo.localDatabase.close();
		} catch (Exception e) {
			AppLogger.logException("getOrderDesc", e,
					ReportsOrder.class.getSimpleName());
		}
		return orderItems;
	}
	
	/**
	 *  initializes views
	 */
	public final void initViews() {

        // Read here rather than in loadOrderData, so initViews must run before any repository
        // query.
        callingFromRepair=getIntent().getBooleanExtra("CALLING_FROM_REPAIR",false);

		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView_ReportsOrder);

        //use below code to move the indicator to the right.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Places the group indicator near the right edge; for example, at width 1080 and density 3
        // its bounds run from 1020 to 1074 pixels.
        expandableListView.setIndicatorBounds(width-dpToPx(20), width-dpToPx(2));

        orders = new ArrayList<HashMap<String, String>>();
		totalCountView = (TextView) findViewById(R.id.txt_TotalCount);

        // Starts the screen in fullscreen; onToggleStatusbar swaps these same two flags to show
        // the status bar for a while.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	/** Loads the order report into the list and shows the totals.
	 *  */
	public final void loadOrderData() {
		try {
			double totalAmount = 0.0;
			int totalItems = 0;

            SalesReportRepository repo=new SalesReportRepository(ReportsOrder.this);

            Cursor orderCursor = repo.getOrderReport(callingFromRepair);

            /*Use the customer name in the selected language, falling back to the
            name in the other language when it is empty*/
			String nameField = "CustomerNameA";
			String altNameField = "CustomerName";
			// Same language rule as getOrderItems: unset, empty or English uses CustomerName
			// first, with CustomerNameA as the fallback when the name is null or empty.
			if (AppConfig.language == null
					|| AppConfig.language.length() == 0
					|| AppConfig.language
					.equalsIgnoreCase(getString(R.string.LblText_English))) {
				altNameField = "CustomerNameA";
				nameField = "CustomerName";
			}

			if (orderCursor != null) {
				if (orderCursor.moveToFirst()) {

					do {

						HashMap<String, String> order = new HashMap<String, String>();
						String customerName = orderCursor.getString(orderCursor
								.getColumnIndex(nameField));

						if(customerName==null || customerName.length()==0)
							customerName = orderCursor.getString(orderCursor
									.getColumnIndex(altNameField));

						String TLSD = orderCursor.getString(orderCursor
								.getColumnIndex("TLSD"));
						String itemCount = orderCursor.getString(orderCursor
								.getColumnIndex("TotalQty"));
						double orderAmount = orderCursor.getDouble(orderCursor
								.getColumnIndex("Amount"));

						String transactionKey = orderCursor.getString(orderCursor
								.getColumnIndex("TransactionKey"));

                        String netOffAmount = orderCursor.getString(orderCursor
                                .getColumnIndex("NetOffAmount"));

						// Sums the raw Amount before formatting; each row shows its own localized
						// string, while the footer rounds and formats this sum.
						totalAmount += orderCursor.getDouble(orderCursor
								.getColumnIndex("Amount"));

						order.put(columnKeys[0], customerName);

						// In this mode the row shows TLSD and adds its integer value to the SKU
						// total; a value that does not parse throws into the catch below, so no
						// adapter is set.
						if(AppConfig.syncIntervalMinutes==1) {
							order.put(columnKeys[1], TLSD);
							totalItems += Integer.parseInt(TLSD);
						}
						else
							order.put(columnKeys[1], itemCount);

						order.put(columnKeys[2],AppUtils.formatDoubleLocalized(orderAmount, AppStartup.getDecimalPlaces()));
						order.put(columnKeys[3], transactionKey);
                        order.put(columnKeys[4], netOffAmount);
						orders.add(order);

					} while (orderCursor.moveToNext());
				}

				orderCursor.close();
				// This local adapter variable shadows the field, so this.orders is the activity's
				// list of maps; the size is taken once, when the adapter is built.
				OrderExpandableAdapter orders = new OrderExpandableAdapter(
						this.orders.size(), this.orders, 1);
				expandableListView.setAdapter(orders);

				// Relabels the quantity column header as "#" and extends the footer with SKU and
				// order counts; otherwise the footer shows only the amount.
				if(AppConfig.syncIntervalMinutes==1) {
					TextView qtyView = (TextView)findViewById(R.id.lstTitleTextQty);
					qtyView.setText("#");

					totalCountView.setText(AppUtils.formatDecimal(AppUtils.roundDecimal(totalAmount, AppStartup.getDecimalPlaces()))
									+ "     "
									+ getString(R.string.LblText_sku) + totalItems
									+ "     " + getString(R.string.LblText_Size) + this.orders.size());
				}
				else
					totalCountView.setText(AppUtils
						.formatDecimal(AppUtils.roundDecimal(totalAmount, AppStartup.getDecimalPlaces())));

                // Like the adapter setup above, this is reached only when the report cursor was
                // not null.
                if(callingFromRepair)
                    repo.localDatabase.close();
			}
		} catch (Exception e) {
			AppLogger.logException("loadReportsOrderData", e,
					ReportsOrder.class.getSimpleName());
		}
	}
	
	/*OrderExpandable Adapter Class- internal class*/
	public class OrderExpandableAdapter extends BaseExpandableAdapter {

		/**
		 * Replaced by the constructor with the activity's list, so both refer to the same maps.
		 */
		public ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();

		public OrderExpandableAdapter(int size,
				ArrayList<HashMap<String, String>> orders, int initialPages) {
			super(size, initialPages);
			try {
				this.orders = orders;
			} catch (Exception e) {
				AppLogger.logException("OrderExpandableAdapter", e,
						OrderExpandableAdapter.class.getSimpleName());

			}
		}

		/**
		 * Inflates a fresh child layout on every call and re-queries that group's items. Child 0
		 * is a bold header row with the description and third row hidden, and child n shows item
		 * n-1.
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null;
			try {
				LayoutInflater inflator = (LayoutInflater) ReportsOrder.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflator.inflate(R.layout.reports_order_expandable_childview,
						null);

				if (view != null) {
					ArrayList<OrderItem> items = new ArrayList<OrderItem>();
					TextView code = (TextView) view.findViewById(R.id.tvCode);
					TextView descView = (TextView) view.findViewById(R.id.tv1);
					TextView qtyView = (TextView) view.findViewById(R.id.tv2);
					TextView amount = (TextView) view.findViewById(R.id.tv3);
					amount.requestFocus();
					String orderKey = orders.get(groupPosition).get(
							columnKeys[3]);
					// Integer.valueOf throws on a null or non-numeric key, which is caught below
					// and leaves a view with no item data.
					items = getOrderItems(Integer.valueOf(orderKey));
					if (items.size() > 0) {

						LinearLayout lstRow1 = (LinearLayout) view
								.findViewById(R.id.lstRow1);
						LinearLayout lstRow2 = (LinearLayout) view
								.findViewById(R.id.lstRow2);
						LinearLayout lstRow3 = (LinearLayout) view
								.findViewById(R.id.lstRow3);

						// With 3 items, getChildrenCount reports 4 children: position 0 is the
						// header, and positions 1 to 3 map to items 0 to 2.
						if (childPosition > 0) {
							code.setText(items.get(childPosition - 1).getItemCode());
							descView.setText(items.get(childPosition - 1).getDescription());
							qtyView.setText(items.get(childPosition - 1).getQty());
							String convertedNetAmount = AppUtils.formatDecimal(
                                    AppUtils.roundDecimal(items.get(childPosition - 1).getTotalValue(),
                                            AppStartup.getDecimalPlaces()));

                            // Free goods get the localized suffix in parentheses, return lines get
                            // "(P)", and only other lines show the discount on a second line when
                            // it is above zero.
                            if(items.get(childPosition - 1).getFreeGood().equals("1"))
                                convertedNetAmount+= "(" +  getString(R.string.LblText_OrdSummaryF) + ")";
                            else if(items.get(childPosition - 1).getReturnFlag().equals("1"))
                                convertedNetAmount+= "(P)";
                            else{
                                String netDiscount = AppUtils.formatDecimal(
                                        AppUtils.roundDecimal(Double.valueOf(items.get(childPosition - 1).getDiscount()),
                                                AppStartup.getDecimalPlaces()));

                                // A zero or negative discount shows the bare amount; returning
                                // early here gives the same text that the line below would set.
                                if(AppUtils.parseFloatSafe(netDiscount)>0)
                                    convertedNetAmount+= "\n(" + netDiscount + ")";
                                else {
                                    amount.setText(convertedNetAmount);
                                    return view;
                                }
                            }

							amount.setText(convertedNetAmount);

						}else{
							lstRow3.setVisibility(View.GONE);
							descView.setVisibility(View.GONE);
							code.setTypeface(null, Typeface.BOLD);
							qtyView.setTypeface(null, Typeface.BOLD);
							amount.setTypeface(null, Typeface.BOLD);
						}
					}
				}

			} catch (Exception e) {
				AppLogger.logException("getChildView", e,
						OrderExpandableAdapter.class.getSimpleName());
			}
			return view;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
		 * android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Reuses convertView and its tagged holder when one is passed in, inflating and
			// caching the three text views only on first use.
			OrderRowHolder holder;

			try {
				if (convertView == null) {
					holder = new OrderRowHolder();
					convertView = ((LayoutInflater) ReportsOrder.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.reports_order_expandablelist_layout,
									null);

					holder.titleView = (TextView) convertView
							.findViewById(R.id.tv1);
					holder.qtyView = (TextView) convertView
							.findViewById(R.id.tv2);
					holder.amountView = (TextView) convertView
							.findViewById(R.id.tv3);
					convertView.setTag(holder);

				} else {
					holder = (OrderRowHolder) convertView.getTag();
				}

				if (holder != null) {
					holder.titleView.setText(orders.get(groupPosition).get(columnKeys[0]));
					holder.qtyView.setText(orders.get(groupPosition).get(columnKeys[1]));
					holder.amountView.setText(orders.get(groupPosition).get(columnKeys[2]));
					String netDiscount = orders.get(groupPosition).get(columnKeys[4]);

					// A positive net-off amount is appended on its own line in parentheses, for
					// example "12.50" followed by "(1.00)" below it.
					if(AppUtils.parseFloatSafe(netDiscount)>0)
					    holder.amountView.setText(orders.get(groupPosition).get(columnKeys[2]) + "\n" +
                                "(" + AppUtils.formatDecimal(AppUtils.parseDoubleSafe(netDiscount)) + ")");
					else
                        holder.amountView.setText(orders.get(groupPosition).get(columnKeys[2]));
				}

			} catch (Exception e) {
				AppLogger.logException("getGroupView", e,
						OrderExpandableAdapter.class.getSimpleName());
			}
			return convertView;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#getChildrenCount(int)
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// Runs a database query per call; an order with items reports its item count plus one
			// for the header child, and an order with none reports 0, so it cannot expand.
			int count = 0;

			count = getOrderItems(
					Integer.valueOf(orders.get(groupPosition).get(columnKeys[3]))).size();
			if (count > 0) {
				count += 1;
			}

			return count;
		}

	}
	
	/*internal class OrderRowHolder*/
	public class OrderRowHolder {
		public TextView titleView;
		public TextView qtyView;
		public TextView amountView;
	}

	
	/*Overridden Methods*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppUtils.setLanguage(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// If AppUtils reports the activity as already loaded, this instance finishes before any
		// layout or data work.
		if (AppUtils.checkActivityLoaded(ReportsOrder.this)) {
		    finish();
			return;
		}
		setContentView(R.layout.reports_order_layout);
		initViews();
		loadOrderData();
	}

	@Override
	public void onDestroy() {
		// Called before super.onDestroy so AppUtils can record this instance as destroyed.
		AppUtils.clearDestroyedActivity(this, "ReportsOrder - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
	}
	
	
	/**
	 * Shows the status bar for a while, then hides it again.
	 * 
	 */
	public void onToggleStatusbar(View toggleButton) {
		try {

            // Forcing not-fullscreen and clearing fullscreen makes the status bar visible until
            // the timer restores the flags.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			final Timer t = new Timer();

			// The TimerTask runs on the timer's own thread, so it cancels the timer to end that
			// thread and posts the window change back to the UI thread.
			t.schedule(new TimerTask() {
				public void run() {
				t.cancel();
				runOnUiThread(new Runnable() {
						public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						}
					});
				}
			}, AppConstants.statusBarDelay); // Delay in ms

		} catch (Exception e) {
			AppLogger.logException("onToggleStatusbar", e,
					ReportsOrder.class.getSimpleName());
		}
	}

}
