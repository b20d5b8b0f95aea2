/*
 * Reads the MultiLocation.json file under AppConstants.baseDir and turns its LocationRoutes array
 * into lists of objects. readLocationRoutes maps every array element to a LocationRoute, while
 * readLocationsByCode and readLocationsByTenant map elements to Location2 and keep only the first
 * element seen for each location code or tenant code. Each read method reopens and reparses the
 * whole file and stores its joined text in the shared json field, so that field holds whatever the
 * last call read. Field lookups go through readJsonString and readJsonInt, which turn a failed
 * lookup into "" or 0 after logging it.
 */
package app.core.model;

import app.util.AppConstants;
import app.util.AppLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiLocationReader {

    /**
     * Set before parsing on every read, with the file's lines joined without separators; if
     * parsing then fails, it still holds the raw text of that failed read.
     */
    public String json="";

    /**
     * Returns "" whenever getString throws, for example on an absent field, and logs each such
     * failure under the tag AppConfig, so callers cannot tell an empty value from a missing one.
     */
    public static String readJsonString(JSONObject joObject, String field){
        try
        {
            return joObject.getString(field);
        }
        catch (Exception ex)
        {
            AppLogger.logException("getJsonObjectString " + field, ex, "AppConfig");
        }
        return "";
    }
    /**
     * Same pattern for ints: a failed getInt is logged and yields 0, so a stored SupervisorID of 0
     * and a missing one look identical to callers.
     */
    public final int readJsonInt(JSONObject joObject, String field){
        try
        {
            return joObject.getInt(field);
        }
        catch (Exception ex)
        {
            AppLogger.logException("getJsonObjectInt " + field, ex, "AppConfig");
        }
        return 0;
    }

    public ArrayList<LocationRoute> readLocationRoutes() {
        ArrayList<LocationRoute> locationRouteList = new ArrayList<LocationRoute>();
        // The path is rebuilt from AppConstants.baseDir on each call, so a changed baseDir takes
        // effect on the next read.
        String thisFile = AppConstants.baseDir+"/MultiLocation/MultiLocation.json";
        try (BufferedReader br = new BufferedReader(new FileReader(thisFile))) {
            String line = null;

            StringBuilder stringBuilder = new StringBuilder();

            while( ( line = br.readLine()) != null ){
                stringBuilder.append( line );
            }

            json = stringBuilder.toString();
            // The whole file must parse as one JSON object holding a LocationRoutes array;
            // otherwise the constructor or getJSONArray throws and the empty list is returned.
            JSONObject rootObject = new JSONObject(json);

            JSONArray location_list =rootObject.getJSONArray("LocationRoutes");
            // Each element becomes one LocationRoute in array order. A missing field does not stop
            // the loop, because the read helpers absorb it, but a non-object element makes
            // getJSONObject throw and the routes built before it are returned. Example: three
            // elements where the second lacks SupervisorID give three routes, the second with
            // supervisorId 0.
            for(int i=0;i<location_list.length();i++){
                JSONObject jsnobject = location_list.getJSONObject(i);
                LocationRoute loRoute = new LocationRoute();

                loRoute.setRouteCode(readJsonString(jsnobject, "RouteCode"));
                loRoute.setRouteName(readJsonString(jsnobject,"RouteName"));
                loRoute.setSerialNumber(readJsonString(jsnobject,"SerialNumber"));
                loRoute.setLocationCode(readJsonString(jsnobject,"LocationCode"));
                loRoute.setLocationName(readJsonString(jsnobject,"LocationName"));
                loRoute.setTenantCode(readJsonString(jsnobject,"TenantCode"));
                loRoute.ignoreTenantDescription(readJsonString(jsnobject,"TenantDescription"));
                loRoute.setSupervisorId(readJsonInt(jsnobject,"SupervisorID"));
                locationRouteList.add(loRoute);
            }
        }
        catch (Exception ex) {
            // errors are ignored; the routes read so far are returned
        }
        return locationRouteList;
    }

    /**
     * Builds one Location2 per distinct LocationCode, in order of first appearance, with only
     * locationCode set, so tenant fields stay null. Unlike readLocationRoutes, a failure here is
     * logged before the entries gathered so far are returned.
     */
    public ArrayList<Location2> readLocationsByCode() {
        ArrayList<Location2> locationList = new ArrayList<Location2>();
        String thisFile = AppConstants.baseDir+"/MultiLocation/MultiLocation.json";
        try (BufferedReader br = new BufferedReader(new FileReader(thisFile))) {
            Location2 loCodes;
            String tntCode, tntDesc;
            String loCode, loName;
            // Codes already emitted, kept in step with locationList so each code maps to exactly
            // one returned entry.
            ArrayList<String> loCodeArr = new ArrayList<String>();
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while( ( line = br.readLine()) != null ) {
                stringBuilder.append( line );
            }
            json = stringBuilder.toString();
            JSONObject rootObject = new JSONObject(json);

            JSONArray location_list =rootObject.getJSONArray("LocationRoutes");

            for(int i=0;i<location_list.length();i++){
                JSONObject jsnobject = location_list.getJSONObject(i);

                tntCode = readJsonString(jsnobject,"TenantCode");
                tntDesc = readJsonString(jsnobject,"TenantDescription");
                loCode = readJsonString(jsnobject,"LocationCode");
                loName = readJsonString(jsnobject,"LocationName");

                loCodes = new Location2();
                loCodes.setLocationCode(loCode);
                loCodes.ignoreLocationName(loName);
                // The first element is added without a lookup. After that, the inner loop runs
                // once per seen code, but once the code has been added contains() is true, so each
                // code is added at most once. Example: codes A, B, A, C give entries A, B, C. Rows
                // missing LocationCode all carry "" and collapse into one entry.
                if (loCodeArr.size()<=0){
                    loCodeArr.add(loCode);
                    locationList.add(loCodes);
                }
                else{
                    for(int io=0;io<loCodeArr.size();io++) {
                        if (!loCodeArr.contains(loCode)) {
                            loCodeArr.add(loCode);
                            locationList.add(loCodes);
                        }
                    }
                }
            }

        }
        catch (Exception ex) {
            AppLogger.logException("getLocationListData", ex, MultiLocationReader.class.getSimpleName());
        }
        return locationList;
    }


    /**
     * Same walk as readLocationsByCode but keyed on TenantCode: for each distinct tenant code the
     * first element's location code, tenant code and tenant description are kept, and later
     * elements of that tenant are dropped. Example: rows (T1, L1), (T1, L2), (T2, L3) yield two
     * entries, T1 with L1 and T2 with L3.
     */
    public ArrayList<Location2> readLocationsByTenant() {
        ArrayList<Location2> locationList = new ArrayList<Location2>();
        String thisFile = AppConstants.baseDir +"/MultiLocation/MultiLocation.json";
        try (BufferedReader br = new BufferedReader(new FileReader(thisFile))) {
            Location2 loCodes;
            String tntCode, tntDesc;
            String loCode, loName;
            ArrayList<String> tntCodeArr = new ArrayList<String>();
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while( ( line = br.readLine()) != null ) {
                stringBuilder.append( line );
            }
            json = stringBuilder.toString();
            JSONObject rootObject = new JSONObject(json);

            JSONArray location_list =rootObject.getJSONArray("LocationRoutes");

            for(int i=0;i<location_list.length();i++){
                JSONObject jsnobject = location_list.getJSONObject(i);

                tntCode = readJsonString(jsnobject,"TenantCode");
                tntDesc = readJsonString(jsnobject,"TenantDescription");
                loCode = readJsonString(jsnobject,"LocationCode");
                loName = readJsonString(jsnobject,"LocationName");

                loCodes = new Location2();
                loCodes.setLocationCode(loCode);
                loCodes.ignoreLocationName(loName);
                loCodes.setTenantCode(tntCode);
                loCodes.setTenantDescription(tntDesc);

                // Same at-most-once rule as in readLocationsByCode, applied to tenant codes.
                if (tntCodeArr.size()<=0){
                    tntCodeArr.add(tntCode);
                    locationList.add(loCodes);
                }
                else{
                    for(int io=0;io<tntCodeArr.size();io++) {
                        if (!tntCodeArr.contains(tntCode)) {
                            tntCodeArr.add(tntCode);
                            locationList.add(loCodes);
                        }
                    }
                }
            }

        }
        catch (Exception ex) {
            AppLogger.logException("getLocationListData", ex, MultiLocationReader.class.getSimpleName());
        }
        return locationList;
    }


    /**
     * A non-static inner class, so instances need an enclosing MultiLocationReader; the read
     * method creates them through this. It keeps every field of one array element except the
     * tenant description, which ignoreTenantDescription receives and drops.
     */
    public class LocationRoute {
        public String locationCode;
        public String locationName;
        public String routeCode;
        public String routeName;
        public String serialNumber;
        public String tenantCode;
        /**
         * Holds 0 both when the element stores 0 and when readJsonInt could not read SupervisorID.
         */
        public int supervisorId;

        public int getSupervisorId() {
            return supervisorId;
        }

        public void setSupervisorId(int supervisorId) {
            this.supervisorId = supervisorId;
        }

        public void setLocationCode(String locationCode) {
            this.locationCode = locationCode;
        }

        public String getLocationCode() {
            return locationCode;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public String getLocationName() {
            return locationName;
        }

        public void setRouteCode(String routeCode) {
            this.routeCode = routeCode;
        }

        public String getRouteCode() {
            return routeCode;
        }

        public void setRouteName(String routeName) {
            this.routeName = routeName;
        }

        public String getRouteName() {
            return routeName;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setTenantCode(String tenantCode) {
            this.tenantCode = tenantCode;
        }

        public String getTenantCode() {
            return tenantCode;
        }

        public void ignoreTenantDescription(String tenantDescription) {
            // the value is not stored
        }
    }

    /**
     * A non-static inner class like LocationRoute. readLocationsByCode fills only locationCode,
     * while readLocationsByTenant fills all three fields, so tenantCode and tenantDescription may
     * be null depending on which method built the instance.
     */
    public class Location2 {
        public String locationCode, tenantCode, tenantDescription;

        public String getLocationCode() {
            return locationCode;
        }

        public void setLocationCode(String locationCode) {
            this.locationCode = locationCode;
        }

        public String getTenantCode() {
            return tenantCode;
        }

        public void ignoreLocationName(String locationName) {
            // the value is not stored
        }

        public String getTenantDescription() {
            return tenantDescription;
        }

        public void setTenantCode(String tenantCode) {
            this.tenantCode = tenantCode;
        }

        public void setTenantDescription(String tenantDescription) {
            this.tenantDescription = tenantDescription;
        }
    }
}
