package app.data;

import android.content.Context;

/**
 * The order being written, under the name some screens and the invoice XML import: OrderTransaction holds it;
 * the members below are the other names the callers use.
 */
public class ReceiptBase extends OrderTransaction {

    public ReceiptBase(Context context) {
        super(context);
    }

    /** The header's comment slot: the order's delivery route text. */
    public static String getOrderComment() {
        return getDeliveryRoute();
    }

    /** Commits the order's open database transaction, if there is one. */
    public void commitTransaction() {
        app.database.commitChanges();
    }
}
