/*
 * Runs a one-time-code sign-in: the user types a ten-digit mobile number (India tab) or any
 * non-empty email (other tab), GET_OTP_CALL posts it to user/validate, and on success the screen
 * flips from the login panel to the code panel and keeps the returned token. VERIFY_OTP_CALL then
 * posts the code, the same identifier, that token and the Firebase registration id to user/verify,
 * stores the returned user through SessionManager and opens HomeActivity. indiaFlag, set by the
 * two tab views, decides which identifier field each request sends. A stored user id skips the
 * whole flow at start.
 */
package com.jalravik.isa.Activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalravik.isa.Models.UserModel;
import com.jalravik.isa.NotificationUtilities.MyFirebaseInstanceIDService;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two panels carry the flow, relative_viewLogin for the identifier and relative_viewOtp for the
 * code; onCreate, a validate success and the back link switch between them by toggling their
 * visibility.
 */
public class LoginActivity extends AppCompatActivity {
    TextView  backtophone,resendTV;
    Button getOtpButton, verifyOTPButton;
    ProgressBar progressbarLogin;
    EditText loginMobileEdittext, OTPEditText,loginWithEmailEdittext;
    RelativeLayout relative_viewLogin, relative_viewOtp;
    String number_fromSignUp;
    private String TAG = LoginActivity.class.getSimpleName();
    SessionManager sessionManager;
    TextView signUPUser;
    ConnectionDetector cd;
    TextInputLayout loginMobileInputLayout, OTPInputLayout,loginWithEmailInputLayout;
    /**
     * Filled from success.token by a successful user/validate response and sent back as "token" by
     * VERIFY_OTP_CALL; it stays null until the first such success, and each later success
     * overwrites it.
     */
    String token;
    LinearLayout loginbox,loginWithEmailbox;
    TextView indiaListTV,otherListTV;
    Button getOtpWithEmailButton;
    /**
     * true selects the mobile path and false the email path; GET_OTP_CALL, VERIFY_OTP_CALL and the
     * resend link all read it, so switching tabs between requesting and verifying a code changes
     * which field the verify body carries.
     */
    Boolean indiaFlag = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Starts the Firebase instance-id service early; VERIFY_OTP_CALL later reads the
        // registration token from FirebaseInstanceId.
        Intent intent =new Intent(getApplicationContext(), MyFirebaseInstanceIDService.class);
        getApplicationContext().startService(intent);
        // Must run before the session check below, because sessionManager is created here.
        initUtilities();
        // A stored user id means a verify has already saved a user, so the user goes straight to
        // HomeActivity. finish() does not leave onCreate, so the view setup below still runs.
        if(sessionManager.getUserInfo().getUserId()!=null){
            Log.d("mobile number","mobile"+sessionManager.getUserInfo().toString());
            startActivity(new Intent(this,HomeActivity.class));
            finish();
        }

        initView();
        listeners();
        Log.d("LLLLLLLLL",""+getIntent().getExtras());

        // A NUMBER extra that is neither absent nor the literal text "null" requests a code at
        // once: the code panel is shown, the number goes into the mobile field that GET_OTP_CALL
        // reads, and the request is sent. indiaFlag still has its default of true here, so the
        // body carries "mobile".
        if (getIntent().getExtras() != null) {
            Log.d("LLLLLL","LLLLLL"+getIntent().getStringExtra("NUMBER"));
            if(getIntent().getStringExtra("NUMBER") != null && !getIntent().getStringExtra("NUMBER").equals("null"))
            {
                number_fromSignUp = getIntent().getStringExtra("NUMBER");
                Log.d("LLLLLL","LLLLLL"+number_fromSignUp);
                relative_viewLogin.setVisibility(View.GONE);
                relative_viewOtp.setVisibility(View.VISIBLE);
                loginMobileEdittext.setText(number_fromSignUp);
                progressbarLogin.setVisibility(View.VISIBLE);
                GET_OTP_CALL();
                hideSoftKeyboard();

            }
        }

    }

    /**
     * Must run before listeners(), which attaches handlers to these views; every id comes from
     * activity_login.
     */
    public void initView()
    {

        otherListTV=findViewById(R.id.otherListTV);
        indiaListTV=findViewById(R.id.indiaListTV);
        loginbox=findViewById(R.id.loginbox);
        loginWithEmailbox=findViewById(R.id.loginWithEmailbox);
        loginWithEmailInputLayout=findViewById(R.id.loginWithEmailInputLayout);
        loginWithEmailEdittext=findViewById(R.id.loginWithEmailEdittext);
        getOtpWithEmailButton=findViewById(R.id.getOtpWithEmailButton);

         relative_viewLogin = findViewById(R.id.relative_viewLogin);
        relative_viewOtp = findViewById(R.id.relative_viewOtp);
        loginMobileInputLayout = findViewById(R.id.loginMobileInputLayout);
        OTPInputLayout = findViewById(R.id.OTPInputLayout);
        loginMobileEdittext = findViewById(R.id.loginMobileEdittext);
        OTPEditText = findViewById(R.id.OTPEditText);
        getOtpButton = findViewById(R.id.getOtpButton);
        verifyOTPButton = findViewById(R.id.verifyOTPButton);
        backtophone = findViewById(R.id.backtophone);
        resendTV = findViewById(R.id.resendTV);
        progressbarLogin = findViewById(R.id.progressbarLogin);
        signUPUser = findViewById(R.id.signUPUser);
    }
    public void initUtilities()
    {
         cd = new ConnectionDetector(this);
        sessionManager = new SessionManager(this);

    }
    /**
     * Each request button checks connectivity first, then only the length of its field, and only
     * then shows the progress bar and calls the network method; with no connection a toast is
     * shown and nothing is sent.
     */
    public void listeners()
    {
        // Selects the mobile path: sets indiaFlag, clears both field errors, moves the highlighted
        // background and white text onto this tab and shows the mobile box. Padding is applied to
        // both tabs after the background swap, so they keep 20sdp horizontal and 5sdp vertical
        // padding whatever background each now has.
        indiaListTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indiaFlag=true;
                loginWithEmailInputLayout.setError(null);
                loginMobileInputLayout.setError(null);
                indiaListTV.setBackgroundResource(R.drawable.ll_background);
                indiaListTV.setTextColor(getResources().getColor(R.color.white));
                otherListTV.setTextColor(getResources().getColor(R.color.text_color));
                otherListTV.setBackgroundResource(R.drawable.white_boder);
                loginbox.setVisibility(View.VISIBLE);
                loginWithEmailbox.setVisibility(View.GONE);
                int left = (int) getResources().getDimension(R.dimen._20sdp);
                int right = (int) getResources().getDimension(R.dimen._20sdp);
                int top = (int) getResources().getDimension(R.dimen._5sdp);
                int bottom = (int) getResources().getDimension(R.dimen._5sdp);
                indiaListTV.setPadding(left, top, right, bottom);
                otherListTV.setPadding(left, top, right, bottom);

            }
        });
        // Mirror of the India tab: indiaFlag becomes false, the email box is shown instead of the
        // mobile box, and the same padding is applied to both tabs.
        otherListTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indiaFlag=false;
                loginWithEmailInputLayout.setError(null);
                loginMobileInputLayout.setError(null);
                otherListTV.setBackgroundResource(R.drawable.ll_background);
                otherListTV.setTextColor(getResources().getColor(R.color.white));
                indiaListTV.setTextColor(getResources().getColor(R.color.text_color));
                indiaListTV.setBackgroundResource(R.drawable.white_boder);
                loginWithEmailbox.setVisibility(View.VISIBLE);
                loginbox.setVisibility(View.GONE);
                int left = (int) getResources().getDimension(R.dimen._20sdp);
                int right = (int) getResources().getDimension(R.dimen._20sdp);
                int top = (int) getResources().getDimension(R.dimen._5sdp);
                int bottom = (int) getResources().getDimension(R.dimen._5sdp);
                indiaListTV.setPadding(left, top, right, bottom);
                otherListTV.setPadding(left, top, right, bottom);
            }
        });
        // Passes whatever is in the mobile field, possibly empty, to SignUpActivity as NUMBER and
        // closes this screen.
        signUPUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,SignUpActivity.class);
                intent.putExtra("NUMBER",loginMobileEdittext.getText().toString());
                startActivity(intent);
                finish();
            }
        });
        // Works as a two-level back: from the identifier panel it closes the screen; from the code
        // panel it returns to the identifier panel and clears the typed code, while token keeps
        // its value.
        backtophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (relative_viewLogin.getVisibility() == View.VISIBLE) {
                    finish();
                } else if (relative_viewOtp.getVisibility() == View.VISIBLE) {
                    relative_viewOtp.setVisibility(View.GONE);
                    relative_viewLogin.setVisibility(View.VISIBLE);
                    OTPEditText.setText("");
                }

            }
        });
        // Resends through the path chosen by indiaFlag, with the same checks as the two request
        // buttons, but leaves the keyboard open.
        resendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                   if(indiaFlag){
                       if (loginMobileEdittext.getText().toString().length() == 10) {
                           progressbarLogin.setVisibility(View.VISIBLE);
                           GET_OTP_CALL();

                       } else {
                           loginMobileInputLayout.setError("Enter valid number.");
                       }
                   }else {
                       if (loginWithEmailEdittext.getText().toString().length() != 0) {
                           progressbarLogin.setVisibility(View.VISIBLE);
                           GET_OTP_CALL();
                       } else {
                           loginWithEmailInputLayout.setError("Enter valid email.");
                       }

                   }


                } else {
                    Toast.makeText(LoginActivity.this, "No internet available, Try again", Toast.LENGTH_SHORT).show();
                }


            }
        });
        getOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    // Only the length is tested, not the characters: any 10-character text passes,
                    // while 9 or 11 characters show the error on the mobile field.
                    if (loginMobileEdittext.getText().toString().length() == 10) {
                        progressbarLogin.setVisibility(View.VISIBLE);
                        GET_OTP_CALL();
                        hideSoftKeyboard();
                    } else {
                        loginMobileInputLayout.setError("Enter valid number.");
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "No internet available, Try again", Toast.LENGTH_SHORT).show();
                }

            }
        });
        getOtpWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    // Any non-empty text counts as an email here; no format is checked before the
                    // request.
                    if (loginWithEmailEdittext.getText().toString().length() != 0) {
                        progressbarLogin.setVisibility(View.VISIBLE);
                        GET_OTP_CALL();
                        hideSoftKeyboard();
                    } else {
                        loginWithEmailInputLayout.setError("Enter valid email.");
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "No internet available, Try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        verifyOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    // The server checks the code (user/verify); it never comes to this device.
                    if (OTPEditText.getText().toString().length() == 6) {
                        progressbarLogin.setVisibility(View.VISIBLE);
                        VERIFY_OTP_CALL();
                        hideSoftKeyboard();
                    } else {
                        OTPInputLayout.setError("Enter valid otp.");
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "No internet available, Try again", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * getCurrentFocus() is null when no view has focus, and there is then no window token to pass
     * to the input method manager.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Posts {"mobile": ...} or {"email": ...}, chosen by indiaFlag, to getNewBaseURL() +
     * "user/validate". A non-null success object switches to the code panel and keeps
     * success.token; otherwise error.message is shown as a toast. HTTP errors take the logout or
     * sign-up routes in the error listener.
     */
    public void GET_OTP_CALL() {
        progressbarLogin.setVisibility(View.VISIBLE);
        JSONObject jsonObject=null;
        try {
         jsonObject = new JSONObject();
        if (indiaFlag) {
            jsonObject.put("mobile", loginMobileEdittext.getText().toString());
        }else {
            jsonObject.put("email", loginWithEmailEdittext.getText().toString());
        }

        Log.d("hello", "hello " + jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , sessionManager.getNewBaseURL() + "user/validate", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressbarLogin.setVisibility(View.GONE);
                try {
                    // org.json's JSONObject.NULL.equals(null) is true, so a JSON null in "success"
                    // is treated like a missing one and falls to the else branch, which reads
                    // error.message. A JSONException there is caught and only printed.
                    if (response.has("success")&&!response.get("success").equals(null)) {

                        Log.d("OOOOOOOOOOO", "success received");
                        JSONObject success = response.getJSONObject("success");

                        if (!response.get("success").equals(null)) {

                            loginMobileInputLayout.setErrorEnabled(false);
                            relative_viewLogin.setVisibility(View.GONE);
                            relative_viewOtp.setVisibility(View.VISIBLE);

                            JSONObject successObject = response.getJSONObject("success");
                            // The panels have already switched before this read, so a success
                            // object without a token still shows the code panel, and getString's
                            // exception leaves token at its earlier value.
                            token = successObject.getString("token");
                        }

                    } else {
                        Toast.makeText(LoginActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressbarLogin!=null){
                    progressbarLogin.setVisibility(View.GONE);
                }

                // Only a response with a body is parsed. Timeouts and connection failures carry no
                // networkResponse, so for them the progress bar is simply hidden.
                if (error != null && error.networkResponse != null&&error.networkResponse.data!=null) {
                    JSONObject errorData = null;
                    try {
                        errorData = new JSONObject(new String(error.networkResponse.data));
                            // A "logout" error clears the session and restarts the login screen;
                            // any other error sends the user to sign up.
                            if(errorData.getJSONObject("error").getString("message").equals("logout")){
                                Log.e("Volley", "Error" + errorData.getJSONObject("error").getString("message"));
                                // Turns the Bluetooth adapter off when a manager and adapter exist
                                // and the adapter is enabled. A SensorServiceBeacon instance is
                                // then built only to supply its class for the running check and
                                // for stopService.
                                BluetoothManager manager = BleUtil.getManager(LoginActivity.this);
                                BluetoothAdapter bluetoothAdapter = null;
                                if(manager != null) {
                                    bluetoothAdapter = manager.getAdapter();
                                }
                                if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
                                    bluetoothAdapter.disable();
                                }
                                SensorServiceBeacon serviceBeacon = new SensorServiceBeacon(LoginActivity.this);
                                if (Methods.isMyServiceRunning(serviceBeacon.getClass(),LoginActivity.this)) {
                                    LoginActivity.this.stopService(new Intent(LoginActivity.this, serviceBeacon.getClass()));
                                }
                                sessionManager.deleteAllSharePrefs();
                                Intent loginIntent = new Intent(LoginActivity.this, LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // task, so the new login screen is the only one left. With all
                                // preferences deleted, its onCreate finds no user id and stays on
                                // the login panel.
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(loginIntent);
                                finish();
                            }else {
                                Log.e("Volley", "Error" + errorData.getJSONObject("error").getString("message"));
                                // Even on the email path, the mobile field is what gets forwarded
                                // as NUMBER, so it may be empty.
                                Intent intent=new Intent(LoginActivity.this,SignUpActivity.class);
                                intent.putExtra("NUMBER",loginMobileEdittext.getText().toString());
                                startActivity(intent);
                                finish();
                            }

                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks error.message, ends here; the
                        // user sees only the progress bar disappear.
                        e.printStackTrace();
                        if(progressbarLogin!=null){
                            progressbarLogin.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });
        // 7500 ms timeout for the first attempt, with Volley's default retry count (1) and backoff
        // multiplier (1): the retry's timeout grows by 7500 × 1, so the second attempt waits 15000
        // ms, and the POST may be sent twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on each call rather than shared.
        Volley.newRequestQueue(getApplicationContext()).add(jsonObjectRequest);
    }

    /**
     * Posts otp, the identifier chosen by indiaFlag, the token from the last validate success and
     * the Firebase registration id to user/verify. On success it builds a UserModel from
     * success.user, saves it and opens HomeActivity; on an HTTP error it shows error.message. The
     * outer catch covers failures while building the body or the request.
     */
    private void VERIFY_OTP_CALL() {
        try {
            // getToken() can return null before the instance-id service has a token.
            String regId = FirebaseInstanceId.getInstance().getToken();
            JSONObject verifyOtpJson = new JSONObject();
            verifyOtpJson.put("otp", OTPEditText.getText().toString());

            if (indiaFlag) {
                verifyOtpJson.put("mobile", loginMobileEdittext.getText().toString());
            }else {
                verifyOtpJson.put("email", loginWithEmailEdittext.getText().toString());
            }
            // JSONObject.put with a null value removes that key, so a null token or regId is sent
            // as a body without that field.
            verifyOtpJson.put("token", token);
            verifyOtpJson.put("regId", regId);
            Log.d("Verify OTP ", "API user/verify");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                    , sessionManager.getNewBaseURL() + "user/verify", verifyOtpJson
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "Response=== " + response.toString());

                    // The progress bar is hidden before parsing, so it is gone even if parsing
                    // throws below.
                    progressbarLogin.setVisibility(View.GONE);
                    OTPInputLayout.setErrorEnabled(false);
                    try {
                        Log.d("Login data","login  " +response.toString());
                        JSONObject success = response.getJSONObject("success");

                        // When success has no user, or a null one, nothing is saved, yet
                        // HomeActivity still opens and the session keeps whatever user was stored
                        // before.
                        if (success.has("user") && !success.isNull("user")) {
                            UserModel userModel = new UserModel();
                            JSONObject user = success.getJSONObject("user");
                            // Each optional field is copied only when isNull is false; isNull is
                            // true for a missing key as well as a JSON null, so absent fields
                            // leave the model's default.
                            if (!user.isNull("id")) {
                                userModel.setUserId(user.getString("id"));

                            }
                            if (!user.isNull("firstname")) {
                                userModel.setUserfirstname(user.getString("firstname"));

                            }
                            if (!user.isNull("lastname")) {
                                userModel.setUserlastName(user.getString("lastname"));

                            }

                            if (!user.isNull("company")) {
                                userModel.setUserCompany(user.getString("company"));

                            }

                            if (!user.isNull("email")) {
                                userModel.setUserEmail(user.getString("email"));
                            }
                            if (!user.isNull("mobile")) {
                                userModel.setUserMobile(user.getString("mobile"));
                            }
                            if (!user.isNull("designation")) {
                                userModel.setUserDesignation(user.getString("designation"));
                            }

                            if (!user.isNull("website")) {
                                userModel.setUserWebsite(user.getString("website"));
                            }
                            if (!user.isNull("city")) {
                                userModel.setUserCity(user.getString("city"));
                            }

                            if (!user.isNull("address")) {
                                userModel.setUserAddress(user.getString("address"));
                            }

                            if (!user.isNull("image")) {
                                userModel.setUserImage(user.getString("image"));
                            }

                            if (!user.isNull("imagethumbnail")) {
                                userModel.setUserimagethumbnail(user.getString("imagethumbnail"));
                            }

                            if (!user.isNull("gender")) {
                                userModel.setUsergender(user.getString("gender"));
                            }

                            // type and category are read without an isNull check: if either key is
                            // missing, getString throws, nothing is saved, and the screen stays on
                            // the code panel with the progress bar already hidden.
                            userModel.setUserType(user.getString("type"));
                            userModel.setUserCategory(user.getString("category"));

                            if (!user.isNull("descr")) {
                                userModel.setUserdescription(user.getString("descr"));
                            }

                            // The saved user id is what onCreate checks on the next launch to skip
                            // this screen.
                            sessionManager.putUserInfo(userModel);
                        }
                        Log.d("devicesize","user"+sessionManager.getUserInfo().toString());


                        // Reached whenever success parses, with or without a user object.
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }



                }
            }, new Response.ErrorListener() {
                // Unlike GET_OTP_CALL's handler, there is no logout or sign-up redirect here; the
                // user stays on the code panel and can correct the code or resend.
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressbarLogin.setVisibility(View.GONE);
                    OTPInputLayout.setErrorEnabled(false);
                    error.printStackTrace();
                    try {
                        // Without a networkResponse, as on a timeout or lost connection, no toast
                        // is shown; the progress bar is hidden and the stack trace printed.
                        if (error.networkResponse != null) {
                            String res = new String(error.networkResponse.data);
                            JSONObject jsonObject = new JSONObject(res);
                            String message = jsonObject.getJSONObject("error").getString("message");

                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }
            });
            Volley.newRequestQueue(getApplicationContext()).add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

}
