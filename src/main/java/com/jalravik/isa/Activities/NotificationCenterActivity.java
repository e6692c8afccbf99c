/*
 * Downloads the user's notifications, lists them and records how many were fetched. onCreate wires
 * the toolbar and calls getNotificationList, which checks connectivity, shows a progress bar and
 * posts the user id. On success each entry becomes a NotificationModel. The gap between the
 * fetched count and the count stored in the session goes to the adapter, and the stored count is
 * then replaced. On any Volley error the empty-state text appears, and a "logout" message ends the
 * session and opens the login screen.
 */
package com.jalravik.isa.Activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.jalravik.isa.Adapters.NotificationListAdapter;
import com.jalravik.isa.Models.NotificationModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenterActivity extends AppCompatActivity {

    ListView notificationLV;
    /**
     * Replaced by a new list on every successful response, so entries from an earlier fetch are
     * not kept.
     */
    ArrayList<NotificationModel> notificationModels;
    /**
     * Hidden when a success reply arrives and shown on every Volley error, including the server's
     * "No notifications present." reply.
     */
    TextView no_noti;
    NotificationListAdapter notificationListAdapter;
    private ConnectionDetector connectionDetector;
    private SessionManager sessionManager;
    ProgressBar notificationListProgressbar;

    /**
     * initUtilities runs before getNotificationList because the fetch needs both helpers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        no_noti = (TextView) findViewById(R.id.no_noti);
        initUtilities();
        notificationLV = (ListView) findViewById(R.id.notificationLV);
        notificationListProgressbar = (ProgressBar)findViewById(R.id.notificationListProgressbar);
        Toolbar notificationToolbar = (Toolbar)findViewById(R.id.toolbarNotifcationCenter);
        setSupportActionBar(notificationToolbar);

        notificationToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));

        notificationToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationCenterActivity.this.finish();
            }
        });
        getNotificationList();

    }

    /**
     * Both helpers get the application context rather than this activity.
     */
    public void initUtilities(){
        sessionManager = new SessionManager(getApplicationContext());
        connectionDetector = new ConnectionDetector(getApplicationContext());
    }

    /**
     * Without a connection only a toast is shown; no request is sent and the progress bar is left
     * as the layout defines it.
     */
    public void getNotificationList() {
        if(connectionDetector.isConnectingToInternet()){
            if(notificationListProgressbar!=null){
                notificationListProgressbar.setVisibility(View.VISIBLE);
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // Request body is {"currentuser": <user id>}, posted to user/myNotifications under
                // the session's base URL.
                jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                Log.d("hello", "hello " + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/myNotifications",
                    jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Hidden before parsing starts, so it also disappears when parsing throws.
                    notificationListProgressbar.setVisibility(View.GONE);
                    try {
                        // isNull is true for a missing key as well as for JSON null, so only a
                        // real "success" value is parsed; otherwise the server's "error" message
                        // is toasted.
                        if (response.has("success") && !response.isNull("success")) {
                            no_noti.setVisibility(View.GONE);
                            Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                            if (!response.isNull("success")) {
                                notificationModels = new ArrayList<>();
                                JSONArray jsonArray = response.getJSONObject("success").getJSONArray("notifications");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    NotificationModel notification = new NotificationModel();
                                    // Each field is copied only when present and not null, so a
                                    // missing field leaves that setter uncalled instead of
                                    // throwing and dropping the whole list.
                                    if(!jsonObject.isNull("title")) {
                                        notification.setTitle(jsonObject.getString("title"));
                                    }
                                    if(!jsonObject.isNull("message")){
                                        notification.setMessage(jsonObject.getString("message"));
                                    }
                                    if(!jsonObject.isNull("type")){
                                        notification.setType(jsonObject.getString("type"));
                                    }
                                    if(!jsonObject.isNull("filename")){
                                        notification.setFilename(jsonObject.getString("filename"));
                                    }
                                    if(!jsonObject.isNull("typeId")){
                                        notification.setTypeId(jsonObject.getString("typeId"));
                                    }
                                    if(!jsonObject.isNull("flag")){
                                        notification.setFlag(jsonObject.getString("flag"));
                                    }
                                    if(!jsonObject.isNull("created_on")) {
                                        notification.setCreatedOn(jsonObject.getString("created_on"));
                                    }
                                    notificationModels.add(notification);
                                }
                                // Worked example: stored count 5 and 8 fetched gives 3; if 8 were
                                // stored and the server now returns 6, the value is -2, which is
                                // passed to the adapter unchanged.
                                int differnce = notificationModels.size() - sessionManager.getNotificationCount();
                                Log.d("differnce", "diffe===  "+differnce);

                                // Saved before the adapter is built, so the next fetch compares
                                // against this fetch's size.
                                sessionManager.putNotificationCount(notificationModels.size());
                                notificationListAdapter = new NotificationListAdapter(NotificationCenterActivity.this,notificationModels,differnce);
                                notificationLV.setAdapter(notificationListAdapter);
                            }
                        }else {
                            Toast.makeText(NotificationCenterActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    no_noti.setVisibility(View.VISIBLE);
                    if(notificationListProgressbar!=null){
                        notificationListProgressbar.setVisibility(View.GONE);
                    }
                    // Failures without a body, such as timeouts or no connection, only show the
                    // empty-state text.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            JSONObject data = new JSONObject(new String(error.networkResponse.data));
                            // Session expiry: disables Bluetooth if it is on, stops the beacon
                            // service if Methods reports it running, clears all preferences and
                            // opens login in a cleared task so Back cannot return here.
                            if (data.getJSONObject("error").getString("message").equals("logout")) {
                                Log.e("Volley", "Error" + data.getJSONObject("error").getString("message"));
                                BluetoothManager manager = BleUtil.getManager(NotificationCenterActivity.this);
                                BluetoothAdapter adapter = null;
                                if (manager != null) {
                                    adapter = manager.getAdapter();
                                }
                                if (adapter != null && adapter.isEnabled()) {
                                    adapter.disable();
                                }
                                SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(NotificationCenterActivity.this);
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), NotificationCenterActivity.this)) {
                                    NotificationCenterActivity.this.stopService(new Intent(NotificationCenterActivity.this, sensorServiceBeacon.getClass()));
                                }
                                sessionManager.deleteAllSharePrefs();
                                Intent intent = new Intent(NotificationCenterActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();

                            }
                            else if(!data.getJSONObject("error").getString("message").equals("No notifications present.")){
                                // Any message other than "No notifications present." is logged and
                                // toasted; that one only leaves the empty-state text visible.
                                String m = data.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + m);
                                Toast.makeText(NotificationCenterActivity.this,m,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Hides the progress bar again when the error body is not the expected
                            // JSON.
                            if(notificationListProgressbar!=null){
                                notificationListProgressbar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            /* Add your Requests to the RequestQueue to execute */
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request uses a 7500 ms initial timeout with Volley's default retry count and
            // backoff multiplier; a new queue is created for each call.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
        }else {
            Toast.makeText(this, "No internet connection,try again",Toast.LENGTH_SHORT).show();
        }
    }
}
