/*
 * Builds a plain-text load-out report of stock items with CRLF line ends and writes it to a file.
 * buildText prints a header with print date, salesman, route and document reference, then one row
 * per item and a totals row for quantity and weight. exportReport prepends a blank line, writes
 * the result to LoadOut.txt and returns it.
 */
package app.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppUtils;

import java.util.ArrayList;

public class LoadOutReport
{
	 public String newline = "\r\n" ;
	 
	 public final String buildText(ArrayList<StockItem> lists)
	 {
		 String reportText = "";
		 String date = "";
		  
		 String documentPrefix = RtDocumentDb.getInventoryPrefix();
		 // Shows the next inventory number, one more than the stored value. Nothing here stores
		 // the increment.
		 int documentNumber = RtDocumentDb.getInventoryNumber() + 1; 
         
		 reportText = "LOAD OUT REPORT" + newline;
		 reportText += "---------------" + newline;
		 
		
		 date = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
		 
		reportText = reportText + AppUtils.alignText("Print Date",11, 'R') + AppUtils.alignText(":",2, 'R') + date + newline;	 
		reportText = reportText + AppUtils.alignText("Salesman  ",11, 'R')  + AppUtils.alignText(":",2, 'R') + SalesmanRepository.getSalesmanId()  + " - " + SalesmanRepository.getLocalizedSalesmanName() + newline;
		reportText = reportText + AppUtils.alignText("Route     ",11, 'R') + AppUtils.alignText(":",2, 'R') +  RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName() + newline;
		reportText = reportText + AppUtils.alignText("Document  ",11, 'R') + AppUtils.alignText(":",2, 'R') +  documentPrefix + "-" + documentNumber + newline;	
		 
		reportText += newline;		
		
	
		// The header fields total 76 columns, the dash row below 78, and each item row 73.
		reportText += AppUtils.alignText("ITEM", 13, 'R') +
				AppUtils.alignText("DESCRIPTION",30,'R')+
				AppUtils.alignText("UOM",8,'L') +
				AppUtils.alignText("",3,'R') +
				AppUtils.alignText("QTY",8,'L') +
				AppUtils.alignText("",3,'R') +
				AppUtils.alignText("Weight",8,'L') + 
				AppUtils.alignText("",3,'R') + newline;
		
		reportText += AppUtils.repeatString("-", 10) + AppUtils.alignText("",3,'R') +  
				AppUtils.repeatString("-", 30) + AppUtils.alignText("",3,'R') +
				AppUtils.repeatString("-",8) + AppUtils.alignText("",3,'R') +
				AppUtils.repeatString("-", 9) +	AppUtils.alignText("",3,'R') +					
				AppUtils.repeatString("-", 9) + newline;
	
		
		double totalQty = 0;
		double totalWgt = 0;
	
		for (int i=0; i < lists.size(); i++) 
		{						
			StockItem item = lists.get(i);
			
			String itemCode       = item.getItemCode();
			String description	=	item.getDescription();	
			double quantity       = 	item.getQuantity();
			String uom             = item.getUom();	
			double weight			  = item.getWeight();			
				
			
				
			// Weight is summed per row as stored, not multiplied by quantity. Both totals print
			// through String.valueOf on a double, so a total of 5 shows as 5.0.
			totalQty += quantity;				
			totalWgt += weight;	
			
			reportText += AppUtils.alignText(itemCode,10, 'R')  + AppUtils.alignText("",3,'R')  +  
			AppUtils.alignText(description,30,'R') +  AppUtils.alignText("",2,'R') + 
			AppUtils.alignText(String.valueOf(uom),8,'L') +AppUtils.alignText("",2,'R') +
		 	AppUtils.alignText(String.valueOf(quantity),8,'L') + AppUtils.alignText("",2,'R') + 
			AppUtils.alignText(String.valueOf(weight),8,'L')+ 
			newline;		
										   	
    	}
	
		
		// 32 dashes after 46 spaces underline the quantity and weight columns, above and below a
		// Total row 74 columns wide.
		reportText += AppUtils.alignText("",46,'R')  +  
				AppUtils.repeatString("-", 32)  + newline;

		reportText += AppUtils.alignText("",44,'R')  +  
				AppUtils.alignText("Total",6,'R') + 
				AppUtils.alignText("",1,'R') +
				AppUtils.alignText(String.valueOf(totalQty),10,'L') +
				AppUtils.alignText("",3,'R') +
				AppUtils.alignText(String.valueOf(totalWgt),10,'L') + 
				newline;

		reportText += AppUtils.alignText("",46,'R')  +  
				AppUtils.repeatString("-", 32); 
		
		reportText += newline + newline;
		
		reportText += newline;		
		reportText += AppUtils.alignText("SalesMan:",11,'R') + " " + AppUtils.repeatString("_",25) + newline + newline;
		reportText += AppUtils.alignText("Supervisor:",11,'R') + " " + AppUtils.repeatString("_",25) + newline + newline;		
		// A 100-wide blank field ends the text with trailing spaces.
		reportText += AppUtils.alignText(" ",100,'R');	
		
		return reportText;
	
		
	 }
	 
	 public String exportReport(ArrayList<StockItem> stockItems)
	 {
		 
		 // The leading newline is part of both the file contents and the returned string.
		 String exportText = newline + buildText(stockItems);
		 AppUtils.writeTextFile(exportText, "LoadOut.txt");
		 return exportText;
	 }

}
