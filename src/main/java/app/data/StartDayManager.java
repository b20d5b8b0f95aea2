/*
 * Records a route's start-of-day and end-of-day data. At start of day, a caller sets the start
 * odometer and calls saveStartDay, which inserts the row only once per route key. At end of day,
 * saveEndDayTotals refreshes the public totals through loadStartDayValues and writes them.
 * saveEndDaySettlement runs the settlement statement, and saveEndDayDetails stamps the end time
 * and end odometer. The odometer and total fields are the state these calls share, so each setter
 * must run before the save that reads it. Every failure is logged and the method returns normally.
 */
package app.data;

import android.content.Context;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class StartDayManager {

	public XnappPreSalesMain app;
	/**
	 * These odometer values start at 0 and reach the database only through saveStartDay and
	 * saveEndDayDetails.
	 */
	public int routeStartOdometer;
	public int routeEndOdometer;
	/**
	 * Running totals that loadStartDayValues fills and saveEndDayTotals writes. They are public,
	 * so callers can read them after a load.
	 */
	public int totalDocuments = 0;
	public double totalCashs = 0;
	public double totalChecks = 0;
	public double totalCheckRequests = 0;
	public double totalOrderAmount = 0;
	public double totalInvoiceAmount = 0;
	public double totalChargeSales = 0;
	public double totalCashSales = 0;
	public double totalAcctsReceivable = 0;
	public double totalExpenses = 0;
	public double totalQty = 0;
    public double totalAlternativeQty = 0;

	public StartDayManager(Context context) {

		this.app = ((XnappPreSalesMain) context.getApplicationContext());
		this.routeStartOdometer = 0;
		this.routeEndOdometer = 0;

	}

	public void setRouteStartOdometer(int routeStartOdometer) {
		this.routeStartOdometer = routeStartOdometer;
	}

	public void setRouteEndOdometer(int routeEndOdometer) {
		this.routeEndOdometer = routeEndOdometer;
	}

	/**
	 * Returns 0 when the lookup, query or parse fails. The exception is logged under the name
	 * setStartDayDetails.
	 */
	public int getLastOdometerReading() {

		int lastOdometerReading = 0;
		try {
			String statement = this.app.database.lookupStatement("clsStartDay_getLastOdometerReading");
			lastOdometerReading = AppUtils.parseIntSafe(this.app.database.queryString(statement));

		}
		catch(Exception ex) {
			FileLogger.logException("setStartDayDetails", ex, StartDayManager.class.getSimpleName());
		}
		return lastOdometerReading;
	}

    public int getStartDayReading() {

        int startDayReading = 0;
        try {
            String statement = this.app.database.lookupStatement("clsStartDay_getStartDayReading");
            startDayReading = AppUtils.parseIntSafe(this.app.database.queryString(statement));

        }
        catch(Exception ex) {
            FileLogger.logException("setStartDayDetails", ex, StartDayManager.class.getSimpleName());
        }
        return startDayReading;
    }

	/**
	 * Inserts the start-day row only when GetStartDayDetails for the current route key parses to
	 * 0, so a second call on the same route keeps the first odometer. The same map, with the
	 * odometer added, feeds the insert.
	 */
	public void saveStartDay() {

		String statement;
		LinkedHashMap< String , String > statementMap = new LinkedHashMap< String, String>();

		try {
			statementMap.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
			statement = app.database.buildStatement("clsStartDay_GetStartDayDetails", statementMap);
			if (AppUtils.parseIntSafe(app.database.queryString(statement)) == 0) {
				statementMap.put("\\?RouteStartOdometer", String.valueOf(this.routeStartOdometer));
				app.database.executeStatement("clsStartDay_SetStartDayDetails", statementMap);
			}
		} catch (Exception ex) {
			FileLogger.logException("setStartDayDetails", ex, getClass().getSimpleName());
		} finally {
			statementMap.clear();
		}
	}

	/**
	 * Reloads every total before writing, so values placed in the fields directly are replaced by
	 * query results, except where a statement comes back empty. InventoryVariance is always
	 * written as 0.0.
	 */
	public void saveEndDayTotals() {

		LinkedHashMap< String , String > statementMap = new LinkedHashMap< String, String>();

		this.loadStartDayValues();

		try {
			statementMap.put("\\?TotalDocuments", String.valueOf(this.totalDocuments));
			// Doubles are rendered by String.valueOf, so 1250.5 stays 1250.5, while values of ten
			// million or more use exponent form, for example 1.0E7.
			statementMap.put("\\?TotalCashs", String.valueOf(this.totalCashs));
			statementMap.put("\\?TotalChecks", String.valueOf(this.totalChecks));
			statementMap.put("\\?TotalCheckRequests", String.valueOf(this.totalCheckRequests));
			statementMap.put("\\?TotalOrderAmount", String.valueOf(this.totalOrderAmount));
			statementMap.put("\\?TotalInvoiceAmount", String.valueOf(this.totalInvoiceAmount));
			statementMap.put("\\?TotalChargeSales", String.valueOf(this.totalChargeSales));
			statementMap.put("\\?TotalCashSales", String.valueOf(this.totalCashSales));
			statementMap.put("\\?TotalAcctsReceivable", String.valueOf(this.totalAcctsReceivable));
			statementMap.put("\\?TotalExpenses", String.valueOf(this.totalExpenses));
			statementMap.put("\\?InventoryVariance", String.valueOf(0.00));
			statementMap.put("\\?TotalQty", String.valueOf(this.totalQty));
            statementMap.put("\\?TotalAlternativeQty", String.valueOf(this.totalAlternativeQty));
			this.app.database.executeStatement("clsStartDay_setEndDayDone_UpdateRtStartDay", statementMap);
		}
		catch(Exception ex) {
			FileLogger.logException("setEndDayDone", ex, getClass().getSimpleName());
		}
		finally {
			statementMap.clear();
		}
	}

	public void saveEndDaySettlement() {

		try {

			// A null map is passed, so the named statement runs with no placeholder values.
			this.app.database.executeStatement("clsStartDay_SetEndDaySettlementDetails", null);

		}
		catch(Exception ex) {
			FileLogger.logException("setEndDaySettlementDetails", ex, StartDayManager.class.getSimpleName());
		}

	}

	public void saveEndDayDetails() {

		String statement;
		LinkedHashMap< String , String > statementMap = new LinkedHashMap< String, String>();

		try {

			// The end time is the current date and time, formatted with the pattern yyyy-MM-dd
			// HH:mm:ss.
			statementMap.put("\\?EndDateTime", AppUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));
			statementMap.put("\\?RouteEndOdometer", Integer.toString(this.routeEndOdometer));

			statement = this.app.database.buildStatement("clsStartDay_UpdateStartDay", statementMap);

			if(!(statement==null) && !statement.equals("")) {
				this.app.database.executeStatement(statement, null);
			}
		} catch (Exception ex) {
			FileLogger.logException("setEndDayDetails", ex, StartDayManager.class.getSimpleName());
		}
	}

	/**
	 * The counts come from queryLong, the amounts and quantities from queryDouble. A null or empty
	 * statement leaves that total unchanged: 0 on the first call, or the previous value afterwards.
	 */
	public final void loadStartDayValues() {

		// One map serves every parameterised statement below and is cleared before most new
		// parameter values are set.
		LinkedHashMap< String , String > statementMap = new LinkedHashMap< String, String>();

		try {

			String statement;

			//Total Document Count and Amount
			statement = this.app.database.lookupStatement("clsStartDay_SetStartDayValues_TotDocuments");
			if (!(statement == null) && !statement.equals("")) {
				this.totalDocuments = (int) this.app.database.queryLong(statement);
			}

			//Total Cash and Check
			statementMap.put("\\?TypeCode", String.valueOf(1));
			// TypeCode 1, 2 and 3 fill cash, checks and check requests from the same statement.
			// Each count is read as a long and cast to int before being stored, so any fraction is
			// lost.
			statement = this.app.database.buildStatement("clsStartDay_SetStartDayValues_TotCashChqRequest", statementMap);
			if (!(statement == null) && !statement.equals("")) {
				this.totalCashs = (int) this.app.database.queryLong(statement);
			}

			statementMap.clear();
			statementMap.put("\\?TypeCode", String.valueOf(2));
			statement = this.app.database.buildStatement("clsStartDay_SetStartDayValues_TotCashChqRequest", statementMap);
			if (!(statement == null) && !statement.equals("")) {
				this.totalChecks = (int) this.app.database.queryLong(statement);
			}

			statementMap.clear();
			statementMap.put("\\?TypeCode", String.valueOf(3));
			statement = this.app.database.buildStatement("clsStartDay_SetStartDayValues_TotCashChqRequest", statementMap);
			if (!(statement == null) && !statement.equals("")) {
				this.totalCheckRequests = (int) this.app.database.queryLong(statement);
			}

			//Sales Summary (Order/ Invoice/ AR)
			statementMap.put("\\?TransactionType", String.valueOf(1));
			// TransactionType 1, 2 and 3 fill the order, invoice and receivable amounts from one
			// statement.
			statement = this.app.database.buildStatement("clsStartDay_SetStartDayValues_TotOrderInvoiceAR_Amount", statementMap);
			if (!(statement == null) && !statement.equals("")) {
				this.totalOrderAmount = this.app.database.queryDouble(statement);
			}

			statementMap.clear();
			statementMap.put("\\?TransactionType", String.valueOf(2));
			statement = this.app.database.buildStatement("clsStartDay_SetStartDayValues_TotOrderInvoiceAR_Amount", statementMap);
			if (!(statement == null) && !statement.equals("")) {
				this.totalInvoiceAmount = this.app.database.queryDouble(statement);
			}

			statementMap.clear();
			statementMap.put("\\?TransactionType", String.valueOf(3));
			statement = this.app.database.buildStatement("clsStartDay_SetStartDayValues_TotOrderInvoiceAR_Amount", statementMap);
			if (!(statement == null) && !statement.equals("")) {
				this.totalAcctsReceivable = this.app.database.queryDouble(statement);
			}

			//Payment Summary (Cash sales/ Charge Sales)
			statementMap.clear();
			// PaymentType 0 fills cash sales and 1 fills charge sales.
			statementMap.put("\\?PaymentType", String.valueOf(0));
			statement = this.app.database.buildStatement("clsStartDay_SetStartDayValues_CashCreditSales", statementMap);
			if (!(statement == null) && !statement.equals("")) {
				this.totalCashSales = this.app.database.queryDouble(statement);
			}

			statementMap.clear();
			statementMap.put("\\?PaymentType", String.valueOf(1));
			statement = this.app.database.buildStatement("clsStartDay_SetStartDayValues_CashCreditSales", statementMap);
			if (!(statement == null) && !statement.equals("")) {
				this.totalChargeSales = this.app.database.queryDouble(statement);
			}

			//Expenses
			statement = this.app.database.lookupStatement("clsStartDay_SetStartDayValues_TotExpenseAmt");
			// The expense and both quantity totals use fixed looked-up statements with no
			// placeholders.
			if (!(statement == null) && !statement.equals("")) {
				this.totalExpenses = this.app.database.queryDouble(statement);
			}

			//Qty
			statement = this.app.database.lookupStatement("clsStartDay_SetStartDayValues_TotQty");
			if (!(statement == null) && !statement.equals("")) {
				this.totalQty = this.app.database.queryDouble(statement);
			}

            //Alternative Qty
            statement = this.app.database.lookupStatement("clsStartDay_SetStartDayValues_TotAlternativeQty");
            if (!(statement == null) && !statement.equals("")) {
                this.totalAlternativeQty = this.app.database.queryDouble(statement);
            }
			
		} catch (Exception ex) {
			FileLogger.logException("setStartDayValues", ex,  getClass().getSimpleName());
		} finally {
			// Runs whether or not a query threw, so the map is always emptied.
			statementMap.clear();
		}
	}
}
