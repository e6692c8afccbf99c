/*
 * Shows a searchable list of exhibitors, taken from the session cache when it holds any and
 * otherwise fetched by a POST to the server's user/getExhibitors endpoint. onResume chooses the
 * source. A network reply is parsed into ExhibitorsModel objects, saved to the session, flagged
 * against the stored people-to-meet list, copied into a master list and bound to the list view.
 * Typing in the search box filters that master list by company name or category, sorts the matches
 * and animates the adapter to them, but only once isFinalized has been set by one of the two
 * loading paths. A server error whose message is logout turns Bluetooth off, stops the beacon
 * service, clears stored preferences and returns to the login screen.
 */
package com.jalravik.isa.Fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.jalravik.isa.Adapters.ExhibitorCustomAdapter;
import com.jalravik.isa.Adapters.GenericModelAdapter;
import com.jalravik.isa.Models.ExhibitorUserModel;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.Models.GenericModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading and filtering share the fields below, so onCreateView must run before onResume, which it
 * does in the fragment lifecycle, because onResume and the network callbacks use the views and
 * lists it creates.
 */
public class ExhibitorsFragment extends Fragment {
    View view;
    ListView listView;
    EditText editTextExhibitors;
    ExhibitorCustomAdapter exhibitorCustomAdapter;
    /**
     * The list the adapter is built on; in the cached path it is replaced by the list returned
     * from the session rather than refilled.
     */
    ArrayList<ExhibitorsModel> exhibitorsModels;
    /**
     * Unfiltered master copy that every search starts from, so removing characters from the query
     * widens the results again instead of narrowing an already filtered list.
     */
    ArrayList<ExhibitorsModel> exhibitorsModelsOld;
    ProgressBar exhibitorsProgressbar;
    GenericModelAdapter adapter;
    ConnectionDetector cd;
    private SessionManager sessionManager;
    /**
     * Stays false until a loading path has filled both lists and created exhibitorCustomAdapter;
     * the search watcher checks it so it never calls animateTo on a null adapter.
     */
    Boolean isFinalized =false;

       @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views below are looked up in this inflated layout, and the same object is returned
        // at the end of this method, so onResume and the network callbacks can use them later.
        view = inflater.inflate(R.layout.fragment_exhibitors_layout, container, false);
        if(getActivity()!=null) {
            // sessionManager and cd are created here and nowhere else in this class, and onResume
            // uses both without a null check.
            initUtilities();
        }
        editTextExhibitors = (EditText) view.findViewById(R.id.editTextExhibitors);

           if(getActivity()!=null) {
               // Keeps the soft keyboard from opening on its own when the screen appears with the
               // search field in it; onActivityCreated also hides any keyboard already shown.
               getActivity().getWindow().setSoftInputMode(
                       WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
           }
           exhibitorsModels=new ArrayList<>();
           exhibitorsModelsOld=new ArrayList<>();
           exhibitorsProgressbar=(ProgressBar)view.findViewById(R.id.exhibitorsProgressbar);
           listView=(ListView)view.findViewById(R.id.listview123);

           editTextExhibitors.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               }

               @Override
               public void onTextChanged(CharSequence s, int start, int before, int count) {

                   // Text typed before the first load finishes is ignored here and is not applied
                   // once the data arrives.
                   if (isFinalized == true) {

                       List<ExhibitorsModel> allExhibitors = new ArrayList();
                       // Works on a fresh copy of the master list so the filter never changes
                       // exhibitorsModelsOld itself.
                       allExhibitors.addAll(exhibitorsModelsOld);
                       Log.d("Size","coupleModels  "+allExhibitors.size());

                       // The full current text of the field is read rather than just the changed
                       // range, so each keystroke filters from scratch.
                       ArrayList<ExhibitorsModel> filteredExhibitors = filter(allExhibitors, editTextExhibitors.getText().toString());
                       // Matches are put in ExhiCompany order before animateTo, so the filtered
                       // view is always sorted even when the list first shown was not.
                       Collections.sort(filteredExhibitors, ExhibitorsModel.ExhiCompany);
                       exhibitorCustomAdapter.animateTo(filteredExhibitors);

                   }
               }

               @Override
               public void afterTextChanged(Editable s) {

               }
           });
        return view;
    }

    /**
     * Called only when the fragment is attached to an activity, because both helpers are built
     * from that activity.
     */
    public void initUtilities(){
        sessionManager = new SessionManager(getActivity());
        cd = new ConnectionDetector(getActivity());
    }
    /**
     * Looks up the list view again in the inflated layout, as onCreateView already does.
     */
    public void initView(){

        listView=(ListView)view.findViewById(R.id.listview123);
    }
    View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row and col are read from view tags under R.id.row and R.id.col, so a view clicked
            // without those tags has no position to look up.
            int row = (int)v.getTag(R.id.row);
            int col = (int)v.getTag(R.id.col);
            // The row gives the item type, the type selects a group within that row, and col picks
            // the GenericModel whose header is shown.
            GenericModel data = (adapter.getItem(row).get(adapter.getItemTypeAtPosition(row)).get(col));
            Toast.makeText(getActivity(), "" + data.getHeader(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // An empty cached list is taken to mean nothing has been loaded, which triggers a fetch;
        // any non-empty cache is shown without contacting the server.
        if(sessionManager.getExibitorsList().size()==0){
            if (cd.isConnectingToInternet()) {
                getServerData();
            } else {
                // With no cache and no connection only a toast is shown; the progress bar keeps
                // its layout state and isFinalized stays false.
                Toast.makeText(getActivity(), R.string.nointernetmessage, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            exhibitorsProgressbar.setVisibility(View.GONE);
            exhibitorsModels.clear();
            exhibitorsModels = sessionManager.getExibitorsList();
            exhibitorsModelsOld.clear();
            // The master copy is filled before the sort below, so it keeps the cached order; the
            // filter sorts its own result anyway.
            exhibitorsModelsOld.addAll(exhibitorsModels);
            Collections.sort(exhibitorsModels, ExhibitorsModel.ExhiCompany);
            // Set before the adapter is created; a text change between these lines would reach
            // animateTo with the old adapter, which is null on the first load.
            isFinalized = true;
            exhibitorCustomAdapter = new ExhibitorCustomAdapter(getActivity(), exhibitorsModels);
            listView.setAdapter(exhibitorCustomAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard using the token of this fragment's root view, which exists by
        // now because onCreateView has returned.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
    /**
     * Hides the keyboard for whatever window token the caller passes, using the given context to
     * reach the input method service.
     */
    public static void closeKeyboard(Context context, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Posts the current user id and, on success, rebuilds the lists and adapter; the progress bar
     * stays visible until a reply or error arrives.
     */
    private void getServerData() {
        exhibitorsProgressbar.setVisibility(View.VISIBLE);

        JSONObject payload = null;
        try {
            payload = new JSONObject();
            // If this put throws, payload stays a new empty object and the request is still sent
            // without a currentuser field.
            payload.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello","hello "+payload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                sessionManager.getNewBaseURL()+"user/getExhibitors",
                payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(

                            JSONObject jsonResponse) {
                        if (getActivity() == null) {
                            return; // the screen was left before the reply came
                        }
                        exhibitorsProgressbar.setVisibility(View.GONE);

                        try {
                            // A success key that is present and not null selects the parsing path;
                            // anything else is read as an error object carrying a message.
                            if (jsonResponse.has("success") && !jsonResponse.isNull("success")){
                                org.json.JSONArray jsonArray;
                               Log.d("EEEEEEEEEEEE", "" + jsonResponse.get("success").toString());

                                // Throws JSONException if success is not an object; the catch at
                                // the end only prints it, so the progress bar is hidden but the
                                // list is left unchanged.
                                jsonResponse.getJSONObject("success");
                                if (!jsonResponse.isNull("success")) {
                                    jsonArray = jsonResponse.getJSONObject("success").getJSONArray("exhibitors");
                                    Log.d("OOOOOOOOOOO", "TTTTTTTTTTTTT"+ jsonResponse.getJSONObject("success").getJSONArray("exhibitors"));
                                    // Each reply rebuilds the list, so a second fetch adds no duplicates.
                                    exhibitorsModels.clear();

                                    // getString on id, firstname, type, company, gender and
                                    // stallno, and getJSONArray on user, throw when the key is
                                    // missing; one bad entry stops the loop, keeps the entries
                                    // added so far and skips the steps after it, including the
                                    // adapter update.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ExhibitorsModel exhibitorsModel = new ExhibitorsModel();

                                        exhibitorsModel.setCompanyId(jsonObject.getString("id"));
                                        exhibitorsModel.setCompanyPersonfirstname(jsonObject.getString("firstname"));
                                        // lastname is the only optional field also checked with
                                        // has; the other optional fields rely on isNull, which is
                                        // true for both a missing key and a JSON null.
                                        if (jsonObject.has("lastname") && !jsonObject.isNull("lastname")) {
                                            exhibitorsModel.setCompanyPersonlastname(jsonObject.getString("lastname"));
                                        }
                                        exhibitorsModel.setCompanyUsertype(jsonObject.getString("type"));

                                        exhibitorsModel.setCompanyName(jsonObject.getString("company"));

                                        // Optional fields left out of the reply keep whatever
                                        // default ExhibitorsModel gives them.
                                        if (!jsonObject.isNull("telephone")) {
                                            exhibitorsModel.setCompanyTelephone(jsonObject.getString("telephone"));

                                        }
                                        if (!jsonObject.isNull("mobile")) {
                                            exhibitorsModel.setComapnyMobile(jsonObject.getString("mobile"));

                                        }
                                        if (!jsonObject.isNull("category")) {
                                            exhibitorsModel.setComapnyCategory(jsonObject.getString("category"));
                                        }
                                        if (!jsonObject.isNull("email")) {
                                            exhibitorsModel.setCompanyEmail(jsonObject.getString("email"));

                                        }
                                        if (!jsonObject.isNull("designation")) {
                                            exhibitorsModel.setCompanyPersonDesignation(jsonObject.getString("designation"));

                                        }
                                        if (!jsonObject.isNull("website")) {
                                            exhibitorsModel.setCompanywebsite(jsonObject.getString("website"));
                                        }
                                        if(!jsonObject.isNull("city")){
                                            exhibitorsModel.setCompanycity(jsonObject.getString("city"));

                                        }

                                        if (!jsonObject.isNull("desc")) {
                                            exhibitorsModel.setCompanyDescription(jsonObject.getString("desc"));
                                        }

                                        if (!jsonObject.isNull("pin")) {
                                            exhibitorsModel.setCompanypin(jsonObject.getString("pin"));

                                        }
                                        if (!jsonObject.isNull("address")) {
                                            exhibitorsModel.setCompanyAddress(jsonObject.getString("address"));

                                        }

                                        if (!jsonObject.isNull("image")) {
                                            exhibitorsModel.setCompanyImage(jsonObject.getString("image"));
                                        }
                                        if (!jsonObject.isNull("descr")) {
                                            // When both desc and descr are present, descr is set
                                            // last and wins as the description.
                                            exhibitorsModel.setCompanyDescription(jsonObject.getString("descr"));
                                        }
                                        if(!jsonObject.isNull("imagethumbnail")){
                                            exhibitorsModel.setCompanyImagethumbnail(jsonObject.getString("imagethumbnail"));
                                        }
                                        exhibitorsModel.setCompanyGender(jsonObject.getString("gender"));
                                        exhibitorsModel.setCompanystallno(jsonObject.getString("stallno"));

                                        if(!jsonObject.isNull("isMeeting")){
                                            exhibitorsModel.setIsmeeeting(jsonObject.getString("isMeeting"));
                                        }
                                        Log.d("IIIIIIIIIIO",""+jsonObject.isNull("isMeeting"));
                                            // Every exhibitor starts unflagged; the loop after
                                            // parsing sets the flag only for ids found in the
                                            // people-to-meet list.
                                            exhibitorsModel.setCompanyFlag(false);
                                        JSONArray json_UserProfile = jsonObject.getJSONArray("user");
                                        Log.d("IIIIIIIIIIO"," json_UserProfile.getJSONArray=====   "+ jsonObject.getJSONArray("user").toString());

                                        ArrayList<ExhibitorUserModel> exhibitorUserModels = new ArrayList<ExhibitorUserModel>();

                                        // Each contact in the exhibitor's user array becomes an
                                        // ExhibitorUserModel holding firstname and mobile, both
                                        // required.
                                        for (int j = 0; j < json_UserProfile.length(); j++) {
                                            JSONObject json_exhibitoreUser = json_UserProfile.getJSONObject(j);
                                            ExhibitorUserModel exhibitorUserModel = new ExhibitorUserModel();

                                            exhibitorUserModel.setName(json_exhibitoreUser.getString("firstname"));
                                            exhibitorUserModel.setMobile(json_exhibitoreUser.getString("mobile"));
                                            exhibitorUserModels.add(exhibitorUserModel);
                                        }
                                        exhibitorsModel.setExhibitorUserModels(exhibitorUserModels);
                                        exhibitorsModels.add(exhibitorsModel);



                                    }

                                    // The cache is written before flags are applied, and a later
                                    // onResume shows the list from this cache instead of fetching
                                    // again.
                                    sessionManager.putExibitorsList(exhibitorsModels);

                                    // Each stored people-to-meet entry is compared by company id
                                    // with every parsed exhibitor, stopping at the first match;
                                    // for example three saved entries against fifty exhibitors
                                    // make at most 150 id comparisons.
                                    ArrayList<ExhibitorsModel> pplToMeetListexibitor = sessionManager.getPplToMeetListexibitor();

                                    // Flag exhibitors that are already in the people-to-meet list
                                    for (int i = 0; i < pplToMeetListexibitor.size(); i++) {
                                        for (int j = 0; j < exhibitorsModels.size(); j++) {
                                            if (exhibitorsModels.get(j).getCompanyId().equals(pplToMeetListexibitor.get(i).getCompanyId())) {
                                                ExhibitorsModel exhibitorsModel = exhibitorsModels.get(j);
                                                exhibitorsModel.setCompanyFlag(true);
                                                exhibitorsModels.set(j, exhibitorsModel);
                                                break;
                                            }
                                        }

                                    }

                                    exhibitorsModelsOld.clear();
                                    // The master copy for searching is taken after flagging, so
                                    // filtered results keep the flags.
                                    exhibitorsModelsOld.addAll(exhibitorsModels);
                                    isFinalized = true;

                                    // A new adapter is built for every successful reply; this path
                                    // does not sort, so the list first appears in the order the
                                    // server sent.
                                    exhibitorCustomAdapter = new ExhibitorCustomAdapter(getActivity(), exhibitorsModels);
                                    Log.d("adpter", "" + exhibitorCustomAdapter  + "  list   "+listView);
                                    listView.setAdapter(exhibitorCustomAdapter);
                                }

                            } else {
                                // Throws when the reply has no error object, which is then only
                                // printed by the catch below.
                                JSONObject jsonObjectError = jsonResponse.getJSONObject("error");
                                Toast.makeText(getActivity(), jsonObjectError.getString("message"), Toast.LENGTH_SHORT).show();
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }
                // The progress bar is hidden before the error body is read, so it goes away even
                // when the body cannot be parsed.
                if (exhibitorsProgressbar != null)
                    exhibitorsProgressbar.setVisibility(View.GONE);
                // Errors without a response body, such as timeouts or no connection, end here with
                // no message to the user.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The body is decoded with the platform default charset and must be a JSON
                        // object holding error.message.
                        String errBody = new String(error.networkResponse.data);
                        JSONObject jsonObject = new JSONObject(errBody);
                        String message = jsonObject.getJSONObject("error").getString("message");

                        // The server signals an ended session with the message text logout; the
                        // steps below run in order and end this activity.
                        if (message.equals("logout")) {
                            Log.e("Volley", "Error" + message);
                            BluetoothAdapter mBluetoothAdapter = null;
                            BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());

                            // BleUtil may return no manager, and the adapter may be absent, so
                            // Bluetooth is disabled only when both exist and it is on.
                            if (bluetoothManager != null) {
                                mBluetoothAdapter = bluetoothManager.getAdapter();
                            }

                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                mBluetoothAdapter.disable();
                            }

                            // This instance is built only so its class can be used to check for
                            // and stop the running beacon service.
                            SensorServiceBeacon  beacon=new SensorServiceBeacon(getActivity());

                            if (Methods.isMyServiceRunning(beacon.getClass(),getActivity())) {
                                getActivity().stopService(new Intent(getActivity(), beacon.getClass()));
                            }
                            // Stored preferences are cleared before the login screen starts, so it
                            // opens with no saved session data.
                            sessionManager.deleteAllSharePrefs();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // Together these flags start login in a new task and clear the old
                            // one, so Back cannot return to this screen; finish then closes the
                            // current activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        } else {
                            Log.e("Volley", "Error" + message);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        if (exhibitorsProgressbar != null)
                            exhibitorsProgressbar.setVisibility(View.GONE);

                    }

                }
            }
        });

        // Timeout is 7500 ms, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every fetch builds a new request queue from the activity context rather than sharing
        // one.
        RequestQueue mRequestQueue = Volley.newRequestQueue(getActivity());
        mRequestQueue.add(request);
    }
    /**
     * Returns models whose lowercased company name or category contains the lowercased query, in
     * input order; an empty query matches everything, because every string contains the empty
     * string.
     */
    public ArrayList<ExhibitorsModel> filter(List<ExhibitorsModel> models, String query) {
        query = query.toLowerCase();
        final ArrayList<ExhibitorsModel> filteredModeList = new ArrayList<>();
        Log.d("Size","size  "+models.size());
        for (ExhibitorsModel model : models) {
            final String text = model.getCompanyName().toLowerCase();
            String SegmentText;
            // Models with a null or "null" category match by company name alone.
            if(model.getComapnyCategory()==null || model.getComapnyCategory().equals("null")){
                if (text.contains(query)) {
                    filteredModeList.add(model);
                }
            }
            else {
                SegmentText=model.getComapnyCategory().toLowerCase();
                // Name is tested first, so a model matching both name and category is still added
                // only once.
                if (text.contains(query)) {
                    filteredModeList.add(model);
                } else if (SegmentText.contains(query)) {
                    filteredModeList.add(model);
                }

            }
        }
        return filteredModeList;
    }

}
