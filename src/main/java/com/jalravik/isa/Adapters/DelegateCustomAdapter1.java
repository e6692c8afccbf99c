/*
 * Shows a list of PeopleToMeetModel items as rows, and lets the user confirm a meeting, mark it
 * done or cancel a meeting request by sending JSON POST requests through Volley. getView fills
 * each row from the item's user details and status, and wires the row's confirm and delete views
 * to setConfirmMeeting (directly or through ShowCustomDialogAlert) and to UNSetMeet. A successful
 * response changes userModels and calls notifyDataSetChanged, so the list redraws from the changed
 * data. sessionManager and connectionDetector are only created in getView, so the request methods
 * depend on at least one row having been bound. In both request methods, an error message of
 * "logout" disables Bluetooth, stops the beacon service, clears stored preferences and opens the
 * login screen.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.Models.PeopleToMeetModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter whose rows take one of two forms, chosen by the type string passed to the
 * constructor.
 */
public class DelegateCustomAdapter1 extends BaseAdapter {
    /**
     * Holder of the row bound most recently; setConfirmMeeting and its callbacks toggle focus on
     * this holder's confirm view.
     */
    ViewHolder holder = null;
    /**
     * "requestedmeetings" shows the delete control on every row; any other value shows the confirm
     * control with the meeting status.
     */
    String type;
    Activity context;
    /**
     * Backing list, kept by reference: the response handlers call set and remove on it, so the
     * caller's list changes too.
     */
    List<PeopleToMeetModel> userModels;
    /**
     * Created on every getView call; the request methods read it for the user id and base URL.
     */
    SessionManager sessionManager;
    private ConnectionDetector connectionDetector;

    /**
     * Stores only the references; the session and connection helpers are made later, in getView.
     */
    public DelegateCustomAdapter1(Activity context, List<PeopleToMeetModel> userModels, String type) {
        this.context = context;
        this.userModels = userModels;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view with no rows.
        if (userModels != null) {
            return userModels.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // No range check: position must lie within userModels.
        return userModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when an item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // These are rebuilt on each bind and replace the earlier instances, which is why any
        // request must come after a row has been drawn.
        sessionManager = new SessionManager(context);
        connectionDetector = new ConnectionDetector(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated once and its views are cached in a ViewHolder set as the tag; a
        // recycled row gets its holder back from the tag and skips the findViewById lookups.
        if (convertView == null) {
            // Inflated with a null parent, so the layout parameters on the row's root element are
            // not applied.
            convertView = inflater.inflate(R.layout.activity_delegate_custom_adapter1, null);
            holder = new ViewHolder();


            // The ids do not follow the fields: the company goes into delegateDesignationTv and
            // the designation into delegateMobileTextview.
            holder.txtUserCompany = (TextView) convertView.findViewById(R.id.delegateDesignationTv);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.delegateNameTv);
            holder.txtUserDesignation = (TextView) convertView.findViewById(R.id.delegateMobileTextview);
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.delegateImageView);

            holder.childLinearLayout = (LinearLayout) convertView.findViewById(R.id.childLinearLayoutdelegate);
            holder.confirmTextView = (TextView) convertView.findViewById(R.id.confirmTextView);
            holder.confirmLinearLayout = (LinearLayout) convertView.findViewById(R.id.confirmLinearLayout);
            holder.deleteLinearLayout= (LinearLayout) convertView.findViewById(R.id.deleteLinearLayout);
            holder.deleteTextView= (ImageView) convertView.findViewById(R.id.deleteTextView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PeopleToMeetModel rowItem = (PeopleToMeetModel) getItem(position);

            holder.txtUserCompany.setText(rowItem.getUserModel().getUserCompany());

            // With a last name the title reads first name, a space, then last name; with a null
            // last name only the first name is shown, with no trailing space.
            if (rowItem.getUserModel().getUserlastName() != null) {
                holder.txtTitle.setText(rowItem.getUserModel().getUserfirstname() + " " + rowItem.getUserModel().getUserlastName());
            } else {
                holder.txtTitle.setText(rowItem.getUserModel().getUserfirstname());
            }
            // A null designation is set to empty text, so a recycled row does not keep the
            // previous person's designation.
            if (rowItem.getUserModel().getUserDesignation() != null) {
                holder.txtUserDesignation.setText(rowItem.getUserModel().getUserDesignation());
            } else {
                holder.txtUserDesignation.setText("");
            }


            // The image is loaded only for a non-empty URL. The placeholder is shown until Picasso
            // finishes, and fit() scales the image to the view's measured size. Without one, a
            // recycled row drops the earlier person's photo, and any load still under way for it.
            if (rowItem.getUserModel() != null && rowItem.getUserModel().getUserImage() != null && !rowItem.getUserModel().getUserImage().equals("")) {
                Picasso.with(context).load(rowItem.getUserModel().getUserImage()).placeholder(R.drawable.ic_default_image).fit().into(holder.imageView);
            } else {
                Picasso.with(context).cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.ic_default_image);
            }

            // A row shows exactly one of the two panels, and both visibilities are set on every
            // bind because a recycled view may come from either form.
            if(type.equals("requestedmeetings")){
                holder.confirmLinearLayout.setVisibility(View.GONE);
                holder.deleteLinearLayout.setVisibility(View.VISIBLE);
            }else {
                holder.deleteLinearLayout.setVisibility(View.GONE);
                holder.confirmLinearLayout.setVisibility(View.VISIBLE);

                // The row shows the meeting status. "Confirmed" shows a "Done?" prompt, "Done"
                // shows the green checkmark, and any other status shows the default confirm text,
                // which a recycled row gets back.
                if(rowItem.getStatus().equals("Confirmed")){
                    // setCompoundDrawables uses the bounds already set on the drawable, so the 60
                    // by 60 bounds are what give the icon a size; without them it would not be
                    // drawn.
                    Drawable drawable=context.getResources().getDrawable(R.drawable.ic_survey_checkmark_large);
                    drawable.setBounds(0, 0, 60, 60);
                    drawable.setTint(context.getResources().getColor(R.color.iconcolor));
                    // The SRC_IN colour filter paints the icon solid black inside its own shape.
                    drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                    holder.confirmTextView.setCompoundDrawables(null,drawable,null,null);
                    holder.confirmTextView.setText("Done?");
                    holder.confirmTextView.setTextColor(context.getResources().getColor(R.color.text_color));
                    holder.confirmTextView.setVisibility(View.VISIBLE);
                }else if(rowItem.getStatus().equals("Done")){
                    // Done shows the green checkmark at the same 60 by 60 size; the view's
                    // visibility is left as it was.
                    Drawable drawable=context.getResources().getDrawable(R.drawable.ic_ic_survey_checkmark_green);
                    drawable.setBounds(0, 0, 60, 60);
                    holder.confirmTextView.setCompoundDrawables(null,drawable,null,null);
                    holder.confirmTextView.setText("Done");
                    holder.confirmTextView.setTextColor(context.getResources().getColor(R.color.text_color));
                }else {
                    // The compound drawable is cleared so a recycled row that showed a Confirmed
                    // or Done icon does not keep it.
                    holder.confirmTextView.setCompoundDrawables(null,null,null,null);
                    holder.confirmTextView.setText("Confirm");
                    holder.confirmTextView.setTextColor(context.getResources().getColor(R.color.iconcolor));
                    holder.confirmTextView.setVisibility(View.VISIBLE);
                }
            }

        // The listener is set on every bind and replaces the one left from the earlier item; the
        // final position captured here is the one the click acts on.
        holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is read again at click time from the captured position, so a change
                // made through set shows in the click.
                final PeopleToMeetModel rowItem = (PeopleToMeetModel) getItem(position);
                UNSetMeet(rowItem,position);
            }
        });

            holder.confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PeopleToMeetModel rowItem = (PeopleToMeetModel) getItem(position);
                    // Clicking on a Confirmed item asks whether the meeting is done; a Done item
                    // ignores the click; any other status sends "Confirmed" straight away.
                    if(rowItem.getStatus().equals("Confirmed")){
                        ShowCustomDialogAlert(rowItem,position,"Confirmed");
                    }else if(rowItem.getStatus().equals("Done")){

                    }else{
                        setConfirmMeeting(rowItem,position,"Confirmed");
                    }
                }
            });


        return convertView;
    }
    /**
     * Posts the current user id, the meeting id and the new status to Meetings/confirmMeeting. On
     * success the model takes the new status, is stored back at the given position and the list
     * redraws, so a Confirmed row turns into the "Done?" form. The confirm view is made
     * unfocusable while the request runs and focusable again when any response or error comes
     * back.
     */
    public void setConfirmMeeting(final PeopleToMeetModel peopleToMeetModel, final int position, final String status){
        holder.confirmTextView.setFocusable(false);
        if (connectionDetector.isConnectingToInternet()) {
            holder.confirmTextView.setFocusable(false);
            JSONObject jsonObject = null;
            // A JSONException here is only logged; the request is still sent with whatever fields
            // were put before it.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                jsonObject.put("meetingId", peopleToMeetModel.getId());
                jsonObject.put("status", status);
                Log.d("jsonOBJ", "SSSSSSS" + jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    sessionManager.getNewBaseURL() + "Meetings/confirmMeeting",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // JSONObject.NULL equals null, so a "success" key holding JSON
                                // null counts as failure, as does a missing key.
                                if (response.has("success") && !response.get("success").equals(null)) {
                                    Log.d("RESPONSE  UNSET", "SSSSSSS" + response.get("success"));
                                    peopleToMeetModel.setStatus(status);
                                    // position is the one captured when the row was bound; set
                                    // replaces the element there with the updated model.
                                    userModels.set(position, peopleToMeetModel);
                                    notifyDataSetChanged();
                                    holder.confirmTextView.setFocusable(true);

                                } else {
                                    holder.confirmTextView.setFocusable(true);
                                    // The failure branch expects an "error" object with a
                                    // "message"; if either is missing, the JSONException is only
                                    // logged and no toast appears.
                                    JSONObject jsonObject = response.getJSONObject("error");
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Focus is restored for every error, before the body is looked at.
                    holder.confirmTextView.setFocusable(true);
                    // Only an error that carries a response body is parsed; an error without a
                    // networkResponse shows the user nothing.
                    if (error != null) {
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                JSONObject errorobj = null;
                                try {
                                    // The body bytes are turned into a String with the platform's
                                    // default charset and parsed as JSON.
                                    errorobj = new JSONObject(new String(error.networkResponse.data));
                                    if (errorobj.getJSONObject("error").getString("message").equals("logout")) {
                                        // Session expired: turn off Bluetooth, stop the beacon service and return to login
                                        Log.e("Volley", "Error" + errorobj.getJSONObject("error").getString("message"));
                                        // BleUtil may return no manager and the manager may have
                                        // no adapter, so each step is checked before Bluetooth is
                                        // disabled.
                                        BluetoothManager btManager = BleUtil.getManager(context);
                                        BluetoothAdapter btAdapter = null;
                                        if (btManager != null) {
                                            btAdapter = btManager.getAdapter();
                                        }
                                        if (btAdapter != null) {
                                            if (btAdapter.isEnabled()) {
                                                btAdapter.disable();
                                            }
                                        }
                                        // The instance is built just to get its class, which is
                                        // used both to check whether the service is running and to
                                        // stop it.
                                        SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(context);
                                        boolean isStarted = Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), context);
                                        if (isStarted) {
                                            context.stopService(new Intent(context, sensorServiceBeacon.getClass()));
                                        }
                                        // Stored preferences are cleared before the login screen
                                        // starts.
                                        sessionManager.deleteAllSharePrefs();
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        // The clear-task and new-task flags start login in a fresh
                                        // task, and finish closes this activity, so Back does not
                                        // return to the list.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        context.finish();
                                    } else {
                                        String message = errorobj.getJSONObject("error").getString("message");
                                        Log.e("Volley", "Error" + message);
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            // The first attempt times out after 7500 ms; the retry count and backoff multiplier
            // are Volley's defaults.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Each request creates its own RequestQueue from the context.
            Volley.newRequestQueue(context).add(jsObjRequest);
        } else {
            // With no connection no request is made and the row does not change.
            Toast.makeText(context, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches each row's views once, so a recycled row is filled without looking its views up
     * again.
     */
    private class ViewHolder {
        TextView txtTitle;
        TextView txtUserCompany;
        TextView txtUserDesignation;
        CircleImageView imageView;
        LinearLayout childLinearLayout, confirmLinearLayout,deleteLinearLayout;
        TextView confirmTextView;
        ImageView deleteTextView;
    }
    /**
     * Builds a dialog that cannot be dismissed by Back or by touching outside it. "Not yet" only
     * closes it; "Done" calls setConfirmMeeting with status "Done" for the same item and position.
     */
    public void ShowCustomDialogAlert(final PeopleToMeetModel peopleToMeetModel, final int position, final String status) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Alert!!!");
        alertDialog.setMessage("Is your meeting done?");
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton("Not yet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setConfirmMeeting(peopleToMeetModel,position,"Done");
            }
        });
        AlertDialog alert = alertDialog.create();
        // The window exists once create has run, so the background is set after create and before
        // show.
        alert.getWindow().setBackgroundDrawableResource(R.drawable.edittext_backround);
        alert.show();
    }
    /**
     * Posts the current user id and the row person's user id, as exhibitorId, to
     * meetings/unsetMeeting. On success the matching exhibitor is dropped from the list kept in
     * the session, the item leaves userModels and the list redraws.
     */
    public void UNSetMeet(final PeopleToMeetModel rowItem, final int position) {
        if (connectionDetector.isConnectingToInternet()) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
                jsonObject.put("exhibitorId", rowItem.getUserModel().getUserId());

                Log.d("jsonOBJ", "SSSSSSS" + jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();

            }

            final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    sessionManager.getNewBaseURL() + "meetings/unsetMeeting",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.has("success") && !response.get("success").equals(null)) {
                                    Log.d("RESPONSE  UNSET", "SSSSSSS" + response.get("success"));

                                    // Looks for the stored exhibitor whose company matches this
                                    // row; -1 means none, and the stored list is then left as it
                                    // is.
                                    int exhibitorInde = exhibitorIndex(rowItem);
                                    if (exhibitorInde != -1) {
                                        // The list is read from the session, changed, then written
                                        // back, so the removal persists through
                                        // putPplToMeetListexibitor.
                                        ArrayList<ExhibitorsModel> exhibitorsModelArrayList = sessionManager.getPplToMeetListexibitor();
                                        exhibitorsModelArrayList.remove(exhibitorInde);
                                        sessionManager.putPplToMeetListexibitor(exhibitorsModelArrayList);
                                    }

                                    // The row is removed as the item itself, not by its bind-time
                                    // position, which an earlier cancel may have shifted.
                                    userModels.remove(rowItem);
                                    notifyDataSetChanged();
                                    Toast.makeText(context, "Meeting Request Cancelled", Toast.LENGTH_SHORT).show();
                                } else {
                                    // As in setConfirmMeeting, a failure without an "error" object
                                    // and "message" is only logged.
                                    JSONObject jsonObject = response.getJSONObject("error");
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                JSONObject errorobj = null;
                                try {
                                    errorobj = new JSONObject(new String(error.networkResponse.data));
                                    if (errorobj.getJSONObject("error").getString("message").equals("logout")) {
                                        // Session expired: turn off Bluetooth, stop the beacon service and return to login
                                        Log.e("Volley", "Error" + errorobj.getJSONObject("error").getString("message"));
                                        BluetoothManager btManager = BleUtil.getManager(context);
                                        BluetoothAdapter btAdapter = null;
                                        if (btManager != null) {
                                            btAdapter = btManager.getAdapter();
                                        }
                                        if (btAdapter != null) {
                                            if (btAdapter.isEnabled()) {
                                                btAdapter.disable();
                                            }
                                        }
                                        SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(context);
                                        boolean isStarted = Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), context);
                                        if (isStarted) {
                                            context.stopService(new Intent(context, sensorServiceBeacon.getClass()));
                                        }
                                        sessionManager.deleteAllSharePrefs();
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        context.finish();
                                    } else if (errorobj.getJSONObject("error").getString("message").equalsIgnoreCase("No records found.")) {
                                        Log.e("Volley", "ErrorRRRRRRRRRRRR" + errorobj.getJSONObject("error").getString("message"));
                                        Toast.makeText(context, errorobj.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();

                                    } else {
                                        Log.e("Volley", "Error" + errorobj.getJSONObject("error").getString("message"));
                                        Toast.makeText(context, "Network error,Try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            // Same timing as setConfirmMeeting: a 7500 ms first timeout, then Volley's default
            // retries and backoff.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Volley.newRequestQueue(context).add(jsObjRequest);
        } else {
            Toast.makeText(context, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Scans the session's exhibitor list in order and returns the index of the first exhibitor
     * whose company name equals the row's company, ignoring case, or -1 when none does. For
     * example, with companies "A" and "B" stored and a row company of "b", it returns 1. The
     * stored list is read again from the session on each pass of the loop.
     */
    public int exhibitorIndex(PeopleToMeetModel peopleToMeetModel) {
        int index = -1;
        for (int i = 0; i < sessionManager.getPplToMeetListexibitor().size(); i++) {
            ExhibitorsModel exhibitorsModel = sessionManager.getPplToMeetListexibitor().get(i);
            if (peopleToMeetModel.getUserModel().getUserCompany().equalsIgnoreCase(exhibitorsModel.getCompanyName())) {
                return i;
            }
        }
        return index;
    }
}
