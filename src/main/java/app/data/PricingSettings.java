package app.data;

/**
 * The route settings under the name the order, load and menu screens import: RouteSettings holds those of the
 * route parameter table; the others the callers read are named settings of the route database
 * (AppDataGateway.getSetting, table RtAppSettings), each under the name of its getter without "get"/"is".
 */
public class PricingSettings extends RouteSettings {

    private static int flag(String name) {
        return (int) AppDataGateway.getNumberSetting(name);
    }

    public static int getB2BDashboardFlag() { return flag("B2BDashboardFlag"); }
    public static int getCapQuotaFlag() { return flag("CapQuotaFlag"); }
    public static int getExitCheckFlag() { return flag("ExitCheckFlag"); }
    public static int getInLoadDone() { return flag("InLoadDone"); }
    public static int getInLoadStatus() { return flag("InLoadStatus"); }
    public static int getInventoryCheckFlag() { return flag("InventoryCheckFlag"); }
    public static int getLayoutVersion() { return flag("LayoutVersion"); }
    public static int getLoadSheetFlag() { return flag("LoadSheetFlag"); }
    public static int getLoadSheetFormat() { return flag("LoadSheetFormat"); }
    public static int getLoadSheetMode() { return flag("LoadSheetMode"); }
    public static int getLoadSheetPrintRequired() { return flag("LoadSheetPrintRequired"); }
    public static int getMaxQtyCheck() { return flag("MaxQtyCheck"); }
    public static int getOrderMode() { return flag("OrderMode"); }
    public static int getOutLoadStatus() { return flag("OutLoadStatus"); }
    public static int getPiFlag() { return flag("PiFlag"); }
    public static int getPricingMode() { return flag("PricingMode"); }
    public static int getQuotationFlag() { return flag("QuotationFlag"); }
    public static int getRouteBookMode() { return flag("RouteBookMode"); }
    public static int getStockRequestFlag() { return flag("StockRequestFlag"); }
    public static int getStockTakenValue() { return flag("StockTakenValue"); }
    public static int getTransferFlag() { return flag("TransferFlag"); }
    public static int getWarehouseFlag() { return flag("WarehouseFlag"); }
    public static int isDeliveryDateEnabled() { return flag("DeliveryDateEnabled"); }
    public static int isJourneyDateEnabled() { return flag("JourneyDateEnabled"); }

    /** The location's date mode (LocationConfig). */
    public static int getDateMode() { return LocationConfig.getDateMode(); }

    /** The location's printer type (LocationConfig). */
    public static int getPrinterType() { return LocationConfig.getPrinterType(); }
}
