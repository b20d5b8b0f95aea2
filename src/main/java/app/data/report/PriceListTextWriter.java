package app.data.report;

import android.content.Context;

import app.core.model.OrderLines;
import app.report.PriceListPrinter;

import java.util.ArrayList;

/**
 * The price list as text (where no PDF can be written): PriceListPrinter's fixed-width price list,
 * saved as PriceListDocument.txt. setQty and setQtyUom are the quantity set chosen for the
 * calculation column (-1 and "" for none).
 */
public class PriceListTextWriter extends PriceListPrinter {

    public String create(Context context, ArrayList<OrderLines.OrderLine> items, int setQty, String setQtyUom) {
        return printPriceList(context, items, setQty, setQtyUom);
    }
}
