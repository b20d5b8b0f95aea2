package app.printing;

import android.content.Context;

/**
 * The fiscal receipt printer under the name the custom print profile uses.
 */
public class CustomProfilePrinter extends FiscalReceiptPrinter {
    public CustomProfilePrinter(Context context) {
        super(context);
    }
}
