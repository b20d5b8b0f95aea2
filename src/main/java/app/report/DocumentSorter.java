package app.report;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The collection receipt of report format 7 and of a new collection (PaymentCollector): the
 * CollectionReport receipt with its payments and invoices in key order (payment line number,
 * invoice key) rather than hash order.
 */
public class DocumentSorter extends CollectionReport {

    public String generateCollectionReport(Context context, String reportName,
                                           HashMap<Integer, HashMap<String, String>> payments,
                                           HashMap<String, HashMap<String, String>> invoices,
                                           HashMap<String, String> header) {
        return buildCollectionReport(context, reportName, sorted(payments), sorted(invoices), header);
    }

    /** Same as generateCollectionReport; documentNumber names the receipt. */
    public String sortDocuments(Context context, String documentNumber,
                                HashMap<Integer, HashMap<String, String>> payments,
                                HashMap<String, HashMap<String, String>> invoices,
                                HashMap<String, String> header) {
        return generateCollectionReport(context, documentNumber, payments, invoices, header);
    }

    private static <K extends Comparable<K>> LinkedHashMap<K, HashMap<String, String>> sorted(
            HashMap<K, HashMap<String, String>> map) {
        LinkedHashMap<K, HashMap<String, String>> out = new LinkedHashMap<>();
        if (map != null) {
            for (Map.Entry<K, HashMap<String, String>> e : new TreeMap<>(map).entrySet()) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }
}
