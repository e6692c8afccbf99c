/*
 * Fetches the signed-in user's list of downloadable files from a server and shows it in a list.
 * onCreate builds the helpers first, then the views and the Volley queue, and only then sends the
 * request, because getList and its callbacks use all of them. The POST response's
 * "success.knowledgebank" array becomes DataModel objects, and only entries whose status is
 * "Active" are kept. Each kept item's download flag is copied from the list SessionManager saved
 * before, matched by filename, and the merged list is saved back and handed to the adapter. With
 * no connection the user gets a toast and no request is sent.
 */
package com.jalravik.isa.Activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Adapters.DataDownloadAdapter;
import com.jalravik.isa.Models.DataModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields dataModelList, fileName and filePath are replaced on each successful response, not
 * appended to.
 */
public class DataDownloadActivity extends AppCompatActivity {

    ListView dataDownloadListview;
    private SessionManager sessionManager;
    Toolbar toolbar;
    RequestQueue requestQueue;
    private DataDownloadAdapter adapter;
    private ConnectionDetector cd;
    public ArrayList<DataModel> dataModelList;
    DataModel dataModel;
    TextView nodata;
    ArrayList<String> fileName;
    ArrayList<String> filePath;
    public ProgressBar pla_pb;
    /**
     * Request code sent with the storage permission request, so the permission result can be
     * matched to this request.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);
        // Must come before getList, which reads cd and sessionManager; otherwise the
        // NullPointerException is caught and printed in getList and nothing is requested.
        initUtilities();
        initView();
        // Created before getList because getList queues its request on it.
        requestQueue = Volley.newRequestQueue(this);
        getList();
    }

    /**
     * Must run before any response arrives, since both Volley callbacks write to nodata and
     * dataDownloadListview.
     */
    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbarDataDownload);
        setSupportActionBar(toolbar);
        nodata = (TextView) findViewById(R.id.nodata);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dataDownloadListview = (ListView) findViewById(R.id.dataDownloadListview);
        pla_pb = (ProgressBar) findViewById(R.id.ProgressbarDataDownLoad);
    }


    /**
     * Sends one asynchronous POST; the list is filled later on the response callback, not before
     * this method returns.
     */
    private void getList() {
        try {
            Log.d("GET FILES", "yyyyGET FILES");
            // When offline, only a toast is shown and nodata keeps whatever visibility the layout
            // gives it.
            if (cd.isConnectingToInternet()) {
                JSONObject json = new JSONObject();
                // Request body is {"currentuser": <user id>}, posted to the stored base URL plus
                // "user/knowledgeBank".
                json.put("currentuser", sessionManager.getUserInfo().getUserId());
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/knowledgeBank", json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dataModelList = new ArrayList<>();
                        try {
                            // Hidden before parsing, so a response that fails to parse leaves it
                            // hidden and sets no adapter.
                            nodata.setVisibility(View.GONE);
                            Log.d("RESPONSE", "yyy" + response.toString());
                            // Filled with every entry, including inactive ones, so these lists can
                            // be longer than dataModelList.
                            fileName = new ArrayList<>();
                            filePath = new ArrayList<>();
                            // getJSONObject and getJSONArray throw JSONException if the key is
                            // missing; the catch below then skips building the list.
                            JSONObject success = response.getJSONObject("success");
                            JSONArray knowledgeBank = success.getJSONArray("knowledgebank");
                            Log.d("length", "yyyy" + knowledgeBank.length());
                            for (int i = 0; i < knowledgeBank.length(); i++) {
                                dataModel = new DataModel();
                                JSONObject entry = knowledgeBank.getJSONObject(i);
                                Log.d("file", "yyy" + entry.getString("filename"));
                                fileName.add(entry.getString("filename"));
                                dataModel.setId(entry.getString("id"));
                                dataModel.setFilename(entry.getString("filename"));
                                dataModel.setFilepath(entry.getString("file"));
                                dataModel.setDes(entry.getString("description"));
                                dataModel.setCreated_on(entry.getString("created_on"));
                                dataModel.setTitle(entry.getString("title"));
                                // Starts false and is only changed by the saved-state merge below.
                                dataModel.setDload(false);
                                filePath.add(entry.getString("file"));
                                // Exact, case-sensitive match: with statuses Active, Inactive,
                                // Active, dataModelList gets 2 entries while fileName and filePath
                                // get 3.
                                if (entry.getString("status").equals("Active")) {
                                    dataModelList.add(dataModel);
                                }
                            }
                            Log.d("PLA", sessionManager.getFavoriteDataModel().size() + "\n");
                            // Carry over the saved download state for files with the same name
                            for (int i = 0; i < sessionManager.getFavoriteDataModel().size(); i++) {
                                for (int d = 0; d < dataModelList.size(); d++) {
                                    Log.d("PLA", sessionManager.getFavoriteDataModel().toString() + "\n" + dataModelList.get(d).getFilename());
                                    if (sessionManager.getFavoriteDataModel().get(i).getFilename().equals(dataModelList.get(d).getFilename())) {
                                        dataModelList.get(d).setDload(sessionManager.getFavoriteDataModel().get(i).isDload());
                                        break;
                                    }
                                }
                            }
                            // Saved after the merge, so the next load carries the flags forward;
                            // saved items whose filename is no longer in the active list are not
                            // in the stored list anymore.
                            sessionManager.putFavrioteDataModellist(dataModelList);
                            adapter = new DataDownloadAdapter(DataDownloadActivity.this, dataModelList, sessionManager);
                            dataDownloadListview.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the nodata text is shown and any adapter
                        // set earlier stays in place.
                        Log.e("Volley", "Error");
                        nodata.setVisibility(View.VISIBLE);
                    }
                });
                requestQueue.add(request);
            } else {
                Toast.makeText(DataDownloadActivity.this, "No internet connection,try again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initUtilities() {
        cd = new ConnectionDetector(this);
        sessionManager = new SessionManager(this);
    }

    /**
     * The annotation only silences API-level lint; shouldShowRequestPermissionRationale on
     * Activity needs API 23, so callers must run on such a device.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestExternalStoragePermission() {
        Log.i("MAIN", "External storage permission has NOT been granted. Requesting permission.");
        // Both branches make the same requestPermissions call; the rationale check changes only
        // what is logged.
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Log.i("MAIN", "Displaying External storage permission rationale to provide additional context.");

            // Request the permission
            ActivityCompat.requestPermissions(DataDownloadActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);
        } else {

            // Request the permission directly.
            ActivityCompat.requestPermissions(DataDownloadActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
        }
    }

}
