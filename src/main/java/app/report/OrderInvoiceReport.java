/*
 * Builds a draft order or invoice as fixed-width plain text, with rows about 80 columns wide and
 * CRLF line breaks. generateOrderReport is the entry point. It stores the context, may split the
 * lines by unit of measure through getDetailsUOMList, and picks the title. It then has
 * generateOrderHeader and appendItemTable append to one StringBuilder; appendItemTable calls
 * generateItemTrnDetails for the rows, totals and footer. Instance fields carry the context,
 * title, company name and running totals between these methods and also between calls on the same
 * object. Static settings in LocationConfig and CreditControl choose the layout variants, and each
 * method logs its own exceptions, so a failure yields partial text rather than an error.
 */
package app.report;

import android.content.Context;

import app.core.model.OrderLines;
import app.data.AppStartup;
import app.data.CreditControl;
import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.FlagHolder;
import app.util.UomConverter;

import com.evdenor.xnapppresales.forms.PrintTransaction;
import com.evdenor.xnappsales.ulca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class OrderInvoiceReport {
    /**
     * Reset to zero at the start of each generateItemTrnDetails call; it sums quantities only when
     * the secondary limit is zero.
     */
    public double totalQty;
    /**
     * Not reset by any method, so totals from an earlier report on the same object carry into the
     * next one.
     */
    public double totalDiscount = 0.0;
    public double totalNet = 0.0;
    /**
     * Set by generateOrderReport; getDetailsUOMList and the footer note in generateItemTrnDetails
     * read it, so they need that call first.
     */
    public Context context = null;

    /**
     * Scratch values for the row being formatted, overwritten on every loop pass in
     * generateItemTrnDetails.
     */
    public String itemCode;
    public String itemDesc;
    public String uom;
    public double rate;
    public double discount;
    public double netAmount;

    public String newLine = "\r\n";
    /**
     * Printed when the location footer text is blank; otherwise generateOrderHeader replaces it
     * with the division description, and the replacement persists on this object.
     */
    public String companyName = "EXAMPLE TRADING COMPANY LLC";
    /**
     * Keeps its previous value when generateOrderReport gets a mode that matches neither title
     * branch.
     */
    public String documentTitle = "";


    /**
     * Used only when the day-close hour setting is 1, and the sort is followed by a reverse, which
     * yields ascending sequence order.
     */
    public class ItemSequenceComparator implements Comparator<OrderLines.OrderLine> {
        @Override
        public int compare(OrderLines.OrderLine orderLine, OrderLines.OrderLine orderLine1) {
            // Returns 1 when the first sequence number is lower, so the sort puts higher sequence
            // numbers first. Equal sequence numbers return 0. A non-numeric sequence number throws
            // NumberFormatException out of the sort.
            return Integer.compare(Integer.parseInt(orderLine1.getSequenceNo()), Integer.parseInt(orderLine.getSequenceNo()));
        }

    }

    /**
     * The draft order document of the items being ordered (title DRAFT ORDER). A draft has no
     * saved document yet, so there is no header to print (the order summary passes null). Returns
     * the text.
     */
    public String create(Context context, ArrayList<OrderLines.OrderLine> items, java.util.Map<String, String> header) {
        // The header map is not read; the output depends only on the items and static settings.
        return generateOrderReport(context, items, FlagHolder.defaultMode);
    }

    public String generateOrderReport(Context cntx, ArrayList<OrderLines.OrderLine> instance, int defaultModule) {
        StringBuilder objInvoiceBuilder = null;
        try {
            context = cntx;
            new SalesDbHelper(context);
            objInvoiceBuilder = new StringBuilder();

            // Must run after the context is stored, because getDetailsUOMList passes that field to
            // UomConverter; in this mode lines with zero quantity drop out of the report.
            if (LocationConfig.getSecondaryLimit() != 0) {
                instance = getDetailsUOMList(instance);
            }

            if (defaultModule == 2) {
                documentTitle = "" + " DRAFT INVOICE " + "";
            } else if (defaultModule == FlagHolder.defaultMode) {
                documentTitle = "" + " DRAFT ORDER " + "";
            }

            // The header reads documentTitle, so the title must be set before this call; both
            // steps append to the same builder.
            generateOrderHeader(objInvoiceBuilder);
            appendItemTable(objInvoiceBuilder, instance);

            objInvoiceBuilder.append(AppUtils.repeatString(newLine, 8));

        } catch (Exception ex) {
            FileLogger.logException("generateOrderReport", ex, OrderInvoiceReport.class.getSimpleName());
        }

        // The builder is created inside the try, so null comes back only if something throws
        // before it exists; later failures return the text built so far.
        return objInvoiceBuilder != null ? objInvoiceBuilder.toString() : null;
    }

    public final String generateItemTrnDetails(ArrayList<OrderLines.OrderLine> instance) {
        String sData = "";


        try {
            // totalNet and totalDiscount are not cleared here, unlike totalQty.
            totalQty = 0.0;
            int iSlNo = 0;

            double quantity = 0.0;
            int iqty = 0;
            int itotalPcsQty = 0;


            int hasData = 0;
            // Sorting changes the caller's list in place. Lines with equal sequence numbers end up
            // in the reverse of their original order, because the stable sort keeps them and the
            // reverse flips them.
            if (LocationConfig.getDayCloseHour() == 1) {
                Collections.sort(instance, new ItemSequenceComparator());
                Collections.reverse(instance);
            }
            for (int k = 0; k < instance.size(); k++) {
                OrderLines.OrderLine lineItem = instance.get(k);
                itemCode = lineItem.getItemCode();
                itemDesc = lineItem.getItemDescription();
                // In UOM-split mode the quantity is truncated to an int, so 2.7 prints and totals
                // as 2; quantity then stays 0.0.
                if (LocationConfig.getSecondaryLimit() == 0) {
                    quantity = lineItem.getQuantity();
                } else {
                    iqty = (int) lineItem.getQuantity();
                }
                uom = lineItem.getUom();

                // FOC lines print a zero rate and discount, but their net amount is still added to
                // totalNet below.
                if (lineItem.getFocFlag() == 1) {
                    rate = 0;
                    discount = 0;
                } else {
                    rate = lineItem.getRate();
                    // Discount type 2 is printed as a percentage of the rate
                    if (lineItem.getDiscountType() != null && Integer.parseInt(lineItem.getDiscountType()) == 2) {
                        // For example, a discount of 5 on a rate of 50 prints as 10 followed by
                        // "%". A zero rate gives Infinity or NaN here, not an exception. A
                        // non-numeric discount type throws, and the method then returns only the
                        // rows already built, without totals or footer.
                        discount = lineItem.getDiscount() / lineItem.getRate() * 100;
                    } else {
                        discount = lineItem.getDiscount();

                    }
                }

                netAmount = lineItem.getNetAmount();

                totalNet += netAmount;
                if (LocationConfig.getSecondaryLimit() == 0) {
                    totalQty += quantity;
                } else {
                    itotalPcsQty += iqty;
                }

                hasData = 1;

                iSlNo++;

                // Column widths 3+1+12+1+28+1+3+1+7+1+6+1+6+1+9 add up to 81, matching the dash
                // rules and the header row from appendItemTable.
                sData = sData + AppUtils.padAligned("" + iSlNo, 3, 'L') + AppUtils.buildSpaces(1);
                sData += AppUtils.padAligned(itemCode, 12, 'R') + AppUtils.buildSpaces(1);
                sData += AppUtils.padAligned(itemDesc, 28, 'R') + AppUtils.buildSpaces(1);
                sData += AppUtils.padAligned(uom, 3, 'R') + AppUtils.buildSpaces(1);

                String sQty;
                char iQtyAlign;
                if (LocationConfig.getSecondaryLimit() == 0) {
                    // Commas are removed so Double.parseDouble can read the string back. Strings
                    // longer than 7 characters get 'R'. Otherwise 'L' is used, and a whole part of
                    // at most 4 digits is formatted again from the parsed value.
                    sQty = (AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(quantity, AppStartup.getDecimalPlaces()))).replace(",", "");
                    int iQtyWhole = (int) Math.floor(Double.parseDouble(sQty));
                    if (sQty.length() > 7) {
                        iQtyAlign = 'R';
                    } else if (String.valueOf(iQtyWhole).length() <= 4) {
                        iQtyAlign = 'L';
                        sQty = AppUtils.getFormattedDecimalValue(Double.parseDouble(sQty));
                    } else {
                        iQtyAlign = 'L';
                    }
                } else {
                    sQty = String.valueOf(iqty);
                    iQtyAlign = 'L';
                }
                sData += AppUtils.padAligned(sQty, 7, iQtyAlign);

                double rate1 = AppUtils.roundDecimal(rate, AppStartup.getDecimalPlaces());

                double Amount = AppUtils.roundDecimal(netAmount, AppStartup.getDecimalPlaces());

                // String.valueOf of a double gives forms like "12.5". With a whole part of at most
                // 3 digits it is reformatted, so 12.5 becomes the formatted value. 1234.5 stays
                // "1234.5": it is 6 characters long with a 4-digit whole part.
                String sRate = String.valueOf(rate1).replace(",", "");

                Integer iamt = (int) Math.floor(rate1);

                char iRateAlign;
                if (sRate.length() > 6) {
                    iRateAlign = 'R';
                } else if (String.valueOf(iamt).length() <= 3) {
                    iRateAlign = 'L';
                    sRate = (AppUtils.getFormattedDecimalValue(rate1)).replace(",", "");
                } else {
                    iRateAlign = 'L';
                }

                if (lineItem.getFocFlag() == 1) {
                    sData += AppUtils.buildSpaces(1) + AppUtils.padAligned("FOC", 6, 'L') + AppUtils.buildSpaces(1);

                } else if (LocationConfig.getSecondaryLimit() == 0) {
                    sData += AppUtils.buildSpaces(1) + AppUtils.padAligned(sRate, 6, iRateAlign) + AppUtils.buildSpaces(1);
                    // Adds the line's raw discount, not the percentage shown, times the quantity;
                    // FOC lines add nothing.
                    totalDiscount += (lineItem.getDiscount() * quantity);
                } else {
                    sData += AppUtils.buildSpaces(1) + AppUtils.padAligned(sRate, 6, iRateAlign) + AppUtils.buildSpaces(1);
                    totalDiscount += (lineItem.getDiscount() * iqty);
                }

                // Built by concatenating a double, so 7.5 gives "7.5" before the reformatting
                // below.
                String sDiscount = (AppUtils.roundDecimal(discount, AppStartup.getDecimalPlaces())) + "";
                sDiscount = sDiscount.replace(",", "");
                Integer iRate = (int) Math.floor(AppUtils.roundDecimal(discount, AppStartup.getDecimalPlaces()));

                char iDiscountAlign;

                if (sDiscount.length() > 6) {
                    iDiscountAlign = 'R';
                } else if (String.valueOf(iRate).length() <= 3) {
                    iDiscountAlign = 'L';
                    sDiscount = (AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(discount, AppStartup.getDecimalPlaces()))).replace(",", "");
                } else {
                    iDiscountAlign = 'L';
                }

                String sAmount;
                char iAmountAlign;

                // FOC rows show "0.00" even though their net amount went into totalNet.
                if (lineItem.getFocFlag() == 1) {
                    sAmount = "0.00";
                    iAmountAlign = 'L';
                } else {
                    sAmount = (AppUtils.roundDecimal(Amount, AppStartup.getDecimalPlaces())) + "";

                    sAmount = sAmount.replace(",", "");
                    Integer iAmount = (int) Math.floor(AppUtils.roundDecimal(Amount, AppStartup.getDecimalPlaces()));

                    // Same rule as rate and quantity, with limits of 9 characters and 6 whole
                    // digits for the 9-wide Net column.
                    if (sAmount.length() > 9) {
                        iAmountAlign = 'R';
                    } else if (String.valueOf(iAmount).length() <= 6) {
                        iAmountAlign = 'L';
                        sAmount = (AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(Amount, AppStartup.getDecimalPlaces()))).replace(",", "");
                    } else {
                        iAmountAlign = 'L';
                    }
                }

                // The percent sign is added after the alignment was chosen on the string without
                // it.
                if (lineItem.getDiscountType() != null && Integer.parseInt(lineItem.getDiscountType()) == 2) {

                    sDiscount += "%";
                }
                sData += AppUtils.padAligned(sDiscount, 6, iDiscountAlign) + AppUtils.buildSpaces(1) +
                        AppUtils.padAligned(sAmount, 9, iAmountAlign) + newLine;
            }


            sData = sData + AppUtils.repeatString("-", 81) + newLine;

            double totalAmount = AppUtils.roundDecimal(totalNet, AppStartup.getDecimalPlaces());


            String tQty = "";
            if (LocationConfig.getSecondaryLimit() == 0) {
                tQty = (AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalQty, AppStartup.getDecimalPlaces()))).replace(",", "");
            } else {
                tQty = String.valueOf(itotalPcsQty);
            }
            String tDisc = (AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalDiscount, AppStartup.getDecimalPlaces()))).replace(",", "");
            String tAmount = (AppUtils.getFormattedDecimalValue(AppUtils.roundDecimal(totalAmount, AppStartup.getDecimalPlaces()))).replace(",", "");


            // Only used when the total amount is over 9 characters. For example, lengths 6, 4 and
            // 10 for quantity, discount and amount give 20 spaces before the quantity.
            int iTotSpace = 40 - (tQty.length() + tDisc.length() + tAmount.length());


            // Short totals use fixed widths of 7, 6 and 9, like the table columns; long totals are
            // written unpadded, with computed leading spaces.
            if (tAmount.length() > 9) {
                sData = sData + AppUtils.repeatString(" ", 25) + AppUtils.padAligned("Total: ", 5, 'R') +
                        AppUtils.repeatString(" ", iTotSpace) + AppUtils.padAligned(tQty, tQty.length(), 'L') +
                        AppUtils.repeatString(" ", 8) + AppUtils.padAligned(tDisc, tDisc.length(), 'L') + AppUtils.repeatSpace(1) +
                        AppUtils.padAligned(tAmount, tAmount.length(), 'L') + newLine + newLine;
            } else {

                sData = sData + AppUtils.repeatString(" ", 25) + AppUtils.padAligned("Total: ", 5, 'R') +
                        AppUtils.repeatString(" ", 20) + AppUtils.padAligned(tQty, 7, 'L') + AppUtils.repeatString(" ", 8) +
                        AppUtils.padAligned(tDisc, 6, 'L') + AppUtils.repeatSpace(1) + AppUtils.padAligned(tAmount, 9, 'L') + newLine + newLine;
            }
            sData += newLine + newLine + newLine;
            sData += AppUtils.padAligned("Salesman Signature", 18, 'R') + AppUtils.repeatSpace(45) + AppUtils.padAligned("Customer Signature", 18, 'L') + newLine + newLine + newLine;
            sData += AppUtils.repeatString("_", 18) + AppUtils.repeatSpace(26) + AppUtils.padAligned("Receiver's Name", 18, 'L') + AppUtils.repeatSpace(1) + AppUtils.repeatString("_", 18) + newLine + newLine;
            sData += AppUtils.repeatString(" ", 65) + AppUtils.padAligned("Customer Seal", 18, 'R') + newLine + newLine;
            // Reads the field context; if it is null the exception is caught and the footer from
            // here on is missing.
            sData += AppUtils.wrapText(context.getString(R.string.Note_IFFCOOrderInvoice), 80) + newLine + newLine;
            String date = AppUtils.formatCurrentDate("dd/MM/yyyy");
            // The header uses a 24-hour clock, while this footer time uses the 12-hour pattern
            // with an AM/PM marker.
            String time = AppUtils.formatCurrentDate("hh:mm aa");
            sData += AppUtils.padAligned("Computer generated document on", 31, 'R') + AppUtils.padAligned(date, 10, 'R')
                    + AppUtils.padAligned(" at ", 4, 'R') + AppUtils.padAligned(time, 8, 'R') + newLine + newLine;

        } catch (Exception e) {
            FileLogger.logException("generateItemTrnDetails", e, OrderInvoiceReport.class.getSimpleName());

        }

        return sData;
    }

    public final StringBuilder generateOrderHeader(StringBuilder objInvoiceBuilder) {
        try {
            Calendar myCalendar = Calendar.getInstance();

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dateTime = dateFormat.format(myCalendar.getTime());

            // A null footer text throws here; the exception is caught and the header is left
            // empty.
            if (!LocationConfig.getFooterText().trim().equals("")) {
                companyName = CreditControl.getDivisionDescription();
                // Centres within 83 columns by padding to width plus length. For example, a
                // 27-character name gives width 28 and a field of 55.
                int width = (83 - companyName.length()) / 2;
                objInvoiceBuilder.append(AppUtils.padAligned(companyName, width + companyName.length(), 'L'));
                objInvoiceBuilder.append(newLine);
                if (CreditControl.getDivisionRemarks() != null && !CreditControl.getDivisionRemarks().isEmpty()) {
                    // Remarks split on CRLF, CR or LF, and each line is centred on its own.
                    String[] lines = CreditControl.getDivisionRemarks().split("\r\n|\r|\n");
                    for (String s : lines) {
                        width = (83 - s.length()) / 2;
                        objInvoiceBuilder.append(AppUtils.padAligned(s, width + s.length(), 'L'));
                        objInvoiceBuilder.append(newLine);
                    }
                }
            } else {
                // Fallback block with the default company name and fixed-width address lines.
                int width = (83 - companyName.length()) / 2;
                objInvoiceBuilder.append(AppUtils.padAligned(companyName, width + companyName.length(), 'L'));
                objInvoiceBuilder.append(newLine);
                int FooterLine = 63;
                objInvoiceBuilder.append(AppUtils.padAligned("PO Box: 0000, PH: 00-0000000, Fax:00-0000000", FooterLine, 'L'));
                objInvoiceBuilder.append(newLine);
                FooterLine = 72;
                objInvoiceBuilder.append(AppUtils.padAligned("Reg off : PO Box 00000, PH 00-0000000 Fax :00-0000000/0000000", FooterLine, 'L'));
                objInvoiceBuilder.append(newLine);
                FooterLine = 47;
                objInvoiceBuilder.append(AppUtils.padAligned("Example City", FooterLine, 'L'));
                objInvoiceBuilder.append(newLine);

            }

            // Document Title
            int width = (83 - documentTitle.length()) / 2;
            objInvoiceBuilder.append(AppUtils.padAligned(documentTitle, width + documentTitle.length(), 'L'));
            objInvoiceBuilder.append(newLine);
            objInvoiceBuilder.append(newLine);

            //Check for duplicate
            if (PrintTransaction.activeInstances > 0) {
                // 21 spaces plus 42 stars give a 63-column rule around the 48-wide "DUPLICATE
                // COPY" field.
                objInvoiceBuilder.append(AppUtils.repeatSpace(21));
                objInvoiceBuilder.append(AppUtils.repeatString("*", 42));
                objInvoiceBuilder.append(newLine);
                int lnthDuplicateString = 48;
                objInvoiceBuilder.append(AppUtils.padAligned("DUPLICATE COPY", lnthDuplicateString, 'L'));
                objInvoiceBuilder.append(newLine);
                objInvoiceBuilder.append(AppUtils.repeatSpace(21));
                objInvoiceBuilder.append(AppUtils.repeatString("*", 42));
                objInvoiceBuilder.append(newLine);
                objInvoiceBuilder.append(newLine);
            }


            // Label width 12 plus value width 68 makes each detail row 80 columns; the salesman
            // row uses 12+49+1+17, which is 79.
            int lenDate = 68;

            objInvoiceBuilder.append(AppUtils.padAligned("DATE      : ", 12, 'R')).
                    append(AppUtils.padAligned("" + dateTime, lenDate, 'R'));

            objInvoiceBuilder.append(newLine);

            objInvoiceBuilder.append(AppUtils.padAligned("SALESMAN  : ", 12, 'R')).
                    append(AppUtils.padAligned(SalesmanRepository.getSalesmanId() + "," + SalesmanRepository.getLocalizedSalesmanName(), 49, 'R')).
                    append(AppUtils.repeatSpace(1)).
                    append(AppUtils.padAligned("Ph: " + AppUtils.nullToEmpty(SalesmanRepository.getPhone()), 17, 'R'));

            objInvoiceBuilder.append(newLine);

            objInvoiceBuilder.append(AppUtils.padAligned("ROUTE     : ", 12, 'R')).
                    append(AppUtils.padAligned(RouteSettings.getRouteCode() + "," + RouteSettings.getRouteName(), 68, 'R'));

            objInvoiceBuilder.append(newLine);

            objInvoiceBuilder.append(AppUtils.padAligned("CUSTOMER  : ", 12, 'R')).
                    append(AppUtils.padAligned(CustomerData.getCustomerCode() + "," + CustomerData.getCustomerName(), 68, 'R'));

            objInvoiceBuilder.append(newLine);

            // The three address parts are joined with no separator and share one 68-wide field.
            objInvoiceBuilder.append(AppUtils.repeatString(" ", 12)).
                    append(AppUtils.padAligned(CustomerData.getAddress1() + CustomerData.getAddress2() + CustomerData.getAddress3(), 68, 'R'));

            objInvoiceBuilder.append(newLine);
            objInvoiceBuilder.append(newLine);

        } catch (Exception ex) {
            // The builder is still returned, so generateOrderReport goes on to the table after a
            // partial header.
            FileLogger.logException("generateOrderHeader", ex, OrderInvoiceReport.class.getSimpleName());
        }

        return objInvoiceBuilder;
    }

    public final StringBuilder appendItemTable(StringBuilder objInvoiceBuilder, ArrayList<OrderLines.OrderLine> instance) {
        try {

            objInvoiceBuilder.append(AppUtils.repeatString("-", 81));
            objInvoiceBuilder.append(newLine);

            // Header widths match those used for each row in generateItemTrnDetails, so labels
            // line up over their values.
            objInvoiceBuilder.append(AppUtils.padAligned("S.#", 3, 'R'))
                    .append(AppUtils.repeatSpace(1))
                    .append(AppUtils.padAligned("Item Code", 12, 'R'))
                    .append(AppUtils.repeatSpace(1))
                    .append(AppUtils.padAligned("Item Description", 28, 'R'))
                    .append(AppUtils.repeatSpace(1))
                    .append(AppUtils.padAligned("UOM", 3, 'R'))
                    .append(AppUtils.repeatSpace(1))
                    .append(AppUtils.padAligned("Qty", 7, 'L'))
                    .append(AppUtils.repeatSpace(1))
                    .append(AppUtils.padAligned("Rate", 6, 'L'))
                    .append(AppUtils.repeatSpace(1))
                    .append(AppUtils.padAligned("Disc", 6, 'L'))
                    .append(AppUtils.repeatSpace(1))
                    .append(AppUtils.padAligned("Net", 9, 'L'))
                    .append(newLine)
                    .append(AppUtils.repeatString("-", 81))
                    .append(newLine);


            // Rows, totals, signature block and footer all come from this one string.
            objInvoiceBuilder.append(generateItemTrnDetails(instance));


        } catch (Exception ex) {
            FileLogger.logException("generateOrderHeader", ex, OrderInvoiceReport.class.getSimpleName());
        }

        return objInvoiceBuilder;
    }

    // Splits each line with a quantity into one line per unit of measure
    public final ArrayList<OrderLines.OrderLine> getDetailsUOMList(ArrayList<OrderLines.OrderLine> instance) {
        OrderLines.OrderLine _OrderLine;
        ArrayList<OrderLines.OrderLine> detailsUOMList = new ArrayList<>();

        try {
            for (OrderLines.OrderLine _OrderLineItem : instance) {

                // Lines with zero or negative quantity are dropped, not copied.
                if (_OrderLineItem.getQuantity() > 0) {
                    ArrayList<OrderLines.OrderLine> detailUOMList;
                    {
                        // Relies on the context field having been set by generateOrderReport.
                        detailUOMList = UomConverter.getDetailUOM(context, _OrderLineItem);
                    }
                    for (OrderLines.OrderLine _OrderLineUOM : detailUOMList) {

                        if (_OrderLineUOM.getQuantity() > 0) {
                            OrderLines _OrderLines = new OrderLines();

                            _OrderLine = _OrderLines.new OrderLine();
                            // Identity, FOC flag, discount type and sequence come from the
                            // original line; UOM, quantity, rate and discount come from the
                            // converted part.
                            _OrderLine.setDocumentNo(_OrderLineItem.getDocumentNo());
                            _OrderLine.setItemCode(_OrderLineItem.getItemCode());
                            _OrderLine.setItemDescription(_OrderLineItem.getItemDescription());
                            _OrderLine.setUom(_OrderLineUOM.getUom());
                            _OrderLine.setQuantity(_OrderLineUOM.getQuantity());
                            _OrderLine.setRate(_OrderLineUOM.getRate());
                            _OrderLine.setFocFlag(_OrderLineItem.getFocFlag());
                            _OrderLine.setDiscount(_OrderLineUOM.getDiscount());
                            _OrderLine.setDiscountType(_OrderLineItem.getDiscountType());
                            // Net is recomputed as rate times quantity with no discount; for
                            // example, rate 2.5 and quantity 4 give 10.0.
                            _OrderLine.setNetAmount(_OrderLineUOM.getRate() * _OrderLineUOM.getQuantity());
                            _OrderLine.setSequenceNo(_OrderLineItem.getSequenceNo());
                            detailsUOMList.add(_OrderLine);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            FileLogger.logException("getDetailsUOMList", ex, OrderInvoiceReport.class.getSimpleName());
        }

        // After an exception, the lines converted so far are returned and the rest are left out.
        return detailsUOMList;
    }

}
