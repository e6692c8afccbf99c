/*
 * Runs a single multiple-choice quiz question screen whose current question number is kept in
 * SessionManager rather than in the activity. The four answer buttons behave as a single-choice
 * group: the selected one shows the check-mark string and the rest show their letters. Submit
 * finds the marked button, builds a JSON body with user id, answer letter and question id, and
 * posts it with Volley. Only a successful reply advances the stored counter. A "logout" error
 * instead disables Bluetooth, stops the beacon service, clears session data and opens the login
 * screen.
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
import android.widget.Button;
import android.widget.ProgressBar;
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
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizQuestionActivity extends AppCompatActivity {

    TextView questionQuizTextview;
    /**
     * The chosen answer is not stored in a field; it lives in the button text itself, and submit
     * reads it back by comparing each button's text with the check-mark string.
     */
    Button answerAQuizButton, answerBQuizButton, answerCQuizButton, answerDQuizButton, submitQuizButton;
    SessionManager sessionManager;
    ConnectionDetector connectionDetector;
    ProgressBar progressbarQuiz;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_question);
        // initutilities must run before listener() and before the label code below, since both
        // read sessionManager; initView must follow setContentView so findViewById finds the
        // inflated views.
        initutilities();
        initView();
        toolbar = (Toolbar) findViewById(R.id.toolbarQuizQuestionISA);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide animation is applied to the closing of this activity, so it must come
                // right after finish().
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        listener();
        // A stored 0 means no answer has been accepted yet and is shown as question 1. Any other
        // value already names the next question, because a successful reply stores questionId + 1.
        // Example: stored 4 gives "Question No 4".
        if (sessionManager.getQuizQuestionNO() == 0) {
            questionQuizTextview.setText("Question No " + (sessionManager.getQuizQuestionNO() + 1));
        } else {
            questionQuizTextview.setText("Question No " + sessionManager.getQuizQuestionNO());
        }
    }

    public void initView() {
        questionQuizTextview = (TextView) findViewById(R.id.questionQuizTextview);
        answerAQuizButton = (Button) findViewById(R.id.answerAQuizButton);
        answerBQuizButton = (Button) findViewById(R.id.answerBQuizButton);
        answerCQuizButton = (Button) findViewById(R.id.answerCQuizButton);
        answerDQuizButton = (Button) findViewById(R.id.answerDQuizButton);
        submitQuizButton = (Button) findViewById(R.id.submitQuizButton);
        progressbarQuiz = (ProgressBar) findViewById(R.id.progressbarQuiz);
    }

    public void initutilities() {
        sessionManager = new SessionManager(QuizQuestionActivity.this);
        connectionDetector = new ConnectionDetector(QuizQuestionActivity.this);

    }

    /**
     * Sets up the four answer handlers and the submit handler; needs initView and initutilities to
     * have run first, or the button and session references are null.
     */
    public void listener() {

        answerAQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored number equals 11 after the reply to questionId 10 stores 10 + 1. From
                // then on each answer button only shows the completion toast.
                if (sessionManager.getQuizQuestionNO() != 11) {
                    // Marking A and resetting B, C and D keeps at most one button carrying the
                    // mark, which the submit chain relies on.
                    answerAQuizButton.setText(R.string.checkedMark);
                    answerBQuizButton.setText("B");
                    answerCQuizButton.setText("C");
                    answerDQuizButton.setText("D");
                } else {
                    Toast.makeText(QuizQuestionActivity.this, "You have completed The Retail Quiz successfully.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        answerBQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same selection rule as the A handler, with B marked.
                if (sessionManager.getQuizQuestionNO() != 11) {
                    answerBQuizButton.setText(R.string.checkedMark);
                    answerAQuizButton.setText("A");
                    answerCQuizButton.setText("C");
                    answerDQuizButton.setText("D");
                } else {
                    Toast.makeText(QuizQuestionActivity.this, "You have completed The Retail Quiz successfully.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        answerCQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same selection rule as the A handler, with C marked.
                if (sessionManager.getQuizQuestionNO() != 11) {
                    answerCQuizButton.setText(R.string.checkedMark);
                    answerBQuizButton.setText("B");
                    answerAQuizButton.setText("A");
                    answerDQuizButton.setText("D");
                } else {
                    Toast.makeText(QuizQuestionActivity.this, "You have completed The Retail Quiz successfully.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        answerDQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same selection rule as the A handler, with D marked.
                if (sessionManager.getQuizQuestionNO() != 11) {
                    answerDQuizButton.setText(R.string.checkedMark);
                    answerBQuizButton.setText("B");
                    answerCQuizButton.setText("C");
                    answerAQuizButton.setText("A");
                } else {
                    Toast.makeText(QuizQuestionActivity.this, "You have completed The Retail Quiz successfully.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        submitQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check-mark resource is the value each answer button's text is tested
                // against.
                String match = getResources().getString(R.string.checkedMark);
                // Connectivity is checked first. When offline, only a toast appears and the
                // current selection is kept for another try.
                if (connectionDetector.isConnectingToInternet()) {
                    if (sessionManager.getQuizQuestionNO() != 11) {
                        // Debug output: for each button, its text, the mark, and whether the two
                        // match.
                        Log.d("Quiz Answer", answerAQuizButton.getText().toString() + "  " + getResources().getString(R.string.checkedMark) + "Quiz Answer " + answerAQuizButton.getText().toString().equals(getResources().getString(R.string.checkedMark)));
                        Log.d("Quiz Answer", answerBQuizButton.getText().toString() + "  " + getResources().getString(R.string.checkedMark) + "Quiz Answer " + answerBQuizButton.getText().toString().equals(getResources().getString(R.string.checkedMark)));
                        Log.d("Quiz Answer", answerCQuizButton.getText().toString() + "  " + getResources().getString(R.string.checkedMark) + "Quiz Answer " + answerCQuizButton.getText().toString().equals(getResources().getString(R.string.checkedMark)));
                        Log.d("Quiz Answer", answerDQuizButton.getText().toString() + "  " + getResources().getString(R.string.checkedMark) + "Quiz Answer " + answerDQuizButton.getText().toString().equals(getResources().getString(R.string.checkedMark)));
                        // Buttons are tested in order A, B, C, D and the first match wins. With no
                        // mark on any button the chain ends in the "Please select answer" toast.
                        if (answerAQuizButton.getText().toString().equals(match)) {
                            int questionNo = sessionManager.getQuizQuestionNO();
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject();
                                // The body carries "currentuser" from the stored user info, the
                                // answer letter, and "questionId".
                                jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                                jsonObject.put("answer", "A");
                                // The question id sent follows the same rule as the label: stored
                                // 0 is sent as 1, so its reply stores 2; stored 2 is sent as 2 and
                                // its reply stores 3.
                                if (questionNo == 0) {
                                    questionNo = questionNo + 1;
                                    jsonObject.put("questionId", questionNo);
                                } else {
                                    jsonObject.put("questionId", questionNo);
                                }
                                Log.d("hello", "hello A " + jsonObject.toString());
                                sendQuizAnswer(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (answerBQuizButton.getText().toString().equals(match)) {
                            // Same body building as the A branch, with answer "B".
                            int questionNo = sessionManager.getQuizQuestionNO();
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                                jsonObject.put("answer", "B");
                                if (questionNo == 0) {
                                    questionNo = questionNo + 1;
                                    jsonObject.put("questionId", questionNo);
                                } else {
                                    jsonObject.put("questionId", questionNo);
                                }
                                Log.d("hello", "hello B" + jsonObject.toString());
                                sendQuizAnswer(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (answerCQuizButton.getText().toString().equals(match)) {
                            // Same body building as the A branch, with answer "C".
                            int questionNo = sessionManager.getQuizQuestionNO();
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                                jsonObject.put("answer", "C");
                                if (questionNo == 0) {
                                    questionNo = questionNo + 1;
                                    jsonObject.put("questionId", questionNo);
                                } else {
                                    jsonObject.put("questionId", questionNo);
                                }
                                Log.d("hello", "hello C" + jsonObject.toString());
                                sendQuizAnswer(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (answerDQuizButton.getText().toString().equals(match)) {
                            // Same body building as the A branch, with answer "D".
                            int questionNo = sessionManager.getQuizQuestionNO();
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                                jsonObject.put("answer", "D");
                                if (questionNo == 0) {
                                    questionNo = questionNo + 1;
                                    jsonObject.put("questionId", questionNo);
                                } else {
                                    jsonObject.put("questionId", questionNo);
                                }
                                Log.d("hello", "hello D" + jsonObject.toString());
                                sendQuizAnswer(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(QuizQuestionActivity.this, "Please select answer", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(QuizQuestionActivity.this, "You have completed The Retail Quiz successfully.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(QuizQuestionActivity.this, "No Internet,Try Again", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * Posts one answer and drives the screen from the reply. The progress bar is shown here and
     * hidden on the success path or the error path. The counter is advanced from the sent
     * questionId rather than re-read from the session, so the value stored depends only on the
     * question that was answered.
     */
    public void sendQuizAnswer(JSONObject jsonObject) {
        progressbarQuiz.setVisibility(View.VISIBLE);
        // The endpoint is the session's base URL with "user/quizAnswer" appended.
        String url = sessionManager.getNewBaseURL() + "user/quizAnswer";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // In org.json, JSONObject.NULL.equals(null) is true, so this rejects a reply
                    // whose "success" is JSON null as well as one lacking the key.
                    if (response.has("success") && !response.get("success").equals(null)) {
                        Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                        if (!response.get("success").equals(null)) {
                            // The question after the one answered: questionId 3 gives 4. A second
                            // reply for the same question gives the same number.
                            int questionNo = jsonObject.optInt("questionId");
                            sessionManager.putQuizQuestionNO(questionNo + 1);
                            // The letters are restored so the next question starts with no
                            // selection; submitting again without choosing then gives "Please
                            // select answer".
                            answerAQuizButton.setText("A");
                            answerBQuizButton.setText("B");
                            answerCQuizButton.setText("C");
                            answerDQuizButton.setText("D");
                            Log.d("Answer", "Answer " + sessionManager.getQuizQuestionNO());
                            // At 11 the label keeps the last question's number, and the completion
                            // toasts in the handlers take over.
                            if (sessionManager.getQuizQuestionNO() != 11) {
                                questionQuizTextview.setText("Question No " + sessionManager.getQuizQuestionNO());
                            }
                            progressbarQuiz.setVisibility(View.GONE);
                            // The message is read from "success"."message". If "success" is not an
                            // object, the resulting exception skips only this toast, because the
                            // counter was already stored and the progress bar already hidden.
                            Toast.makeText(QuizQuestionActivity.this, response.getJSONObject("success").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden first so that every failure, including timeouts without a server reply,
                // removes the progress bar.
                progressbarQuiz.setVisibility(View.GONE);
                // Only failures that carry a response body are parsed; others end silently once
                // the progress bar is hidden.
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            JSONObject object;
                            try {
                                // The body is decoded with the platform default charset and
                                // expected to look like {"error":{"message":...}}. Any other shape
                                // throws, and the exception is only printed.
                                object = new JSONObject(new String(error.networkResponse.data));
                                // The message "logout" starts a full sign-out instead of a toast.
                                if (object.getJSONObject("error").getString("message").equals("logout")) {
                                    Log.e("Volley", "Error" + object.getJSONObject("error").getString("message"));
                                    // The manager may be null, so the adapter is disabled only
                                    // when one is obtained and currently enabled.
                                    BluetoothManager bleManager = BleUtil.getManager(QuizQuestionActivity.this);
                                    BluetoothAdapter bleAdapter = null;
                                    if (bleManager != null) {
                                        bleAdapter = bleManager.getAdapter();
                                    }
                                    if (bleAdapter != null && bleAdapter.isEnabled()) {
                                        bleAdapter.disable();
                                    }
                                    // The instance is created only to supply its class for the
                                    // running-service check and for the stop intent.
                                    SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(QuizQuestionActivity.this);
                                    if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), QuizQuestionActivity.this)) {
                                        QuizQuestionActivity.this.stopService(new Intent(QuizQuestionActivity.this, sensorServiceBeacon.getClass()));
                                    }
                                    // Stored session values are cleared before the login screen
                                    // starts.
                                    sessionManager.deleteAllSharePrefs();
                                    Intent intent = new Intent(QuizQuestionActivity.this, LoginActivity.class);
                                    // These flags clear the existing task, so Back from login
                                    // cannot return to the quiz.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Any other server message is shown to the user as is.
                                    String message = object.getJSONObject("error").getString("message");
                                    Log.e("Volley", "Error" + message);
                                    Toast.makeText(QuizQuestionActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        });
        // 7500 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        7500,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on every submit rather than shared across calls.
        RequestQueue requestQueue = Volley.newRequestQueue(QuizQuestionActivity.this);
        requestQueue.add(request);
    }
}
