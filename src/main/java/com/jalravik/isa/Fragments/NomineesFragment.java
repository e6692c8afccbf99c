/*
 * Shows the signed-in user's nominations in a list, fetching them from the server when online and
 * otherwise reading the copy kept by SessionManager. onCreateView inflates the layout and runs
 * initUtilities. It then either calls getNominationListFromServer or fills the list from the
 * cached copy. The server path parses the reply into nominationList, writes it back to the cache,
 * and switches between the empty-state text and the list. An error reply whose message is "logout"
 * turns off Bluetooth, stops the beacon service, clears stored preferences and sends the user to
 * LoginActivity.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.jalravik.isa.Adapters.CustomNomineesAdapter1;
import com.jalravik.isa.Models.Nomination;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NomineesFragment extends Fragment {
    public RelativeLayout nomineeProgressbar;
    TextView nomineesNoTV;
    private ConnectionDetector connectionDetector;
    private SessionManager sessionManager;
    View view;
    private ListView simpleExpandableListView;
    private CustomNomineesAdapter1 listAdapter;
    /**
     * The offline path replaces this list with the cached one, and a server reply clears and
     * refills it in place; each adapter built here receives this same list reference.
     */
    private ArrayList<Nomination> nominationList = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Must run before the connectivity check below, because connectionDetector and
        // sessionManager are created there and used right after.
        initUtilities();
        view = inflater.inflate(R.layout.fragment_nominees, container, false);
        simpleExpandableListView = (ListView) view.findViewById(R.id.simpleExpandableListView);
        nomineesNoTV = (TextView) view.findViewById(R.id.nomineesNoTV);
        nomineeProgressbar = (RelativeLayout) view.findViewById(R.id.nomineeProgressbar);
        // Only the online branch makes a request; the offline branch never contacts the server, so
        // whatever a past fetch stored is the only data it can show.
        if(connectionDetector.isConnectingToInternet()){
            getNominationListFromServer();
        }else {
            // Offline: show the cached nominations
            nominationList = sessionManager.getNominationList();
            // A zero-size list shows the no-nominations text and hides the list, so the user sees
            // a message rather than a blank screen.
            if(nominationList.size() == 0){
                nomineesNoTV.setVisibility(View.VISIBLE);
                simpleExpandableListView.setVisibility(View.GONE);
            }else {
                nomineesNoTV.setVisibility(View.GONE);
                simpleExpandableListView.setVisibility(View.VISIBLE);
                // getActivity() is null when the fragment is detached, and the adapter needs a
                // context, so it is only built when one exists.
                if(getActivity() != null) {
                    listAdapter = new CustomNomineesAdapter1(getActivity(), nominationList, NomineesFragment.this);
                    simpleExpandableListView.setAdapter(listAdapter);
                }
            }
        }
        return view;
    }

    public void initUtilities() {
        // Both helpers take the host activity as their context, so this must be called while the
        // fragment is attached.
        connectionDetector = new ConnectionDetector(getActivity());
        sessionManager = new SessionManager(getActivity());
    }


    /**
     * Posts the current user id and fills nominationList from the response, then stores it for offline
     * use.
     */
    private void getNominationListFromServer() {
        // If put throws, the request still goes out with the empty object created just before it.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The request body has a single key, currentuser, holding the user id read from the
            // session.
            jsonObject.put("currentuser",sessionManager.getUserInfo().getUserId());
            Log.d("hello", "hello "+ jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to agenda/nominationlist under the base URL stored in the session; Volley delivers
        // the result to one of the two listeners below on the main thread.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                sessionManager.getNewBaseURL() + "agenda/nominationlist",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) {
                            return; // the screen was left before the reply came
                        }
                        try {
                            // A reply counts as success only when it has a non-null success
                            // object; otherwise the text at error.message is shown as a toast, and
                            // a reply lacking that as well ends in the JSONException catch.
                            if (response.has("success") && !response.isNull("success")) {
                                Log.d("OOOOOOOOOOO",""+ response.get("success").toString());
                                JSONObject profile = response.getJSONObject("success");
                                if (!response.isNull("success")) {
                                    JSONObject detailsObj  = response.getJSONObject("success");
                                    // The expected shape is success.nominations as an array of
                                    // objects; getJSONArray throws if the key is missing, which
                                    // skips every list and view update below.
                                    JSONArray nominations = detailsObj.getJSONArray("nominations");
                                    // Each reply rebuilds nominationList, so a fetch for a recreated view
                                    // adds no duplicates.
                                    nominationList.clear();
                                    for(int i=0; i<response.getJSONObject("success").getJSONArray("nominations").length(); i++)
                                    {

                                        JSONObject data = nominations.getJSONObject(i);
                                        Nomination nomination = new Nomination();


                                        // Each field is copied only when present and non-null, so
                                        // a missing key leaves that field of the Nomination at its
                                        // default instead of failing the whole parse.
                                        if(data.has("id") && !data.isNull("id")) {
                                            nomination.setId(data.getString("id"));
                                        }

                                        if(data.has("name") && !data.isNull("name")) {
                                            nomination.setName(data.getString("name"));
                                        }
                                        if(data.has("number") && !data.isNull("number")) {
                                            nomination.setNumber(data.getString("number"));
                                        }
                                        if(data.has("filename") && !data.isNull("filename")) {
                                            nomination.setFilename(data.getString("filename"));
                                        }
                                        if(data.has("file") && !data.isNull("file")) {
                                            nomination.setFile(data.getString("file"));
                                        }

                                        nominationList.add(nomination);


                                    }
                                    // The cache is overwritten with the fresh list, even an empty
                                    // one, so a later offline open shows what the server last
                                    // returned.
                                    sessionManager.putNominationList(nominationList);
                                    if(nominationList.size() == 0){
                                        nomineesNoTV.setVisibility(View.VISIBLE);
                                        simpleExpandableListView.setVisibility(View.GONE);
                                    }else {
                                        nomineesNoTV.setVisibility(View.GONE);
                                        simpleExpandableListView.setVisibility(View.VISIBLE);
                                        if(getActivity() != null) {
                                            // A new adapter is built for each reply and bound to
                                            // the refreshed list.
                                            listAdapter = new CustomNomineesAdapter1(getActivity(), nominationList, NomineesFragment.this);
                                            simpleExpandableListView.setAdapter(listAdapter);
                                        }
                                    }
                                }

                            } else {
                                Toast.makeText(getActivity(), response.getJSONObject("error").getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return; // the screen was left before the reply came
                        }
                        // Only errors that carry a response body are handled; a timeout or lost
                        // connection has no networkResponse, so nothing is shown to the user.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                // The body is decoded with the platform default charset and must
                                // contain error.message; any other shape falls through to the
                                // catch below.
                                JSONObject jsonObject_error = new JSONObject(new String(error.networkResponse.data));
                                String message = jsonObject_error.getJSONObject("error").getString("message");
                                // The message text chooses the action: "logout" forces sign-out,
                                // "No nominations found" only updates which view is visible, and
                                // any other message shows a generic network toast.
                                switch (message) {
                                    case "logout":
                                        Log.e("Volley", "Error"+ jsonObject_error.getJSONObject("error").getString("message"));
                                        BluetoothAdapter mBluetoothAdapter = null;

                                        BluetoothManager manager = BleUtil.getManager(Objects.requireNonNull(getActivity()));
                                        if (manager != null) {
                                            mBluetoothAdapter = manager.getAdapter();
                                        }
                                        // Bluetooth is turned off only when an adapter was
                                        // obtained and is currently enabled.
                                        if (mBluetoothAdapter != null) {
                                            if (mBluetoothAdapter.isEnabled()) {
                                                mBluetoothAdapter.disable();
                                            }
                                        }


                                        // This instance is used only for its class, which drives
                                        // the running check and the stop intent.
                                        SensorServiceBeacon beaconService = new SensorServiceBeacon(getActivity());
                                        if (Methods.isMyServiceRunning(beaconService.getClass(),getActivity())){
                                            getActivity().stopService(new Intent(getActivity(), beaconService.getClass()));
                                        }
                                        // Preferences are cleared before LoginActivity starts, so
                                        // the login screen finds no saved session.
                                        sessionManager.deleteAllSharePrefs();
                                        Intent i = new Intent(getActivity(), LoginActivity.class);
                                        // CLEAR_TASK together with NEW_TASK removes the current
                                        // task, so Back cannot return to this screen after
                                        // sign-out.
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        getActivity().finish();
                                        break;
                                    case "No nominations found":
                                        Log.e("Volley", "Error"+"Could not connect to the server.");
                                        // The list is left as it was; if nothing has been loaded
                                        // yet, this shows the empty-state text.
                                        if(nominationList.size() == 0){
                                            nomineesNoTV.setVisibility(View.VISIBLE);
                                            simpleExpandableListView.setVisibility(View.GONE);
                                        }else {
                                            nomineesNoTV.setVisibility(View.GONE);
                                            simpleExpandableListView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    default:
                                        Log.e("Volley", "Error"+ jsonObject_error.getJSONObject("error").getString("message"));
                                        Toast.makeText(getActivity(),
                                                "Network error,Try again",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                });

        // The first attempt times out after 7500 ms; with Volley's default backoff multiplier of 1
        // and its one default retry, the retry's timeout grows to 7500 + 7500 = 15000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // A new queue is created on every call and needs an attached activity as its context.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjectRequest);
    }

}
