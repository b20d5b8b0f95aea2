/*
 * Prints text on a paired Bluetooth printer from a background thread and reports a numeric result
 * code for a file ID. startConnection stores the text in pendingText and starts a thread that runs
 * runConnection. runConnection finds the bonded device whose address matches
 * AppConfig.btPrinterAddress, opens a BluetoothConnection, polls until its state is 3, then writes
 * the bytes and stops the connection. connectionState is set for the outcome and passed to
 * AppUtils.sendPrintResult in a finally block. messageHandler records deviceName from connection
 * callbacks, and showToast posts messages to the Activity's UI thread.
 */
package app.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import app.bluetooth.BluetoothConnection;
import app.util.AppConfig;
import app.util.AppUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Set;

public class BluetoothPrinterConnector {

    public String deviceName;
    public String pendingText = "";

    // status code reported together with the print result
    public int connectionState;
    public Activity activity;
    public Context context;

    /**
     * The context must be an Activity: it is cast here and showToast posts through its
     * runOnUiThread, so any other Context throws ClassCastException.
     */
    public BluetoothPrinterConnector(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    // The Handler that gets information back from the BluetoothConnection
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only kind 1 with arg1 2 and kind 4 are acted on; both copy the device_name extra
            // into deviceName, and kind 4 also shows a toast.
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 2:
                            deviceName = msg.getData().getString("device_name");
                            break;
                    }
                    break;
                case 4:
                    // save the connected device's name
                    deviceName = msg.getData().getString("device_name");
                    showToast("Connected to " + deviceName);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public final void showToast(final String message) {

        activity.runOnUiThread(new Runnable() {
            public void run() {

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * pendingText is written here and read on the new thread, so the bytes sent are taken from the
     * field when runConnection reaches getBytes, not when this call returns.
     */
    public void startConnection(String text, final String fileID) {
        this.pendingText = text;

        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                runConnection(fileID);
            }
        });

        mainThread.start();

    }

    public void runConnection(String fileID) {
        BluetoothConnection bluetoothConnection = null;
        BluetoothDevice mDevice = null;

        this.deviceName = "";
        // Looper.prepare throws if the thread already has a Looper, so runConnection needs a
        // thread without one, such as the one startConnection creates; because it sits outside the
        // try, that failure also skips sendPrintResult.
        Looper.prepare();

        try {

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {

                connectionState = 4;

            } else {

                // Get a set of currently paired devices
                Set<BluetoothDevice> pairedDevices =
                        mBluetoothAdapter.getBondedDevices();

                // Look for the paired device whose address matches the configured printer
                if (pairedDevices.size() > 0) {

                    Iterator itr = pairedDevices.iterator();

                    while (itr.hasNext()) {
                        BluetoothDevice device = (BluetoothDevice) itr.next();
                        // Bonded addresses contain colons, so they are stripped before the exact
                        // comparison; for example AA:BB:CC:DD:EE:FF matches only a configured
                        // value of AABBCCDDEEFF.
                        if (device.getAddress().replace(":", "").compareTo(AppConfig.btPrinterAddress) == 0) {
                            mDevice = device;
                            break;
                        }
                    }

                    if (mDevice == null) {
                        connectionState = 6;
                    }

                } else {
                    connectionState = 5;
                }

                if (mDevice != null) {

                    bluetoothConnection = new BluetoothConnection(context, messageHandler);

                    bluetoothConnection.start();
                    StringBuilder toastMsg = new StringBuilder();
                    toastMsg.append("connecting to ").append(mDevice.getName()).append("(").append(mDevice.getAddress()).append(")...");
                    showToast(toastMsg.toString());
                    bluetoothConnection.connect(mDevice);
                    // wait up to 8 seconds for the connection
                    int timeout = 8;
                    // If the state is already 3, no sleep happens; otherwise, after eight
                    // one-second sleeps without reaching 3, the Throwable is thrown and caught
                    // below, which sets connectionState to 3.
                    while (bluetoothConnection.getState() != 3) {
                        Thread.sleep(1000);
                        timeout--;
                        if (timeout == 0) {
                            throw new Throwable("Unable To connect to " + mDevice.getName() + "!");
                        }
                    }

                    showToast(toastMsg.toString());

                    byte[] data = this.pendingText.getBytes();

                    connectionState = 7;
                    showToast(toastMsg.toString());
                    bluetoothConnection.write(data);
                    // The return still passes through finally, so after this pause the connection
                    // is stopped and code 2 is sent.
                    Thread.sleep(2000);
                    connectionState = 2;
                    return;

                }
            }

        } catch (SocketException e) {

            connectionState = 0;
            e.getMessage();

        } catch (UnknownHostException e) {

            connectionState = 0;
            e.getMessage();

        } catch (IOException e) {

            connectionState = 1;
            e.getMessage();

        } catch (Throwable e) {
            connectionState = 3;
            e.getMessage();

        } finally {
            // Runs on every path through the try, including the early return, so the outcome is
            // reported with the code last set; paths where no device is used report 4, 5 or 6.
            if (bluetoothConnection != null) {
                bluetoothConnection.stop();
            }
            AppUtils.sendPrintResult(context, connectionState, fileID);
        }

    }

}
