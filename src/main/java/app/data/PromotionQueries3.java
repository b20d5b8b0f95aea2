/*
 * Builds SQLite queries that list the promotions open to the current customer and runs them on the
 * application database, returning Android cursors. collectPromotionItemCodes reads the promoted,
 * positive-quantity lines from the order or invoice list and from the returns list. It turns their
 * item codes into quoted, comma-separated text in orderItemCodes and returnItemCodes, and stores
 * the date used by the date-window filters in selectedDate. queryCustPromotionList reads those
 * three fields, so it needs collectPromotionItemCodes to run first on the same instance; it then
 * unions promotions tied to the customer key, to mapping rows and to product groups for each
 * non-empty list. queryLoyaltyPromotions stands apart and reads only the customer id and the quota
 * tables. Caught exceptions are logged through FileLogger and end as a null cursor or as the text
 * built so far.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.core.model.OrderLines.OrderLine;
import app.presales.finalise.InvoiceWriter;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.OrderTaking;
import com.evdenor.xnapppresales.forms.ReturnsDamages;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSales;

import java.util.Calendar;

public class PromotionQueries3 {
    /**
     * Application object taken from the constructor's context. queryCustPromotionList reads its
     * database to run the query and its locked flag to decide whether the hierarchy-matched arms
     * join the union; queryLoyaltyPromotions does not use it.
     */
    public XnappPreSalesMain app;
    /**
     * Quoted, comma-separated item codes of qualifying order or invoice lines, built by
     * collectPromotionItemCodes and pasted as-is into the IN (...) lists of the order arms. It
     * starts empty, and while it stays empty those arms are left out. It is only appended to, so
     * codes from an earlier call on the same instance remain.
     */
    public String orderItemCodes = "";
    /**
     * Same format as orderItemCodes but for return lines; when non-empty it adds the return arms,
     * which carry ItemTransactionType 2 and use the alternate customer key against
     * RtCustomerPromotion.
     */
    public String returnItemCodes = "";
    /**
     * Date text set by collectPromotionItemCodes and read through getSelectedDate into every
     * date-window filter of queryCustPromotionList. It is null until a call takes one of the two
     * transaction branches.
     */
    public String selectedDate;

    /**
     * The cast throws ClassCastException when the context's application is not an
     * XnappPreSalesMain, so the instance needs a context from this application.
     */
    public PromotionQueries3(Context ctx) {
        app = (XnappPreSalesMain) ctx.getApplicationContext();
    }

    // Loyalty promotions of the current customer: display type 1 against the customer quota, display type 2 against the route quota
    public Cursor queryLoyaltyPromotions(Context context) {

        // Stays null when anything below throws, so callers get null rather than an empty cursor
        // and must check for it.
        Cursor cursor = null;

        try {


            // Casts the passed context's application instead of using the app field; if that
            // application is of another type the ClassCastException lands in the catch and null is
            // returned.
            XnappPreSalesMain defaultVcmSystem = ((XnappPreSalesMain) context.getApplicationContext());

            // Two arms joined by UNION, which also drops rows repeated across them. Arm one takes
            // DisplayType 1 plans with a RtCustomerPromotionQuota row for this customer, matched
            // on plan number or quota code, and keeps one row per quota code and description
            // through GROUP BY. Arm two takes DisplayType 2 plans mapped to this customer, with
            // the route quota matched on plan number only. TotalIncentive is quota minus achieved,
            // e.g. 50 and 20 give 30, and COALESCE gives 0 when either is NULL. Type codes outside
            // 1 to 8 leave PromotionType NULL, as the CASE has no ELSE.
            String strQuery = "\t" +

                    "SELECT DISTINCT PC.PromotionPlanNumber AS PromotionPlanNumber," +

                    "PC.DisplayType AS DisplayType," +
                    "CASE PC.PromotionTypeCode " +
                    "WHEN 1 THEN 'Amount off line item' " +
                    "WHEN 2 THEN 'Percent off line item' " +
                    "WHEN 3 THEN 'Net price line item' " +
                    "WHEN 4 THEN 'Free goods (Exclusive)' " +
                    "WHEN 5 THEN 'Amount off invoice' " +
                    "WHEN 6 THEN 'percent off invoice' " +
                    "WHEN 7 THEN 'Free goods(Inclusive)' " +
                    "WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType," +
                    "CASE PC.RangeBasis " +
                    "WHEN 0 THEN 'No qualification' " +
                    "WHEN 1 THEN 'On quantity' " +
                    "WHEN 2 THEN 'On amount' END AS Qualification," +

                    "PC.AllowPromotionQuota AS AllowPromotionQuota," +
                    "PC.PromotionQuotaCode AS PromotionQuotaCode," +
                    "PC.PromotionCode AS PromotionCode," +
                    "PC.PromotionDescription AS PromotionDescription," +
                    "PC.PromotionTypeCode AS PromotionTypeCode ," +
                    "PC.SubConditionType AS ConditionType," +
                    "CPM.EndDate AS EndDate ," +
                    "COALESCE(CPQ.PromotionQuota-CPQ.PromotionAchieved, 0) AS TotalIncentive, " +
                    "PC.AssignmentGroup AS AssignmentGroup " +
                    "FROM " +
                    "RtPromotionControl AS PC INNER JOIN RtCustomerPromotionMapping AS CPM " +
                    "ON PC.PromotionPlanNumber = CPM.PromotionPlanNumber " +

                    "INNER JOIN RtCustomerPromotionQuota AS CPQ " +
                    "ON (CPQ.PromotionPlanNumber = PC.PromotionPlanNumber " +
                    "OR CPQ.PromotionQuotaCode = PC.PromotionQuotaCode) " +
                    "WHERE DisplayType = 1 " +
                    "AND CPQ.CustomerID = " + CustomerSession.getCustomerId() +
                    " GROUP BY PC.PromotionQuotaCode, PC.PromotionDescription" +

                    " UNION " +

                    "SELECT DISTINCT PC.PromotionPlanNumber AS PromotionPlanNumber," +

                    "PC.DisplayType AS DisplayType," +
                    "CASE PC.PromotionTypeCode " +
                    "WHEN 1 THEN 'Amount off line item' " +
                    "WHEN 2 THEN 'Percent off line item' " +
                    "WHEN 3 THEN 'Net price line item' " +
                    "WHEN 4 THEN 'Free goods (Exclusive)' " +
                    "WHEN 5 THEN 'Amount off invoice' " +
                    "WHEN 6 THEN 'percent off invoice' " +
                    "WHEN 7 THEN 'Free goods(Inclusive)' " +
                    "WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType," +
                    "CASE PC.RangeBasis " +
                    "WHEN 0 THEN 'No qualification' " +
                    "WHEN 1 THEN 'On quantity' " +
                    "WHEN 2 THEN 'On amount' END AS Qualification," +

                    "PC.AllowPromotionQuota AS AllowPromotionQuota," +
                    "PC.PromotionQuotaCode AS PromotionQuotaCode," +
                    "PC.PromotionCode AS PromotionCode," +
                    "PC.PromotionDescription AS PromotionDescription," +
                    "PC.PromotionTypeCode AS PromotionTypeCode ," +
                    "PC.SubConditionType AS ConditionType," +
                    "CPM.EndDate AS EndDate," +

                    "COALESCE(RPQ.PromotionQuota-RPQ.PromotionAchieved, 0) AS TotalIncentive, " +
                    "PC.AssignmentGroup AS AssignmentGroup " +
                    "FROM " +
                    "RtPromotionControl AS PC INNER JOIN RtCustomerPromotionMapping AS CPM " +
                    "ON PC.PromotionPlanNumber = CPM.PromotionPlanNumber " +

                    "INNER JOIN RtRoutePromotionQuota AS RPQ " +
                    "ON (RPQ.PromotionPlanNumber = PC.PromotionPlanNumber) " +
                    "WHERE DisplayType = 2 " +
                    "AND CPM.CustomerID = " + CustomerSession.getCustomerId();

            if (strQuery != null && !strQuery.equals("")) {

                // No selection arguments are passed because every value is already inside the SQL
                // text. The returned cursor belongs to the caller, who must close it.
                cursor = defaultVcmSystem.database.rawQuery(strQuery, (String[]) null);
            }
        } catch (Exception e) {
            // Logs under the tag getLoyaltyPromotionList and falls through to return the cursor,
            // still null because it is assigned only when rawQuery succeeds.
            FileLogger.logException("getLoyaltyPromotionList", e, PromotionQueries3.class.getSimpleName());
        }

        return cursor;

    }

    /**
     * Returns the date stored by the last branch of collectPromotionItemCodes that ran, or null if
     * none has; queryCustPromotionList reads it through here for each date filter.
     */
    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * Fills orderItemCodes, returnItemCodes and selectedDate from the shared line lists and
     * returns both code lists joined into one string. FlagHolder.defaultMode reads
     * OrderTaking.orderLines with the transaction date; 2 reads InvoiceSales.mainOrderList with
     * the date from InvoiceWriter.getPriceList. Any other value changes nothing and returns the
     * codes already held in the fields.
     */
    public String collectPromotionItemCodes(int transactionType) {
        String strPromotionItemCodes = "";
        try {
            String strCurrentDate;

            if (transactionType == FlagHolder.defaultMode) {
                // Date mode 1 takes the date from ReceiptBase.getTransactionDateText(); any other
                // mode uses the device clock. Both paths end in AppUtils.getCalendar followed by
                // formatCalendar(..., true), so the stored text has one format either way.
                if (PricingSettings.getDateMode() == 1) {
                    strCurrentDate = AppUtils.formatCalendar(AppUtils.getCalendar(ReceiptBase.getTransactionDateText()), true);
                } else {
                    // The current time is formatted with false and parsed back by getCalendar, so
                    // it goes through the same parse as the mode-1 text before the final format.
                    strCurrentDate = AppUtils.formatCalendar(AppUtils.getCalendar(AppUtils.formatCalendar(Calendar.getInstance(), false)), true);
                }
                // Stored before the loops, so the date is kept even when a null flag later throws;
                // the queries compare it with each promotion's StartDate and EndDate.
                setSelectedDate(strCurrentDate);

                // Reads the static OrderTaking.orderLines list directly, so the codes reflect that
                // list as it stands at the time of the call.
                for (OrderLine orderLine : OrderTaking.orderLines) {
                    // An order line counts only when it is marked as on promotion ("1"), its
                    // quantity is above zero and its price flag (transaction type) is "1". Flags are
                    // trimmed first, so padded values such as " 1" still match. A null flag throws
                    // and ends the method through the catch below.
                    if (orderLine.getIsPromoEnabled().trim().equals("1")
                            && orderLine.getQuantity() > 0
                            && orderLine.getPriceFlag().trim().equals(String.valueOf(1))) {
                        // A comma goes in only when codes are already present, so the field never
                        // starts or ends with one. The field starts as an empty string, so the
                        // null check only matters if another caller sets it to null.
                        if (orderItemCodes != null && orderItemCodes.length() > 0) {
                            orderItemCodes = orderItemCodes + ",";
                        }
                        // Each code is wrapped in single quotes with inner quotes doubled, making
                        // it an SQL string literal. For example codes A1 and O'K give 'A1','O''K',
                        // which the query drops into D.ItemCode IN (...).
                        orderItemCodes = orderItemCodes + "'" + String.valueOf(orderLine.getItemCode()).replace("'", "''") + "'";
                    }
                }

                // Return lines use the same promotion mark and quantity test but no price flag test.
                for (OrderLine orderLine : ReturnsDamages.returnsItems) {
                    // Return lines come from the static ReturnsDamages.returnsItems list, the same
                    // list the invoice branch reads.
                    if (orderLine.getIsPromoEnabled().trim().equals("1")
                            && orderLine.getQuantity() > 0) {
                        if (returnItemCodes != null && returnItemCodes.length() > 0) {
                            returnItemCodes = returnItemCodes + ",";
                        }
                        // Quoted and escaped like order codes but kept in returnItemCodes, so
                        // queryCustPromotionList can tag their promotions with ItemTransactionType
                        // 2.
                        returnItemCodes = returnItemCodes + "'" + String.valueOf(orderLine.getItemCode()).replace("'", "''") + "'";
                    }
                }
            } else if (transactionType == 2) {
                // In the invoice branch date mode 1 takes its date text from
                // InvoiceWriter.getPriceList() rather than the transaction date; other modes again
                // use the current time.
                if (PricingSettings.getDateMode() == 1) {
                    strCurrentDate = AppUtils.formatCalendar(AppUtils.getCalendar(InvoiceWriter.getPriceList()), true);
                } else {
                    strCurrentDate = AppUtils.formatCalendar(AppUtils.getCalendar(AppUtils.formatCalendar(Calendar.getInstance(), false)), true);
                }
                // As in the order branch, the date is stored before any line is read.
                setSelectedDate(strCurrentDate);
                // Invoice lines pass the same three tests as order lines: promotion mark "1",
                // quantity above zero and price flag "1".
                for (OrderLine orderLine : InvoiceSales.mainOrderList) {
                    if (orderLine.getIsPromoEnabled().trim().equals("1")
                            && orderLine.getQuantity() > 0
                            && orderLine.getPriceFlag().trim().equals(String.valueOf(1))) {
                        if (orderItemCodes != null && orderItemCodes.length() > 0) {
                            orderItemCodes = orderItemCodes + ",";
                        }
                        orderItemCodes = orderItemCodes + "'" + String.valueOf(orderLine.getItemCode()).replace("'", "''") + "'";
                    }

                }

                for (OrderLine orderLine : ReturnsDamages.returnsItems) {
                    // The 0.0d literal makes this the same positive-quantity test used in the
                    // other loops.
                    if (orderLine.getIsPromoEnabled().trim().equals("1") && orderLine.getQuantity() > 0.0d) {
                        if (returnItemCodes != null && returnItemCodes.length() > 0) {
                            returnItemCodes = returnItemCodes + ",";
                        }
                        returnItemCodes = returnItemCodes + "'" + String.valueOf(orderLine.getItemCode()).replace("'", "''") + "'";
                    }
                }
            }
            // The result starts with the order codes and the return codes follow after a comma,
            // e.g. 'A1' and 'R9' give 'A1','R9'. With no order codes but return code 'R9' the
            // result is ,'R9' with a leading comma; with neither it stays empty.
            if (orderItemCodes != null && orderItemCodes.length() > 0) {
                strPromotionItemCodes = orderItemCodes;
            }
            if (returnItemCodes != null && returnItemCodes.length() > 0) {
                strPromotionItemCodes = strPromotionItemCodes + "," + returnItemCodes;
            }
        } catch (Exception e) {
            // Logged under getCustPromotionItemList. Codes added before the exception stay in the
            // fields, while the returned string is still empty because it is filled only after
            // both loops.
            FileLogger.logException("getCustPromotionItemList", e, PromotionQueries3.class.getSimpleName());
        }

        return strPromotionItemCodes;
    }

    /**
     * Overwrites the date used by later queries; collectPromotionItemCodes calls it, and as a
     * public method it lets other callers query for another date.
     */
    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Builds a UNION of up to twelve SELECT arms, six for order codes and six for return codes,
     * called order and return arms 1 to 6 in written order; arms 2 and 5 of each set join only
     * when app.locked is true. whichMode is written into every row as TransactionType. The arms
     * share one column order because UNION pairs columns by position, so a column added to one arm
     * must be added to all. Returns null when both code lists are empty or an exception is caught.
     */
    public Cursor queryCustPromotionList(int whichMode) {

        try {
            // Customer key matched against RtCustomerPromotion.CustomerKey in the order arms.
            int iCustomerKey = CustomerSession.getCustomerKey();
            // Alternate customer key used only by the return arms against
            // RtCustomerPromotion.CustomerKey; the mapping arms in both sections match on
            // CustomerSession.getCustomerId() instead.
            int iCustomerKeyAlt = CustomerSession.getCustomerKeyAlt();

            // Stays empty when both code lists are empty; the final check then skips the query and
            // the method returns null.
            String strQuery = "";

            // Without order codes the whole order section is skipped, including arms 3 and 6,
            // which have no item filter of their own.
            if (orderItemCodes != null && orderItemCodes.length() > 0) {
                // Order arm 1: promotions assigned to the customer key in RtCustomerPromotion
                // whose qualification group lists an ordered item by item number.
                // ItemTransactionType 1 marks order rows. The date test compares only the
                // year-month-day text, inclusive at both ends, so a promotion ending on the
                // selected day still counts; if the inserted date is SQL NULL, strftime gives NULL
                // and no row passes. COALESCE gives PromotionQuota -1 when no route quota row
                // matches, and PromotionAchieved is then NULL.
                strQuery = "SELECT DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,"
                        + "PromotionCode,"
                        + "PromotionDescription, "
                        + "PromotionTypeCode, "
                        + "HeaderPromoToLineLevelMode, "
                        + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                        + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, "
                        + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                        + "QualificationGroup, "
                        + "AssignmentGroup,"
                        + "PerformCriteriaKey, "
                        + "RangeBasis, "
                        + "AmountBasis, "
                        + "PromotionIndicator, "
                        + "ExclusionOption, "
                        + "AllowPromotionQuota, "
                        + "ActiveIndicator,"
                        + "B.SequenceNumber AS SequenceNumber,"
                        + whichMode + " AS TransactionType,1 AS ItemTransactionType," + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, '' AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                        + " A.PromotionMechanics AS PromotionMechanics, DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, 0 AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                        + "FROM RtPromotionControl AS A "
                        + "INNER JOIN RtCustomerPromotion AS B "
                        + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                        + "INNER JOIN RtProductGroup AS C "
                        + "ON A.QualificationGroup = C.GroupNumber "
                        + "INNER JOIN RtProduct AS D "
                        + "ON C.ItemNumber = D.ItemNumber "
                        + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                        + "WHERE D.ItemCode IN (" + orderItemCodes + ") " + " AND B.CustomerKey = "
                        + iCustomerKey + " "
                        + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                        + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + "))";

                // With app.locked true, a second product match by hierarchy code is added beside
                // the item-number match, here for RtCustomerPromotion and below for the mapping
                // table.
                if (app.locked) {
                    if (strQuery != null && !strQuery.equals("")) {
                        // Order arm 2: like arm 1, but a product matches when the group's
                        // ProductHierarchyCode is a prefix of its HierarchyCode and its IsBUOM is
                        // 1. For example group code AB matches product code AB12 because
                        // SUBSTR('AB12', 1, 2) is AB, while AX12 does not. Only the locked arms
                        // label type 9 as Scratch Card Promotion; the other arms leave it NULL, so
                        // a type-9 plan found by both kinds of arm appears as two rows.
                        strQuery = strQuery + " UNION "
                                + "SELECT DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,"
                                + "PromotionCode,"
                                + "PromotionDescription, "
                                + "PromotionTypeCode, "
                                + "HeaderPromoToLineLevelMode, "
                                + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                                + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 9 THEN 'Scratch Card Promotion'  END AS PromotionType, "
                                + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                                + "QualificationGroup, "
                                + "AssignmentGroup,"
                                + "PerformCriteriaKey, "
                                + "RangeBasis, "
                                + "AmountBasis, "
                                + "PromotionIndicator, "
                                + "ExclusionOption, "
                                + "AllowPromotionQuota, "
                                + "ActiveIndicator,"
                                + "B.SequenceNumber AS SequenceNumber,"
                                + whichMode + " AS TransactionType,1 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, '' AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                                + " A.PromotionMechanics AS PromotionMechanics, "
                                + " DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, 0 AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota  "
                                + "FROM RtPromotionControl AS A "
                                + "INNER JOIN RtCustomerPromotion AS B "
                                + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                                + "INNER JOIN RtProductGroup AS C "
                                + "ON A.QualificationGroup = C.GroupNumber "
                                + "INNER JOIN RtProduct AS D "
                                + "ON  (C.ProductHierarchyCode = SUBSTR(D.HierarchyCode, 1, LENGTH(C.ProductHierarchyCode)) "
                                + "AND D.IsBUOM = 1) "
                                + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                                + "WHERE D.ItemCode IN (" + orderItemCodes + ") " + " AND B.CustomerKey = "
                                + iCustomerKey + " "
                                + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                                + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                                + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                                + AppUtils.sqlQuoteOrNull(getSelectedDate()) + "))";

                    }
                }
                // Arm 1 is always present in this section, so the UNION keyword is always added
                // here; the check only matters where no arm came before.
                if (strQuery != null && !strQuery.equals("")) {
                    strQuery = strQuery + " UNION ";
                }

                // Order arm 3: customer-key promotions with RangeBasis 0 or 2 are taken with no
                // product join, so they are listed whenever any order code exists, whatever the
                // items. The same plan can also come from arm 1; UNION keeps one copy of rows that
                // match in every column.
                strQuery = strQuery + "SELECT DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber , "
                        + "PromotionCode,"
                        + "PromotionDescription, "
                        + "PromotionTypeCode, "
                        + "HeaderPromoToLineLevelMode, "
                        + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                        + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, "
                        + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                        + "QualificationGroup,"
                        + "AssignmentGroup, "
                        + "PerformCriteriaKey, "
                        + "RangeBasis, "
                        + "A.AmountBasis, "
                        + "PromotionIndicator, "
                        + "ExclusionOption, "
                        + "AllowPromotionQuota,"
                        + "ActiveIndicator, "
                        + "B.SequenceNumber AS SequenceNumber,"
                        + whichMode + " AS TransactionType, 1 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, '' AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                        + " A.PromotionMechanics AS PromotionMechanics, "
                        + "DisplayType,  COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, 0 AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                        + "FROM RtPromotionControl AS A "
                        + "INNER JOIN RtCustomerPromotion AS B "
                        + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                        + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                        + "WHERE B.CustomerKey = " + iCustomerKey + " "
                        + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                        + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + "))  "
                        + "AND A.RangeBasis IN (0,2)";

                if (strQuery != null && !strQuery.equals("")) {
                    strQuery = strQuery + " UNION ";

                }
                // Order arm 4: promotions from RtCustomerPromotionMapping whose group lists an
                // ordered item and whose mapping row fits this customer. Each attribute column
                // either equals the session value or is NULL, so NULL acts as a wildcard;
                // SegmentID also accepts 0 or any segment the customer has in RtCustomerSegment.
                // Unlike the RtCustomerPromotion arms, these rows carry the mapping's
                // ExclusionCustomerCodes and its GroupSequenceNo, with NULL read as 0.
                strQuery = strQuery + "Select DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,"
                        + "PromotionCode,"
                        + "PromotionDescription, "
                        + "PromotionTypeCode, "
                        + "HeaderPromoToLineLevelMode, "
                        + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                        + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, "
                        + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                        + "QualificationGroup, "
                        + "AssignmentGroup,"
                        + "PerformCriteriaKey, "
                        + "RangeBasis, "
                        + "AmountBasis, "
                        + "PromotionIndicator, "
                        + "ExclusionOption, "
                        + "AllowPromotionQuota, "
                        + "ActiveIndicator,"
                        + "B.SequenceNumber AS SequenceNumber, "
                        + whichMode + " AS TransactionType,1 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, B.ExclusionCustomerCodes AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                        + " A.PromotionMechanics AS PromotionMechanics, "
                        + "DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, COALESCE(B.GroupSequenceNo, 0) AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                        + "FROM RtPromotionControl AS A "
                        + "INNER JOIN RtCustomerPromotionMapping AS B "
                        + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                        + "INNER JOIN RtProductGroup AS C "
                        + "ON A.QualificationGroup = C.GroupNumber "
                        + "INNER JOIN RtProduct AS D "
                        + "ON C.ItemNumber = D.ItemNumber "
                        + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                        + "WHERE D.ItemCode IN (" + orderItemCodes + ") "
                        + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                        + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ")) "
                        + "AND (B.CustomerID = " + CustomerSession.getCustomerId()
                        + " OR B.CustomerID IS NULL) "
                        + " AND (B.CustomerHierarchyCode LIKE SUBSTR("
                        + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode())
                        + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) "
                        + "AND (B.CategoryCode1 = " + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL) "
                        + " AND (B.CategoryCode2 = " + CustomerSession.getCategoryCode2() + " OR B.CategoryCode2 IS NULL) "
                        + " AND (B.CategoryCode3 = " + CustomerSession.getCategoryCode3() + " OR B.CategoryCode3 IS NULL) "
                        + " AND (B.CategoryCode4 = " + CustomerSession.getCategoryCode4() + " OR B.CategoryCode4 IS NULL) "
                        + " AND (B.CategoryCode5 = " + CustomerSession.getCategoryCode5() + " OR B.CategoryCode5 IS NULL) "
                        + " AND (B.CategoryCode6 = " + CustomerSession.getCategoryCode6() + " OR B.CategoryCode6 IS NULL) "
                        + " AND (B.CategoryCode7 = " + CustomerSession.getCategoryCode7() + " OR B.CategoryCode7 IS NULL) "
                        + " AND (B.CategoryCode8 = " + CustomerSession.getCategoryCode8() + " OR B.CategoryCode8 IS NULL) "
                        + " AND (B.CategoryCode9 = " + CustomerSession.getCategoryCode9() + " OR B.CategoryCode9 IS NULL)"
                        + " AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + CustomerSession.getCustomerId() + ") OR B.SegmentID IS NULL OR B.SegmentID = 0) ";

                // The mapping arm with the hierarchy-prefix product match joins only when
                // app.locked is true.
                if (app.locked) {
                    if (strQuery != null && !strQuery.equals("")) {
                        strQuery = strQuery + " UNION ";

                    }
                    // Order arm 5: the mapping rules of arm 4 with the product match of arm 2. The
                    // customer hierarchy test runs the other way: the mapping's code must be a
                    // prefix of the customer's, e.g. mapping code N1 and customer code N1-07 give
                    // SUBSTR = N1, which matches. SQLite's LIKE ignores ASCII case, and any % or _
                    // in the customer's code acts as a wildcard.
                    strQuery = strQuery + "Select DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,"
                            + "PromotionCode,"
                            + "PromotionDescription, "
                            + "PromotionTypeCode, "
                            + "HeaderPromoToLineLevelMode, "
                            + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                            + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion'  WHEN 9 THEN 'Scratch Card Promotion'  END AS PromotionType, "
                            + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                            + "QualificationGroup, "
                            + "AssignmentGroup,"
                            + "PerformCriteriaKey, "
                            + "RangeBasis, "
                            + "AmountBasis, "
                            + "PromotionIndicator, "
                            + "ExclusionOption, "
                            + "AllowPromotionQuota, "
                            + "ActiveIndicator,"
                            + "B.SequenceNumber AS SequenceNumber, "
                            + whichMode + " AS TransactionType,1 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, B.ExclusionCustomerCodes AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                            + " A.PromotionMechanics AS PromotionMechanics, "
                            + "DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, COALESCE(B.GroupSequenceNo, 0) AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                            + "FROM RtPromotionControl AS A "
                            + "INNER JOIN RtCustomerPromotionMapping AS B "
                            + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                            + "INNER JOIN RtProductGroup AS C "
                            + "ON A.QualificationGroup = C.GroupNumber "
                            + "INNER JOIN RtProduct AS D "
                            + "ON (C.ProductHierarchyCode = SUBSTR(D.HierarchyCode, 1, LENGTH(C.ProductHierarchyCode)) "
                            + "AND D.IsBUOM = 1) "
                            + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                            + "WHERE D.ItemCode IN (" + orderItemCodes + ") "
                            + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                            + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                            + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                            + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ")) "
                            + "AND (B.CustomerID = " + CustomerSession.getCustomerId()
                            + " OR B.CustomerID IS NULL) "
                            + " AND (B.CustomerHierarchyCode LIKE SUBSTR("
                            + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode())
                            + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) "
                            + "AND (B.CategoryCode1 = " + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL) "
                            + " AND (B.CategoryCode2 = " + CustomerSession.getCategoryCode2() + " OR B.CategoryCode2 IS NULL) "
                            + " AND (B.CategoryCode3 = " + CustomerSession.getCategoryCode3() + " OR B.CategoryCode3 IS NULL) "
                            + " AND (B.CategoryCode4 = " + CustomerSession.getCategoryCode4() + " OR B.CategoryCode4 IS NULL) "
                            + " AND (B.CategoryCode5 = " + CustomerSession.getCategoryCode5() + " OR B.CategoryCode5 IS NULL) "
                            + " AND (B.CategoryCode6 = " + CustomerSession.getCategoryCode6() + " OR B.CategoryCode6 IS NULL) "
                            + " AND (B.CategoryCode7 = " + CustomerSession.getCategoryCode7() + " OR B.CategoryCode7 IS NULL) "
                            + " AND (B.CategoryCode8 = " + CustomerSession.getCategoryCode8() + " OR B.CategoryCode8 IS NULL) "
                            + " AND (B.CategoryCode9 = " + CustomerSession.getCategoryCode9() + " OR B.CategoryCode9 IS NULL)"
                            + " AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + CustomerSession.getCustomerId() + ") OR B.SegmentID IS NULL OR B.SegmentID = 0)";
                }
                if (strQuery != null && !strQuery.equals("")) {
                    strQuery = strQuery + " UNION ";
                }

                // Order arm 6: mapping promotions with RangeBasis 0 or 2 and no product join,
                // filtered only by date and customer attributes. Category values are pasted in
                // unquoted; a getter returning a Java null prints as null, and B.CategoryCodeN =
                // null is never true in SQL, so only mapping rows with that category NULL pass.
                strQuery = strQuery + "SELECT DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber , "
                        + "PromotionCode,"
                        + "PromotionDescription, "
                        + "PromotionTypeCode, "
                        + "HeaderPromoToLineLevelMode, "
                        + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                        + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, "
                        + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification, "
                        + "QualificationGroup,"
                        + "AssignmentGroup, "
                        + "PerformCriteriaKey, "
                        + "RangeBasis, "
                        + "A.AmountBasis, "
                        + "PromotionIndicator, "
                        + "ExclusionOption, "
                        + "AllowPromotionQuota,"
                        + "ActiveIndicator, "
                        + "B.SequenceNumber AS SequenceNumber, "
                        + whichMode + " AS TransactionType, 1 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, B.ExclusionCustomerCodes AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                        + " A.PromotionMechanics AS PromotionMechanics, DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, COALESCE(B.GroupSequenceNo, 0) AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                        + "FROM RtPromotionControl AS A "
                        + "INNER JOIN RtCustomerPromotionMapping AS B "
                        + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                        + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                        + "WHERE (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                        + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + "))  "
                        + "AND A.RangeBasis IN (0,2) "
                        + " AND (B.CustomerID = " + CustomerSession.getCustomerId()
                        + " OR B.CustomerID IS NULL) "
                        + " AND (B.CustomerHierarchyCode LIKE SUBSTR("
                        + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode())
                        + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) "
                        + "AND (B.CategoryCode1 = " + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL) "
                        + " AND (B.CategoryCode2 = " + CustomerSession.getCategoryCode2() + " OR B.CategoryCode2 IS NULL) "
                        + " AND (B.CategoryCode3 = " + CustomerSession.getCategoryCode3() + " OR B.CategoryCode3 IS NULL) "
                        + " AND (B.CategoryCode4 = " + CustomerSession.getCategoryCode4() + " OR B.CategoryCode4 IS NULL) "
                        + " AND (B.CategoryCode5 = " + CustomerSession.getCategoryCode5() + " OR B.CategoryCode5 IS NULL) "
                        + " AND (B.CategoryCode6 = " + CustomerSession.getCategoryCode6() + " OR B.CategoryCode6 IS NULL) "
                        + " AND (B.CategoryCode7 = " + CustomerSession.getCategoryCode7() + " OR B.CategoryCode7 IS NULL) "
                        + " AND (B.CategoryCode8 = " + CustomerSession.getCategoryCode8() + " OR B.CategoryCode8 IS NULL) "
                        + " AND (B.CategoryCode9 = " + CustomerSession.getCategoryCode9() + " OR B.CategoryCode9 IS NULL)"
                        + " AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + CustomerSession.getCustomerId() + ") OR B.SegmentID IS NULL OR B.SegmentID = 0)";

            }


            // The return section mirrors the order section with returnItemCodes, iCustomerKeyAlt
            // for RtCustomerPromotion and ItemTransactionType 2, so an order line and a return
            // line for one plan produce separate rows.
            if (returnItemCodes != null && returnItemCodes.length() > 0) {
                // Here the check matters: with no order codes the first return arm opens the query
                // and must not start with UNION.
                if (strQuery != null && !strQuery.equals("")) {
                    strQuery = strQuery + " UNION ";
                }
                // Return arm 1: alternate-key promotions whose group lists a returned item by item
                // number. The route quota LEFT JOIN is written before the inner joins; since those
                // join conditions do not use Q, the rows are the same as with the LEFT JOIN
                // written last.
                strQuery = strQuery + "Select DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,"
                        + "PromotionCode,"
                        + "PromotionDescription, "
                        + "PromotionTypeCode, "
                        + "HeaderPromoToLineLevelMode, "
                        + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                        + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, "
                        + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                        + "QualificationGroup, "
                        + "AssignmentGroup,"
                        + "PerformCriteriaKey, "
                        + "RangeBasis, "
                        + "AmountBasis, "
                        + "PromotionIndicator, "
                        + "ExclusionOption, "
                        + "AllowPromotionQuota, "
                        + "ActiveIndicator,"
                        + "B.SequenceNumber AS SequenceNumber,"
                        + whichMode + " AS TransactionType,2 AS ItemTransactionType," + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, '' AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                        + " A.PromotionMechanics AS PromotionMechanics, DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, 0 AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                        + "FROM RtPromotionControl AS A "
                        + "INNER JOIN RtCustomerPromotion AS B "
                        + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                        + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                        + "INNER JOIN RtProductGroup AS C "
                        + "ON A.QualificationGroup = C.GroupNumber "
                        + "INNER JOIN RtProduct AS D "
                        + "ON C.ItemNumber = D.ItemNumber "
                        + "WHERE D.ItemCode IN (" + returnItemCodes + ") " + " AND B.CustomerKey = "
                        + iCustomerKeyAlt + " "
                        + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                        + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + "))";

                if (app.locked) {
                    if (strQuery != null && !strQuery.equals("")) {
                        strQuery = strQuery + " UNION ";

                    }

                    // Return arm 2: hierarchy-prefix product match for returned items, present
                    // only with app.locked and carrying the type-9 label like the other locked
                    // arms.
                    strQuery = strQuery + "Select DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,"
                            + "PromotionCode,"
                            + "PromotionDescription, "
                            + "PromotionTypeCode, "
                            + "HeaderPromoToLineLevelMode, "
                            + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                            + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' WHEN 9 THEN 'Scratch Card Promotion'  END AS PromotionType, "
                            + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                            + "QualificationGroup, "
                            + "AssignmentGroup,"
                            + "PerformCriteriaKey, "
                            + "RangeBasis, "
                            + "AmountBasis, "
                            + "PromotionIndicator, "
                            + "ExclusionOption, "
                            + "AllowPromotionQuota, "
                            + "ActiveIndicator,"
                            + "B.SequenceNumber AS SequenceNumber,"
                            + whichMode + " AS TransactionType,2 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, '' AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                            + " A.PromotionMechanics AS PromotionMechanics, DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, 0 AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                            + "FROM RtPromotionControl AS A "
                            + "INNER JOIN RtCustomerPromotion AS B "
                            + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                            + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                            + "INNER JOIN RtProductGroup AS C "
                            + "ON A.QualificationGroup = C.GroupNumber "
                            + "INNER JOIN RtProduct AS D "
                            + "ON  (C.ProductHierarchyCode = SUBSTR(D.HierarchyCode, 1, LENGTH(C.ProductHierarchyCode)) "
                            + "AND D.IsBUOM = 1) "
                            + "WHERE D.ItemCode IN (" + returnItemCodes + ") " + " AND B.CustomerKey = "
                            + iCustomerKeyAlt + " "
                            + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                            + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                            + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                            + AppUtils.sqlQuoteOrNull(getSelectedDate()) + "))";
                }

                if (strQuery != null && !strQuery.equals("")) {
                    strQuery = strQuery + " UNION ";
                }
                // Return arm 3: alternate-key promotions with RangeBasis 0 or 2 and no item
                // filter; it differs from order arm 3 in the key and in ItemTransactionType, so
                // both can list the same plan.
                strQuery = strQuery + "SELECT DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber , "
                        + "PromotionCode,"
                        + "PromotionDescription, "
                        + "PromotionTypeCode, "
                        + "HeaderPromoToLineLevelMode, "
                        + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                        + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, "
                        + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                        + "QualificationGroup,"
                        + "AssignmentGroup, "
                        + "PerformCriteriaKey, "
                        + "RangeBasis, "
                        + "A.AmountBasis, "
                        + "PromotionIndicator, "
                        + "ExclusionOption, "
                        + "AllowPromotionQuota,"
                        + "ActiveIndicator, "
                        + "B.SequenceNumber AS SequenceNumber,"
                        + whichMode + " AS TransactionType, 2 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, '' AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                        + " A.PromotionMechanics AS PromotionMechanics, DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, 0 AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                        + "FROM RtPromotionControl AS A "
                        + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                        + "INNER JOIN RtCustomerPromotion AS B "
                        + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                        + "WHERE B.CustomerKey = " + iCustomerKeyAlt + " "
                        + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                        + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + "))  "
                        + "AND A.RangeBasis IN (0,2)";

                if (strQuery != null && !strQuery.equals("")) {
                    strQuery = strQuery + " UNION ";
                }

                // Return arm 4: mapping promotions for returned items with the same customer id,
                // hierarchy, category and segment tests as order arm 4.
                strQuery = strQuery + "Select DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,"
                        + "PromotionCode,"
                        + "PromotionDescription, "
                        + "PromotionTypeCode, "
                        + "HeaderPromoToLineLevelMode, "
                        + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                        + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, "
                        + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                        + "QualificationGroup, "
                        + "AssignmentGroup,"
                        + "PerformCriteriaKey, "
                        + "RangeBasis, "
                        + "AmountBasis, "
                        + "PromotionIndicator, "
                        + "ExclusionOption, "
                        + "AllowPromotionQuota, "
                        + "ActiveIndicator,"
                        + "B.SequenceNumber AS SequenceNumber, "
                        + whichMode + " AS TransactionType,2 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, B.ExclusionCustomerCodes AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                        + " A.PromotionMechanics AS PromotionMechanics, DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, COALESCE(B.GroupSequenceNo, 0) AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                        + "FROM RtPromotionControl AS A "
                        + "INNER JOIN RtCustomerPromotionMapping AS B "
                        + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                        + "INNER JOIN RtProductGroup AS C "
                        + "ON A.QualificationGroup = C.GroupNumber "
                        + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                        + "INNER JOIN RtProduct AS D "
                        + "ON C.ItemNumber = D.ItemNumber "
                        + " WHERE D.ItemCode IN (" + returnItemCodes + ") "
                        + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                        + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ")) "
                        + "AND (B.CustomerID = " + CustomerSession.getCustomerId() + " OR B.CustomerID IS NULL) "
                        + " AND (B.CustomerHierarchyCode LIKE SUBSTR("
                        + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode())
                        + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) "
                        + "AND (B.CategoryCode1 = " + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL) "
                        + " AND (B.CategoryCode2 = " + CustomerSession.getCategoryCode2() + " " + " OR B.CategoryCode2 IS NULL) "
                        + " AND (B.CategoryCode3 = " + CustomerSession.getCategoryCode3() + " " + " OR B.CategoryCode3 IS NULL) "
                        + " AND (B.CategoryCode4 = " + CustomerSession.getCategoryCode4() + " " + " OR B.CategoryCode4 IS NULL) "
                        + " AND (B.CategoryCode5 = " + CustomerSession.getCategoryCode5() + " " + " OR B.CategoryCode5 IS NULL) "
                        + " AND (B.CategoryCode6 = " + CustomerSession.getCategoryCode6() + " " + " OR B.CategoryCode6 IS NULL) "
                        + " AND (B.CategoryCode7 = " + CustomerSession.getCategoryCode7() + " " + " OR B.CategoryCode7 IS NULL) "
                        + " AND (B.CategoryCode8 = " + CustomerSession.getCategoryCode8() + " " + " OR B.CategoryCode8 IS NULL) "
                        + " AND (B.CategoryCode9 = " + CustomerSession.getCategoryCode9() +
                        " " + " OR B.CategoryCode9 IS NULL) AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + CustomerSession.getCustomerId() + ") OR B.SegmentID IS NULL OR B.SegmentID = 0)";

                if (app.locked) {
                    if (strQuery != null && !strQuery.equals("")) {
                        strQuery = strQuery + " UNION ";
                    }

                    // Return arm 5: mapping promotions for returned items matched through the
                    // hierarchy-prefix product join, present only with app.locked.
                    strQuery = strQuery + "Select DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber,"
                            + "PromotionCode,"
                            + "PromotionDescription, "
                            + "PromotionTypeCode, "
                            + "HeaderPromoToLineLevelMode, "
                            + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                            + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion'  WHEN 9 THEN 'Scratch Card Promotion'  END AS PromotionType, "
                            + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification,"
                            + "QualificationGroup, "
                            + "AssignmentGroup,"
                            + "PerformCriteriaKey, "
                            + "RangeBasis, "
                            + "AmountBasis, "
                            + "PromotionIndicator, "
                            + "ExclusionOption, "
                            + "AllowPromotionQuota, "
                            + "ActiveIndicator,"
                            + "B.SequenceNumber AS SequenceNumber, "
                            + whichMode + " AS TransactionType,2 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, B.ExclusionCustomerCodes AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                            + " A.PromotionMechanics AS PromotionMechanics, DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, COALESCE(B.GroupSequenceNo, 0) AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                            + " FROM RtPromotionControl AS A "
                            + "INNER JOIN RtCustomerPromotionMapping AS B "
                            + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                            + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                            + "INNER JOIN RtProductGroup AS C "
                            + "ON A.QualificationGroup = C.GroupNumber "
                            + "INNER JOIN RtProduct AS D "
                            + "ON (C.ProductHierarchyCode = SUBSTR(D.HierarchyCode, 1, LENGTH(C.ProductHierarchyCode)) "
                            + "AND D.IsBUOM = 1) "
                            + " WHERE D.ItemCode IN (" + returnItemCodes + ") "
                            + "AND (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                            + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                            + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                            + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ")) "
                            + "AND (B.CustomerID = " + CustomerSession.getCustomerId() + " OR B.CustomerID IS NULL) "
                            + " AND (B.CustomerHierarchyCode LIKE SUBSTR("
                            + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode())
                            + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) "
                            + "AND (B.CategoryCode1 = " + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL) "
                            + " AND (B.CategoryCode2 = " + CustomerSession.getCategoryCode2() + " " + " OR B.CategoryCode2 IS NULL) "
                            + " AND (B.CategoryCode3 = " + CustomerSession.getCategoryCode3() + " " + " OR B.CategoryCode3 IS NULL) "
                            + " AND (B.CategoryCode4 = " + CustomerSession.getCategoryCode4() + " " + " OR B.CategoryCode4 IS NULL) "
                            + " AND (B.CategoryCode5 = " + CustomerSession.getCategoryCode5() + " " + " OR B.CategoryCode5 IS NULL) "
                            + " AND (B.CategoryCode6 = " + CustomerSession.getCategoryCode6() + " " + " OR B.CategoryCode6 IS NULL) "
                            + " AND (B.CategoryCode7 = " + CustomerSession.getCategoryCode7() + " " + " OR B.CategoryCode7 IS NULL) "
                            + " AND (B.CategoryCode8 = " + CustomerSession.getCategoryCode8() + " " + " OR B.CategoryCode8 IS NULL) "
                            + " AND (B.CategoryCode9 = " + CustomerSession.getCategoryCode9() +
                            " " + " OR B.CategoryCode9 IS NULL) AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + CustomerSession.getCustomerId() + ") OR B.SegmentID IS NULL OR B.SegmentID = 0)";
                }
                if (strQuery != null && !strQuery.equals("")) {
                    strQuery = strQuery + " UNION ";
                }
                // Return arm 6: mapping promotions with RangeBasis 0 or 2 and no product join,
                // tagged as return rows.
                strQuery = strQuery + "SELECT DISTINCT A.PromotionPlanNumber AS PromotionPlanNumber , "
                        + "PromotionCode,"
                        + "PromotionDescription, "
                        + "PromotionTypeCode, "
                        + "HeaderPromoToLineLevelMode, "
                        + "CASE PromotionTypeCode WHEN 1 THEN 'Amount off line item' WHEN 2 THEN 'Percent off line item' WHEN 3 THEN 'Net price line item' WHEN 4 THEN 'Free goods (Exclusive)' "
                        + "WHEN 5 THEN 'Amount off invoice' WHEN 6 THEN 'percent off invoice' WHEN 7 THEN 'Free goods (Inclusive)' WHEN 8 THEN 'Loyalty Promotion' END AS PromotionType, "
                        + "CASE RangeBasis WHEN 0 THEN 'No qualification' WHEN 1 THEN 'On quantity' WHEN 2 THEN 'On amount' END AS Qualification, "
                        + "QualificationGroup,"
                        + "AssignmentGroup, "
                        + "PerformCriteriaKey, "
                        + "RangeBasis, "
                        + "A.AmountBasis, "
                        + "PromotionIndicator, "
                        + "ExclusionOption, "
                        + "AllowPromotionQuota,"
                        + "ActiveIndicator, "
                        + "B.SequenceNumber AS SequenceNumber, "
                        + whichMode + " AS TransactionType, 2 AS ItemTransactionType, " + "ConditionType, ProRata, A.PromotionQuotaCode AS PromotionQuotaCode, B.ExclusionCustomerCodes AS ExclusionCustomerCodes, HasQualifyProducts, MinimumSKU,"
                        + " A.PromotionMechanics AS PromotionMechanics, DisplayType, COALESCE(Q.PromotionQuota, -1) AS PromotionQuota, Q.PromotionAchieved AS PromotionAchieved, COALESCE(B.GroupSequenceNo, 0) AS GroupSequenceNo, AllowLocationQuota, AllowCapQuota "
                        + "FROM RtPromotionControl AS A "
                        + "LEFT JOIN RtRoutePromotionQuota AS Q ON (Q.PromotionPlanNumber = A.PromotionPlanNumber OR Q.PromotionQuotaCode = A.PromotionQuotaCode) "
                        + "INNER JOIN RtCustomerPromotionMapping AS B "
                        + "ON A.PromotionPlanNumber = B.PromotionPlanNumber "
                        + "WHERE (strftime('%Y-%m-%d', B.StartDate) <= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + ") "
                        + "AND strftime('%Y-%m-%d', B.EndDate) >= strftime('%Y-%m-%d', "
                        + AppUtils.sqlQuoteOrNull(getSelectedDate()) + "))  "
                        + "AND A.RangeBasis IN (0,2) "
                        + " AND (B.CustomerID = " + CustomerSession.getCustomerId()
                        + " OR B.CustomerID IS NULL) "
                        + " AND (B.CustomerHierarchyCode LIKE SUBSTR("
                        + AppUtils.sqlQuoteOrNull(CustomerSession.getHierarchyCode())
                        + ", 1, length(B.CustomerHierarchyCode)) OR B.CustomerHierarchyCode IS NULL) "
                        + "AND (B.CategoryCode1 = " + CustomerSession.getCategoryCode1() + " OR B.CategoryCode1 IS NULL) "
                        + " AND (B.CategoryCode2 = " + CustomerSession.getCategoryCode2() + " " + " OR B.CategoryCode2 IS NULL) "
                        + " AND (B.CategoryCode3 = " + CustomerSession.getCategoryCode3() + " " + " OR B.CategoryCode3 IS NULL) "
                        + " AND (B.CategoryCode4 = " + CustomerSession.getCategoryCode4() + " " + " OR B.CategoryCode4 IS NULL) "
                        + " AND (B.CategoryCode5 = " + CustomerSession.getCategoryCode5() + " " + " OR B.CategoryCode5 IS NULL) "
                        + " AND (B.CategoryCode6 = " + CustomerSession.getCategoryCode6() + " " + " OR B.CategoryCode6 IS NULL) "
                        + " AND (B.CategoryCode7 = " + CustomerSession.getCategoryCode7() + " " + " OR B.CategoryCode7 IS NULL) "
                        + " AND (B.CategoryCode8 = " + CustomerSession.getCategoryCode8() + " " + " OR B.CategoryCode8 IS NULL) "
                        + " AND (B.CategoryCode9 = " + CustomerSession.getCategoryCode9() + " " +
                        " OR B.CategoryCode9 IS NULL) AND (B.SegmentID IN (SELECT SegmentID FROM RtCustomerSegment WHERE CustomerID = " + CustomerSession.getCustomerId() + ") OR B.SegmentID IS NULL OR B.SegmentID = 0)";
            }

            // The ORDER BY is added only when at least one arm was built; after a UNION it sorts
            // the whole result and refers to the output column names.
            if (strQuery != null && !strQuery.equals("")) {
                // Rows sort by GroupSequenceNo first, so RtCustomerPromotion rows and mapping rows
                // without a group number (0) come before groups numbered above 0, then by type
                // code, quota code and sequence number. For example GroupSequenceNo 0 with type 5
                // precedes GroupSequenceNo 1 with type 1.
                strQuery = strQuery + " ORDER BY GroupSequenceNo, PromotionTypeCode, PromotionQuotaCode, SequenceNumber";

                // Logs the whole SQL text, including customer values and item codes, at info level
                // under the tag DbCustPromotionList.
                Log.i("DbCustPromotionList", "strQuery : " + strQuery);

                // The cursor is returned from inside the try; the caller owns it and must close
                // it.
                return app.database.rawQuery(strQuery, (String[]) null);
            }
        } catch (Exception e) {
            // Logged under getCustPromotionList; control then reaches the null return, as it does
            // when no query text was built.
            FileLogger.logException("getCustPromotionList", e, PromotionQueries3.class.getSimpleName());
        }
        return null;
    }

}
