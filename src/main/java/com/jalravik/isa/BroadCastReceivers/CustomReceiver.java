/*
 * Takes beacon sightings from a broadcast, passes strong enough ones on as a "MyLoactionData"
 * broadcast, then publishes or buffers each sighting. When ConnectionDetector reports internet,
 * the pending server list plus this reading go to ISAApplication.pub as one "beacondata" array.
 * Otherwise the reading is merged into two lists that SessionManager saves. The beacon list holds
 * current sightings with start and end times. An entry for a different beacon moves to the server
 * list, which the next connected publish sends.
 */
package com.jalravik.isa.BroadCastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.amitn.triggerlib.CustoMIbeacon;
import com.android.volley.RequestQueue;
import com.jalravik.isa.Application.ISAApplication;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomReceiver extends BroadcastReceiver {
    CustoMIbeacon beacon;
    SessionManager sessionManager;
    Context context;
    ConnectionDetector connectionDetector;
    /**
     * Application instance whose MQTT client sends the data; it is fetched again on every
     * onReceive.
     */
    private ISAApplication isaApplication;
    private RequestQueue requestQueue;
    private Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called when the IBeacon data is received.
        this.context = context;
        Log.d("121212121122121212", "myLocationData");
        // The cast requires the manifest's application class to be ISAApplication, or it throws
        // ClassCastException.
        isaApplication = (ISAApplication) context.getApplicationContext();
        sessionManager = new SessionManager(context);
        connectionDetector = new ConnectionDetector(context);
        // The sighting is expected as a Serializable extra under the key "message".
        beacon = (CustoMIbeacon) intent.getSerializableExtra("message");
        Intent localUpdate = new Intent("MyLoactionData");
        // Each major value has its own RSSI threshold from SessionManager: 1 uses getLarge, 2
        // getMedium and 3 getsmall, and the RSSI must be strictly greater. Only one of the three
        // majors can match, so at most one broadcast is sent. Other majors are never rebroadcast
        // but are still published or buffered below.
        if (beacon.getMajor() == 1 && beacon.getRssi() > sessionManager.getLarge()) {
            Log.d("MAJOR", "" + beacon.getMajor());
            localUpdate.putExtra("message", beacon);
            context.sendBroadcast(localUpdate);

        } if (beacon.getMajor() == 2 && beacon.getRssi() > sessionManager.getMedium()) {
            Log.d("MAJOR", "" + beacon.getMajor());
            localUpdate.putExtra("message", beacon);
            context.sendBroadcast(localUpdate);

        } if (beacon.getMajor() == 3 && beacon.getRssi() > sessionManager.getsmall()) {
            Log.d("MAJOR", "" + beacon.getMajor());
            localUpdate.putExtra("message", beacon);
            context.sendBroadcast(localUpdate);

        }

        if (context != null) {
                /*Sending all the beacons to the server if available and putting the
                * server beacon list empty
                 */
            if (connectionDetector != null && connectionDetector.isConnectingToInternet()) {
                publishAllBeacons(beacon);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("major", beacon.getMajor());
                    jsonObject.put("minor", beacon.getMinor());
                    // The two numbers are joined as text, so major 2 with minor 15 gives "215", as
                    // does major 21 with minor 5.
                    jsonObject.put("majorminor", "" + beacon.getMajor() + beacon.getMinor());
                    // The stored value is RSSI plus minor, so an RSSI of -70 with minor 5 is saved
                    // as -65.
                    jsonObject.put("rssi", beacon.getRssi() + beacon.getMinor());
                    jsonObject.put("os", "Android");
                    jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                    // A new sighting has the same start and end time in the device's default time
                    // zone, and a later sighting of the same beacon only moves its end time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currentTimestamp = new Date();
                    String currentTime = sdf.format(currentTimestamp);
                    jsonObject.put("starttime", currentTime);
                    jsonObject.put("endtime", currentTime);
                    ArrayList<JSONObject> beaconData = sessionManager.getBeaconData();
                    ArrayList<JSONObject> serverArrayList = sessionManager.getServerBeacon();
                    // The reading is compared with every stored entry. For example, with stored
                    // [A] and a reading of B, A is appended to the server list and the stored list
                    // becomes [B].
                    if (beaconData.size() != 0) {
                        for (int i = 0; i < beaconData.size(); i++) {
                            JSONObject jsonobj = beaconData.get(i);
                            // A stored entry with the same major and minor gets this reading's
                            // time as its end and is saved in place.
                            if (jsonobj.getInt("major") == jsonObject.getInt("major") && jsonobj.getInt("minor") == jsonObject.getInt("minor")) {
                                jsonobj.put("endtime", currentTime);
                                beaconData.set(i, jsonobj);
                                sessionManager.putBeaconData(beaconData);
                                Log.d("inside beacon data ", "beacon data" + beaconData.size());
                            } else {
                                Log.d("UUUUUUUUUUUUUU ", jsonObject.toString() + "\nbeacon " + jsonobj.toString());
                                Log.d("inside server data ", sessionManager.getServerBeacon().size() + "  server data62512345634364634634\n   " + beaconData.size());
                                // An entry for a different beacon is copied to the server list,
                                // and this reading takes its place in the saved buffer.
                                serverArrayList.add(beaconData.get(i));
                                // The saved list is cleared and then rewritten whole from the
                                // changed copy, so what is saved is exactly beaconData.
                                sessionManager.clearBeaconList();
                                beaconData.set(i, jsonObject);
                                sessionManager.putBeaconData(beaconData);
                                sessionManager.putServerBeacon(serverArrayList);
                            }
                        }
                    } else {
                        // With an empty buffer, the reading becomes its only entry.
                        beaconData.add(jsonObject);
                        sessionManager.putBeaconData(beaconData);
                    }
                    Log.d("serverdate", "serverdata" + sessionManager.getServerBeacon().size());


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends every server-list entry plus the current sighting in one message, with the sighting
     * built the same way as in the offline branch.
     */
    private void publishAllBeacons(final CustoMIbeacon customibeacon) {
        JSONObject jsonObjectMain = new JSONObject();
        try {
            // Buffered entries come first and the current sighting last. With an empty server
            // list, the array holds only the current sighting.
            ArrayList<JSONObject> jsonObjects = sessionManager.getServerBeacon();
            Log.d("jsonobjetc", "jsonsize  " + jsonObjects.size());
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < jsonObjects.size(); i++) {
                jArray.put(jsonObjects.get(i));
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("major", customibeacon.getMajor());
            jsonObject.put("minor", customibeacon.getMinor());
            jsonObject.put("majorminor", "" + customibeacon.getMajor() + customibeacon.getMinor());
            jsonObject.put("rssi", customibeacon.getRssi() + customibeacon.getMinor());
            jsonObject.put("os", "Android");
            jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = sdf.format(new Date());
            jsonObject.put("starttime", currentTime);
            jsonObject.put("endtime", currentTime);
            jArray.put(jsonObject);
            jsonObjectMain.put("beacondata", jArray);
            Log.d("hello", "beacondata " + jsonObjectMain.toString());
            // pub clears the server list only once its client has accepted the message, so a
            // failed send leaves these entries to go out with a later reading.
            isaApplication.pub(jsonObjectMain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
