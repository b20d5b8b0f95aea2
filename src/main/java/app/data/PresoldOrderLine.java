package app.data;

import app.model.PromotionPlan;

/**
 * Plain holder for one presold order line. Setters store values as given. minQuantity is not
 * checked against maxQuantity, and amount is not derived from unitPrice and quantity. Unset
 * numbers read 0 and unset strings read null.
 */
public class PresoldOrderLine extends PromotionPlan {

    public String productCode;
    public String productName;
    public String category;
    public String promoCode;
    public String description;
    public String orderDate;
    public String deliveryDate;
    public String uom;
    /**
     * No range or ordering is enforced between these two bounds; callers must keep min at or below
     * max themselves.
     */
    public int minQuantity;
    public int maxQuantity;
    /**
     * amount, unitPrice and discountAmount are independent values; setting one never updates
     * another.
     */
    public double amount;
    public double unitPrice;
    public double discountAmount;
    public String note;
    public int sequence;
    public int lineNumber;
    public int discountType;
    public String remarks;
    public int priority;
    public int status;
    /**
     * Whole units only; a fractional quantity cannot be held here.
     */
    public int quantity;

    /**
     * Plain ints with no range enforced; any value passed to the setters is kept.
     */
    public int promoFlag;
    public int zaldaLixFlag;

    public int getMinQuantity() {
        return minQuantity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    // Value is not kept
    public void setProductId(int value) {
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public int getSequence() {
        return sequence;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getDescription() {
        return description;
    }

    public void setNote(String note) {
        this.note = note;
    }

    // Value is not kept
    public void setUomId(int value) {
    }

    public int getZaldaLixFlag() {
        return zaldaLixFlag;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getPromoFlag() {
        return promoFlag;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setZaldaLixFlag(int zaldaLixFlag) {
        this.zaldaLixFlag = zaldaLixFlag;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPromoFlag(int promoFlag) {
        this.promoFlag = promoFlag;
    }

    public String getCategory() {
        return category;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    // Value is not kept
    public void setCategoryId(int value) {
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    // Value is not kept
    public void setOrderNumber(String value) {
    }

    // Value is not kept
    public void setOrderId(int value) {
    }

    public String getNote() {
        return note;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    // Value is not kept
    public void setDivisionId(int value) {
    }

    public String getPromoCode() {
        return promoCode;
    }

    // Value is not kept
    public void setPromoId(int value) {
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getProductName() {
        return productName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    // Value is not kept
    public void setFreeQuantity(int value) {
    }

    public String getUom() {
        return uom;
    }

    public int getPriority() {
        return priority;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getStatus() {
        return status;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getAmount() {
        return amount;
    }
}
