package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.AppConstants;

/** The gateway on a real SQLite file: stored queries with their parameters, plain SQL, rows, transactions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDataGatewayTest {
    private String savedBasePath;
    private AppDataGateway db;

    @Before
    public void createDatabase() throws Exception {
        savedBasePath = AppConstants.basePath;
        AppConstants.basePath = Files.createTempDirectory("route").toFile().getAbsolutePath();
        Context context = RuntimeEnvironment.getApplication();
        File file = AppDataGateway.getDatabaseFile(context);
        file.getParentFile().mkdirs();
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(file, null);
        raw.execSQL("CREATE TABLE RtCoreSql (QueryName TEXT, QuerySql TEXT)");
        raw.execSQL("CREATE TABLE T (Id INTEGER, Name TEXT, Code TEXT, TransmitIndicator INTEGER)");
        raw.execSQL("CREATE TABLE RtAppSettings (SettingName TEXT, SettingValue TEXT)");
        raw.execSQL("INSERT INTO RtAppSettings VALUES ('SurveyMode', '1')");
        String[][] queries = {
                {"clsTest_Insert", "INSERT INTO T (Id, Name, Code, TransmitIndicator) VALUES (?Id, ?Name, '?Code', 0)"},
                {"clsTest_GetName", "SELECT Name FROM T WHERE Id = ?Id"},
                {"clsTest_Rename", "UPDATE T SET Name = ?Name WHERE Id = ?Id; UPDATE T SET Code = 'x;y' WHERE Id = ?Id"},
        };
        for (String[] q : queries) {
            ContentValues cv = new ContentValues();
            cv.put("QueryName", q[0]);
            cv.put("QuerySql", q[1]);
            raw.insert("RtCoreSql", null, cv);
        }
        raw.close();
        db = new AppDataGateway(context);
        db.openDatabase();
    }

    @After
    public void close() {
        db.close();
        AppDataGateway.clearSettings();
        AppConstants.basePath = savedBasePath;
    }

    private static LinkedHashMap<String, String> params(String... keyValues) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void storedQueriesRunWithTheirParameters() {
        db.executeNamedQuery("clsTest_Insert", params("\\?Id", "7", "\\?Name", "'O''Brien'", "\\?Code", "A1"));
        assertEquals("O'Brien", db.queryString("SELECT Name FROM T WHERE Id = 7"));
        assertEquals("A1", db.queryString("SELECT Code FROM T WHERE Id = 7"));

        String sql = db.getQuery("clsTest_GetName", params("\\?Id", "7"));
        assertEquals("SELECT Name FROM T WHERE Id = 7", sql);
        Cursor c = db.rawQuery(sql, null);
        assertTrue(c.moveToFirst());
        assertEquals("O'Brien", c.getString(0));
        c.close();

        db.runNamedQuery("clsTest_Rename", params("\\?Id", "7", "\\?Name", "'Smith'"));
        assertEquals("Smith", db.queryString("SELECT Name FROM T WHERE Id = 7"));
        assertEquals("x;y", db.queryString("SELECT Code FROM T WHERE Id = 7"));
        assertEquals("", db.getQuery("clsTest_Missing"));
    }

    @Test
    public void rowsValuesAndTransactions() {
        ContentValues cv = new ContentValues();
        cv.put("Id", 1);
        cv.put("Name", "a");
        cv.put("TransmitIndicator", 0);
        db.insert(cv, "T", null);
        assertEquals(1, db.queryLong("SELECT COUNT(*) FROM T"));
        assertEquals(1, db.count("Id", "Name = 'a'", "T"));

        db.beginTransaction();
        db.execSql("INSERT INTO T (Id, Name) VALUES (2, 'b')");
        db.endTransaction();
        assertEquals(1, db.queryLong("SELECT COUNT(*) FROM T"));

        AppDataGateway.resetPendingFlags(RuntimeEnvironment.getApplication());
        assertEquals(1, db.queryLong("SELECT TransmitIndicator FROM T WHERE Id = 1"));
        assertNull(db.queryString("SELECT Name FROM T WHERE Id = 99"));
        assertEquals(1, AppDataGateway.getNumberSetting("SurveyMode"));
        assertEquals(4, db.getColumnNames("T").length);
    }

    @Test
    public void aNumberInAReadQueryComparesAsANumber() {
        db.execSql("INSERT INTO T (Id, Name, Code) VALUES (1, 'a', 'K'), (2, 'b', 'K'), (3, 'c', 'M')");
        Cursor c = db.executeQuery("SELECT Code FROM T GROUP BY Code HAVING COUNT(*) >= ?Min", params("\\?Min", "2"));
        assertTrue(c.moveToFirst());
        assertEquals("K", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();
    }
}
