/*
 * Builds, without running it, the SQL that lists the current customer's route-book items. Each
 * item in RtCurrentRouteBookInf is joined to its base-unit RTPRODUCT row and given prices, along
 * with zeroed working columns (quantities, amounts, flags, reason indexes) for later order entry
 * to fill. CustomerSession.getPricingKey() picks one of two query forms. A key of 0 prices each
 * item from the product's own default prices. Any other key lets pricing detail rows under that
 * key, when their control is in date, take precedence over those defaults. The route day and the
 * maximum category id are written into the text as literals, and the method returns null if
 * building it throws.
 */
package app.data;

import android.content.Context;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.util.FileLogger;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductQueryBuilder {

    /**
     * The cast throws ClassCastException if the application object is of another class.
     */
    public ProductQueryBuilder(Context context) {
        XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
    }

    public String buildProductQuery() {
        Map<String,String> filterTokens = new LinkedHashMap<String,String>();
        String sql = null;
        try {
            // A pricing key of 0 selects the default-price form. Any other value, including a
            // negative one, selects the pricing-detail form.
            if (CustomerSession.getPricingKey() == 0){
                filterTokens.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                filterTokens.put("\\?MAXCategoryID", String.valueOf(CategoryLimits.getMaxCategoryId()));
                filterTokens.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));

                StringBuilder sqlQueryBuilder = new StringBuilder();
                // Every row carries the constant TransactionType 2, and the working columns below
                // all start at 0, -1 or an empty string.
                sqlQueryBuilder.append("SELECT CAST(2 AS Tinyint) AS TransactionType, RB.ItemNumber AS ItemNumber, ");
                sqlQueryBuilder.append("ItemCode, EANNumber, ItemDescription, ItemDescriptionA, ");
                sqlQueryBuilder.append("CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, ");
                sqlQueryBuilder.append("CategoryCode5, CategoryCode6,CategoryCode7, CategoryCode8,  CategoryCode9,  ");

                sqlQueryBuilder.append("HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, ");
                sqlQueryBuilder.append("COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, ");

                // ItemPrice and ItemReturnsPrice fall back from the default credit price to the
                // default debit price. For example, with credit NULL and debit 5.00, both are
                // 5.00.
                sqlQueryBuilder.append("COALESCE(P.DEFAULTCREDITPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS ItemPrice, ");
                sqlQueryBuilder.append("COALESCE(P.DEFAULTCREDITPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS ItemReturnsPrice, ");
                sqlQueryBuilder.append("COALESCE(P.DEFAULTDAMAGEPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS ItemDamagePrice, ");
                // In this form the deposit falls back to 0. In the pricing-detail form it falls
                // back to the default debit price.
                sqlQueryBuilder.append("COALESCE(P.DEFAULTDEPOSITPRICE,0)");
                sqlQueryBuilder.append(" AS ItemDeposit, UseAlternativeUOM, ChangeLimit, ");
                // OriginalPrice and OriginalReturnsPrice fall back to 0, not to the debit price.
                // With credit NULL and debit 5.00, ItemPrice is 5.00 but OriginalPrice is 0.
                sqlQueryBuilder.append("COALESCE(P.DEFAULTCREDITPRICE,0)");
                sqlQueryBuilder.append(" AS OriginalPrice, ");
                sqlQueryBuilder.append("COALESCE(P.DEFAULTCREDITPRICE,0)");
                sqlQueryBuilder.append(" AS OriginalReturnsPrice, ");
                sqlQueryBuilder.append("COALESCE(P.DEFAULTDAMAGEPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS OriginalDamagePrice, ");

                // All five price levels fall back to the default debit price. Both forms build
                // them the same way, from the product row only.
                sqlQueryBuilder.append("COALESCE(P.PriceLevel1,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel1, ");
                sqlQueryBuilder.append("COALESCE(P.PriceLevel2,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel2, ");
                sqlQueryBuilder.append("COALESCE(P.PriceLevel3,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel3, ");
                sqlQueryBuilder.append("COALESCE(P.PriceLevel4,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel4, ");
                sqlQueryBuilder.append("COALESCE(P.PriceLevel5,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel5, ");

                sqlQueryBuilder.append("P.Weight AS ItemWeight, UseFixedConversion, ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, ");

                sqlQueryBuilder.append("0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, ");
                sqlQueryBuilder.append("RB.OrderPoint AS OrderPoint, ");

                // The maximum category id is written in as a number. With a maximum of 12, this
                // becomes COALESCE(RB.RBCategoryID, 12), so items without a category sort into
                // that one.
                sqlQueryBuilder.append("COALESCE(RB.RBCategoryID, ");
                sqlQueryBuilder.append(CategoryLimits.getMaxCategoryId()).append(") AS RBCategoryID, ");
                sqlQueryBuilder.append("0 AS IsFreeGood,");
                // The route day picks a column by name: day 3 gives BuildToQtyDay3. The column has
                // no alias, so it keeps that day-specific name, and a day with no matching column
                // makes the query fail when it runs.
                sqlQueryBuilder.append("BuildToQtyDay").append(RouteSession.getRouteDay()).append(" , ");

                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS BaseUnitQty,  ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS ExtendedAmount,  ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS NetAmount,  ");
                sqlQueryBuilder.append("0 AS IsChanged,  ");
                sqlQueryBuilder.append("0 AS IsPromoEnabled,  ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS MRPDetails, ");
                // PackedDate and Description start empty, and ReasonCode and ReasonIndex start at
                // -1.
                sqlQueryBuilder.append("CAST('' AS NVARCHAR(12)) AS PackedDate, -1 AS ReasonCode,  ");
                sqlQueryBuilder.append("CAST('' AS NVARCHAR(100)) AS Description, -1 AS ReasonIndex,  ");

                sqlQueryBuilder.append("COALESCE(P.SequenceNumber, 0) AS SequenceNumber,");
                sqlQueryBuilder.append("P.HierarchyCode AS HierarchyCode , ");
                // An item with no short description shows its item code instead.
                sqlQueryBuilder.append("COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, ");
                sqlQueryBuilder.append("P.TaxID1 AS TaxID1, ");
                sqlQueryBuilder.append("P.MRP AS MRP ");
                // With an inner join, putting the customer filter in ON keeps only this customer's
                // route-book rows and products that exist, exactly as a WHERE filter would.
                sqlQueryBuilder.append(" FROM RtCurrentRouteBookInf AS RB INNER JOIN RTPRODUCT AS P ON RB.ItemNumber = P.ItemNumber ");
                sqlQueryBuilder.append("AND RB.CUSTOMERID = ").append(CustomerSession.getCustomerId());
                // Only base-unit product rows are listed, so each item appears once per route-book
                // row, not once per unit of measure.
                sqlQueryBuilder.append(" WHERE P.IsBUOM = 1");
                sql = sqlQueryBuilder.toString();

            } else {
                filterTokens.put("\\?RouteDay", String.valueOf(RouteSession.getRouteDay()));
                filterTokens.put("\\?MAXCategoryID", String.valueOf(CategoryLimits.getMaxCategoryId()));
                filterTokens.put("\\?PricingKey", String.valueOf(CustomerSession.getPricingKey()));
                filterTokens.put("\\?CustomerID", String.valueOf(CustomerSession.getCustomerId()));

                StringBuilder sqlQueryBuilder = new StringBuilder();
                sqlQueryBuilder.append("SELECT CAST(2 AS Tinyint) AS TransactionType, RB.ItemNumber AS ItemNumber, ");
                sqlQueryBuilder.append("ItemCode, EANNumber, ItemDescription, ItemDescriptionA,  ");
                sqlQueryBuilder.append("CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, ");
                sqlQueryBuilder.append("CategoryCode5, CategoryCode6, CategoryCode7, CategoryCode8,  CategoryCode9,  ");

                sqlQueryBuilder.append("HierarchyID1, HierarchyID2, IsBUOM, UnitsOfMeasure, Numerator, Denominator, TaxID, ");
                sqlQueryBuilder.append("COALESCE(P.UnitCost, 0) AS UnitCost, CAST(0 AS FLOAT) AS ItemQuantity, ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS SuggestedOrder, CAST(0 AS FLOAT) AS AlternativeQty, ");

                // Prices fall back in three steps: the detail's credit price, then the product's
                // default credit price, then its debit price. For example, PD 4.50 gives 4.50;
                // with no detail row, PD is NULL and the product's default credit price applies.
                sqlQueryBuilder.append("COALESCE(PD.CREDITPRICE,P.DEFAULTCREDITPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS ItemPrice, ");
                sqlQueryBuilder.append("COALESCE(PD.CREDITPRICE,P.DEFAULTCREDITPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS ItemReturnsPrice, ");
                sqlQueryBuilder.append("COALESCE(PD.DAMAGEPRICE,P.DEFAULTDAMAGEPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS ItemDamagePrice, ");
                sqlQueryBuilder.append("COALESCE(PD.DEPOSITPRICE,P.DEFAULTDEPOSITPRICE,P.DefaultDebitPrice)");
                // ChangeLimit is qualified with P here and aliased, while the default-price form
                // leaves it unqualified.
                sqlQueryBuilder.append(" AS ItemDeposit, UseAlternativeUOM, P.ChangeLimit ");
                sqlQueryBuilder.append(" AS ChangeLimit, ");

                sqlQueryBuilder.append("COALESCE(PD.CREDITPRICE,P.DEFAULTCREDITPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS OriginalPrice, ");
                sqlQueryBuilder.append("COALESCE(PD.CREDITPRICE,P.DEFAULTCREDITPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS OriginalReturnsPrice, ");
                sqlQueryBuilder.append("COALESCE(PD.DAMAGEPRICE,P.DEFAULTDAMAGEPRICE,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS OriginalDamagePrice, ");

                sqlQueryBuilder.append("COALESCE(P.PriceLevel1,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel1, ");
                sqlQueryBuilder.append("COALESCE(P.PriceLevel2,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel2, ");
                sqlQueryBuilder.append("COALESCE(P.PriceLevel3,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel3, ");
                sqlQueryBuilder.append("COALESCE(P.PriceLevel4,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel4, ");
                sqlQueryBuilder.append("COALESCE(P.PriceLevel5,P.DefaultDebitPrice)");
                sqlQueryBuilder.append(" AS PriceLevel5, ");

                sqlQueryBuilder.append("P.Weight AS ItemWeight, UseFixedConversion, ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS ItemExciseTax, CAST(0 AS FLOAT) AS ItemTotalPromotion, ");

                sqlQueryBuilder.append("0 AS PriceChgIndicator, CAST(0 AS FLOAT) AS Inventory, ");
                sqlQueryBuilder.append("RB.OrderPoint AS OrderPoint, ");

                sqlQueryBuilder.append("COALESCE(RB.RBCategoryID, ");
                sqlQueryBuilder.append(CategoryLimits.getMaxCategoryId()).append(") AS RBCategoryID, ");
                sqlQueryBuilder.append("0 AS IsFreeGood,");
                sqlQueryBuilder.append("BuildToQtyDay").append(RouteSession.getRouteDay()).append(" , ");

                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS ldtcQtywrtUOM,  ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS BaseUnitQty,  ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS ExtendedAmount,  ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS NetAmount,  ");
                sqlQueryBuilder.append("0 AS IsChanged,  ");
                sqlQueryBuilder.append("0 AS IsPromoEnabled, ");
                sqlQueryBuilder.append("CAST(0 AS FLOAT) AS MRPDetails, ");
                sqlQueryBuilder.append("CAST('' AS NVARCHAR(12)) AS PackedDate, -1 AS ReasonCode,  ");
                sqlQueryBuilder.append("CAST('' AS NVARCHAR(100)) AS Description, -1 AS ReasonIndex,  ");

                sqlQueryBuilder.append("COALESCE(P.SequenceNumber, 0) AS SequenceNumber, ");
                sqlQueryBuilder.append("P.HierarchyCode AS HierarchyCode , ");
                sqlQueryBuilder.append("COALESCE(P.ShortDescription,P.ItemCode) AS ShortDescription, ");
                sqlQueryBuilder.append("P.TaxID1 AS TaxID1, ");
                sqlQueryBuilder.append("P.MRP AS MRP ");
                sqlQueryBuilder.append(" FROM RtCurrentRouteBookInf AS RB ");
                // Detail rows join only under the customer's pricing key while its control is valid;
                // an item without one keeps the product defaults. An item with several such detail
                // rows appears once per row.
                sqlQueryBuilder.append("LEFT JOIN (RtPricingDetail AS PD ");
                // The parentheses make detail and control pair up first. A detail row whose
                // control fails the key or date test therefore drops out of the pair, and the LEFT
                // JOIN then leaves PD NULL for that item rather than removing the item.
                sqlQueryBuilder.append("INNER JOIN RtPricingControl AS PC ON PC.PricingKey = PD.PricingKey ");
                sqlQueryBuilder.append("AND PC.PricingKey = ").append(CustomerSession.getPricingKey());
                // The four alternatives accept a control valid today: both dates inclusive, no
                // dates at all, only an end date not yet passed, or only a start date already
                // reached. date('now') is SQLite's current UTC date.
                sqlQueryBuilder.append(" AND ((date('now') >= date(PC.StartDate) AND date(PC.EndDate) >= date('now')) ");
                sqlQueryBuilder.append("OR (PC.StartDate IS NULL AND PC.EndDate IS NULL) ");
                sqlQueryBuilder.append("OR (PC.StartDate IS NULL AND date(PC.EndDate) >= date('now')) ");
                sqlQueryBuilder.append("OR (date('now') >= date(PC.StartDate) AND PC.EndDate IS NULL))) ON RB.ItemNumber = PD.ItemNumber ");
                // This inner join comes after the LEFT JOIN, so route-book items with no product
                // row are still dropped, as in the default-price form.
                sqlQueryBuilder.append("INNER JOIN RTPRODUCT AS P ON RB.ItemNumber = P.ItemNumber ");
                sqlQueryBuilder.append("AND RB.CUSTOMERID = ").append(CustomerSession.getCustomerId());
                sqlQueryBuilder.append(" WHERE P.IsBUOM = 1");
                sql = sqlQueryBuilder.toString();
            }
        } catch (Exception ex) {
            // The log tag is getSqlReturnsDetails, not this method's name.
            FileLogger.logException("getSqlReturnsDetails", ex, getClass().getSimpleName());
        } finally {
            filterTokens.clear();

        }
        // Null when an exception stopped the build before either branch assigned the text. Callers
        // must check for it before running the query.
        return sql;
    }

}
