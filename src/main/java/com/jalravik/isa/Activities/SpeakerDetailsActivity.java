/*
 * Shows one speaker's profile, passed in as a serialized SpeakerModel, and offers links, a
 * collapsible bio, image sharing and a presentation download. onCreate binds the views and the
 * click handlers, then setData fills them from the model and the signed-in user's type. The
 * download goes from the permission and connectivity checks to getServerData, which either opens a
 * file already in Download or starts sendDownloadCountData and DownloadFileFromURL. getServerData
 * records the server's file name in the filename field, and onPostExecute reads it to find and
 * open the saved file. A "logout" error from either POST clears the session and returns to
 * LoginActivity.
 */
package com.jalravik.isa.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.jalravik.isa.Models.SpeakerModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click handlers and both POST requests read speakerModel without checking it, so the activity
 * depends on the "Speaker" extra being present when it is launched.
 */
public class SpeakerDetailsActivity extends AppCompatActivity {
    CircleImageView speakerprofileImageView;
    LinearLayout LLDP;
    private SessionManager sessionManager;
    RelativeLayout speakerDetailProgressbar;
    SpeakerModel speakerModel;
    TextView speakerNameTextview, titleSpeakerName, linkdinSpeakerButton, twitterSpeakerButton,
            speakerComapnyTextview, speakerDesignationTextview, aboutspeakerTextview,
            speakerdownloadImageview, speakerdetailsShareIV, expendspeakerTextView;
    /**
     * Set by getServerData from the first presentation in the response and read by
     * DownloadFileFromURL.onPostExecute to rebuild the saved file's path, so a second request made
     * before a download ends replaces the name that the first task will look for.
     */
    public String filename;
    private ConnectionDetector cd;
    /**
     * Request code sent with the storage permission request so that the result can be matched to
     * it.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 1;
    /**
     * False means the bio is collapsed to 5 lines and the toggle shows "see more"; the
     * expendspeakerTextView listener flips it on each tap.
     */
    boolean isTextViewClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_details);
        // Must run before setData, which reads sessionManager.getUserInfo() to decide whether LLDP
        // is shown.
        initUtilites();
        LLDP = (LinearLayout) findViewById(R.id.LLDP);
        // The model arrives as a Serializable extra under the key "Speaker", so the caller has to
        // put it under exactly that key.
        speakerModel = (SpeakerModel) getIntent().getSerializableExtra("Speaker");

        speakerDetailProgressbar = (RelativeLayout) findViewById(R.id.speakerDetailProgressbar);
        speakerNameTextview = (TextView) findViewById(R.id.speakerNameTextview);
        speakerdetailsShareIV = (TextView) findViewById(R.id.speakerdetailsShareIV);
        speakerComapnyTextview = (TextView) findViewById(R.id.speakerComapnyTextview);
        speakerDesignationTextview = (TextView) findViewById(R.id.speakerDesignationTextview);
        aboutspeakerTextview = (TextView) findViewById(R.id.aboutspeakerTextview);
        expendspeakerTextView = (TextView) findViewById(R.id.expendspeakerTextView);
        speakerprofileImageView = (CircleImageView) findViewById(R.id.speakerprofileImageView);
        speakerdownloadImageview = (TextView) findViewById(R.id.speakerdownloadImageview);
        twitterSpeakerButton = (TextView) findViewById(R.id.twitterSpeakerButton);
        linkdinSpeakerButton = (TextView) findViewById(R.id.linkdinSpeakerButton);
        titleSpeakerName = (TextView) findViewById(R.id.titleSpeakerName);

        Toolbar toolbarSpeakerDetails = (Toolbar) findViewById(R.id.toolbarspeakerDetails);
        setSupportActionBar(toolbarSpeakerDetails);

        linkdinSpeakerButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // The profile link opens only when the model holds a non-empty string; Uri.parse
                // takes it as given, so ACTION_VIEW goes to whichever app handles that scheme.
                if (speakerModel.getSpeakerLinkdin() != null && !speakerModel.getSpeakerLinkdin().equals("")) {
                    Uri uri = Uri.parse(speakerModel.getSpeakerLinkdin());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        twitterSpeakerButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // Same rule as the profile link: a null or empty value makes the tap do nothing.
                if (speakerModel.getSpeakertwitter() != null && !speakerModel.getSpeakertwitter().equals("")) {
                    Uri uri = Uri.parse(speakerModel.getSpeakertwitter());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        titleSpeakerName.setText("Speaker");
        Log.d("Speaker", "speaker" + speakerModel.toString());
        toolbarSpeakerDetails.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbarSpeakerDetails.setNavigationOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                finish();
            }
        });

        // Runs after every view is bound, because it writes into the name, company, designation
        // and bio views and into speakerprofileImageView.
        setData();
        expendspeakerTextView.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // Two taps return to the start state: the first sets max lines to
                // Integer.MAX_VALUE and shows "show less", the second restores 5 lines and "see
                // more".
                if (isTextViewClicked) {
                    //Collapse the text back to 5 lines.
                    expendspeakerTextView.setText(R.string.see_more);
                    aboutspeakerTextview.setMaxLines(5);
                    isTextViewClicked = false;
                } else {
                    //Expand to show the full text.
                    expendspeakerTextView.setText(R.string.show_less);
                    aboutspeakerTextview.setMaxLines(Integer.MAX_VALUE);
                    isTextViewClicked = true;
                }
            }
        });
        speakerdetailsShareIV.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // Sharing needs write permission because MediaStore.insertImage writes the bitmap
                // into the shared image store; without it the tap only asks for permission, and
                // the user has to tap again once it is granted.
                if (ContextCompat.checkSelfPermission(SpeakerDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestExternalStoragePermission();
                } else {
                    try {
                        // The cast expects the image view to hold a BitmapDrawable; any exception
                        // here or later in the block is caught below, and no share sheet appears.
                        Bitmap bitmap = ((BitmapDrawable) speakerprofileImageView.getDrawable()).getBitmap();
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        // insertImage stores the bitmap as a new gallery entry titled with the
                        // speaker's name and returns its content URI as a string, which is
                        // attached below as EXTRA_STREAM.
                        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                                speakerNameTextview.getText().toString(),
                                null));
                        // The Topic line is added whenever getTopic is non-null, so an empty topic
                        // still produces a line that reads "Topic: ".
                        if (speakerModel.getTopic() != null) {
                            share.putExtra(Intent.EXTRA_TEXT, speakerNameTextview.getText().toString() + " ("
                                    + speakerModel.getSpeakerDesignation() + ") is a Speaker at Retail Expo 2018.\n"
                                    + "Topic: " + speakerModel.getTopic() + "\n"
                                    + "To know more visit \n http://www.event.example/speaker/2018");

                        } else {
                            share.putExtra(Intent.EXTRA_TEXT, speakerNameTextview.getText().toString() + " ("
                                    + speakerModel.getSpeakerDesignation() + ") is a Speaker at Retail Expo 2018.\n"
                                    + "To know more visit \n http://www.event.example/speaker/2018");

                        }
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // Wrapping the intent in a chooser makes the user pick a target app on
                        // every share instead of using a default.
                        startActivity(Intent.createChooser(share, "Share Image using"));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("Error", "error " + e.getMessage().toString());

                    }
                }

            }
        });
        speakerdownloadImageview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Downloads need the same write permission, and then a connection; when offline
                // only a toast is shown and no request is sent.
                if (ContextCompat.checkSelfPermission(SpeakerDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestExternalStoragePermission();
                } else {
                    boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        getServerData();
                    } else {
                        Toast.makeText(SpeakerDetailsActivity.this, "No Network,try again", Toast.LENGTH_SHORT).show();

                    }

                }

            }
        });

    }

    /**
     * Both helpers are bound to this activity's context and are used later by setData, the
     * download button and the two POST requests.
     */
    public void initUtilites() {
        sessionManager = new SessionManager(this);
        cd = new ConnectionDetector(this);
    }

    private void downloadSperkerPresentation() {

        getServerData();
    }

    /**
     * Posts the user id and speakerId to user/speakerPresentations. The progress overlay is shown
     * first and hidden by both listeners, but a JSON error in the response handler hides it
     * without telling the user anything.
     */
    public void getServerData() {
        JSONObject jsonObject = null;

        try {
            speakerDetailProgressbar.setVisibility(View.VISIBLE);

            jsonObject = new JSONObject();
            jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
            jsonObject.put("speakerId", speakerModel.getSpeakerId());

            Log.d("hello", "hello " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/" +
                "speakerPresentations",
                jsonObject, new Response.Listener<JSONObject>() {

            @Override public void onResponse(JSONObject volleyresponse) {
                speakerDetailProgressbar.setVisibility(View.GONE);

                try {

                    // org.json's JSONObject.NULL.equals(null) returns true, so this test rejects a
                    // "success" key whose value is JSON null as well as a missing key. Either case
                    // goes to the else branch, which reads "error"; if that key is also missing,
                    // the JSONException is only printed.
                    if (volleyresponse.has("success") && !volleyresponse.get("success").equals(null)) {
                        Log.d("OOOOOOOOOOO", "" + volleyresponse.get("success").toString());

                        if (!volleyresponse.get("success").equals(null)) {
                            JSONObject success = volleyresponse.getJSONObject("success");
                            JSONArray presentations_array = success.getJSONArray("presentations");
                            // Only the first presentation is used; an empty array throws a
                            // JSONException here, which is printed while the overlay is already
                            // hidden.
                            JSONObject objectPresentation = presentations_array.getJSONObject(0);
                            filename = objectPresentation.getString("filename");

                            // A file already in Download is opened in PdfReaderViewActivity
                            // whatever its extension, and no download count is sent for it.
                            boolean exists = (new File(Environment.getExternalStorageDirectory() + "/Download/" + filename)).exists();
                            if (exists) {
                                Intent intent = new Intent(SpeakerDetailsActivity.this, PdfReaderViewActivity.class);
                                intent.putExtra("filename", filename);
                                startActivity(intent);
                            } else {
                                // The count is reported only for a new download, and it is sent
                                // before the file transfer starts; the two calls run
                                // independently, so a failed transfer still counts.
                                sendDownloadCountData(speakerModel.getSpeakerId());
                                // Arguments are positional: index 0 is the source URL and index 1
                                // is the file name, which is the order doInBackground reads them
                                // in.
                                new DownloadFileFromURL().execute(objectPresentation.getString("file"), objectPresentation.getString("filename"));
                            }
                        }
                    } else {
                        JSONObject error = volleyresponse.getJSONObject("error");
                        String message = error.getString("message");
                        Toast.makeText(SpeakerDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Only errors that carry a response body are parsed as JSON. Timeouts or lost
            // connections have no networkResponse, so they just hide the overlay without a
            // message.
            @Override public void onErrorResponse(VolleyError error) {
                speakerDetailProgressbar.setVisibility(View.GONE);

                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {

                            try {
                                JSONObject errorObject = new JSONObject(new String(error.networkResponse.data));

                                String errorObjectString = errorObject.getJSONObject("error").getString("message");
                                // A "logout" message signs the user out on the device: it disables
                                // Bluetooth if it is on, stops the beacon service if it is
                                // running, clears all session prefs and restarts at login.
                                if (errorObjectString.equals("logout")) {

                                    BluetoothAdapter mBluetoothAdapter = null;

                                    BluetoothManager btManager = BleUtil.getManager(SpeakerDetailsActivity.this);
                                    if (btManager != null) {
                                        mBluetoothAdapter = btManager.getAdapter();
                                    }

                                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                        mBluetoothAdapter.disable();
                                    }

                                    // The instance is built only to get its class, which the
                                    // running-service check and the stop intent both need.
                                    SensorServiceBeacon sensorService = new SensorServiceBeacon(SpeakerDetailsActivity.this);

                                    if(Methods.isMyServiceRunning(sensorService.getClass(), SpeakerDetailsActivity.this)) {
                                        SpeakerDetailsActivity.this.stopService(new Intent(SpeakerDetailsActivity.this, sensorService.getClass()));
                                    }

                                    sessionManager.deleteAllSharePrefs();

                                    Intent intent = new Intent(SpeakerDetailsActivity.this, LoginActivity.class);
                                    // CLEAR_TASK together with NEW_TASK makes LoginActivity the
                                    // only activity in a fresh task, so Back cannot return to this
                                    // screen after sign-out.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();

                                    Log.e("Volley", new StringBuilder("Error").append("Could not connect to the server.").toString());
                                }else if(errorObject.getJSONObject("error").getString("message").equals("No presentations available.")){


                                    // Both this branch and the general one show the server's
                                    // message as a toast; the two differ only by the explicit
                                    // message comparison.
                                    String responseErrorMessage = errorObject.getJSONObject("error").getString("message");
                                    Log.e("Volley", "Error" + responseErrorMessage);
                                    Toast.makeText(SpeakerDetailsActivity.this, responseErrorMessage, Toast.LENGTH_SHORT).show();
                                }else {
                                    String responseErrorMessage = errorObject.getJSONObject("error").getString("message");
                                    Log.e("Volley", "Error" + responseErrorMessage);
                                    Toast.makeText(SpeakerDetailsActivity.this, responseErrorMessage, Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Each attempt waits 7500 ms, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new RequestQueue is created for every call rather than shared across calls.
        RequestQueue pool = Volley.newRequestQueue(this);
        pool.add(request);
    }

    /**
     * Does nothing when there is no model. A profile image is loaded only for a non-empty URL, and
     * the placeholder is shown while Picasso fetches it.
     */
    void setData() {
        if (speakerModel != null) {
            if (speakerModel.getSpeakerProfileUrl() != null && !speakerModel.getSpeakerProfileUrl().equals("")) {
                Picasso.with(this)
                       .load(speakerModel.getSpeakerProfileUrl())
                       .fit()
                       .placeholder(R.drawable.ic_default_image)
                       .into(speakerprofileImageView);
            }
            speakerNameTextview.setText(speakerModel.getSpeakerName());
            // LLDP is shown only when the user type equals "delegate", ignoring case, so
            // "Delegate" matches too; every other type hides it.
            if (sessionManager.getUserInfo().getUserType().equalsIgnoreCase("delegate")) {
                LLDP.setVisibility(View.VISIBLE);
            } else {
                LLDP.setVisibility(View.GONE);
            }

            speakerComapnyTextview.setText(speakerModel.getCompany());
            speakerDesignationTextview.setText(speakerModel.getSpeakerDesignation());
            // The bio is parsed as HTML, so markup from the model is shown as formatted text and
            // not as raw tags.
            aboutspeakerTextview.setText(Html.fromHtml(speakerModel.getSpeakerAbout2()));

        }
    }

    /**
     * Annotated for API 23 because the activity's shouldShowRequestPermissionRationale exists from
     * that level. The rationale branch adds only a log line; either way the same request goes out
     * with code WRITE_EXTERNAL_STORAGE.
     */
    @TargetApi(Build.VERSION_CODES.M) private void requestExternalStoragePermission() {
        Log.i("MAIN", "External storage permission has NOT been granted. Requesting permission.");
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i("MAIN", "Displaying External storage permission rationale to provide additional context.");

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE);
        } else {

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Reports one download by posting the user id and the given id under "knowledgebankId" to
     * user/knowledgeBankCount. A success response is only logged and shows no overlay or toast.
     */
    public void sendDownloadCountData(String id) {
        JSONObject jsonObject = null;

        try {

            jsonObject = new JSONObject();
            jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
            jsonObject.put("knowledgebankId", id);

            Log.d("hello", "hello " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/" +
                "knowledgeBankCount",
                jsonObject, new Response.Listener<JSONObject>() {

            @Override public void onResponse(JSONObject volleyresponse) {

                try {
                    if (volleyresponse.has("success") && !volleyresponse.get("success").equals(null)) {
                        Log.d("OOOOOOOOOOO", "" + volleyresponse.get("success").toString());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override public void onErrorResponse(VolleyError error) {

                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {

                            try {
                                JSONObject errorObject = new JSONObject(new String(error.networkResponse.data));

                                // Handles "logout" with the same sign-out steps as getServerData;
                                // any other server message is only logged and never shown to the
                                // user.
                                if (errorObject.getJSONObject("error").getString("message").equals("logout")) {
                                    Log.e("Volley", "Error" + errorObject.getJSONObject("error").getString("message"));

                                    BluetoothAdapter mBluetoothAdapter = null;
                                    BluetoothManager btManager = BleUtil.getManager(SpeakerDetailsActivity.this);
                                    if (btManager != null) {
                                        mBluetoothAdapter = btManager.getAdapter();
                                    }

                                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                                        mBluetoothAdapter.disable();
                                    }

                                    SensorServiceBeacon sensorService = new SensorServiceBeacon(SpeakerDetailsActivity.this);

                                    if(Methods.isMyServiceRunning(sensorService.getClass(), SpeakerDetailsActivity.this)) {
                                        SpeakerDetailsActivity.this.stopService(new Intent(SpeakerDetailsActivity.this, sensorService.getClass()));
                                    }

                                    sessionManager.deleteAllSharePrefs();

                                    Intent intent = new Intent(SpeakerDetailsActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Log.e("Volley", "Error" + errorObject.getJSONObject("error").getString("message"));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Same 7500 ms timeout and default retry settings as the presentation lookup.
        request.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue pool = Volley.newRequestQueue(this);
        pool.add(request);
    }

    /**
     * Runs the transfer off the main thread with arguments {url, filename}, writes the file to
     * /sdcard/Download and then opens it on the main thread. The progress overlay stays up from
     * onPreExecute until onPostExecute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override protected void onPreExecute() {
            super.onPreExecute();
            speakerDetailProgressbar.setVisibility(View.VISIBLE);
        }

        @Override protected String doInBackground(String... f_url) {
            int count;
            File written = null;

            try {
                File downloadDir = new File("/sdcard/Download/");
                File outputFile = new File(downloadDir, f_url[1]);
                // The trailing separator keeps sibling folders out: "/sdcard/DownloadX/a" would
                // start with "/sdcard/Download" but does not start with "/sdcard/Download/".
                String downloadDirPath = downloadDir.getCanonicalPath() + File.separator;
                // Names that resolve outside Download are rejected before any network access; for
                // example "../x.pdf" becomes /sdcard/x.pdf, which lacks the prefix, so an
                // IOException goes to the catch block.
                if (!outputFile.getCanonicalPath().startsWith(downloadDirPath)) {
                    throw new IOException("Invalid file name: " + f_url[1]);
                }

                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // The content length read here is used only as the denominator of the progress
                // percentage.
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(outputFile);
                // Set only after the output file has been opened, so a failure during the name
                // check or the connection leaves nothing to delete.
                written = outputFile;

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 cannot overflow an int; for example, 512000
                    // of 1024000 bytes gives 51200000 / 1024000 = 50.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // A transfer cut short leaves no file behind, which would pass as a complete download.
                if (written != null) {
                    // Removing the partly written file makes the exists() check in onPostExecute
                    // fail, so the user sees the "download again" toast instead of a truncated
                    // file opening.
                    written.delete();
                }
            }

            // The result is always null; onPostExecute ignores its argument and rebuilds the path
            // from the filename field.
            return null;
        }

        /**
         * Left empty, so the percentages published during the transfer change nothing on screen.
         */
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task
         **/
        @Override protected void onPostExecute(String file_url) {

            speakerDetailProgressbar.setVisibility(View.GONE);
            // Looks in Download under the external storage directory, the same place getServerData
            // checks before it downloads.
            File file = new File(Environment.getExternalStorageDirectory() + "/Download/" + filename);
            if (file.exists()) {
                Uri path;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    path = Uri.fromFile(file);
                } else {
                    //From API 24 file:// URIs can't be exposed to other apps,
                    //so a content:// URI is generated through the FileProvider.

                    path = FileProvider.getUriForFile(getApplicationContext(), "com.jalravik.isa.provider", file);
                }

                // contains() is used rather than an extension check, so "notes.pdf.zip" also goes
                // to the in-app PDF viewer, which gets the file name and not the URI.
                if (path.getPath().toString().contains(".pdf")) {
                    Intent intent = new Intent(SpeakerDetailsActivity.this, PdfReaderViewActivity.class);
                    intent.putExtra("filename", filename);
                    startActivity(intent);
                } else {
                    Log.d("PATH", "" + path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The first match wins, so ".docx" is already caught by ".doc", and "a.mp3"
                    // gets "audio/x-wav" because the WAV and MP3 test share one branch.
                    if (path.getPath().toString().contains(".doc") || path.getPath().toString().contains(".docx")) {
                        // Word document
                        intent.setDataAndType(path, "application/msword");
                    } else if (path.getPath().toString().contains(".ppt") ||
                            path.getPath().toString().contains(".pptx")) {
                        // Powerpoint file
                        intent.setDataAndType(path, "application/vnd.ms-powerpoint");
                    } else if (path.getPath().toString().contains(".xls") || path.getPath().toString().contains(".xlsx")) {
                        // Excel file
                        intent.setDataAndType(path, "application/vnd.ms-excel");
                    } else if (path.getPath().toString().contains(".zip") || path.getPath().toString().contains(".rar")) {
                        // ZIP or RAR archive
                        intent.setDataAndType(path, path.getPath().contains(".rar") ? "application/x-rar-compressed" : "application/zip");
                    } else if (path.getPath().toString().contains(".rtf")) {
                        // RTF file
                        intent.setDataAndType(path, "application/rtf");
                    } else if (path.getPath().toString().contains(".wav") || path.getPath().toString().contains(".mp3")) {
                        // WAV or MP3 audio file
                        intent.setDataAndType(path, "audio/x-wav");
                    } else if (path.getPath().toString().contains(".gif")) {
                        // GIF file
                        intent.setDataAndType(path, "image/gif");
                    } else if (path.getPath().toString().contains(".jpg") || path.getPath().toString().contains(".jpeg") || path.getPath().toString().contains(".png")) {
                        // JPG or PNG file
                        intent.setDataAndType(path, "image/jpeg");
                    } else if (path.getPath().toString().contains(".txt")) {
                        // Text file
                        intent.setDataAndType(path, "text/plain");
                    } else if (path.getPath().toString().contains(".3gp") || path.getPath().toString().contains(".mpg") ||
                            path.getPath().toString().contains(".mpeg") || path.getPath().toString().contains(".mpe") ||
                            path.getPath().toString().contains(".mp4") || path.getPath().toString().contains(".avi")) {
                        // Video files
                        intent.setDataAndType(path, "video/*");
                    } else {
                        // The wildcard type lets the system offer any app that accepts generic
                        // content when no extension matched.
                        intent.setDataAndType(path, "*/*");
                    }

                    // Shown only for files other than PDFs, before the viewer is launched.
                    Toast.makeText(SpeakerDetailsActivity.this, "Download Complete.", Toast.LENGTH_SHORT).show();

                    try {
                        // With no app registered for the chosen type, startActivity throws, and
                        // the catch block shows a toast instead of ending the activity.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SpeakerDetailsActivity.this, "No Application available to view file", Toast.LENGTH_SHORT).show();
                    }

                }

            } else {
                // Reached when the transfer failed and the partial file was deleted, or when the
                // file name was rejected before writing.
                Toast.makeText(SpeakerDetailsActivity.this, "file doesn't exists,download again", Toast.LENGTH_SHORT).show();
            }

        }

    }

}
