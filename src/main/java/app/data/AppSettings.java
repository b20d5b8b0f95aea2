package app.data;

/**
 * The location settings under the name many screens import: LocationConfig holds those of the location
 * parameter table; the others the callers read are named settings of the route database
 * (AppDataGateway.getSetting, table RtAppSettings), each under the name of its getter without "get".
 */
public class AppSettings extends LocationConfig {

    private static int flag(String name) {
        return (int) AppDataGateway.getNumberSetting(name);
    }

    private static String text(String name) {
        return AppDataGateway.getSetting(name, "");
    }

    public static int getAchievementFlag() { return flag("AchievementFlag"); }
    public static int getAutoUomMode() { return flag("AutoUomMode"); }
    public static int getCategoryOffsetFlag() { return flag("CategoryOffsetFlag"); }
    public static String getCurrencyCode() { return text("CurrencyCode"); }
    public static String getCurrencyFormat() { return text("CurrencyFormat"); }
    /** The label of a customer hierarchy level (setting CustomerHierarchyLabel<level>). */
    public static String getDenominationLabel(int level) { return text("CustomerHierarchyLabel" + level); }
    public static String getDistributorCode() { return text("DistributorCode"); }
    public static int getHeaderLevelTax() { return flag("HeaderLevelTax"); }
    public static int getHierarchyType() { return flag("HierarchyType"); }
    public static int getLineCountMode() { return flag("LineCountMode"); }
    public static int getLineWiseTax() { return flag("LineWiseTax"); }
    public static byte getLoadLimitType() { return (byte) flag("LoadLimitType"); }
    public static int getLocationQuotaFlag() { return flag("LocationQuotaFlag"); }
    public static int getNoteInclTax() { return flag("NoteInclTax"); }
    public static int getOrderHistoryMode() { return flag("OrderHistoryMode"); }
    public static long getOrderNumberStart() { return AppDataGateway.getNumberSetting("OrderNumberStart"); }
    public static int getPremiumItemTypeMode() { return flag("PremiumItemTypeMode"); }
    public static int getPriceByUom() { return flag("PriceByUom"); }
    public static String getPriceLabelType() { return text("PriceLabelType"); }
    public static int getPrimaryCustomerHierarchyLevel() { return flag("PrimaryCustomerHierarchyLevel"); }
    public static int getPrimaryHierarchyLevel() { return flag("PrimaryHierarchyLevel"); }
    public static int getSearchByAltCode() { return flag("SearchByAltCode"); }
    public static int getSecondaryCustomerHierarchyLevel() { return flag("SecondaryCustomerHierarchyLevel"); }
    public static int getSecondaryHierarchyLevel() { return flag("SecondaryHierarchyLevel"); }
    public static int getShowCollapsedPrices() { return flag("ShowCollapsedPrices"); }
    public static int getShowFreeInvoiceItems() { return flag("ShowFreeInvoiceItems"); }
    public static int getShowRsp() { return flag("ShowRsp"); }
    public static int getSoqStockCheck() { return flag("SoqStockCheck"); }
    public static int getStockCaptureFlag() { return flag("StockCaptureFlag"); }
    public static int getSurveyMode() { return flag("SurveyMode"); }
    public static int getSurveyTableMode() { return flag("SurveyTableMode"); }
}
