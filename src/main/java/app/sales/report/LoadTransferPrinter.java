/*
 * Renders a load transfer as fixed-width plain text. It starts with a header showing document,
 * route, vehicle, salesman and maximum load, followed by an optional over-limit warning. Four
 * sections follow: off load, add on, damages and van spoils. Each section's rows come from the
 * static item lists on LoadTransferMainV1 and are formatted by buildSection, while its total line
 * prints the matching public value field rather than a sum of the rows. buildReport reads maxLoad,
 * excessLoad and the four section values from these fields, so they must hold their figures before
 * it runs; getReport prepends a blank line to its output.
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

public class LoadTransferPrinter {
    /**
     * Each double here is printed through Java's default double-to-text conversion. For example,
     * 1500 prints as 1500.0, and values of ten million or more switch to exponent form such as
     * 1.0E7.
     */
    public double maxLoad;
    public double offLoadValue;
    public double addOnValue;
    public double damagesValue;
    public double vanSpoilsValue;
    public double excessLoad;
    public String newline = "\r\n";

    public void setMaxLoad(double maxLoad) {
        this.maxLoad = maxLoad;
    }

    public void setOffLoadValue(double offLoadValue) {
    }

    public void setExcessLoad(double excessLoad) {
        this.excessLoad = excessLoad;
    }

    public final String buildReport() {
        int labelWidth = 11;
        String inventoryPrefix = RtDocumentDb.getInventoryPrefix();
        int inventoryNumber = RtDocumentDb.getInventoryNumber();
        // The transfer is printed once saved: the stored number is its document's, as the load
        // request prints it.
        String strDocument = inventoryPrefix + "-" + inventoryNumber;
        String routeDetails = RouteSettings.getRouteCode() + " - " + RouteSettings.getRouteName();
        String vehicleDetails = VehicleDetails.getVehicleCode() + " - " + VehicleDetails.getVehicleTitle();
        String salesmanDetails = SalesmanRepository.getSalesmanId() + " - " + SalesmanRepository.getLocalizedSalesmanName();


        //Header Information
        String printString = "LOAD TRANSFER" + newline;
        printString = printString + AppUtils.repeatString("-", 26) + newline;

        printString = printString + AppUtils.alignText("Document  ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + strDocument + newline;
        printString = printString + AppUtils.alignText("Print Date", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a") + newline;
        printString = printString + AppUtils.alignText("Salesman  ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(salesmanDetails, 67, 'R') + newline;
        printString = printString + AppUtils.alignText("Route     ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(routeDetails, 67, 'R') + newline;
        printString = printString + AppUtils.alignText("Van Code  ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + AppUtils.alignText(vehicleDetails, 67, 'R') + newline;
        printString = printString + AppUtils.alignText("Max Load  ", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + maxLoad + newline;

        // This placeholder stands in for the warning. Once every section is appended, a positive
        // excessLoad replaces it with the warning block, while zero or a negative value leaves
        // three spaces. String.replace acts on every occurrence of ^^^ in the finished text.
        printString = printString + "^^^" + newline;

        // The warning block has three lines: a row of 12 asterisks, the label padded to the same
        // 13 columns as the header values, and a closing row of asterisks.
        String warning = AppUtils.repeatString("*", 12) + newline;
        warning = warning + AppUtils.alignText("WARNING", labelWidth, 'R') + AppUtils.alignText(":", 2, 'R') + "LOAD LIMIT EXCEEDED BY " + excessLoad + newline;
        warning = warning + AppUtils.repeatString("*", 12) + newline;

        printString = printString + "Off Load" + newline;
        printString = printString + AppUtils.repeatString("-", 8) + newline;

        // The list may be null or empty, in which case buildSection prints a No Items Available
        // line instead of a table.
        printString = printString + buildSection("OffLoad", offLoadValue, LoadTransferMainV1.offLoadItems);

        // The total block is printed only when the field is nonzero, whether or not the section
        // has rows. 24 blanks plus a 56-wide rule make 80 columns, the width of a buildSection
        // row. The 19-wide caption plus the 9-wide value puts the total in columns 44 to 52.
        if (offLoadValue != 0) {
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.repeatString("-", 56) + newline;
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.alignText("Total OffLoad Value", 19, 'R') + AppUtils.alignText(String.valueOf(offLoadValue), 9, 'L') + newline;
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.repeatString("=", 56) + newline;
        }

        printString = printString + "Add On" + newline;
        printString = printString + AppUtils.repeatString("-", 6) + newline;

        printString = printString + buildSection("AddOn", addOnValue, LoadTransferMainV1.addOnItems);

        if (addOnValue != 0) {
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.repeatString("-", 56) + newline;
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.alignText("Total AddON Value", 19, 'R') + AppUtils.alignText(String.valueOf(addOnValue), 9, 'L') + newline;
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.repeatString("=", 56) + newline + newline;
        }


        printString = printString + "Damages" + newline;
        printString = printString + AppUtils.repeatString("-", 7) + newline;

        printString = printString + buildSection("Damages", damagesValue, LoadTransferMainV1.damagesItems);

        if (damagesValue != 0) {
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.repeatString("-", 56) + newline;
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.alignText("Total Damages Value", 19, 'R') + AppUtils.alignText(String.valueOf(damagesValue), 9, 'L') + newline;
            printString = printString + AppUtils.alignText("", 24, 'R') + AppUtils.repeatString("=", 56) + newline + newline;
        }

        printString = printString + "Van Spoils" + newline;
        printString = printString + AppUtils.repeatString("-", 10) + newline;

        printString = printString + buildSection("VanSpoils", vanSpoilsValue, LoadTransferMainV1.vanSpoilsItems);

        // This section uses 18 blanks and a 60-wide rule (78 columns) and a 21-wide caption, so
        // its value lands in columns 40 to 48.
        if (vanSpoilsValue != 0) {
            printString = printString + AppUtils.alignText("", 18, 'R') + AppUtils.repeatString("-", 60) + newline;
            printString = printString + AppUtils.alignText("", 18, 'R') + AppUtils.alignText("Total VanSpoils Value", 21, 'R') + AppUtils.alignText(String.valueOf(vanSpoilsValue), 9, 'L') + newline;
            printString = printString + AppUtils.alignText("", 18, 'R') + AppUtils.repeatString("=", 60) + newline + newline;
        }


        //Footer Information

        // Max load warning
        if (excessLoad > 0) printString = printString.replace("^^^", warning);
        else printString = printString.replace("^^^", "   ");

        printString = printString + newline + newline;
        printString = printString + newline + AppUtils.alignText("SalesMan:  ", 11, 'R') + " " + AppUtils.repeatString("_", 25) + newline + newline;
        printString = printString + AppUtils.alignText("Supervisor:", 11, 'R') + " " + AppUtils.repeatString("_", 25) + newline + newline;
        // The report ends with this 100-wide line of spaces and has no trailing line break.
        printString = printString + AppUtils.alignText(" ", 100, 'R');

        return printString;
    }

    public String getReport() {
        // Unlike the load request, nothing is written to a file here.
        String strRecords = newline + buildReport();
        return strRecords;
    }

    /**
     * Every map in the list becomes one row, whatever its quantity. The result always ends with
     * one extra blank line.
     */
    public final String buildSection(String section, double totalValue, ArrayList<HashMap<String, String>> list) {
        String str_tab = "";
        String details = "";
        String rowDetails = "";


        // Only a non-null, non-empty list gets a table. The header widths 4+6+15+20+3+7+5+11+9
        // total 80 columns.
        if (list != null && list.size() != 0) {
            //Header information
            details = details + AppUtils.alignText("Item", 4, 'R') + AppUtils.alignText(str_tab, 6, 'R')
                    + AppUtils.alignText("Description", 15, 'R') + AppUtils.alignText(str_tab, 20, 'R')
                    + AppUtils.alignText("QTY", 3, 'R') + AppUtils.alignText(str_tab, 7, 'R')
                    + AppUtils.alignText("Price", 5, 'R') + AppUtils.alignText(str_tab, 11, 'R')
                    + AppUtils.alignText("Extension", 9, 'R') + newline;

            // The dash widths 8+2+30+2+6+2+10+2+18 also total 80 columns, the same as each record
            // row below.
            details = details + AppUtils.repeatString("-", 8) + AppUtils.alignText(str_tab, 2, 'R') + AppUtils.repeatString("-", 30)
                    + AppUtils.alignText(str_tab, 2, 'R') + AppUtils.repeatString("-", 6) + AppUtils.alignText(str_tab, 2, 'R')
                    + AppUtils.repeatString("-", 10) + AppUtils.alignText(str_tab, 2, 'R') + AppUtils.repeatString("-", 18) + newline;

            //Records
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> items = list.get(i);
                String product_code = items.get("ItemCode");
                String product_name = items.get("ItemDescription");
                // Quantity and price strings go through AppUtils.parseDoubleSafe, and the
                // extension is their product. For example, a quantity of 3 and a price of 12.5
                // print as 3.0, 12.5 and 37.5.
                double quantity = AppUtils.parseDoubleSafe(items.get("EnteredQty"));
                double price = AppUtils.parseDoubleSafe(items.get("DefaultDebitPrice"));
                double extension = quantity * price;

                details = details + AppUtils.alignText(product_code, 8, 'R') + AppUtils.alignText(str_tab, 2, 'R')
                        + AppUtils.alignText(product_name, 30, 'R') + AppUtils.alignText(str_tab, 2, 'R')
                        + AppUtils.alignText(String.valueOf(quantity), 6, 'L') + AppUtils.alignText(str_tab, 2, 'R')
                        + AppUtils.alignText(String.valueOf(price), 10, 'L') + AppUtils.alignText(str_tab, 2, 'R')
                        + AppUtils.alignText(String.valueOf(extension), 18, 'L') + newline;
            }

            rowDetails = details;

        } else rowDetails = rowDetails + "" + AppUtils.repeatSpace(4) + "No Items Available" + newline;

        details = rowDetails + newline;

        return details;
    }
}
