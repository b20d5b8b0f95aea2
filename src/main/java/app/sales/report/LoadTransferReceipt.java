/*
 * Builds a plain-text load transfer report with CRLF line breaks. buildReport writes header lines
 * from stored document, salesman, route and vehicle data and leaves a ^^^ marker. It then adds
 * four sections, off load, add-on, damages and van spoils, each through formatItemSection over a
 * static item list. A section gets a totals block when its value field is non-zero. At the end the
 * marker becomes a warning block or three spaces, and signature lines are appended. maxLoad and
 * loadLimitExceededBy must be set, and the section value fields assigned, before
 * getPrintableReport is called.
 */
package app.sales.report;

import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SalesmanRepository;
import app.data.VehicleDetails;

import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.inventory.LoadTransferMainV1;

import java.util.ArrayList;
import java.util.HashMap;

import static app.util.AppUtils.padString;
import static app.util.AppUtils.repeatSpace;
import static app.util.AppUtils.repeatString;

/**
 * The purpose of this class is to generate load sheet transfer report
 */
public class LoadTransferReceipt {

    /**
     * Any value above zero makes the report show the load-limit warning block under the header.
     */
    public double loadLimitExceededBy;
    /**
     * The four section totals are printed exactly as assigned; they are not added up from the item
     * rows. A value of 0 leaves out that section's totals block.
     */
    public double addOnValue;
    public double offLoadValue;
    public double damagesValue;
    public double maxLoad;
    public double vanSpoilsValue;
    public String newLine = "\r\n";


    public final String buildReport() {

        String transaction_prefix = "";
        int transaction_number = 0;

        transaction_prefix = RtDocumentDb.getInventoryPrefix();
        // The transfer is printed once saved: the stored counter holds its document number.
        transaction_number = RtDocumentDb.getInventoryNumber();

        // A prefix of INV with a stored number of 42 gives INV-42.
        String strTranscode = transaction_prefix + "-" + transaction_number;
        String documentTitle = "Load Transfer";

        String msgReport = documentTitle + newLine;
        String strUnderline = repeatString("-", 13);
        msgReport += strUnderline + newLine;
        //Document
        msgReport += padString("Document   ", 11, 'R') + padString(":", 2, 'R') + strTranscode + newLine;
        //Print Date
        String printDate = "dd/MM/yyyy h:mm a";
        // The pattern gives a date, a 12-hour time and an AM or PM marker.
        String currentDate = AppUtils.formatCurrentDate(printDate);
        msgReport += padString("Print Date ", 11, 'R') + padString(":", 2, 'R') + currentDate + newLine;

        //Sales Person
        String salesperson_code = SalesmanRepository.getSalesmanId();
        String salesperson_name = SalesmanRepository.getLocalizedSalesmanName();
        String strSalesperson = salesperson_code + " - " + salesperson_name;
        // The label column is 11 wide plus a 2-wide colon, and this value is padded to 67.
        strSalesperson = padString(strSalesperson, 67, 'R');
        msgReport += padString("Salesman   ", 11, 'R') + padString(":", 2, 'R') + strSalesperson + newLine;

        //Route
        String route_code = RouteSettings.getRouteCode();
        String route_name = RouteSettings.getRouteName();
        String strRoute = route_code + " - " + route_name;
        strRoute = padString(strRoute, 67, 'R');
        msgReport += padString("Route      ", 11, 'R') + padString(":", 2, 'R') + strRoute + newLine;

        //--Van Code--//
        String van_code, van_title, strVanCode;
        van_code = VehicleDetails.getVehicleCode();
        van_title = VehicleDetails.getVehicleTitle();
        strVanCode = van_code + " - " + van_title;
        msgReport += padString("Van Code   ", 11, 'R') + padString(":", 2, 'R') + strVanCode + newLine;

        //Max Load
        msgReport += padString("Max Load   ", 11, 'R') + padString(":", 2, 'R') + maxLoad + newLine;

        // The marker holds the warning's place until the load-limit decision at the end of
        // buildReport.
        msgReport += "^^^" + newLine;

        // Built in advance but only used when loadLimitExceededBy is positive.
        String msgWarning = AppUtils.repeatString("*", 12) + newLine;
        msgWarning += padString("WARNING", 11, 'R') + padString(":", 2, 'R') + "LOAD LIMIT EXCEEDED BY " + loadLimitExceededBy + newLine;
        msgWarning += AppUtils.repeatString("*", 12) + newLine;

        msgReport += "Off Load";
        msgReport += newLine;
        msgReport += AppUtils.repeatString("-", 8);
        msgReport += newLine;
        //------------------- offLoadItem --------------------
        msgReport += formatItemSection("OffLoad", offLoadValue, LoadTransferMainV1.offLoadItems);
        // The rule starts after 60 spaces and is 16 wide. The label ends at column 68 (49 + 19)
        // and the value takes 8 more, so the rule and the value both end at column 76.
        if (offLoadValue != 0) {
            msgReport += padString("", 60, 'R');
            msgReport += AppUtils.repeatString("-", 16);
            msgReport += newLine;
            msgReport += padString("", 49, 'R');
            msgReport += padString("Total OffLoad Value", 19, 'R');
            msgReport += padString(String.valueOf(offLoadValue), 8, 'L');
            msgReport += newLine;
            msgReport += padString("", 60, 'R');
            msgReport += AppUtils.repeatString("=", 16);
            msgReport += newLine;
            msgReport += newLine;
        }


        msgReport += "AddOn";
        msgReport += newLine;
        msgReport += AppUtils.repeatString("-", 5);
        msgReport += newLine;
        msgReport += formatItemSection("AddON", addOnValue, LoadTransferMainV1.addOnItems);
        if (addOnValue != 0) {
            msgReport += padString("", 60, 'R');
            msgReport += AppUtils.repeatString("-", 16);
            msgReport += newLine;
            msgReport += padString("", 49, 'R');
            msgReport += padString("Total AddON Value", 19, 'R');
            msgReport += padString(String.valueOf(addOnValue), 8, 'L');
            msgReport += newLine;
            msgReport += padString("", 60, 'R');
            msgReport += AppUtils.repeatString("=", 16);
            msgReport += newLine;
            msgReport += newLine;
        }

        msgReport += "Damages";
        msgReport += newLine;
        msgReport += AppUtils.repeatString("-", 7);
        msgReport += newLine;
        msgReport += formatItemSection("Damages", damagesValue, LoadTransferMainV1.damagesItems);
        if (damagesValue != 0) {
            msgReport += padString("", 60, 'R');
            msgReport += AppUtils.repeatString("-", 16);
            msgReport += newLine;
            msgReport += padString("", 49, 'R');
            msgReport += padString("Total Damages Value", 19, 'R');
            msgReport += padString(String.valueOf(damagesValue), 8, 'L');
            msgReport += newLine;
            msgReport += padString("", 60, 'R');
            msgReport += AppUtils.repeatString("=", 16);
            msgReport += newLine;
            msgReport += newLine;
        }

        msgReport += "Van Spoils";
        msgReport += newLine;
        msgReport += AppUtils.repeatString("-", 10);
        msgReport += newLine;
        msgReport += formatItemSection("VanSpoils", vanSpoilsValue, LoadTransferMainV1.vanSpoilsItems);
        if (vanSpoilsValue != 0) {
            msgReport += padString("", 60, 'R');
            msgReport += AppUtils.repeatString("-", 16);
            msgReport += newLine;
            // The longer label starts 2 columns earlier (47 + 21 = 68), so the value still lines
            // up at column 68 like the other sections.
            msgReport += padString("", 47, 'R');
            msgReport += padString("Total VanSpoils Value", 21, 'R');
            msgReport += padString(String.valueOf(vanSpoilsValue), 8, 'L');
            msgReport += newLine;
            msgReport += padString("", 60, 'R');
            msgReport += AppUtils.repeatString("=", 16);
            msgReport += newLine;
            msgReport += newLine;
        }

        // A zero or negative excess swaps the marker for three spaces, so the header keeps its
        // blank line.
        if (loadLimitExceededBy > 0) {
            msgReport = msgReport.replace("^^^", msgWarning);
        } else {
            msgReport = msgReport.replace("^^^", "   ");
        }

        msgReport += newLine;
        msgReport += newLine;
        msgReport += padString("SalesMan:  ", 10, 'R');
        msgReport += repeatSpace(2);
        msgReport += repeatString("-", 30);
        msgReport += newLine;
        msgReport += newLine;
        msgReport += padString("Supervisor:  ", 12, 'R');
        msgReport += repeatString("-", 30);
        msgReport += newLine;


        return msgReport;
    }

    /**
     * A null or empty list gives a No Items Available line. Otherwise it writes a header, a dashed
     * rule and one row per map, read from ItemCode, ItemDescription, EnteredQty and
     * DefaultDebitPrice. Columns are 14, 26, 8, 8 and 8 wide, with 3 spaces between them.
     */
    public final String formatItemSection(String ItmColSectionName, double ItmColSectionValue, ArrayList<HashMap<String, String>> ItmColSection) {
        String strReport = "";
        /************************ PREPARING ITEM INFORMATION ************************/
        String item_code, description;
        double quantity;
        double unit_price;

        if (ItmColSection != null && ItmColSection.size() != 0) {
            // The description column and its rule are both 26 wide (30 - 4).
            final int strDescLength = 30;
            //--Headers--//

            String strHeader = padString("", 5, 'R');
            strHeader += padString("ITEM#", 9, 'R');
            strHeader += padString("", 10, 'R');
            strHeader += padString("DESCRIPTION", 11, 'R');
            strHeader += padString("", 13, 'R');
            strHeader += padString("QTY", 3, 'R');
            strHeader += padString("", 5, 'R');
            strHeader += padString("UNIT PRICE", 10, 'R');
            strHeader += padString("", 1, 'R');
            strHeader += padString("EXTENSION", 10, 'R');
            strHeader += newLine;

            strReport += strHeader;
            strReport += repeatString("-", 14);
            strReport += padString("", 3, 'R');
            strReport += repeatString("-", strDescLength - 4);
            strReport += padString("", 3, 'R');
            strReport += repeatString("-", 8);
            strReport += padString("", 3, 'R');
            strReport += repeatString("-", 8);
            strReport += padString("", 3, 'R');
            strReport += repeatString("-", 8);
            strReport += newLine;


            for (int i = 0; i < ItmColSection.size(); i++) {
                //------- Fetching Item Details -----//
                HashMap<String, String> row = ItmColSection.get(i);
                item_code = row.get("ItemCode");
                description = row.get("ItemDescription");
                quantity = AppUtils.parseDoubleSafe(row.get("EnteredQty"));
                unit_price = AppUtils.parseDoubleSafe(row.get("DefaultDebitPrice"));

                // The extension is quantity times unit price, so 3 at 2.5 prints 7.5.
                double item_total = quantity * unit_price;

                strReport += padString(item_code, 14, 'R');
                strReport += padString("", 3, 'R');
                strReport += padString(description, strDescLength - 4, 'R');
                strReport += padString("", 3, 'R');
                // String.valueOf keeps the decimal part, so a quantity of 3 prints as 3.0, padded
                // to 8.
                strReport += padString(String.valueOf(quantity), 8, 'L');
                strReport += padString("", 3, 'R');
                strReport += padString(String.valueOf(unit_price), 8, 'L');
                strReport += padString("", 3, 'R');
                strReport += padString(String.valueOf(item_total), 8, 'L');
                strReport += newLine;

            }

        } else {
            strReport += AppUtils.repeatSpace(4) + "No Items Available" + newLine;
            strReport += newLine;
        }

        return strReport;
    }

    public void setDamages(double dmg_val) {
    }

    public void setLoadLimitExceededBy(double limit) {
        this.loadLimitExceededBy = limit;
    }

    /**
     * Rebuilds the whole report on each call, reading the stored counter, date and settings at
     * that moment, and starts it with a line break.
     */
    public String getPrintableReport() {
        return newLine + buildReport();

    }

    public void setMaxLoad(double max) {
        this.maxLoad = max;
    }
}
