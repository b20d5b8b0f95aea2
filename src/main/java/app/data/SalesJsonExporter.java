/*
 * Builds one JSON string from the app's local SQLite transaction tables. Each get...Cursor method
 * runs a fixed query on the database held by the application object and returns the open cursor,
 * or null after logging if anything throws. buildSalesJson opens all eight cursors and hands each,
 * with its section name, to sectionToJson. That method walks the rows and uses cursorToJson to
 * turn each row into quoted name/value pairs, and buildSalesJson then closes the cursors. Section
 * order matters because only the section named SalesOrderTaxDetail is written without a trailing
 * comma, so it must come last.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.FileLogger;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class SalesJsonExporter {

    /**
     * Used to reach the application object that owns the database, and in cursorToJson to name the
     * class in log entries.
     */
    public Context context;

    public SalesJsonExporter(Context context) {
        this.context = context;
    }

    /**
     * Returns one row per transaction header. The query has no WHERE clause, so voided headers and
     * collections are included, and VoidIndicator is exported for the receiver. Inner joins drop
     * any header that lacks a matching route control, route, salesman, customer, location, tenant
     * or division. The left joins for comments, vehicle, warehouse and pricing fall back to '' or
     * 0 instead. BillToCustomer uses the customer's bill-to code when OfficeAccount is 1,
     * otherwise the route code. PresoldOrderNumber 0 yields the prefix alone, otherwise prefix
     * plus number, e.g. 'PO' and 15 give 'PO15'.
     */
    public final Cursor getSalesHeaderCursor() {
        Cursor cursor = null;
        try {
            // If the application object is not an XnappPreSalesMain, the cast throws, the catch
            // logs it, and the method returns null.
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // RVTKey joins the route, visit and transaction keys with underscores, e.g. 4, 2 and 7
            // give 4_2_7. Every query in this class builds the same key, so rows in different
            // sections can be matched back to their header.
            cursor = app.database.rawQuery("SELECT TD.TenantCode,LD.LocationCode,RD.RouteCode, SD.SalesmanCode," +
                    "C.CustomerCode,CTH.TransactionType AS DocumentType,CTH.DocumentPrefix,CTH.DocumentNumber," +
                    "CTH.TransactionDateTime AS DocumentDate, COALESCE(CTH.OrderDeliveryDate, CTH.TransactionDateTime) AS DeliveryDate, " +
                    "DATETIME('NOW', 'LOCALTIME') AS PostingDateTime," +
                    "CTH.BalanceDueAmount AS DocumentAmount, CTH.VoidIndicator," +
                    "CTH.PaymentType,C.CustomerPriceLevel, " +
                    "CASE C.OfficeAccount WHEN 1 THEN COALESCE(C.BillToCustomer,'') ELSE COALESCE(RD.RouteCode,'') END AS BillToCustomer," +
                    "COALESCE(PC.PricingCode, '') AS PricingCode, COALESCE(OC.DeliveryInstructText, '') AS Comments, CASE CTH.PresoldOrderNumber WHEN 0 THEN COALESCE(CTH.PresoldOrderPrefix,'') ELSE CTH.PresoldOrderPrefix || CAST(PresoldOrderNumber AS NVARCHAR) END AS PresoldOrderNumber,D.DivisionCode," +
                    "COALESCE(VD.VehicleCode, '') AS VehicleCode, COALESCE(WD.WarehouseCode, '') WarehouseCode,COALESCE(CTH.Priority, 0) AS Priority, COALESCE(CTH.TotalTaxes, 0) AS HeaderTaxAmount, RC.DownloadDateTime, COALESCE(CTH.PresoldOrderDate, DATETIME('NOW', 'LOCALTIME')) AS PresoldOrderDate, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey, COALESCE(OC.CapacityVariance, 0) AS CapacityVariance, COALESCE(OC.VarianceRemarks, '') AS VarianceRemarks," +
                    "'' AS GLAccountCode FROM RtCstTrnHeader AS CTH LEFT OUTER JOIN  RtOrderComments AS OC ON CTH.RouteKey = OC.RouteKey AND CTH.VisitKey = OC.VisitKey AND CTH.TransactionKey = OC.TransactionKey " +
                    "INNER JOIN RtRouteControl AS RC " +
                    "ON CTH.RouteKey = RC.RouteKey " +
                    "INNER JOIN RtRouteDetails AS RD " +
                    "ON CTH.RouteNumber = RD.RouteNumber " +
                    "INNER JOIN RtSalesmanDetails AS SD " +
                    "ON RC.SalesmanID = SD.SalesmanID " +
                    "INNER JOIN RtCustomer AS C " +
                    "ON CTH.CustomerID = C.CustomerID " +
                    "INNER JOIN RtLocationDetails AS LD " +
                    "ON RC.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD " +
                    "ON LD.TenantID = TD.TenantID " +
                    "INNER JOIN RtDivisions AS D ON CTH.DivisionID = D.DivisionID " +
                    "LEFT OUTER JOIN RtVehicleDetails AS VD " +
                    "ON RC.VehicleID = VD.VehicleID " +
                    "LEFT OUTER JOIN RtWarehouseDetails AS WD " +
                    "ON RD.WarehouseID = WD.WarehouseID " +
                    "LEFT OUTER JOIN RtPricingControl AS PC " +
                    "ON C.CustomerPricingKey = PC.PricingKey ", (String[]) null);
        } catch (Exception e) {
            // On failure the cursor stays null, and sectionToJson then writes an empty array for
            // this section.
            FileLogger.logException("getHeaderDataCursor", e, getClass().getSimpleName());
        }
        return cursor;

    }

    /**
     * Returns one row per detail line joined to its header, product, location and tenant, so lines
     * whose item is missing from RtProduct are dropped. TotalLineAmount multiplies AlternativeQty
     * when UseAlternativeUOM is nonzero, else ItemQuantity, by price minus promotion plus excise,
     * rounded to 4 places. For example, quantity 3, price 10, promotion 1 and excise 0.5 give 3 ×
     * 9.5 = 28.5. SequenceNumber is always the constant 0.
     */
    public final Cursor getSalesOrderDetailsCursor() {
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT TD.TenantCode, LD.LocationCode, CTH.DocumentPrefix, CTH.DocumentNumber, CTD.TransactionType AS TransactionType, " +
                    "PD.ItemCode, PD.UnitsOfMeasure, PD.ItemTypeCode, " +
                    "CTD.ItemQuantity, ROUND(CTD.ItemPrice,4) AS ItemPrice, ROUND(CTD.ItemTotalPromotion,4) AS PromotionAmount, CTD.ItemExciseTax, " +
                    "CASE PD.UseAlternativeUOM " +
                    "WHEN 0 THEN ROUND(CTD.ItemQuantity * (CTD.ItemPrice - CTD.ItemTotalPromotion + CTD.ItemExciseTax),4) " +
                    "ELSE ROUND(CTD.AlternativeQty * (CTD.ItemPrice - CTD.ItemTotalPromotion + CTD.ItemExciseTax),4) " +
                    "END AS TotalLineAmount, CTD.IsFreeGood, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey, 0 AS SequenceNumber " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtCstTrnDetail AS CTD  " +
                    "ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey " +
                    "AND CTH.TransactionKey = CTD.TransactionKey " +
                    "INNER JOIN RtProduct AS PD  " +
                    "ON CTD.ItemNumber = PD.ItemNumber " +
                    "INNER JOIN RtLocationDetails AS LD  " +
                    "ON CTH.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD  " +
                    "ON LD.TenantID = TD.TenantID", (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("getSalesOrderDetailsCursor", e, getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Combines three selects with UNION, which also removes identical rows. The first select gives
     * item-level promotions with product codes. The second gives order-level promotions
     * (ItemNumber IS NULL): blank item code and unit, item type 1, the header's NetOffAmount as
     * amount, and the detail amount rounded to 2 places as PromotionPercentage. The third gives
     * lines with PromoChgIndicator = 1: '-' for code, description, indicator and condition, and
     * type 0. Output column names come from the first select, which aliases every column.
     */
    public final Cursor getPromotionCursor() {
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT TD.TenantCode AS TenantCode, LD.LocationCode AS LocationCode, CTH.DocumentPrefix AS DocumentPrefix, " +
                    "CTH.DocumentNumber AS DocumentNumber, PMD.ItemTransactionType AS ItemTransactionType, " +
                    "PD.ItemCode AS ItemCode, PD.UnitsOfMeasure AS UnitsOfMeasure, PD.ItemTypeCode AS ItemTypeCode, " +
                    "PMD.PromotionQuantity AS PromotionQuantity, ROUND(PMD.PromotionAmount,4) AS PromotionAmount, 0 AS PromotionPercentage, " +
                    "PC.PromotionCode AS PromotionCode, PC.PromotionDescription AS PromotionDescription, " +
                    "PC.PromotionTypeCode AS PromotionTypeCode, PC.PromotionIndicator AS PromotionIndicator, " +
                    "COALESCE(PC.ConditionType,'') AS ConditionType, PMD.PromoChgIndicator AS PromoChgIndicator, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey, 0 AS SequenceNumber, 0 AS SlabNumber " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtPromoDetail AS PMD  " +
                    "ON PMD.RouteKey = CTH.RouteKey AND PMD.VisitKey = CTH.VisitKey " +
                    "AND PMD.TransactionKey = CTH.TransactionKey " +
                    "INNER JOIN RtProduct AS PD  " +
                    "ON PMD.ItemNumber = PD.ItemNumber " +
                    "INNER JOIN RtPromotionControl AS PC " +
                    "ON PMD.PromotionPlanNumber = PC.PromotionPlanNumber " +
                    "INNER JOIN RtLocationDetails AS LD  " +
                    "ON CTH.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD  " +
                    "ON LD.TenantID = TD.TenantID " +
                    "UNION " +
                    "SELECT TD.TenantCode, LD.LocationCode, CTH.DocumentPrefix, CTH.DocumentNumber, " +
                    "PMD.ItemTransactionType, '' AS ItemCode, '' AS UnitsOfMeasure, " +
                    "CAST(1 AS TINYINT) AS ItemTypeCode, PMD.PromotionQuantity, " +
                    "CTH.NetOffAmount AS PromotionAmount, ROUND(PMD.PromotionAmount,2) AS PromotionPercentage, PC.PromotionCode, PC.PromotionDescription, PC.PromotionTypeCode, " +
                    "PC.PromotionIndicator, COALESCE(PC.ConditionType,'') AS ConditionType, " +
                    "PMD.PromoChgIndicator, CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey, 0 AS SequenceNumber, 0 AS SlabNumber " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtPromoDetail AS PMD ON PMD.RouteKey = CTH.RouteKey AND PMD.VisitKey = CTH.VisitKey AND PMD.TransactionKey = CTH.TransactionKey AND PMD.ItemNumber IS NULL " +
                    "INNER JOIN RtPromotionControl AS PC ON PMD.PromotionPlanNumber = PC.PromotionPlanNumber " +
                    "INNER JOIN RtLocationDetails AS LD ON CTH.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD ON LD.TenantID = TD.TenantID " +
                    "UNION " +
                    "SELECT TD.TenantCode, LD.LocationCode, CTH.DocumentPrefix, CTH.DocumentNumber, " +
                    "PMD.ItemTransactionType, PD.ItemCode, PD.UnitsOfMeasure, PD.ItemTypeCode, " +
                    "PMD.PromotionQuantity, CTH.NetOffAmount AS PromotionAmount, 0 AS PromotionPercentage, " +
                    "'-' AS PromotionCode, '-' AS PromotionDescription, " +
                    "CAST(0 AS TINYINT) AS PromotionTypeCode, '-' AS PromotionIndicator, " +
                    "'-' AS ConditionType, PMD.PromoChgIndicator, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey, 0 AS SequenceNumber, 0 AS SlabNumber " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtPromoDetail AS PMD ON PMD.RouteKey = CTH.RouteKey AND PMD.VisitKey = CTH.VisitKey AND PMD.TransactionKey = CTH.TransactionKey AND PMD.PromoChgIndicator = 1 " +
                    "INNER JOIN RtProduct AS PD ON PMD.ItemNumber = PD.ItemNumber " +
                    "INNER JOIN RtLocationDetails AS LD ON CTH.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD ON LD.TenantID = TD.TenantID", (String[]) null);
        } catch (Exception e) {
            // A failure is logged and null is returned, which sectionToJson turns into an empty
            // SalesOrderPromotion array.
            FileLogger.logException("getSalesOrderDetailsCursor", e, getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns tax rows per transaction, matching TaxCode to the tax master's TaxID. The product
     * join is outer, so tax rows with no matching item still appear, with '' for ItemCode and
     * UnitsOfMeasure and 1 for ItemTypeCode.
     */
    public final Cursor getTaxDetailsCursor() {
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT TD.TenantCode, LD.LocationCode, CTH.DocumentPrefix, " +
                    "CTH.DocumentNumber, COALESCE(PD.ItemCode,'') AS ItemCode, COALESCE(PD.UnitsOfMeasure,'') AS UnitsOfMeasure, " +
                    "COALESCE(PD.ItemTypeCode,CAST(1 AS TINYINT)) AS ItemTypeCode, TM.TaxDescription, TM.TaxPercentage, TAX.TaxableAmount, TAX.TaxAmount, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtTrnTaxDetail AS TAX  " +
                    "ON CTH.RouteKey = TAX.RouteKey AND CTH.VisitKey = TAX.VisitKey " +
                    "AND CTH.TransactionKey = TAX.TransactionKey " +
                    "INNER JOIN RtTaxMaster AS TM  " +
                    "ON TAX.TaxCode = TM.TaxID " +
                    "LEFT OUTER JOIN RtProduct AS PD  " +
                    "ON TAX.ItemNumber = PD.ItemNumber " +
                    "INNER JOIN RtLocationDetails AS LD  " +
                    "ON CTH.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD  " +
                    "ON LD.TenantID = TD.TenantID", (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("SalesOrderTaxDetails", e, getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns returned or exchanged items with their product codes. ReasonCode is looked up among
     * list entries of type 8; when no entry matches it becomes ''.
     */
    public final Cursor getReturnExchangeCursor() {
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT TD.TenantCode, LD.LocationCode, CTH.DocumentPrefix, CTH.DocumentNumber, " +
                    "RE.ItemTransactionType, PD.ItemCode, PD.UnitsOfMeasure, PD.ItemTypeCode, " +
                    "RE.ManufactureCode, RE.ItemQuantity, COALESCE(LS.Code,'') AS ReasonCode, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey, 0 AS SequenceNumber " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtReturnExchange AS RE " +
                    "ON CTH.RouteKey = RE.RouteKey AND CTH.VisitKey = RE.VisitKey " +
                    "AND CTH.TransactionKey = RE.TransactionKey " +
                    "INNER JOIN RtProduct AS PD " +
                    "ON RE.ItemNumber = PD.ItemNumber " +
                    "LEFT OUTER JOIN RtListSelection AS LS  " +
                    "ON RE.ReasonCode = LS.ListIDCode AND LS.ListTypeCode = 8 " +
                    "INNER JOIN RtLocationDetails AS LD  " +
                    "ON CTH.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD  " +
                    "ON LD.TenantID = TD.TenantID", (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("SalesOrderReturnExchange", e, getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Limited to non-voided transactions of type 3. DocumentType is 'A' when BalanceDueAmount is
     * exactly 0 and 'R' otherwise, e.g. 0 gives 'A' and 12.5 gives 'R'.
     */
    public final Cursor getCollectionHeaderCursor() {
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            // Tab characters inside the SQL act as whitespace. In "LD.LocationID" followed by
            // "\tINNER JOIN" the tab is the only separator, so removing it would run the two
            // tokens together.
            cursor = app.database.rawQuery("SELECT TD.TenantCode, LD.LocationCode, RD.RouteCode, " +
                    "SD.SalesmanCode, C.CustomerCode, D.DivisionCode, CTH.DocumentPrefix, " +
                    "CTH.DocumentNumber, CTH.TransactionDateTime AS DocumentDate," +
                    "DATETIME('NOW', 'LOCALTIME') AS PostingDateTime," +
                    "\tCTH.BalanceDueAmount AS DocumentAmount," +
                    "\tCTH.PaymentType, RC.DownloadDateTime, CASE CTH.BalanceDueAmount " +
                    "WHEN 0 THEN 'A' ELSE 'R' END AS DocumentType, '' AS GLAccountCode, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtRouteControl AS RC " +
                    "ON CTH.RouteKey = RC.RouteKey " +
                    "INNER JOIN RtRouteDetails AS RD " +
                    "ON CTH.RouteNumber = RD.RouteNumber " +
                    "INNER JOIN RtSalesmanDetails AS SD  " +
                    "ON RC.SalesmanID = SD.SalesmanID " +
                    "INNER JOIN RtCustomer AS C  " +
                    "ON CTH.CustomerID = C.CustomerID " +
                    "INNER JOIN RtLocationDetails AS LD  " +
                    "ON RC.LocationID = LD.LocationID" +
                    "\tINNER JOIN RtTenantDetails AS TD  " +
                    "ON LD.TenantID = TD.TenantID " +
                    "INNER JOIN RtDivisions AS D ON CTH.DivisionID = D.DivisionID " +
                    "WHERE (CTH.TransactionType = 3) AND (CTH.VoidIndicator = 0)", (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("CollectionHeader", e, getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns one row per payment line from RtCCD for non-voided type 3 transactions. Null check
     * date, bank, branch and comment values are exported as ''.
     */
    public final Cursor getCollectionDetailsCursor() {
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT TD.TenantCode, LD.LocationCode, CTH.DocumentPrefix, " +
                    "CTH.DocumentNumber, CCD.PaymentIndicator, CCD.CheckNumber, " +
                    "COALESCE(CCD.CheckDate,'') AS CheckDate, CCD.Amount, COALESCE(CCD.BankDetails,'') AS BankDetails, " +
                    "COALESCE(CCD.BranchDetails,'') AS BranchDetails, COALESCE(CCD.Comment,'') AS Comment, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey, 0 AS SequenceNumber " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtCCD AS CCD ON CTH.RouteKey = CCD.RouteKey AND CTH.VisitKey = CCD.VisitKey AND CTH.TransactionKey = CCD.TransactionKey " +
                    "INNER JOIN RtLocationDetails AS LD ON CTH.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD  " +
                    "ON LD.TenantID = TD.TenantID " +
                    "WHERE (CTH.TransactionType = 3) AND (CTH.VoidIndicator = 0)", (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("CollectionDetails", e, getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns the invoices each non-voided type 3 transaction was applied to. DocumentType comes
     * from the matching pending invoice (same customer, location, prefix and number). Without a
     * match it is 2 for a positive AmountPaid, 3 for a negative one, and null for zero. Entries
     * with an empty prefix and number 0 are excluded.
     */
    public final Cursor getAppliedEntriesCursor() {
        Cursor cursor = null;
        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery("SELECT TD.TenantCode, LD.LocationCode, CTH.DocumentPrefix, " +
                    "CTH.DocumentNumber, " +
                    "COALESCE(PINV.DocumentType, CASE WHEN AR.AmountPaid > 0 THEN 2 WHEN AR.AmountPaid < 0 THEN 3 END) AS DocumentType, " +
                    "AR.InvoicePrefix, AR.InvoiceNumber, AR.InvoiceDate, AR.AmountPaid, COALESCE(AR.Comment,'') AS Comment, " +
                    "CTH.RouteKey||'_'||CTH.VisitKey||'_'||CTH.TransactionKey AS RVTKey, 0 AS SequenceNumber " +
                    "FROM RtCstTrnHeader AS CTH " +
                    "INNER JOIN RtARDetail AS AR " +
                    "ON CTH.RouteKey = AR.RouteKey AND CTH.VisitKey = AR.VisitKey " +
                    "AND CTH.TransactionKey = AR.TransactionKey " +
                    "LEFT OUTER JOIN RtPendingInvoice AS PINV " +
                    "ON CTH.CustomerID = PINV.CustomerID AND CTH.LocationID = PINV.LocationID " +
                    "AND AR.InvoicePrefix = PINV.InvoicePrefix AND AR.InvoiceNumber = PINV.InvoiceNumber " +
                    "INNER JOIN RtLocationDetails AS LD  " +
                    "ON CTH.LocationID = LD.LocationID " +
                    "INNER JOIN RtTenantDetails AS TD  " +
                    "ON LD.TenantID = TD.TenantID " +
                    "WHERE (CTH.TransactionType = 3) AND (CTH.VoidIndicator = 0) AND NOT (AR.InvoicePrefix = '' AND AR.InvoiceNumber = 0)", (String[]) null);
        } catch (Exception e) {
            FileLogger.logException("AppliedEntries", e, getClass().getSimpleName());
        }
        return cursor;
    }

    /**
     * Returns the current row as comma-separated "name":"value" pairs without braces, or "" if the
     * cursor is null or anything throws. Every value is written as a JSON string, including
     * numbers. A null column becomes the quoted text null, because Java string concatenation
     * renders null that way.
     */
    public final String cursorToJson(Cursor cursor) {
        String json = "";
        try {
            if (cursor != null) {
                String fields = "";
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    fields += ("\"" + cursor.getColumnName(i) + "\":\"");
                    // The branch depends on the column's name, not its stored type. Only a column
                    // named double or float (any case) is read numerically; all others go through
                    // getString.
                    if (cursor.getColumnName(i) != null && cursor.getColumnName(i).equalsIgnoreCase("double")) {
                        fields += cursor.getDouble(i) + "\",";
                    } else if (cursor.getColumnName(i) != null && cursor.getColumnName(i).equalsIgnoreCase("float")) {
                        fields += cursor.getFloat(i) + "\",";
                    } else {
                        String value = cursor.getString(i);
                        if (value != null) {
                            // Backslashes are escaped before quotes so the backslash added for a
                            // quote is not doubled again. For example, a"b\c becomes a\"b\\c.
                            value = value.replace("\\", "\\\\").replace("\"", "\\\"");
                        }
                        fields += value + "\",";
                    }
                }
                // remove comma at end
                json = fields.substring(0, fields.length() - 1);
            }
        } catch (Exception e) {
            // The logged class name is that of the supplied context, not of this exporter.
            FileLogger.logException("createJson", e, context.getClass().getSimpleName());
        }
        return json;
    }

    /**
     * Writes "name": [ followed by one {…} object per row, closing with ]. The closing is followed
     * by a comma unless the section is SalesOrderTaxDetail. For example, two rows give
     * "SalesHeader": [ {..},{..}],. A null or empty cursor gives "SalesHeader": [ ],. The cursor
     * is left positioned after its last row.
     */
    public final String sectionToJson(String sectionName, Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"" + sectionName + "\": [ ");
        // SalesOrderTaxDetail is the last section, so it gets no trailing comma
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    sb.append("{");
                    sb.append(cursorToJson(cursor));
                    // isLast picks the closer for each row: "}," between rows, and "}]," or, for
                    // the tax section, "}]" after the final row.
                    sb.append(cursor.isLast() ? sectionName.equals("SalesOrderTaxDetail") ? "}]" : "}]," : "},");
                } while (cursor.moveToNext());
            } else {
                if (!sectionName.equals("SalesOrderTaxDetail")) {
                    sb.append("],");
                }
                else {
                    sb.append("]");
                }
            }
        }
        else{
            if (!sectionName.equals("SalesOrderTaxDetail")) {
                sb.append("],");
            }
            else {
                sb.append("]");
            }
        }
        return sb.toString();
    }

    /**
     * Returns {"NewDataSet": [ { …sections… } ] }, with every section as an array field of the
     * single inner object. All eight queries run before any output is written. Cursors are closed
     * only after every section has been serialised, because sectionToJson reads them.
     */
    public String buildSalesJson() {
        StringBuilder result = new StringBuilder();
        Cursor salesHeader = getSalesHeaderCursor();
        Cursor salesDetail = getSalesOrderDetailsCursor();
        Cursor promotions = getPromotionCursor();
        Cursor taxDetail = getTaxDetailsCursor();
        Cursor collectionHeader = getCollectionHeaderCursor();
        Cursor collectionDetail = getCollectionDetailsCursor();
        Cursor appliedEntries = getAppliedEntriesCursor();
        Cursor returnExchange = getReturnExchangeCursor();

        // sections and cursors are paired by index, so reordering one array requires the same
        // change in the other. SalesOrderTaxDetail must stay last for the commas to come out
        // right.
        String[] sections = { "SalesHeader", "SalesDetail", "SalesOrderPromotion", "SalesOrderReturnExchange", "CollectionHeader",
                "CollectionDetail", "AppliedEntries" , "SalesOrderTaxDetail"};
        Cursor[] cursors = { salesHeader, salesDetail, promotions, returnExchange, collectionHeader,
                collectionDetail, appliedEntries, taxDetail };

        result.append("{ \"NewDataSet\": [ {");

        for (int i = 0; i < sections.length; i++) {
            String data = sectionToJson(sections[i], cursors[i]);
            result.append(data);
        }

        // Closing here releases each cursor that opened. Null entries from failed queries are
        // skipped.
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Closes the inner object, the NewDataSet array and the outer object opened before the
        // loop.
        result.append("}").append("]").append("}");

        return result.toString();
    }

}
