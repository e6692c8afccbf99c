/*
 * Shows the signed-in user's visitors in a searchable list. It loads them once from the server,
 * marks those already saved in the session's people-to-meet list, and sorts them by first name.
 * onCreateView builds the view, starts the load when online, and attaches a search box. The POST
 * callback fills userModels, keeps a sorted copy in userModelArrayListOld, and only then sets
 * isFinalized, which turns on filtering. Each keystroke filters that copy by full name and passes
 * the result to the adapter. A "logout" error reply switches off Bluetooth, stops the beacon
 * service, clears stored preferences and returns to LoginActivity.
 */
package com.jalravik.isa.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.jalravik.isa.Adapters.VisitorCustomAdapter;
import com.jalravik.isa.Models.UserModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that needs no arguments; all its state is built in onCreateView and in the server
 * callback.
 */
public class VisitorsFragment extends Fragment {
    ListView listView;
    VisitorCustomAdapter visitorCustomAdapter;
    List<UserModel> userModels;
    /**
     * Stays false until the first successful load, so typing before the data arrives, or after a
     * failed load, does nothing.
     */
    Boolean isFinalized = false;
    ProgressBar visitorsProgressbar;
    /**
     * A full sorted copy of the loaded visitors; search always filters this copy, so deleting
     * characters brings back entries an earlier query hid.
     */
    ArrayList<UserModel> userModelArrayListOld;
    private View view;
    private EditText editTextVisitors;
    private ConnectionDetector conncectDetector;
    private SessionManager sessionManager;

    public VisitorsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_visitor_layout, container, false);
        editTextVisitors =  ((EditText) view.findViewById(R.id.editTextVisitors));
        // initUtilities runs only when the fragment is attached; conncectDetector and
        // sessionManager are used below and in getServerData, so they must exist before the
        // connection check.
        if (getActivity() != null) {
            initUtilities();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Both lists are created again each time the view is created, and the server reply appends
        // into userModels, so a new view starts with an empty list.
        userModels = new ArrayList<>();
        userModelArrayListOld = new ArrayList<>();

        visitorsProgressbar = (ProgressBar) view.findViewById(R.id.visitorsProgressbar);
        listView = (ListView) view.findViewById(R.id.listviewVisitors);

        // When offline, only a toast is shown: no request is sent, the list stays empty and
        // isFinalized stays false, so the search box has no effect.
        if (conncectDetector.isConnectingToInternet()) {
            getServerData();
        } else {
            Toast.makeText(getActivity(), R.string.nointernetmessage, Toast.LENGTH_SHORT).show();
        }

        editTextVisitors.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filtering needs the adapter and the snapshot, and both exist only after the
                // reply is handled.
                if (isFinalized) {

                    // Works on a new list so that filtering and sorting never change the snapshot
                    // itself.
                    List<UserModel> allVisitors = new ArrayList<>();
                    allVisitors.addAll(userModelArrayListOld);

                    Log.d("Size", "coupleModels  " + allVisitors.size());

                    // Filters on the box's current text instead of s, then sorts the matches by
                    // first name so the order agrees with the initial list.
                    ArrayList<UserModel> filteredVisitors = filter(allVisitors, editTextVisitors.getText().toString());
                    Collections.sort(filteredVisitors, UserModel.UserFirstName);
                    // The adapter shows this filtered list in place of its current rows.
                    visitorCustomAdapter.animateTo(filteredVisitors);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return view;
    }

    /**
     * Creates the connection checker and session access from the host activity; it needs a
     * non-null activity.
     */
    public void initUtilities() {
        conncectDetector = new ConnectionDetector(getActivity());
        sessionManager = new SessionManager(getActivity());
    }

    public void initView(){
        listView = (ListView) view.findViewById(R.id.listview123);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the keyboard again once the activity exists, in addition to the hidden soft-input
        // mode set in onCreateView.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Helper that hides the soft keyboard for any window token, given a context for the input
     * method service.
     */
    public static void closeKeyboard(Context context, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    // method for get server data
    private void getServerData() {
        // The bar stays visible until one of the two callbacks hides it.
        visitorsProgressbar.setVisibility(View.VISIBLE);
        //{currentuser: 87}
        JSONObject jsonObject = null;
        try
        {
            // The request body holds one key: currentuser, set to the signed-in user's id from the
            // session.
            jsonObject = new JSONObject();

            jsonObject.put("currentuser",sessionManager.getUserInfo().getUserId());
            Log.d("hello","hello "+jsonObject.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        // POSTs to the session's base URL plus "user/getVisitors"; the listener handles 2xx
        // replies and the error listener handles failures and timeouts.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,sessionManager.getNewBaseURL()+"user/getVisitors",jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }

                // Hidden before parsing, so the bar goes away even if parsing then throws.
                visitorsProgressbar.setVisibility(View.GONE);
                try {
                    // org.json's JSONObject.NULL equals null, so a "success" key holding JSON null
                    // fails this test and falls through to the error branch, as does a reply with
                    // no "success" key.
                    if (response.has("success") && !response.get("success").equals(null)) {
                        Log.d("OOOOOOOOOOO", "" + response.get("success").toString());

                        if (!response.get("success").equals(null)) {

                            JSONObject success = response.getJSONObject("success");
                            JSONArray jsonArray = success.getJSONArray("visitors");
                            // Each visitor object becomes one UserModel; any key that is missing
                            // or JSON null is skipped, so that field keeps whatever UserModel's
                            // constructor gives it.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                UserModel userModel = new UserModel();
                                if (!jsonObject.isNull("id")) {
                                    userModel.setUserId(jsonObject.getString("id"));
                                }
                                if (!jsonObject.isNull("firstname")) {
                                    userModel.setUserfirstname(jsonObject.getString("firstname"));
                                }
                                if (!jsonObject.isNull("lastname")) {
                                    userModel.setUserlastName(jsonObject.getString("lastname"));
                                }
                                if (!jsonObject.isNull("company")) {
                                    userModel.setUserCompany(jsonObject.getString("company"));
                                }
                                if (!jsonObject.isNull("category")) {
                                    userModel.setUserCategory(jsonObject.getString("category"));
                                }
                                if (!jsonObject.isNull("email")) {
                                    userModel.setUserEmail(jsonObject.getString("email"));
                                }
                                if (!jsonObject.isNull("mobile")) {
                                    userModel.setUserMobile(jsonObject.getString("mobile"));
                                }
                                if (!jsonObject.isNull("designation")) {
                                    userModel.setUserDesignation(jsonObject.getString("designation"));
                                }
                                if (!jsonObject.isNull("website")) {
                                    userModel.setUserWebsite(jsonObject.getString("website"));
                                }
                                if (!jsonObject.isNull("city")) {
                                    userModel.setUserCity(jsonObject.getString("city"));
                                }
                                if (!jsonObject.isNull("address")) {
                                    userModel.setUserAddress(jsonObject.getString("address"));
                                }
                                // An empty image string is treated like a missing one; the same
                                // rule holds for imagethumbnail below.
                                if (!jsonObject.isNull("image")) {
                                    if (!jsonObject.getString("image").equals("")) {
                                        userModel.setUserImage(jsonObject.getString("image"));
                                    }
                                }
                                if (!jsonObject.isNull("descr")) {
                                    userModel.setUserdescription(jsonObject.getString("descr"));
                                }
                                if (!jsonObject.isNull("imagethumbnail")) {
                                    if (!jsonObject.getString("imagethumbnail").equals("")) {
                                        userModel.setUserimagethumbnail(jsonObject.getString("imagethumbnail"));
                                    }
                                }
                                if (!jsonObject.isNull("gender")) {
                                    userModel.setUsergender(jsonObject.getString("gender"));
                                }
                                if (!jsonObject.isNull("isMeeting")) {
                                    userModel.setIsmeeeting(jsonObject.getString("isMeeting"));
                                }
                                userModels.add(userModel);
                            }

                            // Marks visitors the user has already saved: for each saved entry, the
                            // first visitor with the same id gets its flag set to true. This costs
                            // saved-count times visitor-count comparisons.
                            ArrayList<UserModel> usersListPrefs = sessionManager.getPplToMeetListvisitor();

                            for (int j = 0; j < usersListPrefs.size(); j++) {
                                for (int k = 0; k < userModels.size(); k++) {

                                    if (userModels.get(k).getUserId().equals(usersListPrefs.get(j).getUserId())) {
                                        UserModel model = userModels.get(k);
                                        model.setUserFlag(true);
                                        userModels.set(k, model);
                                        // Stops at the first id match, so if the reply holds the
                                        // same id twice, only its first copy is flagged.
                                        break;
                                    }
                                }
                            }

                            // Sorts first and then copies, so the snapshot used by search holds
                            // the flagged, sorted visitors.
                            Collections.sort(userModels, UserModel.UserFirstName);
                            userModelArrayListOld.clear();
                            userModelArrayListOld.addAll(userModels);
                            // Set only after the snapshot is complete, so the text watcher never
                            // filters a half-built list.
                            isFinalized = true;

                            // The adapter is given userModels itself, not the snapshot.
                            visitorCustomAdapter = new VisitorCustomAdapter(getActivity(), userModels);

                            Log.d("adpter", visitorCustomAdapter + "  list   " + listView);
                            listView.setAdapter(visitorCustomAdapter);
                        }
                    }else {
                        // Reached when "success" is missing or null; a reply with no "error"
                        // object throws JSONException, which is only logged.
                        JSONObject error = response.getJSONObject("error");
                        String message = error.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }
                // Hides the progress bar for every failure, including timeouts with no response
                // body.
                if(visitorsProgressbar!=null) {
                    visitorsProgressbar.setVisibility(View.GONE);
                }

                // Only failures that carry a response body are parsed; others show no message.
                if (error!=null && error.networkResponse!=null && error.networkResponse.data!=null) {

                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));

                        // A "logout" message ends the session: Bluetooth is turned off if it is
                        // on, the beacon service is stopped if running, stored preferences are
                        // wiped, and LoginActivity starts in a new, cleared task.
                        if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));
                            BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());
                            BluetoothAdapter mBluetoothAdapter = null;
                            if (bluetoothManager != null)
                                mBluetoothAdapter = bluetoothManager.getAdapter();
                            if (mBluetoothAdapter != null) {
                                if (mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                            }
                            SensorServiceBeacon mService = new SensorServiceBeacon(getActivity());
                            // A throwaway SensorServiceBeacon instance supplies the class used to
                            // look up and stop the running service.
                            if (Methods.isMyServiceRunning(mService.getClass(), getActivity()) == true) {
                                getActivity().stopService(new Intent(getActivity(), mService.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // Clearing the task removes every screen behind the login screen, so
                            // Back cannot return into the signed-out app.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        } else {
                            // Any other server message is logged and shown as a toast.
                            String message = jsonObject.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + message);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks error.message, ends here.
                        e.printStackTrace();

                        if(visitorsProgressbar!=null) {
                            visitorsProgressbar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Sets the first timeout to 7500 ms and keeps Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Builds a new request queue for this request instead of reusing one.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjectRequest);
    }


    // This Method use to find the string in an array list  .
    public ArrayList<UserModel> filter(List<UserModel> modelList, String query) {
        // Lowercases the query and keeps each model whose lowercased "first last" name contains it
        // anywhere, so matches can span the space. The input list is not changed, and matches keep
        // their input order.
        query = query.toLowerCase();
        ArrayList<UserModel> filteredArrayList = new ArrayList<>();
        Log.d("Size", "size  " + modelList.size());
        for (UserModel model : modelList) {
            Log.d("TITLTE", " CLIENT" + model.toString());
            // Example: first name "Ab", last name "Cd" give "ab cd"; the query "B C" becomes "b
            // c", which is contained, so the model is kept. An empty query matches every model.
            String textOne = model.getUserfirstname().toLowerCase() + " " + model.getUserlastName().toLowerCase();
            Log.d("textOne", "getFirst_name()" + model.getUserfirstname() + " textOne " + textOne + " query " + query);
            if (textOne.contains(query)) {
                Log.d("Tag", "couplesModelArrayList.get(j).getFirst_name()" + model.getUserfirstname());
                filteredArrayList.add(model);
            }
        }
        return filteredArrayList;
    }

}
