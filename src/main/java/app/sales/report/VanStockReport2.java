/*
 * Builds a fixed-width van stock text report for one stock kind, writes it to VanStockMMI.txt and
 * returns it. The numeric stock code picks the title. Every item is listed with its UOM quantity,
 * and the quantities are summed into a total line before the signature lines.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

public class VanStockReport2 {
	
	public String newLine = "\r\n";
	/**
	 * Puts a line break before the report, saves it to VanStockMMI.txt and returns the same text.
	 */
	public String saveVanStock(int stock, ArrayList<StockItem> list){
		String Tdata = newLine;
		Tdata = Tdata + buildVanStockText(stock, list);
		AppUtils.writeTextFile(Tdata, "VanStockMMI.txt");
		return Tdata;
	}

    public final String buildVanStockText(int stock, ArrayList<StockItem> list) {
		String traxData = "";
		try{ 
			String tHeader = "";
			// Codes 0 to 3 select the title. Any other value leaves the title empty but still
			// builds the report.
			switch (stock) {
			case 0:
				tHeader = "VAN STOCK REPORT";			
				break;
			case 1:
				tHeader = "VAN DAMAGES STOCK REPORT";			
				break;
			case 2:
				tHeader = "VAN SPOILS STOCK REPORT";			
				break;
			case 3:
				tHeader = "VAN GIFT STOCK REPORT";
			}
			
			
			traxData = tHeader + newLine;
			traxData = traxData+"----------------" +newLine;
			traxData = traxData +AppUtils.alignText("Print Date:",12, 'R') +AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") +newLine;
			// The value after the Salesman label is the route code and route name.
			traxData = traxData +AppUtils.alignText("Salesman  :",12, 'R') +RouteSettings.getRouteCode() +" - "+RouteSettings.getRouteName() +newLine+newLine;		
			
			traxData = traxData + AppUtils.repeatString("-", 74)+newLine;
			// Widths 3+1+12+6+32+4+8+2+6 add up to 74, the width of the dash rules.
			traxData = traxData + AppUtils.alignText("SL#", 3, 'R')+ AppUtils.alignText("", 1, 'R')+AppUtils.alignText("Item Code", 12, 'R')+ AppUtils.alignText("", 6, 'R')+AppUtils.alignText("Description", 32, 'R') + AppUtils.alignText("", 4, 'R')+AppUtils.alignText("UOM", 8, 'R') + AppUtils.alignText("", 2, 'R')+AppUtils.alignText("Qty", 6, 'L')+newLine;
			traxData = traxData + AppUtils.repeatString("-", 74)+newLine;
					
			int itemCount =0;		
			double totalQty = 0;
			double LoadQty = 0;
			for (int i = 0; i < list.size(); i++) {
				StockItem stockItem = list.get(i);
				String itemCode = stockItem.getItemCode();
				String desc = stockItem.getDesc();
				String UOM = stockItem.getUom();
				// Every row is printed and totalled using its UOM quantity, with no filter for
				// zero or negative values.
				LoadQty = stockItem.getUomQuantity();
				totalQty = totalQty + LoadQty;
				itemCount++;
				
				// The description is cut to at most 31 characters for its 32-wide column. A null
				// description throws here, and the report ends with the lines built so far.
				String shortDesc = desc.substring(0, Math.min(desc.length(), 31));
		
				traxData = traxData + AppUtils.alignText(String.valueOf(itemCount), 2, 'L')+"."+AppUtils.repeatSpace(1)+AppUtils.alignText(itemCode, 12, 'R') + AppUtils.alignText("", 6, 'R')+AppUtils.alignText(shortDesc, 32, 'R') + AppUtils.alignText("", 4, 'R')+AppUtils.alignText(UOM, 8, 'R') + AppUtils.alignText("", 2, 'R')+AppUtils.alignText(String.valueOf(LoadQty), 6, 'L') + newLine;
				
			}
			
			traxData = traxData + AppUtils.repeatString("-", 74)+newLine;
			// Padding of 54, a 12-wide label and an 8-wide value give 74 columns, placing the
			// total under the quantity column.
			traxData = traxData + AppUtils.alignText("", 54, 'R') + AppUtils.alignText("Total Qty", 12, 'R')+AppUtils.alignText(String.valueOf(totalQty), 8, 'L')+newLine;
			traxData = traxData + AppUtils.alignText("", 54, 'R') + AppUtils.repeatString("-", 20) +"" + newLine;
			traxData = traxData + "" + newLine + newLine;
			traxData = traxData + AppUtils.alignText("SalesMan    :", 15, 'R') + AppUtils.repeatString("_", 35);
			traxData = traxData + "" + newLine + newLine+newLine;
			traxData = traxData + AppUtils.alignText("Store Keeper:", 15, 'R') + AppUtils.repeatString("_", 35) + newLine + AppUtils.repeatString(" ", 80) + newLine;			
		}catch (Exception ex) {
			FileLogger.logException("printVanStockBody", ex, VanStockReport2.class.getSimpleName());
		} 
		return traxData;
	}

}
