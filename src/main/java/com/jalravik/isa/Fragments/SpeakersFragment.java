/*
 * Shows a searchable list of event speakers. When the device is online, it posts the current
 * user's id to the server's getSpeakers endpoint, parses the reply into SpeakerModel objects,
 * caches them through SessionManager and binds them to a SpeakerCustomAdapter; when offline, it
 * binds the cached list instead. speakerModelsOld keeps the unfiltered list, and each change to
 * the search box filters it by speaker name once isFinalized shows that an adapter exists. A
 * server error message is shown as a toast, except "logout", which turns Bluetooth off, stops the
 * beacon service, wipes stored preferences and sends the user to the login screen.
 */
package com.jalravik.isa.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Adapters.SpeakerCustomAdapter;
import com.jalravik.isa.Models.SpeakerModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersFragment extends Fragment{
    View view;
    ListView listView;
    SpeakerCustomAdapter speakerCustomAdapter;
    /**
     * speakerModels is the list handed to the adapter, while speakerModelsOld is the full copy
     * that the search reads, so each keystroke filters the whole list rather than the previous
     * result.
     */
    ArrayList<SpeakerModel> speakerModels,speakerModelsOld;
    EditText editTextSpeakers;
    /**
     * Stays false until a list has been loaded and an adapter created; the text watcher checks it
     * so that it never calls animateTo on a null adapter.
     */
    Boolean isFinalized=false;
    private SessionManager sessionManager;
    ProgressBar speakerProgressbar;
    private ConnectionDetector connectionDetector;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_speaker_layout,container,false);
        if(getActivity()!=null){
            // Creates connectionDetector and sessionManager, which the connectivity check below
            // and the server request both read, so this has to run before them.
            initUtilities();
            // Keeps the keyboard hidden when the screen opens, so the search box does not grab
            // input at once.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        speakerModels=new ArrayList<>();
        speakerModelsOld=new ArrayList<>();
        listView=(ListView)view.findViewById(R.id.listviewSpeakers);
        editTextSpeakers=(EditText)view.findViewById(R.id.editTextSpeakers);
        speakerProgressbar=(ProgressBar)view.findViewById(R.id.speakerProgressbar);
        if(connectionDetector.isConnectingToInternet()){
            getSpeakerListFromServer();
        }else{
            // Offline path: the cached list from the last successful load replaces the empty list
            // and is copied into the unfiltered snapshot, and isFinalized is set so that search
            // works straight away.
            speakerModels=sessionManager.getSpeakerList();
            speakerModelsOld.addAll(speakerModels);
            isFinalized=true;
            speakerCustomAdapter=new SpeakerCustomAdapter(getActivity(),speakerModels);
            listView.setAdapter(speakerCustomAdapter);
        }
        editTextSpeakers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // While the server reply is still pending, typing is ignored; text entered then is
                // only applied on the next change after the list arrives.
                if (isFinalized)
                {
                    List<SpeakerModel> allSpeakers=speakerModelsOld;
                    Log.d("Size","coupleModels  "+allSpeakers.size());
                    // The query is read from the box rather than from charSequence, so the filter
                    // always uses the full current text.
                    ArrayList<SpeakerModel> filteredSpeakers = filter(allSpeakers, editTextSpeakers.getText().toString());
                    speakerCustomAdapter.animateTo(filteredSpeakers);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is non-null here because onCreateView has already returned the inflated view.
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }



    public void initUtilities() {
        connectionDetector=new ConnectionDetector(getActivity());
        sessionManager=new SessionManager(getActivity());
    }

    /**
     * Appends two hard-coded sample speakers to both lists; it creates no adapter and does not set
     * isFinalized, so on its own it neither shows the entries nor enables search.
     */
    private void initDummyItems() {
        SpeakerModel speakerModel=new SpeakerModel();
        speakerModel.setSpeakerName("Bijou Kurien");
        speakerModel.setSpeakerProfileUrl("http://www.event.example/images/Speaker_2016/Bijou.jpg");
        speakerModel.setSpeakerAbout1("Member Strategy Board - L Capital Asia, Chairman Managing Committee In-Store Asia 2016");
        speakerModel.setSpeakerAbout2("Bijou has been associated with marquee brands in the fast moving consumer products, consumer durables and retail industry in India for over 32 years. His association with the development of Indian retail is over 25 years. After earning his spurs at Hindustan Unilever Ltd., he joined the founding team at Titan Industries, where he helped build powerful brands in the Watch and Jewellery Industry like Titan, Fastrack, Sonata, Tanishq etc and also create India's largest exclusive brand retail chains. In his stint with Reliance Retail, he was at the forefront of one of the most ambitious retail ventures ever which dramatically transformed the Indian retail landscape. Currently, he is an independent consultant and member of the Strategic Advisory Board of L Capital, Asia (a part of the LVMH Group), an independent director on several listed and unlisted companies, advises select consumer product companies and mentors a few start-ups.\n" +
                "\n" +
                "Bijou has been associated with the India Retail Forum & Retailers Association of India and has significantly contributed to its development. In addition, he is also a member of the World Retail Congress since its inception, as a member of its Advisory board as well as the Grand Jury for selection of the World Retail award winners.\n" +
                "\n" +
                "In addition to retail industry fora, he is the Mentor of the FICCI National Retail Committee, member of the Advisory Council of the RAI and Governing boards of various academic institutions. He has also received several acknowledgements including Retail CEO of the Year (2013) by ET Now, Asia Pacific Retail Leader of the Year (2012) by the World Retail Congress etc.");

        SpeakerModel speakerModel1 =new SpeakerModel();
        speakerModel1.setSpeakerName("Abheek Singhi");
        speakerModel1.setSpeakerProfileUrl("http://www.event.example/Speaker2018/abheek.jpg");
        speakerModel1.setSpeakerAbout1("Senior Partner and Director, The Boston Consulting Group");
        speakerModel1.setSpeakerAbout2("Abheek Singhi, Senior Partner and Director, The Boston Consulting Group leads the company's Retail and Consumer practice in Asia-Pacific. Abheek was named a BCG Fellow last year; his fellowship is examining how digital and other technologies can provide leapfrog opportunities in emerging markets. Abheek has nearly 20 years of experience with clients in emerging markets such as India, China, Southeast Asia, and the Middle East. In addition, he has worked in BCG San Francisco with clients in the US and Canada. He has worked with leading consumer packaged, consumer durable, and retail companies on a wide variety of projects related to strategy, operational excellence, and organizational improvement. In those assignments, he has led teams delivering significant top-line and bottom-line impact for clients.\n" +
                "\n" +
                "Abheek has been a member of the National FMCG (fast-moving consumer goods) Committee and the National Retail Committee of the Confederation of Indian Industry (CII) for several years. In that role, he has worked to monitor the industry trends and to shape industrywide responses. Abheek has also been selected by the Aspen Institute as part of the India Leadership Initiative program and is a member of the Aspen Global Leadership Network. Abheek is a coauthor of the bestselling BCG book - The $10 Trillion Prize (published by Harvard Business Review Press). He has also written several seminal reports on the Indian agriculture, consumer, and retail sectors, and he is a frequent contributor to national newspapers and a speaker at leading business conferences and seminars.");


        speakerModels.add(speakerModel);
        speakerModels.add(speakerModel1);
        // Runs after both adds so that the snapshot used by the search holds both sample entries.
        speakerModelsOld.addAll(speakerModels);
    }
    /**
     * Case-insensitive substring match on the speaker name that returns a new list in the input
     * order and leaves models unchanged. An empty query matches every model, because any string
     * contains "". For example, the query "CD" becomes "cd" and keeps a speaker named "Ab Cd",
     * whose lowercased name "ab cd" contains it.
     */
    public ArrayList<SpeakerModel> filter(List<SpeakerModel> models, String query) {
        query = query.toLowerCase();
        final ArrayList<SpeakerModel> filteredModelList= new ArrayList<>();
        Log.d("Size","size  "+models.size());
        SpeakerModel model;
        for (int i = 0; i < models.size(); i++) {
            model=models.get(i);
            Log.d("TITLTE"," CLIENT"+model.toString());
            final String textOne = models.get(i).getSpeakerName().toLowerCase();
            Log.d("textOne","getFirst_name()"+models.get(i).getSpeakerName()+" textOne "+textOne+" query "+query);
            if (textOne.contains(query)) {
                Log.d("Tag","couplesModelArrayList.get(j).getFirst_name()"+models.get(i).getSpeakerName());
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
    private void getSpeakerListFromServer() {

        // Shown for the duration of the request; both response callbacks hide it again.
        speakerProgressbar.setVisibility(View.VISIBLE);

        JSONObject obj = null;
        // Builds the request body {"currentuser": id}. If put throws, obj is still the empty
        // object created first, and the request is sent without a user id.
        try {
            obj = new JSONObject();
            obj.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello","hello "+obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The endpoint path is appended to the base URL stored in the session.
        String url = sessionManager.getNewBaseURL()+"user/getSpeakers";
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The callbacks run after the network call returns, so the fragment may
                        // already be detached; touching views or getActivity() after that point
                        // would fail.
                        if (getActivity() == null) {
                            return; // the screen was left before the reply came
                        }
                        speakerProgressbar.setVisibility(View.GONE);
                        try {
                            // A present, non-null "success" selects the parse path; otherwise the
                            // reply is expected to carry {"error":{"message":...}}. If neither key
                            // is there, getJSONObject throws, the catch only logs it, and the
                            // progress bar has already been hidden.
                            if (response.has("success") && !response.isNull("success")) {
                                Log.d("OOOOOOOOOOO",""+response.get("success").toString());
                                // Throws JSONException when "success" is not an object, which
                                // skips the whole parse and goes to the catch below.
                                response.getJSONObject("success");
                                if(!response.isNull("success")){
                                    // The expected shape is {"success":{"speakers":[{...},...]}},
                                    // and each array element becomes one SpeakerModel.
                                    JSONArray jsonArray=response.getJSONObject("success").getJSONArray("speakers");
                                    JSONObject jsonObject;
                                    SpeakerModel speakerModel;
                                    for(int i=0;i<jsonArray.length();i++){
                                        jsonObject=jsonArray.getJSONObject(i);
                                        speakerModel=new SpeakerModel();
                                        // id, name, company, shortdesc and description are read
                                        // with getString, which throws when a key is absent. That
                                        // ends the loop: entries parsed before it stay in
                                        // speakerModels but are never cached, copied or bound.
                                        speakerModel.setSpeakerId(jsonObject.getString("id"));
                                        speakerModel.setSpeakerName(jsonObject.getString("name"));
                                        // Optional fields are copied only when present and
                                        // non-null, so their setters are skipped rather than given
                                        // the string "null".
                                        if(jsonObject.has("topic") && !jsonObject.isNull("topic")){
                                            speakerModel.setTopic(jsonObject.getString("topic"));
                                        }
                                        speakerModel.setCompany(jsonObject.getString("company"));
                                        speakerModel.setSpeakerAbout1(jsonObject.getString("shortdesc"));
                                        speakerModel.setSpeakerAbout2(jsonObject.getString("description"));
                                        if(jsonObject.has("image") && !jsonObject.isNull("image")) {
                                            speakerModel.setSpeakerProfileUrl(jsonObject.getString("image"));
                                        }
                                        // org.json's isNull also returns true for a key that is
                                        // absent, so this one check covers both a missing and a
                                        // null linkedin value.
                                        if(!jsonObject.isNull("linkedin")) {
                                            speakerModel.setSpeakerLinkdin(jsonObject.getString("linkedin"));
                                        }
                                        if(!jsonObject.isNull("twitter"))
                                        {
                                            speakerModel.setSpeakertwitter(jsonObject.getString("twitter"));
                                        }
                                        if(!jsonObject.isNull("type"))
                                        {
                                            speakerModel.setSpeakerType(jsonObject.getString("type"));

                                        }
                                        if(!jsonObject.isNull("designation")){
                                            speakerModel.setSpeakerDesignation(jsonObject.getString("designation"));
                                        }
                                        if(!jsonObject.isNull("topic"))
                                        {
                                            speakerModel.setTopic(jsonObject.getString("topic"));
                                        }
                                        speakerModels.add(speakerModel);
                                    }
                                    // Caching comes before the snapshot copy, the flag and the
                                    // adapter, so the offline path in onCreateView can later
                                    // rebuild the same list from it.
                                    sessionManager.putSpeakerList(speakerModels);
                                    speakerModelsOld.addAll(speakerModels);
                                    isFinalized=true;
                                    // The adapter is created only once the list is complete, so
                                    // the ListView receives all speakers at once.
                                    speakerCustomAdapter=new SpeakerCustomAdapter(getActivity(),speakerModels);
                                    listView.setAdapter(speakerCustomAdapter);
                                }
                            } else {
                                JSONObject obj = response.getJSONObject("error");
                                String msg = obj.getString("message");
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();


                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return; // the screen was left before the reply came
                        }
                        if (speakerProgressbar != null)
                            speakerProgressbar.setVisibility(View.GONE);

                        // Only errors that carry a response body are parsed. A timeout or a
                        // missing connection has no networkResponse, so nothing beyond hiding the
                        // progress bar happens.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String json = new String(error.networkResponse.data);
                                JSONObject obj = new JSONObject(json);
                                String err = obj.getJSONObject("error").getString("message");
                                // A "logout" message ends the session. Bluetooth is switched off
                                // if it is on, the beacon service is stopped if it is running,
                                // every stored preference is deleted, and then login opens. This
                                // order clears the session data before the next screen starts.
                                if(err.equals("logout")){
                                    Log.e("Volley", "Error" + obj.getJSONObject("error").getString("message"));
                                    BluetoothAdapter bluetoothAdapter = null;
                                    BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());
                                    if (bluetoothManager != null) {
                                        bluetoothAdapter = bluetoothManager.getAdapter();
                                    }
                                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                        bluetoothAdapter.disable();
                                    }
                                    // The instance is made only to obtain its class, which both
                                    // the running check and stopService need.
                                    SensorServiceBeacon  mSensorServiceBeacon=new SensorServiceBeacon(getActivity());
                                    if(Methods.isMyServiceRunning(mSensorServiceBeacon.getClass(),getActivity())){
                                        getActivity().stopService(new Intent(getActivity(), mSensorServiceBeacon.getClass()));
                                    }


                                    sessionManager.deleteAllSharePrefs();
                                    Intent intent=new Intent(getActivity(), LoginActivity.class);

                                    // NEW_TASK together with CLEAR_TASK starts the login screen as
                                    // the root of a fresh task, so Back cannot return to this
                                    // screen after the session data is gone.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    getActivity().finish();


                                }else {
                                    // Any other server message is shown to the user as it stands.
                                    err = obj.getJSONObject("error").getString("message");

                                    Log.e("Volley", "Error" + err);

                                    Toast.makeText(getActivity(),err,Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();

                                if (speakerProgressbar != null)
                                    speakerProgressbar.setVisibility(View.GONE);
                            }
                        }

                    }

                });
        // Each attempt waits 7500 ms before timing out. Volley's default retry count and backoff
        // multiplier are used, so later attempts get longer timeouts.
        int socketTimeout = 7500;//7.5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        // A new request queue is created on each call rather than shared across calls.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonRequest);


    }
}
