/*
 * Checks for a network, then posts the user id to user/myCatalogues and turns each returned
 * catalogue into a DataModel. Before listing, each model takes the download flag saved in
 * SessionManager under the same file name. The new list then replaces the saved one, and the
 * adapter receives both the list and the same SessionManager. An error reply shows the empty-state
 * text, while a missing connection only shows a toast. requestExternalStoragePermission asks for
 * write access to external storage.
 */
package com.jalravik.isa.Activities;

import android.Manifest;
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
import com.jalravik.isa.Adapters.DataDownload_CatAdapter;
import com.jalravik.isa.Models.DataModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in exhibitor's uploaded catalogues (user/myCatalogues) with each file's saved
 * download state; DataDownload_CatAdapter downloads, counts and opens them.
 */
public class UploadCatalogueActivity extends AppCompatActivity {

    ListView uploadCatalogueListview;
    private SessionManager sessionManager;
    Toolbar toolbar;
    RequestQueue requestQueue;
    private DataDownload_CatAdapter adapter;
    private ConnectionDetector cd;
    TextView nodata;
    public ProgressBar progressBar;
    /**
     * Request code that identifies this permission request when its result is delivered to the
     * activity.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_catalogue);
        cd = new ConnectionDetector(this);
        sessionManager = new SessionManager(this);
        toolbar = (Toolbar) findViewById(R.id.toolbarUploadCatalogue);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata = (TextView) findViewById(R.id.nodataUploadCatalogue);
        uploadCatalogueListview = (ListView) findViewById(R.id.uploadCatalogueListview);
        progressBar = (ProgressBar) findViewById(R.id.ProgressbarUploadCatalogue);
        // One queue for the activity, created before getList uses it.
        requestQueue = Volley.newRequestQueue(this);
        getList();
    }

    private void getList() {
        try {
            // Without a connection no request is sent and the list stays empty.
            if (cd.isConnectingToInternet()) {
                JSONObject json = new JSONObject();
                json.put("currentuser", sessionManager.getUserInfo().getUserId());
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/myCatalogues", json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<DataModel> uploadList = new ArrayList<>();
                        try {
                            // Hidden as soon as any reply arrives, before parsing. A reply that
                            // then fails to parse shows neither rows nor the empty-state text.
                            nodata.setVisibility(View.GONE);
                            JSONArray catalogues = response.getJSONObject("success").getJSONArray("catalogues");
                            // Every field is required. A catalogue missing one throws, and the
                            // catch then skips the session write and the adapter.
                            for (int i = 0; i < catalogues.length(); i++) {
                                JSONObject catalogue = catalogues.getJSONObject(i);
                                DataModel dataModel = new DataModel();
                                dataModel.setId(catalogue.getString("id"));
                                dataModel.setTitle(catalogue.getString("title"));
                                dataModel.setDes(catalogue.getString("description"));
                                dataModel.setFilename(catalogue.getString("filename"));
                                dataModel.setFilepath(catalogue.getString("file"));
                                // Keeps the download state saved for the same file name.
                                for (DataModel saved : sessionManager.getUploadList()) {
                                    // If several saved entries share the name, the last one wins;
                                    // a file not in the saved list keeps the default false. For
                                    // example, a saved "a.pdf" marked downloaded stays marked when
                                    // the server lists it again.
                                    if (saved.getFilename().equals(dataModel.getFilename())) {
                                        dataModel.setDload(saved.isDload());
                                    }
                                }
                                uploadList.add(dataModel);
                            }
                            // Replaces the saved list, so the state of any file the server no
                            // longer lists is dropped.
                            sessionManager.putUploadList(uploadList);
                            adapter = new DataDownload_CatAdapter(UploadCatalogueActivity.this, uploadList, sessionManager);
                            uploadCatalogueListview.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", "Error");
                        // Also the answer when the exhibitor has no catalogues ("No records found.").
                        nodata.setVisibility(View.VISIBLE);
                    }
                });
                requestQueue.add(request);
            } else {
                Toast.makeText(UploadCatalogueActivity.this, "No internet connection,try again", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Reached only while building the request body, and then nothing is sent; the reply's
            // own JSONExceptions are caught inside the listener.
            e.printStackTrace();
        }
    }

    /**
     * Shows the system prompt for write access, and the outcome comes back tagged with
     * WRITE_EXTERNAL_STORAGE.
     */
    public void requestExternalStoragePermission() {
        ActivityCompat.requestPermissions(UploadCatalogueActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
    }
}
