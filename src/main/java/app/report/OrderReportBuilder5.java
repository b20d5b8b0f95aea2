/*
 * Builds an 80-column plain-text order or invoice report with CRLF line breaks and returns it as
 * one String. generateReport stores the context and report type, then appends the header (title,
 * branch, customer, route, document and column headings) and then the details (item rows, totals,
 * amount in words, signature labels). The header must run first because it uses the stored context
 * and sets paymentType. Running totals live in instance fields that generateItemDetails adds to
 * for each item, and most of them are never reset, so a second report from the same instance
 * starts from the first report's totals. Each section catches and logs its own exceptions, so a
 * failure yields a shortened report rather than an error.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.NumberToWords;

import java.util.ArrayList;
import java.util.Map;

/**
 * This class generates a formatted plain text (String) report for an order.
 * <p>The report includes branch details, customer details, item details,
 * signature lines and total amounts.
 * <p>Key functionalities:
 * <ul>
 *   <li>Generates a header for the report</li>
 *   <li>Generates a details section for the report</li>
 *   <li>Handles different payment types (cash vs credit)</li>
 *   <li>Calculates totals including CSD tax, discount, and VAT</li>
 *   <li>Writes the total amount in words</li>
 * </ul>
 * <p>Format specifications:
 * <ul>
 *   <li>Uses repeated hyphens for section separators</li>
 * </ul>
 */
public class OrderReportBuilder5
{
	/**
	 * Set by generateReport and read by appendOrderHeader for the division lookup; null until
	 * generateReport runs.
	 */
	public Context context = null;
	/**
	 * Line break used throughout the report; the constructor sets it to CRLF.
	 */
	public String newline;
	
	/**
	 * 0 selects the cash title and any other value the credit title; parsed from the PaymentType
	 * header entry.
	 */
	public byte paymentType;
	/**
	 * Report-wide sums filled by generateItemDetails; they are zero only when the object is
	 * created, since nothing resets them between reports.
	 */
	public double totalDiscount = 0.0;
	public double totalCsdTax = 0.0;
	public double totalVat = 0.0;
	public double invoiceValue = 0.0;
	public double totalInvoice = 0.0;
	/**
	 * Sum of item quantities; reset at the start of each generateItemDetails call.
	 */
	public int totalQty;
	public int reportType;
	
	/**
	 * Per-item scratch values, overwritten on every pass of the item loop; after a report they
	 * hold the last item's values.
	 */
	public String itemCode;
	public String unitLabel;
	public String itemDescription;
	public double unitPrice, unitTax;
	public int quantity;
	public double lineDiscount,lineVat;
	
	/**
	 * Sum of each item's vat value; reset on each generateItemDetails call, unlike the totals
	 * above.
	 */
	public double lineVatSum;
	
	public OrderReportBuilder5()
	{
		super();
		this.lineVatSum = 0.0;
		this.newline = "\r\n";
	}

	
	/**
	 * Returns null only if an exception is thrown before the builder is created; errors inside the
	 * two section methods are logged there and the partial text is still returned.
	 */
	public String generateReport(Context context, ArrayList<OrderItem> trnData, Map<String, String> headerData, int reportType)
	{
		StringBuilder sb = null;
		try
		{   
			// Stored before the header is built because the division lookup reads this field.
			this.context = context;
			this.reportType = reportType;
			sb = new StringBuilder();
			appendOrderHeader(sb, headerData);
			appendOrderDetails(sb, trnData, headerData);

			
		}
		catch(Exception e)
		{    
			FileLogger.logException("generateOrderReport", e, OrderReportBuilder5.class.getSimpleName());
		}
		return (sb != null)? sb.toString(): null;
	}
	
	
	/**
	 * Appends the title, branch, customer, route, document and column heading lines to sb and
	 * returns the same builder. Customer, location, route and salesman data come from static
	 * accessors; only document prefix, number, division and payment type come from orderDetails.
	 * An exception stops the header at that point, is logged, and the partial builder is returned.
	 */
	public final StringBuilder appendOrderHeader(StringBuilder sb, Map<String,String> orderDetails)
	{
		try
		{  
			
			String customerCode = CustomerData.getCustomerCode();
			String customerName = CustomerData.getCustomerName();
			
				
			
			// A missing key gives null, which the string concatenation below prints as the word
			// null.
			String docPrefix = orderDetails.get("DocumentPrefix");
			int docNo = AppUtils.parseIntSafe(orderDetails.get("DocumentNumber"));
			
			// The printed date and time come from the device clock at report time, not from the
			// order data.
			String docDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
			
			String divisionCode = orderDetails.get("DivisionID");
			int divisionId = AppUtils.parseIntSafe(divisionCode);
			String divName = DbCommon.getDivisionDescription(context, divisionId);
			
			
			String ptype = orderDetails.get("PaymentType");
			// The parsed value is narrowed to a byte, so only its low 8 bits are kept.
			paymentType = (byte)AppUtils.parseIntSafe(ptype);
			
			// Titles are padded on both sides, and the credit branch uses one fewer space per side
			// for its longer title. A reportType of 2 gives the invoice title, a value equal to
			// FlagHolder.defaultMode gives the order title, and any other value leaves only the
			// padding.
			if(paymentType == 0)
			{
				sb.append(AppUtils.padString(" ", 35, 'R'));
				if(this.reportType == 2)
				{
					sb.append("CASH INVOICE");
				}
				else if(reportType==FlagHolder.defaultMode)
				{
					sb.append("CASH ORDER");
				}
				sb.append(AppUtils.padString(" ", 35, 'R'));
				sb.append(this.newline);
				
				sb.append(this.newline);
				
			}
			else
			{
				sb.append(AppUtils.padString(" ", 34, 'R'));
				if(this.reportType == 2)
				{
					sb.append("CREDIT INVOICE");
				}
				else if(reportType==FlagHolder.defaultMode)
				{
					sb.append("CREDIT ORDER");
				}
				sb.append(AppUtils.padString(" ", 34, 'R'));
				sb.append(this.newline);
				
				sb.append(this.newline);
			}
			
			// Branch and tax registration lines each fill a full 80-column row.
			sb.append(AppUtils.padString("Branch: " + LocationConfig.getLocationName(), 80, 'R'));
			sb.append(this.newline);
			
			sb.append(AppUtils.padString("Contoso Tax Reg Nbr: " + LocationConfig.getTradeId(), 80, 'R'));
			sb.append(this.newline);
			
			sb.append(AppUtils.repeatString("-", 80));
			sb.append(this.newline);			
			
			sb.append(AppUtils.padString("Customer Details: " + customerCode + " - " + customerName, 40, 'R'));
			sb.append(this.newline);
			
			// No newline follows, so the contact name continues on the same row after this
			// 40-column field.
			sb.append(AppUtils.padString("Customer Tax Reg Nbr: " + CustomerSalesInfo.getTinNumber(), 40, 'R'));
			
			sb.append(AppUtils.padString("Contact Name: " + CustomerData.getContactPerson(), 40, 'R'));
			sb.append(this.newline);
			
			sb.append(AppUtils.repeatString("-", 80));
			sb.append(this.newline);
			
			sb.append(AppUtils.padString("Route No: " + RouteSettings.getRouteCode(), 40, 'R'));
			sb.append(AppUtils.padString("Salesman: " + SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 40, 'R'));
			sb.append(this.newline);
			
			sb.append(AppUtils.padString("Division: " + divName, 40, 'R'));
			// Prefix and number are joined with no separator, e.g. prefix INV and number 42 print
			// as INV42.
			sb.append(AppUtils.padString("Invoice No: " + docPrefix + docNo, 40, 'R'));
			sb.append(this.newline);
			
			sb.append(AppUtils.padString("Date: " + docDate, 40, 'R'));
			// The time is taken from a separate clock read than the date above.
			sb.append(AppUtils.padString("Time: " + AppUtils.formatTimePart(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"),true), 40, 'R'));
			sb.append(this.newline);
			
			sb.append(AppUtils.repeatString("-", 80));
			sb.append(this.newline);
			
			// Two heading rows match the two rows printed per item: code, quantity, prices and
			// excise on the first; description, discount, VAT and amount on the second.
			sb.append(AppUtils.padString("Item Code", 10, 'R'));
			sb.append(AppUtils.buildSpaces(6));
			sb.append(AppUtils.buildSpaces(2));
			sb.append(AppUtils.padString("Qty", 9, 'L'));
			sb.append(AppUtils.buildSpaces(4));
			sb.append(AppUtils.padString("Unit Price", 12, 'L'));
			sb.append(AppUtils.buildSpaces(3));
			sb.append(AppUtils.padString("Value", 10, 'L'));
			sb.append(AppUtils.buildSpaces(2));
			sb.append(AppUtils.padString("Excise Tax", 10, 'L'));
			sb.append(this.newline);
			
			sb.append(AppUtils.padString("Item Description", 43, 'R'));
			sb.append(AppUtils.buildSpaces(3));
			sb.append(AppUtils.padString("Discount", 10, 'L'));
			sb.append(AppUtils.buildSpaces(2));
			sb.append(AppUtils.padString("VAT", 10, 'L'));
			sb.append(AppUtils.buildSpaces(2));
			sb.append(AppUtils.padString("Amount", 10, 'L'));
			sb.append(this.newline);
			
			sb.append(AppUtils.repeatString("-", 80));
			sb.append(this.newline);	
				
				
			}
		catch (Exception e)
		{
			FileLogger.logException("generateOrderHeader", e, OrderReportBuilder5.class.getSimpleName());
		}
		return sb;
	}
	
	public final StringBuilder appendOrderDetails(StringBuilder sb, ArrayList<OrderItem> trnData, Map<String,String> orderDetails)
	{
		try
		{
			//Item transactions
			String itemDetails = this.generateItemDetails(trnData);
			// Item rows, totals and the amount in words come first, then the signature labels.
			sb.append(itemDetails);
			sb.append(this.newline);
			
			sb.append(AppUtils.padString("Customer Signature", 40, 'R'));
			sb.append(AppUtils.padString("Salesman Signature", 40, 'R'));
			sb.append(this.newline);
			
			// A blank 80-space row plus five line breaks leave room below the signature labels.
			sb.append(AppUtils.repeatString(" ", 80));
			
			sb.append(this.newline);
			sb.append(this.newline);
			sb.append(this.newline);
			sb.append(this.newline);
			sb.append(this.newline);
			
			
		}
		catch (Exception e)
		{
			FileLogger.logException("generateOrderDetails", e, OrderReportBuilder5.class.getSimpleName());
		}
		return sb;
	}
	
	/**
	 * Builds the item rows, the totals block and the amount in words as one string, adding to the
	 * instance totals while it loops. On an exception the error is logged and the string built so
	 * far is returned.
	 */
	public final String generateItemDetails(ArrayList<OrderItem> trnData)
	{
		String items = null;
		try
		{
			items = "";
			int qty = 0;
			double price = 0.0;
			double discount = 0.0;
			double discTotal = 0.0;
			double taxSubTotal = 0.0;
			double unitVatAmt = 0;

			totalQty = 0;
			// Only these two counters are reset here; the other totals keep whatever earlier calls
			// added.
			lineVatSum = 0.0;
			for(int i = 0; i < trnData.size(); i++)
			{
				OrderItem item = trnData.get(i);
				
				int seq = item.getSeq();
				this.itemCode = item.getCode();
				this.itemDescription = item.getDescription();
				// Quantity is truncated to an int, so 2.7 becomes 2 for every later calculation.
				this.quantity = (int)item.getQuantity();
				this.unitLabel = item.getUnitLabel();
				discount = item.getDiscount();
				
				// The discount is taken off the price only when the price is positive. Example:
				// price 10, discount 1 and quantity 3 give price 9 and amount 27.
				if(item.getPrice() > 0)
				{
					price = item.getPrice() - item.getDiscount();
				}
				else
				{
					price = item.getPrice();
				}
				
				qty = this.quantity;
				double amount = qty * price;

				double csdTax = item.getCsdTax();
				double excise = item.getExcise();
				this.unitTax = item.getUnitTax();
				this.lineVat = item.getVat();
				unitPrice = item.getUnitPrice();
				// Every item's vat, free-of-charge items included, goes into lineVatSum and
				// totalInvoice, so totalInvoice is the sum of vat values alone.
				this.lineVatSum += lineVat;
				totalInvoice += lineVat;

				totalQty += quantity;

				 // Continuing the example with unitTax 0.5 and unitPrice 10: discTotal is 3,
				 // taxSubTotal and lineDiscount are 1.5, and unitVatAmt is 30.
				 discTotal =  (quantity * discount);
				 taxSubTotal = (quantity*unitTax);

				 lineDiscount =  taxSubTotal;
				 
				 unitVatAmt = quantity*unitPrice;
				 
				// totalCsdTax and totalVat are added before the free-of-charge check, so free
				// items still count toward them.
				totalCsdTax+=discTotal;
				totalVat = totalVat+amount;
				
				// A focFlag of 1 marks a free item: its unit price and line values print as zero,
				// its unit column shows FOC, and it is left out of invoiceValue and totalDiscount.
				if(item.getFocFlag()==1)
				{
					unitPrice= 0;
					this.unitLabel = "FOC";
					
					lineDiscount = 0;
					discTotal = 0;
					unitVatAmt = 0;
				}
				else
				{
					this.unitLabel = item.getUnitLabel();
					invoiceValue = invoiceValue + unitVatAmt;
					totalDiscount+=lineDiscount;

				}
				
				// First item row: code, unit label in parentheses, quantity, unit price,
				// unitVatAmt and discTotal, each padded to a fixed width; money values are first
				// rounded to the configured decimal places.
				items += AppUtils.padString(this.itemCode, 6, 'R');
				items += AppUtils.buildSpaces(3);
				
				items += AppUtils.padString("("+this.unitLabel+")",6,'L');
				items += AppUtils.buildSpaces(7);
				items += AppUtils.padString(String.valueOf(this.quantity),5,'L');
				items += AppUtils.buildSpaces(9);
				items += AppUtils.padString(AppUtils.getFormattedDecimalValue((AppUtils.roundValue(unitPrice, AppStartup.getDecimalPlaces()))), 7, 'L');

				items += AppUtils.buildSpaces(4);
				items += AppUtils.padString(AppUtils.getFormattedDecimalValue((AppUtils.roundValue(unitVatAmt, AppStartup.getDecimalPlaces()))), 10, 'L');
				items += AppUtils.buildSpaces(3);
				items += AppUtils.padString(AppUtils.getFormattedDecimalValue((AppUtils.roundValue(discTotal, AppStartup.getDecimalPlaces()))), 8, 'L');
				items += this.newline;

				// Second item row: description, then lineDiscount, amount and vat.
				items += AppUtils.padString(this.itemDescription, 43, 'R');
				items += AppUtils.buildSpaces(7);
				items += AppUtils.padString(AppUtils.getFormattedDecimalValue((AppUtils.roundValue(lineDiscount, AppStartup.getDecimalPlaces()))), 7, 'L');
				items += AppUtils.buildSpaces(3);
				items += AppUtils.padString(AppUtils.getFormattedDecimalValue((AppUtils.roundValue(amount, AppStartup.getDecimalPlaces()))), 8, 'L');
				items += AppUtils.buildSpaces(2);

				items += AppUtils.padString(AppUtils.getFormattedDecimalValue((AppUtils.roundValue(lineVat, AppStartup.getDecimalPlaces()))), 10, 'L');

				items += this.newline;
			}
			
			// The currency and fraction labels keep the first pair unless the location's license
			// note differs from AppConstants.uaeLicenseNote, compared case-insensitively.
			String currency = " AED ";
			String fillsHalala = " Fills ";
			if(!LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.uaeLicenseNote))
			{
				currency = " SR ";
				fillsHalala = " HALALA ONLY ";
			}
			
			items += AppUtils.repeatString("-", 80);
			items += this.newline;

			items += AppUtils.padString("Total Qty :", 17, 'R');
			items += AppUtils.padString(String.valueOf(totalQty), 10, 'L');
			items += this.newline;
			items += this.newline;
			
			items += AppUtils.repeatString(" ", 40);
			items += AppUtils.padString("Invoice Value :", 25, 'L');
			items += AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(invoiceValue, AppStartup.getDecimalPlaces())) + currency, 15, 'L');
			items += this.newline;
			
			items += AppUtils.repeatString(" ", 40);
			items += AppUtils.padString("Total Discount :", 25, 'L');
			items += AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalDiscount, AppStartup.getDecimalPlaces())) + currency, 15, 'L');
			items += this.newline;

			items += AppUtils.repeatString(" ", 40);
			items += AppUtils.padString("Total CSD Tax :", 25, 'L');

			items += AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalCsdTax, AppStartup.getDecimalPlaces())) + currency, 15, 'L');
			items += this.newline;

			items += AppUtils.repeatString(" ", 40);
			items += AppUtils.padString("Total VAT :", 25, 'L');

			items += AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalVat, AppStartup.getDecimalPlaces())) + currency, 15, 'L');
			items += this.newline;
			
			items += AppUtils.repeatString(" ", 40);
			items += AppUtils.padString("Total Invoice Value :", 25, 'L');
			items += AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundValue(totalInvoice, AppStartup.getDecimalPlaces())) + currency, 15, 'L');
			items += this.newline;
			items += this.newline;
			
			// The amount in words is based on totalInvoice rounded to the configured decimal
			// places.
			double totalOutstanding = AppUtils.roundValue(totalInvoice, AppStartup.getDecimalPlaces());
			
			// Example: 123.46 splits into 123 and the fraction .46, which is scaled by 100 to 46.
			// The scaled fraction is rounded to the nearest whole number.
			int beforeDecimal = (int) Math.floor(totalOutstanding);
			double decimalPart = totalOutstanding - Math.floor(totalOutstanding);
			int afterDecimal = (int) Math.round((AppUtils.roundDecimal(decimalPart, AppStartup.getDecimalPlaces())) * 100);
			// The words read as whole part, currency label, an ampersand, fraction part and
			// fraction label.
			String balance = NumberToWords.toWords(beforeDecimal) + currency + " & "+
								NumberToWords.toWords(afterDecimal) + fillsHalala;				
			
			// The words are wrapped to 55 columns beside a 25-column label, filling the 80-column
			// width.
			items += AppUtils.padString("Total Amount(in words): ", 25, 'R');
			items += AppUtils.wrapText(balance, 55);
			items += this.newline;
			items += this.newline;
			items += this.newline;
			items += this.newline;
			
		}
		catch (Exception e)
		{
			FileLogger.logException("generateItemTrnDetails", e, OrderReportBuilder5.class.getSimpleName());
		}
		return items;
	}
	
	/**
	 * Item record that generateItemDetails reads through its getters. As a non-static inner class
	 * it can only be created through an OrderReportBuilder5 instance, e.g. builder.new
	 * OrderItem(), and its setters store values as given.
	 */
	public class OrderItem
    {
    	public int seq;
    	public int focFlag;
    	public String code;
    	public String description;
    	public String unitLabel;
    	public double quantity;
    	public double price;
    	public double discount;
    	public double csdTax;
    	public double vat;
    	public double unitTax,excise;
    	public double unitPrice;
    	
    	public int getFocFlag() {
			return focFlag;
		}
		public void setExcise(double excise)
		{
			this.excise = excise;
		}
		public void setFocFlag(int focFlag) {
			this.focFlag = focFlag;
		}
		public void setCode(String code)
		{
			this.code = code;
		}
		public String getCode()
		{
			return this.code;
		}
		public void setDescription(String description)
		{
			this.description = description;
		}
		public void setPrice(double price)
		{
			this.price = price;
		}
		public void setSeq(int seq)
		{
			this.seq = seq;
		}
		
		public double getExcise()
		{
			return this.excise;
		}
		// The value is ignored
		public void setReserved(double reserved)
		{
		}
		public void setUnitLabel(String unitLabel)
		{
			this.unitLabel = unitLabel;
		}
		public String getDescription()
		{
			return this.description;
		}
		public void setUnitPrice(double unitPrice) {
			this.unitPrice = unitPrice;
		}
		public double getPrice()
		{
			return this.price;
		}
		public void setQuantity(double quantity)
		{
			this.quantity = quantity;
		}
		public double getUnitPrice() {
			return unitPrice;
		}

		public void setDiscount(double discount)
		{
			this.discount = discount;
		}
		public double getQuantity()
		{
			return this.quantity;
		}
		public void setUnitTax(double unitTax)
		{
			this.unitTax = unitTax;
		}
		
		public double getDiscount()
		{
			return this.discount;
		}
		public void setVat(double vat)
		{
			this.vat = vat;
		}
		public double getUnitTax()
		{
			return this.unitTax;
		}
		public void setCsdTax(double tax1)
		{
			this.csdTax = tax1;
		}
		
		public double getVat()
		{
			return this.vat;
		}
		public int getSeq()
		{
			return this.seq;
		}
		public double getCsdTax()
		{
			return this.csdTax;
		}
		public String getUnitLabel()
		{
			return this.unitLabel;
		}
    }
	
	
}
