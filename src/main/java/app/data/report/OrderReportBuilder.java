package app.data.report;

import android.content.Context;

import app.util.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the printed order of a saved order (OrderTransaction.createOrderReport): each order line
 * becomes a LineItem of the order receipt, and OrderReport prints them under the document header
 * read from the tag map (DocumentPrefix, DocumentNumber, CustomerID, TotalTaxes, NetOffAmount,
 * BalanceDueAmount ...). Returns the receipt text.
 */
public class OrderReportBuilder {

    /** The document type the order was saved as (FlagHolder.defaultMode). */
    public int documentType;

    public String buildReport(Context context, ArrayList<OrderLine> lines, HashMap<String, String> tags, int documentType) {
        this.documentType = documentType;
        OrderReport report = new OrderReport();
        ArrayList<ReceiptBase.LineItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < lines.size(); i++) {
                items.add(lines.get(i).toLineItem(report, i + 1));
            }
        } catch (Exception e) {
            FileLogger.logException("buildReport", e, OrderReportBuilder.class.getSimpleName());
        }
        return report.generateOrderReport(context, items, tags);
    }

    /** One line of the saved order: 1 sales, 2 returns, 3 damages. */
    public class OrderLine {
        public int isFreeGood;
        public String itemCode;
        public double itemDeposit;
        public String itemDescription;
        public double itemPrice;
        public double itemQuantity;
        public double itemTotalPromotion;
        public double netAmount;
        public int transactionType;
        public String unitsOfMeasure;

        public void setIsFreeGood(int isFreeGood) {
            this.isFreeGood = isFreeGood;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public void setItemDeposit(double itemDeposit) {
            this.itemDeposit = itemDeposit;
        }

        public void setItemDescription(String itemDescription) {
            this.itemDescription = itemDescription;
        }

        public void setItemPrice(double itemPrice) {
            this.itemPrice = itemPrice;
        }

        public void setItemQuantity(double itemQuantity) {
            this.itemQuantity = itemQuantity;
        }

        public void setItemTotalPromotion(double itemTotalPromotion) {
            this.itemTotalPromotion = itemTotalPromotion;
        }

        public void setNetAmount(double netAmount) {
            this.netAmount = netAmount;
        }

        public void setTransactionType(int transactionType) {
            this.transactionType = transactionType;
        }

        public void setUnitsOfMeasure(String unitsOfMeasure) {
            this.unitsOfMeasure = unitsOfMeasure;
        }

        /** The receipt line for this order line; lineNumber counts from 1. */
        ReceiptBase.LineItem toLineItem(ReceiptBase receipt, int lineNumber) {
            ReceiptBase.LineItem item = receipt.new LineItem();
            item.setLineNumber(lineNumber);
            item.setItemNumber(String.valueOf(lineNumber));
            item.setItemCode(itemCode);
            item.setItemName(itemDescription);
            item.setDescription(itemDescription);
            item.setUom(unitsOfMeasure);
            item.setItemType(transactionType);
            item.setQuantity(itemQuantity);
            item.setPrice(itemPrice);
            item.setUnitPrice(itemPrice);
            item.setUnitAmount(itemPrice);
            item.setDiscountPerUnit(itemQuantity != 0 ? itemTotalPromotion / itemQuantity : 0);
            item.setReserveAmount(itemDeposit);
            item.setNetAmount(netAmount);
            item.setLineTotal(netAmount);
            item.setFreeFlag(isFreeGood);
            item.setFreeOfCharge(isFreeGood);
            return item;
        }
    }
}
