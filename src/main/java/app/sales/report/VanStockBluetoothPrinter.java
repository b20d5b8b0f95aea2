/*
 * Builds the van stock report in two forms from the same item list. One is a string of printer
 * fields made with buildZplField, and the other is a fixed-width plain-text layout. printVanStock
 * calls both builders, writes the text form to VanStock.txt and returns the field form. The field
 * builder also calls the inherited advanceY between blocks, so its output depends on the state of
 * the base class as well as on its arguments. Each builder catches and logs its own exceptions and
 * returns whatever it had built up to that point.
 */
package app.sales.report;

import android.app.Activity;

import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.report.ZplFieldBuilder;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class VanStockBluetoothPrinter extends ZplFieldBuilder {

	/*************************************************************************************************
	 * Variable
	 ***********************************************************************************************/
	public String newline = "\r\n";
	/**
	 * Read only to look up the R.string label texts in the field layout. The plain-text layout
	 * uses literal labels instead.
	 */
	public Activity activity;

	/**
	 *
	 * @param activity activity used to read the label strings
	 */
	public VanStockBluetoothPrinter(Activity activity) {
		this.activity = activity;
	}

	/*************************************************************************************************
	 * Print Functions.
	 ***********************************************************************************************/
	/**
	 * Build the van stock report; a plain-text copy is written to file.
	 * @param  VanStockList items in the van stock report.
	 */
	public String printVanStock(int RecordType, ArrayList<StockItem> VanStockList) {
		// Both forms are prefixed with this.newline. Only the field form goes back to the caller.
		String stVanStockPrint = this.newline + printVanStockBody(RecordType, VanStockList);
		String stVanStockPrintBT = this.newline + buildVanStockText(RecordType, VanStockList);
		// The file gets the plain-text form, not the returned field form, so the two can differ in
		// layout.
		AppUtils.writeTextFile(stVanStockPrintBT, "VanStock.txt");
		return stVanStockPrint;

	}

	/**
	 * Prints each line of the description, with the quantity beside the first line.
	 * @param itemDesc description split on line breaks
	 * @param qty quantity text
	 * @return the printer fields
	 */
	public final String getMultiLine(String itemDesc,String qty){
		// Stays empty if the description is null, because split then throws into the catch below.
		String lineData ="";
		try{
			String[] descr ;
			// The second argument places description lines at 120 and the quantity at 490, the
			// same values used for the Description and Qty headings. Example: "ABC\nDEF" with "5"
			// yields "ABC" at 120 with flag false, "5" at 490 with flag true, then "DEF" at 120
			// with flag true.
			descr=itemDesc.split("\n");
			for (int i=0;i<descr.length;i++){
				lineData = lineData +  buildZplField(descr[i], 120, -1, false, (i!=0));
				// The quantity is emitted once, right after the first description line, and never
				// on later lines.
				if(i==0){
					lineData = lineData + buildZplField(qty, 490, -1, false, true);
				}
			}
		} catch (Exception ex) {
			FileLogger.logException("getMultiLine", ex, VanStockBluetoothPrinter.class.getSimpleName());
		}
		return lineData;
	}

	/**
	 * Builds the printer fields of the van stock report.
	 * @param RecordType report type
	 * @param VanStockList items in the report
	 * @return the printer fields
	 */
	public final String printVanStockBody(int RecordType, ArrayList<StockItem> VanStockList) {
		String stOutput = "";
		try {
			String reportTitle = "";
			// A RecordType other than 0 to 3 leaves the title empty, but the rest of the report is
			// still built.
			switch (RecordType) {
				case 0:
					reportTitle = "VAN STOCK REPORT";
					break;
				case 1:
					reportTitle = "VAN DAMAGES STOCK REPORT";
					break;
				case 2:
					reportTitle = "VAN SPOILS STOCK REPORT";
					break;
				case 3:
					reportTitle = "VAN GIFT STOCK REPORT";
					break;
			}
			advanceY();
			advanceY();
			// Plain = here, so this starts the output; every later step appends with +=.
			stOutput = buildZplField(reportTitle, 0, -1, false,true);
					stOutput +=buildZplField(AppUtils.repeatString("-",32), 0, -1, false,true);
			stOutput +=buildZplField(this.activity.getString(R.string.PrintLable_Printdate), 0, -1, false,false)+
					buildZplField(AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a"), 120,  -1, false,true);
			stOutput += buildZplField(this.activity.getString(R.string.PrintLable_Route), 0, -1, false,false)+
					buildZplField(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 120,  -1, false,true);
			stOutput += buildZplField(this.activity.getString(R.string.PrintLable_Salesman), 0, -1, false,false)+
					buildZplField( SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 120,  -1, false,true);
			advanceY();
			stOutput += buildZplField(this.activity.getString(R.string.PrintLable_Item), 0, -1, false,false)+
					buildZplField(this.activity.getString(R.string.PrintLable_ItemDescrpiton), 120, -1, false,false)+
					buildZplField(this.activity.getString(R.string.PrintLable_Qty), 490, -1, false,true);
			stOutput += buildZplField(AppUtils.repeatString("-",80), 0, -1, false,true);

			StockItem vanStockItem;
			String stItemId = "";
			String stItemDesc = "";
			String stQty = "";
			// Overwritten by each item, so the total row shows the last item's
			// getTotalQuantityText value, or an empty string when the list is empty.
			String stTotalQty = "";
			for (int i = 0; i < VanStockList.size(); i++) {
				vanStockItem = VanStockList.get(i);
				stItemId = vanStockItem.getItemId();
				stItemDesc = vanStockItem.getDescription();
				stQty = vanStockItem.getQuantityText();
				stTotalQty = vanStockItem.getTotalQuantityText();

				// Wrapped to 25 before getMultiLine splits it on line breaks into the stacked
				// description fields beside the item id.
				stItemDesc = AppUtils.wrapText( stItemDesc, 25);
				stOutput += buildZplField(stItemId, 0, -1, false,false)+getMultiLine(stItemDesc, stQty);
			}
			// The closing block starts at 250 for the rule lines and the label, and the total
			// value goes at 470.
			stOutput += buildZplField(AppUtils.repeatString("-",45), 250, -1, false,true);
			stOutput += buildZplField(this.activity.getString(R.string.PrintLable_TotalQty), 250, -1, false,false)+
					buildZplField(stTotalQty, 470, -1, false,true);
			stOutput += buildZplField(AppUtils.repeatString("=",26), 250, -1, false, true);
			advanceY();
			stOutput += buildZplField("Salesman:", 0, -1, false,false) +
					buildZplField(AppUtils.repeatString("_",25), 120,  -1, false,true);
			advanceY();
			stOutput += buildZplField("Supervisor:", 0, -1, false,false) +
					buildZplField(AppUtils.repeatString("_",25), 120,  -1, false,true);

			advanceY();
			advanceY();
		} catch (Exception ex) {
			// The partial stOutput built before the failure is still returned below.
			FileLogger.logException("printVanStockBody", ex, VanStockBluetoothPrinter.class.getSimpleName());
		}
		return stOutput;
	}

	/**
	 * Plain-text layout of the van stock report, written to file.
	 *
	 * @param RecordType report type
	 * @param VanStockList items in the report
	 * @return the report text
	 */
	public final String buildVanStockText(int RecordType, ArrayList<StockItem> VanStockList) {
		String stOutput = "";
		try {
			String reportTitle = "";
			switch (RecordType) {
				case 0:
					reportTitle = "VAN STOCK REPORT";
					break;
				case 1:
					reportTitle = "VAN DAMAGES STOCK REPORT";
					break;
				case 2:
					reportTitle = "VAN SPOILS STOCK REPORT";
					break;
				case 3:
					reportTitle = "VAN GIFT STOCK REPORT";
					break;
			}

			// Same title choice as the field layout. An unknown RecordType gives an empty first
			// line.
			stOutput += reportTitle + this.newline;
			stOutput += AppUtils.repeatString("-", 46) + this.newline;

			// Each label is padded to 11 and the colon to 2, so the values in these header rows
			// line up in one column. Route and salesman values are padded to 67.
			stOutput += AppUtils.padString("Print Date", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + this.newline;
			stOutput += AppUtils.padString("Route     ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName(), 67, 'R') + this.newline;
			stOutput += AppUtils.padString("Salesman  ", 11, 'R') + AppUtils.padString(":", 2, 'R') + AppUtils.padString(SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName(), 67, 'R') + this.newline + this.newline;

			// The Qty heading uses the 'L' mode like the Qty values below, while the other columns
			// use 'R'. Item plus its gap takes 9+1 here and 8+2 in the rows, 10 either way.
			stOutput += AppUtils.padString("Item", 9, 'R') + AppUtils.padString("", 1, 'R') + AppUtils.padString("Description", 25, 'R') + AppUtils.padString("", 2, 'R') +
					AppUtils.padString("Qty", 10, 'L') + AppUtils.padString("", 1, 'R') + this.newline;
			stOutput += AppUtils.repeatString("-", 46) + this.newline;

			StockItem vanStockItem;
			String stItemId = "";
			String stItemDesc = "";
			String stQty = "";
			String stTotalQty = "";
			for (int i = 0; i < VanStockList.size(); i++) {
				vanStockItem = VanStockList.get(i);
				stItemId = vanStockItem.getItemId();
				stItemDesc = vanStockItem.getDescription();
				stQty = vanStockItem.getQuantityText();
				stTotalQty = vanStockItem.getTotalQuantityText();

				// Truncated, not wrapped, to at most 25 characters to fit the column. A
				// 30-character description keeps its first 25, and a shorter one is kept whole.
				stItemDesc = stItemDesc.substring(0, Math.min(stItemDesc.length(), 25));

				// Each row is id 8, gap 2, description 25, gap 2, quantity 10.
				stOutput += AppUtils.padString(stItemId, 8, 'R') + AppUtils.padString("", 2, 'R') + AppUtils.padString(stItemDesc, 25, 'R') + AppUtils.padString("", 2, 'R') +
						AppUtils.padString(String.valueOf(stQty), 10, 'L') + this.newline;
			}
			// The totals block is indented by 22 and shows the same last-item total value as the
			// field layout.
			stOutput += AppUtils.padString("", 22, 'R') + AppUtils.repeatString("-", 25) + this.newline;
			stOutput += AppUtils.padString("", 22, 'R') + AppUtils.padString("Total Qty", 15, 'R') + AppUtils.padString(String.valueOf(stTotalQty), 10, 'L') + this.newline;
			stOutput += AppUtils.padString("", 22, 'R') + AppUtils.repeatString("=", 25);

			stOutput += this.newline + this.newline;
			stOutput += this.newline + AppUtils.padString("SalesMan:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + this.newline + this.newline;
			stOutput += AppUtils.padString("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + this.newline + this.newline + this.newline + this.newline;
			stOutput += AppUtils.padString(" ", 100, 'R') + this.newline + this.newline;

		} catch (Exception ex) {
			FileLogger.logException("printVanStockBody", ex, VanStockBluetoothPrinter.class.getSimpleName());
		}
		return stOutput;
	}

}
