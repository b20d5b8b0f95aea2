/*
 * Builds the end-of-day sales activity report as fixed-width plain text, saves it to a file and
 * returns it. buildReport creates the repository and empty row lists, then calls appendHeader,
 * appendDetails and appendBrandSummary in that order on one StringBuilder. appendHeader reads the
 * day's totals and fills the shared lists through the load methods. appendDetails turns those
 * lists into the cash sales, credit sales, collections, totals and call sections, and reloads the
 * receipt and void lists midway. appendBrandSummary prints the brand table. Each stage catches and
 * logs its own exceptions, so a failing stage leaves its part of the text short while the later
 * stages still run.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.data.AppStartup;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteReports;
import app.data.RouteSettings;
import app.data.SalesReportRepository;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one report run's state in public fields. Every call to buildReport replaces the context,
 * the repository and all five lists. The four payment totals are overwritten only when their
 * cursors return a row, so a reused instance can carry totals from an earlier run.
 */
public class EodReportBuilder
{
    /**
     * app is the context passed to buildReport. app2 is its application context cast to
     * XnappPreSalesMain, and its database runs the call-summary queries; if the cast fails,
     * buildReport's catch logs it before any text is written.
     */
    public Context app;
    public XnappPreSalesMain app2;

    /**
     * Created from app on each run. Every load method and both payment-total queries read their
     * cursors from it.
     */
    public SalesReportRepository salesDb;

    /**
     * Carriage return plus line feed ends every report line, and that includes the text file
     * buildReport writes.
     */
    public String lineBreak = "\r\n";
    /**
     * Holds the getArDataForEndDay rows while the cash sales section is built. loadTodayReceipts
     * then replaces them with the route's receipts for the collections section.
     */
    public ArrayList<ReceiptRow> receipts;
    /**
     * Payment rows, matched to receipts by transaction key. Loaded once in appendHeader and read
     * by both the cash sales loop and the collection loops.
     */
    public ArrayList<TransactionRow> transactions;
    /**
     * Filled once by loadCreditSales and printed row by row in the credit sales section.
     */
    public ArrayList<CreditSaleRow> creditSaleRows;
    /**
     * Category rows for the brand table in appendBrandSummary, loaded during appendHeader.
     */
    public ArrayList<BrandingRow> brandings;

    /**
     * First holds the getVoidedTransactions(2) rows for the cash sales void block.
     * loadVoidInvoices later replaces them with getVoidedTransactions(3) rows for the collections
     * void block.
     */
    public ArrayList<VoidRow> voids;

    /**
     * Set in appendHeader: payment type 1 fills the credit pair and type 0 the cash pair. A total
     * keeps its previous value, 0 on a new instance, when its cursor is null or empty.
     */
    public double creditSales = 0, creditReturns = 0, cashSales = 0, cashReturns = 0;

    /**
     * Returns the report text. The lists are created before appendHeader because the load methods
     * add to them rather than create them. If the repository or the cast fails, nothing is
     * appended and an empty string is returned.
     */
    public String buildReport(Context context)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            // Stored before anything else, because the repository, the application cast and the
            // later RouteReports query all use this context.
            this.app = context;
            this.salesDb = new SalesReportRepository(this.app);
            this.app2 = (XnappPreSalesMain) this.app.getApplicationContext();

            ////Create List to store data
            this.receipts = new ArrayList<ReceiptRow>();
            // Each list is replaced with a new empty one, so rows from an earlier call are not
            // printed again by the load methods that only add.
            this.transactions = new ArrayList<TransactionRow>();
            this.creditSaleRows = new ArrayList<CreditSaleRow>();
            this.voids = new ArrayList<VoidRow>();
            this.brandings = new ArrayList<BrandingRow>();

            ////Build Header
            this.appendHeader(sb);

            ////Build Details
            this.appendDetails(sb);

            ////Build Brand Summary Data            
            this.appendBrandSummary(sb);

            // Reached only after all three stages return. Their own catches keep their failures
            // from stopping it, so the file can hold a partial report. A failure while writing is
            // logged, and the text is still returned.
            AppUtils.writeTextFile(sb.toString(), "EndDayReport.txt");

        }
        catch (Exception ex)
        {
            FileLogger.logException("generateEODReport", ex, EodReportBuilder.class.getSimpleName());
        }
        return sb.toString();
    }

    /**
     * Writes the title, the salesman block and the month-to-date goal line. It then sets the four
     * payment totals and loads all five lists. appendDetails and appendBrandSummary read those
     * lists, so this stage must run first on fresh lists. Returns the same StringBuilder it was
     * given.
     */
    public final StringBuilder appendHeader(StringBuilder sb)
    {
        try
        {
	     ////Salesman Details
	     String date = AppUtils.formatCurrentDate("ddMMyyyy");
	     sb.append("DAILY SALES ACTIVITY REPORT" + this.lineBreak);
	     sb.append(AppUtils.repeatString("-", 80) + this.lineBreak);
            // This date has no separators, in ddMMyyyy form, unlike the dd/MM/yyyy dates used in
            // the tables and the brand summary.
            sb.append(AppUtils.padString("Date      : " + date, 70, 'R') + this.lineBreak);
            sb.append(AppUtils.padString("Sales Man : " + SalesmanRepository.getLocalizedSalesmanName(), 70, 'R') + this.lineBreak);
            sb.append(AppUtils.padString("Sales Code: " + SalesmanRepository.getSalesmanId(), 70, 'R') + this.lineBreak);
			
            ////Goal Amount,Achievement Amount,Achievement %
            RouteReports routeRepository = new RouteReports(this.app);            			
	     double mdtGoal = 0, mtdAchievementAmount = 0;
	     double caterationTillDate =0;
	     double amount = 0;
            // Only the first row of each MTD cursor is read. A null or empty cursor leaves that
            // amount at 0. Values are rounded to AppStartup's decimal places before they are
            // stored.
            Cursor mtdData = routeRepository.getEndDayMTDDataGoalAch();
            if (mtdData != null)
            {
                if (mtdData.moveToFirst())
                {
                    // amount is reused as a scratch variable. Each rounded value is copied into
                    // its own variable right away, so the reuse does not mix the goal and achieved
                    // figures.
                    amount = AppUtils.roundDecimal(mtdData.getDouble(mtdData.getColumnIndex("QuotaGoalMonthly")), AppStartup.getDecimalPlaces());
                    mdtGoal = amount;
		
		     amount = AppUtils.roundDecimal(mtdData.getDouble(mtdData.getColumnIndex("QuotaAchievedMonthly")), AppStartup.getDecimalPlaces());
		     mtdAchievementAmount = amount;		  
                }
                // Closed whether or not a row was found. Only a null cursor skips the close.
                mtdData.close();
            }

            // BalanceDueAmount from this second query is added to the monthly achieved amount
            // below, not shown on its own.
            mtdData = routeRepository.getEndDayMTDDataCTH();
            if (mtdData != null)
            {
                if (mtdData.moveToFirst())
                {
                    amount = AppUtils.roundDecimal(mtdData.getDouble(mtdData.getColumnIndex("BalanceDueAmount")), AppStartup.getDecimalPlaces());
                    caterationTillDate = amount;
                }
                mtdData.close();
            }
			
            // Example: goal 1000, achieved 600 and balance 150 give 750 achieved and 75.0 percent.
            double achievementAmount = mtdAchievementAmount + caterationTillDate;
            double achievementPercentage = 0;

            // A zero goal, including one where the cursor returned nothing, skips the division and
            // prints a percentage of 0.
            if (mdtGoal != 0)
            {
                achievementPercentage = (achievementAmount * 100) / mdtGoal;
                achievementPercentage = Double.valueOf(AppUtils.roundDecimal(achievementPercentage, 2));
            }
	
	     sb.append(AppUtils.repeatString("-", 80) + this.lineBreak);
	     // The goal, achieved and percentage doubles are joined to the text directly, so they
	     // print in Java's default form such as 1000.0, not through getFormattedDecimalValue.
	     sb.append(AppUtils.padString( "MTD Goal: " + mdtGoal,25, 'R') + "  " + AppUtils.padString("MTD Achieved: " + achievementAmount,25, 'R') + "  " + AppUtils.padString("% Achievement: " + achievementPercentage,25,'R') + this.lineBreak);
            sb.append(AppUtils.repeatString("-", 80) + this.lineBreak + this.lineBreak);

            // For payment type 1, TOTALDEBITSALES becomes creditSales and TOTALCREDITSALES becomes
            // creditReturns. Type 0 below fills cashSales and cashReturns from the same two
            // columns.
            Cursor totalsCursor = this.salesDb.getSalesTotalsByPaymentType(1);
            if (totalsCursor != null)
            {
                if (totalsCursor.moveToFirst())
                {
                    this.creditReturns = totalsCursor.getDouble(totalsCursor.getColumnIndex("TOTALCREDITSALES"));
                    this.creditSales = totalsCursor.getDouble(totalsCursor.getColumnIndex("TOTALDEBITSALES"));
                }
                totalsCursor.close();
            }
				
            // The cursor variable is reused, so the type-1 cursor has to be closed before this
            // query, as it is.
            totalsCursor = this.salesDb.getSalesTotalsByPaymentType(0);
            if (totalsCursor != null)
            {
                if (totalsCursor.moveToFirst())
                {
                    this.cashReturns = totalsCursor.getDouble(totalsCursor.getColumnIndex("TOTALCREDITSALES"));
                    this.cashSales = totalsCursor.getDouble(totalsCursor.getColumnIndex("TOTALDEBITSALES"));
                }
                totalsCursor.close();
            }

            //Get ReceiptsList
            this.loadReceipts();

            //Get Transactions List
            this.loadTransactions();

            //Get DeleteInvoices List
            this.loadDeletedInvoices();

            //Get CreditSalesList
            this.loadCreditSales();

            //Get Brandings List
            this.loadBrandings();
        }
        catch (Exception ex)
        {
            // Any exception in the queries or the load calls ends up here. The lists can then be
            // empty or partly filled, and appendDetails prints from whatever was loaded.
            FileLogger.logException("generateEODHeader", ex, EodReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Builds the body from the lists appendHeader loaded: cash sales with their void block, credit
     * sales, collections with their void block, total collection and sales summary, call summary
     * and signature lines. Each section's text is gathered in local strings and appended to sb
     * only when finished. An exception part way through therefore drops the section being built
     * and every later one. Returns the StringBuilder it was given.
     */
    public final StringBuilder appendDetails(StringBuilder sb)
    {
        try
        {
            //////Invoice List
            double totalInv = 0, totalCash = 0, totalCdrChq = 0, totalPdc = 0, amt = 0;
            double chqAmt = 0;
            double pdcAmt = 0;
            double invoiceAmt = 0;
            int tTypeCode = 0;
            int transKey = 0;

            String transacDate = "", invoiceNo = "";
            int transDocNum = 0;
            String tBodyOnAcc = "";

            String tBody = "";
            String tFooter = "";
            String tBodyVoid = "";
            boolean hasCashSale = false;
            // All receipt and void dates in the tables go through this dd/MM/yyyy formatter with
            // an English locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("en"));

            Map<String,String> hashValues = new LinkedHashMap<String,String>();
            hashValues.put("\\?RouteKey", Integer.toString( RouteControlDao.getRouteKey()));

            ////Loop All the Sales Made By this Salesman within a Day
            for (int tsac = 0; tsac < this.receipts.size(); tsac++)
            {
                // Each receipt from getArDataForEndDay adds exactly one row. It is an invoice row
                // in tBody, or a zero row in tBodyOnAcc when the invoice prefix is null, empty or
                // only whitespace.
                transKey = this.receipts.get(tsac).getTransactionKey();
                String prefix = this.receipts.get(tsac).getInvoicePrefix();

                //check TransactionKey prefix if it is null or blank, then the transaction is ON ACCOUNT.
                if (prefix == null || prefix.equalsIgnoreCase("") || prefix.trim().length() <= 0)
                {
                    //Get Transaction per Invoice                    
                    for (int ra = 0; ra < this.transactions.size(); ra++)
                    {
                        if (transKey == this.transactions.get(ra).getTransactionKey())
                        {
                            tTypeCode = this.transactions.get(ra).getTypeCode();
                            if (tTypeCode == 1 || tTypeCode == 3)
                            {
                                ////Getting All CashTransactionAmount
                                amt = this.transactions.get(ra).getAmount();
                            }
                            else if (tTypeCode == 2)
                            {
                                if (this.transactions.get(ra).getPaymentIndicator().equalsIgnoreCase("C"))
                                {
                                    ////Getting All Current Cheque Amount
                                    chqAmt = this.transactions.get(ra).getAmount();
                                }
                                else if (this.transactions.get(ra).getPaymentIndicator().equalsIgnoreCase("P"))
                                {
                                    ////Getting All Post-Dated Cheque Amount
                                    pdcAmt = this.transactions.get(ra).getAmount();
                                }
                            }
                        }
                    }
                    // The on-account row leaves the invoice number and date blank: 26 spaces,
                    // equal to 13 + 1 + 11 + 1. It prints getFormattedDecimalValue(0.00) in all
                    // four amount columns.
                    tBodyOnAcc += AppUtils.repeatString(" ",26);
                    tBodyOnAcc += AppUtils.padString(AppUtils.getFormattedDecimalValue(0.00), 13, 'L');
                    tBodyOnAcc += AppUtils.repeatSpace(1);
                    tBodyOnAcc += AppUtils.padString(AppUtils.getFormattedDecimalValue(0.00), 13, 'L');
                    tBodyOnAcc += AppUtils.repeatSpace(1);
                    tBodyOnAcc += AppUtils.padString(AppUtils.getFormattedDecimalValue(0.00), 12, 'L');
                    tBodyOnAcc += AppUtils.repeatSpace(1);
                    tBodyOnAcc += AppUtils.padString(AppUtils.getFormattedDecimalValue(0.00), 13, 'L');
                    tBodyOnAcc += this.lineBreak;                    
                }
                else //// Transaction has invoice.
                {
                    ////Get Transaction per Invoice
                    transDocNum = this.receipts.get(tsac).getDocumentNumber();
                    // The stored receipt date string is reformatted through sdf into the 11-wide
                    // date column.
                    transacDate = AppUtils.formatSimpleDate(this.receipts.get(tsac).getReceiptDate(), sdf);

                    //get invoice amount.
                    invoiceAmt = this.receipts.get(tsac).getAmountPaid();
                    // The invoice number is the invoice prefix, a dash and the document number;
                    // prefix INV and number 1024 give INV-1024.
                    invoiceNo = prefix + "-" + transDocNum;

                    // Reset for each receipt, so a receipt with no matching payment row prints
                    // zeros and not the previous receipt's amounts.
                    amt = 0;
                    chqAmt = 0;
                    pdcAmt = 0;

                    // Matching payment rows are assigned, not summed, so if two cash rows share a
                    // key the later one in the list wins. Types 1 and 3 are cash. Type 2 is a
                    // current cheque for indicator C and post-dated for P, compared ignoring case.
                    // Any other type or indicator is skipped.
                    for (int ra = 0; ra < this.transactions.size(); ra++)
                    {
                        if (transKey == this.transactions.get(ra).getTransactionKey())
                        {
                            tTypeCode = this.transactions.get(ra).getTypeCode();
                            if (tTypeCode == 1 || tTypeCode == 3)
                            {
                                ////Getting All CashTransactionAmount
                                amt = this.transactions.get(ra).getAmount();                               
                            }
                            else if (tTypeCode == 2)
                            {
                                if (this.transactions.get(ra).getPaymentIndicator().equalsIgnoreCase("C"))
                                {
                                    ////Getting All Current Cheque Amount
                                    chqAmt = this.transactions.get(ra).getAmount();                                
                                }
                                else if (this.transactions.get(ra).getPaymentIndicator().equalsIgnoreCase("P"))
                                {
                                    ////Getting All Post-Dated Cheque Amount
                                    pdcAmt = this.transactions.get(ra).getAmount();                                    
                                }
                                
                            }
                        }
                    }
                    
                    // cap the collected amounts to the invoice amount
                    if (invoiceAmt < 0){
                        // For a negative invoice amount, cash is set to that amount unless the
                        // cash is already greater. Invoice -50 with cash -80 gives -50, while cash
                        // -30 or 0 is kept.
                        if (!(amt > invoiceAmt)){
                            amt = invoiceAmt;
                        }
                    }else
                    {
                        // For a zero or positive invoice amount, cash above it is capped: invoice
                        // 100 with cash 120 prints 100.
                        if (amt > invoiceAmt){
                            amt = invoiceAmt;
                        }
                    }

                    // Cheque amounts are compared with the absolute invoice amount but set to the
                    // signed value. Invoice -50 with a post-dated cheque of 70 gives -50, while 40
                    // would be kept.
                    if(pdcAmt > Math.abs(invoiceAmt)){
                        pdcAmt = invoiceAmt;
                    }

                    if(chqAmt > Math.abs(invoiceAmt)){
                        chqAmt = invoiceAmt;
                    }
                    
                    // The totals add the capped values, so each TOTAL column equals the sum of the
                    // printed invoice rows.
                    totalCash += amt;
                    totalPdc += pdcAmt;
                    totalInv += invoiceAmt;
                    totalCdrChq += chqAmt;

                    // The widths 13, 11, 13, 13, 12 and 13, joined by single spaces, must stay in
                    // line with the column headings, the dashed footer and the double rule further
                    // down.
                    tBody += AppUtils.padString(invoiceNo,13, 'R');
                    tBody += AppUtils.repeatSpace(1);
                    tBody += AppUtils.padString(transacDate,11, 'R');
                    tBody += AppUtils.repeatSpace(1);
                    tBody += AppUtils.padString(AppUtils.getFormattedDecimalValue(amt), 13, 'L');
                    tBody += AppUtils.repeatSpace(1);
                    tBody += AppUtils.padString(AppUtils.getFormattedDecimalValue(chqAmt), 13, 'L');
                    tBody += AppUtils.repeatSpace(1);
                    tBody += AppUtils.padString(AppUtils.getFormattedDecimalValue(pdcAmt), 12, 'L');
                    tBody += AppUtils.repeatSpace(1);
                    tBody += AppUtils.padString(AppUtils.getFormattedDecimalValue(invoiceAmt), 13, 'L');
                    tBody += this.lineBreak;
                }
            }

            // tBody is empty here only when no receipt had an invoice prefix. Only then are the
            // on-account rows shown, under an ON ACCOUNT line with today's date. When at least one
            // invoice row exists, tBodyOnAcc is not printed.
            if (!tBody.equalsIgnoreCase(""))
            {
                hasCashSale = true;
            }
            else if (!tBodyOnAcc.equalsIgnoreCase("")){                
                String invdate = AppUtils.formatCurrentDate("dd/MM/yyyy");                
                tBody = this.lineBreak + AppUtils.padString("ON ACCOUNT",10, 'R') + AppUtils.repeatSpace(3);
                tBody += AppUtils.padString(invdate, 12, 'R') + AppUtils.repeatSpace(1) + this.lineBreak;
                tBody += tBodyOnAcc;
                
                hasCashSale = true;
            }

            if (hasCashSale)
            {
                // The footer begins at column 26 so its dashes sit under the four amount columns.
                // The TOTAL row reaches the same column with 14 spaces, TOTAL padded to 11 and one
                // space.
                tFooter = AppUtils.repeatSpace(26) + AppUtils.repeatString("-", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 13) + this.lineBreak;
                tBody += tFooter;
                tBody += AppUtils.repeatSpace(14) + AppUtils.padString("TOTAL", 11, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalCash), 13, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalCdrChq), 13, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalPdc), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalInv), 13, 'L') + this.lineBreak;
            }

            // tBodyVoid is reset before the collections void loop further down, so rows added here
            // are not repeated there.
            for (int rav = 0; rav < this.voids.size(); rav++)
            {
                // These voids are the getVoidedTransactions(2) rows loaded in appendHeader. Each
                // prints its invoice number, its date and a VOID marker where the amounts would
                // be.
                String invdate = AppUtils.formatSimpleDate(this.voids.get(rav).getTransactionDate(), sdf);
                tBodyVoid += AppUtils.padString(this.voids.get(rav).getInvoiceNumber(), 13, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(invdate,11, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("*******VOID********",25,'R') + this.lineBreak;                
            }

            // When voids exist, their block with its own heading and closing rule takes the place
            // of the double rule under the cash totals. Without voids, the double rule is added
            // only if there was a cash sale row.
            if (!tBodyVoid.equalsIgnoreCase(""))
            {
                tBody = tBody + this.lineBreak + this.lineBreak + AppUtils.padString("INVOICE NO.",13, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("INVOICE DT.",11, 'R') + this.lineBreak;
                tBody += AppUtils.repeatString("-", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 11) + this.lineBreak;
                tBody += tBodyVoid;
                // The closing rule widths 13, 13 and 19 differ from the void row widths, so this
                // rule and the rows above it are not the same length.
                tBody += AppUtils.repeatString("=", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 19) + this.lineBreak + this.lineBreak + this.lineBreak;
            }
            else
            {
                if (hasCashSale)
                    tBody += AppUtils.repeatSpace(26) + AppUtils.repeatString("=", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 13) + this.lineBreak + this.lineBreak + this.lineBreak;
            }

            // The cash sales section, with its summary, is skipped only when there were no
            // invoice, on-account or void rows. Voids alone are enough to print it.
            if (!tBody.equalsIgnoreCase(""))
            {
                sb.append(AppUtils.padString("CASH SALES",40, 'R') + this.lineBreak);
                sb.append(AppUtils.repeatString("-", 18) + this.lineBreak);

                // These heading widths match the row widths used in the invoice loop, so a change
                // to one needs the same change to the other.
                sb.append(AppUtils.padString("INVOICE NO.",13, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("INVOICE DT.",11, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("Cash",13, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("CDR CHQ",13, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("PD CHQ",12, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("TOTAL AMT",13, 'R') + this.lineBreak);
                sb.append(AppUtils.repeatString("-", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 11) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 13) + this.lineBreak);
                sb.append(tBody);
                ////SetSale Summary Details
                sb.append("CASH SALES SUMMARY" + this.lineBreak);
                sb.append(AppUtils.repeatString("-", 25) + this.lineBreak);
                // The summary comes from the payment type 0 totals, not from the rows above. Sales
                // 500 and returns 40 print a net of 460.
                sb.append(AppUtils.padString("SALES     = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(this.cashSales), 10, 'L') + this.lineBreak);
                sb.append(AppUtils.padString("RETURNS   = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(this.cashReturns), 10, 'L') + this.lineBreak);
                sb.append(AppUtils.padString("NET SALES = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(this.cashSales - this.cashReturns), 10, 'L') + this.lineBreak + this.lineBreak);
            }

            String creditInvonum = "";
            boolean hasCreditSale = false;
            String tBodyCredit = "";
            String tRowsCredit = "";
            String tFooterCredit = "";

            // The credit section is built only when loadCreditSales returned at least one row.
            // Rows keep the cursor's order.
            if (this.creditSaleRows.size() > 0)
            {
                for (int ra = 0; ra < this.creditSaleRows.size(); ra++)
                {
                    creditInvonum = this.creditSaleRows.get(ra).getDocNumber();
                    // Customer code, name, document number and amount fill widths 15, 27, 15 and
                    // 15, matching the headings built below.
                    tRowsCredit += AppUtils.padString(this.creditSaleRows.get(ra).getCustomerCode(), 15, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(this.creditSaleRows.get(ra).getCustomerName(), 27, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(creditInvonum, 15, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(this.creditSaleRows.get(ra).getTotalAmount()), 15, 'R') + this.lineBreak;
                }
                hasCreditSale = true;
            }

            if (hasCreditSale)
            {
                // tBodyCredit is not appended here. It waits until the collections decision, where
                // it is either placed before the collections heading or appended alone.
                tBodyCredit = this.lineBreak + AppUtils.padString("CREDIT SALES",20, 'R') + this.lineBreak;
                tBodyCredit += AppUtils.repeatString("-", 16) + this.lineBreak;

                tBodyCredit = tBodyCredit + AppUtils.padString("CUSTOMER CODE",15, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("CUSTOMER NAME",27, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("INVOICE NO.",15, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("INVOICE AMOUNT",15, 'R') + this.lineBreak;
                tBodyCredit += AppUtils.repeatString("-", 15) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 27) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 15) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 15) + this.lineBreak;
                tBodyCredit += tRowsCredit + this.lineBreak;

                tFooterCredit = AppUtils.repeatSpace(60) + AppUtils.repeatString("-", 15) + this.lineBreak + AppUtils.repeatString(" ", 60);
                // This Total is creditSales minus creditReturns from the type-1 totals, not a sum
                // of the listed rows, so the two can differ.
                tFooterCredit += AppUtils.padString("Total = ", 9, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue((this.creditSales - this.creditReturns)), 8, 'R') + this.lineBreak;
                tFooterCredit += AppUtils.repeatSpace(59) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 15) + this.lineBreak;

                tFooterCredit += AppUtils.padString("CREDIT SALES SUMMARY",22, 'R') + this.lineBreak;
                tFooterCredit += AppUtils.repeatString("-", 30) + this.lineBreak;

                // Sales, returns and net are the same type-1 figures as the Total line above;
                // sales 800 and returns 60 print a net of 740.
                tFooterCredit += AppUtils.padString("SALES = ", 13, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(this.creditSales), 15, 'R') + this.lineBreak;
                tFooterCredit += AppUtils.padString("RETURNS = ", 13, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(this.creditReturns), 15, 'R') + this.lineBreak;
                tFooterCredit += AppUtils.padString("NET SALES = ", 13, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue((this.creditSales - this.creditReturns)), 15, 'R') + this.lineBreak;

                tBodyCredit += tFooterCredit;
            }

            //// Compute Day Collections

            double cCashAmt = 0, cChqAmt = 0, cPdcAmt = 0, cInvoiceAmt = 0;
            String tBodyCollection = "";
            String tFooterCollection = "";

            // Replaces receipts with the route's receipts, which also carry a document prefix.
            // transactions is not reloaded, so matching uses the payment rows loaded in
            // appendHeader.
            this.loadTodayReceipts();

            double totColPdcChq = 0, totColCash = 0, totColCdrChq = 0, totColInv = 0;
            

            //////////// COMPUTE DAY RECEIPTS
            String tBodyOnAccCollection = "";
            // Receipts with a non-blank invoice prefix become rows in tBodyCollection. The rest
            // become on-account rows in tBodyOnAccCollection.
            for (int tsac = 0; tsac < this.receipts.size(); tsac++)  
            {                
                transKey = this.receipts.get(tsac).getTransactionKey();
                String prefix = this.receipts.get(tsac).getInvoicePrefix();               

                //check TransactionKey prefix if it is null or blank, then the transaction is ON ACCOUNT.
                if (prefix != null && !prefix.equalsIgnoreCase("") && prefix.trim().length() > 0)
                {
                    //// Get Collection  Per CashInvoice
                    transDocNum = this.receipts.get(tsac).getDocumentNumber();
                    transacDate = AppUtils.formatSimpleDate(this.receipts.get(tsac).getReceiptDate(), sdf);
                    // Unlike the cash sales rows, the receipt number uses the document prefix:
                    // prefix RC and number 12 give RC-12.
                    invoiceNo = this.receipts.get(tsac).getDocumentPrefix() + "-" + transDocNum;
                    
                    // Reset for each receipt so the amounts of an earlier receipt cannot carry
                    // over.
                    cCashAmt = 0;
                    cChqAmt = 0;
                    cPdcAmt = 0;
                    cInvoiceAmt = 0;

                    for (int ra = 0; ra < this.transactions.size(); ra++)
                    {
                        if (transKey == this.transactions.get(ra).getTransactionKey())
                        {
                            tTypeCode = this.transactions.get(ra).getTypeCode();
                            if (tTypeCode == 1 || tTypeCode == 3)
                            {
                                ////Getting All CashTransactionAmount
                                cCashAmt = this.transactions.get(ra).getAmount();                              
                            }
                            else if (tTypeCode == 2)
                            {
                                if (this.transactions.get(ra).getPaymentIndicator().equalsIgnoreCase("C"))
                                {
                                    ////Getting All Current Cheque Amount
                                    cChqAmt = this.transactions.get(ra).getAmount();                                  
                                }
                                else if (this.transactions.get(ra).getPaymentIndicator().equalsIgnoreCase("P"))
                                {
                                    ////Getting All Post-Dated Cheque Amount
                                    cPdcAmt = this.transactions.get(ra).getAmount();                                   
                                }
                               
                            }
                            // cInvoiceAmt is set only inside a key match. A receipt with no
                            // matching payment row prints 0 in every column and adds nothing to
                            // the totals.
                            cInvoiceAmt = this.receipts.get(tsac).getAmountPaid();
                        }
                    }

                    // cap the collected amounts to the invoice amount
                    if(cCashAmt > cInvoiceAmt){
                        cCashAmt = cInvoiceAmt;
                    }

                    // As in the cash sales loop, cheques are compared with the absolute receipt
                    // amount and set to the signed one.
                    if(cPdcAmt > Math.abs(cInvoiceAmt)){
                        cPdcAmt = cInvoiceAmt;
                    }

                    if(cChqAmt > Math.abs(cInvoiceAmt)){
                        cChqAmt = cInvoiceAmt;
                    }
                    

                    // The totals take the capped figures, so the TOTAL row matches the printed
                    // collection rows before the on-account rows are added.
                    totColCdrChq += cChqAmt;
                    totColPdcChq += cPdcAmt;
                    totColInv += cInvoiceAmt;
                    totColCash += cCashAmt;                    

                    // The widths here are 13, 10 and four of 12, narrower than the cash sales
                    // table. They must match the COLLECTIONS headings and both rules.
                    tBodyCollection += AppUtils.padString(invoiceNo,13, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(transacDate,10, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(cCashAmt), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(cChqAmt), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(cPdcAmt), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(cInvoiceAmt), 12, 'L') + this.lineBreak;                  
                    
                }
                else
                {
                    transacDate = AppUtils.formatSimpleDate(this.receipts.get(tsac).getReceiptDate(), sdf);
                    cCashAmt = 0;
                    cChqAmt = 0;
                    cPdcAmt = 0;
                    cInvoiceAmt = 0;

                    for (int ra = 0; ra < this.transactions.size(); ra++)
                    {
                        if (transKey == this.transactions.get(ra).getTransactionKey())
                        {
                            tTypeCode = this.transactions.get(ra).getTypeCode();
                            if (tTypeCode == 1 || tTypeCode == 3)
                            {
                                ////Getting All CashTransactionAmount
                                cCashAmt = this.transactions.get(ra).getAmount();                                
                            }
                            else if (tTypeCode == 2)
                            {
                                if (this.transactions.get(ra).getPaymentIndicator().equalsIgnoreCase("C"))
                                {
                                    ////Getting All Current Cheque Amount
                                    cChqAmt = this.transactions.get(ra).getAmount();                                   
                                }
                                else if (this.transactions.get(ra).getPaymentIndicator().equalsIgnoreCase("P"))
                                {
                                    ////Getting All Post-Dated Cheque Amount
                                    cPdcAmt = this.transactions.get(ra).getAmount();                                    
                                }
                                
                            }
                            // The receipt amount is taken only on a key match, the same way as for
                            // invoice collections.
                            cInvoiceAmt = this.receipts.get(tsac).getAmountPaid();
                        }
                    }

                    
                    // On-account collections are not capped; their amounts go into the totals as
                    // read.
                    totColCash += cCashAmt;
                    totColCdrChq += cChqAmt;
                    totColPdcChq += cPdcAmt;
                    
                    // On-account rows leave the receipt number blank with 14 spaces, equal to the
                    // 13-wide column plus its separator.
                    tBodyOnAccCollection += AppUtils.repeatString(" ", 14) + AppUtils.padString(transacDate, 10, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(cCashAmt), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(cChqAmt), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(cPdcAmt), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(cInvoiceAmt), 12, 'L') + this.lineBreak;
                    
                    totColInv += cInvoiceAmt;
                }
            }

            //Get Void Invoices List
            this.loadVoidInvoices();
            tBodyVoid = "";

            // These are the type-3 voids from loadVoidInvoices. They are printed at widths 12, 12
            // and 25 under the AR NO. and AR DT. headings.
            for (int rav = 0; rav < this.voids.size(); rav++)
            {
                String invdate = AppUtils.formatSimpleDate(this.voids.get(rav).getTransactionDate(), sdf);
                tBodyVoid += AppUtils.padString(this.voids.get(rav).getInvoiceNumber(), 12, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(invdate,12, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("*******VOID********",25,'R') + this.lineBreak;
            }

            boolean hasCollection = false;
            if (!tBodyCollection.equalsIgnoreCase(""))
            {
                hasCollection = true;
            }

            // Unlike the cash sales section, on-account collection rows are appended after the
            // invoice rows even when both kinds exist.
            if (!tBodyOnAccCollection.equalsIgnoreCase("")){

                tBodyOnAccCollection = AppUtils.padString("ON ACCOUNT", 15, 'R') + this.lineBreak + tBodyOnAccCollection;

                tBodyCollection += tBodyOnAccCollection;
                hasCollection = true;
            }

            String tbodyVoidColl = tBodyVoid;
            if (hasCollection)
            {
                // The footer rules start after 14 spaces so they sit under the date and amount
                // columns of the collection rows.
                tFooterCollection = AppUtils.repeatSpace(14) + AppUtils.repeatString("-", 10) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + this.lineBreak;
                tBodyCollection += tFooterCollection;                
                tBodyCollection += AppUtils.repeatSpace(14) + AppUtils.padString("TOTAL", 10, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(totColCash), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(totColCdrChq), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(totColPdcChq), 12, 'L') + AppUtils.repeatSpace(1) + AppUtils.padString(AppUtils.getFormattedDecimalValue(totColInv), 12, 'L') + this.lineBreak;
                tBodyCollection += this.lineBreak;
                tBodyCollection += AppUtils.repeatSpace(14) + AppUtils.repeatString("=", 10) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 12) + this.lineBreak;
                tBodyCollection += this.lineBreak;
            }

            // Void rows are folded into tBodyCollection here. That text is printed only when
            // hasCollection is true, so voids with no collection rows produce no collections
            // section.
            if (!tbodyVoidColl.equalsIgnoreCase(""))
            {
                tbodyVoidColl = tBodyCollection + AppUtils.padString("AR NO.",10, 'R') + AppUtils.repeatSpace(7) + AppUtils.padString("AR DT.",10, 'R') + this.lineBreak;
                tbodyVoidColl += AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + this.lineBreak;
                tbodyVoidColl += tBodyVoid;
                tbodyVoidColl += this.lineBreak;
                tbodyVoidColl += AppUtils.repeatString("=", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("=", 19) + this.lineBreak;
                tBodyCollection = tbodyVoidColl;
            }

            if (hasCollection)
            {
                // The credit sales text comes first, then the collections heading and body. When
                // there are no collections, tBodyCredit is appended alone and may be empty.
                String tHeaderCollection = tBodyCredit + this.lineBreak + AppUtils.padString("COLLECTIONS", 15, 'R') + this.lineBreak;                
                tHeaderCollection += AppUtils.repeatString("-", 15) + this.lineBreak;                
                tHeaderCollection += AppUtils.padString("RECEIPT NO.",13, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("RECEIPT DT.",10, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("CASH",12, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("CUR CHQ",12, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("PD CHQ",12, 'R') + AppUtils.repeatSpace(1) + AppUtils.padString("TOTAL AMT",12, 'R') + this.lineBreak;
                tHeaderCollection += AppUtils.repeatString("-", 13) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 10) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + AppUtils.repeatSpace(1) + AppUtils.repeatString("-", 12) + this.lineBreak;
                tBodyCredit = tHeaderCollection + tBodyCollection + this.lineBreak;
            }
            sb.append(tBodyCredit);

            
            //// TOTAL COLLECTIONS
            sb.append(AppUtils.padString("TOTAL COLLECTION", 20, 'R') + AppUtils.repeatString(" ", 15) + AppUtils.padString("TOTAL SALES SUMMARY",20, 'R') + this.lineBreak);
            // The TOTAL COLLECTION figures sit on the left and the sales summary on the right of
            // the same lines, joined by 15 spaces.
            sb.append(AppUtils.repeatString("-", 20) + AppUtils.repeatString(" ", 15) + AppUtils.repeatString("-", 20) + this.lineBreak);

            // The day's collection figures: what the cash sales took plus today's collections.
            totalCash += totColCash;
            totalCdrChq += totColCdrChq;
            totalPdc += totColPdcChq;
            // SALE adds cash and credit sales. Cash 500 and credit 300 print 800, and with returns
            // of 40 and 60 the NET SALE is 700.
            sb.append(AppUtils.padString("CASH   = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalCash), 10, 'L') + AppUtils.repeatString(" ", 15) + AppUtils.padString("SALE     = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(this.cashSales + this.creditSales), 10, 'L') + this.lineBreak);

            sb.append(AppUtils.padString("CHEQUE = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalCdrChq), 10, 'L') + AppUtils.repeatString(" ", 15) + AppUtils.padString("RETURNS  = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(this.cashReturns + this.creditReturns), 10, 'L') + this.lineBreak);

            sb.append(AppUtils.padString("PDC    = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalPdc), 10, 'L') + AppUtils.repeatString(" ", 15) + AppUtils.padString("NET SALE = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue((this.cashSales + this.creditSales) - (this.cashReturns + this.creditReturns)), 10, 'L') + this.lineBreak);

            // TOTAL adds the three collection figures: cash 300, cheque 150 and PDC 50 give 500.
            // Invoice totals are not part of it.
            sb.append(AppUtils.padString("TOTAL  = ", 10, 'R') + AppUtils.padString(AppUtils.getFormattedDecimalValue(totalCash + totalCdrChq + totalPdc), 10, 'L') + this.lineBreak);

            //Get Total Calls
            hashValues.clear();
            //// Assign the key value of SequenceNumber , to get the data
            hashValues.put("\\?SequenceWeek", Integer.toString(RouteControlDao.getRouteWeekNumber()));
            // The week and day numbers from RouteControlDao fill the parameters of the TotalCalls
            // template.
            hashValues.put("\\?SequenceDay", Integer.toString(RouteControlDao.getRouteDayNumber()));

            String callQuery = this.app2.database.getSqlWithParams("clsEndOfDayReport_TotalCalls", (Map) hashValues);
            // An empty SQL string counts as 0 calls. Otherwise the string is passed to
            // parseDoubleValue for the count.
            double totalCalls = (!callQuery.equals("")) ? this.app2.database.parseDoubleValue(callQuery) : 0;

            //Get AttendedCall
            String totalCallQuery = this.app2.database.getSqlTemplate("clsEndOfDayReport_AttendedCalls");
             
            double totalVisits = 0;
            Cursor visitCursor = null;
            
            // The attended count is the number of rows the query returns, not a column value. An
            // empty template or a null cursor gives 0.
            if (!totalCallQuery.equals(""))
            {
                visitCursor = this.app2.database.rawQuery(totalCallQuery, (String[]) null);
            }
            
            if (visitCursor != null)
            {
                if (visitCursor.moveToFirst())
                {
                    do
                    {
                        totalVisits++;
                    }
                    while (visitCursor.moveToNext());
                }
                
                visitCursor.close();
            }

            //Get Productive Call
            totalCallQuery = this.app2.database.getSqlTemplate("clsEndOfDayReport_ProductiveCalls");
             
            // The productive count is found the same way, from its own template.
            double productiveCall = 0;
            visitCursor = null;
            
            if (!totalCallQuery.equals(""))
            {
                visitCursor = this.app2.database.rawQuery(totalCallQuery, (String[]) null);
            }
            
            if (visitCursor != null)
            {
                if (visitCursor.moveToFirst())
                {
                    do
                    {
                        productiveCall++;
                    }
                    while (visitCursor.moveToNext());
                }
                
                visitCursor.close();
            }

            sb.append(this.lineBreak + this.lineBreak);
            sb.append("CALL SUMMARY" + this.lineBreak);
            sb.append(AppUtils.repeatString("-", 12) + this.lineBreak);

            // The counts are doubles joined to the text directly, so 12 calls print as 12.0.
            sb.append(AppUtils.padString("Total Calls   = ", 20, 'R') + totalCalls + this.lineBreak);
            sb.append(AppUtils.padString("Productive    = ", 20, 'R') + productiveCall + this.lineBreak);
            // Unproductive is attended visits minus productive. It does not use the total calls
            // figure above.
            sb.append(AppUtils.padString("UnProductive  = ", 20, 'R') + (totalVisits - productiveCall) + this.lineBreak);
            // Zero attended visits leave the percentage at 0 rather than dividing. For 10 visits
            // with 7 productive, unproductive is 3 and the percentage is 70.0.
            sb.append(AppUtils.padString("% Productive  = ", 20, 'R') + (totalVisits != 0 ? AppUtils.roundDecimal((productiveCall * 100) / totalVisits, 2) : 0) + this.lineBreak + this.lineBreak);

            ////Salesman Signature and Customer Received by
            sb.append(this.lineBreak + this.lineBreak + this.lineBreak + this.lineBreak);
            
            // Two 30-dash signature lines with 10 spaces between them, labelled for the salesman
            // and the receiver.
            sb.append(AppUtils.repeatString("-", 30) + AppUtils.repeatString(" ", 10) +  AppUtils.repeatString("-", 30) + this.lineBreak);
            sb.append("Salesman Signature" +  AppUtils.repeatString(" ", 22) + "Received by" + this.lineBreak);
            sb.append(AppUtils.repeatString(" ", 80) + this.lineBreak + this.lineBreak);
            
        }
        catch (Exception ex)
        {
            FileLogger.logException("generateEODDetails", ex, EodReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Prints the brand table from the branding list loaded in appendHeader. Route and salesman
     * details go above it and the location name below. Returns the StringBuilder it was given.
     */
    public StringBuilder appendBrandSummary(StringBuilder sb)
    {
        try
        {
            sb.append(this.lineBreak);
            sb.append(AppUtils.padString("Brandwise Sales Summary",70, 'R') + this.lineBreak);
            sb.append(AppUtils.repeatString("-", 24) + this.lineBreak);

            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");
            // No line break follows the print date, so the route text continues on the same line.
            sb.append(AppUtils.padString("Print Date: ",11, 'R') + AppUtils.padString(date,25, 'R'));
            sb.append(AppUtils.padString("Route: " + RouteSettings.getRouteCode() + "-" + RouteSettings.getRouteName(),40, 'R') + this.lineBreak);
            sb.append(AppUtils.padString("Salesman: " + SalesmanRepository.getSalesmanId() + "-" + SalesmanRepository.getLocalizedSalesmanName(), 80, 'R') + this.lineBreak + this.lineBreak + this.lineBreak);
            // The BRAND, QTY and VALUE widths 32, 10 and 10 with 2-space gaps match the rows and
            // the 56-dash rules below.
            sb.append(AppUtils.padString("BRAND",32, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString("QTY",10, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString("VALUE",10, 'R') + this.lineBreak);
            sb.append(AppUtils.repeatString("-", 32) + AppUtils.repeatSpace(2) + AppUtils.repeatString("-", 10) + AppUtils.repeatSpace(2) + AppUtils.repeatString("-", 10) + this.lineBreak);
			
            double totalQty = 0, totalValue = 0;
            
            for (int ra = 0; ra < this.brandings.size(); ra++)
            {
                // Quantity and value are stored as strings and parsed here. A null or non-numeric
                // value throws, the catch below logs it, and the remaining rows, the TOTAL line
                // and the location footer are not written.
                sb.append(AppUtils.padString(this.brandings.get(ra).getCategory(),32, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(AppUtils.getFormattedDecimalValue(Double.parseDouble(this.brandings.get(ra).getQty())),10, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(AppUtils.getFormattedDecimalValue(Double.parseDouble(this.brandings.get(ra).getValue())),10, 'R') + this.lineBreak);
                totalQty += Double.parseDouble(this.brandings.get(ra).getQty());
                totalValue += Double.parseDouble(this.brandings.get(ra).getValue());
            }
            

            // 56 dashes span the three columns: 32 + 2 + 10 + 2 + 10.
            sb.append(AppUtils.repeatString("-", 56) + this.lineBreak);
            sb.append(AppUtils.padString("TOTAL",32, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(String.valueOf(AppUtils.getFormattedDecimalValue(totalQty)),10, 'R') + AppUtils.repeatSpace(2) + AppUtils.padString(String.valueOf(AppUtils.getFormattedDecimalValue(totalValue)),10, 'R') + this.lineBreak);
            sb.append(AppUtils.repeatString("-", 56));

            sb.append(this.lineBreak + this.lineBreak + this.lineBreak);

            sb.append(AppUtils.repeatString("-", 80) + this.lineBreak);
            // The location name from LocationConfig closes the report between two 80-dash rules.
            sb.append(AppUtils.padString("For " + LocationConfig.getLocationName(),80, 'R') + this.lineBreak);
            sb.append(AppUtils.repeatString("-", 80) + this.lineBreak);
            sb.append(this.lineBreak + this.lineBreak + this.lineBreak + this.lineBreak);

        }
        catch (Exception ex)
        {
            FileLogger.logException("getBrandSummarydata", ex, EodReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Adds one ReceiptRow per getArDataForEndDay row without clearing the list first, so it relies
     * on buildReport having created an empty list. documentPrefix is not set here and stays null.
     */
    public void loadReceipts()
    {
        try
        {
            Cursor datarow = this.salesDb.getArDataForEndDay();
            
            if (datarow != null)
            {                
                if (datarow.moveToFirst())
                {
                    do
                    {
                        ReceiptRow rc = new ReceiptRow();
                        rc.setTransactionKey(datarow.getInt(datarow.getColumnIndex("TRANSACTIONKEY")));
                        rc.setDocumentNumber(datarow.getInt(datarow.getColumnIndex("INVOICENUMBER")));
                        rc.setReceiptDate(datarow.getString(datarow.getColumnIndex("INVOICEDATE")));
                        rc.setInvoicePrefix(datarow.getString(datarow.getColumnIndex("INVOICEPREFIX")));
                        rc.setAmountPaid(datarow.getDouble(datarow.getColumnIndex("AMOUNTPAID")));
                        // A failure part way through the cursor leaves the rows added so far in
                        // the list; the catch only logs it.
                        this.receipts.add(rc);
                    }
                    while (datarow.moveToNext());
                }
                datarow.close();
                
            }
            
        }
        catch (Exception ex)
        {
            FileLogger.logException("getARList", ex, EodReportBuilder.class.getSimpleName());
        }
    }

    /**
     * Adds every row from getCashAndChequePayments to transactions without clearing the list. The
     * same list serves the cash sales loop and both collection loops.
     */
    public void loadTransactions()
    {
        try
        {
            Cursor datarow = this.salesDb.getCashAndChequePayments();
            
            if (datarow != null)
            {
                if (datarow.moveToFirst())
                {
                    do
                    {
                        TransactionRow tc = new TransactionRow();
                        tc.setTransactionKey(datarow.getInt(datarow.getColumnIndex("TRANSACTIONKEY")));
                        tc.setTypeCode(datarow.getInt(datarow.getColumnIndex("TYPECODE")));
                        tc.setPaymentIndicator(datarow.getString(datarow.getColumnIndex("PAYMENTINDICATOR")));
                        tc.setAmount(datarow.getDouble(datarow.getColumnIndex("AMOUNT")));
                        this.transactions.add(tc);
                    }
                    while (datarow.moveToNext());
                }
                datarow.close();
                
            }
            
        }
        catch (Exception ex)
        {
            FileLogger.logException("getCCDList", ex, EodReportBuilder.class.getSimpleName());
        }
    }

    /**
     * Clears receipts and refills it from the AR details for RouteControlDao's current route key.
     * These rows use mixed-case column names and also set documentPrefix, which the collection
     * rows print.
     */
    public void loadTodayReceipts()
    {
	try
	{
	    this.receipts.clear();
	    Cursor datarow = this.salesDb.getArDetailsForRoute(RouteControlDao.getRouteKey());
            
	    if (datarow != null)
	    {
	        if (datarow.moveToFirst())
	        {
	            do
		    {
		        ReceiptRow rc = new ReceiptRow();
		        rc.setTransactionKey(datarow.getInt(datarow.getColumnIndex("TransactionKey")));
                        rc.setDocumentNumber(datarow.getInt(datarow.getColumnIndex("DocumentNumber")));
                        rc.setReceiptDate(datarow.getString(datarow.getColumnIndex("TransactionDateTime")));
                        rc.setInvoicePrefix(datarow.getString(datarow.getColumnIndex("InvoicePrefix")));
                        rc.setDocumentPrefix(datarow.getString(datarow.getColumnIndex("DocumentPrefix")));
                        rc.setAmountPaid(datarow.getDouble(datarow.getColumnIndex("AmountPaid")));
                        this.receipts.add(rc);
		    }
		    while (datarow.moveToNext());
	        }    
	        datarow.close();
	    }
	    
	}
	catch (Exception ex)
	{
	    FileLogger.logException("getCCDList", ex, EodReportBuilder.class.getSimpleName());
	}
    }

    /**
     * Clears voids and refills it with the getVoidedTransactions(3) rows for the collections void
     * block. If the query throws, voids stays empty or partly filled.
     */
    public void loadVoidInvoices()
    {
        try
        {
            this.voids.clear();
            Cursor datarow = this.salesDb.getVoidedTransactions(3);
            
            if (datarow != null)
            {
                if (datarow.moveToFirst())
                {
                    do
                    {
                        VoidRow vr = new VoidRow();
                        vr.setInvoiceNumber(datarow.getString(datarow.getColumnIndex("INVOICENUMBER")));
                        vr.setTransactionDate(datarow.getString(datarow.getColumnIndex("TransactionDateTime")));
                        vr.setVoidIndicator(datarow.getInt(datarow.getColumnIndex("VoidIndicator")));
                        this.voids.add(vr);
                    }
                    while (datarow.moveToNext());
                }
                datarow.close();
                
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("getCCDList", ex, EodReportBuilder.class.getSimpleName());
        }
    }

    /**
     * Adds one CreditSaleRow per getPendingInvoicesForEndDay row. The document number is kept as a
     * string and printed as is.
     */
    public void loadCreditSales()
    {
        try
        {
            Cursor datarow = this.salesDb.getPendingInvoicesForEndDay();
            
            if (datarow != null)
            {
                if (datarow.moveToFirst())
                {
                    do
                    {
                        CreditSaleRow csr = new CreditSaleRow();
                        csr.setCustomerCode(datarow.getString(datarow.getColumnIndex("CUSTOMERCODE")));
                        csr.setCustomerName(datarow.getString(datarow.getColumnIndex("CUSTOMERNAME")));
                        csr.setTotalAmount(datarow.getDouble(datarow.getColumnIndex("TOTALINVOICEAMOUNT")));
                        csr.setDocNumber(datarow.getString(datarow.getColumnIndex("DOCNUM")));
                        this.creditSaleRows.add(csr);
                    }
                    while (datarow.moveToNext());
                }
                datarow.close();
                
            }
            
        }
        catch (Exception ex)
        {
            FileLogger.logException("getCCDList", ex, EodReportBuilder.class.getSimpleName());
        }
    }

    /**
     * Clears voids and refills it with the getVoidedTransactions(2) rows that the cash sales void
     * block prints. loadVoidInvoices replaces them later in appendDetails.
     */
    public void loadDeletedInvoices()
    {
        try
        {
            this.voids.clear();
            Cursor datarow = this.salesDb.getVoidedTransactions(2);
            
            if (datarow != null)
            {
                if (datarow.moveToFirst())
                {
                    do
                    {
                        VoidRow vr = new VoidRow();
                        vr.setInvoiceNumber(datarow.getString(datarow.getColumnIndex("INVOICENUMBER")));
                        vr.setTransactionDate(datarow.getString(datarow.getColumnIndex("TransactionDateTime")));
                        vr.setVoidIndicator(datarow.getInt(datarow.getColumnIndex("VoidIndicator")));
                        this.voids.add(vr);
                    }
                    while (datarow.moveToNext());
                }
                datarow.close();
                
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("getCCDList", ex, EodReportBuilder.class.getSimpleName());
        }
    }

    /**
     * Adds one BrandingRow per getSalesAchievementPrintData row. Quantity and value stay strings
     * until appendBrandSummary parses them.
     */
    public void loadBrandings()
    {
        try
        {
            Cursor datarow = this.salesDb.getSalesAchievementPrintData();
            
            if (datarow != null)
            {
                if (datarow.moveToFirst())
                {
                    do
                    {
                        BrandingRow br = new BrandingRow();
                        br.setCategory(datarow.getString(datarow.getColumnIndex("CategoryDescription")));
                        br.setQty(datarow.getString(datarow.getColumnIndex("QTY")));
                        br.setValue(datarow.getString(datarow.getColumnIndex("VALUE")));
                        this.brandings.add(br);
                    }
                    while (datarow.moveToNext());
                }
                datarow.close();
                
            }
            
        }
        catch (Exception ex)
        {
            FileLogger.logException("getBrandingList", ex, EodReportBuilder.class.getSimpleName());
        }
    }

    /**
     * One receipt, filled by either receipt query. transactionKey links it to TransactionRow
     * entries, and a blank invoicePrefix marks it as on account.
     */
    public class ReceiptRow
    {
        public int transactionKey;
        public int documentNumber;
        public String receiptDate;
        public String invoicePrefix;
        public String documentPrefix;
        public double amountPaid;

        public int getTransactionKey()
        {
            return transactionKey;
        }
        
        public String getInvoicePrefix()
        {
            return invoicePrefix;
        }

        public String getDocumentPrefix()
        {
            return documentPrefix;
        }
        
        public int getDocumentNumber()
        {
            return documentNumber;
        }

        public double getAmountPaid()
        {
            return amountPaid;
        }
        
        public String getReceiptDate()
        {
            return receiptDate;
        }
        
        public void setTransactionKey(int transactionKey)
        {
            this.transactionKey = transactionKey;
        }

        public void setDocumentNumber(int documentNumber)
        {
            this.documentNumber = documentNumber;
        }

        public void setReceiptDate(String receiptDate)
        {
            this.receiptDate = receiptDate;
        }

        public void setAmountPaid(double amountPaid)
        {
            this.amountPaid = amountPaid;
        }
        
        public void setInvoicePrefix(String invoicePrefix)
        {
            this.invoicePrefix = invoicePrefix;
        }

        public void setDocumentPrefix(String documentPrefix)
        {
            this.documentPrefix = documentPrefix;
        }
        
    }

    /**
     * One payment line. typeCode 1 or 3 counts as cash and 2 as a cheque, with paymentIndicator C
     * or P choosing current or post-dated.
     */
    public class TransactionRow
    {
        public int transactionKey;
        public int typeCode;
        public String paymentIndicator;
        public double amount;

        public int getTransactionKey() { return this.transactionKey;}
        public int getTypeCode() { return this.typeCode;}
        public String getPaymentIndicator() { return this.paymentIndicator;}
        public double getAmount() { return this.amount;}

        public void setTransactionKey(int transactionKey) { this.transactionKey = transactionKey;}
        public void setTypeCode(int typeCode) { this.typeCode = typeCode;}
        public void setPaymentIndicator(String paymentIndicator) { this.paymentIndicator = paymentIndicator;}
        public void setAmount(double amount) { this.amount = amount;}
    }

    /**
     * One voided transaction. Only the invoice number and date are read by the report.
     */
    public class VoidRow
    {
        public String invoiceNumber;
        public String transactionDate;

        public String getInvoiceNumber() { return this.invoiceNumber;}
        public String getTransactionDate() { return this.transactionDate;}
        
        public void setInvoiceNumber(String invoiceNumber) { this.invoiceNumber = invoiceNumber;}
        public void setTransactionDate(String transactionDate) { this.transactionDate = transactionDate;}
        // the void indicator is not kept
        public void setVoidIndicator(int voidIndicator) { }
    }

    /**
     * One pending invoice for the credit sales table. totalAmount is printed per row but is not
     * added into the Total line.
     */
    public class CreditSaleRow
    {
        public String customerCode;
        public String customerName;
        public double totalAmount;
        public String docNumber;

        public String getCustomerCode() { return this.customerCode;}
        public String getCustomerName() { return this.customerName;}
        public String getDocNumber() { return this.docNumber;}
        public double getTotalAmount() { return this.totalAmount;}

        public void setCustomerCode(String customerCode) { this.customerCode = customerCode;}
        public void setCustomerName(String customerName) { this.customerName = customerName;}
        public void setTotalAmount(double totalAmount) { this.totalAmount = totalAmount;}
        public void setDocNumber(String docNumber) { this.docNumber = docNumber;}
    }

    /**
     * One brand category with quantity and value held as text. appendBrandSummary parses both, for
     * each row and for the totals.
     */
    public class BrandingRow
    {
        public String category;
        public String qty;
        public String value;

        public String getCategory() { return this.category;}
        public String getQty() { return this.qty;}
        public String getValue() { return this.value;}

        public void setCategory(String category) { this.category = category;}
        public void setQty(String qty) { this.qty = qty;}
        public void setValue(String value) { this.value = value;}
    }

}
