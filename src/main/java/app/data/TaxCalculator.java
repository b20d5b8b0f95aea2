package app.data;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import app.presales.finalise.InvoiceWriter;
import app.core.model.OrderLines;
import app.core.model.StockData;
import app.util.FileLogger;

import java.util.ArrayList;

/**
 * Tax master rows are held in StockData.StockSummary objects with their fields reused: recordCount
 * holds TaxID, openingValue TaxPercentage, closingValue FixedAmount and rowCount
 * IncludePreviousTax. A customer's tax code is matched to these rows by position, so the row order
 * of the tax master query matters.
 */
public class TaxCalculator {
    public ArrayList<StockData.StockSummary> taxRows = null;
    public StockData taxModel = null;
    /**
     * Static, so all instances share it. It holds the percentage of the last tax applied by
     * calculateCascadeTax and keeps it until another tax is applied.
     */
    public static double lastTaxPercentage = 0;
    /** The location's tax rate (LocationConfig), used when the location applies one rate to every promotion. */
    public static double defaultTaxRate = 0;
    /** The same rate under the names the order and return summaries print it by. */
    public static double taxRate = 0, taxPercent = 0;
    /**
     * Static, but every constructor call reassigns it.
     */
    public static XnappPreSalesMain app = null;
    public Context context = null;

    public TaxCalculator(Context context) {
        this.context = context;
        app = (XnappPreSalesMain) context.getApplicationContext();
        taxRows = new ArrayList<StockData.StockSummary>();
        taxModel = new StockData();
        defaultTaxRate = LocationConfig.getTaxRate();
        taxRate = taxPercent = defaultTaxRate;
    }

//To Calculate tax for header level items
    public double calculateCascadeTax(double dLineValue) {
        Cursor txMtr = null;
        StockData.StockSummary tmrSum = null;
        double taxableAmt = dLineValue, tax;

		/* Fetch the tax percentage details from the tax master table and insert it to the taxRows collection. */
        taxRows.clear();
        txMtr = getTaxMasterCursor();

        if (txMtr != null) {
            if (txMtr.moveToFirst()) {
                do {
                    tmrSum = taxModel.new StockSummary();
                    tmrSum.setRecordCount(txMtr.getInt(txMtr.getColumnIndex("TaxID")));
                    tmrSum.ignoreLabel(txMtr.getString(txMtr.getColumnIndex("TaxDescription")));
                    tmrSum.setOpeningValue(txMtr.getDouble(txMtr.getColumnIndex("TaxPercentage")));
                    tmrSum.setClosingValue(txMtr.getDouble(txMtr.getColumnIndex("FixedAmount")));
                    tmrSum.setRowCount(txMtr.getInt(txMtr.getColumnIndex("IncludePreviousTax")));
                    taxRows.add(tmrSum);
                } while (txMtr.moveToNext());
            }
            txMtr.close();
        }

		/* Get the tax code applicable for header level tax; each '1' in it selects the tax master row at that position. */
        String taxCode = CustomerSession.getTaxCode();
        // Returns 0 before any tax line is recorded.
        if (CustomerSession.getTaxApplicable() == 0 || AppSettings.getHeaderLevelTax() == 0 || taxCode == null || taxCode.length() == 0 || taxCode.equals("00000"))
            return (double) 0;

        double tax_Amount=0;
        double taxRnd = 0;
        int index = 0;
        taxableAmt = dLineValue;

        for (StockData.StockSummary summary : taxRows) {
            // A code shorter than the row list leaves later rows unused, and code characters
            // beyond the last row are ignored.
            if (index >= taxCode.length())
                break;

            // A selected row with a zero or negative percentage is skipped, so FixedAmount plays
            // no part in this calculation.
            if ((taxCode.charAt(index) == '1') && (summary.getOpeningValue() > 0)) {

                lastTaxPercentage = summary.getOpeningValue();
                // Cascading taxes are calculated on the amount including the previous taxes
                if (summary.getRowCount() == 0)
                    tax =  summary.getOpeningValue() * dLineValue;
                else
                    tax =  summary.getOpeningValue() * taxableAmt;
                tax = tax / 100;

                taxRnd = tax;

                if (tax != 0) {
                    StockData.StockRecord taxRecord = taxModel.new StockRecord();
                    taxRecord.setClosingCount(summary.getRecordCount());
                    if (summary.getRowCount() == 0)
                        taxRecord.setCostValue(Math.abs(dLineValue));
                    else
                        taxRecord.setCostValue(Math.abs(taxableAmt));
                    taxRecord.setOpeningCount(0);
                    taxRecord.setRetailValue(taxRnd);
                    // Route type 4 sends the tax line to ReceiptBase.taxLines and every other
                    // route type to InvoiceWriter.taxLines. Each call appends to these shared
                    // lists.
                    if (RouteSession.getRouteType() == 4){
                        ReceiptBase.taxLines.add(taxRecord);
                    }
                    else{
                        InvoiceWriter.taxLines.add(taxRecord);
                    }
                    // Raising the taxable base here is what makes later cascading rows include
                    // this tax.
                    taxableAmt += taxRnd;
                    tax_Amount = tax_Amount + taxRnd;
                }
            }
            index++;
        }
        return tax_Amount;
    }

    // Navigate the local collection of Tax percentage to get the header tax percentage of a customer
    public double getCascadeHeaderTax(int dCustomerID) {
        Cursor txMtr = null;
        StockData.StockSummary tmrSum = null;
        String taxID = null;
        double tax;

		/* Fetch the tax percentage details from the tax master table and add them to the taxRows collection. */

        tax = 0;

        try {
            taxRows.clear();
            txMtr = getTaxMasterCursor();

            if (txMtr != null) {
                if (txMtr.moveToFirst()) {
                    do {
                        tmrSum = taxModel.new StockSummary();
                        tmrSum.setRecordCount(txMtr.getInt(txMtr.getColumnIndex("TaxID")));
                        tmrSum.ignoreLabel(txMtr.getString(txMtr.getColumnIndex("TaxDescription")));
                        tmrSum.setOpeningValue(txMtr.getDouble(txMtr.getColumnIndex("TaxPercentage")));
                        tmrSum.setClosingValue(txMtr.getDouble(txMtr.getColumnIndex("FixedAmount")));
                        tmrSum.setRowCount(txMtr.getInt(txMtr.getColumnIndex("IncludePreviousTax")));
                        taxRows.add(tmrSum);
                    } while (txMtr.moveToNext());
                }
                txMtr.close();
            }

			/* Get the TaxID of the customer */

            taxID = getTaxID(dCustomerID);


            int index = 0;
            for (StockData.StockSummary summary : taxRows) {
                if (index >= taxID.length())
                    break;

                if (taxID.charAt(index) == '1') {
                    tax = summary.getOpeningValue();
                }
                index++;
            }
        } catch (Exception TxLvlEx) {
            FileLogger.logException("getCaseCadeHeaderTax", TxLvlEx, TaxCalculator.class.getSimpleName());
        }
        return tax;
    }

    /**
     * Looks up the SQL text by name. Returns null when that text is missing or empty or the query
     * fails. The caller must close a returned cursor.
     */
    public final Cursor getTaxMasterCursor() {
        String sql = "";
        Cursor cr = null;

        try {
            sql = app.database.getQuery("clsHeaderLevelTax_CalculateTax_TaxMaster");

            if (sql != null && !sql.equals(""))
                cr = app.database.rawQuery(sql, null);

        } catch (Exception ex) {
            FileLogger.logException("getTaxMaster", ex, TaxCalculator.class.getSimpleName());
        }
        return cr;
    }

    // Navigate the local collection of Tax percentage and apply the tax related information to the order line
    public void applyHeaderTax(OrderLines.OrderLine orderLine,Context context) {
        int index = 0;
        Cursor txMtr = null;
        StockData.StockSummary tmrSum = null;

		/* Fetch the tax percentage details from the tax master table and insert it to the taxRows collection. */

        taxRows.clear();
        txMtr = getTaxMasterCursor();

        if (txMtr != null) {
            if (txMtr.moveToFirst()) {
                do {
                    tmrSum = taxModel.new StockSummary();
                    tmrSum.setRecordCount(txMtr.getInt(txMtr.getColumnIndex("TaxID")));
                    tmrSum.ignoreLabel(txMtr.getString(txMtr.getColumnIndex("TaxDescription")));
                    tmrSum.setOpeningValue(txMtr.getDouble(txMtr.getColumnIndex("TaxPercentage")));
                    tmrSum.setClosingValue(txMtr.getDouble(txMtr.getColumnIndex("FixedAmount")));
                    tmrSum.setRowCount(txMtr.getInt(txMtr.getColumnIndex("IncludePreviousTax")));
                    taxRows.add(tmrSum);
                } while (txMtr.moveToNext());
            }
            txMtr.close();
        }

		/* Get the tax code applicable for header level tax */

        String taxCode = CustomerSession.getTaxCode();
        if (CustomerSession.getTaxApplicable() == 0 || AppSettings.getHeaderLevelTax() == 0 || taxCode == null || taxCode.length() == 0 || taxCode.equals("00000")) {
            orderLine.setLineTotal(orderLine.getLineAmount());
            return;
        }


        for (StockData.StockSummary summary : taxRows) {
            if (index >= taxCode.length())
                break;

            // When several positions hold '1', the last selected row wins.
            if (taxCode.charAt(index) == '1') {
                orderLine.setTaxPercentage(summary.getOpeningValue());
                orderLine.setFixedTaxAmount(summary.getClosingValue());
            }
            index++;
        }

		// The tax is a percentage of the line amount less the discount, else the fixed tax amount
        double tax_Amount=0;

        // A positive percentage takes precedence, and the fixed amount is used only when there is
        // none. The percentage applies to the amount after discount, but the tax is added to the
        // undiscounted amount: 200 with a discount of 20 at 5% gives a tax of 9 and a total of
        // 209.
        if (orderLine.getTaxPercentage() > 0)
            tax_Amount = orderLine.getTaxPercentage() / 100 * (orderLine.getLineAmount() - orderLine.getDiscountAmount());
        else if (orderLine.getFixedTaxAmount() > 0)
            tax_Amount = orderLine.getFixedTaxAmount();

        orderLine.setLineTotal(orderLine.getLineAmount() + tax_Amount);
        orderLine.setTaxedAmount(orderLine.getLineAmount() + tax_Amount);
    }

    //To get the TaxID of a customer
    public String getTaxID(int dCustomerID) {
        String sql = "";
        String strTaxID = "";

        try {
            XnappPreSalesMain app = (XnappPreSalesMain) context.getApplicationContext();

            sql = "SELECT TaxID FROM RtCustomer WHERE CustomerID = " + dCustomerID;

            if (sql != null && !sql.equals("")) {
                Cursor cr = app.database.rawQuery(sql, null);

                if (cr != null && cr.moveToFirst())
                    strTaxID = cr.getString(cr.getColumnIndex("TaxID"));

                cr.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getTaxID", ex, TaxCalculator.class.getSimpleName());
        }

        return strTaxID;
    }
    
 //To get the header tax percentage of a customer
    public double getHeaderTax(int dCustomerID) {
        Cursor txMtr = null;
        StockData.StockSummary tmrSum = null;
        String taxID = null;
        double tax;

		/* Fetch the tax percentage details from the tax master table and insert it to the taxRows collection. */

        taxRows.clear();
        txMtr = getTaxMasterCursor();

        if (txMtr != null) {
            if (txMtr.moveToFirst()) {
                do {
                    tmrSum = taxModel.new StockSummary();
                    tmrSum.setRecordCount(txMtr.getInt(txMtr.getColumnIndex("TaxID")));
                    tmrSum.ignoreLabel(txMtr.getString(txMtr.getColumnIndex("TaxDescription")));
                    tmrSum.setOpeningValue(txMtr.getDouble(txMtr.getColumnIndex("TaxPercentage")));
                    tmrSum.setClosingValue(txMtr.getDouble(txMtr.getColumnIndex("FixedAmount")));
                    tmrSum.setRowCount(txMtr.getInt(txMtr.getColumnIndex("IncludePreviousTax")));
                    taxRows.add(tmrSum);
                } while (txMtr.moveToNext());
            }
            txMtr.close();
        }

		/* Get the TaxID of the customer */
        tax = 0;
        taxID = getTaxID(dCustomerID);
        if (taxID == null)
            return tax;

        int index = 0;
        for (StockData.StockSummary summary : taxRows) {
            if (index >= taxID.length())
                break;

            if (taxID.charAt(index) == '1') {
                tax = summary.getOpeningValue();
            }
            index++;
        }
        return tax;
    }

    /** The header tax of a taxable amount (see calculateCascadeTax). */
    public double calculateTax(double taxableAmount) {
        return calculateCascadeTax(taxableAmount);
    }
}
