/*
 * Prints a fiscal receipt, built from rows of string maps, on a fiscal printer reached over a
 * Bluetooth RFCOMM socket. printReport stores the rows, checks the default adapter and the bonded
 * devices, and calls connect. connect opens the socket on a worker thread started by
 * runInBackground behind a modal progress dialog. On that thread printFiscalReceipt runs twice,
 * each run reporting its own status through notifyResult, and disconnect then closes the printer
 * and the socket. Context, adapter, socket, printer, rows and status are shared fields, so connect
 * depends on printReport having set the adapter and the rows first.
 */
package app.printing;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.data.CustomerSession;
import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppLogger;
import app.util.AppUtils;

import com.datecs.fiscalprinter.FiscalPrinterException;
import com.datecs.fiscalprinter.ken.FMP10KEN;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Prints fiscal receipts on a Datecs fiscal printer connected over Bluetooth.
 */
public class FiscalPrinterLink {

    public Context context;
    /**
     * Assigned only after the RFCOMM connect succeeds; disconnect closes it.
     */
    public BluetoothSocket socket;
    public BluetoothAdapter bluetoothAdapter;
    public FMP10KEN printer;
    /**
     * Result code passed to notifyResult: 2 means the check was closed, 1 a printer, I/O or other
     * error, 0 Bluetooth off or a failed link, 4 no adapter, 5 no bonded devices.
     */
    public int status;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when the socket is opened.
     */
    public static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Rows read by printFiscalReceipt; printReport sets them before connect starts the worker
     * thread.
     */
    public ArrayList<Map<String, String>> reportRows;

    public FiscalPrinterLink(Context ctx) {
        this.context = ctx;
    }

    public final void notifyResult(String action) {
        AppUtils.sendPrintResult(context, status, action);
    }

    /**
     * Synchronized so the worker thread and other callers cannot run the two closes at the same
     * time. The socket close has its own catch and log, while an exception from printer.close is
     * caught by the outer handler before the socket step.
     */
    public synchronized void disconnect() {
        try {
            if (printer != null)
                printer.close();
            if (socket != null)
                try {
                    socket.close();
                } catch (IOException e) {
                    AppLogger.logException("disconnect", e, getClass().getSimpleName());
                }

        } catch (Exception exc) {
            AppLogger.logException("disconnect", exc, getClass().getSimpleName());
        }
    }

    public final void runInBackground(final PrinterAction action) {
        try {
            // Run some code in background thread.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait...");
            // Returning true consumes every key, including back, so together with the two cancel
            // settings the dialog stays until the worker thread dismisses it.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            progressDialog.show();
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        // A FiscalPrinterException is only logged and the link stays open; I/O and
                        // any other exception also call disconnect, and the dialog is dismissed in
                        // every case.
                        action.execute();
                    } catch (FiscalPrinterException e) {
                        AppLogger.logException("invokeHelper", e, getClass().getSimpleName());
                    } catch (IOException e) {
                        AppLogger.logException("invokeHelper", e, getClass().getSimpleName());
                        disconnect();
                    } catch (Exception e) {
                        AppLogger.logException("invokeHelper", e, getClass().getSimpleName());
                        disconnect();
                    } finally {
                        progressDialog.dismiss();
                    }
                }
            };

            // Run the new thread
            Thread thread = new Thread(r);
            thread.start();

        } catch (Exception e) {
            AppLogger.logException("invokeHelper", e, FiscalPrinterLink.class.getSimpleName());
        }
    }

    /**
     * Opens the socket and prints on the worker thread; bluetoothAdapter must already be set, as
     * printReport does.
     */
    public void connect(final String printerAddress, final String tag) {
        runInBackground(new PrinterAction() {
            @Override
            public void execute() {
                try {
                    // If Bluetooth is off, nothing prints and status 0 is sent; disconnect still
                    // runs.
                    if (bluetoothAdapter.isEnabled()) {
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(printerAddress);
                        BluetoothSocket bs = device.createRfcommSocketToServiceRecord(serialPortUuid);
                        try {
                            bs.connect();
                        } catch (IOException e) {
                            // The socket is not yet stored in the field, so disconnect would not
                            // close it; it is closed here before the error is rethrown.
                            bs.close();
                            throw e;
                        }
                        socket = bs;
                        InputStream inputStream = bs.getInputStream();
                        OutputStream outputStream = bs.getOutputStream();
                        printer = new FMP10KEN(inputStream, outputStream);
                        // The receipt is printed as two separate fiscal checks. printFiscalReceipt
                        // catches its own errors, so a failed first copy still lets the second
                        // run, and each copy sends a result.
                        for (int i = 0;i<2;i++) {
                            printFiscalReceipt(tag);
                        }
                    } else {
                        status = 0;
                        notifyResult(tag);
                    }
                    disconnect();
                } catch (IllegalArgumentException ex) {
                    disconnect();
                    status = 0;
                    notifyResult(tag);
                    AppLogger.logException("connect", ex, getClass().getSimpleName());
                } catch (Exception ex) {
                    disconnect();
                    status = 0;
                    notifyResult(tag);
                    AppLogger.logException("connect", ex, getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Entry point: the rows are stored, the default adapter is checked (status 4 if absent) and
     * the bonded devices (status 5 if none). Only when both checks pass does connect start
     * printing, and the result then arrives later from the worker thread.
     */
    public void printReport(ArrayList<Map<String, String>> rows, String tag) {
        try {
            this.reportRows = rows;
            String printerAddress = AppConfig.btPrinterAddress;

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                status = 4;
                notifyResult(tag);
                return;
            }

            Set<BluetoothDevice> deviceSet = bluetoothAdapter.getBondedDevices();

            // Bonded devices are only counted; the address used is AppConfig.btPrinterAddress.
            if (deviceSet.size() != 0) {
                connect(printerAddress, tag);
                return;
            } else {
                status = 5;
                notifyResult(tag);
            }

        } catch (Exception e) {
            AppLogger.logException("printReport", e, FiscalPrinterLink.class.getSimpleName());
        }
    }

    /**
     * Builds one fiscal check from reportRows: header lines, one sale line per item row, a
     * deduction of the collected net-off amount, the cash total, then close. The finally block
     * sends the status through notifyResult on every exit.
     */
    public final void printFiscalReceipt(String tag) {
        try {
            printer.checkAndResolve();
            printer.openFiscalCheckWithDefaultValues();

            String receiptNo = "";
            String netOffAmount = "";
            String prefix = "";

            // The last row carrying DocumentNumber or DocumentPrefix wins; for example, prefix INV
            // and number 42 give INV42.
            for (Map<String, String> myRet : reportRows) {
                String docNoTemp = myRet.get("DocumentNumber");
                if (docNoTemp != null) {
                    receiptNo = myRet.get("DocumentNumber");
                }
                String prefixTemp = myRet.get("DocumentPrefix");
                if (prefixTemp != null) {
                    prefix = myRet.get("DocumentPrefix");
                }
            }

            String fullDocNo = prefix + receiptNo;

            printer.customCommand(54, " ");
            printer.customCommand(54, "Receipt Number: " + fullDocNo);
            printer.customCommand(54, "POP: " + CustomerSession.getCustomerName());
            printer.customCommand(54, "Sales Date: " + AppUtils.formatCurrentDate("dd/MM/yyyy"));
            printer.customCommand(54, "Customer Signature: ");
            printer.customCommand(54, "DSR Signature     : ");
            printer.customCommand(54, "Delivery Receipt: " + SalesmanRepository.getSalesmanId() + "-" + SalesmanRepository.getLocalizedSalesmanName());
            printer.customCommand(92, "2");

            for (Map<String, String> myRet : reportRows) {
                String itemName = myRet.get("ItemDescription");
                // Names longer than 22 characters are cut to their first 22; a null name stays
                // null and is concatenated as the text null.
                if (itemName != null && itemName.length() > 22) {
                    itemName = itemName.substring(0, 22);
                }
                // Free goods print with the fixed A0 marker in place of a price. Any failure on
                // this line is logged and skipped, so the rest of the check continues.
                if (myRet.get("IsFreeGood") != null && myRet.get("IsFreeGood").equals("1")) {
                    try {
                        printer.customCommand(49, itemName + "\n"
                                + myRet.get("DisplayItemQuantity") + "\tA0*"
                                + myRet.get("ItemQuantity"));
                    } catch (Exception e) {
                        AppLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
                    }
                } else if (myRet.get("PromotionType") != null && myRet.get("PromotionType").equals(String.valueOf(1))) {
                    String rate = myRet.get("ItemPrice");
                    // When LocationConfig.getFlag527() returns 4, the printed rate includes tax:
                    // price 100 with TaxPercentage 16 becomes 100 + 100×16/100 = 116.0; otherwise
                    // the raw ItemPrice string is used.
                    if (LocationConfig.getFlag527() == 4) {
                        Double rateWithTax = AppUtils.parseDoubleSafe(myRet.get("ItemPrice")) + (AppUtils.parseDoubleSafe(myRet.get("ItemPrice")) * AppUtils.parseDoubleSafe(myRet.get("TaxPercentage"))) / 100.00;
                        rateWithTax = AppUtils.roundValue(rateWithTax, 2);
                        rate = String.valueOf(rateWithTax);
                    }
                    // PromotionType 1 appends an amount deduction after ';-': ItemTotalPromotion
                    // times ItemQuantity, passed through roundValue to 2 places, e.g. 2.5 × 3 =
                    // 7.5.
                    Double amount = AppUtils.parseDoubleSafe(myRet.get("ItemTotalPromotion")) * AppUtils.parseDoubleSafe(myRet.get("ItemQuantity"));
                    amount = AppUtils.roundValue(amount, 2);

                    printer.customCommand(49, itemName
                            + "\n" + myRet.get("DisplayItemQuantity")
                            + "\tB"
                            + rate + "*" + myRet.get("ItemQuantity")
                            + ";-" + amount);
                } else if (myRet.get("PromotionType") != null && myRet.get("PromotionType").equals(String.valueOf(2))) {
                    String rate = myRet.get("ItemPrice");
                    if (LocationConfig.getFlag527() == 4) {
                        Double rateWithTax = AppUtils.parseDoubleSafe(myRet.get("ItemPrice")) + (AppUtils.parseDoubleSafe(myRet.get("ItemPrice")) * AppUtils.parseDoubleSafe(myRet.get("TaxPercentage"))) / 100.00;
                        rateWithTax = AppUtils.roundValue(rateWithTax, 2);
                        rate = String.valueOf(rateWithTax);
                    }

                    // PromotionType 2 appends a percentage after ',-': PromotionPercent passed
                    // through roundValue to 2 places, so 10 prints as 10.0.
                    Double dValue = AppUtils.parseDoubleSafe(myRet.get("PromotionPercent"));
                    dValue = AppUtils.roundValue(dValue, 2);
                    String pro = String.valueOf(dValue);

                    printer.customCommand(49, itemName
                            + "\n" + myRet.get("DisplayItemQuantity")
                            + "\tB"
                            + rate + "*" + myRet.get("ItemQuantity")
                            + ",-" + pro);

                } else {
                    // A plain row carrying NetOffAmountWithTax is not printed as an item; its
                    // value is kept for the final deduction, the last such row winning. Free-good
                    // and promotion rows are not checked for it.
                    if (myRet.get("NetOffAmountWithTax") != null) {
                        netOffAmount = myRet.get("NetOffAmountWithTax");
                        continue;
                    }
                    String rate = myRet.get("ItemPrice");
                    if (LocationConfig.getFlag527() == 4) {
                        Double rateWithTax = AppUtils.parseDoubleSafe(myRet.get("ItemPrice")) + (AppUtils.parseDoubleSafe(myRet.get("ItemPrice")) * AppUtils.parseDoubleSafe(myRet.get("TaxPercentage"))) / 100.00;
                        rateWithTax = AppUtils.roundValue(rateWithTax, 2);
                        rate = String.valueOf(rateWithTax);
                    }
                    printer.customCommand(49,
                            itemName + "\n" +
                                    myRet.get("DisplayItemQuantity") + "\tB"
                                    + rate +
                                    "*" +
                                    myRet.get("ItemQuantity"));
                }
            }

            // The net-off amount is sent as a negative adjustment after roundValue to 2 places,
            // e.g. 12.5 goes out as -12.5.
            Double dnetOff = AppUtils.parseDoubleSafe(netOffAmount);
            String netOffText = String.valueOf(AppUtils.roundValue(dnetOff, 2));
            printer.command51Variant0Version2("-" + netOffText);
            printer.totalInCash();
            printer.closeFiscalCheck();
            status = 2;
        } catch (FiscalPrinterException e) {
            status = 1;
            AppLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } catch (SocketException e) {
            status = 0;
        } catch (UnknownHostException e) {
            status = 0;
        } catch (IllegalArgumentException ex) {
            status = 1;
            AppLogger.logException("printFiscalReceipt", ex, getClass().getSimpleName());
        } catch (IOException e) {
            status = 1;
            AppLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } catch (Exception ex) {
            status = 1;
            AppLogger.logException("printFiscalReceipt", ex, getClass().getSimpleName());
        } finally {
            // Because this runs on every exit, each of the two copies printed by connect sends
            // exactly one result, even on failure.
            notifyResult(tag);
        }
    }

    /**
     * Work handed to runInBackground; any exception it throws is logged there on the worker
     * thread.
     */
    public interface PrinterAction {
        void execute() throws Exception;
    }
}
