/*
 * Holds two plain data carriers for stock figures, both non-static inner classes created through a
 * StockData instance. StockSummary keeps record and row counts with opening and closing values,
 * and drops any label passed to ignoreLabel. StockRecord combines a tax-line block with a second
 * block of item code, period bounds, opening and closing counts, reorder level, quantity limits
 * and cost figures. No method computes or validates anything.
 */
package app.core.model;

public class StockData {
    /**
     * The opening and closing values are set independently; closingValue is not derived from
     * openingValue or from the counts.
     */
    public class StockSummary {
        public int recordCount;
        public double openingValue;
        public double closingValue;
        /**
         * recordCount and rowCount are separate ints and nothing keeps them equal.
         */
        public int rowCount;

        public double getClosingValue() {
            return closingValue;
        }

        public void setClosingValue(double closingValue) {
            this.closingValue = closingValue;
        }

        public void setRowCount(int rowCount) {
            this.rowCount = rowCount;
        }

        public void ignoreLabel(String label) {
            // the value is not stored
        }

        public int getRowCount() {
            return rowCount;
        }

        public void setOpeningValue(double openingValue) {
            this.openingValue = openingValue;
        }

        public void setRecordCount(int recordCount) {
            this.recordCount = recordCount;
        }

        public int getRecordCount() {
            return recordCount;
        }

        public double getOpeningValue() {
            return openingValue;
        }
    }



    /**
     * itemNumber (int) and itemCode (String) are separate fields, and setting one does not set the
     * other.
     */
    public class StockRecord {

        // Tax line use (OrderTransaction.taxLines, UomConverter): the item and its unit, the
        // quantity, the unit price, and the tax code with its taxable and tax amounts.
        public int itemNumber;
        public String uom;
        public int uomCode;
        public double quantity;
        public double unitPrice;
        public int taxCode;
        public double taxableAmount;
        /**
         * Not computed from taxableAmount or taxCode; it holds whatever setTaxAmount last stored.
         */
        public double taxAmount;

        /**
         * itemNumber, uom, taxCode and taxableAmount have getters but no setter in this class, so
         * they stay at 0 or null unless the public field is assigned directly.
         */
        public int getItemNumber() {
            return itemNumber;
        }

        public String getUom() {
            return uom;
        }

        public int getUomCode() {
            return uomCode;
        }

        public void setUomCode(int uomCode) {
            this.uomCode = uomCode;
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

        public int getTaxCode() {
            return taxCode;
        }

        public double getTaxableAmount() {
            return taxableAmount;
        }

        public double getTaxAmount() {
            return taxAmount;
        }

        public void setTaxAmount(double taxAmount) {
            this.taxAmount = taxAmount;
        }
        public String itemCode;
        /**
         * Period bounds are plain ints, and nothing checks that periodStart is not after
         * periodEnd.
         */
        public int periodStart;
        public int periodEnd;
        public int openingCount;
        /**
         * closingCount is not derived from openingCount; each count is stored as given.
         */
        public int closingCount;
        public int reorderLevel;
        /**
         * Any doubles are accepted, and minQuantity is not checked against maxQuantity or
         * reorderLevel.
         */
        public double minQuantity;
        public double maxQuantity;
        /**
         * costValue, retailValue and averageCost are independent doubles; averageCost is not
         * computed from costValue or the counts.
         */
        public double costValue;
        public double retailValue;
        public double averageCost;

        public int getPeriodStart() {
            return periodStart;
        }

        public void setAverageCost(double averageCost) {
            this.averageCost = averageCost;
        }

        public void setPeriodStart(int periodStart) {
            this.periodStart = periodStart;
        }

        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }

        public double getAverageCost() {
            return averageCost;
        }

        public void setMinQuantity(double minQuantity) {
            this.minQuantity = minQuantity;
        }

        public void setPeriodEnd(int periodEnd) {
            this.periodEnd = periodEnd;
        }

        public int getPeriodEnd() {
            return periodEnd;
        }

        public void setRetailValue(double retailValue) {
            this.retailValue = retailValue;
        }

        public void setOpeningCount(int openingCount) {
            this.openingCount = openingCount;
        }

        public String getItemCode() {
            return itemCode;
        }

        public void setMaxQuantity(double maxQuantity) {
            this.maxQuantity = maxQuantity;
        }

        public void setClosingCount(int closingCount) {
            this.closingCount = closingCount;
        }

        public int getOpeningCount() {
            return openingCount;
        }

        public void setCostValue(double costValue) {
            this.costValue = costValue;
        }

        public void setReorderLevel(int reorderLevel) {
            this.reorderLevel = reorderLevel;
        }

        public double getMinQuantity() {
            return minQuantity;
        }

        public double getRetailValue() {
            return retailValue;
        }

        public int getClosingCount() {
            return closingCount;
        }

        public double getMaxQuantity() {
            return maxQuantity;
        }

        public int getReorderLevel() {
            return reorderLevel;
        }

        public double getCostValue() {
            return costValue;
        }
    }
}
