/*
 * Checks one order document of one customer for lines whose ordered quantity exceeds the fulfilled
 * quantity, lists the document's lines with the short ones highlighted, and passes control to an
 * order-taking screen. onCreate reads the customer, document, status and transaction key from the
 * intent and stores the deficit result in hasDeficit. Status 4 or 5 with a deficit shows the list;
 * status 1, or status 4 or 5 without a deficit, goes straight to order taking. The Next menu item
 * starts order taking in fulfilment mode, and onActivityResult then closes the screen, stays for
 * another try, or moves on to a no-sales screen.
 */
package com.evdenor.xnapppresales.forms.orderrequest;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerData;
import app.data.CustomerOperations;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.OrderTransaction;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.zaldalix.ZaldaLixQuery;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.NoSales;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.OrderTakingV2;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class ZaldaLixDeficit extends XnappBaseActivity{


	/**
	 * Set once in onCreate and read again in onActivityResult to decide whether a cancelled order
	 * screen returns here.
	 */
	public boolean hasDeficit;
	public int customerId;
	public int transactionKey;
	/**
	 * Defaults to 0 when the extra is absent; 0 matches neither branch in onCreate, so the screen
	 * stays empty.
	 */
	public int requestStatus;
	public String documentNo;
	public ListView listView;
	public ArrayList<ZaldaLixItem> adapterItems;

	/**
	 * Holds every line of the document, not only the short ones; the adapter colours the short
	 * ones.
	 */
	public ArrayList<ZaldaLixItem> deficitItems = new ArrayList<ZaldaLixItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			if (AppUtils.checkActivityLoaded(this))
				finish();
			else {

				FileLogger.writeTaggedLog(
						"ZaldaLixDeficit oncreate:",
						getClass().getSimpleName(), Log.VERBOSE,
						"NAV");

				setContentView(R.layout.freegoodsdeficit);

				setupToolbars(true, false, true, false, false,
						new int[] { R.id.item_next }, null,
						getString(R.string.ZaldaLixDeficit_Title));

				// findViews needs the layout set above.
				findViews();

				customerId = this.getIntent().getIntExtra("CustomerID", 0);
				documentNo = this.getIntent()
						.getStringExtra("DocumentNo");
				requestStatus = this.getIntent().getIntExtra("RequestStatus",
						0);
				transactionKey = this.getIntent().getIntExtra("TransactionKey",
						0);

				hasDeficit = isZaldaLixDeficit(customerId, documentNo);

				// Example: status 4 with a short line loads the list and waits for Next. Status 4
				// with no short line, or status 1 whatever the quantities, opens order taking at
				// once. Status 2 or 3 does neither.
				if ((requestStatus == 4 || requestStatus == 5)
						&& hasDeficit == true)
					loadDeficitDetails();
				else if (requestStatus == 1 || requestStatus == 4
						|| requestStatus == 5) {
					startOrderTakingActivity(false);
				}

			}
		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex, ZaldaLixDeficit.class
					.getSimpleName());
		}
	}

	public final void startOrderTakingActivity(boolean isZaldaLix) {

		FileLogger.writeTaggedLog("ZaldaLixDeficit startOrderTakingActivity:",
				ZaldaLixDeficit.class.getSimpleName(), Log.VERBOSE,
				"NAV");

		int routeSequence;
		// The route sequence is cast to short before being passed on, so values outside the short
		// range wrap.
		routeSequence = RouteControlDao.getRouteSequence();
		OrderTransaction.ignoreShort((short) routeSequence);

		String deliverdate = RouteControlDao.getDefaultDelDate();
		OrderTransaction.setPriceTierText(deliverdate);

		// Loads the customer, takes the highest visit key for that customer and updates the
		// division before the order screen starts.
		CustomerData customerData = new CustomerData(this);
		customerData.loadCustomerDetails(customerId);
		OrderTransaction.ignoreString(CustomerData.getCustomerCode());
		CustomerOperations customerOp = new CustomerOperations(this);
		DbCstOpControl.setVisitKey(customerOp
				.getMaxVisitKeyByCustomer(customerId));
		DbCommon.updateDivisionID(customerId, this);

		FileLogger.writeTaggedLog("ZaldaLixDeficit visit key set :"
				+ DbCstOpControl.getVisitKey(),
				ZaldaLixDeficit.class.getSimpleName(), Log.VERBOSE,
				"NAV");

		FileLogger.writeTaggedLog("ZaldaLixDeficit icustomerid :" + customerId,
				ZaldaLixDeficit.class.getSimpleName(), Log.VERBOSE,
				"NAV");

		FileLogger.writeTaggedLog(
				"ZaldaLixDeficit strDocumentNo :" + documentNo,
				ZaldaLixDeficit.class.getSimpleName(), Log.VERBOSE,
				"NAV");

		FileLogger.writeTaggedLog(
				"ZaldaLixDeficit isZaldaLix :" + isZaldaLix,
				ZaldaLixDeficit.class.getSimpleName(), Log.VERBOSE,
				"NAV");

		FileLogger.writeTaggedLog(
				"ZaldaLixDeficit iTransactionKey :" + transactionKey,
				ZaldaLixDeficit.class.getSimpleName(), Log.VERBOSE,
				"NAV");

		// Route mode 0 picks OrderTaking, and any other value picks OrderTakingV2.
		Intent intent;
		// Launch Order Taking screen
		if (RouteSettings.getRouteMode() != 0)
			intent = new Intent(this, OrderTakingV2.class);
		else
			intent = new Intent(this, OrderTaking.class);

		// OrderType, PrevTransactionKey and DocumentNo are sent in every mode.
		intent.putExtra("OrderType", 2);
		intent.putExtra("PrevTransactionKey", transactionKey);
		intent.putExtra("DocumentNo", documentNo);

		// When called from Next, fulfilment is on and the customer, document and status are sent
		// as well. When called from onCreate, status 1 turns fulfilment off, while status 4 or 5
		// turns it on and sends the status.
		if (isZaldaLix == true) {
			intent.putExtra("FullFillValue", true);
			intent.putExtra("zaldaLix", true);
			intent.putExtra("CustomerID", customerId);
			intent.putExtra("InternalDocumentNo", documentNo);
			intent.putExtra("RequestStatus", requestStatus);
		}

		else {
			if (requestStatus == 1)
				intent.putExtra("FullFillValue", false);
			else {
				intent.putExtra("FullFillValue", true);
				intent.putExtra("RequestStatus", requestStatus);
			}
		}
		// Request code 1 is the one onActivityResult handles.
		startActivityForResult(intent, 1);
	}

	/**
	 * Returns true if any row has OrderQuantity above FulfillQuantity; for example, rows (10, 10)
	 * and (5, 3) give true. A null cursor, no rows, or an exception before any short row gives
	 * false, and the cursor is closed in all cases.
	 */
	public boolean isZaldaLixDeficit(int customerId, String documentNo) {
		boolean isDeficit = false;
		ZaldaLixQuery zaldaLixQuery = new ZaldaLixQuery(this);
		Cursor cursor = null;
		try {
			cursor = zaldaLixQuery.queryZaldaLix(customerId, documentNo);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					float orderQuantity = cursor.getFloat(cursor
							.getColumnIndex("OrderQuantity"));
					float fulfillQuantity = cursor.getFloat(cursor
							.getColumnIndex("FulfillQuantity"));

					// The loop keeps scanning after a hit, and the result stays true.
					if (orderQuantity > fulfillQuantity) {
						isDeficit = true;
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			FileLogger.logException("isZaldaLixDeficit", ex,
					getClass().getSimpleName());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isDeficit;
	}

	public class ZaldaLixViewHolder {
		public TextView itemCodeView;
		public TextView descriptionView;
		public TextView orderQtyView;
		public TextView fulfillQtyView;
	}

	public class ZaldaLixItem {
		public String itemCode;
		public String itemDescription;
		public String orderQuantity;
		public String fulfillQuantity;
		public String orderAmount;
		public String fulfillAmount;

		public String getFulfillAmount() {
			return fulfillAmount;
		}

		public void setFulfillAmount(String fulfillAmount) {
			this.fulfillAmount = fulfillAmount;
		}

		public String getFulfillQuantity() {
			return fulfillQuantity;
		}

		public void setFulfillQuantity(String fulfillQuantity) {
			this.fulfillQuantity = fulfillQuantity;
		}

		public String getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public String getItemDescription() {
			return itemDescription;
		}

		public void setItemDescription(String itemDescription) {
			this.itemDescription = itemDescription;
		}

		public String getItemCode() {
			return itemCode;
		}

		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}

		public String getOrderQuantity() {
			return orderQuantity;
		}

		public void setOrderQuantity(String orderQuantity) {
			this.orderQuantity = orderQuantity;
		}

	}

	public final void findViews() {
		try {
			listView = (ListView) findViewById(R.id.listViewfreegoodsdeficit);

		} catch (Exception ex) {
			FileLogger.logException("initialize", ex, ZaldaLixDeficit.class
					.getSimpleName());
		}
	}

	/**
	 * Builds one ZaldaLixItem per row of the same query isZaldaLixDeficit uses, keeping the raw
	 * quantity strings for the adapter's comparison and unit-converted texts for display, then
	 * attaches the adapter. A quantity that does not parse as a number throws, the adapter is not
	 * attached, and rows added before it stay in deficitItems.
	 */
	public final void loadDeficitDetails() {
		Cursor cursor = null;
		try {

			ZaldaLixQuery zaldaLixQuery = new ZaldaLixQuery(this);

			cursor = zaldaLixQuery.queryZaldaLix(customerId,
					documentNo);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ZaldaLixItem fgItem = new ZaldaLixItem();
						String itemCode = cursor.getString(cursor
								.getColumnIndex("ItemCode"));

						double orderQuantity = Double.parseDouble(cursor
								.getString(cursor.getColumnIndex(
										"OrderQuantity")));
						double fulfillQuantity = Double.parseDouble(cursor
								.getString(cursor.getColumnIndex(
										"FulfillQuantity")));

						fgItem.setItemCode(itemCode);
						fgItem.setItemDescription(cursor.getString(cursor
								.getColumnIndex("ItemDescription")));
						fgItem.setOrderQuantity(cursor.getString(cursor
								.getColumnIndex("OrderQuantity")));
						fgItem.setFulfillQuantity(cursor.getString(cursor
								.getColumnIndex("FulfillQuantity")));
						fgItem.setOrderAmount(UomConverter.getAutoUOMWithFlag(
								this,
								itemCode,
								4, orderQuantity, true));
						fgItem.setFulfillAmount(UomConverter
								.getAutoUOMWithFlag(this, itemCode,
										4,
										fulfillQuantity, true));
						deficitItems.add(fgItem);
					} while (cursor.moveToNext());
				}
				// Closed before the adapter is built; the finally block closes it only when an
				// exception skipped this line.
				cursor.close();
				ZaldaLixAdapter adapter = new ZaldaLixAdapter(this,
						R.layout.freegoodsdeficit_row, deficitItems);
				listView.setAdapter(adapter);
			}
		} catch (Exception ex) {
			FileLogger.logException("loadZaldaLixDeficitDetails", ex,
					ZaldaLixDeficit.class.getSimpleName());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Shows deficitItems. Its constructor stores the given list in the activity's adapterItems
	 * field, which getCount reads, while getView reads deficitItems, so both must be the same
	 * list, as they are in loadDeficitDetails.
	 */
	public class ZaldaLixAdapter extends BaseAdapter {
		public int rowLayout;

		public ZaldaLixAdapter(Context context, int row,
				ArrayList<ZaldaLixItem> adapterItems) {
			super();
			ZaldaLixDeficit.this.adapterItems = adapterItems;
			rowLayout = row;
		}

		@Override
		public int getCount() {
			return adapterItems.size();
		}

		/**
		 * getItem and getItemId carry no data; getView fetches rows by position from deficitItems.
		 */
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
			View v = convertView;
			ZaldaLixViewHolder holder = null;
			ZaldaLixItem item = deficitItems.get(position);
			try {
				// Row views are inflated only when no recycled one is given, and their text views
				// are cached in a ZaldaLixViewHolder tag.
				if (v == null) {
					holder = new ZaldaLixViewHolder();
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(rowLayout, null);
					holder.itemCodeView = (TextView) v
							.findViewById(R.id.tvItemCode);
					holder.orderQtyView = (TextView) v
							.findViewById(R.id.tvOrderQty);
					holder.fulfillQtyView = (TextView) v
							.findViewById(R.id.tvFullFillQty);
					holder.descriptionView = (TextView) v
							.findViewById(R.id.tvItemDescription);
					v.setTag(holder);
				} else {
					holder = (ZaldaLixViewHolder) v.getTag();
				}

				if (holder != null) {
					// Both quantities are read as decimal strings here. A non-numeric value throws,
					// and the row is returned without new text or colour.
					double orderQuantity = Double.parseDouble(item
							.getOrderQuantity());
					double fulfillQuantity = Double.parseDouble(item
							.getFulfillQuantity());

					holder.itemCodeView.setText(item.getItemCode());
					holder.descriptionView.setText(item.getItemDescription());
					holder.orderQtyView.setText(item.getOrderAmount());
					holder.fulfillQtyView.setText(item.getFulfillAmount());

					// Highlight rows where the fulfilled quantity falls short
					if (orderQuantity > fulfillQuantity)
						v.setBackgroundColor(Color.parseColor("#F78181"));
					else
						v.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			} catch (Exception e) {
				FileLogger.logException("getView", e, ZaldaLixAdapter.class
						.getSimpleName());
			}

			return v;
		}

	}

	/**
	 * Starts order taking in fulfilment mode, sending the customer, document and status.
	 */
	public void onNextClicked() {
		try {
			// Launch Order Taking screen
			startOrderTakingActivity(true);
		} catch (Exception ex) {
			FileLogger.logException("btnNext", ex, ZaldaLixDeficit.class
					.getSimpleName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the app language each time the screen returns to the front.
		AppUtils.setLanguage(this);

	}

	@Override
	public boolean handleCustomMenuItem(MenuItem item) {

		// Only item_next is claimed; any other id reports false.
		boolean handled = true;
		try {
			switch (item.getItemId()) {

			case R.id.item_next: {
				onNextClicked();
			}
				break;
			default:
				handled = false;
			}

		} catch (Exception ex) {
			FileLogger.logException("onOptionsItemSelected2", ex,
					ZaldaLixDeficit.class.getSimpleName());

		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results from the order screen started with request code 1 are handled.
		if (requestCode == 1) {

			// When a transaction exists for the customer, OK closes this screen. A cancel keeps
			// the screen open only when there is a deficit, so the list stays visible and Next can
			// be pressed again. Any other result code also leaves the screen open.
			if (DbCommon.checkTransactionExists(this, customerId)) {

				if (resultCode == RESULT_OK)
					finish();
				else if (resultCode == RESULT_CANCELED)
					if (hasDeficit == true)
						return;
					else
						finish();
			} else {
				// Without a transaction, the customer and visit key are reloaded, then the
				// no-sales screen opens with ORDER_REQUEST_STATUS as its calling screen and this
				// screen closes.
				CustomerData customerData = new CustomerData(this);
				customerData.loadCustomerDetails(customerId);
				CustomerOperations customerOp = new CustomerOperations(this);
				DbCstOpControl.setVisitKey(customerOp
						.getMaxVisitKeyByCustomer(customerId));
				Intent intent = new Intent(this, NoSales.class);
				intent.putExtra(NoSales.callingScreenKey,
						"ORDER_REQUEST_STATUS");
				startActivity(intent);
				finish();
			}

		}
	}

	@Override
	public void onDestroy() {
		// Clears this activity through AppUtils before the base class tears it down.
		AppUtils.clearDestroyedActivity(this, "ZaldaLixDeficit - onDestroy");
		super.onDestroy();
	}

}
