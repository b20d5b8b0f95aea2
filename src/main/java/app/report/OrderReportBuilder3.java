/*
 * Builds the printable text of an order invoice as one string of fixed-width, 80-column rows
 * ending in CRLF. generateOrderReport reads layout flags from the location's footer format, counts
 * the print lines the items need to work out the pages, and puts paid lines before free ones. It
 * then calls getFullReport, which for each page appends a header, the invoice title, the customer
 * block and a slice of item rows, and adds the footer on the last page only. getOrderDetails
 * advances the item counter, the case and unit totals and the per-rate tax summaries, and
 * printDocumentHeader stores the balance due and comments; printFooter reads all of these, so it
 * has to run after both. Most steps catch and log their own exceptions and return whatever text
 * they had built.
 */
package app.report;

import android.content.Context;

import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CommonMethodsV2;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.PrintTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Several fields (itemsPrinted, totalCases, totalUnits, orderItems, linesPerPage) are only ever
 * added to and never reset, so one instance carries the state of a single report.
 */
public class OrderReportBuilder3{
		
	Context context = null;
	
	private String lineBreak = "\r\n";
	/**
	 * Number of item rows written so far across all pages; getFullReport subtracts its starting
	 * value to find where the next page's slice of items begins.
	 */
	int itemsPrinted = 0;
	/**
	 * Filled from the Comments order parameter in printDocumentHeader and printed after the
	 * Explanation: label in the footer.
	 */
	private String explanation = "";
	/**
	 * Set from BalanceDueAmount in printDocumentHeader. The footer prints it as the total
	 * including tax, and subtracts the summed tax from it to get the total excluding tax.
	 */
	private double balanceDue = 0;
	/**
	 * Summed row by row in getOrderDetails over every page, and printed once on the footer's total
	 * line.
	 */
	private int totalCases = 0, totalUnits = 0;
	
	/**
	 * Parallel lists: entry i of taxRateKeys is String.valueOf of the rate held by entry i of
	 * taxSummaries (for example "6.0"). This lets a line's rate be matched to its running summary
	 * by text.
	 */
	ArrayList<TaxSummary> taxSummaries;
	ArrayList<String> taxRateKeys;
	/**
	 * Set from characters 0, 1, 2, 3 and 6 of the footer format; a character must be exactly '1'
	 * to turn a flag on. All of them stay false when the format is empty.
	 */
	private boolean showCompanyHeader = false, altLayout = false, showPaymentType = false, showItemTable = false, 
			gstEnabled = false;
	/**
	 * Item lines per page: 15 when GST is enabled, 20 otherwise, because generateOrderReport adds
	 * 5 when GST is off.
	 */
	private int pageTotal = 1, linesPerPage = 15;
	/**
	 * Only when this is set does getOrderDetails stop a page early on the line budget.
	 */
	boolean multiPage = false;
	private String pageLabel = "PAGE ";
	private double netOffAmount = 0.0;
	/**
	 * Receives paid lines first and free lines after them in generateOrderReport; it is never
	 * cleared.
	 */
	ArrayList<OrderLine> orderItems = new ArrayList<OrderLine>();
	
	/**
	 * Ceiling division of lines by page size, so 37 lines at 20 per page gives 1 full page plus a
	 * remainder of 17, which makes 2. Zero lines gives 0 pages, and getFullReport still prints one
	 * page in that case.
	 */
	private int getPageCount(int totalLines){
		
		// Calculate the number of pages required to print the orders 
		
		int pages = 0;
		
		try{
			
			pages = totalLines/linesPerPage;
			
			if((totalLines % linesPerPage) > 0){
				
				pages = pages + 1;
				
			}
		}catch(Exception e){
			
			FileLogger.logException("getPageCount", e, OrderReportBuilder3.class.getSimpleName());
		}
		
		return pages;
		
	}
	
	/**
	 * Must match the rows getOrderDetails writes: one row per item, plus a barcode row per item in
	 * the subtotal or GST-barcode licence modes when the minimum order quantity is 1. For example,
	 * 8 items in barcode mode count as 16 lines.
	 */
	private int getTotalLinesCount(ArrayList<OrderLine> orderItems){
		
		// Get the total number of lines required to print the orders
		
		int totalLines = 0;
		
		try{
			
			for(int loopIndex = 0; loopIndex < orderItems.size(); loopIndex++){
				
				OrderLine orderLine = orderItems.get(loopIndex);		
				
				totalLines++;
				
				// The test does not depend on the line, so either every item gets the extra line
				// or none does.
				if((LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_SUBTOTAL)
						|| LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST_BARCODE))
						&& CustomerSalesInfo.getMinimumOrderQuantity() == 1){
					
					totalLines++;
					
				}
			}
		}catch(Exception e){
			
			FileLogger.logException("getTotalLinesCount", e, OrderReportBuilder3.class.getSimpleName());
		}
		
		return totalLines;
		
	}
	
	/**
	 * Returns the whole invoice text. If an exception is logged before getFullReport has built
	 * anything, the result is an empty string, because finalReport is created first.
	 */
	public String generateOrderReport(Context context, ArrayList<OrderLine> orderItems, 
			Map<String, String> orderParams, int orderType){
		
		String result = null;
		StringBuilder finalReport = null;
		
		try{
			
			this.context = context;
			
			// The tax lists are recreated on each call, so the summaries cover only this order's
			// lines.
			taxSummaries = new ArrayList<TaxSummary>();
			taxRateKeys = new ArrayList<String>();
			finalReport = new StringBuilder();
			
			// A missing or non-numeric NetOffAmount is read as 0.
			netOffAmount = AppUtils.parseDoubleSafe(orderParams.get("NetOffAmount"));
			String footerFormat = LocationConfig.getFooterFormat();
			
			// A non-empty format shorter than four characters makes charAt throw; the catch logs
			// it and the report comes back empty. The GST character is read only when the format
			// has at least seven characters.
			if(footerFormat.length() > 0){
				
				showCompanyHeader = String.valueOf(footerFormat.charAt(0)).equals("1");
				altLayout = String.valueOf(footerFormat.charAt(1)).equals("1");
				showPaymentType = String.valueOf(footerFormat.charAt(2)).equals("1");
				showItemTable = String.valueOf(footerFormat.charAt(3)).equals("1");
				
				if(footerFormat.length() > 6){
					
					gstEnabled = String.valueOf(footerFormat.charAt(6)).equals("1");
				}
			}
			
			// Without GST each page takes 20 item lines; getOrderDetails raises its own cap by the
			// same 5 so the two stay in step.
			if(!gstEnabled){
				
				linesPerPage = linesPerPage + 5;
				
			}
			
			// The counted lines decide both whether pages break early and how many pages
			// getFullReport loops over.
			int totalLines = getTotalLinesCount(orderItems);
			
			if(totalLines > linesPerPage){
				
				multiPage = true;
				
			}
			
			pageTotal = getPageCount(totalLines);
			
			ArrayList<OrderLine> freeItemList = new ArrayList<OrderLine>();
			
			// Non-free lines are appended first and free lines after them. Free items therefore
			// always print below the paid ones, and each group keeps its input order unless the
			// sort below applies.
			for(int loopIndex = 0; loopIndex < orderItems.size(); loopIndex++){
				
				OrderLine orderLine = orderItems.get(loopIndex);
				
				// A free-item flag of exactly 1 marks a free line. Every other value is treated as
				// a paid line.
				if(orderLine.getFreeItemFlag() == 1){
					
					//Free items
					
					freeItemList.add(orderLine);
					
				}else{
					
					//Non free items
					
					this.orderItems.add(orderLine);
					
				}
			}
			
			// Sort the collected items by sequence
			
			if(LocationConfig.getDayCloseHour() == 1){
				
				// ItemSequenceComparator puts higher sequences first, and reversing turns that
				// into ascending order: sequences 3, 1, 2 sort to 3, 2, 1 and reverse to 1, 2, 3.
				// This happens only when the day-close-hour setting is 1. A sequence that is not
				// an integer throws and leaves the report empty.
				Collections.sort(this.orderItems, new ItemSequenceComparator());
				Collections.reverse(this.orderItems);
				
			}
			
			if(freeItemList.size() > 0){
				
				// Free lines are appended after the sort, so they are never reordered and always
				// follow the paid lines.
				this.orderItems.addAll(freeItemList);
				
			}
			
			// Build the order receipt
			
			finalReport = getFullReport(this.orderItems, orderParams, orderType);
			
		}catch(Exception e){
			
			FileLogger.logException("generateOrderReport", e, OrderReportBuilder3.class.getSimpleName());		
		}
		
		if(finalReport != null){
			
			result = finalReport.toString();
			
		}
		
		return result;
			
	}
	
	/**
	 * Writes the item rows for one page from a list that starts at that page's first unprinted
	 * item. It stops at the item cap, or once the line budget is used when the order spans pages.
	 * On an exception it returns the rows built up to that point.
	 */
	private String getOrderDetails(ArrayList<OrderLine> orderItems, String customerId){
		
		// Get order details
				
		String printValue = "";
		int printLoopCount = 0;
		
		try{
			
			// The item cap is 15 with GST and min(20, size) without it when there are at least 15
			// items, and the full size otherwise. For example, 25 items without GST give 20, and
			// 12 items give 12.
			int maxCount = 15;
			
			if(orderItems.size() >= maxCount){
				
				maxCount  = 15;
				
				if(!gstEnabled){
					
					maxCount = Math.min(maxCount + 5, orderItems.size());
					
				}
			}else{
				
				maxCount = orderItems.size();
				
			}
			
			double listPrice = 0, lineTotal = 0;
			
			for(int loopIndex = 0; loopIndex < maxCount; loopIndex++){
				
				printLoopCount++;
				
				// The counter is raised before this check. So the item that would push it past
				// linesPerPage is neither printed nor counted in itemsPrinted, and it starts the
				// next page instead.
				if(multiPage && printLoopCount > linesPerPage){
					
					break;
					
				}
				
				itemsPrinted++;
				OrderLine orderLine = orderItems.get(loopIndex);
				
				String productCode = orderLine.getProductCode();
				String productName = orderLine.getProductName();
				
				// The order quantity is truncated to a whole number and used only for the first
				// amount column.
				int orderQty = (int)orderLine.getOrderQuantity();
				// The converted quantity is either "cases/units" or a plain unit count: "2/5"
				// gives 2 cases and 5 units, and "7" gives 0 cases and 7 units. A non-numeric part
				// throws and ends the page with the rows built so far.
				String autoSOOrderQty = UomConverter.setAutoSOWithFlag(context, productCode, 
					orderLine.getUnitQuantity(), true);
				String qtyParts[] = null;
				int caseQty = 0, unitQty = 0;
				
				if(autoSOOrderQty.contains("/")){
					
					qtyParts = autoSOOrderQty.split("/");
					caseQty = Integer.parseInt(qtyParts[0]);
					unitQty = Integer.parseInt(qtyParts[qtyParts.length - 1]);
					
				}else{
					
					unitQty = Integer.parseInt(autoSOOrderQty);
					
				}
				
				// These running totals carry across pages and end up on the footer's total line.
				totalCases = totalCases + caseQty;
				totalUnits = totalUnits + unitQty;
				
				double lineTaxAmount = 0;
				listPrice = 0;
				
				// Holds the line's total discount, not a price: per-unit discount 0.50 plus
				// additional discount 0.20 over 10 units gives 7.00. It is printed under the Disc
				// heading, and free lines keep 0.
				if(orderLine.getFreeItemFlag() == 0){
					
					listPrice = (orderLine.getDiscountAmount() + orderLine.getAdditionalDiscount()) 
							* orderLine.getUnitQuantity();
					
				}
				
				// The per-unit price after both discounts, for example 3.00 - 0.50 - 0.20 = 2.30.
				// Over 10 units that gives a net amount of 23.00, which also feeds the tax
				// summary.
				double netPrice = orderLine.getSellingPrice() - orderLine.getDiscountAmount() 
						- orderLine.getAdditionalDiscount();
				double totalNetAmount = netPrice * orderLine.getUnitQuantity();
				
				double sellingPrice = orderLine.getSellingPrice();
				
				// The truncated order quantity times the undiscounted selling price, so 4 at 3.00
				// gives 12.00.
				lineTotal = orderQty * sellingPrice;
				
				String lineTotalString, listPriceString, netAmountString, netPriceString;
				
				// When Flag523 is 2, all four amounts use the cents formatter with any commas
				// removed; otherwise each is rounded to the configured decimal places and
				// formatted.
				if(LocationConfig.getFlag523() == 2){
					
					lineTotalString = CommonMethodsV2.formatCentsValue(lineTotal).replace(",", "");
					listPriceString = CommonMethodsV2.formatCentsValue(listPrice).replace(",", "");
					netAmountString = CommonMethodsV2.formatCentsValue(totalNetAmount).replace(",", "");
					netPriceString = CommonMethodsV2.formatCentsValue(netPrice).replace(",", "");
					
				}else{
					
					lineTotalString = String.valueOf(AppUtils.getFormattedDecimalValue(
							AppUtils.roundValue(lineTotal, AppStartup.getDecimalPlaces())));
					listPriceString = String.valueOf(AppUtils.getFormattedDecimalValue(
							AppUtils.roundValue(listPrice, AppStartup.getDecimalPlaces())));
					netAmountString = String.valueOf(AppUtils.getFormattedDecimalValue(
							AppUtils.roundValue(totalNetAmount, AppStartup.getDecimalPlaces())));
					netPriceString = String.valueOf(AppUtils.getFormattedDecimalValue(
							AppUtils.roundValue(netPrice, AppStartup.getDecimalPlaces())));
					
				}
				
				// Merges this line into the summary for its tax rate. The keys are scanned in
				// order: a matching key adds the net amount and the tax (per-unit tax times units)
				// to that summary. A rate missing from every key starts a new summary. If the rate
				// exists at a later index, the scan moves on until it reaches it. For example,
				// rates 6.0, 0.0, 6.0 leave two summaries, with both 6% lines in the first.
				if(taxSummaries.size() > 0){
					
					for(int loopCount = 0; loopCount < taxRateKeys.size(); loopCount++){
						
						TaxSummary taxSummary = taxSummaries.get(loopCount);
						
						if(taxRateKeys.get(loopCount).equalsIgnoreCase(String.valueOf(orderLine.getTaxRate()))){
							
							taxSummary.setAmount(taxSummary.getAmount() + totalNetAmount);
							
							if(orderLine.getTaxRate() > 0){
								
								lineTaxAmount = orderLine.getTaxAmount() * orderLine.getUnitQuantity();
								taxSummary.setTax(taxSummary.getTax() + lineTaxAmount);
								
							}else{
								
								// A zero-rate summary always keeps tax at 0, whatever the line
								// reports.
								taxSummary.setTax(0);
								
							}
							
							taxSummaries.set(loopCount, taxSummary);
							
							break;
							
						}else{
							
							if(!taxRateKeys.contains(String.valueOf(orderLine.getTaxRate()))){
								
								// Creating the summary inside the scan is allowed only because the
								// break right after ends the loop before the grown lists are read
								// again.
								taxSummary = new TaxSummary();
								
								taxSummary.setRate(orderLine.getTaxRate());
								taxSummary.setAmount(totalNetAmount);
								
								if(orderLine.getTaxRate() > 0){
									
									lineTaxAmount = orderLine.getTaxAmount() * orderLine.getUnitQuantity();
									taxSummary.setTax(lineTaxAmount);
									
								}else{
									
									taxSummary.setTax(0);
									
								}
								
								taxSummaries.add(taxSummary);
									
								taxRateKeys.add(String.valueOf(orderLine.getTaxRate()));
								
								break;
								
							}
						}
					}
				}else{
					
					// The first line always starts the lists, because the scan above has no keys
					// to compare against yet.
					TaxSummary taxSummary = new TaxSummary();
					taxSummary.setRate(orderLine.getTaxRate());
					taxSummary.setAmount(totalNetAmount);
					if(orderLine.getTaxRate() > 0){	
						
						lineTaxAmount = orderLine.getTaxAmount() * orderLine.getUnitQuantity();
						taxSummary.setTax(lineTaxAmount);
						
					}else{
						
						taxSummary.setTax(0);
						
					}
					
					taxSummaries.add(taxSummary);
					taxRateKeys.add(String.valueOf(orderLine.getTaxRate()));
				}
				
				// The same fix is applied to all four amounts: a value the formatter returns with
				// a leading dot gets a zero in front, so ".50" becomes "0.50" and ".00" becomes
				// "0.00".
				if(lineTotalString.equals(".00")){
					
					lineTotalString = "0.00";
					
				}else if(lineTotalString.startsWith(".")){
					
					lineTotalString = "0" + lineTotalString;
					
				}
				
				if(listPriceString.equals(".00")){
					
					listPriceString = "0.00";
					
				}else if(listPriceString.startsWith(".")){
					
					listPriceString = "0" + listPriceString;
					
				}
				
				if(netAmountString.equals(".00")){
					
					netAmountString = "0.00";
					
				}else if(netAmountString.startsWith(".")){
					
					netAmountString = "0" + netAmountString;
					
				}
				
				if(netPriceString.equals(".00")){
					
					netPriceString = "0.00";
					
				}else if(netPriceString.startsWith(".")){
					
					netPriceString = "0" + netPriceString;
					
				}
				
				String starMarker = " ";
				
				// Paid lines with a zero tax rate are marked with "*" before the product name when
				// GST is on, which matches the "*0.0%" row in the footer's GST summary.
				if(orderLine.getTaxRate() == 0 && orderLine.getFreeItemFlag() == 0 && gstEnabled){
					
					starMarker = "*";
					
				}
				
				// Column widths 9, 31, 7, 3, 4, 7, 7 and 5 with single spaces between them add up
				// to 80 characters, lining up under the headings that printItemSection writes.
				printValue = printValue + AppUtils.formatColumn(productCode, 9, 'R');
				printValue = printValue + AppUtils.blankSpaces(1);
				printValue = printValue + AppUtils.formatColumn(starMarker + productName, 31, 'R');
				printValue = printValue + AppUtils.blankSpaces(1);
				printValue = printValue + AppUtils.formatColumn(lineTotalString, 7, 'L');
				printValue = printValue + AppUtils.blankSpaces(1);
				printValue = printValue + AppUtils.formatColumn(String.valueOf(caseQty), 3, 'L');
				printValue = printValue + AppUtils.blankSpaces(1);
				printValue = printValue + AppUtils.formatColumn(String.valueOf(unitQty), 4, 'L');
				printValue = printValue + AppUtils.blankSpaces(1);
				printValue = printValue + AppUtils.formatColumn(listPriceString, 7, 'L');
				printValue = printValue + AppUtils.blankSpaces(1);
				
				// Free lines print 0.00 in the net amount and net price columns whatever their
				// computed prices are.
				if(orderLine.getFreeItemFlag() == 1){
					
					printValue = printValue + AppUtils.formatColumn("0.00", 7, 'L');
					printValue = printValue + AppUtils.blankSpaces(1);
					printValue = printValue + AppUtils.formatColumn("0.00", 5, 'L');
					printValue = printValue + lineBreak;
					
				}else{
					
					printValue = printValue + AppUtils.formatColumn(netAmountString, 7, 'L');
					printValue = printValue + AppUtils.blankSpaces(1);
					printValue = printValue + AppUtils.formatColumn(netPriceString, 5, 'L');
					printValue = printValue + lineBreak;
					
				}
				
				// The extra barcode row is counted against the page's line budget and matches the
				// extra line that getTotalLinesCount reserves.
				if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST_BARCODE)
						&& CustomerSalesInfo.getMinimumOrderQuantity() == 1){							
					
					printLoopCount++;
					printValue = printValue + AppUtils.repeatString(" ", 11);
					printValue = printValue + AppUtils.formatColumn("BAR CODE: " 
							+ orderLine.getBarcode(), 30, 'R');						
					printValue = printValue + lineBreak;
					
				}
				
				if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_SUBTOTAL)
						&& CustomerSalesInfo.getMinimumOrderQuantity() == 1){							
					
					printLoopCount++;
					printValue = printValue + AppUtils.formatColumn("Barcode", 7, 'R');
					printValue = printValue + AppUtils.repeatString(" ", 4);
					printValue = printValue + AppUtils.formatColumn(orderLine.getBarcode(), 20, 'R');
					printValue = printValue + lineBreak;					
					
				}
			}
			
			// Pads the item area to a fixed height with (linesPerPage - 1) - printLoopCount line
			// breaks: with 20 per page and 12 rows printed, that is 7. A page already at or over
			// the budget gets no padding.
			if(printLoopCount < linesPerPage){
				
				int blankLines = (linesPerPage - 1) - printLoopCount;
				printValue = printValue + AppUtils.repeatString(lineBreak, blankLines);
				
			}
			
		}catch(Exception e){
			
			FileLogger.logException("getOrderDetails", e, OrderReportBuilder3.class.getSimpleName());
			
		}
		
		return printValue;
		
	}
	
	/**
	 * Builds a fresh company header for one page, with the location name, address, page label and
	 * contact and registration lines. On an exception it returns the rows built so far.
	 */
	private StringBuilder printCompanyHeader(int pageNumber, int totalPages){
		
		StringBuilder print = null;
		
		try{
		
			print = new StringBuilder();
			
			print.append(lineBreak);
			String addressLine1, addressLine2 = null;
			
			// An address of 51 to 100 characters is split into its first 50 characters and the
			// rest; any other length stays on one row.
			if(LocationConfig.getAddress().length() > 50 
					&& LocationConfig.getAddress().length() <= 100){
				
				addressLine1 = LocationConfig.getAddress().substring(0, 50);
				addressLine2 = LocationConfig.getAddress().substring(50);
				
			}else{
				
				addressLine1 = LocationConfig.getAddress();
				
			}
			
			// Centres the name in 80 columns: a 20-character name gives (80 - 20) / 2 = 30, so it
			// is set in a field 50 wide.
			int len = (80 - LocationConfig.getLocationName().length()) / 2;
			
			print.append(AppUtils.formatColumn(LocationConfig.getLocationName(), 
					len + LocationConfig.getLocationName().length(), 'L') + lineBreak);
			print.append(AppUtils.formatColumn(" ", 10, 'R'));
			
			print.append(AppUtils.formatColumn(addressLine1, 50, 'R'));
			print.append(AppUtils.formatColumn(" ", 5, 'R'));
			// The page label sits at the right of the first address row, for example "PAGE 2/3".
			print.append(AppUtils.formatColumn(pageLabel + pageNumber + "/" + totalPages, 11, 'R'));
			print.append(lineBreak);
			
			// A second address row is written whenever the address is longer than 25 characters.
			if(LocationConfig.getAddress().length() > 25){
				
				print.append(AppUtils.formatColumn(" ", 25, 'R'));
				print.append(AppUtils.formatColumn(addressLine2, 50, 'R'));
				print.append(lineBreak);
				
			}
			print.append(AppUtils.formatColumn(" ", 25, 'R'));
			print.append(AppUtils.formatColumn(LocationConfig.getZipCode() + " " 
					+ LocationConfig.getCity(), 25, 'R'));
			print.append(lineBreak);
			print.append(AppUtils.formatColumn(" ", 25, 'R'));
			print.append(AppUtils.formatColumn("TEL:", 5, 'R'));
			print.append(AppUtils.formatColumn(LocationConfig.getPhone(), 25, 'R'));
			print.append(lineBreak);
			print.append(AppUtils.formatColumn(" ", 25, 'R'));
			print.append(AppUtils.formatColumn("FAX:", 5, 'R'));
			print.append(AppUtils.formatColumn(LocationConfig.getFax(), 25, 'R'));
			print.append(lineBreak);
			
			// The GST registration row appears only in the GST-barcode licence mode with GST
			// enabled. The match here is exact and case-sensitive.
			if(LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_GST_BARCODE) && gstEnabled){
				
				print.append(AppUtils.formatColumn(" ", 25, 'R'));
				print.append(AppUtils.formatColumn("GST REG NO:", 12, 'R'));
				print.append(AppUtils.formatColumn(LocationConfig.getSalesTaxNumber(), 20, 'R'));
				print.append(lineBreak);
				
			}
			
			print.append(AppUtils.formatColumn(" ", 25, 'R'));
			print.append(AppUtils.formatColumn("COMPANY REG NO:", 15, 'R'));
			print.append(AppUtils.formatColumn(LocationConfig.getTradeId(), 20, 'R'));
			print.append(lineBreak);
			
		}catch(Exception e){
			
			FileLogger.logException("printTopHeader", e, OrderReportBuilder3.class.getSimpleName());
		}
		
		return print;

	}
	
	/**
	 * Appends the GST summary table, the totals, the delivery address and the explanation. It
	 * relies on the tax summaries, the case and unit totals, balanceDue and explanation, which the
	 * item rows and the document header have already set, so it runs only on the last page.
	 */
	private StringBuilder printFooter(StringBuilder print){
		
		try{
			
			print.append(lineBreak);
			
			// Sorts the summaries by ascending rate, so the table and the Add GST rows list the
			// lowest rate first.
			Collections.sort(taxSummaries, new TaxRateComparator());
			
			double taxAmount = 0, balance;
			
			// The tax table and the tax sum are built only in the two GST licence modes; in any
			// other mode taxAmount stays 0.
			if(LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_GST_BARCODE)
					|| LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_GST)){
				
				if(gstEnabled){
					
					print.append(AppUtils.formatColumn("GST Summary", 11, 'R'));
					print.append(AppUtils.blankSpaces(1));
					print.append(AppUtils.formatColumn("Amount (RM)", 11, 'R'));
					print.append(AppUtils.blankSpaces(1));
					print.append(AppUtils.formatColumn("Tax (RM)", 10, 'L'));
					print.append(lineBreak);
					
				}
				
				// When there are no summaries, two blank lines stand in for the table.
				if(taxSummaries.size() == 0){
					print.append(AppUtils.repeatString(lineBreak, 2));
					
				}
				
				for(int loopIndex = 0; loopIndex < taxSummaries.size(); loopIndex++){
					
					TaxSummary taxSummary = taxSummaries.get(loopIndex);
					
					// A zero rate prints as "*0.0%", matching the star on zero-rated item rows.
					String taxRatePercentage = String.valueOf(taxSummary.getRate());
					if(taxRatePercentage.equalsIgnoreCase("0.0")){
						taxRatePercentage = "*" + taxRatePercentage;
					}					
					
					String amountString="", taxValueString="";
					// Tax from every summary is summed, including rows that are not printed
					// because their amount is not positive.
					taxAmount = taxAmount + taxSummary.getTax();
					
					if(LocationConfig.getFlag523() == 2){
						
						amountString = CommonMethodsV2.formatCentsValue(taxSummary.getAmount());
						
						if(taxSummary.getTax() != 0){
							
							taxValueString = CommonMethodsV2.formatCentsValue(taxSummary.getTax());
							
						}else{
							
							taxValueString = "0.00";
							
						}
						
					}else{
						
						amountString = String.valueOf(AppUtils.getFormattedDecimalValue(
								AppUtils.roundValue(taxSummary.getAmount(), 
										AppStartup.getDecimalPlaces())));
						
						if(taxSummary.getTax() != 0){
							
							taxValueString = String.valueOf(AppUtils.getFormattedDecimalValue(
									AppUtils.roundValue(taxSummary.getTax(), AppStartup.getDecimalPlaces())));
							
						}else{
							
							taxValueString = "0.00";
							
						}
					}
					
					// A rate row is printed only when its summed net amount is positive and GST is
					// enabled.
					if(taxSummary.getAmount() > 0 && gstEnabled){
						
						print.append(AppUtils.formatColumn(taxRatePercentage + "%", 11, 'L'));
						print.append(AppUtils.blankSpaces(1));
						print.append(AppUtils.formatColumn(amountString, 11, 'L'));
						print.append(AppUtils.blankSpaces(1));
						print.append(AppUtils.formatColumn(taxValueString, 10, 'L'));
						print.append(lineBreak);
						
					}
				}
			}
			
			// Total excluding tax is the balance due minus the summed tax, so 106.00 - 6.00 gives
			// 100.00. It is then rounded to the configured decimal places.
			balance = balanceDue - taxAmount;
			
			balance = AppUtils.roundDecimal(balance, AppStartup.getDecimalPlaces());
			
			String labelString = "";
			
			// The label depends on the licence mode and GST; any licence mode other than these
			// three leaves it blank.
			if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST_BARCODE)
					|| LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST)){			
				
				if(gstEnabled){
					
					labelString = "Total Value Excluding GST";					
					
				}else{
					
					labelString = "Total Value";
					
				}
			}else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_SUBTOTAL)){
				
				labelString = "Sub Total";			
				
			}
			
			String amountString = "";
			
			if(LocationConfig.getFlag523() == 2){
				
				amountString = CommonMethodsV2.formatCentsValue(balance);
				
			}else{
				
				amountString = String.valueOf(AppUtils.getFormattedDecimalValue(
						AppUtils.roundValue(balance, AppStartup.getDecimalPlaces())));
				
			}
			
			// The total row uses widths 10, 25, 18, 5 and 16, putting the case count, unit count
			// and amount on one line.
			print.append(AppUtils.blankSpaces(10));
			print.append(AppUtils.formatColumn(labelString, 25, 'L'));
			print.append(AppUtils.formatColumn(String.valueOf(totalCases), 18, 'L'));
			print.append(AppUtils.formatColumn(String.valueOf(totalUnits), 5, 'L'));
			print.append(AppUtils.formatColumn(amountString, 16, 'L'));
			print.append(lineBreak);
			
			labelString = "";
			// The label is joined directly to the rate, producing text like "Add GST6.0%".
			if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST_BARCODE)
					|| LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST)){
				
				if(gstEnabled){
					
					labelString = "Add GST";
					
				}
				
			}else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_SUBTOTAL)){
				
				labelString = "GST Amount";			
				
			}
			
			for(int loopIndex = 0; loopIndex < taxSummaries.size(); loopIndex++){
				
				TaxSummary taxSummary = taxSummaries.get(loopIndex);
				
				String tempPercentageString = (String.valueOf(taxSummary.getRate()));
				
				amountString = "";
				
				if(LocationConfig.getFlag523() == 2){
					
					amountString = CommonMethodsV2.formatCentsValue(taxSummary.getTax());
					
				}else{
					
					amountString = String.valueOf(AppUtils.getFormattedDecimalValue(
							AppUtils.roundValue(taxSummary.getTax(), AppStartup.getDecimalPlaces())));
					
				}
				
				// One tax row is printed per non-zero rate, and only when GST is enabled.
				if(!tempPercentageString.equalsIgnoreCase("0.0") && gstEnabled){
					
					print.append(AppUtils.blankSpaces(10));
					print.append(AppUtils.formatColumn(labelString + String.valueOf(taxSummary.getRate()) 
							+ "%", 25, 'L'));
					print.append(AppUtils.blankSpaces(25));
					print.append(AppUtils.formatColumn(amountString, 14, 'L'));
					print.append(lineBreak);
					
				}
			}
			
			labelString = "";
			if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST_BARCODE)
					|| LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST)){
				
				if(gstEnabled){
					
					labelString = "Total Value Including GST";
					
				}
				
			}else if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_SUBTOTAL)){
				
				labelString = "Total";
				
			}
			
			// The total including tax is the balance due exactly as read, without the rounding
			// step applied above.
			balance = balanceDue;
			
			amountString = "";
			
			if(LocationConfig.getFlag523() == 2){
				
				amountString = CommonMethodsV2.formatCentsValue(balance);
				
			}else{
				
				amountString = String.valueOf(AppUtils.getFormattedDecimalValue(
						AppUtils.roundValue(balance, AppStartup.getDecimalPlaces())));
				
			}
			
			// This total and its trailing blank line are printed only when GST is enabled.
			if(gstEnabled){
				
				print.append(AppUtils.blankSpaces(10));
				print.append(AppUtils.formatColumn(labelString, 25, 'L'));
				print.append(AppUtils.blankSpaces(25));
				print.append(AppUtils.formatColumn(amountString, 14, 'L'));
				print.append(lineBreak);
				print.append(lineBreak);
				
			}
			
			// The GST-barcode mode prints the three delivery address parts joined by spaces; every
			// other mode prints the customer's first address line.
			if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST_BARCODE)){
				
				print.append(AppUtils.formatColumn("Delivery Add:", 13, 'R'));
				print.append(AppUtils.formatColumn(CustomerSalesInfo.getDeliveryAddress1() + " " 
						+ CustomerSalesInfo.getDeliveryAddress2() + " " 
						+ CustomerSalesInfo.getDeliveryAddress3(), 50, 'R'));
				print.append(lineBreak);
				
			}else{
				
				print.append(AppUtils.formatColumn("Delivery Add:", 13, 'R'));
				print.append(AppUtils.formatColumn(CustomerData.getAddress1(), 50, 'R'));
				print.append(lineBreak);
				
			}
			
			print.append(AppUtils.formatColumn("Explanation:", 12, 'R'));
			
			// The explanation is left out when it is null or the literal text "null" in any letter
			// case, and the label stays on its own.
			if(explanation != null){
				
				if(!explanation.equalsIgnoreCase("null")){
					
					print.append(AppUtils.formatColumn(explanation, 50, 'R'));
					
				}
			}
			
			print.append(lineBreak);
			
		}catch(Exception e){
			
			FileLogger.logException("printFooter", e, OrderReportBuilder3.class.getSimpleName());
			
		}
		
		return print;
		
	}
	
	/**
	 * Writes the three heading rows of the item table, or two blank lines when the table is off,
	 * and then the item rows for this page.
	 */
	private StringBuilder printItemSection(StringBuilder print, Map<String, String> orderParams, int orderType
			, int totalItems, ArrayList<OrderLine> orderItems){
		
		try{
			
			if(showItemTable){
				
				// Prints the column heading for item table
				
				print.append(lineBreak);
				// The first row reaches column 42 (2 + 6 + 1 + 11 + 20 + 2) before "List", the
				// same column where the first amount of each item row starts.
				print.append(AppUtils.repeatSpace(2));
				print.append(AppUtils.formatColumn("Code", 6, 'R'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.repeatSpace(11));
				print.append(AppUtils.formatColumn("Product Description", 20, 'R'));
				print.append(AppUtils.repeatSpace(2));
				print.append(AppUtils.formatColumn("List", 7, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.formatColumn("QTY", 6, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.repeatString(" ", 10));
				print.append(AppUtils.formatColumn("Total", 7, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.formatColumn("Unit", 5, 'L'));
				print.append(lineBreak);
				
				print.append(AppUtils.repeatSpace(42));
				print.append(AppUtils.formatColumn("Price", 7, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.repeatString(" ", 17));
				print.append(AppUtils.formatColumn("Price", 7, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.formatColumn("Price", 5, 'L'));
				print.append(lineBreak);
				
				// CS, Unit and Disc are 3, 4 and 7 wide, matching the case, unit and discount
				// columns of the item rows.
				print.append(AppUtils.repeatSpace(42));
				print.append(AppUtils.formatColumn(LocationConfig.getCurrencyCode(), 7, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.formatColumn("CS", 3, 'L'));
				print.append(AppUtils.blankSpaces(1));
				print.append(AppUtils.formatColumn("Unit", 4, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.formatColumn("Disc", 7, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.formatColumn(LocationConfig.getCurrencyCode(), 7, 'L'));
				print.append(AppUtils.repeatSpace(1));
				print.append(AppUtils.formatColumn(LocationConfig.getCurrencyCode(), 5, 'L'));
				print.append(lineBreak);
				
			}else{
				
				print.append(AppUtils.repeatString(lineBreak, 2));
			}
			
			print.append(getOrderDetails(orderItems, orderParams.get("CustomerID")));
			
		}catch(Exception e){
			
			FileLogger.logException("printItemSection", e, OrderReportBuilder3.class.getSimpleName());
		}
		
		return print;
		
	}
	
	/**
	 * Assembles every page in order, and only the last page gets the footer. On an exception it
	 * returns the pages already appended.
	 */
	private StringBuilder getFullReport(ArrayList<OrderLine> orderItems, Map<String, String> orderParams, 
			int orderType){
		
		StringBuilder finalPrint = null, print = null;
		
		try{
			
			finalPrint = new StringBuilder();
			
			print = new StringBuilder();
			
			// Zero counted lines still produce one page. itemOffset holds the counter's value at
			// entry, so each page's slice starts at the items printed during this call.
			int pages = Math.max(pageTotal, 1), itemOffset = itemsPrinted;
			
			for(int pageNumber = 1; pageNumber <= pages; pageNumber++){
			
			print = new StringBuilder();
			
			// Without the company header, the page label is placed at column 55, followed by five
			// blank lines.
			if(showCompanyHeader){
				
				// printCompanyHeader returns a new builder, which replaces the empty one created
				// just above.
				print = printCompanyHeader(pageNumber, pages);
				
			}else{
				
				print.append(lineBreak);
				print.append(lineBreak);
				print.append(AppUtils.formatColumn(" ", 55, 'R'));
				print.append(AppUtils.formatColumn(pageLabel + pageNumber + "/" + pages, 25, 'R'));
				print.append(lineBreak);				
				print.append(AppUtils.repeatString(lineBreak, 5));
				
			}
			
			printInvoiceTitle(print);
			
			printDocumentHeader(print, orderParams, orderType, orderItems.size(), orderItems);
			
			// Each page gets a copied slice starting at the first unprinted item. For example,
			// with 25 items at 20 per page, page 1 prints items 0 to 19 and page 2 receives the
			// last 5.
			printItemSection(print, orderParams, orderType, orderItems.size(), 
					new ArrayList<OrderLine>(orderItems.subList(itemsPrinted - itemOffset, orderItems.size())));
			
			if(pageNumber == pages){
				
				printFooter(print);
				
			}
			
			finalPrint.append(print);
			
			}
			
		}catch(Exception e){
			
			FileLogger.logException("getFullReport", e, OrderReportBuilder3.class.getSimpleName());			
		}
		
		return finalPrint;
			
	}
	
	/**
	 * Appends the invoice title at column 60. It has no catch of its own, so an exception here
	 * ends getFullReport's page loop.
	 */
	public StringBuilder printInvoiceTitle(StringBuilder print) {
		
		print.append(lineBreak);
		
		// "TAX INVOICE" appears only in a GST licence mode with GST enabled; every other case
		// prints "INVOICE". These matches are exact and case-sensitive.
		if(LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_GST_BARCODE)
				|| LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_GST)){
			
			if(gstEnabled){
				
				print.append(AppUtils.formatColumn(" ", 60, 'R'));
				print.append(AppUtils.formatColumn("TAX INVOICE", 11, 'R'));
				
			}else{
				
				print.append(AppUtils.formatColumn(" ", 60, 'R'));
				print.append(AppUtils.formatColumn("INVOICE", 11, 'R'));
				
			}
		}else{
			
			print.append(AppUtils.formatColumn(" ", 60, 'R'));
			print.append(AppUtils.formatColumn("INVOICE", 10, 'R'));
			
		}
		
		print.append(lineBreak);
		
		// Adds a REPRINT line whenever PrintTransaction.activeInstances is above zero.
		if(PrintTransaction.activeInstances > 0){
			
			print.append(AppUtils.formatColumn(" ", 60, 'R'));
			print.append(AppUtils.formatColumn("REPRINT", 10, 'R'));
			print.append(lineBreak);
			
		}
		
		return print;
		
	}

	/**
	 * Writes eight customer and document rows. Each row has a 14-character left label or 14
	 * spaces, a 35-character customer field and 3 spaces, then a 16-character right label or 16
	 * spaces, followed by the value. It runs on every page.
	 */
	private StringBuilder printDocumentHeader(StringBuilder print, Map<String, String> orderParams, int orderType, 
			int totalItems, ArrayList<OrderLine> orderItems){
		
		try{
			
			print.append(lineBreak);
			
			String comment = "", orderNumber = "", orderNumberPrefix = "";
			
			orderNumberPrefix = orderParams.get("DocumentPrefix");
			// explanation and balanceDue are read again on every page from the same parameters, so
			// they hold the same values when the footer runs.
			explanation = orderParams.get("Comments");
			comment = orderParams.get("PONumber");
			int orderIdInt = AppUtils.parseIntSafe(orderParams.get("DocumentNumber"));
			balanceDue = AppUtils.parseDoubleSafe(orderParams.get("BalanceDueAmount"));
			String routeCode = "";
			
			String dateString = AppUtils.formatCurrentDate("dd/MM/yyyy");
			// A missing PO number, or the literal text "null", prints as blank.
			if(comment == null || comment.equalsIgnoreCase("null")){
				
				comment = "";
				
			}
			
			String paymentType = "";
			
			// Sales mode 0 prints CASH and 1 prints CREDIT; any other mode leaves the payment type
			// blank.
			if(CustomerData.getSalesMode() == 0){
				
				paymentType = "CASH";
				
			}else if(CustomerData.getSalesMode() == 1){
				
				paymentType = "CREDIT";
				
			}
			
			// altLayout controls the left-hand labels and showPaymentType the right-hand ones; the
			// two are independent.
			if(altLayout){
				
				print.append(AppUtils.formatColumn("CUSTOMER NO. :", 14, 'R'));
				print.append(AppUtils.formatColumn(CustomerData.getCustomerCode(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("PAYMENT TYPE   :", 16, 'R'));
					print.append(AppUtils.formatColumn(paymentType, 10, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(paymentType, 10, 'R'));
					print.append(lineBreak);
					
				}
			}else{
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getCustomerCode(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("PAYMENT TYPE   :", 16, 'R'));
					print.append(AppUtils.formatColumn(paymentType, 10, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(paymentType, 10, 'R'));
					print.append(lineBreak);
					
				}
			}
			
			String invoiceNumText = "";
			
			// The first comparison ignores letter case and the second does not.
			if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.LICENSE_NOTE_GST_BARCODE)
					|| LocationConfig.getLicenseNote().equals(AppConstants.LICENSE_NOTE_GST)){
				
				if(gstEnabled){
					
					invoiceNumText = "Tax Invoice No.:";
					
				}else{
					
					invoiceNumText = "Invoice No.:";
					
				}
			}else{
				
				invoiceNumText = "Invoice No.    :";
				
			}
			
			orderNumber =  String.valueOf(orderIdInt);
			int orderNumberLength = orderNumber.length();
			
			routeCode = RouteSettings.getRouteCode();
			
			// A route code of exactly four characters is cut to its last two, so "AB12" becomes
			// "12"; other lengths are used whole.
			if(routeCode.length() == 4){
				
				routeCode = routeCode.substring(routeCode.length() - 2);
				
			}
			
			String invNumberString = "";
			
			// Zero-pad the document number to nine digits
			
			if(orderNumberLength < 9){
				
				int diff = 9 - orderNumberLength;
				
				for(int loopIndex = 0; loopIndex < diff; loopIndex++){
					
					invNumberString = invNumberString + "0";
					
				}
				invNumberString = invNumberString + orderIdInt;
				
			}else{
				
				invNumberString = String.valueOf(orderIdInt);
				
			}
			
			if(altLayout){
				
				//Second row
				
				print.append(AppUtils.formatColumn("CUSTOMER NAME:", 14, 'R'));
				print.append(AppUtils.formatColumn(CustomerData.getCustomerName(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn(invoiceNumText, 16, 'R'));
					// The invoice number is "I", then the route code, then the padded number:
					// "I12000004567" is 12 characters, filling the column.
					print.append(AppUtils.formatColumn("I" + routeCode + invNumberString, 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn("I" + routeCode + invNumberString, 12, 'R'));
					print.append(lineBreak);
					
				}
			}else{
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getCustomerName(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));	
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn(invoiceNumText, 16, 'R'));
					print.append(AppUtils.formatColumn("I" + routeCode + invNumberString, 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn("I" + routeCode + invNumberString, 12, 'R'));
					print.append(lineBreak);
					
				}
			}
			
			//Third row
			
			if(altLayout){
				
				print.append(AppUtils.formatColumn("ADDRESS      :", 14, 'R'));
				print.append(AppUtils.formatColumn(CustomerData.getAddress1(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					// The ORDER NO. label is printed only for the default mode and for order type
					// 2, and its value column is always blank.
					if(orderType == FlagHolder.defaultMode){
						
						print.append(AppUtils.formatColumn("ORDER NO.      :", 16, 'R'));
						print.append(AppUtils.formatColumn(" ", 12, 'R'));
						print.append(lineBreak);
						
					}else if(orderType == 2){							
						
						print.append(AppUtils.formatColumn("ORDER NO.      :", 16, 'R'));
						print.append(AppUtils.formatColumn(" ", 12, 'R'));
						print.append(lineBreak);
						
					}					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(" ", 12, 'R'));
					print.append(lineBreak);
					
				}
			}else{
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getAddress1(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					if(orderType == FlagHolder.defaultMode){
						
						print.append(AppUtils.formatColumn("ORDER NO.      :", 16, 'R'));
						print.append(AppUtils.formatColumn(" ", 12, 'R'));
						print.append(lineBreak);
						
					}else if(orderType == 2){							
						
						print.append(AppUtils.formatColumn("ORDER NO.      :", 16, 'R'));
						print.append(AppUtils.formatColumn(" ", 12, 'R'));
						print.append(lineBreak);
						
					}					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(" ", 18, 'R'));
					print.append(lineBreak);
					
				}
			}
			
			//Fourth row
			
			if(altLayout){
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getAddress2(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("DATE           :", 16, 'R'));
					print.append(AppUtils.formatColumn(dateString, 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(dateString, 12, 'R'));
					print.append(lineBreak);
					
				}
			}else{
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getAddress2(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("DATE           :", 16, 'R'));
					print.append(AppUtils.formatColumn(dateString, 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(dateString, 12, 'R'));
					print.append(lineBreak);
					
				}
			}
			
			//Fifth row
			
			if(altLayout){
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getAddress3(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("ALT.CUSTOMER NO:", 16, 'R'));
					print.append(AppUtils.formatColumn(CustomerSalesInfo.getAccountNumber(), 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(CustomerSalesInfo.getAccountNumber(), 12, 'R'));
					print.append(lineBreak);
					
				}
			}else{
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getAddress3(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("ALT.CUSTOMER NO:", 16, 'R'));
					print.append(AppUtils.formatColumn(CustomerSalesInfo.getAccountNumber(), 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(CustomerSalesInfo.getAccountNumber(), 12, 'R'));
					print.append(lineBreak);
					
				}
			}
			
			String creditTermString = "";
			
			// Only credit customers get a term, for example "30 DAYS"; for everyone else the term
			// is blank.
			if(CustomerData.getSalesMode() == 1){
				
				creditTermString = CreditControl.getDaysOfInvoices() + " DAYS";
				
			}
			
			//Sixth row
			
			if(altLayout){
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getZip(), 19, 'R'));
				print.append(AppUtils.repeatString(" ", 1));
				print.append(AppUtils.formatColumn(CustomerData.getCity(), 15, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("TERM           :", 16, 'R'));
					print.append(AppUtils.formatColumn(creditTermString, 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(creditTermString, 12, 'R'));
					print.append(lineBreak);
					
				}
			}else{
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn(CustomerData.getZip(), 19, 'R'));
				print.append(AppUtils.repeatString(" ", 1));
				print.append(AppUtils.formatColumn(CustomerData.getCity(), 15, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("TERM           :", 16, 'R'));
					print.append(AppUtils.formatColumn(creditTermString, 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(creditTermString, 12, 'R'));
					print.append(lineBreak);
					
				}
			}
			
			//Seventh row
			
			if(altLayout){
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn("TEL:" + CustomerData.getPhone(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("PO NUMBER      :", 16, 'R'));
					print.append(AppUtils.formatColumn(comment, 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(comment, 12, 'R'));
					print.append(lineBreak);
					
				}
			}else{
				
				print.append(AppUtils.repeatString(" ", 14));
				print.append(AppUtils.formatColumn("TEL:" + CustomerData.getPhone(), 35, 'R'));
				print.append(AppUtils.repeatString(" ", 3));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("PO NUMBER      :", 16, 'R'));
					print.append(AppUtils.formatColumn(comment, 12, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(comment, 12, 'R'));
					print.append(lineBreak);
					
				}
			}
			
			//Eighth row
			
			if(altLayout){
				
				// The 52 spaces equal 14 + 35 + 3, so the salesman field lines up with the
				// right-hand column of the rows above.
				print.append(AppUtils.repeatString(" ", 52));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("SALESMAN       :", 16, 'R'));
					print.append(AppUtils.formatColumn(SalesmanRepository.getSalesmanId(), 18, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(SalesmanRepository.getSalesmanId(), 12, 'R'));
					print.append(lineBreak);
					
				}
			}else{
				
				print.append(AppUtils.repeatString(" ", 52));
				
				if(showPaymentType){
					
					print.append(AppUtils.formatColumn("SALESMAN       :", 16, 'R'));
					print.append(AppUtils.formatColumn(SalesmanRepository.getSalesmanId(), 18, 'R'));
					print.append(lineBreak);
					
				}else{
					
					print.append(AppUtils.repeatString(" ", 16));
					print.append(AppUtils.formatColumn(SalesmanRepository.getSalesmanId(), 12, 'R'));
					print.append(lineBreak);
					
				}
			}
			
		}catch(Exception e){
			
			FileLogger.logException("printTopHeader", e, OrderReportBuilder3.class.getSimpleName());
			
		}
		
		return print;
		
	}
	
	/**
	 * Orders summaries by ascending rate and never returns 0. That is enough here because the
	 * merging in getOrderDetails keeps one summary per rate.
	 */
	class TaxRateComparator implements Comparator<TaxSummary>{

		@Override
		public int compare(TaxSummary lhs, TaxSummary rhs) {
			
			if(lhs.getRate() > rhs.getRate()){
				
				return 1;
				
			}else{
				
				return -1;
				
			}
		}		
	}
	
	/**
	 * Running totals for one tax rate: the summed net amount of its lines and the summed tax.
	 */
	class TaxSummary{
		
		private double amount, rate, tax;

		public double getAmount() {
			return amount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

		public double getRate() {
			return rate;
		}

		public void setRate(double rate) {
			this.rate = rate;
		}

		public double getTax() {
			return tax;
		}

		public void setTax(double tax) {
			this.tax = tax;
		}
		
	}
	
	/**
	 * Puts higher sequence numbers first, and generateOrderReport reverses the result to get
	 * ascending order. Each sequence must parse as an integer, and it never returns 0.
	 */
	class ItemSequenceComparator implements Comparator<OrderLine>{

		@Override
		public int compare(OrderLine lhs, OrderLine rhs) {
			
			if(Integer.parseInt(lhs.getSequence()) < Integer.parseInt(rhs.getSequence())){
				
				return 1;
				
			}else{
				
				return -1;
				
			}					
		}			
	}	
	
}
