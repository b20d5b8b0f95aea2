/*
 * Builds the text of a printed order or invoice as a sequence of ZPL fields, using the
 * buildZplField helper it inherits. generateOrderReport picks the line items: it uses the list
 * passed in, or reloads rows from the database when LocationConfig.getSecondaryLimit() is
 * non-zero. It then appends a header and the item details to one StringBuilder. The two builders
 * share state through fields: appendOrderHeader sets balanceDue, which buildItemDetails later
 * prints as the net invoice amount, and buildItemDetails fills the per-line values and running
 * totals. context and salesDbHelper must be set before any reload or detail build, and
 * generateOrderReport sets them first.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnappsales.ulca.R;

import app.core.model.OrderLines;
import app.core.model.OrderLines.OrderLine;
import app.data.AppStartup;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.OrderTypes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderReportBuilder extends ZplFieldBuilder {

    /**
     * Set by generateOrderReport and read by loadTransactionDetails to resolve the English
     * language label, so it must be non-null before a reload.
     */
    public Context context = null;
    /**
     * Holds the lines being printed, either the caller's list or a fresh list built by
     * loadTransactionDetails; appendOrderHeader reads its first element to choose the document
     * title.
     */
    public ArrayList<OrderLines.OrderLine> items;
    public int reportType;
    public String totalQuantityText;
    public String barcode;
    public String itemCode;
    public String itemDescription;
    public String itemDescriptionTail;
    public String uom;
    /**
     * Updated only when the secondary limit is zero; in the other mode the per-line quantity is
     * kept in a local integer instead.
     */
    public double quantity;
    public double lineNet;
    public double lineRate;
    public double lineDiscount;
    public int totalQty;
    /**
     * totalAmount and totalVat are zeroed only in the constructor, so their sums carry across
     * repeated calls on the same instance; totalQty, by contrast, is reset at the start of
     * buildItemDetails.
     */
    public double totalAmount;
    public double totalVat;
    /**
     * Parsed from the document's BalanceDueAmount in appendOrderHeader and printed as Net Invoice
     * Amt by buildItemDetails, so the header has to be built before the details.
     */
    public double balanceDue;
    /**
     * Number of dashes in every separator row of the header and the item list.
     */
    public int separatorWidth;
    public PrintLogRepository salesDbHelper;

    public OrderReportBuilder() {
        new DecimalFormat("0.000");
        new DecimalFormat("0.00");
        separatorWidth = 118;
        totalAmount = 0;
        totalVat = 0;
    }

    /**
     * Any exception here, including the RuntimeException rethrown by the detail builder, is logged
     * and turns the whole result into an empty string rather than a partial report.
     */
    public String generateOrderReport(
            Context pContext,
            ArrayList<OrderLines.OrderLine> pItemsArray,
            Map<String, String> pDocument,
            int pDocumentKey,
            int pReportType) {
        StringBuilder mReportContent = null;
        try {
            context = pContext;
            mReportContent = new StringBuilder();
            // Created before the items are loaded because both loadTransactionDetails and
            // buildItemDetails query it for tax data.
            salesDbHelper = new PrintLogRepository(context);
            reportType = pReportType;

            // Kept as text and parsed later in the header, where its sign decides whether a return
            // or damage title is printed.
            totalQuantityText = pDocument.get("TotalQuantity");

            // With a zero secondary limit the caller's lines are used as given; otherwise the
            // lines are re-read for this document and visit, and the passed list is ignored.
            if (LocationConfig.getSecondaryLimit() == 0)
                items = pItemsArray;
            else {
                // A missing or non-numeric VisitKey throws here, and the method returns an empty
                // string.
                int visitKey = Integer.parseInt(pDocument.get("VisitKey"));
                loadTransactionDetails(pDocumentKey, visitKey);
            }

            advanceY();

            // The header must run before the details because it sets balanceDue, which the details
            // print near the bottom.
            appendOrderHeader(mReportContent, pDocument);
            appendOrderDetails(mReportContent, items, pDocument);
            advanceY();
        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, OrderReportBuilder.class.getSimpleName());
            return "";
        }
        return mReportContent.toString();
    }

    //----------------------------------------------- INVOICE DETAILS OBJECT BUILDER
    public final String buildItemDetails(ArrayList<OrderLine> pItemsArray) {
        String mTransactionType     = "";
        String mTaxCode             = null;
        double mTaxPercentage = 0;
        int mSerialNumber = 0;

        // The result grows by concatenation: each item adds two rows and a separator, followed by
        // the totals, the VAT breakup and the fixed footer.
        String mTransactionReport = "";
        try {

            // Only totalQty is reset per call; the quantity sums used for printing are the locals
            // declared just below.
            totalQty = 0;
            double mTotalQtySum = 0;
            int mTotalOrderQty = 0;
            int mItemQty = 0;

            // The first map holds, for each tax rate, the VAT summed over lines with that rate.
            // The second holds, for each rate, the tax description of the first line that
            // introduced it.
            HashMap<Double, Double> mTaxPercentagesArray = new HashMap<>();
            HashMap<Double, String> mTaxReportLabels = new HashMap<>();

            for (int i = 0; i < pItemsArray.size(); i++) {

                OrderLine item = pItemsArray.get(i);
                double lineTax;

                mTransactionType    = item.getTransactionType();
                mSerialNumber++;
                // The parsed value is discarded, but a non-integer transaction type throws here.
                // The catch below logs it and rethrows it as a RuntimeException, which aborts the
                // whole report.
                Integer.parseInt(mTransactionType);
                barcode =  item.getEanNumber();
                itemCode = item.getItemCode();
                itemDescription = item.getItemName();
                itemDescriptionTail = item.getItemNameAlt();

                // Looked up once per line and printed in the line's second row under the VAT Code
                // column.
                mTaxCode = salesDbHelper.getTaxDescription(item.getTaxCode());

                mTaxPercentage = item.getTaxRate();

                // Item names are cut to 22 characters so they end before the item code column at x
                // 290; the alternate name is cut to 20 further down.
                if (itemDescription.length() > 22)
                    itemDescription = itemDescription.substring(0, 22);

                // In the secondary-limit mode the quantity is cast to an integer, which truncates
                // it, so 2.7 becomes 2 before any amount is computed.
                if (LocationConfig.getSecondaryLimit() == 0)
                    quantity            = item.getQuantity();
                else
                    mItemQty = (int) item.getQuantity();

                uom                 = item.getPackUnit();

                if (LocationConfig.getSecondaryLimit() == 0) {
                    totalQty += quantity;
                    mTotalQtySum += quantity;
                    // Amounts are per-unit values times quantity. With gross 10, discount 1 and
                    // quantity 3, lineNet is (10 - 1) * 3 = 27 and lineDiscount is 3; lineTax is
                    // the unit VAT times 3.
                    lineNet = (item.getGrossAmount() - item.getDiscount()) * quantity;
                    lineTax = item.getVatAmount() * quantity;
                    lineDiscount = item.getDiscount() * quantity;
                }else {
                    mTotalOrderQty += mItemQty;
                    lineNet = (item.getGrossAmount() - item.getDiscount()) * mItemQty;
                    lineTax = item.getVatAmount() * mItemQty;
                    lineDiscount = item.getDiscount() * mItemQty;
                }

                // A free good prints zero rate and discount and stays out of totalAmount. Its
                // lineNet and lineTax are still printed, and lineTax goes into totalVat and the
                // VAT breakup below.
                if (item.isFreeGood() == 1){
                    lineRate = 0;
                    lineDiscount = 0;
                    totalVat += lineTax;
                }else{
                    lineRate = item.getGrossAmount();
                    // --------------------------------------------------------------------------------------------------
                    // Add current transaction detail's values to the finalized totals
                    // --------------------------------------------------------------------------------------------------
                    totalAmount += lineNet;
                    totalVat += lineTax;
                }

                // Decimal quantities are rounded to the configured decimal places and formatted
                // with any commas stripped; integer quantities print as plain digits.
                String mItemQuantityText = "";
                if (LocationConfig.getSecondaryLimit() == 0)
                    mItemQuantityText = AppUtils.getFormattedDecimalValue(
                            AppUtils.roundDecimal(quantity, AppStartup.getDecimalPlaces())).replace(",", "");
                else
                    mItemQuantityText = String.valueOf(mItemQty);

                // --------------------------------------------------------------------------------------------------
                // Save to the tax breakup array
                // --------------------------------------------------------------------------------------------------
                if (mTaxPercentagesArray.size() != 0) {
                    // The rate is found by walking the keys. A matching key adds lineTax to its
                    // sum and stops the walk. When the rate is absent, the counter j equals the
                    // map size only at the last key, so the new rate is added once, after every
                    // key has been checked.
                    Iterator<Double> taxPercentagesIterator = mTaxPercentagesArray.keySet().iterator();

                    int j = 1;
                    while (taxPercentagesIterator.hasNext()) {
                        double taxPercentage = taxPercentagesIterator.next();

                        // --------------------------------------------------------------------------------------------------
                        // Update the Tax Percentages array
                        // --------------------------------------------------------------------------------------------------
                        if (taxPercentage == mTaxPercentage) {
                            double mItemVatAmount = mTaxPercentagesArray.get(taxPercentage) + lineTax;
                            mTaxPercentagesArray.put(taxPercentage, mItemVatAmount);
                            break;
                        }

                        // --------------------------------------------------------------------------------------------------
                        // Create a new Tax Percentages array entry
                        // --------------------------------------------------------------------------------------------------
                        else if (!mTaxPercentagesArray.containsKey(mTaxPercentage)) {
                            // Example: with only rate 5 stored and a line at 15, key 5 does not
                            // match and j equals size 1, so 15 is stored with this line's VAT and
                            // its label. A later line at 5 adds to the 5 entry instead.
                            if (j == mTaxPercentagesArray.size()) {
                                mTaxPercentagesArray.put(mTaxPercentage, lineTax);

                                String mDefaultTaxLabel = salesDbHelper.getTaxDescription(item.getTaxCode());

                                mTaxReportLabels.put(mTaxPercentage, mDefaultTaxLabel);
                            }
                            j++;
                        }
                    }
                } else {
                    // The first line always starts the breakup with its own rate, tax and label.
                    mTaxPercentagesArray.put(mTaxPercentage, lineTax);
                    String mDefaultTaxLabel = salesDbHelper.getTaxDescription(item.getTaxCode());
                    mTaxReportLabels.put(mTaxPercentage, mDefaultTaxLabel);
                }

                if (itemDescriptionTail != null && itemDescriptionTail.length() > 20)
                    itemDescriptionTail = itemDescriptionTail.substring(0, 20);

                StringBuilder sb = new StringBuilder();
                sb.append(mTransactionReport);
                // Each item prints as two rows. The first holds the serial number, name, code,
                // quantity-unit, rate, discount and net. The second holds the alternate name,
                // barcode, tax description and line VAT, matching the two heading rows of the
                // header.
                sb.append(buildZplField(String.valueOf(mSerialNumber), 0, -1, true, false));

                sb.append(buildZplField(AppUtils.nullToEmpty(itemDescription), 40, -1, true, false));

                sb.append(buildZplField(itemCode, 290, -1, true, false));

                // Quantity text and unit are joined with a hyphen, so quantity 3 and unit BOX
                // print as 3-BOX.
                sb.append(buildZplField( mItemQuantityText + "-" + uom, 450, -1, true, false));

                sb.append(buildZplField(AppUtils.getFormattedDecimalValue(lineRate), 550, -1, true, false));

                sb.append(buildZplField(AppUtils.getFormattedDecimalValue(lineDiscount), 650, -1, true, false));

                sb.append(buildZplField(AppUtils.getFormattedDecimalValue(lineNet), 730, -1, true, true));

                mTransactionReport = sb.toString();

                StringBuilder sb2 = new StringBuilder();
                sb2.append(mTransactionReport);
                mTransactionReport = sb2.append(buildZplField(AppUtils.nullToEmpty(itemDescriptionTail), 40, -1, true, false))
                        .append(buildZplField(AppUtils.nullToEmpty(barcode), 300, -1, true, false))
                        .append(buildZplField(mTaxCode, 520, -1, true, false))
                        .append(buildZplField(AppUtils.getFormattedDecimalValue(lineTax), 730, -1, true, true)).toString();

                // Closes each item with a separator row of separatorWidth dashes.
                mTransactionReport += buildZplField(AppUtils.repeatString("-", separatorWidth), 0, -1, false, true);
            }

            String mTotalQtyText = "";

                // Total Qty uses the sum of line quantities in the first branch and the integer sum
                // of line quantities otherwise.
                mTransactionReport += buildZplField("Total Qty", 350, -1, true, false) +
                        buildZplField(LocationConfig.getSecondaryLimit() == 0 ?
                                        AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(mTotalQtySum, AppStartup.getDecimalPlaces())).replace(",", "") : String.valueOf(mTotalOrderQty),
                                450, -1, true, false) +
                        buildZplField("Total Excluding VAT ", 500, -1, true, false) +
                        buildZplField(AppUtils.getFormattedDecimalValue(totalAmount), 720, -1, true, true);
                mTransactionReport += buildZplField("تفاصيل قيمة الضريبة المضافة VAT Breakup", 400, -1, true, true);

            // HashMap iteration order is unspecified, so breakup rows need not follow ascending
            // rates. Each row shows the label, the rate with a percent sign and the summed VAT
            // rounded to the configured decimal places.
            for (double taxPercentage : mTaxPercentagesArray.keySet()){
                mTransactionReport += buildZplField(mTaxReportLabels.get(taxPercentage) + " " + taxPercentage + "%", 400, -1, true, false)
                        + buildZplField(AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal((mTaxPercentagesArray.get(taxPercentage)), AppStartup.getDecimalPlaces())), 700, -1, true, true);
            }

            // mTotalQtyText holds the rounded total VAT here, and the Total VAT row below prints
            // it.
            mTotalQtyText = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalVat, AppStartup.getDecimalPlaces())).replace(",", "");

            // The net amount printed comes from the document's balance due, not from totalAmount
            // plus totalVat computed in this method.
            String mBalanceText = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(balanceDue, AppStartup.getDecimalPlaces())).replace(",", "");

            mTransactionReport += buildZplField("Total VAT مجموع الضريبة", 400, -1, true, false) + buildZplField(mTotalQtyText, 700, -1, true, true);

            mTransactionReport += buildZplField("Net Invoice Amt إجمالي الفاتورة", 400, -1, true, false) + buildZplField(mBalanceText, 700, -1, true, true);

            // The footer after this point is fixed text, except for the generation timestamp at
            // the end.
            mTransactionReport += buildZplField("Item / Items received in Good Condition.", 20, -1, true, true);
            mTransactionReport += buildZplField("استلمت البضاعة بحالة جيدة.", 20, -1, true, true);
            mTransactionReport += buildZplField("توقيع المستلم"+" " + " Receiver's Name" , 20, -1, true, false)+
                    buildZplField("Customer Signature and Stamp"+" "+"توقيع العميل ,والختم" + "\u00a0", 300, -1, true,true);
            advanceY();
            advanceY();
            advanceY();
            advanceY();



            mTransactionReport += buildZplField("Salesman Signature " + " "+ "توقيع البائع", 300, -1, true, true);

            advanceY();
            advanceY();
            advanceY();
            advanceY();

            mTransactionReport += buildZplField("All prices quoted are in SAR and are net and exclusive of all applicable taxes other ", 20, -1, true, true);
            mTransactionReport += buildZplField("than VAT, such as sales, customs duties, excise, levies, duties, cess, border  ", 20, -1, true, true);
            mTransactionReport += buildZplField("clearance, charges, fees, charges, surcharges, impost or any other regulatory ", 20, -1, true, true);
            mTransactionReport += buildZplField("fees.", 20, -1, true, true);
            mTransactionReport += buildZplField("السعر المعروض بالريال السعودي وهو صافي باستثناء جميع ا", 20, -1, true, true);
            mTransactionReport += buildZplField("لضرائب المطبقة بخلاف ضريبة القيمة المضافة،مثل المبيع", 20, -1, true, true);
            mTransactionReport += buildZplField("ات والرسوم الجمركية والرسوم والضرائب والرسوم الجمركية ورس", 20, -1, true, true);
            mTransactionReport += buildZplField("وم التخليص الجمركي والرسوم المفروضة أو أي رسوم تنظيمية ", 20, -1, true, true);
            mTransactionReport += buildZplField("أخرى. ", 20, -1, true, true);
            mTransactionReport += buildZplField(" ", 150, -1, true, true);
            mTransactionReport += buildZplField(" ", 150, -1, true, true);
            mTransactionReport += buildZplField("Company Address: Sample Tower, Suite 12, Level 2, Example Street, ", 20, -1, true, true);
            mTransactionReport += buildZplField("Opposite Central Mall, Sample City TRN : 000000000000000", 150, -1, true, true);
            mTransactionReport += buildZplField("برج النموذج، جناح 12، المستوى 2 ، شارع المثال ، مقابل المركز", 40, -1, true, true);
            mTransactionReport += buildZplField(" التجاري. المدينة", 40, -1, true, true);
            // Stamps the time of printing, formatted twice from the current clock, not a date
            // taken from the document.
            mTransactionReport += buildZplField("Computer generated document on "+ AppUtils.formatCurrentDate("dd MMM yyyy") + " at " +
                    AppUtils.formatCurrentDate("hh:mm aa") + "وثيقة إلكترونية وثقت بتاريخ", 0, -1, true, true);



        }catch (Exception e){
            // Unlike the header, detail failures propagate: they are logged, then rethrown so that
            // generateOrderReport returns an empty string.
            FileLogger.logException("generateItemTrnDetails", e, OrderReportBuilder.class.getSimpleName());
            throw new RuntimeException(e);
        }
        return mTransactionReport;
    }

    /**
     * Appends the complete detail block to the shared builder and rethrows any failure after
     * logging it.
     */
    public final StringBuilder appendOrderDetails(StringBuilder sb, ArrayList<OrderLine> items, Map<String, String> pDocument){
        try {
            sb.append(buildItemDetails(items));
        } catch (Exception e) {
            FileLogger.logException("generateOrderDetails", e, OrderReportBuilder.class.getSimpleName());
            throw new RuntimeException(e);
        }
        return sb;
    }

    public final StringBuilder appendOrderHeader(StringBuilder sb, Map<String, String> pDocument) {
        try {

            // Prefix and number are printed back to back on the Invoice No row, so prefix INV and
            // number 42 print as INV42.
            String mInvoiceNumberPrefix = pDocument.get("DocumentPrefix");
            int mInvoiceNumber = AppUtils.parseIntSafe(pDocument.get("DocumentNumber"));
            double mTotalTaxes = AppUtils.parseDoubleSafe(pDocument.get("TotalTaxes"));
            // Stored in the field rather than a local because the detail block prints it at the
            // end of the report.
            balanceDue = AppUtils.parseDoubleSafe(pDocument.get("BalanceDueAmount"));
            String mOrginalCurrentDate = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
            int mPaymentType = AppUtils.parseIntSafe(pDocument.get("PaymentType"));

            String mRouteDeliveryLabel = pDocument.get("OrderDeliveryRoute");
            String mIsPrinted = pDocument.get("DSDNumber");
            String comments   = pDocument.get("Comments");

            // Treats both a missing comment and the literal text "null" as empty, so the Remark
            // row never shows the word null.
            if (comments == null || comments.equalsIgnoreCase("null"))
                comments = "";

            sb.append(buildZplField("TIN Number - " + AppUtils.nullToEmpty(LocationConfig.getSalesTaxNumber()), 250
                    , -1, true, true));

            // --------------------------------------------------------------------------------------------------
            // Print the invoice type (Sales from Warehouse, Pre-sales, etc...)
            // Transaction type 3 is printed as damage, 2 as return
            // --------------------------------------------------------------------------------------------------
            if (reportType == 2)
            {
                // Only a negative total quantity leads to return or damage titles. parseDouble
                // throws on a missing TotalQuantity; the catch at the end logs it and returns the
                // header built so far.
                if (Double.parseDouble(totalQuantityText) < 0)
                {
                    // The first line's transaction type picks the title: 3 for damage, 2 for
                    // return. With print format 1, a Tax Credit Note heading and the kind are
                    // printed; otherwise the plain tax invoice title is printed. A negative total
                    // with any other type prints no title.
                    if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3))){
                        if (CustomerSalesInfo.getPrintFormat() ==1) {
                            sb.append(buildZplField("Tax Credit Note", 250
                                    , -1, true, true));
                            sb.append(buildZplField("Damage", 250
                                    , -1, true, true));
                        }else
                            sb.append(buildZplField("TAX INVOICE -   فاتورة الضريبة المضافة", 250
                                    , -1, true, true));
                    }
                    else if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2))){
                        if (CustomerSalesInfo.getPrintFormat() ==1) {
                            sb.append(buildZplField("Tax Credit Note", 250
                                    , -1, true, true));
                            sb.append(buildZplField("Return", 250
                                    , -1, true, true));
                        }else
                            sb.append(buildZplField("TAX INVOICE -   فاتورة الضريبة المضافة", 250
                                    , -1, true, true));
                    }
                } else
                    sb.append(buildZplField("TAX INVOICE -   فاتورة الضريبة المضافة", 250
                            , -1, true, true));
            }
            else if (reportType == OrderTypes.PRESALES_ORDER)
            {
                // Pre-sales documents use the same negative-total and first-line-type rule, but
                // have their own titles and no print-format switch.
                if (Double.parseDouble(totalQuantityText) < 0)
                {
                    if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(3)))
                        sb.append(buildZplField("Pre-Sales Damage Order", 250
                                , -1, true, true));

                    else if (items.get(0).getTransactionType().equalsIgnoreCase(String.valueOf(2)))
                        sb.append(buildZplField("Pre-Sales Return Order", 250
                                , -1, true, true));
                } else
                    sb.append(buildZplField("Pre-Sales Order", 250
                            , -1, true, true));
            }

            // Report types other than 2 and PRESALES_ORDER reach this point without any title
            // line.
            advanceY();

            // --------------------------------------------------------------------------------------------------
            // Print the customer details
            // --------------------------------------------------------------------------------------------------
            String mCustomerName = CustomerData.getCustomerName().contains("-") ?
                    CustomerData.getCustomerName().substring(0, CustomerData.getCustomerName().lastIndexOf('-')) :
                    CustomerData.getCustomerName();

            // Each header row pairs an English label and value at x 20 with the Arabic label at x
            // 650.
            sb.append(buildZplField("Invoice No : " + mInvoiceNumberPrefix  + mInvoiceNumber, 20
                    , -1, true, false) +
                    buildZplField("رقم الفاتورة" ,650, -1, true, true));

            sb.append(buildZplField("Date : " + mOrginalCurrentDate, 20
                    , -1, true, false) +
                    buildZplField("التاريخ" ,650 , -1, true, true));

            sb.append(buildZplField("Salesman : " + SalesmanRepository.getPhone() + "," + SalesmanRepository.getLocalizedSalesmanName(), 20
                    , -1, true, false) +
                    buildZplField("المندوب / جوال المندوب" ,650
                            , -1, true, true));

            sb.append(buildZplField("Route : " + RouteSettings.getRouteCode() + "," + RouteSettings.getRouteName(), 20 , -1, true, false) +
                    buildZplField("المسار" ,650 , -1, true, true));

            // The customer name is cut at its last hyphen, so A-B-7 prints as A-B; a name without
            // a hyphen prints whole.
            sb.append(buildZplField("Customer : " + mCustomerName, 20 , -1, true, false) +
                    buildZplField("العميل   المالكه" ,650 , -1, true, true));

            // Prints the customer code, a comma, then both address lines joined with no separator
            // between them.
            sb.append(buildZplField("Address : " + CustomerData.getCustomerCode() + "," +
                            CustomerData.getAddress1()+ CustomerData.getAddress2(), 20
                    , -1, true, false) +
                    buildZplField("عنوان العميل" ,650, -1, true, true));

            sb.append(buildZplField("Customer TIN : " + AppUtils.nullToEmpty(CustomerSalesInfo.getTinNumber()), 20, -1, true, false)+
                    buildZplField("الرقم الضريبي للعميل",650 , -1, true, true));

            sb.append(buildZplField("Remark : " + comments, 20 , -1, true, false) +
                    buildZplField("ملاحظة",650 , -1, true, true));

            sb.append(buildZplField(AppUtils.repeatString("-", separatorWidth), 0
                    , -1, false, true));


            // These two column-heading rows match the two rows that buildItemDetails prints for
            // each item.
            sb.append(buildZplField("#", 0
                    , -1, true, false))
                    .append(buildZplField("Item Description ", 40
                            , -1, true, false))
                    .append(buildZplField("Item Code رقم المنتج", 220
                            , -1, true, false))
                    .append(buildZplField("Qty الوحدة", 410
                            , -1, true, false))
                    .append(buildZplField("Rate السعر", 510 , -1, true, false))
                    .append(buildZplField("Disc الخصم", 620 , -1, true, false))
                    .append(buildZplField("Net المبلغ", 730 , -1, true, true))
                    .toString();

            sb.append(buildZplField("وصف المنتج", 40 , -1, true, false))
                    .append(buildZplField("Barcode الباركود", 250 , -1, true, false))
                    .append(buildZplField("VAT Code كود الضريبة", 420 , -1, true, false))
                    .append(buildZplField("VAT الضريبة", 710 , -1, true, true))
                    .toString();

            sb.append(buildZplField(AppUtils.repeatString("-", separatorWidth), 0, -1, false, true));

        } catch (Exception e) {
            // Header failures are logged and not rethrown, so a partial header is returned and
            // report generation continues with the details.
            FileLogger.logException("generateOrderHeader", e, OrderReportBuilder.class.getSimpleName());
        }
        return sb;
    }

    /**
     * Rebuilds items from database rows for a document and visit. With no language set, or
     * English, ItemDescription is the main name and ItemDescriptionA the alternate; with any other
     * language the two are swapped.
     */
    public final void loadTransactionDetails(int pDocumentKey, int pVisitKey) {
        OrderLines mTranscationClass;
        String mItemDescription   = "ItemDescriptionA";
        String mItemDescriptionAlt = "ItemDescription";

        if (AppConfig.language == null || AppConfig.language.length() == 0 || AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
            mItemDescription = "ItemDescription";
            mItemDescriptionAlt = "ItemDescriptionA";
        } else {
            mItemDescription = "ItemDescriptionA";
            mItemDescriptionAlt = "ItemDescription";
        }

        try {
            // A null cursor leaves items as it was; a non-null cursor replaces it, with an empty
            // list when there are no rows.
            Cursor mCursorTemp = salesDbHelper.getTransactionItems(pDocumentKey, pVisitKey);
            if (mCursorTemp != null) {
                items = new ArrayList<>();
                if (mCursorTemp.moveToFirst()) {
                    do {
                        mTranscationClass = new OrderLines();
                        OrderLine mTransactionProp =  mTranscationClass.new OrderLine();

                        mTransactionProp.setItemCode(mCursorTemp.getString(mCursorTemp.getColumnIndex("ItemCode")));
                        mTransactionProp.setEanNumber(mCursorTemp.getString(mCursorTemp.getColumnIndex("EANNumber")));
                        mTransactionProp.setItemName(mCursorTemp.getString(mCursorTemp.getColumnIndex(mItemDescription)));
                        mTransactionProp.setItemNameAlt(mCursorTemp.getString(mCursorTemp.getColumnIndex(mItemDescriptionAlt)));
                        mTransactionProp.setUom(mCursorTemp.getString(mCursorTemp.getColumnIndex("UnitsOfMeasure")));
                        // The quantity column is read as an integer, so fractional stored
                        // quantities lose their decimals here.
                        mTransactionProp.setQuantity(mCursorTemp.getInt(mCursorTemp.getColumnIndex("ItemQuantity")));
                        mTransactionProp.setUnitPrice(mCursorTemp.getDouble(mCursorTemp.getColumnIndex("ItemPrice")));
                        mTransactionProp.setTotalPromotion(mCursorTemp.getDouble(mCursorTemp.getColumnIndex("ItemTotalPromotion")));
                        mTransactionProp.setExciseTax(mCursorTemp.getDouble(mCursorTemp.getColumnIndex("ItemExciseTax")));
                        mTransactionProp.setFreeGood(mCursorTemp.getInt(mCursorTemp.getColumnIndex("IsFreeGood")));
                        mTransactionProp.setNetAmount(mCursorTemp.getDouble(mCursorTemp.getColumnIndex("NetAmount")));
                        mTransactionProp.setTransactionType(mCursorTemp.getString(mCursorTemp.getColumnIndex("TransactionType")));
                        mTransactionProp.setSequenceNumber(mCursorTemp.getString(mCursorTemp.getColumnIndex("SequenceNumber")));
                        mTransactionProp.setPromotionType(mCursorTemp.getString(mCursorTemp.getColumnIndex("PromotionTypeCode")));
                        mTransactionProp.setTaxId(mCursorTemp.getInt(mCursorTemp.getColumnIndex("TaxID")));
                        // Each row costs one more query to turn its TaxID into a tax percentage.
                        mTransactionProp.setTaxPercentage(salesDbHelper.getTaxPercentage(mCursorTemp.getInt(mCursorTemp.getColumnIndex("TaxID"))));
                        items.add(mTransactionProp);
                    } while (mCursorTemp.moveToNext());
                }
                mCursorTemp.close();
            }
        } catch (Exception ex) {
            // Errors are logged and not rethrown, so items keeps whatever rows were added before
            // the failure.
            FileLogger.logException("getTransactionDetailsData", ex, OrderReportBuilder.class.getSimpleName());
        }
    }
}
