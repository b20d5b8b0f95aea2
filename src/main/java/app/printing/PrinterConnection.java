/*
 * Prints tagged text on a Datecs printer over a Bluetooth RFCOMM socket and reports a status
 * through AppUtils.sendPrintResult. printReport reports 4 or 5 when there is no adapter or no
 * bonded device. Otherwise connect runs on a worker thread behind a progress dialog. The worker
 * opens the socket with the Serial Port Profile UUID, wraps its streams in a ProtocolAdapter on
 * channel 1 and builds a Printer. It then calls printReceipt before closing the socket. Status 2
 * means printed, 1 a print failure and 0 a connection failure.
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

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class PrinterConnection {

    public Context context;

    public BluetoothAdapter             bluetoothAdapter;
    public BluetoothSocket              socket;
    public static final UUID            SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public ProtocolAdapter              protocolAdapter;
    public ProtocolAdapter.Channel      channel;
    public Printer                      printer;
    /**
     * Set just before each reportStatus call by printReport, printReceipt or the error handlers in
     * connect.
     */
    public int                          status;

    public PrinterConnection(Context context){
        this.context = context;
    }

    public interface Task2 {
        void run2();
    }

    /**
     * Close errors are logged, not thrown; the field keeps the closed socket, so a second call
     * just closes it again.
     */
    public synchronized void disconnect() {
        try {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException err) {
                    FileLogger.logException("disconnect" , err, getClass().getSimpleName());
                }
            }
        } catch (Exception err) {
            FileLogger.logException("disconnect", err, getClass().getSimpleName());
        }
    }

    /**
     * The user cannot dismiss the dialog: it is not cancelable, and the key listener consumes
     * every key, including back. The worker's finally dismisses it on every outcome. It must be
     * created where dialogs can be shown, normally the UI thread.
     */
    public final void runWithProgress(final Task2 task) {
        try {
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setMessage("Please wait...");
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            progress.show();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        task.run2();
                    } catch (Exception exc) {
                        FileLogger.logException("invokeHelper", exc, getClass().getSimpleName());
                        disconnect();
                    } finally {
                        progress.dismiss();
                    }
                }
            });
            t.start();
        } catch (Exception err) {
            FileLogger.logException("invokeHelper", err, PrinterConnection.class.getSimpleName());
        }
    }

    public final void reportStatus(final String result){
        AppUtils.sendPrintResult(context,
                status, result);
    }

    public void printReport(String x, String result){
        try {
            String mac;
            mac = AppConfig.btPrinterAddress;
            // The text to print travels as asset, and printReceipt passes it to printTaggedText.
            String asset = x, macAddress = mac;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                status=4; //bluetooth not supported
                reportStatus(result);
                return;
            } else {
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices.size() == 0) {
                    status=5; //no paired devices
                    reportStatus(result);
                    return;
                }
            }

            // Returns once the worker starts, and the status arrives later; exceptions before this
            // point are only logged.
            connect(macAddress, result, asset);

        } catch (Exception e){FileLogger.logException("printReport", e, PrinterConnection.class.getSimpleName());
        }
    }

    public static UUID getUuid() {
        return SPP_UUID;
    }
    public static Printer setPrinter(PrinterConnection printerConnection, Printer printer) {
        printerConnection.printer = printer;
        return printer;
    }
    public static ProtocolAdapter.Channel setChannel(PrinterConnection printerConnection, ProtocolAdapter.Channel channel) {
        printerConnection.channel = channel;
        return channel;
    }

    public static ProtocolAdapter setProtocolAdapter(PrinterConnection printerConnection, ProtocolAdapter protocolAdapter) {
        printerConnection.protocolAdapter = protocolAdapter;
        return protocolAdapter;
    }

    public static ProtocolAdapter getProtocolAdapter(PrinterConnection printerConnection) {
        return printerConnection.protocolAdapter;
    }

    public static int setStatus(PrinterConnection printerConnection, int status) {
        printerConnection.status = status;
        return status;
    }

    public static BluetoothSocket setSocket(PrinterConnection printerConnection, BluetoothSocket socket) {
        printerConnection.socket = socket;
        return socket;
    }

    public static BluetoothAdapter getBluetoothAdapter(PrinterConnection printerConnection) {
        return printerConnection.bluetoothAdapter;
    }

    public static void printReceiptFor(PrinterConnection printerConnection, String result, String asset) {
        printerConnection.printReceipt(result, asset);
    }

    public static void reportStatusFor(PrinterConnection printerConnection, String result) {
        printerConnection.reportStatus(result);
    }

    public static ProtocolAdapter.Channel getChannel2(PrinterConnection printerConnection) {
        return printerConnection.channel;
    }

    public void connect(final String macAddress, final String result, final String asset) {
        runWithProgress(new Task2() {
            @Override
            public void run2() {
                try {
                    // With Bluetooth switched off this block is skipped, and only disconnect runs,
                    // so no status is reported.
                    if (getBluetoothAdapter(PrinterConnection.this).isEnabled()) {
                        // getRemoteDevice throws IllegalArgumentException for an address not in
                        // colon-separated form; that exception and socket.connect failures end
                        // with status 0.
                        BluetoothDevice device = getBluetoothAdapter(PrinterConnection.this).getRemoteDevice(macAddress);
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(getUuid());
                        socket.connect();

                        // Stored before the protocol layers are built, so disconnect can close it
                        // even if a later step fails.
                        setSocket(PrinterConnection.this, socket);

                        InputStream in = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();

                        setProtocolAdapter(PrinterConnection.this, new ProtocolAdapter(in, out));
                        setChannel(PrinterConnection.this, getProtocolAdapter(PrinterConnection.this).getChannel(1));
                        setPrinter(PrinterConnection.this, new Printer(getChannel2(PrinterConnection.this).getInputStream(), getChannel2(PrinterConnection.this).getOutputStream()));
                        // printReceipt catches its own errors and always reports, so no second
                        // status comes from the catches below.
                        printReceiptFor(PrinterConnection.this, result, asset);

                    }
                    disconnect();
                } catch(IllegalArgumentException e) {
                    setStatus(PrinterConnection.this, 0);
                    reportStatusFor(PrinterConnection.this, result);
                    FileLogger.logException("connect" , e, getClass().getSimpleName());
                } catch(Exception e) {
                    setStatus(PrinterConnection.this, 0);
                    reportStatusFor(PrinterConnection.this, result);
                    FileLogger.logException("connect" , e, getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * Status 2 is set only after reset, printing, feed and flush all complete, and the finally
     * reports success or failure.
     */
    public final void printReceipt(String result, String asset) {
        try {
            printer.reset();
            printer.printTaggedText(asset);
            printer.feedPaper(110);
            printer.flush();
            status=2;
        } catch (Exception err) {
            status=1;//failed to print
            FileLogger.logException("printReportELIM", err, getClass().getSimpleName());
        } finally {
            reportStatus(result);
        }
    }

}
