/*
 * Runs a meeting-room booking screen: a banner pager that advances on a timer, a list of the
 * user's booked slots, and a form for booking a free slot on a chosen date. onCreate wires the
 * views and the two tabs, then, when online, fires getFreeSlots and getUserSlot, which post JSON
 * through one Volley queue and fill shared lists on the main thread. getFreeSlots fills
 * bookingSlotArrayList and bookslotlist for the slot spinner. The book button sends the chosen
 * date and start time to bookingSlot, and a confirmed booking calls getUserSlot, which refills
 * slotModelArrayList and switches to the bookings tab. All three requests share one retry policy,
 * and in each a "logout" error message turns off Bluetooth, stops the beacon service, clears the
 * session and opens the login screen.
 */
package com.jalravik.isa.Activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.freshchat.consumer.sdk.Freshchat;
import com.jalravik.isa.Adapters.SlidingImage_Adapter;
import com.jalravik.isa.Adapters.SlotAdapter;
import com.jalravik.isa.Models.SlotModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingroomActivity extends AppCompatActivity {
    public Toolbar toolbar;
    ViewPager pagerMeetingRoom;

    /**
     * Static, so the banner position and page count outlive one instance of this activity; a new
     * instance resumes the slideshow from the page the last one reached, and the Update runnable
     * wraps it back to 0 once it equals NUM_PAGES.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private Timer swipeTimer;
    /**
     * Drawable resource ids shown by the banner pager; init clears and refills it on each call,
     * and NUM_PAGES is set from its size.
     */
    private ArrayList<Integer> ImagesArray = new ArrayList<>();

    /**
     * These are the two tab bodies: listviewListLinearlayout holds the bookings list and
     * listviewConfirmLinearlayout the date, slot and book-button form, and each tab switch makes
     * exactly one of them visible.
     */
    LinearLayout listviewListLinearlayout, listviewConfirmLinearlayout;
    TextView myBookingsTab, bookSlotTab, cancelRequest;
    ListView listviewMeetingRoom;
    /**
     * slotModelArrayList holds the user's booked slots for the list view and is refilled by
     * getUserSlot; bookingSlotArrayList holds the free slots of the date last loaded by
     * getFreeSlots.
     */
    ArrayList<SlotModel> slotModelArrayList, bookingSlotArrayList;
    /**
     * Start times of bookingSlotArrayList in the same order, so slot spinner position i matches
     * entry i there; getFreeSlots clears and refills both in one loop to keep that pairing.
     */
    ArrayList<String> bookslotlist;

    /**
     * Replaced by a new SlotAdapter around slotModelArrayList on each successful getUserSlot
     * response.
     */
    public SlotAdapter slotadapter;
    Button bookingslotButton;

    RequestQueue requestQueue;
    /**
     * spinnerCustomDate supplies the date sent to getFreeSlots and bookingSlot; spinnerCustomSlot
     * shows the start times held in bookslotlist.
     */
    Spinner spinnerCustomSlot;
    Spinner spinnerCustomDate;

    private ConnectionDetector connectionDetector;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingroom);

        toolbar = findViewById(R.id.toolbarBookingRooms);
        setSupportActionBar(toolbar);
        cancelRequest = findViewById(R.id.cancelRequest);
        toolbar.setTitle(R.string.bookingRooms_head);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish, so the closing uses the
                // left_to_right and right_to_left animations instead of the default one.
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        // This must run before any request is built, because getFreeSlots and getUserSlot read
        // sessionManager for the user id and base URL.
        initUtilites();

        // The lists are created empty before any request or listener can run, because the
        // responses and the date listener clear and fill these same objects in place.
        slotModelArrayList = new ArrayList<>();
        bookingSlotArrayList = new ArrayList<>();
        bookslotlist = new ArrayList<>();

        pagerMeetingRoom = findViewById(R.id.pagerMeetingRoom);
        // init needs pagerMeetingRoom, so it runs only after the pager has been looked up; it also
        // starts the banner timer at once.
        init();
        myBookingsTab = findViewById(R.id.mybookingListTV);
        bookSlotTab = findViewById(R.id.bookingConfirmTV);

        listviewListLinearlayout = findViewById(R.id.listviewListLinearlayout);
        listviewConfirmLinearlayout = findViewById(R.id.listviewConfirmLinearlayout);
        bookingslotButton = findViewById(R.id.bookingslotButton);
        listviewMeetingRoom = findViewById(R.id.listviewMeetingRoom);
        spinnerCustomSlot = findViewById(R.id.spinnerCustomSlot);
        spinnerCustomDate = findViewById(R.id.spinnerCustomDate);

        myBookingsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler and the one on bookSlotTab mirror each other. One tab gets the
                // highlight drawable and white text, and the other is reset.
                myBookingsTab.setBackgroundResource(R.drawable.ll_background);
                myBookingsTab.setTextColor(getResources().getColor(R.color.white));
                bookSlotTab.setBackgroundResource(0);
                bookSlotTab.setTextColor(getResources().getColor(R.color.text_color));
                listviewConfirmLinearlayout.setVisibility(View.GONE);
                listviewListLinearlayout.setVisibility(View.VISIBLE);
                // Setting a background can replace a view's padding with the drawable's own, so
                // both tabs get the same padding_5 inset again after their backgrounds change.
                int padding = getResources().getDimensionPixelSize(R.dimen.padding_5);
                myBookingsTab.setPadding(padding, padding, padding, padding);
                bookSlotTab.setPadding(padding, padding, padding, padding);
            }
        });

        cancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, the cancelRequest text sends nothing to the server; it only
                // opens the Freshchat conversation list.
                Freshchat.showConversations(MeetingroomActivity.this);
            }
        });

        bookSlotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookSlotTab.setBackgroundResource(R.drawable.ll_background);
                bookSlotTab.setTextColor(getResources().getColor(R.color.white));
                myBookingsTab.setBackgroundResource(0);
                myBookingsTab.setTextColor(getResources().getColor(R.color.text_color));
                listviewListLinearlayout.setVisibility(View.GONE);
                int padding = getResources().getDimensionPixelSize(R.dimen.padding_5);
                myBookingsTab.setPadding(padding, padding, padding, padding);
                bookSlotTab.setPadding(padding, padding, padding, padding);
                listviewConfirmLinearlayout.setVisibility(View.VISIBLE);
            }
        });
        if (connectionDetector.isConnectingToInternet()) {
            // The first free-slot load uses a fixed date string; picking an entry in
            // spinnerCustomDate later loads that date's slots instead.
            getFreeSlots("22-02-2019");
            getUserSlot();
        } else {
            // Offline, only a toast appears; no load is retried, so the bookings list and the slot
            // spinner stay empty until a date is picked again.
            Toast.makeText(MeetingroomActivity.this, R.string.nointernetmessage, Toast.LENGTH_SHORT).show();
        }
        bookingslotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date spinner always holds the fixed dates; the slot spinner is empty while a
                // date's slots load or when it has none, and then nothing can be booked.
                if (spinnerCustomSlot.getSelectedItem() == null) {
                    Toast.makeText(MeetingroomActivity.this, "Please select slot", Toast.LENGTH_SHORT).show();
                } else if (connectionDetector.isConnectingToInternet()) {
                    Log.d("slot position", String.valueOf(spinnerCustomSlot.getSelectedItemPosition()) + " position");
                    Log.d("slot position", spinnerCustomDate.getSelectedItem().toString() + " positionDate");
                    // The start time and date go to the server as the text shown in the two
                    // spinners.
                    String timeFrom = spinnerCustomSlot.getSelectedItem().toString();
                    String date = spinnerCustomDate.getSelectedItem().toString();
                    String slotId = null;
                    for (int i = 0; i < bookingSlotArrayList.size(); i++) {
                        if (bookingSlotArrayList.get(i).getSlotDate().equals(date)) {
                            if (bookingSlotArrayList.get(i).getSlotfromtime().equals(timeFrom)) {
                                slotId = bookingSlotArrayList.get(i).getSlotId();
                                break;
                            }
                        }
                    }
                    try {
                        Log.d("slot Id", slotId + " slotId");
                        // The body holds currentuser, date and time; if a put throws, the catch
                        // only prints it and bookingSlot is never called.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                        jsonObject.put("date", date);
                        jsonObject.put("time", timeFrom);
                        bookingSlot(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MeetingroomActivity.this, R.string.nointernetmessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        spinnerCustomDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous date's start times are dropped right away, and getFreeSlots refills
                // bookslotlist for the newly chosen date.
                String date = spinnerCustomDate.getSelectedItem().toString();
                bookslotlist.clear();
                // The spinner must see the emptied list; its old adapter would still count the old times.
                spinnerCustomSlot.setAdapter(new ArrayAdapter<String>(MeetingroomActivity.this, android.R.layout.simple_spinner_item, bookslotlist));
                // This call is made whether or not the device is online; the connectivity check
                // guards only the first load and the book button.
                getFreeSlots(date);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Creates the three helpers the rest of the screen reads; Volley.newRequestQueue also starts
     * the queue's worker threads, which requestQueue.stop in onDestroy shuts down.
     */
    public void initUtilites() {
        connectionDetector = new ConnectionDetector(MeetingroomActivity.this);
        sessionManager = new SessionManager(MeetingroomActivity.this);
        // One queue serves every request of this screen, and stops with it.
        requestQueue = Volley.newRequestQueue(MeetingroomActivity.this);
    }

    /**
     * Posts currentuser and the given date to rooms/getSlots and, on success, replaces the free
     * slots and the slot spinner's start times with the returned slots array. Volley delivers the
     * response on the main thread, so the lists and spinner change there without locking; an empty
     * slots array leaves the spinner empty, and the book button then refuses.
     */
    public void getFreeSlots(String date) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
            jsonObject.put("date", date);
            Log.d("hello", "hello " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "rooms/getSlots", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // In org.json, JSONObject.NULL equals null, so this test rejects a JSON null
                    // success just as isNull does in the other two handlers.
                    if (response.has("success") && !response.get("success").equals(null)) {
                        Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                        if (!response.get("success").equals(null)) {
                            // A slot missing any of the six keys makes getString throw; the catch
                            // then leaves both lists holding only the slots read before it, and
                            // the spinner keeps its previous adapter.
                            bookingSlotArrayList.clear();
                            bookslotlist.clear();
                            JSONArray jsonArray = response.getJSONObject("success").getJSONArray("slots");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                SlotModel slotModel = new SlotModel();
                                slotModel.setSlotId(object.getString("id"));
                                slotModel.setSlotDate(object.getString("date"));
                                slotModel.setSlotfromtime(object.getString("fromtime"));
                                slotModel.setSlotTotime(object.getString("totime"));
                                slotModel.setRoomNO(object.getString("roomNumber"));
                                slotModel.setRoomId(object.getString("roomId"));
                                bookingSlotArrayList.add(slotModel);
                                bookslotlist.add(object.getString("fromtime"));
                            }
                            // A new adapter is set rather than notifying the old one, so the
                            // spinner counts bookslotlist's new contents and its selection returns
                            // to the first start time.
                            ArrayAdapter<String> SpinnerArrayAdapter = new ArrayAdapter<String>(MeetingroomActivity.this, android.R.layout.simple_spinner_item, bookslotlist);
                            spinnerCustomSlot.setAdapter(SpinnerArrayAdapter);
                        }
                    } else {
                        // A missing or null success counts as failure and the server's
                        // error.message is shown; if error is absent too, getJSONObject throws and
                        // the catch only prints it.
                        Toast.makeText(MeetingroomActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only failures that carry a response body are handled; a timeout or lost
                // connection has no networkResponse and ends here with no message to the user.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The body is decoded with the default charset and must be JSON with an
                        // error object holding message; otherwise the catch prints the exception
                        // and nothing is shown.
                        JSONObject json = new JSONObject(new String(error.networkResponse.data));
                        // The message text decides the outcome: "logout" ends the session, "No
                        // agenda found" is ignored, and any other message is shown as a toast.
                        if (json.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + json.getJSONObject("error").getString("message"));

                            // The logout steps run in this order: turn Bluetooth off if an adapter
                            // exists and is on, stop SensorServiceBeacon if it is running, wipe
                            // the stored preferences, then open LoginActivity and finish this
                            // screen.
                            BluetoothManager bluetoothManager = BleUtil.getManager(MeetingroomActivity.this);
                            BluetoothAdapter mBluetoothAdapter = null;

                            if (bluetoothManager != null) {
                                mBluetoothAdapter = bluetoothManager.getAdapter();
                            }

                            if (mBluetoothAdapter != null) {
                                if (mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                            }
                            SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(MeetingroomActivity.this);
                            // A fresh SensorServiceBeacon instance is created only to get its
                            // class for the running check and the stop, which goes through the
                            // system to the running service.
                            if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), MeetingroomActivity.this)) {
                                MeetingroomActivity.this.stopService(new Intent(MeetingroomActivity.this, sensorServiceBeacon.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();
                            Intent loginIntent = new Intent(MeetingroomActivity.this, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK clears the back stack of this task, so Back
                            // cannot return to this screen after logout.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginIntent);
                            finish();

                        } else if (!json.getJSONObject("error").getString("message").equals("No agenda found")) {
                            String message = json.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + message);
                            Toast.makeText(MeetingroomActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A 7500 ms first timeout with Volley's default of one retry and backoff multiplier 1, so
        // a request that keeps timing out is sent twice, the second time waiting up to 7500 + 7500
        // × 1 = 15000 ms, before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the prepared booking body to rooms/bookSlot. Only a success whose message is exactly
     * "Successfully booked" shows that message and reloads the bookings via getUserSlot, which
     * also switches the screen to the bookings tab.
     */
    public void bookingSlot(JSONObject requestJsonObject) {
        Log.d("jsonOBject", "json  " + requestJsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "rooms/bookSlot", requestJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("success") && !response.isNull("success")) {
                        Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                        // Any other success message, even one differing only in case, ends with no
                        // toast and no reload; a success object with no message makes getString
                        // throw into the catch.
                        if ((!response.isNull("success")) && (response.getJSONObject("success").getString("message").equals("Successfully booked"))) {
                            Toast.makeText(MeetingroomActivity.this, response.getJSONObject("success").getString("message"), Toast.LENGTH_SHORT).show();
                            getUserSlot();
                        }
                    } else {
                        Toast.makeText(MeetingroomActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject json = new JSONObject(new String(error.networkResponse.data));
                        // This is the same logout sequence as in getFreeSlots.
                        if (json.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + json.getJSONObject("error").getString("message"));

                            BluetoothManager bluetoothManager = BleUtil.getManager(MeetingroomActivity.this);
                            BluetoothAdapter mBluetoothAdapter = null;

                            if (bluetoothManager != null) {
                                mBluetoothAdapter = bluetoothManager.getAdapter();
                            }

                            if (mBluetoothAdapter != null) {
                                if (mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                            }
                            SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(MeetingroomActivity.this);
                            if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), MeetingroomActivity.this)) {
                                MeetingroomActivity.this.stopService(new Intent(MeetingroomActivity.this, sensorServiceBeacon.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();
                            Intent loginIntent = new Intent(MeetingroomActivity.this, LoginActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginIntent);
                            finish();

                        } else if (!json.getJSONObject("error").getString("message").equals("No agenda found")) {
                            String message = json.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + message);
                            Toast.makeText(MeetingroomActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same retry policy as getFreeSlots; on a timeout Volley sends this booking POST to the
        // server again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts currentuser to rooms/getUserSlots, replaces slotModelArrayList with the returned
     * slots, shows them in the list view and switches to the bookings tab. It runs from onCreate
     * and after each confirmed booking.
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "rooms/getUserSlots", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("success") && !response.isNull("success")) {
                        Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                        if (!response.isNull("success")) {
                            // The list is cleared only once a success arrives; after an error
                            // response the list and the list view keep what they showed before.
                            slotModelArrayList.clear();
                            JSONArray jsonArray = response.getJSONObject("success").getJSONArray("slots");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                SlotModel slotModel = new SlotModel();
                                slotModel.setSlotId(object.getString("id"));
                                slotModel.setSlotDate(object.getString("date"));
                                slotModel.setSlotfromtime(object.getString("fromtime"));
                                slotModel.setSlotTotime(object.getString("totime"));
                                slotModel.setRoomNO(object.getString("roomNumber"));
                                slotModel.setRoomId(object.getString("roomId"));
                                slotModelArrayList.add(slotModel);
                            }
                            slotadapter = new SlotAdapter(MeetingroomActivity.this, slotModelArrayList);
                            listviewMeetingRoom.setAdapter(slotadapter);
                            // This is the same tab switch as a myBookingsTab tap, so a successful
                            // load or booking always lands on the booked-slots list.
                            myBookingsTab.setBackgroundResource(R.drawable.ll_background);
                            myBookingsTab.setTextColor(getResources().getColor(R.color.white));
                            bookSlotTab.setBackgroundResource(0);
                            bookSlotTab.setTextColor(getResources().getColor(R.color.text_color));
                            listviewConfirmLinearlayout.setVisibility(View.GONE);
                            listviewListLinearlayout.setVisibility(View.VISIBLE);
                            int padding = getResources().getDimensionPixelSize(R.dimen.padding_5);
                            myBookingsTab.setPadding(padding, padding, padding, padding);
                            bookSlotTab.setPadding(padding, padding, padding, padding);
                        }
                    } else {
                        Toast.makeText(MeetingroomActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject json = new JSONObject(new String(error.networkResponse.data));
                        // Unlike the other two error handlers, this one switches on the message:
                        // "No Slots available" leaves the list as it was with no toast, "logout"
                        // runs the logout sequence, and any other message, "No agenda found"
                        // included, is shown.
                        switch (json.getJSONObject("error").getString("message")) {
                            case "No Slots available":
                                break;
                            // This is the same logout sequence as in getFreeSlots.
                            case "logout":
                                Log.e("Volley", "Error" + json.getJSONObject("error").getString("message"));
                                BluetoothManager bluetoothManager = BleUtil.getManager(MeetingroomActivity.this);
                                BluetoothAdapter mBluetoothAdapter = null;
                                if (bluetoothManager != null) {
                                    mBluetoothAdapter = bluetoothManager.getAdapter();
                                }
                                if (mBluetoothAdapter != null) {
                                    if (mBluetoothAdapter.isEnabled()) {
                                        mBluetoothAdapter.disable();
                                    }
                                }   SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(MeetingroomActivity.this);
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), MeetingroomActivity.this)) {
                                    MeetingroomActivity.this.stopService(new Intent(MeetingroomActivity.this, sensorServiceBeacon.getClass()));
                                }
                                sessionManager.deleteAllSharePrefs();
                                Intent loginIntent = new Intent(MeetingroomActivity.this, LoginActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(loginIntent);
                                finish();
                                break;
                            default:
                                String message = json.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + message);
                                Toast.makeText(MeetingroomActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same 7500 ms first timeout and single retry as the other two requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fills the banner with three drawables, sets NUM_PAGES to match, and schedules a Timer that,
     * starting 4000 ms after this call and then every 4000 ms, asks the pager to advance until
     * onDestroy cancels it.
     */
    private void init() {
        ImagesArray.clear();
        ImagesArray.add(R.drawable.banner_hg_a);
        ImagesArray.add(R.drawable.banner_bottom_b);
        ImagesArray.add(R.drawable.image_banner_cc);

        pagerMeetingRoom.setAdapter(new SlidingImage_Adapter(this, ImagesArray));
        NUM_PAGES = ImagesArray.size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        // The Timer runs on its own background thread, so it only posts Update to this Handler,
        // which was made on the main thread in onCreate, where the ViewPager may be changed.
        final Runnable Update = new Runnable() {
            public void run() {
                // Post-increment shows currentPage and then moves it on; with three images the
                // pages go 0, 1, 2, then currentPage reaches 3, equals NUM_PAGES and resets, so
                // the next page is 0. On a first launch the pager already shows page 0, so the
                // first tick changes nothing visible and the first slide comes at 8000 ms.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                pagerMeetingRoom.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 4000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner's timer thread would otherwise outlive this screen.
        swipeTimer.cancel();
        // Stopping the queue halts the worker threads that Volley.newRequestQueue started in
        // initUtilites.
        requestQueue.stop();
    }
}
