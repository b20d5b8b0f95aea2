/*
 * Builds a fixed-width plain-text van stock report with item, description, UOM and quantity
 * columns. The total is summed here from each item's numeric quantity. printVanStock prefixes the
 * body with a newline, writes it to VanStock.txt and returns that same text. A license setting
 * decides whether quantities are cut to their whole part before printing.
 */
package app.sales.report;

import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.model.StockItem;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;

public class VanStockTextPrinter
{

	/*************************************************************************************************
	 * Variable
	 ***********************************************************************************************/
	public String	newline	= "\r\n";

	public VanStockTextPrinter()
	{
	}

	/*************************************************************************************************
	 * Print Functions.
	 ***********************************************************************************************/

	public String printVanStock( int RecordType , ArrayList<StockItem> VanStockList )
	{
		// Unlike the Bluetooth printer, the file and the return value are the same string.
		String stVanStockPrint = this.newline;
		stVanStockPrint += printVanStockBody( RecordType , VanStockList );

		AppUtils.writeTextFile( stVanStockPrint , "VanStock.txt" );

		return stVanStockPrint;
	}

	public final String printVanStockBody( int RecordType , ArrayList<StockItem> VanStockList )
	{
		String stOutput = "";
		try
		{
			String reportTitle = "";
			// Any RecordType other than 0 to 3 leaves the title empty.
			switch ( RecordType )
			{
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

			stOutput += reportTitle + this.newline;
			stOutput += AppUtils.repeatString( "-" , 46 ) + this.newline;

			stOutput += AppUtils.padString( "Print Date" , 11 , 'R' ) + AppUtils.padString( ":" , 2 , 'R' ) + AppUtils.formatCurrentDate( "dd/MM/yyyy h:mm a" ) + this.newline;
			stOutput += AppUtils.padString( "Route     " , 11 , 'R' ) + AppUtils.padString( ":" , 2 , 'R' ) + AppUtils.padString( RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName() , 67 , 'R' ) + this.newline;
			stOutput += AppUtils.padString( "Salesman  " , 11 , 'R' ) + AppUtils.padString( ":" , 2 , 'R' ) + AppUtils.padString( SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName() , 67 , 'R' ) + this.newline + this.newline;

			// Labels are padded to 11 and the colon to 2, so header values align. In the column
			// heading, UOM and Qty use the 'L' mode like their row values.
			stOutput += AppUtils.padString( "Item" , 9 , 'R' ) + AppUtils.padString( "" , 1 , 'R' ) + AppUtils.padString( "Description" , 25 , 'R' ) + AppUtils.padString( "" , 1 , 'R' ) + AppUtils.padString( "UOM" , 7 , 'L' ) + AppUtils.padString( "" , 1 , 'R' ) + AppUtils.padString( "Qty" , 11 , 'L' ) +
					AppUtils.padString( "" , 1 , 'R' ) + this.newline;
			// The dash runs of 8, 25, 6 and 10 with 2-space gaps match the field widths of each
			// item row below.
			stOutput += AppUtils.repeatString( "-" , 8 ) + AppUtils.padString( "" , 2 , 'R' ) + AppUtils.repeatString( "-" , 25 ) + AppUtils.padString( "" , 2 , 'R' ) + AppUtils.repeatString( "-" , 6 ) + AppUtils.padString( "" , 2 , 'R' ) + AppUtils.repeatString( "-" , 10 ) +
					this.newline;

			StockItem vanStockItem;
			String stItemId = "";
			String stItemDesc = "";
			String stItemUOM = "";
			String stItemQty = "";
			double dblItemQty = 0;
			// Running sum across the loop. stTotalQty is re-rendered from it on every pass, so
			// after the loop it shows the full sum, and an empty list leaves it "".
			double dblTotalQty = 0;
			String stTotalQty = "";
			for ( int i = 0; i < VanStockList.size(); i++ )
			{
				vanStockItem = VanStockList.get( i );
				stItemId = vanStockItem.getItemId();
				stItemDesc = vanStockItem.getDescription();
				stItemUOM = vanStockItem.getUom();
				dblItemQty = vanStockItem.getQuantity();

				dblTotalQty += dblItemQty;

				// Cut to at most 25 characters. Longer descriptions lose their tail rather than
				// wrapping.
				stItemDesc = stItemDesc.substring( 0 , Math.min( stItemDesc.length() , 25 ) );

				// quantities are printed without decimals for this license
				if ( LocationConfig.getLicenseNote().equals( AppConstants.WHOLE_QUANTITY_LICENSE ) )
				{
					// Under the whole-quantity license both strings are cut at the first ".", so
					// 12.5 prints "12" (truncated, not rounded) and 12.0 prints "12". Otherwise
					// the full String.valueOf form is kept, such as "12.0".
					stItemQty = String.valueOf( dblItemQty );
					stTotalQty = String.valueOf( dblTotalQty );
					stItemQty = stItemQty.substring( 0 , stItemQty.indexOf( "." ) );
					stTotalQty = stTotalQty.substring( 0 , stTotalQty.indexOf( "." ) );
				}
				else
				{
					stItemQty = String.valueOf( dblItemQty );
					stTotalQty = String.valueOf( dblTotalQty );
				}

				// The row is id 8, gap 2, description 25, gap 2, UOM 6, gap 2, quantity 10.
				stOutput += AppUtils.padString( stItemId , 8 , 'R' ) + AppUtils.padString( "" , 2 , 'R' ) + AppUtils.padString( stItemDesc , 25 , 'R' ) + AppUtils.padString( "" , 2 , 'R' ) + AppUtils.padString( stItemUOM , 6 , 'L' ) + AppUtils.padString( "" , 2 , 'R' ) +
						AppUtils.padString( stItemQty , 10 , 'L' ) + this.newline;
			}

			// The totals block is indented by 30, which places it under the UOM and quantity
			// columns.
			stOutput += AppUtils.padString( "" , 30 , 'R' ) + AppUtils.repeatString( "-" , 25 ) + this.newline;
			stOutput += AppUtils.padString( "" , 30 , 'R' ) + AppUtils.padString( "Total Qty" , 15 , 'R' ) + AppUtils.padString( stTotalQty , 10 , 'L' ) + this.newline;
			stOutput += AppUtils.padString( "" , 30 , 'R' ) + AppUtils.repeatString( "=" , 25 );

			stOutput += this.newline + this.newline;
			stOutput += this.newline + AppUtils.padString( "SalesMan:" , 11 , 'R' ) + " " + AppUtils.repeatString( "_" , 25 ) + this.newline + this.newline;
			stOutput += AppUtils.padString( "Supervisor:" , 11 , 'R' ) + " " + AppUtils.repeatString( "_" , 25 ) + this.newline + this.newline + this.newline + this.newline;
			stOutput += AppUtils.padString( " " , 100 , 'R' ) + this.newline + this.newline;

		} catch ( Exception ex )
		{
			// Whatever was appended before the failure is still returned, so a partial report can
			// be written to file.
			FileLogger.logException( "printVanStockBody" , ex , VanStockTextPrinter.class.getSimpleName() );
		}
		return stOutput;
	}

}
