/*
 * Shows the current user's agenda entries in a list, refreshing on every onResume. With a
 * connection, getServerData posts the user id to agenda/myAgenda under the base URL held by
 * SessionManager, rebuilds agendaModels with each entry's speakers, reverses it, caches it in
 * SessionManager and sets a new adapter. Without a connection, the cached list is shown instead,
 * so the offline view reflects the last non-empty server result. Error replies reuse the same
 * logout handling as SplashActivity, show an empty state for "No agenda found", or toast the
 * message.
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
import android.widget.EditText;
import android.widget.ListView;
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
import com.jalravik.isa.Adapters.AgendScheduleAdapter1;
import com.jalravik.isa.Adapters.SpeakerCustomAdapter;
import com.jalravik.isa.Models.AgendaModel;
import com.jalravik.isa.Models.SpeakerModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic_to_attend extends AppCompatActivity {
    /**
     * The list backing the adapter: replaced by the cached list when offline, and cleared and
     * refilled in place after a successful request.
     */
    ArrayList<AgendaModel> agendaModels;
    AgendScheduleAdapter1 agendScheduleAdapter1;
    SessionManager sessionManager;
    SpeakerCustomAdapter speakerCustomAdapter;
    private ConnectionDetector connectionDetector;
    ListView listView;
    TextView nodataTopic;
    EditText editTextSpeakers;

    Boolean isFinalized = false;
    public Topic_to_attend() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_to_attend);

        // connectionDetector and sessionManager must exist before onResume, which Android calls
        // after onCreate, uses them.
        initUtilites();
        agendaModels = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listviewtopictoAttend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarTopictoAttend);
        setSupportActionBar(toolbar);
        nodataTopic = (TextView) findViewById(R.id.no_data_topic);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs on every resume, returning to the screen triggers a new request each
        // time; the offline branch does not change the list or empty-state visibility.
        if(connectionDetector.isConnectingToInternet()){
            getServerData();
        }else {
            agendaModels = sessionManager.getTopicToAttendList();
            agendScheduleAdapter1 = new AgendScheduleAdapter1(Topic_to_attend.this, agendaModels);
            listView.setAdapter(agendScheduleAdapter1);
        }
    }

    public void initUtilites() {
        connectionDetector = new ConnectionDetector(Topic_to_attend.this);
        sessionManager = new SessionManager(Topic_to_attend.this);
    }

    /**
     * Builds a body holding only currentuser, then queues a POST whose listeners fill the list or
     * handle errors.
     */
    public void getServerData() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello", "hello " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder url = new StringBuilder();
        url.append(sessionManager.getNewBaseURL());
        // The path is appended with no separator, so the stored base URL must end in a slash for
        // the path to be joined correctly.
        url.append("agenda/myAgenda");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url.toString(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response.has("success") && !response.isNull("success")){

                        Log.d("OOOOOOOOOOO", ""+response.get("success").toString());
                        if(!response.isNull("success")){
                            // Each entry must have id, title, description, starttime, date and
                            // speakers; a missing one throws JSONException, which stops the parse
                            // before the visibility, cache and adapter steps.
                            JSONArray agendaArray = response.getJSONObject("success").getJSONArray("agenda");

                            // Start from an empty list so repeated resumes don't duplicate entries
                            agendaModels.clear();
                            for (int i = 0; i < agendaArray.length(); i++) {
                                JSONObject detailsObject = agendaArray.getJSONObject(i);
                                AgendaModel agendaModel = new AgendaModel();
                                agendaModel.setAgendaId(detailsObject.getString("id"));
                                agendaModel.setAgendaTitle(detailsObject.getString("title"));
                                agendaModel.setAgendaDescription(detailsObject.getString("description"));
                                agendaModel.setAgendaStartTime(detailsObject.getString("starttime"));

                                // endtime and location are optional and stay unset on the model
                                // when absent or null.
                                if(detailsObject.has("endtime") && !detailsObject.isNull("endtime")){
                                    agendaModel.setAgendaEndTime(detailsObject.getString("endtime"));
                                }
                                agendaModel.setAgerdaDate(detailsObject.getString("date"));

                                if(detailsObject.has("location") &&  !detailsObject.isNull("location")){
                                    agendaModel.setLocation(detailsObject.getString("location"));
                                }

                                JSONArray speakerArray = detailsObject.getJSONArray("speakers");
                                Log.d("Speaker Size", "YYYYYYYYYY"+speakerArray.length());
                                ArrayList<SpeakerModel> speakerModelArrayList = new ArrayList<>();

                                // Every speaker needs both name and image; a missing key aborts
                                // the whole parse in the same way.
                                for (int j = 0; j < speakerArray.length(); j++){

                                    SpeakerModel speakerModel = new SpeakerModel();
                                    JSONObject speakerdetailsObject = speakerArray.getJSONObject(j);
                                    speakerModel.setSpeakerName(speakerdetailsObject.getString("name"));
                                    speakerModel.setSpeakerProfileUrl(speakerdetailsObject.getString("image"));
                                    speakerModelArrayList.add(speakerModel);
                                    Log.d("Speaker Size", "YYYYYYYYYY"+ speakerModelArrayList.size());

                                }
                                agendaModel.setSpeakerModelArrayList(speakerModelArrayList);
                                Log.d("Speaker Size", "GET SIZE YYYYY"+ agendaModel.getSpeakerModelArrayList().size());
                                agendaModels.add(agendaModel);

                            }

                            // An empty agenda hides the list and leaves the cache untouched, so
                            // going offline afterwards still shows the previous non-empty list.
                            if (agendaModels.size() == 0) {
                                listView.setVisibility(View.GONE);
                                nodataTopic.setVisibility(View.VISIBLE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                nodataTopic.setVisibility(View.GONE);

                                // Reversal happens before caching, so the cache holds the
                                // displayed order: server order A, B, C is stored and shown as C,
                                // B, A.
                                Collections.reverse(agendaModels);
                                sessionManager.putTopicToAttendList(agendaModels);
                                agendScheduleAdapter1 = new AgendScheduleAdapter1(Topic_to_attend.this, agendaModels);
                                listView.setAdapter(agendScheduleAdapter1);


                            }
                        }

                    }else {
                        // A reply without "success" is expected to carry error.message, which is
                        // toasted.
                        Toast.makeText(Topic_to_attend.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only error replies that carry a response body are handled; others leave the
                // screen unchanged.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject errors = new JSONObject(new String(error.networkResponse.data));
                        // Same logout sequence as in SplashActivity: Bluetooth off, beacon service
                        // stopped, preferences wiped, LoginActivity in a fresh task.
                        if (errors.getJSONObject("error").getString("message").equals("logout")) {
                            BluetoothAdapter bluetoothAdapter = null;
                            BluetoothManager manager = BleUtil.getManager(Topic_to_attend.this);
                            if (manager != null)
                                bluetoothAdapter = manager.getAdapter();
                            if (bluetoothAdapter != null) {
                                if (bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }
                            }

                            SensorServiceBeacon mSensorService = new SensorServiceBeacon(getApplicationContext());
                            if (Methods.isMyServiceRunning(mSensorService.getClass(), Topic_to_attend.this)) {
                                getApplicationContext().stopService(new Intent(getApplicationContext(), mSensorService.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();
                            Intent intent = new Intent(Topic_to_attend.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else if (errors.getJSONObject("error").getString("message").equals("No agenda found")) {
                            listView.setVisibility(View.GONE);
                            nodataTopic.setVisibility(View.VISIBLE);
                        } else {
                            String errorMessage = errors.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + errorMessage);
                            Toast.makeText(Topic_to_attend.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // The first attempt waits 7500 ms and, with Volley's default single retry and multiplier
        // of one, the retry waits 15000 ms.
        int socketTimeout = 7500;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(Topic_to_attend.this);
        requestQueue.add(jsonObjectRequest);

    }
}
