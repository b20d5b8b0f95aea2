package app.data;

import app.util.FlagHolder;

/**
 * The order transaction type (FlagHolder.defaultMode) and order settings under the name some screens import.
 */
public class OrderMode extends FlagHolder {

    /** The transaction type of an order taken (RtCstTrnHeader.TransactionType 1), as held orders store it. */
    public static final int ORDER_TAKING = 1;

    /** The credit balance mode: 1 takes the customer's stored balance (a named setting, table RtAppSettings). */
    public static int getMode() {
        return (int) AppDataGateway.getNumberSetting("CreditBalanceMode");
    }

    /** The customer's tax number. */
    public static String getTinNumber() {
        return CustomerSession.getTaxId();
    }
}
