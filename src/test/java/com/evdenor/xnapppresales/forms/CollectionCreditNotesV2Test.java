package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The collection's credit-notes option lists the customer's open credit notes, not its invoices. */
@RunWith(RobolectricTestRunner.class)
public class CollectionCreditNotesV2Test {

    @Test
    public void theCustomersCreditNoteIsListed() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        OperationMenu visit = (OperationMenu) AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1002);
        AppRun.operation(visit, 4);
        CollectionsV2 collections = (CollectionsV2) AppRun.next(visit);
        collections.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST + 4));
        AppRun.idle(200);
        Activity notes = AppRun.next(collections);
        assertTrue(AppRun.screen(notes), notes instanceof CollectionCreditNotesV2);
        assertEquals(5, AppRun.lastIntent.getIntExtra(CollectionsV2.paymentTypeExtra, -1));
        CollectionCreditNotesV2 creditNotes = (CollectionCreditNotesV2) notes;
        assertEquals(AppRun.screen(notes), 1, CollectionCreditNotesV2.invoices.size());
        assertEquals(9501, CollectionCreditNotesV2.invoices.get(0).invoiceNumber);
        assertEquals(-30, CollectionCreditNotesV2.invoices.get(0).balanceAmount, 0.001);
        String shown = AppRun.screen(creditNotes);
        assertTrue(shown, shown.contains("9501") && !shown.contains("9003"));
    }
}
