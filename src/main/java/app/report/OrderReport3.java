/*
 * Builds a 64-column plain-text order printout from a list of line items and a string map of order
 * header values. generateOrderReport stores the context, then appendOrderHeader fills the public
 * amount fields (through calculateTotals and the promotion query) and writes the header block.
 * appendOrderDetails then writes the item rows and summary through generateItemDetails. The public
 * double fields carry values between these steps, so the header must run first: it zeroes
 * deductions and previousTotal, and the item summary prints grossLineAmount, volumeDiscount and
 * balanceDueAmount as the header left them. A header tax percentage is added to prices only when
 * LocationConfig.getFlag519() returns 1 and the customer's taxable flag is 1.
 */
package app.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.data.TaxCalculator;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderReport3 {
	
	public Context context = null;
	/**
	 * Appended after every printed row and blank line, so changing it changes the line ending of
	 * the whole report.
	 */
	public String newLine = "\r\n";
	public String presoldOrderPrefix = "";
	/**
	 * Read from the NetOffAmount order value by the header and subtracted when calculateTotals
	 * derives the vatable sale.
	 */
	public double netOffAmount = 0;
	public double dtPromotionAmount;	
	public double deductions;
	public double grossInvoiceAmount;
	public double netInvoiceAmount;
	public double vatableSale;
	public double vatAmount;
	public double grossTotal;
	public double previousTotal;
	public double itemsTotal;
	public double balanceDueAmount;
	
	public double lineAmount;
	public double lineDiscount;
	public double unitPrice;
	public double lineTotal;
	public String itemDescription;
	public String itemCode;
	public int lineType;
	/**
	 * Rebuilt on each generateItemDetails call with the code of every line, in item order.
	 */
	public ArrayList<String> itemCodes;

	/**
	 * calculateTotals adds each line's price times quantity onto this value without clearing it
	 * first. The header prints it less dtPromotionAmount as the line discount, and the item
	 * summary prints it as the gross column.
	 */
	public double grossLineAmount = 0;
	public double totalDebitSales = 0;
	public double totalOtherItems = 0;
	public double totalCreditSales = 0;
	/**
	 * Promotion amounts of types 5 and 6 are added onto this in appendOrderHeader, and both the
	 * header and the item summary print it.
	 */
	public double volumeDiscount = 0;
	public double grossItemTotal;

	public double itemAdjustment;
	public double grossAdjustment;
	/**
	 * Added to itemsTotal after the last item row, and only when greater than zero.
	 */
	public double otherCharge;
	
	
	
	/**
	 * The header must run before the details, because appendOrderHeader computes the totals and
	 * promotion sum that the item summary reuses. The Total SKU row shows items.size(), passed as
	 * totalSKU. Both steps log their own exceptions, so whatever text was built so far is
	 * returned.
	 */
	public String generateOrderReport(Context context, ArrayList<OrderReport3.LineItem> items, Map<String, String> orderDetails, int totalLineItems){
		StringBuilder	sb = null;
		try{
			this.context = context;			
			sb =  new StringBuilder();	
			appendOrderHeader(sb, orderDetails, totalLineItems, items.size(), items);			
			appendOrderDetails(sb, items, orderDetails);
		}catch(Exception ex){
			FileLogger.logException("generateOrderReport", ex, OrderReport3.class.getSimpleName());
		}
		return sb.toString();
	}



	

	
	
	// Sums slash-separated quantities part by part, left-padding shorter entries with zeros.
	public final String  calculateStockTotalQty(ArrayList<String> QtyList) {
		String sValue = "";
		
		try {
			ArrayList<String[]> Count=new ArrayList<String[]>();
			
			// The first pass finds the largest part count, for example 3 for ["1/2/3", "4"].
			int maxLength=0;
			for(int i=0;i<QtyList.size(); i++){
				String[] QtySplit = QtyList.get(i).split("/");
				if(QtySplit.length>maxLength)
				maxLength=QtySplit.length;
				}
			
			for(int i=0;i<QtyList.size(); i++){
			String[] QtySplit = QtyList.get(i).split("/");
            String[] str_Array=new String[maxLength];
            int count=0;
            // Shorter entries get leading zeros so parts line up from the right: "4" becomes 0/0/4
            // and adds only to the last position.
            if(QtySplit.length<maxLength){
            	int j=0;
            	while(j<maxLength-QtySplit.length){
            		str_Array[count]="0";
            		count++;
            		j++;
            	}
            }
            int j=0;
            while(j<QtySplit.length){
            	str_Array[count]=QtySplit[j];           
                j++;
                count++;
            }
            Count.add(str_Array);
			}		
			
            // Each position is summed across all rows and the sums are joined with slashes, so
            // 1/2/3 plus 0/0/4 gives 1/2/7. With an empty list maxLength is 0, so sValue stays
            // empty.
            for(int k=0;k<maxLength;k++){
            int Qty=0;
            for(int i=0;i<Count.size(); i++){
            	Qty=Qty+(AppUtils.parseIntSafe(Count.get(i)[k]));
            }
            if(k==0)
            sValue=String.valueOf(Qty);
            else
            sValue=sValue+"/"+String.valueOf(Qty);
            }
		
		} catch (Exception ex) {
			// On an exception, the part of sValue built so far is returned.
			FileLogger.logException("calculateStockTotalQty", ex, OrderReport3.class.getSimpleName());	
		}		
		return sValue;
	}
	
	/**
	 * Non-static inner class, so instances are created through an OrderReport3 object (report.new
	 * LineItem()). It holds the per-line values read by calculateTotals and generateItemDetails.
	 */
	public class LineItem{
		
		public String name;
		public String code;
		public String description;
		public int type;
		public double quantity;
		public double price;
		public double discount;
		public double baseAmount;
		public double total;
		/**
		 * A value of 1 makes generateItemDetails print a zero price and zero discount for the
		 * line, although its amount still comes from total.
		 */
		public int freeFlag;
		
		public String getCode() {
			return code;
		}
		
		public void setCode(String code) {
			this.code = code;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getType() {
			return type;
		}
		public String getDescription() {
			return description;
		}		
		public void setDescription(String description) {
			this.description = description;
		}
		public void setDiscount(double discount) {
			this.discount = discount;
		}
		public double getDiscount() {
			return discount;
		}
		
		public void setQuantity(double quantity) {
			this.quantity = quantity;
		}

		public double getQuantity() {
			return quantity;
		}
		public void setPrice(double price) {
			this.price = price;
		}
		public double getPrice() {
			return price;
		}		

		public void setBaseAmount(double baseAmount) {
			this.baseAmount = baseAmount;
		}

		public double getBaseAmount() {
			return baseAmount;
		}

		 public void setTotal(double total) {
		    this.total = total;
		 }

		 public double getTotal() {
		     return total;
		 }

		 public String getName() {
			return name;
		 }

		 public void setName(String name) {
			this.name = name;
		 }
		 
		 public void setUnitCost(double UnitCost) {
		 }
		  
		 public void setVatRate(double VatRate) {
		 }

		 public void setTaxAmount(double TaxAmount) {

		 }
		 
		 public void setRemark(String Remark) {
		 }

		 public void setRebate(double Rebate) {
		 }
		 
		public void setFreeFlag(int freeFlag) {
			this.freeFlag = freeFlag;
		}
		
		public int getFreeFlag() {
			return freeFlag;
		}
	}

	/**
	 * Builds the item rows and summary text, and recomputes itemsTotal from rounded line totals,
	 * overwriting what calculateTotals left. Columns are 28+2+7+8+1+7+1+10 = 64 wide, matching the
	 * dashed rules. On the tax path custID must parse as an integer: otherwise Integer.valueOf
	 * throws, the error is logged, and an empty or partial string is returned.
	 */
	public final String generateItemDetails(ArrayList<OrderReport3.LineItem> items, String custID){
		String sWorkLine = null;
		double tax = 0;
		try{
			itemCodes = new ArrayList<String>();
			itemsTotal = 0.0;
			sWorkLine = "";
			// The header tax percentage is fetched only when both the location flag and the
			// customer's taxable flag are 1. Otherwise tax stays 0 and the taxed formulas below
			// add nothing.
			if (LocationConfig.getFlag519() == 1) {
				if (CustomerData.getTaxable() == 1) {
					TaxCalculator tc = new TaxCalculator(context);
					tax = tc.getHeaderTax(Integer.valueOf(custID));
				}
			}
			double otherItemsTotal = 0;
			ArrayList<String> itemQtys = new ArrayList<String>();
			int linecount = 0; 
			for (int i=0;i< items.size();i++){		
				
				LineItem itm = items.get(i);
				lineType = itm.getType();
				itm.getName();
				// Descriptions longer than 25 characters are cut to 25. A null description throws,
				// which ends the loop through the catch.
				itemDescription = itm.getDescription().substring(0, Math.min(itm.getDescription().length(), 25));
				itemCode = itm.getCode();
				// Quantities are rounded to whole numbers for printing and for the summary count,
				// so 2.5 becomes 3.
				itemQtys.add(String.valueOf((int) Math.round(itm.getQuantity())));
				itemCodes.add(itemCode);	
					if(LocationConfig.getFlag519() == 1){
						// With tax, price 100, tax 12 and quantity 3 give (100 + 12) * 3 = 336.
						lineAmount	= (itm.getPrice() + (itm.getPrice() *tax/100))*itm.getQuantity();
					}
					else{
						lineAmount	= itm.getPrice()*itm.getQuantity();
					}
				if (itm.getFreeFlag() == 1) {
					lineDiscount	= 0.0;
					unitPrice	= 0.0;
				}
				else {
					lineDiscount	= itm.getDiscount();
					unitPrice	= AppUtils.roundDecimal(itm.getPrice(), AppStartup.getDecimalPlaces());
				}	
			
				itm.getBaseAmount();
				if(LocationConfig.getFlag519() == 1){
					// A line total of 250 with tax 12 becomes 280, rounded to the configured
					// decimal places.
					lineTotal = AppUtils.roundDecimal(itm.getTotal()+ itm.getTotal()*tax/100, AppStartup.getDecimalPlaces());
				}
				else{
					lineTotal = AppUtils.roundDecimal(itm.getTotal(), AppStartup.getDecimalPlaces());
				}
				
				// Rounding after each addition keeps the running total at the printed precision.
				itemsTotal = AppUtils.roundDecimal((itemsTotal + lineTotal), AppStartup.getDecimalPlaces());		
				
				if (lineType == 5) {
					otherItemsTotal = AppUtils.roundDecimal((otherItemsTotal + lineTotal), AppStartup.getDecimalPlaces());
				}
				
				if (linecount == 0)
					linecount = 1;
			
				// The row number and description fill 28 columns, followed by two spaces and a
				// 7-column quantity.
				sWorkLine = sWorkLine+AppUtils.alignText((i+1) + " " +itemDescription,28,'R') + AppUtils.buildSpaces(2);
				sWorkLine = sWorkLine+AppUtils.alignText(itemQtys.get(i),7,'R');
				
				// The taxed branch prints price and discount with tax added. The other branch
				// prints the untaxed price and a zero in the Disc column.
				if(LocationConfig.getFlag519() == 1){
					double discs = lineDiscount+lineDiscount*tax/100;
					discs = AppUtils.roundDecimal(discs, AppStartup.getDecimalPlaces());
					sWorkLine = sWorkLine + AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),unitPrice+unitPrice*tax/100),8,'L') + AppUtils.buildSpaces(1) +
						AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),discs),7,'L') + AppUtils.buildSpaces(1) +
						AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),lineTotal),10,'L') +
						newLine;
				}
				else {
					lineDiscount	= lineDiscount-unitPrice;
					lineDiscount	= AppUtils.roundDecimal(lineDiscount, AppStartup.getDecimalPlaces());
					double discs = 0;
					sWorkLine = sWorkLine + AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),unitPrice),8,'L') + AppUtils.buildSpaces(1) +
						AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),discs),7,'L') + AppUtils.buildSpaces(1) +
						AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),lineTotal),10,'L') +
						newLine;
				}
				// otherCharge is added once, after the final item.
				if (i == items.size()-1) {
					if (otherCharge > 0) {
						itemsTotal = AppUtils.roundDecimal((itemsTotal + otherCharge), AppStartup.getDecimalPlaces());
					}
				}
			}
			sWorkLine = sWorkLine + AppUtils.repeatString("-",64)+newLine;	
		
			// calculateStockTotalQty is fed the line quantities. The printed total
			// subtracts deductions, which the header reset to 0.
			sWorkLine = sWorkLine + AppUtils.alignText("Summary:",8,'R')+AppUtils.alignText(calculateStockTotalQty(itemQtys),28,'L')+ 
					AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),grossLineAmount),17,'L')+AppUtils.alignText(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),itemsTotal-deductions),11,'L')+newLine+newLine;
			sWorkLine = sWorkLine + AppUtils.alignText("Volume and SET/BASKET discounts: ",35,'R') +
					AppUtils.alignText(AppUtils.formatDoubleWithDots(volumeDiscount, false),29,'L') + newLine;
			sWorkLine = sWorkLine + AppUtils.alignText("Invoice Amount After Discounts: ",32,'R') +
					AppUtils.alignText(String.format("%,.02f", balanceDueAmount),32,'L') + newLine;
			sWorkLine = sWorkLine + AppUtils.repeatString("-",64)+newLine;

			// After the header has run, previousTotal and deductions are both 0, so these equal
			// grossTotal and grossItemTotal, rounded.
			grossAdjustment = grossTotal - previousTotal;
			grossAdjustment = AppUtils.roundDecimal(grossAdjustment, AppStartup.getDecimalPlaces());
			
			itemAdjustment =  grossItemTotal- deductions;
			itemAdjustment = AppUtils.roundDecimal(itemAdjustment, AppStartup.getDecimalPlaces());
            
		}catch(Exception ex){
			FileLogger.logException("generateItemTrnDetails", ex, OrderReport3.class.getSimpleName());
		}
		return sWorkLine;
	}
	
	public final StringBuilder appendOrderDetails(StringBuilder sb, ArrayList<OrderReport3.LineItem> items, Map<String, String> orderDetails){
		try{
			 
			// The CustomerID entry of the order map feeds the tax lookup inside
			// generateItemDetails.
			sb.append(generateItemDetails(items, orderDetails.get("CustomerID")));	
       
            // The net-off amount takes the sign of the balance due. A balance of -50 with net-off
            // 10 gives othersTax -10, totalOthers -60 and netAmount -50.
            double othersTax = (AppUtils.roundDecimal(AppUtils.parseDoubleSafe(orderDetails.get("NetOffAmount")), AppStartup.getDecimalPlaces()) );
            if(AppUtils.parseDoubleSafe(orderDetails.get("BalanceDueAmount")) < 0){
         	   othersTax = othersTax*-1;
            }
            double totalOthers = AppUtils.roundDecimal(AppUtils.parseDoubleSafe(orderDetails.get("BalanceDueAmount"))+othersTax, AppStartup.getDecimalPlaces());
            double netAmount = totalOthers - othersTax;
            netAmount = AppUtils.roundDecimal(netAmount, AppStartup.getDecimalPlaces());
            
			sb.append(newLine);
			// The DbCommon message text closes the report, followed by three line breaks.
			sb.append(DbCommon.getMessageText(context)+newLine + newLine + newLine);
			

		}catch(Exception ex){
			FileLogger.logException("generateOrderDetails", ex, OrderReport3.class.getSimpleName());
		}
		
		return sb;
	}
	
	/**
	 * Fills the shared amount fields and writes the header block. deductions and previousTotal are
	 * zeroed before calculateTotals reads deductions, and volumeDiscount is summed before it is
	 * printed. The DefaultLocale suppression covers String.format calls that use the device locale
	 * for grouping and decimal marks.
	 */
	@SuppressLint("DefaultLocale")
	public final StringBuilder appendOrderHeader(StringBuilder sb, Map<String, String> orderDetails, int totalLineItems, int totalSKU, ArrayList<OrderReport3.LineItem> items){
		try{

			// Customer code, name and address come from CustomerData, while tax lookups use the
			// CustomerID entry of the map.
			String custID = CustomerData.getCustomerCode();
			String custName = CustomerData.getCustomerName();
			String docPrefix = orderDetails.get("DocumentPrefix");
			int docNo = AppUtils.parseIntSafe(orderDetails.get("DocumentNumber"));
			deductions = 0.0;
			previousTotal = 0.0;

			
			
			
			String orderDate = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
			String division = DbCommon.getDivisionDescription(context, AppUtils.parseIntSafe(orderDetails.get("DivisionID")));
			int paymentType = AppUtils.parseIntSafe(orderDetails.get("PaymentType"));

			String orderDeliveryDate = orderDetails.get("OrderDeliveryDate");
			String orderDeliveryRoute = orderDetails.get("OrderDeliveryRoute");
			String DSDNumber = orderDetails.get("DSDNumber");
			
			netOffAmount = AppUtils.parseDoubleSafe(orderDetails.get("NetOffAmount"));
			// The literal text "null" is cleared so the MI Number row prints blank. An absent key
			// makes equals throw, and the catch logs it before anything is appended.
			presoldOrderPrefix = orderDetails.get("PresoldOrderPrefix");
			if(presoldOrderPrefix.equals("null"))
				presoldOrderPrefix = "";
						
			totalDebitSales = AppUtils.parseDoubleSafe(orderDetails.get("TotalDebitSales"));
			totalOtherItems = AppUtils.parseDoubleSafe(orderDetails.get("TotalOtherItems"));
			totalCreditSales = AppUtils.parseDoubleSafe(orderDetails.get("TotalCreditSales"));
			double oniPromotionAmount = AppUtils.parseDoubleSafe(orderDetails.get("ONIPromotionAmount"));
			dtPromotionAmount = AppUtils.parseDoubleSafe(orderDetails.get("DTPromotionAmount"));
			String visitKey = orderDetails.get("VisitKey");
			String routeKey = orderDetails.get("RouteKey");
			String docuPrefix = orderDetails.get("DocumentPrefix");
			int docuNumber = AppUtils.parseIntSafe(orderDetails.get("DocumentNumber"));
			int taxable = 0;
			
			// HeaderLevelTax is read as a whole percentage and only affects promotion amounts, and
			// only when the printer lines setting is 1.
			taxable = AppUtils.parseIntSafe(orderDetails.get("HeaderLevelTax"));
			balanceDueAmount = AppUtils.parseDoubleSafe(orderDetails.get("BalanceDueAmount"));
			
			String custId = orderDetails.get("CustomerID");
			// Must run after the sales totals and net-off above are read, since calculateTotals
			// uses totalDebitSales, totalOtherItems, totalCreditSales and netOffAmount for the
			// vatable sale.
			calculateTotals(items, custId);
			
			ArrayList<HashMap<String, String>> promotions = getPromotionDetails(context, routeKey, visitKey, docuPrefix, docuNumber);
			if(promotions.size()>0){
				for(int i=0; i < promotions.size(); i++){
					double proAmount = AppUtils.parseDoubleSafe(promotions.get(i).get("PromotionAmount"));
					if(LocationConfig.getPrinterLines() == 1){
						// For example, a promotion of 200 with HeaderLevelTax 12 adds 224 to
						// volumeDiscount.
						proAmount = proAmount + (double)taxable*proAmount/100;
					}
					volumeDiscount = volumeDiscount+proAmount;
				}
			}
			
			sb.append(newLine);		
			sb.append(AppUtils.repeatString("*", 64)+newLine);				
			sb.append(AppUtils.alignText("Salesman Name: ", 15, 'R') + AppUtils.alignText(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 40, 'R')+newLine);
			sb.append(AppUtils.alignText("Order No: ", 12, 'R') + AppUtils.alignText(docPrefix+""+docNo, 40, 'R')+newLine);
			sb.append(AppUtils.alignText("Cust. Name: ", 14, 'R') + AppUtils.alignText(custID + " - " + custName , 45, 'R') + newLine);
			sb.append(AppUtils.alignText("Add : ",7, 'R') + AppUtils.alignText(CustomerData.getAddress1(), 50, 'R') + newLine);
			sb.append(AppUtils.alignText("Order Date: " + orderDate, 45, 'R') + newLine);	
			// Each row's label width plus value width is 64, here 22 + 42.
			sb.append(AppUtils.alignText("Gross Invoice Amount: ", 22, 'R') + AppUtils.alignText(AppUtils.formatWithGrouping(AppStartup.getDecimalPlaces(), grossInvoiceAmount), 42, 'L') + newLine);
			// With grossLineAmount 500 and a DT promotion of 30, this row shows 470.00.
			sb.append(AppUtils.alignText("Line Discount: ", 15, 'R') + AppUtils.alignText(String.format("%,.02f", grossLineAmount-dtPromotionAmount), 49, 'L') + newLine);
			sb.append(AppUtils.alignText("DT Discount: ", 12, 'R') + AppUtils.alignText(AppUtils.formatDoubleWithDots(dtPromotionAmount, false), 52, 'L') + newLine);
			sb.append(AppUtils.alignText("Volume and SET/BASKET discounts: ", 35, 'R') + AppUtils.alignText(AppUtils.formatDoubleWithDots(volumeDiscount, false), 29, 'L') + newLine);
			sb.append(AppUtils.alignText("Invoice Amount After Discounts: ", 32, 'R') + AppUtils.alignText(String.format("%,.02f", balanceDueAmount), 32, 'L') + newLine);
			sb.append(AppUtils.alignText("Vatable Sale: ", 15, 'R') + AppUtils.alignText(String.format("%,.02f", vatableSale), 49, 'L') + newLine);
			sb.append(AppUtils.alignText("12% Vat: ", 10, 'R') + AppUtils.alignText(String.format("%,.02f", vatAmount), 54, 'L') + newLine);
			sb.append(AppUtils.alignText("MI Number: ", 13, 'R') + AppUtils.alignText(presoldOrderPrefix, 51, 'L') + newLine);
			
			sb.append(AppUtils.alignText("Total SKU: ", 13, 'R') +AppUtils.alignText(String.valueOf(totalSKU), 51, 'L')+newLine);
			sb.append(newLine);
			sb.append(AppUtils.alignText("Cus Sign:", 9, 'R')+ AppUtils.repeatString("_", 55)+newLine);
			sb.append(newLine);
			sb.append(AppUtils.alignText("Salesman Sign:", 14, 'R')+ AppUtils.repeatString("_", 50)+newLine);
			sb.append(newLine);		
			sb.append(AppUtils.repeatString("*", 64)+newLine);
			sb.append(newLine);	
			
			// These column widths match the item rows built in generateItemDetails, so both must
			// change together.
			sb.append(AppUtils.alignText("Description",28,'R')+ AppUtils.buildSpaces(2)+ 			
					AppUtils.alignText("Qty",7,'R') + AppUtils.alignText("Price", 8, 'L') + AppUtils.buildSpaces(1) +
					AppUtils.alignText("Disc", 7, 'L') + AppUtils.buildSpaces(1) + AppUtils.alignText("Amount",10, 'L')+ newLine);	
			sb.append(AppUtils.repeatString("-", 64)+newLine);
			
		}catch(Exception ex){
			FileLogger.logException("generateOrderHeader", ex, OrderReport3.class.getSimpleName());
		}
		
		return sb;
	}

	/**
	 * Returns one map per matching row, holding the PromotionAmount column as a string. Rows are
	 * promotions of types 5 and 6 on the given route and visit whose transaction header matches
	 * the document prefix and number. The context's application object must be XnappPreSalesMain,
	 * which holds the database. On an error, the rows read so far are returned.
	 */
	public final ArrayList<HashMap<String, String>> getPromotionDetails(Context applicationContext, String routeKey, String visitKey, String docuPrefix, int docuNumber) {
		ArrayList<HashMap<String, String>> workingList = new ArrayList<HashMap<String, String>>();
		try
		{
            XnappPreSalesMain appState = ((XnappPreSalesMain)applicationContext.getApplicationContext());

            String query = "SELECT A.PromotionAmount FROM RtPromoDetail AS A INNER JOIN RtPromotionControl AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber  WHERE A.RouteKey = ? AND A.VisitKey = " + 
                    "?  AND A.PromotionTypeCode in(5,6) AND A.TransactionKey IN(SELECT TransactionKey FROM RtCstTrnHeader WHERE DocumentPrefix = " + 
                    "? AND DocumentNumber = " + docuNumber + ") ";
			
			if ((query != null) && (!query.equals("")))
			{
				// Route key, visit key and prefix are bound, in that order, to the three ?
				// parameters.
				Cursor c = appState.database.rawQuery(query, new String[] { String.valueOf(routeKey), String.valueOf(visitKey), String.valueOf(docuPrefix) });
				if (c != null)
				{
					// moveToFirst returns false on an empty result, leaving the list empty.
					if (c.moveToFirst()) {
						do
						{
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("PromotionAmount", c.getString(c.getColumnIndex("PromotionAmount")));
							workingList.add(data);
						} while (c.moveToNext());
					}
					
					c.close();
				}
			}
		}
		catch (Exception ex)
		{
			FileLogger.logException("getPromotionDetails", ex, "DbCommon");
		}

		return workingList;
	}
	
	/**
	 * Adds price times quantity onto grossLineAmount and line totals onto itemsTotal, then derives
	 * the gross invoice, net invoice, vatable sale and VAT fields. The header calls it after the
	 * order map values are loaded.
	 */
	public void calculateTotals(ArrayList<OrderReport3.LineItem> items, String custID){
		double	tax	= 0;
		if(LocationConfig.getFlag519() == 1){
			if(CustomerData.getTaxable() == 1){
				TaxCalculator tc	= new TaxCalculator(context);
				tax	= tc.getHeaderTax(Integer.valueOf(custID));
			}
		}
		for(int i=0;i<items.size();i++)
		{
			LineItem itm = items.get(i);
			if(LocationConfig.getFlag519() == 1){
				lineAmount	= (itm.getPrice() + (itm.getPrice() *tax/100))*itm.getQuantity();
			}
			else{
				lineAmount	= itm.getPrice()*itm.getQuantity();
			}
               
			grossLineAmount +=  lineAmount;			

			if(LocationConfig.getFlag519() == 1){
				lineTotal	= (itm.getTotal()+ itm.getTotal()*tax/100);
			}
			else{
				lineTotal	= itm.getTotal();
			}
			
			itemsTotal += lineTotal;
			
			if (lineType == 5) {
			}
		}
		
		
		// For example, debit 1000, other items 50, credit 100 and net-off 20 give a vatable sale
		// of 930.
		vatableSale = (totalDebitSales + totalOtherItems) - (totalCreditSales + netOffAmount);
		
		netInvoiceAmount = netOffAmount + grossLineAmount;
		
		// Gross invoice here equals the price-times-quantity sum, minus
		// deductions.
		grossInvoiceAmount = AppUtils.roundDecimal((grossLineAmount - deductions), AppStartup.getDecimalPlaces());
		netInvoiceAmount = AppUtils.roundDecimal((netInvoiceAmount), AppStartup.getDecimalPlaces());
		

		AppUtils.roundDecimal((itemsTotal-deductions), AppStartup.getDecimalPlaces());
		
		// VAT uses the same header tax percentage: 930 at 12 gives 111.6, and with no tax it is 0.
		// The vatable sale is rounded only after this, so VAT comes from the unrounded figure.
		vatAmount = vatableSale * tax/100;
		vatAmount = AppUtils.roundDecimal((vatAmount), AppStartup.getDecimalPlaces());
		
		vatableSale = AppUtils.roundDecimal((vatableSale), AppStartup.getDecimalPlaces());
	}
}
