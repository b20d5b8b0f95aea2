package app.report;

import android.content.Context;

import app.util.AppUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the receipt and order reports that print a list of LineItem: the context they run in,
 * and the line item they print (one line of a document with its quantities and amounts).
 */
public class ReceiptBase {
    public Context context;

    /**
     * The plain receipt of a document: its number (DocumentPrefix-DocumentNumber of the header
     * map), one line per item with code, description, quantity, unit price and net amount, and the
     * total of the net amounts. Free lines show "FREE" for their amount. The report classes that
     * print their own layout override this.
     */
    public String buildReport(Context context, ArrayList<LineItem> items, Map<String, String> header, int reportType) {
        this.context = context;
        String nl = "\r\n";
        StringBuilder sb = new StringBuilder();
        try {
            String prefix = header != null && header.get("DocumentPrefix") != null ? header.get("DocumentPrefix") : "";
            String number = header != null && header.get("DocumentNumber") != null ? header.get("DocumentNumber") : "";
            sb.append(nl).append("Document: ").append(prefix).append("-").append(number).append(nl);
            sb.append("Date    : ").append(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm")).append(nl);
            sb.append(AppUtils.repeatString("-", 80)).append(nl);
            sb.append(AppUtils.padString("Code", 12, 'R')).append(' ')
                    .append(AppUtils.padString("Description", 32, 'R')).append(' ')
                    .append(AppUtils.padString("Qty", 8, 'L')).append(' ')
                    .append(AppUtils.padString("Price", 11, 'L')).append(' ')
                    .append(AppUtils.padString("Net", 12, 'L')).append(nl);
            sb.append(AppUtils.repeatString("-", 80)).append(nl);
            double total = 0;
            for (LineItem item : items) {
                boolean free = item.getFreeOfCharge() == 1 || item.getFreeFlag() == 1;
                String name = item.getItemName() != null ? item.getItemName() : item.getDescription();
                double price = item.getUnitPrice() != 0 ? item.getUnitPrice() : item.getPrice();
                if (!free) {
                    total += item.getNetAmount();
                }
                sb.append(AppUtils.padString(item.getItemCode() == null ? "" : item.getItemCode(), 12, 'R')).append(' ')
                        .append(AppUtils.padString(name == null ? "" : name, 32, 'R')).append(' ')
                        .append(AppUtils.padString(AppUtils.getFormattedDecimalValue(item.getQuantity()), 8, 'L')).append(' ')
                        .append(AppUtils.padString(AppUtils.getFormattedDecimalValue(price), 11, 'L')).append(' ')
                        .append(AppUtils.padString(free ? "FREE" : AppUtils.getFormattedDecimalValue(item.getNetAmount()), 12, 'L'))
                        .append(nl);
            }
            sb.append(AppUtils.repeatString("-", 80)).append(nl);
            sb.append(AppUtils.padString("TOTAL", 67, 'R')).append(AppUtils.padString(AppUtils.getFormattedDecimalValue(total), 13, 'L')).append(nl);
        } catch (Exception e) {
            FileLogger.logException("buildReport", e, ReceiptBase.class.getSimpleName());
        }
        return sb.toString();
    }

    /** One printed line of a document. Free lines carry freeOfCharge (or freeFlag) 1. */
    public class LineItem {
        /** Item code. */
        public String itemCode;
        /** Item name as printed. */
        public String itemName;
        /** Item description. */
        public String description;
        /** Unit of measure. */
        public String uom;
        /** Item number column (the printed item reference). */
        public String itemNumber;
        /** Line number in the document. */
        public int lineNumber;
        /** Transaction type of the line: 1 sales, 2 returns, 3 damages. */
        public int itemType;
        /** Quantity in base units. */
        public double quantity;
        /** Quantity as displayed (for example cases/pieces). */
        public String quantityText;
        /** Price of one unit. */
        public double unitPrice;
        /** Price shown for the line. */
        public double price;
        /** Price before a price change. */
        public double oldPrice;
        /** Amount before discounts and taxes. */
        public double baseAmount;
        /** Discount on one unit. */
        public double discountPerUnit;
        /** Tax on one unit. */
        public double unitTax;
        /** Tax rate in percent. */
        public double taxRate;
        /** Surcharge on one unit. */
        public double unitSurcharge;
        /** Amount of one unit (gross). */
        public double unitAmount;
        /** Net amount of the line. */
        public double netAmount;
        /** Total of the line. */
        public double lineTotal;
        /** Reserve (deposit) amount of the line. */
        public double reserveAmount;
        /** Cost price of one unit. */
        public double costPrice;
        /** Remark printed with the line. */
        public String remark;
        /** 1 for a free (promotion) line. */
        public int freeOfCharge;
        /** 1 for a free line. */
        public int freeFlag;
        /** 1 when the line's price was changed (the old price is printed). */
        public int zaldaLixFlag;
        /** Number of the invoice a returned line refers to. */
        public String invoiceNo;
        /** Line of that invoice. */
        public int invoiceLineNo;

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUom() {
            return uom;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public String getItemNumber() {
            return itemNumber;
        }

        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }

        public int getLineNumber() {
            return lineNumber;
        }

        public void setLineNumber(int lineNumber) {
            this.lineNumber = lineNumber;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public double getQuantity() {
            return quantity;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public String getQuantityText() {
            return quantityText;
        }

        public void setQuantityText(String quantityText) {
            this.quantityText = quantityText;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getOldPrice() {
            return oldPrice;
        }

        public double getBaseAmount() {
            return baseAmount;
        }

        public void setBaseAmount(double baseAmount) {
            this.baseAmount = baseAmount;
        }

        public double getDiscountPerUnit() {
            return discountPerUnit;
        }

        public void setDiscountPerUnit(double discountPerUnit) {
            this.discountPerUnit = discountPerUnit;
        }

        public double getUnitTax() {
            return unitTax;
        }

        public void setUnitTax(double unitTax) {
            this.unitTax = unitTax;
        }

        public double getTaxRate() {
            return taxRate;
        }

        public void setTaxRate(double taxRate) {
            this.taxRate = taxRate;
        }

        public double getUnitSurcharge() {
            return unitSurcharge;
        }

        public void setUnitSurcharge(double unitSurcharge) {
            this.unitSurcharge = unitSurcharge;
        }

        public double getUnitAmount() {
            return unitAmount;
        }

        public void setUnitAmount(double unitAmount) {
            this.unitAmount = unitAmount;
        }

        public double getNetAmount() {
            return netAmount;
        }

        public void setNetAmount(double netAmount) {
            this.netAmount = netAmount;
        }

        public double getLineTotal() {
            return lineTotal;
        }

        public void setLineTotal(double lineTotal) {
            this.lineTotal = lineTotal;
        }

        public double getReserveAmount() {
            return reserveAmount;
        }

        public void setReserveAmount(double reserveAmount) {
            this.reserveAmount = reserveAmount;
        }

        public double getCostPrice() {
            return costPrice;
        }

        public void setCostPrice(double costPrice) {
            this.costPrice = costPrice;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getFreeOfCharge() {
            return freeOfCharge;
        }

        public void setFreeOfCharge(int freeOfCharge) {
            this.freeOfCharge = freeOfCharge;
        }

        public int getFreeFlag() {
            return freeFlag;
        }

        public void setFreeFlag(int freeFlag) {
            this.freeFlag = freeFlag;
        }

        public int getZaldaLixFlag() {
            return zaldaLixFlag;
        }

        public void setZaldaLixFlag(int zaldaLixFlag) {
            this.zaldaLixFlag = zaldaLixFlag;
        }

        public String getInvoiceNo() {
            return invoiceNo;
        }

        public void setInvoiceNo(String invoiceNo) {
            this.invoiceNo = invoiceNo;
        }

        public int getInvoiceLineNo() {
            return invoiceLineNo;
        }

    }
}
