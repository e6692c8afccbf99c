/*
 * Wires each home entry to the screen it opens, starts the beacon service, and makes two POST
 * requests that carry the user id. The first runs once at creation and stores the floor map's
 * stalls, exhibitor names and signal thresholds in SessionManager. The second runs on each resume
 * and counts new notifications into newNotifications. After that reply, invalidateOptionsMenu
 * makes onCreateOptionsMenu rebuild the menu and draw the count on the notifications icon. Both
 * the action-bar icon and the home entry open NotificationCenterActivity.
 */
package com.jalravik.isa.Activities;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.amitn.triggerlib.SensorServiceBeacon;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Models.MapData;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.SessionManager;
import com.jalravik.isa.Utilities.Utils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen that sign-in opens: one entry for each screen of the app.
 */
public class HomeActivity extends AppCompatActivity {

    SessionManager sessionManager;
    /** The notifications that arrived since the last visit to them: the badge shows this count. */
    int newNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the open calls below, because each one looks up its entry
        // with findViewById.
        setContentView(R.layout.activity_home);
        // Created before getMapData, which reads the base URL and the user id from it.
        sessionManager = new SessionManager(HomeActivity.this);
        open(R.id.homeConnectButton, ConnectActivity.class);
        open(R.id.homePeopleToMeetButton, PeopleToMeet.class);
        open(R.id.homeAgendaButton, ShowAgendaActivity.class);
        open(R.id.homeMyAgendaButton, Topic_to_attend.class);
        open(R.id.homeFloorPlanButton, FloorPlanActivity.class);
        open(R.id.homeKnowledgeBankButton, DataDownloadActivity.class);
        open(R.id.homeCataloguesButton, UploadCatalogueActivity.class);
        open(R.id.homeMeetingRoomsButton, MeetingroomActivity.class);
        open(R.id.homeMyBookingsButton, MyBookingActivity.class);
        open(R.id.homeSearchButton, SearchResultActivity.class);
        open(R.id.homeProfileButton, ProfileActivity.class);
        open(R.id.homeSettingsButton, SettingsActivity.class);
        open(R.id.homeNotificationsButton, NotificationCenterActivity.class);
        open(R.id.homeQuizButton, QuizActivity.class);
        // The beacon scanner, which every session-expiry path stops.
        startService(new Intent(HomeActivity.this, SensorServiceBeacon.class));
        getMapData();
    }

    /**
     * Loads the floor map's stalls (with their exhibitors and beacons) and the beacon signal
     * thresholds into the session, where FloorPlanActivity and CustomReceiver read them.
     */
    private void getMapData() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/getMapData", currentUser(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject success = response.getJSONObject("success");
                            JSONArray stalls = success.getJSONArray("mapdata");
                            ArrayList<MapData> mapData = new ArrayList<>();
                            ArrayList<String> exhibitorNames = new ArrayList<>();
                            for (int i = 0; i < stalls.length(); i++) {
                                JSONObject stall = stalls.getJSONObject(i);
                                // Only exhibitorid and exhibitorname may be missing, and then they
                                // become null. A stall missing any other key throws, and the catch
                                // below then skips the remaining stalls and every session write.
                                MapData data = new MapData(stall.getString("id"), stall.getString("stallid"), stall.getString("latitude"), stall.getString("longitude"),
                                        stall.optString("exhibitorid", null), stall.getString("beaconid"), stall.optString("exhibitorname", null), stall.getString("mac"));
                                mapData.add(data);
                                // Stalls without an exhibitor stay in the map data but add no name
                                // to the list.
                                if (data.getMapExhibitorName() != null) {
                                    exhibitorNames.add(data.getMapExhibitorName());
                                }
                            }
                            // The lists are stored before the thresholds are read. A reply lacking
                            // "large" still saves the stalls and names but leaves the thresholds
                            // as they were.
                            sessionManager.putMAPDATA(mapData);
                            sessionManager.putMapExhibitorList(exhibitorNames);
                            sessionManager.putLarge(success.getInt("large"));
                            sessionManager.putMedium(success.getInt("medium"));
                            sessionManager.putSmall(success.getInt("small"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure without a response body, such as a timeout, shows nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                JSONObject errors = new JSONObject(new String(error.networkResponse.data));
                                Toast.makeText(HomeActivity.this, errors.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Volley.newRequestQueue(HomeActivity.this).add(request);
    }

    /**
     * Builds the body both requests send, {"currentuser": <user id>}. If put fails, the object is
     * returned without that key.
     */
    private JSONObject currentUser() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("currentuser", sessionManager.getUserInfo().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the badge catches up after a visit to the
        // notifications.
        getNewNotificationCount();
    }

    /**
     * Counts the notifications as NotificationCenterActivity does: the fetched list's size less the
     * count stored at the last visit there. The badge shows it.
     */
    private void getNewNotificationCount() {
        // There is no error listener, so a failed request leaves the previous count and badge
        // unchanged.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/myNotifications", currentUser(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // For example, 12 notifications fetched and 9 stored at the last visit
                            // give a badge of 3. A stored count above the list size gives a
                            // negative number, which BadgeDrawable does not draw.
                            newNotifications = response.getJSONObject("success").getJSONArray("notifications").length()
                                    - sessionManager.getNotificationCount();
                            // Makes the system call onCreateOptionsMenu again, which redraws the
                            // badge with the new count.
                            invalidateOptionsMenu();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
        Volley.newRequestQueue(HomeActivity.this).add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The notifications icon must be a LayerDrawable for this cast. Until the first reply
        // newNotifications is 0, so no badge shows.
        Utils2.setBadgeCount(this, (LayerDrawable) menu.findItem(R.id.action_notifications).getIcon(), newNotifications);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            startActivity(new Intent(HomeActivity.this, NotificationCenterActivity.class));
            return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the given screen when the entry with this id is tapped.
     */
    private void open(int entryId, final Class<?> screen) {
        // Each tap starts a new instance of the screen. The screen parameter is final so the
        // anonymous listener can capture it.
        findViewById(entryId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }
}
