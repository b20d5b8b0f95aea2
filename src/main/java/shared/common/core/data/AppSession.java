package shared.common.core.data;

import android.content.Context;

import app.data.CustomerData;

/**
 * The current customer (CustomerData) under the name the customer B2B dashboard imports.
 */
public class AppSession extends CustomerData {

    public AppSession(Context context) {
        super(context);
    }

    public static boolean isRetailer() {
        return isRetailerCustomer();
    }
}
