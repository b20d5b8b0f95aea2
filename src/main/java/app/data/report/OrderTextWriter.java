package app.data.report;

import android.content.Context;

import app.core.model.OrderLines;
import app.report.PreOrderPrinter;

import java.util.ArrayList;

/**
 * The order document as text (where no PDF can be written): the pre-order document that
 * PreOrderPrinter builds, saved as PreOrderDocument.txt. Returns the text, which the order summary
 * prints or mails.
 */
public class OrderTextWriter extends PreOrderPrinter {

    public String create(Context context, ArrayList<OrderLines.OrderLine> items) {
        return printPreOrderDocument(context, items);
    }
}
