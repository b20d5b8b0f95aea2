package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A collection taken in a visit is listed on the report's collection tab (ReportsMainV1) and voided there. */
@RunWith(RobolectricTestRunner.class)
public class ReportsCollectionTabTest {

    @Test
    public void theCollectionTabListsACollectionJustTaken() throws Exception {
        Activity visit = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.loadedVisit(1002);
        AppRun.operation((OperationMenu) visit, 4);
        CollectionsV2 collections = (CollectionsV2) AppRun.next(visit);
        CollectionsV2Test.payInCash(collections, 9003, R.id.btnKeyPad7, R.id.btnKeyPad5); // 75 on invoice 9003
        assertEquals(VisitRun.query("SELECT TransactionKey FROM RtCstTrnHeader WHERE TransactionType = 3"),
                VisitRun.query("SELECT TransactionKey FROM RtCCD"));

        ReportsMainV1 tabs = collectionTab();
        String shown = AppRun.screen(tabs);
        assertTrue(shown, shown.contains("\n  Harbour Kiosk\n"));
        assertTrue(shown, shown.contains("\n  75"));

        // a long press on the collection, not yet sent, voids it on the shipped route
        ListView list = tabs.findViewById(R.id.listView_ReportsColln);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppRun.idle(300);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        // the receipt is void and invoice 9003 owes its 180 again (180 - 75 + 75)
        assertEquals("1", VisitRun.query("SELECT VoidIndicator FROM RtCstTrnHeader WHERE TransactionType = 3"));
        assertEquals("180", VisitRun.query("SELECT BalanceAmount FROM RtPendingInvoice WHERE InvoiceNumber = 9003"));
    }

    @Test
    public void voidingACashAndChequeCollectionPutsBackTheWholeReceipt() throws Exception {
        Activity visit = com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest.loadedVisit(1002);
        AppRun.operation((OperationMenu) visit, 4);
        CollectionsV2 collections = (CollectionsV2) AppRun.next(visit);
        CollectionsV2Test.cash(collections, 9003, R.id.btnKeyPad4, R.id.btnKeyPad2); // 42 in cash on 9003
        collections.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(android.view.Menu.FIRST + 2)); // and a cheque
        AppRun.idle(200);
        android.content.Intent chequeIntent = org.robolectric.Shadows.shadowOf(collections).peekNextStartedActivity();
        ChequeCollection cheque = (ChequeCollection) AppRun.next(collections);
        com.evdenor.xnapppresales.forms.invoice.InvoiceSummaryTest.fillCheque(cheque, "777001", "27.35");
        cheque.handleCustomMenuItem(new org.robolectric.fakes.RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // less than the rest
        AppRun.idle(200);
        org.robolectric.Shadows.shadowOf(collections).receiveResult(chequeIntent, org.robolectric.Shadows.shadowOf(cheque).getResultCode(), org.robolectric.Shadows.shadowOf(cheque).getResultIntent());
        AppRun.idle(200);
        CollectionsV2Test.confirm(collections);
        assertEquals("stored 180 - 42 - 27.35", 110.65, EndDayMenuTest.balance(1002), 0.001);
        assertEquals("110.65", VisitRun.query("SELECT BalanceAmount FROM RtPendingInvoice WHERE InvoiceNumber = 9003"));

        ListView list = collectionTab().findViewById(R.id.listView_ReportsColln);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppRun.idle(300);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertEquals("stored 110.65 + 42 + 27.35", 180, EndDayMenuTest.balance(1002), 0.001);
        assertEquals("180", VisitRun.query("SELECT BalanceAmount FROM RtPendingInvoice WHERE InvoiceNumber = 9003"));
    }

    /** Reports from the main menu, its first report, on its collection tab. */
    static ReportsMainV1 collectionTab() {
        MainMenu main = (MainMenu) AppRun.mainMenu;
        ReportsMainV1Test.tapMainMenu(main, 6);
        Activity reports = AppRun.next(main);
        ReportsMainV1Test.tapRow(reports.findViewById(R.id.lv_Menu), 0);
        ReportsMainV1 tabs = (ReportsMainV1) AppRun.next(reports);
        tabs.pager.setCurrentItem(ReportsMainV1.collectionTabIndex);
        AppRun.idle(500);
        org.robolectric.Shadows.shadowOf((ListView) tabs.findViewById(R.id.listView_ReportsColln)).populateItems();
        return tabs;
    }
}
