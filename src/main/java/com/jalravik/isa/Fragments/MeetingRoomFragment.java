/*
 * Shows a meeting-room screen with two tabs: a list of the user's booked slots and a form that
 * books a free slot by date and start time. When the view is created and the device is online, it
 * posts to rooms/getSlots and rooms/getUserSlots. Free slots are kept in bookingSlotArrayList, and
 * the start times for the chosen date feed the slot spinner; the user's own slots are shown in the
 * list through SlotAdapter. The book button finds the free slot whose date and start time match
 * the two spinners and posts its id to rooms/bookSlot, and a successful booking reloads the user's
 * slots. All three requests handle errors the same way: a "logout" message turns off Bluetooth,
 * stops the beacon service, clears stored preferences and restarts at the login screen.
 */
package com.jalravik.isa.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Adapters.SlotAdapter;
import com.jalravik.isa.Models.SlotModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every widget below is looked up from it.
     */
    View view;
    /**
     * Bodies of the two tabs; the tab click handlers show one and hide the other.
     */
    LinearLayout listviewListLinearlayout, listviewConfirmLinearlayout;
    TextView bookSlotTab, myBookingsTab;

    /**
     * Shows the user's booked slots; its adapter is replaced on each successful getUserSlot reply.
     */
    ListView listviewMeetingRoom;

    /**
     * Rebuilt from slotModelArrayList on every successful getUserSlot reply rather than updated in
     * place.
     */
    public SlotAdapter slotadapter;

    /**
     * The user's booked slots, cleared and refilled by getUserSlot.
     */
    ArrayList<SlotModel> slotModelArrayList;
    /**
     * Free slots from rooms/getSlots, filled by getFreeSlots; the date listener and the book
     * button both search it by date and start time.
     */
    ArrayList<SlotModel> bookingSlotArrayList;
    /**
     * Start times offered by the slot spinner for the selected date; getFreeSlots and the date
     * listener rebuild it, and getUserSlot also clears it.
     */
    ArrayList<String> bookslotlist;

    Spinner spinnerCustomSlot, spinnerCustomDate;

    Button bookingslotButton;

    /**
     * Both helpers are created in initUtilites and must exist before any request, since every
     * request body reads the user id and base URL from sessionManager.
     */
    private ConnectionDetector connectionDetector;
    private SessionManager sessionManager;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_meetingroom, container, false);

        // Must run before the connection check and the requests below, which use both helpers.
        initUtilites();

        // The lists are created before the listeners and requests that fill them are set up.
        slotModelArrayList = new ArrayList<>();
        bookingSlotArrayList = new ArrayList<>();
        bookslotlist = new ArrayList<>();


        myBookingsTab = (TextView) view.findViewById(R.id.mybookingListTV);
        bookSlotTab = (TextView) view.findViewById(R.id.bookingConfirmTV);

        listviewListLinearlayout = (LinearLayout) view.findViewById(R.id.listviewListLinearlayout);
        listviewConfirmLinearlayout = (LinearLayout) view.findViewById(R.id.listviewConfirmLinearlayout);
        bookingslotButton = (Button) view.findViewById(R.id.bookingslotButton);

        listviewMeetingRoom = (ListView) view.findViewById(R.id.listviewMeetingRoom);

        spinnerCustomSlot = (Spinner) view.findViewById(R.id.spinnerCustomSlot);
        spinnerCustomDate = (Spinner) view.findViewById(R.id.spinnerCustomDate);


        // Tab to show booked slots: highlights this tab, clears the other and swaps the visible
        // body.
        myBookingsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myBookingsTab.setBackgroundResource(R.drawable.ll_background);
                myBookingsTab.setTextColor(getResources().getColor(R.color.white));

                // A resource id of 0 removes the background of the tab being deselected.
                bookSlotTab.setBackgroundResource(0);
                bookSlotTab.setTextColor(getResources().getColor(R.color.text_color));

                listviewConfirmLinearlayout.setVisibility(View.GONE);
                listviewListLinearlayout.setVisibility(View.VISIBLE);

                // Changing a background can reset a view's padding, so both tabs get the same
                // padding again after each switch.
                int padding_5 = getResources().getDimensionPixelSize(R.dimen.padding_5);

                myBookingsTab.setPadding(padding_5, padding_5, padding_5, padding_5);
                bookSlotTab.setPadding(padding_5, padding_5, padding_5, padding_5);

            }
        });


        // Tab to book a slot; mirrors the other tab's handler with the roles swapped.
        bookSlotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookSlotTab.setBackgroundResource(R.drawable.ll_background);
                bookSlotTab.setTextColor(getResources().getColor(R.color.white));

                myBookingsTab.setBackgroundResource(0);
                myBookingsTab.setTextColor(getResources().getColor(R.color.text_color));

                listviewListLinearlayout.setVisibility(View.GONE);

                int padding_5 = getResources().getDimensionPixelSize(R.dimen.padding_5);

                myBookingsTab.setPadding(padding_5, padding_5, padding_5, padding_5);
                bookSlotTab.setPadding(padding_5, padding_5, padding_5, padding_5);

                listviewConfirmLinearlayout.setVisibility(View.VISIBLE);

            }
        });


        // The two requests run in parallel and their replies may arrive in either order; they fill
        // separate lists. When offline, only a toast is shown and nothing is loaded or retried.
        if (connectionDetector.isConnectingToInternet()) {
            getFreeSlots();

            getUserSlot();
        } else {
            Toast.makeText(getActivity(), R.string.nointernetmessage, Toast.LENGTH_SHORT).show();
        }

        bookingslotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot spinner is empty while the slots load or when the date has none, and then
                // nothing can be booked.
                if (spinnerCustomSlot.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), "Please select slot", Toast.LENGTH_SHORT).show();
                } else if (connectionDetector.isConnectingToInternet()) {

                    // Stays null unless a free slot matches both the chosen date and start time.
                    String slotid =null;
                    Log.d("slot position",spinnerCustomSlot.getSelectedItemPosition()+" position");
                    Log.d("slot position",spinnerCustomDate.getSelectedItem().toString()+" positionDate");
                    // The slot spinner holds start times and the date spinner holds dates,
                    // matching the fields compared below.
                    String slotTime = spinnerCustomSlot.getSelectedItem().toString();
                    String slotDate = spinnerCustomDate.getSelectedItem().toString();


                    // Linear search; the first slot whose date and start time both match wins. For
                    // example, date D with start 10:00 picks the id of the first entry that has
                    // date D and fromtime 10:00.
                    for (int i=0; i<bookingSlotArrayList.size(); i++){
                        if (bookingSlotArrayList.get(i).getSlotDate().equals(slotDate) &&
                                bookingSlotArrayList.get(i).getSlotfromtime().equals(slotTime)){
                            slotid   = bookingSlotArrayList.get(i).getSlotId();
                            break;
                        }
                    }

                    try {

                        Log.d("slot Id",slotid+" slotId");
                        JSONObject jsonBody = new JSONObject();
                        // The server receives the current user's id and the chosen slot id.
                        jsonBody.put("currentuser", sessionManager.getUserInfo().getUserId());
                        jsonBody.put("id", slotid);


                        bookingSlot(jsonBody);

                    } catch (JSONException e) {
                        // A JSON failure only prints the stack trace; no request is sent and the
                        // user sees nothing.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.nointernetmessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Rebuilds the slot spinner whenever the date changes. A spinner also reports its initial
        // selection, so this also runs once after layout.
        spinnerCustomDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String slotDate = spinnerCustomDate.getSelectedItem().toString();
                bookslotlist.clear();
                // Keeps only the start times of free slots on the chosen date; for a date without
                // slots the list stays empty and the book button shows its prompt.
                for (int i=0; i<bookingSlotArrayList.size(); i++){
                    if (bookingSlotArrayList.get(i).getSlotDate().equals(slotDate)){
                        bookslotlist.add(bookingSlotArrayList.get(i).getSlotfromtime());
                    }
                }

                // A new adapter on every date change resets the slot spinner to its first start
                // time.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item,bookslotlist );
                        spinnerCustomSlot.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        return view;
    }

    /**
     * Creates the connectivity check and the session store from the hosting activity, so it must
     * be called while the fragment is attached.
     */
    public void initUtilites() {
        connectionDetector = new ConnectionDetector(getActivity());
        sessionManager = new SessionManager(getActivity());
    }

    /**
     * Posts the current user id to rooms/getSlots and, on success, adds every returned slot to
     * bookingSlotArrayList and offers the start times of the chosen date in the slot spinner.
     */
    public void getFreeSlots() {

        JSONObject jsonBody = null;
        try {
            // The object is assigned before put, so if put throws, an empty body is still sent.
            jsonBody = new JSONObject();
            jsonBody.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello","hello "+jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is the session's base URL plus a fixed path; Volley delivers both callbacks
        // on the main thread, so they may touch views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "rooms/getSlots", jsonBody,
                response -> {
                    if (getActivity() == null) {
                        return; // the screen was left before the reply came
                    }
                    try {

                        // A missing or JSON-null "success" counts as failure; the toast then reads
                        // error.message, and if that is missing too the JSONException is caught
                        // below.
                        if (!response.has("success") || response.get("success").equals(null)) {
                            Toast.makeText(getActivity(), response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                            if (!response.get("success").equals(null)) {
                                JSONObject successJsonObject = response.getJSONObject("success");
                                JSONArray jsonArray = successJsonObject.getJSONArray("slots");
                                // The spinner offers the start times of the date chosen now, once.
                                bookslotlist.clear();

                                // Each slot is stored, but its start time goes into the spinner
                                // only when its date equals the date spinner's current selection;
                                // with slots dated D1, D2 and D1 and D1 selected, two times are
                                // offered.
                                for (int i = 0; i < jsonArray.length() ; i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    SlotModel slotModel = new SlotModel();
                                    slotModel.setSlotId(jsonObject.getString("id"));
                                    slotModel.setSlotDate(jsonObject.getString("date"));
                                    slotModel.setSlotfromtime(jsonObject.getString("fromtime"));
                                    slotModel.setSlotTotime(jsonObject.getString("totime"));
                                    // roomNumber and roomId are read too, so all six fields must
                                    // be present or parsing stops at that slot.
                                    slotModel.setRoomNO(jsonObject.getString("roomNumber"));
                                    slotModel.setRoomId(jsonObject.getString("roomId"));

                                    bookingSlotArrayList.add(slotModel);


                                    if (jsonObject.getString("date").equals(spinnerCustomDate.getSelectedItem().toString())){
                                        bookslotlist.add(jsonObject.getString("fromtime"));
                                    }


                                }
                                // The adapter is set only after the loop has finished, so a parse
                                // failure leaves the slot spinner unchanged.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_spinner_item,bookslotlist );
                                spinnerCustomSlot.setAdapter(adapter);
                            }

                        }
                    } catch (
                            JSONException e) {
                        // Slots parsed before the failing entry stay in bookingSlotArrayList.
                        e.printStackTrace();
                    }
                }

                ,
                error ->

                {
                    if (getActivity() == null) {
                        return; // the screen was left before the reply came
                    }
                    // Only errors that carry a response body are handled; timeouts and connection
                    // failures have none and pass silently.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            // The body is decoded with the platform's default charset and must
                            // hold an "error" object with a "message".
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            // A "logout" message means the server ended the session, and the app
                            // signs out locally.
                            if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                                Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));

                                // Session ended on the server: turn off Bluetooth, stop the beacon service and go back to login
                                BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());
                                // The manager or adapter can be null when the device has no
                                // Bluetooth, so both are checked before it is disabled.
                                BluetoothAdapter bluetoothAdapter= null;
                                if (bluetoothManager != null) {
                                    bluetoothAdapter = bluetoothManager.getAdapter();
                                }
                                if (bluetoothAdapter != null)
                                    if (bluetoothAdapter.isEnabled()) {
                                        bluetoothAdapter.disable();
                                    }

                                // The instance is created only to get its class for the
                                // running-service check and the stop intent.
                                SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(getActivity());
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), getActivity())) {
                                    getActivity().stopService(new Intent(getActivity(), sensorServiceBeacon.getClass()));
                                }

                                // Clears the stored user and base URL, so no request may be made
                                // from this fragment after this point.
                                sessionManager.deleteAllSharePrefs();

                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                // These flags start login in a fresh task and clear the back
                                // stack, so Back cannot return to this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                // Finishing the current activity comes after starting login so the
                                // app always has a screen to show.
                                getActivity().finish();

                            } else if (!jsonObject.getJSONObject("error").getString("message").equals("No agenda found")) {
                                // Any message other than "logout" or "No agenda found" is logged
                                // and shown; "No agenda found" is ignored without a toast.
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + message);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        )
                ;

        // Initial timeout of 7500 ms, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy
                (7500,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is created on each call from the current activity.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Posts the body built by the book button (user id and slot id) to rooms/bookSlot.
     */
    public void bookingSlot(JSONObject jsonBody) {


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "rooms/bookSlot", jsonBody,
                response -> {
                    if (getActivity() == null) {
                        return; // the screen was left before the reply came
                    }
                    try {

                        if (!response.has("success") || response.get("success").equals(null)) {
                            Toast.makeText(getActivity(), response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                            if (!response.get("success").equals(null)) {
                                JSONObject successJsonObject = response.getJSONObject("success");
                                String message = successJsonObject.getString("message");
                                // Only this exact message shows a toast and reloads; any other
                                // success message is ignored without feedback.
                                if (message.equals("Slot Booked successfully")){
                                    Toast.makeText(getActivity(), response.getJSONObject("success").getString("message"), Toast.LENGTH_SHORT).show();
                                    // Reloads the booked list so the new booking appears; the
                                    // free-slot list is not reloaded here.
                                    getUserSlot();
                                }



                            }

                        }
                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                    }
                }

                ,
                error ->

                {
                    if (getActivity() == null) {
                        return; // the screen was left before the reply came
                    }
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            // Same logout handling as in getFreeSlots.
                            if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                                Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));

                                // Session ended on the server: turn off Bluetooth, stop the beacon service and go back to login
                                BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());
                                BluetoothAdapter bluetoothAdapter= null;
                                if (bluetoothManager != null) {
                                    bluetoothAdapter = bluetoothManager.getAdapter();
                                }
                                if (bluetoothAdapter != null)
                                    if (bluetoothAdapter.isEnabled()) {
                                        bluetoothAdapter.disable();
                                    }

                                SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(getActivity());
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), getActivity())) {
                                    getActivity().stopService(new Intent(getActivity(), sensorServiceBeacon.getClass()));
                                }

                                sessionManager.deleteAllSharePrefs();

                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                getActivity().finish();

                            } else if (!jsonObject.getJSONObject("error").getString("message").equals("No agenda found")) {
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + message);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        )
                ;

        // Same timeout and retry settings as getFreeSlots.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy
                (7500,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Posts the current user id to rooms/getUserSlots and shows the returned slots in the list; it
     * runs at start-up and again after each successful booking.
     */
    public void getUserSlot() {

        JSONObject jsonBody = null;
        try {
            // As in getFreeSlots, an empty body is sent if put throws.
            jsonBody = new JSONObject();
            jsonBody.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello","hello "+jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "rooms/getUserSlots", jsonBody,
                response -> {
                    if (getActivity() == null) {
                        return; // the screen was left before the reply came
                    }
                    try {

                        if (!response.has("success") || response.get("success").equals(null)) {
                            Toast.makeText(getActivity(), response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                            if (!response.get("success").equals(null)) {
                                // Cleared before refilling so that repeated calls, one per
                                // booking, don't duplicate entries.
                                slotModelArrayList.clear();


                                JSONObject successJsonObject = response.getJSONObject("success");
                                JSONArray jsonArray = successJsonObject.getJSONArray("slots");
                                // The spinner offers the start times of the date chosen now, once.
                                bookslotlist.clear();
                                // Same six fields per slot as in getFreeSlots; these go only into
                                // the booked list.
                                for (int i = 0; i < jsonArray.length() ; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);


                                    SlotModel slotModel = new SlotModel();
                                    slotModel.setSlotId(jsonObject.getString("id"));
                                    slotModel.setSlotDate(jsonObject.getString("date"));
                                    slotModel.setSlotfromtime(jsonObject.getString("fromtime"));
                                    slotModel.setSlotTotime(jsonObject.getString("totime"));
                                    slotModel.setRoomNO(jsonObject.getString("roomNumber"));
                                    slotModel.setRoomId(jsonObject.getString("roomId"));

                                    slotModelArrayList.add(slotModel);


                                }
                                // A new adapter is made over the refilled list each time instead
                                // of notifying the old one.
                                slotadapter = new SlotAdapter(getActivity(), slotModelArrayList);
                                listviewMeetingRoom.setAdapter(slotadapter);



                            }

                        }
                    } catch (
                            JSONException e) {
                        // Slots parsed before the failure stay in slotModelArrayList, but the list
                        // view keeps its old adapter because the new one is set only after the
                        // loop.
                        e.printStackTrace();
                    }
                }

                ,
                error ->

                {
                    if (getActivity() == null) {
                        return; // the screen was left before the reply came
                    }
                    // As in getFreeSlots, failures without a response body are not reported.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            // Same logout handling as in getFreeSlots.
                            if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                                Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));

                                // Session ended on the server: turn off Bluetooth, stop the beacon service and go back to login
                                BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());
                                BluetoothAdapter bluetoothAdapter= null;
                                if (bluetoothManager != null) {
                                    bluetoothAdapter = bluetoothManager.getAdapter();
                                }
                                if (bluetoothAdapter != null)
                                    if (bluetoothAdapter.isEnabled()) {
                                        bluetoothAdapter.disable();
                                    }

                                SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(getActivity());
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), getActivity())) {
                                    getActivity().stopService(new Intent(getActivity(), sensorServiceBeacon.getClass()));
                                }

                                sessionManager.deleteAllSharePrefs();

                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                getActivity().finish();

                            } else if (!jsonObject.getJSONObject("error").getString("message").equals("No agenda found")) {
                                String message = jsonObject.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + message);
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        )
                ;

        // Same timeout and retry settings as the other two requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy
                (7500,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Each request uses its own new queue, so the three requests don't share one.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjectRequest);
    }


}
