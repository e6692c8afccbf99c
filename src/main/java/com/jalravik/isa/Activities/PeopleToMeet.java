/*
 * Shows the current user's meeting requests in two tabbed lists, with an auto-scrolling banner
 * above them. onCreate binds the views and calls getDataFromServer, which posts the user's id in
 * one request. A successful reply is parsed into receivedMeetings and requestedMeetings, and each
 * list gets its own DelegateCustomAdapter1 on one of the two list views. The tab click handlers
 * only toggle visibility, choosing between each list and its empty-state text by the size of the
 * list the reply filled. A server error whose message is "logout" clears local state and returns
 * to LoginActivity. init starts a Timer that advances the banner every four seconds, and onDestroy
 * cancels it.
 */
package com.jalravik.isa.Activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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
import com.jalravik.isa.Adapters.DelegateCustomAdapter1;
import com.jalravik.isa.Adapters.ExhibitorCustomAdapter1;
import com.jalravik.isa.Adapters.SlidingImage_Adapter;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.Models.PeopleToMeetModel;
import com.jalravik.isa.Models.UserModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleToMeet extends AppCompatActivity {
    /**
     * Adapter over receivedMeetings, attached to listviewRequestedRequest once the reply is
     * parsed; it is null until then.
     */
    DelegateCustomAdapter1 delegateCustomAdapter;
    /**
     * Adapter over requestedMeetings, attached to listviewReceivedRequest after the second array
     * of the reply is parsed.
     */
    DelegateCustomAdapter1 delegateCustomAdapter1;
    /**
     * Tab whose click shows listviewReceivedRequest and ReceivedRequestRelative and highlights
     * itself.
     */
    TextView sentTabTextView;
    /**
     * Tab whose click shows listviewRequestedRequest and RequestedRequestRelative and highlights
     * itself.
     */
    TextView receivedTabTextView;

    ExhibitorCustomAdapter1 exhibitorCustomAdapter;

    ListView listviewReceivedRequest;
    ListView listviewRequestedRequest;

    /**
     * Empty-state text shown in place of listviewReceivedRequest when requestedMeetings has no
     * entries, decided only on a tab click.
     */
    TextView emptydataReceivedRequest;
    /**
     * Empty-state text for listviewRequestedRequest, shown when receivedMeetings is empty, both
     * right after loading and on a tab click.
     */
    TextView emptydataRequestedRequest;

    SessionManager sessionManager;
    Context context;
    /**
     * Created once in onCreate and only appended to by the response handler, which never clears it
     * before adding entries.
     */
    List<PeopleToMeetModel> receivedMeetings;
    List<PeopleToMeetModel> requestedMeetings;
    List<ExhibitorsModel> exhibitorsModels;

    RelativeLayout ReceivedRequestRelative;
    RelativeLayout RequestedRequestRelative;

    //For viewpager
    ViewPager pagePeopleToMeet;
    /**
     * Static, so the banner position is shared by every instance of this activity and carries over
     * from one opening to the next; init does not reset it.
     */
    private static int currentPage = 0;
    /**
     * Set by init to the banner image count, which is 3.
     */
    private static int NUM_PAGES = 0;
    /**
     * Created in init and cancelled in onDestroy; its TimerTask runs on the timer's own background
     * thread, not the UI thread.
     */
    private Timer swipeTimer;
    /**
     * Drawable resource ids for the banner pager, in display order.
     */
    private ArrayList<Integer> ImagesArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_to_meet);

        // Both lists must exist before the request is queued and before the tab listeners are set,
        // because the response handler and both click handlers read them; a tap before the reply
        // arrives finds them empty.
        requestedMeetings = new ArrayList<>();
        receivedMeetings = new ArrayList<>();

        listviewReceivedRequest = (ListView) findViewById(R.id.listviewReceivedRequest);
        sentTabTextView = (TextView) findViewById(R.id.orderListTV);
        receivedTabTextView = (TextView) findViewById(R.id.transactionListTV);
        listviewRequestedRequest = (ListView) findViewById(R.id.listviewRequestedRequest);

        emptydataReceivedRequest = (TextView) findViewById(R.id.emptydataReceivedRequest);
        emptydataRequestedRequest = (TextView) findViewById(R.id.emptydataRequestedRequest);

        ReceivedRequestRelative = (RelativeLayout) findViewById(R.id.ReceivedRequestRelative);
        RequestedRequestRelative = (RelativeLayout) findViewById(R.id.RequestedRequestRelative);

        // sessionManager must be built before getDataFromServer, which reads the user id and the
        // base URL from it.
        sessionManager = new SessionManager(this);
        Log.d("SIZE","YYYYY"+sessionManager.getPplToMeetListexibitor().size());
        // The request is only queued here. Volley delivers its listeners on the main thread, so
        // they cannot run until onCreate has returned and every view below is bound.
        getDataFromServer();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarPeopleToMeet);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow only closes this screen; onDestroy then stops the banner timer.
                finish();
            }
        });

        pagePeopleToMeet = (ViewPager) findViewById(R.id.pagePeopleToMeet);
        // init uses pagePeopleToMeet, so it must come after the findViewById just above.
        init();

        sentTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentTabTextView.setBackgroundResource(R.drawable.ll_background);
                sentTabTextView.setTextColor(getResources().getColor(R.color.white));
                receivedTabTextView.setBackgroundResource(0);
                receivedTabTextView.setTextColor(getResources().getColor(R.color.text_color));
                listviewReceivedRequest.setVisibility(View.VISIBLE);
                listviewRequestedRequest.setVisibility(View.GONE);
                RequestedRequestRelative.setVisibility(View.GONE);
                ReceivedRequestRelative.setVisibility(View.VISIBLE);

                // setBackgroundResource can replace a view's padding with the new drawable's, so
                // both tabs are given the same padding again after the swap.
                int val = getResources().getDimensionPixelSize(R.dimen.padding_5);
                sentTabTextView.setPadding(val, val, val, val);
                receivedTabTextView.setPadding(val, val, val, val);

                // This tab shows listviewReceivedRequest, whose adapter holds requestedMeetings.
                if(requestedMeetings.size()==0){
                    // Only the shown tab's empty text becomes visible, and the other tab's text is
                    // hidden so it cannot remain on screen from an earlier tap.
                    emptydataReceivedRequest.setVisibility(View.VISIBLE);
                    listviewReceivedRequest.setVisibility(View.GONE);
                    emptydataRequestedRequest.setVisibility(View.GONE);
                }
                else {

                    listviewReceivedRequest.setVisibility(View.VISIBLE);
                    emptydataReceivedRequest.setVisibility(View.GONE);
                    emptydataRequestedRequest.setVisibility(View.GONE);
                }
            }
        });

        receivedTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receivedTabTextView.setBackgroundResource(R.drawable.ll_background);
                receivedTabTextView.setTextColor(getResources().getColor(R.color.white));
                sentTabTextView.setBackgroundResource(0);
                sentTabTextView.setTextColor(getResources().getColor(R.color.text_color));
                int val = getResources().getDimensionPixelSize(R.dimen.padding_5);
                sentTabTextView.setPadding(val, val, val, val);
                receivedTabTextView.setPadding(val, val, val, val);
                ReceivedRequestRelative.setVisibility(View.GONE);
                RequestedRequestRelative.setVisibility(View.VISIBLE);
                // This tab shows listviewRequestedRequest, whose adapter holds receivedMeetings.
                if(receivedMeetings.size()==0){
                    emptydataRequestedRequest.setVisibility(View.VISIBLE);
                    emptydataReceivedRequest.setVisibility(View.GONE);
                    listviewRequestedRequest.setVisibility(View.GONE);
                }
                else{
                    listviewRequestedRequest.setVisibility(View.VISIBLE);
                    emptydataRequestedRequest.setVisibility(View.GONE);
                    emptydataReceivedRequest.setVisibility(View.GONE);
                }
                // Hiding the other tab's list after the branch matches the sent tab, which hides
                // listviewRequestedRequest before its branch.
                listviewReceivedRequest.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetches both meeting lists in one POST of {"currentuser": user id} to the session's base URL
     * plus meetings/getRequestReceivedMeetings, then fills the lists and sets the adapters from
     * the reply. It is called once, from onCreate.
     */
    public void getDataFromServer() {
        JSONObject object = null;
        // object is created before put runs, so if put throws, the request still goes out with an
        // empty body object rather than null.
        try {
            object = new JSONObject();
            object.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello", "hello " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() +"meetings/getRequestReceivedMeetings", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // JSONObject.NULL.equals(null) is true, so a reply whose success is
                            // JSON null takes this branch just like one without the key. The toast
                            // then needs error.message; if that is absent, the JSONException is
                            // caught below and nothing is shown.
                            if (!(response.has("success")) || response.get("success").equals(null)) {
                                Toast.makeText(PeopleToMeet.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            } else {

                                Log.d("OOOOOOOOOOO",""+response.get("success").toString());
                                if (!response.get("success").equals(null)) {

                                // getJSONArray throws if receivedmeetings is missing. That skips
                                // everything after it, including both adapters and the
                                // requestedmeetings array.
                                JSONArray jsonArray = response.getJSONObject("success").getJSONArray("receivedmeetings");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // isNull is true for both a missing and a null user, and such
                                    // entries are dropped. For example, three entries with one
                                    // null user give two rows.
                                    if(!jsonObject.isNull("user"))
                                    {
                                        JSONObject userJsonObject = jsonObject.getJSONObject("user");

                                    UserModel userModel = new UserModel();
                                    // Every user field is optional, and a null or missing one
                                    // leaves its setter uncalled. The meeting's own id,
                                    // receivedId, requestId and status are required: a missing one
                                    // throws, and the earlier entries stay in the list, but the
                                    // adapter lines after this loop are not reached.
                                    if(!userJsonObject.isNull("id"))
                                        userModel.setUserId(userJsonObject.getString("id"));
                                    if(!userJsonObject.isNull("firstname"))
                                        userModel.setUserfirstname(userJsonObject.getString("firstname"));
                                    if(!userJsonObject.isNull("lastname"))
                                        userModel.setUserlastName(userJsonObject.getString("lastname"));
                                    if(!userJsonObject.isNull("company"))
                                        userModel.setUserCompany(userJsonObject.getString("company"));
                                    if(!userJsonObject.isNull("email"))
                                        userModel.setUserEmail(userJsonObject.getString("email"));
                                    if(!userJsonObject.isNull("mobile"))
                                        userModel.setUserMobile(userJsonObject.getString("mobile"));
                                    if(!userJsonObject.isNull("designation"))
                                        userModel.setUserDesignation(userJsonObject.getString("designation"));
                                    if(!userJsonObject.isNull("website"))
                                        userModel.setUserWebsite(userJsonObject.getString("website"));
                                    if(!userJsonObject.isNull("city"))
                                        userModel.setUserCity(userJsonObject.getString("city"));
                                    if(!userJsonObject.isNull("pin"))
                                        userModel.setUserPin(userJsonObject.getString("pin"));
                                    if(!userJsonObject.isNull("address"))
                                        userModel.setUserAddress(userJsonObject.getString("address"));
                                    if(!userJsonObject.isNull("image"))
                                        userModel.setUserImage(userJsonObject.getString("image"));
                                    if(!userJsonObject.isNull("imagethumbnail"))
                                        userModel.setUserimagethumbnail(userJsonObject.getString("imagethumbnail"));
                                    if(!userJsonObject.isNull("gender"))
                                        userModel.setUsergender(userJsonObject.getString("gender"));
                                    if(!userJsonObject.isNull("type"))
                                        userModel.setUserType(userJsonObject.getString("type"));

                                    PeopleToMeetModel peopleToMeetModel = new PeopleToMeetModel();
                                    peopleToMeetModel.setId(jsonObject.getString("id"));
                                    // receivedId is stored as FromId and requestId as ToId, the
                                    // same mapping the requestedmeetings loop uses.
                                    peopleToMeetModel.setFromId(jsonObject.getString("receivedId"));
                                    peopleToMeetModel.setToId(jsonObject.getString("requestId"));
                                    peopleToMeetModel.setStatus(jsonObject.getString("status"));
                                    peopleToMeetModel.setUserModel(userModel);
                                    receivedMeetings.add(peopleToMeetModel);
                                }
                                    }

                                // Only this list's empty state is decided on load.
                                // requestedMeetings gets no such check after its loop, so
                                // listviewReceivedRequest's empty text appears only once its tab
                                // is tapped.
                                if(receivedMeetings.size()==0)
                                {
                                    emptydataRequestedRequest.setVisibility(View.VISIBLE);
                                    listviewRequestedRequest.setVisibility(View.GONE);
                                    emptydataReceivedRequest.setVisibility(View.GONE);
                                    listviewReceivedRequest.setVisibility(View.GONE);
                                    listviewRequestedRequest.setVisibility(View.GONE);
                                }
                                // Received meetings (receivedMeetings) feed the adapter on
                                // listviewRequestedRequest, and requested meetings (requestedMeetings)
                                // feed listviewReceivedRequest further down; the two tab click
                                // handlers check the same lists against the same views, so any
                                // change to this pairing must be made in both places.
                                delegateCustomAdapter = new DelegateCustomAdapter1(PeopleToMeet.this, receivedMeetings,"receivedmeetings");

                                listviewRequestedRequest.setAdapter(delegateCustomAdapter);

                                    // This array is parsed after the received adapter is set, so a
                                    // failure here still leaves the received list filled and
                                    // attached.
                                    JSONArray jsonArray1 = response.getJSONObject("success").getJSONArray("requestedmeetings");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                    Log.d("userJsonObject1","userJsonObject1==== "+jsonObject.toString());

                                    if(!jsonObject.isNull("user"))
                                    {
                                    JSONObject userJsonObject = jsonObject.getJSONObject("user");
                                    UserModel userModel = new UserModel();

                                    if(!userJsonObject.isNull("id"))
                                        userModel.setUserId(userJsonObject.getString("id"));
                                    if(!userJsonObject.isNull("firstname"))
                                        userModel.setUserfirstname(userJsonObject.getString("firstname"));
                                    if(!userJsonObject.isNull("lastname"))
                                        userModel.setUserlastName(userJsonObject.getString("lastname"));
                                    if(!userJsonObject.isNull("company"))
                                        userModel.setUserCompany(userJsonObject.getString("company"));
                                    if(!userJsonObject.isNull("email"))
                                        userModel.setUserEmail(userJsonObject.getString("email"));
                                    if(!userJsonObject.isNull("mobile"))
                                        userModel.setUserMobile(userJsonObject.getString("mobile"));
                                    if(!userJsonObject.isNull("designation"))
                                        userModel.setUserDesignation(userJsonObject.getString("designation"));
                                    if(!userJsonObject.isNull("website"))
                                        userModel.setUserWebsite(userJsonObject.getString("website"));
                                    if(!userJsonObject.isNull("city"))
                                        userModel.setUserCity(userJsonObject.getString("city"));
                                    if(!userJsonObject.isNull("pin"))
                                        userModel.setUserPin(userJsonObject.getString("pin"));
                                    if(!userJsonObject.isNull("address"))
                                        userModel.setUserAddress(userJsonObject.getString("address"));
                                    if(!userJsonObject.isNull("image"))
                                        userModel.setUserImage(userJsonObject.getString("image"));
                                    if(!userJsonObject.isNull("imagethumbnail"))
                                        userModel.setUserimagethumbnail(userJsonObject.getString("imagethumbnail"));
                                    if(!userJsonObject.isNull("gender"))
                                        userModel.setUsergender(userJsonObject.getString("gender"));
                                    if(!userJsonObject.isNull("type"))
                                        userModel.setUserType(userJsonObject.getString("type"));

                                    PeopleToMeetModel peopleToMeetModel = new PeopleToMeetModel();
                                    peopleToMeetModel.setId(jsonObject.getString("id"));
                                    peopleToMeetModel.setFromId(jsonObject.getString("receivedId"));
                                    peopleToMeetModel.setToId(jsonObject.getString("requestId"));
                                    peopleToMeetModel.setStatus(jsonObject.getString("status"));
                                    peopleToMeetModel.setUserModel(userModel);
                                    requestedMeetings.add(peopleToMeetModel);
                                    }
                                }

                                delegateCustomAdapter1 = new DelegateCustomAdapter1(PeopleToMeet.this, requestedMeetings,"requestedmeetings");

                                listviewReceivedRequest.setAdapter(delegateCustomAdapter1);

                            }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Only errors carrying a response body are handled. A timeout or a lost connection
                // has no networkResponse and produces no message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String response = new String(error.networkResponse.data);
                    JSONObject errorobj = null;
                    try {
                        // The body must be JSON holding error.message; any other shape throws and
                        // is only printed.
                        errorobj = new JSONObject(response);
                        // On the message "logout", local state is torn down in this order:
                        // Bluetooth is turned off if on, the beacon service is stopped if running,
                        // and all shared preferences are deleted. LoginActivity is then opened as
                        // the only task.
                        if (errorobj.getJSONObject("error").getString("message").equals("logout")) {

                            Log.e("Volley", "Error" + errorobj.getJSONObject("error").getString("message"));

                            BluetoothManager manager = BleUtil.getManager(PeopleToMeet.this);
                            BluetoothAdapter btAdapter = null;

                            if (manager != null) {
                                btAdapter = manager.getAdapter();
                            }

                            if (btAdapter != null && btAdapter.isEnabled()) {
                                btAdapter.disable();
                            }

                            // This SensorServiceBeacon instance is used only for its class, both
                            // in the running check and in the stop Intent.
                            SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(PeopleToMeet.this);
                            if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), getApplicationContext())) {
                                PeopleToMeet.this.stopService(new Intent(PeopleToMeet.this, sensorServiceBeacon.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();

                            Intent intent = new Intent(PeopleToMeet.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back
                            // from the login screen cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else if (!errorobj.getJSONObject("error").getString("message").equals("No agenda found")) {
                            String message = errorobj.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + message);
                            Toast.makeText(PeopleToMeet.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // The first attempt times out after 7500 ms, and Volley's default retry count and backoff
        // multiplier apply.
        request.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new RequestQueue is created on each call rather than shared across calls.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Loads the three banner drawables into the pager and starts the auto-advance.
     * pagePeopleToMeet must already be bound, and each call creates a new Timer that overwrites
     * swipeTimer.
     */
    private void init() {

        ImagesArray.clear();
        ImagesArray.add(R.drawable.banner_hg_a);
        ImagesArray.add(R.drawable.banner_bottom_b);
        ImagesArray.add(R.drawable.image_banner_cc);
        pagePeopleToMeet.setAdapter(new SlidingImage_Adapter(PeopleToMeet.this, ImagesArray));

        NUM_PAGES = ImagesArray.size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // The post-increment shows currentPage and then advances it. With NUM_PAGES 3 the
                // ticks show pages 0, 1 and 2; when currentPage reaches 3 it is reset, so the
                // fourth tick shows 0 again.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                pagePeopleToMeet.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // The first tick comes after 4000 ms, then one every 4000 ms until onDestroy cancels the
        // timer.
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
    }
}
