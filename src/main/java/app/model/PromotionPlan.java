package app.model;

import java.util.ArrayList;

/**
 * A promotion plan (header or slab) as the promotion screens and calculations read it.
 */
public class PromotionPlan {
    private int activeIndicator;
    private int allowCapQuota;
    private int allowLocationQuota;
    private int allowPromotionQuota;
    private int amountBasis;
    private int assignmentGroup;
    private String basic = "";
    private String budgetCode = "";
    private int buyQty;
    private String category = "";
    private boolean checked;
    private String conditionType = "";
    private int count;
    private String currency = "";
    private String description = "";
    private String discountType = "";
    private int displayType;
    private String exclusionOption = "";
    private int filterId;
    private int flags;
    private int freeQty;
    private int hasQualifyProducts;
    private int headerPromoToLineLevelMode;
    private String itemCode = "";
    private int itemTransactionType;
    private int lineId;
    private double maxQty;
    private int minQty;
    private int minSku;
    private String note = "";
    private String performCriteriaKey = "";
    private int planNumber;
    private int priority;
    private String proRata = "";
    private int promoMode;
    private int promoType;
    private double promotionAchieved;
    private String promotionCode = "";
    private String promotionDescription = "";
    private String promotionId = "";
    private String promotionIndicator = "";
    private String promotionMechanics = "";
    private double promotionQuota;
    private String promotionQuotaCode = "";
    private String promotionType = "";
    private String promotionTypeCode = "";
    private String qualification = "";
    private int qualificationGroup;
    private int rangeBasis;
    private String remarks = "";
    private int sequenceNumber;
    private int slabId;
    private int slabNo;
    private int transactionType;
    private String uom = "";

    public int getActiveIndicator() {
        return activeIndicator;
    }
    public void setActiveIndicator(int activeIndicator) {
        this.activeIndicator = activeIndicator;
    }
    public int getAllowCapQuota() {
        return allowCapQuota;
    }
    public void setAllowCapQuota(int allowCapQuota) {
        this.allowCapQuota = allowCapQuota;
    }
    public int getAllowLocationQuota() {
        return allowLocationQuota;
    }
    public void setAllowLocationQuota(int allowLocationQuota) {
        this.allowLocationQuota = allowLocationQuota;
    }
    public int getAllowPromotionQuota() {
        return allowPromotionQuota;
    }
    public void setAllowPromotionQuota(int allowPromotionQuota) {
        this.allowPromotionQuota = allowPromotionQuota;
    }
    public int getAllowQuota() {
        return allowPromotionQuota;
    }
    public int getAmountBasis() {
        return amountBasis;
    }
    public void setAmountBasis(int amountBasis) {
        this.amountBasis = amountBasis;
    }
    public int getAssignmentGroup() {
        return assignmentGroup;
    }
    public void setAssignmentGroup(int assignmentGroup) {
        this.assignmentGroup = assignmentGroup;
    }
    public String getBasic() {
        return basic;
    }
    public void setBudgetCode(String budgetCode) {
        this.budgetCode = budgetCode;
    }
    public void setBuyQty(int buyQty) {
        this.buyQty = buyQty;
    }
    public String getCalcCode() {
        return promotionDescription;
    }
    public int getCalcType() {
        return allowPromotionQuota;
    }
    public int getCapAmount() {
        return allowLocationQuota;
    }
    public int getCapType() {
        return allowCapQuota;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public String getConditionType() {
        return conditionType;
    }
    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }
    public void setDiscountType(int discountType) {
        this.discountType = String.valueOf(discountType);
    }
    public int getDisplayType() {
        return displayType;
    }
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
    public String getExclusionOption() {
        return exclusionOption;
    }
    public void setExclusionOption(String exclusionOption) {
        this.exclusionOption = exclusionOption;
    }
    public void setExclusionOption(int exclusionOption) {
        this.exclusionOption = String.valueOf(exclusionOption);
    }
    public int getFilterId() {
        return filterId;
    }
    public void setFlags(int flags) {
        this.flags = flags;
    }
    public void setFreeQty(int freeQty) {
        this.freeQty = freeQty;
    }
    public void setHasQualifyProducts(int hasQualifyProducts) {
        this.hasQualifyProducts = hasQualifyProducts;
    }
    public void setHeaderPromoToLineLevelMode(int headerPromoToLineLevelMode) {
        this.headerPromoToLineLevelMode = headerPromoToLineLevelMode;
    }
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
    public int getItemId() {
        return qualificationGroup;
    }
    public void setItemTransactionType(int itemTransactionType) {
        this.itemTransactionType = itemTransactionType;
    }
    public void setLineId(int lineId) {
        this.lineId = lineId;
    }
    public double getLocationQuota() {
        return allowLocationQuota;
    }
    public void setMaxQty(double maxQty) {
        this.maxQty = maxQty;
    }
    public void setMinQty(int minQty) {
        this.minQty = minQty;
    }
    public int getMinSku() {
        return minSku;
    }
    public void setMinSku(int minSku) {
        this.minSku = minSku;
    }
    public double getMinSkuValue() {
        return minSku;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public String getPerformCriteriaKey() {
        return performCriteriaKey;
    }
    public void setPerformCriteriaKey(String performCriteriaKey) {
        this.performCriteriaKey = performCriteriaKey;
    }
    public void setPerformCriteriaKey(int performCriteriaKey) {
        this.performCriteriaKey = String.valueOf(performCriteriaKey);
    }
    public int getPlanNumber() {
        return planNumber;
    }
    public void setPlanNumber(int planNumber) {
        this.planNumber = planNumber;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setProRata(String proRata) {
        this.proRata = proRata;
    }
    public String getPromoCode() {
        return conditionType;
    }
    public String getPromoMechanics() {
        return promotionMechanics;
    }
    public int getPromoMode() {
        return promoMode;
    }
    public int getPromoPlanNumber() {
        return planNumber;
    }
    public int getPromoType() {
        return promoType;
    }
    public void setPromoType(int promoType) {
        this.promoType = promoType;
    }
    public String getPromoTypeName() {
        return promotionType;
    }
    public void setPromotionAchieved(double promotionAchieved) {
        this.promotionAchieved = promotionAchieved;
    }
    public int getPromotionAmount() {
        return allowPromotionQuota;
    }
    public String getPromotionCode() {
        return promotionCode;
    }
    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }
    public String getPromotionDescription() {
        return promotionDescription;
    }
    public void setPromotionDescription(String promotionDescription) {
        this.promotionDescription = promotionDescription;
    }
    /** The plan number when no id was set: CustPromotionList's plans carry it as setPlanNumber. */
    public int getPromotionId() {
        int id = app.util.AppUtils.parseIntSafe(promotionId);
        return id != 0 ? id : planNumber;
    }
    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }
    public void setPromotionId(int promotionId) {
        this.promotionId = String.valueOf(promotionId);
    }
    public void setPromotionIndicator(String promotionIndicator) {
        this.promotionIndicator = promotionIndicator;
    }
    public void setPromotionIndicator(int promotionIndicator) {
        this.promotionIndicator = String.valueOf(promotionIndicator);
    }
    public void setPromotionMechanics(String promotionMechanics) {
        this.promotionMechanics = promotionMechanics;
    }
    public int getPromotionPlanNumber() {
        return planNumber;
    }
    public void setPromotionQuota(double promotionQuota) {
        this.promotionQuota = promotionQuota;
    }
    public String getPromotionQuotaCode() {
        return promotionQuotaCode;
    }
    public void setPromotionQuotaCode(String promotionQuotaCode) {
        this.promotionQuotaCode = promotionQuotaCode;
    }
    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }
    public String getPromotionTypeCode() {
        return promotionTypeCode;
    }
    public void setPromotionTypeCode(String promotionTypeCode) {
        this.promotionTypeCode = promotionTypeCode;
    }
    public void setPromotionTypeCode(int promotionTypeCode) {
        this.promotionTypeCode = String.valueOf(promotionTypeCode);
    }
    public void setQualification(String qualification) {
        this.qualification = qualification;
    }
    public int getQualificationGroup() {
        return qualificationGroup;
    }
    public void setQualificationGroup(int qualificationGroup) {
        this.qualificationGroup = qualificationGroup;
    }
    public String getQuotaCode() {
        return promotionQuotaCode;
    }
    public int getQuotaType() {
        return allowPromotionQuota;
    }
    public int getRangeBasis() {
        return rangeBasis;
    }
    public void setRangeBasis(int rangeBasis) {
        this.rangeBasis = rangeBasis;
    }
    public String getRangeCode() {
        return promotionQuotaCode;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
    public int getSequenceNumber() {
        return sequenceNumber;
    }
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    public void setSlabId(int slabId) {
        this.slabId = slabId;
    }
    public int getSlabLevel() {
        return allowCapQuota;
    }
    public void setSlabNo(int slabNo) {
        this.slabNo = slabNo;
    }
    public int getSlabNumber() {
        return allowLocationQuota;
    }
    public int getSubPromotionPrefix() {
        return displayType;
    }
    public String getTitle() {
        return promotionDescription;
    }
    public int getTransactionType() {
        return transactionType;
    }
    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }
    public void setUom(String uom) {
        this.uom = uom;
    }
}
