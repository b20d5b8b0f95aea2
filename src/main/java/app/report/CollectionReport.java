/*
 * Builds a plain-text collection receipt as one string, with CRLF line breaks, from a header map,
 * invoice rows keyed by document number and payment rows keyed by integer. buildCollectionReport
 * runs appendCollectionHeader and then appendCollectionDetails on one StringBuilder. Each of the
 * three methods catches and logs its own exceptions, so a failure keeps the text written before it
 * and drops the rest. The header reads customer and location details from the static CustomerData
 * and LocationConfig stores. The details section prints an invoice table, a payment table and a
 * pending balance worked out from both.
 */
package app.report;

import android.content.Context;

import app.data.CustomerData;
import app.data.LocationConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class CollectionReport {

    /**
     * Row separator for every line; CRLF is written whatever the platform's own separator is.
     */
    public String newLine = "\r\n";

	public String buildCollectionReport(Context context, String reportName, HashMap<Integer,
			HashMap<String, String>> paymentRows, HashMap<String, HashMap<String,
			String>> invoiceRows, HashMap<String, String> h) {

		StringBuilder r = new StringBuilder();

		try {
			// Header and details share one builder, and the blank line between them separates the
			// receipt number block from the opening balance.
			r = appendCollectionHeader(r, h);
			r.append(newLine);
			r = appendCollectionDetails(r, paymentRows, invoiceRows);

		} catch (Exception e) {
			// When something fails, the partial text already in r is still returned.
			FileLogger.logException("generateCollectionReport", e, CollectionReport.class.getSimpleName());
		}
		return r.toString();
	}

	public final StringBuilder appendCollectionHeader(StringBuilder r, HashMap<String, String> h) {
		try {
			String externCustomerCode = CustomerData.getExternCustomerCode();
			String customerName = CustomerData.getCustomerName();
			String transDate = "";


			final String PADDING_CHAR = "-";

			// TransactionDateTime is reformatted to day/month/year with 24-hour time, and the
			// formatter uses an English locale rather than the device default.
			transDate = AppUtils.formatSimpleDate(h.get("TransactionDateTime"),
					new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en")));
			String documentPrefix = h.get("DocumentPrefix");
			// Example: prefix "INV" and number 12 print as RECEIPT NO: INV-12.
			int documentNumber = AppUtils.parseIntSafe(h.get("DocumentNumber"));

			r.append(newLine + AppUtils.repeatString(" ", 15) + LocationConfig.getLocationName() + newLine + newLine
					+ AppUtils.padString("RECEIPT", 40, 'R') + newLine + AppUtils.repeatString(PADDING_CHAR, 8) + newLine + newLine
					+ AppUtils.padString("RECEIPT NO: " + documentPrefix + "-" + documentNumber, 40, 'R')
					+ newLine);

			r.append(AppUtils.padString("DATE: ", 12, 'R') + AppUtils.padString(transDate, 38, 'R') + newLine);
			r.append(AppUtils.padString("CUSTOMER: ", 10, 'R') + AppUtils.padString(externCustomerCode + " - "
					+ customerName, 70, 'R') + newLine);


		} catch (Exception e) {
			FileLogger.logException("generateCollectionHeader", e, CollectionReport.class.getSimpleName());
		}

		return r;
	}

	public final StringBuilder appendCollectionDetails(StringBuilder r, HashMap<Integer, HashMap<String,
			String>> paymentRows, HashMap<String, HashMap<String, String>> invoiceRows) {
		try {

			DecimalFormat df = new DecimalFormat("0.00");
			double balanceAmount = 0;

			// Only the label is written here. Its amount is appended after the invoice loop,
			// because balanceAmount is summed from the invoice rows.
			r.append(AppUtils.padString("Opening Balance: ", 16, 'R'));

			// The invoice table goes into its own builder so it can be placed after the opening
			// balance value, which is known only once every invoice has been read.
			StringBuilder b = new StringBuilder();
			b.append(AppUtils.padString("Invoice No.", 17, 'R') + AppUtils.padString("Dated", 15, 'R')
					+ AppUtils.padString("PaidAmount", 15, 'L') + newLine);
			b.append(AppUtils.repeatString("-", 50) + newLine);

			// HashMap keys come back in no defined order, so invoice rows are not printed in
			// insertion or numeric order.
			Iterator<String> i = invoiceRows.keySet().iterator();

			String accountLabel = "";
			String comment = "";
			double invoiceAmountUnpaid = 0;

			while (i.hasNext()) {

			    String key = i.next();

				HashMap<String, String> h = invoiceRows.get(key);
				String documentNumber;

				comment = comment + " " + h.get("Comment");

				if (accountLabel.equalsIgnoreCase("null") || accountLabel.contains("null") || accountLabel.length() == 0)
					accountLabel = "On-Account";

				// A key of "0" prints with a blank document number column. Any other key is
				// printed as the document number.
				if (key.equals("0")) {
					documentNumber = "";
				} else {
					documentNumber = key;
				}

				double paidAmount = (AppUtils.parseDoubleSafe(h.get("PaidAmount")));
				double alreadyPaid = AppUtils.parseDoubleSafe(h.get("AlreadyPaid"));
				// The PaidAmount column shows this difference, not the raw PaidAmount. Example:
				// PaidAmount 100 and AlreadyPaid 30 print 70.00.
				double balanceUnpaid = (paidAmount - alreadyPaid);
				String date = (AppUtils.formatSimpleDate(h.get("InvoiceDate"),
						new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));

				b.append(AppUtils.padString(documentNumber, 18, 'R') + AppUtils.padString(date, 10, 'L')
						+ AppUtils.padString(df.format(balanceUnpaid), 17, 'L') + newLine);


				// Running sum of the same per-row difference. It is printed later as Total Amount
				// Paid.
				invoiceAmountUnpaid = invoiceAmountUnpaid + paidAmount - alreadyPaid;
				double invoiceAmount = AppUtils.parseDoubleSafe(h.get("TotalInvoiceAmount"));
				double closingBalance = (AppUtils.parseDoubleSafe(h.get("BalanceAmount")));
				// The opening balance adds each row's difference to its BalanceAmount. Example: 70
				// plus a BalanceAmount of 100 adds 170.
				balanceAmount += balanceUnpaid + closingBalance;
			}

			r.append(AppUtils.padString(df.format(balanceAmount), 11, 'L') + newLine + newLine);

			r.append(b);
			r.append(newLine + AppUtils.repeatString("-", 51) + newLine);
			r.append(AppUtils.padString("Total Amount Paid", 20, 'R') + AppUtils.repeatString(" ", 17)
					+ AppUtils.padString(df.format(invoiceAmountUnpaid), 7, 'L') + newLine);

			r.append(AppUtils.repeatString("=", 51) + newLine + newLine);
			r.append(AppUtils.padString("Mode", 8, 'R') + AppUtils.padString("Chq No", 8, 'R')
					+ AppUtils.padString("Chq Dt", 8, 'L') + AppUtils.padString("Amount", 12, 'L')
					+ AppUtils.padString("Bank", 8, 'L') + newLine);

			r.append(AppUtils.repeatString("-", 51) + newLine);

			// Payment rows also come from a HashMap, so they print in no defined order.
			Iterator<Integer> j = paymentRows.keySet().iterator();
			double amountPaid = 0;
			double totalAmountPaid = 0;

			while (j.hasNext()) {
				HashMap<String, String> h = paymentRows.get(j.next());

				//For CASH RECEIPT
				String type = "";
				// Only TypeCode 1, and TypeCode 2 with indicator C or P, are printed. Any other
				// row prints nothing and adds nothing to totalAmountPaid.
				if (AppUtils.parseIntSafe(h.get("TypeCode")) == 1) {

					type = "CASH";
					// Double.valueOf throws on a missing or non-numeric Amount. The catch below
					// then ends the section, so later rows and the footer are not written.
					amountPaid = Double.valueOf(h.get("Amount"));

					r.append(AppUtils.padString(type, 10, 'R') + AppUtils.repeatString(" ", 11)
							+ AppUtils.padString(df.format(amountPaid), 14, 'L') + newLine);
					totalAmountPaid += amountPaid;
				}

				//For Current Cheque
				if (AppUtils.parseIntSafe(h.get("TypeCode")) == 2 && h.get("PaymentIndicator").equals("C")) {
					// Current cheques show the cheque date with its time, while postdated cheques
					// below show the date only. Both layouts are otherwise the same.
					type = "CUR CHQ";
					String chequeNumber = h.get("CheckNumber");
					String bank = h.get("BankDetails");
					String date = (AppUtils.formatSimpleDate(h.get("CheckDate"),
							new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en"))));
					amountPaid = Double.valueOf(h.get("Amount"));

					r.append(AppUtils.padString(type, 8, 'R') + AppUtils.padString(chequeNumber, 10, 'R')
							+ AppUtils.padString(date, 9, 'R') + AppUtils.padString(df.format(amountPaid), 8, 'L')
							+ AppUtils.repeatString(" ", 4) + AppUtils.padString(bank, 20, 'R') + newLine);
					totalAmountPaid += amountPaid;
				}

				//For Postdated Cheque
				if (AppUtils.parseIntSafe(h.get("TypeCode")) == 2 && h.get("PaymentIndicator").equals("P")) {
					type = "PD CHQ";
					String chequeNumber = h.get("CheckNumber");
					String bank = h.get("BankDetails");
					String date = (AppUtils.formatSimpleDate(h.get("CheckDate"),
							new SimpleDateFormat("dd/MM/yyyy", new Locale("en"))));
					amountPaid = Double.valueOf(h.get("Amount"));

					r.append(AppUtils.padString(type, 8, 'R') + AppUtils.padString(chequeNumber, 10, 'R')
							+ AppUtils.padString(date, 9, 'R') + AppUtils.padString(df.format(amountPaid), 8, 'L')
							+ AppUtils.repeatString(" ", 4) + AppUtils.padString(bank, 20, 'R') + newLine);
					totalAmountPaid += amountPaid;
				}

			}

			r.append(AppUtils.repeatString("-", 51) + newLine + newLine + newLine);
			// Pending balance is the opening balance minus every printed payment. Example: an
			// opening balance of 170 and one cash payment of 50 print 120.00.
			r.append(AppUtils.padString("Pending Balance  :", 20, 'R')
					+ AppUtils.padString(df.format(balanceAmount - totalAmountPaid), 20, 'R') + newLine
					+ newLine);

			// Two captioned underscore lines are left blank for signatures, followed by padding
			// lines.
			r.append(AppUtils.padString("CUSTOMER :", 14, 'R') + AppUtils.repeatString("_", 25) + newLine + newLine + newLine
					+ AppUtils.padString("SALESMAN :", 14, 'R') + AppUtils.repeatString("_", 25) + newLine + newLine + newLine + newLine);
			r.append(AppUtils.repeatString(" ", 80) + newLine + newLine + newLine);

		} catch (Exception e) {
			FileLogger.logException("generateCollectionDetails", e, CollectionReport.class.getSimpleName());
		}
		return r;
	}

}
