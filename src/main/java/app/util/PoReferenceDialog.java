/*
 * Collects a reference text and a date no later than today, for an order (DocumentType.ORDER) or
 * otherwise for InvoiceWriter. loadDate fills the picker and field from the stored values, falling
 * back to today's date captured in the constructor. Done rejects an empty reference or a future
 * date. Otherwise it stores the yyyy-MM-dd date and the filtered reference in OrderTransaction or
 * InvoiceWriter by type, hides the keyboard and dismisses.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.presales.finalise.InvoiceWriter;

import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PoReferenceDialog extends Dialog{
	/**
	 * Today's date, taken when the dialog is built, with a 1-based month.
	 */
	private int year=0,month=0,day=0;
	private EditText poRefEditText;
	private DatePicker datePicker;
	private int type;
	private String label="";
	private Context context;

	public PoReferenceDialog(Context context, int type,String label){
		super(context);
		this.type=type;
		this.context=context;
		Calendar calendar=Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; the +1 gives a calendar month and is undone before
        // DatePicker.init.
        month = calendar.get(Calendar.MONTH)+1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        this.label=label;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(label);
		setContentView(R.layout.po_reference_popup);
		poRefEditText=(EditText) findViewById(R.id.etPORefNo);
		poRefEditText.setHint(label);
		TextView textViewPODate=(TextView) findViewById(R.id.textViewDate);
			// For type 2 the date label depends on whether the license note equals
			// AppConstants.MI_LICENSE_NOTE.
			if (type==2)
			{
			if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.MI_LICENSE_NOTE))
				textViewPODate.setText(R.string.Text_MIDateInvoice);
			else
				textViewPODate.setText(R.string.LblText_PO_Reference_Date);
			}

        datePicker=(DatePicker) findViewById(R.id.dpPODate);
		// Must run after datePicker and poRefEditText are found, since loadDate writes to both.
		loadDate();
		View buttonDone=findViewById(R.id.btnDone);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A reference of only spaces counts as empty and keeps the dialog open.
					if(poRefEditText.getText().toString().trim().equalsIgnoreCase("")){
						Toast.makeText(context, context.getString(R.string.Msg_ToastPoref_p1)+" "+label+" "+context.getString(R.string.Msg_ToastPoref_p2), Toast.LENGTH_SHORT).show();
						return;
					}
					int dayChose=datePicker.getDayOfMonth();
					int monthChoose=datePicker.getMonth()+1;
					int yearChoose=datePicker.getYear();
					// Zero-pads month and day, so month 5 and day 7 give "yyyy-05-07", the form
					// loadDate parses back.
					String date=yearChoose+"-"+((monthChoose < 10)?"0"+monthChoose : monthChoose)+"-"+((dayChose < 10)?"0"+dayChose : dayChose);
					// Left unpadded, which SimpleDateFormat still parses; both dates come out at
					// midnight, so the comparison below is by day.
					String currentDate=year+"-"+month+"-"+day;
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		            Date today = dateFormat.parse(currentDate);
		            Date chosenDate = dateFormat.parse(date);
		            // the chosen date must not lie after today
		            if(today.compareTo(chosenDate)>=0){
		                // The reference is filtered by stripForbiddenTokens only on the stored
		                // copy.
		                String pChose=AppUtils.stripForbiddenTokens(poRefEditText.getText().toString());
		                if(type==DocumentType.ORDER){
		                    OrderTransaction.setPresoldOrderDate(date);
		                    OrderTransaction.setPresoldOrderPrefix(pChose);
		                }
		                else{
		                    InvoiceWriter.setDeliveryRoute(date);
		                    InvoiceWriter.setSalesOrderType(pChose);
		                }
		                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(poRefEditText.getWindowToken(), 0);
		                dismiss();
		            }
		            else{
		            	Toast.makeText(context, context.getString(R.string.Msg_FutureDate), Toast.LENGTH_SHORT).show();
		            	// Resets the picker to the stored date or to today, because a rejected
		            	// date is never stored.
		            	loadDate();
		            }
				} catch (Exception e) {
					FileLogger.logException("onClick Done: ", e, getClass().getSimpleName());
				}
			}
		});
	}

	/**
	 * Splits the stored date at its first and last hyphen, so it expects a "year-month-day" form.
	 * Any parse failure is logged and leaves the widgets as they were.
	 */
	private void loadDate(){
		try {
			String prevDate="";
			String prevPo="";
			if (type==DocumentType.ORDER){
				prevDate=OrderTransaction.getPresoldOrderDate();
				prevPo=OrderTransaction.getPresoldOrderPrefix();
			}
			else{
				prevDate=InvoiceWriter.getDeliveryRoute();
				prevPo=InvoiceWriter.getSalesOrderType();
			}
			if(prevDate.length()!=0){
				int year=Integer.parseInt(prevDate.substring(0,prevDate.indexOf("-")));
				int month=Integer.parseInt(prevDate.substring(prevDate.indexOf("-")+1, prevDate.lastIndexOf("-")));
				int day=Integer.parseInt(prevDate.substring(prevDate.lastIndexOf("-")+1));
				// DatePicker months are zero-based.
				datePicker.init(year, month-1, day, null);
			}
			else{
				datePicker.init(this.year, this.month-1, this.day, null);
			}
			if (type==DocumentType.ORDER)
				poRefEditText.setText(prevPo);
			else
				poRefEditText.setText(prevPo);
		} catch (Exception e) {
			FileLogger.logException("setPODate ", e, PoReferenceDialog.class.getSimpleName());
		}
	}
}
