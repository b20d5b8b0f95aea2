/*
 * Keeps the scratch cards read from the database and writes back the ones marked as used. It also
 * offers two static helpers: one asks a stored procedure whether a customer may get scratch cards,
 * and the other builds a zero-priced free-goods order line for an item. loadScratchCards replaces
 * the scratchCards list with the rows returned for status 1. Callers then change card fields in
 * memory, and updateScratchCards persists only the cards whose status is 2. Until a load has run
 * the list is null, so an update before any load only logs an exception. Failures in every method
 * are logged through FileLogger and never rethrown.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;
import app.util.AppConfig;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScratchCardStore {

	public XnappPreSalesMain app;
	/**
	 * Null until loadScratchCards runs; each load assigns a fresh list, so references taken
	 * earlier keep the old cards.
	 */
	public ArrayList<ScratchCard> scratchCards;

	public ScratchCardStore(Context context) {
		// The application object supplies the shared database used by both load and update.
		app = (XnappPreSalesMain) context.getApplicationContext();
	}

	// =========
	// Basic IO
	// =========

	public class ScratchCard {
		/**
		 * One row of scratch-card data; the fields mirror the columns read in loadScratchCards,
		 * and the accessors only get and set them.
		 */
		public int scratchCardId;
		public String scratchCardNo;
		public int cardType;
		public float cardValue;
		public int itemNumber;
		/**
		 * Loaded cards come from the status-1 query; updateScratchCards writes back only cards
		 * whose status has been set to 2.
		 */
		public int cardStatus;
		public int routeKey;
		public int visitKey;
		public int transactionKey;
		public int customerId;

		public void setCardValue(float cardValue) {
			this.cardValue = cardValue;
		}

		public void setCardStatus(int cardStatus) {
			this.cardStatus = cardStatus;
		}

		public int getCardStatus() {
			return cardStatus;
		}

		public void setScratchCardNo(String scratchCardNo) {
			this.scratchCardNo = scratchCardNo;
		}

		public void setCardType(int cardType) {
			this.cardType = cardType;
		}

		public int getCardType() {
			return cardType;
		}

		public void setCustomerId(int customerId) {
			this.customerId = customerId;
		}

		public void setItemNumber(int itemNumber) {
			this.itemNumber = itemNumber;
		}

		public void setRouteKey(int routeKey) {
			this.routeKey = routeKey;
		}

		public void setScratchCardId(int scratchCardId) {
			this.scratchCardId = scratchCardId;
		}

		public void setTransactionKey(int transactionKey) {
			this.transactionKey = transactionKey;
		}

		public void setVisitKey(int visitKey) {
			this.visitKey = visitKey;
		}

		public float getCardValue() {
			return cardValue;
		}

		public int getScratchCardId() {
			return scratchCardId;
		}

		public String getScratchCardNo() {
			return scratchCardNo;
		}

		public int getCustomerId() {
			return customerId;
		}

		public int getItemNumber() {
			return itemNumber;
		}

		public int getRouteKey() {
			return routeKey;
		}

		public int getTransactionKey() {
			return transactionKey;
		}

		public int getVisitKey() {
			return visitKey;
		}
	}

	/**
	 * Returns true only when the procedure yields a row whose ScratchCardApply is above 0. With
	 * several rows the loop keeps only the last row's value, so rows giving 1 then 0 produce
	 * false. An empty query, a null cursor, no rows or any exception all give false.
	 */
	public static boolean isScratchCardEligible(Context context, int customerId) {
		int ScratchCardApply = 0;
		LinkedHashMap<String, String> parameterMappings = new LinkedHashMap<String, String>();
		try {
			parameterMappings.put("\\?CustomerId",
					Integer.toString(customerId));
			XnappPreSalesMain app = (XnappPreSalesMain) context
					.getApplicationContext();
			String query = "";
			query = app.database.buildProcedureQuery(
					"clsScratchCard_CheckScratchCardEligiblity",
					parameterMappings);
			Cursor rsCursor = null;
			if (query != null && !query.equals(""))
				rsCursor = app.database.query(query, null);
			if (rsCursor != null) {
				if (rsCursor.moveToFirst()) {
					do {
						ScratchCardApply = rsCursor.getInt(rsCursor
								.getColumnIndex("ScratchCardApply"));
					} while (rsCursor.moveToNext());
				}
				// The cursor is closed before the result is checked, so it is released whether the
				// method returns true or false.
				rsCursor.close();
				if (ScratchCardApply > 0) {
					return true;
				}
			}

			return false;

		} catch (Exception e) {
			FileLogger.logException("checkScratchCardEligiblity", e, context
					.getClass().getSimpleName());
			return false;
		}

	}

	/**
	 * Builds a free-goods line for itemNumber from RtProduct, with the given quantity, status 1
	 * and every price, tax, discount and total set to zero. If no product row is found, the
	 * product fields keep the OrderLine defaults, but the line is still completed and added to a
	 * list. On an exception the partly filled line is still returned.
	 */
	public static OrderLine getFreeGoodDetails(Context context, int lineId,
			int itemNumber, double quantity) {
		OrderLines orderLines = new OrderLines();
		OrderLine freeGoodLine = orderLines.new OrderLine();
		double quantityvar;
		LinkedHashMap<String, String> parameterMappings = new LinkedHashMap<String, String>();
		try {
			parameterMappings.put("\\?ItemNumber", Integer.toString(itemNumber));

			XnappPreSalesMain app = (XnappPreSalesMain) context
					.getApplicationContext();
			String query = "SELECT ItemCode, IsBUOM, UnitsOfMeasure, "
					+ "ItemDescription, ItemDescriptionA, Numerator, "
					+ "Denominator, ItemTypeCode FROM RtProduct WHERE ItemNumber = "
					+ itemNumber;
			Cursor rsCursor = null;
			if (query != null && !query.equals(""))
				rsCursor = app.database.query(query, null);

			// With no language set, or with English, the main description reads ItemDescription;
			// otherwise it reads ItemDescriptionA. descDbCol1 below always takes the other column,
			// so the two swap with the language.
			String descDbCol = "ItemDescription ";
			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(context
							.getString(R.string.LblText_English)))
				descDbCol = "ItemDescription";
			else
				descDbCol = "ItemDescriptionA";

			String descDbCol1 = "ItemDescriptionA";
			if (AppConfig.language == null || AppConfig.language.length() == 0
					|| AppConfig.language.equalsIgnoreCase(context
							.getString(R.string.LblText_English)))
				descDbCol1 = "ItemDescriptionA";
			else
				descDbCol1 = "ItemDescription";

			if (rsCursor != null) {
				if (rsCursor.moveToFirst()) {
					freeGoodLine.setItemCode(rsCursor.getString(rsCursor
							.getColumnIndex("ItemCode")));
					freeGoodLine.setIsBuom(rsCursor.getString(rsCursor
							.getColumnIndex("IsBUOM")));
					freeGoodLine.setUnitsOfMeasure(rsCursor.getString(rsCursor
							.getColumnIndex("UnitsOfMeasure")));
					freeGoodLine.setItemDescription(rsCursor.getString(rsCursor
							.getColumnIndex(descDbCol)));
					freeGoodLine.setItemDescriptionA(rsCursor.getString(rsCursor
							.getColumnIndex(descDbCol1)));
					freeGoodLine.setNumerator(rsCursor.getDouble(rsCursor
							.getColumnIndex("Numerator")));
					freeGoodLine.setDenominator(rsCursor.getDouble(rsCursor
							.getColumnIndex("Denominator")));
					freeGoodLine.setItemTypeCode(rsCursor.getInt(rsCursor
							.getColumnIndex("ItemTypeCode")));
				}
				rsCursor.close();
			}
			// A null alternate description becomes an empty string, so the fallback below never
			// copies null into the main description.
			if (freeGoodLine.getItemDescriptionAlt() == null)
				freeGoodLine.setItemDescriptionA("");
			// An empty or missing description falls back to the alternative description.
			if (freeGoodLine.getItemDescription() == null
					|| freeGoodLine.getItemDescription().length() == 0)
				freeGoodLine.setItemDescription(freeGoodLine.getItemDescriptionAlt());

			freeGoodLine.setLineId(String.valueOf(lineId));
			freeGoodLine.setItemNumber(String.valueOf(itemNumber));

			quantityvar = quantity;
			freeGoodLine.setQuantity(quantityvar);
			freeGoodLine.setUnitPrice(0D);
			freeGoodLine.setExtendedAmount(0D);
			freeGoodLine.setTaxAmount(0D);
			freeGoodLine.setDiscountAmount(0D);
			freeGoodLine.setTaxRate(0D);
			freeGoodLine.setDiscountRate(0D);
			freeGoodLine.setPromotionType(0);
			freeGoodLine.setLineStatus(1);
			freeGoodLine.setCategory(0);
			freeGoodLine.setQuantityText(String.valueOf(quantityvar));
			freeGoodLine.setDisplayQty("0");
			freeGoodLine.setNetAmount(0D);
			freeGoodLine.setBalance(0D);
			freeGoodLine.setTotalAmount(0D);

			// The quantity is scaled by Numerator/Denominator before display; for example,
			// quantity 2 with Numerator 12 and Denominator 1 gives 24, which is passed to
			// UomConverter.setUnitDisplay.
			double qty = ((quantity * freeGoodLine.getNumerator()) / freeGoodLine.getDenominator());
			freeGoodLine.setDisplayQuantity(UomConverter.setUnitDisplay(context,
					freeGoodLine.getItemCode(), freeGoodLine.getItemNumber(), qty, true));

			// lineId also picks the target list: FlagHolder.defaultMode adds the line to
			// OrderTaking.orderLines, 2 adds it to InvoiceSales.mainOrderList, and any other value
			// adds it to neither. The same value is stored as the line's LineId.
			if (lineId == FlagHolder.defaultMode)
				OrderTaking.orderLines.add(freeGoodLine);
			else if (lineId == 2)
				InvoiceSales.mainOrderList.add(freeGoodLine);
		} catch (Exception e) {
			FileLogger.logException("getFreeGoodDetails", e, context.getClass()
					.getSimpleName());
		}
		return freeGoodLine;
	}
	

	/**
	 * Loads every card the procedure returns for status 1 into a new list. The list is created
	 * before the query, so a missing cursor or a failed query leaves an empty list, and a failure
	 * partway through the rows leaves the cards read so far.
	 */
	public void loadScratchCards() {
		LinkedHashMap<String, String> parameterMappings = new LinkedHashMap<String, String>();
		String query;
		ScratchCard tempScratchCards = null;
		try {
			parameterMappings.put("\\?ScratchCardStatus",
					Integer.toString(1));
			scratchCards = new ArrayList<ScratchCard>();
			query = app.database
					.buildProcedureQuery(
							"clsScratchCard_GetScratchCardDetails",
							parameterMappings);
			Cursor rsCursor = null;
			if (query != null && !query.equals(""))
				rsCursor = app.database.query(query, null);
			if (rsCursor != null) {
				if (rsCursor.moveToFirst()) {
					do {
						// A new object is made for each row; reusing one would fill the list with
						// references to the last row's values.
						tempScratchCards = new ScratchCard();
						tempScratchCards.setScratchCardId(rsCursor
								.getInt(rsCursor
										.getColumnIndex("ScratchCardID")));
						tempScratchCards.setScratchCardNo(rsCursor
								.getString(rsCursor
										.getColumnIndex("ScratchCardNo")));
						tempScratchCards.setCardType(rsCursor.getInt(rsCursor
								.getColumnIndex("CardType")));
						tempScratchCards.setCardValue(rsCursor.getFloat(rsCursor
								.getColumnIndex("CardValue")));
						tempScratchCards.setItemNumber(rsCursor
								.getInt(rsCursor.getColumnIndex("ItemNumber")));
						tempScratchCards.setCardStatus(rsCursor.getInt(rsCursor
								.getColumnIndex("CardStatus")));
						tempScratchCards.setRouteKey(rsCursor.getInt(rsCursor
								.getColumnIndex("RouteKey")));
						tempScratchCards.setVisitKey(rsCursor.getInt(rsCursor
								.getColumnIndex("VisitKey")));
						tempScratchCards.setTransactionKey(rsCursor
								.getInt(rsCursor
										.getColumnIndex("TransactionKey")));
						tempScratchCards.setCustomerId(rsCursor.getInt(rsCursor
								.getColumnIndex("CustomerID")));
						scratchCards.add(tempScratchCards);
					} while (rsCursor.moveToNext());
				}
				rsCursor.close();
			}
		} catch (Exception e) {
			FileLogger.logException("getScratchCardDetails", e,
					ScratchCardStore.class.getSimpleName());
		}
	}

	/**
	 * For each card with status 2, writes CardStatus and the route, visit, transaction and
	 * customer keys to the RtScratchCard row that matches its ScratchCardID; cards with any other
	 * status are skipped. The inner catch logs a failed card and moves on to the next one, while
	 * the outer catch covers failures of the loop itself, such as a list that was never loaded.
	 */
	public void updateScratchCards() {
		ContentValues cupdate = null;
		String cwhere = "";
		try {
			for (int j = 0; j < this.scratchCards.size(); j++) {
				ScratchCard tempScratchCard = this.scratchCards.get(j);

				if (tempScratchCard.getCardStatus() == 2) {
					cupdate = new ContentValues();
					try {
						cupdate.put("CardStatus",
								tempScratchCard.getCardStatus());
						cupdate.put("RouteKey", tempScratchCard.getRouteKey());
						cupdate.put("VisitKey", tempScratchCard.getVisitKey());
						cupdate.put("TransactionKey",
								tempScratchCard.getTransactionKey());
						cupdate.put("CustomerID", tempScratchCard.getCustomerId());
						cwhere = "ScratchCardID = "
								+ tempScratchCard.getScratchCardId();
						app.database.update(cupdate, "RtScratchCard", cwhere,
								null);
					} catch (Exception ex) {
						FileLogger.logException("updateScratchCardDetails1",
								ex, this.getClass().getSimpleName());
					} finally {
						cupdate = null;
					}
				}
			}
		} catch (Exception e) {
			FileLogger.logException("updateScratchCardDetails", e,
					ScratchCardStore.class.getSimpleName());
		}
	}
}
