package app.data;

/** Order screen features: named settings of the route database (AppDataGateway.getSetting, table RtAppSettings). */
public class InterfaceSettings {
    public static int getCapQuotaEnabled() {
        return (int) AppDataGateway.getNumberSetting("CapQuotaEnabled");
    }

    public static int getHeaderDiscountEnabled() {
        return (int) AppDataGateway.getNumberSetting("HeaderDiscountEnabled");
    }
}
