/*
 * Prints a delivery receipt as a fiscal check on a Bluetooth fiscal printer driven through
 * FMP10TZA. printReport stores the report rows and the default adapter, and checks that the device
 * has Bluetooth and at least one paired device. connect then opens an RFCOMM socket on a
 * background thread behind a modal progress dialog and hands the socket's streams to a new printer
 * object. printFiscalReceipt writes header lines, one sale line per row and a closing discount,
 * then reports the numeric status field with the action name through AppUtils.sendPrintResult.
 * Once the background task runs, disconnect closes the printer and socket whether printing
 * succeeded or not.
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
import app.data.RouteSettings;
import app.data.SalesmanRepository;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.datecs.fiscalprinter.FiscalPrinterException;
import com.datecs.fiscalprinter.tza.FMP10TZA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter3 {

    /**
     * Standard Bluetooth Serial Port Profile UUID; connect creates its RFCOMM socket against this
     * service record.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public Context context;
    public BluetoothSocket socket;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Built in connect over the socket's streams and used by printFiscalReceipt; disconnect closes
     * it before the socket.
     */
    public FMP10TZA printer;
    /**
     * Rows from the last printReport call, read later by printFiscalReceipt on the worker thread,
     * so they must be set before connect runs.
     */
    public ArrayList<Map<String, String>> reports;
    /**
     * Result code passed to showMessage: 2 after a closed fiscal check, 1 on printing errors, 0 on
     * connection failures or a disabled adapter, 4 with no adapter and 5 with no paired devices.
     * It is written from the background thread.
     */
    public int status;

    /**
     * Create bluetooth printer helper.
     */
    public BluetoothPrinter3(Context context) {
        this.context = context;
    }

    /**
     * Disconnect printer and close active connections.
     */
    public synchronized void disconnect()
    {
        // Closes the printer wrapper first and the socket after it; a failure closing either is
        // logged, not rethrown, so error paths can call this without another try block.
        try {
            if (printer != null)
                printer.close();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    FileLogger.logException("disconnect", e, getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
            FileLogger.logException("disconnect", e, getClass().getSimpleName());
        }
    }

    /**
     * Execute printer operation in background thread. Method handle all exception and close
     * connections in case of errors.
     */
    public final void runInBackground(final Task2 task) {
        try {

            // The dialog cannot be cancelled and its key listener consumes every key, Back
            // included, so it stays up until the worker's finally dismisses it. Creating and
            // showing it here means this method must be called on a thread that can show a dialog,
            // such as the UI thread.
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(
                    "Please wait...");
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return true;
                }
            });

            dialog.show();

            Thread t = new Thread(new Runnable() {
                public void run() {
                    // A FiscalPrinterException is only logged, while any other exception also
                    // triggers disconnect; in every case the dialog is dismissed.
                    try {
                        task.execute();
                    } catch (FiscalPrinterException e) {
                        FileLogger.logException("invokeHelper", e, getClass().getSimpleName());
                    } catch (Exception e) {
                        FileLogger.logException("invokeHelper", e, getClass().getSimpleName());
                        disconnect();
                    } finally {
                        dialog.dismiss();
                    }
                }
            });
            t.start();

        } catch (Exception e) {
            // Reached if the dialog or thread could not be created; the task then never runs and
            // no result is sent.
            FileLogger.logException("invokeHelper", e, BluetoothPrinter3.class.getSimpleName());
        }
    }

    public final void showMessage(String actionName) {
        // Sends whatever status holds at the moment, so each path sets status before calling this.
        AppUtils.sendPrintResult(this.context, status, actionName);
    }

    /**
     * Connect to the printer over Bluetooth and print the receipt.
     */
    public void connect(final String address, final String actionName) {
        // Connecting and printing both happen inside the task, so connect returns at once and the
        // outcome arrives later through showMessage. bluetoothAdapter must already be set by
        // printReport; a null adapter throws into the catch below and status 0 is sent.
        runInBackground(new Task2() {
            @Override
            public void execute()  {
                try {
                    // With the adapter switched off, nothing is printed and status 0 is sent.
                    if (bluetoothAdapter.isEnabled()) {
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                        BluetoothSocket btSocket = device.createRfcommSocketToServiceRecord(sppUuid);
                        // A failed connect closes the new socket here, since it is not yet stored
                        // in socket and disconnect would not reach it; the original error is
                        // rethrown to the outer catch.
                        try {
                            btSocket.connect();
                        } catch (IOException ce) {
                            try {
                                btSocket.close();
                            } catch (IOException closeError) {
                                FileLogger.logException("connect", closeError, getClass().getSimpleName());
                            }
                            throw ce;
                        }
                        // Stored only after a successful connect, so the disconnect call below
                        // closes this socket once printing ends.
                        socket = btSocket;
                        InputStream is = socket.getInputStream();
                        OutputStream os = socket.getOutputStream();
                        printer = new FMP10TZA(is, os);
                        // printFiscalReceipt catches its own errors and sends its own result, so
                        // the outer catch here covers connecting and stream setup.
                        printFiscalReceipt(actionName);
                    } else {
                        status = 0;
                        showMessage(actionName);
                    }

                    // Runs after both branches, closing the connection once the receipt is printed
                    // or skipped.
                    disconnect();
                } catch (Exception e) {
                    // Any failure before printing, such as a rejected address or a refused
                    // connection, ends with status 0 and a message.
                    disconnect();
                    status = 0;
                    showMessage(actionName);
                    FileLogger.logException("connect", e, getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Execute print fiscal receipt action on background and in case of error stop execution.
     */
    public void printReport(ArrayList<Map<String, String>> nreports, String actionName) {
        try {
            // Kept in a field because printFiscalReceipt reads the rows later on the worker
            // thread.
            reports = nreports;

            // The printer address comes from configuration; the paired set below is only checked
            // for being non-empty, not for containing this address.
            String address = AppConfig.btPrinterAddress;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                // Device does not support Bluetooth
                status = 4;
            }
            else {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() == 0) {
                    // There are no paired devices
                    status = 5;
                }
                else {
                    // Returns without showMessage because the background task reports its own
                    // result; the no-adapter and no-paired-device cases fall through to the call
                    // below with status 4 or 5.
                    connect(address, actionName);

                    return;
                }
            }

            showMessage(actionName);

        } catch (Exception ex) {
            // Errors here are only logged and no result is sent.
            FileLogger.logException("printReport", ex, BluetoothPrinter3.class.getSimpleName());
        }
    }

    /**
     * Execute print fiscal receipt action and in case of error stop execution.
     */
    public final void printFiscalReceipt(String actionName)
    {
        try {
            // Expects printer to have been created by connect. checkAndResolve runs before
            // openFiscalCheck and totalInCash before closeFiscalCheck; status becomes 2 only if
            // every step returns.
            final FMP10TZA p = printer;
            p.checkAndResolve();

            p.openFiscalCheck();

            String invNo = "";
            String time = "";

            // Scans all rows and keeps the last non-null DocumentNumber, so a number on any row
            // heads the receipt; with none the invoice line stays blank.
            for (Map<String, String> row: reports) {
                if (row.get("DocumentNumber") != null)
                    invNo = row.get("DocumentNumber");
                if (row.get("DocumentPrefix") != null)
                    time = row.get("DocumentPrefix");
            }

            //Print invoice header
            p.customCommand(54, LocationConfig.getLocationName());
            p.customCommand(54, " ");
            p.customCommand(54, "Delivery Receipt: ");
            p.customCommand(92, "3");

            p.customCommand(54, "TPIN      : " + AppUtils.nullToEmpty(LocationConfig.getTradeId()));
            p.customCommand(54, "Invoice No: " + invNo);
            p.customCommand(54, "Outlet    : " + CustomerSession.getCustomerName());
            p.customCommand(54, "Address   : " + CustomerSession.getAddress1());
            p.customCommand(54, "Date      : " + AppUtils.formatCurrentDate("dd/MM/yyyy"));
            p.customCommand(54, "PJP       : " + RouteSettings.getRouteName());
            p.customCommand(54, "DSR       : " + SalesmanRepository.getLocalizedSalesmanName());
            p.customCommand(54, "Section   : " + AppConstants.section);
            p.customCommand(54, "Customer Signature: ");
            p.customCommand(54, "DSR Signature     : ");

            p.customCommand(92, "3");

            // Holds the last NetOffAmount found; rows carrying one print no sale line and only
            // feed the discount sent after the loop.
            Double netOfAmount = 0.0;
            for (Map<String, String> row: reports) {
                String itemCode = row.get("ItemCode");
                String desc = row.get("ItemDescription");
                String prefix = row.get("DisplayItemQuantity");

                // Descriptions are cut to 22 characters, so a 30-character name keeps its first
                // 22; a null description stays null and appears as the text "null" in the
                // concatenated lines.
                if (desc != null)
                    desc = desc.length() > 22 ? desc.substring(0, 22) : desc;

                // Free goods print the whole line value as a negative amount: price 12.5 and
                // quantity "4" give free 50.0 and the argument "-50.0". ItemPrice passes through
                // Double.valueOf first, so a missing or non-numeric price throws before this row
                // is sent.
                if (row.get("IsFreeGood") != null && row.get("IsFreeGood").equals("1")) {
                    String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(Double.valueOf(row.get("ItemPrice")))), 2));
                    Double free = AppUtils.roundValue((Double.parseDouble(itemPrice) * Double.parseDouble(row.get("ItemQuantity"))),2);

                    p.cmd49v0b2(desc, "", "A", itemPrice, row.get("ItemQuantity"), "", "-" + String.valueOf(free));
                }
                else if (row.get("PromotionType") != null && row.get("PromotionType").equals(String.valueOf(1)))
                {
                    String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(Double.valueOf(row.get("ItemPrice")))), 2));
                    // Per-unit promotion times quantity gives the deduction: ItemTotalPromotion
                    // 1.5 and quantity 3 give "4.5", sent after ";-" following price and quantity.
                    String promtAmount = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(row.get("ItemTotalPromotion")) * AppUtils.parseDoubleSafe(row.get("ItemQuantity")),2));

                    p.customCommand(49, desc + "\n" + prefix + "\tA" + itemPrice + "*" + row.get("ItemQuantity") + ";-" + promtAmount);
                }
                else  if (row.get("PromotionType") != null && row.get("PromotionType").equals(String.valueOf(2)))
                {
                    String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(Double.valueOf(row.get("ItemPrice")))), 2));
                    // Type 2 sends the rounded PromotionPercent after ",-" instead of an amount,
                    // so 10 becomes ",-10.0".
                    String promtPercentage = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(row.get("PromotionPercent")),2));

                    p.customCommand(49, desc + "\n" + prefix + "\tA" + itemPrice + "*" + row.get("ItemQuantity") + ",-" + promtPercentage);
                }
                else {
                    if (row.get("NetOffAmount") != null)
                    {
                        netOfAmount = AppUtils.parseDoubleSafe(row.get("NetOffAmount"));
                    }
                    else {
                        String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(Double.valueOf(row.get("ItemPrice")))), 2));
                        p.customCommand(49, desc + "\n" + prefix + "\tA" + itemPrice + "*" + row.get("ItemQuantity"));
                    }
                }
            }

            // The discount is sent once per receipt as a negative value, e.g. NetOffAmount "25"
            // yields "-25.0"; with no such row it is zero and the command still runs.
            String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(netOfAmount)), 2));
            p.cmd51v0b2("1", "-" + itemPrice);

            p.totalInCash();
            p.closeFiscalCheck();

            status = 2;

        } catch (FiscalPrinterException fe) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", fe, getClass().getSimpleName());
        } catch (SocketException se) {
            status = 0;
        } catch (UnknownHostException ue) {
            status = 0;
        } catch (IllegalArgumentException iae) {
            // A NumberFormatException from price parsing is an IllegalArgumentException and lands
            // here. It is logged and reported as a failure.
            status = 1;
            FileLogger.logException("printFiscalReceipt", iae, getClass().getSimpleName());
        } catch (IOException ie) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", ie, getClass().getSimpleName());
        } catch (Exception e) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } finally {
            // Sent from finally, so every call reports a result whatever the outcome.
            showMessage(actionName);
        }
    }

    /**
     * Unit of work for runInBackground; execute declares no checked exceptions, so implementations
     * handle their own.
     */
    public interface Task2 {
        void execute();
    }
}
