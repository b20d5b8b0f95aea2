/*
 * Writes a price list as a UTF-8 CSV file at a fixed path under AppConstants.appDirectory and
 * returns that path. exportPriceList first stores context, calcId and filterName in fields, which
 * buildCsvContent then reads to print the header and to pick, for each order line, the unit whose
 * label matches filterName. Each row shows a net quantity scaled by the unit ratio and a
 * multiplier, with tax added and then reduced by 1%, 2% and 3%. lineNo lives on the instance and
 * is never reset, so numbering continues across exports from the same object.
 */
package app.report;

import android.content.Context;

import com.evdenor.xnappsales.ulca.R;

import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.TaxCalculator;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class PriceListCsvExporter
{
	public Context context = null;
	/**
	 * Row number printed in the No column; starts at 1 and advances for every order line,
	 * including lines not written.
	 */
	public int lineNo=1;
	/**
	 * -1 means no calculation was chosen, so the header and the multiplier fall back to
	 * LocationConfig values.
	 */
	public int calcId= -1;
	/**
	 * Unit label to match; overwritten with LocationConfig.getDefaultLocale whenever calcId is -1.
	 */
	public String filterName = "";

	/** The price list as CSV (PriceListDocument.csv) for the chosen quantity set; returns its path. */
	public String create(Context context, ArrayList<OrderLine> items, int calcId, String filterName)
	{
		return exportPriceList(context, items, calcId, filterName);
	}

	/**
	 * Any existing file is deleted before writing, and the path is returned even if writing fails,
	 * since writeCsvFile only logs errors.
	 */
	public String exportPriceList(Context context, ArrayList<OrderLine> items, int calcId, String filterName)
	{
		this.context = context;
		this.calcId = calcId;
		this.filterName = filterName;

		StringBuilder sb = buildCsvContent(items);
		String fileName = AppConstants.appDirectory + "/" + "PriceListDocument" + ".csv";
		File file = new File(fileName);

		if (file.exists())
			file.delete();
		writeCsvFile(file,sb);
		return fileName;
	}

	public final StringBuilder buildCsvContent(ArrayList<OrderLine> list)
	{
		StringBuilder sb = null;
		String itemCode;
		try
		{         
			sb = new StringBuilder();

			// The title is preceded by 100 spaces; these header lines are plain text rather than
			// comma-separated fields.
			sb.append(AppUtils.repeatString(" ",100));

			sb.append(context.getString(R.string.LblText_PriceList));
			sb.append("\n");
			sb.append("\n");

			// Shows calcId and filterName when a calculation is given, otherwise the location's
			// buffer size and default locale, in both cases inside single quotes closed below.
			if (calcId != -1)
			{
				sb.append("* " + context.getString(R.string.LblText_AllCalculations) + " '");
				sb.append(calcId);
				sb.append(" ");
				sb.append(filterName);
			}
			else {
				sb.append("* " + context.getString(R.string.LblText_AllCalculations) + " '");
				sb.append(LocationConfig.getBufferSize());
				sb.append(" ");
				sb.append(LocationConfig.getDefaultLocale());
			}
			sb.append("'");

			sb.append("\n");
			// Both labels come from the customer's hierarchy, looked up by the location's indent
			// level and alignment mode.
			String indentlvl = DbCommon.getHierarchyDescription(context,CustomerData.getHierarchyCode(),String.valueOf(LocationConfig.getIndentLevel()));
			String alignment = DbCommon.getHierarchyDescription(context,CustomerData.getHierarchyCode(),String.valueOf(LocationConfig.getAlignMode()));
			sb.append(context.getString(R.string.LblText_CLS));
			sb.append(indentlvl);
			sb.append(AppUtils.repeatString(" ",60));
			sb.append("\n");
			sb.append(context.getString(R.string.LblText_CAT));
			sb.append(alignment);
			sb.append(AppUtils.repeatString(" ",60));
			sb.append(context.getString(R.string.LblText_Date)+":");
			String currentDate = AppUtils.formatCurrentDate("dd/MM/yyyy");
			sb.append(currentDate);

			sb.append("\n");
			sb.append("\n");
			// Column headings: number, item code, description, promotion and four price columns.
			sb.append(context.getString(R.string.LblText_No));
			sb.append(",");
			sb.append(context.getString(R.string.LblText_Itemcode));
			sb.append(",");
			sb.append(context.getString(R.string.LblText_ItemDescription));
			sb.append(",");
			sb.append(context.getString(R.string.LblText_BBFPromoDesc));
			sb.append(",");
			sb.append(context.getString(R.string.LblText_ZeroVoldisc) +" "+context.getString(R.string.LblText_Vat));
			sb.append(",");
			sb.append(context.getString(R.string.LblText_OneVoldisc) +" "+context.getString(R.string.LblText_Vat));
			sb.append(",");
			sb.append(context.getString(R.string.LblText_TwoVoldisc) +" "+context.getString(R.string.LblText_Vat));
			sb.append(",");
			sb.append(context.getString(R.string.LblText_ThreeVoldisc) +" "+context.getString(R.string.LblText_Vat));
			sb.append("\n");

			double unitQty = 0.0;

			for (int i = 0; i < list.size(); i++)
			{
				OrderLine unitLine = list.get(i);
				itemCode = unitLine.getItemCode();
				// Cleared for each line so that a line with no matching unit prints zero prices.
				unitQty = 0.0;

				// A line without unit options gets the base unit list loaded and stored on it, so
				// the caller's OrderLine objects are changed.
				if (unitLine.getUnitOptions() == null || unitLine.getUnitOptions().size() == 0) {
					ArrayList<UnitOption> soloOption = UomConverter.getBUOMListByItemCode(context, unitLine.getItemCode(), true);
					unitLine.setUnitOptions(soloOption);
				}
				ArrayList<UnitOption> unitOpts = unitLine.getUnitOptions();
				String uomLabel;
				for (int j = 0; j < unitOpts.size(); j++) {
					// Local unit names are used when a language is set and differs from the
					// English label text; otherwise English names.
					uomLabel = AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English)) ?
							(unitOpts.get(j).getLocalName()) : (unitOpts.get(j).getEnglishName());

					if (calcId == -1) {
						filterName = LocationConfig.getDefaultLocale();
					}

					// Only the unit whose label matches filterName sets unitQty. With several
					// matches the last one wins, and with none unitQty stays 0. A zero
					// denominator gives an infinite or NaN value, not an exception.
					if (filterName.equalsIgnoreCase(uomLabel)) {
						double numerator = unitOpts.get(j).getNumerator();
						double denom = unitOpts.get(j).getDenominator();
						double unitNorm = numerator / denom;
						double orderQty = (unitLine.getOrderQty() - unitLine.getReturnQty());

						// Example: numerator 12, denominator 1, order 5 and return 1 give 4 × 12 =
						// 48.
						unitQty = orderQty * unitNorm;
					}
				}
				// With calcId 2 the 48 above becomes 96; with calcId -1 the location's buffer size
				// is the multiplier.
				int calculationValue = (calcId != -1) ? calcId : LocationConfig.getBufferSize();
				unitQty = unitQty * (double) calculationValue;

				// Price including tax, then that price less 1%, 2% and 3%
				double price = unitQty * TaxCalculator.lastTaxPercentage/100 + unitQty;
				// Example: with lastTaxPercentage 5, 96 becomes 100.8, and the three reduced
				// columns are 99.792, 98.784 and 97.776 before rounding. Commas are stripped from
				// the formatted numbers so they cannot split CSV fields.
				String formattedPrice1 = AppUtils.formatDoubleWithDots(AppUtils.roundValue(price, AppStartup.getDecimalPlaces()),true).replace(",","");
				String formattedPrice2 = AppUtils.formatDoubleWithDots(AppUtils.roundValue(price - ((1.00*price)/100), AppStartup.getDecimalPlaces()),true).replace(",","");
				String formattedPrice3 = AppUtils.formatDoubleWithDots(AppUtils.roundValue(price - ((2.00*price)/100), AppStartup.getDecimalPlaces()),true).replace(",","");
				String formattedPrice4 = AppUtils.formatDoubleWithDots(AppUtils.roundValue(price - ((3.00*price)/100), AppStartup.getDecimalPlaces()),true).replace(",","");

				// Only lines with status 0 get a row, yet lineNo still advances below, so the
				// printed numbers skip the other lines.
				if(unitLine.getLineStatus()==0) {
					String desc = unitLine.getDescription();
					String promoName = "";
					if(unitLine.getCategoryFlag().equals("1")){
						// A non-numeric promotion id throws NumberFormatException, which the outer
						// catch logs, ending the list with the rows written so far.
						promoName = DbCommon.getPromotionDesc(context,Integer.parseInt(unitLine.getPromotionId()));
					}
					sb.append(lineNo);
					sb.append(",");
					sb.append(itemCode);
					sb.append(",");
					// Description and promotion pass through csvField; item code and prices are
					// written as they are.
					sb.append(csvField(desc));
					sb.append(",");
					sb.append(csvField(promoName));
					sb.append(",");
				sb.append(formattedPrice1);
				sb.append(",");
				sb.append(formattedPrice2);
				sb.append(",");
				sb.append(formattedPrice3);
				sb.append(",");
				sb.append(formattedPrice4);
					sb.append("\n");
				}
				++lineNo;
			}

		}
		catch (Exception e)
		{
			FileLogger.logException("getItemHeaderLabels", e, PriceListCsvExporter.class.getSimpleName());
		}
		return sb;

	}
	/**
	 * Returns the text unchanged unless it holds a comma, quote, CR or LF; otherwise it wraps the
	 * text in quotes and doubles inner quotes, e.g. a,"b" becomes "a,""b""". A null value becomes
	 * the text null.
	 */
	private static String csvField(String value)
	{
		String text = String.valueOf(value);
		if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0)
			return text;
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Writes content as UTF-8, logging errors rather than throwing them. The finally block flushes
	 * and closes the writer whenever it was opened, even after a failed append.
	 */
	public final void writeCsvFile(File file,StringBuilder content)
	{
		Writer writer = null;

		try
		{             
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			writer.append(content);  
		}
		catch (Exception e)
		{
			FileLogger.logException("createCSV", e, this.getClass().getSimpleName()); 

		} 
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.flush();
					writer.close();
				}
			}
			catch (IOException e)
			{
				FileLogger.logException("createCSV-finally", e, PriceListCsvExporter.class.getSimpleName()); 

			}
		}
	}
}
