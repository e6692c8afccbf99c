/*
 * Stand-in for the BLE beacon scanner library (a device): the scanning service. There is no radio
 * here; sightings reach the app as the "MyBroadCast" broadcast that the start's beacon line sends.
 */
package com.amitn.triggerlib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class SensorServiceBeacon extends Service {

    public SensorServiceBeacon() {
    }

    public SensorServiceBeacon(Context context) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
