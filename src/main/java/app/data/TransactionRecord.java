package app.data;

import android.content.Context;

import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Transaction Header Data Class.
 * 
 */
public class TransactionRecord {

    public String documentPrefix;
    public int documentNumber;
    public int divisionId;
    public String fiscalDate;
    public String dsdNumber;
    public int orderType;
    public String orderDeliveryDate;
    public int orderDeliveryRoute;
    public String noSaleReasonCode;
    public double totalQuantity;
    public double totalDebitSales;
    public double totalCreditSales;
    public double totalOtherItems;
    public double totalDamagedReturns;
    public double totalTaxes;
    public double balanceDueAmount;
    /**
     * Flag and type fields are bytes and are written into the SQL as plain numbers, e.g. 1 gives
     * "1".
     */
    public byte paymentType;
    public byte creditLimitExceeded;
    public byte priceChanged;
    public byte voidIndicator;
    public byte transmitIndicator;
    public double netOffAmount;
    public String purpose;
    public int loyaltyPoints;
    public String costCenterId;
    public String profitCenterId;
    public String deliveryInstructText;
    /**
     * deliveryInstructText and invoiceCommentText are not part of the header insert; they are
     * written only to RtOrderComments.
     */
    public String invoiceCommentText;
    public int priority;
    public byte requestStatus;
    public String presoldOrderPrefix;
    public String presoldPrefixSource;
    public int presoldOrderNumber;
    public String presoldOrderDate;
    public double headerDiscountTaxOffset;
    public int totalLines;
    /**
     * Static, so it is shared by every instance and holds the key from the last loadTransactionKey
     * call on any of them. insertOrderComment writes this value, not a per-record key.
     */
    public static int transactionKey;
    public XnappPreSalesMain app;

    /***
     * 
     * @param context
     * 
     * Description: Constructor
     */
    public TransactionRecord(Context context) {
        // Strings start as "" and numbers as 0, so an insert made without calling any setter still
        // has no null Java fields. orderType is not set here and starts at the Java default of 0.
        this.app = (XnappPreSalesMain) context.getApplicationContext();
        this.documentPrefix = "";
        this.documentNumber = 0;
        this.divisionId = 0;
        this.fiscalDate = "";
        this.dsdNumber = "";
        this.presoldPrefixSource = "";
        this.presoldOrderNumber = 0;
        this.orderDeliveryDate = "";
        this.orderDeliveryRoute = 0;
        this.noSaleReasonCode = "";
        this.totalQuantity = 0;
        this.totalDebitSales = 0;
        this.totalCreditSales = 0;
        this.totalOtherItems = 0;
        this.totalDamagedReturns = 0;
        this.totalTaxes = 0;
        this.balanceDueAmount = 0;
        this.paymentType = 0;
        this.creditLimitExceeded = 0;
        this.priceChanged = 0;
        this.voidIndicator = 0;
        this.transmitIndicator = 0;
        this.netOffAmount = 0;
        this.purpose = "";
        this.loyaltyPoints = 0;
        this.costCenterId = "";
        this.profitCenterId = "";
        this.deliveryInstructText = "";
        this.invoiceCommentText = "";
        this.priority = 0;
        this.requestStatus = 0;
        this.presoldOrderPrefix = "";
        this.presoldOrderDate = "";
        this.headerDiscountTaxOffset = 0;
        this.totalLines = 0;
    }

    /**
     * This method returns the last loaded transaction key.
     *
     * @return
     */
    public static int getTransactionKey() {
        return transactionKey;
    }

    /**
     * This method loads the transaction key.
     *
     */
    public final void loadTransactionKey() {
        try{
            String strSql;
            strSql = this.app.database.getSqlByKey("clsCstTrnHeader_GetTransactionKey");
            // A missing query or an exception resets the key to 0.
            if ((strSql == null || strSql.equals("")) ){
                transactionKey = 0;
                return;
            }
            // The scalar is cast to int, so any fraction is dropped.
            transactionKey = (int)this.app.database.executeScalar(strSql);            
        }catch(Exception ex){
            transactionKey = 0;
            FileLogger.logException("getMaxTransactionKey", ex, this.getClass().getSimpleName());
        }
    }

    /**
     * This method sets whether credit limit exceeds or not
     *
     * @param creditLimitExceeded
     */
    public void setCreditLimitExceeded(byte creditLimitExceeded){
        this.creditLimitExceeded = creditLimitExceeded;
    }

    /**
     * This method sets the balance due amount
     *
     * @param balanceDueAmount
     */
    public void setBalanceDueAmount(double balanceDueAmount){
        this.balanceDueAmount = balanceDueAmount;
    }
    /***
     * 
     * Insert the Transaction header record
     * 
     * Description: Insert the Transaction header record
     * 
     * @param customerId
     *            Customer ID
     */
    public void insertTransactionHeader(int customerId ){
        
        String strSql = "";
        
        try {
        	
        	// For route type 6, presoldPrefixSource overwrites any value set through
        	// setPresoldOrderPrefix. It is done before the SQL is built, so the copied prefix is
        	// what gets inserted.
        	if(RouteSession.getRouteType() == 6){
        		this.presoldOrderPrefix = this.presoldPrefixSource;
        	}
        	
        	// The column list and the VALUES list must stay in the same order, 42 each; orderType
        	// fills TransactionType. A zero beat, week or day is written as SQL null rather than
        	// 0. Doubles are written with Double.toString, e.g. 12.5 gives "12.5" and 3 gives
        	// "3.0".
        	strSql = "INSERT INTO RtCstTrnHeader( "
        			+ " LocationID, RouteKey,  VisitKey,  TransactionType, DocumentPrefix, "
                    + "DocumentNumber, DivisionID, RouteNumber, CustomerID, TransactionDateTime, "
                    + "FiscalDate, DSDNumber, PresoldOrderPrefix, PresoldOrderNumber, OrderDeliveryDate, "
                    + "OrderDeliveryRoute, NoSaleReasonCode, TotalQuantity, TotalDebitSales, TotalCreditSales, "
                    + " TotalOtherItems, TotalDamagedReturns, TotalTaxes, BalanceDueAmount, PaymentType, "
                    + "CreditLimitExceeded, PriceChanged, VoidIndicator, TransmitIndicator, NetOffAmount, "
                    + "Purpose, LoyaltyPoints, CostCenterID, ProfitCenterID, Priority, "
                    + "RequestStatus, PresoldOrderDate, HeaderDiscountTaxOffset, TotalLines, " 
                    + "BeatID, WeekNumber, DayNumber) VALUES ( "                    
                    + RouteSession.getLocationId() + ", " + RouteSession.getRouteKey() + " ,  " + VisitSession.getVisitKey() 
                    + " ,  " + this.orderType +  " , " + AppUtils.sqlQuoteOrNull(this.documentPrefix) 
                    + " , " + this.documentNumber + " , " +  this.divisionId + ""
                    + " ," + RouteSession.getRouteNumber()
                    + " , " + customerId + " , DATETIME('NOW', 'LOCALTIME'),"
                    + AppUtils.sqlQuoteOrNull(this.fiscalDate) + " , " + AppUtils.sqlQuoteOrNull(this.dsdNumber) + " ,"
                    + AppUtils.sqlQuoteOrNull(this.presoldOrderPrefix) + " , " + this.presoldOrderNumber + " , " 
                    + AppUtils.sqlQuoteOrNull(this.orderDeliveryDate) + " , " + this.orderDeliveryRoute 
                    + " , " + AppUtils.sqlQuoteOrNull(this.noSaleReasonCode) + " , " + this.totalQuantity 
                    + " , " + this.totalDebitSales + " , " + this.totalCreditSales + "" 
                    + " ,  " + this.totalOtherItems + " , " + this.totalDamagedReturns  + " ," + this.totalTaxes 
                    + " , " + this.balanceDueAmount + " , " + this.paymentType + " , " + this.creditLimitExceeded + "" 
                    + " , " + this.priceChanged + " , " + this.voidIndicator + " , " + this.transmitIndicator 
                    + " , " + this.netOffAmount + " , " + AppUtils.sqlQuoteOrNull(this.purpose) + " , " + this.loyaltyPoints + ""
                    + " , " + AppUtils.sqlQuoteOrNull(this.costCenterId) + " , " + AppUtils.sqlQuoteOrNull(this.profitCenterId) + " , " + this.priority + ","
                    + this.requestStatus + "," + AppUtils.sqlQuoteOrNull(this.presoldOrderDate) + " , "
                    + this.headerDiscountTaxOffset + " , " + this.totalLines 
                    + " , " + (RouteSession.getBeatId() == 0 ? "null" : RouteSession.getBeatId()) + " , " + (RouteSession.getRouteWeekNumber() == 0 ? "null" : RouteSession.getRouteWeekNumber())
                    + " , " + (RouteSession.getRouteDayNumber() == 0 ? "null" : RouteSession.getRouteDayNumber())
                    + " )";
                    
            this.app.database.executeSql(strSql);
            // Must follow the insert, so transactionKey refers to this header before
            // insertOrderComment uses it. If executeSql throws, this is skipped and the key is
            // reset to 0.
            loadTransactionKey();
        
        }catch (Exception ex){
            transactionKey = 0;
            FileLogger.logException("insertTransactionHeader", ex, TransactionRecord.class.getSimpleName());
        }
    }

    /**
     * This method inserts a record in RtOrderComments for the current transaction.
     *
     * @param signaturePath
     */
    public void insertOrderComment(String signaturePath) {
        try {
            String strSql = "";
            String invoiceText = "";
            String deliveryText = "";
            // Only one of the two texts is taken from this record: the delivery instructions in
            // default mode, the invoice comment for types 2, 8 and 10. The other column gets the
            // quoted empty value.
            if (this.orderType == FlagHolder.defaultMode) {
                invoiceText = AppUtils.sqlQuoteOrNull("");
                deliveryText = AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(this.deliveryInstructText));
            } else if (this.orderType == 2 || this.orderType == 8 || this.orderType == 10) {
                invoiceText = AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(this.invoiceCommentText));
                deliveryText = AppUtils.sqlQuoteOrNull("");
            }
            // VarianceRemarks and CapacityVariance come from ReceiptBase, not from this record,
            // and TransactionKey is the static key. Call this only after insertTransactionHeader
            // has loaded it.
            strSql = "INSERT INTO RtOrderComments (" + " RouteKey, VisitKey, TransactionKey," + " InvoiceCommentText, DeliveryInstructText, VarianceRemarks, CapacityVariance, SignaturePath)" + " VALUES (" + RouteSession.getRouteKey() + ", " + VisitSession.getVisitKey() + ", " + transactionKey + "," + " " + invoiceText + ", " + deliveryText + ", " + AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(ReceiptBase.getTransactionKeyText())) + ", " + ReceiptBase.getDiscountBase() + ", " + AppUtils.sqlQuoteOrNull(signaturePath) + " )";
            this.app.database.executeSql(strSql);
        } catch (Exception ex) {
            FileLogger.logException("insertOrderComment", ex, TransactionRecord.class.getSimpleName());
        }
    }

    /**
     * This method sets the Payment Type
     *
     * @param paymentType
     */
    public void setPaymentType(byte paymentType){
        this.paymentType = paymentType;
    }
/**
     * This method sets the header discount tax offset
     *
     * @param headerDiscountTaxOffset
     */
    public void setHeaderDiscountTaxOffset(double headerDiscountTaxOffset){
        this.headerDiscountTaxOffset = headerDiscountTaxOffset;
    }

     /**
     * This method sets the selected division Id
     *
     * @param divisionId
     */
    public void setDivisionId(int divisionId) {
        this.divisionId = divisionId;
    }

    /**
     * This method sets the cost center Id
     *
     * @param costCenterId
     */
    public void setCostCenterId(String costCenterId){
        this.costCenterId = costCenterId;
    }

    /**
     * This method sets whether the price was changed or not.
     *
     * @param priceChanged
     */
    public void setPriceChanged(byte priceChanged){
        this.priceChanged = priceChanged;
    }
    
    
    /**
     * Sets the NetOff Amount.
     * @param netOffAmount
     */
    public void setNetOffAmount(double netOffAmount){
        this.netOffAmount = netOffAmount;
    }

    /**
     * This method sets the document number.
     * @param documentNumber
     */
    public void setDocumentNumber(int documentNumber){
        this.documentNumber = documentNumber;
    }

    /**
     * This method sets the document prefix.
     * @param documentPrefix
     */
    public void setDocumentPrefix(String documentPrefix){
        this.documentPrefix = documentPrefix;
    }

    /**
     * This method sets the Request status.
     * @param requestStatus
     */
    public void setRequestStatus(byte requestStatus){
        this.requestStatus = requestStatus;
    }

    /**
     * This method sets the Total Credit Sales Amount.
     * @param totalCreditSales
     */
    public void setTotalCreditSales(double totalCreditSales){
        this.totalCreditSales = totalCreditSales;
    }

    /**
     * This method sets the loyalty points.
     * @param loyaltyPoints
     */
    public void setLoyaltyPoints(int loyaltyPoints){
        this.loyaltyPoints = loyaltyPoints;
    }

    /**
     * This method sets the DSD Number.
     * @param dsdNumber
     */
    public void setDsdNumber(String dsdNumber){
        this.dsdNumber = dsdNumber;
    }

    /**
     * This method sets the total damaged returns.
     * @param totalDamagedReturns
     */
    public void setTotalDamagedReturns(double totalDamagedReturns){
        this.totalDamagedReturns = totalDamagedReturns;
    }

    /**
     * This method sets the order delivery route.
     * @param orderDeliveryRoute
     */
    public void setOrderDeliveryRoute(int orderDeliveryRoute){
        this.orderDeliveryRoute = orderDeliveryRoute;
    }

    /**
     * This method sets the fiscal date.
     * @param fiscalDate
     */
    public void setFiscalDate(String fiscalDate){
        this.fiscalDate = fiscalDate;
    }

    /**
     * This method sets the invoice comment text.
     * @param invoiceCommentText
     */
    public void setInvoiceCommentText(String invoiceCommentText){
        this.invoiceCommentText = invoiceCommentText;
    }

    /**
     * This method sets the total debit sales amount.
     * @param totalDebitSales
     */
    public void setTotalDebitSales(double totalDebitSales){
        this.totalDebitSales = totalDebitSales;
    }

    /**
     * This method sets the priority.
     * @param priority
     */
    public void setPriority(int priority){
        this.priority = priority;
    }

    /**
     * This method sets the reason for No Sale.
     * @param noSaleReasonCode
     */
    public void setNoSaleReasonCode(String noSaleReasonCode){
        this.noSaleReasonCode = noSaleReasonCode;
    }

    /**
     * This method sets the total other items.
     * @param totalOtherItems
     */
    public void setTotalOtherItems(double totalOtherItems){
        this.totalOtherItems = totalOtherItems;
    }

    /**
     * This method sets the presold order number.
     * @param presoldorderNumber
     */
    public void setPresoldOrderNumber(int presoldorderNumber){
        this.presoldOrderNumber = presoldorderNumber;
    }

    /**
     * This method sets the delivery instructions.
     * @param deliveryInstructText
     */
    public void setDeliveryInstructText(String deliveryInstructText){
        this.deliveryInstructText = deliveryInstructText;
    }

    /**
     * This method sets the total quantity.
     * @param totalQuantity
     */
    public void setTotalQuantity(double totalQuantity){
        this.totalQuantity = totalQuantity;
    }

    /**
     * This method sets the total line items.
     * @param totalLines
     */
    public void setTotalLines(int totalLines){
        this.totalLines = totalLines;
    }
    
    public void setOrderDeliveryDate(String deliveryDate){
        this.orderDeliveryDate = deliveryDate;
    }
    
    public void setTotalTaxes(double totalTaxes){
        this.totalTaxes = totalTaxes;
    }
    
    public void setOrderType(int orderType){
        this.orderType = orderType;
    }
    
    public void setPresoldOrderDate(String date){
        this.presoldOrderDate = date;
    }
    
    /**
     * Matches the row by route key, visit key and the given TxnKey, not by the static
     * transactionKey.
     */
    public void updateOrderComment(int TxnKey){
		String strSql = "";
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			params.put("\\?RouteKey", Integer.toString(RouteSession.getRouteKey()));
			params.put("\\?VisitKey", Integer.toString(VisitSession.getVisitKey()));
			params.put("\\?TransactionKey", Integer.toString(TxnKey));
			if(orderType == FlagHolder.defaultMode){
				params.put("\\?InvoiceCommentText", "''");
				params.put("\\?DeliveryInstructText", AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(this.deliveryInstructText)));
			} else if(orderType == 2 || orderType == 8 || orderType == 10){
				params.put("\\?InvoiceCommentText", AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(this.invoiceCommentText)));
				params.put("\\?DeliveryInstructText", "''");
			}
			strSql = "";
			// Default mode rewrites only the delivery instructions, and types 2, 8 and 10 rewrite
			// only the invoice comment. The other text column keeps its stored value.
			if(orderType == FlagHolder.defaultMode){
				strSql = "UPDATE RtOrderComments SET " +
						"DeliveryInstructText = " + AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(this.deliveryInstructText)) + ", " +
						"VarianceRemarks = " + AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(ReceiptBase.getTransactionKeyText())) + "," +
						"CapacityVariance = " + ReceiptBase.getDiscountBase() + " WHERE RouteKey =" + RouteSession.getRouteKey() +
						" AND VisitKey = " + VisitSession.getVisitKey() + " AND TransactionKey = " + TxnKey;
			} else if(orderType == 2 || orderType == 8 || orderType == 10){
				strSql = "UPDATE RtOrderComments SET " + 
						 "InvoiceCommentText = " + AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(this.invoiceCommentText)) + ", " + 
						 "VarianceRemarks = " + AppUtils.sqlQuoteOrNull(AppUtils.removeDelimiters(ReceiptBase.getTransactionKeyText())) + "," + 
						 "CapacityVariance = " + ReceiptBase.getDiscountBase() + " WHERE RouteKey = " + RouteSession.getRouteKey() + " AND VisitKey = " + VisitSession.getVisitKey() + " AND TransactionKey = " + TxnKey ;
			}
        	app.database.executeSql(strSql);
        	
        }catch (Exception ex) {
             FileLogger.logException("updateOrderComment", ex, getClass().getSimpleName());
        } finally {
             params.clear();
        }
   }

   public void setPresoldOrderPrefix(String presoldorderPrefix) {
        this.presoldOrderPrefix = presoldorderPrefix;
   }
   
   public void setPresoldPrefixSource(String presoldorderPrefix) {
       this.presoldPrefixSource = presoldorderPrefix;
  }
   
   public void setProfitCenterId(String profitCenterId){
	   this.profitCenterId = profitCenterId;
   }
   
   public void setPurpose(String purpose){
	   this.purpose = purpose;
   }

    /** The header's transaction type (stored as orderType). */
    public void setTransactionType(int transactionType) {
        setOrderType(transactionType);
    }

    /** Kept with the record; the header row is written with the database's own time. */
    public String transactionDateTime;
    public byte priceLevel;

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setPriceLevel(byte priceLevel) {
        this.priceLevel = priceLevel;
    }
}
