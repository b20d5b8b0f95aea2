/*
 * Voids sales and receivable transactions in the local database and undoes what they changed.
 * getPreviousTransaction lists the current customer's transactions that may be voided.
 * updateVoidIndicator, also reached through deleteTransaction, returns capped quota used by a
 * transaction's lines and then flags its header as void. voidARTransaction reverses a receipt: it
 * totals the receipt's payments into the customer balance, restores amounts on matching pending
 * invoices, takes back loyalty points and may insert a pending invoice. voidInvoice rejects an
 * invoice that a lookup finds recorded, and when the force-GPS-off flag is 1 rolls back stock,
 * credit, pending invoices and route credits. Errors are logged, not rethrown.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.presales.finalise.InvoiceInventoryUpdater;
import app.core.model.OrderLines.InvoiceVoidRequest;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class VoidTransaction
{
	/**
	 * Kept for helpers that take a Context, such as CreditControl, DbCommon and
	 * CustomerData.updateCustomerPoints.
	 */
	public Context context;
	public XnappPreSalesMain app;
	
    /**
     * Holds one pending invoice's key and its recomputed amounts. voidARTransaction builds these
     * and updatePendingInvoice writes them back. The number stays text because it is put into the
     * filter unquoted.
     */
    public class PendingInvoice
    {
    	public String invoiceNumber = "";
        public String invoicePrefix = "";
        public double balanceAmount = 0;
        public double paidAmount = 0;        
    }
    
	public VoidTransaction(Context con)
	{
		context = con;
		app = (XnappPreSalesMain)context.getApplicationContext();
	}
	
	/**
	 * Returns a cursor the caller must close, or null if the query fails.
	 */
	public Cursor getPreviousTransaction()
	{
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		Cursor c = null;
		try
		{
			map.put("\\?CustomerID", Integer.toString(CustomerData.getCustomerId()));
	        String sql = app.database.buildQuery("clsVoidTransaction_GetPreviousTransaction", map);
	          		  	
		  	// Only application state 3 with the flag at 0 leaves type 2 in the list; every other
		  	// combination also drops type 2. The named query must end in a condition this AND can
		  	// extend.
		  	if((SessionControlStore.getApplicationState() == 3) && (RouteSettings.getForceGpsOffFlagValue() == 0))
		  	{
		  		sql = sql + " AND TransactionType NOT IN (4, 6, 8, 9)";
		  	}
		  	else
		  	{
		  		sql = sql + " AND TransactionType NOT IN (2, 4, 6, 8, 9)";
		  	}

		  	c = app.database.rawQuery(sql, null);
		}
		catch (Exception ex)
		{
			FileLogger.logException("getPreviousTransaction", ex, VoidTransaction.class.getSimpleName());
		}
		return c;
	}
	
	/**
	 * Example: a quota with QuotaUsed 10 and voided lines of 3 and 2 gets 5; if another quota
	 * voids 4, route SalesQuotaUsed drops by 9.
	 */
	public final void revertVoidUsedCapQuota(int transactionKey)
	{
		try
		{
			double editedQuota = 0;
			String routeCapQuotaID = "";
			double totalEditedQuota = 0;
		  	
			// Free goods are skipped, and the inner joins drop lines whose item has no group cap
			// entry.
			String sql = "SELECT B.RouteProductCapQuotaID, C.QuotaUsed - SUM(A.ItemQuantity) AS EditedUsedQuota, SUM(A.ItemQuantity) AS VoidedQuantity "
						+"FROM RtCstTrnDetail AS A INNER JOIN RtProductGroupCap AS B "
						+"ON B.ItemNumber = A.ItemNumber INNER JOIN RtRouteProductCapQuota AS C "
						+"ON C.RouteProductCapQuotaID = B.RouteProductCapQuotaID "
						+"WHERE A.IsFreeGood  = 0 AND "
						+"A.TransactionKey = "+transactionKey
						+" GROUP BY b.RouteProductCapQuotaID";
			
			Cursor cur = app.database.rawQuery(sql, null);
			if(cur!=null)
			{
				if(cur.moveToFirst())
				{
					do
					{
						editedQuota = cur.getDouble(cur.getColumnIndex("EditedUsedQuota"));
						routeCapQuotaID = cur.getString(cur.getColumnIndex("RouteProductCapQuotaID"));
						
						totalEditedQuota += cur.getDouble(cur.getColumnIndex("VoidedQuantity"));
						
						sql = "UPDATE RtRouteProductCapQuota SET QuotaUsed = "+editedQuota+" WHERE RouteProductCapQuotaID = '" + routeCapQuotaID + "'";
						
						// Updates run as the cursor is read, so if a later row throws, the earlier
						// quota updates stay applied.
						app.database.execSql(sql);
					}while(cur.moveToNext());
				}
				cur.close();
			}
			
			// The route total is touched only when some capped quantity was voided.
			if(totalEditedQuota > 0)
			{
				sql = "UPDATE RtRouteDetails SET SalesQuotaUsed ="+ " SalesQuotaUsed - " +
						totalEditedQuota;
				app.database.execSql(sql);
			}
		}
		catch(Exception e)
		{
			FileLogger.logException("revertVoidUsedCapQuota", e, VoidTransaction.class.getSimpleName());
		}
	}
	
	/**
	 * Copies the transaction found by prefix and number into RtPendingInvoice, with total and
	 * balance both set to BalanceDueAmount and nothing paid. It then marks the matching type 2
	 * header with PaymentType 1. voidARTransaction calls this once after its loop.
	 */
	public void insertPendingInvoice(String invPrefix, int invNo, int custId)
	{
		Cursor cur = null;
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try
		{
			long docType = 0;
			map.put("\\?DocumentPrefix", AppUtils.sqlQuoteOrNull(invPrefix));
			map.put("\\?DocumentNumber", Integer.toString(invNo));
			String sql = app.database.buildQuery("clsVoidTransaction_GetinsertPendingInvoice", map);
			
			cur = app.database.rawQuery(sql, null);
			if(cur != null)
			{
				if(cur.moveToFirst())
				{
					do
					{
						// A negative balance due keeps type 3; zero or more gives 2, so -15 gives
						// 3 and 120 gives 2.
						docType = 3;
						if(AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("BalanceDueAmount"))) >= 0)
						{
							docType = 2;
						}
						ContentValues cv = new ContentValues();
						cv.put("LocationID", cur.getString(cur.getColumnIndex("LocationID")));
						cv.put("CustomerID", custId);
						cv.put("RouteNumber", RouteControlDao.getRouteNumber());
						cv.put("SalesmanID", RouteControlDao.getSalesmanId());
						cv.put("DivisionID", cur.getString(cur.getColumnIndex("DivisionID")));
						cv.put("InvoiceNumber", invNo);
						cv.put("InvoicePrefix", invPrefix);
						cv.put("InvoiceDate", cur.getString(cur.getColumnIndex("TransactionDateTime")));
						cv.put("TotalInvoiceAmount", AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("BalanceDueAmount"))));
						cv.put("BalanceAmount", AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("BalanceDueAmount"))));
						// A null or non-integer LoyaltyPoints throws, which ends the loop in the
						// catch block; rows already saved stay.
						cv.put("LoyaltyPoints", Integer.valueOf(cur.getString(cur.getColumnIndex("LoyaltyPoints"))));
						cv.put("PaidAmount", 0);
						cv.put("IsNew", 1);
						cv.put("DocumentType",docType);
						
                         app.database.saveValues(cv, "RtPendingInvoice", null);
			                
                        cv = new ContentValues();
                        cv.put("PaymentType", 1);
                        // The header update runs once per cursor row with the same filter, so
                        // extra rows rewrite the same value.
                        String w = "TransactionType = 2 AND DocumentPrefix = "+AppUtils.sqlQuoteOrNull(invPrefix)+" AND DocumentNumber = "+invNo;
                        
                        app.database.updateValues(cv, "RtCstTrnHeader", w, null);
					
					}while(cur.moveToNext());
				}
				
				cur.close();
			}
		}
		catch(Exception e)
		{
			if(cur != null && !cur.isClosed()) cur.close();
			FileLogger.logException("insertPendingInvoice", e, VoidTransaction.class.getSimpleName());
		}
	}
	
	/**
	 * Matches on the given customer. The invoice number goes in
	 * unquoted, so it must be numeric text. An exception skips the rest of the list.
	 */
	public void updatePendingInvoice(ArrayList<PendingInvoice> list, int custId)
	{
		try
		{
			for(PendingInvoice inv : list)
			{
				 ContentValues cv = new ContentValues();
				 cv.put("BalanceAmount", inv.balanceAmount);
				 cv.put("PaidAmount", inv.paidAmount);
				 // Replaces BalanceAmount and PaidAmount with the caller's computed values rather
				 // than adding to them.
				 String w = "InvoiceNumber = "+inv.invoiceNumber+" AND " +
				 		    "InvoicePrefix = "+AppUtils.sqlQuoteOrNull(inv.invoicePrefix)+" AND " +
				 		    "CustomerID = "+custId;
				 
                 app.database.updateValues(cv, "RtPendingInvoice", w, null);
			}
		}
		catch(Exception e)
		{
			FileLogger.logException("UpdatePendingInvoice", e, VoidTransaction.class.getSimpleName());
		}
	}
	
	/**
	 * Returns true only when every step finishes. Credit is loaded before the balance change,
	 * pending invoices are written back after both cursors close, and the new pending invoice is
	 * inserted last.
	 */
	public boolean voidARTransaction(int transactionKey, int divID, int loyaltyPoints, int custId)
	{
		 boolean retVal = false;
		 double Pvt = 0, Cheque = 0, Cash = 0;
		 String invPrefix = "";
		 int invNumber = 0;
		 Cursor cur = null, pendingInvoiceCursor = null;
		 LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		 try
		 {
			map.put("\\?TransactionKey", Integer.toString(transactionKey));
	        // Reads the receipt's payment lines for this transaction key.
	        String sql = app.database.buildQuery("clsVoidTransaction_GetVoidARTransaction_Rtccd", map);
			
	    	cur = app.database.rawQuery(sql, null);
	    	if(cur != null)
	    	{
	    		// Every row adds to Pvt (TypeCode 1), Cheque (TypeCode 2 with indicator C) or Cash
	    		// (TypeCode 3). For example, rows (1, 40), (2, 25, C) and (3, 50) give 40, 25 and 50.
	    		if(cur.moveToFirst())
	    		{
	        		do
	        		{
	        		if(AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("TypeCode"))) == 1)
	        		{
	        			Pvt = Pvt + AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("Amount")));
	        		}
	        		else if(AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("TypeCode"))) == 2 && 
	        				cur.getString(cur.getColumnIndex("PaymentIndicator")).equals("C"))
	        		{
	        			Cheque = Cheque + AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("Amount")));
	        		}
	        		
	        			if(AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("TypeCode"))) == 3)
	        			{
	        				Cash = Cash + AppUtils.parseDoubleSafe(cur.getString(cur.getColumnIndex("Amount")));
	        			}
	        		}while(cur.moveToNext());
	    		}
	    		cur.close();
	    	}
	        
	    	String footerText = LocationConfig.getFooterText();
	    	int creditDivID = divID;
	  	    // Uses the division looked up by code instead of divID when footer text is non-empty
	  	    // and the division flag is 1.
	  	    if(!footerText.trim().equals("") && (CustomerData.getDivisionFlag() == 1)) creditDivID = DbCommon.getDivisionIDByCode(context);
	    	
	    	new CreditControl(context).loadCreditDetails(custId, divID, creditDivID, CustomerData.getSalesMode());
	    	
        	// The balance changes only in sales mode 1 with a positive total; the example rows
        	// pass 115.
        	if(((Pvt + Cheque + Cash) > 0) && (CustomerData.getSalesMode() == 1))
        	{
        		CreditControl.setCustomerBalance(Pvt + Cheque + Cash, custId);
        	}
        	
        	// Reuses the map still holding the transaction key, so this must run before the map is
        	// cleared below.
        	sql = app.database.buildQuery("clsVoidTransaction_GetVoidARTransaction_RtARDetail", map);
	    	cur = app.database.rawQuery(sql, null);
	    	
	    	map.clear();
	    	map.put("\\?CustomerID", Integer.toString(custId));
	    	sql = app.database.buildQuery("clsVoidTransaction_GetVoidARTransaction_RtPendingInvoice", map);
	    	
	    	// This cursor is scanned again from its first row for each receipt line.
	    	pendingInvoiceCursor = app.database.rawQuery(sql, null);
	    	
        	ArrayList<PendingInvoice> listPendInv = new ArrayList<PendingInvoice>();
	    	
	        // Set when a receipt line found no pending invoices to update
	        boolean isNewInv = false;
	                	
	    	if(cur != null)
	    	{
	    		String invNo = "";
	    		if(cur.moveToFirst())
	    		{
	    			do
	    			{
	    				invNo = cur.getString(cur.getColumnIndex("InvoiceNumber"));
	    				String lineInvPrefix = cur.getString(cur.getColumnIndex("InvoicePrefix"));
	    				// The else branch is taken only when the customer has no pending invoice
	    				// rows at all, not when one line simply finds no match.
	    				if(pendingInvoiceCursor != null && pendingInvoiceCursor.moveToFirst())
	    				{
	    					do
	    					{
	    						// Each pending row matching both number and prefix adds its own
	    						// entry to the list.
	    						if(invNo.equals(pendingInvoiceCursor.getString(pendingInvoiceCursor.getColumnIndex("InvoiceNumber"))) &&
	    								lineInvPrefix.equals(pendingInvoiceCursor.getString(pendingInvoiceCursor.getColumnIndex("InvoicePrefix"))))
	    						{
		    						PendingInvoice inv = new PendingInvoice();
			    					inv.invoiceNumber = invNo;
			    					inv.invoicePrefix = lineInvPrefix;
			    					inv.balanceAmount = pendingInvoiceCursor.getDouble(pendingInvoiceCursor.getColumnIndex("BalanceAmount"));
			    					inv.paidAmount = pendingInvoiceCursor.getDouble(pendingInvoiceCursor.getColumnIndex("PaidAmount"));
	    		                	          	
	    		                	String pmtIndicator = cur.getString(cur.getColumnIndex("PaymentIndicator"));
	    						    double amtPaid = cur.getDouble(cur.getColumnIndex("AmountPaid"));
	    						    
	    						    // Negative amount paid: use the smaller of it and the Amount column
	    							if(amtPaid < 0)
	    							{
	    								// Example: amount paid -30 and Amount -50 gives -50; with
	    								// D or C the balance falls by 50, and paid rises by 50
	    								// either way.
	    								amtPaid = amtPaid >= cur.getDouble(cur.getColumnIndex("Amount")) ? 
	    										  cur.getDouble(cur.getColumnIndex("Amount")) : amtPaid;
	    								
	    								if(pmtIndicator.equalsIgnoreCase("D") || pmtIndicator.equalsIgnoreCase("C") )
	        							{	
	    								   inv.balanceAmount += amtPaid;
	    		                  	    }
	    								inv.paidAmount -= amtPaid;
	    							}
	    							else
	    							{
	    								// Example: balance 100, paid 60, amount paid 60 with D
	    								// gives balance 160 and paid 0; other indicators only
	    								// lower paid.
	    								if(pmtIndicator.equalsIgnoreCase("D") || pmtIndicator.equalsIgnoreCase("C") )
	        							{	
	    								   inv.balanceAmount += amtPaid;
	    		                  	    }
	    								inv.paidAmount -= amtPaid;
	    							}
	    							
		    		                listPendInv.add(inv);	
	    						}
	    					}while(pendingInvoiceCursor.moveToNext());
	    				}
	    				else 
	    				{
	    					// Later lines here overwrite earlier ones, so only the last line's
	    					// prefix and number reach insertPendingInvoice.
	    					invPrefix = cur.getString(cur.getColumnIndex("InvoicePrefix"));
	    					// A null or non-numeric number throws, sending control to the catch
	    					// block and returning false.
	    					invNumber = Integer.valueOf(cur.getString(cur.getColumnIndex("InvoiceNumber")));
	    					if(invPrefix != null && !invPrefix.equals("") && invNumber != 0) isNewInv = true;
	    				}
	    			}while(cur.moveToNext());
	    		}
	    		cur.close();
	    	}
	    	if(pendingInvoiceCursor != null) pendingInvoiceCursor.close();
	    	updatePendingInvoice(listPendInv, custId);
	    	
	    	// Takes back the receipt's loyalty points by adding their negative.
	    	CustomerData.updateCustomerPoints(context, loyaltyPoints * -1);
		    
		    if(isNewInv == true) insertPendingInvoice(invPrefix, invNumber, custId);
		    
		    retVal = true;
		 }
		 catch(Exception e)
		 {
			if(cur != null && !cur.isClosed()) cur.close();
			if(pendingInvoiceCursor != null && !pendingInvoiceCursor.isClosed()) pendingInvoiceCursor.close();
			FileLogger.logException("VoidARTransaction", e, VoidTransaction.class.getSimpleName());
		 }
		 return retVal;
	}
	
	public boolean voidInvoice(InvoiceVoidRequest request)
	{
		Boolean retVal = false;
		String sql = "";
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try
		{
			map.put("\\?InvoiceNumber", Integer.toString(request.getInvoiceNumber()));
			map.put("\\?InvoicePrefix", AppUtils.sqlQuoteOrNull(request.getInvoicePrefix()));
			sql = app.database.buildQuery("clsVoidTransactions_VoidInvoice_Select", map);
			
            // An empty built query also goes to the else branch.
            if((sql != null && sql.length() > 0) && (app.database.queryLong(sql) > 0))
            {
                // Invoice is already recorded, so it cannot be voided
                retVal = false;
            }
            else
            {
				boolean canProceed = true;
				// With any other flag value nothing is rolled back, and the method still returns
				// true.
				if(RouteSettings.getForceGpsOffFlagValue() == 1)
				{
					InvoiceInventoryUpdater invUpdater = new InvoiceInventoryUpdater(context);

		            // Stock is checked before anything changes; failing it leaves the data as it
		            // was and returns false.
		            if(invUpdater.isStockAvailableForRollback(request.getInvoiceId()) == false)
		            {
		                canProceed = false;
		            }
		            else
		            {
		                invUpdater.rollbackInvoice(request.getInvoiceId());

		                if(request.getInvoicePrefix() != null)
		                {
		                	map.clear();
		                	map.put("\\?OrderNumber", Integer.toString(request.getInvoiceNumber()));
		                	map.put("\\?OrderPrefix", request.getInvoicePrefix());
		                	app.database.executeNamedQuery("clsVoidTransactions_VoidInvoice_UpdateOrderControl", map);
		                }
		                
		                String footerText = LocationConfig.getFooterText();
		                // The credit division starts from the request's route number, unlike
		                // voidARTransaction, which starts from the division ID.
		                int creditDivID = request.getRouteNumber();
		                if(!footerText.trim().equals("") && (CustomerData.getDivisionFlag() == 1)) creditDivID = DbCommon.getDivisionIDByCode(context);
		                            		                
		                new CreditControl(context).loadCreditDetails(CustomerData.getCustomerId(), request.getRouteNumber(), creditDivID, CustomerData.getSalesMode());
		                // The amount is negated, so voiding a 200 invoice lowers the balance by
		                // 200.
		                CreditControl.setCustomerBalance(request.getAmount() * -1.0);
		                
		                map.clear();
		                
		                map.put("\\?InvoiceNumber", Integer.toString(request.getInvoiceNumber()));
		                map.put("\\?InvoicePrefix", request.getInvoicePrefix());
		                // Both deletes use the same invoice number and prefix held in the map.
		                app.database.executeNamedQuery("clsVoidTransactions_VoidInvoice_DeletePendingInvoice", map);
		                
		                app.database.executeNamedQuery("clsVoidTransactions_voidInvoice_DeleteRouteCredits", map);
		            	
		                // Loyalty points are taken back only for payment type 0.
		                if (request.getPaymentType() == 0)
		                {
		                	CustomerData.updateCustomerPoints(context, request.getLoyaltyPoints() * -1);
		                }
		            }
				}

		        if(canProceed)
		            retVal = true;	
            }
		}
		catch(Exception ex)
		{
			FileLogger.logException("voidInvoice", ex, this.getClass().getSimpleName());
		}
		return retVal;
	}

	
	/**
	 * Reverts quota before flagging the header. That call logs its own errors, so the header is
	 * flagged even if the revert failed. Returns the updated row count, or -1 on an exception.
	 */
	public int updateVoidIndicator(int transactionKey)
	{
		int result = -1;
		 try
		 {
			 revertVoidUsedCapQuota(transactionKey);
			 
			 ContentValues cv = new ContentValues();
			 cv.put("VoidIndicator", 1);
			 String w = "TransactionKey = "+transactionKey;
			 
			 result = app.database.updateValues(cv, "RtCstTrnHeader", w, null);
		 } 
		 catch(Exception ex)
		 {
			FileLogger.logException("updateVoidIndicator", ex, VoidTransaction.class.getSimpleName());
		    result = -1;
		 }
		 return result;	
	}

	/** Voids the transaction (see updateVoidIndicator). */
	public int deleteTransaction(int transactionKey) {
		return updateVoidIndicator(transactionKey);
	}
}
