/*
 * Prints a fiscal check on a Bluetooth fiscal printer through FMP10TZA. printReport records the
 * rows and default adapter and, when Bluetooth exists and a device is paired, connect opens an
 * RFCOMM socket on a background thread behind a modal progress dialog. printFiscalReceipt writes a
 * header with the customer address wrapped over several lines, one sale line per row with
 * itemPrefix and a tax letter, and a closing discount, then reports the status field through
 * AppUtils.sendPrintResult. Once the background task runs, disconnect closes the printer and
 * socket.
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
import app.data.OrderMode;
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

public class ZwdBluetoothPrinter {

    /**
     * Standard Bluetooth Serial Port Profile UUID used to create the RFCOMM socket in connect.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public Context context;
    public BluetoothSocket socket;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Created in connect from the socket's streams and used by printFiscalReceipt; disconnect
     * closes it before the socket.
     */
    public FMP10TZA printer;
    /**
     * Set by printReport and read on the worker thread by printFiscalReceipt, so it must be
     * assigned before connect starts.
     */
    public ArrayList<Map<String, String>> reports;
    /**
     * Code sent by showMessage: 2 on success, 1 on printing errors, 0 on connection failures or a
     * disabled adapter, 4 without an adapter, 5 without paired devices. The worker thread writes
     * it.
     */
    public int status;
    /**
     * Inserted, with its leading spaces, between the quantity text and the tab on promotion and
     * plain sale lines; free-good lines do not use it.
     */
    public String itemPrefix = "   ZWD";

    /**
     * Create bluetooth printer helper.
     */
    public ZwdBluetoothPrinter(Context context) {
        this.context = context;
    }

    /**
     * Disconnect printer and close active connections.
     */
    public synchronized void disconnect()
    {
        // Closes the printer before the socket and logs, rather than rethrows, any failure, so
        // error paths may call it freely.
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

            // The dialog is not cancellable and its key listener swallows every key, so it remains
            // until the worker's finally dismisses it; it must be created on a thread that can
            // show UI, such as the main thread.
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
                    // Other exceptions also force disconnect, while a FiscalPrinterException is
                    // only logged; the dialog is dismissed either way.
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
            // Hit if the dialog or thread setup fails, in which case the task does not run and no
            // result is reported.
            FileLogger.logException("invokeHelper", e, ZwdBluetoothPrinter.class.getSimpleName());
        }
    }

    public final void showMessage(String actionName) {
        // Reports the current status, so every caller assigns status first.
        AppUtils.sendPrintResult(this.context, status, actionName);
    }

    /**
     * Connect to the printer over Bluetooth and print the receipt.
     */
    public void connect(final String address, final String actionName) {
        // The task does all connecting and printing, so connect returns immediately. It relies on
        // printReport having set bluetoothAdapter; a null adapter throws into the catch below,
        // giving status 0.
        runInBackground(new Task2() {
            @Override
            public void execute()  {
                try {
                    if (bluetoothAdapter.isEnabled()) {
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                        BluetoothSocket btSocket = device.createRfcommSocketToServiceRecord(sppUuid);
                        try {
                            btSocket.connect();
                        } catch (IOException ce) {
                            // Closes the unconnected socket before rethrowing; if close itself
                            // throws, that IOException replaces the original and still reaches the
                            // outer catch.
                            btSocket.close();
                            throw ce;
                        }
                        // Assigned only after connect succeeds, so disconnect later closes this
                        // socket.
                        socket = btSocket;
                        InputStream is = socket.getInputStream();
                        OutputStream os = socket.getOutputStream();
                        printer = new FMP10TZA(is, os);
                        // printFiscalReceipt handles its own errors and sends its own result, so
                        // the catch below covers connecting and stream setup.
                        printFiscalReceipt(actionName);
                    } else {
                        status = 0;
                        showMessage(actionName);
                    }

                    // Closes the connection whether the receipt was printed or the adapter was
                    // off.
                    disconnect();
                } catch (Exception e) {
                    // Any connection-stage failure, including a rejected address, ends with status
                    // 0.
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
            // Stored for the worker thread, which reads the rows in printFiscalReceipt.
            reports = nreports;

            // The address comes from configuration; the paired set is only checked for size, not
            // for this device.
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
                    // No showMessage here since the task reports the outcome; only status 4 or 5
                    // reach the call below.
                    connect(address, actionName);

                    return;
                }
            }

            showMessage(actionName);

        } catch (Exception ex) {
            // Only logged; no result is sent from this path.
            FileLogger.logException("printReport", ex, ZwdBluetoothPrinter.class.getSimpleName());
        }
    }

    /**
     * Execute print fiscal receipt action and in case of error stop execution.
     */
    public final void printFiscalReceipt(String actionName)
    {
        try {
            // Uses the printer object set by connect. checkAndResolve precedes openFiscalCheck and
            // totalInCash precedes closeFiscalCheck; status 2 is set only if all of them return.
            final FMP10TZA p = printer;
            p.checkAndResolve();

            p.openFiscalCheck();

            String invNo = "";
            String time = "";

            // Keeps the last non-null DocumentNumber across all rows; with none the invoice line
            // is left blank.
            for (Map<String, String> row: reports) {
                if (row.get("DocumentNumber") != null)
                    invNo = row.get("DocumentNumber");
                if (row.get("DocumentPrefix") != null)
                    time = row.get("DocumentPrefix");
            }

            // Joins three address parts with single spaces; a null part would appear as the text
            // "null".
            String add = CustomerSession.getAddress1() + " " + CustomerSession.getAddress2() + " " + CustomerSession.getAddress3();

            //Print invoice header
            p.customCommand(92, "3");
            p.customCommand(54, "Invoice No: " + invNo);
            p.customCommand(54, "Outlet    : " + CustomerSession.getCustomerName());
            p.customCommand(54, "BP NO.    : ");
            p.customCommand(54, "TAX NO.   : " + OrderMode.getTinNumber());
            if (add.length() > 0) {
                // Wraps the address at width 20 and splits on CRLF; the first piece carries the
                // label and each further piece is indented 12 spaces, the width of "Address   : ",
                // so it lines up under the value.
                String text = AppUtils.wrapText(add, 20);
                String[] array = text.split("\r\n");
                for(int i= 0 ; i < array.length ;i++) {
                    if(i == 0) {
                        p.customCommand(54, "Address   : " + array[i]);
                    }
                    else {
                        p.customCommand(54, "            " + array[i]);
                    }
                }
            }
            else {
                p.customCommand(54, "Address   : ");
            }
            p.customCommand(54, "Sales Date: " + AppUtils.formatCurrentDate("dd/MM/yyyy"));
            p.customCommand(54, "PJP       : " + RouteSettings.getRouteName());
            p.customCommand(54, "DSR       : " + SalesmanRepository.getLocalizedSalesmanName());
            p.customCommand(54, "Section   : " + AppConstants.section);
            p.customCommand(54, "Customer Signature: ");
            p.customCommand(54, "DSR Signature     : ");

            p.customCommand(92, "3");

            // Keeps the last NetOffAmount seen; such rows print no sale line and only set the
            // discount sent after the loop.
            Double netOfAmount = 0.0;
            for (Map<String, String> row: reports) {

                String desc = row.get("ItemDescription");
                String prefix = row.get("DisplayItemQuantity");

                // Write "B" instead of "A" if TaxPer is 0.
                String taxcd = "";
                if (AppUtils.parseDoubleSafe(row.get("TaxPercentage")) == 0.0)
                    taxcd = "B";
                else
                    taxcd = "A";

                // Cuts descriptions to 22 characters, e.g. 30 characters become the first 22; null
                // stays null.
                if (desc != null)
                    desc = desc.length() > 22 ? desc.substring(0, 22) : desc;

                // Free-good lines pass "A" regardless of taxcd. The value is price times quantity,
                // negated: price 12.5 and quantity "4" give "-50.0". A missing or non-numeric
                // ItemPrice throws in Double.valueOf before the row is sent.
                if (row.get("IsFreeGood") != null && row.get("IsFreeGood").equals("1")) {
                    String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(Double.valueOf(row.get("ItemPrice")))), 2));
                    Double free = AppUtils.roundValue((Double.parseDouble(itemPrice) * Double.parseDouble(row.get("ItemQuantity"))),2);

                    p.cmd49v0b2(desc, "", "A", itemPrice, row.get("ItemQuantity"), "", "-" + String.valueOf(free));
                }
                else if (row.get("PromotionType") != null && row.get("PromotionType").equals(String.valueOf(1)))
                {
                    String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(Double.valueOf(row.get("ItemPrice")))), 2));
                    // Deduction is per-unit promotion times quantity: 1.5 and 3 give "4.5",
                    // appended after ";-".
                    String promtAmount = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(row.get("ItemTotalPromotion")) * AppUtils.parseDoubleSafe(row.get("ItemQuantity")),2));

                    p.customCommand(49, desc + "\n" + prefix + itemPrefix +"\t" + taxcd + itemPrice + "*" + row.get("ItemQuantity") + ";-" + promtAmount);
                }
                else  if (row.get("PromotionType") != null && row.get("PromotionType").equals(String.valueOf(2)))
                {
                    String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(Double.valueOf(row.get("ItemPrice")))), 2));
                    // Sends the rounded percentage after ",-", e.g. PromotionPercent 10 becomes
                    // ",-10.0".
                    String promtPercentage = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(row.get("PromotionPercent")),2));

                    p.customCommand(49, desc + "\n" + prefix + itemPrefix +"\t" + taxcd + itemPrice + "*" + row.get("ItemQuantity") + ",-" + promtPercentage);
                }
                else {
                    if (row.get("NetOffAmount") != null)
                    {
                        netOfAmount = AppUtils.parseDoubleSafe(row.get("NetOffAmount"));
                    }
                    else {
                        String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(Double.valueOf(row.get("ItemPrice")))), 2));
                        p.customCommand(49, desc + "\n" + prefix + itemPrefix + "\t" + taxcd + itemPrice + "*" + row.get("ItemQuantity"));
                    }
                }
            }

            // Applied once per receipt as a negative value, e.g. NetOffAmount "25" gives "-25.0";
            // without such a row the amount is zero and the command is still sent.
            String itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(String.valueOf(netOfAmount)), 2));
            p.cmd51v0b2("1", "-" + itemPrice);

            p.totalInCash();
            p.closeFiscalCheck();

            status = 2;

        } catch (FiscalPrinterException fe) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", fe, getClass().getSimpleName());
        } catch (SocketException se) {
            // SocketException and UnknownHostException extend IOException, so these catches must
            // precede the IOException catch for status to be 0.
            status = 0;
        } catch (UnknownHostException ue) {
            status = 0;
        } catch (IllegalArgumentException iae) {
            // A NumberFormatException from price parsing lands here.
            status = 1;
            FileLogger.logException("printFiscalReceipt", iae, getClass().getSimpleName());
        } catch (IOException ie) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", ie, getClass().getSimpleName());
        } catch (Exception e) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } finally {
            // Sent from finally, so the outcome is always reported.
            showMessage(actionName);
        }
    }

    /**
     * Work passed to runInBackground; execute throws no checked exceptions, so implementations
     * catch their own.
     */
    public interface Task2 {
        void execute();
    }

}
