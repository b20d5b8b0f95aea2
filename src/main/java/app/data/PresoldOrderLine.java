/*
 * Carries one presold order line: product, dates, quantities, prices, discount and status in
 * public fields with plain accessors. It also serves as a PromotionPlan row. Several setters write
 * both the plan and a local copy, and the local getters read that copy. Many overridden getters
 * return the plan's value unless it is 0, null or empty, and otherwise fall back to one of the
 * line's own fields. Several setters take a value and drop it, so that data cannot be read back
 * from this object.
 */
package app.data;

import app.model.PromotionPlan;

public class PresoldOrderLine extends PromotionPlan {

    public String productCode;
    public String productName;
    public String category;
    public String promoCode;
    public String description;
    public String orderDate;
    public String deliveryDate;
    public String uom;
    public int minQuantity;
    public int maxQuantity;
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
    public int quantity;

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

    // ---- As a promotion row of the order screens: the values they read back under these names.
    public String itemNumber;
    public String productGroupCode;
    public int disableGiftIcon;
    public int displayType;
    public double promotionQuota;
    public double promotionAchieved;
    public String promotionIndicator;
    public String qualification;
    public int promotionId;
    public int promotionPlanNumber;

    /**
     * Item code and product code share one field, so setting either changes both getters.
     */
    public String getItemCode() { return getProductCode(); }
    public void setItemCode(String itemCode) { setProductCode(itemCode); }
    public String getItemNumber() { return itemNumber; }
    public void setItemNumber(String itemNumber) { this.itemNumber = itemNumber; }
    /**
     * Parses itemNumber after trimming, so " 12 " gives 12, while null or "A1" gives 0.
     */
    public int getPromoItemNumber() { return AppUtilsInt.parse(itemNumber); }
    public String getSkuGroupCode() { return productGroupCode; }
    public void setProductGroupCode(String productGroupCode) { this.productGroupCode = productGroupCode; }
    /**
     * Passes straight to the plan's setMinSku; nothing is stored on the line itself.
     */
    public void setMinimumSku(int minimumSku) { setMinSku(minimumSku); }
    public void setDisableGiftIcon(int disableGiftIcon) { this.disableGiftIcon = disableGiftIcon; }
    public int getFlagB() { return getActiveIndicator(); }

    /**
     * This setter and the quota, achieved, indicator and qualification setters below write the
     * value to the plan and to this row's own field. Their local getters read only the local copy.
     */
    @Override
    public void setDisplayType(int displayType) { super.setDisplayType(displayType); this.displayType = displayType; }
    public int getDisplayType() { return displayType; }
    @Override
    public void setPromotionQuota(double promotionQuota) { super.setPromotionQuota(promotionQuota); this.promotionQuota = promotionQuota; }
    public double getPromotionQuota() { return promotionQuota; }
    @Override
    public void setPromotionAchieved(double promotionAchieved) { super.setPromotionAchieved(promotionAchieved); this.promotionAchieved = promotionAchieved; }
    public double getPromotionAchieved() { return promotionAchieved; }
    @Override
    public void setPromotionIndicator(String promotionIndicator) { super.setPromotionIndicator(promotionIndicator); this.promotionIndicator = promotionIndicator; }
    public String getPromotionIndicator() { return promotionIndicator; }
    @Override
    public void setQualification(String qualification) { super.setQualification(qualification); this.qualification = qualification; }
    public String getQualification() { return qualification; }
    /** The RangeBasis, as Promotion Info hands it on under this name (the Qualification text, "On quantity", is no number). */
    public int getPromoQualification() { return getRangeBasis(); }
    /**
     * Stores the id on the plan and locally. While the local id stays 0, getPromoId falls back to
     * getPromoPlanNumber, which in turn falls back to lineNumber: a plan number of 0 with
     * lineNumber 7 gives 7.
     */
    @Override
    public void setPromotionId(int promotionId) { super.setPromotionId(promotionId); this.promotionId = promotionId; }
    /** The row's own id (InvoiceSalesV2's gift count), without the plan number a PromotionPlan falls back to. */
    @Override
    public int getPromotionId() { return promotionId; }
    /** The ranges are looked up by plan number. */
    public int getPromoId() { return promotionId != 0 ? promotionId : getPromoPlanNumber(); }
    /**
     * Parses the plan's promotion type code text, giving 0 when it is null or not a whole number.
     */
    public int getPromoTypeCode() { return AppUtilsInt.parse(getPromotionTypeCode()); }
    /**
     * While the local number is non-zero, getPromotionPlanNumber returns it; at 0 it defers to the
     * plan's own value.
     */
    public void setPromotionPlanNumber(int promotionPlanNumber) { this.promotionPlanNumber = promotionPlanNumber; setPlanNumber(promotionPlanNumber); }
    @Override
    public int getPromotionPlanNumber() { return promotionPlanNumber != 0 ? promotionPlanNumber : super.getPromotionPlanNumber(); }

    // ---- As a row of Promotion Info, which keeps the promotion's columns in the line's own fields
    // (PromotionInfo.loadPromotions): the details screen reads them where the plan's are unset.
    @Override
    public int getPromoPlanNumber() { return super.getPromoPlanNumber() != 0 ? super.getPromoPlanNumber() : lineNumber; }
    /**
     * The text getters below go through orOwn, and the number getters treat 0 as unset. For
     * example, with an empty plan title and productName "Cola", getTitle gives "Cola". Which line
     * field answers which getter is fixed here: getConditionType reads category, getQuotaType
     * reads sequence, and getItemId reads status.
     */
    @Override
    public String getTitle() { return orOwn(super.getTitle(), productName); }
    @Override
    public String getConditionType() { return orOwn(super.getConditionType(), category); }
    @Override
    public String getPromoTypeName() { return orOwn(super.getPromoTypeName(), uom); }
    @Override
    public String getQuotaCode() { return orOwn(super.getQuotaCode(), promoCode); }
    @Override
    public int getQuotaType() { return super.getQuotaType() != 0 ? super.getQuotaType() : sequence; }
    /**
     * maxQuantity is an int, widened to double when the plan's location quota is 0.
     */
    @Override
    public double getLocationQuota() { return super.getLocationQuota() != 0 ? super.getLocationQuota() : maxQuantity; }
    @Override
    public int getAllowCapQuota() { return super.getAllowCapQuota() != 0 ? super.getAllowCapQuota() : minQuantity; }
    @Override
    public String getPromoMechanics() { return orOwn(super.getPromoMechanics(), note); }
    @Override
    public int getItemId() { return super.getItemId() != 0 ? super.getItemId() : status; }
    @Override
    public int getAssignmentGroup() { return super.getAssignmentGroup() != 0 ? super.getAssignmentGroup() : discountType; }
    @Override
    public String getPromotionCode() { return orOwn(super.getPromotionCode(), productCode); }

    /**
     * The plan's text wins unless it is null or empty; then the line's own value is used if it is
     * not null. With an empty plan text and a null own value, the empty text is returned.
     */
    private static String orOwn(String plan, String own) {
        return (plan == null || plan.length() == 0) && own != null ? own : plan;
    }

    /** Whole number of a text, 0 when it is none. */
    private static final class AppUtilsInt {
        /**
         * Trims before parsing, so surrounding spaces are accepted. Other characters, or a number
         * beyond int range, throw NumberFormatException and yield 0.
         */
        static int parse(String value) {
            try {
                return value == null ? 0 : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
