package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.ListView;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A cheque collected against an open invoice is saved with its date, and refused without one. */
@RunWith(RobolectricTestRunner.class)
public class ChequeCollectionTest {

    @Test
    public void aChequeIsTakenWithItsDate() throws Exception {
        CollectionsV2 collections = openCollections();
        android.content.Intent chequeIntent = chooseChequeFor9001(collections);
        ChequeCollection cheque = (ChequeCollection) AppRun.next(collections);
        fillInCheque(cheque);
        cheque.handleCustomMenuItem(new RoboMenuItem(R.id.item_next)); // no date yet: refused
        AppRun.idle(200);
        assertEquals(cheque.getString(R.string.Msg_ChqDateNotEmpty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!cheque.isFinishing());

        cheque.findViewById(R.id.btnDate).performClick();
        AppRun.idle(200);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar today = java.util.Calendar.getInstance();
        picker.updateDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        String shownDate = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(today.getTime());
        assertEquals(shownDate, ((android.widget.Button) cheque.findViewById(R.id.btnDate)).getText().toString());
        cheque.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        assertEquals(AppRun.screen(cheque), Activity.RESULT_OK, shadowOf(cheque).getResultCode());
        shadowOf(collections).receiveResult(chequeIntent, shadowOf(cheque).getResultCode(), shadowOf(cheque).getResultIntent());
        AppRun.idle(200);

        CollectionSummaryV1 summary = CollectionsV2Test.confirm(collections);
        assertEquals(AppRun.screen(summary), Activity.RESULT_OK, shadowOf(summary).getResultCode());
        String isoDate = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(today.getTime());
        assertEquals("2|250.0|123456|First Bank|" + isoDate, VisitRun.query(
                "SELECT TypeCode || '|' || Amount || '|' || CheckNumber || '|' || BankDetails || '|' || CheckDate FROM RtCCD"));
        assertEquals("1", VisitRun.query("SELECT BalanceAmount = 0 FROM RtPendingInvoice WHERE InvoiceNumber = 9001"));
    }

    @Test
    public void aChequeCanBeOpenedAgainAfterBackingOutOfItsEdit() throws Exception {
        CollectionsV2 collections = openCollections();
        android.content.Intent chequeIntent = chooseChequeFor9001(collections);
        ChequeCollection cheque = (ChequeCollection) AppRun.next(collections);
        fillInCheque(cheque);
        cheque.findViewById(R.id.btnDate).performClick();
        AppRun.idle(200);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        cheque.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        shadowOf(collections).receiveResult(chequeIntent, shadowOf(cheque).getResultCode(), shadowOf(cheque).getResultIntent());
        AppRun.idle(200);

        // the collections' Next and its prompt lead to the summary; its cheque tab lists the cheque
        collections.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        CollectionSummaryV1 summary = (CollectionSummaryV1) AppRun.next(collections);
        summary.mPager.setCurrentItem(CollectionSummaryV1.tab_cheque);
        AppRun.idle(300);

        // a tap on the cheque opens its edit screen; the salesman backs out of it unchanged
        android.content.Intent edit = tapCheque(summary);
        assertEquals(AppRun.screen(summary), ChequeCollection.class.getName(), edit.getComponent().getClassName());
        ChequeCollection editScreen = (ChequeCollection) org.robolectric.Robolectric.buildActivity(ChequeCollection.class, edit).setup().get();
        AppRun.idle(200);
        editScreen.finish();
        shadowOf(summary).receiveResult(edit, shadowOf(editScreen).getResultCode(), shadowOf(editScreen).getResultIntent());
        AppRun.idle(200);

        // a second tap opens it again (was ignored: the row stayed blocked after the first edit)
        android.content.Intent again = tapCheque(summary);
        assertTrue(AppRun.screen(summary), again != null && ChequeCollection.class.getName().equals(again.getComponent().getClassName()));
    }

    @Test
    public void aThirteenDigitChequeOpensLoadedAndItsEditSaves() throws Exception {
        CollectionsV2 collections = openCollections();
        android.content.Intent chequeIntent = chooseChequeFor9001(collections);
        ChequeCollection cheque = (ChequeCollection) AppRun.next(collections);
        fillInCheque(cheque);
        ((android.widget.EditText) cheque.findViewById(R.id.etChequeNoData)).setText("1234567890123");
        cheque.findViewById(R.id.btnDate).performClick();
        AppRun.idle(200);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        cheque.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        shadowOf(collections).receiveResult(chequeIntent, shadowOf(cheque).getResultCode(), shadowOf(cheque).getResultIntent());
        new android.app.Instrumentation().callActivityOnDestroy(cheque); // finished, so gone as on a device
        collections.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        CollectionSummaryV1 summary = (CollectionSummaryV1) AppRun.next(collections);
        summary.mPager.setCurrentItem(CollectionSummaryV1.tab_cheque);
        AppRun.idle(300);

        android.content.Intent edit = tapCheque(summary); // was null: the number did not parse as an int
        ChequeCollection editScreen = (ChequeCollection) org.robolectric.Robolectric.buildActivity(ChequeCollection.class, edit).setup().get();
        AppRun.idle(200);
        assertEquals("1234567890123", ((android.widget.EditText) editScreen.findViewById(R.id.etChequeNoData)).getText().toString());
        editScreen.handleCustomMenuItem(new RoboMenuItem(R.id.item_next));
        AppRun.idle(200);
        assertEquals(AppRun.screen(editScreen), Activity.RESULT_OK, shadowOf(editScreen).getResultCode());
    }

    /** Salesman 101's visit to Corner Grocery (1001): its collections, opened from the visit menu. */
    private static CollectionsV2 openCollections() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity visit = AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1001);
        AppRun.operation((OperationMenu) visit, 4);
        return (CollectionsV2) AppRun.next(visit);
    }

    /** On the collections, picks invoice 9001 and the cheque option; the cheque screen's request, not yet opened. */
    private static android.content.Intent chooseChequeFor9001(CollectionsV2 collections) {
        ListView list = collections.invoiceListView;
        int row = -1;
        for (int i = 0; i < collections.displayedInvoices.size(); i++) {
            if (collections.displayedInvoices.get(i).invoiceNumber == 9001) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRun.idle(200);
        collections.handleCustomMenuItem(new RoboMenuItem(Menu.FIRST + 2));
        AppRun.idle(200);
        return shadowOf(collections).peekNextStartedActivity();
    }

    /** Keys in cheque 123456 for 250 on First Bank; no date yet. */
    private static void fillInCheque(ChequeCollection cheque) {
        ((android.widget.EditText) cheque.findViewById(R.id.etChequeNoData)).setText("123456");
        ((android.widget.EditText) cheque.findViewById(R.id.etAmountData)).setText("250");
        ((android.widget.EditText) cheque.findViewById(R.id.etBank)).setText("First Bank");
    }

    /** A tap (down, then up) on the first row of the summary's cheque tab; the screen it started, or null. */
    private static android.content.Intent tapCheque(CollectionSummaryV1 summary) {
        ListView cheques = ((app.reports.order.ChequeSummaryFragment) summary.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager_collection + ":" + summary.mPager.getCurrentItem())).chequeList;
        shadowOf(cheques).populateItems();
        while (shadowOf(summary).getNextStartedActivity() != null) { } // only what the tap starts
        android.view.View row = cheques.getChildAt(0).findViewById(R.id.lstRow1);
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        AppRun.idle(200);
        for (android.content.Intent started; (started = shadowOf(summary).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) return started; // not the permission prompts
        }
        return null;
    }
}
