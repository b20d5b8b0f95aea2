/*
 * Works out taxes from the rows of RtTAXMaster that match each line's primary and secondary tax
 * IDs. calculateTax picks the selected, positive-quantity lines from the static lists of the
 * order, invoice or returns screens. It writes tax totals and net amounts onto lines that have tax
 * rows and queues per-tax records in OrderTransaction or InvoiceWriter. calculateTaxes does
 * similar work for a given list of stock items and queues into TransactionWriter. StockRecord
 * objects serve as holders for both tax-master rows and queued tax records. Building an instance
 * empties the three static tax queues.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.presales.finalise.InvoiceWriter;
import app.core.model.StockData;
import app.core.model.StockData.StockRecord;
import app.core.model.OrderLines.OrderLine;
import app.sales.report.TransactionWriter;
import app.model.StockItem;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import java.util.ArrayList;

public class TaxCalculator2
{
	/**
	 * Static, so each construction replaces it with the latest context's application; getMRP and
	 * getTaxMaster query through it.
	 */
	public static XnappPreSalesMain app;

	/**
	 * Cleared and refilled by each calculateTax call with the lines chosen from the screen lists.
	 */
	public ArrayList<OrderLine> taxableLines = new ArrayList<OrderLine>();
	/**
	 * Outer instance needed to create StockRecord inner-class objects.
	 */
	public StockData lineFactory = new StockData();

	public static TaxCalculator2 instance = null;

	public static TaxCalculator2 getInstance(Context ctx)
	{
		// Created on the first call only. Later calls return the same object and ignore ctx, so
		// this path clears the static queues just once.
		if(instance == null) instance = new TaxCalculator2(ctx);

		return instance;
	}

	public TaxCalculator2(Context ctx)
	{
		app = (XnappPreSalesMain)ctx.getApplicationContext();

		// Empties the queued tax records of all three writers, so a direct construction discards
		// any records still pending.
		OrderTransaction.taxLines.clear();
		InvoiceWriter.taxLines.clear();
		TransactionWriter.pendingTaxLines.clear();
	}

	public double getMRP(int itemNumber)
	{
		double mrp = 0;
		String strQuery = "";

		try
		{
			// The result stays 0 when no product row matches or the query throws.
			strQuery = "SELECT MRP FROM RtProduct WHERE ItemNumber = " + itemNumber;

			Cursor cursor = app.database.executeQuery(strQuery, null);

			if(cursor != null)
			{
				if(cursor.moveToFirst())
					mrp = cursor.getDouble(cursor.getColumnIndex("MRP"));

				cursor.close();
				cursor = null;
			}
		}
		catch(Exception err)
		{
			FileLogger.logException("getMRP", err, TaxCalculator2.class.getSimpleName());
		}

		return mrp;
	}

	public double calculateTax(int mode, int type)
	{
		double grandTotal = 0;
		taxableLines.clear();

		// Type 1 takes sales lines from the order screen for mode FlagHolder.defaultMode or from
		// the invoice screen for mode 2. Types 2 and 3 take return lines of that same line type.
		// Any other type selects nothing and returns 0.
		if(type == 1)
		{
			if(mode == FlagHolder.defaultMode)
			{
				for(OrderLine cartItem : OrderTaking.orderLines)
				{
					// Only line type 1, selected flag "1" after trimming, and quantity above 0.
					if(cartItem.getLineType() == 1 &&
							cartItem.getSelectedFlag().trim().equals("1") &&
							cartItem.getQuantity() > 0)
					{
						taxableLines.add(cartItem);
					}
				}
			}
			else if(mode == 2)
			{
				for(OrderLine cartItem : InvoiceSales.mainOrderList)
				{
					if(cartItem.getLineType() == 1 &&
							cartItem.getSelectedFlag().trim().equals("1") &&
							cartItem.getQuantity() > 0)
					{
						taxableLines.add(cartItem);
					}
				}
			}
		}
		else if(type == 2 || type == 3)
		{
			for(OrderLine cartItem : ReturnsDamages.returnsItems)
			{
				if(cartItem.getLineType() == type &&
						cartItem.getSelectedFlag().trim().equals("1") &&
						cartItem.getQuantity() > 0)
				{
					taxableLines.add(cartItem);
				}
			}
		}

		for(OrderLine line : taxableLines)
		{
			ArrayList<StockRecord> stockLineList = new ArrayList<StockRecord>();

			// Tax rows for the line's two tax IDs, non-compounding rows first.
			Cursor cursor = getTaxMaster(line.getPrimaryTaxId(), line.getSecondaryTaxId());

			if(cursor != null && cursor.getCount() > 0)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						StockRecord stockLine = lineFactory.new StockRecord();

						// A tax-master row maps as: MaxQuantity is TaxPercentage, AverageCost is
						// FixedAmount, PeriodStart is ApplyTaxOn, ClosingCount is TaxID, PeriodEnd
						// is IncludePreviousTax and ReorderLevel is TaxType.
						stockLine.setMaxQuantity(cursor.getDouble(cursor.getColumnIndex("TaxPercentage")));
						stockLine.setAverageCost(cursor.getDouble(cursor.getColumnIndex("FixedAmount")));
						stockLine.setPeriodStart(cursor.getInt(cursor.getColumnIndex("ApplyTaxOn")));
						stockLine.setClosingCount(cursor.getInt(cursor.getColumnIndex("TaxID")));
						stockLine.setPeriodEnd(cursor.getInt(cursor.getColumnIndex("IncludePreviousTax")));
						stockLine.setReorderLevel(cursor.getInt(cursor.getColumnIndex("TaxType")));

						stockLineList.add(stockLine);
					} while(cursor.moveToNext());
				}

				cursor.close();
				cursor = null;

				// tempTax holds the previous applied row's tax for compounding; it and
				// taxableAmount carry over from row to row within one line.
				double taxableAmount = 0, tax = 0, tempTax = 0;

				for(int i = 0; i < stockLineList.size(); i++)
				{
					StockRecord stockItem = stockLineList.get(i);

					// A row applies when its TaxType is 1, or when TaxType is 0 and the line's tax
					// flag is 0. Other rows add no tax and queue no record.
					if((stockItem.getReorderLevel() == 1) || (stockItem.getReorderLevel() == 0 &&
							line.getTaxFlag() == 0))
					{
						if(stockItem.getMaxQuantity() > 0)  //  Tax Percentage
						{
							line.setTaxPercentage(stockItem.getMaxQuantity());
							double baseAmount = line.getBaseAmount();

							// The base follows the line type: 2 uses the alternate base, 3 the
							// third base, otherwise the plain base.
							if(line.getLineType() == 2)
								baseAmount = line.getAltBaseAmount();
							else if(line.getLineType() == 3)
								baseAmount = line.getThirdBaseAmount();

							// When flag527 is 4, the per-unit tax is the percentage of the base
							// rounded to 2 decimals, then reduced by each percentage in the
							// comma-separated discount chain in turn. Example: 15% of 200 is 30,
							// and a chain "10,5" gives 30 − 3 = 27, then 27 − 1.35 = 25.65.
							// Entries that do not parse are logged and skipped.
							if(LocationConfig.getFlag527() == 4)
							{
								tax = AppUtils.roundDecimal(((stockItem.getMaxQuantity() / 100) * baseAmount), 2);
							
								if(!line.getDiscountChain().equals(""))
								{
									String[] discountProperties = line.getDiscountChain().split(",");
									if(discountProperties != null && discountProperties.length > 0)
									{	
										for(String property : discountProperties)
										{
											try
											{
												if(property.length()>0)
												{
													tax = tax - ((Double.parseDouble(property)/100)*tax);
												}
											}
											catch(Exception e)
											{
												FileLogger.logException("calculateTax applyRounding 4 ", e, TaxCalculator2.class.getSimpleName());
											}
										}
									}
									
									// The chain is emptied after use, so a later row, or a later
									// call on the same line, does not reduce the tax again.
									line.setDiscountChain("");
								}

								// On this path TaxAmount and TotalTax are set to this row's tax
								// instead of being added to.
								line.setTaxAmount(tax);
								line.setTotalTax(tax);
								grandTotal += tax * line.getQuantity();
								
								taxableAmount = baseAmount - line.getDiscountAmount() - line.getOtherDeduction();
							}
							else
							{
								// ApplyTaxOn picks the taxable amount: 0 is the base less discount
								// and other deduction, 1 the product MRP, 2 the line's fixed base,
								// 3 the base with no deductions. Any other value keeps the
								// previous row's amount.
								switch(stockItem.getPeriodStart())
								{
								case 0:
									taxableAmount = baseAmount - line.getDiscountAmount() - line.getOtherDeduction();
									break;
								case 1:  //  MRP
									taxableAmount = getMRP(Integer.valueOf(line.getItemNumber()));
									break;
								case 2:  //  Fixed Price
									taxableAmount = line.getFixedBase();
									break;
								case 3:
									taxableAmount = baseAmount;
									break;
								}
	
								// A compounding row adds the previous applied row's tax: base 100
								// with a 10% row gives 10, then a compounding 5% row gives (100 +
								// 10) × 5% = 5.5.
								if(stockItem.getPeriodEnd() == 1)  //  Compounding Tax, Include previous tax.
									taxableAmount = taxableAmount + tempTax;
	
								tax = taxableAmount * (stockItem.getMaxQuantity() / 100);
	
								// A row whose TaxID is not the line's primary tax ID is stored as
								// carried tax.
								if(stockItem.getClosingCount() != line.getPrimaryTaxId())
									line.setCarriedTax(tax);
	
								line.setTotalTax(line.getTotalTax() + tax);
	
								// Adds tax times quantity, so the method returns total tax across
								// lines, without base amounts.
								grandTotal += tax * line.getQuantity();
							}
						}
						else if(stockItem.getAverageCost() > 0)  //  Fixed Amount
						{
							tax = stockItem.getAverageCost();

							if(stockItem.getClosingCount() != line.getPrimaryTaxId())
								line.setCarriedTax(tax);

							line.setTotalTax(line.getTotalTax() + tax);

							grandTotal += tax * line.getQuantity();

							taxableAmount = 0;
						}

						// A queued record holds the item code, the item number as OpeningCount,
						// the TaxID as ClosingCount, the taxable amount as CostValue, the quantity
						// as MinQuantity and the tax as RetailValue.
						StockRecord taxMap = lineFactory.new StockRecord();

						taxMap.setItemCode(line.getItemCode());
						taxMap.setOpeningCount(AppUtils.parseIntSafe(line.getItemNumber()));
						taxMap.setClosingCount(stockItem.getClosingCount());
						taxMap.setCostValue(taxableAmount);

						taxMap.setMinQuantity(line.getQuantity());

						if(type == 1 || type == 2 || type == 3 || type == 4)
						{
							taxMap.setRetailValue(tax);
						}

						// Default mode queues to the order writer and mode 2 to the invoice
						// writer. A record is skipped when contains() finds an equal one already
						// queued.
						if(mode == FlagHolder.defaultMode)
						{
							if(!OrderTransaction.taxLines.contains(taxMap))
								OrderTransaction.taxLines.add(taxMap);
						}
						else if(mode == 2)
						{
							if(!InvoiceWriter.taxLines.contains(taxMap))
								InvoiceWriter.taxLines.add(taxMap);
						}

						tempTax = tax;
					}
				}
				// The net amount is refreshed only for lines that had tax rows; a line without
				// rows keeps its previous net amount.
				applyNetAmount(line);
			}
			else if(cursor != null)
				cursor.close();
		}

		return grandTotal;
	}

	/**
	 * Calculates the taxes of the given items and queues their tax lines.
	 */

	public double calculateTaxes(ArrayList<StockItem> cartItems)
	{
		double grandTotal = 0;

		// Unlike calculateTax, every tax row applies regardless of TaxType; ApplyTaxOn 0 uses the
		// undeducted base and 2 uses the alternate base.
		for(StockItem stockItem : cartItems)
		{
			ArrayList<StockRecord> stockLineList = new ArrayList<StockRecord>();

			Cursor cursor = getTaxMaster(stockItem.getPrimaryTaxId(), stockItem.getSecondaryTaxId());

			if(cursor != null && cursor.getCount() > 0)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						StockRecord stockLine = lineFactory.new StockRecord();

						stockLine.setMaxQuantity(cursor.getDouble(cursor.getColumnIndex("TaxPercentage")));
						stockLine.setAverageCost(cursor.getDouble(cursor.getColumnIndex("FixedAmount")));
						stockLine.setPeriodStart(cursor.getInt(cursor.getColumnIndex("ApplyTaxOn")));
						stockLine.setClosingCount(cursor.getInt(cursor.getColumnIndex("TaxID")));
						stockLine.setPeriodEnd(cursor.getInt(cursor.getColumnIndex("IncludePreviousTax")));

						stockLineList.add(stockLine);
					} while(cursor.moveToNext());
				}

				cursor.close();
				cursor = null;

				// netBase is consumed by the first applied row. Example: net base 50, quantity 2,
				// taxes 5 then 1 give (50 + 5) × 2 + 1 × 2 = 112. Items with no tax rows add
				// nothing, not even their net base.
				double taxableAmount = 0, tax = 0, tempTax = 0, netBase = stockItem.getNetBase();

				for(int i = 0; i < stockLineList.size(); i++)
				{
					StockRecord taxRecord = stockLineList.get(i);

					if(taxRecord.getMaxQuantity() > 0)  //  Tax Percentage
					{
						double baseAmount = stockItem.getBaseAmount();

						switch(taxRecord.getPeriodStart())
						{
						case 0:
							taxableAmount = baseAmount;
							break;
						case 1:  //  MRP
							taxableAmount = getMRP(stockItem.getItemNumber());
							break;
						case 2:  //  Fixed Price
							taxableAmount = stockItem.getAltBaseAmount();
							break;
						case 3:
							taxableAmount = baseAmount;
							break;
						}

						if(taxRecord.getPeriodEnd() == 1)  //  Compounding Tax, Include previous tax.
							taxableAmount = taxableAmount + tempTax;

						tax = (taxRecord.getMaxQuantity() / 100) * taxableAmount;

						if(taxRecord.getClosingCount() != stockItem.getPrimaryTaxId())
							stockItem.setCarriedTax(tax);

						stockItem.setTotalTax(stockItem.getTotalTax() + tax);

						// Each applied row adds its tax times quantity, and the first also the net base.
						grandTotal += (netBase + tax) * stockItem.getQuantity();
						netBase = 0;
					}
					else if(taxRecord.getAverageCost() > 0)  // Fixed Amount
					{
						tax = taxRecord.getAverageCost();

						if(taxRecord.getClosingCount() != stockItem.getPrimaryTaxId())
							stockItem.setCarriedTax(tax);

						stockItem.setTotalTax(stockItem.getTotalTax() + tax);

						grandTotal += (netBase + tax) * stockItem.getQuantity();
						netBase = 0;

						taxableAmount = 0;
					}

					StockRecord taxMap = lineFactory.new StockRecord();

					taxMap.setItemCode(stockItem.getItemCode());
					taxMap.setOpeningCount(stockItem.getItemNumber());
					taxMap.setClosingCount(taxRecord.getClosingCount());
					taxMap.setCostValue(taxableAmount);

					taxMap.setMinQuantity(stockItem.getQuantity());
					taxMap.setRetailValue(tax);

					// Each tax row queues a record, with no duplicate check.
					TransactionWriter.pendingTaxLines.add(taxMap);

					tempTax = tax;
				}
			}
			else if(cursor != null)
				cursor.close();
		}

		return grandTotal;
	}

	public final void applyNetAmount(OrderLine cartItem)
	{
		double taxableAmount = cartItem.getBaseAmount();

		// The base is the alternate amount when sequence start is 3 or the line type is 2, the
		// third amount for type 3, else the plain base.
		if(LocationConfig.getSequenceStart() == 3 || cartItem.getLineType() == 2)
		{
			taxableAmount = cartItem.getAltBaseAmount();
		}
		else if(cartItem.getLineType() == 3)
		{
			taxableAmount = cartItem.getThirdBaseAmount();
		}

		// Net is base plus additional charge minus discount plus total tax, then times the
		// multiplier. Example: 100 + 0 − 10 + 13.5 = 103.5, and a multiplier of 2 gives 207.
		double netAmount = taxableAmount + cartItem.getAdditionalCharge() - cartItem.getDiscountAmount() + cartItem.getTotalTax();

		netAmount = netAmount * cartItem.getMultiplier();

		//  Set Net Amount
		cartItem.setNetAmount(netAmount);
	}


	/**
	 * Gets the tax master rows of the two tax IDs.
	 */
	public Cursor getTaxMaster(int taxIdStart, int taxIdEnd)
	{
		Cursor cursor = null;
		String strQuery = "";

		try
		{
			// Both IDs are concatenated into an IN list, so equal IDs just match the same rows.
			// Ascending IncludePreviousTax puts non-compounding rows first, which the tempTax
			// carry in both calculators relies on. The caller closes the cursor; null is returned
			// if the query throws.
			strQuery = "SELECT " +
					"TaxID, " +
					"TaxDescription, " +
					"TaxPercentage, " +
					"FixedAmount, " +
					"IncludePreviousTax, " +
					"ApplyTaxOn, " +
					"TaxType " +
					"FROM RtTAXMaster " +
					"WHERE TAXID IN (" + taxIdStart + "," + taxIdEnd + ")" + " " +
					"ORDER BY IncludePreviousTax ASC";

			cursor = app.database.executeQuery(strQuery, null);
		}
		catch(Exception err)
		{
			FileLogger.logException("getTaxMaster", err, TaxCalculator2.class.getSimpleName());
		}

		return cursor;
	}

}
