/*
 * Converts item quantities and prices between the units of measure set up for each item, where a
 * unit's size in base units is its numerator divided by its denominator. Unit lists come from
 * DbCommon cursors through getAllBUOMByItemCode, which filters rows by mobile visibility and the
 * ShowAllUoms setting, and optionally by the division, department and list key read from
 * LocationConfig, CustomerSalesInfo and CustomerData. Display strings join one count per unit with
 * "/" in list order, and the getDetail methods split such strings again, pairing the i-th part
 * with the i-th unit, so both directions must use the same list built with the same filters.
 * Behaviour switches on LocationConfig.getUomMode and getShowAllUoms, which are read on every
 * call. Methods that catch errors log them through FileLogger and return their default: an empty
 * string, an empty or partly filled list, 0, or a partly filled object.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;
import app.core.model.OrderLines.UnitOption;
import app.core.model.StockData;
import app.core.model.StockData.StockRecord;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.model.StockItem;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/*
 * UOM conversion helpers (ratio = numerator / denominator).
 */

public class UomConverter {

	/**
	 * Returns numerator/denominator of the item's unit with the highest numerator.
	 */
	public static double getConversionFactor(Context cntxt, String itemcode) {
		// The scan keeps the first unit unless a later one has a strictly larger numerator, so
		// among equal numerators the earlier unit's denominator is used; with units 1/1, 12/1 and
		// 24/2 the numerator 24 wins and the result is 24 / 2 = 12.
		try {
			double updatedNumerator = 0, updatedDenominator = 0;
			// The list is filtered by the current division, department and list key, so the same
			// item can give a different factor for another customer.
			ArrayList<UnitOption> arrUOM = getBUOMListByItemCode(cntxt, itemcode, true);
			if(arrUOM!=null && arrUOM.size()>0) {
				updatedNumerator = arrUOM.get(0).getNumerator();
				updatedDenominator = arrUOM.get(0).getDenominator();
				for(int k = 1; k<arrUOM.size();k++) {
					if (arrUOM.get(k).getNumerator() > updatedNumerator) {
						updatedNumerator = arrUOM.get(k).getNumerator();
						updatedDenominator = arrUOM.get(k).getDenominator();
					}
				}
			} else {
				// An item with no listed units counts as 1, while a caught error falls through to
				// 0.0 below, so callers can tell the two cases apart.
				return 1.0;
			}
			return (updatedNumerator / updatedDenominator) ;
		 } catch (Exception e) {
			 FileLogger.logException("getConversionFactor", e, cntxt.getClass().getSimpleName());
		 }
		return 0.0;
	}


	/**
	 * Turns a display string back into a base quantity: each "/"-separated part is multiplied by
	 * the ratio of the unit at the same index, e.g. "2/5" with unit ratios 12 and 1 gives 2 × 12 +
	 * 5 × 1 = 29.
	 */
	public  static  double convertDisplayQtyToQty(Context cntxt, String  displayqty, String  displayItemAlias) {
		double quantity = 0.0 ;
		try {
			// Text without a slash is taken as a base quantity already and is parsed as is, with
			// no unit lookup.
			if(displayqty.contains("/")) {
				String[] itemQty = displayqty.split("/");
				// The list is unfiltered (all filters 0), so the string must have been built
				// against that same unit order; a part beyond the end of the list throws, is
				// logged, and the sum built up so far is returned.
				ArrayList<UnitOption> arrUOM = getBUOMListByItemCode(cntxt, displayItemAlias, false);
				for (int i = 0; i < itemQty.length; i++) {
					UnitOption lstTempUOM = arrUOM.get(i);
					quantity += AppUtils.parseDoubleSafe(itemQty[i]) * (lstTempUOM.getNumerator() / lstTempUOM.getDenominator());
				}
			}else {
				quantity = AppUtils.parseDoubleSafe(displayqty);
			}
		} catch (Exception e) {
			FileLogger.logException("convertDisplayQtyT0Qty", e, cntxt.getClass().getSimpleName());
		}
		return quantity;
	}


	// ── Sales order line converters ────────────────────────────────────────────

	public static StockRecord  addArrDetailTaxUOM(Context cntxt, UnitOption lstUOM, StockRecord record, String qty) {
		StockRecord  stockdata = new StockData().new StockRecord ();
		try {
		// Without a unit the record's code, price and tax are copied unchanged; with one both
		// amounts are multiplied by the unit's ratio, e.g. unit price 2.5 in a 12/1 unit becomes
		// 30.
		if (lstUOM == null) {
			stockdata.setUomCode(record.getUomCode());
			stockdata.setUnitPrice(record.getUnitPrice());
			stockdata.setTaxAmount(record.getTaxAmount());
		} else {
			// The unit's item number is parsed as the integer UOM code; a non-numeric value
			// throws, and the row comes back with only its default fields.
			stockdata.setUomCode(Integer.valueOf(lstUOM.getItemNumber()));
			stockdata.setUnitPrice((record.getUnitPrice() * (lstUOM.getNumerator()/ lstUOM.getDenominator())));
			stockdata.setTaxAmount((record.getTaxAmount() * (lstUOM.getNumerator() / lstUOM.getDenominator())));

		}
		// Double.valueOf rejects text such as an empty string, and the row is then returned with
		// prices set but quantity left at its default.
		stockdata.setQuantity(Double.valueOf(qty));
		} catch (Exception e) {
			FileLogger.logException("addArrDetailTaxUOM", e, cntxt.getClass().getSimpleName());
		}
		return  stockdata;
	}

	/**
	 * Creates an OrderLine with prices scaled by the UOM ratio (the record's own ratio when lstUOM is null).
	 */
	public static OrderLine addArrDetailUOM(Context cntxt, UnitOption lstUOM, OrderLine record, String qty) {
		OrderLine  stockdata = new OrderLines().new OrderLine();
		try {
			// In price mode 0 the price list key picks the list price: "2" and "3" select the
			// second and third list price, and any other key keeps the first.
			double listPrice = record.getListPrice();
			if (record.getPriceMode() == 0) {
				if (record.getPriceListKey().equals(String.valueOf(2)))
					listPrice = record.getListPrice2();
				else if (record.getPriceListKey().equals(String.valueOf(3)))
					listPrice = record.getListPrice3();
			}
			// A null unit means the line stays in its own unit, so the record's own numerator and
			// denominator supply the ratio.
			if (lstUOM == null) {
				stockdata.setUomCode(record.getUomCode());
				stockdata.setUnitName(record.getUnitName());
				stockdata.setUnitDescription(record.getUnitDescription());
				double value = (listPrice) * (record.getNumerator() / record.getDenominator());
				// The list price is always rounded to the configured decimal places; the sales
				// price is rounded only in price mode 1, and net price and discount are never
				// rounded.
				stockdata.setListPrice(AppUtils.roundValue(value, AppStartup.getDecimalPlaces()));
				if (record.getPriceMode() == 1) {
					double salesValue = (record.getSalesPrice()) * (record.getNumerator() / record.getDenominator());
					stockdata.setSalesPrice(AppUtils.roundValue(salesValue, AppStartup.getDecimalPlaces()));
				} else {
					stockdata.setSalesPrice((record.getSalesPrice()) * (record.getNumerator() / record.getDenominator()));
				}
				// Net price is gross minus discount when a gross price is above zero; with a zero
				// or negative gross the discount is not subtracted. E.g. gross 10, discount 1 and
				// ratio 6 give net 54 and discount 6.
				if(record.getGrossPrice()>0)
					stockdata.setNetPrice((record.getGrossPrice() - record.getDiscount()) * (record.getNumerator() / record.getDenominator()));
				else
					stockdata.setNetPrice((record.getGrossPrice()) * (record.getNumerator() / record.getDenominator()));
				stockdata.setDiscount((record.getDiscount()) * (record.getNumerator() / record.getDenominator()));
			} else {
				// Same scaling as above but with the chosen unit's ratio and names, so each detail
				// row carries prices for its own unit size.
				stockdata.setUomCode(lstUOM.getUomCode());
				stockdata.setUnitName(lstUOM.getUnitName());
				stockdata.setUnitDescription(lstUOM.getUnitDescription());
				double value = (listPrice) * (lstUOM.getNumerator() / lstUOM.getDenominator());
				stockdata.setListPrice(AppUtils.roundValue(value, AppStartup.getDecimalPlaces()));
				if (record.getPriceMode() == 1) {
					double salesValue = (record.getSalesPrice()) * (lstUOM.getNumerator() / lstUOM.getDenominator());
					stockdata.setSalesPrice(AppUtils.roundValue(salesValue, AppStartup.getDecimalPlaces()));
				} else {
					stockdata.setSalesPrice((record.getSalesPrice()) * (lstUOM.getNumerator() / lstUOM.getDenominator()));
				}
				if(record.getGrossPrice()>0)
					stockdata.setNetPrice((record.getGrossPrice() - record.getDiscount()) * (lstUOM.getNumerator() / lstUOM.getDenominator()));
				else
					stockdata.setNetPrice((record.getGrossPrice()) * (lstUOM.getNumerator() / lstUOM.getDenominator()));
				stockdata.setDiscount((record.getDiscount()) * (lstUOM.getNumerator() / lstUOM.getDenominator()));
			}
			stockdata.setQuantity(Double.valueOf(qty));
		} catch (Exception e) {
			FileLogger.logException("addArrDetailUOM", e, cntxt.getClass().getSimpleName());
		}
		return stockdata;
	}

	/**
	 * Creates a promotion transaction line scaled by a UOM ratio.
	 */
	public static OrderTransaction.OrderLine  addArrDetailPromotionUOM(Context cntxt, UnitOption lstUOM, OrderTransaction.OrderLine  record, String qty) {
		// A new OrderTransaction is built on each call only to create its inner OrderLine; nothing
		// else of it is used here.
		OrderTransaction orderTransaction = new OrderTransaction(cntxt);
		OrderTransaction.OrderLine  stockdata = orderTransaction.new OrderLine();
		try {
		if (lstUOM == null) {
			stockdata.setUomCode(record.getUomCode());
			// Discount types 4 and 7 are rounded to the configured decimal places and other types
			// keep the raw value; without a unit the discount is copied, not scaled.
			if(record.getDiscountType() == 4 || record.getDiscountType() == 7) {
				double value = (record.getDiscountValue()) ;
				stockdata.setDiscountValue(AppUtils.roundValue(value, AppStartup.getDecimalPlaces()));
			} else {
				stockdata.setDiscountValue((record.getDiscountValue()) );
			}
		} else {
			stockdata.setUomCode(Integer.valueOf(lstUOM.getItemNumber()));
			if(record.getDiscountType() == 4 || record.getDiscountType() == 7) {
				double value = (record.getDiscountValue()) * (lstUOM.getNumerator() / lstUOM.getDenominator());
				stockdata.setDiscountValue(AppUtils.roundValue(value, AppStartup.getDecimalPlaces()));
			} else {
				stockdata.setDiscountValue((record.getDiscountValue()) * (lstUOM.getNumerator() / lstUOM.getDenominator()));
			}
		}
		stockdata.setQuantity(Double.valueOf(qty));
		} catch (Exception e) {
			FileLogger.logException("addArrDetailPromotionUOM", e, cntxt.getClass().getSimpleName());
		}
		return  stockdata;
	}

	/**
	 * Creates a stock request item scaled by a UOM ratio.
	 */
	public static StockItem addArrDetailStockRequest(Context cntxt, UnitOption  lstUOM, StockItem itm, String qty) {
		StockItem  stockdata = new StockItem();
		try {
		// Unit price is copied or scaled only when positive; otherwise the new item keeps
		// StockItem's default price.
		if (lstUOM == null) {
			stockdata.setUomCode(itm.getUomCode());
			stockdata.setUnitDescription(itm.getUnitDescription());
			if(itm.getUnitPrice()>0)
				stockdata.setUnitPrice(itm.getUnitPrice());
		} else {
			// The UOM code comes from the unit's item number parsed as an integer, as in
			// addArrDetailTaxUOM.
			stockdata.setUomCode(Integer.valueOf(lstUOM.getItemNumber()));
			stockdata.setUnitDescription(lstUOM.getUnitDescription());
			if(itm.getUnitPrice()>0)
				stockdata.setUnitPrice((itm.getUnitPrice() * (lstUOM.getNumerator() / lstUOM.getDenominator())));
		}
		stockdata.setQuantity(Double.valueOf(qty));
		} catch (Exception e) {
			FileLogger.logException("addArrDetailStockRequest", e, cntxt.getClass().getSimpleName());
		}
		return  stockdata;
	}

	/**
	 * Distributes a flat quantity across UOM units, expressing remainder through lower units.
	 */
	public static String setAutoSO(Context cntxt, String itemCode, double quantity) {
		String autoSO = "";
		try {
			// remaining holds the base units still to distribute; it starts at the requested
			// quantity and shrinks to each unit's remainder in turn.
			double remaining = quantity  ;
	// get UOM Number
			ArrayList<UnitOption> arrUOM   = UomConverter.getBUOMListByItemCode(cntxt, itemCode, true);

			// With ShowAllUoms 0 a positive quantity is raised to at least the smallest ratio
			// among units whose IsBUOM is "0"; the search starts from the first unit's numerator,
			// not its ratio. An empty list makes get(0) throw, and "" is returned.
			if(quantity>0 && app.data.LocationConfig.getShowAllUoms() == 0) {
				double mMinUomQty = arrUOM.get(0).getNumerator();
				for (int i = 0; i < arrUOM.size(); i++) {
					UnitOption olrmenu = arrUOM.get(i);
					if (olrmenu.getIsBUOM().equals("0")) {
						if ((olrmenu.getNumerator()/olrmenu.getDenominator()) < mMinUomQty) {
							mMinUomQty = olrmenu.getNumerator() / olrmenu.getDenominator();
						}
					}
				}
				// quantities below the smallest unit are raised to it
				if (quantity < mMinUomQty) {
					remaining = mMinUomQty ;
				}
			}
			// UomMode 0 skips splitting and returns the quantity, after any raise, as plain double
			// text such as "29.0".
			if(app.data.LocationConfig.getUomMode() !=0) {
				String[] qty = new String[arrUOM.size()];
				double convQty;

				// The split is greedy in list order: each unit takes as many whole units as fit
				// and passes the modulo on. With ratios 24, 6 and 1 and quantity 50 it gives 2
				// (rest 2), then 0, then 2, i.e. "2/0/2".
				if (arrUOM != null && arrUOM.size() > 1) {
					for (int i = 0; i < arrUOM.size(); i++) {
						UnitOption m = arrUOM.get(i);

						if (remaining == 0) {
							qty[i] = "0";
						} else {
							if (remaining >= (m.getNumerator() / m.getDenominator())) {
								// only the smallest unit is rounded up; a larger one carries what is left to the next
								if(app.data.LocationConfig.getShowAllUoms() == 1 || i < arrUOM.size() - 1) {
									convQty = (int) (remaining / (m.getNumerator() / m.getDenominator()));
									qty[i] = String.valueOf((int) convQty);
								} else {
									convQty = (remaining / (m.getNumerator() / m.getDenominator()));
									qty[i] = AppUtils.roundDecimalUp(convQty, 0);
								}
								// The modulo uses the same ratio, so a fractional rest such as 5.5
								// stays in remaining for the units that follow.
								remaining = remaining % (m.getNumerator() / m.getDenominator());
							} else {
								qty[i] = "0";
							}
						}
						// Every unit adds one part, zeros included, so in this branch the result
						// has exactly as many parts as the list has units.
						if (i == 0)
							autoSO = qty[i];
						else
							autoSO += "/" + qty[i];
					}
				} else if (arrUOM != null && arrUOM.size() == 1) {
					// With a single unit, a quantity below its ratio is shown as its own integer
					// part rather than 0, e.g. 5 against a ratio of 12 gives "5".
					UnitOption m = arrUOM.get(0);
					if (remaining == 0) {
						autoSO = "0";
					} else {
						if (remaining >= (m.getNumerator() / m.getDenominator())) {
							autoSO = String.valueOf((int) (remaining / (m.getNumerator() / m.getDenominator())));
						} else {
							autoSO = String.valueOf((int) remaining);
						}
					}
				}
			} else {
				autoSO = String.valueOf(remaining);
			}
		 } catch (Exception e) {
			FileLogger.logException("setAutoSO", e, cntxt.getClass().getSimpleName());
		 }
		return autoSO;
	}

	/**
	 * Overload of getAutoUOM that passes the division, department and list key filters only when the flag is set.
	 */
	public static String setAutoSOWithFlag(Context cntxt, String itemCode, double quantity, boolean skipUOMCondition) {
		// Routes to getAutoUOM, not setAutoSO, so the minimum-unit raise does not apply; the
		// display code is always 0, and with the flag false the other filters are 0 too, leaving
		// the list unfiltered.
		int PDivisionID = 0, PDeptID = 0, Plsitkey = 0, pDisplayCode = 0;
		if (skipUOMCondition) {
			PDivisionID = LocationConfig.getDivisionId();
			PDeptID = CustomerSalesInfo.getDeptId();
			Plsitkey = CustomerData.getListKey();
		}
		return getAutoUOM(cntxt, itemCode, pDisplayCode, PDivisionID, PDeptID, quantity, Plsitkey);
	}

	/**
	 * Overload of getAutoUOM that passes the division, department and list key filters only when the flag is set.
	 */
	public static String getAutoUOMWithFlag(Context cntxt, String itemCode, int displayItemAlias, double quantity, boolean skipUOMCondition) {
		// Same filter choice as setAutoSOWithFlag, but the caller's display code is passed
		// through.
		int PDivisionID = 0, PDeptID = 0, Plsitkey = 0;
		if (skipUOMCondition) {
			PDivisionID = LocationConfig.getDivisionId();
			PDeptID = CustomerSalesInfo.getDeptId();
			Plsitkey = CustomerData.getListKey();
		}
		return  getAutoUOM(cntxt, itemCode, displayItemAlias, PDivisionID, PDeptID, quantity, Plsitkey);

	}

	/**
	 * Distributes quantity across UOM units.
	 */
	public static String getAutoUOM(Context cntxt, String itemCode, int pDisplayCode, int buOption, int pDeptID, double quantity, int plsitkey) {
		String autoSO = "";
		try {
		// UomMode 0 returns the quantity cut to an int, e.g. 29.7 gives "29".
		if(app.data.LocationConfig.getUomMode() !=0) {
			double remaining = quantity;
			// This list is never null, but an empty one makes the get(size - 1) below throw, which
			// is logged and returns "".
			ArrayList<UnitOption> arrUOM = getAllBUOMByItemCode(cntxt, itemCode, pDisplayCode, buOption, pDeptID, plsitkey);
			String[] qty = new String[arrUOM.size()];

			// The last listed unit is the reference: largestUomQty is the quantity counted in that
			// unit, quantity × denominator / numerator.
			UnitOption lEngUOMLargest = arrUOM.get(arrUOM.size() - 1);
			double largestUomQty = lEngUOMLargest.getDenominator() * remaining / lEngUOMLargest.getNumerator();
			double roundOffValue = Math.round(largestUomQty);
			// In mode 2 the quantity is replaced by that count rounded to the nearest whole
			// number, and each ratio below is taken relative to the reference unit. With ratios 12
			// and 1 (reference 1) and quantity 29.4, remaining becomes 29 and the result is "2/5".
			if (app.data.LocationConfig.getUomMode() == 2) {
				remaining = roundOffValue;
			}

			double conQty;
			double lUOMQty;
			if (arrUOM != null && arrUOM.size() > 1) {
				for (int i = 0; i < arrUOM.size(); i++) {
					UnitOption m = arrUOM.get(i);
					// Mode 1 uses plain base-unit ratios and no rounding: the same 29.4 gives 2,
					// then 5, with the 0.4 dropped by the int cast.
					if (app.data.LocationConfig.getUomMode() == 2)
						lUOMQty = (m.getNumerator() / lEngUOMLargest.getNumerator()) / (m.getDenominator() / lEngUOMLargest.getDenominator());
					else
						lUOMQty = m.getNumerator() / m.getDenominator();
					if (remaining == 0) {
						qty[i] = "0";
					} else {
						if (remaining >= lUOMQty) {
							conQty = (remaining / lUOMQty);
							qty[i] = String.valueOf((int) conQty);
							remaining = remaining % lUOMQty;
						} else {
							qty[i] = "0";
						}
					}
					if (i == 0)
						autoSO = qty[i];
					else
						autoSO += "/" + qty[i];
				}
			} else if (arrUOM != null && arrUOM.size() == 1) {
				// A single unit is handled as in setAutoSO: below one unit, the quantity's integer
				// part is shown.
				UnitOption m = arrUOM.get(0);
				if (remaining == 0) {
					autoSO = "0";
				} else {
					if (remaining >= (m.getNumerator() / m.getDenominator())) {
						autoSO = String.valueOf((int) (remaining / (m.getNumerator() / m.getDenominator())));
					} else {
						autoSO = String.valueOf((int) remaining);
					}
				}
			} else {
				return autoSO;
			}
		} else {
			autoSO = String.valueOf((int) quantity);
		}
		} catch (Exception e) {
			FileLogger.logException("getAutoUOM", e, cntxt.getClass().getSimpleName());
		}
		return autoSO;
	}

	// ── Sales order display strings ────────────────────────────────────────────

	/**
	 * Converts a quantity into the multi-unit display string (e.g. "2/3/0").
	 */
	public static String setUnitDisplay(Context cntxt, String pItemCode, String uom_code, int pDisplayCode, double quantity, boolean skipConditions) {
		String stkDisplay = "";
		try {
			// remaining starts in the unit named by uom_code and is moved to base units inside the
			// row loop.
			double remaining = quantity  ;
			Cursor cursor;
	// get UOM Number
			ArrayList<UnitOption> uomDetails   = new ArrayList<>();
			// With skipConditions true the rows are filtered by division, department and list key;
			// otherwise all three filters are 0.
			if(skipConditions) {
				cursor = DbCommon.getAllUOMByItemCode(cntxt, pItemCode, pDisplayCode, app.data.LocationConfig.getDivisionId(), app.data.CustomerSalesInfo.getDeptId(),CustomerData.getListKey());
			} else {
				cursor = DbCommon.getAllUOMByItemCode(cntxt, pItemCode, pDisplayCode, 0, 0, 0);
			}

			OrderLines wholeItemTaxesData = new OrderLines();
			if (cursor != null) {
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						UnitOption lst = wholeItemTaxesData.new UnitOption();
						lst.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
						lst.setIsBUOM(cursor.getString(cursor.getColumnIndex("IsBUOM")));
						lst.setNumerator(AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("Numerator"))));
						lst.setDenominator(AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("Denominator"))));
						lst.setUnitsOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
						// The row whose code matches uom_code scales the quantity to base units,
						// e.g. 2 in a 12/1 unit becomes 24; this runs before the visibility check,
						// so a unit left off the list still converts, and with no match the
						// quantity is taken as base units.
						if(lst.getUomCode().equals(uom_code))
							remaining *= (lst.getNumerator()/lst.getDenominator()) ;
						// Unlike getAllBUOMByItemCode, rows are kept on ShowAllUoms and IsBUOM
						// alone; MobileVisible is not read and names are not localized.
						if (app.data.LocationConfig.getShowAllUoms() != 0 || lst.getIsBUOM().equals("0"))
							uomDetails.add(lst);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			String[] qty = new String[uomDetails.size()];
			// Same greedy whole-unit split as getAutoUOM mode 1, so the parts follow the query's
			// row order.
			for (int i = 0; i < uomDetails.size(); i++) {
				UnitOption m = uomDetails.get(i);
				if (remaining == 0) {
					qty[i] = "0";
				} else {
					if (remaining >= (m.getNumerator() / m.getDenominator())) {
						qty[i] = String.valueOf((int) (remaining / (m.getNumerator() / m.getDenominator())));
						remaining = remaining % (m.getNumerator() / m.getDenominator());
					} else {
						qty[i] = "0";
					}
				}
				if (i == 0)
					stkDisplay = qty[i];
				else
					stkDisplay += "/" + qty[i];
			}
		} catch (Exception e) {
			FileLogger.logException("setUnitDisplay", e, cntxt.getClass().getSimpleName());
		}
		return stkDisplay;
	}

	// ── UOM detail expansion and lookup ────────────────────────────────────────

	/**
	 * Expands an OrderLine into UOM detail rows based on its unit.
	 */
	public static ArrayList<OrderLine> getDetailUOM(Context cntxt, OrderLine record) {
		ArrayList<OrderLine> arrLst = new ArrayList<>();
		try {
			OrderLine  stockdata ;
			// With UomMode 0 or a quantity without "/", the line is kept whole in its own unit by
			// passing a null unit.
			if (app.data.LocationConfig.getUomMode() !=0) {
				// Filtered by the current division, department and list key, so the display
				// quantity must have been built against this same list for the indexes to match.
				ArrayList<UnitOption> arrUOM = getAllBUOMByItemCode(cntxt, record.getItemCode(), 0, app.data.LocationConfig.getDivisionId(), app.data.CustomerSalesInfo.getDeptId(), app.data.CustomerData.getListKey());
				String display_qty = record.getDisplayQuantity();
				if (display_qty.contains("/")) {
					String[] splitqty = display_qty.split("/");
					// String.split drops trailing empty parts, so "5/" yields one part and uses
					// the first unit; more parts than units throws, is logged, and the rows built
					// so far are returned.
					if (splitqty != null && splitqty.length > 1) {
						for (int a = 0; a < splitqty.length; a++) {
							stockdata = addArrDetailUOM(cntxt, arrUOM.get(a), record, splitqty[a]);
							arrLst.add(stockdata);
						}
					} else if (splitqty != null && splitqty.length == 1) {
						stockdata = addArrDetailUOM(cntxt, arrUOM.get(0), record, splitqty[0]);
						arrLst.add(stockdata);
					}
				} else {
					stockdata = addArrDetailUOM(cntxt, null, record, String.valueOf(record.getQuantity()));
					arrLst.add(stockdata);
				}
			} else {
				stockdata = addArrDetailUOM(cntxt, null, record, String.valueOf(record.getQuantity()));
				arrLst.add(stockdata);
			}
		} catch (Exception e) {
			FileLogger.logException("getDetailUOM", e, cntxt.getClass().getSimpleName());
		}
		return arrLst;
	}

	/**
	 * Gets all UOMs for an item, filtered by unit-visibility level.
	 */
	public static ArrayList<UnitOption> getAllBUOMByItemCode(Context cntxt, String ItemNumber, int Itemcode,
	                                                          int pDivisionID, int pDeptID, int pListkey) {
		// Always returns a list, never null; on error it holds the rows read before the failure.
		ArrayList<UnitOption> list = new ArrayList<>();
		try {
			Cursor cursor = DbCommon.getAllUOMByItemCode(cntxt, ItemNumber, Itemcode, pDivisionID, pDeptID, pListkey);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						UnitOption lst = new OrderLines().new UnitOption();
						lst.setItemNumber(cursor.getString(cursor.getColumnIndex("ItemNumber")));
						lst.setIsBUOM(cursor.getString(cursor.getColumnIndex("IsBUOM")));
						lst.setNumerator(AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("Numerator"))));
						lst.setDenominator(AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("Denominator"))));

						String uom = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
						String mobileVisible = cursor.getString(cursor.getColumnIndex("MobileVisible"));
						lst.setMobileVisible(mobileVisible);
						lst.setUnitCost(cursor.getDouble(cursor.getColumnIndex("UnitCost")));
						// use the localized unit name when the app language is not English
						if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(cntxt.getString(R.string.LblText_English))) {
							String uomA = "";
							Cursor uomtypecursor = DbCommon.getAllUOM(cntxt);
							if (uomtypecursor != null) {
								if (uomtypecursor.moveToFirst()) {
									do {
										if (uom.equals(uomtypecursor.getString(uomtypecursor.getColumnIndex("UnitsOfMeasure")))) {
											uomA = uomtypecursor.getString(uomtypecursor.getColumnIndex("UnitsOfMeasureA"));
											break;
										}
									} while (uomtypecursor.moveToNext());
								}
								uomtypecursor.close();
							}
							if (uomA != null && uomA.length() > 0) {
								lst.setUnitsOfMeasure(uomA);
							} else
								lst.setUnitsOfMeasure(uom);
						} else
							lst.setUnitsOfMeasure(uom);
						lst.setEnglishUnitsOfMeasure(uom);

						// Visible rows (MobileVisible null or "1") are kept when ShowAllUoms is
						// set or IsBUOM is "0"; a hidden row is kept only when the query returned
						// exactly one row, and then without the IsBUOM check.
						if (mobileVisible == null || mobileVisible.equals("1")) {
							if ((app.data.LocationConfig.getShowAllUoms()!=0) || lst.getIsBUOM().equals("0"))
								list.add(lst);
						} else {
							// units not visible on mobile are kept only when they are the item's sole unit
							if (cursor.getCount() == 1)
								list.add(lst);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getAllBUOMByItemCode", e, cntxt.getClass().getSimpleName());
		}
		return list;
	}

	/**
	 * Overload of getAllBUOMByItemCode that passes the division, department and list key filters only when the flag is set.
	 */
	public static ArrayList<UnitOption> getAllBUOMByItemCodeWithFlag(Context cntxt, String ItemNumber, int Itemcode, boolean skipUOMCondition) {
		// With the flag false every filter is 0; with it true they come from the current location
		// and customer.
		int PDivisionID = 0, PDeptID = 0, Plsitkey = 0;
		if (skipUOMCondition) {
			PDivisionID = LocationConfig.getDivisionId();
			PDeptID = CustomerSalesInfo.getDeptId();
			Plsitkey = CustomerData.getListKey();
		}
		return  getAllBUOMByItemCode(cntxt, ItemNumber, Itemcode, PDivisionID, PDeptID, Plsitkey);
	}

	/**
	 * Gets active UOM list for an item — convenience overload.
	 */
	public static ArrayList<UnitOption> getBUOMListByItemCode(Context cntxt, String ItemNumber, boolean skipUOMCondition) {
		// Same filter choice as above, with display code 0.
		int PDivisionID = 0, PDeptID = 0, Plsitkey = 0;
		if (skipUOMCondition) {
			PDivisionID = LocationConfig.getDivisionId();
			PDeptID = CustomerSalesInfo.getDeptId();
			Plsitkey = CustomerData.getListKey();
		}
		return UomConverter.getAllBUOMByItemCode(cntxt, ItemNumber, 0, PDivisionID, PDeptID, Plsitkey);
	}

	/**
	 * Expands a StockRecord into UOM detail rows for tax.
	 */
	public static ArrayList<StockRecord> getDetailUOMForTax(Context cntxt, String display_qty, StockRecord record) {
		ArrayList<StockRecord> arrLst = new ArrayList<>();
		try {
			StockRecord stockdata;
			if (app.data.LocationConfig.getUomMode() !=0) {
				// Uses the flagged list with filters on, the same filtering getDetailUOM applies;
				// the i-th part of display_qty pairs with the i-th unit, and a null display_qty
				// throws and leaves the list empty.
				ArrayList<UnitOption> arrUOM = getBUOMListByItemCode(cntxt, record.getItemNumber(), true);
				if (display_qty.contains("/")) {
					String[] splitqty = display_qty.split("/");
					if (splitqty != null && splitqty.length > 1) {
						for (int a = 0; a < splitqty.length; a++) {
							stockdata = addArrDetailTaxUOM(cntxt, arrUOM.get(a), record, splitqty[a]);
							arrLst.add(stockdata);
						}
					} else if (splitqty != null && splitqty.length == 1) {
						stockdata = addArrDetailTaxUOM(cntxt, arrUOM.get(0), record, splitqty[0]);
						arrLst.add(stockdata);
					}
				} else {
					stockdata = addArrDetailTaxUOM(cntxt, null, record, String.valueOf(record.getQuantity()));
					arrLst.add(stockdata);
				}
			} else {
				stockdata = addArrDetailTaxUOM(cntxt, null, record, String.valueOf(record.getQuantity()));
				arrLst.add(stockdata);
			}
		} catch (Exception e) {
			FileLogger.logException("getDetailUOMForTax", e, cntxt.getClass().getSimpleName());
		}
		return arrLst;
	}

	/**
	 * Expands a transaction line into UOM detail rows for promotion lines.
	 */
	public static ArrayList<OrderTransaction.OrderLine > getDetailUOMForPromotion(Context cntxt, String display_qty, OrderTransaction.OrderLine  record) {
		ArrayList<OrderTransaction.OrderLine  > arrLst = new ArrayList<>();
		try {
			OrderTransaction.OrderLine  stockdata ;
			if (app.data.LocationConfig.getUomMode() !=0) {
				// Built on the filtered list like getDetailUOM; each part becomes a promotion row
				// whose discount is scaled by that part's unit.
				ArrayList<UnitOption>  arrUOM = getAllBUOMByItemCode(cntxt, record.getItemCode(), 0, app.data.LocationConfig.getDivisionId(), app.data.CustomerSalesInfo.getDeptId(), app.data.CustomerData.getListKey());
				if (display_qty.contains("/")) {
					String[] splitqty = display_qty.split("/");
					if (splitqty != null && splitqty.length > 1) {
						for (int a = 0; a < splitqty.length; a++) {
							stockdata = addArrDetailPromotionUOM(cntxt, arrUOM.get(a), record, splitqty[a]);
							arrLst.add(stockdata);
						}
					} else if (splitqty != null && splitqty.length == 1) {
						stockdata = addArrDetailPromotionUOM(cntxt, arrUOM.get(0), record, splitqty[0]);
						arrLst.add(stockdata);
					}
				} else {
					stockdata = addArrDetailPromotionUOM(cntxt, null, record, String.valueOf(record.getQuantity()));
					arrLst.add(stockdata);
				}
			} else {
				stockdata = addArrDetailPromotionUOM(cntxt, null, record, String.valueOf(record.getQuantity()));
				arrLst.add(stockdata);
			}
		} catch (Exception e) {
			FileLogger.logException("getDetailUOMForPromotion", e, cntxt.getClass().getSimpleName());
		}
		return arrLst;
	}

	/**
	 * Expands a StockItem into UOM detail rows for stock request lines.
	 */
	public static ArrayList<StockItem> getDetailUOMForStockRequest(Context cntxt, String display_qty, StockItem itm) {
		ArrayList<StockItem> arrLst = new ArrayList<>();
		try {
			StockItem stockdata;
			if (app.data.LocationConfig.getUomMode() !=0) {
				// Stock request rows use the unfiltered list, so the display string must come from
				// that same unfiltered order, as convertDisplayQtyToQty also expects.
				ArrayList<UnitOption> arrUOM = getBUOMListByItemCode(cntxt, itm.getItemNumber(), false);
				if (display_qty.contains("/")) {
					String[] splitqty = display_qty.split("/");
					if (splitqty != null && splitqty.length > 1) {
						for (int a = 0; a < splitqty.length; a++) {
							stockdata = addArrDetailStockRequest(cntxt, arrUOM.get(a), itm, splitqty[a]);
							arrLst.add(stockdata);
						}
					} else if (splitqty != null && splitqty.length == 1) {
						stockdata = addArrDetailStockRequest(cntxt, arrUOM.get(0), itm, splitqty[0]);
						arrLst.add(stockdata);
					}
				} else {
					stockdata = addArrDetailStockRequest(cntxt, null, itm, String.valueOf(itm.getQuantity()));
					arrLst.add(stockdata);
				}
			} else {
				stockdata = addArrDetailStockRequest(cntxt, null, itm, String.valueOf(itm.getQuantity()));
				arrLst.add(stockdata);
			}
		} catch (Exception e) {
			FileLogger.logException("getDetailUOMForStockRequest", e, cntxt.getClass().getSimpleName());
		}
		return arrLst;
	}

	// The same list for an item number held as a number.
	public static ArrayList<UnitOption> getBUOMListByItemCode(Context cntxt, int itemNumber, boolean skipUOMCondition) {
		return getBUOMListByItemCode(cntxt, String.valueOf(itemNumber), skipUOMCondition);
	}

	// The names under which the screens reach the conversions above.
	public static String formatQuantity(Context cntxt, String itemCode, double quantity, boolean skipUOMCondition) {
		// formatQuantity and both getUnitDisplay forms end in getAutoUOM with display code 0, not
		// in setAutoSO or setUnitDisplay.
		return setAutoSOWithFlag(cntxt, itemCode, quantity, skipUOMCondition);
	}

	public static String getUnitDisplay(Context cntxt, String itemCode, double quantity, boolean skipUOMCondition) {
		return setAutoSOWithFlag(cntxt, itemCode, quantity, skipUOMCondition);
	}

	public static String getUnitDisplay(Context cntxt, String itemCode, String quantity, boolean skipUOMCondition) {
		// The text quantity is converted with AppUtils.convertStringToDouble before it takes the
		// same path.
		return setAutoSOWithFlag(cntxt, itemCode, AppUtils.convertStringToDouble(quantity), skipUOMCondition);
	}

	public static String formatUnitDisplay(Context cntxt, String itemCode, int displayItemAlias, double quantity, boolean skipUOMCondition) {
		// formatUnitDisplay and getDisplayQtyForValue both pass the caller's display code through
		// to getAutoUOM.
		return getAutoUOMWithFlag(cntxt, itemCode, displayItemAlias, quantity, skipUOMCondition);
	}

	public static String getDisplayQtyForValue(Context cntxt, String itemCode, int displayItemAlias, double quantity, boolean skipUOMCondition) {
		return getAutoUOMWithFlag(cntxt, itemCode, displayItemAlias, quantity, skipUOMCondition);
	}

	public static ArrayList<UnitOption> getUnitOptionList(Context cntxt, String itemNumber, int itemCode, boolean skipUOMCondition) {
		return getAllBUOMByItemCodeWithFlag(cntxt, itemNumber, itemCode, skipUOMCondition);
	}

	public static ArrayList<UnitOption> loadUomList(Context cntxt, String itemNumber, boolean skipUOMCondition) {
		return getBUOMListByItemCode(cntxt, itemNumber, skipUOMCondition);
	}

	public static ArrayList<StockItem> getDetailUOMForItem(Context cntxt, String displayQty, StockItem item) {
		return getDetailUOMForStockRequest(cntxt, displayQty, item);
	}

	/**
	 * This overload runs the stock request expansion, so its rows get scaled unit prices, not
	 * promotion discounts.
	 */
	public static ArrayList<StockItem> getDetailUOMForPromotion(Context cntxt, String displayQty, StockItem item) {
		return getDetailUOMForStockRequest(cntxt, displayQty, item);
	}

	/**
	 * The StockRecord form runs the tax expansion; which overload runs depends on the static type
	 * of the third argument.
	 */
	public static ArrayList<StockRecord> getDetailUOMForPromotion(Context cntxt, String displayQty, StockRecord record) {
		return getDetailUOMForTax(cntxt, displayQty, record);
	}

	// The unit text with the default display code (0), as setAutoSOWithFlag uses it.
	public static String setUnitDisplay(Context cntxt, String pItemCode, String uom_code, double quantity, boolean skipConditions) {
		return setUnitDisplay(cntxt, pItemCode, uom_code, 0, quantity, skipConditions);
	}

	// A displayed quantity ("2/5") of an item back to its base quantity.
	public static double setAutoSO(Context cntxt, String displayqty, String itemCode) {
		return convertDisplayQtyToQty(cntxt, displayqty, itemCode);
	}

	// The quantity text in the given unit of measure, with the default display code.
	public static String getAutoUOMWithFlag(Context cntxt, String itemCode, String uomCode, double quantity, boolean skipUOMCondition) {
		// Unlike the other getAutoUOMWithFlag, this one treats the quantity as counted in uomCode
		// and goes through setUnitDisplay.
		return setUnitDisplay(cntxt, itemCode, uomCode, 0, quantity, skipUOMCondition);
	}

	// The quantity text of an item, for a quantity given as a number.
	public static String getAllBUOMByItemCodeWithFlag(Context cntxt, String itemCode, double quantity, boolean skipUOMCondition) {
		// Shares its name with the list-returning overload but returns a display string built by
		// getAutoUOM.
		return setAutoSOWithFlag(cntxt, itemCode, quantity, skipUOMCondition);
	}
}
