/*
 * Moves SOF data between the local database and the server. buildSofJson queries mainApp.database,
 * taken from the application context in the constructor, for headers with download status 0 and
 * the matching customer transaction keys, and writes them into a hand-built JSON string.
 * importSofXml parses an XML reply and inserts each header and detail record through a fresh
 * OrderConfirmChecker.
 */
package app.sync.transport;

import android.content.Context;
import android.database.Cursor;

import app.zaldalix.OrderConfirmChecker;
import app.util.AppLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SofXmlImporter {

    public XnappPreSalesMain mainApp;

    public Context context;

    public SofXmlImporter(Context context) {
        this.context = context;
        this.mainApp = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Builds a JSON string with the internal document numbers of the RtSOFHeader rows
     * not yet downloaded and the keys of the matching RtCstTrnHeader rows.
     *
     * @return the JSON string
     */
    public String buildSofJson() {
        String SOFDataString = "";
        Cursor cursorSOFDetail = null, cursorSOFHeader = null;
        StringBuilder SOFData = new StringBuilder();
        try {
            // Both queries filter on DownloadStatus = 0. The join also requires OrderStatus 1 and
            // RequestStatus 3, and matches on document number, prefix and route number.
            String nonTransmittedStatusQuery = "SELECT InternalDocumentNo FROM RtSOFHeader WHERE DownloadStatus = 0";
            cursorSOFHeader = mainApp.database.rawQuery(nonTransmittedStatusQuery, null);

            String query = "SELECT A.RouteKey, A.VisitKey, A.TransactionKey " +
                    "FROM RtCstTrnHeader AS A " +
                    "INNER JOIN RtSOFHeader AS B ON A.DocumentNumber = B.DocumentNumber AND A.[DocumentPrefix] " +
                    "= B.DocumentPrefix AND A.RouteNumber = B.RouteNumber " +
                    "WHERE B.OrderStatus = 1 AND DownloadStatus = 0 " +
                    "AND A.RequestStatus = 3";
            cursorSOFDetail = mainApp.database.rawQuery(query, null);
            // With header rows 101 and 102 and one detail row R, V, T, the result is {
            // "NewDataSet": [ {"RtSOFHeader":[ {"InternalDocumentNo": 101}, {"InternalDocumentNo":
            // 102}], "RtCstTrnHeader":[ {"RouteKey": R, "VisitKey": V, "TransactionKey": T}]}]}.
            SOFData.append("{ \"NewDataSet\": [ {\"RtSOFHeader\":[");
            if (cursorSOFHeader != null) {
                if (cursorSOFHeader.moveToFirst()) {
                    do {
                        SOFData.append("");
                        SOFData.append(" {\"InternalDocumentNo\": ");
                        // Values are appended as the cursor returns them, with no quotes or
                        // escaping, so each one lands in the JSON as a bare token.
                        String value = cursorSOFHeader.getString(cursorSOFHeader.getColumnIndex("InternalDocumentNo"));
                        // isLast() decides the separator: a comma follows each row but the last,
                        // while the last row closes the header array and opens the RtCstTrnHeader
                        // array.
                        SOFData.append(cursorSOFHeader.isLast() ? value + "}], \"RtCstTrnHeader\":["
                                : value + "},");
                    } while (cursorSOFHeader.moveToNext());
                }

                if (cursorSOFDetail != null) {
                    if (cursorSOFDetail.moveToFirst()) {
                        do {
                            SOFData.append(" {\"RouteKey\": ");
                            String value = cursorSOFDetail.getString(cursorSOFDetail.getColumnIndex("RouteKey"));
                            SOFData.append(value);
                            SOFData.append(", \"VisitKey\": ");
                            value = cursorSOFDetail.getString(cursorSOFDetail.getColumnIndex("VisitKey"));
                            SOFData.append(value);
                            SOFData.append(", \"TransactionKey\": ");
                            value = cursorSOFDetail.getString(cursorSOFDetail.getColumnIndex("TransactionKey"));
                            // The last detail row closes the RtCstTrnHeader array itself; when the
                            // query has no rows, the else branch below writes the lone closing
                            // bracket instead.
                            SOFData.append(cursorSOFDetail.isLast() ? value + "}]" : value + "},");
                        } while (cursorSOFDetail.moveToNext());
                    } else {
                        SOFData.append("]");
                    }
                }
                // These close the object holding both arrays, then the NewDataSet array, then the
                // outer object.
                SOFData.append("}");
                SOFData.append("]");
                SOFData.append("}");
            }
        } catch (Exception e) {
            AppLogger.logException("fillingSOFDataWithJson", e, getClass().getSimpleName());
        } finally {
            // Both cursors are closed on every exit from the try, including when one query throws
            // before the other opens.
            if (cursorSOFDetail != null) {
                cursorSOFDetail.close();
            }
            if (cursorSOFHeader != null) {
                cursorSOFHeader.close();
            }
        }

        // This line is reached after an exception too, so the returned text then holds whatever
        // was appended before it.
        SOFDataString = SOFData.toString();
        return SOFDataString;
    }

    /**
     * Parses the given XML and inserts a row for each RTSOFHeader and RTSOFDetail element.
     *
     * @param tempSOFData SOF data as XML
     * @return true if at least one row was inserted
     */
    public boolean importSofXml(String tempSOFData) {
        // Returns false for input with no RTSOFHeader or RTSOFDetail records, when every insert
        // returns -1 or less, or when an error occurs before the first successful insert.
        boolean resultValue = false;
        try {
            AppLogger.logWithTag("fillingSOFData started", getClass().getName());
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName() return local names without a prefix, so the tag
            // comparisons below match prefixed elements too.
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser;
            xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(tempSOFData));

            int eventType = xmlPullParser.getEventType();
            // elementValue holds the name of the most recent start tag. A TEXT event is assigned
            // to the field variable matching it, and end tags reset it to empty so whitespace
            // between elements is not taken as a value.
            String elementValue = "";
            // Field values stay as the strings read from the XML; no trimming, number parsing or
            // validation happens before they reach the insert calls.
            String header_LocationID = "", header_InternalDocumentNo = "", header_SyncKey = "",
                    header_RouteNumber = "", header_CustomerID = "",
                    header_DocumentPrefix = "", header_DocumentNumber = "", header_OrderStatus = "",
                    header_Remarks = "", header_DownloadStatus = "";

            String detail_LineID = "", detail_TransactionType = "", detail_ItemNumber = "",
                    detail_OrderQty = "", detail_FulfillQty = "", detail_IsFreeGood = "";
            // result keeps the outcome of the latest insert; resultValue turns true at the first
            // successful insert and never goes back to false.
            boolean result = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The name is captured at the start tag because getName() returns null for TEXT
                // events, so it cannot be read when the text arrives.
                if (eventType == XmlPullParser.START_TAG) {
                    elementValue = xmlPullParser.getName().trim();
                } else if (eventType == XmlPullParser.TEXT) {
                    // Field names are matched ignoring case, e.g. <locationid> fills
                    // header_LocationID just like <LocationID>.
                    if (elementValue.trim().equalsIgnoreCase("LocationID")) {
                        // Text that is exactly one space is skipped and the field keeps its
                        // earlier value; other whitespace, such as a newline, is stored as given.
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_LocationID = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("InternalDocumentNo")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_InternalDocumentNo = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("SyncKey")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_SyncKey = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("RouteNumber")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_RouteNumber = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("CustomerID")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_CustomerID = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("DocumentPrefix")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_DocumentPrefix = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("DocumentNumber")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_DocumentNumber = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("OrderStatus")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_OrderStatus = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("Remarks")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_Remarks = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("DownloadStatus")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            header_DownloadStatus = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("SOFLineID")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            detail_LineID = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("TransactionType")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            detail_TransactionType = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("ItemNumber")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            detail_ItemNumber = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("OrderQuantity")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            detail_OrderQty = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("FulfillQuantity")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            detail_FulfillQty = xmlPullParser.getText();
                        }
                    } else if (elementValue.trim().equalsIgnoreCase("IsFreeGood")) {
                        if (!xmlPullParser.getText().equals(" ")) {
                            detail_IsFreeGood = xmlPullParser.getText();
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Record end tags are compared exactly, case included, while field names
                    // ignore case. An end tag that matches neither record name only clears
                    // elementValue.
                    if (xmlPullParser.getName().trim().equals("RTSOFHeader")) {
                        //Insert records into RTSOFHeader
                        result = new OrderConfirmChecker(context).insertSofHeader(header_LocationID,
                                        header_InternalDocumentNo, header_SyncKey, header_RouteNumber,
                                        header_CustomerID, header_DocumentPrefix, header_DocumentNumber,
                                        header_OrderStatus, header_Remarks,
                                        header_DownloadStatus) > -1L;
                    } else if (xmlPullParser.getName().trim().equals("RTSOFDetail")) {
                        //Insert records into RTSOFDetail
                        result = new OrderConfirmChecker(context).insertSofDetail(header_LocationID,
                                        detail_LineID, header_InternalDocumentNo,
                                        detail_TransactionType, detail_ItemNumber,
                                        detail_OrderQty, detail_FulfillQty,
                                        detail_IsFreeGood) > -1L;
                    }

                    // An insert counts as done when its return is above -1. For end tags of plain
                    // fields, result still holds the previous record's outcome, which can only
                    // repeat a true already recorded.
                    if (result == true) {
                        resultValue = true;
                    }

                    // Clearing every variable at each record end means a detail row gets
                    // LocationID and InternalDocumentNo only from elements inside its own
                    // RTSOFDetail, not from the header before it.
                    if (xmlPullParser.getName().trim().equals("RTSOFDetail")
                            || xmlPullParser.getName().trim().equals("RTSOFHeader")) {
                        elementValue = "";
                        header_LocationID = "";
                        header_InternalDocumentNo = "";
                        header_SyncKey = "";
                        header_RouteNumber = "";
                        header_CustomerID = "";
                        header_DocumentPrefix = "";
                        header_DocumentNumber = "";
                        header_OrderStatus = "";
                        header_Remarks = "";
                        header_DownloadStatus = "";
                        detail_LineID = "";
                        detail_TransactionType = "";
                        detail_ItemNumber = "";
                        detail_OrderQty = "";
                        detail_FulfillQty = "";
                        detail_IsFreeGood = "";
                    } else {
                        // Any other end tag only forgets the current element name, so field values
                        // collected so far stay for the record's insert.
                        elementValue = "";
                    }
                }
                // next() yields only START_TAG, TEXT, END_TAG and END_DOCUMENT here, so comments
                // and processing instructions never reach the branches above.
                eventType = xmlPullParser.next();
            }
            AppLogger.logWithTag("fillingSOFData ended", getClass().getName());
        } catch (Exception e) {
            // A parse or insert failure stops the scan, but rows already inserted stay, and the
            // method returns true if any of them succeeded.
            AppLogger.logException("fillingSOFData", e, SofXmlImporter.class.getSimpleName());
        }
        return resultValue;
    }
}
