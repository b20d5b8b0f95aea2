/*
 * Lists the cheque payments (payment type 2) from the shared CollectionsV2.paymentEntries as
 * numbered rows. It publishes their total to CollectionSummaryV1.mTxtVw_cCheque and, except on
 * route type 4, to PayInvoice.chequeAmount. onCreateView runs initialize and then loadChequeData.
 * On route type 4, refreshData first spreads all collected payments over CollectionsV2.allInvoices
 * and then rebuilds the rows. ChequeListAdapter binds each row map to a recycled view; a tap on a
 * row opens a cheque editor for that cheque number, with fromSummary choosing the screen, and
 * raises pendingEdit, which blocks further taps until setPendingEdit lowers it.
 */
package app.reports.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppStartup;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.ChequeCollection;
import com.evdenor.xnapppresales.forms.CollectionSummaryV1;
import com.evdenor.xnapppresales.forms.CollectionsV2;
import com.evdenor.xnapppresales.forms.invoice.ChequeCollectionInvoice;
import com.evdenor.xnapppresales.forms.invoice.PayInvoice;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChequeSummaryFragment extends Fragment {

	public View rootView;
	public ListView chequeList;
	/**
	 * Keys of each row map. getView reads them back by index 0 to 3, so reordering this array
	 * changes which value lands in which column.
	 */
	public String[] columnNames = {"Sr.", "ChequeNo", "Date", "Amount"};
	public ArrayList<HashMap<String, String>> chequeRows;
	public ChequeListAdapter adapter;
	/**
	 * A row tap that opens the cheque editor sets pendingEdit, which blocks further taps until it
	 * is cleared. initialize reads fromSummary from the activity intent, and it picks which editor
	 * opens.
	 */
	public boolean pendingEdit = false, fromSummary = false;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public ChequeSummaryFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString(ARG_PARAM1);
			getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_cheque_collection_summary, container, false);

		// initialize must come first, because loadChequeData clears chequeRows and sets the
		// adapter on chequeList, and both are created there.
		initialize();
		loadChequeData();

		return rootView;
	}

	/**
	 * Distributes the sum of every payment entry's paid amount over CollectionsV2.allInvoices in
	 * list order, writing each invoice's new balance, paid amount and amount paid back into the
	 * shared list. Nothing is distributed when CollectionsV2.isOnAccount is true. Route flag J
	 * decides which invoices take part and how much each receives: under flag 2 each takes its own
	 * payment amount, otherwise each takes as much of the remaining pool as its balance allows.
	 */
	public final void applyCollectionsOnInvoices()
	{

		try
		{
			double paidAmt = 0;
			// The pool is the paid amount of every entry, whatever its payment type, since no type
			// is filtered here.
			for(int i=0; i < CollectionsV2.paymentEntries.size(); i++)
			{
				CollectionsV2.PaymentEntry paymentEntry = CollectionsV2.paymentEntries.get(i);

				String paidAmount = AppUtils.nullToEmpty(String.valueOf(paymentEntry.getPaidAmount()));
				if(!paidAmount.equals(""))
				{
					paidAmt += paymentEntry.getPaidAmount();
					paymentEntry.getPaymentType();
					paymentEntry.getPaidAmount();
				}


			}

			if(!CollectionsV2.isOnAccount)//If it is not on account
			{
				// Spread the collected amount over the invoices in list order
				for(int i=0; i < CollectionsV2.allInvoices.size(); i++)
				{
					CollectionsV2.Invoice invoice = CollectionsV2.allInvoices.get(i);
					// An invoice takes part if it is selected; when route flag J is 1, every
					// invoice takes part.
					if(invoice.isSelected() || RouteSettings.getRouteFlagJ() == 1)
					{
						// Once the pool is 0 or less, the remaining invoices are left unchanged.
						if(paidAmt > 0)
						{
							double paidAmtVal = paidAmt;
							double balanceAmtVal = invoice.getAmountBalance();
							invoice.getAmountPaid();
							// Under flag 2 the invoice's own payment amount is taken from both the
							// pool and the balance. With a pool of 100 and payment amounts 60 and
							// 70, the second invoice still takes 70 and the pool ends at -30.
							if(RouteSettings.getRouteFlagJ() == 2)  // each invoice takes its own payment amount
							{
								paidAmt = paidAmt - invoice.getPaymentAmount();
								paidAmtVal = invoice.getPaymentAmount();
								balanceAmtVal = balanceAmtVal - invoice.getPaymentAmount();
							}
							else
							{
								// With a pool of 150 and balances of 100 then 80, the first
								// invoice is cleared (balance 0, paid 100, pool 50). The second
								// invoice gets the remaining 50, its balance drops to 30 and the
								// pool becomes 0.
								if (balanceAmtVal <= paidAmt)
								{
									balanceAmtVal = 0;
									paidAmt = paidAmt - invoice.getAmountBalance();
									paidAmtVal = invoice.getAmountBalance();

								}
								else{
									balanceAmtVal = balanceAmtVal - paidAmt;
									paidAmt = 0;
								}
							}

							CollectionsV2.allInvoices.get(i).setBalanceAmount((float) AppUtils.roundDecimal(balanceAmtVal, AppStartup.getDecimalPlaces()));
							// When the invoice already carries an earlier payment, its paid amount
							// becomes that earlier amount plus this share, unrounded; for example,
							// 20 already paid and a share of 30.5 give 50.5. Otherwise the paid
							// amount is this share rounded to AppStartup.getDecimalPlaces().
							if(invoice.getAlreadyPaid() != 0)
							{
								float totalPaidAlreadyPaid = (float) (invoice.getAlreadyPaid() + paidAmtVal);
								CollectionsV2.allInvoices.get(i).setPaidAmount(totalPaidAlreadyPaid);
							}
							else{
								CollectionsV2.allInvoices.get(i).setPaidAmount((float) AppUtils.roundDecimal(paidAmtVal, AppStartup.getDecimalPlaces()));
							}

							// Amount paid holds only this call's share, unrounded, whatever was
							// paid before.
							CollectionsV2.allInvoices.get(i).setAmountPaid((float) paidAmtVal);
						}
					}




				}
			}
		}
		catch (Exception ex) {
			// Any failure is logged under this tag, and invoices updated before it keep their new
			// values.
			FileLogger.logException("applyCollectionsOnInvoicesOnChkEdit", ex,  ChequeSummaryFragment.class.getSimpleName());
		}
	}
	/**
	 * Reads fromSummary from the activity's intent, false when the extra is absent, and finds the
	 * list view. It relies on rootView already being inflated, as onCreateView ensures.
	 */
	public final void initialize()
	{
		try
		{
			fromSummary = this.getActivity().getIntent().getBooleanExtra(CollectionSummaryV1.INVOICE_EXTRA,false);;

			chequeList = (ListView)rootView.findViewById(R.id.listView_cheque);
			chequeRows = new ArrayList<>();
		}
		catch(Exception ex)
		{
			FileLogger.logException("initialize", ex, ChequeSummaryFragment.class.getSimpleName());
		}
	}
	/**
	 * Rebuilds the rows from the cheque entries only, numbering them from 1 in the order they
	 * appear. Entry types 1, 2, 2 give rows 1 and 2. The total is shown in
	 * CollectionSummaryV1.mTxtVw_cCheque.
	 */
	public final void loadChequeData()
	{
		try
		{
			// Cleared first so each refresh rebuilds the rows instead of appending to the previous
			// ones.
			chequeRows.clear();
			double totalAmount = 0;
			int sNo = 1;
			for(int i=0; i < CollectionsV2.paymentEntries.size(); i++)
			{
				CollectionsV2.PaymentEntry paymentEntry = CollectionsV2.paymentEntries.get(i);
				if(paymentEntry.getPaymentType() == 2)
				{
					HashMap<String, String> chequeEntry = new HashMap<>();
					String snoEntry = String.valueOf(sNo);
					String chequeNo = String.valueOf(paymentEntry.getReference());
					// The date column is filled from the entry's getName value. The amount is kept
					// as a String, which getView parses back.
					String chequeDate = String.valueOf(paymentEntry.getName());
					String chequeAmount = String.valueOf(paymentEntry.getPaidAmount());
					chequeEntry.put(columnNames[0], snoEntry);
					chequeEntry.put(columnNames[1], chequeNo);
					chequeEntry.put(columnNames[2], chequeDate);
					chequeEntry.put(columnNames[3], chequeAmount);

					totalAmount = totalAmount + paymentEntry.getPaidAmount();
					sNo = sNo + 1;
					chequeRows.add(chequeEntry);
				}
			}
			// A new adapter is bound on each load, so the list shows the rebuilt rows without a
			// separate change notification.
			adapter = new ChequeListAdapter(getActivity(), R.layout.cheque_collection_main, chequeRows);
			chequeList.setAdapter(adapter);

			// The total is rounded to the configured decimal places before formatting; with no
			// cheque entries it is 0.
			CollectionSummaryV1.mTxtVw_cCheque.setText(AppUtils.formatDecimal(AppUtils.roundValue(totalAmount, AppStartup.getDecimalPlaces())));
			// On route type 4, PayInvoice.chequeAmount is left untouched. Other route types
			// overwrite it with this cheque total, which the summary-mode tap later uses to
			// compute the open balance.
			if(RouteControlDao.getRouteType() != 4)
			{
				PayInvoice.chequeAmount = totalAmount;
			}
		}
		catch (Exception ex) {
			FileLogger.logException("loadChequeData", ex,  ChequeSummaryFragment.class.getSimpleName());
		}
	}

	/**
	 * Route type 4 needs the invoice balances recomputed from the current payment entries before
	 * the cheque rows and total are rebuilt. Other route types only reload the rows.
	 */
	public void refreshData()
	{
		if(RouteControlDao.getRouteType() == 4)
			applyCollectionsOnInvoices();
		loadChequeData();
	}

	/**
	 * Keeps the row list it is given, the fragment's chequeRows, and inflates layoutId for each
	 * row. Rows are addressed only by position.
	 */
	public class ChequeListAdapter extends BaseAdapter
	{
		public int layoutId;
		public ArrayList<HashMap<String, String>> rows;

		public ChequeListAdapter(Context context, int resource, ArrayList<HashMap<String, String>> items)
		{
			try
			{
				rows = items;
				layoutId = resource;
			}
			catch(Exception ex)
			{
				FileLogger.logException("CollectionsListViewAdapter", ex,  ChequeListAdapter.class.getSimpleName());
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				ChequeRowHolder holder;

				// A freshly inflated row caches its text views and row layout in a holder stored
				// as the view's tag, and recycled rows reuse that holder.
				if(convertView == null) {
					holder = new ChequeRowHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(layoutId, null, true);

					holder.serialNo = (TextView) convertView.findViewById(R.id.tvSrNo);
					holder.chequeNo = (TextView) convertView.findViewById(R.id.tvChqNo);
					holder.chequeDate = (TextView) convertView.findViewById(R.id.tvChkDate);
					holder.chequeAmount = (TextView) convertView.findViewById(R.id.tvChqAmount);
					holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);

					convertView.setTag(holder);
				}
				else
				{
					holder = (ChequeRowHolder)convertView.getTag();
				}

				if(holder!=null)
				{
					// The touch listener is reattached on every bind, so the row it captures
					// always matches the current position of a recycled view.
					final HashMap<String,String> row = rows.get(position);

					//Setting UI Control Values
					{
						//For clickable row
						holder.rowLayout.setOnTouchListener(new View.OnTouchListener() {
							@SuppressLint("ClickableViewAccessibility")
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								try {
									{
										// Every touch event reaches this listener. Only the lift
										// that ends a tap launches the editor and sets pendingEdit,
										// so later events fall through here.
										if (pendingEdit)
											return false;
										if (event.getActionMasked() != MotionEvent.ACTION_UP)
											return true;

										Intent intent;
										// The stored cheque number must parse as a long. A null,
										// non-numeric or out-of-range value throws, is logged
										// below, and no screen opens.
										long chkNo = Long.valueOf(row.get(getColumnNames(ChequeSummaryFragment.this)[1]));
										// Both editors get ChequeEditState 1 and the cheque
										// number. Outside summary mode the editor also gets the
										// unpaid and checked totals from a new CollectionsV2
										// instance. In summary mode it gets PayInvoice's invoice
										// total minus cash and cheque, for example 500 - (100 +
										// 150) = 250.
										if(!fromSummary) {
											CollectionsV2 fragobj = new CollectionsV2();
											double totalunpaidCheck = fragobj.getTotalBalance();
											double totalPaidCheck = fragobj.getCheckedBalance();
											intent = new Intent(getActivity(), ChequeCollection.class);
											intent.putExtra("ChequeEditState", 1);
											intent.putExtra("ChequeNumber", chkNo);
											intent.putExtra("TotalBalanceAmount", totalunpaidCheck);
											intent.putExtra("TotalCheckedAmount", totalPaidCheck);
										}
										else
										{
											double totalunpaidCheck = PayInvoice.TotalInvAmount - (PayInvoice.cashAmount + PayInvoice.chequeAmount);
											intent = new Intent(getActivity(), ChequeCollectionInvoice.class);
											intent.putExtra("ChequeEditState", 1);
											intent.putExtra("ChequeNumber", chkNo);
											intent.putExtra("TotalBalanceAmount", totalunpaidCheck);
										}
										// The editor is started with request code 2 on the hosting
										// activity, so its result goes to that activity's
										// onActivityResult.
										getActivity().startActivityForResult(intent, 2);
										pendingEdit = true;
									}
								}
								catch (Exception ex)
								{
									FileLogger.logException("getView - onTouch", ex, getClass().getSimpleName());
								}
								// Every event that reaches here is consumed, including the one
								// that launched the editor or failed.
								return true;
							}
						});
					}

					holder.serialNo.setText(String.valueOf(row.get(getColumnNames(ChequeSummaryFragment.this)[0])));
					holder.chequeNo.setText(String.valueOf(row.get(getColumnNames(ChequeSummaryFragment.this)[1])));

					// The stored date string is reformatted with the app's configured date format
					// before display.
					String formattedDate = AppUtils.formatDateWithYearFlag(row.get(getColumnNames(ChequeSummaryFragment.this)[2]), AppStartup.getDateFormat(),false);
					holder.chequeDate.setText(formattedDate);

					// The amount string is parsed back to a number and reformatted for display.
					holder.chequeAmount.setText(AppUtils.formatDecimal(AppUtils.parseDoubleSafe(row.get(getColumnNames(ChequeSummaryFragment.this)[3]))));
				}
			}
			catch(Exception ex)
			{
				FileLogger.logException("getView", ex,  ChequeListAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}
	public class ChequeRowHolder
	{
		public TextView serialNo;
		public TextView chequeNo;
		public TextView chequeDate;
		public TextView chequeAmount;
		public LinearLayout rowLayout;
	}

	public static boolean getPendingEdit(ChequeSummaryFragment object){
		return object.pendingEdit;
	}
	/**
	 * Returns the value just stored. Passing false re-enables row taps, because onTouch ignores
	 * every event while pendingEdit is true.
	 */
	public static boolean setPendingEdit(ChequeSummaryFragment object,boolean pendingEdit){
		object.pendingEdit= pendingEdit;
		return object.pendingEdit;
	}

	public static String[] getColumnNames(ChequeSummaryFragment object){
		return object.columnNames;
	}
	public static boolean isFromSummary(ChequeSummaryFragment object){
		return object.fromSummary;
	}
}
