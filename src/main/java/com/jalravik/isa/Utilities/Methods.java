package com.jalravik.isa.Utilities;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Helpers shared by the screens.
 */
public class Methods {

    /**
     * True when a service of the given class is among the running services of this device.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
