package app.report;

/**
 * One item of the item-wise sales summary (ItemwiseSummaryReport): code, descriptions in both
 * languages, unit, quantity sold and its value, and the free (FOC) quantity and its amount.
 */
public class ItemRecord {
    public String itemCode;
    public String itemDescription;
    public String itemDescriptionA;
    public String uom;
    public int quantity;
    public double totalValue;
    public int focQuantity;
    public double focAmount;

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

    public void setItemDescriptionA(String itemDescriptionA) {
        this.itemDescriptionA = itemDescriptionA;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }

    public int getFocQuantity() {
        return focQuantity;
    }

    public void setFocQuantity(int focQuantity) {
        this.focQuantity = focQuantity;
    }

    public double getFocAmount() {
        return focAmount;
    }

    public void setFocAmount(double focAmount) {
        this.focAmount = focAmount;
    }
}
