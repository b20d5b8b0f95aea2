/*
 * Stand-in for the Rongta printer SDK (com.rt.printerlibrary), which no registry serves: the
 * classic-Bluetooth settings of a printer link (the device to connect to).
 */
package com.rt.printerlibrary.bean;

import android.bluetooth.BluetoothDevice;

public class BluetoothEdrConfigBean {
    public BluetoothDevice bluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
