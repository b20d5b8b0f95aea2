package shared.core.common.printing;

import android.content.Context;

import app.printing.LabelPrinter;

/**
 * The Bluetooth label printer of LabelPrinter (printLabel sends the text), under the name
 * LoadTransferMain uses.
 */
public class Printer extends LabelPrinter {
    public Printer(Context context) {
        super(context);
    }
}
