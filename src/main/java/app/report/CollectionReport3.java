/*
 * Builds a plain-text daily collection report in fixed-width columns from a list of receipt maps.
 * generateOrderReport sets the order of work: it zeroes the running totals, then writes a header,
 * the receipt table, three line breaks, the header again, and finally a summary of cash,
 * current-dated cheque and post-dated cheque totals. That summary sits beside a blank denomination
 * grid and is followed by signature lines. The receipt table fills the instance's total fields as
 * it goes and the summary reads them afterwards, so the summary only shows this report's figures
 * when it runs after appendReceiptRows on the same instance. Each helper appends to the builder it
 * is given, catches and logs its own exceptions and returns the builder, so a failure cuts one
 * section short while later sections are still written.
 */
package app.report;

import android.content.Context;

import app.data.AppStartup;
import app.data.CreditControl;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * An instance keeps its totals and companyName between calls. Reports built on it one after
 * another each start from zeroed totals but share whatever companyName was last set.
 */
public class CollectionReport3 {
    /**
     * Every line break the report writes uses this value, and it is public, so a caller can change
     * it before building. The division remarks are still split on CRLF, CR or LF whatever this is
     * set to.
     */
    public String lineSeparator = "\r\n";
    /**
     * Printed in the header's else branch. The footer branch overwrites it with the division
     * description and the change persists, so a later call that takes the else branch prints the
     * division description instead.
     */
    public String companyName = "SAMPLE TRADING COMPANY";
    /**
     * These totals are reset at the start of each generateOrderReport call and then added to
     * while that report's receipt rows are built.
     */
    public double cashTotal=0;
    public double cdcTotal=0;
    public double pdcTotal=0;
    /**
     * paidTotal takes every row's paid amount, while the other three take only rows of matching
     * modes. A row in any other mode therefore counts in paidTotal and in none of the others.
     */
    public double paidTotal=0;

    /**
     * Returns the report text. Null comes back only if creating the builder throws, since the
     * helpers catch their own failures. A null receipts list makes appendReceiptRows fail at its
     * loop, so the text holds the headers, the column headings and rule, and a summary of zeros,
     * with no rows and no TOTAL line.
     */
    public String generateOrderReport(Context context, ArrayList<HashMap<String ,String>> receipts) {
        StringBuilder sb = null;

        try {
            sb = new StringBuilder();
            // Zeroed here because the fields outlive each call; without this, a second report on
            // the same instance would add its amounts to the first report's sums.
            cashTotal = 0;
            cdcTotal = 0;
            pdcTotal = 0;
            paidTotal = 0;
            //appendHeader
            appendHeader(sb);
            // Must run before appendCollectionSummary, which only reads the totals that this call
            // fills.
            appendReceiptRows(sb,receipts);
            sb.append(AppUtils.repeatString(lineSeparator,3));
            // The same heading block is written again so the summary section starts with its own
            // heading, separated from the table by the three line breaks above.
            appendHeader(sb);
            appendCollectionSummary(sb);

        } catch (Exception ex) {
            // Reached only by failures in this method's own steps, such as the repeatString call,
            // because each helper catches its own exceptions.
            FileLogger.logException("generateOrderReport", ex, CollectionReport3.class.getSimpleName());
        }
        return  sb != null ? sb.toString() : null ;
    }

    //appendAddressAndDate
    public final StringBuilder appendHeader(StringBuilder sb) {
        try {
            String printDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            // A footer text that is blank after trimming selects the fixed lines in the else
            // branch.
            if (!LocationConfig.getFooterText().trim().equals("")) {
                companyName = CreditControl.getDivisionDescription();
                // The width passed is the text length plus half of what is left of 83 columns,
                // using integer division. For the 22-character default name, (83 - 22) / 2 = 30,
                // giving width 52. A text longer than 83 makes space negative: 85 characters gives
                // -1 and width 84.
                int space = (83 - companyName.length()) / 2;
                sb.append(AppUtils.alignText(companyName,
                        (companyName.length() + space), 'L'));
                sb.append(lineSeparator);
                if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()) {
                    // Remarks may hold several lines ending in CRLF, CR or LF; the CRLF
                    // alternative is tried first, so a CRLF counts as one break. Each piece is
                    // sized with the same 83-column formula, so an empty piece between two breaks
                    // gets width 41. Trailing empty pieces are dropped by split.
                    String strArr[] = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    for (String example: strArr) {
                        int space1 = (83 - example.length()) / 2;
                        sb.append(AppUtils.alignText(example,
                                (example.length() + space1), 'L'));
                        sb.append(lineSeparator);
                    }
                }
            }
            else{
                // The fixed widths below follow this same formula. The 3-character XYZ gives 3 +
                // 40 = 43, Anytown gives 7 + 38 = 45, and the 23-character title gives 23 + 30 =
                // 53.
                int space = (83 - companyName.length()) / 2;
                sb.append(AppUtils.alignText(companyName,
                        (companyName.length() + space), 'L'));
                sb.append(lineSeparator);
                sb.append(AppUtils.alignText("XYZ",43, 'L'));
                sb.append(lineSeparator);
                sb.append(AppUtils.alignText("Anytown",45, 'L'));
                sb.append(lineSeparator);
                sb.append(AppUtils.alignText("DAILY COLLECTION REPORT",53, 'L'));
                sb.append(lineSeparator);

            }
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            // The salesman, route and print-date labels are each given width 12, so their values
            // are passed to alignText at the same offset.
            sb.append(AppUtils.alignText("Salesman  :", 12, 'R'));
            // Id and localized name are joined with " - " into one 45-wide field. The phone
            // follows in a 20-wide field after passing through nullToEmpty, with "Ph: " prefixed.
            sb.append(AppUtils.alignText(SalesmanRepository.getSalesmanId()+" - "+SalesmanRepository.getLocalizedSalesmanName(), 45, 'R'));
            sb.append(AppUtils.alignText("Ph: " + AppUtils.nullToEmpty(SalesmanRepository.getPhone()), 20, 'R'));

            sb.append(lineSeparator);

            sb.append(AppUtils.alignText("Route     :", 12, 'R'));
            // A null route name leaves the label alone on its line instead of being passed to
            // alignText.
            if(RouteSettings.getRouteName()!= null) {
                sb.append(AppUtils.alignText(RouteSettings.getRouteName(), 60, 'R'));
            }
            sb.append(lineSeparator);
            sb.append(AppUtils.alignText("Print Date:", 12, 'R'));
            // The dd/MM/yyyy pattern always yields 10 characters, the width given here.
            sb.append(AppUtils.alignText(printDate , 10, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);

        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, CollectionReport3.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Writes the column headings, a dash rule under each column, one row per receipt map and a
     * TOTAL line, adding each row's amounts into the instance totals on the way. Columns are 11,
     * 14, 1, 3, 6, 8, 9, 10 and 9 wide with single spaces between them, 79 characters in all. The
     * dash rule repeats those widths.
     */
    public final StringBuilder appendReceiptRows(StringBuilder sb,ArrayList<HashMap<String ,String>> receipts) {
        try {
            AppUtils.formatCurrentDate("dd/MM/yyyy");

            sb.append(AppUtils.alignText("Rcpt No", 11, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("CUSTOMER NAME", 14, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("M", 1, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("BNK", 3, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Chq.", 6, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Chq.Date", 8, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Rcpt Amt", 9, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Inv. No", 10, 'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.alignText("Paid Amt", 9, 'R'));

            sb.append(lineSeparator);

            sb.append(AppUtils.repeatString("-", 11));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.repeatString("-", 14));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.repeatString("-", 1));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.repeatString("-", 3));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.repeatString("-", 6));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.repeatString("-", 8));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.repeatString("-", 9));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.repeatString("-", 10));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.repeatString("-", 9));
            sb.append(lineSeparator);
            // Each map must hold DocumentPrefix, DocumentNumber, InvoicePrefix, InvoiceNumber,
            // BalanceDueAmount, AmountPaid and mode, and cheque rows also need CheckDate. A
            // missing one throws NullPointerException, which the catch logs; the table stops at
            // the rows already written and the TOTAL line is dropped. An empty list gives just the
            // headings, the rule and a total of zero.
            for(int i=0;i<receipts.size();i++) {
                // All fields start empty, so a receipt whose prefix and number are both "0" prints
                // a blank number. pDate stays empty for every row that is not a cheque.
                String documentNo ="",customer="",mode="",mod="",Chkno="", balDueAmt="",InvoiceNo="",pDate="",amtPaid="";
                HashMap<String, String> hashMap = receipts.get(i);
                // "0" marks an absent part, and prefix and number are joined with no separator.
                // Prefix "R" with number "0" prints "R"; prefix "0" with number "125" prints
                // "125".
                if(!hashMap.get("DocumentPrefix").equals("0")) {
                    documentNo = hashMap.get("DocumentPrefix");
                }
                if (!hashMap.get("DocumentNumber").equals("0")) {
                    documentNo += hashMap.get("DocumentNumber");
                }

                customer = hashMap.get("customerName");
                mode = hashMap.get("mode");
                mod = hashMap.get("BankDetails");
                Chkno = hashMap.get("CheckNumber");
                // Thousands separators are stripped before parsing, so "1,250.50" becomes 1250.50.
                // A value that is still not numeric makes parseDouble throw when the row is
                // printed below.
                balDueAmt = hashMap.get("BalanceDueAmount").replace(",", "");
                if(!hashMap.get("InvoicePrefix").equals("0")) {
                    InvoiceNo = hashMap.get("InvoicePrefix");
                }
                if (!hashMap.get("InvoiceNumber").equals("0")) {
                    InvoiceNo += hashMap.get("InvoiceNumber");
                }
                amtPaid = hashMap.get("AmountPaid").replace(",", "");
                // Added before the mode is examined, so paidTotal includes this row even if the
                // cheque date below fails to parse and the mode totals miss it.
                paidTotal+=Double.parseDouble(amtPaid);

                // Modes are matched without regard to case. Cash and advance cash go to cashTotal
                // and cheque modes are split below. Any other mode counts only in paidTotal and is
                // printed as given.
                if(mode.equalsIgnoreCase("Cash")|| mode.equalsIgnoreCase("Adv Cash")){
                    cashTotal+=Double.parseDouble(amtPaid);
                }
                else if(mode.equalsIgnoreCase("Chq")|| mode.equalsIgnoreCase("Adv Chq")) {
                    // The cheque date and today are parsed with the same yyyy-MM-dd pattern, so
                    // both fall at midnight and only the calendar day is compared.
                    String inputPattern = hashMap.get("CheckDate");
                    String currentDate = AppUtils.formatCurrentDate("yyyy-MM-dd");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    Date chqDate = format.parse(inputPattern);
                    Date invDate = format.parse(currentDate);
                    // post-dated cheques are marked P, current-dated ones D
                    if (chqDate.after(invDate)){
                        mode="P";
                        pdcTotal+=Double.parseDouble(amtPaid);
                    }
                    else{
                        // A cheque dated today is not after today, so it lands here with earlier
                        // dates and counts in cdcTotal.
                        mode="D";
                        cdcTotal+=Double.parseDouble(amtPaid);
                    }
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = inputFormat.parse(inputPattern);
                    // The cheque date is reprinted as dd-MM-yy, which is 8 characters and fills
                    // the Chq.Date column.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yy");
                    pDate = outputFormat.format(date);
                }
                sb.append(AppUtils.alignText(documentNo, 11, 'R'));
                sb.append(AppUtils.repeatSpace(1));
                sb.append(AppUtils.alignText(customer, 14, 'R'));
                sb.append(AppUtils.repeatSpace(1));
                // Cheque rows show the single letter P or D here; every other row passes its
                // original mode text with a width of 1.
                sb.append(AppUtils.alignText(mode, 1, 'R'));
                sb.append(AppUtils.repeatSpace(1));
                sb.append(AppUtils.alignText(mod, 3, 'R'));
                sb.append(AppUtils.repeatSpace(1));
                sb.append(AppUtils.alignText(Chkno, 6, 'L'));
                sb.append(AppUtils.repeatSpace(1));
                sb.append(AppUtils.alignText(pDate, 8, 'R'));
                sb.append(AppUtils.repeatSpace(1));
                // Both money columns use the decimal places from AppStartup and are 9 wide,
                // matching the Rcpt Amt and Paid Amt headings.
                sb.append(AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),Double.parseDouble(balDueAmt)), 9, 'L'));
                sb.append(AppUtils.repeatSpace(1));
                sb.append(AppUtils.alignText(InvoiceNo, 10, 'R'));
                sb.append(AppUtils.repeatSpace(1));
                sb.append(AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),Double.parseDouble(amtPaid)), 9, 'L'));
                sb.append(lineSeparator);

            }
            // 61 spaces plus 18 dashes reach column 79, the table width, so the rule ends at the
            // right edge of the Paid Amt column.
            sb.append(AppUtils.repeatString(" ", 61));
            sb.append(AppUtils.repeatString("-", 18));
            sb.append(lineSeparator);
            // 61 + 5 + 4 spaces places the 9-wide total in columns 71 to 79, the same columns as
            // the Paid Amt values above it.
            sb.append(AppUtils.repeatString(" ", 61));
            sb.append(AppUtils.alignText("TOTAL", 5, 'R'));
            sb.append(AppUtils.repeatSpace(4));
            sb.append(AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),paidTotal), 9, 'L'));

            sb.append(lineSeparator);
        } catch (Exception ex) {
            // On failure the rows written so far stay in the builder; the totals keep whatever was
            // added before the failing row, and the summary prints those partial sums.
            FileLogger.logException("generateOrderHeader", ex, CollectionReport3.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Writes the mode totals read from the instance fields, a denomination grid for hand entry,
     * signature lines and a timestamp. The first four lines carry a summary value in the left 41
     * columns, then three spaces and a grid row, so the grid always begins in column 45.
     */
    public final StringBuilder appendCollectionSummary(StringBuilder sb)
    {
        try
        {
            // Label 23 plus amount 18 plus 3 spaces equals 44, the same indent that the later grid
            // rows get from 44 plain spaces.
            sb.append(AppUtils.alignText("C) Collection as Cash ", 23, 'R'));
            sb.append(AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),cashTotal), 18, 'L'));
            sb.append(AppUtils.repeatSpace(3));
            // The heading gets width 27, the grid's full width: a 6-character label, a pipe, 9
            // spaces, a pipe, 9 spaces and a pipe.
            sb.append(AppUtils.alignText("DENOMINATIONS", 27, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.alignText("D) Collection as CDC ", 23, 'R'));
            sb.append(AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),cdcTotal), 18, 'L'));
            sb.append(AppUtils.repeatSpace(3));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.alignText("P) Collection as PDC ",23, 'R'));
            sb.append(AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),pdcTotal), 18, 'L'));
            sb.append(AppUtils.repeatSpace(3));
            sb.append(AppUtils.alignText("1000* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(lineSeparator);

            sb.append(AppUtils.alignText("Total Amount Collected",23, 'R'));
            // The sum of the three mode totals, not paidTotal, so receipts in any other mode are
            // left out of this figure.
            sb.append(AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),cashTotal+cdcTotal+pdcTotal), 18, 'L'));
            sb.append(AppUtils.repeatSpace(3));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            // Denomination rows alternate with blank spacer rows. Each starts with 44 spaces and
            // then a 6-character label or 6 spaces, keeping the pipes in columns 51, 61 and 71.
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText(" 500* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText(" 200* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText(" 100* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("  50* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));


            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("  20* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("  10* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("   5* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("   1* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));


            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            // Coin labels keep the 6-character width by writing the decimal point into the label,
            // so "0.50* " fits exactly like "1000* ".
            sb.append(AppUtils.alignText("0.50* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("0.25* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("0.20* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("0.10* ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.alignText("COINS ",6, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            sb.append(AppUtils.repeatString(" ", 6));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));

            sb.append(lineSeparator);
            sb.append(AppUtils.repeatString(" ", 44));
            // 44 spaces plus 27 dashes cover columns 45 to 71, closing the grid at its last pipe.
            sb.append(AppUtils.repeatString("-",27));
            sb.append(lineSeparator);
            // 51 spaces and the 9-character label put this row's two pipes at columns 61 and 71.
            // The label fills the middle cell's columns, leaving only the last cell open.
            sb.append(AppUtils.repeatString(" ", 51));

            sb.append(AppUtils.alignText("TOTAL    ",9, 'R'));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(AppUtils.repeatString(" ", 9));
            sb.append(AppUtils.alignText("|", 1, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            // Three 12-wide signature rules separated by 11 and 26 spaces. The labels below use
            // the same widths and gaps, so each one sits under its rule.
            sb.append(AppUtils.repeatString("_", 12));
            sb.append(AppUtils.repeatString(" ", 11));
            sb.append(AppUtils.repeatString("_", 12));
            sb.append(AppUtils.repeatString(" ", 26));
            sb.append(AppUtils.repeatString("_", 12));
            sb.append(lineSeparator);
            sb.append(AppUtils.alignText("Salesman", 12, 'R'));
            sb.append(AppUtils.repeatString(" ", 11));
            sb.append(AppUtils.alignText("Supervisor", 12, 'R'));
            sb.append(AppUtils.repeatString(" ", 26));
            sb.append(AppUtils.alignText("Cashier", 12, 'R'));
            sb.append(lineSeparator);
            String mDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            // hh gives a 12-hour hour beside the aa marker. With a two-character marker, the text
            // is 8 characters long, matching the width given below.
            String mTime = AppUtils.formatCurrentDate("hh:mm aa");
            // The timestamp line is 31 + 10 + 4 + 8 = 53 characters, with the date field fitting
            // dd/MM/yyyy exactly.
            sb.append(AppUtils.alignText("Computer generated document on",31, 'R'));
            sb.append(AppUtils.alignText(mDate,10, 'R'));
            sb.append(AppUtils.alignText(" at ",4, 'R'));
            sb.append(AppUtils.alignText(mTime,8, 'R'));
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            sb.append(lineSeparator);
            // Six line breaks close the text and are part of the string generateOrderReport
            // returns.
            sb.append(lineSeparator);
            sb.append(lineSeparator);


        } catch (Exception ex)
        {
            // As in the other helpers, a failure is logged and the builder is returned with what
            // was appended so far, so generateOrderReport still returns the text built up to that
            // point.
            FileLogger.logException("generateOrderHeader" , ex, CollectionReport3.class.getSimpleName());
        }
        return sb;
    }

}
