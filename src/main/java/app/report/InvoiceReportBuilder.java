/*
 * Builds a fixed-width plain-text invoice or despatch form with CRLF line endings from a list of
 * summary items, plus customer, location, route and salesman data read through static accessors.
 * buildReport stores the context, PO number and explanation, resets the case and unit totals,
 * decodes the location's footer-format digits into the show flags, and then hands off to
 * getFullReport. getFullReport writes one page in a fixed order: page counter, a header chosen by
 * the flags, an optional reprint line, the labels block, the item section and the footer. The
 * footer must follow the item section because getOrderDetails, reached through appendItemSection,
 * accumulates the totals the footer prints. Each report-building method catches and logs its own
 * exceptions and returns whatever it had built so far.
 */
package app.report;

import android.content.Context;

import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Per-report state lives in public fields that the build methods share, and each buildReport call
 * overwrites them, so builds on one instance must not overlap.
 */
public class InvoiceReportBuilder {
    /**
     * Set by buildReport and read by getOrderDetails for unit conversion and the customer
     * item-code lookup, so it stays null until buildReport has run.
     */
    public Context context = null;
    /**
     * Every row ends with this CRLF pair, and the item and footer sections also repeat it to
     * insert blank lines.
     */
    public String newline = "\r\n";
    /**
     * Incremented once for each item row that getOrderDetails writes; buildReport does not reset
     * it, so it counts rows across every report built by this instance.
     */
    public int printedRows = 0;
    /**
     * buildReport sets these counters back to zero and getOrderDetails adds to them, so each
     * report's totals count only its own items.
     */
    public int totalCases = 0;
    public int totalUnits = 0;

    /**
     * These flags come from the footer-format digits: position 0 sets showDistributor, 1
     * showCustomerDetails, 2 showDates, 3 showItemHeader, 5 showCompanyHeader and the optional
     * position 6 showGstNumber.
     */
    public boolean showDistributor = false;
    public boolean showCustomerDetails = false;
    public boolean showDates = false;
    public boolean showItemHeader = false;
    public boolean showCompanyHeader = false;
    public boolean showGstNumber = false;

    /**
     * Printed as the PO NUMBER value in the labels block and overwritten on each buildReport call.
     */
    public String poNumber = "";
    /**
     * Printed under EXPLANATION in the footer unless it is null or the text null in any letter
     * case.
     */
    public String explanation = "";
    /**
     * buildReport replaces this with an empty list, and getOrderDetails sorts it ascending by
     * amount through ItemComparator.
     */
    public ArrayList<OrderItem> items;
    /**
     * Returns the whole form as one string. The show flags are only assigned inside the length
     * check, so an empty footer format leaves them at the values from an earlier call.
     */
    public String buildReport(Context context, ArrayList<InvoiceSummaryV2.SummaryItem> salesDetailSummary, String poNumber,String explanation) {

        ArrayList<String> ordDetails = new ArrayList<>();
        // Returned only when itemList is still null, which happens only if an exception is thrown
        // before the builder below is created.
        String res = null;
        StringBuilder itemList = null;
        try {
            this.context = context;
            this.items  = new ArrayList<>();
            totalCases = totalUnits = 0;
            new ArrayList<>();

            // Created before the footer format is read, so a failure while decoding the format
            // still yields an empty string rather than null.
            itemList = new StringBuilder();

            this.poNumber = poNumber;
            this.explanation = explanation;


            // A string of digit flags; when non-empty it needs at least six characters, because
            // positions 0 to 5 are read unconditionally and a shorter string makes charAt throw
            // inside this try.
            String footerFormat = LocationConfig.getFooterFormat();

            if (footerFormat.length() > 0){
                // Any character other than '1', including '0', turns the flag off. For example,
                // 1101011 shows distributor, customer details, item header, company header and GST
                // number, but not the date labels.
                showDistributor = (String.valueOf(footerFormat.charAt(0)).equals("1")) ? true : false;
                showCustomerDetails = (String.valueOf(footerFormat.charAt(1)).equals("1")) ? true : false;
                showDates = (String.valueOf(footerFormat.charAt(2)).equals("1")) ? true : false;
                showItemHeader = (String.valueOf(footerFormat.charAt(3)).equals("1")) ? true : false;
                // Position 4 only sets this local; whether a reprint line reaches the output is
                // decided in getFullReport from PrintTransaction.activeInstances.
                String reprintHeader = (String.valueOf(footerFormat.charAt(4)).equals("1")) ? "Reprint" : "";
                showCompanyHeader = (String.valueOf(footerFormat.charAt(5)).equals("1")) ? true : false;

                // The seventh digit is optional, and a six-digit format leaves showGstNumber at
                // whatever value it already held.
                if (footerFormat.length() > 6){
                    showGstNumber = (String.valueOf(footerFormat.charAt(6)).equals("1")) ? true : false;
                }

            }
            // Replaces the empty builder created above with the finished page.
            itemList  = getFullReport(salesDetailSummary);

        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, InvoiceReportBuilder.class.getSimpleName());
        }
        return itemList != null ? itemList.toString() : res;
    }

    /**
     * Builds the right-hand distributor block from LocationConfig. Each row is a 52-wide blank
     * field followed by a 25-wide text field, and every field is passed the same 'R' alignment.
     */
    public final StringBuilder buildDistributorHeader() {
        StringBuilder sb = null;
        try

        {
            String address = LocationConfig.getAddress();
            int charPerLine = 38;
            // The address is wrapped to 38 characters per line and split on CRLF or a bare LF, and
            // only the first two wrapped lines are printed, so any further address text is
            // dropped.
            String[] addrStr = AppUtils.wrapText(address, charPerLine).split("\\r?\\n");
            sb = new StringBuilder();

            String lineBreaker = " ";
            String distributorHeader = "DISTRIBUTED BY";
            int headerMaxCounter = 52;
            int columnMaxCounter = 25;
            char columnAlignment = 'R';

            sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
            sb.append(AppUtils.alignString(distributorHeader, columnMaxCounter, columnAlignment));
            sb.append(newline);

            sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
            sb.append(AppUtils.alignString(LocationConfig.getLocationName(), columnMaxCounter, columnAlignment));
            sb.append(newline);

            // Each address line is printed only if it exists and is non-empty, so a short address
            // yields fewer rows.
            if(addrStr.length > 0 ){
                if(addrStr[0] != null && addrStr[0].length() > 0){
                    sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                    sb.append(AppUtils.alignString(addrStr[0].trim(), columnMaxCounter, columnAlignment));
                    sb.append(newline);
                }

            }
            if(addrStr.length > 1 ){
                if(addrStr[1] != null && addrStr[1].length() > 0){
                    sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                    sb.append(AppUtils.alignString(addrStr[1].trim(), columnMaxCounter, columnAlignment));
                    sb.append(newline);
                }

            }

            // With a zip code, the zip gets a field four characters wider than itself and the city
            // follows on the same row in 10 characters; a 5-character zip such as 43000 gets a
            // 9-wide field. Without a zip, the city takes the full 25-wide column alone.
            if(LocationConfig.getZipCode() != null ){
                sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                sb.append(AppUtils.alignString(LocationConfig.getZipCode(), LocationConfig.getZipCode().length() + 4, columnAlignment));
                if(LocationConfig.getCity() != null){
                    sb.append(AppUtils.alignString(LocationConfig.getCity(), 10, columnAlignment));
                    sb.append(newline);
                }else{
                    sb.append(newline);
                }

            }else {
                if(LocationConfig.getCity() != null){
                    sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                    sb.append(AppUtils.alignString(LocationConfig.getCity(), columnMaxCounter, columnAlignment));
                    sb.append(newline);

                }
            }

            // The TEL, FAX and COMPANY REG NO rows are printed in both branches, with just the
            // label when the value is null, so the block keeps its row count; a GST REG NO row is
            // added only when showGstNumber is set.
            if(LocationConfig.getPhone() != null){
                sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                sb.append(AppUtils.alignString("TEL:" + LocationConfig.getPhone(),columnMaxCounter,columnAlignment));
                sb.append(newline);
            }else{
                sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                sb.append(AppUtils.alignString("TEL:",columnMaxCounter,columnAlignment));
                sb.append(newline);
            }



            if(LocationConfig.getFax() != null){
                sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                sb.append(AppUtils.alignString("FAX:" + LocationConfig.getFax(),columnMaxCounter,columnAlignment));
                sb.append(newline);

            }else{
                sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                sb.append(AppUtils.alignString("FAX:",columnMaxCounter,columnAlignment));
                sb.append(newline);
            }

            if(showGstNumber) {
                if (LocationConfig.getSalesTaxNumber() != null){
                    sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                    sb.append(AppUtils.alignString("GST REG NO:" + LocationConfig.getSalesTaxNumber(),columnMaxCounter,columnAlignment));
                    sb.append(newline);
                }else{
                    sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                    sb.append(AppUtils.alignString("GST REG NO:",columnMaxCounter,columnAlignment));
                    sb.append(newline);
                }
            }

            if(LocationConfig.getTradeId() != null){
                sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                sb.append(AppUtils.alignString("COMPANY REG NO:" + LocationConfig.getTradeId(),columnMaxCounter,columnAlignment));
                sb.append(newline);
            }else{
                sb.append(AppUtils.alignString(lineBreaker, headerMaxCounter, columnAlignment));
                sb.append(AppUtils.alignString("COMPANY REG NO:",columnMaxCounter,columnAlignment));
                sb.append(newline);
            }

        }
        catch (Exception e)
        {
            FileLogger.logException("printTopHeader", e, InvoiceReportBuilder.class.getSimpleName());
        }

        return sb;
    }

    /**
     * Appends the totals row, the delivery address and the explanation to formTemplate and returns
     * the same builder. It reads totalCases and totalUnits, so it must run after getOrderDetails
     * has processed the current report's items.
     */
    public final StringBuilder appendFooter(StringBuilder formTemplate) {
        try {
            String totalTitle = "TOTAL:";
            int estimatedTextLength = 49;
            int columnMaxCounter = 10;
            char alignCharacter = 'R';
            char alignCharacter2 = 'L';
            String emptySpace = " ";
            int numberOfSpace = 1;

            formTemplate.append(newline);
            // The prefix is 49 spaces plus the 10-wide TOTAL: field plus one space, which is 60
            // columns. That is where getOrderDetails starts each row's case field
            // (9+1+10+2+30+3+3+2 = 60), so both totals line up under the item quantities.
            formTemplate.append(AppUtils.repeatString(emptySpace,estimatedTextLength));
            formTemplate.append(AppUtils.alignString(totalTitle,columnMaxCounter,alignCharacter));
            formTemplate.append(AppUtils.buildSpaces(numberOfSpace));

            //C
            String a = String.valueOf(totalCases);
            int maxCounter = 4;
            formTemplate.append(AppUtils.alignString(a,maxCounter,alignCharacter2));
            formTemplate.append(AppUtils.buildSpaces(numberOfSpace));

            //U
            a = String.valueOf(totalUnits);
            formTemplate.append(AppUtils.alignString(a,maxCounter,alignCharacter2));
            formTemplate.append(newline);

            String lineBreaker = newline;

            // Four CRLF pairs leave a gap before the delivery address.
            formTemplate.append(AppUtils.repeatString(lineBreaker,4));

            String add_1 = CustomerSalesInfo.getAddress1();
            String add_2 = CustomerSalesInfo.getAddress2();
            String add_3 = CustomerSalesInfo.getAddress3();
            // String concatenation turns any null address part into the text null, and empty parts
            // still leave their separating spaces.
            String address = "DELIVERY ADDRESS:" + add_1 + " " + add_2 + " " + add_3;
            int labelCharCounter = 90;
            char positionChar = 'R';


            String delAddress = address;
            formTemplate.append(AppUtils.alignString(delAddress,labelCharCounter,positionChar));
            formTemplate.append(newline);
            formTemplate.append(AppUtils.alignString("EXPLANATION:",12,'R'));
            formTemplate.append(newline);


            // A null explanation, or one equal to null, prints nothing, but the two closing blank
            // lines below are written either way.
            if(this.explanation !=null && !this.explanation.equalsIgnoreCase("null")) {
                formTemplate.append(AppUtils.alignString( this.explanation,25,'R'));
            }
            formTemplate.append(AppUtils.repeatString(lineBreaker,2));


        } catch (Exception e) {
            FileLogger.logException("printFooter", e, InvoiceReportBuilder.class.getSimpleName());
        }
        return formTemplate;
    }

    /**
     * Writes the column headings, or ten blank lines when showItemHeader is off, followed by the
     * item rows, their padding and the updated totals from getOrderDetails.
     */
    public final StringBuilder appendItemSection(StringBuilder formTemplate, int salesDetailSize, ArrayList<InvoiceSummaryV2.SummaryItem> summaryItems) {
        String lineBreaker = newline;
        try
        {
            if(showItemHeader){

                // The two CRLFs give a blank line, and the UNIT and QTY line that follows starts
                // at column 55, the same column where each item row's price field begins.
                formTemplate.append(newline + lineBreaker);
                formTemplate.append(AppUtils.repeatString(" ", 55));
                formTemplate.append(AppUtils.alignString("UNIT", 4, 'R'));
                formTemplate.append(AppUtils.repeatSpace(5));
                formTemplate.append(AppUtils.alignString("QTY", 3, 'R'));
                formTemplate.append(newline);

                //Item Code
                formTemplate.append(AppUtils.alignString("CODE",9,'R'));
                formTemplate.append(AppUtils.repeatSpace(1));

                //Cust Item Code
                formTemplate.append(AppUtils.alignString("ITEM CODE",10,'R'));
                formTemplate.append(AppUtils.repeatSpace(2));

                //Product Description ==> Item Desc
                formTemplate.append(AppUtils.alignString("PRODUCT DESCRIPTION",30,'R'));
                formTemplate.append(AppUtils.repeatSpace(3));

                //UNIT PRICE

                formTemplate.append(AppUtils.alignString("/CS",3,'R'));
                formTemplate.append(AppUtils.repeatSpace(4));

                //CS

                formTemplate.append(AppUtils.alignString("CS",2,'L'));
                formTemplate.append(AppUtils.repeatSpace(2));

                //UNIT
                formTemplate.append(AppUtils.alignString("UNIT",4,'L'));
                formTemplate.append(AppUtils.repeatSpace(1));

                //REMARKS
                formTemplate.append(AppUtils.alignString("REMARKS",7,'R'));
                formTemplate.append(newline);
                formTemplate.append(newline);
            }else{
                // Ten CRLFs take the place of the heading lines when headings are turned off.
                formTemplate.append(AppUtils.repeatString(lineBreaker,10));

            }


            // The item rows and the case and unit totals that appendFooter later prints both come
            // from this call.
            formTemplate.append(getOrderDetails(summaryItems));



        } catch (Exception e) {
            FileLogger.logException("printItemSection", e, InvoiceReportBuilder.class.getSimpleName());
        }
        return formTemplate;
    }

    /**
     * Assembles one page in the order the layout needs: page counter, header, optional reprint
     * line, labels, items, then footer. If salesDetailSummary is null, size() throws, the loop is
     * abandoned and the still-empty builder is returned.
     */
    public final StringBuilder getFullReport(ArrayList<InvoiceSummaryV2.SummaryItem> salesDetailSummary) {
        StringBuilder rptBuilder = null;
        try {
            rptBuilder = new StringBuilder();
            // A double compared against the int x; with the value 1 the loop body runs exactly
            // once, and the cast below prints the counter as PAGE 1/1.
            double pageSize = 1;
            StringBuilder formTemplate  = null;
            for (int x = 1; x <= pageSize; x++) {
                int itemSize = salesDetailSummary.size();
                formTemplate = new StringBuilder();


                String lineBreaker = newline;


                //Append Page Counter
                String stringPageCounter = "PAGE " + x + "/" + (int)pageSize;
                int maxCharCount = 70;
                char characterPosition = 'R';
                int columnMaxCounter = 25;
                formTemplate.append(lineBreaker);
                formTemplate.append(AppUtils.alignString(" ",maxCharCount,characterPosition));
                // A 70-wide blank field and a 25-wide field hold the page counter on the first
                // row.
                formTemplate.append(AppUtils.alignString(stringPageCounter,columnMaxCounter,characterPosition));
                formTemplate.append(lineBreaker);


                //Append Top Header

                StringBuilder TopHeaderStringBuilder  = null;

                // The company header wins when showCompanyHeader is set, and it adds its own
                // distributor columns if showDistributor is also on. Otherwise the
                // distributor-only block is used, and ten blank lines are written when neither
                // flag is set.
                if (showCompanyHeader) {
                    TopHeaderStringBuilder = buildCompanyHeader();
                    formTemplate.append(TopHeaderStringBuilder);
                }
                else if (!showDistributor){
                    formTemplate.append(AppUtils.repeatString(lineBreaker,10));
                }
                else {
                    TopHeaderStringBuilder = buildDistributorHeader();
                    formTemplate.append(TopHeaderStringBuilder);
                }


                // Reprint label for copy prints
                if (PrintTransaction.activeInstances > 0){
                    // The page number is appended to the label, which gives Reprint1 for the
                    // single page.
                    String reprintHeader = "Reprint";
                    int xCounter = 78;
                    columnMaxCounter = 25;
                    char columnAlignment = 'R';
                    formTemplate.append(AppUtils.alignString(" ",xCounter,columnAlignment));
                    formTemplate.append(AppUtils.alignString(reprintHeader+x,columnMaxCounter,columnAlignment));
                    formTemplate.append(lineBreaker);

                }


                //Label
                formTemplate    = appendLeftRightLabel(formTemplate,itemSize,salesDetailSummary);

                //Items
                formTemplate    = appendItemSection(formTemplate,itemSize,salesDetailSummary);

                //printFooter
                formTemplate    = appendFooter(formTemplate);
                // Each append method returns the builder it was given, so the reassignments above
                // keep the same object, and this line copies the finished page into the result.
                rptBuilder.append(formTemplate);

            }

        } catch (Exception ex) {
            FileLogger.logException("getFullReport", ex, InvoiceReportBuilder.class.getSimpleName());
        }
        return rptBuilder;
    }

    /**
     * Builds one fixed-width line per summary item, up to 15, and adds each line's cases and units
     * to the running totals. The columns are item code (9), customer item code (10), description
     * (30), price (3), cases (4), units (4) and a 7-wide remarks field, joined by the spaces
     * shown.
     */
    public String getOrderDetails(ArrayList<InvoiceSummaryV2.SummaryItem> summaryItems){
        String itemStr = "";
        try {
            // Only the first 15 items are printed; any further items are neither shown nor counted
            // in the totals.
            int salesDetailSize = summaryItems.size()  >= 15 ? 15 : summaryItems.size() ;
            int counter = 0;
            for (int x = 0; x < salesDetailSize;x++){
                counter++;
                if (counter > 15){
                    break;
                }
                printedRows++;
                InvoiceSummaryV2.SummaryItem bill = summaryItems.get(x);
                String itemCode = bill.getItemCode();
                String itemDes = bill.getItemDesc();
                double rawPriceDouble = bill.getRawPrice();
                // The int cast drops the fraction toward zero, so a raw price of 12.75 prints as
                // 12 and -3.9 as -3.
                String billPrice = String.valueOf((int)rawPriceDouble);
                double achievedQty = bill.getAchievedQty();
                int cases = 0;
                int units = 0;
                String qty = UomConverter.getAllBUOMByItemCodeWithFlag(context, itemCode, achievedQty, true);
                // The converted quantity is either cases/units text or a single number. For 3/4,
                // cases is 3 and units is 4, taken from the last piece after the split; for 7,
                // only units is set to 7 and cases stays 0. Text that is not a whole number makes
                // parseInt throw, which ends the loop and also skips the padding below.
                if (qty.contains("/")) {
                    String[] arrayStringBuilder = qty.split("/");
                    cases = Integer.parseInt(arrayStringBuilder[0]);
                    units = Integer.parseInt(arrayStringBuilder[arrayStringBuilder.length - 1]);
                } else {
                    units = Integer.parseInt(qty);
                }

                totalCases += cases;
                totalUnits += units;

                // Looks up the bill-to customer's own code for this item, keyed by the summary's
                // getPriceSummary value.
                String custItemCode = DbCommon.getCustomerItemCode(context, CustomerData.getBillToCustomer(), bill.getPriceSummary());

                //Item Code
                itemStr += (AppUtils.alignString(itemCode, 9, 'R')) + AppUtils.buildSpaces(1);

                //Cust Item Code
                itemStr += AppUtils.alignString(custItemCode, 10, 'R') + AppUtils.buildSpaces(2);

                //Product Description ==> Item Desc
                itemStr += (AppUtils.alignString(itemDes, 30, 'R')) + AppUtils.buildSpaces(3);

                //UNIT PRICE
                itemStr += AppUtils.alignString(billPrice, 3, 'L') + AppUtils.buildSpaces(2);

                //CS
                itemStr += AppUtils.alignString(String.valueOf(cases), 4, 'L') + AppUtils.buildSpaces(1);

                //UNIT
                itemStr += AppUtils.alignString(String.valueOf(units), 4, 'L') + AppUtils.buildSpaces(1);

                //REMARKS
                if (bill.getLineType() == 1) {
                    // Line type 1 is marked FREE in the remarks, and any other type gets seven
                    // spaces so the row keeps its width.
                    itemStr += AppUtils.alignString("FREE", 7, 'L') + newline;
                } else {
                    itemStr += AppUtils.repeatString(" ", 7) + newline;
                }
            }

            // Sorts the items list ascending by amount; the rows above are built from
            // summaryItems, so this sort does not change their order.
            Collections.sort(items,new ItemComparator());



            // Pads the section to 13 lines, so 5 items get 8 extra CRLFs, while 13 to 15 items get
            // none and push the footer down by up to two lines.
            if (counter < 13) {
                itemStr += AppUtils.repeatString(newline, 13 - counter);
            }
        }
        catch (Exception ex){
            // The rows built before the failure are still returned, and the totals keep whatever
            // was added up to that point.
            FileLogger.logException("getOrderDetails", ex, InvoiceReportBuilder.class.getSimpleName());
        }
        return itemStr;
    }

    /**
     * Builds the company letterhead from fixed text. When showDistributor is set, each row also
     * carries location data on the right: name, the first two address lines, zip and city,
     * followed by TEL, FAX, optional GST and COMPANY REG NO rows in the same 52-blank plus 25-wide
     * layout that buildDistributorHeader uses.
     */
    public final StringBuilder buildCompanyHeader() {
        StringBuilder sb = null;

        try{
            sb = new StringBuilder();

            String address = LocationConfig.getAddress();
            int charPerLine = 34;
            // Wrapped to 34 characters here, narrower than the 38 in buildDistributorHeader, and
            // only the first two wrapped lines appear.
            String[] addrStr = AppUtils.wrapText(address,charPerLine).split("\\r?\\n");
            // The company name field is 38 wide when the distributor column follows it and 37 wide
            // without it.
            if (showDistributor){

                sb.append(AppUtils.alignString(" ",10,'R'));
                sb.append(AppUtils.alignString("SAMPLE CONSUMER GOODS CO (0000-X)", 38, 'R'));
                sb.append(AppUtils.alignString(" ",4,'R'));
                sb.append(AppUtils.alignString("DISTRIBUTED BY",15,'R'));
                sb.append(newline);
            }
            else{
                sb.append(AppUtils.alignString(" ",10,'R'));
                sb.append(AppUtils.alignString("SAMPLE CONSUMER GOODS CO (0000-X)", 37, 'R'));
                sb.append(newline);
            }

            if (showDistributor){
                sb.append(AppUtils.alignString(" ",20,'R'));
                sb.append(AppUtils.alignString("LEVEL 1, SAMPLE TOWER",22,'R'));
                sb.append(AppUtils.alignString(" ",10,'R'));
                sb.append(AppUtils.alignString(LocationConfig.getLocationName(),25,'R'));
                sb.append(newline);
            }else{
                sb.append(AppUtils.alignString(" ",20,'R'));
                sb.append(AppUtils.alignString("LEVEL 1, SAMPLE TOWER",22,'R'));
                sb.append(newline);
            }

            if (showDistributor){
                sb.append(AppUtils.alignString(" ",21,'R'));
                sb.append(AppUtils.alignString("1 EXAMPLE ROAD,",18,'R'));
                // The first address line shares the road row; if the split yields no lines at all,
                // an 11-wide blank and a line break end the row instead.
                if(addrStr.length > 0 ){
                    if(!(addrStr[0] ==null) && addrStr[0].length() > 0){
                        sb.append(AppUtils.alignString(" ",13,'R'));
                        sb.append(AppUtils.alignString(addrStr[0].trim(),25,'R'));
                        sb.append(newline);

                    }
                }
                else {
                    sb.append(AppUtils.alignString(" ", 11, 'R'));
                    sb.append(newline);
                }
            }else{
                sb.append(AppUtils.alignString(" ",21,'R'));
                sb.append(AppUtils.alignString("1 EXAMPLE ROAD,",18,'R'));
                sb.append(newline);
            }


            if (showDistributor){
                sb.append(AppUtils.alignString(" ",21,'R'));
                sb.append(AppUtils.alignString("00000 SAMPLE CITY.",19,'R'));
                if(addrStr.length > 1 ){
                    if(!(addrStr[1] ==null) && addrStr[1].length() > 0){
                        sb.append(AppUtils.alignString(" ",12,'R'));
                        sb.append(AppUtils.alignString(addrStr[1].trim(),25,'R'));
                        sb.append(newline);

                    }
                }
                else {
                    sb.append(AppUtils.alignString(" ", 11, 'R'));
                    sb.append(newline);
                }
            }
            else{
                sb.append(AppUtils.alignString(" ",21,'R'));
                sb.append(AppUtils.alignString("00000 SAMPLE CITY.",19,'R'));
                sb.append(newline);
            }

            if (showDistributor){
                sb.append(AppUtils.alignString(" ",22,'R'));
                sb.append(AppUtils.alignString("TEL: 00-00000000",16,'R'));
                // The location zip and city share the row with the fixed TEL text, and the zip
                // field is four characters wider than the zip itself.
                if(LocationConfig.getZipCode() != null) {
                    sb.append(AppUtils.alignString(" ",14,'R'));
                    sb.append(AppUtils.alignString(LocationConfig.getZipCode(),LocationConfig.getZipCode().length() + 4,'R'));

                    if (LocationConfig.getCity() != null) {
                        sb.append(AppUtils.alignString(LocationConfig.getCity(), 10, 'R'));

                        sb.append(newline);
                    } else {
                        sb.append(newline);
                    }
                }

            }else{
                sb.append(AppUtils.alignString(" ",22,'R'));
                sb.append(AppUtils.alignString("TEL: 00-00000000",16,'R'));
                sb.append(newline);
            }

            if (showDistributor){
                if(LocationConfig.getPhone() != null){
                    sb.append(AppUtils.alignString(" ",52,'R'));
                    sb.append(AppUtils.alignString("TEL:" + LocationConfig.getPhone(),25,'R'));
                    sb.append(newline);

                }else{
                    sb.append(AppUtils.alignString(" ",52,'R'));
                    sb.append(AppUtils.alignString("TEL:",25,'R'));
                    sb.append(newline);
                }
            }

            if (showDistributor){
                if (LocationConfig.getFax() != null){
                    sb.append(AppUtils.alignString(" ",52,'R'));
                    sb.append(AppUtils.alignString("FAX:"+LocationConfig.getFax(),25,'R'));
                    sb.append(newline);
                }else{
                    sb.append(AppUtils.alignString(" ",52,'R'));
                    sb.append(AppUtils.alignString("FAX:",25,'R'));
                    sb.append(newline);
                }
            }


            // The GST row needs both flags, while the TEL, FAX and COMPANY REG NO rows need only
            // showDistributor.
            if (showDistributor && showGstNumber){
                if(LocationConfig.getSalesTaxNumber() != null){
                    sb.append(AppUtils.alignString(" ",52,'R'));
                    sb.append(AppUtils.alignString("GST REG NO:" + LocationConfig.getSalesTaxNumber(),25,'R'));
                    sb.append(newline);
                }else{
                    sb.append(AppUtils.alignString(" ",52,'R'));
                    sb.append(AppUtils.alignString("GST REG NO:",25,'R'));
                    sb.append(newline);
                }
            }


            if (showDistributor){
                if(LocationConfig.getTradeId() != null){
                    sb.append(AppUtils.alignString(" ",52,'R'));
                    sb.append(AppUtils.alignString("COMPANY REG NO:" + LocationConfig.getTradeId(),25,'R'));
                    sb.append(newline);
                }else{
                    sb.append(AppUtils.alignString(" ",52,'R'));
                    sb.append(AppUtils.alignString("COMPANY REG NO:",25,'R'));
                    sb.append(newline);
                }
            }

            // A trailing blank line separates the header from the next part that getFullReport
            // appends.
            sb.append(newline);


        }
        catch (Exception e)
        {
            FileLogger.logException("printTopHeader", e, InvoiceReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Writes the payment type and despatch number on the right, then six two-column rows. The left
     * column holds a 14-wide label and a 37-wide customer value (name, three address lines, zip,
     * phone), and the right holds a 14-wide label and 14-wide value (date, order, account, term,
     * PO, salesman). showCustomerDetails replaces the left labels with 14 spaces and showDates
     * does the same for the right labels, but the values are printed either way.
     */
    public final StringBuilder appendLeftRightLabel(StringBuilder formTemplate, int salesDetailSize, ArrayList<InvoiceSummaryV2.SummaryItem> salesDetailSummary) {
        try
        {

            // Uses today's date at build time, formatted day/month/year.
            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");
            String sales = "";
            int modeOfTransaction = CustomerData.getSalesMode();
            // Mode 0 prints CASH and 1 prints CREDIT; any other value leaves the field blank.
            if (modeOfTransaction == 0) {
                sales = "CASH";
            } else if (modeOfTransaction == 1) {
                sales = "CREDIT";
            }



            String salesmanID = SalesmanRepository.getSalesmanId();
            String routeCode = RouteSettings.getRouteCode();
            // Keeps only the last two characters, so route R015 becomes 15; codes of two
            // characters or fewer are used whole.
            if(routeCode.length() > 2){
                routeCode = routeCode.substring(routeCode.length() - 2);
            }

            String dnnoString =  String.valueOf(RtDocumentDb.getDeliveryNoteNumber());
            // Left-pads the delivery note number with zeros to seven digits, so 42 becomes
            // 0000042; longer numbers are left unchanged.
            if(dnnoString.length() < 7){

                String repeatingString = "0";
                int repeatingLength = 7 - dnnoString.length();
                dnnoString = AppUtils.repeatString(repeatingString,repeatingLength) +  dnnoString;

            }

            // With route 15 and note 42 this gives A150000042, and a non-null reference code is
            // placed in front of it.
            String despatchNo = "A"+routeCode+ dnnoString ;
            if(LocationConfig.getReferenceCode() != null){
                despatchNo = LocationConfig.getReferenceCode() +"A"+routeCode+ dnnoString ;
            }


            //INVOICE START
            formTemplate.append(AppUtils.alignString(" ", 52, 'R'));
            formTemplate.append(AppUtils.alignString("PAYMENT TYPE:",14, 'L'));
            formTemplate.append(AppUtils.alignString(sales, 14, 'R'));
            formTemplate.append(newline);


            formTemplate.append(AppUtils.alignString(" ", 52, 'R'));
            formTemplate.append(AppUtils.alignString("DESPATCH NO:", 14, 'L'));
            formTemplate.append(AppUtils.alignString(despatchNo, 14, 'R'));
            formTemplate.append(newline);

            if(showCustomerDetails) {
                formTemplate.append(AppUtils.alignString("CUSTOMER NAME:", 14, 'L'));
                formTemplate.append(AppUtils.alignString(CustomerData.getCustomerName(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("DESPATCH DATE:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString(date, 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString(date, 14, 'R'));
                    formTemplate.append(newline);
                }
            }else{
                formTemplate.append(AppUtils.repeatString(" ", 14));
                formTemplate.append(AppUtils.alignString(CustomerData.getCustomerName(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("DESPATCH DATE:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString(date, 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString(date, 14, 'R'));
                    formTemplate.append(newline);
                }
            }

            if(showCustomerDetails) {
                formTemplate.append(AppUtils.alignString("ADDRESS:", 14, 'L'));
                formTemplate.append(AppUtils.alignString(CustomerData.getAddress1(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("ORDER NO:", 14, 'L'));
                    // The order number value is blank in every branch.
                    formTemplate.append(AppUtils.alignString("", 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString("", 14, 'R'));
                    formTemplate.append(newline);
                }
            }else{
                formTemplate.append(AppUtils.repeatString(" ", 14));
                formTemplate.append(AppUtils.alignString(CustomerData.getAddress1(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("ORDER NO:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString("", 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString("", 14, 'R'));
                    formTemplate.append(newline);
                }
            }

            if(showCustomerDetails) {
                formTemplate.append(AppUtils.repeatString(" ", 14));
                formTemplate.append(AppUtils.alignString(CustomerData.getAddress2(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("ACCOUNT NO:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString(CustomerSalesInfo.getAccountNumber(), 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString(CustomerSalesInfo.getAccountNumber(), 14, 'R'));
                    formTemplate.append(newline);
                }
            }else{
                formTemplate.append(AppUtils.repeatString(" ", 14));
                formTemplate.append(AppUtils.alignString(CustomerData.getAddress2(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("ACCOUNT NO:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString(CustomerSalesInfo.getAccountNumber(), 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString(CustomerSalesInfo.getAccountNumber(), 14, 'R'));
                    formTemplate.append(newline);
                }
            }

            if(showCustomerDetails) {
                formTemplate.append(AppUtils.repeatString(" ", 14));
                formTemplate.append(AppUtils.alignString(CustomerData.getAddress3(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("TERM:", 14, 'L'));
                    // The term value is fixed text rather than read from the customer.
                    formTemplate.append(AppUtils.alignString("TRANSFER ORDER", 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString("TRANSFER ORDER", 14, 'R'));
                    formTemplate.append(newline);
                }
            }else{
                formTemplate.append(AppUtils.repeatString(" ", 14));
                formTemplate.append(AppUtils.alignString(CustomerData.getAddress3(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("TERM:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString("TRANSFER ORDER", 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString("TRANSFER ORDER", 14, 'R'));
                    formTemplate.append(newline);
                }
            }

            if(showCustomerDetails) {
                formTemplate.append(AppUtils.repeatString(" ", 14));
                formTemplate.append(AppUtils.alignString(CustomerData.getZip(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("PO NUMBER:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString(poNumber, 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString(poNumber, 14, 'R'));
                    formTemplate.append(newline);
                }
            }else{
                // Without customer details, the zip and city share the left column as a 19-wide
                // zip, a space, a 10-wide city and three spaces; with details on, only the zip is
                // printed and the city is left out.
                formTemplate.append(AppUtils.repeatString(" ", 14));
                formTemplate.append(AppUtils.alignString(CustomerData.getZip(), 19, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                formTemplate.append(AppUtils.alignString(CustomerData.getCity(), 10, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 3));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("PO NUMBER:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString(poNumber, 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString(poNumber, 14, 'R'));
                    formTemplate.append(newline);
                }
            }

            if(showCustomerDetails) {
                formTemplate.append(AppUtils.alignString("TEL:", 14, 'L'));
                formTemplate.append(AppUtils.alignString(CustomerData.getPhone(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("SALESMAN:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString(salesmanID, 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString(salesmanID, 14, 'R'));
                    formTemplate.append(newline);
                }
            }else{
                formTemplate.append(AppUtils.repeatString(" ", 14));
                // Here TEL: becomes part of the value, since the label column is blank in this
                // branch.
                formTemplate.append(AppUtils.alignString("TEL:" +CustomerData.getPhone(), 37, 'R'));
                formTemplate.append(AppUtils.repeatString(" ", 1));
                if(showDates) {
                    formTemplate.append(AppUtils.alignString("SALESMAN:", 14, 'L'));
                    formTemplate.append(AppUtils.alignString(salesmanID, 14, 'R'));
                    formTemplate.append(newline);
                }else{
                    formTemplate.append(AppUtils.repeatString(" ", 14));
                    formTemplate.append(AppUtils.alignString(salesmanID, 14, 'R'));
                    formTemplate.append(newline);
                }
            }
        }
        catch (Exception e)
        {
            FileLogger.logException("printLeftRightLabel", e, InvoiceReportBuilder.class.getSimpleName());
        }
        return formTemplate;
    }


    /**
     * Orders items ascending by amount using Double.compare, which ranks NaN above every other
     * value and -0.0 below 0.0.
     */
    public class ItemComparator implements Comparator<OrderItem> {
        @Override
        public int compare(OrderItem left, OrderItem right) {
            return Double.compare(left.getAmount(), right.getAmount());
        }
    }

    /**
     * An inner, non-static class, so every instance is tied to an enclosing InvoiceReportBuilder
     * and must be created through one.
     */
    public class OrderItem {
        public double amount;
        public double getAmount() {
            return amount;
        }
    }
}
