/*
 * Stand-in for the BI300 Bluetooth barcode scanner SDK (com.mypidion.BI300SDK), which no registry
 * serves. There is no scanner here, so no barcode data (message 2) ever arrives. The link is
 * reported to the handler the way the app's handlers read it: message 1 with arg1 as the state
 * (2 connecting, 3 connected, 0 stopped) and message 4 with the device name under "device_name".
 */
package com.mypidion.BI300SDK;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BI300Service {

    private final Context context;
    private final Handler handler;
    private BluetoothDevice device;

    public BI300Service(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private void sendState(int state) {
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Connects to the scanner. */
    public void a(BluetoothDevice device) {
        this.device = device;
        sendState(2);
        Message name = handler.obtainMessage(4);
        Bundle data = new Bundle();
        data.putString("device_name", device.getName());
        name.setData(data);
        name.sendToTarget();
        sendState(3);
    }

    /** Sends a reply to the scanner (the app acknowledges each scan with "OK"). */
    public void a(String reply) {
    }

    /** Stops the link. */
    public void c() {
        device = null;
        sendState(0);
    }
}
