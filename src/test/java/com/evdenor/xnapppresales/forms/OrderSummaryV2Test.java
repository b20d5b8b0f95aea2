package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.util.AppConfig;
import standin.PrinterOutput;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** The order summary's Done saves the order (header and detail rows); an empty order is refused; its document item prints it and writes its PDF. */
@RunWith(RobolectricTestRunner.class)
public class OrderSummaryV2Test {

    @Test
    public void doneOnTheSummarySavesTheOrdersHeaderAndLines() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder();
        OrderTakingTest.enter(order, "P2002", "3");
        OrderTakingTest.enter(order, "P2004", "7");
        OrderTakingTest.enterInUnits(order, "P2006", "CS", "2", "EA", "5");
        OrderSummaryV2 summary = OrderTakingTest.summary(order);
        // the lines' net amount, 3 x 11.00 + 7 x 5.40 + 53 x 0.40 = 92.00, is the one the credit check takes
        String shown = AppRun.screen(summary);
        assertTrue(shown, shown.contains("Net Amount92\n"));

        AppRun.clickToolbarItem(summary, R.id.item_next);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(summary.getString(R.string.Msg_DoUWantToContinue), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertTrue(summary.isFinishing());
        // the summary hands its result back to the order, which saves it
        shadowOf(order).receiveResult(AppRun.lastIntent, shadowOf(summary).getResultCode(), null);
        AppRun.idle(1500);

        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(order.getString(R.string.Msg_OrderTakenSuccess), shadowOf(saved).getMessage().toString());
        assertEquals("1", VisitRun.query("SELECT count(*) FROM RtCstTrnHeader WHERE CustomerID = 1002"));
        // P2006's 2 cases and 5 pieces are 53 pieces at 0.40
        assertEquals("2002:3.0:11.0 2004:7.0:5.4 2006:53.0:0.4", VisitRun.query("SELECT group_concat(ItemNumber || ':' || ItemQuantity"
                + " || ':' || ItemPrice, ' ') FROM (SELECT * FROM RtCstTrnDetail ORDER BY ItemNumber)"));
        // each line keeps its quantity text, in base units on the route's default unit mode (a REAL column)
        assertEquals("2002:3.0 2004:7.0 2006:53.0", VisitRun.query("SELECT group_concat(ItemNumber || ':' || DisplayItemQuantity, ' ')"
                + " FROM (SELECT * FROM RtCstTrnDetail ORDER BY ItemNumber)"));
        // the order's VAT (tax 1, 5% of 92.00 = 4.60) as the header holds it
        assertEquals("4.6", VisitRun.query("SELECT TotalTaxes FROM RtCstTrnHeader"));
        assertEquals("1:92.0:4.6:-", VisitRun.query("SELECT group_concat(TaxCode || ':' || round(TaxableAmount, 2) || ':'"
                + " || round(TaxAmount, 2) || ':' || ifnull(ItemNumber, '-'), ' ') FROM RtTrnTaxDetail"));
    }

    @Test
    public void anOrderWithoutLinesIsRefused() throws Exception {
        OrderTakingV2 order = OrderTakingTest.openOrder();
        AppRun.clickToolbarItem(order, R.id.item_next);
        AppRun.idle(300);

        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(order.getString(R.string.Msg_OrderNotTaken), shadowOf(refused).getMessage().toString());
        assertEquals("0", VisitRun.query("SELECT count(*) FROM RtCstTrnHeader"));
    }

    @Test
    public void theSummarysDocumentItemPrintsTheOrderOnTheLabelPrinter() throws Exception {
        // the label printer licence, print offered (barcode mode 1), the draft document on and quantities shown in
        // units (cases/pieces), as the server sends them
        OrderTakingV2 order = OrderTakingTest.openOrder(
                "INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (502, 'LABEL_PRINTER_LICENSE')"
                + ";INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (564, '1')"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('DraftDocumentFlag', '1')"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('UomMode', '1')");
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        AppConfig.saveBluetoothAddress("001122334455", order, true);
        OrderTakingTest.enterInUnits(order, "P2006", "CS", "2", "EA", "5");
        OrderTakingTest.enter(order, "P2002", "3"); // sold in one unit, as most products
        OrderSummaryV2 summary = OrderTakingTest.summary(order);
        File printed = PrinterOutput.fileFor("zebra");
        printed.delete();

        android.support.v7.widget.Toolbar footer = summary.findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().findItem(R.id.item_one_click).getSubMenu().performIdentifierAction(8, 0));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(summary.getString(R.string.Msg_DoyouwantPrint), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(2500);

        assertTrue("nothing printed", printed.isFile());
        String text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        // the pre-order document for the customer: each line with its pack, case price, cases, pieces and amount with
        // 5% VAT (P2002, one unit: 3 cases, 3 x 11.55 = 34.65; P2006: 24 a case, 2 cases 5 pieces, 53 x 0.42 = 22.26),
        // the cases and pieces (5, 5), then the order's amount (33.00 + 21.20), VAT (1.65 + 1.06) and total
        assertTrue(text, text.contains("Customer Code : C1002"));
        assertTrue(text, text.contains("1    P2002     Lemon Soda 330ml x2          1        0.00     3      0         34.65"));
        assertTrue(text, text.contains("2    P2006     Salted Peanuts 40g          24        9.60     2      5         22.26"));
        assertTrue(text, text.contains("     5      5\r\n"));
        assertTrue(text, text.contains("Amount          54.20"));
        assertTrue(text, text.contains("VAT 5.0 %           2.71"));
        assertTrue(text, text.contains("Total Amount          56.91"));
    }

    @Test
    public void theSummarysDocumentItemWritesTheOrdersPdf() throws Exception {
        // the document licence, print and email offered (barcode mode 3) and the draft document on
        OrderTakingV2 order = OrderTakingTest.openOrder(
                "INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (502, 'DOCUMENT_TYPE')"
                + ";INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (564, '3')"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('DraftDocumentFlag', '1')");
        OrderTakingTest.enter(order, "P2002", "3");
        OrderTakingTest.enter(order, "P2004", "7");
        OrderTakingTest.enterInUnits(order, "P2006", "CS", "1", "EA", "7");
        OrderSummaryV2 summary = OrderTakingTest.summary(order);
        File pdf = new File(app.util.AppConstants.FILE_PATH, "OrderDocument.pdf");
        pdf.delete();

        android.support.v7.widget.Toolbar footer = summary.findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().findItem(R.id.item_one_click).getSubMenu().performIdentifierAction(8, 0));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(summary.getString(R.string.Msg_DoyouwantPrintEmail), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // email: the order's PDF
        AppRun.idle(1500);

        assertTrue("no PDF", pdf.length() > 0);
        String page = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf.getPath()))
                .getTextFromPage(1);
        // each line: pack, case price (the line's price times the pack), quantity ordered in pieces, amount; P2006 is
        // 1 case of 24 + 7 = 31 pieces at 0.40, its case 24 x 0.40 = 9.60; then the quantities' total and the amounts
        assertTrue(page, page.contains("1 P2002 Lemon Soda 330ml X24" + "1" + "11.00" + "3" + "33.00"));
        assertTrue(page, page.contains("2 P2004 Sparkling Water 1l X6" + "1" + "5.40" + "7" + "37.80"));
        assertTrue(page, page.contains("3 P2006 Salted Peanuts 40g X24" + "24" + "9.60" + "31" + "12.40"));
        assertTrue(page, page.contains(" 41\n")); // 3 + 7 + 31
        // 33.00 + 37.80 + 12.40 = 83.20, VAT 5% 4.16, the order's total 83.20 + 4.16 = 87.36 as its summary shows it
        assertTrue(page, page.contains("Net Amount83.20") && page.contains("VAT  5.0 %4.16"));
        assertTrue(page, page.contains("Total Amount87.36"));
        assertTrue(AppRun.screen(summary), AppRun.screen(summary).contains("\n  87.36\n"));
    }

    @Test
    public void theSummarysRowsShowTheQuantitiesKeyedOrCopiedOnTheOrder() throws Exception {
        // 1003's order, Other > Copy SO (2 of each), then P2005 keyed to 4 and P2001 to 1: 13 at 1 x 11.40 + 2 x 10.50
        // + 2 x 4.50 + 2 x 5.20 + 4 x 14.50 + 2 x 0.38 = 110.56
        OrderTakingV2 order = OrderTakingTest.openOrder(1003, "");
        AppRun.clickToolbarItem(order, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        OrderTakingTest.enter(order, "P2005", "4");
        OrderTakingTest.enter(order, "P2001", "1");
        assertEquals(order.getString(R.string.FooterText_TotalCount) + "13.0", ((android.widget.TextView) order.findViewById(R.id.tvOrdersTaken)).getText().toString());
        assertEquals(order.getString(R.string.FooterText_TotalValue) + "110.56", ((android.widget.TextView) order.findViewById(R.id.tvTotalValue)).getText().toString());
        // Next: each row of the summary shows its quantity
        OrderSummaryV2 summary = OrderTakingTest.summary(order);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < summary.orderListView.getAdapter().getCount(); i++) {
            android.view.View row = summary.orderListView.getAdapter().getView(i, null, summary.orderListView);
            rows.append(((android.widget.TextView) row.findViewById(R.id.tvItemCode)).getText()).append(' ')
                    .append(((android.widget.TextView) row.findViewById(R.id.tvOrder)).getText()).append(", ");
        }
        assertEquals("P2001 1, P2002 2, P2003 2, P2004 2, P2005 4, P2006 2, ", rows.toString());
    }

    @Test
    public void thePreOrderDocumentHoldsTheOrdersLines() throws Exception {
        // the pre-order document licence, print and email offered (barcode mode 3) and the draft document on
        OrderTakingV2 order = OrderTakingTest.openOrder(
                "INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (502, 'preOrderKey')"
                + ";INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (564, '3')"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('DraftDocumentFlag', '1')");
        OrderTakingTest.enter(order, "P2002", "3");
        OrderTakingTest.enter(order, "P2004", "7");
        OrderSummaryV2 summary = OrderTakingTest.summary(order);

        android.support.v7.widget.Toolbar footer = summary.findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().findItem(R.id.item_one_click).getSubMenu().performIdentifierAction(8, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the code type
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // email
        AppRun.idle(1500);

        String page = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(summary.documentPath))
                .getTextFromPage(1);
        // a row for each of the order's lines, whose case text is empty: was no row at all; then pack 1, price/case,
        // no case, the quantity in pieces and quantity x price + 5% VAT (3 x 11.00 x 1.05): were 0.00, 0 and 0.00
        assertTrue(page, page.contains("1 P2002 Lemon Soda 330ml X24" + "1" + "11.00" + "3" + "34.65"));
        assertTrue(page, page.contains("2 P2004 Sparkling Water 1l X6" + "1" + "5.40" + "7" + "39.69"));
    }

    @Test
    public void aPreOrderDocumentThatCannotBeWrittenGivesNoPath() throws Exception {
        // the pre-order document licence, print and email offered (barcode mode 3) and the draft document on
        OrderTakingV2 order = OrderTakingTest.openOrder(
                "INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (502, 'preOrderKey')"
                + ";INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (564, '3')"
                + ";INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('DraftDocumentFlag', '1')");
        OrderTakingTest.enter(order, "P2002", "3");
        OrderSummaryV2 summary = OrderTakingTest.summary(order);
        File pdf = new File(app.util.AppConstants.documentDirectory, "PreOrderDocument.pdf");
        pdf.delete();
        assertTrue(new File(pdf, "kept").mkdirs()); // the storage takes no file under the document's name

        android.support.v7.widget.Toolbar footer = summary.findViewById(R.id.toolbar_footer);
        assertTrue(footer.getMenu().findItem(R.id.item_one_click).getSubMenu().performIdentifierAction(8, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the code type
        AppRun.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // email
        AppRun.idle(1500);
        String path = summary.documentPath;
        new File(pdf, "kept").delete();
        pdf.delete();
        assertEquals(null, path); // was the path of the document never written
    }
}
