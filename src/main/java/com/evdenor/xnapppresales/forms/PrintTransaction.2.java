package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.data.CustomerSession;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.report.CollectionReceiptReport;
import app.report.CollectionReport;
import app.report.CollectionReport2;
import app.report.DocumentFilter;
import app.report.DocumentIndex;
import app.report.DocumentParser;
import app.report.DocumentSorter;
import app.report.PrintLogRepository;
import app.report.QuantityFormatter;
import app.report.ReceiptReport;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Lists the current customer's printable documents and builds collection and order report data
 * from transaction XML.
 */
public class PrintTransaction extends XnappBaseActivity {

    public PrintLogRepository dataSource;
    public ListView listView;
    public ArrayList<HashMap<String, String>> pendingDocuments = new ArrayList<HashMap<String, String>>();
    /**
     * loadTransactionDetails fills records by index into this array, so the key order must match
     * the cursor columns it reads.
     */
    public String[] documentKeys = {"RouteKey", "DocumentNumber", "DocumentType", "NoofCopies", "DocumentTypeDesc", "Availability", "IsChecked", "SavedDocument", "DocumentPrefix"};
    public boolean isBusy = false;

    /**
     * Holds the views of one list row.
     */
    public class ItemHolder {
        public TextView docNoView;
        public TextView copiesView;
        public CheckBox checkBox;
    }

    /**
     * Parses collection XML into header fields, invoice rows keyed "prefix-number" and payment
     * rows keyed by invoice number. It then picks a report builder by licence and report format.
     * Returns the report text, or "" in PDF-only mode or on failure.
     */
    public final String createCollectionReport(String xmlData, String documentName, boolean isPdfOnly) {
        HashMap<String, String> collTransList = new HashMap<>();
        HashMap<String, String> collInvList = new HashMap<>();
        HashMap<String, String> collItemDetails = new HashMap<>();
        HashMap<String, HashMap<String, String>> collInvDetails = new HashMap<>();
        HashMap<Integer, HashMap<String, String>> collTransDetails = new HashMap<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlData));
            // ARDetails rows are keyed by "prefix-number", RTCCD rows by their invoice number
            String invoiceKey = "1";
            int eventType = parser.getEventType();
            String[] headerFields = {"DocumentPrefix", "DocumentNumber", "TransactionDateTime", "DivisionID"};
            String[] invoiceFields = {"AlreadyPaid", "BalanceAmount", "PaidAmount", "InvoicePrefix",
                    "TotalInvoiceAmount", "InvoiceDate", "InvoiceNumber", "SAPNo"};
            String[] collectionFields = {"CCDID", "TypeCode", "CheckNumber", "CheckDate", "BankDetails", "BranchDetails",
                    "Amount", "PaymentIndicator", "UpdateIndicator", "Comment", "InvoiceNumber"};
            String currentTag = "";
            String currentSection = "";
            int invoiceNumber = 1;
            // XmlPullParser event codes: 1 is END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT.
            for (; eventType != 1; eventType = parser.next()) {
                if (eventType == 2) {
                    currentTag = parser.getName().trim();
                    if (currentTag.equals("RTCCD")) {
                        // The section is never cleared on its end tag. Text after a section closes
                        // is still read into that section until another section tag opens.
                        currentSection = "RTCCD";
                    } else if (currentTag.equals("ARDetails")) {
                        currentSection = "ARDetails";
                    } else if (currentTag.equals("RtCstTrnHeader")) {
                        currentSection = "RtCstTrnHeader";
                    }
                } else if (eventType == 4) {
                    // Whitespace-only text between tags is skipped. Otherwise indentation would
                    // overwrite the field of the tag that just opened or closed.
                    if (parser.getText() != null && parser.getText().trim().length() > 0) {
                        if (currentSection.equals("RTCCD")) {
                            for (int index = 0; index < collectionFields.length; index++) {
                                String field = collectionFields[index];
                                if (currentTag.equals("InvoiceNumber")) {
                                    // InvoiceNumber is checked before the field match, so it sets
                                    // the row key and never lands in collItemDetails, even though
                                    // collectionFields lists it. The value carries over: an RTCCD
                                    // row without its own InvoiceNumber reuses the last one, and
                                    // rows with the same number replace each other in
                                    // collTransDetails.
                                    invoiceNumber = AppUtils.parseIntSafe(parser.getText().trim());
                                    break;
                                }
                                if (currentTag.equals(field)) {
                                    collItemDetails.put(field, parser.getText().trim());
                                    break;
                                }
                            }
                        } else if (currentSection.equals("ARDetails")) {
                            for (int index = 0; index < invoiceFields.length; index++) {
                                String field = invoiceFields[index];
                                if (currentTag.equals("InvoicePrefix")) {
                                    collInvList.put("InvoicePrefix", parser.getText().trim());
                                    invoiceKey = parser.getText().trim();
                                    break;
                                }
                                if (currentTag.equals("InvoiceNumber")) {
                                    collInvList.put("InvoiceNumber", parser.getText().trim());
                                    // The key is built across two tags. InvoicePrefix resets it
                                    // and InvoiceNumber appends to it, so prefix "INV" then number
                                    // "1023" gives "INV-1023". A row with no InvoicePrefix appends
                                    // onto the previous key, e.g. "1-1023" for the first row.
                                    invoiceKey = invoiceKey + "-" + parser.getText().trim();
                                    break;
                                }
                                if (currentTag.equals(field)) {
                                    collInvList.put(field, parser.getText().trim());
                                    break;
                                }
                            }
                        } else if (currentSection.equals("RtCstTrnHeader")) {
                            for (int index = 0; index < headerFields.length; index++) {
                                String field = headerFields[index];
                                if (currentTag.equals(field)) {
                                    // There is only one header map, so a repeated header field
                                    // keeps its last value.
                                    collTransList.put(field, parser.getText().trim());
                                    break;
                                }
                            }
                        }
                    }
                } else if (eventType == 3) {
                    currentTag = parser.getName().trim();
                    if (currentTag.equals("RTCCD")) {
                        // A fresh map is started after each row is stored, so later rows can't
                        // change an entry already in the result.
                        collTransDetails.put(invoiceNumber, collItemDetails);
                        collItemDetails = new HashMap<>();
                    } else if (currentTag.equals("ARDetails")) {
                        collInvDetails.put(invoiceKey, collInvList);
                        collInvList = new HashMap<>();
                    }
                }
            }
        } catch (Exception e) {
            // A parse error is only logged. Whatever was collected up to that point still goes to
            // the report builder below.
            FileLogger.logException("createCollectionReport", e, PrintTransaction.class.getSimpleName());
        }
        if (!isPdfOnly) {
            try {
                // These checks run in order and the first match wins. A licence matched here never
                // reaches the report-format checks below.
                if (LocationConfig.getLicenseNote().equalsIgnoreCase("GULF_INTERNATIONAL")) {
                    return new DocumentIndex().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                if (LocationConfig.getLicenseNote().equalsIgnoreCase("DITRA") || LocationConfig.getLicenseNote().equalsIgnoreCase("IBFI")) {
                    return new QuantityFormatter().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                // Format 7 is skipped for these licensees, so the receipt licensees fall through
                // to their own branch further down.
                if (RouteSettings.getReportFormat() == 7 && !LocationConfig.getLicenseNote().equalsIgnoreCase("ABBAR") && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.EXCLUDED_FORMAT7_LICENSEE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_LICENSEE) && !LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SECOND_RECEIPT_LICENSEE)) {
                    return new DocumentSorter().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                if (RouteSettings.getReportFormat() == 10 && LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.FORMAT10_LICENSEE)) {
                    return new DocumentFilter().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                if (LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.RECEIPT_LICENSEE) || LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.SECOND_RECEIPT_LICENSEE)) {
                    if (RouteSettings.getReportFormat() == 15) {
                        return new ReceiptReport().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                    }
                    return new DocumentParser().generateCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                } else if (LocationConfig.getLicenseNote().contains(AppConstants.PDF_RECEIPT_LICENSEE)) {
                    return new CollectionReport2().generateReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                } else {
                    return new CollectionReport().buildCollectionReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
            } catch (Exception e3) {
                FileLogger.logException("createCollectionReport1", e3, PrintTransaction.class.getSimpleName());
            }
        } else {
            try {
                // PDF-only mode always returns an empty string. The receipt PDF is written only
                // for the PDF receipt licensee on API level 19 or higher.
                if (LocationConfig.getLicenseNote().contains(AppConstants.PDF_RECEIPT_LICENSEE) && Build.VERSION.SDK_INT >= 19) {
                    new CollectionReceiptReport().createReport(this, documentName, collTransDetails, collInvDetails, collTransList);
                }
                return "";
            } catch (Exception e3) {
                FileLogger.logException("createCollectionReport1", e3, PrintTransaction.class.getSimpleName());
            }
        }
        // Reached only after a report builder threw. Callers get an empty string, the same as in
        // PDF-only mode.
        return "";
    }

    /**
     * Flattens transaction XML into rows. Header fields go into one shared map, and each
     * RtCstTrnDetail element becomes its own map, appended when its end tag is read. On a parse
     * error the rows read so far are returned.
     */
    public final ArrayList<Map<String, String>> getOrderReport(String xmlData, int reportType) {
        Map headerMap = new HashMap<>();
        Map detailMap = new HashMap<>();
        ArrayList<Map<String, String>> reportRows = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlData));
            int eventType = parser.getEventType();
            String[] headerFields = {"LocationID", "RouteKey", "VisitKey", "TransactionType", "DocumentPrefix", "DocumentNumber",
                    "DivisionID", "RouteNumber", "CustomerID", "FiscalDate", "DSDNumber", "PresoldOrderPrefix",
                    "PresoldOrderNumber", "OrderDeliveryDate", "OrderDeliveryRoute", "NoSaleReasonCode",
                    "TotalQuantity", "TotalDebitSales", "TotalCreditSales", "TotalOtherItems", "TotalDamagedReturns",
                    "TotalTaxes", "BalanceDueAmount", "PaymentType", "CreditLimitExceeded", "PriceChanged",
                    "VoidIndicator", "TransmitIndicator", "NetOffAmount", "Purpose", "LoyaltyPoints", "CostCenterID",
                    "ProfitCenterID", "NetOffAmountWithTax"};
            String[] detailFields = {"LocationID", "RouteKey", "VisitKey", "TransactionKey", "TransactionType", "ItemNumber",
                    "ItemCode", "ItemQuantity", "AlternativeQty", "UnitCost", "ItemPrice", "ItemDeposit",
                    "ItemTotalPromotion", "ItemExciseTax", "PriceChgIndicator", "IsFreeGood", "ItemDescription",
                    "NetAmount", "UnitsOfMeasure", "ItemWeight", "DisplayItemQuantity", "PromotionType",
                    "PromotionPercent", "TaxPercentage"};
            String tagName = "";
            String section = "";
            for (; eventType != 1; eventType = parser.next()) {
                if (eventType == 2) {
                    tagName = parser.getName().trim();
                    if (tagName.equals("RtCstTrnHeader")) {
                        section = "RtCstTrnHeader";
                    } else if (tagName.equals("RtCstTrnDetail")) {
                        section = "RtCstTrnDetail";
                    }
                } else if (eventType == 4) {
                    if (parser.getText() != null && parser.getText().trim().length() > 0) {
                        if (section.equals("RtCstTrnHeader")) {
                            for (int index = 0; index < headerFields.length; index++) {
                                String field = headerFields[index];
                                if (tagName.equals(field)) {
                                    headerMap.put(field, parser.getText().trim());
                                    reportRows.add(headerMap);
                                    break;
                                }
                            }
                            // Header text never falls through to the detail check.
                            continue;
                        }
                        if (section.equals("RtCstTrnDetail")) {
                            for (int index = 0; index < detailFields.length; index++) {
                                String field = detailFields[index];
                                if (tagName.equals(field)) {
                                    detailMap.put(field, parser.getText().trim());
                                    break;
                                }
                            }
                        }
                    }
                } else if (eventType == 3) {
                    tagName = parser.getName().trim();
                    if (tagName.equals("RtCstTrnDetail")) {
                        // Each detail row is appended on its end tag and replaced with a new map,
                        // so rows stay independent.
                        reportRows.add(detailMap);
                        detailMap = new HashMap<>();
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.logException("getOrderReport", e, PrintTransaction.class.getSimpleName());
        }
        return reportRows;
    }

    /**
     * Rebuilds the printable documents for the current customer and rebinds the list adapter.
     */
    public final void loadTransactionDetails(int routeKey, boolean isMultidocEnabled) {
        try {
            // Cleared first so a reload replaces the list instead of adding to it.
            this.pendingDocuments.clear();
            Cursor cursor = this.dataSource.getPrintableDocuments(routeKey, CustomerSession.getCustomerId(), isMultidocEnabled);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> transactionRecord = new HashMap<String, String>();
                        transactionRecord.put(this.documentKeys[0], cursor.getString(cursor.getColumnIndex("RouteKey")));
                        transactionRecord.put(this.documentKeys[1], cursor.getString(cursor.getColumnIndex("DocumentNumber")));
                        transactionRecord.put(this.documentKeys[2], cursor.getString(cursor.getColumnIndex("DocumentType")));
                        transactionRecord.put(this.documentKeys[3], cursor.getString(cursor.getColumnIndex("NoofCopies")));
                        transactionRecord.put(this.documentKeys[4], cursor.getString(cursor.getColumnIndex("DocumentTypeDesc")));
                        transactionRecord.put(this.documentKeys[5], cursor.getString(cursor.getColumnIndex("Availability")));
                        transactionRecord.put(this.documentKeys[6], cursor.getString(cursor.getColumnIndex("IsChecked")));
                        transactionRecord.put(this.documentKeys[7], cursor.getString(cursor.getColumnIndex("SavedDocument")));
                        // The "DocumentPrefix" entry holds the TransactionKey column, not a prefix
                        // column.
                        transactionRecord.put(this.documentKeys[8], cursor.getString(cursor.getColumnIndex("TransactionKey")));
                        this.pendingDocuments.add(transactionRecord);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The adapter is set even when the cursor is null or has no rows, which shows an empty
            // list.
            this.listView.setAdapter(new PrintTransactionAdapter(this, R.layout.print_transaction_main, this.pendingDocuments));
        } catch (Exception e) {
            FileLogger.logException("loadTransactionDetails", e, PrintTransaction.class.getSimpleName());
        }
    }
}
