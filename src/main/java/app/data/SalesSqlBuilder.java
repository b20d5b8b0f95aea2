/*
 * Builds SQLite SELECT text for the product lines of the current customer's visit: route book
 * items joined to product, pricing, visit inventory and product image rows, plus one query over
 * order detail lines. Each builder reads customer, pricing, route-day and visit values from static
 * getters when called and splices them in as literals and column-name suffixes; none executes the
 * query. Four builders branch on the pricing key: zero prices from an RtProduct price-level
 * column, nonzero puts a dated RtPricingDetail price first. Failures are logged through
 * FileLogger; those four then return null, the order-detail builder an empty string.
 */
package app.data;

import android.content.Context;

import app.presales.finalise.InvoiceWriter;
import app.util.AppUtils;
import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

/**
 * Has no fields, so builders share nothing between calls. The SQL reflects the static customer,
 * visit and route-day values at the moment of each call, so these must be settled before a builder
 * runs or the string will describe the wrong customer or day.
 */
public class SalesSqlBuilder {

    /**
     * The cast requires the application object to be an XnappPreSalesMain; any other Application
     * class makes construction fail with ClassCastException before any builder can be called.
     */
    public SalesSqlBuilder(Context context){
        XnappPreSalesMain appContext = ((XnappPreSalesMain)context.getApplicationContext());
    }
    /**
     * Produces the inventory-checked item list, with a suggested order raised by quantities
     * already ordered. An inner derived table Temp picks the customer's RtCurrentRouteBookInf rows
     * with INVCHECKFLAG = 1, each joined to RtProduct, to the visit's RtCustomerInventory row if
     * there is one, and to xdProductImage. TempOrderQty then adds summed order quantities per
     * item, and the outer SELECT clamps the total at zero. Both branches share that outer shape
     * and differ only in how Temp prices each item.
     */
    public  String getDistributorSalesSql(){
        LinkedHashMap<String, String> tagValues = new LinkedHashMap<>();
        // Stays null unless a branch finishes building; the catch also sets it back to null.
        String sql = null;

        try{
            // Picks the RtProduct column used as the customer's price. Level 0 gives
            // DefaultDebitPrice, so COALESCE(DefaultDebitPrice,P.DefaultDebitPrice) just reads
            // that column. Level 3 gives PriceLevel3, which falls back to DefaultDebitPrice where
            // PriceLevel3 is NULL. The (int) cast drops any fraction. The name is spliced in as
            // SQL text, so it must match an existing column or the query fails when it is run.
            String priceLevel = CustomerData.getCustomerPriceLevel() == 0 ? "DefaultDebitPrice" : "PriceLevel" + (int) CustomerData.getCustomerPriceLevel();
            // A pricing key of 0 means no pricing-detail lookup, and Temp takes prices straight
            // from RtProduct. Any other key selects the else branch, which joins RtPricingDetail
            // and RtPricingControl for that key.
            if(CustomerData.getCustomerPricingKey() == 0){
                tagValues.put("\\?RouteDay",String.valueOf(RouteControlDao.getRouteDayNumber()));
                tagValues.put("\\?PricingField", AppUtils.nullToEmpty(priceLevel));
                tagValues.put("\\?MAXCategoryID",String.valueOf(AppStartup.getSessionCounter()));
                tagValues.put("\\?CustomerID",String.valueOf(CustomerData.getCustomerId()));
                tagValues.put("\\?VisitKey",String.valueOf(DbCstOpControl.getVisitKey()));
                tagValues.put("\\?CustomerCode",AppUtils.sqlQuoteOrNull(CustomerData.getCustomerCode()));
                // Inside Temp, SuggestedOrder is BuildToQtyDayN minus the visit's stock
                // (QtyLoc1Case + QtyLoc2Case + QtyLoc3Case + ShelfStockCase) minus ExchangeQty,
                // where N is the route day. With route day 3, BuildToQtyDay3 = 20, stock 5 + 3 + 0
                // + 4 = 12 and ExchangeQty 2, it is 20 - 12 - 2 = 6. Only when Available = 1 and
                // stock minus ExchangeQty is exactly 0 does it switch to OrderPoint, or 0 if
                // OrderPoint is NULL. AlternativeQty is 0 unless UseAlternativeUOM is set; then it
                // is Weight (NULL as 0) times that shortfall, so 1.5 × 6 = 9.
                StringBuilder stringBuilder = new StringBuilder();
               // The outer SELECT adds TempOrderQty.OrderQty. That is the summed ItemQuantity of
               // detail rows whose detail and header both have TransactionType 1, taken over every
               // customer whose BillToCustomer equals this customer's code. With
               // Temp.SuggestedOrder 6 and OrderQty 4 the result is 10; with -8 and 3 it is -5,
               // clamped to 0. When the visit has no inventory row, the Temp arithmetic meets
               // NULL, so SuggestedOrder comes out NULL rather than 0, while Inventory falls back
               // to 0 through COALESCE. RBCategoryID falls back to AppStartup.getSessionCounter()
               // where the route book row has none.
               stringBuilder.append("SELECT Temp.TransactionType AS TransactionType, Temp.ItemNumber AS ItemNumber, Temp.ItemCode AS ItemCode, " +
                       "Temp.EANNumber AS EANNumber, Temp.ItemDescription AS ItemDescription, Temp.ItemDescriptionA AS ItemDescriptionA, " +
                       "Temp.CategoryCode1 AS CategoryCode1, Temp.CategoryCode2 AS CategoryCode2, Temp.CategoryCode3  AS CategoryCode3 , " +
                       "Temp.CategoryCode4 AS CategoryCode4 , Temp.CategoryCode5 AS CategoryCode5 , Temp.CategoryCode6 AS CategoryCode6, Temp.CategoryCode7 AS CategoryCode7," +
                       " Temp.CategoryCode8 AS CategoryCode8,  Temp.CategoryCode9 AS CategoryCode9, Temp.HierarchyID1 AS HierarchyID1, " +
                       "Temp.HierarchyID2 AS HierarchyID2, Temp.IsBUOM AS IsBUOM, Temp.UnitsOfMeasure AS UnitsOfMeasure, Temp.Numerator AS Numerator, " +
                       "Temp.Denominator AS Denominator, Temp.TaxID AS TaxID, Temp.UnitCost AS UnitCost, Temp.ItemQuantity AS ItemQuantity, " +
                       "CASE WHEN (Temp.SuggestedOrder + COALESCE(TempOrderQty.OrderQty, 0)) < 0 THEN 0 " +
                       "ELSE (Temp.SuggestedOrder + COALESCE(TempOrderQty.OrderQty, 0)) END AS SuggestedOrder, Temp.AlternativeQty AS AlternativeQty, " +
                       "Temp.ItemPrice AS ItemPrice, Temp.ItemDeposit AS ItemDeposit, Temp.UseAlternativeUOM AS UseAlternativeUOM, Temp.ChangeLimit AS ChangeLimit, " +
                       "Temp.OriginalPrice AS OriginalPrice, Temp.PriceLevel1 AS PriceLevel1, Temp.PriceLevel2 AS PriceLevel2, Temp.PriceLevel3 AS PriceLevel3, " +
                       "Temp.PriceLevel4 AS PriceLevel4, Temp.PriceLevel5 AS PriceLevel5, Temp.ItemWeight AS ItemWeight, Temp.UseFixedConversion AS UseFixedConversion," +
                       " Temp.ItemExciseTax AS ItemExciseTax, Temp.ItemTotalPromotion AS ItemTotalPromotion, Temp.PriceChgIndicator AS PriceChgIndicator, " +
                       "Temp.Inventory AS Inventory, Temp.OrderPoint AS OrderPoint, Temp.RBCategoryID AS RBCategoryID, Temp.IsFreeGood AS IsFreeGood, "+
                       "Temp.BuildToQtyDay").append(RouteControlDao.getRouteDayNumber()).append(" AS BuildToQtyDay").append(RouteControlDao.getRouteDayNumber()).append(", "+
                       "Temp.ldtcQtywrtUOM AS ldtcQtywrtUOM, Temp.BaseUnitQty AS BaseUnitQty, Temp.ExtendedAmount AS ExtendedAmount, Temp.NetAmount AS NetAmount," +
                       " Temp.IsChanged AS IsChanged, Temp.IsPromoEnabled AS IsPromoEnabled, Temp.SequenceNumber AS SequenceNumber , Temp.HierarchyCode AS HierarchyCode FROM " +
                       "( SELECT CAST(1 AS Tinyint) AS TransactionType, RB.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                       "CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8, " +
                       " CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                       "CAST(0 AS Float) AS ItemQuantity, CASE WHEN CI.Available = 1 AND ((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - " +
                       "(CI.ExchangeQty)) = 0 THEN COALESCE(RB.OrderPoint,0)" +
                       " ELSE (BuildToQtyDay").append(RouteControlDao.getRouteDayNumber()).append(" - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) END AS SuggestedOrder, " +
                       "CASE UseAlternativeUOM WHEN 0 THEN 0 ELSE COALESCE(Weight,0) * (BuildToQtyDay").append(RouteControlDao.getRouteDayNumber()).append(" - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) End AS AlternativeQty, " +
                       "COALESCE(").append(AppUtils.nullToEmpty(priceLevel))
                       .append(",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, " +
                       "P.UseAlternativeUOM, P.ChangeLimit, COALESCE(").append(AppUtils.nullToEmpty(priceLevel)).append(",P.DefaultDebitPrice) AS OriginalPrice, " +
                       "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                       "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                       "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, " +
                       "CAST(0 AS Float) AS ItemTotalPromotion, 0 AS PriceChgIndicator, " +
                       "COALESCE((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - CI.ExchangeQty, 0) AS Inventory, " +
                       "RB.OrderPoint, COALESCE(RB.RBCategoryID, ").append(AppStartup.getSessionCounter()).append(") AS RBCategoryID, 0 AS IsFreeGood," +
                       "BuildToQtyDay").append(RouteControlDao.getRouteDayNumber()).append(" , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                       "CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, " +
                       "0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber," +
                       "P.HierarchyCode AS HierarchyCode, COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, P.TaxID1 AS TaxID1, P.MRP AS MRP, " +
                       "COALESCE(PI.ItemCode, '') AS IsB2BProduct " +
                       "FROM RtCurrentRouteBookInf AS RB  " +
                       "INNER JOIN RtProduct AS P ON RB.ItemNumber = P.ItemNumber AND RB.CustomerID = ").append(CustomerData.getCustomerId()).append("" +
                               " AND RB.INVCHECKFLAG = 1  LEFT JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber " +
                       "AND CI.VisitKey = ").append(DbCstOpControl.getVisitKey()).append(" LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode) AS Temp LEFT OUTER JOIN " +
                       "(SELECT TD.ItemNumber, SUM(TD.ItemQuantity) AS OrderQty FROM RtCstTrnDetail AS TD " +
                       "INNER JOIN RtCstTrnHeader AS TH ON TH.TransactionKey = TD.TransactionKey " +
                       "AND TH.TransactionType = 1 AND TD.TransactionType = 1 " +
                       "INNER JOIN RtCustomer AS Cust ON Cust.CustomerID = TH.CustomerID " +
                       "WHERE (Cust.BillToCustomer =")
                       .append(AppUtils.sqlQuoteOrNull(CustomerData.getCustomerCode())).append(") " +
                               "GROUP BY TD.ItemNumber) AS TempOrderQty ON Temp.ItemNumber = TempOrderQty.ItemNumber");
                // Column names built from the route day and price level are not checked here. A
                // day with no BuildToQtyDayN column still yields a string, and the error appears
                // only when the caller runs it.
                sql = stringBuilder.toString();
            }
            else {
                // Uses the same outer SELECT, Temp columns and TempOrderQty as the zero-key
                // branch. Only the Temp FROM clause and the ItemPrice, OriginalPrice and
                // ItemDeposit expressions change, so edits to shared columns must be made in both
                // strings.
                tagValues.put("\\?RouteDay",String.valueOf(RouteControlDao.getRouteDayNumber()));
                tagValues.put("\\?PricingField", AppUtils.nullToEmpty(priceLevel));
                tagValues.put("\\?MAXCategoryID",String.valueOf(AppStartup.getSessionCounter()));
                tagValues.put("\\?PricingKey",String.valueOf(CustomerData.getCustomerPricingKey()));
                tagValues.put("\\?CustomerID",String.valueOf(CustomerData.getCustomerId()));
                tagValues.put("\\?VisitKey",String.valueOf(DbCstOpControl.getVisitKey()));
                tagValues.put("\\?CustomerCode",AppUtils.sqlQuoteOrNull(CustomerData.getCustomerCode()));
                // RB is left-joined to PD and PC is then inner-joined. An item with two
                // RtPricingDetail rows under the key that both pass the window therefore appears
                // twice in Temp, and each copy gets the same TempOrderQty sum. The price-level
                // name is spliced in unqualified here, unlike the P.-prefixed form in the other
                // pricing-key builders, so it must not match a column of another joined table.
                StringBuilder stringBuilder = new StringBuilder();
                // The pricing window compares whole dates, taken with date(), both ends
                // inclusive. A NULL StartDate or EndDate leaves that side open. PC is inner-joined on
                // PD.PricingKey, so an item is kept only when it has a pricing detail row under
                // the customer's key whose control row passes the window. Price falls back from
                // PD.DebitPrice to the price-level column, then to DefaultDebitPrice. Deposit
                // falls back from PD.DepositPrice to DefaultDepositPrice, then to 0.
                stringBuilder.append("SELECT Temp.TransactionType AS TransactionType, Temp.ItemNumber AS ItemNumber, Temp.ItemCode AS ItemCode, " +
                        "Temp.EANNumber AS EANNumber, Temp.ItemDescription AS ItemDescription, Temp.ItemDescriptionA AS ItemDescriptionA, " +
                        "Temp.CategoryCode1 AS CategoryCode1, Temp.CategoryCode2 AS CategoryCode2, Temp.CategoryCode3  AS CategoryCode3 , " +
                        "Temp.CategoryCode4 AS CategoryCode4 , Temp.CategoryCode5 AS CategoryCode5 , Temp.CategoryCode6 AS CategoryCode6, Temp.CategoryCode7 AS CategoryCode7," +
                        " Temp.CategoryCode8 AS CategoryCode8,  Temp.CategoryCode9 AS CategoryCode9,  Temp.HierarchyID1 AS HierarchyID1, Temp.HierarchyID2 AS HierarchyID2, Temp.IsBUOM AS IsBUOM, " +
                        "Temp.UnitsOfMeasure AS UnitsOfMeasure, Temp.Numerator AS Numerator, Temp.Denominator AS Denominator, Temp.TaxID AS TaxID, Temp.UnitCost AS UnitCost," +
                        " Temp.ItemQuantity AS ItemQuantity, CASE WHEN (Temp.SuggestedOrder + COALESCE(TempOrderQty.OrderQty, 0)) < 0 THEN 0 " +
                        "ELSE (Temp.SuggestedOrder + COALESCE(TempOrderQty.OrderQty, 0)) END AS SuggestedOrder, Temp.AlternativeQty AS AlternativeQty, " +
                        "Temp.ItemPrice AS ItemPrice, Temp.ItemDeposit AS ItemDeposit, Temp.UseAlternativeUOM AS UseAlternativeUOM, Temp.ChangeLimit AS ChangeLimit," +
                        " Temp.OriginalPrice AS OriginalPrice, Temp.PriceLevel1 AS PriceLevel1, Temp.PriceLevel2 AS PriceLevel2, Temp.PriceLevel3 AS PriceLevel3, " +
                        "Temp.PriceLevel4 AS PriceLevel4, Temp.PriceLevel5 AS PriceLevel5, Temp.ItemWeight AS ItemWeight, Temp.UseFixedConversion AS UseFixedConversion, " +
                        "Temp.ItemExciseTax AS ItemExciseTax, Temp.ItemTotalPromotion AS ItemTotalPromotion, Temp.PriceChgIndicator AS PriceChgIndicator, " +
                        "Temp.Inventory AS Inventory, Temp.OrderPoint AS OrderPoint, Temp.RBCategoryID AS RBCategoryID, Temp.IsFreeGood AS IsFreeGood, Temp.BuildToQtyDay")
                        .append(RouteControlDao.getRouteDayNumber()).append(" AS BuildToQtyDay").append(RouteControlDao.getRouteDayNumber())
                        .append(", Temp.ldtcQtywrtUOM AS ldtcQtywrtUOM, Temp.BaseUnitQty AS BaseUnitQty, Temp.ExtendedAmount AS ExtendedAmount, Temp.NetAmount AS NetAmount, " +
                                "Temp.IsChanged AS IsChanged, Temp.IsPromoEnabled AS IsPromoEnabled, Temp.SequenceNumber AS SequenceNumber, Temp.HierarchyCode AS HierarchyCode  FROM " +
                                "( SELECT CAST(1 AS Tinyint) AS TransactionType, RB.ItemNumber, P.ItemCode, P.EANNumber, P.ItemDescription, P.ItemDescriptionA, " +
                                "CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8, " +
                                " CategoryCode9, P.HierarchyID1, P.HierarchyID2, P.IsBUOM, P.UnitsOfMeasure, P.Numerator, P.Denominator, P.TaxID, " +
                                "COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CASE WHEN CI.Available = 1 AND " +
                                "((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) = 0 THEN COALESCE(RB.OrderPoint,0) " +
                                "ELSE (BuildToQtyDay").append(RouteControlDao.getRouteDayNumber())
                        .append(" - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) END AS SuggestedOrder, " +
                                "CASE UseAlternativeUOM WHEN 0 THEN 0 ELSE COALESCE(Weight,0) * (BuildToQtyDay").append(RouteControlDao.getRouteDayNumber())
                        .append(" - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) End AS AlternativeQty, " +
                                "COALESCE(PD.DebitPrice,").append(AppUtils.nullToEmpty(priceLevel)).append(",P.DefaultDebitPrice) AS ItemPrice, " +
                                "COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, P.UseAlternativeUOM, P.ChangeLimit, " +
                                "COALESCE(PD.DebitPrice,").append(AppUtils.nullToEmpty(priceLevel)).append(",P.DefaultDebitPrice) AS OriginalPrice, " +
                                "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                                "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, P.UseFixedConversion, " +
                                "CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, " +
                                "COALESCE((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty), 0) AS Inventory, " +
                                "RB.OrderPoint, COALESCE(RB.RBCategoryID, ").append(AppStartup.getSessionCounter()).append(") AS RBCategoryID, " +
                                "0 AS IsFreeGood, BuildToQtyDay").append(RouteControlDao.getRouteDayNumber())
                        .append(", CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, " +
                                "CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, " +
                                "P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                                "P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct FROM RtCurrentRouteBookInf AS RB " +
                                "LEFT JOIN RtPricingDetail AS PD ON RB.ItemNumber = PD.ItemNumber INNER JOIN RtPricingControl AS PC " +
                                "ON PC.PricingKey = PD.PricingKey AND PC.PricingKey  = ").append(CustomerData.getCustomerPricingKey())
                        .append(" AND ((date('now') >= date(PC.StartDate) AND " +
                                "date(PC.EndDate) >= date('now')) OR (PC.StartDate IS NULL AND PC.EndDate " +
                                "IS NULL) OR (PC.StartDate IS NULL AND date(PC.EndDate) >= date('now')) OR " +
                                "(date('now') >= date(PC.StartDate) AND PC.EndDate IS NULL))  INNER JOIN RtProduct AS P " +
                                "ON RB.ItemNumber = P.ItemNumber AND RB.CustomerID = ").append(CustomerData.getCustomerId())
                        .append(" AND RB.INVCHECKFLAG = 1 " +
                                "LEFT JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber " +
                                "AND CI.VisitKey = ").append(DbCstOpControl.getVisitKey())
                        .append(" LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode ) AS Temp LEFT OUTER JOIN ( SELECT TD.ItemNumber, SUM(TD.ItemQuantity) AS " +
                                "OrderQty FROM RtCstTrnDetail AS TD INNER JOIN RtCstTrnHeader AS TH ON TH.TransactionKey = TD.TransactionKey " +
                                "AND TH.TransactionType = 1 AND TD.TransactionType = 1 INNER JOIN RtCustomer AS Cust " +
                                "ON Cust.CustomerID = TH.CustomerID " +
                                "WHERE (Cust.BillToCustomer = ").append(AppUtils.sqlQuoteOrNull(CustomerData.getCustomerCode())).append(") " +
                                "GROUP BY TD.ItemNumber) AS TempOrderQty ON Temp.ItemNumber = TempOrderQty.ItemNumber");
                // Reached only when every getter and append succeeded; any exception skips it and
                // leaves sql null from the catch.
                sql = stringBuilder.toString();
            }
        } catch (Exception e) {
            // Any exception from the static getters or from string building lands here. It is
            // logged under the tag getDistributorSalesDetailsInvFlagTrue, not the method name, and
            // the method returns null, which callers must check before executing.
            FileLogger.logException("getDistributorSalesDetailsInvFlagTrue", e, getClass().getSimpleName());
            sql = null;
        }finally {
            try{
                tagValues.clear();
            }catch(Exception e){
                FileLogger.logException("getDistributorSalesDetailsInvFlagTrue 1", e, SalesSqlBuilder.class.getSimpleName());
            }
        }
        // Returns the finished SQL, or null after a logged failure.
        return sql;
    }
    /**
     * Lists RtCstOrderDetail lines for one OrderPrefix and OrderNumber, joined to RtProduct for
     * unit, tax and price-level columns. Unlike the other builders it does not branch on a pricing
     * key, and it takes its filter values from InvoiceWriter rather than CustomerData.
     */
    public  String getPresoldInvoiceSql(){
        LinkedHashMap<String, String> tagValues = new LinkedHashMap();
        try{
            StringBuilder stringBuilder = new StringBuilder();
            // ItemQuantity is OrderQuantity - DeliveredQuantity, so 10 ordered and 4 delivered
            // give 6, and a fully delivered line gives 0 but is still listed. OriginalPrice copies
            // the line's ItemPrice (NULL as 0), not a product price. SuggestedOrder, Inventory,
            // OrderPoint and BuildToQtyDay1 are constant 0 whatever the route day. The OrderPrefix
            // and OrderNumber tests sit in the inner join's ON clause, so they filter exactly as a
            // WHERE would. getSalesmanCode() is matched to OrderPrefix and getCustomerClass() to
            // OrderNumber, each through String.valueOf and AppUtils.sqlQuoteOrNull.
            String sqlRouteSalesDetailsIF = "SELECT A.ItemTrxnCode AS TransactionType, A.ItemNumber, ItemCode,B.IsBatchManaged,B.TaxID," +
                    "B.IsBUOM, B.UnitsOfMeasure, B.Numerator, B.Denominator, " +
                    "B.ItemDescription, ItemDescriptionA, COALESCE(A.ItemPrice,0) AS ItemPrice, COALESCE(A.ItemDeposit,0) AS ItemDeposit, " +
                    "A.OrderQuantity - A.DeliveredQuantity AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, " +
                    "COALESCE(A.ItemPromoAmount,0) AS ItemTotalPromotion, COALESCE(A.ItemExciseTax,0) AS ItemExciseTax, " +
                    "0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, CAST(0 AS FLOAT) AS OrderPoint, IsFreeGood, CAST(0 AS FLOAT) AS  BuildToQtyDay1 , " +
                    " B.ChangeLimit, COALESCE(A.ItemPrice,0) AS OriginalPrice, COALESCE(B.PriceLevel1,B.DefaultDebitPrice) AS PriceLevel1, " +
                    "COALESCE(B.PriceLevel2,B.DefaultDebitPrice) AS PriceLevel2, COALESCE(B.PriceLevel3,B.DefaultDebitPrice) AS PriceLevel3, " +
                    "COALESCE(B.PriceLevel4,B.DefaultDebitPrice) AS PriceLevel4, COALESCE(B.PriceLevel5,B.DefaultDebitPrice) AS PriceLevel5, " +
                    "B.Weight AS ItemWeight, AlternativeQty, B.UseAlternativeUOM, B.UseFixedConversion FROM " +
                    "RtCstOrderDetail AS A INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber AND OrderPrefix = " +
                    AppUtils.sqlQuoteOrNull(String.valueOf(InvoiceWriter.getSalesmanCode())) + " AND OrderNumber = " +
                    AppUtils.sqlQuoteOrNull(String.valueOf(InvoiceWriter.getCustomerClass()));
            stringBuilder.append(sqlRouteSalesDetailsIF);
            sqlRouteSalesDetailsIF = stringBuilder.toString();
            // The return value is fixed here, and the finally block then runs before the caller
            // receives it.
            return sqlRouteSalesDetailsIF;
        }catch(Exception e){
            // Logged under getInvoiceFromPresoldOrder. Control then falls through to return an
            // empty string, not null, so callers of this method must test for emptiness rather
            // than null.
            FileLogger.logException("getInvoiceFromPresoldOrder", e, getClass().getSimpleName());
        }
        finally {
            tagValues.clear();
        }
        return "";
    }
    /**
     * Builds the item list for route book rows with INVCHECKFLAG = 0, the counterpart of the
     * INVCHECKFLAG = 1 rows read by getRouteSalesSql. No order quantities are added. The two
     * branches differ in whether visit inventory is read at all.
     */
    public  String getUninvoicedRouteSql(){
        LinkedHashMap<String, String> tagValues = new LinkedHashMap();
        String sql = null;
        try{
            // The price-level choice is the same as in getDistributorSalesSql. The zero-key query
            // below splices the name unqualified, while the key query prefixes it with P., so
            // either way it must name an RtProduct column.
            String priceLevel = CustomerData.getCustomerPriceLevel() == 0 ? "DefaultDebitPrice" : "PriceLevel" + (int) CustomerData.getCustomerPriceLevel();

            StringBuilder stringBuilder;
            // A zero key gives a plain join with no inventory lookup; a nonzero key joins both
            // pricing detail and visit inventory.
            if(CustomerData.getCustomerPricingKey() == 0){
                tagValues.put("\\?RouteDay",String.valueOf(RouteControlDao.getRouteDayNumber()));
                tagValues.put("\\?PricingField", AppUtils.nullToEmpty(priceLevel));
                tagValues.put("\\?MAXCategoryID",String.valueOf(AppStartup.getSessionCounter()));
                tagValues.put("\\?CustomerID",String.valueOf(CustomerData.getCustomerId()));
                tagValues.put("\\?VisitKey",String.valueOf(DbCstOpControl.getVisitKey()));
                stringBuilder = new StringBuilder();
                // The customer and flag filters sit in WHERE here. Without an RtCustomerInventory
                // join, Inventory, SuggestedOrder, ItemQuantity and AlternativeQty are constant 0,
                // so these rows carry no stock-based suggestion. Volume is the second column,
                // right after TransactionType. RBCategoryID falls back to
                // AppStartup.getSessionCounter() as in the other builders. An item with two
                // xdProductImage rows for its ItemCode is listed twice.
                stringBuilder.append("SELECT CAST(1 AS Tinyint) AS TransactionType, Volume, RB.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, " +
                        "EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2, " +
                        "CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6, CategoryCode7, " +
                        "CategoryCode8,  CategoryCode9,  HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, " +
                        "Numerator, Denominator, TaxID, COALESCE(P.UnitCost, 0) AS UnitCost," +
                        "CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder," +
                        "CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(")
                        .append(AppUtils.nullToEmpty(priceLevel))
                        .append(",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DEFAULTDEPOSITPRICE,0) AS ItemDeposit, " +
                        "UseAlternativeUOM, ChangeLimit, COALESCE(")
                        .append(AppUtils.nullToEmpty(priceLevel))
                        .append(",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                        "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                        "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                        "P.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                        "0 AS PriceChgIndicator, 0 AS Inventory, RB.OrderPoint AS OrderPoint, COALESCE(RB.RBCategoryID, ")
                        .append(AppStartup.getSessionCounter())
                        .append(") AS RBCategoryID, 0 AS IsFreeGood , BuildToQtyDay")
                        .append(RouteControlDao.getRouteDayNumber())
                        .append(" ,CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                        "CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, " +
                        "0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, " +
                        "P.HierarchyCode AS HierarchyCode , COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                        "P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct " +
                        "FROM RtCurrentRouteBookInf AS RB " +
                        "INNER JOIN RTPRODUCT AS P ON RB.ItemNumber = P.ItemNumber " +
                        "LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode " +
                        "WHERE (RB.INVCHECKFLAG = 0) AND (RB.CUSTOMERID = ").append(CustomerData.getCustomerId()).append(")");
                sql = stringBuilder.toString();
            }
            else {
                // If the customer's key has no RtPricingControl row inside the window, the
                // parenthesized PD–PC join yields nothing. Every item is then priced from
                // RtProduct instead of being dropped.
                tagValues.put("\\?RouteDay",String.valueOf(RouteControlDao.getRouteDayNumber()));
                tagValues.put("\\?PricingField", AppUtils.nullToEmpty(priceLevel));
                tagValues.put("\\?MAXCategoryID",String.valueOf(AppStartup.getSessionCounter()));
                tagValues.put("\\?PricingKey",String.valueOf(CustomerData.getCustomerPricingKey()));
                tagValues.put("\\?CustomerID",String.valueOf(CustomerData.getCustomerId()));
                tagValues.put("\\?VisitKey",String.valueOf(DbCstOpControl.getVisitKey()));
                // PD and PC are joined inside parentheses before the LEFT JOIN. The key and date
                // tests therefore decide only whether a price row attaches, not whether the item
                // survives; in getDistributorSalesSql, by contrast, the inner join on PC drops
                // items. With no PD row and price level 2, ItemPrice reads P.PriceLevel2, then
                // P.DefaultDebitPrice. Two qualifying PD rows for one item still yield two result
                // rows.
                stringBuilder = new StringBuilder();
                // Inventory here is the plain sum of the three locations and shelf stock, without
                // subtracting ExchangeQty: 5 + 3 + 0 + 4 = 12. It is 0 when the visit has no
                // inventory row. Items with no pricing detail row under the customer's key inside
                // the date window stay, priced from the price-level column.
                stringBuilder.append("SELECT CAST(1 AS Tinyint) AS TransactionType, Volume, RB.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, " +
                        "EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, " +
                        "CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9,  HierarchyID1, HierarchyID2, " +
                        "IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                        "CAST(0 AS FLOAT) AS ItemQuantity,CAST(0 AS FLOAT) AS SuggestedOrder, " +
                        "CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(PD.DebitPrice,P.")
                        .append(AppUtils.nullToEmpty(priceLevel))
                        .append(",P.DefaultDebitPrice) AS ItemPrice, COALESCE(PD.DEPOSITPRICE,P.DEFAULTDEPOSITPRICE,0) AS ItemDeposit, " +
                        "UseAlternativeUOM, ChangeLimit, COALESCE(PD.DebitPrice,P.")
                        .append(AppUtils.nullToEmpty(priceLevel))
                        .append(",P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                        "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                        "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                        "P.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) ")
                        .append("AS ItemTotalPromotion, 0 AS PriceChgIndicator, " +
                                "COALESCE(CI.QTYLOC1CASE + CI.QTYLOC2CASE + CI.QTYLOC3CASE + CI.ShelfStockCase, 0) AS Inventory, " +
                                "RB.OrderPoint AS OrderPoint, COALESCE(RB.RBCategoryID, ")
                .append(AppStartup.getSessionCounter())
                .append(") AS RBCategoryID, 0 AS IsFreeGood, BuildToQtyDay")
                .append(RouteControlDao.getRouteDayNumber())
                .append(" , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                        "CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, " +
                        "0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, " +
                        "P.HierarchyCode AS HierarchyCode, COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                        "P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct " +
                        " FROM RtCurrentRouteBookInf AS RB LEFT JOIN (RtPricingDetail AS PD " +
                        "INNER JOIN RtPricingControl AS PC ON PC.PricingKey = PD.PricingKey AND PC.PricingKey =")
                .append(CustomerData.getCustomerPricingKey())
                .append(" AND ((date('now') >= date(PC.StartDate) AND " +
                        "date(PC.EndDate) >= date('now')) OR (PC.StartDate IS NULL AND " +
                        "PC.EndDate IS NULL) OR (PC.StartDate IS NULL AND date(PC.EndDate) >= date('now')) OR " +
                        "(date('now') >= date(PC.StartDate) AND PC.EndDate IS NULL))) ON RB.ItemNumber = PD.ItemNumber " +
                        "INNER JOIN RTPRODUCT AS P ON RB.ItemNumber = P.ItemNumber AND " +
                        "RB.CUSTOMERID = ")
                .append(CustomerData.getCustomerId())
                .append(" AND RB.INVCHECKFLAG = 0 " +
                        "LEFT JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber AND CI.VisitKey = ")
                .append(DbCstOpControl.getVisitKey()).append(" " +
                        "LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode");
                sql = stringBuilder.toString();
            }
        } catch (Exception e) {
            // Logged under getSqlSalesDetailsInvFlagFalse; the method then returns null.
            FileLogger.logException("getSqlSalesDetailsInvFlagFalse", e, getClass().getSimpleName());
            sql = null;
        } finally {
            try{
                tagValues.clear();
            }catch(Exception e){
                FileLogger.logException("getSqlSalesDetailsInvFlagFalse 1", e, SalesSqlBuilder.class.getSimpleName());
            }
        }
        return sql;
    }
    /**
     * Builds the item list for route book rows with INVCHECKFLAG = 1. It uses the same
     * SuggestedOrder formula as Temp in getDistributorSalesSql, but without the TempOrderQty
     * addition or the clamp at zero. A shortfall therefore stays negative: BuildToQtyDay3 = 10
     * against stock 12 and ExchangeQty 3 gives 10 - 12 - 3 = -5. Volume is the second column.
     */
    public  String getRouteSalesSql(){
        LinkedHashMap<String, String> tagValues = new LinkedHashMap<>();
        String sql = null;
        try{
            String priceLevel = CustomerData.getCustomerPriceLevel() == 0 ? "DefaultDebitPrice" : "PriceLevel" + (int) CustomerData.getCustomerPriceLevel();

            // The two branches keep different item sets. The zero-key query inner-joins
            // RtCustomerInventory, so items without an inventory row for this visit are dropped.
            // The pricing-key query left-joins it and keeps them.
            if(CustomerData.getCustomerPricingKey() == 0){
                tagValues.put("\\?RouteDay",String.valueOf(RouteControlDao.getRouteDayNumber()));
                tagValues.put("\\?PricingField", AppUtils.nullToEmpty(priceLevel));
                tagValues.put("\\?MAXCategoryID",String.valueOf(AppStartup.getSessionCounter()));
                tagValues.put("\\?CustomerID",String.valueOf(CustomerData.getCustomerId()));
                tagValues.put("\\?VisitKey",String.valueOf(DbCstOpControl.getVisitKey()));
                StringBuilder stringBuilder = new StringBuilder();
                // Available = 1 with stock minus ExchangeQty exactly 0 switches SuggestedOrder to
                // OrderPoint: stock 3 + 0 + 0 + 2 = 5 and ExchangeQty 5 give 0, so an OrderPoint
                // of 8 is suggested, or 0 if OrderPoint is NULL. Because the inventory join is
                // inner, a CI row is present on every result row. SuggestedOrder is therefore NULL
                // only when one of the summed columns is. The customer and flag filters live in
                // that join's ON clause.
                stringBuilder.append("SELECT CAST( 1 AS Tinyint) AS TransactionType, Volume, RB.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, EANNumber, " +
                        "ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2,  CategoryCode3, CategoryCode4, " +
                        "CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, HierarchyID1, HierarchyID2, " +
                        "IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, " +
                        "CASE WHEN CI.Available = 1 AND ((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - " +
                        "(CI.ExchangeQty)) = 0 THEN COALESCE(RB.OrderPoint,0) ELSE (BuildToQtyDay")
                        .append(RouteControlDao.getRouteDayNumber())
                        .append(" - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) END AS SuggestedOrder, " +
                                "CASE UseAlternativeUOM WHEN 0 THEN 0 ELSE COALESCE(Weight,0) * (BuildToQtyDay")
                        .append(RouteControlDao.getRouteDayNumber())
                        .append(" - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) End AS AlternativeQty, COALESCE(")
                        .append(AppUtils.nullToEmpty(priceLevel)).append(",P.DefaultDebitPrice) AS ItemPrice, COALESCE(P.DefaultDepositPrice,0) AS ItemDeposit, " +
                                "UseAlternativeUOM, ChangeLimit, COALESCE(").append(AppUtils.nullToEmpty(priceLevel)).append(", P.DefaultDebitPrice) AS OriginalPrice, COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                                "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                                "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, P.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, " +
                                "CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, " +
                                "COALESCE((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - CI.ExchangeQty, 0) AS Inventory, " +
                                "RB.OrderPoint AS OrderPoint, COALESCE(RB.RBCategoryID,").append(AppStartup.getSessionCounter()).append(") AS RBCategoryID, " +
                                "0 AS IsFreeGood,BuildToQtyDay").append(RouteControlDao.getRouteDayNumber()).append(" , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, " +
                        "CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, " +
                        "0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber,P.HierarchyCode AS HierarchyCode, " +
                        "COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                        "P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct  " +
                        "FROM RtCurrentRouteBookInf AS RB " +
                        "INNER JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber AND RB.INVCHECKFLAG = 1  AND RB.CustomerID = ")
                        .append(CustomerData.getCustomerId()).append(" AND CI.VisitKey = ")
                        .append(DbCstOpControl.getVisitKey())
                        .append(" INNER JOIN RtProduct AS P ON RB.ItemNumber = P.ItemNumber " +
                                "LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode");
                sql = stringBuilder.toString();
            }
            else {
                // RtPricingControl is matched with PC.PricingKey equal to the customer's key, so
                // pricing rows under other keys never supply a price, even when they cover the
                // item.
                tagValues.put("\\?RouteDay",String.valueOf(RouteControlDao.getRouteDayNumber()));
                tagValues.put("\\?PricingField", AppUtils.nullToEmpty(priceLevel));
                tagValues.put("\\?MAXCategoryID",String.valueOf(AppStartup.getSessionCounter()));
                tagValues.put("\\?PricingKey",String.valueOf(CustomerData.getCustomerPricingKey()));
                tagValues.put("\\?CustomerID",String.valueOf(CustomerData.getCustomerId()));
                tagValues.put("\\?VisitKey",String.valueOf(DbCstOpControl.getVisitKey()));
                StringBuilder stringBuilder = new StringBuilder();
                // Items lacking an RtCustomerInventory row for the visit stay in this branch.
                // Their Inventory is 0 through COALESCE, but SuggestedOrder is NULL because the
                // CASE arithmetic meets NULL columns. AlternativeQty is NULL too, unless
                // UseAlternativeUOM is 0. Price follows PD.DebitPrice, then the P.-prefixed
                // price-level column, then DefaultDebitPrice. The pricing join is the same
                // parenthesized, window-filtered one as in getUninvoicedRouteSql, so items without
                // a current price row are kept.
                stringBuilder.append("SELECT CAST(1 AS Tinyint) AS TransactionType, Volume, RB.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, EANNumber, " +
                        "ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2,  CategoryCode3, CategoryCode4, " +
                        "CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, HierarchyID1, HierarchyID2, " +
                        "IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(P.UnitCost, 0) AS UnitCost, " +
                        "CAST(0 AS FLOAT) AS ItemQuantity, CASE WHEN CI.Available = 1 AND ((CI.QtyLoc1Case + CI.QtyLoc2Case + " +
                        "CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) = 0 THEN COALESCE(RB.OrderPoint,0) ELSE " +
                        "(BuildToQtyDay")
                        .append(RouteControlDao.getRouteDayNumber())
                        .append(" - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) END AS SuggestedOrder, " +
                                "CASE UseAlternativeUOM WHEN 0 THEN 0 ELSE COALESCE(Weight,0) * (BuildToQtyDay")
                        .append(RouteControlDao.getRouteDayNumber()).append(" - (CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) - (CI.ExchangeQty)) End " +
                                "AS AlternativeQty, COALESCE(PD.DebitPrice, P.").append(AppUtils.nullToEmpty(priceLevel)).append(",P.DefaultDebitPrice) AS ItemPrice, " +
                                "COALESCE(PD.DepositPrice,P.DefaultDepositPrice,0) AS ItemDeposit, UseAlternativeUOM, " +
                                "ChangeLimit, COALESCE(PD.DebitPrice, P.").append(AppUtils.nullToEmpty(priceLevel)).append(",P.DefaultDebitPrice) AS OriginalPrice, " +
                                "COALESCE(P.PriceLevel1,P.DefaultDebitPrice) AS PriceLevel1, " +
                                "COALESCE(P.PriceLevel2,P.DefaultDebitPrice) AS PriceLevel2, " +
                                "COALESCE(P.PriceLevel3,P.DefaultDebitPrice) AS PriceLevel3, " +
                                "COALESCE(P.PriceLevel4,P.DefaultDebitPrice) AS PriceLevel4, " +
                                "COALESCE(P.PriceLevel5,P.DefaultDebitPrice) AS PriceLevel5, " +
                                "P.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, " +
                                "CAST(0 AS FLOAT) AS ItemTotalPromotion, 0 AS PriceChgIndicator, " +
                                "COALESCE((CI.QtyLoc1Case + CI.QtyLoc2Case + CI.QtyLoc3Case + CI.ShelfStockCase) " +
                                "- (CI.ExchangeQty), 0) AS Inventory, RB.OrderPoint AS OrderPoint, " +
                                "COALESCE(RB.RBCategoryID, ").append(AppStartup.getSessionCounter()).append(") AS RBCategoryID, " +
                                "0 AS IsFreeGood, BuildToQtyDay").append(RouteControlDao.getRouteDayNumber())
                        .append(" , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, " +
                                "CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, " +
                                "0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(P.SequenceNumber, 0) AS SequenceNumber, " +
                                "P.HierarchyCode AS HierarchyCode, COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, " +
                                "P.TaxID1 AS TaxID1, P.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct  " +
                                "FROM RtCurrentRouteBookInf AS RB " +
                                "LEFT JOIN (RtPricingDetail AS PD " +
                                "INNER JOIN RtPricingControl AS PC ON PC.PricingKey = PD.PricingKey AND PC.PricingKey  = ")
                        .append(CustomerData.getCustomerPricingKey())
                        .append(" AND ((date('now') >= date(PC.StartDate) AND " +
                                "date(PC.EndDate) >= date('now')) OR (PC.StartDate IS NULL AND " +
                                "PC.EndDate IS NULL) OR (PC.StartDate IS NULL AND " +
                                "date(PC.EndDate) >= date('now')) OR " +
                                "(date('now') >= date(PC.StartDate) AND PC.EndDate IS NULL))) ON RB.ItemNumber = PD.ItemNumber " +
                                "INNER JOIN RtProduct AS P ON RB.ItemNumber = P.ItemNumber AND RB.CustomerID = ")
                        .append(CustomerData.getCustomerId()).append(" AND RB.INVCHECKFLAG = 1 " +
                                "LEFT JOIN RtCustomerInventory AS CI ON RB.ItemNumber = CI.ItemNumber AND " +
                                "CI.VisitKey = ")
                        .append(DbCstOpControl.getVisitKey()).append(" " +
                                "LEFT OUTER JOIN xdProductImage AS PI ON P.ItemCode = PI.ItemCode");
                sql = stringBuilder.toString();
            }
        } catch (Exception e) {
            // Logged under getSqlSalesDetailsInvFlagTrue, and null is returned.
            FileLogger.logException("getSqlSalesDetailsInvFlagTrue", e, getClass().getSimpleName());
            sql = null;
        } finally {
            try{
                tagValues.clear();
            }catch(Exception e){
                FileLogger.logException("getSqlSalesDetailsInvFlagTrue 1", e, SalesSqlBuilder.class.getSimpleName());
            }
        }
        return sql;
    }
    /**
     * Returns SQL for every route book item of the current customer whatever its INVCHECKFLAG.
     * SuggestedOrder is simply OrderPoint, or 0 when that is NULL. The columns match the order
     * screen's product list (Volume second, or third with a pricing key), which it is joined to by UNION. Returns null if
     * building the string throws.
     */
    public  String getSalesQuantitySql(){
        LinkedHashMap<String, String> tagValues = new LinkedHashMap<>();
        String sql = null;
        try{
            // The name is spliced in unqualified in the zero-key query below and D.-prefixed in
            // the pricing-key query, so either way it must be an RtProduct column.
            String priceLevel = CustomerData.getCustomerPriceLevel() == 0 ? "DefaultDebitPrice" : "PriceLevel" + (int) CustomerData.getCustomerPriceLevel();
            // Both branches left-join visit inventory and keep every route book row of the
            // customer that has an RtProduct match. Inventory is stock minus ExchangeQty, 12 - 2 =
            // 10, or 0 without an inventory row.
            if(CustomerData.getCustomerPricingKey() == 0){
                tagValues.put("\\?RouteDay",String.valueOf(RouteControlDao.getRouteDayNumber()));
                tagValues.put("\\?PricingField", AppUtils.nullToEmpty(priceLevel));
                tagValues.put("\\?MAXCategoryID",String.valueOf(AppStartup.getSessionCounter()));
                tagValues.put("\\?CustomerID",String.valueOf(CustomerData.getCustomerId()));
                tagValues.put("\\?VisitKey",String.valueOf(DbCstOpControl.getVisitKey()));
                StringBuilder stringBuilder = new StringBuilder();
                // In this query A is RtCurrentRouteBookInf, B is RtProduct and C is
                // RtCustomerInventory. The pricing-key query reuses the same letters for other
                // tables, so expressions cannot be copied between the branches unchanged. The
                // customer filter sits in the inner join's ON clause, which filters as a WHERE
                // would.
                stringBuilder.append("SELECT CAST(1 AS Tinyint) AS TransactionType, B.Volume AS Volume, A.ItemNumber AS ItemNumber, B.ItemCode AS ItemCode, " +
                        "EANNumber, ItemDescription, ItemDescriptionA, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, " +
                        "CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, HierarchyID1, HierarchyID2, IsBUOM, " +
                        "UnitsOfMeasure, Numerator, Denominator, TaxID, COALESCE(B.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, " +
                        "COALESCE(A.OrderPoint, 0) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, COALESCE(").append(AppUtils.nullToEmpty(priceLevel))
                        .append(",B.DefaultDebitPrice) AS ItemPrice, COALESCE(B.DefaultDepositPrice,0) AS ItemDeposit, " +
                                "UseAlternativeUOM, ChangeLimit, COALESCE(").append(AppUtils.nullToEmpty(priceLevel))
                        .append(",B.DefaultDebitPrice) AS OriginalPrice, COALESCE(B.PriceLevel1,B.DefaultDebitPrice) AS PriceLevel1, " +
                                "COALESCE(B.PriceLevel2,B.DefaultDebitPrice) AS PriceLevel2, COALESCE(B.PriceLevel3,B.DefaultDebitPrice) AS PriceLevel3, " +
                                "COALESCE(B.PriceLevel4,B.DefaultDebitPrice) AS PriceLevel4, COALESCE(B.PriceLevel5,B.DefaultDebitPrice) AS PriceLevel5, " +
                                "B.Weight AS ItemWeight, UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                                "0 AS PriceChgIndicator, COALESCE((C.QtyLoc1Case + C.QtyLoc2Case + C.QtyLoc3Case + C.ShelfStockCase) - C.ExchangeQty, 0) AS Inventory, " +
                                "A.OrderPoint AS OrderPoint, COALESCE(A.RBCategoryID, ").append(AppStartup.getSessionCounter())
                        .append(") AS RBCategoryID, 0 AS IsFreeGood, BuildToQtyDay").append(RouteControlDao.getRouteDayNumber())
                        .append(" , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, CAST(0 AS FLOAT) AS ExtendedAmount, " +
                                "CAST(0 AS FLOAT) AS NetAmount, 0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(B.SequenceNumber, 0) AS SequenceNumber, " +
                                "B.HierarchyCode AS HierarchyCode , COALESCE(B.ShortDescription,B.ItemCode) AS ShortDescription, " +
                                "B.TaxID1 AS TaxID1, B.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct " +
                                "FROM RtCurrentRouteBookInf AS A " +
                                "INNER JOIN RtProduct AS B ON A.ItemNumber = B.ItemNumber AND A.CustomerID = ")
                        .append(CustomerData.getCustomerId()).append(" LEFT JOIN RtCustomerInventory AS C ON A.ItemNumber = C.ItemNumber " +
                                "AND C.VisitKey = ")
                        .append(DbCstOpControl.getVisitKey()).append(" LEFT OUTER JOIN xdProductImage AS PI ON B.ItemCode = PI.ItemCode");
                sql = stringBuilder.toString();
            }
            else {
                tagValues.put("\\?RouteDay",String.valueOf(RouteControlDao.getRouteDayNumber()));
                tagValues.put("\\?PricingField", AppUtils.nullToEmpty(priceLevel));
                tagValues.put("\\?MAXCategoryID",String.valueOf(AppStartup.getSessionCounter()));
                tagValues.put("\\?PricingKey",String.valueOf(CustomerData.getCustomerPricingKey()));
                tagValues.put("\\?CustomerID",String.valueOf(CustomerData.getCustomerId()));
                tagValues.put("\\?VisitKey",String.valueOf(DbCstOpControl.getVisitKey()));
                StringBuilder stringBuilder = new StringBuilder();
                // The letters shift here: A is RtPricingControl, B is RtPricingDetail, C is
                // RtCurrentRouteBookInf, D is RtProduct and E is RtCustomerInventory. Price falls
                // from B.DebitPrice to the D. price-level column, then to D.DefaultDebitPrice. The
                // pricing join is parenthesized and left, so items without a current price row
                // stay, and an item with two current price rows appears twice. SQLite's
                // date('now') is the current UTC date, so the window boundary follows UTC, not the
                // device's local day.
                stringBuilder.append("SELECT CAST(1 AS Tinyint) AS TransactionType, C.ItemNumber AS ItemNumber, " +
                        "D.Volume AS Volume, D.ItemCode AS ItemCode, EANNumber, ItemDescription, ItemDescriptionA, " +
                        "CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, " +
                        "CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9, " +
                        "HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, " +
                        "TaxID, COALESCE(D.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, " +
                        "COALESCE(C.OrderPoint, 0) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, " +
                        "COALESCE(B.DebitPrice,D.").append(AppUtils.nullToEmpty(priceLevel)).append(",D.DefaultDebitPrice) AS ItemPrice," +
                        "COALESCE(B.DepositPrice,D.DefaultDepositPrice,0) AS ItemDeposit, UseAlternativeUOM, ChangeLimit, " +
                        "COALESCE(B.DebitPrice,D.").append(AppUtils.nullToEmpty(priceLevel)).append(",D.DefaultDebitPrice) AS OriginalPrice, " +
                        "COALESCE(D.PriceLevel1,D.DefaultDebitPrice) AS PriceLevel1, COALESCE(D.PriceLevel2,D.DefaultDebitPrice) AS PriceLevel2, " +
                        "COALESCE(D.PriceLevel3,D.DefaultDebitPrice) AS PriceLevel3, COALESCE(D.PriceLevel4,D.DefaultDebitPrice) AS PriceLevel4, " +
                        "COALESCE(D.PriceLevel5,D.DefaultDebitPrice) AS PriceLevel5, D.Weight AS ItemWeight, " +
                        "UseFixedConversion, CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, " +
                        "0 AS PriceChgIndicator, COALESCE((E.QtyLoc1Case + E.QtyLoc2Case + E.QtyLoc3Case + E.ShelfStockCase) - " +
                        "E.ExchangeQty, 0) AS Inventory, C.OrderPoint AS OrderPoint, COALESCE(C.RBCategoryID, ")
                        .append(AppStartup.getSessionCounter()).append(") AS RBCategoryID, " +
                                "0 AS IsFreeGood, BuildToQtyDay").append(RouteControlDao.getRouteDayNumber())
                        .append(" , CAST(0 AS FLOAT) AS ldtcQtywrtUOM, CAST(0 AS FLOAT) AS BaseUnitQty, " +
                                "CAST(0 AS FLOAT) AS ExtendedAmount, CAST(0 AS FLOAT) AS NetAmount, " +
                                "0 AS IsChanged, 0 AS IsPromoEnabled, COALESCE(D.SequenceNumber, 0) AS SequenceNumber," +
                                "D.HierarchyCode AS HierarchyCode, COALESCE(D.ShortDescription,D.ItemCode) AS ShortDescription, " +
                                "D.TaxID1 AS TaxID1, D.MRP AS MRP, COALESCE(PI.ItemCode, '') AS IsB2BProduct " +
                                " FROM RtCurrentRouteBookInf AS C LEFT JOIN (RtPricingDetail AS B " +
                                "INNER JOIN RtPricingControl AS A ON A.PricingKey = B.PricingKey AND A.PricingKey = ")
                        .append(CustomerData.getCustomerPricingKey()).append(" AND ((date('now') >= " +
                                "date(A.StartDate) AND date(A.EndDate) >= date('now')) OR " +
                                "(A.StartDate IS NULL AND A.EndDate IS NULL) OR (A.StartDate IS NULL AND " +
                                "date(A.EndDate) >= date('now')) OR " +
                                "(date('now') >= date(A.StartDate) AND A.EndDate IS NULL))) ON C.ItemNumber = B.ItemNumber " +
                                "INNER JOIN RtProduct AS D ON C.ItemNumber = D.ItemNumber AND C.CustomerID = ")
                        .append(CustomerData.getCustomerId()).append(" " +
                                "LEFT JOIN RtCustomerInventory AS E ON C.ItemNumber = E.ItemNumber AND E.VisitKey = ")
                        .append(DbCstOpControl.getVisitKey()).append(" LEFT OUTER JOIN xdProductImage AS PI ON D.ItemCode = PI.ItemCode");
                sql = stringBuilder.toString();
            }
        } catch (Exception e) {
            // Logged under getSqlSalesQty3, and null is returned to the caller.
            FileLogger.logException("getSqlSalesQty3", e, getClass().getSimpleName());
            sql = null;
        } finally {
            try{
                tagValues.clear();
            }catch(Exception e){
                FileLogger.logException("getSqlSalesQty3 1", e, SalesSqlBuilder.class.getSimpleName());
            }
        }
        return sql;
    }

    /**
     * The order-history choice of the order screen: the customer's route book items flagged for
     * inventory check, with the suggestion raised by what was already ordered (getDistributorSalesSql).
     */
    public String getLastOrderSql() {
        // Delegates, so it builds a fresh string on every call. It shares getDistributorSalesSql's
        // null result on failure and its reliance on the current customer, visit and route day.
        return getDistributorSalesSql();
    }
}
