/*
 * Stand-in for the BLE beacon scanner library (a device): only the members the app calls.
 */
package com.amitn.triggerlib;

import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BleUtil {

    public static BluetoothManager getManager(Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
