/*
 * Binds each downloadable item to a list row and handles taps: with storage permission granted, a
 * tap on a downloaded row opens its file from the Download folder, while an icon tap opens it or
 * starts a download. Both click listeners read the icon's tag, "T" or "F", to choose, and each
 * change they make to it is matched by setDload on the row model and on its entry in the session's
 * favorites list. A download posts a count to the server through Volley and copies the file in an
 * AsyncTask that toggles the activity's progress bar. animateTo reshapes priceLists in place to
 * match a search result.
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
import com.jalravik.isa.Activities.DataDownloadActivity;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Activities.PdfReaderViewActivity;
import com.jalravik.isa.Models.DataModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the downloadable list rows. Each row either opens a file already in the Download
 * folder (tag "T", eye icon) or downloads it (tag "F", gray icon). Row state is kept in priceLists
 * and mirrored in the session's favorites list, in the entry with the same id.
 */
public class DataDownloadAdapter extends ArrayAdapter<DataModel>{

    /**
     * The hosting activity; besides inflating rows and starting activities it supplies the storage
     * permission request and the progress bar pla_pb that the download task shows and hides.
     */
    private final DataDownloadActivity context;
    /**
     * The same list is handed to the ArrayAdapter superclass, so the in-place edits made by the
     * search methods below are what the adapter shows after notifyDataSetChanged.
     */
    private final ArrayList<DataModel> priceLists;
    LinearLayout ll_priceList;
    SessionManager sessionManager;
    /**
     * Holds the position most recently passed to getView; the click listeners do not read it,
     * because inside getView the final parameter of the same name shadows it.
     */
    int position;
    public DataDownloadAdapter(DataDownloadActivity context, ArrayList<DataModel> priceLists,SessionManager sessionManager) {
        super(context, R.layout.custom_price_child, priceLists);
        this.context = context;
        this.priceLists = priceLists;
        this.sessionManager=sessionManager;
    }

    /**
     * Counts the shared priceLists directly, so rows added or removed by the search methods are
     * counted at once.
     */
    @Override
    public int getCount()
    {
        return priceLists.size();
    }

    /**
     * Inflates a fresh row on every call without reusing the recycled view argument, so each row's
     * tag, icon and listeners are set up from scratch from the model at this position.
     */
    public View getView(final int position, View view, ViewGroup parent)
    {
        this.position = position;
        LayoutInflater inflater = this.context.getLayoutInflater();
        final View rowView = inflater.inflate(R.layout.custom_price_child, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.priceListTitle);

        TextView txtDescription = (TextView) rowView.findViewById(R.id.descrip);
        final ImageView imageView = (ImageView) rowView.findViewById(R.id.image_button_download);

        this.ll_priceList = (LinearLayout) rowView.findViewById(R.id.ll_priceList);


        // This integer tag is always replaced by "T" or "F" a few lines below, before any click
        // can read it.
        imageView.setTag(position);
        Display display = context.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y/3;

        Log.d("yyyy","Position"+position+"value "+priceLists.get(position).getDes());
       txtTitle.setText(priceLists.get(position).getTitle());
        // A description stored as the literal text "null" is treated like a missing one, leaving
        // the layout's own text in place.
        if(priceLists.get(position).getDes()!=null && !priceLists.get(position).getDes().equals("null")) {
            txtDescription.setText(priceLists.get(position).getDes());
        }
        // The model's download flag picks the starting state: "T" with the eye icon means a tap
        // opens the file, "F" with the gray icon means an icon tap downloads it.
        if(priceLists.get(position).isDload())
        {
          imageView.setTag("T");
          imageView.setImageResource(R.drawable.ic_eye);
        }
        else
        {
          imageView.setTag("F");
            imageView.setImageResource(R.drawable.ic_download_icon_gray);
        }

     // A tap on the row body only opens a file; when the tag is "F" it does nothing, so downloads
     // start only from the icon.
     ll_priceList.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

		/* storage permission check */
             if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
             {
                 // The tap is dropped after asking for permission; the user must tap again once it
                 // is granted.
                 context.requestExternalStoragePermission();
             }
             else {
                 if (imageView.getTag().equals("T")) {
                     ArrayList<DataModel> favoritesList = sessionManager.getFavoriteDataModel();

                     // The row's own entry in the stored favorites list, whatever rows a search shows.
                     DataModel dm = favoritesList.get(favoriteIndex(favoritesList, priceLists.get(position)));

                     // The file name comes from the row model and is looked up under the Download
                     // folder of external storage; if it is gone the row falls back to the
                     // download state below.
                     File file = new File(Environment.getExternalStorageDirectory() + "" + "/Download/" + priceLists.get(position).getFilename());
                     if (file.exists()) {

                         Uri path = null;

                         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                             path = Uri.fromFile(file);
                         }
                         else
                         {
                             path = FileProvider.getUriForFile(context,
                                     "com.jalravik.isa.provider", file);
                         }
                         Log.d("PATH",path.getPath().toString().contains(".pdf")+"  utuqt "+path);

                         // The match is a substring test on the whole path, so a name such as
                         // report.pdf.txt still opens in the in-app PDF reader, which receives
                         // only the file name.
                         if (path.getPath().toString().contains(".pdf")) {
                             Intent pdfViewIntent = new Intent(context, PdfReaderViewActivity.class);
                             pdfViewIntent.putExtra("filename", priceLists.get(position).getFilename());
                             context.startActivity(pdfViewIntent);
                         } else {
                             // Other types go to an external viewer with read permission granted
                             // on the content URI; NO_HISTORY keeps that viewer off the back stack
                             // once the user leaves it.
                             Intent objIntent = new Intent(Intent.ACTION_VIEW);
                             objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                             objIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                             // Branches are tried in order and each is a substring test, so the
                             // first match wins: a.docx matches the ".doc" test and song.mp3 is
                             // typed audio/x-wav.
                             if (path.getPath().toString().contains(".doc") || path.getPath().toString().contains(".docx")) {
                                 // Word document
                                 objIntent.setDataAndType(path, "application/msword");
                             } else if (path.getPath().toString().contains(".ppt") || path.getPath().toString().contains(".pptx")) {
                                 // Powerpoint file
                                 objIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
                             } else if (path.getPath().toString().contains(".xls") || path.getPath().toString().contains(".xlsx")) {
                                 // Excel file
                                 objIntent.setDataAndType(path, "application/vnd.ms-excel");
                             } else if (path.getPath().toString().contains(".zip") || path.getPath().toString().contains(".rar")) {
                                 // ZIP Archive
                                 objIntent.setDataAndType(path, path.getPath().contains(".rar") ? "application/x-rar-compressed" : "application/zip");
                             } else if (path.getPath().toString().contains(".rtf")) {
                                 // RTF file
                                 objIntent.setDataAndType(path, "application/rtf");
                             } else if (path.getPath().toString().contains(".wav") || path.getPath().toString().contains(".mp3")) {
                                 // WAV audio file
                                 objIntent.setDataAndType(path, "audio/x-wav");
                             } else if (path.getPath().toString().contains(".gif")) {
                                 // GIF file
                                 objIntent.setDataAndType(path, "image/gif");
                             } else if (path.getPath().toString().contains(".jpg") || path.getPath().toString().contains(".jpeg") || path.getPath().toString().contains(".png")) {
                                 // JPG file
                                 objIntent.setDataAndType(path, "image/jpeg");
                             } else if (path.getPath().toString().contains(".txt")) {
                                 // Text file
                                 objIntent.setDataAndType(path, "text/plain");
                             } else if (path.getPath().toString().contains(".3gp") || path.getPath().toString().contains(".mpg")
                                     || path.getPath().toString().contains(".mpeg") || path.getPath().toString().contains(".mpe")
                                     || path.getPath().toString().contains(".mp4") || path.getPath().toString().contains(".avi")) {
                                 // Video files
                                 objIntent.setDataAndType(path, "video/*");
                             } else {
                                 // Unknown extensions use a wildcard type and leave the choice to
                                 // whatever app accepts it.
                                 objIntent.setDataAndType(path, "*/*");
                             }

                             // Without a matching app startActivity throws
                             // ActivityNotFoundException; it is turned into a short toast here.
                             try {
                                 context.startActivity(objIntent);
                             } catch (ActivityNotFoundException e) {
                                 Toast.makeText(context, "No Application available to view file", Toast.LENGTH_SHORT).show();
                             }

                         }
                     } else {
                         // The file is missing, whether removed or never fully written, so the row
                         // model, its favorites entry and the icon are put back to the download
                         // state and the next icon tap downloads it again.
                         priceLists.get(position).setDload(false);
                         dm.setDload(false);
                         imageView.setTag("F");
                         imageView.setImageResource(R.drawable.ic_download_icon_gray);
                         Log.d("File not Present", "File Not Present");
                         Toast.makeText(context, "File is not present on SD Card!! Try downloading it by clicking on the download icon.", Toast.LENGTH_SHORT).show();
                     }
                 }
             }
         }
     });


        /*
         sets the button tag as "F" when file is not downloaded.
         sets the tag as "T" and changes the image of the button to "Eye" when the file is downloaded.
        */

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

		/* storage permission check */
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
		{
			context.requestExternalStoragePermission();
		}
		else
		{
			// Read afresh on each tap so the changes below are applied to the stored list and
			// written back at the end of this handler.
			ArrayList<DataModel> favoritesList = sessionManager.getFavoriteDataModel();
			// The row's own entry in the stored favorites list, whatever rows a search shows.
			final int favorite = favoriteIndex(favoritesList, priceLists.get(position));
			DataModel dm = favoritesList.get(favorite);

			Log.d("hello","djdkjd"+dm.toString()+"\n"+sessionManager.getFavoriteDataModel().toString());

			// Tag "T" opens the file the same way the row tap does, except that the viewer is
			// started with CLEAR_TOP instead of NO_HISTORY; tag "F" starts a download.
			if(imageView.getTag().equals("T"))
			{
				File file = new File(Environment.getExternalStorageDirectory() + "" + "/Download/" + priceLists.get(position).getFilename());
				if (file.exists()) {

					Uri path = null;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						path = Uri.fromFile(file);

					}
					else
					{

						path = FileProvider.getUriForFile(context,
								"com.jalravik.isa.provider",							file);
					}

					Log.d("PATH", "" + path);

					if (path.getPath().toString().contains(".pdf")) {
						Intent pdfViewIntent = new Intent(context, PdfReaderViewActivity.class);
						pdfViewIntent.putExtra("filename", priceLists.get(position).getFilename());
						context.startActivity(pdfViewIntent);
					} else {
						Intent objIntent = new Intent(Intent.ACTION_VIEW);
						objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (path.getPath().toString().contains(".doc") || path.getPath().toString().contains(".docx")) {
							// Word document
							objIntent.setDataAndType(path, "application/msword");
						} else if (path.getPath().toString().contains(".ppt") || path.getPath().toString().contains(".pptx")) {
							// Powerpoint file
							objIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
						} else if (path.getPath().toString().contains(".xls") || path.getPath().toString().contains(".xlsx")) {
							// Excel file
							objIntent.setDataAndType(path, "application/vnd.ms-excel");
						} else if (path.getPath().toString().contains(".zip") || path.getPath().toString().contains(".rar")) {
							// ZIP Archive
							objIntent.setDataAndType(path, path.getPath().contains(".rar") ? "application/x-rar-compressed" : "application/zip");
						} else if (path.getPath().toString().contains(".rtf")) {
							// RTF file
							objIntent.setDataAndType(path, "application/rtf");
						} else if (path.getPath().toString().contains(".wav") || path.getPath().toString().contains(".mp3")) {
							// WAV audio file
							objIntent.setDataAndType(path, "audio/x-wav");
						} else if (path.getPath().toString().contains(".gif")) {
							// GIF file
							objIntent.setDataAndType(path, "image/gif");
						} else if (path.getPath().toString().contains(".jpg") || path.getPath().toString().contains(".jpeg") || path.getPath().toString().contains(".png")) {
							// JPG file
							objIntent.setDataAndType(path, "image/jpeg");
						} else if (path.getPath().toString().contains(".txt")) {
							// Text file
							objIntent.setDataAndType(path, "text/plain");
						} else if (path.getPath().toString().contains(".3gp") || path.getPath().toString().contains(".mpg")
								|| path.getPath().toString().contains(".mpeg") || path.getPath().toString().contains(".mpe")
								|| path.getPath().toString().contains(".mp4") || path.getPath().toString().contains(".avi")) {
							// Video files
							objIntent.setDataAndType(path, "video/*");
						} else {
							objIntent.setDataAndType(path, "*/*");
						}

						try {
							context.startActivity(objIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, "No Application available to view file", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// State is reset as in the row listener, but this toast leaves out the hint
					// about the download icon.
					priceLists.get(position).setDload(false);
					dm.setDload(false);
					imageView.setTag("F");
					imageView.setImageResource(R.drawable.ic_download_icon_gray);
					Log.d("File not Present", "File Not Present");
					Toast.makeText(context, "File is not present on SD Card!!", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				// Both copies are marked downloaded before the transfer starts, so the eye icon
				// appears at once; a failed transfer is only noticed when the file is later
				// opened.
				priceLists.get(position).setDload(true);
				dm.setDload(true);

				// The server count is posted independently of the file transfer, so it is sent
				// even if the download later fails.
				sendDownloadCountData(priceLists.get(position).getId());
				// The task takes the URL first and the file name second; doInBackground reads them
				// as f_url[0] and f_url[1].
				new DownloadFileFromURL().execute(priceLists.get(position).getFilepath(), priceLists.get(position).getFilename());

				imageView.setTag("T");
				// The blue icon is replaced immediately by the eye, which is what the row ends up
				// showing.
				imageView.setImageResource(R.drawable.ic_download_icon_blue);
				imageView.setImageResource(R.drawable.ic_eye);
			}
					// Runs after either branch, so both a started download and a reset for a
					// missing file are saved; writing back the whole list makes the change visible
					// to later reads of getFavoriteDataModel.
					favoritesList.set(favorite, dm);
					Log.d("tag","23456"+dm.toString());
					sessionManager.putFavrioteDataModellist(favoritesList);
				}
            }

        });


       return rowView;
    }
    /** The index of the row's entry in the stored favorites list, found by its id. */
    private static int favoriteIndex(ArrayList<DataModel> favoritesList, DataModel row) {
        // Linear scan comparing ids with equals, so the first entry with a matching id wins; -1
        // means no entry has that id.
        for (int i = 0; i < favoritesList.size(); i++) {
            if (favoritesList.get(i).getId().equals(row.getId())) {
                return i;
            }
        }
        return -1;
    }
    //---------------------------------------------------search List
    public void animateTo(List<DataModel> models) {
        // Order matters: removals first shrink priceLists to items both lists share, additions
        // then insert missing items at their target index, and moves finally set the order. For
        // priceLists [A,B,C] and models [C,A]: B is removed giving [A,C], nothing is added, then A
        // moves from 0 to 1 giving [C,A].
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<DataModel> newModels) {
        // Walks backwards so removing index i does not shift the indexes still to be visited.
        for (int i = priceLists.size() - 1; i >= 0; i--) {
            final DataModel model = priceLists.get(i);
            // contains and indexOf rely on DataModel.equals, so which rows count as the same
            // depends on how that class defines equality.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<DataModel> newModels) {
        // With distinct models, every model before index i in newModels is already in priceLists
        // by this step, so the list holds at least i items and add(i, model) stays in range.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final DataModel model = newModels.get(i);
            if (!priceLists.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<DataModel> newModels) {
        // Runs from the last target index down; each move places a model at toPosition and later
        // iterations only work on the indexes before it.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final DataModel model = newModels.get(toPosition);
            final int fromPosition = priceLists.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    /**
     * Each edit calls notifyDataSetChanged at once, so animateTo triggers one refresh per change
     * rather than one at the end.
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

    public void moveItem(int fromPosition, int toPosition) {
        // Removing and then re-adding at toPosition shifts every item in between by one place.
        final DataModel model = priceLists.remove(fromPosition);
        priceLists.add(toPosition, model);
        notifyDataSetChanged();
    }

    /**
     * Reports one download of the given item to the server, tagged with the current user's id; a
     * successful reply is only logged.
     */
    public void sendDownloadCountData(String knowledgebankId)
    {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("currentuser",sessionManager.getUserInfo().getUserId());
            jsonObject.put("knowledgebankId",knowledgebankId);

            Log.d("hello","hello "+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POSTs the JSON body to the session's base URL followed by user/knowledgeBankCount.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, sessionManager.getNewBaseURL()+"user/knowledgeBankCount", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // JSONObject.NULL equals null, so a JSON null success value is skipped
                            // along with a missing one.
                            if(response.has("success") && !response.get("success").equals(null))
                            {
                                Log.d("OOOOOOOOOOO", ""+response.get("success").toString());
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only error replies that carry a body are inspected; a timeout or lost
                        // connection has no networkResponse and is ignored.
                        if(error!=null && error.networkResponse!=null && error.networkResponse.data!=null) {
                            try {

                                String errorResponse = new String(error.networkResponse.data);
                                // The body must be a JSON object with an error.message field;
                                // anything else throws JSONException and is only printed.
                                JSONObject jObj = new JSONObject(errorResponse);
                                // A "logout" message signs the user out locally: Bluetooth is
                                // turned off, the beacon service is stopped if running, all shared
                                // preferences are cleared and the login screen replaces the task.
                                if (jObj.getJSONObject("error").getString("message").equals("logout")) {
                                    Log.e("Volley", "Error" + jObj.getJSONObject("error").getString("message"));

                                    BluetoothManager bluetoothManager = BleUtil.getManager(context);
                                    BluetoothAdapter adapter = null;
                                    if (bluetoothManager != null) {
                                        adapter = bluetoothManager.getAdapter();
                                    }
                                    //turning bluetooth off if it is on
                                    if (adapter != null && adapter.isEnabled()) {
                                        adapter.disable();
                                    }

                                    /*--------------------------------Service Beacon--------------------------------*/
                                    SensorServiceBeacon mSensorService = new SensorServiceBeacon(context);
                                    if (Methods.isMyServiceRunning(mSensorService.getClass(), context)) {
                                        context.stopService(new Intent(context, mSensorService.getClass()));
                                    }

                                    sessionManager.deleteAllSharePrefs();

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    // CLEAR_TASK with NEW_TASK empties the back stack so Back
                                    // cannot return to the screens of the signed-out session;
                                    // finish closes this activity as well.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    context.finish();
                                } else {
                                    Log.e("Volley", "Error" + jObj.getJSONObject("error").getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Allows 7500 ms per attempt, with Volley's default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(7500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this.context);
        // A new request queue is created on each call rather than shared between calls.
        requestQueue.add(jsObjRequest);
    }

    /**
     * Copies the file at a URL into the Download folder off the main thread; the progress bar is
     * shown before the work starts and hidden in onPostExecute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show progress bar
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress bar is visible as
            // soon as execute is called.
            context.pla_pb.setVisibility(View.VISIBLE);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File written = null;
            try {
                File downloadDir = new File("/sdcard/Download/");
                File outputFile = new File(downloadDir, f_url[1]);
                // Comparing canonical paths keeps the file inside the Download folder: a name like
                // ../x.pdf resolves outside it and is refused, and an empty name resolves to the
                // folder itself, which lacks the trailing separator and is refused too; nothing is
                // downloaded in either case.
                if (!outputFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                    Log.e("Error: ", "Invalid file name: " + f_url[1]);
                    return null;
                }

                URL url = new URL(f_url[0]);
                Log.d("DATA","TEST"+f_url[0]);
                // This first connection only supplies the content length; openStream below opens a
                // second connection that carries the body.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(outputFile);
                // Recorded only after the output stream has created or truncated the file, so the
                // catch deletes a file only when this run has touched it.
                written = outputFile;

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Progress is a percentage of the reported length, 2048 of 8192 bytes giving
                    // 25; total is a long, so total*100 does not overflow for files above about 21
                    // MB.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Every failure, bad URL or I/O error alike, is logged here. The row has already
                // been switched to "T"; a transfer cut short leaves no file, so opening the row
                // finds it missing and puts it back to "F".
                Log.e("Error: ", "" + e.getMessage());
                if (written != null) {
                    written.delete();
                }
            }

            // The result is always null; onPostExecute does not use it and only hides the progress
            // bar.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * After completing background task
         * Hide the progress bar
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // hide the progress bar after the file was downloaded
            context.pla_pb.setVisibility(View.GONE);
        }
    }
}
