/*
 * Prints caller-supplied ZPL text, and optionally a bundled image, on a Bluetooth Zebra printer
 * from a background thread, then reports the outcome through AppUtils.sendPrintResult. For licence
 * notes matching printerModelX or printerModelY, it switches the printer to ZPL, prints the label,
 * switches to line-print mode and then uses CPCL for the image. For any other note it sends only
 * the ZPL label. The worker thread writes the public status field, and the finally block sends it
 * on every path, including early returns.
 */
package app.printing;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import app.data.LocationConfig;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.internal.ZebraPrinterZpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyPrinter {

    public Context context;
    public int status;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Becomes the ^LL label length of every label sent.
     */
    public int labelLength = 0;
    /**
     * Sent first on the X/Y path; the setvar line selects ZPL as the device language, and the
     * ^XA..^XZ block sets the media handling.
     */
    public String zplResetCommand = "! U1 setvar \"device.languages\" \"zpl\" \r\n~SD14\r\n" +
            "^XA^MMT,N^MNN,0^XZ";
    /**
     * Sent after the label to put the printer into line-print mode before the CPCL image commands.
     */
    public String lineInitCommand = "! U1 setvar \"device.languages\" \"line_print\" \r\n";

    public CopyPrinter(Context context, int labelLength) {
        this.context = context;
        this.labelLength = labelLength;
    }

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * text is inserted unchanged between the header and ^XZ, so it must already consist of ZPL
     * field commands. The method returns at once, and a null imageName on the X/Y path throws
     * after the label is sent, giving status 1.
     */
    public void printText(String text, final String orderNumber, final String imageName) {

        final Thread thread = new Thread(new Runnable() {
            public void run() {
                ZebraPrinter printer;
                ZebraPrinterConnection printerConnection = null;
                try {
                    // Status 4 is reported when there is no adapter and 5 when nothing is bonded;
                    // the finally block still sends it.
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if(bluetoothAdapter == null) {
                        status = 4;
                        return;
                    } else if (bluetoothAdapter.getBondedDevices().size() == 0){
                        status = 5;
                        return;
                    }
                    // For Bluetooth Printers
                    String theBtMacAddress = AppConfig.btPrinterAddress;
                    printerConnection = new BluetoothPrinterConnection(theBtMacAddress);

                    Looper.prepare();
                    printerConnection.open();
                    String zplString = "^XA^LL" + labelLength +
                            "^LH10,10^CWT,TT0003M_.TTF^CFT21,21^CI28" +
                            text + "^XZ";

                    // Check for version
                    if(LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelX) ||
                            LocationConfig.getLicenseNote().equalsIgnoreCase(AppConstants.printerModelY)) {
                        // Order matters here: the language switch must precede the label, and the
                        // line-print switch must follow it before a CPCL printer object is created
                        // on the same connection.
                        printer = ZebraPrinterFactory.getInstance(printerConnection);
                        printer.getToolsUtil().sendCommand(zplResetCommand);
                        printer.getToolsUtil().sendCommand(zplString);
                        printer.getToolsUtil().sendCommand(lineInitCommand);
                        printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL,printerConnection);
                        // The asset is copied into imageDirectory because printImage takes a file
                        // path. The nested finally blocks close the output stream and then the
                        // input stream, even if the copy fails.
                        if(!imageName.trim().equals("")) {
                            InputStream in = context.getAssets().open(imageName);
                            try {
                                File file = new File(AppConstants.imageDirectory + "/" + imageName);
                                if (file.exists()){
                                    file.delete();
                                }
                                OutputStream out = new FileOutputStream(file);
                                try {
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while((len=in.read(buf))>0){
                                        out.write(buf,0,len);
                                    }
                                } finally {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }
                            printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL,printerConnection);
                            // These CPCL settings are sent just before the image, which is printed
                            // at x 150 and y 0 with a size of 561 by 150.
                            printer.getToolsUtil().sendCommand("! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n");
                            printer.getToolsUtil().sendCommand("! U1 setvar \"media.feed_length\" \"1\"");
                            printer.getGraphicsUtil().printImage(AppConstants.imageDirectory + "/" + imageName,
                                    150,0,561,150, false);
                        }

                    } else {
                        printer = new ZebraPrinterZpl(printerConnection);
                        printer.getToolsUtil().sendCommand(zplString);
                    }
                    // Status 2 is set only after every command has been sent. Nulling the
                    // connection after closing it stops the finally block from closing it again.
                    status = 2;
                    Thread.sleep(1000);
                    printerConnection.close();
                    printerConnection = null;
                    Looper.myLooper().quit();
                } catch (ZebraPrinterConnectionException e) {
                    status = 0;
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    status = 0;
                    e.printStackTrace();
                } catch (Exception e) {
                    status = 1;
                    e.printStackTrace();
                } finally {
                    if (printerConnection != null) {
                        try {
                            printerConnection.close();
                        } catch (ZebraPrinterConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                    AppUtils.sendPrintResult(context, status, orderNumber);
                }
            }
        });
        thread.start();
    }
}
