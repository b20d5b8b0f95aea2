/*
 * Builds an 80-column plain-text itemwise sales summary and returns it as one string. buildReport
 * runs appendHeader, appendColumnHeaders and appendItems in that order on one shared
 * StringBuilder. appendItems first calls loadItems, which reads the repository cursor into the
 * items list, then writes one row per item and a totals line. The running totals are instance
 * fields that appendItems only adds to. Each stage catches and logs its own exceptions, so a
 * failing stage leaves its partial text and the later stages still run.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnappsales.ulca.R;

import app.data.AppStartup;
import app.data.CreditControl;
import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.SalesReportRepository;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Column widths in the item rows, totals line and header row must stay in step, since they all add
 * up to the 80-dash rule lines.
 */
public class ItemwiseSummaryReport {

    /**
     * Running totals that appendItems adds each row to; they start at zero only on a new instance.
     */
    public int totalQuantity;
    public double totalValue,totalFocAmount;
    public int totalFocQuantity;
    /**
     * Replaced by loadItems on every appendItems call.
     */
    public ArrayList<ItemRecord> items;
    /**
     * Set by buildReport; loadItems passes it to the repository and uses it to read the English
     * label, so it must be set before appendItems runs.
     */
    public Context context = null;
    public String lineSeparator = "\r\n";
    /**
     * Printed only when the footer text is blank; otherwise appendHeader overwrites it with the
     * division description.
     */
    public String companyName="ACME WHOLESALE COMPANY";

    public String buildReport(Context context) {
        StringBuilder result = null;
        try {
            this.context = context;
            result = new StringBuilder();
            appendHeader(result);
            appendColumnHeaders(result);
            appendItems(result);
        } catch (Exception ex) {
            FileLogger.logException("generateSummaryReport", ex, ItemwiseSummaryReport.class.getSimpleName());
        }
        // result is assigned before any section runs, so this returns the text gathered so far
        // even when a section failed.
        return (result != null) ? result.toString() : null;
    }

    public final StringBuilder appendItems(StringBuilder result) {
        try{
            // If loadItems fails before it creates the list, items.size() throws below; that
            // exception is logged and no rows are appended.
            loadItems();
            int count=1;
            for (int i = 0; i < items.size(); i++) {
                ItemRecord item = items.get(i);
                String itemcode =item.getItemCode();
                String itemdesc= item.getItemDescription();
                String itemuom = item.getUom();
                int invqty = item.getQuantity();
                // Rounded to the configured decimal places, then any commas from the formatter are
                // removed so the value fits its 7-character column.
                String totalvalue = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(item.getTotalValue(), AppStartup.getDecimalPlaces())).replace(",", "");
                String itemfocqty=String.valueOf(item.getFocQuantity());
                String focat =  AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(item.getFocAmount(), AppStartup.getDecimalPlaces())).replace(",", "");

                // Totals add the raw values, and rounding is applied once to each total, so a
                // total can differ from the sum of the printed rounded row values.
                totalQuantity = totalQuantity + items.get(i).getQuantity();
                totalValue = totalValue + items.get(i).getTotalValue();

                totalFocQuantity = totalFocQuantity + items.get(i).getFocQuantity();
                totalFocAmount = totalFocAmount + items.get(i).getFocAmount();

                // Field widths 2,1,12,1,28,2,3,1,5,1,7,1,6,1,9 sum to 80 and match the header row
                // in appendColumnHeaders.
                result.append(AppUtils.padString(String.valueOf(count),2,'R'));
                result.append(AppUtils.repeatSpace(1));
                result.append(AppUtils.padString(itemcode,12,'R'));
                result.append(AppUtils.repeatSpace(1));
                result.append(AppUtils.padString(itemdesc,28,'R'));
                result.append(AppUtils.repeatSpace(2));
                result.append(AppUtils.padString(itemuom,3,'R'));
                result.append(AppUtils.repeatSpace(1));
                result.append(AppUtils.padString(String.valueOf(invqty),5,'L'));
                result.append(AppUtils.repeatSpace(1));
                result.append(AppUtils.padString(totalvalue,7,'L'));
                result.append(AppUtils.repeatSpace(1));
                result.append(AppUtils.padString(itemfocqty,6,'L'));
                result.append(AppUtils.repeatSpace(1));
                result.append(AppUtils.padString(focat,9,'L'));
                result.append(lineSeparator);
                count=count+1;
            }
            // Drawn after the last row, or straight under the header rule when items is empty.
            result.append(AppUtils.repeatString("-",80));

            result.append(lineSeparator);
            // 37 spaces plus the 11-wide label plus 2 spaces is 50 characters, so the total
            // quantity starts at column 50, the same offset as the Qty column in each row.
            result.append(AppUtils.repeatSpace(37));
            result.append(AppUtils.padString("Total Value",11,'R'));
            result.append(AppUtils.repeatSpace(2));
            result.append(AppUtils.padString(String.valueOf(totalQuantity),5,'L'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalValue, AppStartup.getDecimalPlaces())),7,'L'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString(String.valueOf(totalFocQuantity),6,'L'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString(AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalFocAmount, AppStartup.getDecimalPlaces())),9,'L'));
            result.append(lineSeparator);


            // The date is day-first, and the time is 12-hour with an AM/PM marker, such as 03:07
            // PM, which fills the 8-wide field exactly.
            String printDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
            String printTime = AppUtils.formatCurrentDate("hh:mm aa");
            result.append(lineSeparator);
            result.append(lineSeparator);
            // Footer fields are 31+10+4+8 = 53 characters wide; six line separators follow to end
            // the text.
            result.append(AppUtils.padString("Computer generated document on", 31, 'R'));
            result.append(AppUtils.padString(printDate, 10, 'R'));
            result.append(AppUtils.padString(" at ", 4, 'R'));
            result.append(AppUtils.padString(printTime, 8, 'R'));
            result.append(lineSeparator);
            result.append(lineSeparator);
            result.append(lineSeparator);
            result.append(lineSeparator);
            result.append(lineSeparator);
            result.append(lineSeparator);

        }catch (Exception ex){
            FileLogger.logException("generateItemTrnDetails", ex, ItemwiseSummaryReport.class.getSimpleName());
        }
        return result;
    }

    public final void loadItems(){
        try {
            SalesReportRepository salesReportRepository = new SalesReportRepository(context);
            Cursor cursor = salesReportRepository.getSalesAchievementItems();
            items = new ArrayList<>();

            // After the swap below, setItemDescription gets the ItemDescription column for English
            // or no language, and the ItemDescriptionA column otherwise; appendItems prints that
            // field.
            String descA = "ItemDescription";
            String descEn = "ItemDescriptionA";

            // the column pair is swapped when no language or English is selected
            if(AppConfig.language == null
                    || AppConfig.language.length() == 0
                    || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                descA = "ItemDescriptionA";
                descEn = "ItemDescription";
            }

            // A null cursor or one with no rows leaves items as an empty list.
            if (cursor != null)
            {
                //loop through the resulted cursor
                if (cursor.moveToFirst()) {
                    do {
                        ItemRecord item = new ItemRecord();
                        // A missing column makes getColumnIndex return -1 and the read throw; the
                        // exception is logged and items keeps the rows added before it.
                        item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        item.setItemDescriptionA(cursor.getString(cursor.getColumnIndex(descA)));
                        item.setItemDescription(cursor.getString(cursor.getColumnIndex(descEn)));
                        item.setUom(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        item.setQuantity(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
                        item.setTotalValue(cursor.getDouble(cursor.getColumnIndex("TotalValue")));
                        item.setFocQuantity(cursor.getInt(cursor.getColumnIndex("FocQty")));
                        item.setFocAmount(cursor.getDouble(cursor.getColumnIndex("FocAmount")));
                        items.add(item);
                    } while (cursor.moveToNext());
                }

                // Closed here only after every row has been read.
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getSalesAchivementDetails", ex, ItemwiseSummaryReport.class.getSimpleName());
        }
    }

    public final StringBuilder appendColumnHeaders(StringBuilder result) {
        try {
            // The title depends only on this route type value; every other value prints INVOICE
            // LIST.
            if(RouteControlDao.getRouteType() == 4)
            {
                result.append(AppUtils.padString("ORDER LIST", 15, 'R'));
            } else {
                result.append(AppUtils.padString("INVOICE LIST", 15, 'R'));
            }
            result.append(lineSeparator);
            // 12 dashes underline the title line.
            result.append(AppUtils.repeatString("-",12));
            result.append(lineSeparator);
            result.append(lineSeparator);


            // Labels use the same widths and padding sides as the matching fields in appendItems,
            // with 'R' for text columns and 'L' for number columns.
            result.append(AppUtils.padString("Sr", 2, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString("Item Code", 12, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString("Item Description", 28, 'R'));
            result.append(AppUtils.repeatSpace(2));
            result.append(AppUtils.padString("UOM", 3, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString("Qty", 5, 'L'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString("Net", 7, 'L'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString("FocQty", 6, 'L'));
            result.append(AppUtils.repeatSpace(1));
            result.append(AppUtils.padString("FocAmount", 9, 'L'));
            result.append(lineSeparator);

            result.append(AppUtils.repeatString("-",80));
            result.append(lineSeparator);
        } catch (final Exception ex) {
            FileLogger.logException("generateReportDetailsPage", ex, ItemwiseSummaryReport.class.getSimpleName());
        }
        return result;
    }
    public final StringBuilder appendHeader(StringBuilder result) {
        try {
            Calendar calendar = Calendar.getInstance();
            // 24-hour timestamp with seconds, taken once when the header is built.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String currTime = simpleDateFormat.format(calendar.getTime());

            // A non-blank footer text selects the division header; a blank one selects the fixed
            // company name and address lines.
            if (!LocationConfig.getFooterText().trim().equals("")){

                //Starts here for display header
                companyName = CreditControl.getDivisionDescription();
                // Integer division centres the text: a 31-character name gives (80-31)/2 = 24, so
                // the field is 55 wide.
                int startingpoint=(80-companyName.length())/2;
                result.append(AppUtils.padString(companyName, companyName.length() + startingpoint, 'L'));
                result.append(lineSeparator);

                if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty())
                {
                    // The pattern tries \r\n before \r and \n, so a CRLF pair counts as one break
                    // and does not yield an empty remark line.
                    String[] divisionRemarks = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    for (String remarksLine : divisionRemarks) {
                        // Each remark line is centred on its own with the same formula as the
                        // company name.
                        startingpoint=(80-remarksLine.length())/2;
                        result.append(AppUtils.padString(remarksLine, remarksLine.length() + startingpoint, 'L'));
                        result.append(lineSeparator);

                    }
                }
            }else{
                int startingpoint=(80-companyName.length())/2;

                result.append(AppUtils.padString(companyName, companyName.length() + startingpoint, 'L'));
                result.append(lineSeparator);
                // These fixed lines use hand-set widths rather than the centring formula.
                result.append(AppUtils.padString("PO Box: 1234, PH: 00-5550100, Fax:00-5550199", 62, 'L'));
                result.append(lineSeparator);
                result.append(AppUtils.padString("Reg off : PO Box 10000, PH 00-5550100 Fax :00-5550101/5550102", 70, 'L'));
                result.append(lineSeparator);
                result.append(AppUtils.padString("Example City", 46, 'L'));
                result.append(lineSeparator);
            }

            // The 23-character title sits in a 51-wide field, which leaves 28 characters of
            // padding.
            result.append(AppUtils.padString("ITEMWISE SUMMARY REPORT", 51, 'L'));
            result.append(lineSeparator);
            result.append(lineSeparator);
            result.append(lineSeparator);

            // Each label is 12 wide, so the values after SALESMAN, ROUTE and DATE start in the
            // same column.
            result.append(AppUtils.padString("SALESMAN  : ", 12, 'R'));
            // The leading empty string makes the id join the text by string concatenation.
            result.append(AppUtils.padString("" + SalesmanRepository.getSalesmanId() + ", "
                    + SalesmanRepository.getLocalizedSalesmanName(), 49, 'R'));
            result.append(AppUtils.repeatSpace(1));
            result.append(lineSeparator);
            result.append(AppUtils.padString("ROUTE     : ", 12, 'R'));
            result.append(AppUtils.padString("" + RouteSettings.getRouteCode() + ", "
                    + RouteSettings.getRouteName(), 68, 'R'));
            result.append(lineSeparator);
            result.append(AppUtils.padString("DATE      : ", 12, 'R'));
            // Prints the timestamp taken at the start of this method.
            result.append(AppUtils.padString("" + currTime, 40, 'R'));
            result.append(lineSeparator);
            result.append(lineSeparator);

        } catch (final Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, ItemwiseSummaryReport.class.getSimpleName());
        }
        return result;
    }
}
