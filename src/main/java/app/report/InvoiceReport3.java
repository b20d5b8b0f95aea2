/*
 * Builds a plain-text invoice or order 54 columns wide, with CRLF line ends, as one string for
 * printing. buildReport writes the company block and title, then calls appendOrderHeader,
 * appendOrderDetails (which delegates to buildItemDetails) and appendFooter in that order, all on
 * one shared StringBuilder. Line amounts and VAT are summed into the public subTotal and vatTotal
 * fields, which then feed the totals and the amount-in-words line. Each step catches and logs its
 * own exceptions, so a failure leaves a partial report rather than throwing.
 */
package app.report;

import android.content.Context;

import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.NumberToWords;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class InvoiceReport3
{	 
	 /**
	  * Running sums for the item block. buildItemDetails adds to them and nothing in this class
	  * resets them, so a second call on the same instance starts from the earlier totals.
	  */
	 public double subTotal = 0d;
	 public double vatTotal = 0d; 
	 /**
	  * CRLF ends every line this class writes, and appendFooter splits wrapped text on the same
	  * sequence.
	  */
	 public String newline = "\r\n" ;

     /**
      * A printMode equal to FlagHolder.defaultMode titles the document ORDER, and any other value
      * titles it TAX INVOICE. sb is set before anything can throw, so on an exception the text
      * built up to that point is returned, not null.
      */
     public String buildReport(Context context, ArrayList<OrderLine> lines, Map<String, String> header, int printMode)
     
     {
    	 StringBuilder sb = null;
    	 
    	 try 
    	 {
    		 sb = new StringBuilder();
    		 
    		 String headerTitle = "TAX INVOICE";		   
    		 
    		 if(printMode == FlagHolder.defaultMode)
    		 {
    			 headerTitle = "ORDER";
    		 }
    		 
    		 //prepare the header details
    		String comAddress1 = LocationConfig.getAddress();
    		String comAddress2 = LocationConfig.getZipCode() + "," + LocationConfig.getCity();
    		String comAddress3 = LocationConfig.getState() + ","+ LocationConfig.getCountry();
    		String comAddress4 = "Tel: "+ AppUtils.trimNonNull(LocationConfig.getPhone());
    		String comAddress5 = "TRN/TIN: " + AppUtils.trimNonNull(LocationConfig.getSalesTaxNumber());
    		
			
			//append company address
			if (comAddress1 != null && comAddress1.length() > 0)
			{
				// The width is the text length plus half the spare columns of a 54-column line,
				// using integer division. A 20-character address gets (54 - 20) / 2 + 20 = 37, and
				// a 21-character one gets 33 / 2 + 21 = 37 as well.
				sb.append(AppUtils.alignText(comAddress1, ((54 - comAddress1.length())/2) + comAddress1.length(), 'L'));
			    sb.append(newline);
			}
			
			
			// comAddress2 to comAddress5 are built by concatenation, so they are never null, and
			// only the first line needs a null check.
			if (comAddress2.length() > 0)
			{
				sb.append(AppUtils.alignText(comAddress2, ((54 - comAddress2.length())/2) + comAddress2.length(), 'L'));
				sb.append(newline);
			}
			
			if (comAddress3.length() > 0)
			{
				sb.append(AppUtils.alignText(comAddress3, ((54 - comAddress3.length())/2) + comAddress3.length(), 'L'));
				sb.append(newline);
			}
			
			// The phone and tax-number lines are always printed, even when the value is empty,
			// because their labels keep them non-empty.
			sb.append(AppUtils.alignText(comAddress4, ((54 - comAddress4.length())/2) + comAddress4.length(), 'L'));				
			sb.append(newline);				
			
			sb.append(AppUtils.alignText(comAddress5, ((54 - comAddress5.length())/2) + comAddress5.length(), 'L'));
			sb.append(newline);
			 
 
			sb.append(newline);    		 
   		 
   		// A blank field 23 wide indents the title on its own line.
   		sb.append(AppUtils.alignText(" ", 23, 'R'));
    	   
        sb.append(headerTitle);            	         	
         
        sb.append(newline);
       	       	    	
       	// The order is fixed: header, then item lines with totals, then footer, all appended to
       	// the same builder.
       	appendOrderHeader(sb, header);
       	       	
       	//generate order details
       	appendOrderDetails(sb, lines, header);
       	 
       	//generate footer details
       	appendFooter(sb);			
 
			
		} catch (Exception e) 
		{
			FileLogger.logException("generateOrderReport", e, InvoiceReport3.class.getSimpleName());
		}
    	 
    return sb != null ? sb.toString() : null;
    	 
     }
     
     
     
     /**
      * Returns the item table, totals and amount in words as one string, or whatever was built
      * before an exception. As a side effect, it adds each line's amount and VAT to subTotal and
      * vatTotal.
      */
     public final String buildItemDetails(ArrayList<OrderLine> orderDetails, String customerNumber)
     {
   	
    	String strItemdetails = "";
    	
    	try 
    	{			
		
    		//decalre the line width for item horizontal line and records			
			String itemLine = AppUtils.repeatString("_", 54) + newline + newline;
							
			strItemdetails += itemLine;
		    // Column widths 10, 3, 5, 6, 6, 10 and 8, plus six single spaces, add up to 54, the
		    // width of the rule line. The item rows below use the same widths.
		    strItemdetails += AppUtils.alignText("ITEMCODE",10,'R') + AppUtils.buildSpaces(1) + 
		    					AppUtils.alignText("UOM",3,'R') + AppUtils.buildSpaces(1) +
		    					AppUtils.alignText("QTY",5,'L') + AppUtils.buildSpaces(1) +
		    					AppUtils.alignText("RATE",6,'L') + AppUtils.buildSpaces(1) +					
		    					AppUtils.alignText("DISC", 6,'L') + AppUtils.buildSpaces(1) +
		    					AppUtils.alignText("AMOUNT",10,'L') + AppUtils.buildSpaces(1) +
		    					AppUtils.alignText("VAT(5%)", 8, 'L') + newline;
		    
		   strItemdetails += itemLine;
		   
		   
		   for(int i = 0; i < orderDetails.size(); i++)
		   {	
			   String itemCode = "";
			   String itemDesc = "";
			   String uom = "";
			   double rate = 0;
			   double quantity = 0;
			   double amount = 0;
			   double discount = 0;
			   double vat = 0;
			   
			   OrderLine orderItem = orderDetails.get(i);
			   
			   itemCode = orderItem.getItemCode();
			   uom = orderItem.getUom();
			   quantity = orderItem.getQuantity();
			   rate = orderItem.getRate();
			   // getDiscount is per unit, so it is scaled by quantity. For example, quantity 3,
			   // rate 10.00 and discount 0.50 give a discount of 1.50 and an amount of 30.00 -
			   // 1.50 = 28.50.
			   discount = orderItem.getDiscount() * quantity;
			   amount = (quantity * rate) - discount;
			   itemDesc = orderItem.getDescription();
			   
			   double unitTax = 0d;
			  
			   // When the unit price is positive, VAT per unit is unit price minus unit tax, e.g.
			   // 10.50 - 10.00 = 0.50, so 3 units give 1.50. A zero or negative price is used as
			   // it is.
			   if(orderItem.getUnitPrice() > 0)
			   {
				   unitTax = orderItem.getUnitPrice() - orderItem.getUnitTax();
			   }
			   else
			   {
				   unitTax = orderItem.getUnitPrice();
			   }
			   
			   vat = unitTax * quantity;
			   
			   vatTotal = vatTotal + vat;
			   subTotal = subTotal + amount;
			   
			   // Quantity is cast to int for display, so 2.7 prints as 2 while the amount still
			   // uses 2.7. The description follows on its own full-width line.
			   strItemdetails += AppUtils.alignText(itemCode,10,'R') + AppUtils.buildSpaces(1) + 
				    			AppUtils.alignText(uom,3,'R') + AppUtils.buildSpaces(1) +
				    			AppUtils.alignText(String.valueOf((int)quantity),5,'L') + AppUtils.buildSpaces(1) +
				    			AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), rate)),6,'L') + AppUtils.buildSpaces(1) +					
				    			AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), discount)), 6,'L') + AppUtils.buildSpaces(1) +
				    			AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), amount)),10,'L') + AppUtils.buildSpaces(1) +
				    			AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vat)), 8, 'L') + newline;							
			 
			   strItemdetails += AppUtils.alignText(itemDesc,54,'R') + newline;		   			   
			    				   
						
			   
		   }
		   
		   strItemdetails += itemLine;
		   
		    
		   
		   // The total used for the words is rounded to the configured decimal places. The GRAND
		   // TOTAL line below formats subTotal + vatTotal on its own.
		   double trnNetTotal = subTotal + vatTotal;	
		   
		   trnNetTotal = AppUtils.roundValue(trnNetTotal, AppStartup.getDecimalPlaces());
		   
		   // The cast drops the fraction toward zero, e.g. -1.25 gives -1.
		   int intTotal = (int) trnNetTotal;
		   String strTotAmt = String.valueOf(AppUtils.getFormattedDecimalValue(trnNetTotal));
		   // Takes the digits after the decimal point of the formatted total, so the formatted
		   // value must contain a '.'. Without one, indexOf gives -1, substring throws and the
		   // catch returns the text built so far.
		   String decimal = strTotAmt.substring(strTotAmt.indexOf(".")).replace(".", "");	
		   
		   int dcmlTotal = 0;
				
			
		   // "00" stays 0, and any other digits parse as written, so "45" gives 45 and "05" gives
		   // 5.
		   if (!decimal.equalsIgnoreCase("00"))
			{
				dcmlTotal = Integer.parseInt(decimal);					
			}
								
		   // A total of 123.45 yields intTotal 123 and dcmlTotal 45, and each part is turned into
		   // words on its own.
		   String amtInWrds = NumberToWords.toWords(intTotal) + " DIRHAMS AND " + NumberToWords.toWords(dcmlTotal) + " FILS Only";
		 
			    // Label 28, currency 3 and value 14 columns put the three total lines in a
			    // 45-column block.
			    strItemdetails += AppUtils.alignText("SUB TOTAL: ",28,'R') + 
	    					AppUtils.alignText("AED",3,'L') + 
			    			AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),subTotal)),14,'L') + newline;
				
			   strItemdetails += AppUtils.alignText("VAT 5%: ",28,'R') + 
    					AppUtils.alignText("AED",3,'L') + 
		    			AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),vatTotal)),14,'L') + newline;
			   
			   strItemdetails += AppUtils.alignText("GRAND TOTAL: ",28,'R') + 
    					AppUtils.alignText("AED",3,'L') + 
		    			AppUtils.alignText(String.valueOf(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), subTotal + vatTotal)),14,'L') + newline;
		   
		   // Wrapped at 50 columns so the words stay inside the 54-column rule.
		   strItemdetails += AppUtils.wrapText("Amount in Word: " + amtInWrds, 50)+newline;
		   strItemdetails += AppUtils.repeatString("_", 54) + newline;
		   
		   
		   
		   
	   } catch (Exception e) 
	   {
			FileLogger.logException("generateItemTrnDetails", e, InvoiceReport3.class.getSimpleName());
	   }
    	
       return strItemdetails;     	 	 
     
     }
     
     
    
     
   
   
       /**
        * Appends signature areas, remarks space, numbered notes and a closing line to sb, and
        * returns the same builder. An exception is logged and the partly appended builder is
        * returned.
        */
       public final StringBuilder appendFooter(StringBuilder sb)
       {
    	   try 
    	   {
				 sb.append(newline);
				 
				 sb.append(AppUtils.alignText("CUSTOMER SIGNATURE", 18, 'R'));
				 sb.append(AppUtils.buildSpaces(12));
				 sb.append(AppUtils.alignText("SALESMAN SIGNATURE", 18, 'R'));
				 sb.append(newline);
				 sb.append(AppUtils.repeatString("_", 54));
				sb.append(newline);
				// Five identical rows put a '|' in a 10-wide field after 25 columns of padding,
				// drawing a divider between the two signature areas.
				sb.append(AppUtils.alignText(" ", 25,'R'));
				sb.append(AppUtils.alignText("|", 10, 'R'));
				sb.append(newline);
				sb.append(AppUtils.alignText(" ", 25, 'R'));
				sb.append(AppUtils.alignText("|", 10, 'R'));
				sb.append(newline);
				sb.append(AppUtils.alignText(" ", 25, 'R'));
				sb.append(AppUtils.alignText("|", 10, 'R'));
				sb.append(newline);
				sb.append(AppUtils.alignText(" ", 25, 'R'));
				sb.append(AppUtils.alignText("|", 10, 'R'));
				sb.append(newline);
				sb.append(AppUtils.alignText(" ", 25, 'R'));
				sb.append(AppUtils.alignText("|", 10, 'R'));
												
				sb.append(newline);
				sb.append(AppUtils.repeatString("_", 54));
				sb.append(newline);
				sb.append(AppUtils.alignText("Remarks", 7, 'R'));
				sb.append(newline);
				sb.append(newline);
				sb.append(AppUtils.repeatString("_", 54));
				sb.append(newline);
				
				String disclaimer = "1.This is a TAX INVOICE.Above Prices are inclusive of applicable VAT(Value Added Tax)"
						+ " as per the UAE Laws."; 
				
							
				// Wrapped at 52 and split on CRLF, the same sequence as newline, so each wrapped
				// piece becomes its own line.
				String [] warantyDetails = AppUtils.wrapText(disclaimer, 52).split("\r\n");
				
				for (int i = 0; i < warantyDetails.length; i++)
				{
					String strInit = "";
					
					// Continuation lines get two leading spaces so they sit under the text that
					// follows the "1." prefix.
					if (i != 0)
					{
						strInit = "  ";
					}
					
					
					sb.append(AppUtils.alignText(strInit + warantyDetails[i], 52, 'R'));
					sb.append(newline);
					
					
				}
				
				
				sb.append(AppUtils.alignText("2.Received Quantity in good condition.", 46, 'R'));
				sb.append(newline);
				sb.append(AppUtils.alignText("3.Official receipt is mandatory for payment.", 46, 'R'));
				
				sb.append(newline);
				sb.append(newline);
				sb.append(AppUtils.alignText(" ", 20, 'R'));
				sb.append(AppUtils.alignText("Thank You", 10, 'R'));
				sb.append(newline);
				sb.append(newline);
				sb.append(newline);
				sb.append(newline);
				
				
				
			} catch (Exception e) 
			{
				FileLogger.logException("generateFootersDetails", e, InvoiceReport3.class.getSimpleName());
			}
		   
    	   return sb;
       }
       
       
       
       /**
        * A null header map throws when read. The exception is logged and sb is returned without
        * the item block.
        */
       public final StringBuilder appendOrderDetails(StringBuilder sb, ArrayList<OrderLine> lines, Map<String, String> header)
       {
           try
           {               
    	        // buildItemDetails catches its own errors, so this call still appends whatever
    	        // text it managed to build.
    	        sb.append(buildItemDetails(lines, header.get("CustomerID")));

       	    }catch(Exception ex)
       	    {
       	    	 FileLogger.logException("generateOrderDetails", ex,InvoiceReport3.class.getSimpleName());
       	    }

            return sb;
       	
       }
       
      
      
             
       /**
        * Writes the invoice number, date, ship-to block and salesman line. Only DocumentPrefix,
        * DocumentNumber and BalanceDueAmount are read from the map, while customer details come
        * from CustomerData and CustomerSalesInfo.
        */
       public final StringBuilder appendOrderHeader(StringBuilder sb, Map<String, String> oHeader)
       {
           try
           {
               
               String referenceNum = oHeader.get("DocumentPrefix");
               // The number is printed joined to the prefix as prefix-number.
               int orderNo = AppUtils.parseIntSafe(oHeader.get("DocumentNumber"));
               // Parsing runs before any append; a missing or non-numeric BalanceDueAmount is
               // read as 0, so the header block is still written.
               double totAmt = AppUtils.parseDoubleSafe(oHeader.get("BalanceDueAmount"));                    

               
               // The printed date is the moment the report is built, in the default locale's
               // date-time format, not a date from the header map.
               String orderDate = DateFormat.getDateTimeInstance().format(new Date()); 
               String customerCode = CustomerData.getCustomerCode();
               String customerName = CustomerData.getCustomerName();
               String customerPhone = CustomerData.getPhone();
               
               sb.append(newline);
               sb.append(AppUtils.alignText("Invoice Number: ", 16, 'R'));
               sb.append(AppUtils.alignText(referenceNum + "-" + orderNo, 30, 'R'));
            	sb.append(newline);
            	sb.append(AppUtils.alignText("Invoice Date: ", 14, 'R'));
            	sb.append(AppUtils.alignText(orderDate, 32, 'R'));
            	sb.append(newline);
            	

                    sb.append(AppUtils.alignText("SHIP TO: ", 40, 'R'));
                    sb.append(newline);
                    sb.append(AppUtils.alignText(customerName, 54, 'R'));
                    sb.append(newline);
                    sb.append(AppUtils.alignText("Code: " + customerCode, 54, 'R'));
                    sb.append(newline);
                    sb.append(AppUtils.alignText("Cust Trn/Tin No: " + CustomerSalesInfo.getTinNumber(), 54, 'R'));
                    sb.append(newline);
                    sb.append(AppUtils.alignText(CustomerData.getAddress1(), 54, 'R'));
                    sb.append(newline);
                    sb.append(AppUtils.alignText(CustomerData.getCity(), 54, 'R'));
                    sb.append(newline);                    
                    sb.append(AppUtils.alignText("Tel: " + customerPhone, 54, 'R'));
                    sb.append(newline);
                

               sb.append(newline);
              

               String salesmanPhone = "";

               // A null salesman phone prints as empty after "Tel: " instead of as the word null.
               if (SalesmanRepository.getPhone() != null)
               {
                   salesmanPhone = SalesmanRepository.getPhone();
               }

               
               sb.append(AppUtils.alignText("SALESMAN: " + SalesmanRepository.getLocalizedSalesmanName() + ", Tel: " + salesmanPhone, 54, 'R'));

               sb.append(newline);
                          

                            
               sb.append(newline);
           }
           catch (Exception ex)
           {
        	   FileLogger.logException("generateOrderHeader", ex,InvoiceReport3.class.getSimpleName());
           }

           return sb;
       }
     
     
     
     
    
    

}
