/*
 * Shows the details of one visitor and lets the user act on them. The visitor arrives as a
 * serialized UserModel under the "visitor" extra, and setData copies its fields into views. From
 * here the user can open a WhatsApp chat, open the dialer, send a text through the server, or
 * toggle a meeting request. Meeting state is kept twice: in the model's ismeeeting value ("on" or
 * not) and in the people-to-meet list stored through SessionManager. SetMeet appends to that list;
 * UNSetMeet removes from it by the position visitorIndex found at tap time. Every server call is a
 * Volley POST to getNewBaseURL() + "meetings/...", and each one handles an error message of
 * "logout" the same way: turn off Bluetooth, stop the beacon service, clear stored prefs and
 * restart at LoginActivity.
 */
package com.jalravik.isa.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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

/**
 * Fields are shared between the click listeners set in initView and the Volley callbacks, which
 * all run on the main thread and read or change the same views and model.
 */
public class VisitorDetailsActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    CircleImageView visitorDetailsImageView;
    /**
     * Views are assigned in initView; they are null until it has run, so setData and every
     * listener depend on initView running first.
     */
    TextView visitorTextview,whatappMsgvisitorTV,callvisitiorTV,smsMessagevisitorTV,visitorWebsiteTextview,visitorAddressTextview,visitorCompanyTextview,DesignationVisitorTextview,aboutVisitorTextview;
    boolean isTextViewClicked = false;
    TextView expendTextView;
    TextView setMeetingvisitor;
    /**
     * The visitor on screen. The meeting callbacks change this object in place, and SetMeet puts
     * the same reference into the stored list.
     */
    UserModel userModel;
    SessionManager sessionManager;
    ConnectionDetector connectionDetector;
    TextView visitorCategoryTextview;
    /**
     * Request code passed to requestPermissions for the phone permission; a permission result
     * carrying this value belongs to that request.
     */
    private static final int CALL_PHONE = 3;
    TextView visitorEmailTextview;
    Button inquiryBT;
    /**
     * Shown only while a SendMessage request is in flight; both of its callbacks hide it again.
     */
    ProgressBar visitorDretailsProgressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_details);
        // The launching Intent must carry this extra: a missing one leaves userModel null, and the
        // toString call on the next line then throws.
        userModel = (UserModel) getIntent().getSerializableExtra("visitor");
        Log.d("Visitor", "visitor====   "+userModel.toString());
        // initView must come first, because setData writes into the views it looks up and the
        // click listeners it sets read userModel.
        initView();
        setData();

    }

    public void initView(){
        visitorDretailsProgressbar=(ProgressBar) findViewById(R.id.visitorDretailsProgressbar);
        inquiryBT=(Button) findViewById(R.id.inquiryBT);
        visitorTextview=(TextView) findViewById(R.id.visitorTextview);
        visitorCategoryTextview=(TextView) findViewById(R.id.visitorCategoryTextview);
        visitorWebsiteTextview=(TextView) findViewById(R.id.visitorWebsiteTextview);
        visitorAddressTextview=(TextView) findViewById(R.id.visitorAddressTextview);
        callvisitiorTV=(TextView) findViewById(R.id.callvisitiorTV);
        smsMessagevisitorTV=(TextView) findViewById(R.id.smsMessagevisitorTV);
        whatappMsgvisitorTV=(TextView) findViewById(R.id.whatappMsgvisitorTV);
        visitorCompanyTextview=(TextView) findViewById(R.id.visitorCompanyTextview);
        DesignationVisitorTextview=(TextView) findViewById(R.id.DesignationVisitorTextview);
        aboutVisitorTextview=(TextView) findViewById(R.id.aboutDescriptionVisitorTextview);
        visitorDetailsImageView = (CircleImageView) findViewById(R.id.visitorDetailsImageView);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarVisitorDetails);

        // Both helpers are created once here and used by every network method and by visitorIndex.
        connectionDetector = new ConnectionDetector(VisitorDetailsActivity.this );
        sessionManager = new SessionManager(VisitorDetailsActivity.this);

        setMeetingvisitor=(TextView) findViewById(R.id.setMeetingvisitorTV);
        visitorEmailTextview=(TextView) findViewById(R.id.visitorEmailTextview);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Visitor Details");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Applies the slide animation pair to the close that finish() has just started.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        // Toggles the meeting request. Disabling the button blocks repeat taps while a request is
        // in flight; the callbacks, or the no-connection branch, make it clickable again.
        setMeetingvisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is found before the request is sent, so UNSetMeet removes the entry
                // that matched at tap time; -1 means this visitor is not in the list.
                int getVisitorListIndex=visitorIndex(userModel);

                // A value of "on" in any letter case means a request exists, so the tap cancels
                // it; any other value sends a new request.
                if(userModel.getIsmeeeting().equalsIgnoreCase("on")){
                UNSetMeet(userModel,getVisitorListIndex);
                    setMeetingvisitor.setClickable(false);
                }else{
                    setMeetingvisitor.setClickable(false);
                    SetMeet(userModel);
                }
            }
        });



        whatappMsgvisitorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only null is rejected. An empty number still builds the link, with nothing after
                // the prefix.
                if(userModel.getUserMobile() != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_VIEW);
                    // The stored number goes right after a fixed 91 in the phone query parameter;
                    // ACTION_VIEW lets the system choose an app or a browser to open the https
                    // link.
                    sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=91" +userModel.getUserMobile()));
                    startActivity(sendIntent);
                }else{
                    Toast.makeText(VisitorDetailsActivity.this,"No Number found",Toast.LENGTH_SHORT).show();
                }


            }
        });
        callvisitiorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // When the permission is missing, this tap only asks for it and dials nothing; the
                // user has to tap again once it is granted.
                if (ContextCompat.checkSelfPermission(VisitorDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    requestCallPhonePermission(); //Requests permission approval from user if not already granted
                } else {
                    if(userModel.getUserMobile() != null) {
                        // Permission has already been granted
                        Intent i =new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +userModel.getUserMobile()));
                        // The Intent is started from the application context rather than the
                        // activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start an
                        // activity from a non-activity context.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(i);
                        Log.i("MAIN", "Phone permission has already been granted.");
                    }else{
                        Toast.makeText(VisitorDetailsActivity.this,"No Number found",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        smsMessagevisitorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a dialog for typing a text; sending it goes through SendMessage.
                showMessageDialog();

            }
        });
        inquiryBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }
    /**
     * Each optional field is written only when it is non-null, so a null value leaves the layout's
     * default text in place. The name is always set, and string concatenation turns a null part
     * into the word "null".
     */
    public void setData(){

        visitorTextview.setText(userModel.getUserfirstname()+" "+userModel.getUserlastName());
        if(userModel.getUserDesignation()!=null)
        DesignationVisitorTextview.setText(userModel.getUserDesignation());


        if(userModel.getUserWebsite() != null)
        visitorWebsiteTextview.setText(userModel.getUserWebsite());

        if(userModel.getUserEmail() != null)
            visitorEmailTextview.setText(userModel.getUserEmail());


        if(userModel.getUserCategory() != null)
            visitorCategoryTextview.setText(userModel.getUserCategory());

        // With both parts present they are joined by a space: address "A" and city "B" show as "A
        // B". If the city is null the address is shown alone, and if the address is also null,
        // setText(null) leaves the view empty.
        if(userModel.getUserAddress() != null &&  userModel.getUserCity() != null )
        visitorAddressTextview.setText(userModel.getUserAddress()+" "+userModel.getUserCity());
        else
            visitorAddressTextview.setText(userModel.getUserAddress());

        if(userModel.getUserCompany() != null)
            visitorCompanyTextview.setText(userModel.getUserCompany());

        // Both null and empty thumbnails skip loading and keep the layout's image. Otherwise
        // Picasso shows the placeholder, then the image scaled to fit the view's bounds.
        if(userModel.getUserimagethumbnail() != null) {
            if(!userModel.getUserimagethumbnail().equals(""))
            Picasso.with(VisitorDetailsActivity.this).load(userModel.getUserimagethumbnail()).fit().placeholder(R.drawable.ic_default_image).into(visitorDetailsImageView);

        }
        // This check is case-sensitive. The two branches set the same label, icon and text size
        // that SetMeet and UNSetMeet apply after a successful reply.
        if(userModel.getIsmeeeting().equals("on")){
            setMeetingvisitor.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_pptomeet_nv_in_green, 0, 0);
            setMeetingvisitor.setText("Cancel Meet");
            setMeetingvisitor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_12));
        }else{
            Drawable drawable = getResources().getDrawable(R.drawable.ic_pptomeet_nv_ni_green);
            drawable.setBounds(0, 0, 80, 80);
            setMeetingvisitor.setText(getResources().getString(R.string.meetingReuest));
            setMeetingvisitor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_12));
            // The icon comes from the resource id, so its intrinsic size decides how it is drawn.
            setMeetingvisitor.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_pptomeet_nv_ni_green, 0, 0);
        }

    }

    /**
     * Linear search by user id, ignoring case. It returns the first matching position, or -1 when
     * nothing matches. Example: stored ids "a7" and "B2" with a profile id of "b2" return 1. The
     * profile's id must not be null, since equalsIgnoreCase is called on it.
     */
    public int visitorIndex(UserModel profileModel){
        int j=-1;

        // Both the bound and the element are read by calling getPplToMeetListvisitor again on each
        // pass; the index is only valid for the list as it is stored when this runs.
        for(int i = 0; i< sessionManager.getPplToMeetListvisitor().size(); i++)
        {
            UserModel model1 = sessionManager.getPplToMeetListvisitor().get (i);

            if (profileModel.getUserId ().equalsIgnoreCase ( model1.getUserId () ))
            {
                j=i;
                break;
            }
        }
        return j;
    }

    /**
     * Sends a meeting request for the given visitor. The caller has already made the button
     * unclickable, and every path through here makes it clickable again: the reply listener, the
     * error listener, and the no-connection branch.
     */
    public void SetMeet(UserModel model){

        if(connectionDetector.isConnectingToInternet()) {

            // JSONObject.put throws only on a null key or an invalid number. If it throws, the
            // object built so far is still sent.
            JSONObject jsonRequest=null;
            try {
                jsonRequest = new JSONObject();

                jsonRequest.put("currentuser", sessionManager.getUserInfo().getUserId());
                jsonRequest.put("exhibitorId", model.getUserId());

                Log.d("jsonOBJ", "SSSSSSS"+jsonRequest.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/" + "setMeeting", jsonRequest, new Response.Listener<JSONObject> () {

                @Override
                public void onResponse(JSONObject response) {
                    // Any reply ends the request, so the button takes taps again.
                    setMeetingvisitor.setClickable(true);
                    try {

                        // org.json's NULL sentinel returns true from equals(null), so a reply with
                        // "success": null counts as a failure, the same as a reply with no such
                        // key.
                        if (response.has("success") && !response.get ("success").equals (null)) {


                            Log.d("RESPONSE  SET", "SSSSSSS"+response.get("success"));

                            // Marks the model as meeting-on and adds it to the stored list. The
                            // add does not check for an existing entry; if duplicates appear,
                            // visitorIndex finds the first one.
                            ArrayList<UserModel> list_profile=sessionManager.getPplToMeetListvisitor();
                            userModel.setUserFlag(true);
                            userModel.setIsmeeeting("on");
                            setMeetingvisitor.setClickable(true);
                            list_profile.add(userModel);
                            // Writing the list back is what saves the change; changing the list
                            // returned by the getter is not enough.
                            sessionManager.putPplToMeetListvisitor(list_profile);
                            setMeetingvisitor.setClickable(true);

                            Toast.makeText(VisitorDetailsActivity.this,"Meeting Request Submitted",Toast.LENGTH_SHORT).show();

                            Drawable drawable =getResources().getDrawable(R.drawable.ic_pptomeet_nv_in_green);
                            drawable.setBounds(0, 0, 80, 80);
                            setMeetingvisitor.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_pptomeet_nv_in_green, 0, 0);
                            setMeetingvisitor.setText("Cancel Meet");

                        }else{
                            // getJSONObject throws when the reply has no "error" object. The catch
                            // below only prints the exception, so in that case no toast appears.
                            Toast.makeText(VisitorDetailsActivity.this,response.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener () {

                @Override
                public void onErrorResponse(VolleyError error) {
                    setMeetingvisitor.setClickable(true);
                    // Failures with no response body, such as timeouts or no route to the server,
                    // only make the button clickable again and show nothing.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            // Session ended on the server: turn off Bluetooth, stop the beacon service and go back to login
                            if(jsonObject.getJSONObject ("error").getString("message").equals("logout")) {
                                // BleUtil may return no manager and the manager may return no
                                // adapter; each step is null-checked, and an adapter that is
                                // already off is left as it is.
                                BluetoothManager bluetoothManager = BleUtil.getManager(VisitorDetailsActivity.this);
                                BluetoothAdapter bluetoothAdapter = null;
                                if (bluetoothManager != null)
                                    bluetoothAdapter = bluetoothManager.getAdapter();

                                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }
                                // This instance is created only to get the service class for the
                                // running check and for the stop Intent.
                                SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(VisitorDetailsActivity.this);
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), VisitorDetailsActivity.this)) {
                                    VisitorDetailsActivity.this.stopService(new Intent(VisitorDetailsActivity.this, sensorServiceBeacon.getClass()));
                                }

                                // Stored prefs, including the people-to-meet list, are cleared
                                // before Login opens, so no session data is left behind.
                                sessionManager.deleteAllSharePrefs();
                                Intent intent = new Intent(VisitorDetailsActivity.this, LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK starts Login in a fresh task,
                                // so Back cannot return to this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                            else{
                                String message = jsonObject.getJSONObject ("error").getString("message");
                                Log.e("Volley", "Error" + message);
                                Toast.makeText(VisitorDetailsActivity.this,message,Toast.LENGTH_SHORT).show();


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The first attempt times out after 7500 ms; retries and the backoff multiplier use
            // Volley's default values.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley.newRequestQueue creates and starts a new queue for each request sent here.
            Volley.newRequestQueue(VisitorDetailsActivity.this).add(jsonObjectRequest);

        }else{
            setMeetingvisitor.setClickable(true);
            Toast.makeText(VisitorDetailsActivity.this,"No internet connection,try again",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Cancels the meeting request with the same body as SetMeet, sent to "unsetMeeting". index is
     * the list position visitorIndex found when the button was tapped.
     */
    public void UNSetMeet(UserModel model, final int index){

        if(connectionDetector.isConnectingToInternet()) {

            JSONObject jsonRequest=null;
            try {
                jsonRequest = new JSONObject();

                jsonRequest.put("currentuser", sessionManager.getUserInfo().getUserId());
                jsonRequest.put("exhibitorId", model.getUserId());

                Log.d("jsonOBJ", "SSSSSSS"+jsonRequest.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (
                    Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/" + "unsetMeeting", jsonRequest, new Response.Listener<JSONObject> () {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // The button is made clickable before the reply is parsed, so a malformed
                        // reply cannot leave it disabled.
                        setMeetingvisitor.setClickable(true);
                        if (response.has("success") && !response.get ("success").equals (null)) {

                            Log.d("RESPONSE  UNSET", "SSSSSSS"+response.get("success"));

                            ArrayList<UserModel> list_profile=sessionManager.getPplToMeetListvisitor();
                            // Flips the model back first, so the button and a later tap both see
                            // "off".
                            userModel.setUserFlag(false);
                            userModel.setIsmeeeting("off");
                            // Removes by position, not by id. The position was worked out from the
                            // list at click time; -1, a visitor not in the list, removes nothing.
                            if (index != -1) {
                                list_profile.remove(index);
                            }
                            sessionManager.putPplToMeetListvisitor(list_profile);

                            Toast.makeText(VisitorDetailsActivity.this,"Meeting Request Cancelled",Toast.LENGTH_LONG).show();
                            Drawable drawable =getResources().getDrawable(R.drawable.ic_pptomeet_nv_ni_green);
                            drawable.setBounds(0, 0, 80, 80);
                            setMeetingvisitor.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_pptomeet_nv_ni_green, 0, 0);
                            setMeetingvisitor.setText(getResources().getString(R.string.meetingReuest));


                        }else{
                            // As in SetMeet, a reply with no "error" object throws, and the catch
                            // below only prints it.
                            Toast.makeText(VisitorDetailsActivity.this,response.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener () {

                @Override
                public void onErrorResponse(VolleyError error) {
                    setMeetingvisitor.setClickable(true);
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            // Same logout handling as in SetMeet, plus a log line naming the
                            // message.
                            if(jsonObject.getJSONObject ("error").getString("message").equals("logout")) {
                                Log.e("Volley", "Error" + jsonObject.getJSONObject ("error").getString("message"));
                                BluetoothManager bluetoothManager = BleUtil.getManager(VisitorDetailsActivity.this);
                                BluetoothAdapter bluetoothAdapter = null;
                                if (bluetoothManager != null)
                                    bluetoothAdapter = bluetoothManager.getAdapter();

                                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }
                                SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(VisitorDetailsActivity.this);
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), VisitorDetailsActivity.this)) {
                                    VisitorDetailsActivity.this.stopService(new Intent(VisitorDetailsActivity.this, sensorServiceBeacon.getClass()));
                                }

                                sessionManager.deleteAllSharePrefs();
                                Intent intent = new Intent(VisitorDetailsActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                            else{
                                String message = jsonObject.getJSONObject ("error").getString("message");
                                Log.e("Volley", "Error" + message);
                                Toast.makeText(VisitorDetailsActivity.this,message,Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            Volley.newRequestQueue(VisitorDetailsActivity.this).add(jsonObjectRequest);

        }else{
            setMeetingvisitor.setClickable(true);
            Toast.makeText(VisitorDetailsActivity.this,"No internet connection,try again",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * shouldShowRequestPermissionRationale is an Activity method from API 23. On older versions,
     * manifest permissions are granted at install, so ContextCompat's check passes and this method
     * is not called.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCallPhonePermission() {
        Log.i("MAIN", "Call phone permission has NOT been granted. Requesting permission.");

        if (shouldShowRequestPermissionRationale(
                Manifest.permission.CALL_PHONE)) {
            // The user has denied the permission before; only a log line marks this case,
            // the request itself is the same.
            Log.i("MAIN",
                    "Displaying Call phone permission rationale to provide additional context.");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE);
        } else {

            // Call phone permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE);
        }
    }
    /**
     * Builds a text dialog from a custom layout. It cannot be cancelled, so it closes only through
     * its own cancel button or after a text is handed to SendMessage.
     */
    public void showMessageDialog(){
        View linearLayout = LayoutInflater.from(VisitorDetailsActivity.this).inflate(R.layout.custom_inquiry_dialog, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(VisitorDetailsActivity.this);
        dialog.setIcon(null);
        dialog.setCancelable(false);
        dialog.setView(linearLayout);
        final EditText visitorAlertMessageET = (EditText) linearLayout.findViewById(R.id.visitorAlertMessageET);
        final TextView addButton= (TextView) linearLayout.findViewById(R.id.scanAssetAlertAddButton);
        final TextView cancelButton= (TextView) linearLayout.findViewById(R.id.scanAssetAlertCancelButton);
        final  TextView titleTextView=(TextView) linearLayout.findViewById(R.id.newAssetTitleTV);

        // The dialog is created before the listeners are set, so both listeners can close it
        // through this final reference.
        final AlertDialog alertDialog = dialog.create();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity is checked here to keep the dialog open with a toast, and checked
                // again inside SendMessage.
                if (connectionDetector.isConnectingToInternet()) {


                            // Only an exactly empty field is rejected; text made only of spaces is
                            // sent.
                            if (!visitorAlertMessageET.getText().toString().equals("")) {
                                SendMessage(visitorAlertMessageET.getText().toString());

                                // The dialog closes as soon as the request is queued, without
                                // waiting for the reply; the outcome is shown later as a toast.
                                alertDialog.dismiss();
                            } else {
                                Toast.makeText(VisitorDetailsActivity.this, "Please enter asset name", Toast.LENGTH_SHORT).show();
                            }
                } else {
                    Toast.makeText(VisitorDetailsActivity.this, "No internet connection, please check", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * POSTs the text with the current user's id and this visitor's id to "sendSMS". The progress
     * bar stays visible until one of the two callbacks hides it.
     */
    public void SendMessage(String TextMessage){

        if(connectionDetector.isConnectingToInternet()) {
            visitorDretailsProgressbar.setVisibility(View.VISIBLE);
            JSONObject jsonRequest=null;
            try {
                jsonRequest = new JSONObject();

                jsonRequest.put("currentuser", sessionManager.getUserInfo().getUserId());

                jsonRequest.put("visitorId", userModel.getUserId());
                jsonRequest.put("text",TextMessage);

                Log.d("jsonOBJ", "SSSSSSS"+jsonRequest.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/" + "sendSMS", jsonRequest, new Response.Listener<JSONObject> () {

                @Override
                public void onResponse(JSONObject response) {
                    visitorDretailsProgressbar.setVisibility(View.GONE);
                    try {

                        // On success the toast shows the server's success.message. If "success" is
                        // not an object, getJSONObject throws, and the catch below only prints it.
                        if (response.has("success") && !response.get ("success").equals (null)) {


                            Log.d("RESPONSE  SET", "SSSSSSS"+response.get("success"));

                            String message = response.getJSONObject ("success").getString("message");
                            Log.e("Volley", "Error" + message);
                            Toast.makeText(VisitorDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else{

                            Toast.makeText(VisitorDetailsActivity.this,response.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener () {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Besides hiding the progress bar, this also makes the meeting button
                    // clickable, although SendMessage never disabled it.
                    visitorDretailsProgressbar.setVisibility(View.GONE);
                    setMeetingvisitor.setClickable(true);
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            // Same logout handling as the meeting requests: Bluetooth off, beacon
                            // service stopped, prefs cleared, Login in a new task.
                            if(jsonObject.getJSONObject ("error").getString("message").equals("logout")) {
                                BluetoothManager bluetoothManager = BleUtil.getManager(VisitorDetailsActivity.this);
                                BluetoothAdapter bluetoothAdapter = null;
                                if (bluetoothManager != null)
                                    bluetoothAdapter = bluetoothManager.getAdapter();

                                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }
                                SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(VisitorDetailsActivity.this);
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), VisitorDetailsActivity.this)) {
                                    VisitorDetailsActivity.this.stopService(new Intent(VisitorDetailsActivity.this, sensorServiceBeacon.getClass()));
                                }

                                sessionManager.deleteAllSharePrefs();
                                Intent intent = new Intent(VisitorDetailsActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                            else{
                                String message = jsonObject.getJSONObject ("error").getString("message");
                                Log.e("Volley", "Error" + message);
                                Toast.makeText(VisitorDetailsActivity.this,message,Toast.LENGTH_SHORT).show();


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            visitorDretailsProgressbar.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Same 7500 ms first timeout and library-default retry settings as the meeting
            // requests.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            Volley.newRequestQueue(VisitorDetailsActivity.this).add(jsonObjectRequest);

        }else{
            // The progress bar is shown only inside the connected branch, so there is nothing to
            // hide here.
            Toast.makeText(VisitorDetailsActivity.this,"No internet connection,try again",Toast.LENGTH_SHORT).show();
        }
    }





}
