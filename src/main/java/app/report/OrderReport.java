/*
 * Builds the plain-text print layout of an order or invoice in fixed-width columns, with lines
 * joined by CRLF. generateOrderReport is the entry point: it picks widths for the language and
 * writes the title, then calls generateOrderHeader and generateOrderDetails, which calls
 * generateItemTrnDetails for the item rows. The methods share state through the public fields.
 * Each method resets padding before laying out its columns. The header zeroes the invoice and
 * return discounts that the item totals then subtract, so it must run before the items. A failure
 * in the item or footer part turns the whole report into an empty string.
 */
package app.report;

import android.content.Context;

import app.data.CustomerData;
import app.data.DivisionData;
import app.data.LanguageSettings;
import app.data.RouteControlDao;
import app.data.RouteData;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * This class builds the printable text of an order or invoice.
 * 
 */
public class OrderReport extends BaseReport {
	/**
	 * itemCode through lineTotal hold the item being laid out and are overwritten on each loop
	 * pass. The totals below are filled by generateItemTrnDetails. salesValue and returnValue are
	 * only ever added to, so they carry over between reports built with one instance.
	 */
	public String itemCode;
	public String itemDescription;
	public double quantity;
	public double unitPrice;
	public double basePrice;
	public double discount;
	public double lineTotal;
	public double totalQuantity;
	public double grandTotal;
	/**
	 * Added to grandTotal after the last item, only when above zero.
	 */
	public double additionalCharge;
	/**
	 * Subtracted from grandTotal in the printed TOTAL row and from salesTotal for netSalesTotal;
	 * generateOrderHeader sets it to 0.
	 */
	public double invoiceDiscount;
	public double returnDiscount;
	public double salesTotal;
	public double returnTotal;
	public double netReturnTotal;
	public double netSalesTotal;
	public double returnValue;
	public double salesValue;
	// extra column width used when printing in Arabic
	public int padding;
	/**
	 * Type of the current item: 1 counts toward sales, 2 and 3 toward returns.
	 */
	public int transactionType;
	public Context context = null;
	public String newLine = "\r\n";
	/**
	 * Length of the dashed rules; generateOrderReport raises it to 57 for Arabic.
	 */
	public int lineWidth = 55;
	public boolean isArabic = false;

	/**
	 * Appends the item table, a closing rule, the division footer and two rows of signature
	 * blanks, then returns the same builder. Failures are logged and rethrown as RuntimeException,
	 * which generateOrderReport turns into an empty report.
	 */
	private StringBuilder generateOrderDetails(StringBuilder builder, ArrayList<BaseReport.ReportItem> items,
			Map<String, String> orderMap) {
		try {
			builder.append(generateItemTrnDetails(items));
			double netOffAmount = AppUtils.roundDecimal(AppUtils.parseDoubleSafe(orderMap.get("NetOffAmount")), 2);
			if (AppUtils.parseDoubleSafe(orderMap.get("BalanceDueAmount")) < 0.0) {
				netOffAmount *= -1.0;
			}
			AppUtils.roundDecimal(AppUtils.roundDecimal(AppUtils.parseDoubleSafe(orderMap.get("BalanceDueAmount")) + netOffAmount, 2)
					- netOffAmount, 2);
			builder.append(AppUtils.repeatText("-", lineWidth) + newLine);
			builder.append(newLine);
			if (isArabic) {
				padding = 1;
			} else {
				padding = 0;
			}
			builder.append(DivisionData.getPrintFooter(context) + newLine + newLine);
			// Each signature row is a 12-wide label, a blank, two spaces, a 9-wide label and a
			// second blank: 12+16+2+9+16 = 55 characters, the default lineWidth. In Arabic each
			// blank gains one underscore.
			builder.append(AppUtils.padText("Accountant:", 12, 'R') + AppUtils.repeatText("_", padding + 16)
					+ AppUtils.repeatText(" ", 2) + AppUtils.padText("Manager:", 9, 'R')
					+ AppUtils.repeatText("_", padding + 16) + newLine + newLine);
			builder.append(AppUtils.padText("Customer:", 12, 'R') + AppUtils.repeatText("_", padding + 16)
					+ AppUtils.repeatText(" ", 2) + AppUtils.padText("Stamps:", 9, 'R')
					+ AppUtils.repeatText("_", padding + 16) + newLine + newLine);
			// A line of spaces and four line breaks follow the signature block, before the tax
			// note that generateOrderReport adds.
			builder.append(AppUtils.repeatText(" ", lineWidth) + newLine + newLine + newLine + newLine);
		} catch (Exception e) {
			FileLogger.logException("generateOrderDetails", e, OrderReport.class.getSimpleName());
			throw new RuntimeException(e);
		}
		return builder;
	}

	/**
	 * Returns the full report text, or an empty string if anything throws, including the
	 * RuntimeException rethrown by generateOrderDetails. context goes into the field because
	 * generateOrderHeader and generateOrderDetails read it from there.
	 */
	public String generateOrderReport(Context context, ArrayList<BaseReport.ReportItem> items, Map<String, String> orderMap) {
		StringBuilder builder = null;
		try {
			if (LanguageSettings.getLanguage().equalsIgnoreCase("Arabic")) {
				isArabic = true;
				lineWidth = 57;
			}
			this.context = context;
			builder = new StringBuilder();
			padding = 0;
			if (isArabic) {
				padding = 1;
			}
			// Route type 4 gives the ORDER title and any other type gives INVOICE. The word sits
			// between two equal blocks of padding+20, so it is framed symmetrically.
			builder.append(RouteControlDao.getRouteType() == 4
					? AppUtils.padText(" ", padding + 20, 'R') + "ORDER" + AppUtils.padText(" ", padding + 20, 'R') + newLine + newLine
					: AppUtils.padText(" ", padding + 20, 'R') + "INVOICE" + AppUtils.padText(" ", padding + 20, 'R') + newLine + newLine);
			// The header must come first. It writes the column headings the item rows line up
			// under, and it zeroes invoiceDiscount and returnDiscount before the totals use them.
			generateOrderHeader(builder, orderMap);
			generateOrderDetails(builder, items, orderMap);
			builder.append(AppUtils.padText(" ", padding + 3, 'R') + "Note : Prices inclusive of tax" + newLine + newLine);
		} catch (Exception e) {
			FileLogger.logException("generateOrderReport", e, OrderReport.class.getSimpleName());
			builder = new StringBuilder();
		}
		return builder.toString();
	}

	/**
	 * Builds the item table as one string: two lines per item, then after the last item a rule and
	 * a TOTAL row. It also sets the sales, return and net totals in the fields. An empty list
	 * gives an empty string with no TOTAL row. totalQuantity and grandTotal are reset, but
	 * salesTotal and returnTotal keep their earlier values.
	 */
	public final String generateItemTrnDetails(ArrayList<BaseReport.ReportItem> items) {
		String details = null;
		try {
			if (isArabic) {
				padding = 2;
			} else {
				padding = 0;
			}
			double itemDiscount = 0.0;
			totalQuantity = 0.0;
			grandTotal = 0.0;
			details = "";
			double otherTypeTotal = 0.0;
			int index = 0;
			int lineStarted = 0;
			while (index < items.size()) {
				BaseReport.ReportItem item = items.get(index);
				transactionType = item.getTransactionType();
				itemCode = item.getItemCode();
				itemDescription = item.getItemDescription();
				quantity = AppUtils.roundDecimal(item.getQuantity(), 3);
				item.getUom();
				item.getTaxPercent();
				// Free goods print at price 0 and keep itemDiscount at 0, because it is reset at
				// the end of every pass.
				if (item.getFreeGoodFlag() == 1) {
					unitPrice = 0.0;
				} else {
					unitPrice = item.getUnitPrice();
					itemDiscount = AppUtils.roundDecimal(item.getDiscount(), 2);
				}
				discount = itemDiscount;
				// Uses the unrounded quantity: discount 0.5 on quantity 3 gives 1.5 in the
				// Discount column.
				double discountAmount = AppUtils.roundDecimal(discount * item.getQuantity(), 2);
				basePrice = item.getBasePrice();
				lineTotal = AppUtils.roundDecimal(item.getLineTotal(), 2);
				totalQuantity = AppUtils.roundDecimal(totalQuantity + quantity, 3);
				// grandTotal sums every line whatever its type. salesTotal and returnTotal
				// therefore take the running total at the last line of their type. For example, a
				// sale of 10 then a return of 4 leaves returnTotal at 14.
				grandTotal = AppUtils.roundDecimal(grandTotal + lineTotal, 2);
				if (transactionType == 5) {
					otherTypeTotal = AppUtils.roundDecimal(otherTypeTotal + lineTotal, 2);
				}
				if (transactionType == 1) {
					salesTotal = grandTotal;
					salesValue = AppUtils.roundDecimal(salesValue + quantity * basePrice, 2);
				}
				if ((transactionType == 2) | (transactionType == 3)) {
					returnTotal = grandTotal;
					returnValue = AppUtils.roundDecimal(returnValue + quantity * basePrice, 2);
				}
				if (lineStarted == 0) {
					lineStarted = 1;
				}
				int lineNo = index + 1;
				// Row columns are 4, 9+padding, 1, 4, 1, 8, 1, 7, 1 and 11 wide, the same widths
				// as the headings in generateOrderHeader, so both must change together.
				details = details + AppUtils.padText(Integer.toString(lineNo), 4, 'R')
						+ AppUtils.padText(itemCode, padding + 9, 'R') + AppUtils.spaces(1);
				StringBuilder builder;
				if (item.getFreeGoodFlag() == 1) {
					builder = new StringBuilder();
					builder.append(details);
					builder.append(AppUtils.padText(String.valueOf(quantity), 4, 'L'));
					builder.append(AppUtils.spaces(1));
					builder.append(AppUtils.padText("FOC", 8, 'L'));
				} else {
					builder = new StringBuilder();
					builder.append(details);
					builder.append(AppUtils.padText(String.valueOf(quantity), 4, 'L'));
					builder.append(AppUtils.spaces(1));
					builder.append(AppUtils.padText(String.valueOf(discountAmount), 8, 'L'));
				}
				details = builder.toString();
				// The U.Price column shows the net price: a unit price of 10 with a discount of
				// 0.5 prints 9.50.
				details = details + AppUtils.spaces(1) + AppUtils.padText(AppUtils.formatDecimal(unitPrice - discount, 2), 7, 'L')
						+ AppUtils.spaces(1) + AppUtils.padText(String.valueOf(lineTotal), 11, 'L') + newLine;
				details = details + AppUtils.spaces(4) + AppUtils.padText(itemDescription, padding + 51, 'R') + newLine;
				// Only after the last item: additionalCharge is added, then TOTAL prints
				// grandTotal less invoiceDiscount, so 120 and 5 print 115.0.
				if (index == items.size() - 1) {
					if (additionalCharge > 0.0) {
						grandTotal = AppUtils.roundDecimal(grandTotal + additionalCharge, 2);
					}
					if (isArabic) {
						padding = 2;
					} else {
						padding = 0;
					}
					details = details + AppUtils.repeatText("-", lineWidth) + newLine;
					details = details + AppUtils.repeatText(" ", padding + 6) + AppUtils.padText("TOTAL", 5, 'R')
							+ AppUtils.padText(String.valueOf(totalQuantity), 7, 'L') + AppUtils.repeatText(" ", 27)
							+ AppUtils.padText(String.valueOf(grandTotal - invoiceDiscount), 10, 'L') + newLine;
				}
				index = lineNo;
				itemDiscount = 0.0;
			}
			// Both nets subtract the discount fields that generateOrderHeader set to 0 earlier in
			// the same report.
			netReturnTotal = AppUtils.roundDecimal(returnTotal - returnDiscount, 2);
			netSalesTotal = AppUtils.roundDecimal(salesTotal - invoiceDiscount, 2);
		} catch (Exception e) {
			FileLogger.logException("generateItemTrnDetails", e, OrderReport.class.getSimpleName());
			throw new RuntimeException(e);
		}
		return details;
	}

	/**
	 * Appends the document number and print date, the bill-to and ship-to accounts, the customer
	 * name and address, the sales route and delivery date, the salesman, and the two-line column
	 * headings. Failures are only logged and the builder is returned as it stands, so a report can
	 * print with a partial header.
	 */
	public final StringBuilder generateOrderHeader(StringBuilder builder, Map<String, String> orderMap) {
		try {
			padding = 0;
			String customerCode = CustomerData.getCustomerCode();
			CustomerData.getCustomerName();
			String docPrefix = orderMap.get("DocumentPrefix");
			int docNumber = AppUtils.parseIntSafe(orderMap.get("DocumentNumber"));
			invoiceDiscount = 0.0;
			returnDiscount = 0.0;
			String printDate = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
			DivisionData.getDivisionName(context, AppUtils.parseIntSafe(orderMap.get("DivisionID")));
			AppUtils.parseIntSafe(orderMap.get("PaymentType"));
			// The delivery date arrives as ddMMyyyy and is printed as dd/MM/yyyy.
			String deliveryDate = AppUtils.convertDateFormat(orderMap.get("OrderDeliveryDate"), "ddMMyyyy", "dd/MM/yyyy");
			String deliveryRoute = orderMap.get("OrderDeliveryRoute");
			String dsdNumber = orderMap.get("DSDNumber");
			// Arabic adds 2 to the document-number and item-code widths; the other header fields
			// keep fixed widths.
			if (isArabic) {
				padding = 2;
			}
			builder.append(AppUtils.padText("ORDER NO:", 10, 'R') + AppUtils.padText(docPrefix + docNumber, padding + 20, 'R')
					+ AppUtils.padText("DATE: " + printDate, 25, 'R') + newLine);
			builder.append(AppUtils.repeatText("-", lineWidth) + newLine);
			builder.append(AppUtils.padText("Bill to Acc#: ", 14, 'R') + AppUtils.padText(CustomerData.getBillToCode(), 14, 'R'));
			builder.append(AppUtils.padText("Ship to Acc#: " + customerCode, 28, 'L') + newLine);
			builder.append(AppUtils.padText("CUSTOMER : ", 10, 'R') + AppUtils.padText(CustomerData.getCustomerName(), 45, 'R') + newLine);
			builder.append(AppUtils.padText("ADDRESS : ", 10, 'R') + AppUtils.padText(CustomerData.getAddress1(), 45, 'R') + newLine);
			builder.append(AppUtils.padText(CustomerData.getAddress2() + CustomerData.getAddress3(), 55, 'R') + newLine
					+ AppUtils.repeatText("-", lineWidth) + newLine);
			builder.append(AppUtils.padText("Sales Route:", 13, 'R') + AppUtils.padText(RouteData.getSalesRouteCode(), 15, 'R')
					+ AppUtils.padText("Del Date: " + deliveryDate, 27, 'L') + newLine);
			builder.append(AppUtils.padText("SALESMAN ID: ", 13, 'R') + AppUtils.padText(SalesmanRepository.getSalesmanId(), 13, 'R')
					+ AppUtils.spaces(2));
			builder.append(AppUtils.padText("Name: " + SalesmanRepository.getLocalizedSalesmanName(), 27, 'L') + newLine);
			builder.append(AppUtils.repeatText("-", lineWidth) + newLine);
			builder.append(AppUtils.padText("#", 4, 'R') + AppUtils.padText("Item Code", padding + 9, 'R') + AppUtils.spaces(1)
					+ AppUtils.padText("QTY", 4, 'L') + AppUtils.spaces(1) + AppUtils.padText("Discount", 8, 'L')
					+ AppUtils.spaces(1) + AppUtils.padText("U.Price", 7, 'L') + AppUtils.spaces(1)
					+ AppUtils.padText("Total", 11, 'L') + newLine + AppUtils.spaces(4)
					+ AppUtils.padText("Item Description", padding + 51, 'R') + newLine);
			builder.append(AppUtils.repeatText("-", lineWidth) + newLine);
		} catch (Exception e) {
			FileLogger.logException("generateOrderHeader", e, OrderReport.class.getSimpleName());
		}
		return builder;
	}
}
