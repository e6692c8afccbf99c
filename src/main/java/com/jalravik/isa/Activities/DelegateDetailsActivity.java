/*
 * Shows one delegate's profile, passed in the starting intent, and lets the viewer message, dial,
 * or toggle a meeting request with that delegate. onCreate reads the UserModel, initView binds the
 * views and wires the click listeners, and setData fills the views from the model. The meeting
 * flag on the shared userModel field decides whether a tap goes to SetMeet or UNSetMeet. Both
 * network methods POST the session user id and the delegate id with Volley, and on success write
 * the new flag into the two lists held by SessionManager and flip the button's label and icon. A
 * "logout" error reply from either call disables Bluetooth, stops the beacon service, wipes stored
 * preferences and restarts at LoginActivity.
 */
package com.jalravik.isa.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amitn.triggerlib.BleUtil;
import com.amitn.triggerlib.SensorServiceBeacon;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Models.UserModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DelegateDetailsActivity extends AppCompatActivity  implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Bound once in initView and filled in setData; setMeetingdele is the meeting toggle, and the
     * three contact views open the dialer, an SMS app or a WhatsApp link.
     */
    TextView delegateNameTextview, setMeetingdele, delegateDesignationTextview, delegateEmailTextview, delegateWebsiteTextview, delegateAddressTextview,
            delegateCityTextview, delegateCompanyTextview, delegateDescriptionTextView,delegateCategoryTextview, callDelegateTV, smsMessageDelegateTV, whatappMsgDelegateTV;
    CircleImageView delegateprofileImageView;
    TextView expendTextView;
    /**
     * The delegate on screen, read from the "delegate" intent extra. The click listener, setData
     * and both network callbacks read it, and the success callbacks change its meeting flag in
     * place, so the next tap takes the opposite path.
     */
    UserModel userModel;
    ConnectionDetector connectionDetector;
    SessionManager sessionManager;
    /**
     * LLDeleDetails is hidden when the logged-in user is a delegate; VDLL wraps the description
     * and is shown only when there is description text.
     */
    LinearLayout LLDeleDetails,VDLL;
    /**
     * Assigned only on the logout path of SetMeet, where the instance is needed for its class when
     * checking and stopping the running service.
     */
    private SensorServiceBeacon mSensorService;
    /**
     * Request code passed to requestPermissions, so the permission result for this request comes
     * back tagged with 3.
     */
    private static final int CALL_PHONE=3;

    boolean isTextViewClicked= false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_delegate_details);
        LLDeleDetails=findViewById(R.id.LLDeleDetails);
        connectionDetector = new ConnectionDetector(this);
        sessionManager = new SessionManager(this);
        // The starting intent must carry a UserModel under "delegate"; setData calls its getters
        // without a null check, so a missing extra throws on the first one.
        userModel = (UserModel) getIntent().getSerializableExtra("delegate");
        // initView has to run before setData, because setData writes into the views that initView
        // looks up.
        initView();
        setData();
    }

    /**
     * Looks up every view, sets up the toolbar with a back arrow, and attaches the four click
     * listeners. The listeners read the userModel field when tapped, not when attached, so they
     * always see the current meeting state.
     */
    public void initView() {
        delegateEmailTextview = (TextView) findViewById(R.id.delegateEmailTextview);
        VDLL = (LinearLayout) findViewById(R.id.VDLL);
        delegateCategoryTextview = (TextView) findViewById(R.id.delegateCategoryTextview);
        delegateWebsiteTextview = (TextView) findViewById(R.id.delegateWebsiteTextview);
        delegateAddressTextview = (TextView) findViewById(R.id.delegateAddressTextview);
        delegateCityTextview = (TextView) findViewById(R.id.delegateCityTextview);
        delegateCompanyTextview = (TextView) findViewById(R.id.delegateCompanyTextview);
        delegateDescriptionTextView = (TextView) findViewById(R.id.delegateDescriptionTextView);
        callDelegateTV=(TextView) findViewById(R.id.callDelegateTV);
        smsMessageDelegateTV=(TextView) findViewById(R.id.smsMessageDelegateTV);
        whatappMsgDelegateTV=(TextView) findViewById(R.id.whatappMsgDelegateTV);


        delegateNameTextview = (TextView) findViewById(R.id.delegateTextview);
        setMeetingdele = (TextView) findViewById(R.id.setMeetingdele);
        delegateDesignationTextview = (TextView) findViewById(R.id.DesignationDelegateTextview);
        delegateprofileImageView = (CircleImageView) findViewById(R.id.delegateDetailsImageView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbardelegateDetails);
        // The toolbar becomes the action bar before its title and navigation icon are set.
        setSupportActionBar(toolbar);
        toolbar.setTitle("Delegate Details");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation closes this screen, then plays the slide animations instead of
                // the default transition.
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        // The current state is read from the "on" flag on each click, so the same control both
        // requests and cancels. The control is made unclickable before the request is sent so that
        // a second tap cannot send a duplicate. The response and error listeners, and the offline
        // branch, make it clickable again.
        setMeetingdele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up when tapped and passed to UNSetMeet, which removes the
                // entry at that position after the server replies.
                int index = delegateIndex(userModel);
                if (userModel.getIsmeeeting().equalsIgnoreCase("on")) {
                    setMeetingdele.setClickable(false);
                    UNSetMeet(userModel, index);
                } else {
                    setMeetingdele.setClickable(false);
                    SetMeet(userModel, index);
                }
            }
        });

        whatappMsgDelegateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only null is rejected; an empty number still builds the link and opens it.
                if (userModel.getUserMobile()!=null){
                Intent sendIntent =new Intent();
                sendIntent.setAction(Intent.ACTION_VIEW);
                // Opens the WhatsApp send link in whatever app handles it, with the digits 91 put
                // in front of the stored number. For example, a stored "9876543210" becomes
                // phone=919876543210.
                sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone="+"91"+userModel.getUserMobile()));
                startActivity(sendIntent);
            }
            else
                {
                    Toast.makeText(DelegateDetailsActivity.this, "No Number found", Toast.LENGTH_SHORT).show();
                }}
        });
        // Dials only when CALL_PHONE is already granted. Otherwise this tap only asks for the
        // permission, and the user must tap again after granting it.
        callDelegateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the call phone permission is already available.

                if (ContextCompat.checkSelfPermission(DelegateDetailsActivity.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // CALL_PHONE has not been granted

                    requestCallPhonePermission();
                } else {
                    if (userModel.getUserMobile()!=null){
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the
                    // user still has to press call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+userModel.getUserMobile()));
                    // NEW_TASK is needed because the intent is started from the application
                    // context, not from this activity.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplication().startActivity(callIntent);
                    // CALL_PHONE has already been granted. Start the Intent
                    Log.i("MAIN", "Phone permission has already been granted.");
                }
                else
                {
                    Toast.makeText(DelegateDetailsActivity.this, "No Number found", Toast.LENGTH_SHORT).show();
                }}
            }
        });
        smsMessageDelegateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null is the only case that shows the toast; any other stored value is handed to
                // the SMS app.
                if (userModel.getUserMobile()!=null){
                    // From KitKat on there can be a default SMS app. The intent is pinned to it
                    // when one exists, and otherwise left open so the system lets the user pick an
                    // app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // At least KitKat
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(DelegateDetailsActivity.this);
                        Log.d("default",defaultSmsPackageName+"default");
                        // A plain-text share with the body "Hello" and the number in the "address"
                        // extra; SMS apps that read "address" fill in the recipient.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hello");
                        sendIntent.putExtra("address",userModel.getUserMobile() );
                        if (defaultSmsPackageName != null) { // Can be null in case that there is no default, then the user would be able to choose
                            // any app that support this intent.
                            sendIntent.setPackage(defaultSmsPackageName);
                        }
                        startActivity(sendIntent);

                    } else { // For early versions
                        // Before KitKat, viewing the mms-sms type opens the messaging app, and
                        // "sms_body" sets the prefilled text.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        smsIntent.putExtra("address",userModel.getUserMobile() );
                        smsIntent.putExtra("sms_body","Hello");
                        startActivity(smsIntent);
                    }
            }
                else
                {
                    Toast.makeText(DelegateDetailsActivity.this, "No Number found", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }
    /**
     * Scans every running service, since Integer.MAX_VALUE sets no limit on the list, and matches
     * on the fully qualified class name. It returns true at the first match and false if none
     * matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", false+"");
        return false;
    }
    /**
     * Copies the model's fields into the views. Most fields are written only when non-null, so a
     * null field leaves that view with its layout text.
     */
    public void setData() {
        // With a null last name only the first name is shown, so no trailing space or "null" text
        // appears.
        if (userModel.getUserlastName()!= null)
            delegateNameTextview.setText(userModel.getUserfirstname() + " " + userModel.getUserlastName());
        else
            delegateNameTextview.setText(userModel.getUserfirstname());
        if (userModel.getUserDesignation() != null)
            delegateDesignationTextview.setText(userModel.getUserDesignation());
        if (userModel.getUserWebsite() != null)
            delegateWebsiteTextview.setText(userModel.getUserWebsite());
        if (userModel.getUserEmail() != null)
            delegateEmailTextview.setText(userModel.getUserEmail());
        if (userModel.getUserCategory() != null)
            delegateCategoryTextview.setText(userModel.getUserCategory());
        // Shows "address city" when both exist, e.g. "A" and "B" give "A B". Otherwise the address
        // alone is set, and that is null when the address is missing.
        if (userModel.getUserAddress()!= null&&userModel.getUserCity()!= null)
        {
            delegateAddressTextview.setText(userModel.getUserAddress()+" "+userModel.getUserCity());
        }
        else
        {
            delegateAddressTextview.setText(userModel.getUserAddress());
        }
        if (userModel.getUserCity() != null)
            delegateCityTextview.setText(userModel.getUserCity());
        if (userModel.getUserCompany() != null)
            delegateCompanyTextview.setText(userModel.getUserCompany());
        // Both null and empty text hide the whole description block rather than showing an empty
        // box.
        if (userModel.getUserdescription() != null&&userModel.getUserdescription().length()!=0) {
            VDLL.setVisibility(View.VISIBLE);
            delegateDescriptionTextView.setText(userModel.getUserdescription());
        }
        else
        {
            VDLL.setVisibility(View.GONE);
        }
        // The meeting flag must be non-null. It is compared case-sensitively here, so only the
        // exact value "on" picks the cancel state.
        if (userModel.getIsmeeeting().equals("on")) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_pptomeet_nv_in_green);
            drawable.setBounds(0, 0, 80, 80);
            // The icon is set by resource id in the top slot, so it is drawn at its own size above
            // the label.
            setMeetingdele.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pptomeet_nv_in_green, 0, 0);
            setMeetingdele.setText("Cancel Meet");
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_pptomeet_nv_ni_green);
            drawable.setBounds(0, 0, 80, 80);
            setMeetingdele.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pptomeet_nv_ni_green, 0, 0);

            setMeetingdele.setText(getResources().getString(R.string.meetingReuest));
        }
        // Null or empty thumbnails skip loading. Otherwise Picasso fits the image to the view's
        // size and shows the default image until it arrives.
        if (userModel.getUserimagethumbnail() != null)
        {
            if (!(userModel.getUserimagethumbnail().equals("")))
                Picasso.with(this).load(userModel.getUserimagethumbnail()).fit().placeholder(R.drawable.ic_default_image).into(delegateprofileImageView);
        }
        // The session must hold user info. A user type of "delegate", in any case, hides
        // LLDeleDetails; every other type shows it.
        if (sessionManager.getUserInfo().getUserType().equalsIgnoreCase("delegate")) {
            LLDeleDetails.setVisibility(View.GONE);
        } else {
            LLDeleDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search by user id, case-insensitive, returning -1 when no entry matches. delegate must
     * have a non-null id. A null id on a list entry simply does not match.
     */
    public int delegateIndex(UserModel delegate) {
        for (int i = 0; i <sessionManager.getPplToMeetListdelegate().size(); i++) {

            UserModel model = sessionManager.getPplToMeetListdelegate().get(i);
            if (delegate.getUserId().equalsIgnoreCase(model.getUserId()))
                return i;
        }
        return -1;
    }

    /**
     * Same search as delegateIndex, but over the full delegates list. SetMeet and UNSetMeet use
     * the result to mirror the meeting flag there, and skip that step on -1.
     */
    public int delegateListIndex(UserModel delegate) {
        // The list is fetched from SessionManager again for every size check and every get.
        for (int i = 0; i <sessionManager.getDelegatesList().size(); i++) {

            UserModel model = sessionManager.getDelegatesList().get(i);
            if (delegate.getUserId().equalsIgnoreCase(model.getUserId()))
                return i;
        }
        return -1;
    }

    /**
     * Sends a meeting request for rowModel. The meeting toggle must already be unclickable. Every
     * outcome except a thrown exception makes it clickable again: a reply, an error, or no
     * connection.
     */
    public void SetMeet(final UserModel rowModel,final int index)
    {
        if(connectionDetector.isConnectingToInternet())
        {
            JSONObject jsonObject =null;
            try {

                jsonObject  = new JSONObject();
                // Request body: the logged-in user's id as "currentuser" and the delegate's id as
                // "exhibitorId".
                jsonObject.put("currentuser",sessionManager.getUserInfo().getUserId());
                jsonObject.put("exhibitorId",rowModel.getUserId());
                Log.d("jsonOBJ","SSSSSSS"+jsonObject.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // POSTs to the session's base URL plus "meetings/setMeeting". Both listeners run on
            // the main thread, which is why they can change views directly.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/setMeeting", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any reply ends the request, so the control takes taps again.
                            setMeetingdele.setClickable(true);
                            try {
                                // JSONObject.NULL equals null, so a reply whose "success" is JSON
                                // null counts as a failure, just like a missing key.
                                if (response.has("success")&&!response.get("success").equals(null)) {
                                    setMeetingdele.setClickable(true);
                                    Log.d("RESPONSE  SET","SSSSSSS"+response.get("success"));

                                    // Adds the shared userModel, now flagged "on", to the end of
                                    // the people-to-meet list and stores the list back. After
                                    // this, delegateIndex finds it for a later cancel.
                                    ArrayList<UserModel> userModelArrayList = sessionManager.getPplToMeetListdelegate();
                                    userModel.setUserFlag(true);
                                    userModel.setIsmeeeting("on");
                                    userModelArrayList.add(userModel);
                                    sessionManager.putPplToMeetListdelegate(userModelArrayList);
                                    // The delegates list keeps its own copy of each entry, so the
                                    // flag is set there too, found by id, and that list is saved
                                    // again.
                                    int Dindex = delegateListIndex(rowModel);
                                    if (Dindex != -1) {
                                        ArrayList<UserModel> userModelListDelegate = sessionManager.getDelegatesList();
                                        UserModel userModel = userModelListDelegate.get(Dindex);
                                        userModel.setUserFlag(true);
                                        userModel.setIsmeeeting("on");
                                        userModelListDelegate.set(Dindex, userModel);
                                        sessionManager.putDelegateList(userModelListDelegate);
                                    }
                                    Toast.makeText(DelegateDetailsActivity.this, "Meeting Request Submitted", Toast.LENGTH_SHORT).show();
                                    Drawable drawable=  getResources().getDrawable(R.drawable.ic_pptomeet_nv_in_green);
                                    drawable.setBounds(0,0,80,80);
                                    setMeetingdele.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pptomeet_nv_in_green, 0, 0);
                                    setMeetingdele.setText("Cancel Meet");
                                } else {
                                    // Shows the server's error message. If the reply has no
                                    // error.message, the JSONException is caught below and no
                                    // toast appears.
                                    Toast.makeText(DelegateDetailsActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setMeetingdele.setClickable(true);
                            // Only replies that carry a body are parsed. Timeouts and connection
                            // failures have no networkResponse, so they just restore the button
                            // without a message.
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(new String(error.networkResponse.data));
                                    // The server answers "logout" when the session is no longer
                                    // valid. What follows clears everything tied to it before
                                    // returning to the login screen.
                                    if (json.getJSONObject("error").getString("message").equals("logout")) {
                                        BluetoothAdapter mBluetoothAdapter=null;
                                        BluetoothManager mBluetoothManager = BleUtil.getManager(DelegateDetailsActivity.this);
                                        if (mBluetoothManager!= null) {
                                            mBluetoothAdapter = mBluetoothManager.getAdapter();
                                        }
                                        // Bluetooth is turned off only if an adapter exists and is
                                        // on; devices without Bluetooth skip this step.
                                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                            mBluetoothAdapter.disable();
                                        }
                                        mSensorService = new SensorServiceBeacon(
                                                getApplicationContext());
                                        if (Methods.isMyServiceRunning(mSensorService.getClass(),DelegateDetailsActivity.this)) {
                                            stopService(new Intent(DelegateDetailsActivity.this, mSensorService.getClass()));
                                        }
                                        // Stored preferences are cleared before LoginActivity
                                        // starts, so the login screen finds no saved session.
                                        sessionManager.deleteAllSharePrefs();
                                        Intent i = new Intent(DelegateDetailsActivity.this, LoginActivity.class);
                                        // CLEAR_TASK with NEW_TASK empties the task, so Back from
                                        // the login screen cannot return to this screen or the
                                        // ones below it.
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        finish();
                                        Log.e("Volley", "Error" + json.getJSONObject("error").getString("message"));
                                    }
                                    else {
                                        String message = json.getJSONObject("error").getString("message");
                                        Log.e("Volley", "Error" + message);
                                        Toast.makeText(DelegateDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
            // Each attempt waits 7500 ms before timing out; the retry count and backoff are
            // Volley's defaults.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new request queue is built for each call rather than shared across calls.
            Volley.newRequestQueue(this).add(jsonRequest);
        }
        else
        {
            // Offline, no request is sent, so the button is enabled again here, since no callback
            // will do it.
            setMeetingdele.setClickable(true);
            Toast.makeText(this, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the meeting request for rowModel. The flow mirrors SetMeet, except that on success
     * the entry at index is removed from the people-to-meet list and the flags are set to "off".
     */
    public void UNSetMeet(final UserModel rowModel, final int index)
    {
        if(connectionDetector.isConnectingToInternet())
        {
            JSONObject jsonObject =null;
            try {

                jsonObject  = new JSONObject();
                jsonObject.put("currentuser",sessionManager.getUserInfo().getUserId());
                jsonObject.put("exhibitorId",rowModel.getUserId());
                Log.d("jsonOBJ","SSSSSSS"+jsonObject.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // POSTs the same body as SetMeet to "meetings/unsetMeeting".
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/unsetMeeting", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any reply ends the request, so the control takes taps again.
                            setMeetingdele.setClickable(true);
                            try {
                                // A missing "success" key or a JSON null one both go to the error
                                // branch, as in SetMeet.
                                if (response.has("success")&&!response.get("success").equals(null)) {
                                    userModel.setIsmeeeting("off");

                                    Log.d("RESPONSE  UNSET","SSSSSSS"+response.get("success"));
                                    ArrayList<UserModel> userModelArrayList = sessionManager.getPplToMeetListdelegate();
                                    userModel.setUserFlag(false);
                                    userModel.setIsmeeeting("off");
                                    // Removes the entry by the position found at click time. The
                                    // stored list must not have been reordered since then, or a
                                    // different entry is removed; -1, a delegate not in the list,
                                    // removes nothing.
                                    if (index != -1) {
                                        userModelArrayList.remove(index);
                                    }
                                    sessionManager.putPplToMeetListdelegate(userModelArrayList);
                                    // The delegate's entry in the full delegates list is found by
                                    // id, not by index, so that list's order does not matter here.
                                    int Dindex = delegateListIndex(rowModel);
                                    if (Dindex != -1) {
                                        ArrayList<UserModel> userModelListDelegate = sessionManager.getDelegatesList();
                                        UserModel userModel = userModelListDelegate.get(Dindex);
                                        userModel.setUserFlag(false);
                                        userModel.setIsmeeeting("off");
                                        userModelListDelegate.set(Dindex, userModel);

                                        sessionManager.putDelegateList(userModelListDelegate);
                                    }
                                    Toast.makeText(DelegateDetailsActivity.this, "Meeting Request Cancelled", Toast.LENGTH_LONG).show();
                                    // The button label and icon go back to the request state, so
                                    // the next tap calls SetMeet.
                                    setMeetingdele.setClickable(true);
                                    Drawable drawable=  getResources().getDrawable(R.drawable.ic_pptomeet_nv_ni_green);
                                    drawable.setBounds(0,0,80,80);
                                    setMeetingdele.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pptomeet_nv_ni_green, 0, 0);
                                    setMeetingdele.setText(getResources().getString(R.string.meetingReuest));
                                } else {
                                    Toast.makeText(DelegateDetailsActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setMeetingdele.setClickable(true);
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(new String(error.networkResponse.data));
                                    // Same logout sequence as in SetMeet, except that the service
                                    // instance is built with the activity as its context and is
                                    // kept in a local variable.
                                    if (json.getJSONObject("error").getString("message").equals("logout")) {
                                        Log.e("Volley", "Error" + json.getJSONObject("error").getString("message"));
                                        BluetoothAdapter mBluetoothAdapter=null;
                                        BluetoothManager mBluetoothManager = BleUtil.getManager(DelegateDetailsActivity.this);
                                        if (mBluetoothManager!= null) {
                                            mBluetoothAdapter = mBluetoothManager.getAdapter();
                                        }
                                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                            mBluetoothAdapter.disable();
                                        }
                                        // The instance is needed only for its class, to match it
                                        // against running services and to build the stop intent.
                                        SensorServiceBeacon beacon = new SensorServiceBeacon(
                                                DelegateDetailsActivity.this);
                                        if (Methods.isMyServiceRunning(beacon.getClass(),DelegateDetailsActivity.this)) {
                                            DelegateDetailsActivity.this.stopService(new Intent(DelegateDetailsActivity.this, beacon.getClass()));
                                        }
                                        sessionManager.deleteAllSharePrefs();
                                        Intent i = new Intent(DelegateDetailsActivity.this, LoginActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        finish();
                                    }
                                    else {
                                        String message = json.getJSONObject("error").getString("message");
                                        Log.e("Volley", "Error" + message);
                                        Toast.makeText(DelegateDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // Same timeout and retry settings as SetMeet, and again on a new queue.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Volley.newRequestQueue(this).add(jsonRequest);
        }
        else
        {
            // As in SetMeet, the offline branch must enable the button itself.
            setMeetingdele.setClickable(true);
            Toast.makeText(this, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the {@link android.Manifest.permission#CALL_PHONE} permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCallPhonePermission() {
        // Permission has not been granted and must be requested.

            Log.i("MAIN",
                    "Call phone permission has NOT been granted. Requesting permission.");

            // Both branches make the same request; the rationale case only logs a different
            // message. This Activity method exists only from API 23, which is why the method is
            // marked for that level.
            if (DelegateDetailsActivity.this.shouldShowRequestPermissionRationale(
                    android.Manifest.permission.CALL_PHONE)) {
                Log.i("MAIN",
                        "Displaying Call phone permission rationale to provide additional context.");

                // The system dialog's result comes back through the permission result callback
                // under request code CALL_PHONE.
                ActivityCompat.requestPermissions(DelegateDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE);

            } else {

                // Call phone permission has not been granted yet. Request it directly.

                ActivityCompat.requestPermissions(DelegateDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE);

            }


    }
}
