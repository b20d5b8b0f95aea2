package app.data.report;

import android.content.Context;

import app.core.model.OrderLines;
import app.report.PreOrderPrinter;

import java.util.ArrayList;

/**
 * The draft order document for the label printer: the pre-order document text of PreOrderPrinter
 * for the items on the order so far, saved as PreOrderDocument.txt and returned for printing.
 * orderMode is the order type the draft is taken in (FlagHolder.defaultMode).
 */
public class DraftDocumentWriter extends PreOrderPrinter {

    public int orderMode;

    public String create(Context context, ArrayList<OrderLines.OrderLine> items, int orderMode) {
        this.orderMode = orderMode;
        return printPreOrderDocument(context, items);
    }
}
