/*
 * Prices, totals and saves a sales invoice for the current customer visit. The invoice in progress
 * lives in static fields and lists, and these are shared with the InvoiceSales and ReturnsDamages
 * classes. The cursor builders compose the SQL that supplies suggested, presold or catalogue lines
 * to the order screen. setHeaderProperties reads the order lines, returns and promotionLines,
 * spreads promotion value over the lines, and derives the invoice, return, damage, promotion, tax
 * and net totals. invoiceDone writes the header and then the detail, promotion, tax, loyalty and
 * batch rows from those fields, so setHeaderProperties has to run first. resetInvoiceState clears
 * everything for the next invoice.
 */
package app.presales.finalise;

import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines;
import app.core.model.StockData;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerInventory;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.PromotionQueries;
import app.data.RouteSession;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesSqlBuilder;
import app.data.TaxCalculator;
import app.data.TaxCalculator2;
import app.data.TransactionRecord;
import app.model.PromotionPlan;
import app.report.OrderReportBuilder6;
import app.report.PrintLogRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.UomConverter;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.CustPromotionList;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.forms.invoice.BatchSelection;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * All invoice totals and lists are static, so every instance and screen share one invoice in
 * progress, discountAccumulator included (the summary shows it as the volume discount).
 */
public class InvoiceWriter {


    //region variable declarations
    public Context _context;
    /**
     * The application object, taken from the context in the constructor. It supplies the database
     * helper and receives the summary buckets that setPromotionDiscountInBasket fills.
     */
    public XnappPreSalesMain mainApp;
    /**
     * Holds the invoice XML from the latest buildInvoiceReport call by any instance, or null when
     * that call got no writer back. getReportContent returns it.
     */
    public static String reportContent="";
    /**
     * Saved as the header's DsdNumber by both header writers. resetInvoiceState leaves it
     * unchanged.
     */
    public static String orderNumber="";
    /**
     * Blanked by each of the three promotion-list setters further down.
     */
    public static String remark;
    /**
     * Saved as the header's CreditLimitExceeded column by both header writers. resetInvoiceState
     * puts it back to 0.
     */
    public static byte transactionStatus;
    /**
     * Zeroed by setHeaderProperties and written into the header's LoyaltyPoints column by both
     * header writers.
     */
    public static int lineCount;
    /**
     * Read only through getGrossAmount. saveInvoiceHeader writes it plus the absolute basket
     * promotion as NetOffAmount, while the report adds the signed basket promotion instead.
     */
    public static double grossAmount;
    public static String deliveryNote;
    /**
     * Saved as the header's InvoiceCommentText and reset to an empty string.
     */
    public static String loyaltyCode="";
    /**
     * Count of sale lines minus return lines minus damage lines, as counted by
     * setHeaderProperties. For example, 5 sale lines, 1 return and 1 damage give 3. The value goes
     * negative when returns and damages outnumber sales. Saved as TotalLines.
     */
    public static int lineItemCount;
    /**
     * A quantity, not money: units sold minus units returned and damaged. Saved as the header's
     * TotalQuantity and also returned by getInvoiceValueTotal.
     */
    public static double netSales;
    /**
     * Sum of the base amounts of paid sale lines. When the pricing flag is 1 and the customer is
     * taxable, setHeaderProperties also adds the sales tax from TaxCalculator2 to it.
     */
    public static double invoiceValue;
    /**
     * Base amount of paid return lines (line type 2). Under the same pricing and taxable condition
     * as invoiceValue, returns tax is added.
     */
    public static double returnValue;
    /**
     * Added into both the tax base and the net amount, but setHeaderProperties never assigns it;
     * only resetInvoiceState sets it, to 0. Saved as TotalOtherItems.
     */
    public static double discountBase;
    /**
     * Base amount of paid damage lines (line type 3). Under the same condition as invoiceValue,
     * damage tax is added.
     */
    public static double damagedValue;
    /**
     * Sales-side total of the promotions with a blank promo code. It holds the type 5 line values
     * plus the type 6 amounts derived from percentages.
     */
    public static double subtotal;
    /**
     * Return and damage counterpart of subtotal. It is subtracted from subtotal to start
     * basketPromotion.
     */
    public static double returnSubtotal;
    /**
     * Whole-basket discount. It starts as subtotal minus returnSubtotal, and then the ONI, DT and
     * LP condition discounts are added in that order. It lowers the net amount, and the part
     * before LP also lowers the tax base.
     */
    public static double basketPromotion;
    /**
     * Cascade tax computed by TaxCalculator on the discounted net value. The header stores its
     * absolute value.
     */
    public static double taxAmount;
    /**
     * Amount due: values plus tax minus discounts. It may be cash-rounded and is then rounded to
     * the route's decimal places.
     */
    public static double netAmount;
    public static double adjustment;
    /**
     * Saved as the header's CostCenterID, returned by getCostCenter as well, and printed on the
     * report.
     */
    public static String reference;
    /**
     * Saved as the header's ProfitCenterID and printed on the report.
     */
    public static String invoiceReference;
    /**
     * Saved in the header's PresoldOrderDate column by both header writers.
     */
    public static String deliveryRoute;
    /**
     * Saved in the header's PresoldOrderNumber column by both header writers.
     */
    public static int customerClass;
    /**
     * Saved in PresoldOrderPrefix and printed in the report's PresoldOrderPrefix field.
     */
    public static String salesOrderType;
    /**
     * Read only by buildInvoiceReport, which prints it under CreditLimitExceeded. The saved
     * headers use transactionStatus in that column instead.
     */
    public static byte fiscalStatus;
    /**
     * Saved as the header's PriceChanged flag.
     */
    public static byte dispatchStatus;
    /**
     * Saved as the header's Purpose column.
     */
    public static String documentPrefix = "";
    /**
     * Comma-separated quota codes or plan numbers whose customer quota rows savePromotionQuota
     * increments. All three lists are tested with the same whole-entry pattern.
     */
    public static String customerPromotionList;
    /**
     * Comma-separated codes for location quota rows. setCustomerPromotionList and
     * setPromotionPlanList both blank it, so it has to be set last.
     */
    public static String locationPromotionList;
    public static String capPromotionList;
    /**
     * Promotion results for the invoice. Each line carries a type code, a transaction type (1
     * sale, 2 return, 3 damage), a plan number and a promo code. A blank promo code marks a basket
     * promotion; ONI, DT or LP mark a condition discount.
     */
    public static ArrayList<OrderTransaction.OrderLine> promotionLines = new ArrayList<>();
    /**
     * Tax rows waiting to be saved, held in stock-record objects. ClosingCount is the tax code,
     * CostValue the taxable amount, RetailValue the tax amount, OpeningCount the item number (0
     * for none) and MinQuantity the quantity for the unit-of-measure split. saveTrnTaxDetail
     * empties the list.
     */
    public static ArrayList<StockData.StockRecord> taxLines = new ArrayList<>();
    /**
     * Basket promotion times the location scale factor as a percent. It is set only when the
     * pricing flag is 1, the customer is taxable and the factor is positive; otherwise it keeps
     * its last value. Subtracted from the net amount under that same condition and saved as
     * HeaderDiscountTaxOffset.
     */
    public static double promotionAmount;
    public static String priceList;
    /**
     * Saved in the header's PresoldPrefixSource column and reset to an empty string.
     */
    public static String salesmanCode = "";
    /**
     * Saved as the header's PaymentType. resetInvoiceState puts it back to 1, not 0.
     */
    public static byte priceLevel;
    /**
     * The paid, positive-quantity lines from sales, returns and damages, rebuilt by each
     * setHeaderProperties call. distributePromotion spreads promotion value over these lines.
     */
    public static ArrayList<OrderLines.OrderLine> saleItems = new ArrayList<>();
    /**
     * Batch picks written to RtReturnExchange by saveBatchDetails when the shift mode is on.
     */
    public static ArrayList<BatchSelection.BatchItem> batchSelections = new ArrayList<>();
    /**
     * Comma-separated quota codes or plan numbers for route quota rows. setCustomerPromotionList
     * blanks it, so it has to be set after the customer list.
     */
    public static String promotionPlanList;
    /**
     * Tax portion of the promotions, summed by setHeaderProperties and computeConditionDiscount.
     * Type 5 values count as tax-inclusive: at 10 percent tax, a value of 110 adds 110 × (1 −
     * 100/110) = 10. Type 6 amounts get tax on top: 20 at 15 percent adds 3.
     */
    public static double discountAccumulator = 0.0D;


    //endregion


    public InvoiceWriter(Context context)
    {
        // Keeps the caller's context for the database and calculator helpers created by the
        // methods below.
        _context = context;
        // The cast throws ClassCastException if the application object is of another class. Every
        // database call in this class goes through this field.
        mainApp  = (XnappPreSalesMain) _context.getApplicationContext();
    }

    /**
     * Clears the invoice in progress, including the order and returns lists held by InvoiceSales
     * and ReturnsDamages. subtotal, lineCount and discountAccumulator are left alone because
     * setHeaderProperties zeroes them itself. grossAmount, orderNumber, documentPrefix,
     * adjustment, saleItems and the promotion code lists also keep their values.
     */
    public static void  resetInvoiceState(){
        promotionAmount =0;
        taxAmount=0;
        invoiceValue=0;
        returnValue=0;
        reference="";
        invoiceReference="";
        customerClass=0;
        salesmanCode="";
        fiscalStatus=0;
        dispatchStatus=0;
        // Price level 1, not 0, is the starting value.
        priceLevel=1;
        transactionStatus=0;
        salesOrderType="";
        deliveryRoute="";
        promotionAmount=0;
        loyaltyCode="";
        netSales=0;
        discountBase=0;
        damagedValue=0;
        returnSubtotal=0;
        basketPromotion=0;
        netAmount=0;
        // Both the promotion rows and the tax rows go, so results from the previous invoice are
        // not saved with the next one.
        taxLines.clear();
        promotionLines.clear();
        // These are the lists the order and returns screens fill, so clearing them empties those
        // classes' data too.
        InvoiceSales.mainOrderList.clear();
        ReturnsDamages.returnsItems.clear();
        batchSelections.clear();
        lineItemCount=0;
    }

    /**
     * Returns a cursor over suggested order lines followed by the product catalogue, joined with
     * UNION and sorted by DbCommon.getOrderBy. Returns null if building or running the query
     * fails. orderType 0 takes the route or sales-quantity suggestions. Any other value takes
     * distributor sales first when the customer has no bill-to customer.
     */
    public  Cursor createSuggestSalesCursor(int orderType) {

        Cursor cursor = null;
        int intLocaionConfig;
        String queryString= "";
        SalesSqlBuilder orderTypeHandler;
        try
        {
            // Location setting. With 0, only the catalogue is used. With 1, route sales plus
            // uninvoiced route lines are added when the customer's inventory has been saved,
            // otherwise the sales-quantity suggestions. Any other nonzero value adds nothing for
            // orderType 0.
            intLocaionConfig = CustomerData.getParameter120Value();
            // SalesSqlBuilder supplies each suggestion query for the current context.
            orderTypeHandler = new SalesSqlBuilder(_context);

            if (intLocaionConfig != 0) {

                if (orderType == 0) {
                    // Example: setting 1 with the inventory saved gives "<route sales> UNION
                    // <uninvoiced route>".
                    if (intLocaionConfig == 1 && CustomerInventory.getCustomerInventorySaved()) {
                        queryString = orderTypeHandler.getRouteSalesSql();
                        // UNION is appended only after a non-empty part, so an empty route query
                        // never leaves a dangling UNION at the start.
                        if (queryString != null && !queryString.equals("")) {
                            queryString += " UNION ";
                        }
                        // The uninvoiced route lines are appended even when the route sales SQL
                        // came back empty.
                        queryString += orderTypeHandler.getUninvoicedRouteSql();
                    } else {
                        if (intLocaionConfig == 1) {
                            queryString= orderTypeHandler.getSalesQuantitySql();
                        }
                    }
                }else {

                    // A blank bill-to customer takes the distributor path whatever the nonzero
                    // setting is.
                    if("".equals(CustomerData.getBillToCustomer()))
                    {
                        // Distributor sales come first, then the uninvoiced route lines.
                        queryString = orderTypeHandler.getDistributorSalesSql();
                        if(queryString != null && !queryString.equals(""))
                        {
                            queryString += " UNION ";
                        }

                        queryString += orderTypeHandler.getUninvoicedRouteSql();
                    }else {
                        // Same choice as in the orderType 0 branch.
                        if (intLocaionConfig == 1 && CustomerInventory.getCustomerInventorySaved()) {
                            queryString = orderTypeHandler.getRouteSalesSql();
                            if (queryString != null && !queryString.equals("")) {
                                queryString += " UNION ";
                            }

                            queryString += orderTypeHandler.getUninvoicedRouteSql();
                        } else {
                            if (intLocaionConfig == 1) {
                                queryString= orderTypeHandler.getSalesQuantitySql();
                            }
                        }
                    }
                }
            }

            // Joins the suggestions to the catalogue; with setting 0 the query is the catalogue
            // alone. Under UNION every part has to return as many columns as the catalogue SELECT.
            if(queryString != null && !queryString.equals(""))
            {
                queryString += " UNION ";
            }

            // The catalogue part, shaped by the customer's authorised list, pricing key and
            // exclusion keys.
            queryString += buildProductSalesItemSql();
            if(queryString != null && !queryString.equals(""))
            {
                // ORDER BY goes last, so it sorts the whole union rather than one part.
                queryString += " " + DbCommon.getOrderBy(_context);

                // No bind arguments are passed, because every value is already in the SQL text.
                cursor = mainApp.database.rawQuery(queryString, null);
            }


        } catch (Exception e) {
            // Errors are logged and null is returned, so callers have to check the cursor.
            FileLogger.logException("createInvoiceFromSuggestSales", e, InvoiceWriter.class.getSimpleName());
        }

        return cursor;
    }

    /**
     * Returns a cursor over the presold invoice SQL from SalesSqlBuilder. Returns null when that
     * SQL is empty or an error is logged.
     */
    public  Cursor createPresoldOrderCursor(){
        Cursor cursor =null;
        String sql="";
        try {
            SalesSqlBuilder salesSqlBuilder = new SalesSqlBuilder(_context);
            sql = salesSqlBuilder.getPresoldInvoiceSql();
            // Only a non-empty SQL string is run.
            if (sql!=null &&sql.length()>0) {
                cursor = mainApp.database.rawQuery(sql, null);
            }
            setIgnoredFlag(true);
            setIgnoredByte((byte)2);
        }catch (Exception e) {
            FileLogger.logException("createInvoicePresoldOrder", e, InvoiceWriter.class.getSimpleName());
        }
        return cursor;

    }

    /**
     * Builds the catalogue SELECT: every active base-unit item of type 1 or 2 not already on the
     * customer's route book, with zeroed quantity columns for the order screen to fill. Four
     * branches cover an authorised item list or none, crossed with a pricing key or none. With no
     * authorised list, exclusion keys add a further filter. Returns the SQL, or whatever was built
     * before an error.
     */
    public final String buildProductSalesItemSql() {

        String sqlQuery = "";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        try{
            // Customer settings are read once. A list key or pricing key of 0 means none.
            int authorizedItemListKey = CustomerData.getAuthorizedItemListKey();
            int pricingKey = CustomerData.getCustomerPricingKey();
            byte customerPriceLevel = CustomerData.getCustomerPriceLevel();
            // A comma-separated list inserted as it stands into an IN clause: "4,7" gives
            // ExclusionKey IN (4,7). An empty string skips the exclusion filter.
            String promoExclusionItems = CustomerData.getExclusionKeys();

            String pricingField;

            // Level 0 prices from DefaultDebitPrice. Level n prices from the matching column, so
            // level 3 gives P.PriceLevel3.
            if (customerPriceLevel == 0)
                pricingField = "P.DefaultDebitPrice";
            else
                pricingField = "P.PriceLevel" + customerPriceLevel;

            // No authorised list, so the candidates are the whole active product table.
            if (authorizedItemListKey == 0)
            {
                // No exclusion keys for this customer.
                if ("".equals(promoExclusionItems))
                {
                    // With a pricing key the query LEFT JOINs RtPricingDetail, so items without a
                    // detail row still appear.
                    if (pricingKey != 0)
                    {

                        params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDayNumber()));
                        params.put("\\?PricingField", AppUtils.nullToEmpty(pricingField));
                        params.put("\\?MAXCategoryID", String.valueOf(AppStartup.getSessionCounter()));
                        params.put("\\?PricingKey", String.valueOf(pricingKey));
                        params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));

                        // ItemPrice and OriginalPrice take the first non-null of the detail price,
                        // the customer's level column and the default price. For example, no
                        // detail row and a null PriceLevel3 fall back to DefaultDebitPrice. The
                        // BuildToQtyDay alias carries the route day number, giving BuildToQtyDay3
                        // on day 3. Items already in RtCurrentRouteBookInf for the customer are
                        // left out.
                        sqlQuery = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.Volume, " +
                                "P.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                                "P.CategoryCode1, P.CategoryCode2,  P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, " +
                                "P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                                "CAST(0 AS FLOAT) AS ItemQuantity, " +
                                "CAST(0 AS FLOAT) AS SuggestedOrder, " +
                                "CAST(0 AS FLOAT) AS AlternativeQty, " +
                                "COALESCE(PD.DebitPrice," + AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS ItemPrice, " +
                                "COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, " +
                                "P.UseAlternativeUOM, " +
                                "P.ChangeLimit, " +
                                "COALESCE(PD.DebitPrice," + AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS OriginalPrice, " +
                                "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                                "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                                "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                                "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                                "P.Weight AS ItemWeight, " +
                                "P.UseFixedConversion, " +
                                "CAST(0 AS FLOAT) AS ItemExciseTax, " +
                                "CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                                "0 AS PriceChgIndicator, " +
                                "CAST(0 AS FLOAT) AS Inventory, " +
                                "CAST(0 AS FLOAT) AS OrderPoint, " +
                                AppStartup.getSessionCounter() + " AS RBCategoryID, " +
                                "0 AS IsFreeGood, " +
                                "CAST(0 AS FLOAT) AS BuildToQtyDay" + RouteSession.getRouteDayNumber() + " , " +
                                "CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                                " CAST(0 AS FLOAT) AS BaseUnitQty, " +
                                " CAST(0 AS FLOAT) AS ExtendedAmount, " +
                                " CAST(0 AS FLOAT) AS NetAmount, " +
                                " 0 AS IsChanged, " +
                                " 0 AS IsPromoEnabled, " +
                                "COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                                "P.HierarchyCode  AS HierarchyCode , " +
                                "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                                "P.TaxID1 AS TaxID1, " +
                                "P.MRP AS MRP, '' AS IsB2BProduct " +
                                "FROM RtProduct AS P " +
                                "LEFT OUTER JOIN RtPricingDetail AS PD ON P.ItemNumber = PD.ItemNumber " +
                                "AND PD.PricingKey = " + pricingKey + " " +
                                "WHERE P.IsActive = 1 " +
                                "AND P.MobileStatus = 1  " +
                                "AND  P.IsBUOM = 1 " +
                                "AND (P.ItemTypeCode = 1 " +
                                "OR P.ItemTypeCode = 2) " +
                                "AND (P.ItemNumber NOT IN(SELECT ItemNumber " +
                                "FROM RtCurrentRouteBookInf " +
                                "WHERE CustomerID = " + CustomerData.getCustomerId() + "))";
                    } else
                    {
                        // No pricing key. Prices come from the level column or the default price,
                        // and the deposit comes from DefaultDepositPrice or 0.
                        sqlQuery ="SELECT CAST(1 AS Tinyint) AS TransactionType, P.Volume, " +
                                "P.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                                "P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, " +
                                " P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                                "CAST(0 AS FLOAT) AS ItemQuantity, " +
                                "CAST(0 AS FLOAT) AS SuggestedOrder, " +
                                "CAST(0 AS FLOAT) AS AlternativeQty, " +
                                "COALESCE(" + AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS ItemPrice, " +
                                "COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, " +
                                "P.UseAlternativeUOM, " +
                                "P.ChangeLimit, " +
                                "COALESCE(" + AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS OriginalPrice, " +
                                "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                                "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                                "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                                "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                                "P.Weight AS ItemWeight, " +
                                "P.UseFixedConversion, " +
                                "CAST(0 AS FLOAT) AS ItemExciseTax, " +
                                "CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                                "0 AS PriceChgIndicator, " +
                                "CAST(0 AS FLOAT) AS Inventory, " +
                                "CAST(0 AS FLOAT) AS OrderPoint," +
                                AppStartup.getSessionCounter() + " AS RBCategoryID, " +
                                "0 AS IsFreeGood, " +
                                "CAST(0 AS FLOAT) AS BuildToQtyDay" + RouteSession.getRouteDayNumber() + ", " +
                                "CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                                " CAST(0 AS FLOAT) AS BaseUnitQty, " +
                                " CAST(0 AS FLOAT) AS ExtendedAmount, " +
                                " CAST(0 AS FLOAT) AS NetAmount, " +
                                " 0 AS IsChanged, " +
                                " 0 AS IsPromoEnabled, " +
                                "COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                                "P.HierarchyCode AS HierarchyCode , " +
                                "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                                "P.TaxID1 AS TaxID1, " +
                                "P.MRP AS MRP, '' AS IsB2BProduct " +
                                " FROM RTPRODUCT AS P " +
                                " WHERE P.IsActive = 1 " +
                                "AND P.MobileStatus = 1  " +
                                "AND P.IsBUOM = 1 " +
                                "AND (P.ITEMTYPECODE = 1 " +
                                "OR P.ITEMTYPECODE = 2) " +
                                "AND (P.ItemNumber NOT IN(SELECT ItemNumber " +
                                "FROM RtCurrentRouteBookInf " +
                                "WHERE CustomerID = " + CustomerData.getCustomerId() + "))";
                    }
                }
                else
                    {
                        // Exclusion keys are set, so items in RtExclusionItem under those keys are
                        // dropped.
                        if (pricingKey != 0)
                        {
                            params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDayNumber()));
                            params.put("\\?PricingField", AppUtils.nullToEmpty(pricingField));
                            params.put("\\?MAXCategoryID", String.valueOf(AppStartup.getSessionCounter()));
                            params.put("\\?PricingKey", String.valueOf(pricingKey));
                            params.put("\\?ExclusionKey", promoExclusionItems);
                            params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));

                            // Same as the pricing-key branch above, plus the exclusion subquery.
                            // This SELECT has no MobileStatus condition.
                            sqlQuery = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.Volume, " +
                                    "P.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                                    "P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, " +
                                    "P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost," +
                                    "CAST(0 AS FLOAT) AS ItemQuantity," +
                                    "CAST(0 AS FLOAT) AS SuggestedOrder, " +
                                    "CAST(0 AS FLOAT) AS AlternativeQty, " +
                                    "COALESCE(PD.DebitPrice,"+ AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS ItemPrice, " +
                                    "COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, " +
                                    "P.UseAlternativeUOM, " +
                                    "P.ChangeLimit, " +
                                    "COALESCE(PD.DebitPrice,"+ AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS OriginalPrice, " +
                                    "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                                    "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                                    "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                                    "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                    "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                                    "P.Weight AS ItemWeight, " +
                                    "P.UseFixedConversion, " +
                                    "CAST(0 AS FLOAT) AS ItemExciseTax, " +
                                    "CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                                    "0 AS PriceChgIndicator," +
                                    "CAST(0 AS FLOAT) AS Inventory," +
                                    "CAST(0 AS FLOAT) AS OrderPoint, " +
                                    AppStartup.getSessionCounter() + " AS RBCategoryID, " +
                                    "0 AS IsFreeGood," +
                                    "CAST(0 AS FLOAT) AS BuildToQtyDay" + RouteSession.getRouteDayNumber() + " , " +
                                    "CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                                    " CAST(0 AS FLOAT) AS BaseUnitQty, " +
                                    " CAST(0 AS FLOAT) AS ExtendedAmount, " +
                                    " CAST(0 AS FLOAT) AS NetAmount, " +
                                    " 0 AS IsChanged, " +
                                    " 0 AS IsPromoEnabled, " +
                                    "COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                                    "P.HierarchyCode  AS HierarchyCode , " +
                                    "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                                    "P.TaxID1 AS TaxID1, " +
                                    "P.MRP AS MRP, '' AS IsB2BProduct " +
                                    " FROM RtProduct AS P " +
                                    "LEFT JOIN RtPricingDetail AS PD  ON P.ItemNumber = PD.ItemNumber " +
                                    "AND PD.PricingKey = "+ pricingKey + " " +
                                    "WHERE P.IsActive = 1 " +
                                    "AND P.IsBUOM = 1 " +
                                    "AND (P.ItemTypeCode = 1 " +
                                    "OR P.ItemTypeCode = 2) " +
                                    "AND (P.ItemNumber NOT IN(SELECT ItemNumber " +
                                    "FROM RtExclusionItem " +
                                    "WHERE  ExclusionKey IN ("+ promoExclusionItems + ")))"+
                                    " AND (P.ItemNumber NOT IN(SELECT ItemNumber " +
                                    "FROM RtCurrentRouteBookInf " +
                                    "WHERE CustomerID = " + CustomerData.getCustomerId() + "))";
                        }
                        else
                        {
                            params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDayNumber()));
                            params.put("\\?PricingField", AppUtils.nullToEmpty(pricingField));
                            params.put("\\?MAXCategoryID", String.valueOf(AppStartup.getSessionCounter()));
                            params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                            params.put("\\?ExclusionKey", promoExclusionItems);

                            // No pricing key, with exclusion keys set. This SELECT also has no
                            // MobileStatus condition.
                            sqlQuery ="SELECT CAST(1 AS Tinyint) AS TransactionType, P.Volume, " +
                                    "P.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                                    "P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, " +
                                    "P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost," +
                                    "CAST(0 AS FLOAT) AS ItemQuantity," +
                                    "CAST(0 AS FLOAT) AS SuggestedOrder, " +
                                    "CAST(0 AS FLOAT) AS AlternativeQty, " +
                                    "COALESCE("+ AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS ItemPrice," +
                                    "COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, " +
                                    "P.UseAlternativeUOM, " +
                                    "P.ChangeLimit, " +
                                    "COALESCE("+ AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS OriginalPrice, " +
                                    "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                                    "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                                    "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                                    "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                    "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                                    "P.Weight AS ItemWeight," +
                                    "P.UseFixedConversion, " +
                                    "CAST(0 AS FLOAT) AS ItemExciseTax, " +
                                    "CAST(0 AS FLOAT) AS ItemTotalPromotion," +
                                    "0 AS PriceChgIndicator," +
                                    "CAST(0 AS FLOAT) AS Inventory," +
                                    "CAST(0 AS FLOAT) AS OrderPoint," +
                                    AppStartup.getSessionCounter() + " AS RBCategoryID, " +
                                    "0 AS IsFreeGood,"+
                                    "CAST(0 AS FLOAT) AS BuildToQtyDay" + RouteSession.getRouteDayNumber() + " , " +
                                    "CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                                    " CAST(0 AS FLOAT) AS BaseUnitQty, " +
                                    " CAST(0 AS FLOAT) AS ExtendedAmount, " +
                                    " CAST(0 AS FLOAT) AS NetAmount, " +
                                    " 0 AS IsChanged, " +
                                    " 0 AS IsPromoEnabled, " +
                                    "COALESCE(P.SequenceNumber, 0) AS SequenceNumber, "+
                                    "P.HierarchyCode AS HierarchyCode, " +
                                    "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                                    "P.TaxID1 AS TaxID1, " +
                                    "P.MRP AS MRP, '' AS IsB2BProduct" +
                                    " FROM RtProduct AS P" +
                                    " WHERE P.IsActive = 1 " +
                                    "AND P.IsBUOM = 1 " +
                                    "AND (P.ItemTypeCode = 1 " +
                                    "OR P.ItemTypeCode = 2) " +
                                    "AND (P.ItemNumber NOT IN (SELECT ItemNumber " +
                                    "FROM RtExclusionItem " +
                                    "WHERE ExclusionKey IN (" + promoExclusionItems + ")))" +
                                    " AND (P.ItemNumber NOT IN(SELECT ItemNumber " +
                                    "FROM RtCurrentRouteBookInf " +
                                    "WHERE CustomerID = " + CustomerData.getCustomerId() + "))";
                            }
                        }
            } else
                {

                // An authorised list is set, and the INNER JOIN with RtAuthorizedItemDetail keeps
                // only items on that list.
                if (pricingKey != 0)
                {

                    params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDayNumber()));
                    params.put("\\?PricingField", AppUtils.nullToEmpty(pricingField));
                    params.put("\\?MAXCategoryID", String.valueOf(AppStartup.getSessionCounter()));
                    params.put("\\?PricingKey", String.valueOf(pricingKey));
                    params.put("\\?AuthorizedItemListKey", String.valueOf(authorizedItemListKey));
                    params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));

                    // The authorised-list join follows the pricing LEFT JOIN, and the list key is
                    // tested in the WHERE clause.
                    sqlQuery = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.Volume, " +
                            "P.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                            "P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, " +
                            "P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost," +
                            "CAST(0 AS FLOAT) AS ItemQuantity," +
                            "CAST(0 AS FLOAT) AS SuggestedOrder, " +
                            "CAST(0 AS FLOAT) AS AlternativeQty, " +
                            "COALESCE(PD.DebitPrice," + AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS ItemPrice, " +
                            "COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, " +
                            "P.UseAlternativeUOM, " +
                            "P.ChangeLimit, " +
                            "COALESCE(PD.DebitPrice," + AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS OriginalPrice, " +
                            "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                            "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                            "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                            "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                            "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                            "P.Weight AS ItemWeight, " +
                            "P.UseFixedConversion, " +
                            "CAST(0 AS FLOAT) AS ItemExciseTax, " +
                            "CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                            "0 AS PriceChgIndicator," +
                            "CAST(0 AS FLOAT) AS Inventory," +
                            "CAST(0 AS FLOAT) AS OrderPoint, " +
                            AppStartup.getSessionCounter() + " AS RBCategoryID, " +
                            "0 AS IsFreeGood," +
                            "CAST(0 AS FLOAT) AS BuildToQtyDay" + RouteSession.getRouteDayNumber() + " , " +
                            "CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                            " CAST(0 AS FLOAT) AS BaseUnitQty, " +
                            " CAST(0 AS FLOAT) AS ExtendedAmount, " +
                            " CAST(0 AS FLOAT) AS NetAmount, " +
                            " 0 AS IsChanged, " +
                            " 0 AS IsPromoEnabled, " +
                            "COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                            "P.HierarchyCode  AS HierarchyCode , " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            "P.TaxID1 AS TaxID1, " +
                            "P.MRP AS MRP, '' AS IsB2BProduct " +
                            " FROM RtProduct AS P " +
                            "LEFT JOIN RtPricingDetail AS PD  ON P.ItemNumber = PD.ItemNumber " +
                            "AND PD.PricingKey = " + pricingKey + " " +
                            " INNER JOIN RtAuthorizedItemDetail AS AI ON P.ItemNumber = AI.ItemNumber" +
                            " WHERE AuthorizedItemListKey = "+ authorizedItemListKey +" "+
                            "AND P.IsActive = 1 " +
                            "AND P.MobileStatus = 1  " +
                            "AND P.IsBUOM = 1 " +
                            "AND (P.ItemTypeCode = 1 " +
                            "OR P.ItemTypeCode = 2) " +
                            "AND (P.ItemNumber NOT IN(SELECT ItemNumber " +
                            "FROM RtCurrentRouteBookInf " +
                            "WHERE CustomerID = " + CustomerData.getCustomerId() + "))";
                }
                else
                {
                    params.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDayNumber()));
                    params.put("\\?PricingField", AppUtils.nullToEmpty(pricingField));
                    params.put("\\?MAXCategoryID", String.valueOf(AppStartup.getSessionCounter()));
                    params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                    params.put("\\?AuthorizedItemListKey", String.valueOf(authorizedItemListKey));

                    // Here the authorised list drives the FROM clause and supplies the item number
                    // column.
                    sqlQuery = "SELECT CAST(1 AS Tinyint) AS TransactionType, P.Volume, " +
                            "AI.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                            "P.CategoryCode1, P.CategoryCode2, P.CategoryCode3, P.CategoryCode4, P.CategoryCode5, P.CategoryCode6, P.CategoryCode7, P.CategoryCode8,  P.CategoryCode9, " +
                            "P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost," +
                            "CAST(0 AS FLOAT) AS ItemQuantity," +
                            "CAST(0 AS FLOAT) AS SuggestedOrder, " +
                            "CAST(0 AS FLOAT) AS AlternativeQty, " +
                            "COALESCE(" + AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS ItemPrice, " +
                            "COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, " +
                            "P.UseAlternativeUOM, " +
                            "P.ChangeLimit, " +
                            "COALESCE(" + AppUtils.nullToEmpty(pricingField) + ",P.DefaultDebitPrice) AS OriginalPrice, " +
                            "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                            "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                            "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                            "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                            "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                            "P.Weight AS ItemWeight, " +
                            "P.UseFixedConversion, " +
                            "CAST(0 AS FLOAT) AS ItemExciseTax, " +
                            "CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                            "0 AS PriceChgIndicator," +
                            "CAST(0 AS FLOAT) AS Inventory," +
                            "CAST(0 AS FLOAT) AS OrderPoint," +
                            AppStartup.getSessionCounter() + " AS RBCategoryID, " +
                            "0 AS IsFreeGood," +
                            "CAST(0 AS FLOAT) AS BuildToQtyDay" + RouteSession.getRouteDayNumber() + " , " +
                            "CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                            " CAST(0 AS FLOAT) AS BaseUnitQty, " +
                            " CAST(0 AS FLOAT) AS ExtendedAmount, " +
                            " CAST(0 AS FLOAT) AS NetAmount, " +
                            " 0 AS IsChanged, " +
                            " 0 AS IsPromoEnabled, " +
                            "COALESCE(P.SequenceNumber, 0) AS SequenceNumber, " +
                            "P.HierarchyCode AS HierarchyCode , " +
                            "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                            "P.TaxID1 AS TaxID1, " +
                            "P.MRP AS MRP, '' AS IsB2BProduct " +
                            " FROM RtAuthorizedItemDetail AS AI " +
                            "INNER JOIN RtProduct AS P ON AI.ItemNumber = P.ItemNumber " +
                            " WHERE P.IsActive = 1 " +
                            "AND P.MobileStatus = 1 " +
                            "AND P.IsBUOM = 1 " +
                            "AND (P.ItemTypeCode = 1 " +
                            "OR P.ItemTypeCode = 2) " +
                            "AND (AI.AuthorizedItemListKey = " + authorizedItemListKey + ")" +
                            " AND (P.ItemNumber NOT IN(SELECT ItemNumber " +
                            "FROM RtCurrentRouteBookInf " +
                            "WHERE CustomerID = " + CustomerData.getCustomerId() + "))";
                }
            }

            // The condition reduces to lock mode 1 and either a blank footer text or the
            // customer's division filter flag set to 1. The named DivisionFilter fragment, filled
            // with the credit-control division ID, is then appended to the end of the chosen
            // query.
            if ((LocationConfig.getLockMode() == 1) && ((!(LocationConfig.getFooterText().trim().equals("")) && (CustomerData.getDivisionFilterFlag() == 1)) || (LocationConfig.getFooterText().trim().equals(""))))
            {
                params.clear();
                params.put("\\?DivisionID",  String.valueOf(CreditControl.getDivisionId()));

                sqlQuery = sqlQuery + " " + mainApp.database.formatNamedSql("clsOrderTransaction_DivisionFilter", params);
            }
        }
        catch (Exception e)
        {
            // On error the partly built SQL is returned, and it may be empty.
            FileLogger.logException("getProductSalesItemList", e, getClass().getSimpleName());
        }
        finally
        {
            // The map is emptied in the finally block whether or not an error occurred.
            params.clear();
        }
        return sqlQuery;

    }

    /**
     * Recomputes every invoice total from the shared lines, in a fixed order. Line totals come
     * first, then the blank-code type 5 and type 6 promotions, then the ONI and DT condition
     * discounts. Optional line taxes follow, then the cascade tax and the LP discount, and last
     * the net amount and summary buckets. Errors are logged and leave the totals as far as they
     * got.
     */
    public void setHeaderProperties(){

        double productTot;
        double dblReturnsTot;
        double dblDamagesTot;
        int countList = 0;
        int countListDstry = 0;
        int countLinedetail=0;
        try{

            // Every total starts again from zero, so calling this again after editing lines does
            // not double count.
            taxAmount =0;
            netSales=0;
            invoiceValue=0;
            InvoiceWriter.returnValue=0;
            damagedValue=0;
            subtotal=0;
            returnSubtotal =0;
            basketPromotion =0;
            netAmount=0;
            lineCount=0;
            discountAccumulator = 0;
            lineItemCount=0;
            // Refilled below with the lines that promotions may be spread over.
            saleItems.clear();



            productTot = 0;
            dblReturnsTot = 0;
            dblDamagesTot = 0;
            // Sales total, free goods excluded
            for (OrderLines.OrderLine item : InvoiceSales.mainOrderList) {

                // Only paid lines with a positive quantity count; free goods and zero-quantity
                // lines stay out of the totals and out of saleItems.
                if (item.getQuantity() > 0 && item.getFreeGood()==0 ) {
                    countLinedetail++;
                    productTot = productTot +  item.getQuantity();
                    // invoiceValue sums each line's base amount, not quantity × price.
                    invoiceValue = invoiceValue + (item.getBaseAmount());
                    // Zeroed here because distributePromotion adds to this value instead of
                    // replacing it.
                    item.setAllocatedPromotion(0);
                    saleItems.add(item);

                }

            }

            //Issue Total for Returns and Damages

            for (OrderLines.OrderLine item : ReturnsDamages.returnsItems) {

                // The returns list holds returns (type "2") and damages (type "3"). A paid line of
                // any other type still goes into saleItems but into neither total.
                if (item.getQuantity() > 0 && item.getFreeGood()==0) {
                    if (item.getTransactionType().equals(String.valueOf(2))) {
                        dblReturnsTot =  dblReturnsTot + item.getQuantity();
                        returnValue = returnValue + (item.getBaseAmount() );
                        countList = countList + 1;
                    }
                    else if(item.getTransactionType().equals(String.valueOf(3))){
                        dblDamagesTot =  dblDamagesTot + item.getQuantity();
                        damagedValue = damagedValue + (item.getBaseAmount() );
                        countListDstry = countListDstry + 1;
                    }
                    // Return and damage lines are reset too, since distributePromotion gives them
                    // shares as well.
                    item.setAllocatedPromotion(0);
                    saleItems.add(item);
                }
            }

            // Example: 5 sale lines, 1 return and 1 damage line give 3.
            lineItemCount=countLinedetail-countList-countListDstry;
            // Example: 10 units sold, 2 returned and 1 damaged give 7.
            netSales = productTot  - dblReturnsTot - dblDamagesTot;


            for (OrderTransaction.OrderLine pItem : promotionLines) {
                // A null promo code becomes empty, so the blank-code checks below and the
                // equalsIgnoreCase calls in computeConditionDiscount do not throw.
                if(pItem.getPromoCode() == null)
                {
                    pItem.setPromoCode("");
                }

                // First pass: type 5 promotions with a blank code add their value straight into
                // subtotal or returnSubtotal.
                if (("".equals(pItem.getPromoCode())) && (pItem.getPromotionTypeCode() == 5)) {

                    if (pItem.getTransactionType() == 1)
                    {
                        // sales only
                        subtotal = subtotal + pItem.getLineValue();
                        if (AppConfig.taxPercentage > 0) {
                            // This is the tax inside a tax-inclusive value: at 10 percent, 110
                            // adds 10 to the accumulator.
                            discountAccumulator = discountAccumulator + (pItem.getLineValue() * (1 - (100 / (((double)1) * AppConfig.taxPercentage + 100))));
                        }
                    }

                    if ((pItem.getTransactionType() == 2) || (pItem.getTransactionType() == 3)) {


                        // Returns and damages share one subtotal.
                        returnSubtotal=  returnSubtotal + pItem.getLineValue();
                        if (AppConfig.taxPercentage > 0) {
                            discountAccumulator = discountAccumulator + (pItem.getLineValue() * (1 - (100 / (((double)1) * AppConfig.taxPercentage + 100))));
                        }

                    }

                    // Each value is spread over saleItems right after it is counted.
                    distributePromotion(saleItems, pItem);
                }

            }

            // Setting 4 rounds both subtotals to 2 decimals before the percentage promotions add
            // to them.
            if (LocationConfig.getFlag527() == 4)
            {
                subtotal = AppUtils.roundDecimal(subtotal, 2);
                returnSubtotal = AppUtils.roundDecimal(returnSubtotal, 2);
            }

            for (OrderTransaction.OrderLine pItem : promotionLines) {

                if(pItem.getPromoCode() == null)
                {
                    pItem.setPromoCode("");
                }

                // Second pass: type 6 promotions with a blank code, whose line value is a
                // percentage.
                if (("".equals(pItem.getPromoCode())) && (pItem.getPromotionTypeCode() == 6)) {
                    double promoAmount;
                    double baseAmount;
                    if (pItem.getTransactionType() == 1)
                    {
                        // For type 6 the line value is the percentage, so 4 means 4 percent.
                        double percentage = pItem.getLineValue();
                        // computeVolumeDiscount returns the discountable-amount sum when the
                        // line's apply flag is 1, else 0. With 0, the percentage applies to the
                        // whole invoiceValue.
                        baseAmount = computeVolumeDiscount( pItem);
                        if (!(baseAmount > 0)){
                            baseAmount = invoiceValue;
                        }
                        // Example: a base of 500 at 4 percent gives 20.
                        promoAmount = (baseAmount * percentage) / 100;

                        // The first plan with the same plan number passes the amount through
                        // AppUtils.calculateAmount with its calculation type, code and slab.
                        // Without a matching plan, the raw amount stands.
                        for (PromotionPlan pPlan : CustPromotionList.promotionPlans){
                            if ((pItem.getPlanNumber() == pPlan.getPlanNumber()))
                            {

                                promoAmount = AppUtils.calculateAmount(_context,
                                        2,
                                        1, pPlan.getCalcType(),
                                        promoAmount, pItem.getPlanNumber(),
                                        pPlan.getCalcCode(),
                                        pItem.getPromotionTypeCode(),
                                        pItem.getQuotaCode(), "",
                                        pItem.getLineRef(), 0, "",
                                        0,
                                        pPlan.getSlabNumber(),
                                        pPlan.getSlabLevel());

                                mainApp.appVersion = mainApp.appVersion + mainApp.region;
                                if (!(mainApp.mode.contains(mainApp.lastSearch)))
                                    mainApp.mode = mainApp.mode + mainApp.lastSearch;
                                break;
                            }

                        }

                        // Tax is added on top: 20 at 15 percent becomes 23, and 3 goes into
                        // discountAccumulator.
                        if (AppConfig.taxPercentage > 0) {
                            double taxShare = (AppConfig.taxPercentage * promoAmount) / 100;
                            promoAmount = promoAmount + taxShare;
                            discountAccumulator = discountAccumulator + taxShare;
                        }
                        // The promotion line keeps the taxed amount, and the same amount is added
                        // to subtotal.
                        pItem.setDiscountAmount(promoAmount);
                        subtotal = subtotal + promoAmount;
                    }

                    // Return and damage promotions fall back to returnValue plus damagedValue as
                    // their base, and they add to returnSubtotal.
                    if ((pItem.getTransactionType() == 2) || (pItem.getTransactionType() == 3)) {
                        double percentage = pItem.getLineValue();
                        baseAmount = computeVolumeDiscount( pItem);
                        if (!(baseAmount > 0)) {
                            baseAmount = returnValue + damagedValue;
                        }
                        promoAmount = (baseAmount * percentage) / 100;


                        for (PromotionPlan pPlan : CustPromotionList.promotionPlans){
                            if ((pItem.getPlanNumber() == pPlan.getPlanNumber()))
                            {

                                promoAmount = AppUtils.calculateAmount(_context,
                                        2,
                                        2, pPlan.getCalcType(),
                                        promoAmount, pItem.getPlanNumber(),
                                        pPlan.getCalcCode(),
                                        pItem.getPromotionTypeCode(),
                                        pItem.getQuotaCode(), "",
                                        pItem.getLineRef(), 0, "",
                                        0,
                                        pPlan.getSlabNumber(),
                                        pPlan.getSlabLevel());
                                mainApp.appVersion = mainApp.appVersion + mainApp.region;
                                if (!(mainApp.mode.contains(mainApp.lastSearch)))
                                    mainApp.mode = mainApp.mode + mainApp.lastSearch;
                                break;
                            }

                        }

                        if (AppConfig.taxPercentage > 0) {
                            double taxShare = (AppConfig.taxPercentage * promoAmount) / 100;
                            promoAmount = promoAmount + taxShare;
                            discountAccumulator = discountAccumulator + taxShare;
                        }
                        pItem.setDiscountAmount(promoAmount);
                        returnSubtotal =   returnSubtotal + promoAmount;

                    }

                    distributePromotion(saleItems, pItem);
                }
            }

            // Example: a subtotal of 30 and a returnSubtotal of 5 give 25.
            basketPromotion = subtotal - returnSubtotal;

            // ONI is computed first. Its result, sales minus returns for that code, is added to
            // the basket.
            basketPromotion = basketPromotion + computeConditionDiscount("ONI",basketPromotion);


            // DT runs second, so it receives the basket with ONI already included.
            basketPromotion = basketPromotion + computeConditionDiscount("DT",basketPromotion);



            // When the pricing flag is 1 and the customer is taxable, line taxes are added into
            // the three values only after the passes above. The ONI and DT bases therefore used
            // untaxed values, while the LP step below sees taxed ones.
            if ((RouteSettings.getPricingFlag()==1) && (CustomerData.getTaxable() == 1)) {
                if (LocationConfig.getScaleFactor() >0) {
                    // Example: a basket of 25 and a scale factor of 10 give 2.5.
                    promotionAmount = (basketPromotion * (double) LocationConfig.getScaleFactor()) / 100;
                }

                TaxCalculator2 tcIv= new TaxCalculator2(_context);
                // Tax is requested once for each transaction type: 1 sales, 2 returns, 3 damages.
                double salesTax = tcIv.calculateTax(2, 1);
                double returnsTax = tcIv.calculateTax(2, 2);
                double damagesTax = tcIv.calculateTax(2, 3);

                // The same 2-decimal rounding setting as the subtotals.
                if(LocationConfig.getFlag527() == 4){
                    salesTax = AppUtils.roundDecimal(salesTax, 2);
                    returnsTax = AppUtils.roundDecimal(returnsTax, 2);
                    damagesTax = AppUtils.roundDecimal(damagesTax, 2);
                }

                // From here on the three values include line tax, and that is how the header
                // stores them.
                invoiceValue=invoiceValue+salesTax;
                returnValue=returnValue+returnsTax;
                damagedValue=damagedValue + damagesTax;
            }

            // Get Tax Amount
            TaxCalculator invTax = new TaxCalculator(_context);
            // Tax base is sales plus discountBase minus returns, damages and the basket promotion.
            // For example, 1000 − 100 − 50 − 25 gives 825.
            taxAmount = invTax.calculateCascadeTax(invoiceValue+ discountBase - (returnValue +damagedValue + basketPromotion));

            /*Get Discounts & add to the basket promotion*/
            basketPromotion = basketPromotion + computeConditionDiscount("LP", basketPromotion);


            // Continuing the example with an LP of 5 and a tax of 82.5: 1000 − 100 − 50 − 30 +
            // 82.5 = 902.5.
            netAmount = invoiceValue + discountBase - returnValue-damagedValue - basketPromotion + taxAmount;
            // promotionAmount is taken off only under the pricing and taxable condition that set
            // it, with a positive scale factor and a nonzero amount.
            if ((RouteSettings.getPricingFlag()==1) && (CustomerData.getTaxable() == 1)
                        && ((LocationConfig.getScaleFactor() > 0) && (getPromotionAmount() != 0)))  {
                    netAmount = netAmount - getPromotionAmount();
            }

            // Cash rounding runs before the decimal rounding below, so the decimal rounding
            // applies to the cash-rounded value.
            if(LocationConfig.getRoundCash() >0){
                netAmount = AppUtils.roundUpToNearest50(netAmount);
            }
            // The net amount is kept to the route's decimals, so the summary, the saved rows and
            // the reports show one figure.
            netAmount = AppUtils.roundDecimal(netAmount, AppStartup.getDecimalPlaces());

            // Refreshes the summary buckets on the application object from the promotions just
            // priced.
            setPromotionDiscountInBasket();


        }catch(Exception e){
            // Totals computed before the failure stay in the static fields.
            FileLogger.logException("setHeaderProperties", e, InvoiceWriter.class.getSimpleName());
        }
    }

    /**
     * Recomputes the LP, ONI and DT summary buckets in mainApp.totalAmount, mainApp.discount and
     * mainApp.taxRate from the sale-side promotion lines. A line is valued once for each plan with
     * the same plan number, and that plan's promo code picks the bucket. Other codes fill no
     * bucket.
     */
    public final void setPromotionDiscountInBasket(){
        try {
            // Zeroed first, so repeated calls do not add up.
            mainApp.totalAmount = 0;
            mainApp.discount = 0;
            mainApp.taxRate = 0;

            double tAmount = 0;
            for (OrderTransaction.OrderLine pItem : promotionLines) {

                // Nested loop: a line whose plan number appears on two plans is counted once per
                // plan.
                for (PromotionPlan pPlan : CustPromotionList.promotionPlans) {

                    // Only sale lines, transaction type 1, count.
                    if ((pItem.getPlanNumber() == pPlan.getPlanNumber()) &&
                            (pItem.getTransactionType() == 1)  ) {
                        double valueAmount;
                        double quantityAmount;
                        // Types 5 and 6 are valued by line value. With the promotion tax flag set,
                        // tax is added at the line's limit percent, or at
                        // TaxCalculator.lastTaxPercentage when the printer-lines setting is 1.
                        // Example: 20 at 15 percent gives 23.
                        if ((pItem.getPromotionTypeCode() == 5) || (pItem.getPromotionTypeCode() == 6)) {

                            if (LocationConfig.getPromotionTaxFlag() != 1) {
                                valueAmount = pItem.getLineValue();
                            } else if (LocationConfig.getPrinterLines() != 1) {
                                valueAmount = pItem.getLineValue() + (pItem.getLineValue() * pItem.getLineLimit()) / 100;
                            } else {
                                valueAmount = pItem.getLineValue() + (pItem.getLineValue() * TaxCalculator.lastTaxPercentage) / 100;
                            }
                            quantityAmount = 0.00D;

                        } else if ((pItem.getPromotionTypeCode() == 1) || (pItem.getPromotionTypeCode() == 2) || (pItem.getPromotionTypeCode() == 3)) {

                            // Types 1 to 3 are valued as line value times promotion quantity, so
                            // 2.5 × 4 = 10. The tax rule is the same, and 10 at 10 percent gives
                            // 11.
                            quantityAmount = pItem.getLineValue() * pItem.getPromotionQuantity();
                            if (LocationConfig.getPromotionTaxFlag() == 1) {
                                quantityAmount += ((LocationConfig.getPrinterLines() == 1 ? TaxCalculator.lastTaxPercentage : pItem.getLineLimit()) * quantityAmount) / 100;
                            }
                            valueAmount = 0.00D;

                        } else {
                            // Any other type adds nothing.
                            valueAmount = 0.00D;
                            quantityAmount = 0.00D;
                        }

                        // tAmount is this line's value alone, and it goes into one bucket below.
                        tAmount = valueAmount + quantityAmount;

                        // Promo codes compare ignoring case, and a null plan code matches no
                        // bucket.
                        if ((pPlan.getPromoCode() != null)&& (pPlan.getPromoCode().equalsIgnoreCase("LP"))) {
                            mainApp.totalAmount = mainApp.totalAmount + tAmount;
                        } else if ((pPlan.getPromoCode() != null) && (pPlan.getPromoCode().equalsIgnoreCase("ONI"))) {
                            mainApp.discount = mainApp.discount + tAmount;
                        } else if ((pPlan.getPromoCode() != null) && (pPlan.getPromoCode().equalsIgnoreCase("DT"))) {
                            mainApp.taxRate = mainApp.taxRate + tAmount;
                        }
                    }
                }
            }

        } catch (Exception e) {
            FileLogger.logException("setPromotionDiscountInBasket", e, InvoiceWriter.class.getSimpleName());
        }
    }

    /**
     * Returns the base for a percentage promotion: the sum of discountable amounts over paid,
     * positive-quantity lines. A sale promotion reads the sales list; a return or damage promotion
     * reads the returns list. Gives 0 unless the line is type 6 with apply flag 1, and callers
     * then fall back to their own totals.
     */
    public final double computeVolumeDiscount( OrderTransaction.OrderLine pItem) {
        double volumeDiscountOnAmountBasic = 0D;
        try {
            if ((pItem.getPromotionTypeCode() == 6) && (pItem.getApplyFlag() == 1)) {
                if (pItem.getTransactionType() == 1) {
                    for (OrderLines.OrderLine rsItem : InvoiceSales.mainOrderList
                    ) {
                        // Free goods and zero-quantity lines are left out.
                        if ((rsItem.getQuantity() > 0) && (rsItem.getFreeGood()==0))
                            volumeDiscountOnAmountBasic = volumeDiscountOnAmountBasic + rsItem.getDiscountableAmount();
                    }
                } else if (pItem.getTransactionType() == 2 || pItem.getTransactionType() == 3) {
                    // Returns and damages share this list, so both feed the base whatever the
                    // promotion's own transaction type is.
                    for (OrderLines.OrderLine rsItem : ReturnsDamages.returnsItems
                    ) {
                        if ((rsItem.getQuantity() > 0) && (rsItem.getFreeGood()==0))
                            volumeDiscountOnAmountBasic = volumeDiscountOnAmountBasic + rsItem.getDiscountableAmount();
                    }
                }
            }
                return  volumeDiscountOnAmountBasic;

        } catch (Exception e) {
            // On error the sum reached so far is returned.
            FileLogger.logException("volumeDiscountOnAmountBasic", e, InvoiceWriter.class.getSimpleName());
        }
            return volumeDiscountOnAmountBasic;
    }


    /**
     * Prices the promotions with the given promo code and returns their sales-side amount minus
     * their return-side amount, which the caller adds to the basket. preTotalAmount is the basket
     * so far. Type 5 values are summed first, so type 6 percentages apply to a base already
     * reduced by them. It also updates discountAccumulator, stores each type 6 amount on its line
     * and spreads both types over saleItems.
     */
    public final double computeConditionDiscount(String promoCode, double preTotalAmount) {
        try
        {
            double withoutOni = 0D;
            double onAmount = 0D;
            double amount = 0D;
            double promoAmount = 0D;
            double lineValue = 0D;
            // Fixed at entry, so accumulator additions made during this call do not move it.
            // Example: a basket of 50 and an accumulator of 5 give 45.
            double ldtcOniAmount = preTotalAmount - discountAccumulator;

            for (OrderTransaction.OrderLine pItem :promotionLines)
            {
                if (pItem.getPromoCode() == null)
                {
                    pItem.setPromoCode("");
                }

                // Type 5 lines of this code: sale values go to withoutOni, return and damage
                // values to onAmount.
                if ((pItem.getPromoCode().equalsIgnoreCase(promoCode)) && (pItem.getPromotionTypeCode() == 5) )
                {
                    if (pItem.getTransactionType() == 1)
                    {
                        withoutOni = withoutOni + pItem.getLineValue();
                        if (AppConfig.taxPercentage > 0) {
                            discountAccumulator = discountAccumulator + (pItem.getLineValue() * (1 - (100 / (((double)1) * AppConfig.taxPercentage + 100))));
                        }
                    }

                    if ((pItem.getTransactionType() == 2) || (pItem.getTransactionType() == 3))
                    {
                        onAmount = onAmount + pItem.getLineValue();
                        if (AppConfig.taxPercentage > 0) {
                            discountAccumulator = discountAccumulator + (pItem.getLineValue() * (1 - (100 / (((double)1) * AppConfig.taxPercentage + 100))));
                        }
                    }

                    // Each type 5 line of the code is spread as soon as it is counted.
                    distributePromotion(saleItems, pItem);
                }
            }

            for (OrderTransaction.OrderLine pItem : promotionLines)
            {
                if (pItem.getPromoCode() == null)
                {
                    pItem.setPromoCode("");
                }

                // Type 6 lines of this code carry a percentage in their line value.
                if ((pItem.getPromoCode().equalsIgnoreCase(promoCode)) &&(pItem.getPromotionTypeCode() == 6))
                {
                    if (pItem.getTransactionType() == 1)
                    {
                        // The discountable-amount base applies only when the apply flag is 1;
                        // otherwise the fallback below is used.
                        amount = computeVolumeDiscount( pItem);
                        lineValue = pItem.getLineValue();
                        if(!(amount > 0)){
                            // Fallback base is invoiceValue minus the fixed amount, for example
                            // 1000 − 45 = 955.
                            amount = invoiceValue - ldtcOniAmount;

                        }
                        // The percentage applies after the amounts already counted: (955 − 20) × 2
                        // / 100 = 18.7. withoutOni grows after each line, so a second type 6 line
                        // of the same code works on a smaller base.
                        promoAmount = ((amount - withoutOni) * lineValue) / 100;
                        for (PromotionPlan pPlan : CustPromotionList.promotionPlans)
                        {
                            if ((pItem.getPlanNumber() == pPlan.getPlanNumber()))
                            {

                                promoAmount = AppUtils.calculateAmount(_context,
                                        2,
                                        1, pPlan.getCalcType(),
                                        promoAmount, pItem.getPlanNumber(),
                                        pPlan.getCalcCode(),
                                        pItem.getPromotionTypeCode(),
                                        pItem.getQuotaCode(), "",
                                        pItem.getLineRef(), 0, "",
                                        0,
                                        pPlan.getSlabNumber(),
                                        pPlan.getSlabLevel());

                                mainApp.appVersion = mainApp.appVersion + mainApp.region;
                                if (!(mainApp.mode.contains(mainApp.lastSearch)))
                                    mainApp.mode = mainApp.mode + mainApp.lastSearch;
                                break;
                            }

                        }

                        // Tax is added on top and its share goes into discountAccumulator, as in
                        // setHeaderProperties.
                        if (AppConfig.taxPercentage > 0) {
                            double taxShare = (AppConfig.taxPercentage * promoAmount) / 100;
                            promoAmount = promoAmount + taxShare;
                            discountAccumulator = discountAccumulator + taxShare;
                        }
                        pItem.setDiscountAmount(promoAmount);

                        // The taxed amount joins the returned sales total and lowers the base of
                        // the next line.
                        withoutOni = withoutOni + promoAmount;

                    }

                    if ((pItem.getTransactionType() == 2) || (pItem.getTransactionType() == 3))
                    {
                        amount = computeVolumeDiscount( pItem);
                        lineValue = pItem.getLineValue();
                        if(!(amount > 0))
                        {
                            // Return-side fallback base is returns plus damages minus the fixed
                            // amount.
                            amount = returnValue + damagedValue - ldtcOniAmount;
                        }
                        promoAmount = ((amount - onAmount) * lineValue) / 100;

                        for (PromotionPlan pPlan : CustPromotionList.promotionPlans)
                        {
                            if ((pItem.getPlanNumber() == pPlan.getPlanNumber()))
                            {
                                promoAmount = AppUtils.calculateAmount(_context,
                                        2,
                                        2, pPlan.getCalcType(),
                                        promoAmount, pItem.getPlanNumber(),
                                        pPlan.getCalcCode(),
                                        pItem.getPromotionTypeCode(),
                                        pItem.getQuotaCode(), "",
                                        pItem.getLineRef(), 0, "",
                                        0,
                                        pPlan.getSlabNumber(),
                                        pPlan.getSlabLevel());

                                mainApp.appVersion = mainApp.appVersion + mainApp.region;
                                if (!(mainApp.mode.contains(mainApp.lastSearch)))
                                    mainApp.mode = mainApp.mode + mainApp.lastSearch;
                                break;
                            }

                        }



                        if (AppConfig.taxPercentage > 0) {
                            double taxShare = (AppConfig.taxPercentage * promoAmount) / 100;
                            promoAmount = promoAmount + taxShare;
                            discountAccumulator = discountAccumulator + taxShare;
                        }
                        pItem.setDiscountAmount(promoAmount);
                            // The return-side total is subtracted in the result.
                            onAmount =   onAmount + promoAmount;

                    }

                    // Each type 6 line of the code is spread, whether sale or return.
                    distributePromotion(saleItems, pItem);
                }
            }

            // Example: sale amounts of 38.7 and return amounts of 4 add 34.7 to the basket.
            return withoutOni - onAmount;
        }
        catch (Exception e) {
            // On error 0 is returned, so the basket is unchanged, though the accumulator and the
            // lines may already hold part of the work.
            FileLogger.logException("getConditionDiscount", e, InvoiceWriter.class.getSimpleName());
        }


        return 0D;
    }

    // Spreads the value of a basic or volume promotion over the order lines it applies to.
    public final void distributePromotion(ArrayList<OrderLines.OrderLine> orderLines, OrderTransaction.OrderLine promoLine) {
        // Only type 5 and 6 promotions are spread, and only when their value is positive and the
        // location's distribute flag is 1.
        if (promoLine.getPromotionTypeCode() == 5 || promoLine.getPromotionTypeCode() == 6) {
            double promoValue = promoLine.getLineValue();
            double totalValue = 0.0D;
            if (promoValue > 0 && LocationConfig.getDistributePromotionFlag() == 1) {
                // The plan's item codes decide which lines qualify. The cursor is read fully and
                // closed before the lines are walked.
                Cursor cursor = PromotionQueries.getPromotionItems(_context, promoLine.getPlanNumber());
                ArrayList<String> itemCodes = new ArrayList<>();
                ArrayList<OrderLines.OrderLine> eligibleLines = new ArrayList<>();
                // An empty cursor leaves the item list empty.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        itemCodes.add(cursor.getString(cursor.getColumnIndex("ItemCode")));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                double totalQty = 0.0D;
                for (OrderLines.OrderLine line : orderLines) {
                    // Price follows the line type: "2" uses price2, "3" uses price3 and anything
                    // else the unit price. The second loop repeats the same choice.
                    double price = line.getUnitPrice();
                    if (line.getTransactionType().equals(String.valueOf(2))) {
                        price = line.getPrice2();
                    } else if (line.getTransactionType().equals(String.valueOf(3))) {
                        price = line.getPrice3();
                    }
                    // With no item list for the plan every line takes part
                    if (itemCodes.size() > 0) {
                        // With an item list, only listed lines count toward the totals and receive
                        // a share.
                        if (itemCodes.contains(line.getItemCode())) {
                            totalValue += line.getQuantity() * price;
                            totalQty += line.getQuantity();
                            eligibleLines.add(line);
                        }
                        continue;
                    }
                    eligibleLines.add(line);
                    totalValue += line.getQuantity() * price;
                    totalQty += line.getQuantity();
                }
                for (OrderLines.OrderLine line : eligibleLines) {
                    double price = line.getUnitPrice();
                    if (line.getTransactionType().equals(String.valueOf(2))) {
                        price = line.getPrice2();
                    } else if (line.getTransactionType().equals(String.valueOf(3))) {
                        price = line.getPrice3();
                    }
                    // Distribution type 1 shares by quantity; any other type shares by value.
                    // Example: 12 over lines of 2 at 10 and 4 at 5. By value each line takes half,
                    // 6; by quantity the lines take 4 and 8.
                    double ratio = promoLine.getDistributionType() == 1 ? line.getQuantity() / totalQty : line.getQuantity() * price / totalValue;
                    // The share is stored per unit: 6 over 2 units is 3, and 6 over 4 units is
                    // 1.5. saleItems holds only positive-quantity lines, so the division there
                    // never uses a zero quantity.
                    double unitShare = promoLine.getLineValue() * ratio / line.getQuantity();
                    // Adds onto the allocation already on the line instead of replacing it, so
                    // each call for the same line objects accumulates. setHeaderProperties
                    // resets it to 0 before the promotions are spread again.
                    line.setAllocatedPromotion(line.getAllocatedPromotion() + unitShare);
                }
            }
        }
    }

    /**
     * Writes the finished invoice. The header goes first. The detail, promotion and tax rows carry
     * TransactionRecord.getTransactionKey(), and the batch rows the key from
     * getLastTransactionKey. Every save method called directly here catches and logs its own
     * errors, so one failing step does not stop the next, and no database transaction wraps the
     * steps.
     */
    public void invoiceDone(int OrderType){
        try{

            saveInvoiceHeader(OrderType);

            // Of the order types, only 2 and 10 write detail rows from this list.
            saveCstTrnDetail(InvoiceSales.mainOrderList, OrderType);

            savePromoDetail();

            // taxLines is emptied after this call.
            saveTrnTaxDetail();

            // Only OrderType 2 adds the loyalty document, and then only when the loyalty flag is
            // 1.
            if(OrderType == 2)
                saveLoyaltyInvoice();

            // A positive shift mode writes the batch picks held in batchSelections.
            if(LocationConfig.getShiftMode()> 0)
            saveBatchDetails(batchSelections);

        }catch (Exception e) {
            FileLogger.logException("invoiceDone", e, InvoiceWriter.class.getSimpleName());
        }

    }

    /**
     * Writes a loyalty document of order type 8 when the location's loyalty flag is 1. It writes a
     * header from the return quantities, detail rows from the same list, then the incremented
     * document number.
     */
    public void saveLoyaltyInvoice() {
        if (LocationConfig.getLoyaltyFlag() == 1) {
            saveMarketDemandHeader();
            saveCstTrnDetail(InvoiceSales.mainOrderList, 8);
            // The header used the stored number plus one, so afterwards the stored number equals
            // the one on the header: stored 41, header 42, stored 42.
            RtDocumentDb.setLoyaltyNumber(RtDocumentDb.getLoyaltyNumber() + 1);
            // Persists the new loyalty number through RtDocumentDb under the LoyaltyPrefix key.
            RtDocumentDb.saveDocumentNumber(_context, "LoyaltyPrefix");
        }
    }

    /**
     * Inserts the order type 8 header from return quantities only. Debit sales and balance due are
     * the sum of return quantity times unit price, and quantity is the sum of return quantities.
     * Credit, damage, other, tax and net-off totals are 0, and the remaining header fields are
     * copied as in saveInvoiceHeader.
     */
    public final void  saveMarketDemandHeader() {
        try {
            // Save header
            TransactionRecord objIV = new TransactionRecord(_context);
            objIV.setOrderType(8);
            // Numbered from the loyalty series, one past the stored number.
            objIV.setDocumentNumber(RtDocumentDb.getLoyaltyNumber()+1);
            objIV.setDocumentPrefix(RtDocumentDb.getLoyaltyPrefix());
            objIV.setPresoldOrderNumber(getCustomerClass());
            objIV.setPresoldPrefixSource(getSalesmanCode());
            objIV.setTotalCreditSales(0);
            objIV.setTotalDamagedReturns(0  );
            objIV.setTotalOtherItems(0);
            objIV.setTotalTaxes(0);
            objIV.setNetOffAmount(0);

            double returnTotal = 0;
            double itemQty = 0;
            for (OrderLines.OrderLine pItem : InvoiceSales.mainOrderList
            ) {
                // Example: return quantities of 2 at 3.5 and 1 at 10 give a total of 17 and a
                // quantity of 3.
                if(pItem.getReturnQty()>0){
                    itemQty = itemQty + pItem.getReturnQty();
                    returnTotal = returnTotal + (pItem.getReturnQty() * pItem.getUnitPrice());

                }
            }
            objIV.setTotalDebitSales(returnTotal);
            objIV.setTotalQuantity(itemQty);
            objIV.setBalanceDueAmount(returnTotal);
            objIV.setCostCenterId(getReference());
            objIV.setProfitCenterId(getInvoiceReference());
            objIV.setDsdNumber(getOrderNumber());
            objIV.setPurpose(getDocumentPrefix());
            objIV.setDivisionId(CreditControl.getDivisionId());
            objIV.setFiscalDate(RouteSession.getFiscalDate());
            objIV.setCreditLimitExceeded(getTransactionStatus());
            objIV.setPriceChanged(getDispatchStatus());
            objIV.setPaymentType(getPriceLevel());
            objIV.setInvoiceCommentText(getLoyaltyCode());
            objIV.setPresoldOrderDate(getDeliveryRoute());
            objIV.setPresoldOrderPrefix(getSalesOrderType());
            objIV.setLoyaltyPoints(getLineCount());
            objIV.setHeaderDiscountTaxOffset(0);
            objIV.setTotalLines(getLineItemCount());
            // Inserted under the current customer's ID, followed by an empty order comment.
            objIV.insertTransactionHeader(CustomerData.getCustomerId());// Customer ID
            objIV.insertOrderComment("");
        } catch (Exception e) {
            FileLogger.logException("saveMarketDemandHeader", e, InvoiceWriter.class.getSimpleName());
        }
    }

    /**
     * Inserts the invoice header from the static totals, then an empty order comment. OrderType 10
     * is numbered from the delivery note series and every other type from the invoice series. The
     * number is the stored one plus one, and this method does not store the new number.
     */
    public void  saveInvoiceHeader(int OrderType) {
        try {

            // Save header
            String prefix = "" ;
            int docNumber = 0;

            TransactionRecord objIV = new TransactionRecord(_context);
            objIV.setOrderType(OrderType);

            if(OrderType == 10)
            {
                // Example: a stored delivery note number of 57 gives 58 on this header.
                docNumber = RtDocumentDb.getDeliveryNoteNumber() + 1;
                prefix = RtDocumentDb.getDeliveryNotePrefix();
            }
            else
            {
                docNumber = RtDocumentDb.getInvoiceNumber() + 1;
                prefix = RtDocumentDb.getInvoicePrefix();
            }

            objIV.setDocumentNumber(docNumber);
            objIV.setDocumentPrefix(prefix);
            objIV.setPresoldOrderNumber(getCustomerClass());
            objIV.setPresoldPrefixSource(getSalesmanCode());
            // TotalQuantity gets netSales, a unit count rather than an amount.
            objIV.setTotalQuantity(getNetSales());
            objIV.setTotalDebitSales(getInvoiceValue());
            objIV.setTotalCreditSales(getReturnValue());
            objIV.setTotalDamagedReturns(getDamagedValue());
            objIV.setTotalOtherItems(getDiscountBase());
            // Taxes are stored as an absolute value, so a negative tax is written as positive.
            objIV.setTotalTaxes(Math.abs(getTaxAmount()));
            // NetOffAmount is grossAmount plus the absolute basket promotion.
            objIV.setNetOffAmount(getGrossAmount()+Math.abs(getBasketPromotion()));// + basket promotion
            // BalanceDueAmount is the rounded net amount from setHeaderProperties.
            objIV.setBalanceDueAmount(getNetAmount());
            objIV.setCostCenterId(getReference());
            objIV.setProfitCenterId(getInvoiceReference());
            objIV.setDsdNumber(getOrderNumber());
            objIV.setPurpose(getDocumentPrefix());
            objIV.setDivisionId(CreditControl.getDivisionId());
            objIV.setFiscalDate(RouteSession.getFiscalDate());
            objIV.setCreditLimitExceeded(getTransactionStatus());
            objIV.setPriceChanged(getDispatchStatus());
            objIV.setPaymentType(getPriceLevel());
            objIV.setInvoiceCommentText(getLoyaltyCode());
            objIV.setPresoldOrderDate(getDeliveryRoute());
            objIV.setPresoldOrderPrefix(getSalesOrderType());
            objIV.setLoyaltyPoints(getLineCount());
            if (Math.abs(getPromotionAmount())> 0) {
                objIV.setHeaderDiscountTaxOffset(Math.abs(getPromotionAmount()));
            } else {
                objIV.setHeaderDiscountTaxOffset(Math.abs(getPromotionAmount()));
            }
            objIV.setTotalLines(getLineItemCount());
            objIV.insertTransactionHeader(CustomerData.getCustomerId());
            objIV.insertOrderComment("");// remarks

        } catch (Exception e) {
            FileLogger.logException("saveInvoiceHeader", e, InvoiceWriter.class.getSimpleName());
        }
    }

    /**
     * Inserts one RtCstTrnDetail row per qualifying line, plus unit-of-measure rows when the
     * secondary setting is 1. Order types 2 and 10 save lines with a positive quantity, free goods
     * included. Type 8 saves lines with a positive return quantity. Other order types write
     * nothing.
     */
    public final void saveCstTrnDetail(ArrayList<OrderLines.OrderLine> mainOrderList, int orderType) {
        try {
            double iprice = 0.00D;
            for (OrderLines.OrderLine rsItem : mainOrderList) {
                // The price follows the line type: returns use price2, damages price3 and the rest
                // the unit price.
                iprice = rsItem.getUnitPrice();
                if (rsItem.getTransactionType().equals(String.valueOf(2)))
                {
                    iprice = rsItem.getPrice2();
                }
                else
                {
                    if (rsItem.getTransactionType().equals(String.valueOf(3)))
                    {
                        iprice = rsItem.getPrice3();
                    }
                }


                //save records to cst trn details

                if (((orderType == 2)||(orderType == 10)) && (rsItem.getQuantity() > 0))
                {
                    //ITEM EXCISE TAX
                    double itemExciseTax = 0;


                    if (rsItem.getItemExciseTax()> 0){
                        // The excise column holds the excise less item tax when the excise is positive.
                        itemExciseTax =  rsItem.getItemExciseTax()  - rsItem.getItemTaxAmount();
                    } else {
                        itemExciseTax =  rsItem.getItemExciseTax();
                    }
                    // Numbers are concatenated into the SQL text. The display quantity is the only
                    // string, and it is quoted through quoteLiteral.
                    String sql = "INSERT INTO RtCstTrnDetail ( LocationID, RouteKey, VisitKey, TransactionKey," +
                            "TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit," +
                            "ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP)" +
                            " VALUES ( " + RouteSession.getLocationId() + ", " +
                            RouteSession.getRouteKey() + ", " +
                            String.valueOf(DbCstOpControl.getVisitKey()) + ", " +
                            TransactionRecord.getTransactionKey() + ", " +
                            rsItem.getTransactionType() + "," +
                            rsItem.getItemNumber() + ","+
                            rsItem.getQuantity()+","+
                            rsItem.getAlternativeQty()+","+
                            rsItem.getUnitCost()+","+
                            iprice +", "+
                            rsItem.getItemDeposit()+","+
                            rsItem.getItemTotalPromotion()+","+
                            itemExciseTax+","+
                            rsItem.getPriceChgIndicator()+","+
                            rsItem.getFreeGood()+", "+
                            quoteLiteral(rsItem.getDisplayQuantity()) + ", "+
                            rsItem.getItemTaxAmount()+", " +
                            rsItem.getMrp() + ")";
                    // The text is run as it stands, one statement per line.
                    mainApp.database.execSql(sql);

                    // Setting 1 also splits the line by unit of measure through UomConverter and
                    // writes each part with a positive quantity.
                    if (LocationConfig.getSecondaryLimit() == 1)
                    {
                        ArrayList<OrderLines.OrderLine> arrUOMSub = UomConverter.getDetailUOM(_context, rsItem);
                        for (OrderLines.OrderLine rsItemUOM: arrUOMSub)
                        {
                            double uomQuantity = rsItemUOM.getQuantity();
                            if(uomQuantity > 0)
                            {
                                // In these rows ItemExciseTax takes the part's line amount, and
                                // SuggestQty takes the whole line's quantity.
                                sql = "INSERT INTO RtCstTrnDetailUOM ( LocationID, RouteKey, VisitKey, TransactionKey," +
                                        "TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit, " +
                                        "ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, SuggestQty, ItemTaxAmount1, MRP)" +
                                        " VALUES ( " + RouteSession.getLocationId() + ", " +
                                        RouteSession.getRouteKey() + ", " +
                                        String.valueOf(DbCstOpControl.getVisitKey()) + ", " +
                                        TransactionRecord.getTransactionKey() + ", " +
                                        rsItem.getTransactionType() + ", " +
                                        rsItemUOM.getItemNumber() + ", "+
                                        uomQuantity+", "+
                                        rsItem.getAlternativeQty()+", "+
                                        rsItemUOM.getUnitCost()+", "+
                                        rsItemUOM.getUnitPrice() +", "+
                                        rsItem.getItemDeposit()+", "+
                                        rsItemUOM.getItemTotalPromotion()+","+
                                        rsItemUOM.getLineAmount()+", "+
                                        rsItem.getPriceChgIndicator()+", "+
                                        rsItem.getFreeGood()+", "+
                                        quoteLiteral(rsItem.getDisplayQuantity()) + ", "+
                                        rsItem.getQuantity()+", " +
                                        rsItemUOM.getItemTaxAmount()+ ", " +
                                        rsItem.getMrp()
                                        + ")";
                                mainApp.database.execSql(sql);
                            }
                        }
                    }
                }

                // Type 8 rows come from the loyalty path and use lines with a positive return
                // quantity.
                if ((orderType == 8) && (rsItem.getReturnQty() > 0))
                {
                    // Example: returned 5 and ordered 3 give a SuggestQty of 2.
                    double suggestQty = rsItem.getReturnQty() - rsItem.getQuantity();


                    double itemExciseTax = 0;
                    // Same excise rule, applied to the line amount: an amount of 5 with 1.2 of
                    // item tax saves 3.8.
                    if (rsItem.getLineAmount()> 0){
                        itemExciseTax =  rsItem.getLineAmount()  - rsItem.getItemTaxAmount();
                    } else {
                        itemExciseTax =  rsItem.getLineAmount();
                    }
                    // Saves the return quantity and the unit price whatever the line type.
                    String sql = "INSERT INTO RtCstTrnDetail ( LocationID, RouteKey, VisitKey, TransactionKey," +
                            "TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit," +
                            "ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, SuggestQty, ItemTaxAmount1, MRP)" +
                            " VALUES ( " + RouteSession.getLocationId() + ", " +
                            RouteSession.getRouteKey() + ", " +
                            String.valueOf(DbCstOpControl.getVisitKey()) + ", " +
                            TransactionRecord.getTransactionKey() + "," +
                            rsItem.getTransactionType() + "," +
                            rsItem.getItemNumber() + ","+
                            rsItem.getReturnQty()+","+
                            rsItem.getAlternativeQty()+","+
                            rsItem.getUnitCost()+","+
                            rsItem.getUnitPrice()+", "+
                            rsItem.getItemDeposit()+","+
                            rsItem.getItemTotalPromotion()+","+
                            itemExciseTax+","+
                            rsItem.getPriceChgIndicator()+","+
                            rsItem.getFreeGood()+", "+
                            quoteLiteral(rsItem.getDisplayQuantity()) + "," +
                            suggestQty+ ", "+
                            rsItem.getItemTaxAmount()+", "+
                            rsItem.getMrp()+")";
                    mainApp.database.execSql(sql);

                }

            }
        } catch (Exception e) {
            FileLogger.logException("setCstTrnDetail", e, InvoiceWriter.class.getSimpleName());
        }
    }


    /**
     * Saves every promotion line through the named SetPromoDetail statement. When the secondary
     * setting is 1 it adds unit-of-measure rows for quantity promotions, then updates the quotas.
     * A zero item or plan number is saved as SQL null.
     */
    public final void savePromoDetail() {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        try
        {
            int intTrnType;

            for (OrderTransaction.OrderLine pItem : promotionLines)
            {
                intTrnType = pItem.getTransactionType();

                // Cleared per line, so no value carries over from the previous line.
                params.clear();
                params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                params.put("\\?VisitKey", String.valueOf(DbCstOpControl.getVisitKey()));
                params.put("\\?TransactionKey", String.valueOf(TransactionRecord.getTransactionKey()));
                params.put("\\?ItemTransactionType", String.valueOf(intTrnType));

            // Promotions not tied to an item have item number 0, which is saved as null.
            if (pItem.getItemNumber() == 0)
                params.put("\\?ItemNumber", "null");
            else
                params.put("\\?ItemNumber", String.valueOf((pItem.getItemNumber())));

                params.put("\\?PromotionTypeCode", String.valueOf(pItem.getPromotionTypeCode()));
                // The line value is saved as the promotion amount.
                params.put("\\?PromotionAmount", String.valueOf(pItem.getLineValue()));
                params.put("\\?PromotionQuantity", String.valueOf(pItem.getPromotionQuantity()));

            if (pItem.getPlanNumber() == 0)
                params.put("\\?PromotionPlanNumber", "null");
            else
                params.put("\\?PromotionPlanNumber", String.valueOf(pItem.getPlanNumber()));

                params.put("\\?PromoChgIndicator", String.valueOf(pItem.getPromoChgIndicator()));
                // sqlQuoteOrNull quotes the indicator or supplies null.
                params.put("\\?PromotionIndicator", AppUtils.sqlQuoteOrNull(pItem.getPromoIndicator()));
                mainApp.database.executeNamed("clsOrderTransaction_SetPromoDetail", params);

                if(LocationConfig.getSecondaryLimit() == 1)
                {

                    // Only types 1 to 4 have quantities to split; other types get no UOM rows.
                    switch (pItem.getPromotionTypeCode())
                    {
                        case 1:
                        case 2:
                        case 3:
                        case 4:

                            // The item group string from setAutoSOWithFlag drives the per-unit
                            // breakdown of the promotion quantity.
                            String liItemGroup = UomConverter.setAutoSOWithFlag(_context, pItem.getItemCode(), pItem.getPromotionQuantity(), true);

                            ArrayList<OrderTransaction.OrderLine> arrUOMSubTrn =  UomConverter.getDetailUOMForPromotion(_context,liItemGroup , pItem);

                            for (OrderTransaction.OrderLine itemSubUOM : arrUOMSubTrn)
                            {
                                double uomPromotionQuantity = itemSubUOM.getPromotionQuantity();
                                if(uomPromotionQuantity > 0)
                                {
                                    String sql =
                                            "INSERT INTO RtPromoDetailUOM (RouteKey, VisitKey, TransactionKey, ItemTransactionType, ItemNumber, PromotionTypeCode, "
                                                    + "PromotionAmount, PromotionQuantity, PromotionPlanNumber,PromoChgIndicator,PromotionIndicator, PromotionQuantityA) VALUES ( "
                                                    + RouteSession.getRouteKey()
                                                    + "," + DbCstOpControl.getVisitKey()
                                                    + "," + TransactionRecord.getTransactionKey()
                                                    + "," + pItem.getTransactionType()
                                                    + "," + itemSubUOM.getItemNumber()
                                                    + "," + pItem.getPromotionTypeCode()
                                                    + "," + itemSubUOM.getLineValue()
                                                    + "," + uomPromotionQuantity
                                                    + "," + pItem.getPlanNumber()
                                                    + "," + (int) pItem.getPromoChgIndicator()
                                                    + "," + AppUtils.sqlQuoteOrNull(pItem.getPromoIndicator())
                                                    + "," + pItem.getQuantityA()
                                                    + ")";

                                    mainApp.database.execSql(sql);
                                }
                            }
                            break;
                    }
                }
            }
            // Quotas are updated after the detail rows, once per save.
            savePromotionQuota();
        } catch (Exception e) {
            FileLogger.logException("setPromoDetail", e, getClass().getSimpleName());
        } finally
        {
            params.clear();
        }
    }
    /**
     * Adds each promotion line's achievement to the route, customer and location quota tables. For
     * each scope the quota code is tried first, then the plan number, against that scope's
     * comma-separated list. The three list fields must be non-null here; a null one throws, the
     * catch logs it, and the remaining lines are not counted.
     */
    public final void savePromotionQuota() {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        try
        {

            for (OrderTransaction.OrderLine pItem : promotionLines)
            {
                // The pattern matches a whole list entry. In "12,Q7,30" the code Q7 matches, Q
                // does not, and 12 matches at the start.
                if (promotionPlanList.matches("(^|(.*,))" + pItem.getQuotaCode() + "((,.*)|$)"))
                {
                    params.clear();
                    // Achievement is quantity A for types 4 and 7, line value times promotion
                    // quantity for types 1 to 3 (2.5 × 4 = 10), and line value for the rest.
                    params.put("\\?PromotionAchieved", (pItem.getPromotionTypeCode() == 4 || pItem.getPromotionTypeCode() == 7)? String.valueOf(pItem.getQuantityA()) : ((pItem.getPromotionTypeCode() == 1) || (pItem.getPromotionTypeCode() == 2) || (pItem.getPromotionTypeCode() == 3)) ? String.valueOf(pItem.getLineValue() * pItem.getPromotionQuantity()) : String.valueOf(pItem.getLineValue()));
                    params.put("\\?PromotionPlanNumber", String.valueOf(pItem.getPlanNumber()));
                    // The quota code is quoted, or null when there is none.
                    params.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(pItem.getQuotaCode()));

                    // Status flag 2 updates every row of the plan; any other flag updates only the
                    // row of the quota code. Both columns grow by the same amount, and COALESCE
                    // lets a null PromotionApplied start from 0.
                    if (pItem.getStatusFlag() != 2)// Non Cumulative
                    {
                        //RtRoutePromotionQuota
                        mainApp.database.executeUpdate(
                                "UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                        "WHERE PromotionQuotaCode = ?PromotionQuotaCode", params);
                    }
                    else
                    {
                        mainApp.database.executeUpdate(
                                "UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved "+
                                        " WHERE PromotionPlanNumber = ?PromotionPlanNumber", params);
                    }
                }
                else if (promotionPlanList.matches("(^|(.*,))" + pItem.getPlanNumber() + "((,.*)|$)"))
                {
                    //RtRoutePromotionQuota
                    params.clear();
                    // Plan-number match: the plan's rows are updated whatever the status flag is.
                    params.put("\\?PromotionAchieved", (pItem.getPromotionTypeCode() == 4 || pItem.getPromotionTypeCode() == 7) ? String.valueOf(pItem.getQuantityA()) : ((pItem.getPromotionTypeCode() == 1) || (pItem.getPromotionTypeCode() == 2) || (pItem.getPromotionTypeCode() == 3)) ? String.valueOf(pItem.getLineValue() * pItem.getPromotionQuantity()) : String.valueOf(pItem.getLineValue()));
                    params.put("\\?PromotionPlanNumber", String.valueOf(pItem.getPlanNumber()));
                    mainApp.database.executeUpdate(
                            "UPDATE RtRoutePromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                    "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved "+
                                    " WHERE PromotionPlanNumber = ?PromotionPlanNumber", params);
                }
                // Customer scope uses the same rules, limited to the current customer's rows.
                if (customerPromotionList.matches("(^|(.*,))"+pItem.getQuotaCode()+"((,.*)|$)"))
                {
                    params.clear();
                    params.put("\\?PromotionAchieved", (pItem.getPromotionTypeCode() == 4 || pItem.getPromotionTypeCode() == 7) ? String.valueOf(pItem.getQuantityA()): (((pItem.getPromotionTypeCode() == 1) || (pItem.getPromotionTypeCode() == 2) || (pItem.getPromotionTypeCode() == 3)) ? String.valueOf(pItem.getLineValue() * pItem.getPromotionQuantity()) : String.valueOf(pItem.getLineValue())));
                    params.put("\\?PromotionPlanNumber", String.valueOf(pItem.getPlanNumber()));
                    params.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(pItem.getQuotaCode()));
                    params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));

                    if (pItem.getStatusFlag() != 2) // Non Cumulative
                    {
                        mainApp.database.executeUpdate(
                                "UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved  "+
                                        " WHERE PromotionQuotaCode = ?PromotionQuotaCode AND CustomerID = ?CustomerID", params);
                    }
                    else
                    {
                        //RtCustomerPromotionQuota
                        mainApp.database.executeUpdate(
                                "UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved "+
                                        " WHERE PromotionPlanNumber = ?PromotionPlanNumber AND CustomerID = ?CustomerID", params);
                    }
                }
                else if (customerPromotionList.matches("(^|(.*,))" + pItem.getPlanNumber() + "((,.*)|$)"))
                {
                    //RtCustomerPromotionQuota
                    params.clear();
                    params.put("\\?PromotionAchieved", (pItem.getPromotionTypeCode() == 4 || pItem.getPromotionTypeCode() == 7) ? String.valueOf(pItem.getQuantityA()): (((pItem.getPromotionTypeCode() == 1) || (pItem.getPromotionTypeCode() == 2) || (pItem.getPromotionTypeCode() == 3)) ? String.valueOf(pItem.getLineValue() * pItem.getPromotionQuantity()) : String.valueOf(pItem.getLineValue())));
                    params.put("\\?PromotionPlanNumber", String.valueOf(pItem.getPlanNumber()));
                    params.put("\\?CustomerID", String.valueOf(CustomerData.getCustomerId()));
                    mainApp.database.executeUpdate(
                            "UPDATE RtCustomerPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                    "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                    " WHERE PromotionPlanNumber = ?PromotionPlanNumber AND CustomerID = ?CustomerID", params);
                }
                // Location scope uses the same rules, limited to the configured location's rows.
                if (locationPromotionList.matches("(^|(.*,))"+pItem.getQuotaCode()+"((,.*)|$)"))
                {
                    params.clear();
                    params.put("\\?PromotionAchieved", (pItem.getPromotionTypeCode() == 4 || pItem.getPromotionTypeCode() == 7) ? String.valueOf(pItem.getQuantityA()): ((pItem.getPromotionTypeCode() == 1) || (pItem.getPromotionTypeCode() == 2) || (pItem.getPromotionTypeCode() == 3)) ? String.valueOf(pItem.getLineValue() * pItem.getPromotionQuantity()) : String.valueOf(pItem.getLineValue()));
                    params.put("\\?PromotionPlanNumber", String.valueOf(pItem.getPlanNumber()));
                    params.put("\\?PromotionQuotaCode", AppUtils.sqlQuoteOrNull(pItem.getQuotaCode()));
                    params.put("\\?LocationID", String.valueOf(LocationConfig.getLocationId()));

                    if (pItem.getStatusFlag() != 2) // Non Cumulative
                    {
                        //xdLocationPromotionQuota
                        mainApp.database.executeUpdate(
                                "UPDATE xdLocationPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved "+
                                        " WHERE PromotionQuotaCode = ?PromotionQuotaCode AND LocationID = ?LocationID", params);
                    }
                    else
                    {
                        mainApp.database.executeUpdate(
                                "UPDATE xdLocationPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                        "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved "+
                                        " WHERE PromotionPlanNumber = ?PromotionPlanNumber AND LocationID = ?LocationID", params);

                    }
                }
                else if (locationPromotionList.matches("(^|(.*,))"+pItem.getPlanNumber()+"((,.*)|$)"))
                {
                    params.clear();
                    params.put("\\?PromotionAchieved", (pItem.getPromotionTypeCode() == 4 || pItem.getPromotionTypeCode() == 7) ? String.valueOf(pItem.getQuantityA()) : ((pItem.getPromotionTypeCode() == 1) || (pItem.getPromotionTypeCode() == 2) || (pItem.getPromotionTypeCode() == 3)) ? String.valueOf(pItem.getLineValue() * pItem.getPromotionQuantity()) : String.valueOf(pItem.getLineValue()));
                    params.put("\\?PromotionPlanNumber", String.valueOf(pItem.getPlanNumber()));
                    params.put("\\?LocationID", String.valueOf(LocationConfig.getLocationId()));
                    //xdLocationPromotionQuota
                    mainApp.database.executeUpdate(
                            "UPDATE xdLocationPromotionQuota SET PromotionAchieved = PromotionAchieved + ?PromotionAchieved, " +
                                    "PromotionApplied = COALESCE(PromotionApplied, 0) + ?PromotionAchieved " +
                                    " WHERE PromotionPlanNumber = ?PromotionPlanNumber AND LocationID = ?LocationID", params);

                }
            }

        } catch (Exception e) {
            FileLogger.logException("setPromotionQuota", e, getClass().getSimpleName());
        } finally
        {
            params.clear();
        }

    }

    /**
     * Saves each pending tax row through the named SetTrnTaxDetail statement, with unit-of-measure
     * rows when the secondary setting is 1. taxLines is emptied in the finally block, even after
     * an error, so a second call writes nothing until new rows are added.
     */
    public final void saveTrnTaxDetail() {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        try
        {
            for (StockData.StockRecord pItem : taxLines)
            {
                params.clear();
                params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                params.put("\\?VisitKey", String.valueOf(DbCstOpControl.getVisitKey()));
                params.put("\\?TransactionKey", String.valueOf(TransactionRecord.getTransactionKey()));
                // Field meanings follow the mapping described at taxLines.
                params.put("\\?TaxCode", String.valueOf(pItem.getClosingCount()));
                params.put("\\?TaxableAmount", String.valueOf(pItem.getCostValue()));
                params.put("\\?TaxAmount", String.valueOf(pItem.getRetailValue()));
                // Item number 0 marks a tax row not tied to an item, and it is saved as null.
                if (pItem.getOpeningCount() == 0) {
                    params.put("\\?ItemNumber", "null");
                } else {
                    params.put("\\?ItemNumber", String.valueOf(pItem.getOpeningCount()));
                }
                mainApp.database.executeNamed("clsOrderTransaction_SetTrnTaxDetail", params);

                if (LocationConfig.getSecondaryLimit() == 1) {

                    // A positive quantity is split by unit of measure. Otherwise one UOM row with
                    // a null item carries the whole tax.
                    if (pItem.getMinQuantity() > 0)
                    {

                        String liItemGroup = UomConverter.setAutoSOWithFlag(_context, pItem.getItemCode(), pItem.getMinQuantity(), true);

                        ArrayList<StockData.StockRecord> arrUOMSubTrn =
                                UomConverter.getDetailUOMForTax(_context, liItemGroup, pItem);

                        for (StockData.StockRecord itemSubUOM : arrUOMSubTrn) {
                            if (itemSubUOM.getMinQuantity() > 0) {
                                String sql = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) VALUES ( "
                                        + RouteSession.getRouteKey()
                                        + "," + DbCstOpControl.getVisitKey()
                                        + "," + TransactionRecord.getTransactionKey()
                                        + "," + itemSubUOM.getOpeningCount()
                                        + "," + pItem.getClosingCount()
                                        + "," + itemSubUOM.getCostValue()
                                        + "," + itemSubUOM.getRetailValue()
                                        + ")";

                                mainApp.database.execSql(sql);
                            }
                        }
                    } else {

                        String sql = "INSERT INTO RtTrnTaxDetailUOM (RouteKey, VisitKey, TransactionKey, ItemNumber, TaxCode, TaxableAmount, TaxAmount) VALUES ( "
                                + RouteSession.getRouteKey()
                                + "," + DbCstOpControl.getVisitKey()
                                + "," + TransactionRecord.getTransactionKey()
                                + ",null"
                                + "," + pItem.getClosingCount()
                                + "," + pItem.getCostValue()
                                + "," + pItem.getRetailValue()
                                + ")";
                        mainApp.database.execSql(sql);
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("setTrnTaxDetail", e, getClass().getSimpleName());
        } finally
        {
            params.clear();
            taxLines.clear();
        }
    }

    /**
     * Writes each batch pick with a positive quantity to RtReturnExchange as item transaction type
     * 1, with the batch number in ManufactureCode. The transaction key comes from
     * getLastTransactionKey, queried again for every row, and is -1 when that query finds nothing.
     */
    public void  saveBatchDetails(ArrayList<BatchSelection.BatchItem> batchSelections)
    {
        String sql = "";
        try
        {

            for (BatchSelection.BatchItem pItem: batchSelections) {

                if (pItem.getSelectedQty()>0)
                {
                    sql ="INSERT INTO RtReturnExchange (RouteKey," +
                            "VisitKey,TransactionKey," +
                            "ItemTransactionType,ItemNumber, ItemQuantity, ManufactureCode) " +
                            "VALUES ( " + RouteSession.getRouteKey() + ","
                            + DbCstOpControl.getVisitKey() + "," + getLastTransactionKey() + ",1,"
                            + (pItem.getItemNumber()) + ","
                            + pItem.getSelectedQty()
                            + "," + quoteLiteral(pItem.getBatchNumber()) + ")";

                    mainApp.database.execSql(sql);
                }
            }
        } catch (Exception e) {
            FileLogger.logException("saveBatchDetails", e,InvoiceWriter.class.getSimpleName());
        }
    }

    /**
     * Saves a returns document: one detail row per line with a positive quantity, UOM rows under
     * the secondary setting, then the promotion and tax rows. Unlike saveCstTrnDetail, a
     * free-goods line keeps its unit price instead of price2 or price3.
     */
    public void saveCstTrnDetailForReturn(ArrayList<OrderLines.OrderLine> returnsItems){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String sql;
        
        try {

            for (OrderLines.OrderLine pItem : returnsItems) {

                if (pItem.getQuantity() > 0) {
                    params.clear();
                    double iprice = pItem.getUnitPrice();
                    // The price by type is chosen only for paid lines.
                    if (pItem.getFreeGood() == 0) {

                        if (pItem.getTransactionType().equals(String.valueOf(2))) {
                            iprice = pItem.getPrice2();
                        } else if (pItem.getTransactionType().equals(String.valueOf(3))) {
                          iprice = pItem.getPrice3();
                        }
                    }
                    double itemExciseTax = 0;
                    // Same excise rule as saveCstTrnDetail: a positive excise is saved less the
                    // item tax.
                    itemExciseTax = pItem.getItemExciseTax()>0? pItem.getItemExciseTax()-pItem.getItemTaxAmount() : pItem.getItemExciseTax();
                    sql = "INSERT INTO RtCstTrnDetail ( LocationID, RouteKey, VisitKey, TransactionKey," +
                            "TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit," +
                            "ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP)" +
                            " VALUES ( " + RouteSession.getLocationId() + ", " +
                            RouteSession.getRouteKey() + ", " +
                            String.valueOf(DbCstOpControl.getVisitKey()) + ", " +
                            TransactionRecord.getTransactionKey() + ", " +
                            pItem.getTransactionType() + "," +
                            pItem.getItemNumber() + ","+
                            pItem.getQuantity()+","+
                            pItem.getAlternativeQty()+","+
                            pItem.getUnitCost()+","+
                            iprice +", "+
                            pItem.getItemDeposit()+","+
                            pItem.getItemTotalPromotion()+","+
                            itemExciseTax+","+
                            pItem.getPriceChgIndicator()+","+
                            pItem.getFreeGood()+", "+
                            quoteLiteral(pItem.getDisplayQuantity())+", "+
                            pItem.getItemTaxAmount()+", " +
                            pItem.getMrp() + ")";
                    mainApp.database.execSql(sql);

                    if (LocationConfig.getSecondaryLimit() == 1) {
                        ArrayList<OrderLines.OrderLine> arrUOMSub = UomConverter.getDetailUOM(_context, pItem);
                        for (OrderLines.OrderLine rsItemUOM : arrUOMSub) {
                            double uomQuantity = rsItemUOM.getQuantity();
                            if (uomQuantity > 0) {
                                sql = "INSERT INTO RtCstTrnDetailUOM ( LocationID, RouteKey, VisitKey, TransactionKey," +
                                        "TransactionType, ItemNumber, ItemQuantity, AlternativeQty, UnitCost, ItemPrice, ItemDeposit, " +
                                        "ItemTotalPromotion, ItemExciseTax, PriceChgIndicator, IsFreeGood, DisplayItemQuantity, ItemTaxAmount1, MRP)" +
                                        " VALUES ( " + RouteSession.getLocationId() + ", " +
                                        RouteSession.getRouteKey() + ", " +
                                        String.valueOf(DbCstOpControl.getVisitKey()) + ", " +
                                        TransactionRecord.getTransactionKey() + ", " +
                                        pItem.getTransactionType() + ", " +
                                        rsItemUOM.getItemNumber() + ", " +
                                        uomQuantity + ", " +
                                        pItem.getAlternativeQty() + ", " +
                                        rsItemUOM.getUnitCost() + ", " +
                                        rsItemUOM.getUnitPrice() + ", " +
                                        pItem.getItemDeposit() + ", " +
                                        rsItemUOM.getItemTotalPromotion() + "," +
                                        rsItemUOM.getLineAmount() + ", " +
                                        pItem.getPriceChgIndicator() + ", " +
                                        pItem.getFreeGood() + ", " +
                                        quoteLiteral(pItem.getDisplayQuantity()) + ", " +
                                        rsItemUOM.getItemTaxAmount() + ", " +
                                        pItem.getMrp() + ")";
                                mainApp.database.execSql(sql);
                            }
                        }
                    }

                }

            }

            // Promotion and tax rows follow the detail rows under the same transaction key. The
            // tax call leaves taxLines empty.
            savePromoDetail();
            saveTrnTaxDetail();


        }
        catch (Exception e) {
            FileLogger.logException("setCstTrnDetailForReturn", e, InvoiceWriter.class.getSimpleName());
        }

    }

    /**
     * Records each returned line with a positive quantity, along with its reason and manufacture
     * codes, through the named InsertReturnExchange statement. Unit-of-measure rows are added
     * under the secondary setting, and the transaction key is queried again for every row.
     */
    public void saveReturnExchange(ArrayList<OrderLines.OrderLine> returnsItems){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        try {

            for (OrderLines.OrderLine pItem : returnsItems) {

                if (pItem.getQuantity() > 0) {
                    params.clear();
                    params.put("\\?RouteKey", String.valueOf(RouteSession.getRouteKey()));
                    params.put("\\?VisitKey", String.valueOf(DbCstOpControl.getVisitKey()));
                    // The key comes from getLastTransactionKey, one query per line.
                    params.put("\\?TransactionKey", String.valueOf(getLastTransactionKey()));
                    params.put("\\?ItemTransactionType", String.valueOf(pItem.getTransactionType()));
                    params.put("\\?ItemNumber", pItem.getItemNumber());
                    params.put("\\?ReasonCode", pItem.getReasonCode());
                    params.put("\\?ItemQuantity", String.valueOf(pItem.getQuantity()));
                    params.put("\\?ManufactureCode", String.valueOf(pItem.getManufactureCode()));
                    mainApp.database.executeNamed("clsOrderTransaction_InsertReturnExchange", params);

                    if (LocationConfig.getSecondaryLimit() == 1) {
                        ArrayList<OrderLines.OrderLine> arrUOMSub = UomConverter.getDetailUOM(_context, pItem);
                        for (OrderLines.OrderLine rsItemUOM : arrUOMSub) {
                            double uomQuantity = rsItemUOM.getQuantity();
                            if (uomQuantity > 0) {
                                StringBuilder sql = new StringBuilder("INSERT INTO RtReturnExchangeUOM (" +
                                        "RouteKey, VisitKey, TransactionKey, " +
                                        "ItemTransactionType, ItemNumber, ReasonCode, ItemQuantity, ManufactureCode) " +
                                        "VALUES ( ");
                                // Null reason or manufacture codes are saved as empty strings, and
                                // the other values are plain numbers.
                                sql.append(RouteSession.getRouteKey()).append(",").
                                        append(DbCstOpControl.getVisitKey()).append(",").
                                        append(getLastTransactionKey()).append(",").
                                        append(pItem.getTransactionType()).append(",").
                                        append(pItem.getItemNumber()).append(",").
                                        append(quoteLiteral(pItem.getReasonCode() != null ? pItem.getReasonCode() : "")).append(",").
                                        append(uomQuantity).append(",").
                                        append(quoteLiteral(pItem.getManufactureCode() != null ? pItem.getManufactureCode() : "")).append(")");
                                mainApp.database.execSql(sql.toString());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            FileLogger.logException("saveReturnExchange", e, getClass().getSimpleName());
        } finally
        {
            params.clear();
        }
    }

    /**
     * Makes an SQL string literal by doubling single quotes, so it's becomes 'it''s'. A null value
     * becomes the literal 'null', not SQL NULL.
     */
    private static String quoteLiteral(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Returns TransactionKey from the first row of the named GetLastTransactionKey query. Returns
     * -1 when there is no row or the query fails.
     */
    public int getLastTransactionKey() {
        String sql = "";
        int value = -1;
        Cursor cursor = null;
        try {
            sql = mainApp.database.getNamedSql("clsOrderTransaction_GetLastTransactionKey");
            cursor = mainApp.database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(cursor.getColumnIndex("TransactionKey"));
                }
                // Closed once the value is read.
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.logException("getLastTransactionKey", e, InvoiceWriter.class.getSimpleName());
        }
        return value;

    }

    /**
     * Returns a cursor over the item's batches in the current route inventory, with their stock,
     * ordered by batch number; the caller closes it. Returns null if the query throws.
     */
    public Cursor queryBatchDetails (int itemNumber) {

        Cursor cursor = null;
        String query = "";
        try {
            // Stock = loaded + added − cut + transferred in − out − (sold − returned) + (end stock
            // − van spoils). Example: 100 + 20 − 5 + 10 − 0 − (60 − 4) + (0 − 2) = 67. A null in
            // any column makes the sum null, which COALESCE turns into 0.
            query = "SELECT A.ItemNumber, B.BatchNumber, " +
                    "COALESCE(((B.LoadQty + B.LoadAddQty - B.LoadCutQty + B.TransferIn - B.TransferOut) - (B.SaleQty - B.ReturnQty)) + (B.EndStockQty - B.VanSpoilsQty),0) AS StockValue " +
                    "FROM RtProduct AS A " +
                    "INNER JOIN RtRouteInventory AS B ON A.ItemNumber = B.ItemNumber " +
                    "WHERE B.RouteKey = " + RouteSession.getRouteKey() + " AND B.InventoryKey = " + RtDocumentDb.getInventoryKey() + " " +
                    "AND  A.ItemNumber = " + itemNumber + " " +
                    "ORDER BY B.BatchNumber";

            cursor = mainApp.database.rawQuery(query, null);
        } catch (Exception e) {
            FileLogger.logException("getBatchDetails", e, InvoiceWriter.class.getSimpleName());

        }
        return cursor;
    }

    /**
     * Builds the printable invoice. It creates the invoice XML, logs it in the print log under
     * prefix-number, then fills a header map and report lines for OrderReportBuilder6. Returns the
     * report text, or an empty string if any step throws.
     */
    public String buildInvoiceReport(int transactionType, ArrayList<OrderLines.OrderLine> mainOrderList) {

        StringWriter xmlWriter;
        ArrayList<OrderReportBuilder6.OrderLine> arRptLines;
        String reportText = "";
        try {
            // createInvoiceXml takes the current transaction key, the given lines and the
            // transaction type.
            xmlWriter = DbCommon.createInvoiceXml(TransactionRecord.getTransactionKey(), mainOrderList, transactionType, this._context);

            PrintLogRepository printLogRepo = new PrintLogRepository(_context);
            String _docprefix = "", _docnumber ="";

            // Route type 6 uses the delivery note series. The number is the stored one as it
            // stands, whereas saveInvoiceHeader writes the stored number plus one.
            if(RouteSession.getRouteType() == 6)
            {
                _docprefix = RtDocumentDb.getDeliveryNotePrefix();
                _docnumber = String.valueOf(RtDocumentDb.getDeliveryNoteNumber());
            }
            else
            {
                _docprefix =  RtDocumentDb.getInvoicePrefix();
                _docnumber =  String.valueOf(RtDocumentDb.getInvoiceNumber());
            }

            // reportContent is static and holds the last XML built by any instance (null if it failed).
            reportContent = (xmlWriter != null) ? xmlWriter.toString() : null;
            // The log key joins prefix and number with a hyphen, so A and 12 give A-12.
            printLogRepo.insertPrintLog(_docprefix + "-" + _docnumber,
                    transactionType, reportContent);

            OrderReportBuilder6 reportBuilder6 = new OrderReportBuilder6();
            // Values are matched to headers by position, and each array holds 33 entries. A field
            // added to one array has to go at the same index in the other.
            String[] headers = {"LocationID","RouteKey","VisitKey","TransactionType","DocumentPrefix","DocumentNumber",
                    "DivisionID","RouteNumber","CustomerID","FiscalDate","DSDNumber","PresoldOrderPrefix","PresoldOrderNumber",
                    "OrderDeliveryDate","OrderDeliveryRoute","NoSaleReasonCode","TotalQuantity","TotalDebitSales","TotalCreditSales",
                    "TotalOtherItems","TotalDamagedReturns","TotalTaxes","BalanceDueAmount","PaymentType",
                    "CreditLimitExceeded","PriceChanged","VoidIndicator","TransmitIndicator","NetOffAmount","Purpose",
                    "LoyaltyPoints","CostCenterID","ProfitCenterID"};
            // Some fields differ from the saved header. DSDNumber shows the customer code,
            // CreditLimitExceeded the fiscal status, OrderDeliveryDate the current time, and
            // NetOffAmount grossAmount plus the signed basket promotion.
            String[] values = {String.valueOf(RouteSession.getLocationId()),
                    String.valueOf(RouteSession.getRouteKey()),
                    String.valueOf(DbCstOpControl.getVisitKey()),
                    String.valueOf(transactionType),
                    _docprefix,
                    _docnumber,
                    String.valueOf(CreditControl.getDivisionId()),
                    String.valueOf(RouteSession.getRouteNumber()),
                    String.valueOf(CustomerData.getCustomerId()),
                    RouteSession.getFiscalDate(),
                    CustomerData.getCustomerCode(),
                    getSalesOrderType(),
                    "",
                    AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss"),
                    String.valueOf(RouteSession.getRouteSequence()),
                    "",
                    String.valueOf(getNetSales()),
                    String.valueOf(getInvoiceValue()),
                    String.valueOf(getReturnValue()),
                    String.valueOf(getDiscountBase()),
                    String.valueOf(getDamagedValue()),
                    String.valueOf(getTaxAmount()),
                    String.valueOf(getNetAmount()),
                    String.valueOf(getPriceLevel()),
                    String.valueOf(getFiscalStatus()),
                    String.valueOf(getDispatchStatus()),
                    "",
                    "",
                    String.valueOf((getGrossAmount()+getBasketPromotion())),
                    "",
                    "",
                    getReference(),
                    getInvoiceReference(),
            };

            HashMap<String, String> headerMap = new HashMap<>();
            // A values array shorter than headers throws here, and the method then returns an
            // empty report.
            for (int i = 0; i < headers.length; i++)
            {
                headerMap.put(headers[i], values[i]);
            }

            arRptLines = new ArrayList<>();
            for (OrderLines.OrderLine pItem :mainOrderList) {
                // Only lines with a positive quantity are printed.
                if(pItem.getQuantity()>0){
                    // Report lines are instances of the builder's inner class, so they are created
                    // through the builder object.
                    OrderReportBuilder6.OrderLine orderLine = reportBuilder6.new OrderLine();
                    orderLine.setFreeOfCharge(pItem.getFreeGood());
                    orderLine.setItemCode(pItem.getItemCode());
                    // The item deposit is printed as the per-unit tax.
                    orderLine.setTaxPerUnit(pItem.getItemDeposit());
                    orderLine.setDescription(pItem.getDescription());
                    // Price by line type, as in saveCstTrnDetail.
                    double price = pItem.getUnitPrice();
                    if (pItem.getTransactionType().equals(String.valueOf(2))) {
                        price = pItem.getPrice2();
                    } else if (pItem.getTransactionType().equals(String.valueOf(3))) {
                        price = pItem.getPrice3();
                    }
                    orderLine.setUnitPrice(price);
                    orderLine.setQuantity(pItem.getQuantity());
                    orderLine.setDiscountPerUnit(pItem.getItemTotalPromotion());
                    orderLine.setBaseAmount(pItem.getBaseAmount());
                    // A non-numeric transaction type throws NumberFormatException, which ends the
                    // report.
                    orderLine.setLineType(Integer.parseInt(pItem.getTransactionType()));
                    orderLine.setUom(pItem.getUom());
                    // The surcharge is the line amount times the quantity.
                    orderLine.setUnitSurcharge((pItem.getLineAmount() * pItem.getQuantity()));
                    arRptLines.add(orderLine);
                }

            }

            // The builder turns the lines and the header map into the report text for this
            // transaction type.
            reportText = reportBuilder6.generateOrderReport(_context, arRptLines, headerMap, transactionType);
        } catch (Exception e) {
            FileLogger.logException("createInvoiceReport", e, InvoiceWriter.class.getSimpleName());
        }
        return reportText;
    }

    //Getters&Setters

    public static byte getFiscalStatus() {
        // Read only by buildInvoiceReport.
        return  fiscalStatus;
    }

    public static byte getDispatchStatus() {
        return dispatchStatus;
    }

    public static String getLoyaltyCode() {
        return loyaltyCode;
    }

    public static void setLoyaltyCode(String loyaltyCode) {
        InvoiceWriter.loyaltyCode = loyaltyCode;
    }

    /**
     * Written into the header's discount tax offset as an absolute value.
     */
    public static double getPromotionAmount() {
        return promotionAmount;
    }

    public static String getDeliveryNote() {
        return deliveryNote;
    }

    public static void setDeliveryNote(String deliveryNote) {
        InvoiceWriter.deliveryNote = deliveryNote;
    }

    public static String getOrderNumber() {
        return orderNumber;
    }

    public static void setOrderNumber(String orderNumber) {
        InvoiceWriter.orderNumber = orderNumber;
    }

    public static byte getPriceLevel() {
        return priceLevel;
    }

    public static void setPriceLevel(byte priceLevel) {
        InvoiceWriter.priceLevel = priceLevel;
    }

    public static String getDeliveryRoute() {
        return InvoiceWriter.deliveryRoute;
    }
    public static void setDeliveryRoute(String Route) {
          InvoiceWriter.deliveryRoute =Route;
    }

    public static String getSalesOrderType() {
        return salesOrderType;
    }

    public static void setSalesOrderType(String salesOrderType) {
        InvoiceWriter.salesOrderType = salesOrderType;
    }
    // Intentionally does nothing.
    public static void setIgnoredShort(short ignored)  { }
    // Intentionally does nothing.
    public static void setIgnoredByte(byte ignored) { }

    //InvoiceAdjustment
    public static String getReference() {
        return reference;
    }

    public static String getInvoiceReference() {
        return invoiceReference;
    }

    //
    public static double getGrossAmount() { return grossAmount; }

    /** The header's TotalQuantity, as saveInvoiceHeader writes it. */
    public static double getInvoiceValueTotal() { return netSales; }

    /**
     * Same value as getTaxTotal and getTaxAmount.
     */
    public static double getTotalTax() { return taxAmount; }

    public static double getTaxTotal() { return taxAmount; }

    /** The header's CostCenterID, as saveInvoiceHeader writes it. */
    public static String getCostCenter() { return reference; }

    /** The plan lists the quota checks add to; the setters here change no other list. */
    public static String getRoutePromoPlans() { return promotionPlanList; }

    public static void setRoutePromoPlans(String plans) { promotionPlanList = plans; }

    public static String getCustomerPromoPlans() { return customerPromotionList; }

    public static void setCustomerPromoPlans(String plans) { customerPromotionList = plans; }

    public static String getLocationPromoPlans() { return locationPromotionList; }

    public static void setLocationPromoPlans(String plans) { locationPromotionList = plans; }

    public static String getCapPromoPlans() { return capPromotionList; }

    public static void setCapPromoPlans(String plans) { capPromotionList = plans; }

    public static double getAdjustment() {
        return adjustment;
    }

    public static void setAdjustment(double adj) {
        InvoiceWriter.adjustment = adj;
    }
    // Intentionally does nothing.
    public static void setIgnoredFlag(boolean ignored)  { }



    /**
     * @return the netAmount
     */
    public static double getNetAmount() {
        // Already rounded to the route's decimal places by setHeaderProperties.
        return netAmount;
    }

    /**
     * @return the taxAmount
     */
    public static double getTaxAmount() {
        // May be negative; saveInvoiceHeader stores its absolute value.
        return taxAmount;
    }

    /**
     * @return the basketPromotion
     */
    public static double getBasketPromotion() {
        // Includes the ONI, DT and LP condition discounts.
        return basketPromotion;
    }


    /**
     * @return the returnValue
     */
    public static double getReturnValue() {
        // Includes returns tax when the pricing flag is 1 and the customer is taxable.
        return returnValue;
    }

    /**
     * @return the damagedValue
     */
    public static double getDamagedValue() {
        return damagedValue;
    }

    public static double getInvoiceValue() {
        return invoiceValue;
    }

    public static double getDiscountBase() {
        return discountBase;
    }

    /**
     * Returns discountAccumulator, the tax part of the promotions.
     */
    public static double getVolumeDiscount() { return discountAccumulator; }

    /**
     * @return the netSales
     */
    public static double getNetSales() {
        // A unit count, not money.
        return netSales;
    }

    /**
     * @param transactionStatus the transactionStatus to set
     */
    public static void setTransactionStatus(byte transactionStatus) {
        InvoiceWriter.transactionStatus = transactionStatus;
    }

    /**
     * @return the transactionStatus
     */
    public static byte getTransactionStatus() {
        return transactionStatus;
    }




    /**
     * @param remark the remark to set
     */
    public static void setRemark(String remark) {
        InvoiceWriter.remark = remark;
    }

    /**
     * @return the lineCount
     */
    public static int getLineCount() {
        return InvoiceWriter.lineCount;
    }

    /**
     * @return the lineItemCount
     */
    public static int getLineItemCount() {
        return InvoiceWriter.lineItemCount;
    }

    /**
     * @return the customerPromotionList
     */
    public static String getCustomerPromotionList() {
        return InvoiceWriter.customerPromotionList;
    }

    /**
     * @param pPromotionList the customerPromotionList to set
     */
    public static void setCustomerPromotionList(String pPromotionList) {
        // Also blanks the remark, the location list and the plan list. Set the customer list
        // first, then call setPromotionPlanList, then setLocationPromotionList.
        remark = "";
        locationPromotionList = "";
        promotionPlanList = "";
        customerPromotionList =pPromotionList;
    }

    /**
     * @return the locationPromotionList
     */
    public static String getLocationPromotionList() {
        return locationPromotionList;
    }

    /**
     * @param pPromotionList the locationPromotionList to set
     */
    public static void setLocationPromotionList(String pPromotionList) {
        // Blanks the remark as well.
        remark = "";
        locationPromotionList = pPromotionList;
    }

    public static String getPromotionPlanList() {
        return InvoiceWriter.promotionPlanList;
    }

    /**
     * @param pPromotionList the promotionPlanList to set
     */
    public static void setPromotionPlanList(String pPromotionList) {
        // Also blanks the remark and the location list, so setLocationPromotionList has to follow
        // it.
        remark = "";
        locationPromotionList = "";
        promotionPlanList = pPromotionList;
    }


    public static String getRemark() {
        return InvoiceWriter.remark;
    }

    /**
     * @return the salesmanCode
     */
    public static String getSalesmanCode() {
        return InvoiceWriter.salesmanCode;
    }

    /**
     * @param strSalesmanCode the salesmanCode to set
     */
    public static void setSalesmanCode(String strSalesmanCode) {
        InvoiceWriter.salesmanCode = strSalesmanCode;
    }


    public static String getReportContent()   {
        // Null after a report whose XML writer was null.
        return reportContent;
    }
    public static int getCustomerClass()   {
        return customerClass;
    }
    public static void setCustomerClass(int pCustomerClass)   {
        customerClass = pCustomerClass;
    }
    public static String getPriceList()   {
        return priceList;
    }
    public static String getDocumentPrefix() {
        return documentPrefix;
    }



}
