/*
 * Builds a plain-text customer balance statement as one string: a heading, print and statement
 * dates, customer, salesman and route lines, one row per BalanceEntry with date, invoice, amount
 * and balance, then a closing line naming the location. Header values come from static lookups on
 * CustomerData, SalesmanRepository, RouteSettings, RouteControlDao and LocationConfig, so those
 * must hold the current customer and route before buildReport is called. Only the table rows come
 * from the argument.
 */
package app.report;

import app.util.AppUtils;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesmanRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BalanceReport {
    /**
     * An empty list yields the headings and closing line with no rows. A null list throws
     * NullPointerException at the loop, and nothing here catches it.
     */
    public String buildReport(ArrayList<BalanceEntry> balanceEntries) {
        String report;

        report = "";
        report += "\n" + "Customer Balance Details" + "\n";
        report += AppUtils.repeatString("-", 24) + "\n";


        report += AppUtils.alignField("Print Date", 14, 'R') + AppUtils.alignField(":", 1, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss") + "\n";
        // Both dates use an English-locale SimpleDateFormat, so their text does not follow the
        // device's default locale. Print Date is the current time, while Statement Date is the
        // journey date from RouteControlDao.
        report += AppUtils.alignField("Statement Date", 14, 'R') + AppUtils.alignField(":", 1, 'R') + AppUtils.formatSimpleDate(RouteControlDao.getJourneyDate(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en"))) + "\n";
        report += AppUtils.alignField("Customer", 14, 'R') + AppUtils.alignField(":", 1, 'R') + CustomerData.getCustomerName() + " - " + CustomerData.getCustomerCode() + "\n";
        report += AppUtils.alignField("Salesman", 14, 'R') + AppUtils.alignField(":", 1, 'R') + AppUtils.alignField(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 55, 'R') + "\n";
        report += AppUtils.alignField("Route", 14, 'R') + AppUtils.alignField(":", 1, 'R') + AppUtils.alignField(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 55, 'R') + "\n";
        report += AppUtils.repeatString("-", 70) + "\n";

        // Column widths 16, 20, 17 and 17 add up to 70, the length of the dash rules around the
        // table, and each row below passes the same widths.
        report += AppUtils.alignField("DATE", 16, 'R') + AppUtils.alignField("INVOICE NO", 20, 'R') + AppUtils.alignField("AMOUNT", 17, 'L') + AppUtils.alignField("BALANCE", 17, 'L') + "\n";
        report += AppUtils.repeatString("-", 70) + "\n";

        for (BalanceEntry balanceEntry : balanceEntries) {
            String date = AppUtils.formatSimpleDate(balanceEntry.getDate(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en")));
            String remarks = balanceEntry.getRemarks() != null ? balanceEntry.getRemarks() : "";
            String prefix = balanceEntry.getInvoicePrefix();
            String invoiceNo = balanceEntry.getInvoiceNumber();
            // No separator goes between prefix and number, and a number that parses to zero is
            // dropped: prefix INV with 125 gives INV125, and with 0 gives just INV.
            invoiceNo = prefix + (AppUtils.parseIntSafe(invoiceNo) == 0 ? "" : invoiceNo);
            double amount = balanceEntry.getAmount();
            double balance = balanceEntry.getBalance();

            // Amounts go through String.valueOf, so they print in Java's default double text, e.g.
            // 12.5 rather than 12.50.
            report += AppUtils.alignField(date, 16, 'R') + AppUtils.alignField(invoiceNo, 20, 'R') + AppUtils.alignField(String.valueOf(amount), 17, 'L') + AppUtils.alignField(String.valueOf(balance), 17, 'L') + "\n";
        }
        report += "\n" + AppUtils.repeatString("-", 70) + "\n\n";
        report += AppUtils.alignField("For " + LocationConfig.getLocationName(), 80, 'R');

        return report;
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing BalanceReport. remarks
     * has no setter and is reached only through its public field.
     */
    public class BalanceEntry {
        public String date;
        public String remarks;
        public String invoicePrefix;
        public String invoiceNumber;
        public double amount;
        public double balance;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setInvoicePrefix(String invoicePrefix) {
            this.invoicePrefix = invoicePrefix;
        }

        public String getInvoicePrefix() {
            return invoicePrefix;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDate() {
            return date;
        }

        public String getRemarks() {
            return remarks;
        }

        public double getAmount() {
            return amount;
        }
    }
}
