/*
 * Runs the sign-up screen: it collects first name, last name, mobile number and a category, checks
 * them, and posts them with the Firebase device token to the "User/signup" endpoint, opening
 * LoginActivity with the number once the reply holds a user. At start it asks the server for the
 * category names, which fill the spinner through the shared categoryList and adapter. A Timer
 * posts to a main-thread Handler every four seconds to turn a three-image banner pager, and
 * onDestroy stops that timer. The order in onCreate matters: initUtilities must create
 * sessionManager before initView calls getCategory, and the mobile field is filled only after
 * initView has looked it up.
 */
package com.jalravik.isa.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalravik.isa.Adapters.SlidingImage_Adapter;
import com.jalravik.isa.NotificationUtilities.MyFirebaseInstanceIDService;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the banner position is shared by every instance and kept when the screen is
     * opened again; it holds the next page to show, in the range 0 to NUM_PAGES.
     */
    private static int currentPage = 0;
    /**
     * Set by init to the number of banner images; the timer's Runnable wraps currentPage back to 0
     * when it reaches this value.
     */
    private static int NUM_PAGES = 0;
    private Timer swipeTimer;
    ArrayAdapter<String> adapter;
    ViewPager pagerSignUp;
    private Button mBtnCreateAc,mBtnSignIn;
    private EditText mEditFirstName, mEditLastName, mEditMobileNo;
    private SessionManager sessionManager;
    private ConnectionDetector cd;
    private ProgressBar registrationProgressbar;
    private Spinner eCategorySpinner;
    /**
     * The list the spinner adapter wraps; getCategory appends to it and never clears it, so a
     * second call would add the names again.
     */
    ArrayList<String> categoryList;
    TextView mEditDob;
    String strFirstName, strLastName, strMobileNo;
    Typeface typeFaceBold;
    Typeface typeFace;
    Toolbar toolbar;
    /**
     * The mobile number passed in under the "NUMBER" extra, used to prefill the mobile field.
     */
    String NUMBER;
    /**
     * Drawable resource ids for the banner pager, filled by init.
     */
    private ArrayList<Integer> ImagesArray = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        categoryList = new ArrayList<>();

        // Must run before initView, because getCategory, called from there, reads the base URL
        // from sessionManager.
        initUtilities();
        // Starts MyFirebaseInstanceIDService before any request is made, so the registration token
        // read in createAccount can be available.
        Intent intent = new Intent(getApplicationContext(), MyFirebaseInstanceIDService.class);
        getApplicationContext().startService(intent);

        initView();

        // Read after initView, since mEditMobileNo is only looked up there.
        NUMBER= getIntent().getStringExtra("NUMBER");
        mEditMobileNo.setText(NUMBER);

    }


    /**
     * Binds the views, wires the back arrow and buttons to onClick, loads the category list,
     * applies the fonts and starts the banner.
     */
    public void initView() {

        toolbar = findViewById(R.id.toolbarRegisteration);
        // Both the toolbar back arrow and the back key lead to LoginActivity instead of just
        // closing this screen.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SignUpActivity.this, LoginActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
            }
        });
        registrationProgressbar = findViewById(R.id.registrationProgressbar);
        mEditFirstName = findViewById(R.id.eFirstName);
        mEditLastName = findViewById(R.id.eLastName);
        mEditMobileNo = findViewById(R.id.eMobileNo);
        eCategorySpinner = findViewById(R.id.eCategorySpinner);
        mBtnCreateAc = findViewById(R.id.btn_createAc);
        mBtnSignIn = findViewById(R.id.btn_createAc1);

        // The adapter holds categoryList itself, so names added later by getCategory appear once
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<>(SignUpActivity.this,android.R.layout.simple_spinner_item, categoryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eCategorySpinner.setAdapter(adapter);
        // The request runs asynchronously, so the spinner stays empty until the category reply
        // arrives.
        getCategory();

        mBtnCreateAc.setOnClickListener(this);
        mBtnSignIn.setOnClickListener(this);

        typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/montserrat_regular.otf");
        typeFaceBold = Typeface.createFromAsset(this.getAssets(), "fonts/montserrat_bold.otf");

        setTypeFace();

        // The pager must be assigned before init, which sets its adapter and starts the timer that
        // turns it.
        pagerSignUp = findViewById(R.id.pagerSignUp);
        init();
    }
    public void setTypeFace(){
        mEditFirstName.setTypeface(typeFace);
        mEditLastName.setTypeface(typeFace);
        mEditMobileNo.setTypeface(typeFace);
        mBtnCreateAc.setTypeface(typeFaceBold);
    }
    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id picks the action: create the account,
        // or go to the sign-in screen.
        switch (view.getId()) {
            case R.id.btn_createAc:
                hideKeyboard();
                createAccount();
                break;

            case R.id.btn_createAc1:
                Intent i2 = new Intent(SignUpActivity.this, LoginActivity.class);
                startActivity(i2);
                finish();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Opens LoginActivity and finishes before handing the back key to the default handler.
        Intent i2 = new Intent(SignUpActivity.this, LoginActivity.class);
        startActivity(i2);
        finish();

        super.onBackPressed();
    }
    public void hideKeyboard() {

        // With no focused view there is no window token to close the keyboard for, so nothing
        // happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private void clearErrors() {
        mEditFirstName.setError(null);
        mEditLastName.setError(null);
        mEditMobileNo.setError(null);
    }
    public void clearData() {
        mEditFirstName.setText("");
        mEditLastName.setText("");
        mEditMobileNo.setText("");
    }

    public void initUtilities() {
        cd = new ConnectionDetector(this);
        sessionManager = new SessionManager(this);
    }
    /**
     * Checks the fields, stops at the first problem, and otherwise sends the sign-up request if
     * the device is online.
     */
    private void createAccount() {
        // Reset errors.
        clearErrors();

        hideKeyboard();
        boolean cancel = false;
        View focusView = null;

        strFirstName = mEditFirstName.getText().toString();
        strLastName = mEditLastName.getText().toString();
        strMobileNo = mEditMobileNo.getText().toString();

        // The else-if chain reports only one problem at a time, in form order; for example, empty
        // first and last names mark only the first name.
        if (TextUtils.isEmpty(strFirstName)) {
            mEditFirstName.setError(getString(R.string.error_field_required));
            focusView = mEditFirstName;
            cancel = true;
        } else if (TextUtils.isEmpty(strLastName)) {
            mEditLastName.setError(getString(R.string.error_field_required));
            focusView = mEditLastName;
            cancel = true;
        } else if (TextUtils.isEmpty(strMobileNo)) {
            mEditMobileNo.setError(getString(R.string.error_field_required));
            focusView = mEditMobileNo;
            cancel = true;
        } else if (!(mEditMobileNo.getText().length() >= 10)) {
            mEditMobileNo.setError(getString(R.string.error_invalid_mobile));
            focusView = mEditMobileNo;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt registeration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else if (cd.isConnectingToInternet()) {
            try {
                if (registrationProgressbar != null)
                    registrationProgressbar.setVisibility(View.VISIBLE);
                // If the token is null, org.json's put removes the "regId" key, so the request is
                // sent without it.
                String deviceToken = FirebaseInstanceId.getInstance().getToken();
                JSONObject js = new JSONObject();
                js.put("firstname", "" + strFirstName);
                js.put("lastname", "" + strLastName);
                js.put("mobile", "" + strMobileNo);
                // Before the categories load, getSelectedItem returns null and toString throws;
                // the outer catch then hides the progress bar and shows the generic exception
                // message.
                js.put("category", eCategorySpinner.getSelectedItem().toString());
                js.put("regId", deviceToken);

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "User/signup", js, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (registrationProgressbar != null)
                                registrationProgressbar.setVisibility(View.GONE);
                            // Only a non-null "success" object holding a non-null "user" leads on;
                            // any other reply just hides the progress bar and shows nothing.
                            if (response.has("success") && !response.isNull("success")) {
                                Log.d("success", "response" + response.toString());
                                JSONObject jsonObject = response.getJSONObject("success");
                                if (jsonObject.has("user") && !jsonObject.isNull("user")) {
                                    Intent in = new Intent(SignUpActivity.this, LoginActivity.class);
                                    // The entered number goes to LoginActivity under the same
                                    // "NUMBER" key this screen reads.
                                    in.putExtra("NUMBER", mEditMobileNo.getText().toString());
                                    startActivity(in);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (registrationProgressbar != null)
                                registrationProgressbar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (registrationProgressbar != null)
                            registrationProgressbar.setVisibility(View.GONE);
                        if (error != null && error.networkResponse != null &&
                                error.networkResponse.data != null) {
                            try {
                                // The error body is read as JSON with an "error.message" field; a
                                // body that is not JSON or lacks that field throws JSONException,
                                // which is only logged.
                                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                                if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                                    Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));
                                    Intent i = new Intent(SignUpActivity.this, LoginActivity.class);
                                    // The flags clear the whole task, so the login screen starts
                                    // with no screens behind it.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                } else {
                                    String message = jsonObject.getJSONObject("error").getString("message");
                                    Log.e("Volley", "Error" + message);
                                    Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A timeout or a lost connection brings no reply to show.
                            Toast.makeText(SignUpActivity.this, "Network error,Try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Each try waits 7500 ms, with Volley's default retry count and backoff
                // multiplier.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                        7500,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // A new request queue is built for each sign-up attempt.
                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                requestQueue.add(jsObjRequest);
            } catch (Exception e) {
                e.printStackTrace();
                if (registrationProgressbar != null)
                    registrationProgressbar.setVisibility(View.GONE);
                Toast.makeText(SignUpActivity.this, getResources().getString(R.string.msg_exception), Toast.LENGTH_LONG).show();
            }
        } else {
            // The progress bar is not yet visible on this path; hiding it keeps it in a known
            // state before the no-internet message.
            if (registrationProgressbar != null)
                registrationProgressbar.setVisibility(View.GONE);
            Toast.makeText(SignUpActivity.this, getResources().getString(R.string.msg_no_internet), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Asks the server for the category names, posting an empty JSON object, and appends them to
     * categoryList for the spinner.
     */
    public void getCategory() {
        JSONObject js = new JSONObject();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/getCategories", js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.has("success") && !response.isNull("success")) {
                        Log.d("OOOOOOOOOOO", "" + response.get("success").toString());

                        if (!response.isNull("success")) {
                            // Expects the names under "success.categories" as an array of strings;
                            // for example ["A","B"] appends "A" then "B" in that order.
                            JSONArray jarray = response.getJSONObject("success").getJSONArray("categories");
                            for (int j = 0; j < jarray.length(); j++) {
                                categoryList.add(jarray.getString(j));
                            }

                            // Tells the spinner to redraw from the list that was just extended.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A reply without "success" is read as "error.message" and shown; if that
                        // field is missing, the JSONException is only logged.
                        String message = response.getJSONObject("error").getString("message");
                        Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure with no response body, such as a timeout, shows nothing, and the
                // spinner stays empty.
                if (error != null && error.networkResponse != null &&
                        error.networkResponse.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        // A "logout" message is only logged here; any other server message is
                        // logged and shown as a generic network error.
                        if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));
                        } else {
                            Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));
                            Toast.makeText(SignUpActivity.this, "Network error,Try again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Unlike createAccount, this queue is built from the activity context.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsObjRequest);

    }



    /**
     * Fills the banner with three images and starts a timer that moves the pager forward every
     * four seconds.
     */
    private void init() {
        // Cleared first, so calling init again does not add the images a second time.
        ImagesArray.clear();
        ImagesArray.add(R.drawable.banner_hg_a);
        ImagesArray.add(R.drawable.banner_bottom_b);
        ImagesArray.add(R.drawable.image_banner_cc);
        pagerSignUp.setAdapter(new SlidingImage_Adapter(SignUpActivity.this, ImagesArray));
        NUM_PAGES = ImagesArray.size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With three pages the items shown are 0, 1, 2; once currentPage reaches 3 it is
                // reset, and the cycle starts again at 0.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Passes the current value, then increments it, and animates the move.
                pagerSignUp.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // The first run comes after four seconds, then one every four seconds until the timer is
        // cancelled.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 4000, 4000);
    }

    @Override
    protected void onDestroy() {
        // swipeTimer is set by init, which runs during onCreate, so it is in place once the screen
        // has been created.
        super.onDestroy();
        // The banner's timer thread would otherwise outlive this screen.
        swipeTimer.cancel();
    }
}
