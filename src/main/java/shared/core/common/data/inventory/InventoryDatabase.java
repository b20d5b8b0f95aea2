package shared.core.common.data.inventory;

import android.content.Context;

import app.sales.report.LoadTransferRepository;

/**
 * The load transfer data of LoadTransferRepository (batch codes, warehouse batches, committing a
 * transfer), under the name LoadTransferMain uses.
 */
public class InventoryDatabase extends LoadTransferRepository {
    public InventoryDatabase(Context context) {
        super(context);
    }
}
