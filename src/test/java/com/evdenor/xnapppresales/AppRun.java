package com.evdenor.xnapppresales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDataGateway;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.forms.MainMenu;
import syncserver.RouteDbBuilder;
import syncserver.SyncServer;

/**
 * Runs the app in Robolectric as Android would: the sync server stand-in on loopback, the app's server settings
 * pointed at it, MainMenu launched from the launcher, and each screen it starts followed.
 */
public final class AppRun {
    public static SyncServer server;
    /** The intent of the last screen {@link #next} started, as its starter sent it. */
    public static Intent lastIntent;
    /** The MainMenu that {@link #launch} started. */
    public static Activity mainMenu;

    private AppRun() {
    }

    /** MainMenu.exitApplication ends the process with System.exit: in a test it ends the screen instead. */
    @SuppressWarnings("removal")
    static void blockExit() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.evdenor.xnapppresales.forms.")) {
                        throw new SecurityException("the app asked to exit (" + status + ")");
                    }
                }
            }
        });
    }

    /** Starts the sync server stand-in and points the app's server settings at it. */
    public static void startServer() throws Exception {
        if (server == null) server = SyncServer.start(0, Files.createTempDirectory("syncserver").toFile());
        String url = server.baseUrl() + "SyncService/SyncService.asmx";
        System.setProperty("licence.url", url);
        System.setProperty("devicecheck.url", url);
        System.setProperty("s3.url", server.baseUrl()); // the chat's attachment storage
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
                .putString("WEBSERVICEURL", url).apply();
    }

    /** A device whose route was already set up: the full download's database is in place. */
    public static File installRouteDatabase() throws Exception {
        File db = AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication());
        db.getParentFile().mkdirs();
        File built = RouteDbBuilder.build(db);
        new AppDataGateway(RuntimeEnvironment.getApplication()).openDatabase(); // an earlier test's connection and settings go
        return built;
    }

    /** Launches MainMenu from the launcher and returns the screen it leads to. */
    public static Activity launch() {
        blockExit();
        idle(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1)); // a device has been up a while
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainMenu.class);
        Activity main = Robolectric.buildActivity(MainMenu.class, launcher).setup().get();
        mainMenu = main;
        idle(500);
        return next(main);
    }

    /** The screen that {@code from} started last (started and shown), or {@code from} when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return from;
        lastIntent = intent;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity shown = Robolectric.buildActivity(type, intent).setup().get();
            idle(500);
            return shown;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in on the Login screen as a person would and hands its result back to MainMenu, as Android does. */
    public static Activity login(Activity main, Activity login, String user, String password) {
        Intent loginIntent = lastIntent;
        ((TextView) login.findViewById(R.id.txtUserName)).setText(user);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) { // the route's authorisation warning
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle(300);
            dialog = ShadowDialog.getLatestDialog();
        }
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_Accept) != null) { // consent
            dialog.findViewById(R.id.btn_Accept).performClick();
            idle(300);
        }
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle(500);
        return next(main);
    }

    /**
     * Starts the day from the main menu as a salesman does (the route database in place, logged in): Start Round, its
     * odometer {@code reading} (the oil-change warning answered), the start-of-round screen's Next; the main menu
     * comes back in state 1 (the van is to be loaded). Returns the start-of-round screen.
     */
    public static Activity startDay(Activity main, String reading) {
        android.widget.ListView menu = main.findViewById(R.id.lv_MainMenu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // Start Round
        idle(300);
        Activity odometer = next(main);
        Intent sent = lastIntent;
        ((TextView) ((ViewGroup) odometer.findViewById(R.id.odometer_spinner)).getChildAt(0)).setText(reading);
        odometer.findViewById(R.id.btnOK).performClick();
        idle(200);
        Dialog warning = ShadowDialog.getLatestDialog();
        if (warning instanceof AlertDialog && warning.isShowing()) ((AlertDialog) warning).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        shadowOf(main).receiveResult(sent, shadowOf(odometer).getResultCode(), shadowOf(odometer).getResultIntent());
        idle(300);
        Activity round = next(main);
        ((android.support.v7.widget.Toolbar) round.findViewById(R.id.toolbar_footer)).getMenu().performIdentifierAction(R.id.item_next, 0);
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on the main menu
        idle(300);
        return round;
    }

    /**
     * Picks the customer on today's customer list (started from {@code main} as the menus start it) and starts the
     * visit from its profile's operation option; returns the screen that leads to (OperationMenu on routes without
     * visit odometer).
     */
    public static Activity visit(Activity main, int customerId) {
        main.startActivity(new Intent(main, com.evdenor.xnapppresales.forms.CustomerSelection.class));
        customerList = next(main);
        return visitFrom(customerList, customerId);
    }

    /** The customer list {@link #visit} opened last, which a closed visit comes back to, and the profile last picked on it. */
    public static Activity customerList, profile;

    /** As {@link #visit}, from the customer {@code list} already open. */
    public static Activity visitFrom(Activity list, int customerId) {
        android.widget.ListView customers = list.findViewById(android.R.id.list);
        for (int i = 0; i < customers.getAdapter().getCount(); i++) {
            if (((app.model.CustomerDetails) customers.getAdapter().getItem(i)).getCustomerId() == customerId) {
                customers.performItemClick(customers.getAdapter().getView(i, null, customers), i, i);
                idle(300);
                profile = next(list);
                shadowOf(profile).clickMenuItem(3);
                idle(500);
                return next(profile);
            }
        }
        throw new IllegalStateException("customer " + customerId + " is not on " + screen(list));
    }

    /** Taps the visit menu's row for operation {@code id} (OperationMenu's cases: 2 invoice, 3 returns, 4 collections...). */
    public static void operation(com.evdenor.xnapppresales.forms.OperationMenu menu, int id) {
        android.widget.ListView list = menu.menuListView;
        for (int i = 0; i < menu.menuItems.size(); i++) {
            if (menu.menuItems.get(i).id == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                idle(300);
                return;
            }
        }
        throw new IllegalStateException("no operation " + id + " on " + screen(menu));
    }

    /** Taps the header or footer toolbar item {@code id} (sub-menus included), as a person would. */
    public static boolean clickToolbarItem(Activity activity, int id) {
        for (int bar : new int[]{R.id.toolbar_header, R.id.toolbar_footer}) {
            View toolbar = activity.findViewById(bar);
            if (toolbar instanceof android.support.v7.widget.Toolbar
                    && clickMenuItem(((android.support.v7.widget.Toolbar) toolbar).getMenu(), id)) {
                idle(200);
                return true;
            }
        }
        return false;
    }

    private static boolean clickMenuItem(android.view.Menu menu, int id) {
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (item.getItemId() == id) return menu.performIdentifierAction(id, 0);
            if (item.hasSubMenu() && clickMenuItem(item.getSubMenu(), id)) return true;
        }
        return false;
    }

    /** Lets the main looper and the app's background threads run for about {@code millis}. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // the app's clock moves with real time, as a device's does (Robolectric's starts near zero)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's name with its visible texts, the open dialog's and the last toast. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n  dialog:");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
