/*
 * Shows a list of downloadable catalogue entries, one row each, and lets the user fetch a file
 * into the shared Downloads folder and later open it. getView builds each row: its icon and a
 * string tag ("T" for downloaded, "F" for not) decide whether a tap opens the local file or starts
 * a download. A download marks the entry as downloaded, reports it to the server through
 * sendDownloadCountData, saves the list to the session and writes the bytes in the
 * DownloadFileFromURL background task. animateTo brings the shown list in line with a new list
 * through single remove, add and move steps.
 */
package com.jalravik.isa.Adapters;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.jalravik.isa.Activities.PdfReaderViewActivity;
import com.jalravik.isa.Activities.UploadCatalogueActivity;
import com.jalravik.isa.Models.DataModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row reads from and writes to the shared priceLists list. Opening a row also needs the
 * hosting activity's progress bar and its storage permission request.
 */
public class DataDownload_CatAdapter extends ArrayAdapter<DataModel> {

    /**
     * Typed as the concrete activity so the adapter can reach its progressBar,
     * requestExternalStoragePermission and finish.
     */
    private final UploadCatalogueActivity context;
    /**
     * The same list instance is handed to ArrayAdapter's constructor, so changes made through
     * removeItem, addItem and moveItem are also what the superclass sees.
     */
    private final ArrayList<DataModel> priceLists;
    /**
     * Reassigned on every getView call, so it only ever holds the last row built; the click
     * listeners work from their own local views instead.
     */
    LinearLayout ll_priceList;
    SessionManager sessionManager;
    /**
     * Set to the last position passed to getView; the listeners below use the final parameter,
     * which shadows this field, so each row keeps its own index.
     */
    int position;

    /**
     * The session manager supplies the user id and base URL for the count request and stores the
     * list after each download.
     */
    public DataDownload_CatAdapter(UploadCatalogueActivity context, ArrayList<DataModel> priceLists, SessionManager sessionManager) {
        super(context, R.layout.custom_price_child, priceLists);
        this.context = context;
        this.priceLists = priceLists;
        this.sessionManager = sessionManager;
    }

    /**
     * Reads the list directly rather than the superclass count, so an item added or removed
     * through this adapter is counted at once.
     */
    @Override
    public int getCount() {
        return priceLists.size();
    }

    /**
     * A new row is inflated on every call and the recycled view is not used. This keeps each row's
     * listeners bound to the position they were created for.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        this.position = position;
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.custom_price_child, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.priceListTitle);
        final ImageView imageView = (ImageView) rowView.findViewById(R.id.image_button_download);
        TextView txtDescr = (TextView) rowView.findViewById(R.id.descrip);
        ll_priceList = (LinearLayout) rowView.findViewById(R.id.ll_priceList);

        imageView.setTag(position);
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int cellHeight = size.y / 3;

        Log.d("PPPPPP", "Position" + position + "value " + priceLists.get(position).toString());

        txtTitle.setText(priceLists.get(position).getTitle());
        txtDescr.setText(priceLists.get(position).getDes());

        // The model's download flag picks the starting state: "T" with the eye icon means open on
        // tap, "F" with the grey download icon means download on tap. The tag is the state both
        // listeners check later, so icon and tag must always change together.
        if (priceLists.get(position).isDload() == true) {
            imageView.setTag("T");
            imageView.setImageResource(R.drawable.ic_eye);
        } else {
            imageView.setTag("F");
            imageView.setImageResource(R.drawable.ic_download_icon_gray);
        }


        // A tap on the row body only opens a file already marked downloaded. On an "F" row it does
        // nothing, and downloads start only from the icon.
        ll_priceList.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {

                // Without storage write permission the tap only asks the activity to request it.
                // Nothing else happens, so the user must tap again once permission is granted.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    context.requestExternalStoragePermission();
                } else {
                    if (imageView.getTag().equals("T")) {
                        // The file is looked for under the external storage root plus the
                        // Downloads folder and the model's file name, the same place the download
                        // task writes to.
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + priceLists.get(position).getFilename());
                        if (file.exists()) {
                            Uri path = null;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                path = Uri.fromFile(file);
                            else
                                path = FileProvider.getUriForFile(context, "com.jalravik.isa.provider", file);

                            Log.d("PATH", "" + path);
                            // PDFs open inside the app's own reader, which gets the file name
                            // rather than the Uri. Every other type goes to an external viewer.
                            if (path.getPath().toString().contains(".pdf")) {

                                Intent in = new Intent(context, PdfReaderViewActivity.class);
                                in.putExtra("filename", priceLists.get(position).getFilename());
                                context.startActivity(in);


                            } else {
                                // The read grant is needed for the external app to open a
                                // FileProvider content Uri.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // Each test looks for the extension anywhere in the path and the
                                // first match wins. For example "a.docx" is caught by ".doc", and
                                // "r.xls.txt" is typed as Excel, not text.
                                if (path.getPath().toString().contains(".doc") || path.getPath().toString().contains(".docx")) {
                                    // Word document
                                    intent.setDataAndType(path, "application/msword");
                                } else if (path.getPath().toString().contains(".ppt") || path.getPath().toString().contains(".pptx")) {
                                    // PowerPoint file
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
                                } else if (path.getPath().toString().contains(".3gp") || path.getPath().toString().contains(".mpg") || path.getPath().toString().contains(".mpeg") || path.getPath().toString().contains(".mpe") || path.getPath().toString().contains(".mp4") || path.getPath().toString().contains(".avi")) {
                                    // Video files
                                    intent.setDataAndType(path, "video/*");
                                } else {
                                    // Unknown extension: Android lets the user choose an application
                                    intent.setDataAndType(path, "*/*");
                                }

                                // If no installed app handles the chosen type, the user gets a
                                // toast instead of a crash.
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    Toast.makeText(context, "No Application available to view file", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // The file has been deleted or never finished downloading. Only the
                            // icon and tag go back to the download state, and the model's flag is
                            // left as it is.
                            imageView.setTag("F");
                            imageView.setImageResource(R.drawable.ic_download_icon_gray);
                            Log.d("File not Present", "File Not Present");
                            Toast.makeText(context, "File is not present on SD Card!! Try downloading it by clicking on the download icon.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });


        // The icon acts in both directions: on a "T" row it opens the file like the row tap, and
        // on an "F" row it starts the download.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {

                // Same permission gate as the row tap: without the permission, neither open nor
                // download runs.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    context.requestExternalStoragePermission();
                } else {
                    if (imageView.getTag().equals("T")) {
                        Log.d("NNNNNNNNNNIFF", "File Not Present");
                        DataModel dataModel = priceLists.get(position);

                        // Must build the same path as DownloadFileFromURL writes to, or a finished
                        // download would look missing.
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + priceLists.get(position).getFilename());
                        if (file.exists()) {
                            Uri path = null;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                path = Uri.fromFile(file);
                            else
                                path = FileProvider.getUriForFile(context, "com.jalravik.isa.provider", file);

                            Log.d("PATH", "" + path);
                            if (path.getPath().toString().contains(".pdf")) {

                                Intent in = new Intent(context, PdfReaderViewActivity.class);
                                in.putExtra("filename", priceLists.get(position).getFilename());
                                context.startActivity(in);


                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Lets the viewer read the FileProvider Uri.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // Pick the MIME type from the file extension
                                if (path.getPath().toString().contains(".pdf")) {
                                    // PDF file
                                    intent.setDataAndType(path, "application/pdf");
                                } else if (path.getPath().toString().contains(".doc") || path.getPath().toString().contains(".docx")) {
                                    // Word document
                                    intent.setDataAndType(path, "application/msword");
                                } else if (path.getPath().toString().contains(".ppt") || path.getPath().toString().contains(".pptx")) {
                                    // PowerPoint file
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
                                } else if (path.getPath().toString().contains(".3gp") || path.getPath().toString().contains(".mpg") || path.getPath().toString().contains(".mpeg") || path.getPath().toString().contains(".mpe") || path.getPath().toString().contains(".mp4") || path.getPath().toString().contains(".avi")) {
                                    // Video files
                                    intent.setDataAndType(path, "video/*");
                                } else {
                                    // Unknown extension: Android lets the user choose an application
                                    intent.setDataAndType(path, "*/*");
                                }

                                // Besides the missing-viewer case, any other failure while
                                // starting the viewer is only logged.
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    Toast.makeText(context, "No Application available to view file", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("NNNNNNNNNNELSE", "File Not Present" + e.getMessage());
                                }
                            }
                        } else {
                            // Only a missing file puts the row back to the download state.
                            dataModel.setDload(false);
                            imageView.setTag("F");
                            imageView.setImageResource(R.drawable.ic_download_icon_gray);
                            Log.d("File not Present", "File Not Present");
                            Toast.makeText(context, "File is not present on SD Card!!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Download branch, taken when the tag is "F".
                        Log.d("NNNNNNNNNNELSE", "File Not Present");
                        DataModel dataModel = priceLists.get(position);
                        // The entry is marked downloaded before any byte arrives. If the transfer
                        // fails, the task removes the partial file, and the next open finds it
                        // missing and resets the row.
                        dataModel.setDload(true);
                        priceLists.set(position, dataModel);


                        // Tells the server about the download once per tap, in parallel with the
                        // file transfer and regardless of its outcome.
                        sendDownloadCountData(priceLists.get(position).getId());

                        // Arguments are positional: the task reads index 0 as the source URL and
                        // index 1 as the target file name.
                        new DownloadFileFromURL().execute(priceLists.get(position).getFilepath(), priceLists.get(position).getFilename());
                        // Switches the row to the open state at once, so a second tap during the
                        // transfer goes down the open path rather than starting another download.
                        imageView.setTag("T");
                        imageView.setImageResource(R.drawable.ic_download_icon_blue);
                        imageView.setImageResource(R.drawable.ic_eye);
                        // Saves the whole list with the new flag, so the downloaded state survives
                        // after this adapter is gone.
                        sessionManager.putUploadList(priceLists);
                    }
                }
            }
        });
        return rowView;
    }


    /**
     * Order matters: removals first, so additions insert into a list that holds only kept items,
     * then moves fix the order. For current [A,B,C] and new [C,A,D], B is removed giving [A,C], D
     * is added at 2 giving [A,C,D], then A moves from 0 to 1 giving [C,A,D].
     */
    public void animateTo(List<DataModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks backwards so that removing index i never shifts the indices still to be visited.
     * Membership uses DataModel.equals.
     */
    private void applyAndAnimateRemovals(List<DataModel> newModels) {
        for (int i = priceLists.size() - 1; i >= 0; i--) {
            final DataModel model = priceLists.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each missing model at its index in the new list. This works because removals have
     * already run and the earlier indices hold kept items.
     */
    private void applyAndAnimateAdditions(List<DataModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final DataModel model = newModels.get(i);
            if (!priceLists.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the target positions from the end and moves any model that sits elsewhere. A model not
     * found (indexOf gives -1) is skipped.
     */
    private void applyAndAnimateMovedItems(List<DataModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final DataModel model = newModels.get(toPosition);
            final int fromPosition = priceLists.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each mutator notifies the adapter on its own, so one animateTo may trigger several redraws.
     */
    public DataModel removeItem(int position) {
        final DataModel model = priceLists.remove(position);
        notifyDataSetChanged();
        return model;
    }

    public void addItem(int position, DataModel model) {
        priceLists.add(position, model);
        notifyDataSetChanged();
    }

    /**
     * Removing first shifts later items left by one, and the model is then inserted at toPosition
     * in the shortened list.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final DataModel model = priceLists.remove(fromPosition);
        priceLists.add(toPosition, model);
        notifyDataSetChanged();
    }


    /**
     * Posts the user id and item id to the server's knowledgeBankCount endpoint. A success
     * response is only logged. An error carrying the message "logout" signs the user out of the
     * app.
     */
    public void sendDownloadCountData(String id) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            // If building the body throws, the request is still sent with whatever the object
            // holds, or with a null body if construction itself failed.
            jsonObject.put("currentuser", sessionManager.getUserInfo().getUserId());
            jsonObject.put("knowledgebankId", id);
            Log.d("hello", "hello " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the session's base URL with "user/knowledgeBankCount" appended, so the stored
        // base must end with a slash.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/knowledgeBankCount",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("success")) {
                        if (!response.get("success").equals(null)) {
                            Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                // Only errors with a response body are examined. Timeouts and connection failures
                // have no networkResponse and pass silently.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String json = null;
                    JSONObject errorobj = null;
                    try {
                        json = new String(error.networkResponse.data);
                        errorobj = new JSONObject(json);


                        // Expects a body shaped like {"error":{"message":...}}. A body without
                        // those keys throws JSONException, which is caught and only printed.
                        if (errorobj.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + errorobj.getJSONObject("error").getString("message"));
                            // Logout sequence: turn off Bluetooth if it is on, stop the beacon
                            // service if it runs, clear the stored session, then start the login
                            // screen.
                            BluetoothManager mBluetoothManager = BleUtil.getManager(context);
                            BluetoothAdapter mBluetoothAdapter = null;
                            if (mBluetoothManager != null) {
                                mBluetoothAdapter = mBluetoothManager.getAdapter();
                            }
                            if (mBluetoothAdapter != null) {
                                if (mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                            }
                            // The instance exists only to supply its class for the running check
                            // and the stop intent.
                            SensorServiceBeacon serviceBeacon = new SensorServiceBeacon(context);
                            if (Methods.isMyServiceRunning(serviceBeacon.getClass(), context)) {
                                context.stopService(new Intent(context, serviceBeacon.getClass()));
                            }
                            // Cleared before the login screen starts, so it opens with no stored
                            // user.
                            sessionManager.deleteAllSharePrefs();
                            Intent intent = new Intent(context, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK empties the back stack, so Back from the
                            // login screen cannot return to this activity, which is also finished.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            context.finish();
                        } else {
                            Log.e("Volley", "Error" + errorobj.getJSONObject("error").getString("message"));
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }

            }

        });
        // Each attempt waits 7500 ms, with Volley's default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(jsObjRequest);

    }

    /**
     * Downloads one URL into the Downloads folder, showing the activity's progress bar from start
     * to finish. The result string is always null.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the bar is visible for the whole
            // transfer.
            context.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs off the UI thread. f_url[0] is the URL and f_url[1] is the bare file name to
         * create.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File written = null;
            try {
                Log.d("AAAAAaURL", "" + f_url[0]);
                // This hard-coded root must resolve to the same place the row listeners read from
                // under the external storage directory.
                File downloadDir = new File("/sdcard/" + Environment.DIRECTORY_DOWNLOADS);
                File targetFile = new File(downloadDir, f_url[1]);
                // The trailing separator stops a sibling such as "/sdcard/DownloadX" from passing
                // the prefix test.
                String downloadDirPath = downloadDir.getCanonicalPath() + File.separator;
                // Canonical paths resolve "..", so a name like "../x.pdf" becomes "/sdcard/x.pdf",
                // fails the prefix test and is rejected before any connection is made.
                if (!targetFile.getCanonicalPath().startsWith(downloadDirPath)) {
                    throw new IOException("Invalid file name: " + f_url[1]);
                }
                // The content length comes from this connection, while the bytes are read from a
                // second stream opened by openStream.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                Log.d("AAAAAA", "TEST" + f_url[1]);

                // Creating the stream truncates any existing file of that name. The file is
                // remembered just after, so a later failure deletes it.
                OutputStream output = new FileOutputStream(targetFile);
                written = targetFile;

                byte data[] = new byte[1024];

                long total = 0;

                // Copies in 1024-byte chunks. Progress is the running percent of the reported
                // length: 512 of 2048 bytes gives 25.
                while ((count = input.read(data)) != -1) {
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
                // Every failure, including a rejected name, is logged. A transfer cut short leaves
                // no file, so opening the row finds it missing and offers the download again. The
                // task still finishes and onPostExecute hides the progress bar.
                Log.e("Error: ", "" + e.getMessage());
                // Stays null if the failure came before the output file was opened, for example a
                // rejected name or an unreachable URL, so no file is deleted.
                if (written != null) {
                    written.delete();
                }
            }

            return null;
        }

        /**
         * Percent updates are published but not shown; the bar stays indeterminate.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Runs on the UI thread after success and after a caught failure alike, so the bar is
         * always hidden when the task ends.
         */
        @Override
        protected void onPostExecute(String file_url) {
            context.progressBar.setVisibility(View.GONE);
        }
    }


}
