package app.util;

/**
 * Document types of the PO reference: an order is an order transaction (type 1); any other type
 * is an invoice.
 */
public class DocumentType {
    public static final int ORDER = FlagHolder.TRANSACTION_ORDER;
}
