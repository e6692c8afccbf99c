/*
 * Posts the user id to user/getAwardCategories when its view is created, and fills the list with
 * one CategoryModel per category returned. Both callbacks first return if the fragment no longer
 * has an activity. An error with a body either shows the server's message or, when that message is
 * "logout", ends the session. Ending the session turns Bluetooth off if it is on, stops the beacon
 * service if it runs, deletes the stored preferences and opens LoginActivity as a fresh task.
 */
package com.jalravik.isa.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.amitn.triggerlib.BleUtil;
import com.amitn.triggerlib.SensorServiceBeacon;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Adapters.CategoryAdapter;
import com.jalravik.isa.Models.CategoryModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the award categories from the server. Tapping a row opens its details (CategoryAdapter).
 */
public class CategoriesFragment extends Fragment {

    ListView listView;
    private SessionManager sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        // Created before the request, which reads the base URL and the user id from it.
        sessionManager = new SessionManager(getActivity());
        listView = view.findViewById(R.id.listviewCategories);
        // Called on each onCreateView, so recreating the view sends the request again.
        getCategoryListFromServer();
        return view;
    }

    /**
     * Posts {"currentuser": <user id>} and lists the categories found under "success".
     */
    private void getCategoryListFromServer() {
        JSONObject innerObject = new JSONObject();
        try {
            // If put fails, the body lacks "currentuser" but is still sent.
            innerObject.put("currentuser", sessionManager.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/getAwardCategories", innerObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }
                try {
                    JSONArray jsonArray = response.getJSONObject("success").getJSONArray("categories");
                    ArrayList<CategoryModel> categoryModels = new ArrayList<>();
                    // All seven fields are required. A category missing any of them throws, and
                    // the catch then leaves the list without an adapter.
                    for (int h = 0; h < jsonArray.length(); h++) {
                        JSONObject tempObject = jsonArray.getJSONObject(h);
                        categoryModels.add(new CategoryModel(tempObject.getString("id"), tempObject.getString("code"),
                                tempObject.getString("name"), tempObject.getString("format"), tempObject.getString("description"),
                                tempObject.getString("whocancompete"), tempObject.getString("entryfees")));
                    }
                    // The answer arrives asynchronously, so the fragment may have been detached by now.
                    if (getActivity() != null) {
                        listView.setAdapter(new CategoryAdapter(getActivity(), categoryModels));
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
                // Only errors with a response body carry the server's message.
                if (getActivity() != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String message = new JSONObject(new String(error.networkResponse.data)).getJSONObject("error").getString("message");
                        // Server ended the session: as on the other Connect pages, stop beacon
                        // scanning, clear stored data and go back to login.
                        if (message.equals("logout")) {
                            BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());
                            // If no manager or adapter is returned, the disabling step is skipped.
                            BluetoothAdapter bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
                            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                bluetoothAdapter.disable();
                            }
                            // The instance only supplies the service class for the running check
                            // and the stop intent.
                            SensorServiceBeacon mSensorService = new SensorServiceBeacon(getActivity());
                            if (Methods.isMyServiceRunning(mSensorService.getClass(), getActivity())) {
                                getActivity().stopService(new Intent(getActivity(), mSensorService.getClass()));
                            }
                            // Clears the stored session before the login screen opens.
                            sessionManager.deleteAllSharePrefs();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes the whole back stack, so
                            // Back from login cannot return to the signed-in screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Also finishes the host activity; getActivity() is non-null here
                            // because this callback checked it at its start.
                            getActivity().finish();
                        } else {
                            // Any other server message is shown as it is.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks error.message, is only logged.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Each call creates its own request queue from the host activity.
        Volley.newRequestQueue(getActivity()).add(jsonObjectRequest);
    }
}
