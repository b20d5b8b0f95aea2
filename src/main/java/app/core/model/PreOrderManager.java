/*
 * Saves, finds, loads and deletes pre-order files kept as JSON in a PreOrder folder under
 * AppConstants.baseDir. savePreOrder writes order lines to a file named from
 * AppConstants.fileNamePrefix and the session customer id. loadPreOrder reads a
 * PreOrder_<number>.json file back into the shared static list OrderTakingV2.preOrderItems as
 * PreOrderItem objects. hasPreOrder and deletePreOrder test for or remove a file by route number,
 * and the static helpers scan the same folder and read JSON fields with fallbacks of 0 and "".
 */
package app.core.model;

import android.content.Context;

import app.data.CustomerSession;
import app.util.AppConstants;
import app.util.AppLogger;

import com.evdenor.xnapppresales.forms.OrderSummaryV2;
import com.evdenor.xnapppresales.forms.OrderTakingV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreOrderManager {
    /**
     * Ends in "/", and hasPreOrder and deletePreOrder append "/" plus the file name to it.
     */
    public String preOrderDirectory;

    public PreOrderManager(Context context) {
        preOrderDirectory=AppConstants.baseDir+"/PreOrder/";
    }

    /**
     * Yields 0.0 when getDouble throws. savePreOrder writes prices and quantities as quoted
     * strings, so reading them back depends on org.json's getDouble converting numeric text.
     */
    public static Double getJsonDouble(JSONObject joObject, String field){
        try
        {
            return joObject.getDouble(field);
        }
        catch (Exception ex)
        {
            AppLogger.logException("getJsonObjectInt " + field, ex, "AppConfig");
        }
        return 0D;
    }

    /**
     * Yields "" when getString throws, logging the field name first.
     */
    public static String getJsonString(JSONObject joObject, String field){
        try
        {
            return joObject.getString(field);
        }
        catch (Exception ex)
        {
            AppLogger.logException("getJsonObjectInt " + field, ex, "AppConfig");
        }
        return "";
    }

    /**
     * Scans every file in the PreOrder folder and keeps names that contain the route number as a
     * substring, so route 7 also matches names containing 17 or 70. From each kept name every
     * occurrence of the current customer id followed by ".json" is removed; with id 42,
     * "abc42.json" becomes "abc". If the folder is missing, listFiles returns null, the loop
     * throws, and the exception is logged with the list left empty.
     */
    public static ArrayList<String> listPreOrderNames(int routeNumber){
        ArrayList<String> preOrderFileNames=new ArrayList<String>();
        try
        {
            String directoryPath = AppConstants.baseDir+"/PreOrder/";
            File DirSearch = new File(directoryPath);
            File[] Filename = DirSearch.listFiles();
            for (int i = 0; i < Filename.length; i++) {
                String fileName = Filename[i].getName();
                if (fileName.contains(String.valueOf(routeNumber))) {
                    fileName=fileName.replace(CustomerSession.getCustomerId()+".json","");
                    preOrderFileNames.add(fileName);
                }
            }
        }
        catch (Exception ex) {
            AppLogger.logException("getPreOrderList",ex,"CommonMethods");
        }
        return preOrderFileNames;
    }


    /**
     * Creates the folder if needed, then writes the lines as {"preOrder": [ ... ] } to
     * fileNamePrefix plus the customer id plus ".json", and returns the same JSON text. Item code,
     * unit price, quantity and display text are each written as a quoted string.
     */
    public String savePreOrder(ArrayList<OrderSummaryV2.OrderLine> orderLines) {
        File directory = new File(preOrderDirectory);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String fileName=AppConstants.fileNamePrefix+ CustomerSession.getCustomerId()+".json";
        StringBuilder preOrderValues = null;
        try
        {
              preOrderValues=new StringBuilder();
              File file = new File(directory,fileName);
              // createNewFile leaves an existing file as it is, and FileWriter then truncates it,
              // so each save replaces the previous pre-order for this customer.
              file.createNewFile();
              if(file.exists()) {
                  preOrderValues.append("{\"preOrder\": [ ");
                  for (int i = 0; i < orderLines.size(); i++) {
                      OrderSummaryV2.OrderLine pre = orderLines.get(i);
                      preOrderValues.append("{");
                      preOrderValues.append("\"Item_Number\":\""+ pre.getItemCode()+"\"" );
                      preOrderValues.append(",");
                      preOrderValues.append("\"ItemPrice\":\""+pre.getUnitPriceValue()+"\"" );
                      preOrderValues.append(",");
                      preOrderValues.append("\"Quantity\":\""+pre.getQuantity()+"\"" );
                      preOrderValues.append(",");
                      preOrderValues.append("\"DisplayQuantity\":\""+pre.getOrderText()+"\"" );
                      // Only the last line closes with a bare "}". With three lines, the first two
                      // end "}," and the third "}"; with one line the size check fails and it ends
                      // "}"; with no lines the output is {"preOrder": [ ] }.
                      if (orderLines.size() > 1 && i != orderLines.size() - 1) {
                          preOrderValues.append("},");
                      } else {
                          preOrderValues.append("}");
                      }
                  }
                  preOrderValues.append("] }");
                  String json=preOrderValues.toString();

                  FileWriter out = new FileWriter(file);
                  out.write(json);
                  out.close();
              }
        }
        catch (Exception ex)
        {
            preOrderValues=null;
        }
        return preOrderValues.toString();
    }

    /**
     * Looks for fileNamePrefix plus the route number plus ".json"; isFile is false for both a
     * missing path and a directory.
     */
    public boolean hasPreOrder(int routeNumber){
        String fileName="";
        fileName=preOrderDirectory+"/"+AppConstants.fileNamePrefix+routeNumber+".json";
        return new File(fileName).isFile();
    }

    /**
     * Deletes only a regular file, and the boolean from delete is not checked, so a failed delete
     * goes unreported.
     */
    public void deletePreOrder(int routeNumber){
        String fileName="";
        fileName=preOrderDirectory+"/"+AppConstants.fileNamePrefix+routeNumber+".json";
        if (new File(fileName).isFile()){
            new File(fileName).delete();
        }
    }

    /**
     * A non-static inner class, one per saved line as loaded. Quantity and price are numbers,
     * while displayQuantity keeps the display text unchanged.
     */
    public class PreOrderItem {
        public String itemNumber;
        public double quantity;
        public double price;
        public String displayQuantity;

        public String getDisplayQuantity() {
            return displayQuantity;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setDisplayQuantity(String displayQuantity) {
            this.displayQuantity = displayQuantity;
        }

        public String getItemNumber() {
            return itemNumber;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }

        public double getPrice() {
            return price;
        }

        public double getQuantity() {
            return quantity;
        }
    }

    /**
     * Clears OrderTakingV2.preOrderItems first, so after a missing file or a parse error the list
     * is empty, or holds only the items read before the failure, and the exception is only logged.
     * Each preOrder element becomes one PreOrderItem appended in file order, with missing fields
     * set to "" or 0.0.
     */
    public void loadPreOrder(int preOrderNumber)
    {
        try
        {
            OrderTakingV2.preOrderItems.clear();
            String thisFile = AppConstants.baseDir+"/PreOrder/PreOrder_"+preOrderNumber+".json";
            BufferedReader br = new BufferedReader(new FileReader(thisFile));

            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while( ( line = br.readLine()) != null ) {
                stringBuilder.append( line );
            }
            String json = stringBuilder.toString();
            JSONObject json1 = new JSONObject(json);
            JSONArray preOrder_list = json1.getJSONArray("preOrder");


            for(int i=0;i<preOrder_list.length();i++){

                JSONObject jsnobject = preOrder_list.getJSONObject(i);
                String Item_Number = getJsonString(jsnobject, "Item_Number");
                Double Quantity = getJsonDouble(jsnobject,"Quantity");
                Double price = getJsonDouble(jsnobject,"ItemPrice");
                String displayQuantity=getJsonString(jsnobject,"DisplayQuantity");

                // Created through this manager, because PreOrderItem is an inner class of
                // PreOrderManager.
                PreOrderItem newCompRange=new PreOrderItem();
                newCompRange.setItemNumber(Item_Number);
                newCompRange.setQuantity(Quantity);
                newCompRange.setPrice(price);
                newCompRange.setDisplayQuantity(displayQuantity);
                OrderTakingV2.preOrderItems.add(newCompRange);

            }
        }
        catch (Exception ex)
        {
            AppLogger.logException("getPreOrderdata", ex, PreOrderManager.class.getSimpleName());
        }
    }

}
