/*
 * Holds one ship-to address as public fields, filled through the setters or directly, and writes
 * them to RtShipToAddress as a new row keyed by requestId or as an update of an existing
 * ShipAddressID. Two static methods read by RequestID without needing an instance: one returns the
 * rows as a cursor, the other only whether any exist. Every text field passes through
 * AppUtils.sqlQuoteOrNull before being spliced into the SQL. Database errors are logged through
 * FileLogger and not rethrown, so callers get no signal that a write failed.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class ShipToAddress {
    /**
     * Application object whose database every insert and update runs on; set once by the
     * constructor.
     */
    public XnappPreSalesMain app;
    /**
     * RequestID written by insertShipToAddress and matched by the static readers; it stays 0
     * unless set.
     */
    public int requestId;
    /**
     * Each field below is written to the column of the same name by both insert and update.
     */
    public String customerName;
    public String address1;
    public String address2;
    public String address3;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String fax;
    public String email;
    public String contactPerson;
    public String notes;
    public String categoryCode5;

    /**
     * The cast requires the context's application object to be an XnappPreSalesMain.
     */
    public ShipToAddress(Context context) {
        this.app = (XnappPreSalesMain) context.getApplicationContext();
    }

    /**
     * Returns every address row whose RequestID equals cstID, columns in the selected order
     * starting with ShipAddressID; the caller closes the cursor, which is null on failure.
     */
    public static Cursor getShipToAddressData(Context con, int cstID) {
        LinkedHashMap<String, String> listMap = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            listMap.put("\\?CustomerId", Integer.toString(cstID));
            String query = "Select ShipAddressID,CustomerName,Address1,Address2,Address3,City,State,Zip," +
                    "Phone,Fax,Email,ContactPerson,Notes,CategoryCode5 from RtShipToAddress where RequestID = " + cstID;

            XnappPreSalesMain app = (XnappPreSalesMain) con.getApplicationContext();
            cursor = app.database.rawQuery(query, null);
        } catch (Exception ex) {
            FileLogger.logException("getShiptoAddressData", ex, con.getClass().getSimpleName());
        }

        return cursor;
    }

    // Returns whether or not the customer represented by cstId has an associated shipping address
    public static boolean hasShipToAddress(Context context, int cstId) {
        // Stays false both when no row matches and when the query throws.
        boolean result = false;
        XnappPreSalesMain app;
        Cursor cursor;

        try {
            String query = "SELECT ShipAddressID FROM RtShipToAddress WHERE RequestID = " + cstId;
            app = (XnappPreSalesMain) context.getApplicationContext();
            cursor = app.database.rawQuery(query, null);

            if (cursor != null) {
                // Only the row count is checked; none of the row data is read.
                if (cursor.getCount() > 0)
                    result = true;
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getShiptoAddressData", ex, context.getClass().getSimpleName());
        }

        return result;
    }

    /**
     * requestId and the fields must be set before calling, because the row is built entirely from
     * the current field values.
     */
    public void insertShipToAddress() {
        LinkedHashMap<String, String> listMap = new LinkedHashMap<>();
        try {
            // Column order in the INSERT list must match the order of values after VALUES, one
            // value per column.
            String query = "INSERT INTO RtShipToAddress (RequestID,CustomerName,Address1,Address2," +
                    "Address3,City,State,Zip,Phone,Fax,Email,ContactPerson,Notes,CategoryCode5) " +
                    "VALUES(" + this.requestId + "," + AppUtils.sqlQuoteOrNull(this.customerName) + "," + AppUtils.sqlQuoteOrNull(this.address1) + "," + AppUtils.sqlQuoteOrNull(this.address2) + "," + AppUtils.sqlQuoteOrNull(this.address3) + "," + AppUtils.sqlQuoteOrNull(this.city) + "," + AppUtils.sqlQuoteOrNull(this.state) + "," + AppUtils.sqlQuoteOrNull(this.zip) + "," + AppUtils.sqlQuoteOrNull(this.phone) + "," + AppUtils.sqlQuoteOrNull(this.fax) + "," + AppUtils.sqlQuoteOrNull(this.email) + "," + AppUtils.sqlQuoteOrNull(this.contactPerson) + "," + AppUtils.sqlQuoteOrNull(this.notes) + "," + AppUtils.sqlQuoteOrNull(this.categoryCode5) + ")";
            this.app.database.execute(query);

        } catch (Exception ex) {
            FileLogger.logException("insertShipToAddress", ex, getClass().getSimpleName());
        } finally {
            listMap.clear();
        }
    }

    /**
     * Only insertShipToAddress reads this value; updates are matched by ShipAddressID instead.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * Overwrites every address column of the row with the current fields, so an unset field
     * replaces the stored value with whatever sqlQuoteOrNull makes of null.
     */
    public void updateShipToAddress(int shipAddressID) {
        LinkedHashMap<String, String> listMap = new LinkedHashMap<>();
        try {
            listMap.put("\\?ShipAddressID", Integer.toString(shipAddressID));
            listMap.put("\\?CustomerName", AppUtils.sqlQuoteOrNull(this.customerName));
            listMap.put("\\?Address1", AppUtils.sqlQuoteOrNull(this.address1));
            listMap.put("\\?Address2", AppUtils.sqlQuoteOrNull(this.address2));
            listMap.put("\\?Address3", AppUtils.sqlQuoteOrNull(this.address3));
            listMap.put("\\?City", AppUtils.sqlQuoteOrNull(this.city));
            listMap.put("\\?State", AppUtils.sqlQuoteOrNull(this.state));
            listMap.put("\\?Zip", AppUtils.sqlQuoteOrNull(this.zip));
            listMap.put("\\?Phone", AppUtils.sqlQuoteOrNull(this.phone));
            listMap.put("\\?Fax", AppUtils.sqlQuoteOrNull(this.fax));
            listMap.put("\\?Email", AppUtils.sqlQuoteOrNull(this.email));
            listMap.put("\\?ContactPerson", AppUtils.sqlQuoteOrNull(this.contactPerson));
            listMap.put("\\?Notes", AppUtils.sqlQuoteOrNull(this.notes));
            // Only the row with the given ShipAddressID changes; RequestID is not touched.
            String query = "UPDATE RtShipToAddress SET CustomerName = " + AppUtils.sqlQuoteOrNull(this.customerName) + ",Address1 = " + AppUtils.sqlQuoteOrNull(this.address1) + ",Address2 = " + AppUtils.sqlQuoteOrNull(this.address2) + ",Address3 = " + AppUtils.sqlQuoteOrNull(this.address3) + ",City = " + AppUtils.sqlQuoteOrNull(this.city) + ",State = " + AppUtils.sqlQuoteOrNull(this.state) + ",Zip = " + AppUtils.sqlQuoteOrNull(this.zip) + ",Phone = " + AppUtils.sqlQuoteOrNull(this.phone) + ",Fax = " + AppUtils.sqlQuoteOrNull(this.fax) + ",Email = " + AppUtils.sqlQuoteOrNull(this.email) + ",ContactPerson = " + AppUtils.sqlQuoteOrNull(this.contactPerson) + ",Notes = " + AppUtils.sqlQuoteOrNull(this.notes) + ",CategoryCode5 = " + AppUtils.sqlQuoteOrNull(this.categoryCode5) + " WHERE ShipAddressID = " + shipAddressID;
            this.app.database.execute(query);
        } catch (Exception ex) {
            FileLogger.logException("updateShipToAddress", ex, getClass().getSimpleName());
        } finally {
            listMap.clear();
        }
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * CategoryCode5 is written by insert and update like the address fields.
     */
    public void setCategoryCode5(String categoryCode5) {
        this.categoryCode5 = categoryCode5;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    /**
     * The value is stored as given; quoting happens only when insert or update builds its SQL.
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
