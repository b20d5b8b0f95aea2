/*
 * Prints a sales receipt on a Bluetooth fiscal printer and reports the outcome as an integer
 * status through AppUtils.sendPrintResult. printReport stores the rows and checks the default
 * adapter. When paired devices exist, connect runs on a worker thread behind a progress dialog
 * that cannot be dismissed: it opens an RFCOMM socket to the configured MAC, wraps its streams in
 * an FMP10KEN and calls printFiscalReceipt. That method prints header lines, one sale line per row
 * chosen by promotion type, then a discount, the cash total and the close. All state lives in
 * public fields shared by the caller thread and the worker, so printReport must run first.
 */
package app.printing;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import app.data.LocationConfig;
import app.data.SalesmanRepository;
import app.data.CustomerData;

import com.datecs.fiscalprinter.FiscalPrinterException;
import com.datecs.fiscalprinter.ken.FMP10KEN;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the state of a single print job; the adapter, socket, printer and status are set during
 * the job and read by later steps, and only disconnect is synchronized.
 */
public class ReceiptPrinter { public  Context context;
   /**
    * Set by printReport and read by printFiscalReceipt; each map is one row, and header values
    * such as DocumentNumber may come from any row.
    */
   public  ArrayList<Map<String, String>> reportRows;
   /**
    * The well-known Serial Port Profile UUID, used to open the RFCOMM channel to the printer.
    */
   public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothSocket socket;
    public FMP10KEN printer;

    /**
     * Values set here: 0 for a connection or Bluetooth failure, 1 for a printing error, 2 when the
     * check closed, 4 for no adapter, 5 for no paired devices.
     */
    public int status;

    public ReceiptPrinter(Context context) {
        this.context = context;
    }

    /**
     * Closes the printer and then the socket, logging failures instead of throwing. The fields are
     * not cleared, so a second call closes the same objects again.
     */
    public synchronized void disconnect() {
        try {
            if (printer != null) {
                printer.close();
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    FileLogger.logException("disconnect", ex, getClass().getSimpleName());
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("disconnect", ex, getClass().getSimpleName());
        }
    }

    /**
     * The dialog is built and shown on the calling thread, so this must be called from a thread
     * that can show UI. The task runs on a new thread, and the dialog is dismissed in the finally
     * block whatever the outcome.
     */
    public final void runInBackground(final BackgroundTask task) {
        try {
            ProgressDialog progress = new ProgressDialog(context);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage("Please wait...");
            // Returning true consumes every key, including Back, so the dialog stays up until the
            // task finishes.
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            progress.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.execute();
                    } catch (FiscalPrinterException ex) {
                        // A FiscalPrinterException is only logged, while the IO and general
                        // branches below also drop the connection.
                        FileLogger.logException("invokeHelper", ex, getClass().getSimpleName());
                    } catch (IOException ex) {
                        FileLogger.logException("invokeHelper", ex, getClass().getSimpleName());
                        disconnect();
                    } catch (Exception ex) {
                        FileLogger.logException("invokeHelper", ex, getClass().getSimpleName());
                        disconnect();
                    } finally {
                        progress.dismiss();
                    }
                }
            }).start();
        } catch (Exception ex) {
            FileLogger.logException("invokeHelper", ex, ReceiptPrinter.class.getSimpleName());
        }
    }

    public final void showStatus(String displayText) {
        AppUtils.sendPrintResult(context, status, displayText);
    }

    /**
     * Runs on the worker thread through runInBackground; every path ends in disconnect(), and each
     * failure path reports status 0.
     */
    public void connect(String mac, final String displayText) {
        runInBackground(new BackgroundTask() {
            public void execute() {
                try {
                    // When the adapter is off, nothing is printed and status 0 is sent before
                    // disconnect().
                    if (bluetoothAdapter.isEnabled()) {
                        // getRemoteDevice throws IllegalArgumentException for a malformed MAC,
                        // which the first catch below handles.
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                        try {
                            socket.connect();
                        } catch (IOException ex) {
                            // The socket has not yet been stored in the field, so disconnect()
                            // could not close it; it is closed here before the error is rethrown.
                            socket.close();
                            throw ex;
                        }

                        // Stored only after a successful connect, so disconnect() closes only a
                        // connected socket.
                        ReceiptPrinter.this.socket = socket;

                        // Get I/O streams for communicating with the printer
                        InputStream in = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();

                        // Create new object for communicating with the fiscal printer
                        printer = new FMP10KEN(in, out);

                        // printFiscalReceipt sets and reports its own status, so this path sends
                        // no extra report before disconnecting.
                        printFiscalReceipt(displayText);
                    } else {
                        status = 0;
                        showStatus(displayText);
                    }
                    disconnect();
                } catch (IllegalArgumentException ex) {
                    disconnect();
                    status = 0;
                    showStatus(displayText);
                    FileLogger.logException("connect", ex, getClass().getSimpleName());
                } catch (Exception ex) {
                    disconnect();
                    status = 0;
                    showStatus(displayText);
                    FileLogger.logException("connect", ex, getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Entry point. The two early failures report their status on this thread, while the connect
     * path reports later from the worker thread.
     */
    public void printReport(ArrayList<Map<String, String>> reportRows, final String displayText) { try {
        this.reportRows = reportRows;
        String mac = AppConfig.btPrinterAddress;

        // Null means the device has no Bluetooth hardware.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            status = 4;
        } else if (bluetoothAdapter.getBondedDevices().size() == 0) {
            status = 5;
        } else {
            connect(mac, displayText);
            // Returning here skips the showStatus below, because connect reports asynchronously.
            return;
        }

        showStatus(displayText);
    } catch (Exception ex) {
        FileLogger.logException("printReport", ex, ReceiptPrinter.class.getSimpleName());
        status = 0;
        showStatus(displayText);
    }
    }

    /**
     * Expects printer and reportRows to be set by connect and printReport. Whatever happens, the
     * finally block reports the resulting status.
     */
    public final void printFiscalReceipt(String displayText) {
        try {
            printer.checkAndResolve();
            printer.openFiscalCheckWithDefaultValues();
            String docNumber = "";
            String docPrefix = "";
            // The last row with a non-null value wins for each key. For example, prefix "INV" and
            // number "104" give "Receipt Number: INV104"; if neither key is present, the number
            // part is empty.
            for (Map<String, String> item : reportRows) {
                if (item.get("DocumentNumber") != null) {
                    docNumber = item.get("DocumentNumber");
                }
                if (item.get("DocumentPrefix") != null) {
                    docPrefix = item.get("DocumentPrefix");
                }
            }
            printer.customCommand(54, " ");
            printer.customCommand(54, "Receipt Number: " + docPrefix + docNumber);
            printer.customCommand(54, "POP: " + CustomerData.getCustomerName());

            printer.customCommand(54, "Sales Date: " + AppUtils.formatCurrentDate("dd/MM/yyyy"));
            printer.customCommand(54, "Delivery Receipt: " + SalesmanRepository.getSalesmanId() + "-" + SalesmanRepository.getLocalizedSalesmanName());
            printer.customCommand(0x5C, "2");
            String totalNetPrice = "";
            for (Map<String, String> item : reportRows) {
                String itemDescription = item.get("ItemDescription");

                // Descriptions are cut to 22 characters. A null description stays null and is
                // concatenated as the text "null".
                if (itemDescription != null && itemDescription.length() > 22) {
                    itemDescription = itemDescription.substring(0, 22);
                }

                // A free-good row is printed with its own fixed price part and then skips the
                // promotion and discount logic below.
                if (item.get("IsFreeGood") != null) {
                    if (item.get("IsFreeGood").equals("1") == true) {
                        // A failed free-good line is logged and the receipt goes on
                        try {
                            printer.customCommand(0x31, itemDescription
                                    + "\n"
                                    + item.get("DisplayItemQuantity")
                                    + "\t"
                                    + "A0*"
                                    + item.get("ItemQuantity"));
                        } catch (Exception ex) {
                            FileLogger.logException("printFiscalReceipt", ex, getClass().getSimpleName());
                        }
                        continue;
                    }
                }


                // PromotionType 1 is an amount discount. itemTotal is ItemTotalPromotion times
                // ItemQuantity rounded to 2 places, e.g. 2.5 × 4 gives "10.0", so the line ends
                // ";-10.0".
                if (item.get("PromotionType") != null
                        && item.get("PromotionType").equals(String.valueOf(1))) {
                    String itemPrice = item.get("ItemPrice");
                    // With flag 527 at 4, tax is added to the price: price 100 with TaxPercentage
                    // 16 becomes 100 + 1600/100 = 116.0.
                    if (LocationConfig.getFlag527() == 4) {
                        itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(item.get("ItemPrice")) + (AppUtils.parseDoubleSafe(item.get("ItemPrice")) * AppUtils.parseDoubleSafe(item.get("TaxPercentage"))) / 100, 2));
                    }
                    String itemTotal = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(item.get("ItemTotalPromotion")) * AppUtils.parseDoubleSafe(item.get("ItemQuantity")), 2));
                    printer.customCommand(0x31, itemDescription
                            + "\n"
                            + item.get("DisplayItemQuantity")
                            + "\t"
                            + "B" + itemPrice
                            + "*" + item.get("ItemQuantity")
                            + ";" + "-" + itemTotal);

                } else if (item.get("PromotionType") != null
                        && item.get("PromotionType").equals(String.valueOf(2))) {
                    String itemPrice = item.get("ItemPrice");
                    if (LocationConfig.getFlag527() == 4) {
                        itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(item.get("ItemPrice")) + (AppUtils.parseDoubleSafe(item.get("ItemPrice")) * AppUtils.parseDoubleSafe(item.get("TaxPercentage"))) / 100, 2));
                    }
                    double discPercent = AppUtils.parseDoubleSafe(item.get("PromotionPercent"));
                    String promoPercent = String.valueOf(AppUtils.roundValue(discPercent, 2));


                    printer.customCommand(0x31, itemDescription
                            + "\n"
                            + item.get("DisplayItemQuantity")
                            + "\t"
                            + "B" + itemPrice
                            + "*" + item.get("ItemQuantity")
                            + "," + "-" + promoPercent);
                } else {
                    // A row carrying NetOffAmountWithTax is not printed as a sale; its value
                    // becomes the receipt-level discount, and the last such row wins.
                    if (item.get("NetOffAmountWithTax") != null) {
                        totalNetPrice = item.get("NetOffAmountWithTax");
                    } else {
                        String itemPrice = item.get("ItemPrice");
                        if (LocationConfig.getFlag527() == 4) {
                            itemPrice = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(item.get("ItemPrice")) + (AppUtils.parseDoubleSafe(item.get("ItemPrice")) * AppUtils.parseDoubleSafe(item.get("TaxPercentage"))) / 100, 2));
                        }
                        printer.customCommand(0x31, itemDescription
                                + "\n"
                                + item.get("DisplayItemQuantity")
                                + "\t"
                                + "B" + itemPrice
                                + "*" + item.get("ItemQuantity"));
                    }
                }

            }
            // The discount is rounded to 2 places by roundValue and then sent negated, e.g.
            // "35.46" becomes "-35.46".
            String fixedDiscounts = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(totalNetPrice), 2));

            printer.command51Variant0Version2("-" + fixedDiscounts);
            printer.totalInCash();
            printer.closeFiscalCheck();
            // Status 2 is set only when the check has closed. Every catch below sets 0 or 1.
            status = 2;
        } catch (FiscalPrinterException ex) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", ex, getClass().getSimpleName());
        } catch (SocketException | UnknownHostException ex) {
            status = 0;
        } catch (IllegalArgumentException ex) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", ex, getClass().getSimpleName());
        } catch (IOException ex) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", ex, getClass().getSimpleName());
        } catch (Exception ex) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", ex, getClass().getSimpleName());
        } finally {
            // Runs after every branch, so the caller always receives exactly one status report
            // from this method.
            showStatus(displayText);
        }
    }

    /**
     * Work handed to runInBackground. It may throw any exception, and the worker thread catches
     * and logs it.
     */
    public interface BackgroundTask {
        void execute() throws Exception;
    }
}
