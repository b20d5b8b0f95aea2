package app.data;

import android.content.Context;

/**
 * Undoes what a failed order save left in memory. The rows were rolled back with the save's database
 * transaction, so the document counters are read again from RtDocuments and the order being built is cleared.
 */
public class OrderRollback {
    private final Context context;

    public OrderRollback(Context context) {
        this.context = context;
    }

    public void rollback() {
        RtDocumentDb.loadRtDocumentDetails(context);
        OrderTransaction.resetOrderState();
    }
}
