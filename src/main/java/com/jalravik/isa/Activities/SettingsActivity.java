/*
 * Shows three notification switches (alert, feedback, reminder), starting from the values
 * SessionManager has stored. Each toggle calls setSettigns, which posts all three current states
 * plus the user id. The values are written back to SessionManager only when the reply carries a
 * non-null "success", so what is stored follows what the server accepted. An error reply whose
 * message is "logout" disables Bluetooth, stops the beacon service, clears all preferences and
 * restarts at LoginActivity in a fresh task.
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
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
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Each switch maps to one key in the request body and one stored setting: alert, feedback and
     * reminder.
     */
    Switch alertSwitch,feedbackSwitch,reminderSwitch;
    private Toolbar toolbar;
    ImageButton logout;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        alertSwitch=(Switch)findViewById(R.id.switch1);
        feedbackSwitch=(Switch)findViewById(R.id.switch2);
        reminderSwitch=(Switch)findViewById(R.id.switch3);
        logout=(ImageButton)findViewById(R.id.logout);

        toolbar = (Toolbar) findViewById(R.id.toolbarsettings);
        setSupportActionBar(toolbar);


        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sessionManager=new SessionManager(this);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Only a stored value equal to "on", ignoring case, shows as checked; any other value
        // shows as off.
        if(sessionManager.getAlertSetting().equalsIgnoreCase("on"))
            alertSwitch.setChecked(true);
        else
            alertSwitch.setChecked(false);
        if(sessionManager.getFeedbackSetting().equalsIgnoreCase("on"))
            feedbackSwitch.setChecked(true);
        else
            feedbackSwitch.setChecked(false);
        if(sessionManager.getReminderSetting().equalsIgnoreCase("on"))
            reminderSwitch.setChecked(true);
        else
            reminderSwitch.setChecked(false);

        // The listeners are attached after the saved state is applied, so restoring it posts
        // nothing.
        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each listener sends the full set of switch states, not only the one that
                // changed.
                setSettigns();
            }
        }
        );

        feedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                   setSettigns();


            }
        }

        );
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSettigns();

            }
        }

        );
    }
    /**
     * Builds the body from the switch positions at call time and posts it to the
     * notification-settings path under the session's base URL.
     */
    public void setSettigns()
    {
        String url="user/notificationSettings";
        JSONObject jsonObject=null;

            // The JSONObject is created inside the try, and the request below is built whether or
            // not the try completed.
            try {
                jsonObject=new JSONObject();
                if(alertSwitch.isChecked())
                    jsonObject.put("alert","on");
                else
                    jsonObject.put("alert","off");

                if(feedbackSwitch.isChecked())
                    jsonObject.put("feedback","on");
                else
                    jsonObject.put("feedback","off");

                if(reminderSwitch.isChecked())
                    jsonObject.put("reminder","on");
                else
                    jsonObject.put("reminder","off");

                // Ties the settings to the signed-in user id held by SessionManager.
                jsonObject.put("currentuser",sessionManager.getUserInfo().getUserId());
                Log.d("hello","hello "+jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }


        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL()+url,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A JSON null is JSONObject.NULL, which equals(null) matches. If "success" is
                    // missing or null, the switches stay moved but the stored settings keep their
                    // old values, so reopening the screen shows the old state.
                    if(! response.has("success") || response.get("success").equals(null))
                    {

                    }
                    else
                    {



                            Log.d("OOOOOOOOOOO", "" + response.get("success").toString());

                        if(!response.get("success").equals(null))
                        {
                            // Saves the switch positions read when the reply arrives, which may
                            // differ from what was sent if the user toggled again meanwhile.
                            if(alertSwitch.isChecked())
                                sessionManager.putAlertSetting("on");
                            else
                                sessionManager.putAlertSetting("off");
                            if(feedbackSwitch.isChecked())
                                sessionManager.putFeedbackSetting("on");
                            else
                                sessionManager.putFeedbackSetting("off");

                            if(reminderSwitch.isChecked())
                                sessionManager.putReminderSetting("on");
                            else
                                sessionManager.putReminderSetting("off");

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors that carry a response body are examined; a timeout with no response
                // produces no visible message.
                if(error!=null&&error.networkResponse!=null&&error.networkResponse.data!=null)
                {
                    try
                    {
                        // The error body is decoded with the platform's default charset and parsed
                        // as JSON; a non-JSON body throws and is only printed.
                        JSONObject jsonObject1=new JSONObject(new String(error.networkResponse.data));
                        // The server message "logout" forces sign-out. Bluetooth and the beacon
                        // service are shut down before preferences are cleared and the login
                        // screen is opened.
                        if(jsonObject1.getJSONObject("error").getString("message").equals("logout"))
                        {
                            Log.e("Volley", "Error" + jsonObject1.getJSONObject("error").getString("message"));
                            // BleUtil may return no manager, so the adapter is fetched only when
                            // one exists and is disabled only if it is currently on.
                            BluetoothManager btManager = BleUtil.getManager(SettingsActivity.this);
                            BluetoothAdapter btAdapter = null;
                            if (btManager != null) {
                                btAdapter = btManager.getAdapter();
                            }

                            if(btAdapter != null && btAdapter.isEnabled()){
                                btAdapter.disable();
                            }
                            // This instance is created to supply the service class for the running
                            // check and the stop intent.
                            SensorServiceBeacon beaconService = new SensorServiceBeacon(SettingsActivity.this);
                            if(Methods.isMyServiceRunning(beaconService.getClass(),SettingsActivity.this)){
                                SettingsActivity.this.stopService(new Intent(SettingsActivity.this, beaconService.getClass()));
                            }
                            // Clears every stored preference, including the session, before the
                            // login screen starts.
                            sessionManager.deleteAllSharePrefs();
                            Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK removes this screen and the rest of the
                            // back stack, so back cannot return to the signed-in screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                         // Any other server message gets a generic network-error toast.
                         Log.e("Volley", "Error" + jsonObject1.getJSONObject("error").getString("message"));
                            Toast.makeText(SettingsActivity.this,"Network error,Try again",Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same 7500 ms timeout and default retry and backoff settings as the other requests; a new
        // queue is made per call.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue=Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);



    }
}
