package app.data;

import android.content.Context;
import android.database.Cursor;

/**
 * The customer dashboard queries (see CustomerReview) under the name CustomerDashboardV2 imports, with the
 * shorter names it calls them by.
 */
public class CustomerDashboardDao extends CustomerReview {
    public CustomerDashboardDao(Context context) {
        super(context);
    }

    /** The customer's targets with their achievement (RtCustomerTarget). */
    public Cursor getTargets(int customerId) {
        return getCustomerDashboardData(customerId);
    }

    public Cursor getCabinetDetails(int customerId) {
        return getCabinetsCapacityDetails(customerId);
    }

    public Cursor getPercentGrowth(int customerId) {
        return getCustomerPercentGrowth(customerId);
    }
}
