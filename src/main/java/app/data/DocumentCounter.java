package app.data;

/** The order document's prefix and number (RtDocuments, loaded by RtDocumentDb) under the names OrderTransaction uses. */
public class DocumentCounter extends RtDocumentDb {

    public static String getDocumentPrefix() {
        return getOrderPrefix();
    }

    public static int getDocumentNumber() {
        return getOrderNumber();
    }
}
