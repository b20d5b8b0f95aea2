/*
 * Builds a plain-text VAT receipt for a sales order as one string, laid out in rows no wider than
 * a 39-character rule and ended with carriage return and line feed. generateReport calls
 * appendOrderHeader, which writes the shop, outlet, invoice and column headings and stores the
 * payment type and net-off amount in fields. It then calls appendOrderDetails, which runs
 * generateItemDetails to read those fields, print each item and build the tax and sale summaries,
 * then appends a closing message. The finished body is printed twice, once under an [Original]
 * title block and once under a [Duplicate] one, both made by buildTitleBlock. The running totals
 * live in public fields and carry over between calls, so on each receipt the header must be built
 * before the details.
 */
package app.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import app.data.AppStartup;
import app.data.CustomerData;
import app.data.DbCommon;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;

/**
 * Keeps per-receipt state in public fields, which are filled by the header step, derived by the
 * item step and read again when the text is printed.
 */
public class VatReceiptGenerator {
    /**
     * Set by generateReport and read by appendOrderDetails to fetch the closing message; it stays
     * null until generateReport runs.
     */
    public Context context = null;
 
    /**
     * Picks the [Original] or [Duplicate] tag in buildTitleBlock; generateReport clears it between
     * the two copies and sets it back afterwards.
     */
    public boolean isOriginal = true;

    /**
     * Ends every printed row, including the blank lines that appendOrderDetails adds after the
     * message.
     */
    public String lineSeparator = "\r\n";
    /**
     * These running totals are added to with += and reset by generateItemDetails, so each
     * receipt starts from zero.
     */
    public double totalAmount = 0.00;
    /**
     * Sum of discount times quantity over the items whose tax type is not 1, plus the net-off
     * amount added after the item loop.
     */
    public double totalDiscount;
    /**
     * Read from the PaymentType detail in appendOrderHeader and cast to a byte; 0 puts the whole
     * amount payable under Cash Collected, and any other value puts it under Outstanding Balance.
     */
    public byte paymentType;
    /**
     * amountPayable is derived in generateItemDetails; netOffAmount comes from the NetOffAmount
     * detail and is taken off both the total amount and the amount payable, and added to the
     * discount.
     */
    public double amountPayable = 0.00, netOffAmount = 0.00, roundingAdjustment;
    
    /**
     * Returns both copies of the receipt as one string. Any exception is logged and swallowed.
     * Because receipt already exists by then and copies are only appended after the body is
     * complete, a failure in the details, or a null item list failing at size(), returns an empty
     * string.
     */
    public String generateReport(Context context, ArrayList<OrderItem> orderItems, Map<String,String> receiptDetails, int printType) {
        String preview = null;
        StringBuilder orderData = null, receipt = null;
        
        try{
            this.context = context;
            orderData = new StringBuilder();
            receipt = new StringBuilder();
                        
            // Must run before the details, because it loads paymentType and netOffAmount, which
            // generateItemDetails reads.
            appendOrderHeader(orderData, receiptDetails, printType, orderItems.size(), orderItems);

            // Throws on any failure in the item section, which skips the copy loop below.
            appendOrderDetails(orderData, orderItems, receiptDetails);

            // The body is built once and printed twice. The first title block uses isOriginal as
            // it stands, then the flag is cleared so the second copy is titled [Duplicate]. It is
            // set back after both copies, so the next report starts with [Original] again.
            for(int i=0; i<2;i++) {
                if(i==0) {
                    receipt.append(buildTitleBlock());
                    isOriginal=false;
                } else {
                    receipt.append(buildTitleBlock());
                }
                
                receipt.append(orderData);
            }
            isOriginal=true;
            
        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, VatReceiptGenerator.class.getSimpleName());
        }
        
        // preview is returned only if receipt was never created.
        return ((receipt != null)? receipt.toString() : preview);
    }

    /**
     * Builds the item rows and two summary blocks and updates totalAmount, totalDiscount and
     * amountPayable. On any failure it throws, so no partial text is returned. An empty list
     * prints only the rule and the summaries. In that case the totals come only from the net-off,
     * so a net-off of 5 prints -5.00 as both the total amount and the amount payable.
     */
    public final String generateItemDetails(ArrayList<OrderItem> orderItems, String customerId) {
        String preview = null;
        
        try{
            ArrayList<String> itemNames = new ArrayList<>();
            double amount;
            preview = "";
            
            double SKUTotal = 0,vatTotal=0,nhilTotal=0,covidTotal=0,taxableAmt=0,nonTaxableAmt=0;
            totalAmount = 0;
            totalDiscount = 0;
               
            for(int i = 0; i<orderItems.size(); i++) {
                OrderItem rec = orderItems.get(i);

                String sku = rec.getSku();
                // The description is cut to at most 24 characters. A null description throws, and
                // the catch below passes the exception on.
                String description = rec.getDescription().substring(0,
                        Math.min(rec.getDescription().length(), 24));
                String itemName = rec.getName();

                itemNames.add(itemName);
                double discountAmount, unitPrice;
                
                // Tax type 1 zeroes the unit price and the discount, so taxable is 0 and every
                // amount on the row prints as zero. Such an item adds nothing to any total but is
                // still printed.
                if(rec.getTaxType()==1) {
                    discountAmount = 0.00;
                    unitPrice = 0.00;
                }  else {

                    // The discount is per unit, so it is scaled by quantity; 5 off on 2 units adds
                    // 10.
                    totalDiscount += rec.getDiscount()*rec.getQuantity();
                    unitPrice = rec.getUnitPrice();

                    AppUtils.roundDecimal(
                            rec.getDiscount(),
                            AppStartup.getDecimalPlaces());

                    discountAmount=rec.getDiscount()*rec.getQuantity();

                }

                amount = AppUtils.roundDecimal(
                        rec.getAmount(),
                        AppStartup.getDecimalPlaces());
                            
                AppUtils.roundDecimal(
                        SKUTotal + amount,
                        AppStartup.getDecimalPlaces());
                
                double nhil,vat,covid;
                // A zero tax rate turns all three charges off. Any other rate gives COVID at 1%,
                // NHIL at the location's volume factor, and VAT at 12.5%, because the item's rate
                // cancels out: (rate - f) - (rate - f - 12.5) = 12.5. With rate 18 and factor 5,
                // excess is 0.5 and vat is 13 - 0.5 = 12.5.
                if(rec.getTaxRate()==0.0) {
                    nhil=0;
                    vat=0;
                    covid=0;
                } else {
                    covid=1;
                    // levy rate comes from the location, the rest of the item's rate above it is VAT
                    double excess = (rec.getTaxRate()-LocationConfig.getVolumeFactor())-12.5;
                    nhil = LocationConfig.getVolumeFactor();
                    vat = (rec.getTaxRate()-nhil)-excess;
                }

                // Example with 2 units at 50, a discount of 5 per unit and factor 5: taxable is
                // 100 - 10 = 90, NHIL is 4.5, COVID is 0.9, levied is 95.4, VAT is 11.925 and the
                // line total is 107.325.
                double taxable = (rec.getQuantity() * unitPrice)-discountAmount;
                // From here on, nhil, covid and vat hold money amounts rather than percentage
                // rates.
                nhil = taxable * nhil/100;
                covid = taxable * covid/100;
                double levied = taxable+nhil+covid;
                // VAT is charged on the amount including the levies
                vat = levied * vat/100;
                double lineTotal = levied+vat;
                        
                vatTotal += vat;
                nhilTotal += nhil;
                covidTotal += covid;
               
                // A line counts as non-taxable when both its NHIL and VAT amounts are zero, which
                // covers zero-rate and tax type 1 items. Both buckets feed amountPayable, so this
                // split does not change the payable figure.
                if(nhil ==0 && vat==0){
                    nonTaxableAmt += lineTotal;
                    
                }else {
                    taxableAmt += lineTotal;
                }
                
                double priceExclVat = AppUtils.roundDecimal(
                        amount,
                        AppStartup.getDecimalPlaces());
                        
                //Receipt details
                preview = preview + AppUtils.padString(sku,8,'R') + AppUtils.buildSpaces(1);
                preview = preview + AppUtils.padString(description, 22, 'R') + AppUtils.buildSpaces(1);                
                // The first of three rows per item ends with the line discount, 10.00 in the
                // example above; the three rows line up with the three heading rows written by
                // appendOrderHeader.
                preview = preview + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),discountAmount), 5, 'L') + lineSeparator;
                // The second row carries the item name, unit price, VAT amount and line total,
                // under the UNIT PRICE, 12.5% VAT and TOTAL AMT headings.
                preview = preview + AppUtils.padString(itemName, 14, 'R') + AppUtils.buildSpaces(1);                
                preview = preview + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),unitPrice), 6, 'L') + AppUtils.buildSpaces(1);                
                preview = preview + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vat), 7, 'L') + AppUtils.repeatSpace(1);
                preview = preview + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), lineTotal), 9, 'L') + lineSeparator;
                // The third row shows NHIL plus COVID, 5.4 in the example, and the levied
                // subtotal, 95.4, under the levies heading and AMT.
                preview = preview + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),nhil+covid),23, 'R') + AppUtils.buildSpaces(1);
                preview = preview + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),levied), 10, 'L') + lineSeparator;
                
                if(i==orderItems.size()-1 && roundingAdjustment>0.00) {                    
                    SKUTotal = AppUtils.roundDecimal(
                            (priceExclVat+roundingAdjustment),
                            AppStartup.getDecimalPlaces());
                    
                } else {
                    SKUTotal = priceExclVat;
                }
            
                // totalAmount collects taxable, which is the line value after discount but before
                // levies and VAT.
                totalAmount += taxable;
            }
             
            // The net-off is treated as an extra discount: it is added here and subtracted from
            // totalAmount and amountPayable below.
            totalDiscount += netOffAmount;                  
            
            preview = preview+AppUtils.repeatString("-",39)+lineSeparator;
            
            totalAmount -= netOffAmount;  
            
            // For example, line totals of 107.325 and 20 with a net-off of 7.325 give 120.
            amountPayable = nonTaxableAmt + taxableAmt - netOffAmount;
            double cash=0, outS=0;
            // Only one of cash and outS is ever non-zero, so the two printed lines always add up
            // to the amount payable.
            if(paymentType==0) {
                cash = amountPayable;
                
            } else {
                outS = amountPayable;
            }
            
            preview = preview + AppUtils.padString("Total Amount",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalAmount), 25, 'R') + lineSeparator;
                                
            preview = preview + AppUtils.padString("Total Discount",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),totalDiscount), 25, 'R') + lineSeparator;
                                
            // The NHIL-rate total is split into two equal halves, shown on the GETFUND and NHIL
            // lines; 4.5 gives 2.25 each. The Sale Summary below shows the whole 4.5 on a single
            // line.
            double ghfNhil = (nhilTotal/2);
                                    
            preview = preview + AppUtils.padString("GETFUND @ 2.5 %",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), ghfNhil), 25, 'R') + lineSeparator;
                                
            preview = preview + AppUtils.padString("NHIL @ 2.5 %",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), ghfNhil), 25, 'R') + lineSeparator;
                                    
            preview = preview + AppUtils.padString("COVID @ 1 %",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), covidTotal), 25, 'R') + lineSeparator;
                                
            preview = preview + AppUtils.padString("VAT @ 12.5 %",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vatTotal), 25, 'R') + lineSeparator;
                                
            // amountPayable, set above, is the sum of every line total, with levies and VAT
            // included, less the net-off.
            preview = preview + AppUtils.padString("Total Amount Payable",21,'R') + AppUtils.padString(":",2,'R') 
                            + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), amountPayable), 25, 'R') + lineSeparator;
                                
            preview = preview + AppUtils.repeatString("-",39) + lineSeparator;                    
            // The Sale Summary repeats the totals with the two halves merged, then adds the cash
            // and outstanding split.
            preview = preview + AppUtils.padString(" ",14,'L') + "Sale Summary" + AppUtils.padString(" ",10,'R') + lineSeparator;
            preview = preview + AppUtils.repeatString("-",39) + lineSeparator;
                    
            preview = preview + AppUtils.padString("Total Amount",21,'R') + AppUtils.padString(":",2,'R')
                            + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalAmount), 25, 'R') + lineSeparator;
                
            preview = preview + AppUtils.padString("Total Discount",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), totalDiscount), 25, 'R') + lineSeparator;
                                
            preview = preview + AppUtils.padString("GETFUND&NHIL @ 5.0 %",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), nhilTotal), 25, 'R') + lineSeparator;
                                
            preview = preview + AppUtils.padString("COVID @ 1 %",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), covidTotal), 25, 'R') + lineSeparator;
                                
            preview = preview + AppUtils.padString("VAT @ 12.5 %",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), vatTotal), 25, 'R') + lineSeparator;
            
            
            preview = preview + AppUtils.padString("Amount Payable",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(),amountPayable ), 25, 'R') + lineSeparator;
            
            preview = preview + AppUtils.padString("Cash Collected",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), cash), 25, 'R') + lineSeparator;
                                
            preview = preview + AppUtils.padString("Outstanding Balance",21,'R') + AppUtils.padString(":",2,'R') 
                                + AppUtils.padString(AppUtils.formatDoubleWithDigits(AppStartup.getDecimalPlaces(), outS), 25, 'R') + lineSeparator;
            
            preview = preview + AppUtils.repeatString("-",39)+lineSeparator + lineSeparator;                                
            preview = preview + AppUtils.padString("This receipt has been authorized by the ",48,'R') + lineSeparator;
            preview = preview + AppUtils.padString("GHANA REVENUE AUTHORITY ",48,'R') + lineSeparator;
            // The time is read when the body is built, so both copies show the same printing time.
            preview = preview + AppUtils.padString("Printing Time: "+AppUtils.formatCurrentDate("h:mm a"),48,'R');
            
        } catch (Exception ex) {
            FileLogger.logException( "generateItemTrnDetails",ex, VatReceiptGenerator.class.getSimpleName());
            // On failure the exception is passed on to the caller, with no partial text.
            throw new RuntimeException(ex);
        }
        return preview;
    }  

    /**
     * Builds the heading that goes above each copy: two blank lines, then the company, location,
     * document name and copy tag. The location line is padded to its own length plus half of what
     * is left of a 39-character line, so an 11-character name gives 11 + 14 = 25. A null location
     * name throws at length(), and this method does not catch it.
     */
    public final StringBuilder buildTitleBlock(){
        StringBuilder title = new StringBuilder();
        String locationName = LocationConfig.getLocationName();
        
        title.append(lineSeparator).append(lineSeparator)
                .append(AppUtils.padString("Example Trading Company", 30, 'L')).append(lineSeparator)
                .append(AppUtils.padString(locationName, (locationName.length()+((39-locationName.length())/2)), 'L')).append(lineSeparator)
                .append(AppUtils.padString("VAT Receipt", 25, 'L')).append(lineSeparator)
                .append(isOriginal ? AppUtils.padString("[Original]", 24, 'L') : AppUtils.padString("[Duplicate]", 25, 'L')).
                append(lineSeparator);

        return title;
    }

    /**
     * Appends the item section and then the message text from DbCommon, which needs the context
     * set by generateReport, followed by three blank lines. Any failure is logged and rethrown
     * wrapped, so one coming from generateItemDetails is logged twice.
     */
    public final StringBuilder appendOrderDetails(StringBuilder table, ArrayList<OrderItem> orderItems, Map<String, String> receiptDetails) {
        try {
            table.append(generateItemDetails(orderItems, receiptDetails.get("CustomerID")));

            table.append(lineSeparator);
            table.append(DbCommon.getMessageText(context));
            table.append(lineSeparator).append(lineSeparator).append(lineSeparator);
        } catch (Exception ex) {
            FileLogger.logException("generateOrderDetails", ex,VatReceiptGenerator.class.getSimpleName());
            throw new RuntimeException(ex);
        }
        return table;
    }

    /**
     * Writes the contact block, the outlet, invoice, date, route and salesman lines, and three
     * column-heading rows. It stores paymentType and netOffAmount before writing any text, so the
     * details step can read them. Errors are logged and swallowed, and the header is returned as
     * far as it got. If the error comes before those two fields are set, they keep their values
     * from the previous call.
     */
    public final StringBuilder appendOrderHeader(StringBuilder header, Map<String, String> receiptDetails, int printType, int itemCount, ArrayList<OrderItem> orderItems) {
        try{
            String outletName = CustomerData.getCustomerName(), date;
            String docPrefix      = receiptDetails.get("DocumentPrefix");
            String vanSalesDocPrefix = receiptDetails.get("PresoldOrderPrefix");
            int    docNumber      = AppUtils.parseIntSafe(receiptDetails.get("DocumentNumber"));
            date = AppUtils.formatCurrentDate("dd/MM/yyyy");

            paymentType = (byte) AppUtils.parseIntSafe(receiptDetails.get("PaymentType"));
            netOffAmount = AppUtils.parseDoubleSafe(receiptDetails.get("NetOffAmount"));
            
            header.append(lineSeparator);
            header.append(AppUtils.repeatString("-",39));
            header.append(lineSeparator);
            header.append(AppUtils.padString("TEL", 10, 'R')).append(AppUtils.padString(":",1,'R'))
                    .append(AppUtils.padString(LocationConfig.getPhone(), 14, 'R'))
                    .append(lineSeparator);
            header.append(AppUtils.padString("TIN NUMBER", 10, 'R')).append(AppUtils.padString(":",1,'R'))
                    .append(AppUtils.padString(LocationConfig.getTradeId(), 28, 'R'))
                    .append(lineSeparator);
            header.append(AppUtils.padString("LOCATION", 10, 'R')).append(AppUtils.padString(":",1,'R'))
                    .append(AppUtils.padString(LocationConfig.getAddress(), 28, 'R'))
                    .append(lineSeparator);
            header.append(AppUtils.repeatString("-",39))
                    .append(lineSeparator);
            header.append(AppUtils.padString("Outlet Name : ",13,'R')).append(AppUtils.padString(outletName,34,'R'))
                            .append(lineSeparator);
            // The invoice number is the prefix followed directly by the parsed number, so INV and
            // 42 give INV42.
            header.append(AppUtils.padString("Invoice No : ",12,'R')).append(AppUtils.padString(docPrefix+docNumber,34,'R'))
                            .append(lineSeparator);
            header.append(AppUtils.padString("Date : ",6,'R')).append(AppUtils.padString(date,34,'R'))
                            .append(lineSeparator);
            header.append(AppUtils.padString("PJP Code :",10,'R')).append(AppUtils.padString(RouteSettings.getRouteCode(),8,'R')).append(AppUtils.repeatSpace(1))
                            .append(AppUtils.padString("Section :",9,'R')).append(AppUtils.padString(RouteSettings.getRouteParamDescription(),11,'R'))
                            .append(lineSeparator);
            header.append(AppUtils.padString("DSR Name : ",10,'R')).append(AppUtils.padString(SalesmanRepository.getLocalizedSalesmanName(),34,'R'))
                            .append(lineSeparator);
            header.append(AppUtils.repeatString("-",39))
                            .append(lineSeparator);
            header.append(AppUtils.padString("SKU CODE",8,'R')).append(AppUtils.repeatSpace(1)).append(AppUtils.padString("DESCRIPTION",21,'R')).append(AppUtils.repeatSpace(1))
                            .append(AppUtils.padString("DISC AMT",8,'L')).append(lineSeparator);
            header.append(AppUtils.padString("QTY",3,'R')).append(AppUtils.repeatSpace(1)).append(AppUtils.padString(" ",10,'R')).append(AppUtils.repeatSpace(1))
                            .append(AppUtils.padString("UNIT",6,'L')).append(AppUtils.repeatSpace(1))
                            .append(AppUtils.padString("12.5%",7,'L')).append(AppUtils.repeatSpace(1)).append(AppUtils.padString("TOTAL AMT",9,'L')).append(lineSeparator);
            header.append(AppUtils.padString("CS/HF/QT/ST/PC",14,'R')).append(AppUtils.repeatSpace(2)).append(AppUtils.padString("PRICE",6,'R')).append(AppUtils.repeatSpace(3))
                            .append(AppUtils.padString("VAT",7,'R')).append(AppUtils.repeatSpace(1)).append(AppUtils.padString("(GHS)",5,'R')).append(lineSeparator);
            // (int) factor + 1 is added as integers before the text is joined, so a factor of 5
            // prints 6% GETFUND, COVID & NHIL. The 1 matches the fixed COVID rate in
            // generateItemDetails. The cast drops any fraction, so a factor of 2.5 prints 3%.
            header.append(AppUtils.padString((int) LocationConfig.getVolumeFactor()+1+"% GETFUND, COVID & NHIL",24,'R')).append(AppUtils.repeatSpace(1))
                            .append(AppUtils.padString("AMT",9,'L')).append(lineSeparator);
            header.append(AppUtils.repeatString("-",39)).append(lineSeparator);
                        
        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader",ex, VatReceiptGenerator.class.getSimpleName());
        }

        return header;
    }

    /**
     * Holds one order line. It is an inner class, so each instance must be created through a
     * generator, as generator.new OrderItem(). Its fields are public and also reachable through
     * get and set pairs, and generateItemDetails reads it only through the getters.
     */
    public class OrderItem {
        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public double getDiscount() {
            return discount;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getSku() {
            return sku;
        }
        
        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public double getQuantity() {
            return quantity;
        }
        
        public void ignoreFlag(int disc) {
        }
        
        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public double getUnitPrice() {
            return unitPrice;
        }
        
        public void setDescription(String description){
            this.description = description;
        }
        
        public String getDescription() {
            return description;
        }
        
        public void ignoreReserved(double reservedQty) {}

        public void setTaxType(int taxType) {
            this.taxType = taxType;
        }
        
        public int getTaxType() {
            return taxType;
        }
        
        public void ignoreCredit(double creditValue){}

        public void ignoreRate(double zeroRate) { }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public void ignoreBalance(double balance) {}
        
        public void setAmount(double amount) {
            this.amount = amount;
        }
        
        public double getAmount() {
            return amount;
        }
        
        public void setTaxRate(double taxRate) {
            this.taxRate = taxRate;
        }
        
        public double getTaxRate() {
            return taxRate;
        }
        
        public void ignoreNote(String note) {
        }
        
        /**
         * The description is cut to 24 characters when printed, and a null description makes
         * generateItemDetails throw.
         */
        public String sku, description;

        public String name;
        public double amount;
        /**
         * Zero means untaxed; any other value only switches on the fixed charges, since its size
         * cancels out in generateItemDetails.
         */
        public double taxRate;
        /**
         * discount is per unit; generateItemDetails multiplies it by quantity.
         */
        public double quantity, unitPrice, discount;
        /**
         * A value of 1 prints the item with every amount zero and leaves it out of all totals.
         */
        public int taxType;
    }
}
