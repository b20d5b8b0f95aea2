/*
 * Reads per-form UI layout settings from the UI config table and reads a field's current value
 * back from its Android view. getCustomizationDetails returns every row for a form code and
 * component code as a cursor with defaults filled in for most columns. hasCustomizationDetails and
 * its alias getCustomizationCount return how many such rows exist. The static getFieldValue needs
 * no instance and no database. Query failures are logged and give a null cursor or a count of 0.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import app.model.FormField;
import app.model.ParsedResult;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

public class FormCustomization {	
 
 /**
  * Set once in the constructor; its database member runs every query in this class.
  */
 public XnappPreSalesMain app;

 public FormCustomization(Context context)
 {
 	// The cast throws ClassCastException if the application object is of another class.
 	this.app = (XnappPreSalesMain)context.getApplicationContext();
 }

 public Cursor getCustomizationDetails(String FormCode, String comCode)
 {
     // Stays null when building or running the query throws, so callers must null-check the cursor
     // and close it themselves.
     Cursor cur = null;
     String query="";
     try 
     {
           // COALESCE gives callers fixed defaults: weights and flags 0, text columns '',
           // LayoutWidth and LayoutHeight -2, FieldWidth -3, FieldHeight -2, LayoutWeightSum 1.0.
           // The A-suffixed label and error fall back to the plain ones. Colors, styles,
           // FieldType, HasTextLabel and FieldValueLength can still be null. Rows come sorted by
           // row, then column, then layout number.
           query ="Select  FieldCode,"
           +" FieldRowNumber,"
           +" FieldColumnNumber,"
           +" FieldLayoutNumber,"
           +" COALESCE(LayoutWeight,0) AS LayoutWeight,"
           +" COALESCE(FieldWeight,0) AS FieldWeight,"
           +" COALESCE(FieldLabel,'') AS FieldLabel,"
           +" FieldTextColor,"
           +" FieldBackgroundColor,"
           +" FieldLabelTextColor,"
           +" FieldTextStyle,"
           +" FieldLabelTextStyle,"
           +" COALESCE(LayoutWidth,-2) AS LayoutWidth,"
           +" COALESCE(LayoutHeight,-2) AS LayoutHeight,"
           +" COALESCE(FieldWidth,-3) AS FieldWidth,"
           +" COALESCE(FieldHeight,-2) AS FieldHeight,"
           +" FieldType,"
           +" HasTextLabel,"
           
           +" COALESCE(FieldMargin,'') AS FieldMargin,"
           +" COALESCE(IsMandatory,0) AS IsMandatory,"
           +" COALESCE(FieldValue,'') AS FieldValue,"
           +" COALESCE(FieldErrorMessage,'') AS FieldErrorMessage,"
           +" COALESCE(FieldInputType,'') AS FieldInputType,"
           +" COALESCE(DBFieldName,'') AS DBFieldName,"
           +" COALESCE(DBFieldTableName,'') AS DBFieldTableName,"
           +" COALESCE(FieldValueType,'') AS FieldValueType ,"
           +" COALESCE(fieldValueFormat,'') AS FieldValueFormat,"
           +" COALESCE(LayoutWeightSum,1.0) AS LayoutWeightSum,"
           +" COALESCE(FieldLayoutOrientation,0) As FieldLayoutOrientation," 
           +" COALESCE(FieldSeparator,'') AS FieldSeparator,"
           +" COALESCE(LayoutPadding,'') AS LayoutPadding,"
           +" COALESCE(FieldDisplayType,0) AS FieldDisplayType,"
           +" COALESCE(FieldLabelA,FieldLabel) AS FieldLabelA,"   
           +" COALESCE(FieldErrorMessageA,FieldErrorMessage) AS FieldErrorMessageA,"   
           +" FieldValueLength "
	    	  
           +" from RtXnappUIConfig where FormCode = '"+ FormCode  
           +"' and ComponentCode = '"+ comCode  
           +"' Order by FieldRowNumber, FieldColumnNumber, FieldLayoutNumber";
     if(query != null && !query.equals("")) cur = app.database.rawQuery(query, null); 
     }
     catch (Exception ex) { FileLogger.logException("getCustomizationDetails", ex, FormCustomization.class.getSimpleName()); }
     return cur;
 }
 
 /**
  * Returns the matching row count, or 0 when the query throws.
  */
 public long hasCustomizationDetails(String FormCode, String comCode)
 {
     String query="";
     long result = 0;
     try 
     {
           query ="Select count(FormID)"
           +" from RtXnappUIConfig where FormCode = '"+ FormCode  
           +"' and ComponentCode = '"+ comCode  
           +"' Order by FieldRowNumber, FieldColumnNumber";
     if(query != null && !query.equals("")) result = app.database.queryLong(query);
     }
     catch (Exception ex) { FileLogger.logException("hasCustomizationDetails", ex, FormCustomization.class.getSimpleName()); }
     return result;
 }
 
/**
 * Picks the reader by field type, so the view must be the class that type expects or the cast
 * throws ClassCastException.
 */
public static String getFieldValue(FormField field)
{
  String text = "";
  switch (field.getFieldType()  ) 
  {
      case 0:  // labels
      {
          // Label text is returned untrimmed.
          text = ((TextView) field.getView()).getText().toString();
          break;
      }
      case 2://EditText
      {
          // Trimmed, so "  42 " gives "42".
          text = ((EditText) field.getView()).getText().toString();
          text = text.trim();
          break;
      }
      case 5:
      case 3:  // value is kept in the view's tag
      {
          // Types 3 and 5 store a ParsedResult in the view tag; a missing tag or title gives "".
          ParsedResult pr = (ParsedResult)field.getView().getTag();
          if((pr != null) && (pr.getTitle() != null))
          {
              text = pr.getTitle();
              text = text.trim();
          }
          else
          {
              text = "";
          }
          break;
      }
      default:
      {
          text = "";
          break;
      }
  }
  // Callers always get a non-null string.
  if(text == null) text = "";
  return text;
}

 /**
  * Same count as hasCustomizationDetails.
  */
 public long getCustomizationCount(String formCode, String comCode) {
  return hasCustomizationDetails(formCode, comCode);
 }
}
