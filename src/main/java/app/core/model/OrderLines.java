package app.core.model;

import java.util.ArrayList;

import app.util.AppUtils;

/**
 * The lines of a transaction and the row types that go with them.
 */
public class OrderLines {
    // One line of an order, invoice, return or load document: the item, its units, quantities, prices, tax, promotion and stock figures.
    public class OrderLine {
        private boolean active;
        private String activeFlag = "";
        private double actualOrderQty;
        private double actualOrderQtyForEdit;
        private double addOnAmount;
        private double additionalCharge;
        private double additionalDiscount;
        private double adjustQty;
        private double adjustedPrice;
        private double adjustedQty;
        private String adjustedText = "";
        private double allocatedPromotion;
        private double altBaseAmount;
        private String altDescription = "";
        private String altDozenText = "";
        private String altItemCode = "";
        private double altQty;
        private String altQtyText = "";
        private double alternatePrice;
        private double alternativeQty;
        private double amount;
        private String amountDisplay = "";
        private String amountText = "";
        private String amountValue = "";
        private double amountWithTax;
        private double amountWithVat;
        private String area = "";
        private String autoSo = "";
        private String autoSoQty = "";
        private int availability;
        private int available;
        private double availableCode;
        private double availableQty;
        private double availableStock;
        private double avgSales;
        private String b2bCode = "";
        private double backAmount;
        private String backCodes = "";
        private double backOrderQty;
        private double backQty;
        private String backQtyStr = "";
        private double backStock;
        private int backStockUnits;
        private String backText = "";
        private String backUnitCodes = "";
        private double balance;
        private double balanceSuggestedQty;
        private String balanceSuggestedText = "";
        private String barCode = "";
        private String barcode = "";
        private int barcodeFlag;
        private double baseConsumerPrice;
        private double baseKgPrice;
        private double baseQty;
        private String baseQtyText = "";
        private double baseQuantity;
        private double baseRate;
        private String baseUnit = "";
        private String baseUnitCodes = "";
        private boolean baseUnitOnly;
        private double baseUnitPrice;
        private String baseUnitQty = "";
        private String baseUomName = "";
        private String batchNo = "";
        private int boldFlag;
        private double bonusQty;
        private double bookedQty;
        private String branch = "";
        private String brandCode = "";
        private String brokenCaseItemCode = "";
        private double bufferQty;
        private String buomFlag = "";
        private String capGroup = "";
        private double capQuota;
        private String capQuotaCode = "";
        private String capQuotaId = "";
        private double capQuotaUsed;
        private String cappedDisplayQty = "";
        private String cappedQtyStr = "";
        private double carriedTax;
        private double cartQty;
        private double caseQty;
        private String caseQtyText = "";
        private double caseQuantity;
        private String category = "";
        private String categoryCode = "";
        private String categoryCodeA = "";
        private String categoryCodeB = "";
        private String categoryFlag = "";
        private String categoryIds = "";
        private String categoryKey = "";
        private String categoryName = "";
        private double changeLimit;
        private boolean changed;
        private double closingStockQty;
        private String codeDateFormat = "";
        private String codeText = "";
        private String colorCode = "";
        private String colorCodes = "";
        private int colorLevel;
        private double confirmedQty;
        private String consumerPriceText = "";
        private double conversionFactor;
        private double convertedQty;
        private String convertedQuantity = "";
        private double cost;
        private double costA;
        private double costB;
        private double costC;
        private double costPrice;
        private double csq;
        private double customerStock;
        private int cycleFlag;
        private double damageQty;
        private String dateFormat = "";
        private int dayCount;
        // Norm report counts and the product row's conversion and build-to values (InvoiceSalesV2 sets them).
        private int weekCount, monthCount, yearCount, batchSize, visitCount, lineCount;
        private String useFixedConversion = "";
        private double buildToQty;
        private double decimals;
        private double deductedQty;
        private String defaultConversionBase = "";
        private double defaultConversionFactor;
        private String defaultFlag = "";
        private double defaultQty;
        private String defaultQtyValue = "";
        private double defaultQuantity;
        private String defaultUnit = "";
        private String defaultUom = "";
        private double deliveredQty;
        private String deliveryDate = "";
        private boolean deliveryInfoLoaded;
        private double demandQty;
        private String demandQtyText = "";
        private double demandQuantity;
        private String demandText = "";
        private double denominator;
        private String description = "";
        private String descriptionText = "";
        private boolean detailsSet;
        private double differenceQty;
        private double discount;
        private double discountAmount;
        private double discountAmt;
        private String discountChain = "";
        private double discountPerUnit;
        private double discountPercent;
        private double discountQty;
        private double discountRate;
        private String discountText = "";
        private double discountTotalA;
        private double discountTotalB;
        private double discountTotalC;
        private double discountTotalD;
        private String discountType = "";
        private String discountUnit = "";
        private double discountValue;
        private double discountableAmount;
        private boolean discounted;
        private String displayAmount = "";
        private String displayCode = "";
        private String displayLocation = "";
        private String displayOrder = "";
        private String displayPrice = "";
        private String displayQty = "";
        private String displayQty1 = "";
        private String displayQty2 = "";
        private String displayQty3 = "";
        private String displayQty4 = "";
        private String displayQty5 = "";
        private String displayQty6 = "";
        private String displayQty7 = "";
        private String displayQuantity = "";
        private int displayStock;
        private String displayStockText = "";
        private String displayText = "";
        private String displayTotal = "";
        private String displayUom = "";
        private String documentNo = "";
        private String documentType = "";
        private double dozenQty;
        private String dozenQtyText = "";
        private String dozenText = "";
        private String eanCode = "";
        private String eanNumber = "";
        private int editLockFlag;
        private boolean edited;
        private double endCapAmount;
        private String endCapCodes = "";
        private String endCapLocation = "";
        private double endCapOrderQty;
        private double endCapQty;
        private String endCapQtyStr = "";
        private double endCapStock;
        private String endCapStockText = "";
        private int endCapStockUnits;
        private String endCapText = "";
        private String endCapUnitCodes = "";
        private double endInvtyQtyPart1;
        private double endInvtyQtyPart2;
        private double endInvtyQtyPart3;
        private double endInvtyQtyPart4;
        private double enteredQty;
        private String enteredQtyText = "";
        private String enteredText = "";
        private double exchangeQty;
        private double exciseTax;
        private double exciseTaxAmount;
        private double exciseTaxValue;
        private boolean excluded;
        private double extendedAmount;
        private double extraCharge;
        private String extraUnit = "";
        private boolean factorBased;
        private double firstQty;
        private String firstQtyText = "";
        private double fixedAmount;
        private double fixedBase;
        private double fixedTaxAmount;
        private String flagValue = "";
        private int focFlag;
        private String fontColors = "";
        private String formattedValue = "";
        private int freeFlag;
        private int freeGood;
        private String freeGoodDesc = "";
        private int freeGoodFlag;
        private int freeGoodQty;
        private double freeIndicator;
        private int freeItemFlag;
        private double freeQty;
        private String freeQtyText = "";
        private double freeQuantity;
        private String fulfillDisplay = "";
        private int fulfillQty;
        private int fulfillQuantity;
        private double fulfilledQty;
        private boolean fullFillApplicable;
        private double fullFillQty;
        private String fullFillText = "";
        private boolean fullFilled;
        private double giftAmount;
        private String giftDisplayText = "";
        private double giftQty;
        private String giftQtyText = "";
        private double grossAmount;
        private double grossRate;
        private String grossText = "";
        private String grossUnit = "";
        private double grossUnitPrice;
        private double grossValue;
        private boolean groupBuffered;
        private String groupCode = "";
        private String groupKey = "";
        private double groupSuggestedQty;
        private boolean hasNorm;
        private String headerPromotionComponent = "";
        private String hierarchyCode = "";
        private boolean hierarchyItem;
        private double igQty;
        private boolean inCategory;
        private double inclTaxLpat;
        private double inclTaxLpatRounded;
        private int index;
        private double initialQty;
        private int invCheckFlag;
        private double inventoryLocked;
        private double invoiceQty;
        private String isB2BProduct = "";
        private String isBuom = "";
        private String isChanged = "";
        private int isFreeGood;
        private String isNormItem = "";
        private String isPromoEnabled = "";
        private String itemCode = "";
        private String itemCodeKey = "";
        private String itemCodeText = "";
        private String itemColors = "";
        private double itemDeposit;
        private String itemDesc = "";
        private String itemDescLocal = "";
        private String itemDescriptionAlt = "";
        private double itemDiscount;
        private double itemExciseTax;
        private String itemGroup = "";
        private String itemId = "";
        private String itemKey = "";
        private String itemName = "";
        private String itemNameAlt = "";
        private String itemNo = "";
        private String itemNumber = "";
        private double itemPrice;
        private double itemPromotion;
        private double itemQuantity;
        private String itemShortDesc = "";
        private int itemStatus;
        private double itemTaxAmount;
        private double itemTotalPromotion;
        private int itemType;
        private int itemTypeCode;
        private String itemWeight = "";
        private String key = "";
        private String keypadQtyText = "";
        private double kgPrice;
        private int lastOrderQty;
        private int level;
        private String lineId = "";
        private int lineIndex;
        private String lineKey = "";
        private String lineNo = "";
        private int lineNumber;
        private double lineQty;
        private double lineQuantity;
        private int lineStatus;
        private double lineTax;
        private double lineTotal;
        private int lineType;
        private double listPrice;
        private double listPrice2;
        private double listPrice3;
        private double loQty;
        private String localItemDescription = "";
        private int lockFlag;
        private int lockStatus;
        private double loqQty;
        private int mandatoryFlag;
        private int mandatoryType;
        private String manufactureCode = "";
        private double maxQty;
        private String maxQtyText = "";
        private double maxStock;
        private boolean maxStockApplied;
        private double minQty;
        private double minValue;
        private double minimumQuantity;
        private double monthSales;
        private double mrp;
        private String mrpText = "";
        private int mstckFlag;
        private boolean multiSlot;
        private boolean multiTakeEnabled;
        private double multiplier;
        private int mustStockFlag;
        private double netAmount;
        private double netPrice;
        private double netTotal;
        private double netValue;
        private double netValueInclTax;
        private double noStockQty;
        private int normEditable;
        private String normId = "";
        private String normIdText;
        private String normLineFlag = "";
        private double normQuantity;
        private String note = "";
        private String noteFlag = "";
        private String noteId = "";
        private double numerator;
        private String oldestCode = "";
        private double onHandQty;
        private int orderFlag;
        private byte orderMode;
        private double orderQty;
        private double orderQtyForEdit;
        private String orderQtyText = "";
        private double orderQuantity;
        private int orderSeq;
        private double orderStatus;
        private double orderValue;
        private double orderValueInclTax;
        private boolean ordered;
        private double originalPrice;
        private double originalQty;
        private double originalSuggestedQty;
        private double otherDeduction;
        private boolean otherItem;
        private String packInfo = "";
        private String packUnit = "";
        private String parentName = "";
        private double perUnitQty;
        private double piecePrice;
        private double pieceQty;
        private String pieceQtyText = "";
        private double poQty;
        private double preOrderQty;
        private double preOrderQuantity;
        private boolean premium;
        private double previousQuantity;
        private double price;
        private double price2;
        private double price3;
        private double priceA;
        private double priceAmount;
        private double priceB;
        private double priceC;
        private boolean priceCalculated;
        private int priceChangeIndicator;
        private double priceChangeType;
        private int priceChgIndicator;
        private double priceD;
        private double priceE;
        private double priceEditFlag;
        private int priceEdited;
        private String priceFlag = "";
        private double priceInfo;
        private double priceLimit;
        private String priceListKey = "";
        private boolean priceLoaded;
        private int priceMode;
        private boolean priceModified;
        private int priceOverride;
        private String priceStr = "";
        private String priceSummary = "";
        private String priceText = "";
        private String priceToConsumer = "";
        private double priceTolerance;
        private String priceUnit = "";
        private String priceUom = "";
        private String priceUomFlag = "";
        private double priceValue;
        private String pricingCode = "";
        private int pricingMode;
        private int primaryTaxId;
        private boolean processed;
        private String productCode = "";
        private String productId = "";
        private String productKey = "";
        private String productName = "";
        private boolean promo;
        private double promoAmount;
        private double promoApplied;
        private int promoAppliedCount;
        private int promoCount;
        private double promoDisabled;
        private double promoDiscountPerUnit;
        private String promoFlag = "";
        private double promoIconHidden;
        private int promoLevel;
        private double promoRate;
        private String promoStatus = "";
        private String promoText = "";
        private int promoType;
        private boolean promotionApplied;
        private double promotionDiscount;
        private String promotionFlag = "";
        private String promotionId = "";
        private boolean promotionItem;
        private String promotionPercent = "";
        private int promotionQty;
        private double promotionTotal;
        private String promotionType = "";
        private String promotionTypeCode = "";
        private boolean promotional;
        private double qty;
        private double qtyAsStockFlag;
        private String qtyDisplayText = "";
        private double qtyLoc1Case;
        private double qtyLoc2Case;
        private double qtyLoc3Case;
        private String qtyPattern = "";
        private String qtyString = "";
        private String qtyText = "";
        private double qtyValue;
        private double qtyWrtUom;
        private double quantity;
        private String quantityText = "";
        private double quantityWrtUom;
        private double quota;
        private String quotaCode = "";
        private String quotaFlag = "";
        private String quotaText = "";
        private double quotaUsed;
        private double rate;
        private double rawPrice;
        private double rawValue;
        private String reasonCode = "";
        private double remainingLimit;
        private String remainingLimitStr = "";
        private double remainingQty;
        private double requestedQty;
        private double requiredStock;
        private double reservedStockQty;
        private double retailPrice;
        private double returnQty;
        private String returnType = "";
        private double roundedQty;
        private String roundedUnitCost = "";
        private int rowState;
        private int rowStatus;
        private int rowType;
        private double rsp;
        private double rspExact;
        private String rspText = "";
        private String salesGroup = "";
        private double salesPrice;
        private double schemeValue;
        private double scratchAmount;
        private double secondQty;
        private String secondQtyText = "";
        private String secondaryDescription = "";
        private String secondaryItemDescription = "";
        private int secondaryTaxId;
        private boolean selectable;
        private boolean selected;
        private String selectedFlag = "";
        private String selectedUnit = "";
        private String selectedUnitName = "";
        private String selectedUom = "";
        private double sellingPrice;
        private String seqNoText = "";
        private String sequence = "";
        private String sequenceNo = "";
        private String sequenceNumber = "";
        private String sharedGroup = "";
        private double sharedLimit;
        private double shelfAmount;
        private String shelfCodes = "";
        private int shelfFlag;
        private String shelfLife = "";
        private String shelfLocation = "";
        private double shelfOrderQty;
        private double shelfQty;
        private String shelfQtyStr = "";
        private double shelfStock;
        private double shelfStockCase;
        private String shelfStockText = "";
        private int shelfStockUnits;
        private String shelfText = "";
        private String shelfUnitCodes = "";
        private String shortDescription = "";
        private String soText = "0";
        private double soldQty;
        private boolean soqEnabled;
        private int soqQty;
        private String sortIndex = "";
        private String sortKey;
        private String sourceCode = "0";
        private double specialDiscount;
        private double splitQty;
        private int status;
        private double statusFlag;
        private int stockAlertFlag;
        private int stockAvailability;
        private int stockEntryFlag;
        private int stockFlag;
        private int stockMode;
        private double stockOrderQty;
        private double stockQty;
        private String stockQtyText = "";
        private double stockQuantity;
        private int stockStatus;
        private int stockTakeFlag;
        private double storeAmount;
        private String storeCodes = "";
        private String storeLocation = "";
        private double storeOrderQty;
        private double storeQty;
        private String storeQtyStr = "";
        private double storeStock;
        private String storeStockText = "";
        private int storeStockUnits;
        private String storeText = "";
        private String storeUnitCodes = "";
        private String subGroupCode = "";
        private String subGroupKey = "";
        private double suggestedOrder;
        private double suggestedOrderBase;
        private String suggestedOrderText = "";
        private int swipeAction;
        private double taxAmount;
        private double taxAmount1;
        private int taxCategory;
        private String taxCode = "";
        private int taxFlag;
        private int taxId;
        private int taxId1;
        private double taxPercent;
        private double taxPercentage;
        private double taxRate;
        private String taxText = "";
        private double taxUnit;
        private double taxValue;
        private double taxedAmount;
        private double thirdBaseAmount;
        private double total;
        private double totalAmount;
        private String totalDisplay = "";
        private double totalOrderQty;
        private double totalPromotion;
        private double totalQty;
        private String totalQtyText = "";
        private double totalQuantity;
        private double totalStock;
        private String totalStockText = "";
        private double totalTax;
        private String totalText = "";
        private double totalValue;
        private String transactionType = "";
        private double transitStockQty;
        private int transmitIndicator;
        private double trend;
        private double trendIndicator;
        private double unfulfilledQty;
        private double unitCharge;
        private String unitCode = "";
        private String unitCodes = "";
        private double unitCost;
        private String unitDescription = "";
        private double unitDiscount;
        private String unitDivisor = "";
        private double unitExciseTax;
        private double unitFactor;
        private int unitIndex;
        private String unitName = "";
        private String unitOfMeasure = "";
        private ArrayList<OrderLines.UnitOption> unitOptions = new ArrayList<>();
        private double unitPriceInclTax;
        private String unitPriceText = "";
        private double unitQty;
        private double unitQuantity;
        private String unitSplitCodes = "";
        private double unitTax;
        private double unitTaxAmount;
        private String unitText = "";
        private String unitValues = "";
        private double unitVat;
        private double unitVolume;
        private String unitsOfMeasure = "";
        private double unservicedQty;
        private String uom = "";
        private String uomCode = "";
        private String uomFactors = "";
        private int uomId;
        private String uomLabel = "";
        private ArrayList<OrderLines.UnitOption> uomList = new ArrayList<>();
        private double uomPrice;
        private String uomText = "";
        private String useAlternativeUom = "";
        private String usedQuota = "";
        private double value;
        private double valueInclTax;
        private double vanStockQty;
        private double vatAmount;
        private String vatCode = "";
        private double vatPerUnit;
        private double vatPercent;
        private double volume;
        private float volumeFactor;
        private int warehouseStock;
        private String week1 = "";
        private String week11 = "";
        private String week1Cases = "";
        private double week1Qty;
        private double week1Sales;
        private String week1Units = "";
        private String week2 = "";
        private String week22 = "";
        private String week2Cases = "";
        private double week2Qty;
        private double week2Sales;
        private String week2Units = "";
        private String week3 = "";
        private String week33 = "";
        private String week3Cases = "";
        private double week3Qty;
        private double week3Sales;
        private String week3Units = "";
        private String week4 = "";
        private String week44 = "";
        private String week4Cases = "";
        private double week4Qty;
        private double week4Sales;
        private String week4Units = "";
        private String week5 = "";
        private String week55 = "";
        private String week5Cases = "";
        private double week5Qty;
        private double week5Sales;
        private String week5Units = "";
        private String week6 = "";
        private String week66 = "";
        private String week6Cases = "";
        private double week6Qty;
        private double week6Sales;
        private String week6Units = "";
        private String week7 = "";
        private String week77 = "";
        private String week7Cases = "";
        private double week7Qty;
        private double week7Sales;
        private String week7Units = "";
        private String week8 = "";
        private String week88 = "";
        private String week8Cases = "";
        private double week8Qty;
        private double week8Sales;
        private String week8Units = "";
        private double weekSales;
        private double weight;
        private String weightBasedFlag = "";
        private String weightFlag = "";
        private String width = "";
        private double yearSales;
        private boolean zaldaLixFlag;
        private String zone = "";

        public void setActive(boolean active) {
            this.active = active;
        }
        public String getActiveFlag() {
            return activeFlag;
        }
        public double getActualOrderQty() {
            return actualOrderQty;
        }
        public double getActualOrderQtyForEdit() {
            return actualOrderQtyForEdit;
        }
        public double getAddOnAmount() {
            return addOnAmount;
        }
        public double getAdditionalCharge() {
            return additionalCharge;
        }
        public double getAdditionalDiscount() {
            return additionalDiscount;
        }
        public double getAdjustQty() {
            return adjustQty;
        }
        public void setAdjustedPrice(double adjustedPrice) {
            this.adjustedPrice = adjustedPrice;
        }
        public void setAdjustedQty(double adjustedQty) {
            this.adjustedQty = adjustedQty;
        }
        public void setAdjustedText(String adjustedText) {
            this.adjustedText = adjustedText;
        }
        public double getAllocatedPromotion() {
            return allocatedPromotion;
        }
        public void setAllocatedPromotion(double allocatedPromotion) {
            this.allocatedPromotion = allocatedPromotion;
        }
        public double getAltBaseAmount() {
            return altBaseAmount;
        }
        public String getAltDesc() {
            return itemDescriptionAlt;
        }
        public String getAltDescription() {
            return altDescription;
        }
        public void setAltDescription(String altDescription) {
            this.altDescription = altDescription;
        }
        public String getAltDozenText() {
            return altDozenText;
        }
        public String getAltItemCode() {
            return altItemCode;
        }
        public String getAltItemName() {
            return itemDescriptionAlt;
        }
        public String getAltName() {
            return itemDescriptionAlt;
        }
        public double getAltQty() {
            return altQty;
        }
        public String getAltQtyText() {
            return altQtyText;
        }
        public String getAlternateName() {
            return itemDescriptionAlt;
        }
        public double getAlternatePrice() {
            return alternatePrice;
        }
        public double getAlternativeQty() {
            return alternativeQty;
        }
        public void setAlternativeQty(double alternativeQty) {
            this.alternativeQty = alternativeQty;
        }
        public double getAmount() {
            return amount;
        }
        public void setAmount(double amount) {
            this.amount = amount;
        }
        public void setAmountDisplay(String amountDisplay) {
            this.amountDisplay = amountDisplay;
        }
        public String getAmountText() {
            return amountText;
        }
        public void setAmountText(String amountText) {
            this.amountText = amountText;
        }
        public void setAmountText(double amountText) {
            this.amountText = String.valueOf(amountText);
        }
        public void setAmountValue(String amountValue) {
            this.amountValue = amountValue;
        }
        public double getAmountWithTax() {
            return amountWithTax;
        }
        public double getAmountWithVat() {
            return amountWithVat;
        }
        public void setArea(String area) {
            this.area = area;
        }
        public String getAutoSo() {
            return autoSo;
        }
        public void setAutoSo(String autoSo) {
            this.autoSo = autoSo;
        }
        public void setAutoSoQty(String autoSoQty) {
            this.autoSoQty = autoSoQty;
        }
        public int getAvailability() {
            return availability;
        }
        public void setAvailability(int availability) {
            this.availability = availability;
        }
        public int getAvailable() {
            return available;
        }
        public void setAvailable(int available) {
            this.available = available;
        }
        public double getAvailableCode() {
            return availableCode;
        }
        public double getAvailableQty() {
            return availableQty;
        }
        public void setAvailableQty(double availableQty) { this.availableQty = availableQty; }
        public double getAvailableStock() {
            return availableStock;
        }
        public double getAvgSales() {
            return avgSales;
        }
        public String getB2bCode() {
            return b2bCode;
        }
        public void setBackAmount(double backAmount) {
            this.backAmount = backAmount;
        }
        public String getBackCodes() {
            return backCodes;
        }
        public double getBackOrderQty() {
            return backOrderQty;
        }
        public void setBackOrderQty(double backOrderQty) {
            this.backOrderQty = backOrderQty;
        }
        public double getBackQty() {
            return backQty;
        }
        public void setBackQty(double backQty) {
            this.backQty = backQty;
        }
        public String getBackQtyStr() {
            return backQtyStr;
        }
        public void setBackQtyStr(String backQtyStr) {
            this.backQtyStr = backQtyStr;
        }
        public String getBackQtyText() {
            return backText;
        }
        public void setBackQtyText(String backQtyText) {
            this.backText = backQtyText;
        }
        public double getBackStock() {
            return backStock;
        }
        public void setBackStock(double backStock) {
            this.backStock = backStock;
        }
        public void setBackStockCase(double backStockCase) {
            this.backQty = backStockCase;
            this.backStock = backStockCase;
        }
        public void setBackStockUnits(int backStockUnits) {
            this.backStockUnits = backStockUnits;
        }
        public String getBackText() {
            return backText;
        }
        public void setBackText(String backText) {
            this.backText = backText;
        }
        public String getBackUnitCodes() {
            return backUnitCodes;
        }
        public void setBalance(double balance) {
            this.balance = balance;
        }
        public void setBalanceSuggestedQty(double balanceSuggestedQty) {
            this.balanceSuggestedQty = balanceSuggestedQty;
        }
        public void setBalanceSuggestedText(String balanceSuggestedText) {
            this.balanceSuggestedText = balanceSuggestedText;
        }
        public String getBarCode() {
            return barCode;
        }
        public String getBarcode() {
            return barcode;
        }
        public void setBarcodeFlag(int barcodeFlag) {
            this.barcodeFlag = barcodeFlag;
        }
        public double getBaseAmount() {
            return netTotal;
        }
        public double getBaseConsumerPrice() {
            return baseConsumerPrice;
        }
        public double getBaseKgPrice() {
            return baseKgPrice;
        }
        public double getBasePrice() {
            return itemPrice;
        }
        public void setBasePrice(double basePrice) {
            this.itemPrice = basePrice;
        }
        public double getBaseQty() {
            return baseQty;
        }
        public void setBaseQtyText(String baseQtyText) {
            this.baseQtyText = baseQtyText;
        }
        public String getBaseQtyText() {
            return baseQtyText;
        }
        public double getBaseQuantity() {
            return baseQuantity;
        }
        public void setBaseQuantity(double baseQuantity) {
            this.baseQuantity = baseQuantity;
        }
        public double getBaseRate() {
            return baseRate;
        }
        public String getBaseUnit() {
            return baseUnit;
        }
        public void setBaseUnit(String baseUnit) {
            this.baseUnit = baseUnit;
        }
        public String getBaseUnitCodes() {
            return baseUnitCodes;
        }
        public boolean isBaseUnitOnly() {
            return baseUnitOnly;
        }
        public double getBaseUnitPrice() {
            return price;
        }
        public void setBaseUnitQty(String baseUnitQty) {
            this.baseUnitQty = baseUnitQty;
        }
        public String getBaseUomName() {
            return baseUomName;
        }
        // The return summary's name for the line's value (its net amount, held as netTotal).
        public double getBaseValue() {
            return netTotal;
        }
        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }
        public int getBoldFlag() {
            return boldFlag;
        }
        public double getBonusQty() {
            return bonusQty;
        }
        public double getBookedQty() {
            return bookedQty;
        }
        public void setBranch(String branch) {
            this.branch = branch;
        }
        public String getBrandCode() {
            return categoryCodeA;
        }
        public String getBrokenCaseItemCode() {
            return brokenCaseItemCode;
        }
        public double getBufferQty() {
            return bufferQty;
        }
        public void setBuomFlag(String buomFlag) {
            this.buomFlag = buomFlag;
        }
        public void setCapConsumed(String capConsumed) {
            this.capQuotaUsed = AppUtils.parseDoubleSafe(capConsumed);
        }
        public String getCapGroup() {
            return capGroup;
        }
        public void setCapGroup(String capGroup) {
            this.capGroup = capGroup;
        }
        public String getCapGroupKey() {
            return capGroup;
        }
        public int getCapLimit() {
            return (int) capQuota;
        }
        public void setCapLimit(int capLimit) {
            this.capQuota = capLimit;
        }
        public double getCapQuota() {
            return capQuota;
        }
        public void setCapQuota(double capQuota) {
            this.capQuota = capQuota;
        }
        public String getCapQuotaCode() {
            return capQuotaCode;
        }
        public String getCapQuotaId() {
            return capQuotaId;
        }
        public void setCapQuotaId(String capQuotaId) {
            this.capQuotaId = capQuotaId;
        }
        public double getCapQuotaUsed() {
            return capQuotaUsed;
        }
        public void setCapQuotaUsed(double capQuotaUsed) {
            this.capQuotaUsed = capQuotaUsed;
        }
        public double getCapUsed() {
            return capQuotaUsed;
        }
        public String getCappedDisplayQty() {
            return cappedDisplayQty;
        }
        public void setCappedDisplayQty(String cappedDisplayQty) {
            this.cappedDisplayQty = cappedDisplayQty;
        }
        public String getCappedQtyStr() {
            return cappedQtyStr;
        }
        public void setCappedQtyStr(String cappedQtyStr) {
            this.cappedQtyStr = cappedQtyStr;
        }
        public void setCarriedTax(double carriedTax) {
            this.carriedTax = carriedTax;
        }
        public double getCartQty() {
            return quantity;
        }
        public double getCaseQty() {
            return caseQty;
        }
        public void setCaseQty(double caseQty) {
            this.caseQty = caseQty;
        }
        public void setCaseQtyText(String caseQtyText) {
            this.caseQtyText = caseQtyText;
        }
        public double getCaseQuantity() {
            return caseQuantity;
        }
        public String getCategory() {
            return category;
        }
        public void setCategory(String category) {
            this.category = category;
        }
        public void setCategory(int category) {
            this.category = String.valueOf(category);
        }
        public String getCategoryCode() {
            return categoryCodeB;
        }
        public void setCategoryCode1(String categoryCode1) {
            this.categoryCodeA = categoryCode1;
        }
        public void setCategoryCode2(String categoryCode2) {
            this.categoryCodeB = categoryCode2;
        }
        public void setCategoryCodeA(String categoryCodeA) {
            this.categoryCodeA = categoryCodeA;
        }
        public void setCategoryCodeB(String categoryCodeB) {
            this.categoryCodeB = categoryCodeB;
        }
        public String getCategoryFlag() {
            return categoryFlag;
        }
        public String getCategoryIds() {
            return categoryIds;
        }
        public String getCategoryKey() {
            return categoryKey;
        }
        public String getCategoryName() {
            return categoryName;
        }
        public void setChangeLimit(double changeLimit) {
            this.changeLimit = changeLimit;
        }
        public void setChanged(boolean changed) {
            this.changed = changed;
        }
        public double getClosingStockQty() {
            return closingStockQty;
        }
        public void setClosingStockQty(double closingStockQty) {
            this.closingStockQty = closingStockQty;
        }
        public void setCodeDateFormat(String codeDateFormat) {
            this.codeDateFormat = codeDateFormat;
        }
        public void setCodeText(String codeText) {
            this.codeText = codeText;
        }
        public String getColorCode() {
            return colorCode;
        }
        public void setColorCode(String colorCode) {
            this.colorCode = colorCode;
        }
        public String getColorCodes() {
            return colorCodes;
        }
        public void setColorCodes(String colorCodes) {
            this.colorCodes = colorCodes;
        }
        public void setColorLevel(int colorLevel) {
            this.colorLevel = colorLevel;
        }
        public void setConfirmedQty(double confirmedQty) {
            this.confirmedQty = confirmedQty;
        }
        public String getConsumerPriceText() {
            return consumerPriceText;
        }
        public void setConsumerPriceText(String consumerPriceText) {
            this.consumerPriceText = consumerPriceText;
        }
        public double getConversionFactor() {
            return conversionFactor;
        }
        public void setConversionFactor(double conversionFactor) {
            this.conversionFactor = conversionFactor;
        }
        public void setConversionFactor(String conversionFactor) {
            this.sourceCode = conversionFactor;
        }
        public double getConvertedQty() {
            return convertedQty;
        }
        public String getConvertedQuantity() {
            return convertedQuantity;
        }
        public void setConvertedQuantity(String convertedQuantity) {
            this.convertedQuantity = convertedQuantity;
        }
        public void setCost(double cost) {
            this.cost = cost;
        }
        public void setCostA(double costA) {
            this.costA = costA;
        }
        public void setCostB(double costB) {
            this.costB = costB;
        }
        public void setCostC(double costC) {
            this.costC = costC;
        }
        public void setCostPrice(double costPrice) {
            this.costPrice = costPrice;
        }
        public int getCountStatus() {
            return available;
        }
        public double getCountedQty() {
            return qty;
        }
        public double getCsq() {
            return csq;
        }
        public void setCustomerStock(double customerStock) {
            this.customerStock = customerStock;
        }
        public int getCycleFlag() {
            return cycleFlag;
        }
        // A return or damage line's price: its item price, set by its return type.
        public double getDamagePrice() {
            return itemPrice;
        }
        public double getDamageQty() {
            return damageQty;
        }
        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }
        public void setDayCount(int dayCount) {
            this.dayCount = dayCount;
        }
        public void setWeekCount(int weekCount) { this.weekCount = weekCount; }
        public void setMonthCount(int monthCount) { this.monthCount = monthCount; }
        public void setYearCount(int yearCount) { this.yearCount = yearCount; }
        public void setBatchSize(int batchSize) { this.batchSize = batchSize; }
        public void setVisitCount(int visitCount) { this.visitCount = visitCount; }
        public void setLineCount(int lineCount) { this.lineCount = lineCount; }
        public void setUseFixedConversion(String useFixedConversion) { this.useFixedConversion = useFixedConversion; }
        public void setBuildToQty(double buildToQty) { this.buildToQty = buildToQty; }
        public double getDecimals() {
            return decimals;
        }
        public double getDeductedQty() {
            return deductedQty;
        }
        public void setDefaultFlag(String defaultFlag) {
            this.defaultFlag = defaultFlag;
        }
        public double getDefaultPrice() {
            return price;
        }
        public void setDefaultQty(double defaultQty) {
            this.defaultQty = defaultQty;
        }
        public String getDefaultQtyValue() {
            return defaultQtyValue;
        }
        public double getDefaultQuantity() {
            return defaultQuantity;
        }
        public void setDefaultQuantity(double defaultQuantity) {
            this.defaultQuantity = defaultQuantity;
        }
        public void setDefaultQuantity(String defaultQuantity) {
            this.defaultQuantity = AppUtils.convertStringToDouble(defaultQuantity);
        }
        public String getDefaultUnit() {
            return defaultUnit;
        }
        public void setDefaultUom(String defaultUom) {
            this.defaultUom = defaultUom;
        }
        public void setDeliveredQty(double deliveredQty) {
            this.deliveredQty = deliveredQty;
        }
        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }
        public boolean isDeliveryInfoLoaded() {
            return deliveryInfoLoaded;
        }
        public void setDeliveryInfoLoaded(boolean deliveryInfoLoaded) {
            this.deliveryInfoLoaded = deliveryInfoLoaded;
        }
        public double getDemandQty() {
            return demandQty;
        }
        public void setDemandQty(double demandQty) {
            this.demandQty = demandQty;
        }
        public String getDemandQtyText() {
            return demandQtyText;
        }
        public double getDemandQuantity() {
            return demandQuantity;
        }
        public String getDemandText() {
            return demandText;
        }
        public double getDenominator() {
            return denominator;
        }
        public void setDenominator(double denominator) {
            this.denominator = denominator;
        }
        public String getDescription() {
            return description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public void setDescriptionAlt(String descriptionAlt) {
            this.itemDescriptionAlt = descriptionAlt;
        }
        public String getDescriptionText() {
            return descriptionText;
        }
        public boolean isDetailsSet() {
            return detailsSet;
        }
        public void setDifferenceQty(double differenceQty) {
            this.differenceQty = differenceQty;
        }
        public double getDiscount() {
            return discount;
        }
        public void setDiscount(double discount) {
            this.discount = discount;
        }
        public double getDiscountAmount() {
            return discountAmount;
        }
        public void setDiscountAmount(double discountAmount) {
            this.discountAmount = discountAmount;
        }
        public void setDiscountAmt(double discountAmt) {
            this.discountAmt = discountAmt;
        }
        public String getDiscountChain() {
            return discountChain;
        }
        public void setDiscountChain(String discountChain) {
            this.discountChain = discountChain;
        }
        public double getDiscountPerUnit() {
            return discountPerUnit;
        }
        public double getDiscountPercent() {
            return discountPercent;
        }
        public double getDiscountQty() {
            return discountQty;
        }
        public void setDiscountQty(double discountQty) {
            this.discountQty = discountQty;
        }
        public void setDiscountRate(double discountRate) {
            this.discountRate = discountRate;
        }
        public void setDiscountText(String discountText) {
            this.discountText = discountText;
        }
        public double getDiscountTotalA() {
            return discountTotalA;
        }
        public double getDiscountTotalB() {
            return discountTotalB;
        }
        public double getDiscountTotalC() {
            return discountTotalC;
        }
        public double getDiscountTotalD() {
            return discountTotalD;
        }
        public String getDiscountType() {
            return discountType;
        }
        public void setDiscountType(String discountType) {
            this.discountType = discountType;
        }
        public void setDiscountType(int discountType) {
            this.discountType = String.valueOf(discountType);
        }
        public double getDiscountValue() {
            return discountValue;
        }
        public void setDiscountValue(double discountValue) { this.discountValue = discountValue; }
        public double getDiscountableAmount() {
            return discountableAmount;
        }
        public void setDiscounted(boolean discounted) {
            this.discounted = discounted;
        }
        public String getDisplayAmount() {
            return displayAmount;
        }
        public void setDisplayAmount(String displayAmount) {
            this.displayAmount = displayAmount;
        }
        public String getDisplayCode() {
            return displayCode;
        }
        public String getDisplayItemQuantity() {
            return displayQuantity;
        }
        public void setDisplayItemQuantity(String displayItemQuantity) {
            this.displayQuantity = displayItemQuantity;
        }
        public String getDisplayLocation() {
            return displayLocation;
        }
        public String getDisplayOrder() {
            return displayOrder;
        }
        public void setDisplayPrice(String displayPrice) {
            this.displayPrice = displayPrice;
        }
        public String getDisplayQty() {
            return displayQty;
        }
        public void setDisplayQty(String displayQty) {
            this.displayQty = displayQty;
        }
        public void setDisplayQty(int displayQty) {
            this.displayQty = String.valueOf(displayQty);
        }
        public void setDisplayQty(double displayQty) {
            this.displayQty = String.valueOf(displayQty);
        }
        public String getDisplayQty1() {
            return displayQty1;
        }
        public void setDisplayQty1(String displayQty1) {
            this.displayQty1 = displayQty1;
        }
        public String getDisplayQty2() {
            return displayQty2;
        }
        public void setDisplayQty2(String displayQty2) {
            this.displayQty2 = displayQty2;
        }
        public String getDisplayQty3() {
            return displayQty3;
        }
        public void setDisplayQty3(String displayQty3) {
            this.displayQty3 = displayQty3;
        }
        public String getDisplayQty4() {
            return displayQty4;
        }
        public void setDisplayQty4(String displayQty4) {
            this.displayQty4 = displayQty4;
        }
        public String getDisplayQty5() {
            return displayQty5;
        }
        public void setDisplayQty5(String displayQty5) {
            this.displayQty5 = displayQty5;
        }
        public String getDisplayQty6() {
            return displayQty6;
        }
        public void setDisplayQty6(String displayQty6) {
            this.displayQty6 = displayQty6;
        }
        public String getDisplayQty7() {
            return displayQty7;
        }
        public void setDisplayQty7(String displayQty7) {
            this.displayQty7 = displayQty7;
        }
        public void setDisplayQtyText(String displayQtyText) {
            this.displayQuantity = displayQtyText;
        }
        public String getDisplayQuantity() {
            return displayQuantity;
        }
        public void setDisplayQuantity(String displayQuantity) {
            this.displayQuantity = displayQuantity;
        }
        public int getDisplayStock() {
            return displayStock;
        }
        public void setDisplayStock(int displayStock) {
            this.displayStock = displayStock;
        }
        public String getDisplayStockText() {
            return displayStockText;
        }
        public void setDisplayStockText(String displayStockText) {
            this.displayStockText = displayStockText;
        }
        public String getDisplayText() {
            return displayText;
        }
        public void setDisplayText(String displayText) {
            this.displayText = displayText;
        }
        public String getDisplayTotal() {
            return displayTotal;
        }
        public void setDisplayTotal(String displayTotal) {
            this.displayTotal = displayTotal;
        }
        public String getDisplayUom() {
            return displayUom;
        }
        public String getDocumentNo() {
            return documentNo;
        }
        public void setDocumentNo(String documentNo) {
            this.documentNo = documentNo;
        }
        public String getDocumentType() {
            return documentType;
        }
        public void setDozenQty(double dozenQty) {
            this.dozenQty = dozenQty;
        }
        public String getDozenQtyText() {
            return dozenQtyText;
        }
        public void setDozenQtyText(String dozenQtyText) {
            this.dozenQtyText = dozenQtyText;
        }
        public String getDozenText() {
            return dozenText;
        }
        public String getEanCode() {
            return eanCode;
        }
        public String getEanNumber() {
            return eanNumber;
        }
        public void setEanNumber(String eanNumber) {
            this.eanNumber = eanNumber;
        }
        public int getEditLockFlag() {
            return editLockFlag;
        }
        public void setEdited(boolean edited) {
            this.edited = edited;
        }
        public void setEndCapAmount(double endCapAmount) {
            this.endCapAmount = endCapAmount;
        }
        public String getEndCapCodes() {
            return endCapCodes;
        }
        public String getEndCapLocation() {
            return endCapLocation;
        }
        public double getEndCapOrderQty() {
            return endCapOrderQty;
        }
        public void setEndCapOrderQty(double endCapOrderQty) {
            this.endCapOrderQty = endCapOrderQty;
        }
        public double getEndCapQty() {
            return endCapQty;
        }
        public void setEndCapQty(double endCapQty) {
            this.endCapQty = endCapQty;
        }
        public String getEndCapQtyStr() {
            return endCapQtyStr;
        }
        public void setEndCapQtyStr(String endCapQtyStr) {
            this.endCapQtyStr = endCapQtyStr;
        }
        public String getEndCapQtyText() {
            return endCapText;
        }
        public void setEndCapQtyText(String endCapQtyText) {
            this.endCapText = endCapQtyText;
        }
        public double getEndCapStock() {
            return endCapStock;
        }
        public void setEndCapStock(double endCapStock) {
            this.endCapStock = endCapStock;
        }
        public void setEndCapStockCase(double endCapStockCase) {
            this.endCapQty = endCapStockCase;
            this.endCapStock = endCapStockCase;
        }
        public String getEndCapStockText() {
            return endCapStockText;
        }
        public void setEndCapStockText(String endCapStockText) {
            this.endCapStockText = endCapStockText;
        }
        public void setEndCapStockUnits(int endCapStockUnits) {
            this.endCapStockUnits = endCapStockUnits;
        }
        public String getEndCapText() {
            return endCapText;
        }
        public void setEndCapText(String endCapText) {
            this.endCapText = endCapText;
        }
        public String getEndCapUnitCodes() {
            return endCapUnitCodes;
        }
        public double getEndInvtyQtyPart1() {
            return endInvtyQtyPart1;
        }
        public double getEndInvtyQtyPart2() {
            return endInvtyQtyPart2;
        }
        public double getEndInvtyQtyPart3() {
            return endInvtyQtyPart3;
        }
        public double getEndInvtyQtyPart4() {
            return endInvtyQtyPart4;
        }
        public void setEnteredQty(double enteredQty) {
            this.enteredQty = enteredQty;
        }
        public void setEnteredQtyText(String enteredQtyText) {
            this.enteredQtyText = enteredQtyText;
        }
        public void setEnteredText(String enteredText) {
            this.enteredText = enteredText;
        }
        public double getExchangeQty() {
            return exchangeQty;
        }
        public void setExchangeQty(double exchangeQty) {
            this.exchangeQty = exchangeQty;
        }
        public double getExciseTax() {
            return exciseTax;
        }
        public void setExciseTax(double exciseTax) {
            this.exciseTax = exciseTax;
        }
        public void setExciseTaxAmount(double exciseTaxAmount) {
            this.exciseTaxAmount = exciseTaxAmount;
        }
        public void setExciseTaxValue(double exciseTaxValue) {
            this.exciseTaxValue = exciseTaxValue;
        }
        public boolean isExcluded() {
            return excluded;
        }
        public double getExtendedAmount() {
            return extendedAmount;
        }
        public void setExtendedAmount(double extendedAmount) {
            this.extendedAmount = extendedAmount;
        }
        public double getExtraCharge() {
            return extraCharge;
        }
        public boolean isFactorBased() {
            return factorBased;
        }
        public void setFirstQty(double firstQty) {
            this.firstQty = firstQty;
        }
        public void setFirstQtyText(String firstQtyText) {
            this.firstQtyText = firstQtyText;
        }
        public double getFixedAmount() {
            return fixedAmount;
        }
        public void setFixedAmount(double fixedAmount) {
            this.fixedAmount = fixedAmount;
        }
        public double getFixedBase() {
            return fixedBase;
        }
        public double getFixedTaxAmount() {
            return fixedTaxAmount;
        }
        public void setFixedTaxAmount(double fixedTaxAmount) {
            this.fixedTaxAmount = fixedTaxAmount;
        }
        public String getFlagValue() {
            return flagValue;
        }
        public int getFocFlag() {
            return focFlag;
        }
        public void setFocFlag(int focFlag) {
            this.focFlag = focFlag;
        }
        public String getFontColors() {
            return fontColors;
        }
        public void setFormattedValue(String formattedValue) {
            this.formattedValue = formattedValue;
        }
        public int getFreeFlag() {
            return freeFlag;
        }
        public int getFreeGood() {
            return freeGood;
        }
        public int isFreeGood() {
            return freeGood;
        }
        public void setFreeGood(int freeGood) {
            this.freeGood = freeGood;
        }
        public String getFreeGoodDesc() {
            return freeGoodDesc;
        }
        public int getFreeGoodFlag() {
            return freeGoodFlag;
        }
        public void setFreeGoodFlag(int freeGoodFlag) {
            this.freeGoodFlag = freeGoodFlag;
        }
        public int getFreeGoodQty() {
            return freeGoodQty;
        }
        public double getFreeIndicator() {
            return freeIndicator;
        }
        public int getFreeItemFlag() {
            return freeItemFlag;
        }
        public double getFreeQty() {
            return freeQty;
        }
        public void setFreeQty(double freeQty) {
            this.freeQty = freeQty;
        }
        public void setFreeQtyText(String freeQtyText) {
            this.freeQtyText = freeQtyText;
        }
        public void setFreeQuantity(double freeQuantity) {
            this.freeQuantity = freeQuantity;
        }
        public String getFulfillDisplay() {
            return fulfillDisplay;
        }
        public void setFulfillDisplay(String fulfillDisplay) {
            this.fulfillDisplay = fulfillDisplay;
        }
        public void setFulfillQty(int fulfillQty) {
            this.fulfillQty = fulfillQty;
        }
        public int getFulfillQuantity() {
            return fulfillQuantity;
        }
        public void setFulfillQuantity(int fulfillQuantity) {
            this.fulfillQuantity = fulfillQuantity;
        }
        public double getFulfilledQty() {
            return fulfilledQty;
        }
        public boolean isFullFillApplicable() {
            return fullFillApplicable;
        }
        public double getFullFillQty() {
            return fullFillQty;
        }
        public String getFullFillText() {
            return fullFillText;
        }
        public boolean isFullFilled() {
            return fullFilled;
        }
        public void setFullFilled(boolean fullFilled) {
            this.fullFilled = fullFilled;
        }
        public void setGiftAmount(double giftAmount) {
            this.giftAmount = giftAmount;
        }
        public void setGiftDisplayText(String giftDisplayText) {
            this.giftDisplayText = giftDisplayText;
        }
        public void setGiftQty(double giftQty) {
            this.giftQty = giftQty;
        }
        public void setGiftQtyText(String giftQtyText) {
            this.giftQtyText = giftQtyText;
        }
        public double getGrossAmount() {
            return grossAmount;
        }
        public void setGrossAmount(double grossAmount) {
            this.grossAmount = grossAmount;
        }
        public double getGrossPrice() {
            return price;
        }
        public void setGrossRate(double grossRate) {
            this.grossRate = grossRate;
        }
        public void setGrossText(String grossText) {
            this.grossText = grossText;
        }
        public double getGrossUnitPrice() {
            return grossUnitPrice;
        }
        public double getGrossValue() {
            return lineTotal;
        }
        public boolean isGroupBuffered() {
            return groupBuffered;
        }
        public String getGroupCode() {
            return groupCode;
        }
        public void setGroupCode(String groupCode) {
            this.groupCode = groupCode;
        }
        public String getGroupKey() {
            return groupKey;
        }
        public double getGroupSuggestedQty() {
            return groupSuggestedQty;
        }
        public void setHasNorm(boolean hasNorm) {
            this.hasNorm = hasNorm;
        }
        public String getHeaderPromotionComponent() {
            return headerPromotionComponent;
        }
        public String getHierarchyCode() {
            return hierarchyCode;
        }
        public void setHierarchyCode(String hierarchyCode) {
            this.hierarchyCode = hierarchyCode;
        }
        public boolean isHierarchyItem() {
            return hierarchyItem;
        }
        public double getIgQty() {
            return igQty;
        }
        public void setInCategory(boolean inCategory) {
            this.inCategory = inCategory;
        }
        public double getInclTaxLpat() {
            return inclTaxLpat;
        }
        public double getInclTaxLpatRounded() {
            return inclTaxLpatRounded;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        public void setInitialQty(double initialQty) {
            this.initialQty = initialQty;
        }
        public void setInvCheckFlag(int invCheckFlag) {
            this.invCheckFlag = invCheckFlag;
        }
        public double getInventoryLocked() {
            return inventoryLocked;
        }
        public double getInvoiceQty() {
            return invoiceQty;
        }
        public void setInvoiceQty(double invoiceQty) {
            this.invoiceQty = invoiceQty;
        }
        public void setIsB2BProduct(String isB2BProduct) {
            this.isB2BProduct = isB2BProduct;
        }
        public String getIsBuom() {
            return isBuom;
        }
        public void setIsBuom(String isBuom) {
            this.isBuom = isBuom;
        }
        public void setIsChanged(String isChanged) {
            this.isChanged = isChanged;
        }
        public int getIsFreeGood() {
            return isFreeGood;
        }
        public void setIsFreeGood(int isFreeGood) {
            this.isFreeGood = isFreeGood;
        }
        public String getIsNormItem() {
            return isNormItem;
        }
        public String getIsPromoEnabled() {
            return isPromoEnabled;
        }
        public void setIsPromoEnabled(String isPromoEnabled) {
            this.isPromoEnabled = isPromoEnabled;
        }
        public String getItemCode() {
            return itemCode;
        }
        public void setItemCode(String itemCode) {
            this.itemCode = itemCode;
        }
        public String getItemCodeKey() {
            return itemCodeKey;
        }
        public String getItemCodeText() {
            return itemCodeText;
        }
        public String getItemColors() {
            return itemColors;
        }
        public double getItemDeposit() {
            return itemDeposit;
        }
        public void setItemDeposit(double itemDeposit) {
            this.itemDeposit = itemDeposit;
        }
        public String getItemDesc() {
            return itemDesc;
        }
        public void setItemDesc(String itemDesc) {
            this.itemDesc = itemDesc;
        }
        public void setItemDescLocal(String itemDescLocal) {
            this.itemDescLocal = itemDescLocal;
        }
        public String getItemDescription() {
            return description;
        }
        public void setItemDescription(String itemDescription) {
            this.description = itemDescription;
        }
        public void setItemDescriptionA(String itemDescriptionA) {
            this.itemDescriptionAlt = itemDescriptionA;
        }
        public String getItemDescriptionAlt() {
            return itemDescriptionAlt;
        }
        public void setItemDescriptionAlt(String itemDescriptionAlt) {
            this.itemDescriptionAlt = itemDescriptionAlt;
        }
        public double getItemDiscount() {
            return itemDiscount;
        }
        public double getItemExciseTax() {
            return itemExciseTax;
        }
        public void setItemExciseTax(double itemExciseTax) {
            this.itemExciseTax = itemExciseTax;
        }
        public String getItemGroup() {
            return itemGroup;
        }
        public String getItemId() {
            return itemNumber;
        }
        public String getItemKey() {
            return itemNumber;
        }
        public String getItemName() {
            return itemName;
        }
        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
        public String getItemNameAlt() {
            return itemNameAlt;
        }
        public void setItemNameAlt(String itemNameAlt) {
            this.itemNameAlt = itemNameAlt;
        }
        public String getItemNo() {
            return itemNo;
        }
        public String getItemNumber() {
            return itemNumber;
        }
        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }
        public double getItemPrice() {
            return itemPrice;
        }
        public void setItemPrice(double itemPrice) {
            this.itemPrice = itemPrice;
        }
        public void setItemPromotion(double itemPromotion) {
            this.itemPromotion = itemPromotion;
        }
        public double getItemQty() {
            return quantity;
        }
        public double getItemQuantity() {
            return quantity;
        }
        public void setItemQuantity(double itemQuantity) {
            this.quantity = itemQuantity;
        }
        public String getItemShortDesc() {
            return itemShortDesc;
        }
        public int getItemStatus() {
            return itemStatus;
        }
        public double getItemTaxAmount() {
            return itemTaxAmount;
        }
        public void setItemTaxAmount(double itemTaxAmount) {
            this.itemTaxAmount = itemTaxAmount;
        }
        public double getItemTotalPromotion() {
            return unitDiscount;
        }
        public void setItemTotalPromotion(double itemTotalPromotion) {
            this.unitDiscount = itemTotalPromotion;
        }
        public int getItemTransactionType() {
            return AppUtils.parseIntSafe(transactionType);
        }
        public int getItemType() {
            return itemType;
        }
        public void setItemType(int itemType) {
            this.itemType = itemType;
        }
        public void setItemTypeCode(int itemTypeCode) {
            this.itemTypeCode = itemTypeCode;
        }
        public String getItemWeight() {
            return itemWeight;
        }
        public void setItemWeight(String itemWeight) {
            this.itemWeight = itemWeight;
        }
        public String getKey() {
            return key;
        }
        public void setKeypadQtyText(String keypadQtyText) {
            this.keypadQtyText = keypadQtyText;
        }
        public void setKgPrice(double kgPrice) {
            this.kgPrice = kgPrice;
        }
        public int getLastOrderQty() {
            return lastOrderQty;
        }
        public int getLevel() {
            return level;
        }
        public double getLineAmount() {
            return netTotal;
        }
        public void setLineAmount(double lineAmount) {
            this.netTotal = lineAmount;
        }
        public void setLineId(String lineId) {
            this.lineId = lineId;
        }
        public void setLineIndex(int lineIndex) {
            this.lineIndex = lineIndex;
        }
        public String getLineKey() {
            return lineKey;
        }
        public String getLineNo() {
            return lineNo;
        }
        public int getLineNumber() {
            return lineNumber;
        }
        public double getLineQty() {
            return lineQty;
        }
        public double getLineQuantity() {
            return lineQuantity;
        }
        public int getLineStatus() {
            return lineStatus;
        }
        public void setLineStatus(int lineStatus) {
            this.lineStatus = lineStatus;
        }
        public double getLineTax() {
            return lineTax;
        }
        public double getLineTotal() {
            return lineTotal;
        }
        public void setLineTotal(double lineTotal) {
            this.lineTotal = lineTotal;
        }
        public int getLineType() {
            return lineType;
        }
        public void setLineType(int lineType) {
            this.lineType = lineType;
        }
        public double getListPrice() {
            return listPrice;
        }
        public void setListPrice(double listPrice) {
            this.listPrice = listPrice;
        }
        public double getListPrice2() {
            return listPrice2;
        }
        public double getListPrice3() {
            return listPrice3;
        }
        public double getLoQty() {
            return loQty;
        }
        public void setLocalItemDescription(String localItemDescription) {
            this.localItemDescription = localItemDescription;
        }
        public int getLockFlag() {
            return lockFlag;
        }
        public int getLockStatus() {
            return lockStatus;
        }
        public double getLoqQty() {
            return loqQty;
        }
        public int getMandatoryFlag() {
            return mandatoryFlag;
        }
        public int getMandatoryType() {
            return mandatoryType;
        }
        public String getManufactureCode() {
            return manufactureCode;
        }
        public double getMaxQty() {
            return maxQty;
        }
        public void setMaxQtyText(String maxQtyText) {
            this.maxQtyText = maxQtyText;
        }
        public double getMaxStock() {
            return maxStock;
        }
        public boolean isMaxStockApplied() {
            return maxStockApplied;
        }
        public void setMinQty(double minQty) {
            this.minQty = minQty;
        }
        public double getMinValue() {
            return minValue;
        }
        public double getMinimumQuantity() {
            return minimumQuantity;
        }
        public void setMonthSales(double monthSales) {
            this.monthSales = monthSales;
        }
        public double getMrp() {
            return mrp;
        }
        public void setMrp(double mrp) {
            this.mrp = mrp;
        }
        public void setMrpText(String mrpText) {
            this.mrpText = mrpText;
        }
        public int getMstckFlag() {
            return mstckFlag;
        }
        public boolean isMultiSlot() {
            return multiSlot;
        }
        public boolean isMultiTakeEnabled() {
            return multiTakeEnabled;
        }
        public double getMultiplier() {
            return multiplier;
        }
        public int getMustStockFlag() {
            return mustStockFlag;
        }
        public double getNetAmount() {
            return netTotal;
        }
        public void setNetAmount(double netAmount) {
            this.netTotal = netAmount;
        }
        public void setNetPrice(double netPrice) {
            this.netPrice = netPrice;
        }
        public double getNetQty() {
            return qty;
        }
        public void setNetTotal(double netTotal) {
            this.netTotal = netTotal;
        }
        public double getNetValue() {
            return netTotal;
        }
        public void setNetValue(double netValue) {
            this.netTotal = netValue;
        }
        public double getNetValueInclTax() {
            return netValueInclTax;
        }
        public double getNoStockQty() {
            return noStockQty;
        }
        public void setNormEditable(int normEditable) {
            this.normEditable = normEditable;
        }
        public String getNormId() {
            return normId;
        }
        public String getNormIdText() {
            return normIdText;
        }
        public String getNormLineFlag() {
            return normLineFlag;
        }
        public double getNormQuantity() {
            return normQuantity;
        }
        public void setNote(String note) {
            this.note = note;
        }
        public String getNoteFlag() {
            return noteFlag;
        }
        public String getNoteId() {
            return noteId;
        }
        public double getNumerator() {
            return numerator;
        }
        public void setNumerator(double numerator) {
            this.numerator = numerator;
        }
        public String getOldestCode() {
            return oldestCode;
        }
        public void setOldestCode(String oldestCode) {
            this.oldestCode = oldestCode;
        }
        public double getOnHandQty() {
            return onHandQty;
        }
        // The document's name for the quantity text the order screen shows (displayText).
        public void setOrderDisplay(String orderDisplay) {
            this.displayText = orderDisplay;
        }
        public void setOrderFlag(int orderFlag) {
            this.orderFlag = orderFlag;
        }
        public byte getOrderMode() {
            return orderMode;
        }
        public double getOrderQty() {
            return quantity;
        }
        public void setOrderQty(double orderQty) {
            this.quantity = orderQty;
        }
        public double getOrderQtyForEdit() {
            return orderQtyForEdit;
        }
        public String getOrderQtyText() {
            return orderQtyText;
        }
        public void setOrderQtyText(String orderQtyText) {
            this.orderQtyText = orderQtyText;
        }
        public double getOrderQuantity() {
            return quantity;
        }
        public void setOrderQuantity(double orderQuantity) {
            this.quantity = orderQuantity;
        }
        public void setOrderQuantity(String orderQuantity) {
            this.quantity = AppUtils.convertStringToDouble(orderQuantity);
        }
        public int getOrderSeq() {
            return orderSeq;
        }
        public double getOrderStatus() {
            return orderStatus;
        }
        public String getOrderText() {
            return displayQuantity;
        }
        public double getOrderValue() {
            return orderValue;
        }
        public void setOrderValue(double orderValue) {
            this.orderValue = orderValue;
        }
        public double getOrderValueInclTax() {
            return orderValueInclTax;
        }
        public void setOrdered(boolean ordered) {
            this.ordered = ordered;
        }
        // The invoice screen's name for the line's quantity.
        public double getOrderedQty() {
            return quantity;
        }
        public void setOrderedQty(double orderedQty) {
            this.quantity = orderedQty;
        }
        public double getOriginalPrice() {
            return originalPrice;
        }
        public void setOriginalPrice(double originalPrice) {
            this.originalPrice = originalPrice;
        }
        public void setOriginalQty(double originalQty) {
            this.originalQty = originalQty;
        }
        public void setOriginalSuggestedQty(double originalSuggestedQty) {
            this.originalSuggestedQty = originalSuggestedQty;
        }
        public double getOtherDeduction() {
            return otherDeduction;
        }
        public void setOtherItem(boolean otherItem) {
            this.otherItem = otherItem;
        }
        // The pre-order document's name for the line's quantity text (displayText, "cases/pieces").
        public String getPackInfo() {
            return displayText;
        }
        // The summary's name for the quantity text the sale screen sets (qtyText).
        public String getPackSize() {
            return qtyText;
        }
        public String getPackUnit() {
            return packUnit;
        }
        public void setParentName(String parentName) {
            this.parentName = parentName;
        }
        public double getPerUnitQty() {
            return perUnitQty;
        }
        public double getPiecePrice() {
            return piecePrice;
        }
        public double getPieceQty() {
            return pieceQty;
        }
        public void setPieceQty(double pieceQty) {
            this.pieceQty = pieceQty;
        }
        public void setPieceQtyText(String pieceQtyText) {
            this.pieceQtyText = pieceQtyText;
        }
        public double getPoQty() {
            return poQty;
        }
        public double getPreOrderQty() {
            return preOrderQty;
        }
        public void setPreOrderQty(double preOrderQty) {
            this.preOrderQty = preOrderQty;
        }
        public double getPreOrderQuantity() {
            return preOrderQuantity;
        }
        public void setPreOrderQuantity(double preOrderQuantity) {
            this.preOrderQuantity = preOrderQuantity;
        }
        public boolean isPremium() {
            return premium;
        }
        public void setPreviousQuantity(double previousQuantity) {
            this.previousQuantity = previousQuantity;
        }
        public double getPrice() {
            return price;
        }
        public void setPrice(double price) {
            this.price = price;
        }
        public double getPrice2() {
            return price2;
        }
        public double getPrice3() {
            return price3;
        }
        // The return and damage prices a return line is saved at (InvoiceWriter.saveCstTrnDetailForReturn).
        public void setPrice2(double price2) {
            this.price2 = price2;
        }
        public void setPrice3(double price3) {
            this.price3 = price3;
        }
        public void setPriceA(double priceA) {
            this.priceA = priceA;
        }
        public void setPriceAmount(double priceAmount) {
            this.priceAmount = priceAmount;
        }
        public void setPriceB(double priceB) {
            this.priceB = priceB;
        }
        public void setPriceC(double priceC) {
            this.priceC = priceC;
        }
        public boolean isPriceCalculated() {
            return priceCalculated;
        }
        public void setPriceCalculated(boolean priceCalculated) {
            this.priceCalculated = priceCalculated;
        }
        public int getPriceChangeIndicator() {
            return priceChangeIndicator;
        }
        public void setPriceChangeIndicator(int priceChangeIndicator) {
            this.priceChangeIndicator = priceChangeIndicator;
        }
        public double getPriceChangeType() {
            return priceChangeType;
        }
        public int getPriceChgIndicator() {
            return priceChgIndicator;
        }
        public void setPriceChgIndicator(int priceChgIndicator) {
            this.priceChgIndicator = priceChgIndicator;
        }
        public void setPriceD(double priceD) {
            this.priceD = priceD;
        }
        public void setPriceE(double priceE) {
            this.priceE = priceE;
        }
        public double getPriceEditFlag() {
            return priceEditFlag;
        }
        public void setPriceEdited(int priceEdited) {
            this.priceEdited = priceEdited;
        }
        public String getPriceFlag() {
            return transactionType;
        }
        public void setPriceInfo(double priceInfo) {
            this.priceInfo = priceInfo;
        }
        public double getPriceLimit() {
            return priceLimit;
        }
        public String getPriceListKey() {
            return priceListKey;
        }
        public boolean isPriceLoaded() {
            return priceLoaded;
        }
        public void setPriceLoaded(boolean priceLoaded) {
            this.priceLoaded = priceLoaded;
        }
        public int getPriceMode() {
            return priceMode;
        }
        public void setPriceModified(boolean priceModified) {
            this.priceModified = priceModified;
        }
        public void setPriceOverride(int priceOverride) {
            this.priceOverride = priceOverride;
        }
        public void setPriceStr(String priceStr) {
            this.priceStr = priceStr;
        }
        public String getPriceSummary() {
            return priceSummary;
        }
        public String getPriceText() {
            return priceText;
        }
        public void setPriceText(String priceText) {
            this.priceText = priceText;
        }
        public String getPriceToConsumer() {
            return priceToConsumer;
        }
        public double getPriceTolerance() {
            return priceTolerance;
        }
        public String getPriceUnit() {
            return priceUnit;
        }
        public void setPriceUom(String priceUom) {
            this.priceUom = priceUom;
        }
        public String getPriceUomFlag() {
            return priceUomFlag;
        }
        public double getPriceValue() {
            return priceValue;
        }
        public void setPriceValue(double priceValue) {
            this.priceValue = priceValue;
        }
        public void setPricingCode(String pricingCode) {
            this.pricingCode = pricingCode;
        }
        public int getPricingMode() {
            return pricingMode;
        }
        public String getPrimaryKey() {
            return categoryCodeA;
        }
        public int getPrimaryTaxId() {
            return primaryTaxId;
        }
        public void setProcessed(boolean processed) {
            this.processed = processed;
        }
        public String getProductCode() {
            return productCode;
        }
        public String getProductId() {
            return productId;
        }
        public String getProductKey() {
            return itemCode;
        }
        public String getProductName() {
            return productName;
        }
        public boolean isPromo() {
            return promo;
        }
        public double getPromoAmount() {
            return promoAmount;
        }
        public void setPromoAmount(double promoAmount) {
            this.promoAmount = promoAmount;
        }
        public double getPromoApplied() {
            return promoApplied;
        }
        public int getPromoAppliedCount() {
            return promoAppliedCount;
        }
        public int getPromoCount() {
            return promoCount;
        }
        public void setPromoCount(int promoCount) {
            this.promoCount = promoCount;
        }
        public double getPromoDisabled() {
            return promoDisabled;
        }
        public double getPromoDiscountPerUnit() {
            return promoDiscountPerUnit;
        }
        public String getPromoFlag() {
            return promoFlag;
        }
        public void setPromoFlag(String promoFlag) {
            this.promoFlag = promoFlag;
        }
        public void setPromoFlag(int promoFlag) {
            this.promoFlag = String.valueOf(promoFlag);
        }
        public double getPromoIconHidden() {
            return promoIconHidden;
        }
        public void setPromoLevel(int promoLevel) {
            this.promoLevel = promoLevel;
        }
        public double getPromoQty() {
            return promotionQty;
        }
        public void setPromoRate(double promoRate) {
            this.promoRate = promoRate;
        }
        public String getPromoStatus() {
            return isPromoEnabled;
        }
        public void setPromoText(String promoText) {
            this.promoText = promoText;
        }
        public int getPromoType() {
            return promoType;
        }
        public boolean isPromotionApplied() {
            return promotionApplied;
        }
        public double getPromotionDiscount() {
            return unitDiscount;
        }
        public void setPromotionDiscount(double promotionDiscount) {
            this.unitDiscount = promotionDiscount;
        }
        public String getPromotionFlag() {
            return promotionFlag;
        }
        public String getPromotionId() {
            return promotionId;
        }
        public boolean isPromotionItem() {
            return promotionItem;
        }
        public String getPromotionPercent() {
            return promotionPercent;
        }
        public void setPromotionQty(int promotionQty) {
            this.promotionQty = promotionQty;
        }
        public void setPromotionTotal(double promotionTotal) {
            this.promotionTotal = promotionTotal;
        }
        public String getPromotionType() {
            return promotionType;
        }
        public void setPromotionType(String promotionType) {
            this.promotionType = promotionType;
        }
        public void setPromotionType(int promotionType) {
            this.promotionType = String.valueOf(promotionType);
        }
        public String getPromotionTypeCode() {
            return promotionTypeCode;
        }
        public void setPromotionTypeCode(String promotionTypeCode) {
            this.promotionTypeCode = promotionTypeCode;
        }
        public boolean isPromotional() {
            return promotional;
        }
        public double getQty() {
            return qty;
        }
        public void setQty(double qty) {
            this.qty = qty;
        }
        public double getQtyAsStockFlag() {
            return qtyAsStockFlag;
        }
        public String getQtyDisplayText() {
            return qtyDisplayText;
        }
        public double getQtyLoc1Case() {
            return qtyLoc1Case;
        }
        public void setQtyLoc1Case(double qtyLoc1Case) {
            this.qtyLoc1Case = qtyLoc1Case;
        }
        public double getQtyLoc2Case() {
            return qtyLoc2Case;
        }
        public void setQtyLoc2Case(double qtyLoc2Case) {
            this.qtyLoc2Case = qtyLoc2Case;
        }
        public double getQtyLoc3Case() {
            return qtyLoc3Case;
        }
        public void setQtyLoc3Case(double qtyLoc3Case) {
            this.qtyLoc3Case = qtyLoc3Case;
        }
        // The quantity the invoice screen multiplies the unit amounts by: the line's quantity.
        public double getQtyMultiplier() {
            return quantity;
        }
        public void setQtyPattern(String qtyPattern) {
            this.qtyPattern = qtyPattern;
        }
        public String getQtyStr() {
            return baseQtyText;
        }
        public void setQtyStr(String qtyStr) {
            this.baseQtyText = qtyStr;
        }
        public String getQtyString() {
            return qtyString;
        }
        public void setQtyString(String qtyString) {
            this.qtyString = qtyString;
        }
        public String getQtyText() {
            return qtyText;
        }
        public void setQtyText(String qtyText) {
            this.qtyText = qtyText;
        }
        public double getQtyValue() {
            return qtyValue;
        }
        public void setQtyValue(double qtyValue) {
            this.qtyValue = qtyValue;
        }
        public void setQtyWrtUom(double qtyWrtUom) {
            this.qtyWrtUom = qtyWrtUom;
        }
        public double getQuantity() {
            return quantity;
        }
        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }
        public double getQuantityString() {
            return quantity;
        }
        public String getQuantityText() {
            return quantityText;
        }
        public void setQuantityText(String quantityText) {
            this.quantityText = quantityText;
        }
        public double getQuantityWrtUom() {
            return quantityWrtUom;
        }
        public void setQuantityWrtUom(double quantityWrtUom) {
            this.quantityWrtUom = quantityWrtUom;
        }
        public double getQuota() {
            return quota;
        }
        public void setQuota(double quota) {
            this.quota = quota;
        }
        public String getQuotaCode() {
            return quotaCode;
        }
        public String getQuotaFlag() {
            return quotaFlag;
        }
        public void setQuotaText(String quotaText) {
            this.quotaText = quotaText;
        }
        public double getQuotaUsed() {
            return quotaUsed;
        }
        public double getRate() {
            return rate;
        }
        public void setRate(double rate) {
            this.rate = rate;
        }
        public double getRawPrice() {
            return rawPrice;
        }
        public String getReasonCode() {
            return reasonCode;
        }
        // The return screen's name for the line's reason code.
        public void setReasonId(String reasonId) {
            this.reasonCode = reasonId;
        }
        public void setRemainingLimit(double remainingLimit) {
            this.remainingLimit = remainingLimit;
        }
        public void setRemainingLimitStr(String remainingLimitStr) {
            this.remainingLimitStr = remainingLimitStr;
        }
        public double getRemainingQty() {
            return remainingQty;
        }
        public void setRemainingQty(double remainingQty) {
            this.remainingQty = remainingQty;
        }
        public double getRemainingTarget() {
            return suggestedOrder;
        }
        public double getRequestedQty() {
            return requestedQty;
        }
        public double getRequiredStock() {
            return requiredStock;
        }
        public double getReservedStockQty() {
            return reservedStockQty;
        }
        public double getRetailPrice() {
            return retailPrice;
        }
        public double getReturnQty() {
            return returnQty;
        }
        public void setReturnType(String returnType) {
            this.returnType = returnType;
        }
        // A return or damage line's price: its item price, set by its return type.
        public double getReturnsPrice() {
            return itemPrice;
        }
        public double getRoundedQty() {
            return roundedQty;
        }
        public void setRoundedUnitCost(String roundedUnitCost) {
            this.roundedUnitCost = roundedUnitCost;
        }
        public int getRowState() {
            return rowState;
        }
        public void setRowState(int rowState) {
            this.rowState = rowState;
        }
        public void setRowStatus(int rowStatus) {
            this.rowStatus = rowStatus;
        }
        public int getRowType() {
            return rowType;
        }
        public double getRsp() {
            return rsp;
        }
        public double getRspExact() {
            return rspExact;
        }
        public String getRspText() {
            return rspText;
        }
        public String getSalesGroup() {
            return salesGroup;
        }
        public double getSalesPrice() {
            return salesPrice;
        }
        public void setSalesPrice(double salesPrice) {
            this.salesPrice = salesPrice;
        }
        public double getSchemeValue() {
            return schemeValue;
        }
        public double getScratchAmount() {
            return scratchAmount;
        }
        public void setScratchAmount(double scratchAmount) {
            this.scratchAmount = scratchAmount;
        }
        public double getScratchCardAmount() {
            return scratchAmount;
        }
        public String getSecondDescription() {
            return secondaryDescription;
        }
        public void setSecondQty(double secondQty) {
            this.secondQty = secondQty;
        }
        public void setSecondQtyText(String secondQtyText) {
            this.secondQtyText = secondQtyText;
        }
        public String getSecondaryDesc() {
            return secondaryDescription;
        }
        public void setSecondaryDescription(String secondaryDescription) {
            this.secondaryDescription = secondaryDescription;
        }
        public void setSecondaryItemDescription(String secondaryItemDescription) {
            this.secondaryItemDescription = secondaryItemDescription;
        }
        public String getSecondaryKey() {
            return categoryCodeB;
        }
        public double getSecondaryPrice() {
            return price2;
        }
        public int getSecondaryTaxId() {
            return secondaryTaxId;
        }
        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }
        public boolean isSelected() {
            return selected;
        }
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
        public String getSelectedFlag() {
            return selectedFlag;
        }
        public String getSelectedUnit() {
            return selectedUnit;
        }
        public String getSelectedUnitName() {
            return selectedUnitName;
        }
        public void setSelectedUom(String selectedUom) {
            this.selectedUom = selectedUom;
        }
        public double getSellingPrice() {
            return sellingPrice;
        }
        public void setSellingPrice(double sellingPrice) {
            this.sellingPrice = sellingPrice;
        }
        public void setSellingPrice(String sellingPrice) {
            this.sellingPrice = AppUtils.convertStringToDouble(sellingPrice);
        }
        public String getSeqNoText() {
            return sequenceNumber;
        }
        public String getSequence() {
            return sequence;
        }
        public void setSequence(int sequence) { this.sequence = String.valueOf(sequence); }
        public String getSequenceNo() {
            return sequenceNo;
        }
        public void setSequenceNo(String sequenceNo) {
            this.sequenceNo = sequenceNo;
        }
        public void setSequenceNo(int sequenceNo) {
            this.sequenceNo = String.valueOf(sequenceNo);
        }
        public String getSequenceNumber() {
            return sequenceNumber;
        }
        public void setSequenceNumber(String sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
        }
        public String getSharedGroup() {
            return sharedGroup;
        }
        public double getSharedLimit() {
            return sharedLimit;
        }
        public void setShelfAmount(double shelfAmount) {
            this.shelfAmount = shelfAmount;
        }
        public String getShelfCodes() {
            return shelfCodes;
        }
        public int getShelfFlag() {
            return shelfFlag;
        }
        public void setShelfLife(String shelfLife) {
            this.shelfLife = shelfLife;
        }
        public String getShelfLocation() {
            return shelfLocation;
        }
        public double getShelfOrderQty() {
            return shelfOrderQty;
        }
        public void setShelfOrderQty(double shelfOrderQty) {
            this.shelfOrderQty = shelfOrderQty;
        }
        public double getShelfQty() {
            return shelfQty;
        }
        public void setShelfQty(double shelfQty) {
            this.shelfQty = shelfQty;
        }
        public String getShelfQtyStr() {
            return shelfQtyStr;
        }
        public void setShelfQtyStr(String shelfQtyStr) {
            this.shelfQtyStr = shelfQtyStr;
        }
        public String getShelfQtyText() {
            return shelfText;
        }
        public void setShelfQtyText(String shelfQtyText) {
            this.shelfText = shelfQtyText;
        }
        public double getShelfStock() {
            return shelfStock;
        }
        public void setShelfStock(double shelfStock) {
            this.shelfStock = shelfStock;
        }
        public double getShelfStockCase() {
            return shelfStockCase;
        }
        public void setShelfStockCase(double shelfStockCase) {
            this.shelfStockCase = shelfStockCase;
            this.shelfQty = shelfStockCase;
            this.shelfStock = shelfStockCase;
        }
        public String getShelfStockText() {
            return shelfStockText;
        }
        public void setShelfStockText(String shelfStockText) {
            this.shelfStockText = shelfStockText;
        }
        public void setShelfStockUnits(int shelfStockUnits) {
            this.shelfStockUnits = shelfStockUnits;
        }
        public String getShelfText() {
            return shelfText;
        }
        public void setShelfText(String shelfText) {
            this.shelfText = shelfText;
        }
        public String getShelfUnitCodes() {
            return shelfUnitCodes;
        }
        public String getShortDescription() {
            return shortDescription;
        }
        public void setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
        }
        public String getSoText() {
            return soText;
        }
        public void setSoText(String soText) {
            this.soText = soText;
        }
        public double getSoldQty() {
            return soldQty;
        }
        public boolean isSoqEnabled() {
            return soqEnabled;
        }
        public int getSoqQty() {
            return soqQty;
        }
        public void setSortIndex(String sortIndex) {
            this.sortIndex = sortIndex;
        }
        public String getSortKey() {
            return sortKey;
        }
        public String getSourceCode() {
            return sourceCode;
        }
        public double getSpecialDiscount() {
            return specialDiscount;
        }
        public double getSplitQty() {
            return splitQty;
        }
        public int getStatus() {
            return status;
        }
        public void setStatus(int status) {
            this.status = status;
        }
        public double getStatusFlag() {
            return statusFlag;
        }
        public void setStatusFlag(double statusFlag) {
            this.statusFlag = statusFlag;
            this.availability = (int) statusFlag;
        }
        public int getStockAlertFlag() {
            return stockAlertFlag;
        }
        public void setStockAvailability(int stockAvailability) {
            this.stockAvailability = stockAvailability;
        }
        public int getStockEntryFlag() {
            return stockEntryFlag;
        }
        public int getStockFlag() {
            return stockFlag;
        }
        public int getStockMode() {
            return stockMode;
        }
        public double getStockOrderQty() {
            return stockOrderQty;
        }
        public double getStockQty() {
            return stockQty;
        }
        public void setStockQty(double stockQty) {
            this.stockQty = stockQty;
        }
        public String getStockQtyText() {
            return stockQtyText;
        }
        public void setStockQtyText(String stockQtyText) {
            this.stockQtyText = stockQtyText;
        }
        public double getStockQuantity() {
            return stockQuantity;
        }
        public void setStockQuantity(double stockQuantity) {
            this.stockQuantity = stockQuantity;
        }
        public int getStockStatus() {
            return stockStatus;
        }
        public void setStockStatus(int stockStatus) {
            this.stockStatus = stockStatus;
        }
        public int getStockTake() {
            return lineType;
        }
        public void setStockTake(int stockTake) {
            this.lineType = stockTake;
        }
        public int getStockTakeFlag() {
            return stockTakeFlag;
        }
        public void setStockTakeFlag(int stockTakeFlag) {
            this.stockTakeFlag = stockTakeFlag;
        }
        public int getStockTakeStatus() {
            return (int) statusFlag;
        }
        public void setStockTakeStatus(int stockTakeStatus) {
            this.stockStatus = stockTakeStatus;
        }
        public void setStoreAmount(double storeAmount) {
            this.storeAmount = storeAmount;
        }
        public String getStoreCodes() {
            return storeCodes;
        }
        public String getStoreLocation() {
            return storeLocation;
        }
        public double getStoreOrderQty() {
            return storeOrderQty;
        }
        public void setStoreOrderQty(double storeOrderQty) {
            this.storeOrderQty = storeOrderQty;
        }
        public double getStoreQty() {
            return storeQty;
        }
        public void setStoreQty(double storeQty) {
            this.storeQty = storeQty;
        }
        public String getStoreQtyStr() {
            return storeQtyStr;
        }
        public void setStoreQtyStr(String storeQtyStr) {
            this.storeQtyStr = storeQtyStr;
        }
        public String getStoreQtyText() {
            return storeText;
        }
        public void setStoreQtyText(String storeQtyText) {
            this.storeText = storeQtyText;
        }
        public double getStoreStock() {
            return storeStock;
        }
        public void setStoreStock(double storeStock) {
            this.storeStock = storeStock;
        }
        public void setStoreStockCase(double storeStockCase) {
            this.storeQty = storeStockCase;
            this.storeStock = storeStockCase;
        }
        public String getStoreStockText() {
            return storeStockText;
        }
        public void setStoreStockText(String storeStockText) {
            this.storeStockText = storeStockText;
        }
        public void setStoreStockUnits(int storeStockUnits) {
            this.storeStockUnits = storeStockUnits;
        }
        public String getStoreText() {
            return storeText;
        }
        public void setStoreText(String storeText) {
            this.storeText = storeText;
        }
        public String getStoreUnitCodes() {
            return storeUnitCodes;
        }
        public String getSubGroupCode() {
            return subGroupCode;
        }
        public String getSubGroupKey() {
            return subGroupKey;
        }
        public double getSuggestedOrder() {
            return suggestedOrder;
        }
        public void setSuggestedOrder(double suggestedOrder) {
            this.suggestedOrder = suggestedOrder;
        }
        public void setSuggestedOrder(String suggestedOrder) {
            this.suggestedOrder = AppUtils.convertStringToDouble(suggestedOrder);
        }
        public double getSuggestedOrderBase() {
            return suggestedOrder;
        }
        public String getSuggestedOrderText() {
            return suggestedOrderText;
        }
        public void setSuggestedOrderText(String suggestedOrderText) {
            this.suggestedOrderText = suggestedOrderText;
        }
        public double getSuggestedQty() {
            return suggestedOrder;
        }
        public int getSwipeAction() {
            return swipeAction;
        }
        public double getTargetQty() {
            return suggestedOrder;
        }
        public double getTaxAmount() {
            return taxAmount;
        }
        public void setTaxAmount(double taxAmount) {
            this.taxAmount = taxAmount;
        }
        public void setTaxAmount1(double taxAmount1) {
            this.taxAmount1 = taxAmount1;
        }
        public int getTaxCategory() {
            return taxCategory;
        }
        public String getTaxCode() {
            return taxCode;
        }
        public void setTaxCode(String taxCode) {
            this.taxCode = taxCode;
        }
        public int getTaxFlag() {
            return taxFlag;
        }
        public int getTaxId() {
            return taxId;
        }
        public void setTaxId(int taxId) {
            this.taxId = taxId;
        }
        public void setTaxId1(int taxId1) {
            this.taxId1 = taxId1;
        }
        public double getTaxPercent() {
            return taxPercent;
        }
        public double getTaxPercentage() {
            return taxPercentage;
        }
        public void setTaxPercentage(double taxPercentage) {
            this.taxPercentage = taxPercentage;
        }
        public double getTaxRate() {
            return taxRate;
        }
        public void setTaxRate(double taxRate) {
            this.taxRate = taxRate;
        }
        public void setTaxText(String taxText) {
            this.taxText = taxText;
        }
        public double getTaxUnit() {
            return taxUnit;
        }
        public void setTaxValue(double taxValue) {
            this.taxValue = taxValue;
        }
        public void setTaxableAmount(double taxableAmount) {
            this.netTotal = taxableAmount;
        }
        public void setTaxedAmount(double taxedAmount) {
            this.taxedAmount = taxedAmount;
        }
        public double getTertiaryPrice() {
            return price3;
        }
        public double getThirdBaseAmount() {
            return thirdBaseAmount;
        }
        public void setTotal(double total) {
            this.total = total;
        }
        public double getTotalAmount() {
            return totalAmount;
        }
        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }
        public void setTotalDisplay(String totalDisplay) {
            this.totalDisplay = totalDisplay;
        }
        public double getTotalOrderQty() {
            return totalOrderQty;
        }
        public void setTotalOrderQty(double totalOrderQty) {
            this.totalOrderQty = totalOrderQty;
        }
        public void setTotalPromotion(double totalPromotion) {
            this.totalPromotion = totalPromotion;
        }
        public double getTotalQty() {
            return totalQty;
        }
        public void setTotalQty(double totalQty) {
            this.totalQty = totalQty;
        }
        public String getTotalQtyText() {
            return totalQtyText;
        }
        public void setTotalQtyText(String totalQtyText) {
            this.totalQtyText = totalQtyText;
        }
        public double getTotalQuantity() {
            return totalQuantity;
        }
        public double getTotalStock() {
            return shelfStock + backStock + storeStock + endCapStock;
        }
        public void setTotalStock(double totalStock) {
            this.totalStock = totalStock;
        }
        public void setTotalStockText(String totalStockText) {
            this.totalStockText = totalStockText;
        }
        public double getTotalTax() {
            return totalTax;
        }
        public void setTotalTax(double totalTax) {
            this.totalTax = totalTax;
        }
        public String getTotalText() {
            return totalText;
        }
        public void setTotalText(String totalText) {
            this.totalText = totalText;
        }
        public double getTotalValue() {
            return totalValue;
        }
        public void setTotalValue(double totalValue) {
            this.totalValue = totalValue;
        }
        public void setTotalValue(String totalValue) {
            this.totalValue = AppUtils.convertStringToDouble(totalValue);
        }
        public String getTransactionType() {
            return transactionType;
        }
        public void setTransactionType(String transactionType) {
            this.transactionType = transactionType;
        }
        public double getTransitStockQty() {
            return transitStockQty;
        }
        public void setTransmitIndicator(int transmitIndicator) {
            this.transmitIndicator = transmitIndicator;
        }
        public double getTrend() {
            return trend;
        }
        public double getTrendIndicator() {
            return trendIndicator;
        }
        public double getUnfulfilledQty() {
            return unfulfilledQty;
        }
        public double getUnitCharge() {
            return unitCharge;
        }
        public String getUnitCode() {
            return unitCode;
        }
        public void setUnitCode(String unitCode) {
            this.unitCode = unitCode;
        }
        public String getUnitCodes() {
            return unitCodes;
        }
        public void setUnitCodes(String unitCodes) {
            this.unitCodes = unitCodes;
        }
        public double getUnitCost() {
            return unitCost;
        }
        public void setUnitCost(double unitCost) {
            this.unitCost = unitCost;
        }
        public String getUnitDescription() {
            return unitDescription;
        }
        public void setUnitDescription(String unitDescription) {
            this.unitDescription = unitDescription;
        }
        public double getUnitDiscount() {
            return unitDiscount;
        }
        public String getUnitDivisor() {
            return unitDivisor;
        }
        public double getUnitExciseTax() {
            return unitExciseTax;
        }
        public double getUnitFactor() {
            return unitFactor;
        }
        public void setUnitIndex(int unitIndex) {
            this.unitIndex = unitIndex;
        }
        public String getUnitName() {
            return unitName;
        }
        public void setUnitName(String unitName) {
            this.unitName = unitName;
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
            return price;
        }
        public void setUnitPrice(double unitPrice) {
            this.price = unitPrice;
        }
        public double getUnitPriceInclTax() {
            return unitPriceInclTax;
        }
        public String getUnitPriceText() {
            return unitPriceText;
        }
        public void setUnitPriceText(String unitPriceText) {
            this.unitPriceText = unitPriceText;
        }
        public void setUnitQty(double unitQty) {
            this.unitQty = unitQty;
        }
        public double getUnitQuantity() {
            return unitQuantity;
        }
        public String getUnitSplitCodes() {
            return unitSplitCodes;
        }
        public double getUnitTax() {
            return unitTax;
        }
        public double getUnitTaxAmount() {
            return unitTaxAmount;
        }
        public String getUnitText() {
            return unitText;
        }
        public void setUnitValues(String unitValues) {
            this.unitValues = unitValues;
        }
        public double getUnitVat() {
            return unitVat;
        }
        public double getUnitVolume() {
            return unitVolume;
        }
        public ArrayList<OrderLines.UnitOption> getUnits() {
            return unitOptions;
        }
        public String getUnitsOfMeasure() {
            return unitsOfMeasure;
        }
        public void setUnitsOfMeasure(String unitsOfMeasure) {
            this.unitsOfMeasure = unitsOfMeasure;
        }
        public double getUnservicedQty() {
            return unservicedQty;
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
        public String getUomFactors() {
            return uomFactors;
        }
        public int getUomId() {
            return uomId;
        }
        public String getUomLabel() {
            return uomLabel;
        }
        public ArrayList<OrderLines.UnitOption> getUomList() {
            return unitOptions;
        }
        public void setUomList(ArrayList<OrderLines.UnitOption> uomList) {
            this.unitOptions = uomList;
        }
        public double getUomPrice() {
            return uomPrice;
        }
        public void setUomPrice(double uomPrice) {
            this.uomPrice = uomPrice;
        }
        public String getUomText() {
            return displayQuantity;
        }
        public String getUseAlternativeUom() {
            return useAlternativeUom;
        }
        public void setUseAlternativeUom(String useAlternativeUom) {
            this.useAlternativeUom = useAlternativeUom;
        }
        public double getValue() {
            return value;
        }
        public void setValue(double value) {
            this.value = value;
        }
        public double getValueInclTax() {
            return valueInclTax;
        }
        public void setValueInclTax(double valueInclTax) {
            this.valueInclTax = valueInclTax;
        }
        public double getVanStockQty() {
            return vanStockQty;
        }
        public void setVanStockQty(double vanStockQty) { this.vanStockQty = vanStockQty; }
        public double getVatAmount() {
            return vatAmount;
        }
        public String getVatCode() {
            return vatCode;
        }
        public double getVatPerUnit() {
            return vatPerUnit;
        }
        public double getVatPercent() {
            return vatPercent;
        }
        public double getVolume() {
            return volume;
        }
        public void setVolume(double volume) {
            this.volume = volume;
        }
        public float getVolumeFactor() {
            return volumeFactor;
        }
        public int getWarehouseStock() {
            return warehouseStock;
        }
        public String getWeek1() {
            return week1;
        }
        public String getWeek11() {
            return week11;
        }
        public void setWeek1Cases(String week1Cases) {
            this.week1Cases = week1Cases;
        }
        public double getWeek1Qty() {
            return week1Qty;
        }
        public double getWeek1Sales() {
            return week1Sales;
        }
        public void setWeek1Units(String week1Units) {
            this.week1Units = week1Units;
        }
        public String getWeek2() {
            return week2;
        }
        public String getWeek22() {
            return week22;
        }
        public void setWeek2Cases(String week2Cases) {
            this.week2Cases = week2Cases;
        }
        public double getWeek2Qty() {
            return week2Qty;
        }
        public double getWeek2Sales() {
            return week2Sales;
        }
        public void setWeek2Units(String week2Units) {
            this.week2Units = week2Units;
        }
        public String getWeek3() {
            return week3;
        }
        public String getWeek33() {
            return week33;
        }
        public void setWeek3Cases(String week3Cases) {
            this.week3Cases = week3Cases;
        }
        public double getWeek3Qty() {
            return week3Qty;
        }
        public double getWeek3Sales() {
            return week3Sales;
        }
        public void setWeek3Units(String week3Units) {
            this.week3Units = week3Units;
        }
        public String getWeek4() {
            return week4;
        }
        public String getWeek44() {
            return week44;
        }
        public void setWeek4Cases(String week4Cases) {
            this.week4Cases = week4Cases;
        }
        public double getWeek4Qty() {
            return week4Qty;
        }
        public double getWeek4Sales() {
            return week4Sales;
        }
        public void setWeek4Units(String week4Units) {
            this.week4Units = week4Units;
        }
        public String getWeek5() {
            return week5;
        }
        public String getWeek55() {
            return week55;
        }
        public void setWeek5Cases(String week5Cases) {
            this.week5Cases = week5Cases;
        }
        public double getWeek5Qty() {
            return week5Qty;
        }
        public double getWeek5Sales() {
            return week5Sales;
        }
        public void setWeek5Units(String week5Units) {
            this.week5Units = week5Units;
        }
        public String getWeek6() {
            return week6;
        }
        public String getWeek66() {
            return week66;
        }
        public void setWeek6Cases(String week6Cases) {
            this.week6Cases = week6Cases;
        }
        public double getWeek6Qty() {
            return week6Qty;
        }
        public double getWeek6Sales() {
            return week6Sales;
        }
        public void setWeek6Units(String week6Units) {
            this.week6Units = week6Units;
        }
        public String getWeek7() {
            return week7;
        }
        public String getWeek77() {
            return week77;
        }
        public void setWeek7Cases(String week7Cases) {
            this.week7Cases = week7Cases;
        }
        public double getWeek7Qty() {
            return week7Qty;
        }
        public double getWeek7Sales() {
            return week7Sales;
        }
        public void setWeek7Units(String week7Units) {
            this.week7Units = week7Units;
        }
        public String getWeek8() {
            return week8;
        }
        public String getWeek88() {
            return week88;
        }
        public void setWeek8Cases(String week8Cases) {
            this.week8Cases = week8Cases;
        }
        public double getWeek8Qty() {
            return week8Qty;
        }
        public double getWeek8Sales() {
            return week8Sales;
        }
        public void setWeek8Units(String week8Units) {
            this.week8Units = week8Units;
        }
        public void setWeekSales(double weekSales) {
            this.weekSales = weekSales;
        }
        public double getWeight() {
            return weight;
        }
        public void setWeight(double weight) {
            this.weight = weight;
        }
        public String getWeightBasedFlag() {
            return weightBasedFlag;
        }
        public String getWeightFlag() {
            return weightFlag;
        }
        public void setWidth(String width) {
            this.width = width;
        }
        public void setYearSales(double yearSales) {
            this.yearSales = yearSales;
        }
        public void setZaldaLixFlag(boolean zaldaLixFlag) {
            this.zaldaLixFlag = zaldaLixFlag;
        }
        public void setZone(String zone) {
            this.zone = zone;
        }
        // The region and route of the line's sales hierarchy, beside its area, zone and branch.
        private String region = "";
        private String route = "";
        public void setRegion(String region) {
            this.region = region;
        }
        public void setRoute(String route) {
            this.route = route;
        }
        // The price without tax: the gross unit price less its unit tax (a zero price stays zero),
        // and the line amount at that gross price for the line's quantity.
        public void resolvePricing() {
            price = grossUnitPrice > 0 ? grossUnitPrice - unitTax : grossUnitPrice;
            netTotal = grossUnitPrice * quantity;
        }

        // The discount per unit (taken from the line's discount amount when none is set) and the
        // line amount after that discount.
        public void resolveDiscount() {
            if (unitDiscount == 0 && quantity != 0) {
                unitDiscount = discountAmount / quantity;
            }
            netTotal = netTotal - unitDiscount * quantity;
        }

        // The line belongs to a group of items that share one order limit.
        public boolean hasSharedLimit() {
            return sharedGroup != null && sharedGroup.length() > 0;
        }

    }

    // One unit of measure of an item (code, names, conversion to the base unit).
    public class UnitOption {
        private int baseUnitQuantity;
        private String conversionBase = "";
        private String conversionDenominator = "";
        private String conversionDivisor = "";
        private String conversionRatio = "";
        private double denominator;
        private String divisor = "";
        private String englishUnitsOfMeasure = "";
        private String isBUOM = "";
        private String itemNumber = "";
        private String mobileVisible = "";
        private double numerator;
        private String optionType = "";
        private double unitCost;
        private String unitDivisor = "";
        private double unitRate;
        private double unitValue;
        private String unitsOfMeasure = "";
        private String uomLevel = "";

        public String getAltName() {
            return englishUnitsOfMeasure;
        }
        public String getAltUnitName() {
            return englishUnitsOfMeasure;
        }
        public double getBaseFactor() {
            return denominator;
        }
        public String getBaseFlag() {
            return isBUOM;
        }
        public double getBaseQty() {
            return denominator;
        }
        public void setBaseQtyFactor(int baseQtyFactor) {
            this.denominator = baseQtyFactor;
        }
        public int getBaseUnitQuantity() {
            return baseUnitQuantity;
        }
        public void setBaseUomFlag(String baseUomFlag) {
            this.isBUOM = baseUomFlag;
        }
        public String getBuomFlag() {
            return isBUOM;
        }
        public String getCode() {
            return unitsOfMeasure;
        }
        public double getConversionFactor() {
            return numerator;
        }
        public void setConversionFactor(double conversionFactor) {
            this.numerator = conversionFactor;
        }
        public double getConversionQty() {
            return numerator;
        }
        public String getConvertFlag() {
            return isBUOM;
        }
        public double getConvertedQty() {
            return numerator;
        }
        public double getDenominator() {
            return denominator;
        }
        public void setDenominator(double denominator) {
            this.denominator = denominator;
        }
        public String getDisplayName() {
            return unitsOfMeasure;
        }
        public void setDisplayName(String displayName) {
            this.unitsOfMeasure = displayName;
        }
        public String getEnglishName() {
            return englishUnitsOfMeasure;
        }
        public void setEnglishUnitsOfMeasure(String englishUnitsOfMeasure) {
            this.englishUnitsOfMeasure = englishUnitsOfMeasure;
        }
        public double getFactor() {
            return denominator;
        }
        public String getIsBUOM() {
            return isBUOM;
        }
        public void setIsBUOM(String isBUOM) {
            this.isBUOM = isBUOM;
        }
        public void setIsBuom(String isBuom) {
            this.isBUOM = isBuom;
        }
        public String getItemNumber() {
            return itemNumber;
        }
        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }
        public String getLocalName() {
            return unitsOfMeasure;
        }
        public String getLocalUnitName() {
            return unitsOfMeasure;
        }
        public void setMobileVisible(String mobileVisible) {
            this.mobileVisible = mobileVisible;
        }
        public String getName() {
            return unitsOfMeasure;
        }
        public double getNumerator() {
            return numerator;
        }
        public void setNumerator(double numerator) {
            this.numerator = numerator;
        }
        public String getOptionType() {
            return optionType;
        }
        public double getPrice() {
            return numerator;
        }
        public double getQty() {
            return numerator;
        }
        public String getUnitAlias() {
            return englishUnitsOfMeasure;
        }
        public String getUnitAltName() {
            return englishUnitsOfMeasure;
        }
        public String getUnitCode() {
            return unitsOfMeasure;
        }
        public void setUnitCost(double unitCost) {
            this.unitCost = unitCost;
        }
        public String getUnitDescription() {
            return unitsOfMeasure;
        }
        public String getUnitDivisor() {
            return unitDivisor;
        }
        public double getUnitFactor() {
            return numerator;
        }
        public String getUnitLevel() {
            return uomLevel;
        }
        public String getUnitName() {
            return unitsOfMeasure;
        }
        public void setUnitName(String unitName) {
            this.unitsOfMeasure = unitName;
        }
        public String getUnitNameAlt() {
            return englishUnitsOfMeasure;
        }
        public double getUnitQty() {
            return numerator;
        }
        public double getUnitRate() {
            return unitRate;
        }
        public void setUnitsOfMeasure(String unitsOfMeasure) {
            this.unitsOfMeasure = unitsOfMeasure;
        }
        public String getUomCode() {
            return unitsOfMeasure;
        }
        public void setUomCode(String uomCode) {
            this.unitsOfMeasure = uomCode;
        }
        public String getUomDescription() {
            return unitsOfMeasure;
        }
        public void setUomLevel(String uomLevel) {
            this.uomLevel = uomLevel;
        }
        public String getUomName() {
            return unitsOfMeasure;
        }
    }

    // A cap quota on an item or cap group: the limit and how much of it is used (an entry of the cap group itself).
    public class CapQuota extends CapQuotaEntry {
        private double availableQuota;
        private double balance;
        private double capQuota;
        private String capQuotaId = "";
        private String consumed = "";
        private String itemCode = "";
        private int itemNumber;
        private int limit;
        private String normId = "";
        private double quotaUsed;
        private double realTimeQty;

        public void setAvailableQuota(double availableQuota) {
            this.availableQuota = availableQuota;
        }
        public void setBalance(double balance) {
            this.balance = balance;
        }
        public String getCapGroup() {
            return capQuotaId;
        }
        public double getCapQuota() {
            return capQuota;
        }
        public void setCapQuota(double capQuota) {
            this.capQuota = capQuota;
        }
        public String getCapQuotaId() {
            return capQuotaId;
        }
        public void setCapQuotaId(String capQuotaId) {
            this.capQuotaId = capQuotaId;
        }
        public String getConsumed() {
            return String.valueOf(quotaUsed);
        }
        public String getItemCode() {
            return itemCode;
        }
        public int getItemKey() {
            return itemNumber;
        }
        public int getItemNumber() {
            return itemNumber;
        }
        public void setItemNumber(int itemNumber) {
            this.itemNumber = itemNumber;
        }
        public int getLimit() {
            return (int) capQuota;
        }
        public String getNormId() {
            return normId;
        }
        public double getOrderQty() {
            return realTimeQty;
        }
        public void setOrderQty(double orderQty) {
            this.realTimeQty = orderQty;
        }
        public double getQuantity() {
            return realTimeQty;
        }
        public void setQuantity(double quantity) {
            this.realTimeQty = quantity;
        }
        public String getQuotaId() {
            return capQuotaId;
        }
        public void setQuotaId(String quotaId) {
            this.capQuotaId = quotaId;
        }
        public double getQuotaUsed() {
            return quotaUsed;
        }
        public void setQuotaUsed(double quotaUsed) {
            this.quotaUsed = quotaUsed;
        }
        public double getRealTimeQty() {
            return realTimeQty;
        }
        public void setRealTimeQty(double realTimeQty) {
            this.realTimeQty = realTimeQty;
        }
        public String getGroupKey() {
            return capQuotaId;
        }

        public int getLineNumber() {
            return itemNumber;
        }

        public double getQty() {
            return realTimeQty;
        }

        public void setQty(double qty) {
            this.realTimeQty = qty;
        }

    }

    // How the cap checks of the order screen see a cap quota: its group (the cap quota id), the
    // line (item number) and the quantity of the current order.
    public abstract class CapQuotaEntry {
        public abstract String getGroupKey();

        public abstract int getLineNumber();

        public abstract String getItemCode();

        public abstract double getQty();

        public abstract void setQty(double qty);
    }

    // One row of the daily sales report.
    public class DailySalesRow {
        private String customerName = "";
        private int documentNumber;
        private String documentPrefix = "";
        private String focType = "";
        private String itemDescription = "";
        private double itemPrice;
        private double itemQuantity;
        private double itemTotalPromotion;
        private double netAmount;
        private int transactionType;
        private String unitsOfMeasure = "";

        public String getCancelFlag() {
            return focType;
        }
        public String getCancelledFlag() {
            return focType;
        }
        public String getCustomerName() {
            return customerName;
        }
        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }
        public double getDiscount() {
            return itemTotalPromotion;
        }
        public int getDocumentNumber() {
            return documentNumber;
        }
        public void setDocumentNumber(int documentNumber) {
            this.documentNumber = documentNumber;
        }
        public String getDocumentPrefix() {
            return documentPrefix;
        }
        public void setDocumentPrefix(String documentPrefix) {
            this.documentPrefix = documentPrefix;
        }
        public void setFocType(String focType) {
            this.focType = focType;
        }
        public int getInvoiceId() {
            return documentNumber;
        }
        public String getInvoicePrefix() {
            return documentPrefix;
        }
        public String getItemDescription() {
            return itemDescription;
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
        public double getNetAmount() {
            return netAmount;
        }
        public void setNetAmount(double netAmount) {
            this.netAmount = netAmount;
        }
        public int getQuantity() {
            return (int) itemQuantity;
        }
        public double getRate() {
            return itemPrice;
        }
        public int getTransactionType() {
            return transactionType;
        }
        public void setTransactionType(int transactionType) {
            this.transactionType = transactionType;
        }
        public void setUnitsOfMeasure(String unitsOfMeasure) {
            this.unitsOfMeasure = unitsOfMeasure;
        }
        public String getUom() {
            return unitsOfMeasure;
        }
    }

    // The invoice (or payment) to void and its identifiers.
    public class InvoiceVoidRequest {
        private double balanceDueAmount;
        private int divisionId;
        private int documentNumber;
        private String documentPrefix = "";
        private int loyaltyPoints;
        private int paymentType;
        private String transactionDateTime = "";
        private int transactionKey;
        private int transactionType;

        public double getAmount() {
            return balanceDueAmount;
        }
        public void setBalanceDueAmount(double balanceDueAmount) {
            this.balanceDueAmount = balanceDueAmount;
        }
        public void setDivisionId(int divisionId) {
            this.divisionId = divisionId;
        }
        public void setDocumentNumber(int documentNumber) {
            this.documentNumber = documentNumber;
        }
        public void setDocumentPrefix(String documentPrefix) {
            this.documentPrefix = documentPrefix;
        }
        public int getInvoiceId() {
            return transactionKey;
        }
        public int getInvoiceNumber() {
            return documentNumber;
        }
        public String getInvoicePrefix() {
            return documentPrefix;
        }
        public int getLoyaltyPoints() {
            return loyaltyPoints;
        }
        public void setLoyaltyPoints(int loyaltyPoints) {
            this.loyaltyPoints = loyaltyPoints;
        }
        public int getPaymentType() {
            return paymentType;
        }
        public void setPaymentType(int paymentType) {
            this.paymentType = paymentType;
        }
        public int getRouteNumber() {
            return divisionId;
        }
        public void setTransactionDateTime(String transactionDateTime) {
            this.transactionDateTime = transactionDateTime;
        }
        public int getTransactionId() {
            return transactionKey;
        }
        public void setTransactionKey(int transactionKey) {
            this.transactionKey = transactionKey;
        }
        public void setTransactionType(int transactionType) {
            this.transactionType = transactionType;
        }
    }

}
