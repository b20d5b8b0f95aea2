/*
 * Builds the text of a Thai-language delivery order printout as one string, with CRLF line breaks,
 * from a list of LineItem rows and an order header map. buildOrderReport switches the app locale
 * to the location's tag when it differs from AppConfig.language, writes the header and then the
 * item table and footer, and restores the previous language in a finally block. The public fields
 * are state shared between the steps. appendOrderHeader loads totalTaxes, balanceDue and
 * netOffAmount and zeroes the type subtotals. buildItemDetails reads those fields for its summary
 * lines and writes its running totals back into the fields, so the header must be built before the
 * details on the same instance.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.ThaiAmountFormatter;

import java.util.ArrayList;
import java.util.Map;

public class OrderReport4 extends ReceiptBase {

    /**
     * Set by buildOrderReport and read by the division lookup and ThaiAmountFormatter; it is null
     * until a report has been started.
     */
    public Context context = null;
    public String newLine = "\r\n";
    public String itemCode3,itemName;
	/**
	 * Values from the most recently processed line item, plus totals that appendOrderHeader and
	 * buildItemDetails fill in.
	 */
	public double quantity3,unitPrice3,lineTotal,taxType23,taxType1,subtotalType1,subtotalType23,oldPrice;
	public double totalQuantity3,grandTotal,openingLineTotal,difference23,taxRate,differenceType1,openingGrandTotal,totalTaxes,balanceDue,netOffAmount;
	public int itemType;

	/**
	 * Appends the item table from buildItemDetails, then a fixed footer with three checkbox
	 * labels, two signature lines with captions under them and trailing blank padding.
	 */
	private StringBuilder appendOrderDetails2(StringBuilder reportContent,
											  ArrayList<LineItem> orderList, Map<String, String> orderHeader) {
		try {
			String itemDetails = "";
			String totals = "";

			itemDetails = buildItemDetails(orderList);
			reportContent.append(itemDetails);

			double balanceOutStanding = AppUtils.parseDoubleSafe(orderHeader.get("NetOffAmount"));
			balanceOutStanding=AppUtils.roundDecimal(balanceOutStanding,2);
			double balanceAmount = AppUtils.parseDoubleSafe(orderHeader.get("BalanceDueAmount"));

			if (balanceAmount < 0) {
				balanceOutStanding = balanceOutStanding * -1;
			}

			double totalOutStanding = balanceAmount + balanceOutStanding;
			totalOutStanding=AppUtils.roundDecimal(totalOutStanding,2);
			double closingBalance = totalOutStanding - balanceOutStanding;
			closingBalance=AppUtils.roundDecimal(closingBalance,2);

			totals = ""
					+  newLine + newLine
					+ "[ ] \u0e40\u0e07\u0e34\u0e19\u0e2a\u0e14" +AppUtils.buildSpaces(17) +  "[ ] \u0e40\u0e07\u0e34\u0e19\u0e40\u0e0a\u0e37\u0e48\u0e2d" +AppUtils.buildSpaces(17)+ "[ ] \u0e1a\u0e31\u0e15\u0e23\u0e40\u0e04\u0e23\u0e14\u0e34\u0e15"+ newLine +newLine+newLine
					+ AppUtils.repeatString("_", 25) + AppUtils.repeatString(" ", 4)
					+ AppUtils.repeatString("_", 25)+ newLine+newLine
					+ AppUtils.padString("\u0e1c\u0e39\u0e49\u0e23\u0e31\u0e1a\u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32",46, 'R')
					+ AppUtils.padString("\u0e1e\u0e19\u0e31\u0e01\u0e07\u0e32\u0e19\u0e02\u0e32\u0e22/\u0e1c\u0e39\u0e49\u0e23\u0e31\u0e1a\u0e40\u0e07\u0e34\u0e19",23, 'R')
					+ newLine+newLine
					+ AppUtils.repeatString(" ", 82)+newLine+newLine+newLine+newLine;

			reportContent.append(totals);

		} catch (Exception e) {
			FileLogger.logException("generateOrderDetails", e, OrderReport4.class.getSimpleName());
		}

		return reportContent;
	}

	/**
	 * The locale is switched only when it differs, but it is restored in every case, including
	 * after an exception.
	 */
	public String buildOrderReport(Context context, ArrayList<LineItem> orderList, Map<String, String> orderHeader) {
		StringBuilder reportContent = null;
		String previousLanguage = AppConfig.language;

		try {
			this.context = context;
			if (!previousLanguage.equalsIgnoreCase(LocationConfig.getLocaleTag()))
				AppUtils.setAppLocale(this.context, LocationConfig.getLocaleTag());
			reportContent = new StringBuilder();
			// The header has to run first, because it sets the tax, balance and net-off fields and
			// zeroes the subtotals that the details step reads.
			reportContent = appendOrderHeader(reportContent, orderHeader);
			reportContent = appendOrderDetails2(reportContent, orderList, orderHeader);
		} catch (Exception e) {
			FileLogger.logException("generateOrderReport", e, getClass().getSimpleName());
		}
		finally {
			// Runs even after a failure, so the app is back on AppConfig.language after every
			// call.
			AppUtils.setAppLocale(this.context, previousLanguage);
		}

		return reportContent.toString();
	}

	/**
	 * Returns an empty string for an empty list, because the separator, summary and
	 * amount-in-words block is written only on the last iteration.
	 */
	public final String buildItemDetails(ArrayList<LineItem> orderList) {

		String buildItemDetails = null;
		double unitPriceLocal=0;

		try {
			// Only the quantity and grand totals are reset per call. The header values used in the
			// summary come from the fields set by appendOrderHeader.
			totalQuantity3 = 0;
			grandTotal = 0;
			buildItemDetails = "";
			boolean isFirstItem = false;

			for (int i = 0; i < orderList.size(); i++) {
				LineItem lineItem = orderList.get(i);
				itemType = lineItem.getItemType();
				itemCode3 = lineItem.getItemCode();
				itemName = lineItem.getItemName();
				quantity3 = AppUtils.roundDecimal(lineItem.getQuantity(),3);
				// A # in the invoice number prints as /, so INV#12 becomes INV/12.
				String itemInvoiceNo = lineItem.getInvoiceNo().replace("#", "/");
				lineItem.getInvoiceLineNo();

				// Free goods carry no price
				if(lineItem.getZaldaLixFlag()==1){
					// unitPriceLocal stays at the 0 set at the end of the previous iteration, so a
					// free item gets a unit price and an item amount of 0.
					oldPrice=0;
				}else{
					oldPrice=lineItem.getOldPrice();
					unitPriceLocal=AppUtils.roundDecimal(lineItem.getUnitPrice(),2);
				}

				unitPrice3 = unitPriceLocal;
				// Multiplies by the unrounded quantity, so 11.00 times 2.5 gives 27.50 whatever
				// the printed quantity shows.
				double itemAmount = AppUtils.roundDecimal(unitPrice3 * lineItem.getQuantity(),2);
				taxRate = lineItem.getTaxRate();
				lineTotal = lineItem.getLineTotal();

				totalQuantity3 = totalQuantity3 +quantity3;
				grandTotal = grandTotal + lineTotal;

				if (itemType == 1) {
					// openingGrandTotal and openingLineTotal keep the running grandTotal as it
					// stood at the last item of type 1, or of type 2 or 3. They are not per-type
					// sums.
					openingGrandTotal = grandTotal;
					// Tax is accumulated as quantity times rate. Example: quantity 2 at rate 0.7
					// adds 1.4.
					taxType1 = taxType1+ (quantity3*taxRate);
				}

				if ((itemType == 2 | itemType == 3) ) {
					openingLineTotal = grandTotal;
					taxType23 =  taxType23 + (quantity3*taxRate);
				}

				if (!isFirstItem)
					isFirstItem = true;

				// Each item takes two lines: code and name first, then price difference, invoice
				// number, amount and line total.
				buildItemDetails = buildItemDetails
						+ (AppUtils.padString(itemCode3, 12, 'R'))+
						AppUtils.buildSpaces(2) +  (AppUtils.padString(itemName, 32, 'R'))
						+ newLine;

				// Old price minus unit price, passed to truncateToPrecision with 2 places.
				// Example: 12.50 minus 11.00 prints 1.50, and a free item prints the difference of
				// two zeros.
				buildItemDetails=buildItemDetails+AppUtils.padString(AppUtils.truncateToPrecision(oldPrice-unitPrice3, 2), 17, 'R');


				// Free items show a fixed text label in the amount column instead of a number.
				if(lineItem.getZaldaLixFlag()==1){
					buildItemDetails = buildItemDetails + AppUtils.buildSpaces(2)
							+ (AppUtils.padString(itemInvoiceNo, 18, 'R')) + AppUtils.buildSpaces(2)
							+ (AppUtils.padString("\u0e41\u0e16\u0e21\u0e1f\u0e23\u0e35", 25, 'R'));
				}else{
					buildItemDetails = buildItemDetails + AppUtils.buildSpaces(2)
							+ (AppUtils.padString(itemInvoiceNo, 18, 'R')) + AppUtils.buildSpaces(2)
							+ (AppUtils.padString(String.valueOf(AppUtils.roundDecimal(itemAmount, AppStartup.getDecimalPlaces())),26, 'R'));
				}

				buildItemDetails = buildItemDetails + AppUtils.buildSpaces(2)
						+ (AppUtils.padString(String.valueOf(AppUtils.roundDecimal(lineTotal, AppStartup.getDecimalPlaces())), 14, 'L'))+ newLine;


				// The summary is written once, after the last item's rows.
				if (i == (orderList.size() - 1)) {
					String dataLine = "-";
					int lenghth = 82;
					buildItemDetails = buildItemDetails + AppUtils.repeatString(dataLine, lenghth) + newLine;

					// Totals row: the summed quantity to three places and grandTotal to two
					// places.
					buildItemDetails = buildItemDetails
							+ (AppUtils.padString("\u0e21\u0e39\u0e25\u0e04\u0e48\u0e32", 16, 'R'))
							+ (AppUtils.padString(String.valueOf(AppUtils.roundDecimal(totalQuantity3,3)), 7, 'L'))
							+ AppUtils.repeatString(" ",38)+
							(AppUtils.padString(String.valueOf(AppUtils.roundDecimal(grandTotal,2)), 21, 'L'))
							+ newLine;

					// netOffAmount, totalTaxes and balanceDue below come from the order header
					// fields, not from the items.
					buildItemDetails = buildItemDetails
							+ (AppUtils.padString("\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e15\u0e32\u0e21\u0e1b\u0e23\u0e34\u0e21\u0e32\u0e13",36, 'R'))
							+ AppUtils.repeatString(" ",18)
							+ (AppUtils.padString(String.valueOf(AppUtils.roundDecimal(netOffAmount,2)), 20, 'L'))
							+ newLine;

					buildItemDetails = buildItemDetails
							+ (AppUtils.padString("\u0e20\u0e32\u0e29\u0e35\u0e21\u0e39\u0e25\u0e04\u0e48\u0e32\u0e40\u0e1e\u0e34\u0e48\u0e21",26, 'R'))
							+ AppUtils.repeatString(" ",35)
							+ (AppUtils.padString(String.valueOf(AppUtils.roundDecimal(totalTaxes,AppStartup.getDecimalPlaces())), 20, 'L'))
							+ newLine;

					buildItemDetails = buildItemDetails
							+ (AppUtils.padString("\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14(\u0e23\u0e27\u0e21\u0e20\u0e32\u0e29\u0e35\u0e21\u0e39\u0e25\u0e04\u0e48\u0e32\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e41\u0e25\u0e49\u0e27)",50, 'R'))
							+ (AppUtils.padString(String.valueOf(AppUtils.roundDecimal(balanceDue,AppStartup.getDecimalPlaces())), 20, 'L'))
							+ newLine;

					buildItemDetails = buildItemDetails + AppUtils.repeatString(dataLine, lenghth) + newLine;

					// Adds the amount in words for balanceDue, rounded as on the line above. The
					// formatter is built from the context field.
					buildItemDetails = buildItemDetails + (new ThaiAmountFormatter(context))
							.formatThaiAmount(AppUtils.roundDecimal(balanceDue,AppStartup.getDecimalPlaces()), false);
				}

				// Reset so that a following free item does not inherit this item's price.
				unitPriceLocal = 0;
			}

			// Stored in fields after the table is built. Because appendOrderHeader zeroes both
			// subtotals, these equal the opening totals rounded to two places.
			difference23 = openingLineTotal-subtotalType23;
			difference23 = AppUtils.roundDecimal(difference23,2);
			differenceType1 = openingGrandTotal-subtotalType1;
			differenceType1 = AppUtils.roundDecimal(differenceType1,2);


		} catch (Exception e) {
			// When something fails, the text built so far is returned.
			FileLogger.logException("generateItemTrnDetails", e, OrderReport4.class.getSimpleName());
		}

		return buildItemDetails;
	}

	/**
	 * Loads the header totals into fields, then writes the title, the location lines, the order
	 * number and date, the route, the customer block and two column heading rows between dashed
	 * rules 82 characters wide.
	 */
	public final StringBuilder appendOrderHeader(StringBuilder reportContent, Map<String, String> orderHeader) {

		try {
			String transDate = "";

			String externCustomerCode = CustomerData.getExternCustomerCode();
			String customerName = CustomerData.getCustomerName();
			String documentPrefix = "";
			int documentNumber = 0;
			String departmentDescription = "";
			int paymentType = 0;
			String orderDeliveryDate = "";
			String orderDeliveryRoute = "";
			String dsdNumber = "";
			// Uses the same safe parser as the details code, so a missing or non-numeric value
			// does not stop the header from printing.
			totalTaxes = AppUtils.parseDoubleSafe(orderHeader.get("TotalTaxes"));
			balanceDue = AppUtils.parseDoubleSafe(orderHeader.get("BalanceDueAmount"));
			netOffAmount = AppUtils.parseDoubleSafe(orderHeader.get("NetOffAmount"));

			final String PADDING_CHAR = "-";

			int lineLength = 82;


			documentPrefix = orderHeader.get("DocumentPrefix");
			documentNumber = AppUtils.parseIntSafe(orderHeader.get("DocumentNumber"));

			// Zeroed here, before buildItemDetails runs, because the difference fields subtract
			// these values.
			subtotalType1 = 0;
			subtotalType23 = 0;

			// Both dates come from the current clock, not from the order header.
			transDate = AppUtils.formatCurrentDate("dd-MMM-yy h:mm:ss a");

			String documentDate = AppUtils.formatCurrentDate("dd-MMM-yy");

			// Needs the context field, which buildOrderReport sets before calling this method.
			departmentDescription = DbCommon.getDivisionDescription(context,
					AppUtils.parseIntSafe(orderHeader.get("DivisionID")));

			paymentType = AppUtils.parseIntSafe(orderHeader.get("PaymentType"));
			orderDeliveryDate = orderHeader.get("OrderDeliveryDate");
			orderDeliveryRoute = orderHeader.get("OrderDeliveryRoute");
			dsdNumber = orderHeader.get("DSDNumber");

			reportContent.append((AppUtils.padString("\u0e43\u0e1a\u0e2a\u0e48\u0e07\u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32", 43, 'R'))
					+ (AppUtils.padString(transDate, 30, 'L')) + newLine);

			reportContent.append((AppUtils.padString(LocationConfig.getLocationName(),50, 'R'))
					+ newLine);

			String locationPhone = LocationConfig.getPhone();
			String locationAddress = LocationConfig.getAddress();
			String locationCity = LocationConfig.getCity();
			String locationState = LocationConfig.getState();

			// Each location line is written only when it is non-empty, so missing parts leave no
			// blank rows.
			if(!locationPhone.equals("")) {
				reportContent.append((AppUtils.padString(locationPhone, 50, 'R'))
						+ newLine);
			}

			if(!locationAddress.equals("")) {
				reportContent.append((AppUtils.padString(locationAddress, 50, 'R'))
						+ newLine);
			}

			if(!locationCity.equals("")) {
				reportContent.append((AppUtils.padString(locationCity, 50, 'R'))
						+ newLine);
			}

			if(!locationState.equals("")) {
				reportContent.append((AppUtils.padString(locationState, 50, 'R'))
						+ newLine);
			}

			reportContent.append(newLine);

			// The order number is CI followed directly by the prefix and number. Example: prefix A
			// and number 45 print CIA45.
			reportContent.append((AppUtils.padString("\u0e40\u0e25\u0e02\u0e17\u0e35\u0e48\u0e43\u0e1a\u0e2a\u0e31\u0e48\u0e07",16, 'R'))
					+ (AppUtils.padString("CI" + documentPrefix + documentNumber, 36, 'R')));

			reportContent.append((AppUtils.padString(documentDate, 12, 'L'))+newLine);

			reportContent.append((AppUtils.padString("\u0e2a\u0e32\u0e22\u0e27\u0e34\u0e48\u0e07",10, 'R'))
					+ (AppUtils.padString(RouteSettings.getRouteName(),22, 'R'))+newLine);

			reportContent.append((AppUtils.padString("\u0e23\u0e2b\u0e31\u0e2a\u0e23\u0e49\u0e32\u0e19\u0e04\u0e49\u0e32",15, 'R'))
					+ (AppUtils.padString(externCustomerCode,15, 'R'))
					+ (AppUtils.padString(customerName,22, 'R'))
					+ newLine);

			String addressDetails1 = CustomerData.getAddressLine1();
			String addressDetails2 = CustomerData.getAddressLine2();
			String addressDetails3 = CustomerData.getAddressLine3();
			String telephoneNo = CustomerData.getTelephoneNo();

			if(!addressDetails1.equals(""))
				reportContent.append((AppUtils.padString(addressDetails1,55, 'R'))+newLine);
			if(!addressDetails2.equals(""))
				reportContent.append((AppUtils.padString(addressDetails2,55, 'R'))+newLine);
			if(!addressDetails3.equals(""))
				reportContent.append((AppUtils.padString(addressDetails3,55, 'R'))+newLine);
			if(!telephoneNo.equals(""))
				reportContent.append((AppUtils.padString(CustomerData.getTelephoneNo(),55, 'R')));

			// Ends the telephone line, which has no line break of its own. When there is no
			// telephone, this adds a blank line instead.
			reportContent.append(newLine);
			reportContent.append((AppUtils.repeatString(PADDING_CHAR, lineLength))+newLine);

			// These two heading rows follow the two-line layout of each item in buildItemDetails.
			reportContent.append((AppUtils.padString("\u0e23\u0e2b\u0e31\u0e2a\u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32",12, 'R'))
					+ (AppUtils.buildSpaces(2))
					+ (AppUtils.padString("\u0e23\u0e32\u0e22\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14",38, 'R'))+newLine);
			reportContent.append((AppUtils.padString("\u0e23\u0e32\u0e04\u0e32\u0e15\u0e48\u0e2d\u0e0a\u0e34\u0e49\u0e19",14, 'R'))
					+ (AppUtils.buildSpaces(2))
					+ (AppUtils.padString("\u0e1b\u0e23\u0e34\u0e21\u0e32\u0e13",14, 'R'))
					+ (AppUtils.buildSpaces(2))
					+ (AppUtils.padString("\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e23\u0e27\u0e21",13, 'R'))
					+ (AppUtils.buildSpaces(2))
					+ (AppUtils.padString("\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e07\u0e34\u0e19",20, 'L'))+newLine);


			reportContent.append((AppUtils.repeatString(PADDING_CHAR, lineLength))+newLine);

		} catch (Exception e) {
			FileLogger.logException("generateOrderHeader", e, OrderReport4.class.getSimpleName());
		}

		return reportContent;
	}
}
