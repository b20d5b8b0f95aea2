package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.CheckBox;

import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;

import standin.PrinterOutput;

/** Job 59: the receipt of a collection taken in the visit is reprinted from the visit's Print option (PrintTransaction). */
@RunWith(RobolectricTestRunner.class)
public class PrintReprintTest {

    @Test
    public void aCollectionReceiptIsReprinted() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        // the printer picked in the settings earlier
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
                .putString("BTPRINTERADDRESS", "001122334455").apply();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Zebra RW420");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        Activity login = AppRun.launch();
        OperationMenu visit = (OperationMenu) AppRun.visit(AppRun.login(AppRun.mainMenu, login, "101", "1234"), 1002);
        AppRun.operation(visit, 4);
        CollectionsV2 collections = (CollectionsV2) AppRun.next(visit);
        CollectionsV2Test.payInCash(collections, 9003, R.id.btnKeyPad7, R.id.btnKeyPad5);

        File printed = PrinterOutput.fileFor("zebra");
        printed.delete();
        PrintTransaction print = (PrintTransaction) VisitSteps.operation(visit, 7);
        print.handleCustomMenuItem(new RoboMenuItem(3)); // the collections
        AppRun.idle(300);
        ((CheckBox) print.findViewById(R.id.chkboxHeader)).setChecked(true);
        print.handleCustomMenuItem(new RoboMenuItem(107));
        AppRun.idle(2500);
        assertTrue("nothing printed", printed.isFile());
        String text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("RECEIPT NO: AR-1"));
        assertTrue(text, text.contains("C1002 - Harbour Kiosk"));
        assertTrue(text, text.matches("(?s).*SI-9003\\s+\\S+\\s+75\\.00.*"));
    }
}
