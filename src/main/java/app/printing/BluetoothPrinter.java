/*
 * Sends a print job to a paired Bluetooth printer on a background thread and reports the outcome
 * as an integer code through AppUtils.sendPrintResult. print stores the text and an optional asset
 * name, then runs connectAndPrint under a lock on this object. connectAndPrint finds the bonded
 * device matching AppConfig.btPrinterAddress and opens a BluetoothConnection that posts messages
 * to handler. It then optionally uploads the asset as a logo, prints it and writes the text.
 * Codes: 2 on success; 4, 5 or 6 when the adapter, any bonded device or the matching device is
 * missing; 0 or 1 on I/O failure; 3 otherwise, including a connect timeout.
 */
package app.printing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.bluetooth.BluetoothConnection;
import app.util.AppConfig;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Set;

public class BluetoothPrinter {

    public Context context;
    public BluetoothConnection connection;
    public String deviceName;
    public boolean connected = false;
    public String content = "";
    public String assetName = "";

    /**
     * Not cleared at the start of a job; every path through connectAndPrint assigns it before the
     * result is sent.
     */
    public int errorCode;
    public Activity activity;

    /**
     * The context must be an Activity: it is cast here, and showToast uses it to reach the UI
     * thread, so any other Context type fails with ClassCastException.
     */
    public BluetoothPrinter(Context context) {
        this.context = context;
        this.connection = null;
        this.activity = (Activity)context;
    }

    public void disconnect() {
        if (connection != null) {
            connection.stop();
        }
    }

    public final void showToast(final String message){
        activity.runOnUiThread (new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(BluetoothPrinter.this), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Receives the connection's state and device-name messages
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler runs on the Looper of the thread that constructs this
            // object. Type 1 stores the device name only when arg1 is 2. Type 4 stores it and
            // shows a toast with it.
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 2:
                            setDeviceName(BluetoothPrinter.this, msg.getData().getString("device_name"));
                            break;
                    }
                    break;
                case 4:
                    // save the connected device's name
                    setDeviceName(BluetoothPrinter.this, msg.getData().getString("device_name"));
                    showMessage(BluetoothPrinter.this, "Connected to " + getDeviceName(BluetoothPrinter.this));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static void showMessage(BluetoothPrinter bluetoothPrinter, String s){
        bluetoothPrinter.showToast(s);
    }

    /**
     * Starts a worker thread that stores content and asset name in the fields it reads, one job
     * at a time, then returns. The result arrives later through AppUtils.sendPrintResult.
     */
    public void print(final String x, final String content, final String result){
        Thread t=new Thread(new Runnable()
        {
            public void run()
            {
                // Setting content and assetName inside the lock keeps a waiting job from
                // overwriting the fields an active job is still reading.
                synchronized (BluetoothPrinter.this) {
                    BluetoothPrinter.this.content = content;
                    BluetoothPrinter.this.assetName = x;
                    connectAndPrint(result);
                }
            }
        });
        t.start();
    }

    public void connectAndPrint(final String result){
        deviceName="";
        // Looper.prepare may be called only once per thread; this holds because print starts a
        // fresh thread for each job.
        Looper.prepare();

        String mac;
        mac = AppConfig.btPrinterAddress;

        InputStream structs = null;
        BluetoothDevice device = null;

        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                errorCode = 4;
                // The return still passes through finally, so codes 4, 5 and 6 all reach
                // sendPrintResult.
                return;
            }

            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

            if (bondedDevices.size() == 0) {
                errorCode = 5;
                return;
            }

            for (BluetoothDevice device1 : bondedDevices) {
                // Bonded addresses are compared with their colons removed, so btPrinterAddress
                // must hold the hex digits without separators; the match is exact and
                // case-sensitive.
                if (device1.getAddress().replace(":","").compareTo(mac) == 0) {
                    device = device1;
                    break;
                }
            }

            if (device == null) {
                errorCode = 6;
                return;
            }

            connection = new BluetoothConnection(context, this.handler);

            connection.start();

            showToast("connecting to " + device.getName() + "("+device.getAddress()+")...");

            connection.connect(device);
            // Polls once a second; after eight checks without state 3 the thrown Throwable lands
            // in the last catch, and the job ends with code 3.
            int timer = 8;
            while (connection.getState() != 3) {
                Thread.sleep(1000);
                timer--;
                if (timer == 0) {
                    throw new Throwable("Unable To connect to " + device.getName() + "!");
                }
            }

            // upload logo
            // check if logo registration is needed
            int rlip = AppConfig.registerLogoInPd24Printer;

            // The upload runs only while the flag is 0 and an asset name was given.
            if (rlip == 0 && !assetName.equals("")){

                structs = context.getAssets().open(assetName);
                //read asset file
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int i;
                while ((i = structs.read()) != -1) {
                    bos.write(i);
                }

                String[] hexStrings = toHexStrings(bos.toByteArray());

                //length of logo in bytes
                int logoLength = hexStrings.length;

                errorCode = 7;

                //printer's command to receive a logo to be saved in local storage
                connection.write(intToByte(27));//1B
                connection.write(intToByte(126));//7E
                connection.write(intToByte(98));//62
                //logo index
                connection.write(intToByte(255));//FF
                //length of logo in bytes
                connection.write(intToByte(logoLength % 256));
                connection.write(intToByte(logoLength / 256));
                //logo data
                for (i = 0; i < hexStrings.length; i++) {
                    int byteBuffer = Integer.parseInt(hexStrings[i], 16);
                    connection.write((byte) byteBuffer);
                }
                connection.write(intToByte(0));
                //end of printers command
                connection.write(intToByte(0));

                // Reached only if every logo write succeeded, so a failed upload leaves the flag
                // at 0 and the next job retries; later jobs skip the upload.
                AppConfig.registerLogoInPd24Printer = 1;
                SharedPreferences.Editor editor = context.getSharedPreferences("AppConfig", 0).edit();
                editor.putInt("REGISTERLOGOINPD24PRINTER", AppConfig.registerLogoInPd24Printer);
                editor.commit();

            }

            //end upload logo

            //extra line feeds to give space for the logo

            byte[] NL2 = "\r\n".getBytes(); // carriage return + new line feed
            connection.write(NL2);
            connection.write(NL2);
            connection.write(NL2);
            //printer's command to print the logo from local storage
            if (!assetName.equals("")) {
                connection.write(intToByte(9));
                connection.write(intToByte(9));
                connection.write(intToByte(27));
                connection.write(intToByte(126));
                connection.write(intToByte(98));
                //logo index
                connection.write(intToByte(0));
                Thread.sleep(10000);
            }

            connected = true;

            byte[] bytes = content.getBytes();
            connection.write(bytes);

            errorCode = 2;

        } catch (SocketException ex) {
            ex.getMessage();
            errorCode = 0;
        } catch (UnknownHostException ex) {
            ex.getMessage();
            errorCode = 0;
        } catch (IOException ioe) {
            ioe.getMessage();
            errorCode = 1;
        } catch (Throwable ttt) {
            ttt.getMessage();
            errorCode = 3;
        } finally {
            // Close errors are ignored, and the inner finally sends the result on every path.
            try {
                if (structs != null){
                    structs.close();
                }

            } catch (IOException ex) {
            } finally {
                AppUtils.sendPrintResult(context, errorCode, result);
            }
        }
    }

    /**
     * Returns the low-order byte, since putInt stores big-endian: 255 gives 0xFF, 300 gives 44.
     */
    public static byte intToByte(int i) {

        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(i);
        byte[] bytes = bb.array();
        return bytes[3];

    }

    /**
     * Masking with 255 keeps negative bytes positive, so -1 gives "FF" and 10 gives "0A"; an empty
     * array gives an empty result.
     */
    public static String[] toHexStrings(byte[] buffer) {
        char[] hexChars = new char[(buffer.length * 2)];
        String[] hexStrings = new String[buffer.length];
        for (int j = 0; j < buffer.length; j++) {
            int v = buffer[j] & 255;
            int i = j * 2;
            hexChars[i] = HEX_DIGITS[v >>> 4];
            hexChars[i + 1] = HEX_DIGITS[v & 15];
            hexStrings[j] = String.valueOf(hexChars[i]) + String.valueOf(hexChars[i + 1]);
        }
        return hexStrings;
    }

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String getDeviceName(BluetoothPrinter bluetoothPrinter) {
        return bluetoothPrinter.deviceName;
    }

    public static String setDeviceName(BluetoothPrinter bluetoothPrinter, String s) {
        bluetoothPrinter.deviceName = s;
        return s;
    }

    public static Context getContext(BluetoothPrinter bluetoothPrinter) {
        return bluetoothPrinter.context;
    }
}
