/*
 * Reads route performance figures from the app's local database and updates one cap-quota total.
 * The database calls all go through the database object held by the application, which the
 * constructor obtains from the given context. Numeric results keep their starting value of 0 when
 * a query throws. Row sets come back as open cursors that the caller must close, or null when the
 * query throws or, for named queries fetched with getQuery, the lookup returns an empty string.
 * Errors are caught and written to the file log instead of being thrown, so a caller cannot tell a
 * failure from an empty result.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

import java.util.Calendar;
import java.util.Locale;

public class RouteReports
{
    //<editor-fold desc="Instance Objects">
    public Context context;
    /**
     * Application object taken from the context's application context; its database field runs
     * every query in this class.
     */
    public XnappPreSalesMain app;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public RouteReports(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the application is not an XnappPreSalesMain, so
        // this class only works inside that application.
        app = (XnappPreSalesMain) this.context.getApplicationContext();
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    //<editor-fold desc="Query Execution">

    /// <summary>
    /// Get the number of rows in RtPerfectStoreStatus, only the displayed ones when indicator is set.
    /// </summary>
    public int countPerfectStoreRows(boolean indicator) 
	{
    	// Stays 0 when the query throws or no cursor comes back.
    	int intStoreCount = 0;
		String perfectStoreTable = "RtPerfectStoreStatus";
        Cursor cursor = null;
        // With indicator false every row is counted; with true only rows with DisplayIndicator =
        // 1. The rows themselves are fetched and counted from the cursor, not with COUNT(*).
        String startQuery = !indicator ? ("SELECT * FROM " + perfectStoreTable):("SELECT * FROM " + perfectStoreTable + " WHERE DisplayIndicator = 1");
        try
		{
            cursor = app.database.executeQuery(startQuery, null);
            if (cursor != null) 
			{
                intStoreCount = cursor.getCount();
            }
        }
        catch (Exception e) 
		{
            FileLogger.logException("getTotalAssortmentOutletCount", e, getClass().getSimpleName());
        } 
		finally 
		{
            // This method owns its cursor and closes it on every path, unlike the cursor getters
            // below, whose cursors the caller closes.
            if (cursor != null && !cursor.isClosed())
			{
                cursor.close();
            }
        }
        return intStoreCount;
    }



    /// <summary>
    /// Get No of number of days until month end excluding all sundays.
    /// </summary>
    public long countDaysWithoutSundays() 
	{
    	int intDaysWithoutSundays = 0;
    	
        try
		{
            // The calendar locale is US when the configured currency name equals "US" ignoring
            // case, otherwise UK. The Sunday test below compares DAY_OF_WEEK constants, so the
            // locale's first day of week does not change the count.
            final Calendar c = Calendar.getInstance((LocationConfig.getCurrencyName().equalsIgnoreCase("US")) ? Locale.US : Locale.UK); 
            Calendar cMn = Calendar.getInstance((LocationConfig.getCurrencyName().equalsIgnoreCase("US")) ? Locale.US : Locale.UK);
            // cMn starts as a copy of now and is moved to the last day of the current month with
            // the same time of day, so the daily steps below land on it exactly.
            cMn.setTimeInMillis(c.getTimeInMillis());
            cMn.set(Calendar.DAY_OF_MONTH, cMn.getActualMaximum(Calendar.DAY_OF_MONTH));

            // On the last day of the month the result is 0. Otherwise the days after today up to
            // and including the last day are counted; today itself is never counted.
            if (c.getTimeInMillis() == cMn.getTimeInMillis())
			{
                intDaysWithoutSundays = 0;
            }
			else
			{
                do
				{
                    // Example: on Thursday the 28th of a 31-day month the loop visits Fri 29 and
                    // Sat 30, which are counted, and Sun 31, which is not, giving 2.
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                        intDaysWithoutSundays ++;

                } while (c.getTimeInMillis() < cMn.getTimeInMillis());
            }
        }
        catch (Exception e)
		{
            // Logged under the context's class name; the count reached before the failure is
            // returned.
            FileLogger.logException("DaysWithoutSundays", e, context.getClass().getSimpleName());
        }

        return intDaysWithoutSundays;
    }

    public long getTotalGrossOrderSales(boolean includeOthers) 
	{
    	long grossOrderSales = 0;
		String query = "";
		String orderTypeCollection = "";

		// includeOthers sums detail lines of transaction types 2 to 5, otherwise only type 1
		// detail lines; in both cases the header type must be 1 or 2.
		if (includeOthers)
			orderTypeCollection = "2,3,4,5";
		else
			orderTypeCollection = "1";

		try 
		{
			// Sums quantity times price over detail lines joined to their header on route, visit
			// and transaction keys, skipping voided headers and free goods. COALESCE turns the
			// NULL sum of an empty set into 0. Example: lines of 3 × 10 and 1 × 25 give 55.
			query = "SELECT COALESCE(SUM(ItemQuantity*ItemPrice), 0) AS TotalGrossCount "
					+ "FROM RtCstTrnDetail A "
					+ "INNER JOIN RtCstTrnHeader B ON A.RouteKey = B.RouteKey AND A.VisitKey = B.VisitKey AND A.TransactionKey = B.TransactionKey "
					+ "WHERE A.TransactionType IN (" + orderTypeCollection + ") "
					+ "AND B.TransactionType IN (1,2) AND VoidIndicator = 0 AND A.IsFreeGood = 0";

		   if (!query.equals(""))
			   grossOrderSales = app.database.executeScalar(query);
		} 
		catch (Exception e)
		{
			FileLogger.logException("getTotalGrossOrderSales", e, RouteReports.class.getSimpleName());
		}
		
        return grossOrderSales;
    }
    
    /**
     * Get the end of day MTD data from the transaction headers.
     * @return - Cursor.
     */
    public Cursor getEndDayMTDDataCTH() 
	{
		String query = "";
        Cursor cursor = null;
        try 
		{
            // The SQL text is looked up by name. The result is an open cursor the caller must
            // close.
            query = app.database.getQuery("clsRouteReview_GetEndDayMTDData_RtCstTrnHeader");
            if (!query.equals(""))
                cursor = app.database.executeQuery(query, null);
		} 
		catch (Exception e)
		{
			FileLogger.logException("getEndDayMTDDataCTH", e, RouteReports.class.getSimpleName());
		}
		// null when the lookup gave an empty string or the query threw.
		return cursor;
	}
	
	/**
     * Get the end of day MTD goal achievement data.
     * @return - Cursor.
     */
    public Cursor getEndDayMTDDataGoalAch() 
	{
		String query = "";
        Cursor cursor = null;
        try
		{
            // Same pattern as the header MTD query: named lookup, and no query runs when it
            // returns empty.
            query = app.database.getQuery("clsRouteReview_GetEndDayMTDData_RtQuotaValueGoal");

            if (!query.equals(""))
                cursor = app.database.executeQuery(query, null);
		} 
		catch (Exception e)
		{
			FileLogger.logException("getEndDayMTDDataGoalAch", e, RouteReports.class.getSimpleName());
		}
		
		return cursor;
	}

    /**
     * Get Linearity Data.
     * @return - Cursor.
     */
    public Cursor getLinearityData()
    {
        String query = "";
        Cursor cursor = null;
        try
        {
            // Linearity SQL is also fetched by name; its result cursor belongs to the caller.
            query = app.database.getQuery("clsRouteReview_GetLinearityData");

            if (!query.equals(""))
                cursor = app.database.executeQuery(query, null);
        }
        catch (Exception e)
        {
            FileLogger.logException("getLinearityData", e, RouteReports.class.getSimpleName());
        }

        return cursor;
    }
	
	/**
     * Get the pending invoices that still have a balance.
     * @return - Cursor.
     */
    public Cursor getPendingInvoices()
	{
        Cursor tblPendingInvoices = null;
        String query = "";
        try
		{
			// Only invoices with a positive balance, oldest first. AmountPaid is a constant 0
			// float column. InvoiceDateDiff is the days elapsed since the invoice date, fractional
			// because julianday('now') includes the current time. A null SAPNo comes back as ''
			// and a null LoyaltyPoints as 0.
			query = "SELECT CustomerID, InvoiceNumber, InvoicePrefix, InvoiceDate, TotalInvoiceAmount, " +
					"BalanceAmount, PaidAmount, CAST(0 AS FLOAT) AS AmountPaid, " +
					"COALESCE(SAPNo, '') AS SAPNo, DivisionID, " +
					"COALESCE(LoyaltyPoints, 0) AS LoyaltyPoints, " +
					"julianday('now') - julianday(InvoiceDate) AS InvoiceDateDiff " +
					"FROM RtPendingInvoice " +
					"WHERE BalanceAmount > 0 " +
					"ORDER BY InvoiceDate";

            // The caller owns and must close the returned cursor; it is null if the query threw.
            tblPendingInvoices = app.database.executeQuery(query, null);
		}
		catch(Exception ex)
		{
			FileLogger.logException("getPendingInvoices", ex, RouteReports.class.getSimpleName());
		}
		
		return tblPendingInvoices;
	}
    
    /**
     * Get all records from RtRouteDetails [SalesQuotaLimit, SalesQuotaUsed] table.
     * @return - Cursor.
     */
    public Cursor getRouteDashboardCapQuota()
	{
        String query = "";
        Cursor cursor = null;
        try
		{
            // The route number from RouteControlDao is concatenated into the SQL, so only the
            // current route's limit and used amount are read.
            query = "SELECT SalesQuotaLimit,SalesQuotaUsed FROM RtRouteDetails WHERE RouteNumber = " + RouteControlDao.getRouteNumber();
            if (!query.equals(""))
                cursor = app.database.executeQuery(query, null);
		} 
		catch (Exception e)
		{
			FileLogger.logException("getRouteDashboardCapQuota", e, RouteReports.class.getSimpleName());
		}
		return cursor;
	}

    /**
     * Get all records from RtRouteTarget table.
     * @return - Cursor.
     */
    public Cursor getRouteDashboardTarget() 
	{
		String query = "";
        Cursor cursor = null;
        try
		{
            // Achieved is TargetAchieved plus DailyAchievement, clamped to 0 when negative, as are
            // both percentages, which divide it by MonthTarget and TillDateTarget. Balance is what
            // remains of MonthTarget, or 0 once achieved exceeds it: MonthTarget 1000 with 300 +
            // 50 achieved gives Balance 650. ThresholdBalance does the same against MonthTarget
            // scaled by Threshold1 percent. Rows follow SequenceNumber.
            query = "SELECT TargetName, TargetNameA, TargetGroup, MonthTarget AS MonthTarget, MonthTarget AS Target, TillDateTarget," +
					"(MonthTarget * (Threshold1/100)) AS ThresholdMonthTarget, " +
					"CASE WHEN (TargetAchieved + DailyAchievement) < 0 THEN 0 ELSE (TargetAchieved + DailyAchievement) END AS TargetAchieved," +
					"CASE WHEN (((TargetAchieved + DailyAchievement)/MonthTarget) * 100) < 0 THEN 0 " +
					"ELSE ((TargetAchieved + DailyAchievement)/MonthTarget) * 100 END AS PercentageAchievedMonth, " +
					"CASE WHEN (((TargetAchieved+DailyAchievement)/TillDateTarget) * 100) < 0 THEN 0 " +
					"ELSE (((TargetAchieved+DailyAchievement)/TillDateTarget) * 100) END AS PercentageAchieved, " +
					"CASE WHEN (TargetAchieved+DailyAchievement) > MonthTarget THEN 0 ELSE MonthTarget - " +
					"(TargetAchieved+DailyAchievement) END AS Balance," +
					"CASE WHEN (TargetAchieved+DailyAchievement) > (MonthTarget*(Threshold1/100)) THEN 0 ELSE " +
					"(MonthTarget*(Threshold1/100)) - (TargetAchieved+DailyAchievement) END AS ThresholdBalance, " +
					"Threshold1, Threshold2, DisplayIndicator " +
					"FROM RtRouteTarget ORDER BY SequenceNumber";
            
			cursor = app.database.executeQuery(query, null);
		} 
		catch (Exception e)
		{
			FileLogger.logException("getRouteDashboardTarget", e, RouteReports.class.getSimpleName());
		}
		return cursor;
	}

    /**
     * Get messages from RtRouteMessages table.
     * @return - Cursor.
     */
    public Cursor getRouteMessages()
	{
        Cursor tblRouteMessages = null;
        String query = "";
        try
		{
            // Every message row, with no filter.
            query = "SELECT MessageCode, Message FROM RtRouteMessages";
            
            tblRouteMessages = app.database.executeQuery(query, null);
		}
		catch(Exception ex)
		{
			FileLogger.logException("getRouteMessages", ex, RouteReports.class.getSimpleName());
		}
		
		return tblRouteMessages;
	}

    /**
     * Get the route quota data.
     * @return - Cursor.
     */
    public Cursor getRouteQuota()
	{
		String query = "";
        Cursor cursor = null;
        try
		{
            // Route quota SQL fetched by name; the quota screen reaches this through
            // getQuotaItems.
            query = app.database.getQuery("clsRouteReview_getRouteQuota");
            if (!query.equals(""))
                cursor = app.database.executeQuery(query, null);
		} 
		catch (Exception e)
		{
			FileLogger.logException("getRouteQuota", e, RouteReports.class.getSimpleName());
		}
		return cursor;
	}

    /**
     * Get the route quota activity detail.
     * @return - Cursor.
     */
    public Cursor getRouteQuotaActDetail()
	{
        String query = "";
        Cursor cursor = null;
        try
		{
            // Activity detail SQL fetched by name; also reached through getIssuedQuantities.
            query = app.database.getQuery("clsRouteReview_getRouteQuotaActDetail");            
            if (!query.equals(""))
                cursor = app.database.executeQuery(query, null);
		} 
		catch (Exception e)
		{
			FileLogger.logException("getRouteQuotaActDetail", e, RouteReports.class.getSimpleName());
		}
		return cursor;
	}
    
    /**
     * Get Customers count.
     * @return - int.
     */
    public int getTotalCustomers() 
	{
        int intTotalCustomers = 0;
		String query = "";
        try 
		{
            query = app.database.getQuery("clsRouteReview_GetTotalCustomers");
            // The long from executeScalar is narrowed to int.
            intTotalCustomers = (int)app.database.executeScalar(query);
		} 
		catch (Exception e)
		{
			FileLogger.logException("getTotalCustomers", e, RouteReports.class.getSimpleName());
		}
		return intTotalCustomers;
	}

    /**
     * Get the total number of orders created.
     * @return - int.
     */
    public int getTotalOrderCount() 
	{
    	int count = 0;

		String selectQuery;

		try 
		{
			// Counts detail lines, not orders. Each non-void type 1 order line with positive
			// quantity that is not a free good adds 1, so one order with three such lines counts
			// 3.
			selectQuery = "SELECT COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD " +
					"FROM RtCstTrnHeader CTH " +
					"INNER JOIN RtCstTrnDetail CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey " +
					"WHERE (CTH.TransactionType = 1) AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND " +
					" (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 0) ";

			count = (int)app.database.executeScalar(selectQuery);
		}
		catch (Exception e)
		{
			FileLogger.logException("getTotalOrderCount", e, RouteReports.class.getSimpleName());
		}
		return count;
	}

    /**
     * Calculate and get the sum of order Amount
     * @return - long.
     */
    public long getTotalOrderSales()
	{
        String query = "";
    	long salesTotal = 0;
		try
		{
			query = app.database.getQuery("clsRouteReview_GetTotalOrderSales");
			// Stays 0 when the named lookup is empty or the query throws.
			if (!query.equals(""))
			{
				salesTotal = app.database.executeScalar(query);
			}
		}
		catch (Exception e)
		{
			FileLogger.logException("getTotalOrderCount", e, RouteReports.class.getSimpleName());
		}
        
        return salesTotal;
    }

    //</editor-fold>
    
    //<editor-fold desc="Validations">
    
    /// <summary>
    /// Checks if Assortment is available as a KPI Indicator
    /// </summary>
    public boolean hasAssortmentKpi() 
	{
    	boolean hasAssortmentKpi = false;
		String query = "";
        Cursor c = null;
        try
		{
            // Any row with KPIIndicator 'ASSORTMENT' makes the result true; only the row count is
            // used.
            query = "SELECT KPIIndicator FROM RtRouteTarget WHERE KPIIndicator = 'ASSORTMENT' ";
            c = app.database.executeQuery(query, null);

            if (c != null)
			{
                if (c.getCount() > 0)
                    hasAssortmentKpi = true;
            }
            
        }
		catch (Exception e)
		{
            FileLogger.logException("kpiIndicatorLabel", e, getClass().getSimpleName());
		} 
		finally
		{
            if (c != null && !c.isClosed())
                c.close();
        }

        return hasAssortmentKpi;
    }
    
    //</editor-fold>
    
    //<editor-fold desc="Database Operations">
    public void updateUsedCapQuota()
	{
		String query = "";
		try
		{
            // Sets the current route's SalesQuotaUsed to the sum of QuotaUsed over every row of
            // RtRouteProductCapQuota. With no rows there, SUM yields NULL, and the column is set
            // to NULL.
            query = "UPDATE RtRouteDetails SET SalesQuotaUsed = (SELECT SUM(QuotaUsed) AS QuotaUsed FROM RtRouteProductCapQuota) WHERE RouteNumber = " + RouteControlDao.getRouteNumber();
            if (!query.equals(""))
                app.database.execute(query);
		}
		catch (Exception e)
		{
			FileLogger.logException("updateUsedCapQuota", e, RouteReports.class.getSimpleName());
		}
	}
    
    //</editor-fold>
    //</editor-fold>

    // The names the quota screen and the first order screen use.
    public Cursor getQuotaItems() { return getRouteQuota(); }
    /**
     * Delegates to getRouteQuotaActDetail, so the caller must close this cursor too.
     */
    public Cursor getIssuedQuantities() { return getRouteQuotaActDetail(); }
    /**
     * Same effect as updateUsedCapQuota.
     */
    public void updateCapQuotaReport() { updateUsedCapQuota(); }
}
