package app.data;

/**
 * The order summary's optional features: named settings of the route database (AppDataGateway.getSetting,
 * table RtAppSettings), each under the name of its getter without "get".
 */
public class FeatureSettings {

    private static int flag(String name) {
        return (int) AppDataGateway.getNumberSetting(name);
    }

    public static int getCustomerStockFlag() { return flag("CustomerStockFlag"); }
    public static int getDeliveryDateEditable() { return flag("DeliveryDateEditable"); }
    public static int getDraftDocumentFlag() { return flag("DraftDocumentFlag"); }
    public static int getDraftPriceListFlag() { return flag("DraftPriceListFlag"); }
    public static int getPreOrderDocumentFlag() { return flag("PreOrderDocumentFlag"); }
    public static int getPreOrderPriceListFlag() { return flag("PreOrderPriceListFlag"); }
    public static int getStockRowFlag() { return flag("StockRowFlag"); }

    /** The number of the order document being written (RtDocuments). */
    public static int getDocumentNumber() { return RtDocumentDb.getOrderNumber(); }
}
