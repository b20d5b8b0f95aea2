/*
 * Holds the form data for one prospect in public fields, writes it to RtProspectDetails, and reads
 * back prospects and route-beat customer coordinates. Callers fill the fields, either directly or
 * through the setters, and then call insertProspect or updateProspect. Both build their SQL from
 * whatever the fields hold at that moment, so the fields must be set before the call.
 * insertProspect fetches the survey key through getSurveyKey and computes its return value through
 * nextProspectId. AppSettings.getFlag528() chooses between the xn-prefixed and Rt-prefixed survey
 * tables. Every database method catches its own exceptions, logs them and returns its default
 * value.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.LinkedHashMap;

public class ProspectDetails {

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

    /**
     * The coordinates start as "0" so that a prospect saved without a location still gets a
     * numeric-looking value; insertProspect restores "0" if they were set to null or empty.
     */
    public String geoCodeX = "0";
    public String geoCodeY = "0";
    public String idNumber = "";
    public String hierarchyCode = "";
    /**
     * Written unquoted into the INSERT as a number; it defaults to 0 until setCustomerStatus is
     * called, and updateProspect never changes it.
     */
    public byte customerStatus;

    public String dateOfBirth = "";
    public String categoryCode1 = "";
    public String categoryCode2 = "";
    public String categoryCode3 = "";
    public String categoryCode5 = "";

    /**
     * Like the other fields that have no initializer, these stay null until set.
     */
    public String address4;
    public String areaType;

    /**
     * Application object whose database handle every query and write in this class goes through.
     */
    public XnappPreSalesMain app;

    public ProspectDetails(Context context) {
        app = (XnappPreSalesMain) context.getApplicationContext();
    }

    // Returns the number of prospect rows after the insert, or 0 on failure.
    public int insertProspect(String customerId) {
        // Stays 0 if the insert throws; otherwise it becomes the row count reported after the
        // insert.
        int inserted = 0;
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        try{
            // Null or empty coordinates are replaced with "0" before the INSERT, so the stored
            // GeoCodeX and GeoCodeY are never empty strings from this path.
            if (geoCodeX == null || geoCodeX.length() == 0) geoCodeX = "0";
            if (geoCodeY == null || geoCodeY.length() == 0) geoCodeY = "0";

            // The survey key is looked up before the INSERT and stored with the row. If the lookup
            // fails, getSurveyKey returns an empty string, and that is what gets written.
            String surveyKey = getSurveyKey();

            // The customerId argument becomes ProspectID. Route key, visit key and route number
            // come from the session classes, and IsNew is always written as 1 for rows inserted
            // here.
            String sql = "INSERT INTO RtProspectDetails " +
                    "( ProspectID, RouteKey, VisitKey, CustomerName, Address1, Address2, Address3, City, State, Zip, Phone, Fax, Email, ContactPerson, CustomerStatus, GeoCodeX,GeoCodeY," +
                    "IDNumber,HierarchyCode,DateOfBirth, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode5, SurveyKey, IsNew, AreaType, Address4, " +
                    "RouteNumber) " +
                    "VALUES (" +
                    AppUtils.sqlQuoteOrNull(customerId) + "," +
                    RouteSession.getRouteKey() + "," +
                    VisitSession.getVisitKey() + "," +
                    AppUtils.sqlQuoteOrNull(customerName) + "," +
                    AppUtils.sqlQuoteOrNull(address1) + "," +
                    AppUtils.sqlQuoteOrNull(address2) + "," +
                    AppUtils.sqlQuoteOrNull(address3) + "," +
                    AppUtils.sqlQuoteOrNull(city) + "," +
                    AppUtils.sqlQuoteOrNull(state) + "," +
                    AppUtils.sqlQuoteOrNull(zip) + "," +
                    AppUtils.sqlQuoteOrNull(phone) + "," +
                    AppUtils.sqlQuoteOrNull(fax) + "," +
                    AppUtils.sqlQuoteOrNull(email) + "," +
                    AppUtils.sqlQuoteOrNull(contactPerson) + "," +
                    customerStatus + "," +
                    AppUtils.sqlQuoteOrNull(geoCodeX) + ", " +
                    AppUtils.sqlQuoteOrNull(geoCodeY) + ", " +

                    AppUtils.sqlQuoteOrNull(idNumber) + ", " +
                    AppUtils.sqlQuoteOrNull(hierarchyCode) + ", " +
                    AppUtils.sqlQuoteOrNull(dateOfBirth) + ", " +

                    AppUtils.sqlQuoteOrNull(categoryCode1) + ", " +
                    AppUtils.sqlQuoteOrNull(categoryCode2) + ", " +
                    AppUtils.sqlQuoteOrNull(categoryCode3) + ", " +
                    AppUtils.sqlQuoteOrNull(categoryCode5) + ", " +
                    AppUtils.sqlQuoteOrNull(surveyKey) + ", " +
                    1 + ", " +
                    AppUtils.sqlQuoteOrNull(areaType) + ", " +
                    AppUtils.sqlQuoteOrNull(address4) + ", " +
                    RouteSession.getRouteNumber() + ") ";
            app.database.execute(sql);

            // nextProspectId returns the row count plus one, so subtracting one gives the count
            // after the insert. For example, with 4 rows before, the insert makes 5,
            // nextProspectId returns 6, and the method returns 5. If the count query fails,
            // nextProspectId returns 0 and the result here is -1.
            inserted = nextProspectId() - 1;
        } catch (Exception e) {
            inserted = 0;
            FileLogger.logException("addUpdateCustomer", e, getClass().getSimpleName());
        } finally {
            map.clear();
        }

        return inserted;

    }


    /**
     * Returns every customer in RtRouteSequence that also exists in RtCustomer, ordered by
     * SequenceNumber, with missing coordinates reported as 0. Returns null if the query throws.
     */
    public Cursor getBeatCustomers() {
        Cursor c = null;

        try {
            String QRY = "SELECT A.CustomerID ,COALESCE(B.GeoCodeX, 0) AS GeoCodeX, COALESCE(B.GeoCodeY, 0) AS GeoCodeY " +
                    "FROM RtRouteSequence AS A " +
                    "INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID " +
                    "LEFT OUTER JOIN RptCustomerInformation AS C ON A.CustomerID = C.CustomerID " +
                    "ORDER BY A.SequenceNumber";

            c = app.database.rawQuery(QRY, null);
        } catch (Exception e) {
            FileLogger.logException("getCurrentDaysBeat", e, ProspectDetails.class.getSimpleName());
        }

        return c;
    }

    /**
     * Narrows the beat to one SequenceWeek and SequenceDay. Customers whose coordinates are 0 or
     * NULL are excluded, because NULL <> 0 is not true in SQL.
     */
    public Cursor getBeatCustomersForDay(int beatIndex, int day) {
        Cursor c = null;

        try {
            String QRY = "SELECT A.CustomerID ,COALESCE(B.GeoCodeX, 0) AS GeoCodeX, COALESCE(B.GeoCodeY, 0) AS GeoCodeY " +
                    "FROM RtRouteSequence AS A " +
                    "INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID " +
                    "LEFT OUTER JOIN RptCustomerInformation AS C ON A.CustomerID = C.CustomerID " +
                    "WHERE A.SequenceWeek = " + beatIndex + " AND A.SequenceDay = " + day + " AND B.GeoCodeX <> 0 AND B.GeoCodeY <> 0 " +
                    "ORDER BY A.SequenceNumber";


            if (!QRY.equals("") && QRY != null)
                c = app.database.rawQuery(QRY, null);
        } catch (Exception e) {
            FileLogger.logException("getCurrentDaysBeat", e, ProspectDetails.class.getSimpleName());
        }

        return c;
    }

    // App-Specific Utility Methods
    public final int nextProspectId() {
        int returnValue = 0;
        try {
            returnValue = Integer.parseInt(app.database.querySingleString("SELECT Count(*) FROM RtProspectDetails")) + 1;
        } catch (Exception e) {
            FileLogger.logException("getMaxNewCustomerID", e, getClass().getSimpleName());
        }
        return returnValue;
    }

    // Setter Methods
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerStatus(byte customerStatus) {
        this.customerStatus = customerStatus;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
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

    public void setAddress4(String address4) {
        this.address4 = address4;
    }

    public void setCategoryCode1(String categoryCode) {
        this.categoryCode1 = categoryCode;
    }

    public void setCategoryCode2(String categoryCode) {
        this.categoryCode2 = categoryCode;
    }

    public void setCategoryCode3(String categoryCode) {
        this.categoryCode3 = categoryCode;
    }

    public void setCategoryCode5(String categoryCode) {
        this.categoryCode5 = categoryCode;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }


    /**
     * Returns every prospect row, unfiltered and in no guaranteed order, including the IsNew
     * marker. The caller closes the cursor; the method returns null if the query throws.
     */
    public Cursor getProspectDetails(){
        Cursor cntProspectCuts = null;
        try{
            String sql = "SELECT ProspectID, CustomerName, IDNumber, GeoCodeX, GeoCodeY, HierarchyCode, AreaType, Address1, Address2, Address3, Address4," +
                    " DateofBirth, City, State, Zip, CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode5, Email, ContactPerson, Phone, Fax, IsNew FROM RtProspectDetails";
            cntProspectCuts = app.database.rawQuery(sql,null);
        }
        catch (Exception e) {
            FileLogger.logException("getProspectCustomerDetails", e, ProspectDetails.class.getSimpleName());
        }
        return cntProspectCuts;
    }

    /**
     * Counts survey controls of SurveyType 5 in the table chosen by flag 528: xnSurveyControl when
     * the flag is 1, otherwise RtSurveyControl. Returns 0 on failure.
     */
    public int countNewCustomerSurveys(){
        int surveyCount = 0;
        try {
          String sql = "";
          if(AppSettings.getFlag528() == 1){
              sql = "SELECT count(*) FROM xnSurveyControl WHERE SurveyType = 5";
          }else{
              sql = "SELECT count(*) FROM RtSurveyControl WHERE SurveyType = 5";
           }
        if (!sql.equals("")) surveyCount = (int) app.database.querySingleNumber(sql);
        } catch (Exception e) {
        FileLogger.logException("getMaxNewCustomerID", e, getClass().getSimpleName());
    }
    return surveyCount;

    }

    /**
     * Reads the SurveyKey of the plan whose survey is the type-2 control, using the same
     * flag-based choice of table family. The inner query is a scalar subquery, so SQLite uses only
     * its first row if several type-2 controls exist. Returns an empty string if the query throws.
     */
    public final String getSurveyKey(){
        String surveyKey = "";
        try {
            String sql = "";
            if(AppSettings.getFlag528() == 1){
                sql = "SELECT SurveyKey FROM xnSURVEYPLAN WHERE SurveyId = (SELECT SurveyID FROM xnSurveyControl WHERE SurveyType = 2)";
            }else {
                sql = "SELECT SurveyKey FROM RTSURVEYPLAN WHERE SurveyId = (SELECT SurveyID FROM RtSurveyControl WHERE SurveyType = 2)";
            }

            if (!sql.equals("")) surveyKey = app.database.querySingleString(sql);
        } catch (Exception e) {
            FileLogger.logException("getMaxNewCustomerID", e, getClass().getSimpleName());
        }
        return surveyKey;
    }

    /**
     * Overwrites each listed column of the row whose ProspectID equals prospectId with the current
     * field value, so any field not reloaded before the call replaces stored data. RouteKey,
     * VisitKey, CustomerStatus, CategoryCode3, CategoryCode5, SurveyKey and IsNew are not touched.
     * Failures are logged and not rethrown, so the caller cannot tell whether the update happened.
     */
    public void updateProspect(String prospectId){
        try{
            String sql = "UPDATE RtProspectDetails SET " +
                    "CustomerName = "+ AppUtils.sqlQuoteOrNull(customerName)  +", " +
                    "Address1 = "+ AppUtils.sqlQuoteOrNull(address1) + ", " +
                    "Address2 = "+ AppUtils.sqlQuoteOrNull(address2) + ", " +
                    "Address3 = "+AppUtils.sqlQuoteOrNull(address3)+ ", " +
                    "DateofBirth="+AppUtils.sqlQuoteOrNull(dateOfBirth)+ ", " +
                    "City = "+ AppUtils.sqlQuoteOrNull(city)+ ", " +
                    "State = "+AppUtils.sqlQuoteOrNull(state)+ ", " +
                    "Zip = "+AppUtils.sqlQuoteOrNull(zip)+ ", " +
                    "CategoryCode1="+AppUtils.sqlQuoteOrNull(categoryCode1)+ ", " +
                    "CategoryCode2="+AppUtils.sqlQuoteOrNull(categoryCode2)+ ", " +

                    "Email = "+AppUtils.sqlQuoteOrNull(email)+ ", " +
                    "ContactPerson = "+ AppUtils.sqlQuoteOrNull(contactPerson)+ ", " +
                    "Phone = "+ AppUtils.sqlQuoteOrNull(phone)+ ", " +
                    "Fax = "+AppUtils.sqlQuoteOrNull(fax)+", " +

                    "GeoCodeX="+AppUtils.sqlQuoteOrNull(geoCodeX)+ ", " +
                    "GeoCodeY="+AppUtils.sqlQuoteOrNull(geoCodeY)+ ", " +
                    "IDNumber="+AppUtils.sqlQuoteOrNull(idNumber)+ ", " +
                    "HierarchyCode="+AppUtils.sqlQuoteOrNull(hierarchyCode)+ ", " +
                    "AreaType="+AppUtils.sqlQuoteOrNull(areaType)+ ", " +
                    "Address4="+AppUtils.sqlQuoteOrNull(address4)  +
                    "  WHERE ProspectID = " + AppUtils.sqlQuoteOrNull(prospectId);
            app.database.execute(sql);

        }catch (Exception e){
            FileLogger.logException("updateProspectEditableData", e, ProspectDetails.class.getSimpleName());
        }
    }

    // No-op.
    public void ignoreBeatIndex(int beatIndex) {
    }

    // No-op.
    public void ignoreFlag(byte flag) {
    }

    // No-op.
    public void ignoreSurveyKey(String surveyKey) {
    }
}
