package com.jalravik.isa.NotificationUtilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalravik.isa.Utilities.SessionManager;

/**
 * Keeps this device's push registration token in the session, where sign-up and sign-in read it.
 */
public class MyFirebaseInstanceIDService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        new SessionManager(this).putGcmID(refreshedToken);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
