/*
 * Shows a conference agenda as three per-day lists, with three text views acting as tabs that show
 * one day's layout and hide the other two. onCreateView finds the views and adds a header row to
 * each list. With a connection it posts the current user's id to the server; without one it fills
 * the first two days from lists cached in SessionManager. The asynchronous reply is split into
 * AgendaModel lists by day key, cached, and bound to new AgendScheduleAdapter instances after
 * onCreateView has returned; an error reply can log the user out, show a no-records label or raise
 * a toast. addToCalender separately builds an intent to add one fixed event to the device
 * calendar.
 */
package com.jalravik.isa.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amitn.triggerlib.BleUtil;
import com.amitn.triggerlib.SensorServiceBeacon;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Adapters.AgendScheduleAdapter;
import com.jalravik.isa.Models.AgendaModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConventionAgendaFragment extends Fragment {

    View view;
    private SessionManager sessionManager;
    private ConnectionDetector cd;
    /**
     * Day keys from the server's category array, kept in reply order; only its size is read later,
     * to decide whether the third tab is shown.
     */
    ArrayList<String> daysArray;
    /**
     * Rows for the keys Day1, Day2 and Day3 in turn; each list is filled in place by the response
     * callback and then handed to its own adapter.
     */
    ArrayList<AgendaModel> agendaModels1;
    ArrayList<AgendaModel> agendaModels2;
    ArrayList<AgendaModel> agendaModels3;
    AgendScheduleAdapter agendScheduleAdapter1;
    AgendScheduleAdapter agendScheduleAdapter2;
    AgendScheduleAdapter agendScheduleAdapter3;
    LinearLayout agendaMainLinearlayout;
    LinearLayout day1Layout,day2Layout,day3Layout;
    ListView day1ListView,day2ListView,day3ListView;
    ImageView description1Imagview;
    TextView agendaDay1ListTV,agendaDay2ListTV,agendaDay3ListTV,featureNotTV;
    /**
     * Everything is wired before returning, but on the online path the lists stay without adapters
     * until the server reply has been parsed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_agenda, container, false);
        // Must run first, because the connectivity check and both data paths below read
        // sessionManager and cd.
        initUtilities();

        // Fresh lists on every view creation, so a recreated view never appends a new reply to
        // rows from an earlier one.
        daysArray = new ArrayList<>();
        agendaModels1 = new ArrayList<>();
        agendaModels2 = new ArrayList<>();
        agendaModels3 = new ArrayList<>();

        agendaMainLinearlayout = (LinearLayout) view.findViewById(R.id.agendaMainLinearlayout);
        agendaDay1ListTV = (TextView) view.findViewById(R.id.agendaDay1ListTV);
        agendaDay2ListTV = (TextView) view.findViewById(R.id.agendaDay2ListTV);
        agendaDay3ListTV = (TextView) view.findViewById(R.id.agendaDay3ListTV);
        featureNotTV = (TextView) view.findViewById(R.id.featureNotTV);

        day1Layout = (LinearLayout) view.findViewById(R.id.day1Layout);
        day2Layout = (LinearLayout) view.findViewById(R.id.day2Layout);
        day3Layout = (LinearLayout) view.findViewById(R.id.day3Layout);

        day1ListView = (ListView) view.findViewById(R.id.day1ListView);
        day2ListView = (ListView) view.findViewById(R.id.day2ListView);
        day3ListView = (ListView) view.findViewById(R.id.day3ListView);

        // Headers are added before any adapter is set, which older ListView versions require;
        // passing false makes the header unselectable, and it takes position 0, so adapter rows
        // start at list position 1.
        View header1 = getLayoutInflater().inflate(R.layout.custom_header_layout, day1ListView, false);
        TextView customHeaderTitleTV1 = (TextView) header1.findViewById(R.id.customHeaderTitleTV);
        customHeaderTitleTV1.setText("14 MAR 2019");
        day1ListView.addHeaderView(header1, null, false);

        View header2 = getLayoutInflater().inflate(R.layout.custom_header_layout, day2ListView, false);
        TextView customHeaderTitleTV2 = (TextView) header2.findViewById(R.id.customHeaderTitleTV);
        customHeaderTitleTV2.setText("15 MAR 2019");
        day2ListView.addHeaderView(header2, null, false);

        View header3 = getLayoutInflater().inflate(R.layout.custom_header_layout, day3ListView, false);
        TextView customHeaderTitleTV3 = (TextView) header3.findViewById(R.id.customHeaderTitleTV);
        customHeaderTitleTV3.setText("16 MAR 2019");
        day3ListView.addHeaderView(header3, null, false);

        // Only one of the two branches binds adapters here; the online branch binds them later,
        // inside the response listener.
        if(cd.isConnectingToInternet()){
            getAgendaFromServer();
        }else {
            // Offline: show the agenda saved by the last successful load
            agendaModels1 = sessionManager.getDAY1Agenda();
            agendaModels2 = sessionManager.getDAY2Agenda();

            // agendaModels3 is still the empty list created above, since only two days are cached,
            // so the day 3 list shows no rows offline.
            agendScheduleAdapter1 = new AgendScheduleAdapter(getActivity(), agendaModels1, "Day1");
            day1ListView.setAdapter(agendScheduleAdapter1);

            agendScheduleAdapter2 = new AgendScheduleAdapter(getActivity(), agendaModels2, "Day2");
            day2ListView.setAdapter(agendScheduleAdapter2);

            agendScheduleAdapter3 = new AgendScheduleAdapter(getActivity(), agendaModels3, "Day3");
            day3ListView.setAdapter(agendScheduleAdapter3);
        }

        // The three tab listeners mirror each other: the tapped tab gets the filled background
        // with white text, the other two get the bordered background with the normal text colour,
        // and only the matching day layout stays visible.
        agendaDay1ListTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agendaDay1ListTV.setBackgroundResource(R.drawable.ll_background);
                agendaDay1ListTV.setTextColor(getResources().getColor(R.color.white));

                agendaDay2ListTV.setTextColor(getResources().getColor(R.color.text_color));
                agendaDay2ListTV.setBackgroundResource(R.drawable.white_boder);

                agendaDay3ListTV.setTextColor(getResources().getColor(R.color.text_color));
                agendaDay3ListTV.setBackgroundResource(R.drawable.white_boder);
                day1Layout.setVisibility(View.VISIBLE);
                day2Layout.setVisibility(View.GONE);
                day3Layout.setVisibility(View.GONE);

                // Padding is set again after the background because setting a background drawable
                // can replace a view's padding with the drawable's own padding, which would make
                // the tabs change size when tapped.
                int padding_10 = (int) getResources().getDimension(R.dimen.padding_10);
                agendaDay1ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);
                agendaDay2ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);
                agendaDay3ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);
            }
        });

        // Same steps as the first tab, with day 2 as the selected one.
        agendaDay2ListTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                agendaDay2ListTV.setBackgroundResource(R.drawable.ll_background);
                agendaDay2ListTV.setTextColor(getResources().getColor(R.color.white));

                agendaDay1ListTV.setTextColor(getResources().getColor(R.color.text_color));
                agendaDay1ListTV.setBackgroundResource(R.drawable.white_boder);

                agendaDay3ListTV.setTextColor(getResources().getColor(R.color.text_color));
                agendaDay3ListTV.setBackgroundResource(R.drawable.white_boder);
                day2Layout.setVisibility(View.VISIBLE);
                day1Layout.setVisibility(View.GONE);
                day3Layout.setVisibility(View.GONE);

                int padding_10 = (int) getResources().getDimension(R.dimen.padding_10);
                agendaDay1ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);
                agendaDay2ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);
                agendaDay3ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);

            }
        });

        // Same steps as the first tab, with day 3 as the selected one.
        agendaDay3ListTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agendaDay3ListTV.setBackgroundResource(R.drawable.ll_background);
                agendaDay3ListTV.setTextColor(getResources().getColor(R.color.white));

                agendaDay1ListTV.setTextColor(getResources().getColor(R.color.text_color));
                agendaDay1ListTV.setBackgroundResource(R.drawable.white_boder);

                agendaDay2ListTV.setTextColor(getResources().getColor(R.color.text_color));
                agendaDay2ListTV.setBackgroundResource(R.drawable.white_boder);
                day3Layout.setVisibility(View.VISIBLE);
                day1Layout.setVisibility(View.GONE);
                day2Layout.setVisibility(View.GONE);

                int padding_10 = (int) getResources().getDimension(R.dimen.padding_10);
                agendaDay1ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);
                agendaDay2ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);
                agendaDay3ListTV.setPadding(padding_10, padding_10, padding_10, padding_10);
            }
        });

        return view;
    }

    /**
     * Builds both helpers from the hosting activity, so it needs the fragment to be attached.
     */
    public void initUtilities(){
        sessionManager = new SessionManager(getActivity());
        cd = new ConnectionDetector(getActivity());
    }
    /**
     * Declares ParseException, yet every parse inside is caught and only printed, so a parse
     * failure ends quietly with no intent started.
     */
    public void addToCalender() throws ParseException {
        String fromDateStr = "2019-03-14";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Parsed in UTC, so both dates fall on midnight UTC of the fixed day; only the pre-Ice
        // Cream Sandwich branch uses them.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date AddEvent_FromDate = null;
        Date AddEvent_ToDate = null;
        try {
            AddEvent_FromDate = df.parse(fromDateStr);
            Log.d("to date", "");
            AddEvent_ToDate = df.parse(fromDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // The fixed timestamp is parsed and reformatted to its date part alone, then fixed
            // clock times are appended to get the start and end strings one hour apart.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
            SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = simpleDateFormat.parse("2019-03-14 09:00:00");

            String formatDate = simpleDateFormatTime.format(date);
            String fromTime = formatDate + " 09:00 AM";
            String toTime = formatDate + " 10:00 AM";

            // Parses the strings built above in the device's default locale and time zone, so the
            // event starts at 9 AM local time rather than in UTC.
            SimpleDateFormat simpleDateFormatNew = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());

            // CalendarContract only exists from API 14 on; older devices get the generic event
            // intent with string extras in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, simpleDateFormatNew.parse(fromTime).getTime())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, simpleDateFormatNew.parse(toTime).getTime())
                        .putExtra(CalendarContract.Events.TITLE, "Description 1")
                        .putExtra(CalendarContract.Events.DESCRIPTION, "Description")
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, "Mumbai")
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                // ActivityNotFoundException means no installed app handles the calendar insert, so
                // the user gets a toast instead of a crash.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "There are no applications installed.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Older calendar apps take beginTime and endTime in epoch milliseconds; endTime is
                // the parsed midnight plus 60 × 60 × 1000 = 3,600,000 ms, one hour later.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", AddEvent_FromDate.getTime());
                intent.putExtra("allDay", true);
                intent.putExtra("rrule", "FREQ=YEARLY");
                intent.putExtra("endTime", AddEvent_ToDate.getTime() + 60 * 60 * 1000);
                intent.putExtra("title", "A Test Event from android app");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "There are no applications installed.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Posts a JSON body with one field, currentuser, set to the stored user id. Success fills the
     * three day lists and binds them; a failure with a body is routed by its error message.
     */
    public void getAgendaFromServer(){
        JSONObject AgendaObj= null;
        try {
            // If put throws, the object built here is still passed to the request, just without
            // the user id.
            AgendaObj = new JSONObject();
            AgendaObj.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello", "hello " + AgendaObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "agenda/listAll2", AgendaObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }

                try {
                    // org.json's NULL equals null, so this also catches a reply whose success
                    // value is JSON null; such a reply is expected to carry error.message instead.
                    if(!response.has("success") || response.get("success").equals(null)){
                        Toast.makeText(getActivity(), response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }else{
                        Log.d("OOOOOOOOOOO", ""+response.get("success").toString());
                        if(!response.get("success").equals(null)){
                            // Expected shape: success.category is an array of day keys and
                            // success.agenda is an object holding one array per key, for example
                            // category ["Day1","Day2"] with agenda.Day1 and agenda.Day2.
                            JSONArray categoryAr = response.getJSONObject("success").getJSONArray("category");
                            JSONObject agendaObj = response.getJSONObject("success").getJSONObject("agenda");

                            for(int i=0;i<categoryAr.length();i++){
                                String catDay = categoryAr.getString(i);
                                daysArray.add(catDay);

                                // getJSONArray throws if a listed key has no array under agenda,
                                // which jumps to the catch and leaves every adapter unset.
                                JSONArray agendAr = agendaObj.getJSONArray(catDay);
                                for(int j=0;j<agendAr.length();j++){
                                    JSONObject agendaDataObj = agendAr.getJSONObject(j);
                                    AgendaModel agendaModel = new AgendaModel();
                                    // isNull is true for both a missing key and JSON null, so
                                    // absent optional fields just leave the model's defaults.
                                    if(!agendaDataObj.isNull("id")){
                                        agendaModel.setAgendaId(agendaDataObj.getString("id"));
                                    }
                                    if(!agendaDataObj.isNull("title")){
                                        agendaModel.setAgendaTitle(agendaDataObj.getString("title"));
                                    }
                                    if(!agendaDataObj.isNull("description")){
                                        agendaModel.setAgendaDescription(agendaDataObj.getString("description"));
                                    }
                                    if(!agendaDataObj.isNull("starttime")){
                                        agendaModel.setAgendaStartTime(agendaDataObj.getString("starttime"));
                                    }
                                    if(agendaDataObj.has("endtime") && !agendaDataObj.isNull("endtime")){
                                        agendaModel.setAgendaEndTime(agendaDataObj.getString("endtime"));
                                    }
                                    if(!agendaDataObj.isNull("date")){
                                        agendaModel.setAgerdaDate(agendaDataObj.getString("date"));
                                    }
                                    // flag has no null check: getBoolean throws if it is missing
                                    // or not a boolean, abandoning the parse before any adapter is
                                    // bound.
                                    agendaModel.setAgendaFlag(agendaDataObj.getBoolean("flag"));
                                    // The allow flag records whether a speaker value is present,
                                    // independent of the speaker text set just below.
                                    if(!agendaDataObj.isNull("speaker")){
                                        agendaModel.setAgendaAllowFlag(true);
                                    }else {
                                        agendaModel.setAgendaAllowFlag(false);
                                    }

                                    if(agendaDataObj.has("speaker") && !agendaDataObj.isNull("speaker")){
                                        agendaModel.setSpeaker(agendaDataObj.getString("speaker"));
                                    }

                                    if(agendaDataObj.has("location") && !agendaDataObj.isNull("location")){
                                        agendaModel.setLocation(agendaDataObj.getString("location"));
                                    }
                                    Log.d("location", "location== " + agendaModel.toString());
                                    // This call throws if speakers is absent; the array is only
                                    // measured for the log, and the model gets a new empty speaker
                                    // list instead.
                                    Log.d("Speaker Size", "YYYYYYYYYY" + agendaDataObj.getJSONArray("speakers").length());
                                    agendaModel.setSpeakerModelArrayList(new ArrayList<>());
                                    Log.d("Speaker Size", "GET SIZE YYYYY"+agendaModel.getSpeakerModelArrayList().size());

                                   // Routing is by exact key: a category other than Day1, Day2 or
                                   // Day3 is still counted in daysArray, but its rows are dropped.
                                   if(catDay.equals("Day1")){
                                       agendaModels1.add(agendaModel);
                                    }else if(catDay.equals("Day2")){
                                       agendaModels2.add(agendaModel);
                                    }
                                   else if(catDay.equals("Day3")){
                                       agendaModels3.add(agendaModel);
                                    }
                                }
                            }

                            // Only an exact count of three categories reveals the third tab; with
                            // two, for example, it keeps whatever visibility the layout gives it.
                            if(daysArray.size()==3){
                                agendaDay3ListTV.setVisibility(View.VISIBLE);
                            }
                     // Hides the no-records label, which the error listener may have shown.
                     featureNotTV.setVisibility(View.GONE);

                            // Caches the first two days for the offline branch of onCreateView;
                            // day 3 is not stored.
                            sessionManager.putDAY1Agenda(agendaModels1);
                            sessionManager.putDAY2Agenda(agendaModels2);

                     // New adapters are built over the now-filled lists and replace any set
                     // earlier on this view.
                     agendScheduleAdapter1 = new AgendScheduleAdapter(getActivity(), agendaModels1, "Day1");
                     day1ListView.setAdapter(agendScheduleAdapter1);

                     agendScheduleAdapter2 = new AgendScheduleAdapter(getActivity(), agendaModels2, "Day2");
                     day2ListView.setAdapter(agendScheduleAdapter2);

                     agendScheduleAdapter3 = new AgendScheduleAdapter(getActivity(), agendaModels3, "Day3");
                     day3ListView.setAdapter(agendScheduleAdapter3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }
                // Timeouts and connection failures usually come without a network response, so
                // they pass this check and nothing is shown to the user.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The error body is decoded with the platform default charset and must be
                        // a JSON object holding error.message; anything else lands in the catch
                        // and is only printed.
                        JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                        // A logout message tears down the session in order: Bluetooth is disabled
                        // if on, the beacon service is stopped if running, stored preferences are
                        // wiped, and the login screen starts as a new task.
                        if (obj.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + obj.getJSONObject("error").getString("message"));
                            BluetoothAdapter bluetoothAdapter = null;
                            // Either the manager or its adapter may be null on devices without
                            // Bluetooth, so both are checked before disabling.
                            BluetoothManager mBluetoothManager = BleUtil.getManager(getActivity());
                            if (mBluetoothManager != null) {
                                bluetoothAdapter = mBluetoothManager.getAdapter();
                            }
                            if (bluetoothAdapter != null) {
                                if (bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }
                            }
                            // The beacon object is built only for its class, which the
                            // running-service check and stopService need.
                            SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(getActivity());
                            if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), getActivity()))
                                getActivity().stopService(new Intent(getActivity(), sensorServiceBeacon.getClass()));
                            //clear the user prefrences
                            sessionManager.deleteAllSharePrefs();
                            Intent i = new Intent(getContext(),LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK removes the whole back stack, so Back from
                            // the login screen cannot return to this activity; finish() also ends
                            // the current activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            getActivity().finish();
                        }else if(obj.getJSONObject("error").getString("message").equals("No records found")){
                            featureNotTV.setVisibility(View.VISIBLE);
                        }else {
                            String message = obj.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + message);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Volley uses this as the timeout of the first attempt; with the library's default retry
        // count and backoff multiplier, each retry's timeout grows by the current timeout times
        // that multiplier, so a multiplier of 1 turns 7500 ms into 15000 ms.
        int socketTimeout = 7500;// 7.5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        // A new queue is built from the activity on every call and the request is queued on it;
        // the listeners run later on the main thread.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsObjRequest);
    }
}
