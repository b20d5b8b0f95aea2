package app.model;

import com.evdenor.xnapppresales.forms.CustomerSelectionBase;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer (outlet) as the customer lists, profile and maps show it.
 */
public class CustomerDetails implements Serializable {
    private int achievementStatus;
    private ArrayList<CustomerSelectionBase.AchievementInfo> achievements = new ArrayList<>();
    private String address1 = "";
    private String address2 = "";
    private String address3 = "";
    private String address4 = "";
    private double amount;
    private String applyConditionalDiscount = "";
    private String areaType = "";
    private String areaTypeDescription = "";
    private String assetOwnershipStatus = "";
    private double averageSales;
    private double balance;
    private double balanceAmount;
    private String billToCustomer = "";
    private int businessType;
    private String category1Code = "";
    private String category2Code = "";
    private String category3Code = "";
    private String category5Code = "";
    private String categoryCode = "";
    private String categoryCode1 = "";
    private String categoryCode2 = "";
    private String categoryCode3 = "";
    private String categoryCode3Text = "";
    private String categoryCode4 = "";
    private int categoryCode4Id;
    private String categoryCode5 = "";
    private String categoryCode6 = "";
    private String categoryCode7 = "";
    private String categoryCode8 = "";
    private String categoryCode9 = "";
    private String categoryCodeB = "";
    private String categoryCodeC = "";
    private String categoryCodeText = "";
    private String categoryDescription1 = "";
    private String categoryDescription2 = "";
    private int categoryId1;
    private int categoryId2;
    private int categoryId3;
    private int categoryId4;
    private int categoryId5;
    private int categoryId6;
    private int categoryId7;
    private int categoryId8;
    private int categoryId9;
    private String categoryLevel1Code = "";
    private String categoryLevel2Code = "";
    private String channel = "";
    private float checked;
    private float checkedFlag;
    private String childHierarchyCode = "";
    private String citadel = "";
    private String city = "";
    private String classification = "";
    private String colorCode = "";
    private int competitorId1;
    private int competitorId2;
    private int competitorId3;
    private int competitorId4;
    private int competitorId5;
    private String contactName = "";
    private String contactNumber = "";
    private String contactPerson = "";
    private double creditBalance;
    private String creditDays = "";
    private String creditLimit = "";
    private int cstId;
    private String customerAddress = "";
    private String customerCode = "";
    private int customerId;
    private String customerKey = "";
    private String customerName = "";
    private String customerNameAlt = "";
    private int customerStatus;
    private int customerType;
    private String dateOfBirth = "";
    private String defaultFlag = "";
    private String defaultValue = "";
    private int deliveredCount;
    private double discount;
    private int displayColor;
    private String displayIndicator = "";
    private String displayIndicatorText = "";
    private String displayName = "";
    private double distance;
    private String districtDescription = "";
    private String districtId = "";
    private String eanNumber = "";
    private String email = "";
    private String fax = "";
    private String frequency = "";
    private String genericCategoryCode = "";
    private int geocodeStatus;
    private String hierarchyCode = "";
    private String hierarchyKey = "";
    private String hierarchyLevel1Code = "";
    private String hierarchyLevel2Code = "";
    private String hierarchyLevel3Code = "";
    private String hierarchyLevel4Code = "";
    private String hierarchyLevel5Code = "";
    private String hierarchyLevel6Code = "";
    private String hierarchyLevel7Code = "";
    private String hierarchyLevel8Code = "";
    private String hierarchyLevel9Code = "";
    private String idNumber = "";
    private boolean indirect;
    private String inviteCode = "";
    private String invoiceDate = "";
    private float isChecked;
    private double lastInvoiceAmount;
    private String lastInvoiceDate = "";
    private String lastInvoiceDateText = "";
    private double lastReceiptAmount;
    private String lastReceiptDate = "";
    private String lastVisitDate = "";
    private String latitude = "";
    private String longitude = "";
    private String loyaltyCode = "";
    private int markerType;
    private double mtdSales;
    private String noOfTills = "";
    private String notes = "";
    private String olTypeCode = "";
    private String oldestDate = "";
    private double orderValue;
    private String outletSubType = "";
    private String outletSubTypeCode = "";
    private int outletType;
    private double outstandingBills;
    private double outstandingValue;
    private double outstandingValue2;
    private String ownerId = "";
    private String parentHierarchy = "";
    private String perfectStatus = "";
    private int perfectStoreEnrollEligible;
    private int perfectStoreEnrollStatus;
    private String phone = "";
    private int pointsAccumulated;
    private String pointsExpiryDate = "";
    private int preSoldOrder;
    private String priceLevel = "";
    private String primaryCode = "";
    private String primaryDescription = "";
    private int productSectorCode1;
    private int productSectorCode2;
    private int productSectorCode3;
    private String recentBusiness = "";
    private boolean retailerCustomer;
    private int routeId;
    private String salesTargets = "";
    private int scanAllCabinetFlag;
    private int scanWaiveFlag;
    private String schemeCode = "";
    private float score;
    private String secondaryCode = "";
    private String secondaryDescription = "";
    private int sequenceNumber;
    private int serviceStatus;
    private int spwEnrollEligible;
    private int spwEnrollStatus;
    private String state = "";
    private int status;
    private String storeStatus = "";
    private String subCategoryCode = "";
    private int textColor;
    private String tinNumber = "";
    private int type;
    private String visitFrequency = "";
    private String zip = "";

    public void setAchievementStatus(int achievementStatus) {
        this.achievementStatus = achievementStatus;
    }
    public ArrayList<CustomerSelectionBase.AchievementInfo> getAchievements() {
        return achievements;
    }
    public void setAchievements(ArrayList<CustomerSelectionBase.AchievementInfo> achievements) {
        this.achievements = achievements;
    }
    public String getAddress1() {
        return address1;
    }
    public void setAddress1(String address1) {
        this.address1 = address1;
    }
    public String getAddress2() {
        return address2;
    }
    public void setAddress2(String address2) {
        this.address2 = address2;
    }
    public String getAddress3() {
        return address3;
    }
    public void setAddress3(String address3) {
        this.address3 = address3;
    }
    public String getAddress4() {
        return address4;
    }
    public void setAddress4(String address4) {
        this.address4 = address4;
    }
    public void setAltCustomerName(String altCustomerName) {
        this.customerNameAlt = altCustomerName;
    }
    public String getAlternateName() {
        return customerName;
    }
    public void setAmount(double amount) {
        this.amount = amount;
    }
    public String getApplyConditionalDiscount() {
        return applyConditionalDiscount;
    }
    public void setApplyConditionalDiscount(String applyConditionalDiscount) {
        this.applyConditionalDiscount = applyConditionalDiscount;
    }
    public String getAreaType() {
        return areaType;
    }
    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }
    public void setAreaTypeDescription(String areaTypeDescription) {
        this.areaTypeDescription = areaTypeDescription;
    }
    public void setAssetOwnershipStatus(String assetOwnershipStatus) {
        this.assetOwnershipStatus = assetOwnershipStatus;
    }
    public double getAverageSales() {
        return averageSales;
    }
    public void setAverageSales(double averageSales) {
        this.averageSales = averageSales;
    }
    public double getAvgSales() {
        return averageSales;
    }
    public String getAvgSalesText() {
        return String.valueOf(averageSales);
    }
    public double getBalance() {
        return balance;
    }
    public void setBalance(double balance) {
        this.balance = balance;
    }
    public double getBalanceAmount() {
        return balanceAmount;
    }
    public void setBalanceAmount(double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }
    public void setBillToCustomer(String billToCustomer) {
        this.billToCustomer = billToCustomer;
    }
    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }
    public String getCategory() {
        return outletSubType;
    }
    public String getCategory1Code() {
        return category1Code;
    }
    public void setCategory1Code(String category1Code) {
        this.category1Code = category1Code;
    }
    public String getCategory2Code() {
        return category2Code;
    }
    public void setCategory2Code(String category2Code) {
        this.category2Code = category2Code;
    }
    public String getCategory3Code() {
        return category3Code;
    }
    public void setCategory3Code(String category3Code) {
        this.category3Code = category3Code;
    }
    public String getCategory5Code() {
        return category5Code;
    }
    public void setCategory5Code(String category5Code) {
        this.category5Code = category5Code;
    }
    public String getCategoryCode() {
        return categoryCode;
    }
    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }
    public String getCategoryCode1() {
        return categoryCode1;
    }
    public void setCategoryCode1(String categoryCode1) {
        this.categoryCode1 = categoryCode1;
    }
    public String getCategoryCode2() {
        return categoryCode2;
    }
    public void setCategoryCode2(String categoryCode2) {
        this.categoryCode2 = categoryCode2;
    }
    public String getCategoryCode3() {
        return categoryCode3;
    }
    public void setCategoryCode3(String categoryCode3) {
        this.categoryCode3 = categoryCode3;
    }
    public String getCategoryCode3Text() {
        return categoryCode3Text;
    }
    public String getCategoryCode4() {
        return categoryCode4;
    }
    public void setCategoryCode4(String categoryCode4) {
        this.categoryCode4 = categoryCode4;
    }
    public int getCategoryCode4Id() {
        return categoryCode4Id;
    }
    public String getCategoryCode5() {
        return categoryCode5;
    }
    public void setCategoryCode5(String categoryCode5) {
        this.categoryCode5 = categoryCode5;
    }
    public String getCategoryCode6() {
        return categoryCode6;
    }
    public void setCategoryCode6(String categoryCode6) {
        this.categoryCode6 = categoryCode6;
    }
    public String getCategoryCode7() {
        return categoryCode7;
    }
    public void setCategoryCode7(String categoryCode7) {
        this.categoryCode7 = categoryCode7;
    }
    public String getCategoryCode8() {
        return categoryCode8;
    }
    public void setCategoryCode8(String categoryCode8) {
        this.categoryCode8 = categoryCode8;
    }
    public String getCategoryCode9() {
        return categoryCode9;
    }
    public void setCategoryCode9(String categoryCode9) {
        this.categoryCode9 = categoryCode9;
    }
    public void setCategoryCodeB(String categoryCodeB) {
        this.categoryCodeB = categoryCodeB;
    }
    public void setCategoryCodeC(String categoryCodeC) {
        this.categoryCodeC = categoryCodeC;
    }
    public String getCategoryCodeText() {
        return categoryCodeText;
    }
    public void setCategoryDescription1(String categoryDescription1) {
        this.categoryDescription1 = categoryDescription1;
    }
    public void setCategoryDescription2(String categoryDescription2) {
        this.categoryDescription2 = categoryDescription2;
    }
    public void setCategoryId1(int categoryId1) {
        this.categoryId1 = categoryId1;
    }
    public void setCategoryId2(int categoryId2) {
        this.categoryId2 = categoryId2;
    }
    public void setCategoryId3(int categoryId3) {
        this.categoryId3 = categoryId3;
    }
    public void setCategoryId4(int categoryId4) {
        this.categoryId4 = categoryId4;
    }
    public void setCategoryId5(int categoryId5) {
        this.categoryId5 = categoryId5;
    }
    public void setCategoryId6(int categoryId6) {
        this.categoryId6 = categoryId6;
    }
    public void setCategoryId7(int categoryId7) {
        this.categoryId7 = categoryId7;
    }
    public void setCategoryId8(int categoryId8) {
        this.categoryId8 = categoryId8;
    }
    public void setCategoryId9(int categoryId9) {
        this.categoryId9 = categoryId9;
    }
    public void setCategoryLevel1Code(String categoryLevel1Code) {
        this.categoryLevel1Code = categoryLevel1Code;
    }
    public void setCategoryLevel2Code(String categoryLevel2Code) {
        this.categoryLevel2Code = categoryLevel2Code;
    }
    public String getChannel() {
        return channel;
    }
    public void setChecked(float checked) {
        this.checked = checked;
    }
    public void setCheckedFlag(float checkedFlag) {
        this.checkedFlag = checkedFlag;
    }
    public String getChildHierarchyCode() {
        return childHierarchyCode;
    }
    public String getCitadel() {
        return citadel;
    }
    public void setCitadel(String citadel) {
        this.citadel = citadel;
    }
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getClassification() {
        return classification;
    }
    public String getColorCode() {
        return colorCode;
    }
    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }
    public String getCompetitorCode1() {
        return String.valueOf(competitorId1);
    }
    public String getCompetitorCode2() {
        return String.valueOf(competitorId2);
    }
    public String getCompetitorCode3() {
        return String.valueOf(competitorId3);
    }
    public String getCompetitorCode4() {
        return String.valueOf(competitorId4);
    }
    public String getCompetitorCode5() {
        return String.valueOf(competitorId5);
    }
    public void setCompetitorId1(int competitorId1) {
        this.competitorId1 = competitorId1;
    }
    public void setCompetitorId2(int competitorId2) {
        this.competitorId2 = competitorId2;
    }
    public void setCompetitorId3(int competitorId3) {
        this.competitorId3 = competitorId3;
    }
    public void setCompetitorId4(int competitorId4) {
        this.competitorId4 = competitorId4;
    }
    public void setCompetitorId5(int competitorId5) {
        this.competitorId5 = competitorId5;
    }
    public String getContactName() {
        return contactName;
    }
    public String getContactNumber() {
        return contactNumber;
    }
    public String getContactPerson() {
        return contactPerson;
    }
    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }
    public void setCreditBalance(double creditBalance) {
        this.creditBalance = creditBalance;
    }
    public String getCreditDays() {
        return creditDays;
    }
    public void setCreditDays(String creditDays) {
        this.creditDays = creditDays;
    }
    public String getCreditLimit() {
        return creditLimit;
    }
    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }
    public void setCreditLimit(double creditLimit) {
        this.creditLimit = String.valueOf(creditLimit);
    }
    public void setCstId(int cstId) {
        this.cstId = cstId;
    }
    public String getCustomerAddress() {
        return customerAddress;
    }
    public String getCustomerCode() {
        return customerCode;
    }
    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }
    public int getCustomerId() {
        return customerId;
    }
    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }
    public String getCustomerKey() {
        return customerKey;
    }
    public String getCustomerName() {
        return customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    public void setCustomerNameA(String customerNameA) {
        this.customerNameAlt = customerNameA;
    }
    public void setCustomerNameAlt(String customerNameAlt) {
        this.customerNameAlt = customerNameAlt;
    }
    public int getCustomerStatus() {
        return customerStatus;
    }
    public void setCustomerStatus(int customerStatus) {
        this.customerStatus = customerStatus;
    }
    public int getCustomerType() {
        return customerType;
    }
    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }
    public String getDateOfBirth() {
        return dateOfBirth;
    }
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }
    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    public int getDeliveredCount() {
        return deliveredCount;
    }
    public void setDiscount(double discount) {
        this.discount = discount;
    }
    public void setDisplayColor(int displayColor) {
        this.displayColor = displayColor;
    }
    public String getDisplayIndicator() {
        return displayIndicator;
    }
    public void setDisplayIndicator(String displayIndicator) {
        this.displayIndicator = displayIndicator;
    }
    public String getDisplayIndicatorText() {
        return displayIndicatorText;
    }
    public void setDisplayIndicatorText(String displayIndicatorText) {
        this.displayIndicatorText = displayIndicatorText;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public double getDistance() {
        return distance;
    }
    public String getDistrictCode() {
        return districtId;
    }
    public void setDistrictDescription(String districtDescription) {
        this.districtDescription = districtDescription;
    }
    public String getDistrictId() {
        return districtId;
    }
    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }
    public void setDistrictName(String districtName) {
        this.districtDescription = districtName;
    }
    public String getEanNumber() {
        return eanNumber;
    }
    public void setEanNumber(String eanNumber) {
        this.eanNumber = eanNumber;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getFallbackName() {
        return customerName;
    }
    public String getFax() {
        return fax;
    }
    public void setFax(String fax) {
        this.fax = fax;
    }
    public String getFrequency() {
        return frequency;
    }
    public void setGenericCategoryCode(String genericCategoryCode) {
        this.genericCategoryCode = genericCategoryCode;
    }
    // GeoCodeX is the longitude and GeoCodeY the latitude: one field each with longitude/latitude
    public String getGeoCodeX() {
        return longitude;
    }
    public void setGeoCodeX(String geoCodeX) {
        this.longitude = geoCodeX;
    }
    public void setGeoCodeX(double geoCodeX) {
        this.longitude = String.valueOf(geoCodeX);
    }
    public String getGeoCodeY() {
        return latitude;
    }
    public void setGeoCodeY(String geoCodeY) {
        this.latitude = geoCodeY;
    }
    public void setGeoCodeY(double geoCodeY) {
        this.latitude = String.valueOf(geoCodeY);
    }
    public int getGeocodeStatus() {
        return geocodeStatus;
    }
    public String getHierarchyCode() {
        return hierarchyCode;
    }
    public void setHierarchyCode(String hierarchyCode) {
        this.hierarchyCode = hierarchyCode;
    }
    public String getHierarchyKey() {
        return hierarchyKey;
    }
    public String getHierarchyLevel1Code() {
        return hierarchyLevel1Code;
    }
    public String getHierarchyLevel2Code() {
        return hierarchyLevel2Code;
    }
    public String getHierarchyLevel3Code() {
        return hierarchyLevel3Code;
    }
    public String getHierarchyLevel4Code() {
        return hierarchyLevel4Code;
    }
    public String getHierarchyLevel5Code() {
        return hierarchyLevel5Code;
    }
    public String getHierarchyLevel6Code() {
        return hierarchyLevel6Code;
    }
    public String getHierarchyLevel7Code() {
        return hierarchyLevel7Code;
    }
    public String getHierarchyLevel8Code() {
        return hierarchyLevel8Code;
    }
    public String getHierarchyLevel9Code() {
        return hierarchyLevel9Code;
    }
    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
    public void setIndirect(boolean indirect) {
        this.indirect = indirect;
    }
    public String getInviteCode() {
        return inviteCode;
    }
    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
    public String getInvoiceDate() {
        return invoiceDate;
    }
    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }
    public void setIsChecked(float isChecked) {
        this.isChecked = isChecked;
    }
    public void setLastInvoiceAmount(double lastInvoiceAmount) {
        this.lastInvoiceAmount = lastInvoiceAmount;
    }
    public String getLastInvoiceDate() {
        return lastInvoiceDate;
    }
    public void setLastInvoiceDate(String lastInvoiceDate) {
        this.lastInvoiceDate = lastInvoiceDate;
    }
    public void setLastInvoiceDateText(String lastInvoiceDateText) {
        this.lastInvoiceDateText = lastInvoiceDateText;
    }
    public void setLastReceiptAmount(double lastReceiptAmount) {
        this.lastReceiptAmount = lastReceiptAmount;
    }
    public void setLastReceiptDate(String lastReceiptDate) {
        this.lastReceiptDate = lastReceiptDate;
    }
    public String getLastVisitDate() {
        return lastVisitDate;
    }
    public void setLastVisitDate(String lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }
    public String getLatitudeText() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }
    public String getLongitudeText() {
        return longitude;
    }
    public String getLoyaltyCode() {
        return loyaltyCode;
    }
    public int getMarkerType() {
        return markerType;
    }
    public void setMtdSales(double mtdSales) {
        this.mtdSales = mtdSales;
    }
    public String getName() {
        return customerName;
    }
    public void setName(String name) {
        this.customerName = name;
    }
    public String getNameA() {
        return displayName;
    }
    public void setNameA(String nameA) {
        this.displayName = nameA;
    }
    public String getNameFallback() {
        return customerName;
    }
    public void setNoOfTills(String noOfTills) {
        this.noOfTills = noOfTills;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    public String getOlTypeCode() {
        return olTypeCode;
    }
    public void setOlTypeCode(String olTypeCode) {
        this.olTypeCode = olTypeCode;
    }
    public void setOldestDate(String oldestDate) {
        this.oldestDate = oldestDate;
    }
    public void setOrderValue(double orderValue) {
        this.orderValue = orderValue;
    }
    public String getOutletSubType() {
        return outletSubType;
    }
    public void setOutletSubType(String outletSubType) {
        this.outletSubType = outletSubType;
    }
    public void setOutletSubTypeCode(String outletSubTypeCode) {
        this.outletSubTypeCode = outletSubTypeCode;
    }
    public int getOutletType() {
        return outletType;
    }
    public double getOutstandingAmount() {
        return outstandingValue;
    }
    public void setOutstandingBalance(double outstandingBalance) {
        this.outstandingValue = outstandingBalance;
    }
    public double getOutstandingBills() {
        return outstandingBills;
    }
    public double getOutstandingValue() {
        return outstandingValue;
    }
    public double getOutstandingValue2() {
        return outstandingValue2;
    }
    public double getOverdueAmount() {
        return outstandingValue2;
    }
    public String getOwnerId() {
        return ownerId;
    }
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
    public String getParentHierarchy() {
        return parentHierarchy;
    }
    public void setParentHierarchy(String parentHierarchy) {
        this.parentHierarchy = parentHierarchy;
    }
    public void setPerfectStatus(String perfectStatus) {
        this.perfectStatus = perfectStatus;
    }
    public String getPerfectStoreCode() {
        return perfectStatus;
    }
    public void setPerfectStoreEnrollEligible(int perfectStoreEnrollEligible) {
        this.perfectStoreEnrollEligible = perfectStoreEnrollEligible;
    }
    public void setPerfectStoreEnrollStatus(int perfectStoreEnrollStatus) {
        this.perfectStoreEnrollStatus = perfectStoreEnrollStatus;
    }
    public int getPerfectStoreStatus() {
        return perfectStoreEnrollStatus;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setPointsAccumulated(int pointsAccumulated) {
        this.pointsAccumulated = pointsAccumulated;
    }
    public void setPointsExpiryDate(String pointsExpiryDate) {
        this.pointsExpiryDate = pointsExpiryDate;
    }
    public void setPreSoldOrder(int preSoldOrder) {
        this.preSoldOrder = preSoldOrder;
    }
    public void setPriceLevel(String priceLevel) {
        this.priceLevel = priceLevel;
    }
    public String getPrimaryCode() {
        return primaryCode;
    }
    public void setPrimaryDescription(String primaryDescription) {
        this.primaryDescription = primaryDescription;
    }
    public int getProductSectorCode1() {
        return productSectorCode1;
    }
    public void setProductSectorCode1(int productSectorCode1) {
        this.productSectorCode1 = productSectorCode1;
    }
    public int getProductSectorCode2() {
        return productSectorCode2;
    }
    public void setProductSectorCode2(int productSectorCode2) {
        this.productSectorCode2 = productSectorCode2;
    }
    public int getProductSectorCode3() {
        return productSectorCode3;
    }
    public void setProductSectorCode3(int productSectorCode3) {
        this.productSectorCode3 = productSectorCode3;
    }
    public String getRecentBusiness() {
        return recentBusiness;
    }
    public void setRetailerCustomer(boolean retailerCustomer) {
        this.retailerCustomer = retailerCustomer;
    }
    public int getRouteId() {
        return routeId;
    }
    public String getSalesTargets() {
        return salesTargets;
    }
    public void setScanAllCabinetFlag(int scanAllCabinetFlag) {
        this.scanAllCabinetFlag = scanAllCabinetFlag;
    }
    public void setScanWaiveFlag(int scanWaiveFlag) {
        this.scanWaiveFlag = scanWaiveFlag;
    }
    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }
    public void setScore(float score) {
        this.score = score;
    }
    public String getSecondaryCode() {
        return secondaryCode;
    }
    public void setSecondaryDescription(String secondaryDescription) {
        this.secondaryDescription = secondaryDescription;
    }
    public int getSequenceNumber() {
        return sequenceNumber;
    }
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    public int getServiceStatus() {
        return serviceStatus;
    }
    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
    public void setSpwEnrollEligible(int spwEnrollEligible) {
        this.spwEnrollEligible = spwEnrollEligible;
    }
    public void setSpwEnrollStatus(int spwEnrollStatus) {
        this.spwEnrollStatus = spwEnrollStatus;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getStoreStatus() {
        return storeStatus;
    }
    public String getSubCategoryCode() {
        return subCategoryCode;
    }
    public int getTextColor() {
        return textColor;
    }
    public void setTinNumber(String tinNumber) {
        this.tinNumber = tinNumber;
    }
    public void setTotalOsBills(double totalOsBills) {
        this.outstandingBills = totalOsBills;
    }
    public void setTotalOsValue(double totalOsValue) {
        this.outstandingValue = totalOsValue;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getVisitFrequency() {
        return visitFrequency;
    }
    public double getVisitStatus() {
        return serviceStatus;
    }
    public String getZip() {
        return zip;
    }
    public void setZip(String zip) {
        this.zip = zip;
    }
}
