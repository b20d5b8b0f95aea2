package app.util;

/**
 * Document types of the printed reports: a pre-sales order is an order transaction (type 1); type 2 is an invoice.
 */
public class OrderTypes {
    public static final int PRESALES_ORDER = FlagHolder.TRANSACTION_ORDER;
}
