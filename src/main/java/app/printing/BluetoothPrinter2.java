/*
 * Prints a text label, and optionally a bundled image, on a Bluetooth Zebra printer from a
 * background thread, then reports the outcome through AppUtils.sendPrintResult. printLabel splits
 * the label at CRLF and hex-escapes each line's UTF-8 bytes with toHexStrings. It places the lines
 * as ZPL fields one under another and wraps them in a header whose label length grows with the
 * line count. The worker thread writes the public status field, and its finally block sends that
 * status on every path.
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
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.internal.ZebraPrinterZpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class BluetoothPrinter2 {

    public Context context;
    public int status;
    public BluetoothAdapter bluetoothAdapter;
    public String imageName;


    public BluetoothPrinter2(Context context) {
        this.context = context;
    }

    public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Masking with 0xff maps negative bytes to 128..255 before the byte is split into nibbles. For
     * example, byte -61 gives 195, with high nibble 12 and low nibble 3, which yields "C3".
     */
    public static String[] toHexStrings(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        String[] hexStrings = new String[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int j = bytes[i] & 0xff;
            chars[i * 2] = HEX_DIGITS[j >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[j & 0x0f];
            hexStrings[i] = chars[i*2] + "" + chars[i*2 + 1];
        }
        return hexStrings;
    }

    /**
     * Returns at once; the job runs on a new thread, and its result arrives only through
     * sendPrintResult for orderNumber.
     */
    public void printLabel(String imageName, final String label, final String orderNumber) {
        this.imageName = imageName;
        final String jobImageName = imageName;
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                ZebraPrinter printer;
                ZebraPrinterConnection printerConnection = null;
                try {
                    // Status 4 is set when there is no adapter and 5 when there are no bonded
                    // devices; returning still runs the finally block, which reports that status.
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if(bluetoothAdapter == null) {
                        status = 4;
                        return;
                    } else {
                        if (bluetoothAdapter.getBondedDevices().size() == 0){
                            status = 5;
                            return;
                        }
                    }
                    String theBtMacAddress = AppConfig.btPrinterAddress;

                    printerConnection = new BluetoothPrinterConnection(theBtMacAddress);
                    // A Looper is prepared for this worker thread and is quit only after a
                    // completed run.
                    Looper.prepare();

                    printerConnection.open();

                    String[] lines = label.split("\r\n");

                    int startLeft = 20;
                    int startTop = 20;

                    String zplString = "";

                    // ^FH makes the printer read an underscore plus two hex digits as one byte, so
                    // "é" is sent as "_C3_A9" and survives intact. Lines start at y 20 and step by
                    // 21, so three lines sit at 20, 41 and 62 and leave startTop at 83.
                    for(int i=0; i < lines.length; i++){
                        String[] hexStrings = toHexStrings(lines[i].getBytes(StandardCharsets.UTF_8));
                        String strString = "";
                        for(int k = 0; k < hexStrings.length; k++){
                            strString = strString + "_" + hexStrings[k];
                        }
                        //conver the content to hexcode
                        zplString = zplString + "^FO" + startLeft + "," + startTop + "^FH^FD" + strString + "^FS";
                        startTop = startTop + 21;
                    }

                    // The 50 added below the last line gives the ^LL label length, which is 133
                    // for three lines.
                    startTop = startTop+50;
                    String fontName = "E:TT0003M_.TTF";

                    // A non-empty locale tag replaces the default font in the ^CW font assignment.
                    if(!LocationConfig.getLocaleTag().equals("")) {
                        fontName = LocationConfig.getLocaleTag();
                    }

                    String headerString = "^XA^LL" + startTop + "^LH10,10^CWT," +
                            fontName + "^CFT21,21";

                    if(LocationConfig.getLicenseNote().equalsIgnoreCase(
                            AppConstants.printerModelZ)) {
                        headerString += "^PA0,1,1,1^FS";
                    }

                    // ^CI28 sits before the fields so the escaped bytes are read as UTF-8.
                    zplString = headerString + "^CI28" + zplString + "^XZ";
                    printer = new ZebraPrinterZpl(printerConnection);

                    String statusCommand = "^XA^LL205^LH10,10^CWT,"
                            + fontName + "^CFT21,21 CI28^^XZ";

                    printer.getToolsUtil().sendCommand(zplString);
                    printer.getToolsUtil().sendCommand(statusCommand);

                    // A blank image name skips this step. Otherwise the asset is copied to a file
                    // under imageDirectory, replacing any earlier one, because printImage takes a
                    // path, and both streams are closed even if the copy fails. A null name throws
                    // here and ends in status 1.
                    if(!jobImageName.trim().equals("")) {
                        printer = ZebraPrinterFactory.getInstance(printerConnection);
                        InputStream in = context.getAssets().open(jobImageName);
                        File file = new File(AppConstants.imageDirectory + "/" + jobImageName);
                        if (file.exists()) file.delete();
                        OutputStream out = null;
                        try {
                            out = new FileOutputStream(file);

                            byte[] buf = new byte[1024];
                            int len;
                            while((len=in.read(buf))>0){
                                out.write(buf,0,len);
                            }
                        } finally {
                            if (out != null) out.close();
                            in.close();
                        }
                        printer.getGraphicsUtil().printImage(AppConstants.imageDirectory +
                                        "/" + jobImageName,
                                150, 0, 200, 203, false);
                        printer.getToolsUtil().sendCommand("^xa^aa^fd ^fs^xz");
                    }
                    // Status 2 is set only after every command has been sent.
                    status = 2;
                    Thread.sleep(1000);
                    printerConnection.close();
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
                    // Closes only a connection that is still open, so a completed run is not
                    // closed twice; the result is then sent on every path.
                    if (printerConnection != null && printerConnection.isConnected()) {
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
