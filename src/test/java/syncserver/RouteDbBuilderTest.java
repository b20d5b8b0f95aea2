package syncserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/**
 * Builds the route database from src/main/assets/db and runs every stored query (RtCoreSql) with dummy
 * values: each ?Name token gets a dummy value, each plain ? is bound to NULL. No row may give an SQL error.
 */
public class RouteDbBuilderTest {

    /** Tokens that carry a column name or a SET list rather than a value. */
    private static final Map<String, String> NAMES = new LinkedHashMap<>();
    static {
        NAMES.put("ColumnName", "EndStockQty");
        NAMES.put("SetValue", "EndStockQty = EndStockQty");
        NAMES.put("PricingField", "DefaultDebitPrice");
        NAMES.put("strColName", "A.DefaultDebitPrice");
    }

    static String withDummies(String sql) {
        Matcher fragment = Pattern.compile("(?s)\\s*/\\*(.*?)\\*/(.*)").matcher(sql);
        if (fragment.matches())
            sql = fragment.group(1) + " " + fragment.group(2);
        sql = sql.replaceAll("\\bIN\\s+\\?[A-Za-z_]\\w*", "IN (0)");
        Matcher m = Pattern.compile("\\?([A-Za-z_]\\w*)").matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String v = NAMES.containsKey(m.group(1)) ? NAMES.get(m.group(1)) : "0";
            m.appendReplacement(out, Matcher.quoteReplacement(v));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Test
    public void everyStoredQueryRuns() throws Exception {
        File dir = Files.createTempDirectory("routedb").toFile();
        File db = RouteDbBuilder.build(new File(dir, RouteDbBuilder.DB_ENTRY));
        List<String> failures = new ArrayList<>();
        int count = 0;
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath())) {
            List<String[]> rows = new ArrayList<>();
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT QueryName, QuerySql FROM RtCoreSql ORDER BY QueryName")) {
                while (rs.next())
                    rows.add(new String[]{rs.getString(1), rs.getString(2)});
            }
            c.setAutoCommit(false);
            for (String[] row : rows) {
                count++;
                String sql = withDummies(row[1]);
                try (PreparedStatement ps = c.prepareStatement(sql)) {
                    int n = ps.getParameterMetaData().getParameterCount();
                    for (int i = 1; i <= n; i++)
                        ps.setObject(i, null);
                    ps.execute();
                } catch (Exception e) {
                    failures.add(row[0] + ": " + e.getMessage());
                }
            }
            c.rollback();
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM RtCustomer")) {
                assertTrue("customers", rs.next() && rs.getInt(1) > 1);
            }
        }
        if (!failures.isEmpty())
            fail(failures.size() + " stored queries fail:\n" + String.join("\n", failures));
        assertTrue("stored queries: " + count, count > 300);
    }

    @Test
    public void zipHoldsTheDatabase() throws Exception {
        File dir = Files.createTempDirectory("routedb").toFile();
        File db = RouteDbBuilder.build(new File(dir, RouteDbBuilder.DB_ENTRY));
        File zip = RouteDbBuilder.zip(db, new File(dir, "XnappPresales.zip"));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e = in.getNextEntry();
            assertEquals(RouteDbBuilder.DB_ENTRY, e.getName());
            long size = 0;
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; )
                size += r;
            assertEquals(db.length(), size);
        }
    }
}
