package app.model;

import app.core.model.OrderLines;
import app.util.AppUtils;
import java.util.ArrayList;

/**
 * An item as the stock screens (load, unload, van stock, inventory check, requests) show it: codes, units and the quantities of each step.
 */
public class StockItem {
    private double altBaseAmount;
    private String altDescription = "";
    private String alternateDescription = "";
    private String autoUom = "";
    private double avgSales;
    private String avgSalesText = "";
    private double baseAmount;
    private double baseQty;
    private String batchNumber = "";
    private double buildQty;
    private double buildToQty;
    private double carriedTax;
    private String category1Text = "";
    private String category2Text = "";
    private int categoryCode1;
    private int categoryCode2;
    private int categoryCode3;
    private int categoryCode4;
    private int categoryCode5;
    private int categoryCode6;
    private int categoryCode7;
    private int categoryCode8;
    private int categoryCode9;
    private String code = "";
    private String convertedQty = "";
    private int count;
    private double countedQty;
    private double damageQty;
    private double damagedUnloadQty;
    private double defaultDebitPrice;
    private double defaultLoadValue;
    private String desc = "";
    private String description = "";
    private String descriptionAlt = "";
    private String detailText = "";
    private String displayDamage = "";
    private String displayItemQuantity = "";
    private String displayName = "";
    private String displayQty = "";
    private String displayQuantity = "";
    private String eanNumber = "";
    private double endStockQty;
    private String enteredValue = "";
    private String freeGiftFlag = "";
    private String hierarchyCode = "";
    private String hierarchyCodeText = "";
    private int id;
    private String itemCode = "";
    private String itemDescription = "";
    private String itemDescriptionAlt = "";
    private String itemId = "";
    private String itemKey = "";
    private int itemNumber;
    private double itemPrice;
    private double itemQuantity;
    private double itemTaxAmount1;
    private String itemTypeCode = "";
    private String key = "";
    private int lineId;
    private String lineKey = "";
    private double loadOutQty;
    private double loadQty;
    private double loadQuantity;
    private String loadQuantityDisplay = "";
    private double loadWeight;
    private double loadedQty;
    private String lookupCode = "";
    private double lopiCount;
    private double maxQty;
    private double maxStock;
    private double minQty;
    private double minStock;
    private double mrp;
    private double netBase;
    private double piQty;
    private double prevStockQty;
    private int primaryTaxId;
    private String productCode = "";
    private double qty;
    private String qtyDisplay = "";
    private String qtyText = "";
    private String quantityText = "";
    private double reservedQty;
    private int secondaryTaxId;
    private String selectedUnit = "";
    private String statusFlag = "";
    private double systemQty;
    private int taxId;
    private int taxId1;
    private Double todayGoal;
    private int totalLines;
    private String totalQty = "";
    private String totalQuantityText = "";
    private double totalStock;
    private double totalTax;
    private double totalTaxAmount;
    private String unfulfilledTarget = "";
    private double unitCost;
    private String unitOfMeasure = "";
    private ArrayList<OrderLines.UnitOption> unitOptions = new ArrayList<>();
    private double unitPrice;
    private double unloadQty;
    private String uom = "";
    private String uomCode = "";
    private String upc = "";
    private double vanSpoilReturnsQty;
    private String vanStockQty = "";
    private double varianceQty;
    private double volume;
    private double volumeLoadValue;
    private double weight;
    private double weightLoadValue;

    public double getAddOnQty() {
        return prevStockQty;
    }
    public double getAltBaseAmount() {
        return altBaseAmount;
    }
    public void setAltDescription(String altDescription) {
        this.altDescription = altDescription;
    }
    public String getAlternateDescription() {
        return alternateDescription;
    }
    public void setAlternateDescription(String alternateDescription) {
        this.alternateDescription = alternateDescription;
    }
    public void setAutoUom(String autoUom) {
        this.autoUom = autoUom;
    }
    public double getAvgSales() {
        return avgSales;
    }
    public void setAvgSalesText(String avgSalesText) {
        this.avgSalesText = avgSalesText;
        this.avgSales = Double.parseDouble(avgSalesText);
    }
    public double getBaseAmount() {
        return baseAmount;
    }
    public void setBaseQty(double baseQty) {
        this.baseQty = baseQty;
    }
    public String getBatchNo() {
        return batchNumber;
    }
    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }
    public double getBuildQty() {
        return buildQty;
    }
    public double getBuildToQty() {
        return buildToQty;
    }
    public void setBuildToQty(double buildToQty) {
        this.buildToQty = buildToQty;
    }
    public void setCarriedTax(double carriedTax) {
        this.carriedTax = carriedTax;
    }
    public String getCategory1Text() {
        return category1Text;
    }
    public String getCategory2Text() {
        return category2Text;
    }
    public int getCategoryCode1() {
        return categoryCode1;
    }
    public void setCategoryCode1(int categoryCode1) {
        this.categoryCode1 = categoryCode1;
        this.category1Text = String.valueOf(categoryCode1);
    }
    public int getCategoryCode2() {
        return categoryCode2;
    }
    public void setCategoryCode2(int categoryCode2) {
        this.categoryCode2 = categoryCode2;
        this.category2Text = String.valueOf(categoryCode2);
    }
    public void setCategoryCode3(int categoryCode3) {
        this.categoryCode3 = categoryCode3;
    }
    public void setCategoryCode4(int categoryCode4) {
        this.categoryCode4 = categoryCode4;
    }
    public void setCategoryCode5(int categoryCode5) {
        this.categoryCode5 = categoryCode5;
    }
    public void setCategoryCode6(int categoryCode6) {
        this.categoryCode6 = categoryCode6;
    }
    public void setCategoryCode7(int categoryCode7) {
        this.categoryCode7 = categoryCode7;
    }
    public void setCategoryCode8(int categoryCode8) {
        this.categoryCode8 = categoryCode8;
    }
    public void setCategoryCode9(int categoryCode9) {
        this.categoryCode9 = categoryCode9;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setConvertedQty(String convertedQty) {
        this.convertedQty = convertedQty;
    }
    public int getCount() {
        return count;
    }
    public double getCountedQty() {
        return countedQty;
    }
    public void setCountedQty(double countedQty) {
        this.countedQty = countedQty;
    }
    public void setDamageQty(double damageQty) {
        this.damageQty = damageQty;
    }
    public void setDamagedQty(float damagedQty) {
        this.damagedUnloadQty = damagedQty;
    }
    public double getDamagedUnloadQty() {
        return damagedUnloadQty;
    }
    public void setDefaultDebitPrice(double defaultDebitPrice) {
        this.defaultDebitPrice = defaultDebitPrice;
    }
    public double getDefaultLoadValue() {
        return defaultLoadValue;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescriptionA() {
        return altDescription;
    }
    public String getDescriptionAlt() {
        return descriptionAlt;
    }
    public void setDescriptionAlt(String descriptionAlt) {
        this.descriptionAlt = descriptionAlt;
    }
    public String getDetailText() {
        return detailText;
    }
    public void setDisplayDamage(String displayDamage) {
        this.displayDamage = displayDamage;
    }
    public String getDisplayItemQuantity() {
        return displayItemQuantity;
    }
    public void setDisplayItemQuantity(String displayItemQuantity) {
        this.displayItemQuantity = displayItemQuantity;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setDisplayQty(String displayQty) {
        this.displayQty = displayQty;
    }
    public String getDisplayQuantity() {
        return displayQuantity;
    }
    public void setDisplayQuantity(String displayQuantity) {
        this.displayQuantity = displayQuantity;
    }
    public String getEanNumber() {
        return eanNumber;
    }
    public void setEanNumber(String eanNumber) {
        this.eanNumber = eanNumber;
    }
    public double getEndStockQty() {
        return endStockQty;
    }
    public void setEndStockQty(double endStockQty) {
        this.endStockQty = endStockQty;
    }
    public String getEnteredValue() {
        return enteredValue;
    }
    public void setEnteredValue(String enteredValue) {
        this.enteredValue = enteredValue;
    }
    public double getExpectedQty() {
        return totalStock;
    }
    public String getFreeGiftFlag() {
        return freeGiftFlag;
    }
    public String getHierarchyCode() {
        return hierarchyCode;
    }
    public void setHierarchyCode(String hierarchyCode) {
        this.hierarchyCode = hierarchyCode;
    }
    public String getHierarchyCodeText() {
        return hierarchyCodeText;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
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
    public String getItemDescriptionAlt() {
        return itemDescriptionAlt;
    }
    public void setItemDescriptionAlt(String itemDescriptionAlt) {
        this.itemDescriptionAlt = itemDescriptionAlt;
    }
    public String getItemId() {
        return itemId;
    }
    public String getItemKey() {
        return itemKey;
    }
    public int getItemNumber() {
        return itemNumber;
    }
    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }
    public double getItemPrice() {
        return itemPrice;
    }
    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }
    public double getItemQuantity() {
        return itemQuantity;
    }
    public void setItemQuantity(double itemQuantity) {
        this.itemQuantity = itemQuantity;
    }
    public double getItemTaxAmount1() {
        return itemTaxAmount1;
    }
    public String getItemTypeCode() {
        return itemTypeCode;
    }
    public void setItemTypeCode(String itemTypeCode) {
        this.itemTypeCode = itemTypeCode;
    }
    public String getKey() {
        return key;
    }
    public int getLineId() {
        return lineId;
    }
    public void setLineId(int lineId) {
        this.lineId = lineId;
    }
    public String getLineKey() {
        return lineKey;
    }
    public void setLineKey(String lineKey) {
        this.lineKey = lineKey;
    }
    public double getLipiCount() {
        return lopiCount;
    }
    public double getLoadInQty() {
        return totalStock;
    }
    public double getLoadOutQty() {
        return loadQty;
    }
    public double getLoadQty() {
        return loadQty;
    }
    public void setLoadQty(double loadQty) {
        this.loadQty = loadQty;
    }
    public double getLoadQtyText() {
        return loadQty;
    }
    public double getLoadQuantity() {
        return loadQuantity;
    }
    public void setLoadQuantity(double loadQuantity) {
        this.loadQuantity = loadQuantity;
    }
    public void setLoadQuantityDisplay(String loadQuantityDisplay) {
        this.loadQuantityDisplay = loadQuantityDisplay;
    }
    public double getLoadWeight() {
        return loadWeight;
    }
    public void setLoadWeight(double loadWeight) {
        this.loadWeight = loadWeight;
    }
    public double getLoadedQty() {
        return loadedQty;
    }
    public String getLookupCode() {
        return lookupCode;
    }
    public double getLopiCount() {
        return lopiCount;
    }
    public void setLopiCount(double lopiCount) {
        this.lopiCount = lopiCount;
    }
    public void setLopiQty(double lopiQty) {
        this.lopiCount = lopiQty;
    }
    public void setMaxQty(double maxQty) {
        this.maxQty = maxQty;
    }
    public double getMaxStock() {
        return maxStock;
    }
    public void setMaxStock(double maxStock) {
        this.maxStock = maxStock;
    }
    public void setMinQty(double minQty) {
        this.minQty = minQty;
    }
    public double getMinStock() {
        return minStock;
    }
    public void setMinStock(double minStock) {
        this.minStock = minStock;
    }
    public double getMrp() {
        return mrp;
    }
    public void setMrp(double mrp) {
        this.mrp = mrp;
    }
    public double getNetBase() {
        return netBase;
    }
    public double getPiQty() {
        return lopiCount;
    }
    public double getPrevStockQty() {
        return prevStockQty;
    }
    public void setPrevStockQty(double prevStockQty) {
        this.prevStockQty = prevStockQty;
    }
    public double getPrice() {
        return unitPrice;
    }
    public int getPrimaryTaxId() {
        return primaryTaxId;
    }
    public String getProductCode() {
        return productCode;
    }
    public double getQty() {
        return qty;
    }
    public void setQty(double qty) {
        this.qty = qty;
    }
    public void setQtyDisplay(String qtyDisplay) {
        this.qtyDisplay = qtyDisplay;
    }
    public String getQtyText() {
        return qtyText;
    }
    public double getQuantity() {
        return qty;
    }
    public void setQuantity(double quantity) {
        this.qty = quantity;
    }
    public String getQuantityText() {
        return quantityText;
    }
    public double getRequestQty() {
        return qty;
    }
    public void setReservedQty(double reservedQty) {
        this.reservedQty = reservedQty;
    }
    public int getSecondaryTaxId() {
        return secondaryTaxId;
    }
    public String getSelectedUnit() {
        return selectedUnit;
    }
    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }
    public double getStockQty() {
        return qty;
    }
    public double getSystemQty() {
        return systemQty;
    }
    public void setSystemQty(double systemQty) {
        this.systemQty = systemQty;
    }
    public void setTaxId(int taxId) {
        this.taxId = taxId;
    }
    public void setTaxId1(int taxId1) {
        this.taxId1 = taxId1;
    }
    public Double getTodayGoal() {
        return todayGoal;
    }
    public int getTotalLines() {
        return totalLines;
    }
    public void setTotalLines(int totalLines) { this.totalLines = totalLines; }
    public String getTotalQty() {
        return totalQty;
    }
    public void setTotalQty(String totalQty) {
        this.totalQty = totalQty;
    }
    public String getTotalQuantityText() {
        return totalQuantityText;
    }
    public double getTotalStock() {
        return totalStock;
    }
    public void setTotalStock(double totalStock) {
        this.totalStock = totalStock;
    }
    public double getTotalTax() {
        return totalTax;
    }
    public void setTotalTax(double totalTax) {
        this.totalTax = totalTax;
    }
    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }
    public String getUnfulfilledTarget() { return unfulfilledTarget; }
    public void setUnfulfilledTarget(String unfulfilledTarget) {
        this.unfulfilledTarget = unfulfilledTarget;
    }
    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
    }
    public String getUnitDescription() {
        return uom;
    }
    public void setUnitDescription(String unitDescription) {
        this.uom = unitDescription;
    }
    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }
    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }
    public ArrayList<OrderLines.UnitOption> getUnitOptions() {
        return unitOptions;
    }
    public void setUnitOptions(ArrayList<OrderLines.UnitOption> unitOptions) {
        this.unitOptions = unitOptions;
    }
    public double getUnitPrice() {
        return unitPrice;
    }
    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }
    public void setUnitsOfMeasure(String unitsOfMeasure) {
        this.uom = unitsOfMeasure;
    }
    public double getUnloadQty() {
        return unloadQty;
    }
    public void setUnloadQty(double unloadQty) {
        this.unloadQty = unloadQty;
    }
    public String getUom() {
        return uom;
    }
    public void setUom(String uom) {
        this.uom = uom;
    }
    public String getUomCode() {
        return uomCode;
    }
    public void setUomCode(String uomCode) {
        this.uomCode = uomCode;
    }
    public void setUomCode(int uomCode) {
        this.uomCode = String.valueOf(uomCode);
    }
    public double getUomQuantity() {
        return qty;
    }
    public String getUpc() {
        return upc;
    }
    public void setVanSpoilQty(float vanSpoilQty) {
        this.vanSpoilReturnsQty = vanSpoilQty;
    }
    public double getVanSpoilReturnsQty() {
        return vanSpoilReturnsQty;
    }
    public void setVanStockQty(String vanStockQty) {
        this.vanStockQty = vanStockQty;
    }
    public double getVarianceQty() {
        return varianceQty;
    }
    public void setVarianceQty(double varianceQty) {
        this.varianceQty = varianceQty;
    }
    public void setVolume(double volume) {
        this.volume = volume;
    }
    public double getVolumeLoadValue() {
        return volumeLoadValue;
    }
    public double getWeight() {
        return weight;
    }
    public void setWeight(double weight) {
        this.weight = weight;
    }
    public double getWeightLoadValue() {
        return weightLoadValue;
    }
    // Brings the shown quantity in line with the quantity after it was changed.
    public void refresh() {
        displayQuantity = AppUtils.formatDecimal(qty);
    }

}
