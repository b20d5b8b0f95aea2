package shared.core.common.data;

import android.content.Context;

import app.data.DbCommon;

/**
 * The load value of the stock on the van, as DbCommon.getVanStockValuation works it out (the
 * load transfer checks it against the route's maximum load and prints it).
 */
public class LoadCalculator {
    private LoadCalculator() {
    }

    public static double getOffLoadValue(Context context, boolean defaultPriceTier) {
        return DbCommon.getVanStockValuation(context, defaultPriceTier);
    }
}
