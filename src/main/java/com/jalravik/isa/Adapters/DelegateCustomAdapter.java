/*
 * Binds a list of UserModel delegates to row views and lets the user toggle a meeting with each
 * delegate. getView fills a recycled or new row, opens the details screen on a row tap, and on an
 * icon tap uses DelegateIndex to check the session's stored list by user id. It then calls
 * UNSetMeet after removing the entry locally, or SetMeet, which adds the entry only after the
 * server reports success. Both requests share an error path where an error message of "logout"
 * turns off Bluetooth, stops the beacon service, clears preferences and restarts at login.
 * animateTo brings the shown list in line with a new one through removals, additions and moves,
 * each of which refreshes the list.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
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
import com.jalravik.isa.Activities.DelegateDetailsActivity;
import com.jalravik.isa.Activities.LoginActivity;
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

/* list adapter for the delegates list
* tapping a row opens the delegate details, tapping the interest icon sets or unsets
* a meeting with the delegate through the API and keeps the session's ppl to meet list in step
*  */
public class DelegateCustomAdapter extends BaseAdapter {
    /**
     * Held as an Activity rather than a plain Context because rows start activities with
     * transitions and the logout path calls finish on it.
     */
    Activity context;
    /**
     * Kept by reference, so removeItem, addItem, moveItem and the meeting callbacks change the
     * caller's list as well.
     */
    List<UserModel> userModels;
    /**
     * Assigned in getView, not the constructor, so DelegateIndex, SetMeet and UNSetMeet need
     * getView to have run at least once before they are called.
     */
    SessionManager sessionManager;
    ArrayList<UserModel> arrayListExibitor;
    /**
     * Also assigned in getView and checked by SetMeet and UNSetMeet before any request is built.
     */
    ConnectionDetector connectionDetector;
    //constructor
    public DelegateCustomAdapter(Activity context, List<UserModel> userModels) {
        this.context=context;

        this.userModels=userModels;


    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing instead of failing on size().
        if (userModels!=null)
            return userModels.size();

        return 0;
    }

    @Override
    public Object getItem(int i) {

        // No bounds check is done here, so position must lie in 0..getCount()-1.
        return userModels.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift whenever animateTo removes, inserts or
        // moves entries.
        return position;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh session manager and connection detector are created on every bind, and the click
        // handlers below use whichever ones were created last.
        sessionManager=new SessionManager(context);
        arrayListExibitor=new ArrayList<>();
        connectionDetector=new ConnectionDetector(context);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        //creating new viewholder if the view is null
        if (view == null) {
            view= mInflater.inflate(R.layout.custom_delegate_child_layout, null);
            holder=new ViewHolder();

            holder.txtUserCompany=(TextView) view.findViewById(R.id.delegateDesignationTv);

            holder.txtTitle=(TextView) view.findViewById(R.id.delegateNameTv);
            holder.txtUserDesignation=(TextView)view.findViewById(R.id.delegateMobileTextview);
            holder.imageView=(CircleImageView) view.findViewById(R.id.delegateImageView);
            holder.childLinearLayout=(LinearLayout)view.findViewById(R.id.childLinearLayoutdelegate);
            holder.ImageViewDelInt=(ImageView)view.findViewById(R.id.ImageViewDelInt);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            view.setTag(holder);
        }//if scrolled then just reassign the elements
        else {
            // A recycled row still shows the last delegate bound to it, so every field below is
            // set again for this position.
            holder = (ViewHolder) view.getTag();

        }


        final UserModel rowItem = (UserModel) getItem(position);

        // The company text goes into the view with id delegateDesignationTv, and the designation
        // goes into delegateMobileTextview.
        holder.txtUserCompany.setText(rowItem.getUserCompany());
        //checking if last name exists
if(rowItem.getUserlastName()!=null)
{
    holder.txtTitle.setText(rowItem.getUserfirstname()+" "+rowItem.getUserlastName());
}
        else
{
    holder.txtTitle.setText(rowItem.getUserfirstname());

}
        //checking if designation exists
        if(rowItem.getUserDesignation()!=null)
        {
            holder.txtUserDesignation.setText(rowItem.getUserDesignation());
        }
      //Settingimages if present
          if(rowItem.getUserImage()!=null&&!rowItem.getUserImage().equals(""))
        {
            Picasso.with(context)
                    .load(rowItem.getUserImage())
                    .placeholder(R.drawable.ic_default_image)
                    .fit()
                    .into(holder.imageView);
        }
        else
        {

            // The default image is set explicitly because a recycled row may still show an earlier
            // delegate's photo.
            holder.imageView.setImageResource(R.drawable.ic_default_image);
        }
        // The listener is replaced on every bind so that it captures this row's rowItem rather
        // than the one from the row's earlier use.
        holder.childLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, DelegateDetailsActivity.class);
                // Sending the whole UserModel as an extra compiles only because UserModel is
                // Serializable or Parcelable.
                intent.putExtra("delegate",rowItem);
                context.startActivity(intent);
                // Called right after startActivity so that the custom enter and exit animations
                // apply to this transition.
                context.overridePendingTransition(R.anim.enter,R.anim.exit);
            }
        });
      //showing whether the delegate is marked as interested
        if(rowItem.getUserFlag())
            holder.ImageViewDelInt.setImageResource(R.drawable.ic_interestedd);
        else
            holder.ImageViewDelInt.setImageResource(R.drawable.ic_not_interestedd);

        //adding it to session manager ppl to meet list,and api call to set given delegate meeting
        holder.ImageViewDelInt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //checking if it is already added then unset it,otherwise set it
                int flag=DelegateIndex((UserModel)getItem(position));
                // The model is read again at tap time using the position captured when the row was
                // bound.
                UserModel rowItem=(UserModel) getItem(position);
                if(flag!=-1) {

                    ArrayList<UserModel> loadedContacts = sessionManager.getPplToMeetListdelegate();
                    // The unset is applied and saved locally before the request. UNSetMeet's
                    // success handler only writes the model back and refreshes, and neither of its
                    // handlers restores the entry.
                    rowItem.setUserFlag(false);
                    // flag came from DelegateIndex, which read the same stored list, so it indexes
                    // this freshly loaded copy.
                    loadedContacts.remove(flag);
                    sessionManager.putPplToMeetListdelegate(loadedContacts);
                    UNSetMeet(rowItem,position);
                }
                else
                {Log.d("positon==",""+position);
                    Log.d("rowItem==",""+getItem(position).toString());
                    // Nothing changes locally on this path until SetMeet's success handler runs.
                    SetMeet(rowItem,position);}

            }


        });

        return view;
    }

    //content delegate
    private class ViewHolder {
        TextView txtTitle,txtUserDesignation,txtUserCompany;
        LinearLayout childLinearLayout;
        CircleImageView imageView;

        ImageView ImageViewDelInt;

    }




    /**
     * Example: current [A,B,C] and new [C,A,D]. The removal pass drops B, giving [A,C]. The
     * addition pass inserts D at 2, giving [A,C,D]. The move pass moves A from 0 to 1, giving
     * [C,A,D]. Matching depends on UserModel's equals, and every single change triggers its own
     * notifyDataSetChanged.
     */
    public void animateTo(List<UserModel> models) {

        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<UserModel> newModels) {
        // Walking backwards means removing index i leaves the indices still to be visited
        // unchanged.
        for (int i = userModels.size() - 1; i >= 0; i--) {
            final UserModel model = userModels.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<UserModel> newModels) {
        // Walking forwards inserts each missing model at its final index, after the earlier
        // positions have already been settled.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final UserModel model = newModels.get(i);
            if (!userModels.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<UserModel> newModels) {
        // Walking from the end, each model is moved from wherever indexOf finds it to its target
        // index.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final UserModel model = newModels.get(toPosition);
            final int fromPosition = userModels.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public UserModel removeItem(int position) {
        // List.remove(int) returns the removed element, which is handed back to the caller.
        final UserModel model = userModels.remove(position);
        notifyDataSetChanged();
        return model;
    }

    public void addItem(int position, UserModel model) {
        userModels.add(position, model);
        notifyDataSetChanged();
    }

    public void moveItem(int fromPosition, int toPosition) {
        // toPosition is an index in the list after the removal, which is the final position for
        // the element.
        final UserModel model = userModels.remove(fromPosition);
        userModels.add(toPosition, model);
        notifyDataSetChanged();
    }
    //method to get the delegate's index in the ppl to meet list, matched by user id
    public int DelegateIndex(UserModel delegate)
    {
        // -1 means the delegate is not in the stored list. Otherwise the first matching index is
        // returned.
        int existFlag=-1;

        // The stored list is loaded from the session again on each pass and for each element.
        for (int i=0;i<sessionManager.getPplToMeetListdelegate().size();i++)
        {
            UserModel ppl=sessionManager.getPplToMeetListdelegate().get(i);
            // Matches on the user id, as the delegate details screen does.
            if(delegate.getUserId().equalsIgnoreCase(ppl.getUserId()))
            {   existFlag=i;
                break;}


        }
        return existFlag;
    }

    //method to set meeting
    public void SetMeet(final UserModel rowItem,final int position)
    {
//api call via JsonObject request
        if (connectionDetector.isConnectingToInternet())
    {
        // The object is created before the puts, so if a put throws, the request still sends
        // whatever fields were added before the failure.
        JSONObject jsonOBJ = null;

        try {
            jsonOBJ = new JSONObject();



            jsonOBJ.put("currentuser",sessionManager.getUserInfo().getUserId());
            // The delegate's user id is sent under exhibitorId, the same key that UNSetMeet uses.
            jsonOBJ.put("exhibitorId",rowItem.getUserId());
            Log.d("jsonOBJ", "SSSSSSS"+jsonOBJ.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }
        // Volley delivers both listeners on the main thread, so they can update the adapter and
        // show toasts directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, sessionManager.getNewBaseURL() +"meetings/setMeeting", jsonOBJ,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // check response
                        try {
                            // JSONObject.NULL.equals(null) is true, so this test also rejects a
                            // success value that is JSON null.
                            if (response.has("success")&&!response.get("success").equals(null))
                            {
                                Log.d("RESPONSE  SET", "SSSSSSS"+response.get("success")+rowItem.toString()+" odid"+position);
                                ArrayList<UserModel> arrayListExibitor=sessionManager.getPplToMeetListdelegate();
                                // rowItem is the same object the tap read from userModels, so
                                // setting the flag here already updates the shown row. The set
                                // call below writes it back at the captured index.
                                rowItem.setUserFlag(true);
                                arrayListExibitor.add(rowItem);
                                // position is the one taken when the row was bound. It
                                // assumes the list has not been reordered since then.
                                userModels.set(position,rowItem);
                                // The new entry is stored only by this put. Adding to the loaded
                                // list alone would not persist it.
                                sessionManager.putPplToMeetListdelegate(arrayListExibitor);
                                notifyDataSetChanged();}
                            else
                            {
                                // A reply without a success value is expected to carry
                                // error.message. If it doesn't, getJSONObject throws, and the
                                // exception is only printed.
                                String errorMsg=response.getJSONObject("error").getString("message");
                                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            }






                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {
            //API error response handling
            @Override
            public void onErrorResponse(VolleyError error) {


                // Failures with no network response, such as timeouts or a lost connection, reach
                // neither the toast nor the logout path.
                if (error != null && error.networkResponse != null) {
                    if(error.networkResponse.data != null) {

                        try {
                            JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                            // An error message of exactly "logout" forces a sign-out. Any other
                            // message is only shown as a toast.
                            if(obj.getJSONObject("error").getString("message").equals("logout")) {
                                String responseStr = obj.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + responseStr);
                                BluetoothAdapter mBluetoothAdapter1 = null;
                                BluetoothManager mBluetoothManager1 = BleUtil.getManager(context);

                                if (mBluetoothManager1 != null) {
                                    mBluetoothAdapter1 = mBluetoothManager1.getAdapter();
                                }
                                if (mBluetoothAdapter1 != null && mBluetoothAdapter1.isEnabled()) {
                                    mBluetoothAdapter1.disable(); // turn off Bluetooth
                                }
                                SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(context);
                                if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), context)) {
                                    context.stopService(new Intent(context, sensorServiceBeacon.getClass()));
                                }
                                // All shared preferences are cleared, including the stored list of
                                // people to meet and the user info used to build requests.
                                sessionManager.deleteAllSharePrefs();
                                Intent intent = new Intent(context, LoginActivity.class);
                                // CLEAR_TASK combined with NEW_TASK empties the task, so the back
                                // button cannot return from the login screen to this list.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                context.finish();
                            }else
                            {
                                String responseStr = obj.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + responseStr);
                                Toast.makeText(context, responseStr, Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }



                    }
                }




            }

        });


        // add it to the RequestQueue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is built for each call instead of sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(jsObjRequest);
    }
        else
        {
            // No request is sent while offline. When this is reached from an unset tap, the local
            // removal has already been saved.
            Toast.makeText(context, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }
    //method to unset meeting
    public void UNSetMeet(final UserModel rowItem,final int position)
    {
//net connectivity check
        if (connectionDetector.isConnectingToInternet())
        {
            JSONObject jsonOBJ = null;

            try {
                jsonOBJ = new JSONObject();



                jsonOBJ.put("currentuser",sessionManager.getUserInfo().getUserId());
                jsonOBJ.put("exhibitorId",rowItem.getUserId());
                Log.d("jsonOBJ", "SSSSSSS"+jsonOBJ.toString());
            } catch (JSONException e) {

                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST, sessionManager.getNewBaseURL() +"meetings/unsetMeeting", jsonOBJ,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // check response
                            try {
                                if (response.has("success")&&!response.get("success").equals(null))
                                {
                                    Log.d("RESPONSE  UNSET", "SSSSSSS"+response.get("success"));
                                    // rowItem already has its flag cleared from the tap, so this
                                    // writes it back at the captured index and refreshes the rows.
                                    userModels.set(position,rowItem);


                                    notifyDataSetChanged();}
                                else
                                {
                                  String errorMsg=response.getJSONObject("error").getString("message");
                                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                }







                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {


                    if (error != null && error.networkResponse != null) {
                        if(error.networkResponse.data != null) {

                            try {
                                JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                                // Same forced sign-out as in SetMeet: Bluetooth off, beacon
                                // service stopped, preferences cleared, and login opened in a
                                // cleared task.
                                if (obj.getJSONObject("error").getString("message").equals("logout")) {
                                    String responseStr = obj.getJSONObject("error").getString("message");
                                    Log.e("Volley", "Error" + responseStr);
                                    BluetoothAdapter mBluetoothAdapter1 = null;
                                    BluetoothManager mBluetoothManager1 = BleUtil.getManager(context);

                                    if (mBluetoothManager1 != null) {
                                        mBluetoothAdapter1 = mBluetoothManager1.getAdapter();
                                    }
                                    if (mBluetoothAdapter1 != null && mBluetoothAdapter1.isEnabled()) {
                                        mBluetoothAdapter1.disable(); // turn off Bluetooth
                                    }
                                    SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(context);
                                    if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(), context)) {
                                        context.stopService(new Intent(context, sensorServiceBeacon.getClass()));
                                    }
                                    sessionManager.deleteAllSharePrefs();
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    context.finish();
                                } else {
                                    String responseStr = obj.getJSONObject("error").getString("message");
                                    Log.e("Volley", "Error" + responseStr);
                                    Toast.makeText(context, responseStr, Toast.LENGTH_SHORT).show();

                                }


                            } catch (JSONException e) {

                                e.printStackTrace();
                            }


                        }
                    }




                }

            });


            // add it to the RequestQueue
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    7500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(jsObjRequest);
        }
        else
        {
            Toast.makeText(context, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }

}
