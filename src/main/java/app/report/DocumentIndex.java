package app.report;

import android.content.Context;

import java.util.HashMap;

/**
 * The collection receipt PrintTransaction prints for the GULF_INTERNATIONAL licence:
 * the collection receipt of CollectionReport (header, invoices settled, payments).
 */
public class DocumentIndex extends CollectionReport {

    public String generateCollectionReport(Context context, String reportName,
                                           HashMap<Integer, HashMap<String, String>> payments,
                                           HashMap<String, HashMap<String, String>> invoices,
                                           HashMap<String, String> header) {
        return buildCollectionReport(context, reportName, payments, invoices, header);
    }
}
