/*
 * Builds and writes customer add/change records for the current route. The fields hold one
 * customer's edited values, set through the setters. The save methods turn those values into SQL
 * against the change-detail table, or run named queries from app.database with placeholder maps.
 * New records go through saveNewCustomer, edits to a pending new customer go through
 * updateNewCustomer, and edits to an existing customer go through updateExistingCustomer, which
 * also queues a change-detail row. Every database method catches its own exceptions, logs them
 * through FileLogger and falls back to 0, null or no write, so callers never see an exception.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class CustomerEditor {

    /**
     * Written as TypeCode in the change-detail insert. It is separate from the typeCode parameters
     * of getCategoryCode and saveCustomerCategory; in getCategoryCode the parameter shadows this
     * field.
     */
    public byte typeCode;
    /**
     * Used as CustomerID in the insert and as the row key in both update methods. It stays 0 until
     * setCustomerId is called.
     */
    public int customerId;
    public String customerName;
    public String address1;
    public String address2;
    public String address3;
    public String address4;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public String fax;
    public String email;
    /**
     * Inserted unquoted, and passed to the existing-customer update as its plain decimal value.
     */
    public byte customerStatus;
    public String contactPerson;
    public String customerCode = "";
    /**
     * Coordinates are kept as text and start at "0". saveNewCustomer and updateNewCustomer reset
     * null or empty values back to "0" before writing.
     */
    public String geoCodeX = "0";
    public String geoCodeY = "0";

    /**
     * These extra attributes start as empty strings rather than null. Only updateNewCustomer
     * replaces empty category codes with "0".
     */
    public String idNumber = "";
    public String hierarchyCode = "";
    public String dateOfBirth = "";
    public String categoryCode1 = "";
    public String categoryCode2 = "";
    public String categoryCode3 = "";
    public String categoryCode5 = "";
    public String categoryCode6 = "";
    public String applyConditionalDiscount = "";
    /**
     * Unlike the neighbouring attributes, areaType has no initial value, so it stays null until
     * setAreaType is called.
     */
    public String areaType;


    /**
     * Application object that gives access to the shared database helper used by every query here.
     */
    public XnappPreSalesMain app;

    /**
     * Casts the application context, so the app must run with XnappPreSalesMain as its Application
     * class or this throws ClassCastException.
     */
    public CustomerEditor(Context ctx) {
        this.app = (XnappPreSalesMain) ctx.getApplicationContext();
    }

    /**
     * Reads one scalar from the stored query and adds 1, so a scalar of 41 gives 42. It returns 0
     * when the query text is missing or empty, when the scalar can't be parsed, or when the lookup
     * throws, so 0 signals failure rather than a usable id.
     */
    public final int getNextCustomerId() {

        int customerId = 0;
        try {
            String sql = app.database.getSqlByKey("clsAddEditCustomer_GetMaxNewCustomerID");
            if (sql != null && !sql.equals("")) {
                customerId = Integer.parseInt(app.database.getScalarValue(sql)) + 1;
            }
        } catch (Exception ex) {
            FileLogger.logException("getMaxNewCustomerID", ex, CustomerEditor.class.getSimpleName());
        }
        return customerId;
    }

    /**
     * Looks up a category code for the customer held in CustomerData, not this editor's customerId
     * field, filtered by the given type code. Placeholder keys escape the ? as a regular
     * expression would. The text returned by the named query is then run as a scalar query.
     * Returns 0 when no query text comes back or on any error.
     */
    public int getCategoryCode(int typeCode) {
        int catCode = 0;
        LinkedHashMap<String, String> SQLMap = new LinkedHashMap<>();
        try {
            SQLMap.put("\\?CstID", Integer.toString(CustomerData.getCustomerId()));
            SQLMap.put("\\?TypeCode", Integer.toString(typeCode));

            String sql = app.database.runNamedQuery("clsAddEditCustomer_GetCategoryTypeCode", SQLMap);

            if (sql != null && !sql.equals("")) {
                catCode = Integer.parseInt(app.database.getScalarValue(sql));
            }
        } catch (Exception ex) {
            FileLogger.logException("getCategoryCode", ex, CustomerEditor.class.getSimpleName());
        }
        return catCode;
    }

    /**
     * Inserts one change-detail row built from the current fields. Returns one less than a
     * getNextCustomerId read after the insert, or 0 on failure.
     */
    public int saveNewCustomer(boolean isRouteProspectAdd) {
        LinkedHashMap<String, String> SQLMap = new LinkedHashMap<>();
        try {
            // Null or empty coordinates become "0", and the fields keep that value after the call
            // returns.
            if (geoCodeX == null || geoCodeX.length() == 0) {
                geoCodeX = "0";
            }
            if (geoCodeY == null || geoCodeY.length() == 0) {
                geoCodeY = "0";
            }

            // The key joins the salesman id, route key and next id with dashes: salesman 7, route
            // 12 and next id 42 give "7-12-42". The next id is read before the insert runs.
            String CustomerKey = SalesmanRepository.getSalesmanId() + "-" + RouteControlDao.getRouteKey() + "-" + getNextCustomerId();
            // Values are concatenated straight into the statement. Text fields pass through
            // AppUtils.sqlQuoteOrNull and numeric fields are appended as they are. The VALUES list
            // has to match the column list in both order and count.
            String sql = "INSERT INTO RtCstAddChgDetail (" +
                    "  RouteKey, TypeCode, CustomerID, CustomerName, Address1, Address2, Address3," +
                    "Address4, City, State, Zip, Phone, Fax, Email, ContactPerson, DisableReason," +
                    " CustomerStatus, CustomerCode,GeoCodeX,GeoCodeY" +
                    ",IDNumber,HierarchyCode,DateOfBirth, CategoryCode1, CategoryCode2, CategoryCode3, " +
                    "CategoryCode5,CategoryCode6, ApplyConditionalDiscount, AreaType ) VALUES (" +
                    RouteControlDao.getRouteKey() + "," + typeCode + "," + customerId + "," +
                    AppUtils.sqlQuoteOrNull(customerName) + "," + AppUtils.sqlQuoteOrNull(address1) + "," +
                    AppUtils.sqlQuoteOrNull(address2) + "," + AppUtils.sqlQuoteOrNull(address3) + "," +
                    AppUtils.sqlQuoteOrNull(address4) + "," + AppUtils.sqlQuoteOrNull(city) + "," +
                    AppUtils.sqlQuoteOrNull(state) + "," + AppUtils.sqlQuoteOrNull(zip) + "," +
                    AppUtils.sqlQuoteOrNull(phone) + "," + AppUtils.sqlQuoteOrNull(fax) + "," +
                    AppUtils.sqlQuoteOrNull(email) + "," + AppUtils.sqlQuoteOrNull(contactPerson) + "," +
                    AppUtils.sqlQuoteOrNull(customerCode) + "," + customerStatus + "," +
                    AppUtils.sqlQuoteOrNull(CustomerKey) + "," +
                    AppUtils.sqlQuoteOrNull(geoCodeX) + ", " + AppUtils.sqlQuoteOrNull(geoCodeY) + ", " + AppUtils.sqlQuoteOrNull(idNumber) + ", " + AppUtils.sqlQuoteOrNull(hierarchyCode) + ", " + AppUtils.sqlQuoteOrNull(dateOfBirth) + ", " +
                    AppUtils.sqlQuoteOrNull(categoryCode1) + ", " + AppUtils.sqlQuoteOrNull(categoryCode2) + ", " + AppUtils.sqlQuoteOrNull(categoryCode3) + ", " +
                    AppUtils.sqlQuoteOrNull(categoryCode5) + ", " + AppUtils.sqlQuoteOrNull(categoryCode6) + ", " + AppUtils.sqlQuoteOrNull(applyConditionalDiscount) + ","+
                    AppUtils.sqlQuoteOrNull(areaType)+") ";

            app.database.executeSql(sql);
            // The next id is read again after the insert. For example, a scalar of 42 gives a next
            // id of 43 and a result of 42. If that second lookup fails it returns 0, so the result
            // is -1.
            return getNextCustomerId() - 1;
        } catch (Exception ex) {
            FileLogger.logException("addUpdateCustomer", ex, this.getClass().getSimpleName());
            // Any failure, including in the insert itself, is logged under the name
            // addUpdateCustomer and reported as 0.
            return 0;
        } finally {
            SQLMap.clear();
        }
    }

    /**
     * The status is stored as a byte and written out as its decimal value.
     */
    public void setCustomerStatus(byte customerStatus) {
        this.customerStatus = customerStatus;
    }

    /**
     * Saves one category code for the customer held in CustomerData: it inserts when no existing
     * id is found and updates otherwise. The placeholders are filled in a first try. A failure
     * there, such as a null typeCode failing to unbox, logs and returns before any write.
     */
    public void saveCustomerCategory(int numericCategoryCode, Integer typeCode) {
        LinkedHashMap<String, String> SQLMap = new LinkedHashMap<>();
        int custId;
        try {
            // getExistingCustomerId returns 0 both when no id is found and when its lookup fails,
            // so a failed lookup also leads to the insert branch.
            custId = getExistingCustomerId();
            SQLMap.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
            SQLMap.put("\\?CustomerID", Integer.toString(CustomerData.getCustomerId()));
            // Name and code are stored here already quoted by AppUtils.sqlQuoteOrNull, while the
            // numeric placeholders hold plain digits.
            SQLMap.put("\\?CustomerName", AppUtils.sqlQuoteOrNull(CustomerData.getCustomerName()));
            SQLMap.put("\\?CustomerCode", AppUtils.sqlQuoteOrNull(CustomerData.getCustomerCode()));
            SQLMap.put("\\?CategoryCode", Integer.toString(numericCategoryCode));
            SQLMap.put("\\?CstID", Integer.toString(custId));
            SQLMap.put("\\?TypeCode", Integer.toString(typeCode));

        } catch (Exception ex) {
            FileLogger.logException("UpdateNewCustomer", ex, this.getClass().getSimpleName());
            return;
        }
        try {
            if (custId == 0) {
                app.database.runNamedQuery("clsAddEditCustomer_InsertNewCustomerByTypeCode", SQLMap);
            } else {
                app.database.runNamedQuery("clsAddEditCustomer_UpdateNewCustomerByTypeCode", SQLMap);
            }
        } catch (Exception e) {
            // failures here are logged and not rethrown
            FileLogger.logException("saveCustomerCategory", e, this.getClass().getSimpleName());
        } finally {
            SQLMap.clear();
        }
    }


    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * Looks up the id stored for the customer currently held in CustomerData. A result of 0 covers
     * four cases: not found, empty query text, an unparsable scalar, or an error.
     */
    public final int getExistingCustomerId() {
        LinkedHashMap<String, String> SQLMap = new LinkedHashMap<>();
        int custId = 0;
        try {
            SQLMap.put("\\?CstID", Integer.toString(CustomerData.getCustomerId()));
            String sql = app.database.runNamedQuery("clsAddEditCustomer_GetNewCustomerID", SQLMap);
            if (sql != null && !sql.equals("")) {
                custId = Integer.parseInt(app.database.getScalarValue(sql));
            }
        } catch (Exception ex) {
            FileLogger.logException("getExistingCustomerId", ex, CustomerEditor.class.getSimpleName());
        }
        return custId;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * Feeds only the TypeCode column of saveNewCustomer's insert; the category methods take their
     * own type code argument.
     */
    public void setTypeCode(byte typeCode) {
        this.typeCode = typeCode;
    }


    /**
     * Returns the customer hierarchy level size for level 1 or 2. Any other id skips the database
     * and returns 0, as do a failed query and an unparsable result.
     */
    public int getHierarchyTypeSize(int id) {

        int size = 0;

        try {
            String sql = "";
            if (id == 1) {
                sql = "select Level1_Size from RtHierarchyStructure where Hierarchy_Name='CUSTOMER'";

            } else if (id == 2) {
                sql = "select Level2_Size from RtHierarchyStructure where Hierarchy_Name='CUSTOMER'";

            }

            if (!sql.equals(""))
                size = Integer.parseInt(app.database.getScalarValue(sql));

        } catch (Exception ex) {
            FileLogger.logException("getCustomerHierarchyTypeSize", ex, CustomerEditor.class.getSimpleName());

        }

        return size;
    }

    /**
     * Returns a Cursor over the row for the given id, or null if no query text comes back or the
     * lookup throws. The caller owns the returned Cursor and must close it.
     */
    public Cursor getNewCustomerData(int customerId) {
        LinkedHashMap<String, String> SQLMap = new LinkedHashMap<>();
        try {
            SQLMap.put("\\?CstID", Integer.toString(customerId));

            String sql = app.database.runNamedQuery("clsAddEditCustomer_AddUpdateCustomer_GetNewCustomerWithID_V1", SQLMap);
            if (sql != null && !sql.equals("")) {
                return app.database.rawQuery(sql, null);
            } else {
                return null;
            }
        } catch (Exception ex) {
            FileLogger.logException("getNewCustomerData", ex, CustomerEditor.class.getSimpleName());
        }
        return null;
    }

    /**
     * Writes the edited master fields for customerId through a named query, then calls
     * saveNewCustomer(false) to add a change-detail row from the same fields. address4 and the
     * extra attributes have no placeholders here, so only the change-detail row carries them.
     */
    public void updateExistingCustomer() {
        LinkedHashMap<String, String> SQLMap = new LinkedHashMap<>();
        try {
            SQLMap.put("\\?CustomerName", AppUtils.sqlQuoteOrNull(customerName));
            SQLMap.put("\\?Address1", AppUtils.sqlQuoteOrNull(address1));
            SQLMap.put("\\?Address2", AppUtils.sqlQuoteOrNull(address2));
            SQLMap.put("\\?Address3", AppUtils.sqlQuoteOrNull(address3));
            SQLMap.put("\\?City", AppUtils.sqlQuoteOrNull(city));
            SQLMap.put("\\?State", AppUtils.sqlQuoteOrNull(state));
            SQLMap.put("\\?Zip", AppUtils.sqlQuoteOrNull(zip));
            SQLMap.put("\\?Phone", AppUtils.sqlQuoteOrNull(phone));
            SQLMap.put("\\?Fax", AppUtils.sqlQuoteOrNull(fax));
            SQLMap.put("\\?Email", AppUtils.sqlQuoteOrNull(email));
            SQLMap.put("\\?ContactPerson", AppUtils.sqlQuoteOrNull(contactPerson));
            // Status and id are passed as plain numbers rather than quoted text.
            SQLMap.put(("\\?CustomerStatus"), String.valueOf(customerStatus));
            SQLMap.put(("\\?CustomerID"), String.valueOf(customerId));

            app.database.runNamedQuery("clsAddEditCustomer_UpdateExistingCustomer", SQLMap);

            // The change is queued as a change-detail row (its type code and status) after the
            // master update. If the first call throws, this second write is skipped.
            saveNewCustomer(false);
        } catch (Exception ex) {
            FileLogger.logException("updateExistingCustomer", ex, this.getClass().getSimpleName());
        } finally {
            SQLMap.clear();
        }
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    /**
     * Rewrites the pending change-detail row whose CstID equals customerId, using every current
     * field; if no row matches, nothing changes. Null or empty coordinates and category codes are
     * first replaced by "0" in the fields themselves.
     */
    public void updateNewCustomer() {
        LinkedHashMap<String, String> SQLMap = new LinkedHashMap<>();
        try {
            if (geoCodeX == null || geoCodeX.length() == 0) {
                geoCodeX = "0";
            }
            if (geoCodeY == null || geoCodeY.length() == 0) {
                geoCodeY = "0";
            }
            if (categoryCode1 == null || categoryCode1.length() == 0) {
                categoryCode1 = "0";
            }
            if (categoryCode2 == null || categoryCode2.length() == 0) {
                categoryCode2 = "0";
            }
            if (categoryCode3 == null || categoryCode3.length() == 0) {
                categoryCode3 = "0";
            }
            if (categoryCode5 == null || categoryCode5.length() == 0) {
                categoryCode5 = "0";
            }
            if (categoryCode6 == null || categoryCode6.length() == 0) {
                categoryCode6 = "0";
            }
            // customerId is appended unquoted in the WHERE clause, so it must hold the row's CstID
            // before this call; left at its default it targets CstID 0.
            String sql = "UPDATE RtCstAddChgDetail SET CustomerName = " + AppUtils.sqlQuoteOrNull(customerName) + ", Address1 = " +
                    AppUtils.sqlQuoteOrNull(address1) + ", Address2 = " + AppUtils.sqlQuoteOrNull(address2) + ", Address3 = " +
                    AppUtils.sqlQuoteOrNull(address3) + ", Address4 = " + AppUtils.sqlQuoteOrNull(address4) + ", City = " + AppUtils.sqlQuoteOrNull(city) + ", State = " +
                    AppUtils.sqlQuoteOrNull(state) + ", Zip = " + AppUtils.sqlQuoteOrNull(zip) + ", Phone = " + AppUtils.sqlQuoteOrNull(phone) +
                    ",  Fax = " + AppUtils.sqlQuoteOrNull(fax) +
                    ",  Email = " + AppUtils.sqlQuoteOrNull(email) + ", ContactPerson = " +
                    AppUtils.sqlQuoteOrNull(contactPerson) +
                    ",  GeoCodeX=" + AppUtils.sqlQuoteOrNull(geoCodeX) + ", GeoCodeY=" + AppUtils.sqlQuoteOrNull(geoCodeY)
                    + ", IDNumber=" + AppUtils.sqlQuoteOrNull(idNumber) + ", HierarchyCode=" + AppUtils.sqlQuoteOrNull(hierarchyCode) +
                    ", DateOfBirth=" + AppUtils.sqlQuoteOrNull(dateOfBirth) + ", CategoryCode1=" + AppUtils.sqlQuoteOrNull(categoryCode1)+
                    ", CategoryCode2=" + AppUtils.sqlQuoteOrNull(categoryCode2)+
                    ", CategoryCode3=" + AppUtils.sqlQuoteOrNull(categoryCode3)+
                    ", CategoryCode5=" + AppUtils.sqlQuoteOrNull(categoryCode5)+
                    ", CategoryCode6=" + AppUtils.sqlQuoteOrNull(categoryCode6)+
                    ", ApplyConditionalDiscount=" + AppUtils.sqlQuoteOrNull(applyConditionalDiscount)+
                    ", AreaType=" + AppUtils.sqlQuoteOrNull(areaType)+
                    "  WHERE CstID = " + customerId;
            app.database.executeSql(sql);

        } catch (Exception ex) {
            // Errors are logged and swallowed, so the caller can't tell whether the row changed.
            FileLogger.logException("updateNewCustomer", ex, this.getClass().getSimpleName());
        } finally {
            SQLMap.clear();

        }
    }

    /**
     * Sets the key used by both update methods and the CustomerID column of the insert.
     */
    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    /**
     * Runs the stored visit-key update with only the ?VisitKey placeholder; the named query itself
     * decides which rows it touches. Errors are logged and dropped.
     */
    public void updateVisitKey(int visitKey) {
        LinkedHashMap<String, String> SQLMap = new LinkedHashMap<>();
        try {
            SQLMap.put(("\\?VisitKey"), Integer.toString(visitKey));

            app.database.runNamedQuery("clsAddEditCustomer_updateVisitKey", SQLMap);
        } catch (Exception ex) {
            FileLogger.logException("updateVisitKey", ex, CustomerEditor.class.getSimpleName());
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    /**
     * Null or empty input is stored as given and only becomes "0" when a save method runs.
     */
    public void setGeoCodeX(String geoCodeX) {
        this.geoCodeX = geoCodeX;
    }

    public void setGeoCodeY(String geoCodeY) {
        this.geoCodeY = geoCodeY;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setHierarchyCode(String hierarchyCode) {
        this.hierarchyCode = hierarchyCode;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Empty input is turned into "0" by updateNewCustomer but inserted as given by
     * saveNewCustomer.
     */
    public void setCategoryCode1(String categoryCode1) {
        this.categoryCode1 = categoryCode1;
    }

    public void setCategoryCode2(String categoryCode2) {
        this.categoryCode2 = categoryCode2;
    }

    public void setCategoryCode3(String categoryCode3) {
        this.categoryCode3 = categoryCode3;
    }

    public void setCategoryCode5(String categoryCode5) {
        this.categoryCode5 = categoryCode5;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    /**
     * Stored as text and quoted on write, like the other attributes.
     */
    public void setApplyConditionalDiscount(String appDiscount) {
        this.applyConditionalDiscount = appDiscount;
    }
    /**
     * Until this is called, areaType is null in both the insert and the update.
     */
    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }
}
