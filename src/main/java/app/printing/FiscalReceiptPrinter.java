/*
 * Prints a delivery receipt on a Bluetooth fiscal printer from a list of row maps and reports the
 * outcome through a numeric status. printReport stores the rows and checks for an adapter and
 * paired devices. connect then opens an RFCOMM socket on a worker thread started by
 * runWithProgress, wraps its streams in FMP10TZA and calls printFiscalReceipt, after which
 * disconnect closes the printer and the socket. The fields items, bluetoothAdapter, socket,
 * printer and status carry state between these steps, so printFiscalReceipt works only after
 * printReport has set items and connect has set printer. Outcomes reach the caller through
 * showStatus, which passes status along with the caller's message.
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

public class FiscalReceiptPrinter {

    /**
     * Unit of work run on the worker thread by runWithProgress, which treats a
     * FiscalPrinterException differently from an IOException.
     */
    public interface PrinterTask {
        void execute() throws IOException, FiscalPrinterException;
    }

    /**
     * Set by printReport and read twice by printFiscalReceipt: once for document numbers, once for
     * receipt lines. Each map is one row keyed by names such as ItemCode, ItemQuantity or
     * NetOffAmount.
     */
    public ArrayList<Map<String, String>> items;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Assigned only after a successful connect, so disconnect never sees a socket whose connect
     * failed.
     */
    public BluetoothSocket socket;
    public FMP10TZA printer;
    public Context context;
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public int status; // 0-connection error, 1-printer error, 2-success, 4-no adapter, 5-no paired device

    public FiscalReceiptPrinter(Context context) {
        this.context = context;
    }

    /**
     * Closes the printer before the socket. A failure closing the socket is logged on its own,
     * while the outer catch covers printer.close. The fields are not cleared, so a later call
     * closes the same objects again.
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
                    FileLogger.logException("disconnect", e, getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
            FileLogger.logException("disconnect", e, getClass().getSimpleName());
        }
    }

    /**
     * Returns as soon as the thread starts, so callers cannot assume the task has finished. A
     * FiscalPrinterException is only logged and the connection is kept. An IOException or any
     * other exception is logged and then disconnects.
     */
    public final void runWithProgress(final PrinterTask task) {
        try {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage("Please wait...");
            // Consume every key so the dialog cannot be dismissed while the task runs
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            progress.show();

            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        task.execute();
                    } catch (com.datecs.fiscalprinter.FiscalPrinterException e) {
                        FileLogger.logException("invokeHelper", e, getClass().getSimpleName());
                    } catch (IOException e) {
                        FileLogger.logException("invokeHelper", e, getClass().getSimpleName());
                        disconnect();
                    } catch (Exception e) {
                        FileLogger.logException("invokeHelper", e, getClass().getSimpleName());
                        disconnect();
                    } finally {
                        // Runs in finally, so the dialog goes away whether the task succeeds or
                        // throws.
                        progress.dismiss();
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            FileLogger.logException("invokeHelper", e, FiscalReceiptPrinter.class.getSimpleName());
        }
    }

    /**
     * status must be set before this call, because it is read here rather than passed in.
     */
    public final void showStatus(String message) {
        AppUtils.sendPrintResult(context, status, message);
    }

    /**
     * name is used as the Bluetooth device address. It requires bluetoothAdapter, which
     * printReport assigns. A disabled adapter reports status 0. A malformed address makes
     * getRemoteDevice throw IllegalArgumentException, which also reports status 0.
     */
    public void connect(final String name, final String message) {
        runWithProgress(new PrinterTask() {
            public void execute() {
                try {
                    if (bluetoothAdapter.isEnabled()) {
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(name);
                        BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                        try {
                            newSocket.connect();
                        } catch (IOException e) {
                            // The socket field is not yet set, so disconnect would not close this
                            // socket; it is closed here before the error is rethrown.
                            newSocket.close();
                            throw e;
                        }
                        socket = newSocket;

                        InputStream inStream = newSocket.getInputStream();
                        OutputStream outStream = newSocket.getOutputStream();
                        printer = new FMP10TZA(inStream, outStream);
                        // printFiscalReceipt sets status and calls showStatus itself, so this path
                        // does not report again.
                        printFiscalReceipt(message);
                    } else {
                        status = 0;
                        showStatus(message);
                    }
                    // Runs after a print or after reporting a disabled adapter, so the connection
                    // is released on both paths.
                    disconnect();

                } catch (IllegalArgumentException e) {
                    status = 0;
                    showStatus(message);
                    FileLogger.logException("connect", e, getClass().getSimpleName());
                    disconnect();
                } catch (Exception e) {
                    status = 0;
                    showStatus(message);
                    FileLogger.logException("connect", e, getClass().getSimpleName());
                    disconnect();
                }
            }
        });
    }

    public void printReport(ArrayList<Map<String, String>> items, String message) {
        try {
            this.items = items;
            String address = AppConfig.btPrinterAddress;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                status = 4;
                showStatus(message);
                return;
            }
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // Any bonded device is enough to proceed; the configured address goes to connect
            // without checking that it is among them.
            if (pairedDevices.size() != 0) {
                connect(address, message);
            } else {
                status = 5;
                showStatus(message);
            }
        } catch (Exception e) {
            // Failures here are only logged; no status is reported.
            FileLogger.logException("printReport", e, FiscalReceiptPrinter.class.getSimpleName());
        }
    }

    public final void printFiscalReceipt(String message) {
        try {
            printer.checkAndResolve();

            String netTotalF = "", invoiceNumber = "", deliveryNo = "";

            // The last non-null value across rows wins. The prefix is printed before the number,
            // so prefix "INV" with number "1024" gives "Invoice No: INV1024".
            for (Map<String, String> fiscalMap : items) {
                if (fiscalMap.get("DocumentNumber") != null) {
                    invoiceNumber = fiscalMap.get("DocumentNumber");
                }
                if (fiscalMap.get("DocumentPrefix") != null) {
                    deliveryNo = fiscalMap.get("DocumentPrefix");
                }
            }

            printer.cmd48v0b0("1", "0000", "1");
            printer.cmd38v0b0();
            printer.cmd54v0b0("Delivery Receipt ");
            printer.cmd92v0b0("3");
            printer.cmd54v0b0("Invoice No: " + deliveryNo + invoiceNumber);
            printer.cmd54v0b0("Outlet    : " + CustomerData.getCustomerName());
            printer.cmd54v0b0("Address   : " + CustomerData.getAddress1());
            printer.cmd54v0b0("Date      : " + AppUtils.formatCurrentDate("dd/MM/yyyy"));
            printer.cmd54v0b0("PJP       : " + RouteSettings.getRouteName());
            printer.cmd54v0b0("DSR Name  : " + SalesmanRepository.getLocalizedSalesmanName());
            printer.cmd54v0b0("Section   : " + AppConstants.section);
            printer.cmd54v0b0("Customer Sign: ________________");
            printer.cmd54v0b0("DSR Sign     : ________________");
            printer.cmd92v0b0("3");

            for (Map<String, String> fiscalMap : items) {
                String description = fiscalMap.get("ItemDescription");
                double taxPer = AppUtils.parseDoubleSafe(fiscalMap.get("TaxPercentage"));
                // A zero tax percentage selects group "B"; any other value selects "A". Free goods
                // ignore this and always use "A".
                String tax = (taxPer == 0) ? "B" : "A";
                // Descriptions longer than 22 characters are cut to 22; a null description passes
                // through unchanged.
                if (description != null && description.length() > 22) {
                    description = description.substring(0, 22);
                }
                if (fiscalMap.get("IsFreeGood") != null && fiscalMap.get("IsFreeGood").equals("1")) {
                    String amount;
                    // When getFlag527 returns 4, tax is added to the unit price: ItemPrice 10 with
                    // TaxPercentage 5 gives 10 + 10*5/100 = 10.5. Otherwise ItemPrice is only
                    // rounded.
                    if (LocationConfig.getFlag527() == 4) {
                        amount = String.valueOf(AppUtils.roundValue(
                                AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")) + (AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")) * AppUtils.parseDoubleSafe(fiscalMap.get("TaxPercentage")) / 100), 2));
                    } else {
                        amount = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")), 2));
                    }
                    // Double.parseDouble throws on a missing or non-numeric ItemQuantity; the
                    // catch-all below then sets status 1. With amount 10.5 and quantity 3, the
                    // charge is 31.5, sent as "-31.5", so the whole line is taken off.
                    double chargeAmount = AppUtils.roundValue(Double.parseDouble(amount) * Double.parseDouble(fiscalMap.get("ItemQuantity")), 2);
                    printer.cmd49v0b2(fiscalMap.get("ItemCode"), description, "A", amount, fiscalMap.get("ItemQuantity"), "", "-" + chargeAmount);
                } else if (fiscalMap.get("PromotionType") != null && fiscalMap.get("PromotionType").equals(String.valueOf(1))) {
                    String amount;
                    if (LocationConfig.getFlag527() == 4) {
                        amount = String.valueOf(AppUtils.roundValue(
                                AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")) + (AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")) * AppUtils.parseDoubleSafe(fiscalMap.get("TaxPercentage")) / 100), 2));
                    } else {
                        amount = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")), 2));
                    }
                    String chargeAmount = String.valueOf(AppUtils.roundValue(
                            AppUtils.parseDoubleSafe(fiscalMap.get("ItemTotalPromotion")) * AppUtils.parseDoubleSafe(fiscalMap.get("ItemQuantity")), 2));
                    printer.cmd49v0b1(fiscalMap.get("ItemCode"), description, tax, amount, fiscalMap.get("ItemQuantity"), " ", "-" + chargeAmount);
                } else if (fiscalMap.get("PromotionType") != null && fiscalMap.get("PromotionType").equals(String.valueOf(2))) {
                    String amount = String.valueOf(LocationConfig.getFlag527() == 4
                            ? AppUtils.roundValue(AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")) + (AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")) * AppUtils.parseDoubleSafe(fiscalMap.get("TaxPercentage")) / 100), 2)
                            : AppUtils.roundValue(AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")), 2));
                    String chargePercent = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(fiscalMap.get("PromotionPercent")), 2));
                    printer.cmd49v0b1(fiscalMap.get("ItemCode"), description, tax, amount, fiscalMap.get("ItemQuantity"), " ", "-" + chargePercent);
                } else if (fiscalMap.get("NetOffAmount") != null) {
                    netTotalF = LocationConfig.getFlag527() == 4
                            ? fiscalMap.get("NetOffAmountWithTax") : fiscalMap.get("NetOffAmount");
                } else {
                    // Regular rows use the same unit price rule as the branches above.
                    String amount = String.valueOf(LocationConfig.getFlag527() == 4
                            ? AppUtils.roundValue(AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")) + (AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")) * AppUtils.parseDoubleSafe(fiscalMap.get("TaxPercentage")) / 100), 2)
                            : AppUtils.roundValue(AppUtils.parseDoubleSafe(fiscalMap.get("ItemPrice")), 2));

                    double discount = AppUtils.parseDoubleSafe(fiscalMap.get("ItemTotalPromotion"));
                    double chargeAmount = 0;
                    if (fiscalMap.get("ItemTotalPromotion") != null && discount != 0.0d) {
                        // ItemTotalPromotion is per unit, so it is multiplied by the quantity:
                        // 0.5 x 4 gives -2.0. A missing or zero promotion gives -0.0.
                        chargeAmount = discount * AppUtils.parseDoubleSafe(fiscalMap.get("ItemQuantity"));
                    }
                    String charges = String.valueOf(AppUtils.roundValue(chargeAmount, 2));

                    printer.cmd49v0b1(fiscalMap.get("ItemCode"), description, tax, amount, fiscalMap.get("ItemQuantity"), " ", "-" + charges);
                }
            }

            // The net-off figure is rounded and sent negated, so 5 becomes "-5.0". It is sent
            // before the cash total and before the receipt is closed.
            String netTotal = String.valueOf(AppUtils.roundValue(AppUtils.parseDoubleSafe(netTotalF), 2));

            printer.cmd51v0b2("11", "-" + netTotal);
            printer.totalInCash();
            printer.closeFiscalCheck();
            // Reached only after closeFiscalCheck returns, so status 2 means the whole sequence
            // finished.
            status = 2;
        } catch (com.datecs.fiscalprinter.FiscalPrinterException e) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } catch (SocketException | UnknownHostException e) {
            status = 0;
        } catch (IllegalArgumentException e) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } catch (IOException e) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } catch (Exception e) {
            status = 1;
            FileLogger.logException("printFiscalReceipt", e, getClass().getSimpleName());
        } finally {
            // Reports status on every outcome, which is why connect does not call showStatus after
            // printing.
            showStatus(message);
        }
    }
}
