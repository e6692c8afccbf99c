/*
 * Binds a list of NotificationModel rows to a row layout and turns a tap on a row into the
 * matching follow-up. A tap can open PeopleToMeet, one of three feedback questionnaires shown in
 * reusable full-screen dialogs, or a free-text quiz prompt. Each questionnaire reads the chosen
 * radio-button texts, builds a JSON body with fixed question ids plus the user id and type from
 * SessionManager, and posts it through sendFeedback; quiz answers go through sendQuiz. A
 * successful feedback post sets the row's flag to "true" and redraws the list. Both senders react
 * to a "logout" error by disabling Bluetooth, stopping the beacon service, clearing preferences
 * and returning to LoginActivity.
 */
package com.jalravik.isa.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Activities.PeopleToMeet;
import com.jalravik.isa.Models.NotificationModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListAdapter extends ArrayAdapter<NotificationModel> {
    /**
     * Host activity, used for inflating layouts, building dialogs and toasts, starting activities,
     * and finishing itself on logout.
     */
    private final Activity context;
    /**
     * Same list handed to the ArrayAdapter superclass, so getItem and direct index reads see the
     * same entries.
     */
    private final ArrayList<NotificationModel> notificationLists;
    /**
     * One Dialog per questionnaire kind, created once in the constructor and reused on every tap;
     * each popUp call replaces its content view and re-binds its buttons.
     */
    private final Dialog dialogVisitor;
    private final Dialog dialogDelegate;
    private final Dialog dialogPresentation;
    /**
     * Overwritten with the index of the most recently built row on each getView call. The click
     * handlers use their own captured position parameter instead.
     */
    int position;
    /**
     * Assigned anew in every getView call. popUp, popUpDelegate, popUpSpeakerPresentation,
     * sendFeedback, showQuizDialog and sendQuiz all read it, so they depend on getView having run
     * at least once.
     */
    SessionManager sessionManager;
    /**
     * Number of leading rows that get the blue indicator dot. For example, 3 marks positions 0, 1
     * and 2, while 0 or a negative value marks none.
     */
    private int countDiff;

    public NotificationListAdapter(Activity context, ArrayList<NotificationModel> notificationLists, int countDiff) {
        super(context, R.layout.notificationlayout, notificationLists);
        this.context = context;
        this.notificationLists = notificationLists;
        // The three dialogs share the DialogAnimation style for their enter and exit animation.
        dialogVisitor = new Dialog(context, R.style.DialogAnimation);
        dialogDelegate = new Dialog(context, R.style.DialogAnimation);
        dialogPresentation = new Dialog(context, R.style.DialogAnimation);
        this.countDiff = countDiff;
    }

    /**
     * A null list reports zero rows instead of throwing.
     */
    @Override
    public int getCount() {
        if (notificationLists != null)
            return notificationLists.size();
        else
            return 0;
    }

    /**
     * Inflates a new row for every call. It fills the title, message and raw created-on text, sets
     * the indicator dot, and attaches a click listener that dispatches on the row's type string.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        this.position = position;
        LayoutInflater inflater = context.getLayoutInflater();
        // The layout is inflated without a parent, so parent layout params in the XML are not
        // applied to the root.
        View rowView = inflater.inflate(R.layout.notificationlayout, null, true);
        TextView txtTitle = rowView.findViewById(R.id.title1);
        LinearLayout linearLayout = rowView.findViewById(R.id.LL1);
        TextView message = rowView.findViewById(R.id.message1);
        TextView txtDate = rowView.findViewById(R.id.date1);
        TextView txtTime = rowView.findViewById(R.id.time1);

        // Refreshes the shared sessionManager field that the dialogs and network calls read later.
        sessionManager = new SessionManager(context);
        ConnectionDetector connectionDetector = new ConnectionDetector(context);

        message.setText(notificationLists.get(position).getMessage());
        Log.d("title", "title" + notificationLists.get(position).getMessage());
        txtTitle.setText(notificationLists.get(position).getTitle());

        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        // The created-on string is shown exactly as the model holds it, with no parsing or
        // reformatting.
        txtDate.setText(notificationLists.get(position).getCreatedOn());
        ImageView imageView = rowView.findViewById(R.id.indicationImageView);

        // The first countDiff entries are marked with a dot
        if (position < countDiff) {
            // Blue dot for rows within the first countDiff positions.
            imageView.setImageResource(R.drawable.ic_ic_blue_dot);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so message text lines up the
            // same on marked and unmarked rows.
            imageView.setVisibility(View.INVISIBLE);
        }

        // The listener sits on the LL1 container, so only taps inside that layout trigger the
        // dispatch.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("NNNNNNNN", "OUT" + notificationLists.get(position).getType());

                // Type strings are compared exactly and case-sensitively; a type matching none of
                // the five branches makes the tap do nothing.
                if (notificationLists.get(position).getType().equals("people-to-meet")) {
                    Log.d("NNNNNNNN", "Sam=== " + notificationLists.get(position).getType());
                    Intent intent = new Intent(context, PeopleToMeet.class);
                    context.startActivity(intent);
                } else if (notificationLists.get(position).getType().equals("feedbackVisitor")) {
                    Log.d("NNNNNNNN", "Sam=== " + notificationLists.get(position).getType());
                    // The flag is a string: only "false" opens the questionnaire, and any other
                    // value, such as the "true" set by sendFeedback, shows the already-submitted
                    // toast.
                    if (notificationLists.get(position).getFlag().equals("false")) {
                        popUp(position);
                    } else {
                        Toast.makeText(context, "You have already submitted this feedback.", Toast.LENGTH_LONG).show();
                    }
                } else if (notificationLists.get(position).getType().equals("feedbackDelegate")) {
                    Log.d("NNNNNNNN", "Sam== " + notificationLists.get(position).getType());
                    if (notificationLists.get(position).getFlag().equals("false")) {
                        popUpDelegate(position);
                    } else {
                        Toast.makeText(context, "You have already submitted this feedback.", Toast.LENGTH_LONG).show();
                    }
                } else if (notificationLists.get(position).getType().equals("feedbackPresentation")) {
                    Log.d("inside did", "inside did3");
                    if (notificationLists.get(position).getFlag().equals("false")) {
                        // The presentation dialog gets the model itself because it needs the
                        // message for the topic and the type id for the request body.
                        popUpSpeakerPresentation(notificationLists.get(position), position);
                    } else {
                        Toast.makeText(context, "You have already submitted this feedback.", Toast.LENGTH_LONG).show();
                    }
                } else if (notificationLists.get(position).getType().equals("quiz")) {
                    if (notificationLists.get(position).getFlag().equals("false")) {
                        // A quiz prompt opens only while its flag is "false".
                        showQuizDialog(notificationLists.get(position));
                    } else {
                        Toast.makeText(context, "You have already submitted this Answer.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return rowView;
    }

    /**
     * Shows the eight-question visitor questionnaire in a full-screen, non-cancelable dialog. On
     * OK with every group answered, it posts the answers via sendFeedback for this row's position.
     */
    private void popUp(int position) {

        Log.d("POP", "PPP" + notificationLists.get(position).getType());
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int width;
        final int height1;
        // Width and height come from the default display, taken either from the display getters or
        // from getSize into a Point, depending on the SDK level check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            width = manager.getDefaultDisplay().getWidth();
            height1 = manager.getDefaultDisplay().getHeight();
        } else {
            Point point = new Point();
            manager.getDefaultDisplay().getSize(point);
            width = point.x;
            height1 = point.y;
        }
        // Starts from the dialog's current window attributes and overrides only width and height,
        // so other attributes already set on the window are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogVisitor.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height1;
        dialogVisitor.getWindow().setAttributes(layoutParams);
        // The window animation is set on the live attributes object after setAttributes, as a
        // direct field assignment.
        Objects.requireNonNull(dialogVisitor.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogVisitor.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        // Clearing FLAG_DIM_BEHIND leaves the activity behind undimmed; the white background
        // covers the dialog area.
        dialogVisitor.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        @SuppressLint("InflateParams") View view = context.getLayoutInflater().inflate(R.layout.visitor_exprience_feedback_layout, null);

        // Replacing the content view on the reused Dialog discards the previous visit's answers
        // and listeners, so each opening starts with empty radio groups.
        dialogVisitor.setContentView(view);
        Button btnOK = view.findViewById(R.id.btnOkFeedbackVisitor);
        Button btnBack = view.findViewById(R.id.btnBackVisitorFeedback);
        final RadioGroup rgQuestion1 = view.findViewById(R.id.visitorQuestion1RG);
        final RadioGroup rgQuestion2 = view.findViewById(R.id.visitorQuestion2RG);
        final RadioGroup rgQuestion3 = view.findViewById(R.id.visitorQuestion3RG);
        final RadioGroup rgQuestion4 = view.findViewById(R.id.visitorQuestion4RG);
        final RadioGroup rgQuestion5 = view.findViewById(R.id.visitorQuestion5RG);
        final RadioGroup rgQuestion6 = view.findViewById(R.id.visitorQuestion6RG);
        final RadioGroup rgQuestion7 = view.findViewById(R.id.visitorQuestion7RG);
        final RadioGroup rgQuestion8 = view.findViewById(R.id.visitorQuestion8RG);
        final EditText editText = view.findViewById(R.id.editOtherCommentVisitor);
        Log.d("DDDDDDDDDDD", "" + notificationLists.get(position).getType());
        // Not cancelable, so Back or OK are the only ways to close it; the back key and outside
        // taps are ignored.
        dialogVisitor.setCancelable(false);
        dialogVisitor.show();
        // Keeps the soft keyboard hidden when the dialog appears, even though the form has a text
        // field.
        dialogVisitor.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogVisitor.dismiss();
            }
        });


        // Validates that all eight groups have a selection before building the request. If any
        // group is unchecked, the dialog stays open and a toast reports the missing fields.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean have1 = false, have2 = false, have3 = false, have4 = false, have5 = false, have6 = false, have7 = false, have8 = false;
                String choiceQuestion1 = null, choiceQuestion2 = null, choiceQuestion3 = null, choiceQuestion4 = null, choiceQuestion5 = null, choiceQuestion6 = null, choiceQuestion7 = null, choiceQuestion8 = null;

                // getCheckedRadioButtonId returns -1 when nothing in the group is checked; any
                // other value is the id of the chosen button.
                int selectedID1 = rgQuestion1.getCheckedRadioButtonId();
                if (rgQuestion1.getCheckedRadioButtonId() == -1) {
                } else {
                    have1 = true;
                    // The chosen button is looked up in the inflated dialog view by the checked
                    // id, and its visible label becomes the answer text sent to the server.
                    RadioButton selectQue1 = view.findViewById(selectedID1);
                    Log.d("Selected Id", "selectedID" + selectedID1);
                    choiceQuestion1 = selectQue1.getText().toString();
                }
                if (rgQuestion2.getCheckedRadioButtonId() == -1) {
                    Log.d("Selected Id", "selectedID2");
                } else {
                    have2 = true;
                    int selectedID2 = rgQuestion2.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID2);
                    RadioButton selectQue2 = view.findViewById(selectedID2);
                    choiceQuestion2 = selectQue2.getText().toString();
                }
                if (rgQuestion3.getCheckedRadioButtonId() == -1) {
                } else {
                    have3 = true;
                    int selectedID3 = rgQuestion3.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID3);
                    RadioButton selectQue3 = view.findViewById(selectedID3);
                    choiceQuestion3 = selectQue3.getText().toString();
                }
                if (rgQuestion4.getCheckedRadioButtonId() == -1) {
                } else {
                    have4 = true;
                    int selectedID4 = rgQuestion4.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID4);
                    RadioButton selectQue4 = view.findViewById(selectedID4);
                    choiceQuestion4 = selectQue4.getText().toString();
                }
                if (rgQuestion5.getCheckedRadioButtonId() == -1) {
                } else {
                    have5 = true;
                    int selectedID5 = rgQuestion5.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID5);
                    RadioButton selectQue5 = view.findViewById(selectedID5);
                    choiceQuestion5 = selectQue5.getText().toString();
                }
                if (rgQuestion6.getCheckedRadioButtonId() == -1) {
                } else {
                    have6 = true;
                    int selectedID6 = rgQuestion6.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID6);
                    RadioButton selectQue6 = view.findViewById(selectedID6);
                    choiceQuestion6 = selectQue6.getText().toString();
                }
                if (rgQuestion7.getCheckedRadioButtonId() == -1) {
                } else {
                    have7 = true;
                    int selectedID7 = rgQuestion7.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID7);
                    RadioButton selectQue7 = view.findViewById(selectedID7);
                    choiceQuestion7 = selectQue7.getText().toString();
                }
                if (rgQuestion8.getCheckedRadioButtonId() == -1) {
                } else {
                    have8 = true;
                    int selectedID8 = rgQuestion8.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID8);
                    RadioButton selectQue8 = view.findViewById(selectedID8);
                    choiceQuestion8 = selectQue8.getText().toString();
                }

                Log.d("editOtherCommentVisitor", "editOtherCommentVisitor  \n " + editText.getText().toString());

                // Requires every group to be answered. The free-text comment is optional and is
                // sent even when empty.
                if (have1 && have2 && have3 && have4 && have5 && have6 && have7 && have8) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The body carries the current user id and user type from the session,
                        // with typeId fixed to "feedbackVisitor".
                        jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                        jsonObject.put("type", sessionManager.getUserInfo().getUserType());
                        jsonObject.put("typeId", "feedbackVisitor");
                        JSONArray jsonArray = new JSONArray();

                        JSONObject jsonObject1 = new JSONObject();
                        // Visitor answers use question ids 1 through 8 in group order, so
                        // reordering groups in the layout without changing these ids would
                        // mismatch answers on the server side.
                        jsonObject1.put("id", 1);
                        jsonObject1.put("answer", choiceQuestion1);
                        jsonArray.put(jsonObject1);

                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("id", 2);
                        jsonObject2.put("answer", choiceQuestion2);
                        jsonArray.put(jsonObject2);

                        JSONObject jsonObject3 = new JSONObject();
                        jsonObject3.put("id", 3);
                        jsonObject3.put("answer", choiceQuestion3);
                        jsonArray.put(jsonObject3);

                        JSONObject jsonObject4 = new JSONObject();
                        jsonObject4.put("id", 4);
                        jsonObject4.put("answer", choiceQuestion4);
                        jsonArray.put(jsonObject4);

                        JSONObject jsonObject5 = new JSONObject();
                        jsonObject5.put("id", 5);
                        jsonObject5.put("answer", choiceQuestion5);
                        jsonArray.put(jsonObject5);

                        JSONObject jsonObject9 = new JSONObject();
                        jsonObject9.put("id", 6);
                        jsonObject9.put("answer", choiceQuestion6);
                        jsonArray.put(jsonObject9);

                        JSONObject jsonObject10 = new JSONObject();
                        jsonObject10.put("id", 7);
                        jsonObject10.put("answer", choiceQuestion7);
                        jsonArray.put(jsonObject10);

                        JSONObject jsonObject11 = new JSONObject();
                        jsonObject11.put("id", 8);
                        jsonObject11.put("answer", choiceQuestion8);
                        jsonArray.put(jsonObject11);

                        // The free-text comment goes under id 15, separate from the 1 to 8 range
                        // of the radio answers.
                        JSONObject jsonObject6 = new JSONObject();
                        jsonObject6.put("id", 15);
                        jsonObject6.put("answer", editText.getText().toString());
                        jsonArray.put(jsonObject6);

                        jsonObject.put("questions", jsonArray);

                        // The dialog closes before the request is sent, so a failed post leaves
                        // the row's flag "false" and the user can tap again.
                        dialogVisitor.dismiss();
                        sendFeedback(jsonObject, position);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "all fields are mandatory", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /*---------------------------------------------popUpDelegate------------------------------------------------*/
    private void popUpDelegate(int position) {

        // Five-question delegate questionnaire with an optional comment. It is laid out and
        // validated like popUp, and posted via sendFeedback for this row's position.
        Log.d("NNNNNNNN", "OUT popUpDelegate====");
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int width;
        final int height1;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            width = manager.getDefaultDisplay().getWidth();
            height1 = manager.getDefaultDisplay().getHeight();
        } else {
            Point point = new Point();
            manager.getDefaultDisplay().getSize(point);
            width = point.x;
            height1 = point.y;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // requireNonNull makes a dialog without a window fail here with a NullPointerException
        // instead of later.
        layoutParams.copyFrom(Objects.requireNonNull(dialogDelegate.getWindow()).getAttributes());
        layoutParams.width = width;
        layoutParams.height = height1;
        dialogDelegate.getWindow().setAttributes(layoutParams);
        Objects.requireNonNull(dialogDelegate.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogDelegate.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        dialogDelegate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        @SuppressLint("InflateParams") View view = context.getLayoutInflater().inflate(R.layout.delegate_experience_feedback_layout, null);
        // Reusing dialogDelegate means each opening replaces the old content and button listeners.
        dialogDelegate.setContentView(view);

        Button btnOk = view.findViewById(R.id.btnOkFeedbackDelegate);
        Button btnBack = view.findViewById(R.id.btnBackDelegateFeedback);
        final RadioGroup rgDelegateQuestion1 = view.findViewById(R.id.delegateQuestion1RG);
        final RadioGroup rgDelegateQuestion2 = view.findViewById(R.id.delegateQuestion2RG);
        final RadioGroup rgDelegateQuestion3 = view.findViewById(R.id.delegateQuestion3RG);
        final RadioGroup rgDelegateQuestion4 = view.findViewById(R.id.delegateQuestion4RG);
        final RadioGroup rgDelegateQuestion5 = view.findViewById(R.id.delegateQuestion5RG);
        final EditText editTextDelegate = view.findViewById(R.id.editOtherCommentDelegate);


        // Not cancelable; only Back or OK close it.
        dialogDelegate.setCancelable(false);
        dialogDelegate.show();
        dialogDelegate.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelegate.dismiss();
            }
        });

        // On OK, each of the five radio groups must have a checked button; otherwise a toast asks
        // for all fields and the dialog stays open.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean have1 = false, have2 = false, have3 = false, have4 = false, have5 = false;
                String choiceQuestion1 = null, choiceQuestion2 = null, choiceQuestion3 = null, choiceQuestion4 = null, choiceQuestion5 = null;

                int selectedID1 = rgDelegateQuestion1.getCheckedRadioButtonId();

                if (rgDelegateQuestion1.getCheckedRadioButtonId() == -1) {
                } else {
                    have1 = true;
                    // Looks up the selected RadioButton within the dialog view and takes its label
                    // as the answer.
                    RadioButton selectQue1 = view.findViewById(selectedID1);
                    Log.d("Selected Id", "selectedID" + selectedID1);
                    choiceQuestion1 = selectQue1.getText().toString();
                }

                if (rgDelegateQuestion2.getCheckedRadioButtonId() == -1) {
                    Log.d("Selected Id", "selectedID2");
                } else {
                    have2 = true;
                    int selectedID2 = rgDelegateQuestion2.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID2);
                    RadioButton selectQue2 = view.findViewById(selectedID2);
                    choiceQuestion2 = selectQue2.getText().toString();
                }

                if (rgDelegateQuestion3.getCheckedRadioButtonId() == -1) {
                } else {
                    have3 = true;
                    int selectedID3 = rgDelegateQuestion3.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID3);
                    RadioButton selectQue3 = view.findViewById(selectedID3);
                    choiceQuestion3 = selectQue3.getText().toString();
                }

                if (rgDelegateQuestion4.getCheckedRadioButtonId() == -1) {
                } else {
                    have4 = true;
                    int selectedID4 = rgDelegateQuestion4.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID4);
                    RadioButton selectQue4 = view.findViewById(selectedID4);
                    choiceQuestion4 = selectQue4.getText().toString();
                }

                if (rgDelegateQuestion5.getCheckedRadioButtonId() == -1) {
                } else {
                    have5 = true;
                    int selectedID5 = rgDelegateQuestion5.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID5);
                    RadioButton selectQue5 = view.findViewById(selectedID5);
                    choiceQuestion5 = selectQue5.getText().toString();
                }

                Log.d("editOtherdelegate", "editOtherCommentdelegate  \n " + editTextDelegate.getText().toString());

                // All five groups must be answered; the comment field may be empty.
                if (have1 && have2 && have3 && have4 && have5) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                        jsonObject.put("type", sessionManager.getUserInfo().getUserType());
                        // typeId is sent as an empty string for delegate feedback, unlike the
                        // visitor form's fixed label and the presentation form's model value.
                        jsonObject.put("typeId", "");
                        JSONArray jsonArray = new JSONArray();

                        JSONObject jsonObject1 = new JSONObject();
                        // Delegate answers use ids 9 to 13 in group order, and the comment uses id
                        // 14.
                        jsonObject1.put("id", 9);
                        jsonObject1.put("answer", choiceQuestion1);
                        jsonArray.put(jsonObject1);

                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("id", 10);
                        jsonObject2.put("answer", choiceQuestion2);
                        jsonArray.put(jsonObject2);

                        JSONObject jsonObject3 = new JSONObject();
                        jsonObject3.put("id", 11);
                        jsonObject3.put("answer", choiceQuestion3);
                        jsonArray.put(jsonObject3);

                        JSONObject jsonObject4 = new JSONObject();
                        jsonObject4.put("id", 12);
                        jsonObject4.put("answer", choiceQuestion4);
                        jsonArray.put(jsonObject4);

                        JSONObject jsonObject5 = new JSONObject();
                        jsonObject5.put("id", 13);
                        jsonObject5.put("answer", choiceQuestion5);
                        jsonArray.put(jsonObject5);

                        JSONObject jsonObject6 = new JSONObject();
                        jsonObject6.put("id", 14);
                        jsonObject6.put("answer", editTextDelegate.getText().toString());
                        jsonArray.put(jsonObject6);

                        jsonObject.put("questions", jsonArray);
                        // Closes the dialog before posting; a failed post leaves the flag
                        // unchanged so the row can be tapped again.
                        dialogDelegate.dismiss();
                        sendFeedback(jsonObject, position);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "all fields are mandatory", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /*---------------------------------------------PopUpSpeakersPresentation------------------------------------------------*/
    @SuppressLint("SetTextI18n")
    private void popUpSpeakerPresentation(NotificationModel notificationModel, int position) {

        // Two-question presentation questionnaire with a remark field. It shows the session topic
        // taken from the notification message and posts the answers with the model's type id.
        Log.d("NotificationID", "notification " + notificationModel.toString());
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int width;
        final int height1;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            width = manager.getDefaultDisplay().getWidth();
            height1 = manager.getDefaultDisplay().getHeight();
        } else {
            Point point = new Point();
            manager.getDefaultDisplay().getSize(point);
            width = point.x;
            height1 = point.y;
        }
        // Sizes the presentation window to the full display width and height, as the other two
        // dialogs do.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogVisitor.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height1;
        dialogPresentation.getWindow().setAttributes(layoutParams);
        // Sets the animation, white background and undimmed backdrop on dialogPresentation's own
        // window.
        Objects.requireNonNull(dialogPresentation.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        dialogPresentation.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        dialogPresentation.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        @SuppressLint("InflateParams") View view = context.getLayoutInflater().inflate(R.layout.activity_feedback, null);
        // Content is replaced on each opening of the shared dialogPresentation.
        dialogPresentation.setContentView(view);

        Button buttonOK = view.findViewById(R.id.btnOkFeedbackPresentation);
        Button buttonBack = view.findViewById(R.id.btnBackPresentationFeedback);
        final RadioGroup rgQuestion1 = view.findViewById(R.id.presentationQuestion1RG);
        final RadioGroup rgQuestion2 = view.findViewById(R.id.presentationQuestion2RG);
        final EditText editText = view.findViewById(R.id.editRemarkPresentation);

        // The session topic is the first quoted part of the message
        String messageData = notificationModel.getMessage();
        String name = "";
        Log.d("Message", "splitvalue" + notificationModel.getMessage());
        // Splitting on double quotes puts the first quoted span at index 1. For example, Rate
        // "Cloud Basics" now splits into ["Rate ", "Cloud Basics", " now"] and gives Cloud Basics.
        String[] str = messageData.split("\"");
        Log.d("Message", "splitvalue" + str.length);
        // With no double quote the split yields a single element, so name stays empty and the
        // label reads "Topic  : ".
        if (str.length >= 2) {
            name = messageData.split("\"")[1];
        }
        TextView textView = view.findViewById(R.id.SessionTopicTextview);
        textView.setText("Topic  : " + name);

        // Not cancelable; the dialog closes only through Back or a complete OK.
        dialogPresentation.setCancelable(false);
        dialogPresentation.show();
        dialogPresentation.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPresentation.dismiss();
            }
        });

        // Both radio groups must have a selection before the request is built; the remark is
        // optional.
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean have1 = false, have2 = false;
                String choiceQuestion1 = null, choiceQuestion2 = null;

                int selectedID1 = rgQuestion1.getCheckedRadioButtonId();

                if (rgQuestion1.getCheckedRadioButtonId() == -1) {
                } else {
                    have1 = true;
                    int selectedID2 = rgQuestion1.getCheckedRadioButtonId();
                    // Resolves the checked button from the dialog view and uses its label as
                    // answer one.
                    RadioButton selectQue1 = view.findViewById(selectedID2);
                    Log.d("Selected Id", "selectedID" + selectedID1);
                    choiceQuestion1 = selectQue1.getText().toString();
                }

                if (rgQuestion2.getCheckedRadioButtonId() == -1) {
                    Log.d("Selected Id", "selectedID2");
                } else {
                    have2 = true;
                    int selectedID2 = rgQuestion2.getCheckedRadioButtonId();
                    Log.d("Selected Id", "selectedID" + selectedID2);
                    RadioButton selectQue2 = view.findViewById(selectedID2);

                    choiceQuestion2 = selectQue2.getText().toString();
                }

                Log.d("editOtherdelegate", "editOtherCommentdelegate  \n " + editText.getText().toString());

                // Sends only when both questions are answered; otherwise the dialog stays open
                // with a toast.
                if (have1 && have2) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                        jsonObject.put("type", sessionManager.getUserInfo().getUserType());
                        // typeId comes from the tapped notification, so the server receives the id
                        // of the presentation being rated.
                        jsonObject.put("typeId", notificationModel.getTypeId());
                        JSONArray jsonArray = new JSONArray();

                        JSONObject jsonObject1 = new JSONObject();
                        // Presentation answers use ids 16 and 17, and the remark uses id 18.
                        jsonObject1.put("id", 16);
                        jsonObject1.put("answer", choiceQuestion1);
                        jsonArray.put(jsonObject1);
                        JSONObject jsonObject3 = new JSONObject();
                        jsonObject3.put("id", 17);
                        jsonObject3.put("answer", choiceQuestion2);
                        jsonArray.put(jsonObject3);

                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("id", 18);
                        jsonObject2.put("answer", editText.getText().toString());
                        jsonArray.put(jsonObject2);

                        jsonObject.put("questions", jsonArray);
                        // Dismisses before posting; the flag changes only if the server later
                        // answers with success.
                        dialogPresentation.dismiss();
                        sendFeedback(jsonObject, position);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "all fields are mandatory", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /*send feedback*/

    private void sendFeedback(JSONObject jsonObject, final int position) {
        // POSTs a feedback body to the session's base URL plus "feedbacks/submit". On success it
        // marks the row at position as submitted; on error it shows the server message or performs
        // the logout sequence.
        Log.d("Feedback", "Feedback===  " + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "feedbacks/submit", jsonObject, new Response.Listener<JSONObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("OOOOOOOOOOO567", "" + response.toString());
                            // A body whose "success" is present and non-null counts as accepted.
                            // Any other 2xx body is read as an error object, and a missing "error"
                            // key throws JSONException, which is only printed.
                            if (response.has("success") && !response.isNull("success")) {
                                Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                                if (!response.isNull("success")) {
                                    Toast.makeText(context, response.getJSONObject("success").getString("message"), Toast.LENGTH_SHORT).show();
                                    // getItem returns the entry from the list given to the
                                    // adapter, so setting its flag to "true" and calling
                                    // notifyDataSetChanged redraws the row. Later taps then show
                                    // the already-submitted toast.
                                    NotificationModel notificationModel = getItem(position);
                                    notificationModel.setFlag("true");
                                    notificationLists.set(position, notificationModel);
                                    notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(context, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only error responses that carry a body are handled; a timeout or no
                        // connection leaves no networkResponse, so nothing is shown.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data);
                                JSONObject jsonObject = new JSONObject(responseBody);

                                // The server's error message "logout" triggers a full local
                                // sign-out instead of a toast.
                                if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                                    Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));

                                    BluetoothManager mBluetoothManager;
                                    BluetoothAdapter mBluetoothAdapter;
                                    // Turns Bluetooth off if an adapter exists and is enabled,
                                    // then stops the beacon sensor service if it is running.
                                    mBluetoothManager = BleUtil.getManager(context);
                                    if (mBluetoothManager != null) {
                                        mBluetoothAdapter = mBluetoothManager.getAdapter();
                                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                            mBluetoothAdapter.disable();
                                        }
                                    }
                                    SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(context);
                                    if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), context)) {
                                        context.stopService(new Intent(context, sensorServiceBeacon.getClass()));
                                    }
                                    // Clears stored preferences before opening LoginActivity, so
                                    // the new screen starts without a session.
                                    sessionManager.deleteAllSharePrefs();
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    // CLEAR_TASK with NEW_TASK drops the existing back stack, and
                                    // finish() ends this activity, so back does not return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    context.finish();

                                } else {
                                    // Any other error message from the server is shown as-is in a
                                    // toast.
                                    String message = jsonObject.getJSONObject("error").getString("message");
                                    Log.e("Volley", "Error" + message);
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // 7500 ms initial timeout, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for each submission.
        Volley.newRequestQueue(context).add(jsonObjectRequest);
    }

    /*Quiz Dialog*/
    public void showQuizDialog(final NotificationModel model) {

        // Builds a non-cancelable AlertDialog from the notification's title and message with a
        // free-text answer field. Ok sends a non-empty answer through sendQuiz; Cancel only
        // closes.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // The quiz layout is inflated without a parent and attached as the dialog's custom view
        // below the message.
        @SuppressLint("InflateParams") View view = context.getLayoutInflater().inflate(R.layout.quiz_feedback_layout, null);
        dialog.setView(view);
        final EditText edt = view.findViewById(R.id.editQuizET);

        dialog.setCancelable(false);
        dialog.setTitle(model.getTitle());
        dialog.setMessage(model.getMessage());
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String answer = edt.getText().toString();
                // Blank input shows a toast instead of sending. The AlertDialog still closes on
                // the button press, so the user must tap the row again to retry.
                if (!(answer.isEmpty()) && !(answer.equals(""))) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                        // The notification's type id is sent as questionId, tying the answer to
                        // the quiz question it came from.
                        jsonObject.put("questionId", model.getTypeId());
                        jsonObject.put("answer", answer);
                        sendQuiz(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Please enter answer", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel has an empty handler; AlertDialog closes the dialog on its own.
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert11 = dialog.create();
        // The background drawable is set on the created dialog's window before show.
        alert11.getWindow().setBackgroundDrawableResource(R.drawable.alert_backgroud);
        alert11.show();
    }

    /**
     * POSTs a quiz answer to the session's base URL plus "user/quizAnswer" and reports the outcome
     * in a toast. Unlike sendFeedback, it does not change any row's flag.
     */
    public void sendQuiz(JSONObject jsonObject) {
        Log.d("Feedback", "Feedback===  " + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                sessionManager.getNewBaseURL() + "user/quizAnswer", jsonObject,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("OOOOOOOOOOO567", "" + response.toString());
                            // A non-null "success" object means the answer was stored; its message
                            // is shown. Otherwise the body's "error" message is shown, and if that
                            // key is missing, JSONException is only printed.
                            if (response.has("success") && !response.isNull("success")) {
                                Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                                if (!response.isNull("success")) {
                                    Toast.makeText(context, response.getJSONObject("success").getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handles only error responses that include a body; failures without one
                        // are silent.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data);
                                JSONObject jsonObject = new JSONObject(responseBody);

                                // A "logout" error message runs the same sign-out sequence as
                                // sendFeedback: Bluetooth off, beacon service stopped, preferences
                                // cleared, login screen on a fresh task.
                                if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                                    Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));

                                    BluetoothManager mBluetoothManager;
                                    BluetoothAdapter mBluetoothAdapter;
                                    mBluetoothManager = BleUtil.getManager(context);
                                    if (mBluetoothManager != null) {
                                        mBluetoothAdapter = mBluetoothManager.getAdapter();
                                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                            mBluetoothAdapter.disable();
                                        }
                                    }
                                    SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(context);
                                    if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), context)) {
                                        context.stopService(new Intent(context, sensorServiceBeacon.getClass()));
                                    }
                                    sessionManager.deleteAllSharePrefs();
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    context.finish();

                                } else if (jsonObject.getJSONObject("error").getString("message").equals("You have already answered the question.")) {
                                    String message = jsonObject.getJSONObject("error").getString("message");
                                    Log.e("Volley", "Error" + message);
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any other server error message is only logged, and the user
                                    // sees a generic network toast instead.
                                    Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));
                                    Toast.makeText(context, "Network error,Try again", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Same 7500 ms timeout and default retry settings as the feedback request, again on a new
        // queue per call.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(jsonObjectRequest);
    }


}
