/*
 * Fetches the signed-in user's booked room slots from the server and shows them in a list.
 * onCreate sets up the toolbar and calls getUserSlot only when a connection is detected.
 * getUserSlot posts the user id and passes the reply to one of two Volley callbacks. The success
 * callback refills bookingSlotArrayList and attaches a new SlotAdapter; the error callback either
 * ends the session or shows the server's message. initUtilites must run before getUserSlot because
 * the request reads both the connection detector and the session manager.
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
import com.jalravik.isa.Adapters.SlotAdapter;
import com.jalravik.isa.Adapters.SpeakerCustomAdapter;
import com.jalravik.isa.Models.SlotModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBookingActivity extends AppCompatActivity {

    ListView listView;
    public SlotAdapter slotadapter;
    /**
     * Reused across responses and cleared before each refill, so a repeated fetch does not append
     * duplicate slots.
     */
    ArrayList<SlotModel> bookingSlotArrayList;
    SessionManager sessionManager;
    SpeakerCustomAdapter speakerCustomAdapter;
    private ConnectionDetector connectionDetector;

    /**
     * The layout and toolbar are set up before connectivity is checked; with no connection the
     * list stays empty and only a toast is shown, with no retry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);
        // Must come before the connectivity check below, which uses connectionDetector.
        initUtilites();
        bookingSlotArrayList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listviewMybooking);

        Toolbar toolbarMybooking = (Toolbar) findViewById(R.id.toolbarMyBooking);
        setSupportActionBar(toolbarMybooking);

        toolbarMybooking.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));

        toolbarMybooking.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBookingActivity.this.finish();
            }
        });
        if(connectionDetector.isConnectingToInternet()){
            getUserSlot();
        }else{
            Toast.makeText(this, R.string.nointernetmessage,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the two helpers the network call depends on, both given this activity as context.
     */
    public void initUtilites(){
        connectionDetector = new ConnectionDetector(this);
        sessionManager = new SessionManager(this);
    }

    /**
     * Posts {"currentuser": <user id>} to rooms/getUserSlots under the session's base URL; if put
     * throws, the printed error is the only trace and the empty object is still sent.
     */
    public void getUserSlot() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello", "hello " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "rooms/getUserSlots",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // JSON null compares equal to null here, so this passes only when "success"
                    // holds a real value; otherwise the "error" message is toasted, and if "error"
                    // is also absent the JSONException lands in the catch below.
                    if (response.has("success") && !response.get("success").equals(null)) {
                        Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                        if (!response.get("success").equals(null)) {
                            bookingSlotArrayList.clear();
                            // Expects success.slots to be an array of objects; a missing key on
                            // any entry throws and ends the loop before a new adapter is set.
                            JSONArray jsonArray = response.getJSONObject("success").getJSONArray("slots");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SlotModel slot = new SlotModel();
                                slot.setSlotId(jsonObject.getString("id"));
                                slot.setSlotDate(jsonObject.getString("date"));
                                slot.setSlotfromtime(jsonObject.getString("fromtime"));
                                slot.setSlotTotime(jsonObject.getString("totime"));
                                slot.setRoomNO(jsonObject.getString("roomNumber"));
                                slot.setRoomId(jsonObject.getString("roomId"));
                                bookingSlotArrayList.add(slot);
                            }
                            // A new adapter is built on every successful reply instead of
                            // notifying the previous one.
                            slotadapter = new SlotAdapter(MyBookingActivity.this, bookingSlotArrayList);
                            listView.setAdapter(slotadapter);
                        }
                    }else {
                        Toast.makeText(MyBookingActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only failures that carry a response body are parsed; timeouts and connection
                // errors end here with no message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject data = new JSONObject(new String(error.networkResponse.data));
                        // The server marks an expired session with the message "logout": Bluetooth
                        // is turned off if enabled, the beacon service is stopped if running, all
                        // stored preferences are wiped and the login screen is opened.
                        if (data.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + data.getJSONObject("error").getString("message"));
                            BluetoothManager manager = BleUtil.getManager(MyBookingActivity.this);
                            BluetoothAdapter adapter = null;
                            if (manager != null) {
                                adapter = manager.getAdapter();
                            }
                            if (adapter != null && adapter.isEnabled()) {
                                adapter.disable();
                            }
                            SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(MyBookingActivity.this);
                            if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), MyBookingActivity.this)) {
                                MyBookingActivity.this.stopService(new Intent(MyBookingActivity.this, sensorServiceBeacon.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();
                            Intent intent = new Intent(MyBookingActivity.this, LoginActivity.class);
                            // These flags start login in a new task and clear the old one, so Back
                            // cannot return to this screen after logout.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }else if(!data.getJSONObject("error").getString("message").equals("No agenda found")){
                            String m = data.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + m);
                                Toast.makeText(MyBookingActivity.this, m, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        /* Add your Requests to the RequestQueue to execute */
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request uses a 7500 ms initial timeout with Volley's default retry count and backoff
        // multiplier; a new queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }
}
