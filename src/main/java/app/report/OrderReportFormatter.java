/*
 * Builds a plain-text, fixed-width order or invoice printout from a map of header values and a
 * list of order lines. buildReport is the entry point. It picks the line list, either as passed in
 * or reloaded from the transaction log by loadTransactionDetails when the secondary limit is
 * non-zero. It then sets the payment label and document title and calls appendHeader, followed by
 * appendItemTable, which calls formatItemLines. The title, document type, line list and per-line
 * scratch fields are instance state, so appendHeader relies on buildReport having set
 * documentTitle and documentType first. Exceptions are caught and logged inside these methods, so
 * a failure usually yields truncated text rather than a thrown error.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulca.R;

import app.core.model.OrderLines;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.data.AppStartup;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderReportFormatter{
    /**
     * Set by buildReport and used by loadTransactionDetails to read a localized label, so it must
     * be assigned before that method runs.
     */
    public Context context = null;
    public PrintLogRepository transactionQuery;
	/**
	 * Every printed line ends with CR LF; the report's trailing padding is eight of these.
	 */
	public String newLine = "\r\n";
	/**
	 * Default heading, replaced by the division description in appendHeader whenever the location
	 * footer text is non-blank.
	 */
	public String companyName = "ACME TRADING LLC";
    /**
     * appendHeader appends a TIN suffix to this field itself rather than to a local copy.
     */
    public String companyAddress = "Sample Town, Region. ";
	/**
	 * Scratch fields overwritten for each line inside formatItemLines; they hold the last line's
	 * values afterwards.
	 */
	public String itemCode;
	public String itemDescription;
	public String unitOfMeasure;

	/**
	 * Either the caller's list or a list rebuilt from the transaction log, depending on the
	 * secondary limit.
	 */
	public ArrayList<OrderLines.OrderLine> items;

    /**
     * Left empty when the document type matches neither branch in buildReport, or when a negative
     * total has a transaction type other than 2 or 3.
     */
    public String documentTitle = "";
    public String paymentLabel = "";
    public int documentType;


	/**
	 * Returns the whole report text, or null only if an exception occurs before the builder is
	 * created. A later failure returns whatever was appended up to that point.
	 */
	public String buildReport(Context context, ArrayList<OrderLines.OrderLine> items, Map<String, String> headerDetails, int documentType, int transactionID)
	{
		StringBuilder sb=null;
		try
		{
			this.context = context;
			this.documentType = documentType;
            transactionQuery = new PrintLogRepository(context);
			sb=new StringBuilder();
            // A zero secondary limit prints the caller's lines. Any other value discards them and
            // reloads the lines for this transaction and visit from the log, where quantities are
            // read as whole numbers.
            if(LocationConfig.getSecondaryLimit() == 0){
                this.items = items;
            }else{
                // A missing or non-numeric VisitKey throws here and is caught below, so no header
                // or table is produced.
                loadTransactionDetails(transactionID, Integer.parseInt(headerDetails.get("VisitKey")));
            }

            // Values other than 1 and 0 leave paymentLabel as it was, which is empty on a fresh
            // instance.
            int paymentMode = Integer.parseInt(headerDetails.get("PaymentType"));
            if(paymentMode == 1){
                paymentLabel = "CREDIT";
            }else if(paymentMode == 0){
                paymentLabel = "CASH";
            }

            String totQty = headerDetails.get("TotalQuantity");
            // A negative total quantity marks a stock note. Its kind comes from the first line
            // only: type "3" is damage and "2" is return. An empty line list throws at get(0) and
            // ends the report at that point.
            if (this.documentType == 2)
            {
                if (Double.parseDouble(totQty) < 0)
                {
                    if(this.items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3))){   // Damage
                        documentTitle = "DAMAGE STOCK NOTE";
                    }else if(this.items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2))){
                        documentTitle = "RETURN STOCK NOTE"; // Return, When Qty is in Negative
                    }
                }
                else
                documentTitle = "TAX INVOICE - "+paymentLabel;
            }
            else if(this.documentType == FlagHolder.defaultMode)
            {
                if (Double.parseDouble(totQty) < 0)
                {
                    if(this.items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3))){   // Damage
                        documentTitle = "DAMAGE STOCK NOTE";
                    }else if(this.items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2))){
                        documentTitle = "RETURN STOCK NOTE"; // Return, When Qty is in Negative
                    }
                }
                else
                    documentTitle = "TAX ORDER - "+paymentLabel;
             }

			// Header first, then the column table, then blank lines to feed paper past the last
			// item.
			appendHeader(sb, headerDetails);
            appendItemTable(sb, this.items);
            sb.append(AppUtils.repeatString(newLine, 8));
            
		}
		catch(Exception e)
		{
			FileLogger.logException("generateOrderReport", e, OrderReportFormatter.class.getSimpleName());
		}
		return sb!=null?sb.toString():null;
	}

    //build item list
    public final String formatItemLines(ArrayList<OrderLines.OrderLine> items){
        //build item line information
        String itemLine = null;
        try{
            Map<String,String> itemLines = new HashMap<String,String>();
            itemLine = "";
            double quantity = 0;
            int defaultQty = 0;
            boolean blnFirst = false;

            for(int i=0; i < items.size();i++) {
                OrderLines.OrderLine line = items.get(i);
                this.itemCode = line.getItemCode();
                this.itemDescription = line.getItemDescription();
                this.unitOfMeasure = line.getUnitOfMeasure();
                // With a zero secondary limit the fractional quantity is printed. Otherwise the
                // quantity is cast to int, which truncates it, so 4.9 prints as 4.
                if(LocationConfig.getSecondaryLimit() == 0) {
                    quantity = line.getQuantity();
                }else{
                    defaultQty = (int) line.getQuantity();
                }

                if(blnFirst==false){
                    blnFirst = true;
                }

                if(this.itemCode==null || this.itemCode.length()==0)
                    this.itemCode = "";

                itemLine += AppUtils.padString(this.itemCode,15,'R') + AppUtils.buildSpaces(1) + AppUtils.padString(this.itemDescription,48,'R') + AppUtils.buildSpaces(1);
                if(LocationConfig.getSecondaryLimit() == 0) {
                    // The quantity is rounded to the configured decimal places and formatted, and
                    // grouping commas are removed so it can be parsed back. Its integer part is
                    // taken with floor.
                    String qty = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(quantity, AppStartup.getDecimalPlaces()));
                    qty = qty.replace(",", "");
                    int strValue = (int) Math.floor((Double.parseDouble(qty)));

                    // long values keep the rounded text, short ones are formatted again
                    if((qty.length() > 7) || (String.valueOf(strValue).length() > 4)){
                        itemLine += AppUtils.padString(qty,10,'L') + AppUtils.buildSpaces(1) + AppUtils.padString(this.unitOfMeasure,4,'L') +newLine;
                    }else{
                        itemLine += AppUtils.padString(AppUtils.getFormattedDecimalValue(Double.parseDouble(qty)),10,'L') + AppUtils.buildSpaces(1) + AppUtils.padString(this.unitOfMeasure,4,'L') +newLine;
                    }
                }else{
                    itemLine += AppUtils.padString(String.valueOf(defaultQty),10,'L') + AppUtils.buildSpaces(1) + AppUtils.padString(this.unitOfMeasure,4,'L') +newLine;
                }
            }
        }catch(Exception e){FileLogger.logException("generateItemTrnDetails", e, OrderReportFormatter.class.getSimpleName());}
        return itemLine;
    }

    /**
     * Draws the 80-column header band (rule, column titles, rule) using the same widths as
     * formatItemLines, then appends the item lines.
     */
    public final StringBuilder appendItemTable(StringBuilder sb, ArrayList<OrderLines.OrderLine> items){
        try{
            sb.append(AppUtils.repeatString("-",80));
            sb.append(newLine);
            sb.append(AppUtils.padString("Item Code",15,'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("Item Description",48,'R'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("Qty",10, 'L'));
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("UOM",4,'L'));
            sb.append(newLine);

            sb.append(AppUtils.repeatString("-",80));
            sb.append(newLine);

            sb.append(formatItemLines(items));
        }catch(Exception e){FileLogger.logException("generateOrderHeader", e, OrderReportFormatter.class.getSimpleName());}
        return sb;
    }

	/**
	 * Prints the centered company block, the document title, an optional duplicate banner and the
	 * labelled document, salesman, route and customer fields.
	 */
	public final StringBuilder appendHeader(StringBuilder sb, Map<String, String> headerDetails){
        try{
            String docPrefix = headerDetails.get("DocumentPrefix");
            String transactionType = headerDetails.get("Comments");
            if(transactionType == null || transactionType.equalsIgnoreCase("null"))
                transactionType="";

            int docNo = AppUtils.parseIntSafe(headerDetails.get("DocumentNumber"));
            String deliveryDate = headerDetails.get("OrderDeliveryDate");

            // header lines are centered within 83 columns
            if(!LocationConfig.getFooterText().trim().equals("")){
                companyName = CreditControl.getDivisionDescription();
                // Centering within 83 columns: count is half the spare width, and padding to count
                // plus the length puts count fill columns before the text. A 21-character name
                // gives (83-21)/2 = 31 and a width of 52.
                int count = (83-companyName.length())/2;
                sb.append(AppUtils.padString(companyName, count+companyName.length(),'L'));
                sb.append(newLine);
                if(CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()){
                    // Remarks split on CRLF, CR or LF. Each resulting line is centered with the
                    // same formula.
                    String lines[] = CreditControl.getDivisionRemarks().split("\\r\\n|\\r|\\n");
                    int header = 1;
                    for (String line: lines) {
                        int count2 = (83-line.length())/2;
                        if(header == lines.length ){
                            sb.append(AppUtils.padString(line, count2+line.length(),'L'));
                            sb.append(newLine);
                        }else{
                            sb.append(AppUtils.padString(line, count2+line.length(),'L'));
                            sb.append(newLine);
                        }
                        header++;
                    }
                }
            }else {

                // Without footer text the default name, two fixed contact lines and the address
                // with the location's tax number are printed.
                int count = (83 - companyName.length()) / 2;
                sb.append(AppUtils.padString(companyName, count + companyName.length(), 'L'));
                sb.append(newLine);
               sb.append(AppUtils.padString("PO Box: 0000, PH: 00-0000000, Fax:00-0000000", 63, 'L'));
                sb.append(newLine);
                sb.append(AppUtils.padString("Reg off : PO Box 00000, PH 00-0000000 Fax :00-0000000/0000000", 72, 'L'));
                sb.append(newLine);
                companyAddress += "TIN:"+AppUtils.trimNonNull(LocationConfig.getSalesTaxNumber());
                count = (83 - companyAddress.length()) / 2;
                sb.append(AppUtils.padString(companyAddress, count + companyAddress.length(), 'L'));
                sb.append(newLine);
            }

            sb.append(newLine);

            // The title centers the same way, so the title must already be chosen by buildReport.
            int count = (83-documentTitle.length())/2;
            sb.append(AppUtils.padString(documentTitle, count+documentTitle.length(),'L'));
            sb.append(newLine);

            sb.append(newLine);
            // Any live print-transaction instance marks this printout as a duplicate. "DUPLICATE
            // COPY" has 14 characters, and padding it to 48 gives 34 leading columns, which is
            // (83-14)/2.
            if(PrintTransaction.activeInstances > 0){
                sb.append(AppUtils.repeatSpace(21));
                sb.append(AppUtils.repeatString("*", 42));
                sb.append(newLine);
                sb.append(AppUtils.padString("DUPLICATE COPY",48,'L'));
                sb.append(newLine);
                sb.append(AppUtils.repeatSpace(21));
                sb.append(AppUtils.repeatString("*", 42));
                sb.append(newLine);
                sb.append(newLine);
            }
            
            // Order numbers are printed for the default mode and invoice numbers for every other
            // type.
            String strOrderHeading = "Invoice NO: "; 
            if(this.documentType == FlagHolder.defaultMode)
            	strOrderHeading = "Order NO: "; 
            String custName;
            // Only the part before the last hyphen is kept, so "Corner Shop-1042" prints as
            // "Corner Shop".
            if(CustomerData.getCustomerName().contains("-")){
                custName = CustomerData.getCustomerName().substring(0, CustomerData.getCustomerName().lastIndexOf('-'));
            }else{ custName = CustomerData.getCustomerName();}

            // Labels take 12 columns and values 68, giving 80 per line. The document number shows
            // as prefix-number, for example "INV-57".
            sb.append(AppUtils.padString(strOrderHeading, 12,'R'));
            sb.append(AppUtils.padString(docPrefix+"-"+docNo,12+56,'R'));
            sb.append(newLine);

            sb.append(AppUtils.padString("DATE      : ",12,'R'));
            // String concatenation turns a missing delivery date into the text "null".
            sb.append(AppUtils.padString(""+deliveryDate,12+56,'R'));
            sb.append(newLine);

            sb.append(AppUtils.padString("SALESMAN  : ",12,'R'));
            // The salesman row splits its value into 49 columns, a space and a 17-column phone
            // field.
            sb.append(AppUtils.padString(SalesmanRepository.getSalesmanId()+","+SalesmanRepository.getLocalizedSalesmanName(),49,'R')); //with id
            sb.append(AppUtils.repeatSpace(1));
            sb.append(AppUtils.padString("Ph: "+AppUtils.nullToEmpty(SalesmanRepository.getPhone()),17,'R'));
            sb.append(newLine);

            sb.append(AppUtils.padString("ROUTE     : ",12,'R'));
            sb.append(AppUtils.padString(RouteSettings.getRouteCode()+","+RouteSettings.getRouteName(),12+56,'R'));
            sb.append(newLine);

            sb.append(AppUtils.padString("CUSTOMER  : ",12,'R'));
            sb.append(AppUtils.padString(custName,12+56,'R')); 
            sb.append(newLine);
            sb.append(AppUtils.repeatString(" ", 12));
            // Continuation row under the customer name, indented 12 columns to align with the
            // values.
            sb.append(AppUtils.padString(CustomerData.getCustomerCode()+","+CustomerData.getAddress1()+" "+CustomerData.getAddress2()+" "+CustomerData.getAddress3(),12+56,'R'));
            sb.append(newLine);
            sb.append(AppUtils.padString("CUST TRN  : ",12,'R'));
            sb.append(AppUtils.padString(CustomerSalesInfo.getTinNumber(),12+56,'R'));
            sb.append(newLine);
            sb.append(AppUtils.padString("Reference : ",11,'R'));
            sb.append(AppUtils.padString(transactionType,12+56,'R'));
            sb.append(newLine);
        }catch(Exception e){FileLogger.logException("generateOrderHeader", e, OrderReportFormatter.class.getSimpleName());}
        return sb;
    }

    /**
     * Replaces items with the rows returned for this transaction and visit. A cursor with no rows
     * yields an empty list, and a null cursor leaves items unchanged.
     */
    public final void loadTransactionDetails(int transactionID, int visitKey) {
        String defaultDescr = AppConfig.language;
        String itemDescrColumn = "ItemDescriptionA";
        String secondaryItemDescrColumn = "ItemDescription";
        // When the language is unset or matches the English label, ItemDescription is printed as
        // the main description and ItemDescriptionA is stored as the secondary one. Otherwise the
        // two are swapped.
        if(defaultDescr == null || defaultDescr.length() == 0 || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))){
            itemDescrColumn = "ItemDescription";
            secondaryItemDescrColumn = "ItemDescriptionA";
        }

        try{
            Cursor cursor = transactionQuery.getTransactionItems(transactionID,visitKey);
            if(cursor != null){
                this.items = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    OrderLines sales;
                    OrderLines.OrderLine item;
                    do{
                        // The line class is an inner class, so each row needs an enclosing
                        // OrderLines instance to construct it.
                        sales = new OrderLines();
                        item = sales.new OrderLine();
                        item.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        item.setItemDescription(cursor.getString(cursor.getColumnIndex(itemDescrColumn)));
                        item.setSecondaryItemDescription(cursor.getString(cursor.getColumnIndex(secondaryItemDescrColumn)));
                        // Quantity is read with getInt, so any fraction stored in the column is
                        // dropped.
                        item.setItemQuantity(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
                        item.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                        item.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        this.items.add(item);
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }catch(Exception ex){FileLogger.logException("getTransactionDetailsData", ex, OrderReportFormatter.class.getSimpleName());}
    }

}
