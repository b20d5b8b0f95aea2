package app.report;

/**
 * Base of the order report that prints ReportItem lines: one item of a document with its
 * transaction type (1 sales, 2 returns, 3 damages), quantity, prices, discount, tax and total.
 */
public class BaseReport {

    public class ReportItem {
        public String itemCode;
        public String itemDescription;
        public String uom;
        public int transactionType;
        public double quantity;
        public double unitPrice;
        public double basePrice;
        public double discount;
        public double taxPercent;
        public double lineTotal;
        public int freeGoodFlag;

        public String getItemCode() {
            return itemCode;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public String getItemDescription() {
            return itemDescription;
        }

        public void setItemDescription(String itemDescription) {
            this.itemDescription = itemDescription;
        }

        public String getUom() {
            return uom;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public int getTransactionType() {
            return transactionType;
        }

        public void setTransactionType(int transactionType) {
            this.transactionType = transactionType;
        }

        public double getQuantity() {
            return quantity;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public double getBasePrice() {
            return basePrice;
        }

        public void setBasePrice(double basePrice) {
            this.basePrice = basePrice;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public double getTaxPercent() {
            return taxPercent;
        }

        public void setTaxPercent(double taxPercent) {
            this.taxPercent = taxPercent;
        }

        public double getLineTotal() {
            return lineTotal;
        }

        public void setLineTotal(double lineTotal) {
            this.lineTotal = lineTotal;
        }

        public int getFreeGoodFlag() {
            return freeGoodFlag;
        }

        public void setFreeGoodFlag(int freeGoodFlag) {
            this.freeGoodFlag = freeGoodFlag;
        }
    }
}
