package app.sales.report;

import android.content.Context;
import android.database.Cursor;

import app.data.LocationConfig;
import app.data.RouteControlDao;
import app.data.RouteSettings;
import app.data.RtDocumentDb;
import app.data.SessionControlStore;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Loads/saves Load Out.
 * <p>Class Overview: </p>
 * <p>
 *     This class reads the load out and saves information regarding load out such
 *     as previous route inventory, final load out from the load sheet and the resulting application state.
 * </p>
 **/
public class LoadOutManager {
    //    context passed by the caller
    public Context  context;
    //	application instance holding the db connection
    public XnappPreSalesMain salesApp;
    /**
     * Detail key returned by the last setTransactionControl insert. saveFinalLoadOut binds it as
     * DetailKey on every detail row, so the header must be written first. If that insert throws,
     * the previous value stays.
     */
    public int transactionDetailKey;
    // true once the last setTransactionControl call wrote its header (key not 0) and advanced the number
    private boolean transactionControlWritten;

    /**
	 * @param context context used to reach the application instance
	 */
    public LoadOutManager(Context context) {
        this.context = context;
        // The application object must be an XnappPreSalesMain, otherwise this cast throws
        // ClassCastException.
        this.salesApp = ((XnappPreSalesMain)this.context.getApplicationContext());
    }

   //=============================================== Helper Functions ========================================//

    /**
   	 * insert into route inventory from the last route inventory.
   	 */
       public final void insertPreviousRouteInventory(){
           String query = null;
           LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
           try {
               parameters.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
               parameters.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));
           // The auto-calculate setting is checked before the inventory key, so with it off the
           // key does not choose the query. A key of 0 selects the NoInventoryKey variant.
           if (RouteSettings.getAutoCalculateLoadOut() == 0) {
               query = "clsOutLoad_InsertPreviousRouteInventory_NoAutoCalculateLoadOut";
           } else if (RtDocumentDb.getInventoryKey() == 0) {
               query = "clsOutLoad_InsertPreviousRouteInventory_NoInventoryKey";
           } else {//RtDocumentDb.getInventoryKey() != 0
               query = "clsOutLoad_InsertPreviousRouteInventory_InventoryKey";
           }

           // The query is bound to the key as it was before the increment below. The key is
           // advanced and persisted only after the query returns, so an exception here leaves it
           // unchanged.
           this.salesApp.database.executeQuery(query, parameters);
           //Set default load out key for the latest inventory transaction
           RtDocumentDb.setInventoryKey(RtDocumentDb.getInventoryKey() + 1);
           RtDocumentDb.setRtDocumentDetails(context, "InventoryKey");
           } catch (Exception ex) {
               FileLogger.logException("insertPreviousRouteInventory", ex, LoadOutManager.class.getSimpleName());
           }
       }

       /**
        * Writes the inventory transaction header one step ahead of the counters. For example, key
        * 4 and number 17 give a header with InventoryKey 5 and document number 18. Only the number
        * advances here, to 18; the key stays at 4 until the caller advances it, so the header key
        * matches the key in force afterwards. Exceptions are logged, not thrown.
        */
       public final void setTransactionControl() {
           transactionControlWritten = false;
           try {
               InventoryTransactionRecord header = new InventoryTransactionRecord(context);
               header.setTransactionType((byte) 1);
               header.setDocumentNumber(RtDocumentDb.getInventoryNumber() + 1);
               header.setDocumentPrefix(RtDocumentDb.getInventoryPrefix());
               header.setInventoryKey(RtDocumentDb.getInventoryKey() + 1);
               transactionDetailKey = header.insertRecord();

               RtDocumentDb.setInventoryNumber(RtDocumentDb.getInventoryNumber() + 1);
               RtDocumentDb.setRtDocumentDetails(context, "InventoryPrefix");
               // insertRecord logs its own failure and returns 0
               transactionControlWritten = transactionDetailKey != 0;
           } catch (Exception ex) {
               FileLogger.logException("setTransactionControl", ex, LoadOutManager.class.getSimpleName());
           }
       }

       /**
   	 * @param itemNo Item ID
   	 * @return true if the item exists in the route inventory.
   	 */
       public final boolean checkItemExistInRouteInventory(int itemNo) {
           String query = null;
           LinkedHashMap<String, String> params = new LinkedHashMap<>();
           try {
               params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
               // the key the load-out writes its rows under (see saveFinalLoadOut)
               params.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey() + 1));
               params.put("\\?ItemNumber", Integer.toString(itemNo));

               query = this.salesApp.database.buildQuery("clsLoadSheet_CheckItemExist_InRouteInventory", params);

               int itemCount = 0;
               if (query != null && !query.equals("")) {
                   itemCount = (int) this.salesApp.database.queryScalar(query);
               }
               return itemCount > 0;
           } catch (Exception ex) {
               FileLogger.logException("CheckItemExistInRouteInventory", ex, LoadOutManager.class.getSimpleName());
               throw new IllegalStateException(ex);
           }
       }

       /**
   	 * insert into route inventory from the last route inventory using the batch queries.
   	 */
       public final void insertPreviousRouteInventoryBatch() {
           String query = null;
           LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
          try {
           parameters.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
           parameters.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));

           if (RouteSettings.getAutoCalculateLoadOut() == 0) {
               query = "clsOutLoad_InsertPreviousRouteInventoryBatch_NoAutoCalculateLoadOut";
           } else if (RtDocumentDb.getInventoryKey() == 0) {
               query = "clsOutLoad_InsertPreviousRouteInventoryBatch_NoInventoryKey";
           } else { //RtDocumentDb.getInventoryKey() != 0
               query = "clsOutLoad_InsertPreviousRouteInventoryBatch_InventoryKey";
           }

           this.salesApp.database.executeQuery(query, parameters);

           //Set default load out key for the latest inventory transaction
           RtDocumentDb.setInventoryKey(RtDocumentDb.getInventoryKey() + 1);
           RtDocumentDb.setRtDocumentDetails(context, "InventoryKey");
          } catch (Exception ex) {
           FileLogger.logException("insertPreviousRouteInventoryBatch", ex, LoadOutManager.class.getSimpleName());
          }
       }

       /**
   	 * apply final load out as loadsheet to route inventory, transaction detail, delete load control.
   	 *
   	 * @param finalLoadOutList Final Load Out Items List
   	 */
       public void saveFinalLoadOut(HashMap<String, HashMap<String, String>> finalLoadOutList) {
           String query = null;
           LinkedHashMap<String, String> params = new LinkedHashMap<>();
          boolean inTransaction = false;
          try {
           //Start transaction event

           this.salesApp.database.beginTransaction();
           inTransaction = true;
           String itemNo;
           String lopiCount;

           //Log route inventory transaction
           setTransactionControl();
           if (!transactionControlWritten) {
               throw new IllegalStateException("Inventory transaction header was not written");
           }

           // Each entry needs an ItemNumber that parses as an int; a bad value throws out of the
           // loop and aborts the save. An empty map still writes the header and deletes the load
           // control.
           for (String key : finalLoadOutList.keySet()) {
               HashMap<String, String> finalLoadOutItem = finalLoadOutList.get(key);
               //Insert inventory transaction detail
               params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
               params.put("\\?DetailKey", Integer.toString(transactionDetailKey));
               itemNo = finalLoadOutItem.get("ItemNumber");
               params.put("\\?ItemNumber", itemNo);
               params.put("\\?ActualQuantity", finalLoadOutItem.get("LoadQty"));
               params.put("\\?Weight", finalLoadOutItem.get("LoadWeight"));
               this.salesApp.database.executeQuery("clsLoadSheet_Insert_InventoryTransactionDetail", params);

               // Clearing drops DetailKey, ActualQuantity and Weight before the route inventory
               // parameters are added.
               params.clear();

               if (!checkItemExistInRouteInventory(Integer.valueOf(itemNo))) {
                   //Insert it to route inventory as the load sheet
                   params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
                   // Key plus one matches the header written by setTransactionControl, since the
                   // stored key is advanced only after the commit below.
                   params.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey() + 1));
                   params.put("\\?ItemNumber", itemNo);
                   params.put("\\?LoadQty", finalLoadOutItem.get("LoadQty"));
                   params.put("\\?EndStockQty", finalLoadOutItem.get("EndStockQty"));
                   params.put("\\?PrevStockQty", finalLoadOutItem.get("PrevStockQty"));
                   lopiCount = finalLoadOutItem.get("LOPICount");
                   params.put("\\?LOPICount", lopiCount);
                   params.put("\\?LoadWeight", finalLoadOutItem.get("LoadWeight"));
                   // Only ItemCodeINV is quoted (or NULL); the other values are substituted as
                   // they come.
                   params.put("\\?ItemCodeINV",AppUtils.sqlQuoteOrNull(finalLoadOutItem.get("ItemCodeINV")));

                   this.salesApp.database.executeQuery("clsOutLoad_subFinalLoadOutWithLoadSheet_Insert_RouteInventory", params);
               } else {
                   //Update it to the route inventory as the load sheet
                   query = "UPDATE RtRouteInventory " +
                           "SET LoadQty = LoadQty + " + finalLoadOutItem.get("LoadQty")  +
                               ", LoadWeight = LoadWeight + " + finalLoadOutItem.get("LoadWeight")  +
                               ", LOPICount = " + finalLoadOutItem.get("LOPICount")  +
                           " WHERE RouteKey = " + Integer.toString(RouteControlDao.getRouteKey()) +
                           " AND InventoryKey =  " + Integer.toString(RtDocumentDb.getInventoryKey() + 1) +
                           " AND ItemNumber = " + finalLoadOutItem.get("ItemNumber");

                   // For an existing row, LoadQty and LoadWeight are added to while LOPICount is
                   // overwritten. For example, LoadQty 10 plus 6 gives 16.
                   this.salesApp.database.execSql(query);
               }
           }

           query = this.salesApp.database.getQuery("clsLoadSheet_Delete_LoadControl");
           this.salesApp.database.execSql(query);

           // End transaction event
           this.salesApp.database.setTransactionSuccessful();
           // end transaction
           this.salesApp.database.endTransaction();
           inTransaction = false;

           //Set default load out key for the latest inventory transaction
           RtDocumentDb.setInventoryKey(RtDocumentDb.getInventoryKey() + 1);
           RtDocumentDb.setRtDocumentDetails(context, "InventoryKey");
           // Load out mode 1 moves the application to state 2, any other mode to state 3.
           // finishLoadOut uses the same mapping.
           if (RouteSettings.getLoadOutMode() == 1) {
               SessionControlStore.setApplicationState((byte) 2);
           } else {
               SessionControlStore.setApplicationState((byte) 3);
           }

           SessionControlStore sctStore = new SessionControlStore(context);
               sctStore.updateApplicationState();
          } catch (Exception ex) {
               FileLogger.logException("subFinalLoadOutWithLoadSheet", ex, LoadOutManager.class.getSimpleName());
               if (inTransaction) {
                   this.salesApp.database.endTransaction();
               }
          }
       }

   	/**
   	 * @return the result of the query for load out info
   	 */
       public  Cursor queryLoadOutInfo() {
           String query = null;
           LinkedHashMap<String, String> params = new LinkedHashMap<>();
           Cursor finalList = null;
          try {
           params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
           params.put("\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));

           query = this.salesApp.database.buildQuery("clsOutLoad_subFetchLoadOutInfo", params);
           if (query != null && !query.equals("")) {
               finalList = this.salesApp.database.rawQuery(query, null);
           }
          }	catch (Exception ex) {
               FileLogger.logException("subFetchLoadOutInfo", ex, LoadOutManager.class.getSimpleName());
            }
           return finalList;
       }

   	/**
   	 * @return the query result of item which will be included in load out
   	 */
       public Cursor queryLoadOutWithLoadSheet() {
           String query = null;
           LinkedHashMap<String, String> params = new LinkedHashMap<>();
           Cursor finalList = null;
          try {
           params.put("\\?RouteKey", Integer.toString(RouteControlDao.getRouteKey()));
           params.put( "\\?InventoryKey", Integer.toString(RtDocumentDb.getInventoryKey()));

           if (RouteSettings.getAutoCalculateLoadOut() == 0) {
               query = this.salesApp.database.buildQuery("clsOutLoad_subLoadOutWithLoadSheet_NoAutoCalculateLoadOut", params);

               if (query != null && !query.equals("")) {
                   finalList = this.salesApp.database.rawQuery(query, null);
               }
           } else if (RtDocumentDb.getInventoryKey() == 0) {
               query = this.salesApp.database.buildQuery("clsOutLoad_subLoadOutWithLoadSheet_NoInventoryKey", params);
               if (query != null && !query.equals("")) {
                   finalList = this.salesApp.database.rawQuery(query, null);
               }
           } else { //RtDocumentDb.getInventoryKey() != 0
               query = this.salesApp.database.buildQuery("clsOutLoad_subLoadOutWithLoadSheet_InventoryKey", params);
               if (query != null && !query.equals("")) {
                   finalList = this.salesApp.database.rawQuery(query, null);
               }
           }

          }	catch (Exception ex) {
           FileLogger.logException("subLoadOutWithLoadSheet", ex, LoadOutManager.class.getSimpleName());
          }
           return finalList;
       }

   	/**
   	 * finishes the load out: logs the transaction control, copies the previous route inventory
   	 * and updates the application state.
   	 */
       public void finishLoadOut() {
           //Add to transaction control
           setTransactionControl();

           // setTransactionControl above must run before the insert. It stamps the header with
           // InventoryKey plus one, which becomes the current key once the insert advances it. A
           // shift mode above 0 picks the batch queries.
           if (LocationConfig.getShiftMode() > 0) {
               insertPreviousRouteInventoryBatch();
           } else {
               //Inserts additional record to rtRouteInventory that matches the previous route inventory from previous
               //InventoryKey.
               insertPreviousRouteInventory();
           }

           byte state;
           // Both calls above log and swallow their exceptions, so the state is set even if either
           // failed.
           if (RouteSettings.getLoadOutMode() == 1) {
               state = (byte) 2;
           } else {
               state = (byte) 3;
           }
           SessionControlStore.setApplicationState(state);

           SessionControlStore sctStore = new SessionControlStore(context);
           sctStore.updateApplicationState();
       }
 }
