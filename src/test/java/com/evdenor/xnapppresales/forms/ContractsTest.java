package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import app.data.AppDataGateway;
import com.evdenor.xnappsales.ulca.R;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The visited customer's contracts are listed and one opens with its display terms (Contracts → ContractsV1). */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest {

    @Test
    public void theCustomersContractOpensWithItsDisplayTerms() throws Exception {
        AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        db.execSQL("INSERT INTO RtContracts (ContractID, ContractCode, ContractDescription, ContractType, StartDate, EndDate, Status,"
                + " CustomerID) VALUES (5, 'K5', 'Cooler placement', 1, '2026-01-01', '2026-12-31', 1, 1001)");
        db.execSQL("INSERT INTO RtContracts (ContractID, ContractCode, ContractDescription, ContractType, StartDate, EndDate, Status,"
                + " CustomerID) VALUES (6, 'K6', 'Shelf share', 1, '2026-01-01', '2026-12-31', 1, 1002)");
        db.execSQL("INSERT INTO RtContractDetails (ContractID, DetailType, DisplayType, PercentOfDisplay, Width, Height, Depth)"
                + " VALUES (5, 1, 2, 30, 120, 80, 40)");
        db.close();

        Activity menu = VisitSteps.merchandizeMenu(1001);
        Activity contracts = VisitSteps.open(menu, 4);
        assertEquals("Contracts", contracts.getClass().getSimpleName());
        String shown = AppRun.screen(contracts);
        assertTrue(shown, shown.contains("K5 - Cooler placement"));
        assertTrue(shown, !shown.contains("Shelf share"));

        ReportsMainV1Test.tapRow(contracts.findViewById(R.id.lv_MainMenu), 0);
        Activity details = AppRun.next(contracts);
        assertEquals("ContractsV1", details.getClass().getSimpleName());
        shown = AppRun.screen(details);
        assertTrue(shown, shown.contains("120x80x40"));
    }
}
