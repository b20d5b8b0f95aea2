package com.evdenor.xnapppresales.forms.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdenor.xnapppresales.AppRun;
import com.evdenor.xnappsales.ulca.R;

import com.evdenor.xnapppresales.forms.OperationMenu;
import com.evdenor.xnapppresales.forms.info.Quota;
import com.evdenor.xnapppresales.forms.inventory.Checker;
import com.evdenor.xnapppresales.forms.inventory.LoadInTest;
import com.evdenor.xnapppresales.forms.inventory.Load_PI_Check;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesTest;
import com.evdenor.xnapppresales.forms.invoice.InvoiceSalesV2;

import app.model.MenuItem2;
import app.model.StockItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The inventory menu follows the application state (state 3: loaded and out on the road). */
@RunWith(RobolectricTestRunner.class)
public class InventoryMenuTest {

    public static MenuItem2 byAction(InventoryMenu menu, int action) {
        for (MenuItem2 item : menu.menuItems) if (item.action == action) return item;
        throw new AssertionError("no menu entry " + action);
    }

    public static void click(Activity menu, MenuItem2 item) {
        ListView list = menu.findViewById(R.id.lv_MainMenu);
        int position = ((InventoryMenu) menu).menuItems.indexOf(item);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle(300);
    }

    @Test
    public void onTheRoadTheMenuOffersInLoadVanStockAndTheStockChecks() throws Exception {
        InventoryMenu inventory = onTheRoad();
        Activity menu = inventory;

        assertFalse(byAction(inventory, 0).enabled);  // the load-out is done
        assertTrue(byAction(inventory, 1).enabled);   // in-load
        assertTrue(byAction(inventory, 7).enabled);   // physical inventory (PiFlag)
        assertTrue(byAction(inventory, 3).enabled);   // transfer (TransferFlag)
        assertFalse(byAction(inventory, 2).enabled);  // stock requests are off (StockRequestFlag 0)
        assertTrue(byAction(inventory, 8).enabled);   // spoils (VanSpoilFlag)
        assertEquals(menu.getString(R.string.MenuBtnText_CurrentStock), byAction(inventory, 4).text);

        click(menu, byAction(inventory, 0)); // a disabled entry starts nothing
        assertEquals(menu, AppRun.next(menu));

        // what is on the van after the load-out, each item once: carried 40/30/48/20 plus loaded P2001 20, P2004 15, P2006 10
        assertEquals("P2001=60 P2002=30 P2003=48 P2004=15 P2005=20 P2006=10 ", vanStock(inventory));
        click(menu, byAction(inventory, 6));
        assertEquals("WarehouseStock", AppRun.next(menu).getClass().getSimpleName());
    }

    @Test
    public void currentStockPrintsTheVansList() throws Exception {
        String printed = currentStockPrint(onTheRoad());
        assertTrue(printed, printed.matches("(?s).*P2001 +Cola 330ml x24 +\\S+ +60\\.0\r\n.*"));
        assertTrue(printed, printed.matches("(?s).*P2006 +Salted Peanuts 40g x24 +\\S+ +10\\.0\r\n.*"));
        assertTrue("60 + 30 + 48 + 15 + 20 + 10: " + printed, printed.matches("(?s).*Total Qty +183\\.0.*"));
    }

    /** Current Stock, then its print button: what the printer was sent. */
    public static String currentStockPrint(InventoryMenu inventory) throws Exception {
        click(inventory, byAction(inventory, 4)); // Current Stock
        Activity stock = AppRun.next(inventory);
        java.io.File printout = new java.io.File(app.util.AppConstants.storagePath, "VanStock.txt");
        printout.delete();
        android.view.View print = null;
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        stock.getWindow().getDecorView().findViewsWithText(found, stock.getString(R.string.layout_print), android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) if (view instanceof android.widget.Button) print = view;
        print.performClick(); // the layout's print button (android:onClick="btnPrint")
        for (int i = 0; i < 20 && !printout.exists(); i++) AppRun.idle(250);
        return new String(java.nio.file.Files.readAllBytes(printout.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The Quota screen that {@link #onTheRoad}'s load-out ended on. */
    public static Activity quota;

    /**
     * Logs in, loads the van through the app's own load-out (Out-load, checker, odometer, each line counted as load plus
     * stock carried in, the supervisor's exit check, LoadOutFinal, Quota: state 3) and opens the inventory menu again.
     */
    public static InventoryMenu onTheRoad(String... settings) throws Exception {
        AppRun.startServer();
        try (android.database.sqlite.SQLiteDatabase route = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppRun.installRouteDatabase().getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE)) {
            for (String sql : settings) route.execSQL(sql); // as the server would send them
        }
        Activity login = AppRun.launch();
        AppRun.login(AppRun.mainMenu, login, "101", "1234"); // on the road the dashboard opens over the menu
        AppRun.startDay(AppRun.mainMenu, "1100"); // the shipped day is downloaded, not started
        AppRun.idle(2000); // past the menu's double-tap guard
        InventoryMenu menu = open(AppRun.mainMenu);
        quota = loadOut(menu, "1200");
        menu.finish();
        return open(AppRun.mainMenu);
    }

    /** The out-load from {@code menu} (checker, odometer {@code reading}, each line counted as load plus stock carried in, the
     * supervisor's exit check, LoadOutFinal): returns the Quota screen it ends on. */
    public static Activity loadOut(InventoryMenu menu, String reading) {
        click(menu, byAction(menu, 0)); // Out-load
        for (int i = 0; i < 60 && menu.progressDialog != null && menu.progressDialog.isShowing(); i++) AppRun.idle(500);
        sign(menu, "checker", "4321");
        Intent toOdometer = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity odometer = AppRun.next(menu);
        ((EditText) ((ViewGroup) odometer.findViewById(R.id.odometer_spinner)).getChildAt(0)).setText(reading);
        odometer.findViewById(R.id.btnOK).performClick();
        AppRun.idle(300);
        answer(menu, toOdometer, odometer);
        Intent toCount = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Load_PI_Check count = (Load_PI_Check) AppRun.next(menu);
        for (int i = 0; i < Load_PI_Check.allItems.size(); i++) { // P2001 20+40, P2002 30, P2003 48, P2004 15, P2005 20, P2006 10
            StockItem item = Load_PI_Check.allItems.get(i);
            count.selectItem(i);
            count.onValueChanged(String.valueOf((int) (item.getLoadQty() + item.getPrevStockQty())));
        }
        done(count, R.id.item_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        answer(menu, toCount, count);
        sign(menu, "super", "8765"); // the exit check
        Intent toFinal = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Activity loadOutFinal = AppRun.next(menu);
        done(loadOutFinal, R.id.item_done);
        answer(menu, toFinal, loadOutFinal);
        Activity shown = AppRun.next(menu);
        assertEquals("Quota", shown.getClass().getSimpleName());
        return shown;
    }

    /** The Current Stock screen (VanStock_MainV1) opened from {@code menu}: its first tab as "code=quantity ". */
    public static String vanStock(InventoryMenu menu) {
        click(menu, byAction(menu, 4));
        assertEquals("VanStock_MainV1", AppRun.next(menu).getClass().getSimpleName());
        StringBuilder van = new StringBuilder();
        for (StockItem item : com.evdenor.xnapppresales.forms.inventory.VanStock_MainV1.tabOneStock) {
            van.append(item.getItemCode()).append('=').append((int) item.getQty()).append(' ');
        }
        return van.toString();
    }

    /** Opens the van-sales menu's inventory menu from the main menu. */
    static InventoryMenu open(Activity main) {
        ListView mainList = main.findViewById(R.id.lv_MainMenu);
        int position = -1;
        for (int i = 0; i < mainList.getAdapter().getCount(); i++) {
            if (((MenuItem2) mainList.getAdapter().getItem(i)).itemId == 1) position = i;
        }
        assertTrue("the van-sales menu has an inventory entry", position >= 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the menu's double-tap guard
        mainList.performItemClick(mainList.getChildAt(position), position, position);
        AppRun.idle(300);
        Activity menu = AppRun.next(main);
        assertEquals("InventoryMenu", menu.getClass().getSimpleName());
        return (InventoryMenu) menu;
    }

    private static void sign(Activity menu, String user, String password) {
        Intent toChecker = shadowOf(menu).peekNextStartedActivityForResult().intent;
        Checker checker = (Checker) AppRun.next(menu);
        ((EditText) checker.findViewById(R.id.etUserName)).setText(user);
        ((EditText) checker.findViewById(R.id.etPassword)).setText(password);
        checker.btnOk(null);
        answer(menu, toChecker, checker);
    }

    private static void answer(Activity menu, Intent sent, Activity screen) {
        shadowOf(menu).receiveResult(sent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRun.idle(500);
    }

    private static void done(Activity screen, int item) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // past the toolbar's double-tap guard
        ((Toolbar) screen.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(item, 0);
        AppRun.idle(300);
    }

    /** Quota after the load-out, then after a van invoice, the in-load and the out-load again. */
    @Test
    public void theQuotaShowsTheGoalsAndTodaysSales() throws Exception {
        InventoryMenu menu = onTheRoad();
        // today's goal, today, its %; the month's goal, the month, its %: nothing sold yet, 150 / 200 and 300 / 400 = 75 %
        assertEquals("P2001 Cola 330ml x24 CS 10.0 0 0.0 200.0 150.0 75.0, P2003 Still Water 500ml x12 CS 20.0 0 0.0 400.0 300.0 75.0, ",
                quotaRows(quota));

        // 1001's van invoice: P2001 2, P2003 5, paid in cash (2 x 11.00 + 5 x 4.80 = 46)
        InvoiceSalesV2 invoice = InvoiceSalesTest.newInvoice((OperationMenu) AppRun.visit(AppRun.mainMenu, 1001));
        InvoiceSalesTest.key(invoice, 0, "2");
        InvoiceSalesTest.key(invoice, 2, "5");
        InvoiceSalesTest.payInCash(invoice, InvoiceSalesTest.next(invoice), "46");
        Load_PI_Check in = LoadInTest.inLoad(menu);
        for (int i = 0; i < Load_PI_Check.allItems.size(); i++) { // the van's stock, counted in full
            in.selectItem(i);
            in.onValueChanged(String.valueOf((int) Load_PI_Check.allItems.get(i).getExpectedQty()));
        }
        done(in, R.id.item_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        menu.onResume();
        new android.app.Instrumentation().callActivityOnDestroy(quota);
        // 2 / 10 = 20 %, 150 + 2 = 152 / 200 = 76 %; 5 / 20 = 25 %, 300 + 5 = 305 / 400 = 76.25 %
        assertEquals("P2001 Cola 330ml x24 CS 10.0 2.0 20.0 200.0 152.0 76.0, P2003 Still Water 500ml x12 CS 20.0 5.0 25.0 400.0 305.0 76.25, ",
                quotaRows(loadOut(menu, "1400"))); // past the in-load's 1350
    }

    /** Quota's rows as its adapter draws them: "code description unit today's goal, today, %, month's goal, month, %, ". */
    private static String quotaRows(Activity quota) {
        android.widget.ExpandableListView list = ((Quota) quota).expandableList;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            android.view.View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            for (int id : new int[]{R.id.tvItemCode, R.id.tvItemDesc, R.id.tvUOM})
                rows.append(((android.widget.TextView) group.findViewById(id)).getText()).append(id == R.id.tvUOM ? "" : " ");
            android.view.View child = list.getExpandableListAdapter().getChildView(i, 0, true, null, list);
            for (int id : new int[]{R.id.tvTodayGoalQty, R.id.tvTodayActualQty, R.id.tvPercentageGoal, R.id.tvMonthGoalQty, R.id.tvMonthActualQty, R.id.tvMonthPercentageGoal})
                rows.append(' ').append(((android.widget.TextView) child.findViewById(id)).getText());
            rows.append(", ");
        }
        return rows.toString();
    }
}
