/*
 * Builds the printer text for a tax invoice with English and Arabic labels, as a string of fields
 * made by buildZplField. generate chooses the item lines: either the list passed in, or rows read
 * again through PrintLogRepository. appendOrderHeader then writes the company block, document
 * details and column headings. appendOrderDetails adds the item rows, totals, per-group breakdown
 * and closing text that buildItemDetails produces. Per-line values and running totals are held in
 * public fields, and generate sets context and reportDatabase, which the other methods rely on.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each instance keeps its running totals in fields. The constructor sets them to zero and nothing
 * else resets them, so a second generate call on the same instance adds onto the earlier figures.
 */
public class InvoiceReport2 extends ZplFieldBuilder {
    public Context context;
    /**
     * Scratch values for the row being printed; buildItemDetails overwrites them for every item,
     * so after the loop they hold the last item's values.
     */
    public double unitPrice;
    public double netAmount;
    /**
     * Base rate times the quantity figure for the current row; it is printed in the Net column and
     * added into totalExclVat.
     */
    public double lineTotal;
    /**
     * Sum of every row's lineTotal; it is printed as Total Excluding VAT and is the first part of
     * the Net Invoice figure.
     */
    public double totalExclVat;
    public int totalQuantity;
    /**
     * Sum of every row's netAmount; it is printed as Total VAT and is the second part of the Net
     * Invoice figure.
     */
    public double totalVat;
    public String itemCode;
    public String itemDescription;
    public String vatCode;
    public String unitOfMeasure;
    public String eanNumber;
    /**
     * Number of dash characters in each separator line, which is written at x position 0.
     */
    public int separatorWidth;
    public double exciseTax;
    public double vatAmount;
    /**
     * Tax description looked up from the item's tax id; it keys the per-group breakdown and is
     * printed on the second row of each item.
     */
    public String itemGroup;
    /**
     * Created in generate and used by loadItems and buildItemDetails, so those two need generate
     * to have run first on this instance.
     */
    public PrintLogRepository reportDatabase;
    /**
     * Lines that are printed: either the caller's list or the list rebuilt by loadItems.
     */
    public ArrayList<OrderLines.OrderLine> items;
    /**
     * Fallback heading used when the location footer text is blank; otherwise appendOrderHeader
     * replaces it with the division description.
     */
    public String companyName;

    /**
     * Totals start at zero here, and the separator width is fixed at 118 dashes.
     */
    public InvoiceReport2() {
        this.context = null;
        new DecimalFormat("0.000");
        new DecimalFormat("0.00");
        this.separatorWidth = 118;
        this.totalExclVat = 0.0D;
        this.totalVat = 0.0D;
        this.companyName = "ACME TRADING CO";
    }

    /**
     * Returns the whole invoice text. Any exception is logged and the text built so far is
     * returned, which is empty if the failure happens before appendOrderHeader writes anything.
     * The StringBuilder is created before the first call that can throw, so the final toString has
     * a builder to read.
     */
    public String generate(Context contextConfig, ArrayList<OrderLines.OrderLine> itemLines, Map<String, String> headerData, int documentPrefix, int documentNumber) {
        StringBuilder stringbuilder = null;

        try {
            this.context = contextConfig;
            stringbuilder = new StringBuilder();
            this.reportDatabase = new PrintLogRepository(context);
            // A secondary limit of 0 prints the caller's lines as given. Any other value reloads
            // the lines from the database for this document prefix and visit.
            if (LocationConfig.getSecondaryLimit() == 0) {
                this.items = itemLines;
            } else {
                // VisitKey is read from the header map and parsed. If it is missing or not
                // numeric, parseInt throws, the catch logs it, and an empty string is returned.
                this.loadItems(documentPrefix, Integer.parseInt(headerData.get("VisitKey")));
            }

            // Five advanceY calls run before the first field is written.
            advanceY();
            advanceY();
            advanceY();
            advanceY();
            advanceY();
            appendOrderHeader(stringbuilder, headerData);
            // The item rows, totals and footer are appended after the header, so the column
            // headings written by appendOrderHeader sit directly above the first row.
            stringbuilder = this.appendOrderDetails(stringbuilder, this.items, headerData);


            advanceY();
            advanceY();
        } catch (Exception e) {
            FileLogger.logException("generateOrderReport", e, InvoiceReport2.class.getSimpleName());
        }

        return stringbuilder.toString();
    }

    /**
     * Walks the lines once, writing two printed rows per item and collecting totals. When the
     * index reaches the end of the list, it writes the totals, the per-group breakdown and the
     * closing text, then leaves the loop. An exception at any point is logged and only the text
     * built so far is returned, which drops the totals and footer.
     */
    public final String buildItemDetails(ArrayList<OrderLines.OrderLine> items) {
        String zplText = "";

        try {
            // The quantity total is reset on each call, unlike totalExclVat and totalVat.
            this.totalQuantity = 0;
            // Tax group name mapped to the sum of netAmount for that group, in input order of
            // first appearance; HashMap gives no fixed order when the breakdown is printed.
            HashMap<String, Double> vatItems = new HashMap<>();
            int lineNumber = 0;
            // In the non-zero secondary limit mode, cartonQty is the whole-number price of the
            // current line and totalCartonQty is its running sum.
            int totalCartonQty = 0;
            int cartonQty = 0;
            int i = 0;

            while (true) {
                if (i < items.size()) {
                    OrderLines.OrderLine item = items.get(i);
                    ++lineNumber;
                    // a non-numeric sequence number aborts the item listing
                    Integer.parseInt(item.getSequenceNumber());
                    this.eanNumber = item.getEanNumber();
                    this.itemCode = item.getItemCode();
                    this.itemDescription = item.getItemDescription();
                    this.unitOfMeasure = item.getUnitOfMeasure();
                    itemGroup = reportDatabase.getTaxDescription(item.getTaxId());

                    // Descriptions longer than 22 characters are cut to their first 22 so they fit
                    // between x 40 and the code column at x 300.
                    if (this.itemDescription.length() > 22) {
                        this.itemDescription = this.itemDescription.substring(0, 22);
                    }

                    // With secondary limit 0, netAmount is line quantity times price. Otherwise
                    // the price is cast to int first; for example, quantity 3 and price 12.7 give
                    // cartonQty 12 and netAmount 36.0.
                    if (LocationConfig.getSecondaryLimit() == 0) {
                        this.unitPrice = item.getItemPrice();
                        netAmount = item.getLineQuantity() * unitPrice;
                    } else {
                        cartonQty = (int) item.getItemPrice();
                        netAmount = item.getLineQuantity() * (double) cartonQty;
                    }

                    this.vatCode = item.getVatCode();

                    // A free-good flag of 1 prints zero in both the rate and discount columns;
                    // other lines take the base rate and the item VAT amount rounded to 3 places.
                    if (item.getIsFreeGood() == 1) {
                        exciseTax = 0.0D;
                        vatAmount = 0.0D;
                    } else {
                        exciseTax = item.getBaseRate();
                        vatAmount = AppUtils.roundDecimal(item.getVatAmount(), 3);
                    }

                    if (LocationConfig.getSecondaryLimit() == 0) {
                        this.totalQuantity = (int) ((double) this.totalQuantity + unitPrice);
                        // lineTotal always uses the base rate, even for free goods whose printed
                        // rate is 0. For example, base rate 5.0 and a figure of 2 give 10.0.
                        lineTotal = item.getBaseRate() * unitPrice;
                    } else {
                        totalCartonQty += cartonQty;
                        lineTotal = item.getBaseRate() * (double) cartonQty;
                    }

                    totalExclVat += lineTotal;
                    String quantityStr;
                    // In the zero-limit mode, the quantity text is the rounded unitPrice with
                    // commas removed, so "1,250.00" prints as "1250.00"; in the other mode it is
                    // the integer cartonQty.
                    if (LocationConfig.getSecondaryLimit() == 0) {
                        quantityStr = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(unitPrice, AppStartup.getDecimalPlaces()));
                        quantityStr = quantityStr.replace(",", "");
                    } else {
                        quantityStr = String.valueOf(cartonQty);
                    }

                    Iterator vkiter;

                    // VAT amounts are summed per tax group (group names compared ignoring case)
                    if (vatItems.size() == 0) {
                        vatItems.put(itemGroup, netAmount);
                    } else {
                        vkiter = vatItems.keySet().iterator();
                        // If no stored key matches ignoring case, matchedKey stays as this item's
                        // group and a new entry is made.
                        String matchedKey = itemGroup;

                        while (vkiter.hasNext()) {
                            String groupKey = (String) vkiter.next();
                            if (groupKey != null && groupKey.equalsIgnoreCase(itemGroup)) {
                                matchedKey = groupKey;
                                break;
                            }
                        }
                        // Adds to the existing entry under the spelling stored first. For example,
                        // "VAT15" holding 20.0, then "vat15" with 5.0, gives "VAT15" = 25.0.
                        Double amt = vatItems.containsKey(matchedKey) ? vatItems.get(matchedKey) + netAmount : netAmount;
                        vatItems.put(matchedKey, amt);
                    }

                    // The value accumulated here is netAmount, the same figure added into the
                    // group breakdown, so Total VAT equals the sum of the breakdown rows before
                    // rounding.
                    totalVat += netAmount;

                    // long units of measure are cut to 20 characters, shorter ones are left blank
                    if (unitOfMeasure != null && unitOfMeasure.length() > 0) {
                        if (unitOfMeasure.length() > 20) {
                            unitOfMeasure = unitOfMeasure.substring(0, 20);
                        } else {
                            unitOfMeasure = "";
                        }
                    }

                    StringBuilder stringbuilder = new StringBuilder();
                    // zplText carries everything written so far, and each row is appended to
                    // it. The x positions 20, 40, 300, 450, 550, 650 and 750 line up with the
                    // first heading row in appendOrderHeader.
                    stringbuilder.append(zplText + this.buildZplField(String.valueOf(lineNumber), 20, -1, true, false));
                    stringbuilder.append(this.buildZplField(AppUtils.nullToEmpty(this.itemDescription), 40, -1, true, false));

                    stringbuilder.append(this.buildZplField(this.itemCode, 300, -1, true, false));
                    stringbuilder.append(this.buildZplField(quantityStr + "-" + this.vatCode, 450, -1, true, false));
                    stringbuilder.append(this.buildZplField(AppUtils.getFormattedDecimalValue(exciseTax), 550, -1, true, false));
                    stringbuilder.append(this.buildZplField(AppUtils.getFormattedDecimalValue(vatAmount), 650, -1, true, false));
                    stringbuilder.append(this.buildZplField(AppUtils.getFormattedDecimalValue(lineTotal), 750, -1, true, true));

                    zplText = stringbuilder.toString();
                    // Second printed row of the item: unit of measure, EAN number, tax group at x
                    // 520, and netAmount in the last column. These positions follow the second
                    // heading row of appendOrderHeader.
                    String nextLine = zplText + this.buildZplField(AppUtils.nullToEmpty(this.unitOfMeasure), 40, -1, true, false)
                            + this.buildZplField(AppUtils.nullToEmpty(this.eanNumber), 300, -1, true, false);

                    nextLine += this.buildZplField(itemGroup, 520, -1, true, false);
                    nextLine += this.buildZplField(AppUtils.getFormattedDecimalValue(netAmount), 750, -1, true, true);
                    zplText = nextLine;
                    ++i;
                } else {
                    // End of the list is reached: a dashed separator closes the item rows before
                    // the totals.
                    zplText = zplText + this.buildZplField(AppUtils.repeatString("-", this.separatorWidth), 0, -1, false, true);
                    // The total quantity text depends on the same secondary-limit mode as the
                    // rows: the rounded field total, or the summed carton quantities.
                    String totalQuantity = LocationConfig.getSecondaryLimit() == 0 ? AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal((double) this.totalQuantity, AppStartup.getDecimalPlaces())) : String.valueOf(totalCartonQty);

                    totalQuantity = totalQuantity.replace(",", "");
                    StringBuilder stringbuilder13 = new StringBuilder();
                    stringbuilder13.append(zplText + this.buildZplField("Total Qty", 220, -1, true, false) + this.buildZplField(totalQuantity, 350, -1, true, false));
                    stringbuilder13.append(this.buildZplField("Total Excluding VAT ", 450, -1, true, false) + this.buildZplField(AppUtils.getFormattedDecimalValue(totalExclVat), 750, -1, true, true));
                    zplText = stringbuilder13.toString();
                    zplText += this.buildZplField("Item / Items received in Good Condition.", 20, -1, true, true);
                    zplText += this.buildZplField("استلمت البضاعة بحالة جيدة.", 20, -1, true, true);
                    zplText += this.buildZplField("تفاصيل قيمة الضريبة المضافة VAT Breakup", 400, -1, true, true);
                    // One breakdown row is written per tax group, with the group name at x 500 and
                    // its summed amount rounded to the configured decimal places.
                    Iterator keyIterator = vatItems.keySet().iterator();


                    while (keyIterator.hasNext()) {
                        String key = (String) keyIterator.next();
                        StringBuilder stringbuilder2 = new StringBuilder();
                        stringbuilder2.append(zplText + this.buildZplField(key, 500, -1, true, false));

                        stringbuilder2.append(this.buildZplField(AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal((vatItems.get(key)).doubleValue(), AppStartup.getDecimalPlaces())), 750, -1, true, true));
                        zplText = stringbuilder2.toString();
                    }

                    StringBuilder stringbuilder3 = new StringBuilder();
                    // Each total is rounded to the configured decimal places on its own before the
                    // two are added. For example, with 2 places, 10.004 and 1.5 become 10.00 +
                    // 1.50 = 11.50.
                    double totalTax = AppUtils.roundDecimal(totalExclVat, AppStartup.getDecimalPlaces()) + AppUtils.roundDecimal(totalVat, AppStartup.getDecimalPlaces());
                    String result = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalVat, AppStartup.getDecimalPlaces()));
                    String result2 = AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalTax, AppStartup.getDecimalPlaces()));
                    // Commas are removed from the net figure and the VAT figure, as with the
                    // quantity text, so large amounts print without grouping commas.
                    result2 = result2.replace(",", "");
                    stringbuilder3.append(zplText + this.buildZplField("Total VATمجموع الضريبة", 500, -1, true, false) + this.buildZplField(result.replace(",", ""), 750, -1, true, true));
                    zplText = stringbuilder3.toString();

                    StringBuilder stringbuilder4 = new StringBuilder();
                    stringbuilder4.append(zplText + this.buildZplField("Net Invoiceإجمالي الفاتورة", 500, -1, true, false) + this.buildZplField(result2, 750, -1, true, true));
                    zplText = stringbuilder4.toString();

                    // Signature captions, each followed by four advanceY calls that leave blank
                    // space below it.
                    zplText += this.buildZplField("توقيع المستلم  Receiver's Name", 20, -1, true, false);
                    zplText += this.buildZplField("Customer Signature and Stamp توقيع العميل والتوقيع", 300, -1, true, true);
                    advanceY();
                    advanceY();
                    advanceY();
                    advanceY();
                    zplText += this.buildZplField("Salesman Signature  توقيع البائع", 300, -1, true, true);
                    advanceY();
                    advanceY();
                    advanceY();
                    advanceY();
                    // Fixed closing notes: English and Arabic lines are interleaved, each line
                    // written from x 20.
                    zplText += this.buildZplField("All prices quoted are in KWD and are net and exclusive of all applicable taxes other ", 20, -1, true, true);

                    zplText += this.buildZplField("السعر المعروض بالريال السعودي وهو صافي باستثناء جميع ا", 20, -1, true, true);

                    zplText += this.buildZplField("than VAT, such as sales, customs duties, excise, levies, duties, cess, border  ", 20, -1, true, true);

                    zplText += this.buildZplField("لضرائب المطبقة بخلاف ضريبة القيمة المضافة،مثل المبيع", 20, -1, true, true);
                    zplText += this.buildZplField("clearance, charges, fees, charges, surcharges, impost or any other regulatory ", 20, -1, true, true);
                    zplText += this.buildZplField("ات والرسوم الجمركية والرسوم والضرائب والرسوم الجمركية ورس", 20, -1, true, true);
                    zplText += this.buildZplField("fees.", 20, -1, true, true);
                    zplText += this.buildZplField("وم التخليص الجمركي والرسوم المفروضة أو أي رسوم تنظيمية ", 20, -1, true, true);
                    zplText += this.buildZplField("أخرى. ", 20, -1, true, true);
                    zplText += this.buildZplField(" ", 150, -1, true, true);
                    zplText += this.buildZplField(" ", 150, -1, true, true);
                    zplText += this.buildZplField("Company Address: Example Centre, Office 1, 1 Floor, Sample Road, ", 20, -1, true, true);
                    zplText += this.buildZplField("Opposite Example Hotel, Sample City", 150, -1, true, true);
                    zplText += this.buildZplField("مركز المثال، مكتب رقم 1، الطابق 1 ، طريق النموذج ، مقابل فندق المثال. ", 40, -1, true, true);

                    // Stamps the current date and time into the last line, for example "05 Mar
                    // 2024 at 02:30 PM" for the patterns used.
                    String time = AppUtils.formatCurrentDate("dd MMM yyyy") + " at " + AppUtils.formatCurrentDate("hh:mm aa");
                    zplText += this.buildZplField("Computer generated document on " + time + "وثيقة إلكترونية وثقت بتاريخ", 40, -1, true, true);

                    // Leaves the while(true) loop; this is its only exit apart from an exception.
                    break;
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("generateItemTrnDetails", ex, InvoiceReport2.class.getSimpleName());
        }

        return zplText;
    }

    /**
     * Appends the output of buildItemDetails to the caller's builder and returns the same builder.
     * The lines and data arguments are passed through without changes, and data is not read.
     */
    public final StringBuilder appendOrderDetails(StringBuilder stringBuilder, ArrayList<OrderLines.OrderLine> lines, Map<String, String> data) {
        try {
            stringBuilder.append(this.buildItemDetails(lines));
        } catch (Exception ex) {
            FileLogger.logException("generateOrderDetails", ex, InvoiceReport2.class.getSimpleName());
        }

        return stringBuilder;
    }

    /**
     * Writes everything above the item rows: the company block, the TIN and title lines, document
     * and customer rows with Arabic labels at x 650, the reference, and two column-heading rows
     * between dashed separators. Failures are logged, and the builder is returned with whatever
     * was appended before the failure.
     */
    public final StringBuilder appendOrderHeader(StringBuilder stringBuilder, Map<String, String> header) {
        try {
            String prefix = header.get("DocumentPrefix");
            // Missing or non-numeric header values go through parseIntSafe and parseDoubleSafe
            // rather than Integer.parseInt.
            int number = AppUtils.parseIntSafe(header.get("DocumentNumber"));
            double totalTaxes = AppUtils.parseDoubleSafe(header.get("TotalTaxes"));
            String currentDate = AppUtils.formatCurrentDate("dd/MM/yyyy h:mm a");
            int paymentType = AppUtils.parseIntSafe(header.get("PaymentType"));
            String routeCode = header.get("OrderDeliveryRoute");
            String dsdNumber = header.get("DSDNumber");
            String comments = header.get("Comments");
            // Both a null value and the literal text "null", in any case, print as an empty
            // reference.
            if (comments == null || comments.equalsIgnoreCase("null")) {
                comments = "";
            }

            // A blank footer text selects the fixed company heading lines. Otherwise the division
            // description and remarks from CreditControl are printed.
            if (LocationConfig.getFooterText().trim().equals("")) {
                stringBuilder.append(this.buildZplField(companyName, 200, -1, true, true));
                stringBuilder.append(this.buildZplField("PO Box: 1000, PH: 00-0000000, Fax:00-0000001", 150, -1, true, true));
                stringBuilder.append(this.buildZplField("Reg off : PO Box 2000, PH 00-0000002 Fax :00-0000003/0000004", 100, -1, true, true));
                stringBuilder.append(this.buildZplField("Sample City. ", 300, -1, true, true));

            } else {
                // This overwrites the companyName field, so the change stays on this instance.
                companyName = CreditControl.getDivisionDescription();
                stringBuilder.append(this.buildZplField(companyName, 200, -1, true, true));

                if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()) {
                    // Remarks are split on CRLF, CR or LF, and each resulting line is printed at x
                    // 150. An empty or null remark prints nothing.
                    String[] remarkLines = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    int i = 1;
                    for (String line : remarkLines) {
                        if (i == remarkLines.length) {
                            stringBuilder.append(this.buildZplField(line, 150, -1, true, true));
                            i++;
                        } else {
                            stringBuilder.append(this.buildZplField(line, 150, -1, true, true));
                            i++;
                        }
                    }
                }

            }

            String TransactionTile = "";
            TransactionTile = "TAX INVOICE -   فاتورة الضريبة المضافة";
            stringBuilder.append(this.buildZplField("TIN Number - " + LocationConfig.getSalesTaxNumber(), 250, -1, true, true));

            stringBuilder.append(this.buildZplField(TransactionTile, 250, -1, true, true));
            advanceY();

            // Names containing a hyphen are cut before the last hyphen; for example, "Acme
            // Stores-102" prints as "Acme Stores". The argument 45 is the character code of '-'.
            String customerName = CustomerData.getCustomerName().contains("-") ? CustomerData.getCustomerName().substring(0, CustomerData.getCustomerName().lastIndexOf(45)) : CustomerData.getCustomerName();


            // On each info row, the English text at x 20 is built first and the Arabic label at x
            // 650 last. The final field of a row passes true and the earlier one passes false.
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(this.buildZplField("Invoice No : " + prefix + number, 20, -1, true, false));
            stringbuilder.append(this.buildZplField("رقم الفاتورة", 650, -1, true, true));
            stringBuilder.append(stringbuilder.toString());

            stringbuilder = new StringBuilder();
            stringbuilder.append(this.buildZplField("Date : " + currentDate, 20, -1, true, false));
            stringbuilder.append(this.buildZplField("التاريخ", 650, -1, true, true));
            stringBuilder.append(stringbuilder.toString());

            stringbuilder = new StringBuilder();
            stringbuilder.append(this.buildZplField("Salesman : " + SalesmanRepository.getSalesmanId() + " " + SalesmanRepository.getLocalizedSalesmanName(), 20, -1, true, false));
            stringbuilder.append(this.buildZplField("المندوب / جوال المندوب", 650, -1, true, true));
            stringBuilder.append(stringbuilder.toString());

            stringbuilder = new StringBuilder();
            stringbuilder.append(this.buildZplField("Route : " + RouteSettings.getRouteCode() + "," + RouteSettings.getRouteName(), 20, -1, true, false));
            stringbuilder.append(this.buildZplField("المسار", 650, -1, true, true));
            stringBuilder.append(stringbuilder.toString());

            stringbuilder = new StringBuilder();
            stringbuilder.append(this.buildZplField("Customer : " + customerName, 20, -1, true, false));
            stringbuilder.append(this.buildZplField("العميل   المالكه", 650, -1, true, true));
            stringBuilder.append(stringbuilder.toString());

            stringbuilder = new StringBuilder();
            stringbuilder.append(this.buildZplField("Address : " + CustomerData.getCustomerCode() + "," + CustomerData.getAddress1() + CustomerData.getAddress2(), 20, -1, true, false));
            stringbuilder.append(this.buildZplField("عنوان العميل", 650, -1, true, true));
            stringBuilder.append(stringbuilder.toString());

            stringBuilder.append(this.buildZplField("Customer TRN : " + CustomerSalesInfo.getTinNumber(), 20, -1, true, true));

            stringBuilder.append(this.buildZplField("Reference : " + comments, 20, -1, true, true));
            stringBuilder.append(this.buildZplField(AppUtils.repeatString("-", this.separatorWidth), 0, -1, false, true));

            // Heading positions 20, 40, 300, 450, 550, 650 and 750 match the fields of the first
            // item row in buildItemDetails. Moving one column means moving both.
            stringbuilder = new StringBuilder();
            stringbuilder.append(this.buildZplField("#", 20, -1, true, false));
            stringbuilder.append(this.buildZplField("Item Description ", 40, -1, true, false));
            stringbuilder.append(this.buildZplField("Item Code رقم المنتج", 300, -1, true, false));
            stringbuilder.append(this.buildZplField("Qty الوحدة", 450, -1, true, false));
            stringbuilder.append(this.buildZplField("Rate السعر", 550, -1, true, false));
            stringbuilder.append(this.buildZplField("Disc الخصم", 650, -1, true, false));
            stringbuilder.append(this.buildZplField("Net المبلغ", 750, -1, true, true));

            stringBuilder.append(stringbuilder.toString());
            // The second heading row matches the item's second row: unit of measure and
            // description at 40, barcode at 300, tax group at 520 and amount at 750.
            stringbuilder = new StringBuilder();
            stringbuilder.append(this.buildZplField("وصف المنتج", 40, -1, true, false));
            stringbuilder.append(this.buildZplField("Barcode الباركود", 300, -1, true, false));
            stringbuilder.append(this.buildZplField("VAT Code كود الضريبة", 520, -1, true, false));
            stringbuilder.append(this.buildZplField("VAT الضريبة", 750, -1, true, true));

            stringBuilder.append(stringbuilder.toString());
            stringBuilder.append(this.buildZplField(AppUtils.repeatString("-", this.separatorWidth), 0, -1, false, true));

        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, InvoiceReport2.class.getSimpleName());
        }

        return stringBuilder;
    }

    /**
     * Rebuilds items from the stored transaction rows of this document prefix and visit. It needs
     * generate to have set context and reportDatabase first.
     */
    public final void loadItems(int documentPrefix, int visitKey) {
        String itemDescColumn = "ItemDescriptionA";
        String arabicDescriptionColumn = "ItemDescription";

        // When the app language is set and is not the English label, the two description columns
        // are swapped. The description printed on the invoice then comes from ItemDescriptionA,
        // and the other column fills the secondary description.
        if (AppConfig.language != null && AppConfig.language.length() != 0 && !AppConfig.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
            itemDescColumn = "ItemDescriptionA";
            arabicDescriptionColumn = "ItemDescription";
        } else {
            itemDescColumn = "ItemDescription";
            arabicDescriptionColumn = "ItemDescriptionA";
        }

        try {
            // A null cursor leaves items as it was. A cursor with no rows leaves items as a new
            // empty list, so the invoice prints only headings and totals.
            Cursor cursor = this.reportDatabase.getTransactionItems(documentPrefix, visitKey);
            if (cursor != null) {
                items = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        OrderLines orderLines = new OrderLines();
                        // OrderLine is an inner class, so each line is created through its own new
                        // OrderLines instance.
                        OrderLines.OrderLine line = orderLines.new OrderLine();

                        line.setItemCode(cursor.getString(cursor.getColumnIndex("ItemCode")));
                        line.setEanNumber(cursor.getString(cursor.getColumnIndex("EANNumber")));
                        line.setItemDescription(cursor.getString(cursor.getColumnIndex(itemDescColumn)));
                        line.setItemDescriptionA(cursor.getString(cursor.getColumnIndex(arabicDescriptionColumn)));
                        line.setUnitOfMeasure(cursor.getString(cursor.getColumnIndex("UnitsOfMeasure")));
                        line.setItemQuantity(cursor.getInt(cursor.getColumnIndex("ItemQuantity")));
                        line.setItemPrice(cursor.getDouble(cursor.getColumnIndex("ItemPrice")));
                        line.setItemTotalPromotion(cursor.getDouble(cursor.getColumnIndex("ItemTotalPromotion")));


                        line.setItemExciseTax(cursor.getDouble(cursor.getColumnIndex("ItemExciseTax")));
                        line.setIsFreeGood(cursor.getInt(cursor.getColumnIndex("IsFreeGood")));
                        line.setNetAmount(cursor.getDouble(cursor.getColumnIndex("NetAmount")));
                        line.setTransactionType(cursor.getString(cursor.getColumnIndex("TransactionType")));
                        line.setSequenceNumber(cursor.getString(cursor.getColumnIndex("SequenceNumber")));
                        line.setPromotionTypeCode(cursor.getString(cursor.getColumnIndex("PromotionTypeCode")));
                        line.setTaxId(cursor.getInt(cursor.getColumnIndex("TaxID")));
                        items.add(line);
                    } while (cursor.moveToNext());
                }

                // The cursor is closed only on this path; an exception thrown while reading rows
                // skips to the catch.
                cursor.close();
            }
        } catch (Exception ex) {
            FileLogger.logException("getTransactionDetailsData", ex, InvoiceReport2.class.getSimpleName());
        }
    }

}
