/*
 * Shows a searchable list of delegates. On view creation it either reuses the delegate list cached
 * in the session store or, when online, posts the current user id to the server's getDelegates
 * endpoint and caches the parsed reply. Both paths flag delegates whose ids appear in the
 * session's people-to-meet list, copy the result into a backup list and attach a
 * DelegateCustomAdapter. Typing in the search box filters that backup copy by full name, sorts by
 * first name and animates the adapter to the result, but only once isFinalized is set. A server
 * "logout" error clears stored preferences, stops the beacon service and opens the login screen.
 */
package com.jalravik.isa.Fragments;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Adapters.DelegateCustomAdapter;
import com.jalravik.isa.Adapters.GenericModelAdapter;
import com.jalravik.isa.Models.GenericModel;
import com.jalravik.isa.Models.UserModel;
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

public class DelegatesFragment extends Fragment {
	/**
	 * Created in initUtilities and used for the cached delegates, the people-to-meet list, the
	 * current user and the base URL; it is only set when an activity was attached during
	 * onCreateView.
	 */
	private SessionManager sessionManager;

    /**
     * Unfiltered snapshot the search always starts from, so deleting characters from the query
     * brings hidden delegates back.
     */
    ArrayList<UserModel> userModelsOld;
    ProgressBar progressbarDelegate;
    ArrayList<UserModel> userModels;
    /**
     * Gate for the text watcher: it becomes true only after an adapter is attached, because
     * delegateCustomAdapter is null until then.
     */
    Boolean isFinalized = false;
	EditText editTextDelegate;
	DelegateCustomAdapter delegateCustomAdapter;
	View view;
    ConnectionDetector connectionDetector;
	ListView listView;

    GenericModelAdapter adapter;
	/**
	 * Reads the row and column stored as tags on the clicked view, picks that row's model list by
	 * its item type from the generic adapter, and toasts the header of the model at the column.
	 */
	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int row = (int) v.getTag(R.id.row);
			int col = (int) v.getTag(R.id.col);
			List<GenericModel> rowModels = adapter.getItem(row).get(adapter.getItemTypeAtPosition(row));
			GenericModel model = rowModels.get(col);
			Toast.makeText(getActivity(), "" + model.getHeader(), Toast.LENGTH_SHORT).show();
		}
	};





	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view=inflater.inflate(R.layout.fragment_delegate_layout, container, false);
        // Must run before the session check below, which dereferences sessionManager.
        if (getActivity()!=null) {
               initUtilities();
       }
		editTextDelegate = (EditText) view.findViewById(R.id.editTextdelegate);
        progressbarDelegate= (ProgressBar) view.findViewById(R.id.progressbarDelegate);
		if (getActivity()!=null) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// Fresh lists on every view creation, so a recreated view does not append a second copy of
		// the fetched delegates to the old list.
		userModels = new ArrayList<>();
		userModelsOld= new ArrayList<>();
		listView = (ListView) view.findViewById(R.id.listviewdelegate);

		// An empty cache means this is the first load, so the list is fetched; otherwise the
		// cached list is shown at once without a network call.
		if (sessionManager.getDelegatesList().size() == 0) {
			if (connectionDetector.isConnectingToInternet()) {
                getServerData();
			} else {
				// Without a connection nothing is loaded, isFinalized stays false and typing in
				// the search box has no effect.
				Toast.makeText(getActivity(), R.string.nointernetmessage, Toast.LENGTH_SHORT).show();
			}
		} else {
            progressbarDelegate.setVisibility(View.GONE);

            // Replaces the empty list with the cached delegates; note that this path does not sort
            // them, whereas the fetch path does.
            userModels = sessionManager.getDelegatesList();

            // For each person to meet, the first delegate with the same id is flagged and the
            // inner loop breaks. Example: people-to-meet ids ["7"] and delegate ids ["3","7","7"]
            // flag only index 1.
            final ArrayList<UserModel> pplToMeetListdelegate = sessionManager.getPplToMeetListdelegate();
            for (int i=0;i<pplToMeetListdelegate.size();i++){
                for (int j=0;j<userModels.size();j++){
                    if (userModels.get(j).getUserId().equals(pplToMeetListdelegate.get(i).getUserId())){
                        UserModel model=userModels.get(j);
                        model.setUserFlag(true);
                        userModels.set(j,model);
                        break;

                    }
                }
            }
            // A separate list holding the same UserModel objects, so flags set above are visible
            // through both lists.
            userModelsOld.clear();
            userModelsOld.addAll(userModels);
            delegateCustomAdapter = new DelegateCustomAdapter(getActivity(),userModels);
            Log.d("adpter",delegateCustomAdapter+"  list   "+listView);
            listView.setAdapter(delegateCustomAdapter);
            isFinalized=true;
		}


        editTextDelegate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keystrokes before the list is ready are ignored rather than filtering a null
                // adapter.
                if (isFinalized) {
                    List<UserModel> allDelegates = new ArrayList<UserModel>();
                    allDelegates.addAll(userModelsOld);
                    Log.d("Size","coupleModels  "+allDelegates.size());
                    // The query is taken from the field's current text, which equals s at this
                    // point.
                    final ArrayList<UserModel> filteredModelList = filter(allDelegates, editTextDelegate.getText().toString());

                    // Sorting on every keystroke gives first-name order even when the list came
                    // from the unsorted cache path.
                    Collections.sort(filteredModelList, UserModel.UserFirstName);
                    delegateCustomAdapter.animateTo(filteredModelList);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }


        });

		return view;
	}

    /**
     * Both helpers take the activity as their context, so this must only be called while the
     * fragment is attached.
     */
    public void initUtilities() {
        sessionManager = new SessionManager(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides any keyboard already shown, using the window token of the view returned from
		// onCreateView.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	/**
	 * Static so it can hide the keyboard for any window token without a fragment instance.
	 */
	public static void closeKeyboard(Context context, IBinder windowToken) {
		InputMethodManager mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Builds five sample delegates, flags the ones in the people-to-meet list the same way as the
	 * other load paths, and appends them to both lists without clearing either, so it expects both
	 * to be empty.
	 */
	private void initDummyItems() {
		UserModel userModel1=new UserModel();
        userModel1.setUserId("51");
        userModel1.setUserfirstname("Delegate");
        userModel1.setUserlastName("1");
        userModel1.setUserCompany("company 1");
        userModel1.setUserDesignation("Analyst");
        UserModel userModel2=new UserModel();
        userModel1.setUserId("2");
        userModel2.setUserfirstname("Delegate");
        userModel2.setUserlastName("2");
        userModel2.setUserCompany("company 2");
        userModel2.setUserDesignation("BDM");
        UserModel userModel3=new UserModel();
        userModel3.setUserId("2");
        userModel3.setUserfirstname("Delegate");
        userModel3.setUserlastName("3");
        userModel3.setUserCompany("company 3");
        userModel3.setUserDesignation("Analyst");
        UserModel userModel4=new UserModel();
        userModel4.setUserId("3");
        userModel4.setUserfirstname("Delegate");
        userModel4.setUserlastName("4");
        userModel4.setUserCompany("company 4");
        userModel4.setUserDesignation("Analyst");
        UserModel userModel5=new UserModel();
        userModel5.setUserId("4");
        userModel5.setUserfirstname("Delegate");
        userModel5.setUserlastName("5");
        userModel5.setUserCompany("company 5");
        userModel5.setUserDesignation("Analyst");
        userModels.add(userModel1);
        userModels.add(userModel2);
        userModels.add(userModel3);
        userModels.add(userModel4);
        userModels.add(userModel5);
        final ArrayList<UserModel> pplToMeetListdelegate = sessionManager.getPplToMeetListdelegate();
        for (int i=0;i<pplToMeetListdelegate.size();i++){
            for (int j=0;j<userModels.size();j++){
                if (userModels.get(j).getUserId().equals(pplToMeetListdelegate.get(i).getUserId())){
                    UserModel model=userModels.get(j);
                    model.setUserFlag(true);
                    userModels.set(j,model);
                    break;

                }
            }
        }
        userModelsOld.addAll(userModels);
	}

    /**
     * Lowercases the query and each "firstname lastname" pair, then keeps models whose joined name
     * contains the query. Example: "E 2" becomes "e 2" and matches "Delegate 2" via "delegate 2";
     * an empty query matches every model. Both name parts must be non-null, since each is
     * lowercased.
     */
    public ArrayList<UserModel> filter(List<UserModel> models, String query) {
        query = query.toLowerCase();
        final ArrayList<UserModel> modelList = new ArrayList<UserModel>();
        Log.d("Size", "size  " + models.size());
        for (UserModel model : models) {
            Log.d("TITLTE", " CLIENT" + model.toString());
            final String text = model.getUserfirstname().toLowerCase() + " " + model.getUserlastName().toLowerCase();
            if (text.contains(query)) {
                modelList.add(model);
            }
        }
        return modelList;
    }

    /**
     * Shows the progress bar and sends an asynchronous POST; the response or error listener later
     * hides it and, on success, fills and displays the list.
     */
    private void getServerData() {
        progressbarDelegate.setVisibility(View.VISIBLE);
        // If put fails, the body is still sent, just without currentuser.
        JSONObject jsobj = null;
        try {
            jsobj = new JSONObject();
            jsobj.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello", "hello " + jsobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is {"currentuser": <current user id>}, posted to the base URL from the session
        // plus "user/getDelegates".
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, sessionManager.getNewBaseURL() + "user/getDelegates", jsobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }
                progressbarDelegate.setVisibility(View.GONE);
                try {
                    // With org.json, a JSON null value equals Java null, so this rejects both a
                    // missing and an explicitly null "success". In the else branch, a reply with
                    // neither "success" nor "error" throws JSONException and is only logged.
                    if (response.has("success") && !response.get("success").equals(null)) {
                            Log.d("OOOOOOOOOOO","DELELLLLLLLLL"+response.get("success").toString());
                                if (!response.get("success").equals(null)) {
                                JSONArray attendeeList = null;

                                    JSONObject object = response.getJSONObject("success");
                                    // Expects the reply shape {"success": {"delegates": [ ... ]}}.
                                    attendeeList = object.getJSONArray("delegates");
                                    for (int i = 0; i < attendeeList.length(); i++) {
                                        JSONObject jsuobj = attendeeList.getJSONObject(i);
                                        UserModel userModel = new UserModel();
                                        // Each field is copied only when present and non-null in
                                        // the JSON; absent fields keep whatever UserModel holds by
                                        // default.
                                        if (jsuobj.isNull("id") == false) {
                                            userModel.setUserId(jsuobj.getString("id"));
                                        }
                                        if (jsuobj.isNull("firstname") == false) {
                                            userModel.setUserfirstname(jsuobj.getString("firstname"));
                                        }
                                        if (jsuobj.isNull("lastname") == false) {
                                            userModel.setUserlastName(jsuobj.getString("lastname"));
                                        }
                                        if (jsuobj.isNull("company") == false) {
                                            userModel.setUserCompany(jsuobj.getString("company"));
                                        }
                                        if (jsuobj.isNull("email") == false) {
                                            userModel.setUserEmail(jsuobj.getString("email"));
                                        }
                                        if (jsuobj.isNull("mobile") == false) {
                                            userModel.setUserMobile(jsuobj.getString("mobile"));
                                        }
                                        if (jsuobj.isNull("designation") == false) {
                                            userModel.setUserDesignation(jsuobj.getString("designation"));
                                        }
                                        if (jsuobj.isNull("website") == false) {
                                            userModel.setUserWebsite(jsuobj.getString("website"));
                                        }
                                        if (jsuobj.isNull("city") == false) {
                                            userModel.setUserCity(jsuobj.getString("city"));
                                        }
                                        if (jsuobj.isNull("pin") == false) {
                                            userModel.setUserPin(jsuobj.getString("pin"));
                                        }
                                        if (jsuobj.isNull("address") == false) {
                                            userModel.setUserAddress(jsuobj.getString("address"));
                                        }
                                        if (jsuobj.isNull("image") == false) {
                                            userModel.setUserImage(jsuobj.getString("image"));
                                        }
                                        if (jsuobj.isNull("imagethumbnail") == false) {
                                            userModel.setUserimagethumbnail(jsuobj.getString("imagethumbnail"));
                                        }
                                        if (jsuobj.isNull("gender") == false) {
                                            userModel.setUsergender(jsuobj.getString("gender"));
                                        }
                                        if (jsuobj.isNull("type") == false) {
                                            userModel.setUserType(jsuobj.getString("type"));
                                        }
                                        if (jsuobj.isNull("descr") == false) {
                                            userModel.setUserdescription(jsuobj.getString("descr"));
                                        }

                                        if (jsuobj.isNull("isMeeting") == false) {
                                            userModel.setIsmeeeting(jsuobj.getString("isMeeting"));
                                        }
                                        // Appends to the list that onCreateView just emptied, so
                                        // the delegates appear once in reply order until the sort
                                        // below.
                                        userModels.add(userModel);
                                    }
                                    // The cache is written before the flags are set and before
                                    // sorting; the cached path flags the delegates again on its
                                    // next use.
                                    sessionManager.putDelegateList(userModels);

                                    final ArrayList<UserModel> pplToMeetListdelegate = sessionManager.getPplToMeetListdelegate();
                                    for (int i=0;i<pplToMeetListdelegate.size();i++){
                                        for (int j=0;j<userModels.size();j++){
                                            if (userModels.get(j).getUserId().equals(pplToMeetListdelegate.get(i).getUserId())){
                                                UserModel model=userModels.get(j);
                                                model.setUserFlag(true);
                                                userModels.set(j,model);
                                                break;

                                            }
                                        }
                                    }
                                    // Sorted by the UserFirstName comparator before the snapshot
                                    // is taken, so both lists share the same order.
                                    Collections.sort(userModels, UserModel.UserFirstName);
                                    userModelsOld.clear();
                                    userModelsOld.addAll(userModels);

                                    // A new adapter is built around userModels on each successful
                                    // fetch.
                                    delegateCustomAdapter=new DelegateCustomAdapter(getActivity(),userModels);
                                Log.d("adpter",delegateCustomAdapter+"  list   "+listView);
                                    listView.setAdapter(delegateCustomAdapter);
                                // Only now does the search box start filtering.
                                isFinalized=true;

                            }
                        } else {
                        // Shows the server's error message when the success value is absent or
                        // null.
                        JSONObject error = response.getJSONObject("error");
                        Toast.makeText(getActivity(), error.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }
                if (progressbarDelegate != null) {
                    progressbarDelegate.setVisibility(View.GONE);
                }
                if (error != null) {
                    // Only error replies carrying a body are examined; a timeout or missing
                    // connection just hides the progress bar, leaving the list empty and search
                    // disabled.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            JSONObject errorData = new JSONObject(new String(error.networkResponse.data));
                            // A "logout" message forces a sign-out; any other message is only
                            // toasted.
                            if (errorData.getJSONObject("error").getString("message").equals("logout")) {
                                String errorMessage = errorData.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + errorMessage);
                                // Bluetooth is switched off only when a manager and adapter exist
                                // and the adapter is on.
                                BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());
                                BluetoothAdapter bluetoothAdapter = null;
                                if (bluetoothManager != null) {
                                    bluetoothAdapter = bluetoothManager.getAdapter();
                                }
                                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }

                                // This instance is only used for its class, both to check whether
                                // the service runs and to build the stop intent.
                                SensorServiceBeacon sensorService = new SensorServiceBeacon(
                                        getActivity());
                                if (Methods.isMyServiceRunning(
                                        sensorService.getClass(), getActivity())) {
                                    getActivity().stopService(new Intent(getActivity(), sensorService.getClass()));
                                }

                                // Stored preferences, including the cached delegates and user
                                // info, are cleared before the login screen opens.
                                sessionManager.deleteAllSharePrefs();
                                Intent intent = new Intent(
                                        getActivity(), LoginActivity.class);
                                // Clearing the task means pressing back from the login screen
                                // cannot return to this fragment.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                getActivity().finish();

                            } else {
                                String errorMessage = errorData.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + errorMessage);
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not JSON or lacks error.message; the bar is
                            // hidden again and no message is shown.
                            e.printStackTrace();
                            if (progressbarDelegate != null) {
                                progressbarDelegate.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
        });

        // Adding request to request queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set above gives each attempt 7500 ms with Volley's default retry count
        // and backoff multiplier; a new request queue is created on every call.
        Volley.newRequestQueue(getActivity()).add(jsObjRequest);
    }

}
