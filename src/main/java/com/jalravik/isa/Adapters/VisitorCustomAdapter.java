/*
 * Lists visitors with their name, company, designation and photo, plus an icon that marks whether
 * the current user wants to meet each one. That choice is kept in two places. The model's flag
 * picks the icon. A people-to-meet list stored through SessionManager is searched by user id in
 * visitorIndex. Tapping the icon either drops the visitor from the stored list and posts to the
 * unset endpoint, or posts to the set endpoint and stores the visitor once the server reports
 * success. Both requests share one error path: a "logout" message turns off Bluetooth, stops the
 * beacon service, clears preferences and opens the login screen. animateTo and the item edit
 * methods reshape the shared list in place.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Activities.VisitorDetailsActivity;
import com.jalravik.isa.Models.UserModel;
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

public class VisitorCustomAdapter extends BaseAdapter {

    /**
     * Must be an Activity because the handlers call overridePendingTransition and finish on it.
     */
    Activity context;
    List<UserModel> userModels;
    private ConnectionDetector connectionDetector;
    SessionManager sessionManager;


    public VisitorCustomAdapter(Activity context, List<UserModel> mVisitorUserModel) {
        this.context = context;
        this.userModels = mVisitorUserModel;
    }


    /**
     * Caches the row's child views, including the meet icon, so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView txtTitle, txtUserCompany, txtUserDesignation;
        CircleImageView imageView;
        LinearLayout childLinearLayout;
        /**
         * Meet icon; its image follows the model's flag and tapping it toggles the meeting.
         */
        ImageView ImageViewVisitorInt;
    }

    /**
     * A null list shows as zero rows.
     */
    public int getCount() {
        return (userModels != null) ? userModels.size() : 0;
    }

    public Object getItem(int position) {
        return userModels.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * position is final because both click handlers capture it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        // These are rebuilt on every bind. visitorIndex, SetMeet and UNSetMeet read these fields,
        // so at least one getView call must happen before any of them runs.
        sessionManager = new SessionManager(context);
        connectionDetector = new ConnectionDetector(context);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            convertView = mInflater.inflate(
                    R.layout.custom_visitor_child_layout, null);
            holder = new ViewHolder();
            // txtUserCompany is found by the id VisitorDesignationTv and shows the company.
            // txtUserDesignation is found by visitorMobileTextview and shows the designation.
            holder.txtUserCompany = (TextView) convertView
                    .findViewById(R.id.VisitorDesignationTv);

            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.visitorNameTv);
            holder.txtUserDesignation = (TextView) convertView
                    .findViewById(R.id.visitorMobileTextview);
            holder.imageView = (CircleImageView) convertView
                    .findViewById(R.id.visitorImageView);
            holder.childLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.childLinearLayoutVisitor);

            holder.ImageViewVisitorInt = (ImageView) convertView
                    .findViewById(R.id.ImageViewVisitorInt);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final UserModel rowItem = (UserModel) getItem(position);


        holder.txtUserCompany.setText(rowItem.getUserCompany());
        // String concatenation turns a null first or last name into the text "null".
        holder.txtTitle.setText(rowItem.getUserfirstname() + " "
                + rowItem.getUserlastName());
        if (rowItem.getUserDesignation() != null) {
            holder.txtUserDesignation.setText(rowItem.getUserDesignation());
        }

        // image
        if (rowItem.getUserImage() == null || rowItem.getUserImage().equals("")) {
            holder.imageView.setImageResource(R.drawable.ic_default_image);
        } else {
            Picasso.with(context).load(rowItem.getUserImage())
                    .placeholder(R.drawable.ic_default_image)
                    .fit()
                    .into(holder.imageView);
        }

        // Rebound on every call so the listener captures this row's model.
        holder.childLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, VisitorDetailsActivity.class);
                mIntent.putExtra("visitor", rowItem);
                context.startActivity(mIntent);
                context.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });


        // The icon reflects only the model's flag, not the stored list that the tap handler
        // checks.
        if (rowItem.getUserFlag() == true) {
            holder.ImageViewVisitorInt.setImageResource(R.drawable.ic_interestedd);
        } else {
            holder.ImageViewVisitorInt.setImageResource(R.drawable.ic_not_interestedd);
        }

        // Both branches act on the model at position in the adapter's list, read when the icon is
        // tapped.
        holder.ImageViewVisitorInt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The choice depends on the stored list, matched by user id; -1 means the visitor
                // is not stored.
                int index = visitorIndex((UserModel) getItem(position));
                UserModel user = (UserModel) getItem(position);
                if (index != -1) {

                    // The flag and the stored list are changed here, before any request is sent.
                    // UNSetMeet's success handler only writes the model back into the row list.
                    ArrayList<UserModel> list = sessionManager
                            .getPplToMeetListvisitor();

                    user.setUserFlag(false);
                    // remove(int) drops by position, using the index visitorIndex found in the
                    // list read from the session.
                    list.remove(index);
                    sessionManager.putPplToMeetListvisitor(list);

                    UNSetMeet(user, position);
                } else {

                    Log.d("positon==", "" + position);
                    Log.d("rowItem==", "" + getItem(position).toString());

                    // In this branch nothing changes locally until SetMeet's request succeeds.
                    SetMeet(user, position);
                }
            }
        });


        return convertView;
    }


    /**
     * Same three passes as a list diff. Trace: current [A,B,C], new [C,D,A]. This gives [A,C],
     * then [A,D,C], then [C,D,A].
     */
    public void animateTo(List<UserModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<UserModel> newModels) {
        // Walks backwards so that removals do not shift indices still to be visited.
        for (int i = userModels.size() - 1; i >= 0; i--) {
            final UserModel model = userModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<UserModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final UserModel model = newModels.get(i);
            if (!userModels.contains(model)) {
                // Earlier items of the new list are already present, so index i stays in range
                // when the new list has no duplicates.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<UserModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final UserModel model = newModels.get(toPosition);
            // indexOf matches by equals, first occurrence.
            final int fromPosition = userModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public UserModel removeItem(int position) {
        final UserModel model = userModels.remove(position);
        notifyDataSetChanged();
        return model;
    }

    public void addItem(int position, UserModel model) {
        userModels.add(position, model);
        notifyDataSetChanged();
    }

    /**
     * toPosition counts in the list after the removal.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final UserModel model = userModels.remove(fromPosition);
        userModels.add(toPosition, model);
        notifyDataSetChanged();
    }


    /**
     * Returns the position of the first stored visitor whose id equals this user's id, ignoring
     * case, or -1 if none matches or the list is empty. The user's id must be non-null. A stored
     * entry with a null id just fails to match.
     */
    public int visitorIndex(UserModel user) {

        int index = -1;
        UserModel storedUser = null;
        // The stored list is fetched again for the size check and for each element.
        for (int i = 0; i < sessionManager
                .getPplToMeetListvisitor().size(); i++) {
            storedUser = sessionManager.getPplToMeetListvisitor()
                    .get(i);
            if (user.getUserId().equalsIgnoreCase(storedUser.getUserId())) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Asks the server to add a meeting between the logged-in user and the given visitor. On
     * success the visitor is flagged, appended to the stored list and written back at position.
     */
    public void SetMeet(final UserModel mUserModel, final int position) {

        // Without a connection only a toast is shown and nothing changes.
        if (connectionDetector.isConnectingToInternet()) {
            JSONObject map = null;
            try {
                map = new JSONObject();
                // The body carries the logged-in user's id as currentuser and the visitor's id as
                // exhibitorId.
                map.put("currentuser", sessionManager.getUserInfo().getUserId());

                map.put("exhibitorId", mUserModel.getUserId());
                Log.d("jsonOBJ", "SSSSSSS" + map.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // POSTs the JSON body to the session's base URL plus "meetings/setMeeting".
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/setMeeting", map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        // In org.json, JSONObject.NULL equals null, so a success key holding JSON
                        // null counts as failure.
                        if (object.has("success") && !object.get("success").equals(null)) {
                            Log.d("RESPONSE  SET", "SSSSSSS" + object.get("success") + mUserModel.toString() + " odid" + position);

                            final ArrayList<UserModel> list = sessionManager
                                    .getPplToMeetListvisitor();
                            // The same model object that sits in the row list is flagged. That is
                            // why the icon flips after the redraw below.
                            mUserModel.setUserFlag(true);
                            list.add(mUserModel);
                            // position is the row index taken when the row was bound. This depends
                            // on the visitor still being at that index when the reply arrives.
                            userModels.set(position, mUserModel);

                            // The updated list is saved back to the session.
                            sessionManager.putPplToMeetListvisitor(list);

                            notifyDataSetChanged();


                        } else {

                            // The failure body is expected to carry error.message. If it is
                            // missing, the JSONException is only printed and no toast appears.
                            Toast.makeText(context, object.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // Only errors that came with a response body are handled. A timeout or
                    // no-connection error has no networkResponse and shows nothing.
                    if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

                        try {
                            // The body is decoded with the platform's default charset. A body that
                            // is not JSON lands in the catch.
                            JSONObject mError_handle = new JSONObject(new String(volleyError.networkResponse.data));
                            // A "logout" message ends the session on this device.
                            if (mError_handle.getJSONObject("error").getString("message").equals("logout")) {

                                Log.e("Volley", "Error" + mError_handle.getJSONObject("error").getString("message"));
                                // Bluetooth is turned off only when a manager and adapter exist
                                // and the adapter is on.
                                BluetoothManager mBluetoothManager = BleUtil.getManager(context);
                                BluetoothAdapter mBluetoothAdapter = null;
                                /*
                                 * check if bluetooth is enabled before
                                 * stopping it
                                 */
                                if (mBluetoothManager != null) {
                                    mBluetoothAdapter = mBluetoothManager
                                            .getAdapter();
                                }
                                if (mBluetoothAdapter != null
                                        && mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                                // The instance is created only to get its class for the
                                // running-service check and the stop intent.
                                SensorServiceBeacon mSensorServiceBeacon = new SensorServiceBeacon(context);
                                if (Methods.isMyServiceRunning(mSensorServiceBeacon.getClass(), context)) {
                                    context.stopService(new Intent(context, mSensorServiceBeacon.getClass()));
                                }
                                // Clears all saved preferences before opening the login screen.
                                sessionManager.deleteAllSharePrefs();
                                Intent mIntent_login = new Intent(context, LoginActivity.class);
                                // CLEAR_TASK with NEW_TASK starts login in a fresh task, so Back
                                // cannot return to the logged-in screens.
                                mIntent_login
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mIntent_login);
                                context.finish();

                            } else {

                                Log.e("Volley", "Error" + mError_handle.getJSONObject("error").getString("message"));
                                // Any other server message gets one generic toast.
                                Toast.makeText(context, "Network error,Try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                        }
                    }
                }
            });
            // Sets a 7500 ms timeout and uses Volley's default retry count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Each call creates and starts its own request queue.
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.add(request);
        } else {
            Toast.makeText(context, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Asks the server to remove the meeting. The caller has already cleared the flag and the
     * stored entry, so on success this only writes the model back at position and redraws.
     */
    public void UNSetMeet(final UserModel mUserModel, final int position) {

        if (connectionDetector.isConnectingToInternet()) {
            JSONObject map = null;
            try {
                map = new JSONObject();
                map.put("currentuser", sessionManager.getUserInfo().getUserId());
                map.put("exhibitorId", mUserModel.getUserId());
                Log.d("jsonOBJ", "SSSSSSS" + map.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same body as SetMeet, sent to "meetings/unsetMeeting".
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/unsetMeeting", map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        // An explicit JSON null for success counts as failure, as in SetMeet.
                        if (object.has("success") && !object.get("success").equals(null)) {
                            Log.d("RESPONSE  UNSET", "SSSSSSS" + object.get("success"));
                            userModels.set(position, mUserModel);
                            notifyDataSetChanged();

                        } else {
                            Toast.makeText(context, object.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // Errors without a response body show nothing, and the local change made by
                    // the caller stays.
                    if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {

                        try {
                            JSONObject mError_handle = new JSONObject(new String(volleyError.networkResponse.data));
                            // A "logout" message runs the same sign-out steps as in SetMeet.
                            if (mError_handle.getJSONObject("error").getString("message").equals("logout")) {

                                Log.e("Volley", "Error" + mError_handle.getJSONObject("error").getString("message"));
                                BluetoothManager mBluetoothManager = BleUtil.getManager(context);
                                BluetoothAdapter mBluetoothAdapter = null;
                                /*
                                 * check if bluetooth is enabled before
                                 * stopping it
                                 */
                                if (mBluetoothManager != null) {
                                    mBluetoothAdapter = mBluetoothManager
                                            .getAdapter();
                                }
                                if (mBluetoothAdapter != null
                                        && mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                                SensorServiceBeacon mSensorServiceBeacon = new SensorServiceBeacon(context);
                                if (Methods.isMyServiceRunning(mSensorServiceBeacon.getClass(), context)) {
                                    context.stopService(new Intent(context, mSensorServiceBeacon.getClass()));
                                }
                                sessionManager.deleteAllSharePrefs();
                                Intent mIntent_login = new Intent(context, LoginActivity.class);
                                mIntent_login
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mIntent_login);
                                context.finish();

                            } else {

                                Log.e("Volley", "Error" + mError_handle.getJSONObject("error").getString("message"));
                                Toast.makeText(context, "Network error,Try again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                        }
                    }
                }
            });
            // Same 7500 ms timeout and default retries as SetMeet.
            request.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.add(request);
        } else {
            Toast.makeText(context, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }
}
