/*
 * Shows a searchable list of jurors: on creation it either posts the current user id to the
 * server's jury endpoint or, when offline, reads the list cached in the session store. A
 * successful reply is parsed into models, cached for later offline use, copied into a second full
 * list and bound to the list view through a custom adapter. A text watcher on the search box then
 * filters that full copy by name and passes each result to the adapter, but only after the
 * isFinalized flag shows data is loaded. An error reply whose message is logout turns off
 * Bluetooth, stops the beacon service, wipes stored preferences and returns to the login screen.
 */
package com.jalravik.isa.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.jalravik.isa.Adapters.JuryCustomAdapter;
import com.jalravik.isa.Models.JuryModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuryFragment extends Fragment {


    View view;

    ProgressBar juryFProgressbar;

    ListView listView;
    JuryCustomAdapter juryCustomAdapter;
    /**
     * Created in initUtilities together with the session manager; both must exist before the
     * connectivity check in onCreateView reads them.
     */
    private ConnectionDetector connectionDetector;

    EditText editTextJury;
    /**
     * juryModels is the list the adapter shows, while juryModelsOld holds every loaded juror and
     * is the only source the search filter reads, so filtering never shrinks the data it starts
     * from.
     */
    ArrayList<JuryModel> juryModels, juryModelsOld;
    /**
     * Set true only once an adapter has been created from loaded data; the text watcher checks it
     * so it never calls the adapter while the adapter is still null.
     */
    Boolean isFinalized = false;

    /**
     * Supplies the user id, the base URL and the cached jury list, and is wiped when the server
     * reports a logout.
     */
    private SessionManager sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_jury, container, false);


        // initUtilities must run before the connectivity check and the request, since both read
        // the detector and session manager it creates. Keeping the keyboard hidden stops the
        // search box from opening it as soon as the screen appears.
        if (getActivity() != null) {
            initUtilities();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        }

        // Both lists start empty on each view creation; the server reply appends to juryModels and
        // juryModelsOld, so they must be empty before the request is sent.
        juryModels = new ArrayList<>();
        juryModelsOld = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.listviewJury);
        editTextJury = (EditText) view.findViewById(R.id.editTextJury);

        juryFProgressbar = (ProgressBar) view.findViewById(R.id.juryFProgressbar);


        // Online, the request fills the lists and builds the adapter later, when the reply
        // arrives; offline, the cached list is shown at once and search works immediately.
        if (connectionDetector.isConnectingToInternet()){
            getJuryListFromServer();

        }else {
            // Offline: show the jury list cached by the last successful request
            juryModels = sessionManager.getJuryList();
            // The full copy must match what is displayed so that clearing the search box brings
            // back every cached juror.
            juryModelsOld.clear();
            juryModelsOld.addAll(juryModels);
            isFinalized = true;
            juryCustomAdapter = new JuryCustomAdapter(getActivity(), juryModels);

            listView.setAdapter(juryCustomAdapter);
        }





        // Only onTextChanged does work; the other two callbacks are required by the TextWatcher
        // interface.
        editTextJury.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                // Filtering always reads juryModelsOld rather than the adapter's current list, so
                // typing "ab" and then deleting back to "a" searches the full set again instead of
                // the previous result.
                if (isFinalized) {
                    List<JuryModel> allJurors = juryModelsOld;
                    Log.d("Size", "coupleModels  " + allJurors.size());
                    String text = editTextJury.getText().toString();
                    ArrayList<JuryModel> data = filter(allJurors, text);

                    juryCustomAdapter.animateTo(data);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });




        return view;
    }

    /**
     * Needs an attached activity as context; onCreateView calls it only when getActivity() is not
     * null.
     */
    public void initUtilities() {

        connectionDetector = new ConnectionDetector(getActivity());
        sessionManager = new SessionManager(getActivity());
    }

    /**
     * Builds three hard-coded jurors with fixed image links, company names, designations,
     * descriptions and literal social labels, adds them to juryModels and then copies them into
     * juryModelsOld, the same two steps a server load performs.
     */
    private void initDummyItems() {


        JuryModel Jury1 = new JuryModel();
        Jury1.setJuryName("Casey Morgan");
        Jury1.setJuryImage("http://media.example/public/uploads/jury/juror1.jpg");
        Jury1.setJuryCompany("FITCH India");
        Jury1.setJuryTwitter("Twitter");
        Jury1.setJuryLinkedin("Linkedin");

        Jury1.setJuryDesignation("Creative Director");
        Jury1.setJuryDescription("As an executive level Creative Director for both leading retail clients and agencies, Jordan brings to Honest a wealth of experience in all aspects of a customer’s interaction with a brand.  He knows how to implement innovative, creative and effective branding, marketing and ways of working and is equally comfortable with conceptual thinking as he is concentrating on the finest detail.\n\nBefore becoming Creative Director at Honest, Jordan was Global Creative Principal at New Look, responsible for shaping the visual, verbal and physical expression of the New Look brand around the world. He was responsible for leading the in-house creative talent – graphic, store and digital designers, production managers and writers – whilst also briefing and collaborating with external agencies.\n\nPreviously, Jordan spent over 10 years as Principle Creative Director at one of the UK’s leading agencies,ChecklandKindleysides, and 7 years at the global powerhouse Fitch - with work encompassing all disciplines for brands across the globe. Jordan’s role was to inspire and maintain both creative and commercial performance. He brings unbeatable commercial experience to Honest, which our clients find invaluable. ");





        JuryModel Jury2 = new JuryModel();
        Jury2.setJuryName("Robin Hale");
        Jury2.setJuryImage("http://media.example/public/uploads/jury/juror2.jpg");
        Jury2.setJuryCompany("Gensler");
        Jury2.setJuryTwitter("Twitter");
        Jury2.setJuryLinkedin("Linkedin");
        Jury2.setJuryDesignation("Senior Associate and design leader");

        Jury2.setJuryDescription("As an executive level Creative Director for both leading retail clients and agencies, Jordan brings to Honest a wealth of experience in all aspects of a customer’s interaction with a brand.  He knows how to implement innovative, creative and effective branding, marketing and ways of working and is equally comfortable with conceptual thinking as he is concentrating on the finest detail.\n\nBefore becoming Creative Director at Honest, Jordan was Global Creative Principal at New Look, responsible for shaping the visual, verbal and physical expression of the New Look brand around the world. He was responsible for leading the in-house creative talent – graphic, store and digital designers, production managers and writers – whilst also briefing and collaborating with external agencies.\n\nPreviously, Jordan spent over 10 years as Principle Creative Director at one of the UK’s leading agencies,ChecklandKindleysides, and 7 years at the global powerhouse Fitch - with work encompassing all disciplines for brands across the globe. Jordan’s role was to inspire and maintain both creative and commercial performance. He brings unbeatable commercial experience to Honest, which our clients find invaluable. ");





        JuryModel Jury3 = new JuryModel();
        Jury3.setJuryName("Jordan Blake");
        Jury3.setJuryImage("http://media.example/public/uploads/jury/juror3.jpg");
        Jury3.setJuryCompany("The Honest Brand");
        Jury3.setJuryTwitter("Twitter");
        Jury3.setJuryLinkedin("Linkedin");
        Jury3.setJuryDesignation("Consultant, Creative Director");

        Jury3.setJuryDescription("As an executive level Creative Director for both leading retail clients and agencies, Jordan brings to Honest a wealth of experience in all aspects of a customer’s interaction with a brand.  He knows how to implement innovative, creative and effective branding, marketing and ways of working and is equally comfortable with conceptual thinking as he is concentrating on the finest detail.\n\nBefore becoming Creative Director at Honest, Jordan was Global Creative Principal at New Look, responsible for shaping the visual, verbal and physical expression of the New Look brand around the world. He was responsible for leading the in-house creative talent – graphic, store and digital designers, production managers and writers – whilst also briefing and collaborating with external agencies.\n\nPreviously, Jordan spent over 10 years as Principle Creative Director at one of the UK’s leading agencies,ChecklandKindleysides, and 7 years at the global powerhouse Fitch - with work encompassing all disciplines for brands across the globe. Jordan’s role was to inspire and maintain both creative and commercial performance. He brings unbeatable commercial experience to Honest, which our clients find invaluable. ");





        juryModels.add(Jury1);
        juryModels.add(Jury2);
        juryModels.add(Jury3);


        juryModelsOld.addAll(juryModels);
    }
    /**
     * Case-insensitive substring match on the name only: the query and each name are lowercased,
     * so the query "BC X" becomes "bc x" and matches a juror named "Abc Xyz" but not "Abc Def". An
     * empty query is contained in every name, so all models come back. A model whose name is null
     * throws a NullPointerException. The input list is only read; matches go into a new list in
     * their original order.
     */
    public ArrayList<JuryModel> filter(List<JuryModel> models, String query) {
        query = query.toLowerCase();
        final ArrayList<JuryModel> filteredModelList = new ArrayList<>();
        Log.d("Size", "size  " + models.size());
        for (JuryModel model : models) {
            Log.d("TITLTE", " CLIENT" + model.toString());
            final String textOne = model.getJuryName().toLowerCase();
            Log.d("textOne", "getFirst_name()" + model.getJuryName() + " textOne " + textOne + " query " + query);
            if (textOne.contains(query)) {
                Log.d("Tag", "couplesModelArrayList.get(j).getFirst_name()" + model.getJuryName());
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
    /**
     * Posts a body of the form {"currentuser": user id} to the base URL plus user/getJuries and
     * shows the progress bar until a reply or an error arrives. Both callbacks run later on the
     * main thread, so each first checks that the fragment still has an activity.
     */
    private void getJuryListFromServer() {

        JSONObject innerOBject = null;
        juryFProgressbar.setVisibility(View.VISIBLE);
        try {

            innerOBject = new JSONObject();

            innerOBject.put("currentuser", sessionManager.getUserInfo().getUserId());
            Log.d("hello", "hello " + innerOBject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/getJuries", innerOBject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return; // the screen was left before the reply came
                }

                juryFProgressbar.setVisibility(View.GONE);
                try {

                    // In org.json, JSONObject.NULL equals null, so this test rejects both a
                    // missing success key and an explicit JSON null; such replies go to the error
                    // branch below.
                    if (response.has("success") && !response.get("success").equals(null)) {
                        Log.d("OOOOOOOOOOO", "" + response.get("success").toString());

                        JSONObject innerObject = response.getJSONObject("success");

                        if (!response.get("success").equals(null)) {

                            JSONObject juriesObject = response.getJSONObject("success");
                            JSONArray jsonArray = juriesObject.getJSONArray("juries");

                            // name, shortdesc and description are read with getString, which
                            // throws if a key is missing; the catch then skips the rest, so jurors
                            // parsed before that entry stay in juryModels but no adapter is set.
                            for (int h = 0; h < jsonArray.length(); h++) {
                                JSONObject tempObject = jsonArray.getJSONObject(h);
                                JuryModel juryModel = new JuryModel();
                                juryModel.setJuryName(tempObject.getString("name"));
                                juryModel.setJurySortDescription(tempObject.getString("shortdesc"));
                                juryModel.setJuryDescription(tempObject.getString("description"));
                                if (tempObject.has("image") && !tempObject.isNull("image")) {
                                    juryModel.setJuryImage(tempObject.getString("image"));
                                }
                                if (tempObject.has("company") && !tempObject.isNull("company")) {
                                    juryModel.setJuryCompany(tempObject.getString("company"));
                                }
                                // isNull is also true for an absent key, so these optional fields
                                // are left unset when missing or null, as image and company are
                                // above.
                                if (!tempObject.isNull("linkedin")) {
                                    juryModel.setJuryLinkedin(tempObject.getString("linkedin"));
                                }
                                if (!tempObject.isNull("twitter")) {
                                    juryModel.setJuryTwitter(tempObject.getString("twitter"));
                                }
                                if (!tempObject.isNull("type")) {
                                    juryModel.setJuryType(tempObject.getString("type"));
                                }
                                if (!tempObject.isNull("designation")) {
                                    juryModel.setJuryDesignation(tempObject.getString("designation"));
                                }
                                juryModels.add(juryModel);

                            }

                            // This cache is what the offline branch of onCreateView reads back.
                            sessionManager.putJuryList(juryModels);

                            // The full copy and the flag are set before the adapter exists; any
                            // search typed after this point filters the complete list.
                            juryModelsOld.addAll(juryModels);
                            isFinalized = true;
                            juryCustomAdapter = new JuryCustomAdapter(getActivity(), juryModels);

                            listView.setAdapter(juryCustomAdapter);

                        }

                    } else {

                        // A reply without a usable success object is expected to carry
                        // error.message, which is shown as a toast; if error is missing,
                        // getJSONObject throws and the reply is only logged.
                        JSONObject errorObject = response.getJSONObject("error");

                        String errorMessage = errorObject.getString("message");
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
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

                if (juryFProgressbar != null) {
                    juryFProgressbar.setVisibility(View.GONE);
                }
                // Only errors that arrive with a response body are handled; a timeout or
                // connection failure has no networkResponse, so its only visible effect is the
                // hidden progress bar.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        JSONObject innerObject = null;
                        try {
                            // The body is decoded with the platform default charset and must be a
                            // JSON object holding an error object with a message string.
                            innerObject = new JSONObject(new String(error.networkResponse.data));
                            JSONObject errorObject = innerObject.getJSONObject("error");

                            // Server ended the session: stop beacon scanning, clear stored data and go back to login
                            if (errorObject.getString("message").equals("logout")) {
                                Log.e("Volley", "Error" + errorObject.getString("message"));

                                // Bluetooth is turned off only if an adapter exists and is
                                // enabled, and the beacon service is stopped only if it is
                                // running; the SensorServiceBeacon instance is created only so its
                                // class can be passed to these checks.
                                final BluetoothManager bluetoothManager = BleUtil.getManager(getActivity());
                                BluetoothAdapter bluetoothAdapter = null;
                                if (bluetoothManager != null) {
                                    bluetoothAdapter = bluetoothManager.getAdapter();
                                }

                                if (bluetoothAdapter != null) {
                                    if (bluetoothAdapter.isEnabled()) {
                                        bluetoothAdapter.disable();
                                    }

                                }
                                SensorServiceBeacon mSensorService = new SensorServiceBeacon(getActivity());

                                if (Methods.isMyServiceRunning(mSensorService.getClass(), getActivity())) {
                                    getActivity().stopService(new Intent(getActivity(), mSensorService.getClass()));
                                }

                                // Stored preferences are wiped before login opens; CLEAR_TASK
                                // together with NEW_TASK starts login in a fresh task so Back
                                // cannot return here, and finish() ends the current activity.
                                sessionManager.deleteAllSharePrefs();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);

                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            } else {

                                String errorMessage = errorObject.getString("message");
                                Log.e("Volley", "Error" + errorMessage);

                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON or has no error.message ends up here; the
                            // progress bar is hidden again.
                            e.printStackTrace();
                            if (juryFProgressbar != null) {
                                juryFProgressbar.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            }
        });


        // Each attempt waits 7500 ms before timing out; the retry count and backoff multiplier are
        // Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Each call creates its own request queue, and the request is sent once it is added.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsonObjectRequest);

    }

}
