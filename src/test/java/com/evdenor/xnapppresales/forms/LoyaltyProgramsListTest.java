package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.data.AppDataGateway;
import com.evdenor.xnapppresales.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loyalty schemes of the customer whose profile is open (CustomerProfile → LoyaltyProgramsList). */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyProgramsListTest {

    @Test
    public void aSchemesAmountsKeepTheirFraction() throws Exception {
        AppRun.installRouteDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                AppDataGateway.getDatabaseFile(RuntimeEnvironment.getApplication()).getPath(), null, 0);
        db.execSQL("INSERT INTO RtLoyaltySchemeHeader (SchemeID, SchemeCode, SchemeDescription, SchemeType) VALUES (1, 'LS1', 'Summer', 1)");
        db.execSQL("INSERT INTO RtCustomerLSMapping (SchemeID, CustomerID, EnrollStatus, TargetAmount, AchievedAmount) VALUES (1, 1001, 1, 1250.75, 300.5)");
        db.close();
        Activity profile = VisitSteps.profile(1001);

        profile.startActivity(new Intent(profile, LoyaltyProgramsList.class).putExtra("CUSTOMERLOYALTY", 1001));
        LoyaltyProgramsList list = (LoyaltyProgramsList) AppRun.next(profile);
        assertEquals(1, list.schemes.size());
        assertEquals(1250.75, list.schemes.get(0).getTargetAmount(), 0.001);
        assertEquals(300.5, list.schemes.get(0).getAchievedAmount(), 0.001);
    }
}
