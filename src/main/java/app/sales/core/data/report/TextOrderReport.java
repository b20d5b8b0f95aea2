package app.sales.core.data.report;

import android.content.Context;

import app.core.model.OrderLines;
import app.report.OrderTextReport;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * The plain-text order or tax invoice of a saved document (where no PDF can be written): the
 * OrderTextReport layout, titled by the document's TransactionType from the header map (the order
 * type gives ORDER, any other a TAX INVOICE).
 */
public class TextOrderReport extends OrderTextReport {

    public String generateTextReport(Context context, ArrayList<OrderLines.OrderLine> items, Map<String, String> header) {
        int transactionType = header == null ? 0 : AppUtils.parseIntSafe(header.get("TransactionType"));
        return generateOrderText(context, items, header, transactionType);
    }
}
