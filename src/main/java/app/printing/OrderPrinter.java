/*
 * Prints a fiscal receipt for an order on a Datecs fiscal printer over a Bluetooth RFCOMM socket,
 * then reports the outcome through AppUtils.sendPrintResult. printReport stores the report rows
 * and checks the adapter. connect runs the work on a worker thread under a blocking progress
 * dialog, opens the socket and wraps its streams in an FMP10TZA. printFiscalReceipt turns the rows
 * into header text, item lines and a closing subtotal. The status, socket, printer and reportRows
 * fields are shared between these steps, so reportRows must be set before connect runs, and
 * disconnect closes the printer and socket afterwards.
 */
package app.printing;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.data.CustomerData;
import app.data.CustomerSalesInfo;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.datecs.fiscalprinter.FiscalPrinterException;
import com.datecs.fiscalprinter.tza.FMP10TZA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class OrderPrinter {

    /**
     * Service-record UUID passed to createRfcommSocketToServiceRecord when connecting.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public Context context;
    public int status;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothSocket socket;
    public FMP10TZA printer;
    /**
     * Rows of string fields read by printFiscalReceipt on the worker thread; printReport sets them
     * before connecting.
     */
    public ArrayList<Map<String, String>> reportRows;

    /**
     * Unit of work for runWithProgress; it is allowed to throw the fiscal printer and I/O
     * exceptions.
     */
    public interface Task {
        void run() throws FiscalPrinterException, IOException;
    }

    public OrderPrinter(Context context) {
        this.context = context;
    }

    /**
     * Closes the fiscal printer before its socket, and each close is guarded against null. Any
     * failure is logged rather than thrown. Because the method is synchronized, concurrent calls
     * cannot interleave the two closes.
     */
    public synchronized void disconnect() {
        try {
            if (printer != null) {
                printer.close();
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    AppLogger.logException("disconnect", e, getClass().getSimpleName());
                }
            }
        } catch (Exception e){
            AppLogger.logException("disconnect", e, getClass().getSimpleName());
        }
    }

    /**
     * The dialog is created and shown on the calling thread, so this must be called from a thread
     * that can show dialogs; the task itself runs on a new thread. The dialog cannot be cancelled,
     * and its key listener consumes every key, including back, so it stays up until the finally
     * dismisses it. A FiscalPrinterException is only logged, while any other exception also
     * triggers disconnect.
     */
    public final void runWithProgress(final Task task) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (FiscalPrinterException e) {
                        AppLogger.logException("invokeHelper", e, getClass().getSimpleName());
                    } catch (Exception e){
                        AppLogger.logException("invokeHelper", e, getClass().getSimpleName());
                        disconnect();
                    } finally {
                        progressDialog.dismiss();
                    }
                }
            }).start();
        } catch (Exception e){
            AppLogger.logException("invokeHelper", e, OrderPrinter.class.getSimpleName());
        }
    }

    /**
     * Sends whatever status currently holds, so it must be called after the step that sets it.
     */
    public final void reportStatus(String orderNumber) {
        AppUtils.sendPrintResult(context, status, orderNumber);
    }

    /**
     * Everything here runs on the worker thread of runWithProgress. When Bluetooth is disabled,
     * status 0 is reported without connecting; in either case disconnect follows.
     */
    public void connect(final String address, final String orderNumber) {
        runWithProgress(new Task() {
            @Override
                public void run() {
                    try {
                        if (bluetoothAdapter.isEnabled()) {
                            // Connect to printer
                            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                            // If connect fails, the local socket is closed and the error is
                            // rethrown, so the outer catch disconnects and reports status 0. The
                            // socket field is assigned only after a successful connect.
                            BluetoothSocket localSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                            try {
                                localSocket.connect();
                            } catch (IOException connectError) {
                                try {
                                    localSocket.close();
                                } catch (IOException closeError) {
                                    AppLogger.logException("connect", closeError, getClass().getSimpleName());
                                }
                                throw connectError;
                            }
                            socket = localSocket;
                            InputStream inputStream = localSocket.getInputStream();
                            OutputStream outputStream = localSocket.getOutputStream();
                            printer = new FMP10TZA(inputStream, outputStream);
                            // printFiscalReceipt reports its own status, so this path does not
                            // call reportStatus again.
                            printFiscalReceipt(orderNumber);
                        } else {
                            status = 0;
                            reportStatus(orderNumber);
                        }
                        disconnect();
                    } catch (Exception e) {
                        disconnect();
                        status = 0;
                        reportStatus(orderNumber);
                        AppLogger.logException("connect", e, getClass().getSimpleName());
                    }
                }
        });
    }

    /**
     * Status 4 (no adapter) or 5 (no bonded devices) is reported at once. Otherwise connect is
     * started and this method returns, and the result is reported later from the worker thread.
     * The address comes from AppConfig, not from the bonded devices.
     */
    public void printReport(ArrayList<Map<String, String>> reportRows, String orderNumber) {
        try {
            this.reportRows = reportRows;
            String remoteAddress = AppConfig.btPrinterAddress;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null) {
                status = 4;
            } else if (bluetoothAdapter.getBondedDevices().size() == 0){
                status = 5;
            } else {
                connect(remoteAddress, orderNumber);
                return;
            }
            reportStatus(orderNumber);
        } catch (Exception e){
            AppLogger.logException("printReport", e, OrderPrinter.class.getSimpleName());
        }
    }

    /**
     * checkAndResolve runs before anything else is sent. Status 2 is set only after
     * closeFiscalCheck returns. A SocketException or UnknownHostException gives 0, any other
     * exception gives 1, and the finally reports the status whatever happens.
     */
    public final void printFiscalReceipt(String orderNumber) {
        try {
            printer.checkAndResolve();

            String amountWithTax = "";
            String taxAmount = "";
            String vatId = "";
            // Across all rows, the last non-null DocumentNumber and DocumentPrefix win. Despite
            // its name, taxAmount holds the prefix and vatId holds the number, so the receipt
            // number prints the prefix followed by the number.
            for (Map<String, String> reportRow : reportRows) {
                if (reportRow.get("DocumentNumber") != null) {
                    vatId = reportRow.get("DocumentNumber");
                }
                if (reportRow.get("DocumentPrefix") != null) {
                    taxAmount = reportRow.get("DocumentPrefix");
                }
            }

            printer.cmd48v0b0("1","0000", "1");
            printer.cmd38v0b0();

            printer.cmd92v0b0("3");
            printer.cmd54v0b0("Receipt Number: " + taxAmount + vatId);
            printer.cmd54v0b0("POP: "+ CustomerData.getCustomerName());
            printer.cmd54v0b0("TIN: "+ CustomerSalesInfo.getTinNumber());
            printer.cmd54v0b0("Sales Date: "+ AppUtils.formatCurrentDate("dd/MM/yyyy"));
            printer.cmd54v0b0("Delivery Receipt: "+ SalesmanRepository.getSalesmanId()+"-"
                    +SalesmanRepository.getLocalizedSalesmanName());
            printer.cmd92v0b0("2");

            for (Map<String, String> reportRow : reportRows) {
                String itemDescription = reportRow.get("ItemDescription");
                // The tax type is "B" only when TaxPercentage parses to exactly 0, and "A"
                // otherwise; descriptions are cut to their first 22 characters.
                double taxPercentage = AppUtils.parseDoubleSafe(reportRow.get("TaxPercentage"));
                String taxType = "A";
                if (taxPercentage == 0) {
                    taxType = "B";
                }
                if (itemDescription != null && itemDescription.length() > 22) {
                    itemDescription = itemDescription.substring(0, 22);
                }
                // Free goods always use tax type "A" and pass the full line amount as a negative
                // last argument. When Flag527 is 4 the price includes tax: ItemPrice 10 at 18
                // percent gives 10 + 10 × 18 / 100 = 11.8, and quantity 3 then gives -35.4.
                // Double.parseDouble throws NullPointerException on a missing quantity and
                // NumberFormatException on a non-numeric one, and both end in status 1.
                if (reportRow.get("IsFreeGood") != null && reportRow.get("IsFreeGood").equals("1")) {
                    String price = String.valueOf(LocationConfig.getFlag527() == 4 ?
                            AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")) +
                                   AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")) *
                                   AppUtils.parseDoubleSafe(reportRow.get("TaxPercentage")) / 100, 2) :
                            AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")), 2));
                    double Ampount = AppUtils.roundValue(
                            Double.parseDouble(price) * Double.parseDouble(reportRow.get("ItemQuantity")), 2);
                    printer.cmd49v0b2(reportRow.get("ItemCode"), itemDescription, "A" ,
                                price,
                                reportRow.get("ItemQuantity"),
                            "", "-" + Ampount);
                } else {
                    // PromotionType 1 scales the per-unit ItemTotalPromotion by quantity, so 0.5
                    // with quantity 4 gives "-2.0".
                    if (reportRow.get("PromotionType") != null && reportRow.get("PromotionType").equals(String.valueOf(1))) {
                        String price = String.valueOf(LocationConfig.getFlag527() == 4 ?
                                AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("ItemPrice"))
                                        + AppUtils.parseDoubleSafe(reportRow.get("ItemPrice"))
                                        * AppUtils.parseDoubleSafe(reportRow.get("TaxPercentage")) / 100, 2) :
                                AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")), 2));
                        String discount = String.valueOf(AppUtils.roundValue(
                                AppUtils.parseDoubleSafe(reportRow.get("ItemTotalPromotion")) *
                                        AppUtils.parseDoubleSafe(reportRow.get("ItemQuantity")), 2));
                        printer.cmd49v0b1(reportRow.get("ItemCode"), itemDescription, taxType ,
                                price,
                                reportRow.get("ItemQuantity"),
                                " ", "-" + discount);
                    }else if (reportRow.get("PromotionType") != null && reportRow.get("PromotionType").equals(String.valueOf(2))) {
                        String price = String.valueOf(LocationConfig.getFlag527() == 4 ?
                                AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")) +
                                        AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")) *
                                                AppUtils.parseDoubleSafe(reportRow.get("TaxPercentage")) / 100, 2) :
                                AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")), 2));

                        String discount = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("PromotionPercent")), 2));
                        printer.cmd49v0b1(reportRow.get("ItemCode"), itemDescription, taxType ,
                                price,
                                reportRow.get("ItemQuantity"),
                                " ", "-" + discount);
                    }else if (reportRow.get("NetOffAmount") != null) {
                        if (LocationConfig.getFlag527() == 4) {
                            amountWithTax = reportRow.get("NetOffAmountWithTax") ;
                        } else{
                            amountWithTax = reportRow.get("NetOffAmount");
                        }
                    } else {
                        String price = String.valueOf(LocationConfig.getFlag527() == 4 ?
                                AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")) +
                                        AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")) *
                                                AppUtils.parseDoubleSafe(reportRow.get("TaxPercentage")) / 100, 2) :
                                AppUtils.roundValue(AppUtils.parseDoubleSafe(reportRow.get("ItemPrice")), 2));
                        // Rows without a promotion still send a discount. When ItemTotalPromotion
                        // is missing or zero, rate stays 0 and the argument becomes "-0.0".
                        double disamount = AppUtils.parseDoubleSafe(reportRow.get("ItemTotalPromotion"));
                        double rate = 0;
                        // ItemTotalPromotion is per unit, so the discount is it times the quantity.
                        if (reportRow.get("ItemTotalPromotion") != null && disamount != 0) {
                            rate = disamount * AppUtils.parseDoubleSafe(reportRow.get("ItemQuantity"));
                        }
                        String discount = String.valueOf(AppUtils.roundValue(rate, 2));
                        printer.cmd49v0b1(reportRow.get("ItemCode"), itemDescription, taxType,
                                price,
                                reportRow.get("ItemQuantity"),
                                " ", "-" + discount);
                    }
                }
            }

            // The recorded net-off amount is rounded to two places and sent negated before the
            // cash total and the closing of the fiscal check.
            double amountWithTaxPrec = AppUtils.roundValue(
                    AppUtils.parseDoubleSafe(amountWithTax), 2);
            String Ampount = String.valueOf(amountWithTaxPrec);
            printer.cmd51v0b2("11", "-" + Ampount);
            printer.totalInCash();
            printer.closeFiscalCheck();

            status = 2;
        } catch (FiscalPrinterException e) {
            status = 1;
            AppLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } catch (SocketException | UnknownHostException e) {
            status = 0;
            AppLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } catch (IllegalArgumentException e) {
            status = 1;
            AppLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } catch (IOException e) {
            AppLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
            status = 1;
        } catch (Exception e) {
            status = 1;
            AppLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } finally {
            reportStatus(orderNumber);
        }
    }

}
