/*
 * Builds and runs one SQLite query that lists, per product item, the promotions that apply to the
 * customer held in CustomerSession. The query is a UNION of up to four SELECTs. Two take
 * promotions assigned directly by customer key in RtCustomerPromotion, and two take promotions
 * from RtCustomerPromotionMapping, which are matched on customer ID, hierarchy prefix, category
 * codes and segment. When app.locked is true, each of these sources gets a twin that matches
 * products by hierarchy prefix instead of by item number. Every branch selects the same columns in
 * the same order, because UNION pairs columns by position.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

/**
 * Keeps a reference to the application object so the query can reach its database and read its
 * locked flag.
 */
public class PromotionQuery {

    /**
     * Supplies both the database handle the query runs on and the locked flag that decides whether
     * the hierarchy-based branches are added.
     */
    public XnappPreSalesMain app;

    public PromotionQuery(Context context) {
        // The cast fails with a ClassCastException if the application context is not of this type,
        // so the constructor needs a context from this app.
        this.app = (XnappPreSalesMain)context.getApplicationContext();
    }

    /**
     * Returns an open Cursor over the combined promotion rows, or null if building or running the
     * query throws; the caller must check for null and close the cursor. The date argument is
     * concatenated into strftime(...) as it stands, so it must already be a valid SQL expression,
     * such as a quoted date literal.
     */
    public Cursor getItemWisePromotionList(int PromoType, String date) {

        Cursor c = null;

        try {

            int promoKey = 0;
            String QRY = "";

            // Picks the customer key used by the direct-assignment branches. PromoType 1 uses the
            // sales promotion key and 2 uses the return promotion key. Any other value, for
            // example 3, gives 0, so those branches then match only rows whose CustomerKey is 0.
            promoKey = (PromoType == 1) ? CustomerSession.getSalesPromotionKey() : (PromoType == 2) ? CustomerSession.getReturnPromotionKey() : 0;


            // First branch: promotions assigned by customer key, with products matched through the
            // qualification group's item numbers. The window requires the start date to be on or
            // before today and the end date to be on or after the given date. Both sides go
            // through strftime('%Y-%m-%d'), so time parts are ignored. A PromotionTypeCode outside
            // 1–9 yields a NULL PromotionType, and a RangeBasis outside 0–2 yields a NULL
            // Qualification. When no quota row joins, PromotionQuota comes back as -1. Because the
            // quota join uses OR, a promotion can produce one row per matching quota row.
            QRY = "SELECT "+
                    "D.ItemNumber AS ItemNumber, "+
                    "ItemCode, "+
                    "A.PromotionPlanNumber AS PromotionPlanNumber,"+
                    "PromotionCode, "+
                    "PromotionDescription, "+
                    "PromotionTypeCode,"+
                    "A.PromotionQuotaCode AS PromotionQuotaCode,"+
                    "AllowPromotionQuota, "+
                    "CASE "+
                    "A.PromotionTypeCode "+
                    "WHEN 1 THEN 'Amount off line item' "+
                    "WHEN 2 THEN 'Percent off line item' "+
                    "WHEN 3 THEN 'Net price line item' "+
                    "WHEN 4 THEN 'Free goods (Exclusive)' "+
                    "WHEN 5 THEN 'Amount off invoice' "+
                    "WHEN 6 THEN 'percent off invoice' "+
                    "WHEN 7 THEN 'Free goods (Inclusive)' "+
                    "WHEN 8 THEN 'Loyalty Promotion' "+
                    "WHEN 9 THEN 'Scratch Card Promotion' " +
                    " END AS PromotionType, "+
                    "RangeBasis, "+
                    "CASE "+
                    "A.RangeBasis "+
                    "WHEN 0 THEN 'No qualification' "+
                    "WHEN 1 THEN 'On quantity' "+
                    "WHEN 2 THEN 'On amount' "+
                    "END AS Qualification, "+
                    "QualificationGroup, "+
                    "AssignmentGroup, " +
                    "PerformCriteriaKey, "+
                    "AmountBasis, "+
                    "PromotionIndicator, "+
                    "ExclusionOption, "+
                    "ActiveIndicator, "+
                    "B.SequenceNumber AS SequenceNumber, "+
                    "COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, " +
                    "Q.PromotionAchieved AS PromotionAchieved, " +
                    "A.DisableGiftIcon AS DisableGiftIcon, " +
                    "A.PromotionMechanics AS PromotionMechanics, " +
                    "A.AllowCapQuota AS AllowCapQuota, " +
                    "A.AllowLocationQuota AS AllowLocationQuota, " +
                    "A.DisplayType AS DisplayType " +
                    "FROM RtPromotionControl AS A "+
                    "INNER JOIN RtCustomerPromotion AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber "+
                    "INNER JOIN RtProductGroup AS C ON A.QualificationGroup = C.GroupNumber "+
                    "INNER JOIN RtProduct AS D ON C.ItemNumber = D.ItemNumber  "+
                    "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode)  "+
                    "WHERE strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', 'now') AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "+date+")"+
                    " AND B.CustomerKey = "+ promoKey;

            // Adds a second direct-assignment branch in which a product qualifies when the group's
            // ProductHierarchyCode is a prefix of the product's HierarchyCode. For example, group
            // code "01" matches product code "0105" because SUBSTR('0105', 1, 2) = '01'. Only
            // products with IsBUOM = 1 are taken. Since UNION drops identical rows, an item
            // matched both by number and by hierarchy appears once when every selected column is
            // equal.
            if(app.locked) {
                if (QRY != null && !QRY.equals("")) {
                    QRY += " UNION ";
                }
                // Same promotions, matched on the product hierarchy instead of the item number
                QRY += "SELECT " +
                        "D.ItemNumber AS ItemNumber, " +
                        "ItemCode, " +
                        "A.PromotionPlanNumber AS PromotionPlanNumber," +
                        "PromotionCode, " +
                        "PromotionDescription, " +
                        "PromotionTypeCode," +
                        "A.PromotionQuotaCode AS PromotionQuotaCode," +
                        "AllowPromotionQuota," +
                        "CASE " +
                        "A.PromotionTypeCode " +
                        "WHEN 1 THEN 'Amount off line item' " +
                        "WHEN 2 THEN 'Percent off line item' " +
                        "WHEN 3 THEN 'Net price line item' " +
                        "WHEN 4 THEN 'Free goods (Exclusive)' " +
                        "WHEN 5 THEN 'Amount off invoice' " +
                        "WHEN 6 THEN 'percent off invoice' " +
                        "WHEN 7 THEN 'Free goods (Inclusive)' " +
                        "WHEN 8 THEN 'Loyalty Promotion' " +
                        "WHEN 9 THEN 'Scratch Card Promotion' " +
                        "END AS PromotionType, " +
                        "A.RangeBasis, " +
                        "CASE " +
                        "A.RangeBasis " +
                        "WHEN 0 THEN 'No qualification' " +
                        "WHEN 1 THEN 'On quantity' " +
                        "WHEN 2 THEN 'On amount' " +
                        "END AS Qualification, " +
                        "QualificationGroup, " +
                        "AssignmentGroup, " +
                        "PerformCriteriaKey, " +
                        "AmountBasis, " +
                        "PromotionIndicator, " +
                        "ExclusionOption, " +
                        "ActiveIndicator, " +
                        "B.SequenceNumber AS SequenceNumber, " +
                        "COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, " +
                        "Q.PromotionAchieved AS PromotionAchieved, " +
                        "A.DisableGiftIcon AS DisableGiftIcon, " +
                        "A.PromotionMechanics AS PromotionMechanics, " +
                        "A.AllowCapQuota AS AllowCapQuota, " +
                        "A.AllowLocationQuota AS AllowLocationQuota, " +
                        "A.DisplayType AS DisplayType " +
                        "FROM RtPromotionControl AS A " +
                        "INNER JOIN RtCustomerPromotion AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber " +
                        "INNER JOIN RtProductGroup AS C ON A.QualificationGroup = C.GroupNumber " +
                        "INNER JOIN RtProduct AS D ON (C.ProductHierarchyCode = SUBSTR(D.HierarchyCode, 1, " +
                        "LENGTH(C.ProductHierarchyCode)) AND D.IsBUOM = 1)  " +
                        "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "+
                        "WHERE strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', 'now') " +
                        "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', " + date + ")" +
                        " AND B.CustomerKey = " + promoKey;
            }

            // The mapping-based branch is always part of the query, whatever PromoType is; only
            // the direct branches depend on promoKey.
            if (QRY != null && !QRY.equals("")) {
                QRY += " UNION ";
            }
            // Mapping branch: each criterion column in RtCustomerPromotionMapping that is NULL
            // acts as a wildcard. CustomerHierarchyCode matches when it equals the leading
            // characters of the session customer's hierarchy code; for example, mapping "A1"
            // matches customer "A1B2". Because the comparison uses LIKE, it ignores ASCII case,
            // and % or _ in the mapping code act as wildcards. Category codes and the customer ID
            // are inserted unquoted, so they must be numeric or already SQL-ready. A SegmentID of
            // NULL or 0 applies to everyone; any other SegmentID must appear among the customer's
            // rows in RtCustomerSegment.
            QRY += "SELECT D.ItemNumber, D.ItemCode AS ItemCode, A.PromotionPlanNumber, A.PromotionCode, A.PromotionDescription, A.PromotionTypeCode,A.PromotionQuotaCode AS PromotionQuotaCode,A.AllowPromotionQuota,"+
                    "CASE "+
                    "A.PromotionTypeCode "+
                    "WHEN 1 THEN 'Amount off line item' "+
                    "WHEN 2 THEN 'Percent off line item' "+
                    "WHEN 3 THEN 'Net price line item' "+
                    "WHEN 4 THEN 'Free goods (Exclusive)' "+
                    "WHEN 5 THEN 'Amount off invoice' "+
                    "WHEN 6 THEN 'percent off invoice' "+
                    "WHEN 7 THEN 'Free goods (Inclusive)' "+
                    "WHEN 8 THEN 'Loyalty Promotion' "+
                    "WHEN 9 THEN 'Scratch Card Promotion' "+
                    " END AS PromotionType, "+
                    "A.RangeBasis, "+
                    "CASE "+
                    "A.RangeBasis "+
                    "WHEN 0 THEN 'No qualification' "+
                    "WHEN 1 THEN 'On quantity' "+
                    "WHEN 2 THEN 'On amount' "+
                    "END AS Qualification, "+
                    "A.QualificationGroup, A.AssignmentGroup, A.PerformCriteriaKey, A.AmountBasis, A.PromotionIndicator, A.ExclusionOption, B.ActiveIndicator, B.SequenceNumber, " +
                    "COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, " +
                    "Q.PromotionAchieved AS PromotionAchieved, " +
                    "A.DisableGiftIcon AS DisableGiftIcon, " +
                    "A.PromotionMechanics AS PromotionMechanics, " +
                    "A.AllowCapQuota AS AllowCapQuota, " +
                    "A.AllowLocationQuota AS AllowLocationQuota, " +
                    "A.DisplayType AS DisplayType " +
                    " FROM RtPromotionControl AS A "+
                    "INNER JOIN RtCustomerPromotionMapping AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber "+
                    "INNER JOIN RtProductGroup AS C ON A.QualificationGroup = C.GroupNumber "+
                    "INNER JOIN RtProduct AS D ON C.ItemNumber = D.ItemNumber "+
                    "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) " +
                    " WHERE strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', 'now') AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "+date+")"+
                    " AND (B.CustomerID = "+CustomerSession.getCustomerId()+" OR B.CustomerID IS NULL) " +
                    " AND (B.CustomerHierarchyCode LIKE SUBSTR(" + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode()) + ", 1, length(B.CustomerHierarchyCode)) "+
                    "OR B.CustomerHierarchyCode IS NULL)" +
                    " AND (B.CategoryCode1 = "+CustomerSession.getCategoryCode1()+" OR B.CategoryCode1 IS NULL) "+
                    " AND (B.CategoryCode2 = "+CustomerSession.getCategoryCode2()+" OR B.CategoryCode2 IS NULL) "+
                    " AND (B.CategoryCode3 = "+CustomerSession.getCategoryCode3()+" OR B.CategoryCode3 IS NULL) "+
                    " AND (B.CategoryCode4 = "+CustomerSession.getCategoryCode4()+" OR B.CategoryCode4 IS NULL) "+
                    " AND (B.CategoryCode5 = "+CustomerSession.getCategoryCode5()+" OR B.CategoryCode5 IS NULL) "+
                    " AND (B.CategoryCode6 = "+CustomerSession.getCategoryCode6()+" OR B.CategoryCode6 IS NULL) "+
                    " AND (B.CategoryCode7 = "+CustomerSession.getCategoryCode7()+" OR B.CategoryCode7 IS NULL) "+
                    " AND (B.CategoryCode8 = "+CustomerSession.getCategoryCode8()+" OR B.CategoryCode8 IS NULL) "+
                    " AND (B.CategoryCode9 = "+CustomerSession.getCategoryCode9()+" OR B.CategoryCode9 IS NULL)"+
                    " AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = "+CustomerSession.getCustomerId()+") OR B.SegmentID IS NULL OR B.SegmentID = 0) ";


            // Hierarchy-prefix twin of the mapping branch, included only when app.locked is true.
            // It keeps the same customer filters and uses the same IsBUOM = 1 product prefix match
            // as the direct twin.
            if(app.locked) {
                if (QRY != null && !QRY.equals("")) {
                    QRY += " UNION ";
                }
                // Same mapped promotions, matched on the product hierarchy instead of the item number
                QRY += "SELECT D.ItemNumber, D.ItemCode AS ItemCode, A.PromotionPlanNumber, A.PromotionCode, A.PromotionDescription, A.PromotionTypeCode,A.PromotionQuotaCode AS PromotionQuotaCode,A.AllowPromotionQuota, "+
                        "CASE "+
                        "A.PromotionTypeCode "+
                        "WHEN 1 THEN 'Amount off line item' "+
                        "WHEN 2 THEN 'Percent off line item' "+
                        "WHEN 3 THEN 'Net price line item' "+
                        "WHEN 4 THEN 'Free goods (Exclusive)' "+
                        "WHEN 5 THEN 'Amount off invoice' "+
                        "WHEN 6 THEN 'percent off invoice' "+
                        "WHEN 7 THEN 'Free goods (Inclusive)' "+
                        "WHEN 8 THEN 'Loyalty Promotion'  " +
                        "WHEN 9 THEN 'Scratch Card Promotion' "+
                        " END AS PromotionType, "+
                        "A.RangeBasis, "+
                        "CASE "+
                        "A.RangeBasis "+
                        "WHEN 0 THEN 'No qualification' "+
                        "WHEN 1 THEN 'On quantity' "+
                        "WHEN 2 THEN 'On amount' "+
                        "END AS Qualification, "+
                        "A.QualificationGroup, A.AssignmentGroup, A.PerformCriteriaKey, A.AmountBasis, A.PromotionIndicator, A.ExclusionOption, B.ActiveIndicator, B.SequenceNumber, " +
                        "COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, " +
                        "Q.PromotionAchieved AS PromotionAchieved, " +
                        "A.DisableGiftIcon AS DisableGiftIcon, " +
                        "A.PromotionMechanics AS PromotionMechanics, " +
                        "A.AllowCapQuota AS AllowCapQuota, " +
                        "A.AllowLocationQuota AS AllowLocationQuota, " +
                        "A.DisplayType AS DisplayType   "+
                        "FROM RtPromotionControl AS A "+
                        "INNER JOIN RtCustomerPromotionMapping AS B ON A.PromotionPlanNumber = B.PromotionPlanNumber "+
                        "INNER JOIN RtProductGroup AS C ON A.QualificationGroup = C.GroupNumber "+
                        "INNER JOIN RtProduct AS D ON  (C.ProductHierarchyCode = SUBSTR(D.HierarchyCode, 1, LENGTH(C.ProductHierarchyCode)) AND D.IsBUOM = 1) " +
                        "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) " +
                        " WHERE strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', 'now') AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "+date+")"+
                        " AND (B.CustomerID = "+CustomerSession.getCustomerId()+" OR B.CustomerID IS NULL) " +
                        " AND (B.CustomerHierarchyCode LIKE SUBSTR(" + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode()) + ", 1, length(B.CustomerHierarchyCode)) "+
                        "OR B.CustomerHierarchyCode IS NULL)" +
                        " AND (B.CategoryCode1 = "+CustomerSession.getCategoryCode1()+" OR B.CategoryCode1 IS NULL) "+
                        " AND (B.CategoryCode2 = "+CustomerSession.getCategoryCode2()+" OR B.CategoryCode2 IS NULL) "+
                        " AND (B.CategoryCode3 = "+CustomerSession.getCategoryCode3()+" OR B.CategoryCode3 IS NULL) "+
                        " AND (B.CategoryCode4 = "+CustomerSession.getCategoryCode4()+" OR B.CategoryCode4 IS NULL) "+
                        " AND (B.CategoryCode5 = "+CustomerSession.getCategoryCode5()+" OR B.CategoryCode5 IS NULL) "+
                        " AND (B.CategoryCode6 = "+CustomerSession.getCategoryCode6()+" OR B.CategoryCode6 IS NULL) "+
                        " AND (B.CategoryCode7 = "+CustomerSession.getCategoryCode7()+" OR B.CategoryCode7 IS NULL) "+
                        " AND (B.CategoryCode8 = "+CustomerSession.getCategoryCode8()+" OR B.CategoryCode8 IS NULL) "+
                        " AND (B.CategoryCode9 = "+CustomerSession.getCategoryCode9()+" OR B.CategoryCode9 IS NULL) "+
                        " AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = "+CustomerSession.getCustomerId()+") OR B.SegmentID IS NULL OR B.SegmentID = 0) ";
            }

            // The ORDER BY applies to the whole UNION, so it must name result columns. Rows are
            // sorted by ItemCode ignoring case, then by DisableGiftIcon in ascending order within
            // each item.
            QRY += " ORDER BY ItemCode COLLATE NOCASE ASC,DisableGiftIcon";

            // No bind arguments are passed, because every value is already embedded in the SQL
            // text.
            if (!QRY.equals(""))
                c = app.database.rawQuery(QRY, null);

        } catch (Exception e) {
            // Any failure is only logged; c keeps its null value, so callers see null instead of
            // an exception.
            FileLogger.logException("getItemWisePromotionList", e, PromotionQuery.class.getSimpleName());
        }
        return c;
    }




}
