package app.util;

/**
 * Document types an invoice report is built for: a pre-sales order is an order transaction (type 1); type 2 is an invoice.
 */
public class ViewOrder {
    public static final int PRE_SALES = FlagHolder.TRANSACTION_ORDER;
}
