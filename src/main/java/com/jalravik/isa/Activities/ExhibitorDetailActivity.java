/*
 * Shows one exhibitor passed in through the launching intent and fills the detail screen from it.
 * It also wires the screen's actions: sharing the logo with a text blurb, calling, texting,
 * messaging through a WhatsApp link, emailing, toggling a meeting request and fetching the
 * exhibitor's catalogue. Network actions post JSON through Volley to paths under the session's
 * base URL, and their error handlers share one logout path that switches off Bluetooth, stops the
 * beacon service, wipes stored preferences and returns to login. A catalogue fetch runs
 * getServerData, then sendDownloadCountData and DownloadFileFromURL, which saves the file under
 * the Download folder and opens it in a viewer chosen by its name. Meeting toggles update the
 * exhibitor model and the cached exhibitor and people-to-meet lists held by SessionManager.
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
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amitn.triggerlib.BleUtil;
import com.amitn.triggerlib.SensorServiceBeacon;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Models.ExhibitorUserModel;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.CustomListDialog;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views bound in onCreate and initView, the exhibitor taken from the intent, and
 * the last catalogue file name. Volley listeners and the download task's onPostExecute read and
 * write them on the main thread.
 */
public class ExhibitorDetailActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * All of these are bound in initView except share_exhibitors, which onCreate finds itself.
     * setData and the click handlers read and write their text, so binding must happen before
     * setData runs.
     */
    TextView companyNameTextview, companyCategoryTextview, companyContactPersonTextview, companyPersonDesignationTextview, companyAddressTextview,
            companyCityPinTextview, companytelePhoneTextview, companymobileTextview, companystallNoTextview, companyEmailTextview, companywebsiteTextview,
            exhibitorDetailDownload, phoneExhibitorTv, smsExhibitorTV, whatsappExhibitorTV, setMeetingTextView, companyDescriptionTextView
            , share_exhibitors;
    ImageView companyDetailsLogoImageView;
    /**
     * The meeting calls change this model's flag and meeting state in place, and the share,
     * download and contact actions read it at tap time.
     */
    ExhibitorsModel exhibitorsModel;
    /**
     * Set from the first catalogue in the getServerData reply before the download starts.
     * onPostExecute resolves this name under the Download folder to find the file it opens.
     */
    public String filename;
    private SessionManager sessionManager;
    private ConnectionDetector connectionDetector;
    /**
     * Request codes passed to ActivityCompat.requestPermissions. They tell the storage request and
     * the phone request apart in the permission result.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 1;
    private static final int CALL_PHONE = 3;
    /**
     * Progress overlay. It is shown while the catalogue request or the download runs, and hidden
     * by the reply handlers and by onPostExecute.
     */
    RelativeLayout pb_E;
    /**
     * Holds the description block. setData shows it only when the model has a description.
     */
    LinearLayout EDLL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_detail);
        // Deserialized from the "exhibitor" extra before any view work. Every later step reads
        // this model.
        exhibitorsModel = (ExhibitorsModel) getIntent().getSerializableExtra("exhibitor");
        share_exhibitors = (TextView) findViewById(R.id.share_exhibitors);
        EDLL = (LinearLayout) findViewById(R.id.EDLL);
        pb_E = (RelativeLayout) findViewById(R.id.pb_E);
        Log.d("json_exhibitorUserModel", "json_exhibitorUserModel===== " + exhibitorsModel.toString());
        // Utilities come first so sessionManager exists before any handler that reads it can be
        // tapped. Views are bound before setData writes to them.
        initUtilities();
        initView();
        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarExhibitorDetails);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Exhibitor Details");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes with the same slide animation pair as onBackPressed, so both ways out
                // look alike.
                ExhibitorDetailActivity.this.finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        //toolbar ends
        setData();
        // Sharing needs write storage permission because the logo is inserted into the device
        // image store. Without the permission the user is asked, and nothing is shared on this
        // tap.
        share_exhibitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(ExhibitorDetailActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestExternalStoragePermission();
                } else {
                    try {
                        // The cast assumes the logo view holds a bitmap drawable. If it holds
                        // another drawable type or none, the exception is caught below and nothing
                        // is shared.
                        BitmapDrawable bitmapDrawable = ((BitmapDrawable) companyDetailsLogoImageView.getDrawable());
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        // insertImage stores the bitmap in the media store under the company name
                        // as its title and returns a content URI string. That string becomes the
                        // stream extra.
                        String path = MediaStore.Images.Media.insertImage(
                                getContentResolver(), bitmap, companyNameTextview.getText().toString(), null);
                        Uri imageUri = Uri.parse(path);
                        // The text takes one of three forms: with stall number and website, with
                        // stall number only, or without a stall number. Each form ends with the
                        // same visit link.
                        if (exhibitorsModel.getCompanystallno() != null) {
                            if (exhibitorsModel.getCompanywebsite() != null) {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, companyNameTextview.getText().toString() +
                                        "\n(" + exhibitorsModel.getCompanywebsite() + ") is an Exhibitor at In-Store Asia 2018." + "\n" +
                                        "Stall No. " + exhibitorsModel.getCompanystallno() + " @Hall-1,Bombay Convention" +
                                        " & Exhibition center on 22-24 Feb 2018." + "\n" + "For more details visit" + "\n" + "http://www.expo-portal.example/");
                            } else {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, companyNameTextview.getText().toString() +
                                        "\n is an Exhibitor at In-Store Asia 2018." + "\n" +
                                        "Stall No. " + exhibitorsModel.getCompanystallno() + " @Hall-1,Bombay Convention" +
                                        " & Exhibition center on 22-24 Feb 2018." + "\n" + "For more details visit" + "\n" + "http://www.expo-portal.example/");
                            }
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, companyNameTextview.getText().toString() +
                                    "\n(" + exhibitorsModel.getCompanywebsite() + ") is an Exhibitor at In-Store Asia 2018." + "\n" +
                                    "Stall No.  @Hall-1,Bombay Convention" +
                                    " & Exhibition center on 22-24 Feb 2018." + "\n" + "For more details visit" + "\n" + "http://www.expo-portal.example/");
                        }
                        // The image URI is attached alongside the text, so a receiving app gets
                        // both.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("Error", "error " + e.getMessage());
                    }

                }
            }
        });
        //phone
        companymobileTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call at once. It uses the number shown on screen, not a
                // contact picked from the model.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + companymobileTextview.getText().toString()));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without CALL_PHONE granted, the tap returns and neither a call nor a permission
                // request is made.
                if (ActivityCompat.checkSelfPermission(ExhibitorDetailActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(callIntent);
            }
        });
        //email
        companyEmailTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends to the single address shown on screen, with a fixed subject and body,
                // through a chooser with an empty title.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{companyEmailTextview.getText().toString()});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ISA -Cconnect");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello ISA");
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
    }

    /**
     * Both helpers take this activity as their context and are created once per onCreate.
     */
    void initUtilities() {
        sessionManager = new SessionManager(this);
        connectionDetector = new ConnectionDetector(this);
    }

    /**
     * Binds the detail views and sets up the three contact actions. Each action picks a person
     * from the exhibitor's contact list through CustomListDialog, then acts on that contact's
     * mobile number.
     */
    void initView() {
        setMeetingTextView = (TextView) findViewById(R.id.setMeetingTextView);
        companyNameTextview = (TextView) findViewById(R.id.companyNameTextview);
        companyDetailsLogoImageView = (ImageView) findViewById(R.id.companyDetailsLogoImageView);
        companyCategoryTextview = (TextView) findViewById(R.id.companyCategoryTextview);
        companyContactPersonTextview = (TextView) findViewById(R.id.companyContactPersonTextview);
        companyPersonDesignationTextview = (TextView) findViewById(R.id.companyPersonDesignationTextview);
        companyAddressTextview = (TextView) findViewById(R.id.companyAddressTextview);
        companyCityPinTextview = (TextView) findViewById(R.id.companyCityPinTextview);
        companytelePhoneTextview = (TextView) findViewById(R.id.companytelePhoneTextview);
        companymobileTextview = (TextView) findViewById(R.id.companymobileTextview);
        companystallNoTextview = (TextView) findViewById(R.id.companystallNoTextview);
        companyEmailTextview = (TextView) findViewById(R.id.companyEmailTextview);
        companywebsiteTextview = (TextView) findViewById(R.id.companywebsiteTextview);
        exhibitorDetailDownload = (TextView) findViewById(R.id.exhibitorDetailDownload);
        phoneExhibitorTv = (TextView) findViewById(R.id.phoneExhibitorTv);
        smsExhibitorTV = (TextView) findViewById(R.id.smsExhibitorTV);
        whatsappExhibitorTV = (TextView) findViewById(R.id.whatsappExhibitorTV);
        companyDescriptionTextView = (TextView) findViewById(R.id.companyDescriptionTextView);
        whatsappExhibitorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gate checks the company mobile, but the dialog lists the exhibitor's user
                // contacts. The number used is therefore the picked contact's, not the company's.
                if (exhibitorsModel.getComapnyMobile()!= null) {
                    // The dialog is shown before its click listener is attached. Picking a row
                    // calls the listener with the chosen contact.
                    final CustomListDialog dialog = new CustomListDialog.Builder(ExhibitorDetailActivity.this, "Select contact", exhibitorsModel.getExhibitorUserModels()).build();
                    dialog.show();
                    dialog.setListClickListener(new CustomListDialog.ListClickListener() {
                        @Override
                        public void onListItemSelected(int position, ArrayList<ExhibitorUserModel> contacts, ExhibitorUserModel contact) {
                            Log.d("User Data", "User Data===   " + contact.toString());
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_VIEW);
                            // Opens the WhatsApp send link in whatever app handles the URL. The
                            // number is the fixed prefix 91 followed by the contact's mobile, so a
                            // mobile of 12345 gives phone=9112345.
                            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=91" + contact.getMobile()));
                            startActivity(sendIntent);
                        }
                    });
                } else {
                    Toast.makeText(ExhibitorDetailActivity.this, "No Number found", Toast.LENGTH_SHORT).show();
                }


            }
        });
        phoneExhibitorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call-phone grant is checked first. Without it the user is asked, and no
                // dialog shows on this tap.
                int permissionCheck = ContextCompat.checkSelfPermission(ExhibitorDetailActivity.this,
                        Manifest.permission.CALL_PHONE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestCallPhonePermission();
                } else {
                    if (exhibitorsModel != null) {
                        // A missing or empty contact list makes the tap do nothing, with no
                        // message.
                        if (exhibitorsModel != null && exhibitorsModel.getExhibitorUserModels() != null && exhibitorsModel.getExhibitorUserModels().size() != 0) {
                            final CustomListDialog dialog = new CustomListDialog.Builder(ExhibitorDetailActivity.this,
                                    "Select contact", exhibitorsModel.getExhibitorUserModels()).build();
                            dialog.show();
                            dialog.setListClickListener(new CustomListDialog.ListClickListener() {
                                @Override
                                public void onListItemSelected(int position, ArrayList<ExhibitorUserModel> contacts, ExhibitorUserModel contact) {
                                    Log.d("User Data", "User Data===   " + contact.toString());
                                    // ACTION_DIAL opens the dialer with the number filled in; the
                                    // user still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getMobile()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // This is started from the application context, which is not
                                    // an activity, so the new-task flag set above is required.
                                    ExhibitorDetailActivity.this.getApplication().startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        });
        smsExhibitorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same company-mobile gate as the WhatsApp action. The message goes to the picked
                // contact's mobile.
                if (exhibitorsModel.getComapnyMobile()!= null) {
                    final CustomListDialog dialog = new CustomListDialog.Builder(ExhibitorDetailActivity.this, "Select contact", exhibitorsModel.getExhibitorUserModels()).build();
                    dialog.show();
                    dialog.setListClickListener(new CustomListDialog.ListClickListener() {
                        @Override
                        public void onListItemSelected(int position, ArrayList<ExhibitorUserModel> contacts, ExhibitorUserModel contact) {
                            Log.d("User Data", "User Data===   " + contact.toString());
                            // From KitKat the default SMS app can be queried. A plain-text share
                            // intent carrying the number in the "address" extra is sent to that
                            // app, or left open to any matching app.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
                            {
                                // This is null when no default SMS app is reported, and the intent
                                // then stays unrestricted.
                                String defaultApplication = Telephony.Sms.getDefaultSmsPackage(ExhibitorDetailActivity.this);
                                Log.d("default",defaultApplication+"default");
                                Intent smsIntent = new Intent(Intent.ACTION_SEND);
                                smsIntent.setType("text/plain");
                                smsIntent.putExtra(Intent.EXTRA_TEXT,"Hello");
                                smsIntent.putExtra("address", contact.getMobile());
                                if (defaultApplication!=null)
                                {
                                    // Restricting the intent to the default SMS app's package
                                    // keeps other share targets out of the match.
                                    smsIntent.setPackage(defaultApplication);
                                }
                                ExhibitorDetailActivity.this.startActivity(smsIntent);
                            }
                            else
                            {
                                // Older releases use the SMS content type on ACTION_VIEW, with
                                // "address" and "sms_body" extras.
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                sendIntent.setType("vnd.android-dir/mms-sms");
                                sendIntent.putExtra("address", contact.getMobile());
                                sendIntent.putExtra("sms_body", "Hello");
                                ExhibitorDetailActivity.this.startActivity(sendIntent);
                            }
                        }
                    });
                } else {
                    Toast.makeText(ExhibitorDetailActivity.this, "No Number found", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Copies each non-null model value into its view; a null value leaves that view's layout text
     * in place. It then sets the meeting button from the meeting state. The meeting and download
     * listeners are installed outside the null check.
     */
    void setData() {

        Log.d("Exhibitor", "TEST" + exhibitorsModel);
        if (exhibitorsModel != null) {
            Log.d("json_exhibitorUserModel", "json_exhibitorUserModel===== " + exhibitorsModel.toString());
            // The name is set unconditionally, so a null company name leaves the view empty.
            companyNameTextview.setText(exhibitorsModel.getCompanyName());
            // Picasso loads the logo only for a non-empty address, scaled to fit the view, with a
            // default image shown while it loads.
            if (exhibitorsModel.getCompanyImage() != null &&
                    !exhibitorsModel.getCompanyImage().equals(""))
                Picasso.with(this).load(exhibitorsModel.getCompanyImage())
                        .fit().placeholder(R.drawable.ic_default_image).into(companyDetailsLogoImageView);
            // Category and stall share one line: category Retail and stall B12 give "Retail  |
            // B12". With no stall only the category shows, and with no category nothing is set.
            if (exhibitorsModel.getComapnyCategory() != null && exhibitorsModel.getCompanystallno() != null) {
                companyCategoryTextview.setText(exhibitorsModel.getComapnyCategory() + "  |  " + exhibitorsModel.getCompanystallno());
            } else if (exhibitorsModel.getComapnyCategory() != null)
                companyCategoryTextview.setText(exhibitorsModel.getComapnyCategory());
            // First and last names are joined with a space. A last name without a first name is
            // not shown.
            if (exhibitorsModel.getCompanyPersonfirstname() != null &&
                    exhibitorsModel.getCompanyPersonlastname() != null) {
                companyContactPersonTextview.setText(exhibitorsModel.getCompanyPersonfirstname() + " " +
                        exhibitorsModel.getCompanyPersonlastname());
            } else if (exhibitorsModel.getCompanyPersonfirstname() != null &&
                    exhibitorsModel.getCompanyPersonlastname() == null) {
                companyContactPersonTextview.setText(exhibitorsModel.getCompanyPersonfirstname());
            }
            if (exhibitorsModel.getCompanyPersonDesignation() != null)
                companyPersonDesignationTextview.setText(exhibitorsModel.getCompanyPersonDesignation());
            // Address, city and pin are joined with spaces, or address and city alone when the pin
            // is null. Any other combination leaves the view unchanged.
            if (exhibitorsModel.getCompanyAddress() != null && exhibitorsModel.getCompanycity()
                    != null && exhibitorsModel.getCompanypin() != null)
                companyAddressTextview.setText(exhibitorsModel.getCompanyAddress() + " " +
                        exhibitorsModel.getCompanycity() + " " + exhibitorsModel.getCompanypin());
            else if (exhibitorsModel.getCompanyAddress() != null && exhibitorsModel.getCompanycity()
                    != null && exhibitorsModel.getCompanypin() == null)
                companyAddressTextview.setText(exhibitorsModel.getCompanyAddress() + " " +
                        exhibitorsModel.getCompanycity());
            if (exhibitorsModel.getCompanyTelephone() != null)
                companytelePhoneTextview.setText(exhibitorsModel.getCompanyTelephone());
            if (exhibitorsModel != null && exhibitorsModel.getCompanyDescription() != null) {
                companyDescriptionTextView.setText(exhibitorsModel.getCompanyDescription());
                EDLL.setVisibility(View.VISIBLE);
            } else
                EDLL.setVisibility(View.GONE);
            if (exhibitorsModel.getComapnyMobile() != null)
                companymobileTextview.setText(exhibitorsModel.getComapnyMobile());
            if (exhibitorsModel.getCompanystallno() != null)
                companystallNoTextview.setText(exhibitorsModel.getCompanystallno());
            if (exhibitorsModel.getCompanyEmail() != null)
                companyEmailTextview.setText(exhibitorsModel.getCompanyEmail());
            if (exhibitorsModel.getCompanywebsite() != null)
                companywebsiteTextview.setText(exhibitorsModel.getCompanywebsite());
            // The link colour is applied whether or not a website was set.
            companywebsiteTextview.setTextColor(getResources().getColor(R.color.linkedin_blue));
            // Only the exact value "on" marks a requested meeting. The derived flag then picks the
            // button's icon and label.
            if (exhibitorsModel.getIsmeeeting().equals("on")) {
                exhibitorsModel.setCompanyFlag(true);
            } else {
                exhibitorsModel.setCompanyFlag(false);
            }
            Log.d("MMMMMMM", "TEST" + exhibitorsModel.getIsmeeeting());
            // A requested meeting shows the cancel label with the in-meeting icon; otherwise the
            // button shows the request label with the other icon.
            if (exhibitorsModel.getCompanyFlag()) {
                setMeetingTextView.setTextColor(getResources().getColor(R.color.text_color));
                setMeetingTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pptomeet_nv_in_green, 0, 0);
                setMeetingTextView.setText("Cancel Meet");
            } else {
                setMeetingTextView.setTextColor(getResources().getColor(R.color.text_color));
                getResources().getDrawable(R.drawable.ic_pptomeet_nv_ni_green).setBounds(0, 0, 90, 90);

                setMeetingTextView.setText(getResources().getString(R.string.meetingReuest));
                setMeetingTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pptomeet_nv_ni_green, 0, 0);
            }
        }
        // Taps from the "appuser" user type are refused with a toast. For other users the button
        // is made unclickable and a set or unset request starts. Every reply, every error and the
        // offline path make it clickable again, which keeps taps from stacking requests.
        setMeetingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sessionManager.getUserInfo().getUserType().equals("appuser")) {
                    // This is the exhibitor's position in the stored people-to-meet list, matched
                    // by company name, or -1 if it is not there.
                    int pos = exhibitorIndex(exhibitorsModel);
                    // The choice between set and unset follows the model's stored state, compared
                    // ignoring case, not the button label.
                    if (exhibitorsModel.getIsmeeeting().equalsIgnoreCase("on")) {
                        setMeetingTextView.setClickable(false);
                        UNSetMeet(exhibitorsModel, pos);
                    } else {
                        setMeetingTextView.setClickable(false);
                        SetMeet(exhibitorsModel);
                    }
                } else {
                    Toast.makeText(ExhibitorDetailActivity.this, getString(R.string.app_user_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The catalogue fetch needs write storage permission because the file is saved under the
        // shared Download folder.
        exhibitorDetailDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(ExhibitorDetailActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestExternalStoragePermission();
                } else {
                    getServerData();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same slide pair as the toolbar's back button.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Returns the first index in the stored people-to-meet list whose company name equals the
     * given one, ignoring case, or -1. The list is fetched from the session manager on each loop
     * step.
     */
    public int exhibitorIndex(ExhibitorsModel exhibitorsModel) {
        for (int i = 0; i < sessionManager.getPplToMeetListexibitor().size(); i++) {
            ExhibitorsModel entry = sessionManager.getPplToMeetListexibitor().get(i);
            if (exhibitorsModel.getCompanyName().equalsIgnoreCase(entry.getCompanyName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search over the stored exhibitor list, but matching company id, ignoring case. A result
     * of -1 means the exhibitor is not cached, and the meeting handlers then skip updating that
     * list.
     */
    public int exhibitorListIndex(ExhibitorsModel exhibitorsModel) {
        for (int i = 0; i < sessionManager.getExibitorsList().size(); i++) {
            ExhibitorsModel entry = sessionManager.getExibitorsList().get(i);
            if (exhibitorsModel.getCompanyId().equalsIgnoreCase(entry.getCompanyId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both branches make the same request with code WRITE_EXTERNAL_STORAGE. The rationale check
     * only decides which log line is written.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestExternalStoragePermission() {
        // Permission has not been granted and must be requested.
        Log.i("MAIN", "External storage permission has NOT been granted. Requesting permission.");
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i("MAIN", "Displaying External storage permission rationale to provide additional context.");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Same shape as the storage request, for CALL_PHONE with its own request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCallPhonePermission() {
        // Permission has not been granted and must be requested.
        Log.i("MAIN", "Call phone permission has NOT been granted. Requesting permission.");
        if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
            Log.i("MAIN", "Displaying Call phone permission rationale to provide additional context.");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    CALL_PHONE);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    CALL_PHONE);
        }
    }

    /**
     * Posts the exhibitor's company id, under the key "currentuser", to user/myCatalogues. On
     * success it records a download count and starts the file download. The overlay shown here is
     * hidden by any reply; a started download shows it again until onPostExecute hides it.
     */
    public void getServerData() {
        pb_E.setVisibility(View.VISIBLE);
        JSONObject jsonOBJ = null;
        try {
            jsonOBJ = new JSONObject();
            jsonOBJ.put("currentuser", exhibitorsModel.getCompanyId());
            Log.d("hello", "hello " + jsonOBJ.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posted to user/myCatalogues under the session's base URL. Volley runs the listeners on
        // the main thread, so they may touch views directly.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/myCatalogues", jsonOBJ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden on any reply; a started download shows it again until it ends.
                        pb_E.setVisibility(View.GONE);
                        try {
                            // In org.json, JSONObject.NULL equals null. This test therefore sends
                            // both a missing success key and a success value of JSON null to the
                            // error branch.
                            if (response.has("success") && !response.get("success").equals(null)) {
                                Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                                if (!response.get("success").equals(null)) {
                                    JSONObject jsonObject = response.getJSONObject("success");
                                    JSONArray jsonArray = jsonObject.getJSONArray("catalogues");
                                    // An empty catalogue list does nothing further: the overlay is
                                    // already hidden and no message is shown.
                                    if (jsonArray.length() > 0) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                        filename = jsonObject1.getString("filename");
                                        final String id = jsonObject1.getString("id");
                                        // The count is sent for the catalogue id before the
                                        // download starts, and the download does not wait for it.
                                        sendDownloadCountData(id);
                                        final String urlPath = jsonObject1.getString("file");
                                        // filename is stored on the field before the task starts
                                        // because onPostExecute reads it from there. Only the
                                        // first catalogue in the array is fetched.
                                        new DownloadFileFromURL().execute(urlPath, jsonObject1.getString("filename"));

                                    }
                                }

                            } else {
                                // A reply without a usable success value is expected to carry
                                // error.message. If that is absent, the JSONException is caught
                                // and only logged.
                                Toast.makeText(ExhibitorDetailActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Error bodies are read only when the server answered. Timeouts and lost
                // connections just hide the overlay, with no message.
                pb_E.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data);
                        JSONObject response = new JSONObject(responseBody);
                        // A "logout" message ends the session. Bluetooth is switched off if it is
                        // on, the beacon service is stopped if it is running, stored preferences
                        // are wiped, and login opens in a fresh task.
                        if (response.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + response.getJSONObject("error").getString("message"));
                            BluetoothAdapter mBluetoothAdapter = null;
                            BluetoothManager mBluetoothManager = BleUtil.getManager(ExhibitorDetailActivity.this);
                            if (mBluetoothManager != null) {
                                mBluetoothAdapter = mBluetoothManager.getAdapter();
                            }
                            if (mBluetoothAdapter != null) {
                                if (mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                            }
                            SensorServiceBeacon beacon = new SensorServiceBeacon(ExhibitorDetailActivity.this);
                            // The running check is done by service class. The instance built above
                            // is used only to get that class, which the system stops.
                            if (Methods.isMyServiceRunning(beacon.getClass(), ExhibitorDetailActivity.this)) {
                                ExhibitorDetailActivity.this.stopService(new Intent(ExhibitorDetailActivity.this, beacon.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();
                            Intent loginIntent = new Intent(ExhibitorDetailActivity.this, LoginActivity.class);
                            // Together these flags clear every activity in the task, so pressing
                            // back cannot return to this screen.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginIntent);
                            finish();
                        } else if (response.getJSONObject("error").getString("message").equals("No records found.")) {
                            Log.e("Volley", "Error" + response.getJSONObject("error").getString("message"));
                            Toast.makeText(ExhibitorDetailActivity.this, "No catalouge found.", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Volley", "Error" + response.getJSONObject("error").getString("message"));
                            Toast.makeText(ExhibitorDetailActivity.this, "Network error,Try again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        // Each attempt waits 7500 ms, with Volley's default retry count and backoff multiplier. A
        // new request queue is built for each call.
        req.setRetryPolicy(new DefaultRetryPolicy(7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Volley.newRequestQueue(this).add(req);
    }

    /**
     * When a connection is reported, posts the signed-in user's id and the exhibitor's company id
     * to meetings/setMeeting. Offline, it makes the button clickable again and shows a toast
     * without sending.
     */
    public void SetMeet(final ExhibitorsModel rowModel) {
        if (connectionDetector.isConnectingToInternet()) {
            JSONObject jsonOBJ = null;
            try {
                jsonOBJ = new JSONObject();
                jsonOBJ.put("currentuser", sessionManager.getUserInfo().getUserId());
                jsonOBJ.put("exhibitorId", rowModel.getCompanyId());
                Log.d("jsonOBJ", "SSSSSSS" + jsonOBJ.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/setMeeting", jsonOBJ,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any reply ends the request, so the button takes taps again.
                            setMeetingTextView.setClickable(true);
                            try {
                                // Success marks the model "on" and appends it to the stored
                                // people-to-meet list. It also updates the same exhibitor in the
                                // cached list if found, saves both lists and switches the button
                                // to its cancel look.
                                if (response.has("success") && !response.get("success").equals(null)) {
                                    setMeetingTextView.setClickable(true);
                                    Log.d("RESPONSE  SET", "SSSSSSS" + response.get("success"));
                                    ArrayList<ExhibitorsModel> pplToMeet = sessionManager.getPplToMeetListexibitor();
                                    exhibitorsModel.setCompanyFlag(true);
                                    exhibitorsModel.setIsmeeeting("on");
                                    // The activity's model is appended without a duplicate check,
                                    // so a second success for the same exhibitor adds another
                                    // entry.
                                    pplToMeet.add(exhibitorsModel);
                                    // Matched by company id. If the exhibitor is not cached, pos
                                    // is -1 and only the people-to-meet list is saved.
                                    int pos = exhibitorListIndex(rowModel);
                                    if (pos != -1) {
                                        ArrayList<ExhibitorsModel> cachedExhibitors = sessionManager.getExibitorsList();
                                        ExhibitorsModel cachedExhibitor = cachedExhibitors.get(pos);
                                        cachedExhibitor.setIsmeeeting("on");
                                        cachedExhibitor.setCompanyFlag(true);
                                        // The changed entry is set back into the list, and the
                                        // list is passed to putExibitorsList so the change is
                                        // stored.
                                        cachedExhibitors.set(pos, cachedExhibitor);
                                        sessionManager.putExibitorsList(cachedExhibitors);
                                    }
                                    sessionManager.putPplToMeetListexibitor(pplToMeet);
                                    Toast.makeText(ExhibitorDetailActivity.this, "Meeting Request Submitted", Toast.LENGTH_SHORT).show();
                                    // The button now shows the cancel label with the in-meeting
                                    // icon, matching what setData shows for the state "on".
                                    setMeetingTextView.setTextColor(getResources().getColor(R.color.text_color));
                                    getResources().getDrawable(R.drawable.ic_pptomeet_nv_in_green)
                                            .setBounds(0, 0, 80, 80);
                                    setMeetingTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                                            R.drawable.ic_pptomeet_nv_in_green, 0, 0);
                                    setMeetingTextView.setText("Cancel Meet");
                                } else {
                                    Toast.makeText(ExhibitorDetailActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The button is re-enabled first, so a failed request never leaves it stuck.
                    setMeetingTextView.setClickable(true);
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data);
                            JSONObject response = new JSONObject(responseBody);
                            // "logout" is handled the same way as in getServerData. Any other
                            // server message is shown as a toast exactly as sent.
                            if (response.getJSONObject("error").getString("message").equals("logout")) {
                                Log.e("Volley", "Error" + response.getJSONObject("error").getString("message"));
                                BluetoothAdapter mBluetoothAdapter = null;
                                BluetoothManager mBluetoothManager = BleUtil.getManager(ExhibitorDetailActivity.this);
                                if (mBluetoothManager != null) {
                                    mBluetoothAdapter = mBluetoothManager.getAdapter();
                                }
                                if (mBluetoothAdapter != null) {
                                    if (mBluetoothAdapter.isEnabled()) {
                                        mBluetoothAdapter.disable();
                                    }
                                }
                                SensorServiceBeacon beacon = new SensorServiceBeacon(ExhibitorDetailActivity.this);
                                if (Methods.isMyServiceRunning(beacon.getClass(), ExhibitorDetailActivity.this)) {
                                    ExhibitorDetailActivity.this.stopService(new Intent(ExhibitorDetailActivity.this, beacon.getClass()));
                                }
                                sessionManager.deleteAllSharePrefs();
                                Intent loginIntent = new Intent(ExhibitorDetailActivity.this, LoginActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(loginIntent);
                                finish();
                            } else {
                                String errorMessage = response.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + errorMessage);
                                Toast.makeText(ExhibitorDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
            req.setRetryPolicy(new DefaultRetryPolicy(7500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            Volley.newRequestQueue(this).add(req);
        } else {
            // Re-enabled here because the tap handler disabled the button before calling this
            // method.
            setMeetingTextView.setClickable(true);
            Toast.makeText(this, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors SetMeet against meetings/unsetMeeting. On success it sets the model "off", clears
     * the flag in the cached exhibitor list, removes the exhibitor from the people-to-meet list
     * and restores the request look.
     */
    public void UNSetMeet(final ExhibitorsModel rowModel, final int pos) {
        if (connectionDetector.isConnectingToInternet()) {
            JSONObject jsonOBJ = null;
            try {
                jsonOBJ = new JSONObject();
                jsonOBJ.put("currentuser", sessionManager.getUserInfo().getUserId());
                jsonOBJ.put("exhibitorId", rowModel.getCompanyId());
                Log.d("jsonOBJ", "SSSSSSS" + jsonOBJ.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/unsetMeeting", jsonOBJ,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Any reply ends the request, so the button takes taps again.
                            setMeetingTextView.setClickable(true);
                            try {
                                if (response.has("success") && !response.get("success").equals(null)) {
                                    Log.d("RESPONSE  UNSET", "SSSSSSS" + response.get("success"));
                                    ArrayList<ExhibitorsModel> pplToMeet = sessionManager.getPplToMeetListexibitor();
                                    exhibitorsModel.setCompanyFlag(false);
                                    exhibitorsModel.setIsmeeeting("off");
                                    setMeetingTextView.setClickable(true);
                                    // Found by company id in the cached exhibitor list; -1 leaves
                                    // that list untouched.
                                    int pos = exhibitorListIndex(rowModel);
                                    if (pos != -1) {
                                        ArrayList<ExhibitorsModel> cachedExhibitors = sessionManager.getExibitorsList();
                                        ExhibitorsModel cachedExhibitor = cachedExhibitors.get(pos);
                                        cachedExhibitor.setCompanyFlag(false);
                                        cachedExhibitor.setIsmeeeting("off");
                                        cachedExhibitors.set(pos, cachedExhibitor);
                                        sessionManager.putExibitorsList(cachedExhibitors);
                                    }
                                    // Removed from the people-to-meet list by company-name match.
                                    // Only the first match is removed, so if the list holds two
                                    // entries for the same company, one remains.
                                    int posi = exhibitorIndex(exhibitorsModel);
                                    if (posi != -1) {
                                        pplToMeet.remove(posi);
                                    }
                                    sessionManager.putPplToMeetListexibitor(pplToMeet);
                                    setMeetingTextView.setClickable(true);
                                    Toast.makeText(ExhibitorDetailActivity.this, "Meeting Request Cancelled", Toast.LENGTH_SHORT).show();
                                    setMeetingTextView.setTextColor(getResources().getColor(R.color.text_color));
                                    getResources().getDrawable(R.drawable.ic_pptomeet_nv_ni_green)
                                            .setBounds(0, 0, 80, 80);
                                    setMeetingTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                                            R.drawable.ic_pptomeet_nv_ni_green, 0, 0);
                                    // Restores the request label and icon, matching what setData
                                    // shows for any state other than "on".
                                    setMeetingTextView.setText(getResources().getString
                                            (R.string.meetingReuest));
                                } else {
                                    Toast.makeText(ExhibitorDetailActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    setMeetingTextView.setClickable(true);
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data);
                            JSONObject response = new JSONObject(responseBody);
                            if (response.getJSONObject("error").getString("message").equals("logout")){
                                Log.e("Volley", "Error" + response.getJSONObject("error").getString("message"));
                                BluetoothAdapter mBluetoothAdapter = null;
                                BluetoothManager mBluetoothManager = BleUtil.getManager(ExhibitorDetailActivity.this);
                                if (mBluetoothManager != null) {
                                    mBluetoothAdapter = mBluetoothManager.getAdapter();
                                }
                                if (mBluetoothAdapter != null) {
                                    if (mBluetoothAdapter.isEnabled()) {
                                        mBluetoothAdapter.disable();
                                    }
                                }
                                SensorServiceBeacon beacon = new SensorServiceBeacon(ExhibitorDetailActivity.this);
                                if (Methods.isMyServiceRunning(beacon.getClass(), ExhibitorDetailActivity.this)) {
                                    ExhibitorDetailActivity.this.stopService(new Intent(ExhibitorDetailActivity.this, beacon.getClass()));
                                }
                                sessionManager.deleteAllSharePrefs();
                                Intent loginIntent = new Intent(ExhibitorDetailActivity.this, LoginActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(loginIntent);
                                finish();
                            } else if (response.getJSONObject("error").getString("message").equalsIgnoreCase("No records found.")) {
                                Log.e("Volley", "ErrorRRRRRRRRRRRR" + response.getJSONObject("error").getString("message"));
                                Toast.makeText(ExhibitorDetailActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                String errorMessage = response.getJSONObject("error").getString("message");
                                Log.e("Volley", "Error" + errorMessage);
                                Toast.makeText(ExhibitorDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
            req.setRetryPolicy(new DefaultRetryPolicy(7500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            Volley.newRequestQueue(this).add(req);
        } else {
            setMeetingTextView.setClickable(true);
            Toast.makeText(this, "No internet connection,try again", Toast.LENGTH_SHORT).show();
        }
    }

    public void customAlert() {
    }

    /**
     * Joins name onto base and returns the result only if its canonical path stays inside base. It
     * returns null for a null name, for a path outside base, or when canonical paths cannot be
     * computed. The separator is appended so a sibling folder such as Download2 does not pass as
     * inside Download. For example, "a.pdf" gives base/a.pdf, while "../a.pdf" resolves to the
     * parent folder and yields null.
     */
    private static File resolveInFolder(File base, String name) {
        if (name == null) {
            return null;
        }
        try {
            File target = new File(base, name);
            String basePath = base.getCanonicalPath() + File.separator;
            if (target.getCanonicalPath().startsWith(basePath)) {
                return target;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the file address and the file name. It downloads in the background while the overlay
     * from onPreExecute stays shown, then opens the saved file in onPostExecute on the main
     * thread. It returns no value, so onPostExecute works from the activity's filename field.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_E.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            File written = null;
            try {
                // The name comes from the server, so it is confined to the Download folder. A name
                // that escapes the folder stops the task before any connection is made.
                File outputFile = resolveInFolder(new File("/sdcard/Download/"), params[1]);
                if (outputFile == null) {
                    throw new IOException("Invalid file name");
                }
                URL url = new URL(params[0]);
                // connect() here serves to read the content length. The bytes themselves come from
                // url.openStream(), which opens its own connection.
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(outputFile);
                written = outputFile;
                // Copies in 1 KB chunks through an 8 KB buffered input stream.
                byte data[] = new byte[1024];
                long total = 0;

                // read returns -1 at end of stream. count holds the bytes read into the chunk,
                // which may be fewer than 1024.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is bytes so far times 100 over the reported length; for
                    // example, 2048 bytes of 8192 gives 25.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // Flushing and closing finish the file before onPostExecute looks for it.
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // A transfer cut short leaves no file behind, which would pass as a complete download.
                if (written != null) {
                    written.delete();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String s) {
            // Looks for the file under the external storage Download folder, by the name taken
            // from the server reply. If the download failed and the partial file was deleted, or
            // the name was refused, the not-found toast below is shown instead.
            File fileToOpen = resolveInFolder(new File(Environment.getExternalStorageDirectory() + "/Download/"), filename);
            if (fileToOpen != null && fileToOpen.exists()) {
                Uri path;
                // Below Nougat a plain file URI is passed. From Nougat onward a content URI from
                // the app's FileProvider authority is needed to hand the file to another app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    path = Uri.fromFile(fileToOpen);
                else
                    path = FileProvider.getUriForFile(ExhibitorDetailActivity.this,
                            "com.jalravik.isa.provider", fileToOpen);
                Log.d("PATH", "" + path);
                // Types are picked by substring tests in order, not by exact extension, so the
                // first match wins. A name containing ".pdf" anywhere goes to the in-app reader,
                // and "deck.pptx" matches ".ppt" and gets the PowerPoint type.
                if (path.getPath().contains(".pdf")) {
                    pb_E.setVisibility(View.GONE);
                    // The reader receives the file name, not the URI, and this branch shows no
                    // toast.
                    Intent intent = new Intent(ExhibitorDetailActivity.this, PdfReaderViewActivity.class);
                    intent.putExtra("filename", filename);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The read grant lets the receiving viewer open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.d("PATH", "" + path);
                    if (path.getPath().contains(".doc") || path.getPath().contains(".docx")) {
                        intent.setDataAndType(path, "application/msword");
                    } else if (path.getPath().contains(".ppt") || path.getPath().contains(".pptx")) {
                        intent.setDataAndType(path, "application/vnd.ms-powerpoint");
                    } else if (path.getPath().contains(".xls") || path.getPath().contains(".xlsx")) {
                        intent.setDataAndType(path, "application/vnd.ms-excel");
                    } else if (path.getPath().contains(".zip") || path.getPath().contains(".rar")) {
                        intent.setDataAndType(path, path.getPath().contains(".rar") ? "application/x-rar-compressed" : "application/zip");
                    } else if (path.getPath().contains(".rtf")) {
                        intent.setDataAndType(path, "application/rtf");
                    } else if (path.getPath().contains(".wav") || path.getPath().contains(".mp3")) {
                        intent.setDataAndType(path, "audio/x-wav");
                    } else if (path.getPath().contains(".gif")) {
                        intent.setDataAndType(path, "image/gif");
                    } else if (path.getPath().contains(".jpg") ||
                            path.getPath().contains(".jpeg") || path.getPath().contains(".png")) {
                        intent.setDataAndType(path, "image/jpeg");
                    } else if (path.getPath().contains(".txt")) {
                        intent.setDataAndType(path, "text/plain");
                    } else if (path.getPath().contains(".3gp") || path.getPath().contains(".mpg") ||
                            path.getPath().contains(".mpeg") || path.getPath().contains(".mpe") ||
                            path.getPath().contains(".mp4") || path.getPath().contains(".avi")) {
                        intent.setDataAndType(path, "video/*");
                    } else {
                        // Any other name is offered with a wildcard type, so any viewer may
                        // answer.
                        intent.setDataAndType(path, "*/*");
                    }
                    pb_E.setVisibility(View.GONE);
                    Toast.makeText(ExhibitorDetailActivity.this, "Catalouge Downloaded.", Toast.LENGTH_SHORT).show();
                    // When no app handles the chosen type, a toast is shown instead of the
                    // activity launch failing.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExhibitorDetailActivity.this, "No Application available to view file", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The overlay is hidden on every outcome of this method.
                pb_E.setVisibility(View.GONE);
                Toast.makeText(ExhibitorDetailActivity.this, "File doesn't exists,download again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the user id and the catalogue id, under knowledgebankId, to user/knowledgeBankCount. A
     * success reply is only logged. Errors follow getServerData's handling, except that other
     * server messages are shown as sent. It changes no views apart from toasts, so the download
     * goes ahead whatever the outcome.
     */
    public void sendDownloadCountData(String knowledgeBankId) {
        JSONObject jsonOBJ = null;
        try {
            jsonOBJ = new JSONObject();
            jsonOBJ.put("currentuser", sessionManager.getUserInfo().getUserId());
            jsonOBJ.put("knowledgebankId", knowledgeBankId);
            Log.d("hello", "hello " + jsonOBJ.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "user/knowledgeBankCount", jsonOBJ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("success") && !response.get("success").equals(null)) {
                                Log.d("OOOOOOOOOOO", "" + response.get("success").toString());
                                response.get("success").equals(null);
                            } else {
                                Toast.makeText(ExhibitorDetailActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data);
                        JSONObject response = new JSONObject(responseBody);
                        if (response.getJSONObject("error").getString("message").equals("logout")) {
                            Log.e("Volley", "Error" + response.getJSONObject("error").getString("message"));
                            BluetoothAdapter mBluetoothAdapter = null;
                            BluetoothManager mBluetoothManager = BleUtil.getManager(ExhibitorDetailActivity.this);
                            if (mBluetoothManager != null) {
                                mBluetoothAdapter = mBluetoothManager.getAdapter();
                            }
                            if (mBluetoothAdapter != null) {
                                if (mBluetoothAdapter.isEnabled()) {
                                    mBluetoothAdapter.disable();
                                }
                            }
                            SensorServiceBeacon beacon = new SensorServiceBeacon(ExhibitorDetailActivity.this);
                            if (Methods.isMyServiceRunning(beacon.getClass(), ExhibitorDetailActivity.this)) {
                                ExhibitorDetailActivity.this.stopService(new Intent(ExhibitorDetailActivity.this, beacon.getClass()));
                            }
                            sessionManager.deleteAllSharePrefs();
                            Intent loginIntent = new Intent(ExhibitorDetailActivity.this, LoginActivity.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginIntent);
                            finish();
                        } else if (response.getJSONObject("error").getString("message").equals("No records found.")) {
                            Log.e("Volley", "Error" + response.getJSONObject("error").getString("message"));
                            Toast.makeText(ExhibitorDetailActivity.this, "No catalouge found.", Toast.LENGTH_SHORT).show();
                        } else {
                            String errorMessage = response.getJSONObject("error").getString("message");
                            Log.e("Volley", "Error" + errorMessage);
                            Toast.makeText(ExhibitorDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        // Same timeout, retry count and backoff as the other requests, again on a newly built
        // queue.
        req.setRetryPolicy(new DefaultRetryPolicy(7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        Volley.newRequestQueue(this).add(req);
    }
}
