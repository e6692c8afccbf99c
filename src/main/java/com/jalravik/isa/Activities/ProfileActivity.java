/*
 * Shows the signed-in user's profile from the session cache, lets the user pick a new photo, and
 * sends the edited profile to the server as a multipart form. onCreate sets up helpers and views,
 * then setData copies the cached UserModel into the views. Tapping the photo opens a picker;
 * onActivityResult turns the returned URI into a file path with getPath and keeps it in filePath
 * and fileNameFile. Tapping the edit button checks storage permission, connectivity and three
 * required fields, then runs AsyncTaskRunner. On a response with a "success" object, the task
 * rebuilds a UserModel from the returned JSON, stores it in the session and closes the screen.
 */
package com.jalravik.isa.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravik.isa.Models.UserModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.HttpClient;
import com.jalravik.isa.Utilities.SessionManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Bound in initView. First name, last name and mobile must be non-empty before a submit, and
     * the optional views' text is sent in preference to cached values.
     */
    TextView profileFirstNameTv, profileLastNameTv, profileCompanyTv, profileMobileTv, profileEmailTv, profileWebsiteTv, profileAddressTv, profileCityTv, profileCAtTv, profileDesignationTv, descriptionTv;
    CircleImageView profileimageView;
    Button editProfileBT;
    LinearLayout decsLL;
    private Toolbar toolbar;
    private ConnectionDetector cd;
    SessionManager sessionManager;
    /**
     * Copied from the views on the UI thread just before the task starts; doInBackground sends
     * these copies as the firstname, lastname and mobile parts.
     */
    String strFirstName, strLastName, strMobileNo;

    /**
     * Request code for the image picker; onActivityResult acts only on results carrying it.
     */
    static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Cached user read from the session in onCreate. setData displays it, and the upload task uses
     * it as the fallback for empty views and as the only source for gender, pin, telephone, type,
     * category and existing image URLs.
     */
    UserModel userModel;

    /**
     * Null until a picked image resolves to a path. When non-null, the task uploads that file
     * instead of resending the current image URLs.
     */
    String filePath = null;
    /**
     * Last path segment of the picked file, sent as the "title" part; stays null if no image was
     * picked.
     */
    String fileNameFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        initUtilities();
        initView();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        userModel = sessionManager.getUserInfo();
        setData();
        toolbar = (Toolbar) findViewById(R.id.toolbarProfile);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                ProfileActivity.this.finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        Log.d("usedate", "user" + userModel.toString());
    }

    /**
     * Removes the error markers from the three required fields.
     */
    private void clearErrors() {
        profileFirstNameTv.setError(null);
        profileLastNameTv.setError(null);
        profileMobileTv.setError(null);
    }

    public void clearData() {

        profileFirstNameTv.setText("");
        profileLastNameTv.setText("");
        profileMobileTv.setText("");
    }

    /**
     * The window token comes from the focused view, so with no focused view nothing is hidden.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up every view in activity_profile and attaches the photo and edit-button listeners, so
     * it needs setContentView to have run first.
     */
    public void initView() {

        decsLL=(LinearLayout) findViewById(R.id.decsLL);
        descriptionTv= (TextView) findViewById(R.id.descriptionTv);
        profileFirstNameTv = (TextView) findViewById(R.id.profileFirstNameTv);
        profileLastNameTv = (TextView) findViewById(R.id.profileLastNameTv);
        profileCompanyTv = (TextView) findViewById(R.id.profileCompanyTv);
        profileMobileTv = (TextView) findViewById(R.id.profileMobileTv);
        profileEmailTv = (TextView) findViewById(R.id.profileEmailTv);
        profileWebsiteTv = (TextView) findViewById(R.id.profileWebsiteTv);
        profileAddressTv = (TextView) findViewById(R.id.profileAddressTv);
        profileCityTv = (TextView) findViewById(R.id.profileCityTv);
        profileCAtTv = (TextView) findViewById(R.id.profileCAtTv);
        profileDesignationTv = (TextView) findViewById(R.id.profileDesignationTv);
        profileimageView = (CircleImageView) findViewById(R.id.profileimageView);

        editProfileBT = (Button) findViewById(R.id.editProfileBT);
        // The picked image comes back through onActivityResult with PICK_IMAGE_REQUEST.
        profileimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrowse();
            }
        });


        editProfileBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Without the permission, this click only asks for it and submits nothing. The
                // class has no permission-result handler, so the user taps again after granting.
                if (ContextCompat.checkSelfPermission(ProfileActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    requestExternalStoragePermission();

                } else {
                    // permission has been granted, continue as usual

                    if (cd.isConnectingToInternet()) {

                        // Checks run in order first name, last name, mobile, and the first empty
                        // one shows its toast and stops. For example, first name "A" with an empty
                        // last name shows "Last Name is empty". Only an exact empty string fails,
                        // so spaces pass.
                        if (!profileFirstNameTv.getText().toString().equals("")) {
                            if (!profileLastNameTv.getText().toString().equals("")) {
                                if (!profileMobileTv.getText().toString().equals("")) {
                                    strFirstName = profileFirstNameTv.getText().toString();
                                    strLastName = profileLastNameTv.getText().toString();
                                    strMobileNo = profileMobileTv.getText().toString();


                                    // filePath becomes params[0]; it is null when no image has
                                    // been picked.
                                    new AsyncTaskRunner().execute(filePath);
                                } else {
                                    Toast.makeText(getApplicationContext(), "mobile is empty", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Last Name is empty", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "First Name is empty", Toast.LENGTH_LONG).show();
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet, Try again", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

    public void initUtilities() {

        cd = new ConnectionDetector(this);

        sessionManager = new SessionManager(this);

    }

    /**
     * With no cached user the views keep their layout text. First and last name are always set;
     * each other field is set only when non-null, so a null keeps the layout's text.
     */
    public void setData() {
        if (userModel != null) {

            // Case-insensitive. Visitors get the description section hidden, and the upload task
            // also omits the "descr" part for them.
            if(userModel.getUserType().equalsIgnoreCase("Visitor")){
                decsLL.setVisibility(View.GONE);
            }else {
                decsLL.setVisibility(View.VISIBLE);
            }
            profileFirstNameTv.setText(userModel.getUserfirstname());
            profileLastNameTv.setText(userModel.getUserlastName());

            if (userModel.getUserCategory() != null) {
                profileCAtTv.setText(userModel.getUserCategory());
            }
            if (userModel.getUserCompany() != null) {
                profileCompanyTv.setText(userModel.getUserCompany());
            }
            if (userModel.getUserMobile() != null) {
                profileMobileTv.setText(userModel.getUserMobile());
            }
            if (userModel.getUserEmail() != null) {
                profileEmailTv.setText(userModel.getUserEmail());
            }
            if (userModel.getUserWebsite() != null) {
                profileWebsiteTv.setText(userModel.getUserWebsite());
            }
            if (userModel.getUserAddress() != null) {
                profileAddressTv.setText(userModel.getUserAddress());
            }
            if (userModel.getUserCity() != null) {
                profileCityTv.setText(userModel.getUserCity());
            }
            if (userModel.getUserDesignation() != null) {
                profileDesignationTv.setText(userModel.getUserDesignation());
            }
            if (userModel.getUserdescription() != null) {
                descriptionTv.setText(userModel.getUserdescription());
            }
            // A null or empty thumbnail skips the load and leaves the layout's image. Otherwise
            // Picasso resizes to the view and shows the placeholder until the image arrives.
            if (userModel.getUserimagethumbnail() != null && !userModel.getUserimagethumbnail().equals("")) {
                Picasso.with(this)
                        .load(userModel.getUserimagethumbnail())
                        .fit().placeholder(R.drawable.ic_default_image)
                        .into(profileimageView);
            }
        }
    }

    private void imageBrowse() {
        // Asks for any image the system can open as a stream; the result returns with
        // PICK_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick is ignored, so an earlier filePath and fileNameFile stay in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                Uri uri = intent.getData();
                try {


                    // Get the path
                    filePath = getPath(getApplicationContext(), uri);


                    // The preview uses the URI directly, whether or not a file path could be
                    // resolved.
                    profileimageView.setImageURI(uri);

                    Log.d("picUri", uri.toString());
                    Log.d("filePath", filePath);

                    // Keeps the text after the last slash; for example
                    // "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg".
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    Log.d("NNNNNNAAAAMMMMMEEEE", fileName);
                    fileNameFile = fileName;

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Document URIs are first turned into a plain path or a queryable content URI. Content URIs
     * are then queried for the "_data" column, file URIs return their path, and any other scheme,
     * failed query or empty result gives null.
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // DocumentsContract exists only from API 19, so document handling is skipped below it; the
        // SuppressLint covers these calls behind the runtime check.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (API 19+) are first resolved to a queryable content URI
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:DCIM/a.jpg" splits into "primary" and
                // "DCIM/a.jpg". Only the part after the colon is joined to the external storage
                // directory, giving ".../DCIM/a.jpg".
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // An id such as "image:42" selects the images table and filters on _id "42". An
                // unknown type keeps the original URI but still applies the _id filter.
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    "_data"
            };
            Cursor cursor = null;
            try {
                // Any exception here, such as a null cursor or a missing "_data" column, is
                // swallowed and the method returns null. Only the first row is read.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }


    /**
     * True only for URIs from the external-storage documents provider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    /**
     * True only for URIs from the downloads documents provider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * True only for URIs from the media documents provider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }



    /**
     * Request code of the external storage permission request.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Requests the external storage permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestExternalStoragePermission() {
        Log.i("MAIN",
                "External storage permission has NOT been granted. Requesting permission.");

        // Both branches make the same request; the rationale branch only adds a log line and shows
        // no explanation to the user.
        if (shouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i("MAIN", "Displaying External storage permission rationale to provide additional context.");

            ActivityCompat.requestPermissions(ProfileActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);

        } else {

            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Runs the profile upload off the UI thread. As an inner class it reads the activity's fields
     * directly, and it returns the parsed JSON, or null on any failure, to onPostExecute on the UI
     * thread.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, JSONObject> {

        private String resp;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
        }

        @Override

        protected JSONObject doInBackground(String... params) {


            JSONObject returnObject = null;
            // Endpoint is the session's base URL followed by "user/updateUser1".
            HttpClient httpClient = new HttpClient(sessionManager.getNewBaseURL() + "user/updateUser1");
            try {
                // All parts are added between connectForMultipart and finishMultipart, and the
                // response is read only after finishMultipart.
                httpClient.connectForMultipart();
                httpClient.addFormPart("currentuser", sessionManager.getUserInfo().getUserId());
                httpClient.addFormPart("title", fileNameFile);
                httpClient.addFormPart("firstname", strFirstName);


                httpClient.addFormPart("lastname", strLastName);
                httpClient.addFormPart("mobile", strMobileNo);
                httpClient.addFormPart("type", userModel.getUserType());
                // Each optional field uses the view text if non-empty, else the cached value, else
                // "". For example, an empty website view with a cached "x.com" sends "x.com", so
                // clearing a field on screen does not blank its stored value.
                if (!profileEmailTv.getText().toString().equals("")) {

                    httpClient.addFormPart("email", profileEmailTv.getText().toString());

                }else if(userModel.getUserEmail()!=null){
                    httpClient.addFormPart("email",userModel.getUserEmail());
                } else {
                    httpClient.addFormPart("email", "");
                }
                if (!profileWebsiteTv.getText().toString().equals("")) {

                    httpClient.addFormPart("website", profileWebsiteTv.getText().toString());

                }else if(userModel.getUserWebsite()!=null){
                    httpClient.addFormPart("website",userModel.getUserWebsite());
                } else {
                    httpClient.addFormPart("website","");
                }
                if (!profileAddressTv.getText().toString().equals("")) {

                    httpClient.addFormPart("address", profileAddressTv.getText().toString());

                }else if(userModel.getUserAddress()!=null){
                    httpClient.addFormPart("address",userModel.getUserAddress());
                } else {
                    httpClient.addFormPart("address", "");
                }
                if (!profileCompanyTv.getText().toString().equals("")) {

                    httpClient.addFormPart("company", profileCompanyTv.getText().toString());

                }else if(userModel.getUserCompany()!=null){
                    httpClient.addFormPart("company",userModel.getUserCompany());
                } else {
                    httpClient.addFormPart("company", "");
                }
                if (!profileCityTv.getText().toString().equals("")) {

                    httpClient.addFormPart("city", profileCityTv.getText().toString());

                }else if(userModel.getUserCity()!=null){
                    httpClient.addFormPart("city",userModel.getUserCity());
                } else {
                    httpClient.addFormPart("city", "");
                }
                if (!profileDesignationTv.getText().toString().equals("")) {

                    httpClient.addFormPart("designation", profileDesignationTv.getText().toString());

                }else if(userModel.getUserDesignation()!=null){
                    httpClient.addFormPart("designation",userModel.getUserDesignation());
                } else {
                    httpClient.addFormPart("designation", "");
                }
                // Visitor users send no "descr" part at all.
                if(!userModel.getUserType().equalsIgnoreCase("Visitor")) {
                    if (!descriptionTv.getText().toString().equals("")) {

                        httpClient.addFormPart("descr", descriptionTv.getText().toString());

                    } else if (userModel.getUserdescription() != null) {
                        httpClient.addFormPart("descr", userModel.getUserdescription());
                    } else {
                        httpClient.addFormPart("descr", "");
                    }
                }
                httpClient.addFormPart("gender",userModel.getUsergender());
                httpClient.addFormPart("pin", userModel.getUserPin());
                httpClient.addFormPart("telephone", userModel.getUserTelephone());
                httpClient.addFormPart("type", userModel.getUserType());
                // String concatenation turns a null category into the text "null".
                httpClient.addFormPart("category", userModel.getUserCategory() + "");



                // The file is attached only when a path was resolved and passed in. Otherwise the
                // current image and thumbnail URLs are resent as form parts.
                if(filePath!=null) {
                    if (params[0] != null)
                        httpClient.addFilePart(params[0]);
                }else {
                    httpClient.addFormPart("image", userModel.getUserImage());
                    httpClient.addFormPart("imagethumbnail", userModel.getUserimagethumbnail());

                }

                httpClient.finishMultipart();
                resp = httpClient.getResponse();
                // A non-JSON body throws here; that exception, and any network failure, returns
                // null, which onPostExecute reports as a network error.
                returnObject = new JSONObject(resp);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return returnObject;
        }

        // -- gets called just after the onBackground block completes.
        @Override
        protected void onPostExecute(JSONObject result) {

            // Null means the request or the JSON parsing failed in doInBackground.
            if (result == null) {
                Toast.makeText(ProfileActivity.this, "Network Error, try again", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d("RRRRRRRRRRRRRRRRRRRRRR", "" + result.toString());
            try {
                // A missing "success" key throws JSONException, which is only logged, so no toast
                // appears and the screen stays open. A JSON null equals Java null under org.json,
                // so it takes the error branch.
                if (!result.get("success").equals(null)) {
                    Log.d("RRRRRRRRRRRRRRRRRRRRRR", "" + result.get("success"));
                    JSONObject success = result.getJSONObject("success");
                    // Without a usable "user" object the session is left unchanged, but the
                    // success toast and finish still follow.
                    if (success.has("user") && !success.isNull("user")) {
                        // This local model shadows the activity's userModel field, so the model
                        // used by setData and the upload task is not changed here.
                        UserModel userModel = new UserModel();
                        JSONObject jsonObjectuser = success.getJSONObject("user");
                        if(!jsonObjectuser.isNull("id")) {
                            userModel.setUserId(jsonObjectuser.getString("id"));
                        }
                        if(!jsonObjectuser.isNull("firstname")) {
                            userModel.setUserfirstname(jsonObjectuser.getString("firstname"));
                        }
                        if(!jsonObjectuser.isNull("lastname")) {
                            userModel.setUserlastName(jsonObjectuser.getString("lastname"));
                        }
                        if(!jsonObjectuser.isNull("company")) {
                            userModel.setUserCompany(jsonObjectuser.getString("company"));
                        }
                        if(!jsonObjectuser.isNull("email")) {
                            userModel.setUserEmail(jsonObjectuser.getString("email"));
                        }
                        if(!jsonObjectuser.isNull("mobile")) {
                            userModel.setUserMobile(jsonObjectuser.getString("mobile"));
                        }
                        if(!jsonObjectuser.isNull("designation")) {
                            userModel.setUserDesignation(jsonObjectuser.getString("designation"));
                        }
                        if(!jsonObjectuser.isNull("website")) {
                            userModel.setUserWebsite(jsonObjectuser.getString("website"));
                        }
                        if(!jsonObjectuser.isNull("city")) {
                            userModel.setUserCity(jsonObjectuser.getString("city"));
                        }
                        if(!jsonObjectuser.isNull("address")) {
                            userModel.setUserAddress(jsonObjectuser.getString("address"));
                        }
                        if(!jsonObjectuser.isNull("image")) {
                            userModel.setUserImage(jsonObjectuser.getString("image"));
                        }
                        if(!jsonObjectuser.isNull("imagethumbnail")) {
                            userModel.setUserimagethumbnail(jsonObjectuser.getString("imagethumbnail"));
                        }
                        if(!jsonObjectuser.isNull("gender")) {
                            userModel.setUsergender(jsonObjectuser.getString("gender"));
                        }
                        if(!jsonObjectuser.isNull("pin")) {
                            userModel.setUserPin(jsonObjectuser.getString("pin"));
                        }
                        if(!jsonObjectuser.isNull("telephone")) {
                            userModel.setUserTelephone(jsonObjectuser.getString("telephone"));
                        }
                        // Unlike the guarded fields, type and category are read unconditionally. A
                        // missing key throws JSONException before the session is updated, and the
                        // screen stays open.
                        userModel.setUserType  (jsonObjectuser.getString("type"));
                        userModel.setUserCategory(jsonObjectuser.getString("category"));
                        if(!jsonObjectuser.isNull("descr")) {
                            userModel.setUserdescription(jsonObjectuser.getString("descr"));
                        }

                        // Only the fields read above are set on the new model.
                        sessionManager.putUserInfo(userModel);

                    }
                    Log.d("devicesize", "user" + sessionManager.getUserInfo().toString());

                    Toast.makeText(ProfileActivity.this, "Profile Update Successfully", Toast.LENGTH_SHORT).show();
                    // Closing the screen returns to the previous one; the updated user is read
                    // back from the session, not passed in a result.
                    ProfileActivity.this.finish();
                } else {
                    Toast.makeText(ProfileActivity.this, "Network Error, try again", Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
