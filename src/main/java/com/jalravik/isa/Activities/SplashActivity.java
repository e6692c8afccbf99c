/*
 * Starts crash reporting, asks for any storage and location permissions not yet granted, and at
 * the same time posts to a base-URL endpoint. A successful reply saves the API base URL and, when
 * host and port are given, an MQTT broker address in SessionManager. The login screen opens after
 * a fixed delay once every permission is already granted, or once onRequestPermissionsResult
 * decides to move on. A "logout" error reply instead switches Bluetooth off, stops the beacon
 * service, wipes saved preferences and restarts LoginActivity in a fresh task.
 */
package com.jalravik.isa.Activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.amitn.triggerlib.BleUtil;
import com.amitn.triggerlib.SensorServiceBeacon;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private final int LOCATION = 5;
    /**
     * Delay in milliseconds that openLoginAfterDelay waits before leaving the splash screen.
     */
    private static int SPLASH_TIME_OUT = 2000;
    SessionManager sessionManager;
    ConnectionDetector cd;
    private SensorServiceBeacon mSensorService;

    private static final int REQUEST_ENABLE_BT = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * call_permissions checks each of these and requests only the ones still missing.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The request code call_permissions passes, so onRequestPermissionsResult reaches its
     * MULTIPLE_PERMISSIONS branch rather than the branch for code 1.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Crash reporting is set up before the permission request and the network call below.
        Fabric.with(this, new Crashlytics());
        sessionManager = new SessionManager(SplashActivity.this);
        // The permission request and getBaseUrl are independent: the network request is queued at
        // once and does not wait for the user to answer the permission dialog.
        call_permissions();
        getBaseUrl();
        cd = new ConnectionDetector(SplashActivity.this);
    }

    /**
     * Each call posts its own delayed Runnable to a Handler on the main thread, so two calls
     * schedule two launches; finish() removes the splash from the back stack so Back does not
     * return to it.
     */
    public void openLoginAfterDelay() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * For example, if both storage permissions are already granted, only the two location
     * permissions go into the request; if nothing is missing, no dialog is shown and the delayed
     * login starts directly.
     */
    private void call_permissions() {
        List<String> remainingPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                remainingPermission.add(permission);
            }
        }

        if (!remainingPermission.isEmpty()) {
            // toArray fills the correctly sized array it is given and returns it.
            String[] arr = new String[remainingPermission.size()];
            arr = remainingPermission.toArray(arr);
            // The answer arrives asynchronously in onRequestPermissionsResult with this request
            // code.
            ActivityCompat.requestPermissions(this, arr, MULTIPLE_PERMISSIONS);
        } else {
            openLoginAfterDelay();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Grant of the first result opens the login screen; a refusal only shows an
            // information dialog whose dismiss listener does nothing, so no login launch is
            // scheduled from this branch.
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("coarse location permission granted");
                    openLoginAfterDelay();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    builder.show();
                }
                return;
            }
            case MULTIPLE_PERMISSIONS: {
                // Keep asking while the system still shows the request for the first requested
                // permission; once it is refused for good ("don't ask again"), go on without it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLoginAfterDelay();
                } else if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    call_permissions();
                } else {
                    openLoginAfterDelay();
                }
            }
        }
    }

    /**
     * Posts an empty JSON object; Volley delivers onResponse or onErrorResponse on the main
     * thread, which is why both can touch SessionManager and show toasts directly.
     */
    public void getBaseUrl() {
        Log.d("TTTTTT","yyyyyy");
        JSONObject jsonObject = new JSONObject();
        StringBuilder url = new StringBuilder();
        // A setting, so that a run can point it at a server on this machine.
        url.append(System.getProperty("isa.baseUrlEndpoint", "https://events.example/Restapi/v2_1_3/Api/getBaseUrl"));
        // The body is an empty JSON object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url.toString(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {
                    // A reply without a non-null "success" is expected to carry error.message,
                    // which is toasted; if "error" is missing too, getJSONObject throws and the
                    // catch below only prints it.
                    if(response.has("success") && !response.isNull("success")){

                        Log.d("TTTTTT","11212   "+response.get("success").toString());
                        if(!response.isNull("success")){
                            // The cast requires "success" to be a JSON object, not a string or
                            // array.
                            JSONObject success= (JSONObject) response.get("success");

                            Log.d("UUUUUUUUUUUUUUUUU" ,"RRRR"+success.get("url"));
                            // If "url" is missing, getString throws before the MQTT address is
                            // stored, so neither value is saved.
                            sessionManager.putNewBaseURL(success.getString("url"));

                            // Store the MQTT broker address when the server provides one
                            if(!success.isNull("host") && !success.isNull("port")){
                                StringBuilder url = new StringBuilder();
                                url.append("tcp://");
                                url.append(success.getString("host"));
                                url.append(":");
                                url.append(success.getString("port"));
                                sessionManager.putMQTTBaseURL(url.toString());
                            }

                        }

                    }else {
                        Toast.makeText(SplashActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors without a response body, such as a timeout or no connection, are skipped
                // without any message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject errors = new JSONObject(new String(error.networkResponse.data));
                        if (errors.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + errors.getJSONObject("error").getString("message"));
                            BluetoothManager manager = BleUtil.getManager(SplashActivity.this);
                            BluetoothAdapter bluetoothAdapter = null;
                            if(manager != null)
                                bluetoothAdapter = manager.getAdapter();
                            if(bluetoothAdapter != null) {
                                if(bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }
                            }
                            // The service instance is built only to obtain its class for the
                            // running check and the stop Intent.
                            SensorServiceBeacon sensorService = new SensorServiceBeacon(SplashActivity.this);
                            if (Methods.isMyServiceRunning(sensorService.getClass(), SplashActivity.this)) {
                                SplashActivity.this.stopService(new Intent(SplashActivity.this, sensorService.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            // These flags clear the existing task, so Back cannot return to
                            // screens opened before the logout.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else if (errors.getJSONObject("error").getString("message").equalsIgnoreCase("No Delegates found")) {
                            // No delegates is not reported to the user
                        } else {
                            String errorMessage = errors.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + errorMessage);
                            Toast.makeText(SplashActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // With Volley's default retry count of one and backoff multiplier of one, the first
        // attempt waits 7500 ms and the retry waits 15000 ms.
        int socketTimeout = 7500;

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(SplashActivity.this);
        requestQueue.add(jsonObjectRequest);

    }
}
