/*
 * Renders one conference day's agenda as list rows, each showing its times, title, optional
 * description and location, with a grey background for break or meal titles. A tap on the check
 * icon of an unflagged item, while online, flags it in the shown list, redraws, and posts a
 * reminder through setReminder. When that request succeeds, the matching entry in the stored Day1
 * or Day2 list in SessionManager is replaced, found through ScheduleIndex, and addToCalender opens
 * a calendar insert screen. A tap on the row opens a question dialog that posts through
 * setAskQuestions. Both requests go through Volley, and a "logout" error on the reminder request
 * signs the user out.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Models.AgendaModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendScheduleAdapter extends BaseAdapter {

    /**
     * An Activity rather than a plain Context, because the logout path calls finish() on it.
     */
    Activity context;
    /**
     * The list being shown; a tap on the check icon changes its items in place.
     */
    List<AgendaModel> userModels;

    LayoutInflater mInflater;
    /**
     * Chooses which stored day list gets updated after a reminder succeeds: "Day1" or "Day2". Any
     * other value skips the stored update and the calendar step.
     */
    String dayfinal;
    SessionManager sessionManager;
    ConnectionDetector connectionDetector;

    public AgendScheduleAdapter(Activity context, List<AgendaModel> userModels,String dayfinal) {

        this.context = context;
        this.userModels = userModels;
        this.dayfinal=dayfinal;

        // With a null context, the inflater, SessionManager and ConnectionDetector all stay null,
        // and getView then has nothing to inflate rows with.
        if (context != null) {

            mInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sessionManager=new SessionManager(context);
            connectionDetector=new ConnectionDetector(context);
        }

    }

    @Override
    public int getCount() {

        // A null list counts as zero rows, so the ListView draws nothing instead of failing.
        if (userModels != null) {

            return userModels.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {

        return userModels.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Views are inflated only when no recycled view is passed in; the ViewHolder stored in the
        // tag keeps the findViewById lookups for later binds.
        if (convertView == null && mInflater != null) {

            convertView = mInflater.inflate(
                    R.layout.schedule_child_layout, null);

            holder = new ViewHolder();

            holder.childLinearLayoutLL = (LinearLayout) convertView
                    .findViewById(R.id.childAgendaLayout);

            holder.txtStartTimeTV = (TextView) convertView.findViewById(R.id.childAgendaStartTimeTv);

            holder.txtEndTimeTV = (TextView) convertView.findViewById(R.id.childAgendaEndTimeTv);

            holder.textTitleTV = (TextView) convertView.findViewById(R.id.childAgendaTitleTv);

            holder.descriptionTV = (TextView) convertView.findViewById(R.id.des_agenda);

            holder.locTV=(TextView)convertView.findViewById(R.id.locAgenda);

            holder.ImageViewScheduleTV=(ImageView) convertView.findViewById(R.id.childScheduleAgendaNotifiactionTv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AgendaModel rowItem = (AgendaModel) getItem(position);

        Log.d("SSSSSSSSS","rowItem= "+rowItem.toString());

        // The allow flag decides whether the row offers a reminder icon at all. The agenda flag
        // below only picks which image that icon shows.
        if(rowItem.getAgendaAllowFlag()){

            holder.ImageViewScheduleTV.setVisibility(View.VISIBLE);
        }else{
            holder.ImageViewScheduleTV.setVisibility(View.GONE);
        }

        holder.txtStartTimeTV.setText(rowItem.getAgendaStartTime());
        holder.txtEndTimeTV.setText(rowItem.getAgendaEndTime());
        if(rowItem.getAgendaTitle() !=null){
            holder.textTitleTV.setText(rowItem.getAgendaTitle());
        }else{
            holder.textTitleTV.setText("");
        }
        if(rowItem.getAgendaDescription()!=null && rowItem.getAgendaDescription().length()>0){
            holder.descriptionTV.setVisibility(View.VISIBLE);
            holder.descriptionTV.setText(rowItem.getAgendaDescription());
        }else{
            holder.descriptionTV.setVisibility(View.GONE);
        }
        // A location held as the literal text "null" is treated as missing. The empty bold pair
        // adds no visible text, so the row shows the location parsed as HTML.
        if(rowItem.getLocation()!=null &&(!rowItem.getLocation().equals("null"))){
            String locname="<b>"+"</b>"+" "+rowItem.getLocation();
            holder.locTV.setText(Html.fromHtml(locname));
        }else{
            holder.locTV.setText("");
        }

        // The match is case-sensitive: titles containing "BREAK", "TEA", "Tea" or "Dinner" get a
        // grey background. The else branch, which an item without a title takes too, resets the
        // row to fully transparent (ARGB 00000000) so a recycled row does not keep the grey.
        if (rowItem.getAgendaTitle() != null && (rowItem.getAgendaTitle().contains("BREAK")||rowItem.getAgendaTitle().contains("TEA")||rowItem.getAgendaTitle().contains("Dinner")||rowItem.getAgendaTitle().contains("Tea"))){

            holder.childLinearLayoutLL.setBackgroundColor(Color.parseColor("#d9d9d9"));

        }else{
            holder.childLinearLayoutLL.setBackgroundColor(Color.parseColor("#00000000"));

        }

        // Unflagged items show the grey checkmark and flagged ones the large checkmark, so the
        // icon tells whether a reminder was already requested.
        if(!rowItem.getAgendaFlag()){

            holder.ImageViewScheduleTV.setImageResource(R.drawable.ic_ic_survey_checkmark_gray);
        }else{

            holder.ImageViewScheduleTV.setImageResource(R.drawable.ic_survey_checkmark_large);
        }
        // The listener is set again on every bind, so a recycled view always acts on its current
        // position.
        holder.ImageViewScheduleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, only a toast appears and nothing is flagged or sent.
                if ((connectionDetector.isConnectingToInternet())) {

                    AgendaModel rowItem = (AgendaModel) getItem(position);

                    // An item that is already flagged only logs, so repeated taps send no second
                    // reminder.
                    if(rowItem.getAgendaFlag()){

                        Log.d("anssmsn","ssasjs--===   "+rowItem.toString());

                    }else{
                        try {

                            Log.d("anssmsn","ssasjs");
                            // The flag is set before the request goes out. The icon therefore
                            // switches at once, and later taps only log, whatever the server
                            // answers.
                            rowItem.setAgendaFlag(true);
                            userModels.set(position,rowItem);
                            setReminder(rowItem);
                            // Redraws the list so the icon changes to the flagged image.
                            notifyDataSetChanged();

                        } catch (Exception e) {

                            e.printStackTrace();
                            Log.d("error","error"+e.getMessage());
                        }
                    }

                } else {

                    Toast.makeText(context,"No Internet,Try again",Toast.LENGTH_SHORT).show();

                }
            }
        });
        // A tap on the session opens the question box; Send posts the question through
        // setAskQuestions.
        holder.childLinearLayoutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AgendaModel rowItem = (AgendaModel) getItem(position);
                View questionLayout = LayoutInflater.from(context).inflate(R.layout.custom_inquiry_dialog, null);
                final EditText questionET = (EditText) questionLayout.findViewById(R.id.visitorAlertMessageET);
                ((TextView) questionLayout.findViewById(R.id.newAssetTitleTV)).setText("Ask a question");
                final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(questionLayout).create();
                questionLayout.findViewById(R.id.scanAssetAlertAddButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty text leaves the dialog open and sends nothing. Text made only of
                        // spaces is still sent.
                        if (!questionET.getText().toString().equals("")) {
                            setAskQuestions(rowItem, questionET.getText().toString());
                            alertDialog.dismiss();
                        }
                    }
                });
                questionLayout.findViewById(R.id.scanAssetAlertCancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so getView does not search the layout on every bind.
     */
    class ViewHolder {

        TextView txtStartTimeTV,txtEndTimeTV,textTitleTV,descriptionTV,locTV;
        LinearLayout childLinearLayoutLL;
        ImageView ImageViewScheduleTV;
    }
    /**
     * Reads the stored list for "Day1" or "Day2" and returns the first index whose id matches
     * rowItem's id, ignoring case; otherwise it returns -1. For example, with stored ids ["a1",
     * "A2"] and rowItem id "a2", the result is 1. Any other date string returns -1 without reading
     * the store.
     */
    public int ScheduleIndex(AgendaModel rowItem, String date) {

        ArrayList<AgendaModel> agendaModels=new ArrayList<>();

        if(date.equals("Day1")){

            agendaModels=sessionManager.getDAY1Agenda();

        }else if(date.equals("Day2")){

            agendaModels=sessionManager.getDAY2Agenda();

        }else{
            return -1;
        }

        int size = agendaModels.size();
        for (int index = 0; index < size; index++) {

            AgendaModel child = agendaModels.get(index);

            if (rowItem.getAgendaId().equalsIgnoreCase(child.getAgendaId())) {
                return index;
            }
        }
        return -1;
    }
    /**
     * Turns the item's date and times into a calendar event. A date such as "March 05, 2019"
     * becomes "2019-03-05", the start time "09:30" is appended to give "2019-03-05 09:30", and
     * that is parsed to epoch milliseconds in the device time zone; the end time is handled the
     * same way. A parse failure in the main block is caught and no calendar screen opens.
     */
    public void addToCalender(AgendaModel agendaModel) throws ParseException {
        Log.d("sjhsjs","wertyuio789087"+agendaModel.getAgerdaDate());
        Date outputDate = null;
        Date outputDate2= null;

        // This UTC, midnight-based parse is used only by the pre-Ice Cream Sandwich branch.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try{
            outputDate = sdf.parse(agendaModel.getAgerdaDate());
            Log.d("to date","date"+outputDate.toString());
            outputDate2 =sdf.parse(agendaModel.getAgerdaDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Month names are matched in the device's default locale, so the stored date text has
            // to use that locale's month names.
            SimpleDateFormat formatTime = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            Date d = formatTime.parse(agendaModel.getAgerdaDate());
            String datea = sf.format(d);
            Log.d("datew","datea ==  "+datea);
            String changeDate = datea+" "+agendaModel.getAgendaStartTime();
            Log.d("datew","changeDate ==  "+changeDate);

            String enddate = datea+" "+agendaModel.getAgendaEndTime();
            Log.d("datew","endTime ==  "+enddate);


            // The start and end times must begin with 24-hour HH:mm text for this parse to
            // succeed.
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm" ,Locale.getDefault() );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // Every event gets this fixed location text, whatever the item's own location is.
                String location = "Mumbai";

                long inMillisecondstart = format.parse( changeDate ).getTime();
                long inMillisecondsend = format.parse( enddate ).getTime();

                // The insert intent prefills begin, end, title, description and location, and
                // marks the time as busy. The user confirms the event in the calendar app.
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData( CalendarContract.Events.CONTENT_URI )
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, inMillisecondstart)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, inMillisecondsend)
                        .putExtra(CalendarContract.Events.TITLE, agendaModel.getAgendaTitle())
                        .putExtra(CalendarContract.Events.DESCRIPTION,agendaModel.getAgendaDescription() )
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                try {
                    context.startActivity(intent);

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There are no applications installed.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The older path creates a yearly, all-day event from the UTC midnight of the
                // agenda date.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", outputDate.getTime());
                intent.putExtra("allDay", true);
                intent.putExtra("rrule", "FREQ=YEARLY");
                // Adds 60*60*1000 = 3,600,000 ms, so the end is exactly one hour after the begin.
                intent.putExtra("endTime", outputDate2.getTime()+60*60*1000);
                intent.putExtra("title", agendaModel.getAgendaTitle());
                try {
                    context.startActivity(intent);

                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There are no applications installed.", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (ParseException e1) {

            e1.printStackTrace();

        }

    }
    /**
     * Posts {type:"agenda", typeId, currentuser} to the base URL plus "reminders/setReminder". A
     * success response updates the stored day list and the calendar. A "logout" error clears the
     * session and returns to the login screen.
     */
    public void setReminder(final AgendaModel agendaModel){

        JSONObject requestDataSG=null;
        try{

            requestDataSG=new JSONObject();

            requestDataSG.put("type","agenda");

            requestDataSG.put("typeId",agendaModel.getAgendaId());

            requestDataSG.put("currentuser",sessionManager.getUserInfo().getUserId());

            Log.d("hello","hello "+requestDataSG.toString());

        }catch (JSONException ex){

            ex.printStackTrace();
        }

        JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.POST,sessionManager.getNewBaseURL()+ "reminders/setReminder",requestDataSG,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // With org.json, JSONObject.NULL.equals(null) is true, so a JSON null
                            // "success" is treated like a missing one and nothing happens.
                            if (response.has("success") && !response.get("success").equals(null)) {

                                Log.d("OOOOOOOOOOO", ""
                                        + response.get("success").toString());

                                if (!response.get("success").equals(null)) {
                                    try {
                                        int index;

                                        // index stays -1 for any other dayfinal, which skips
                                        // storing and the calendar.
                                        if(dayfinal.equals("Day1")){

                                            index=ScheduleIndex(agendaModel,"Day1");

                                        }else if(dayfinal.equals("Day2")){

                                            index=ScheduleIndex(agendaModel,"Day2");

                                        }else{

                                            index=-1;

                                        }

                                        // -1 means the item was not found in the stored list or
                                        // the day was unknown. The stored list and the calendar
                                        // are then left alone, but the success toast below still
                                        // shows.
                                        if (index != -1) {

                                            if(dayfinal.equals("Day1")){

                                                ArrayList<AgendaModel>  schedDay01=sessionManager.getDAY1Agenda();

                                                schedDay01.set(index, agendaModel);

                                                sessionManager.putDAY1Agenda(schedDay01);

                                            }else if(dayfinal.equals("Day2")){

                                                ArrayList<AgendaModel>  schedDay02=sessionManager.getDAY2Agenda();

                                                schedDay02.set(index, agendaModel);

                                                sessionManager.putDAY2Agenda(schedDay02);
                                            }

                                            // The calendar step runs only after the stored list
                                            // has been written back.
                                            addToCalender(agendaModel);

                                        }
                                    } catch (ParseException e) {

                                        e.printStackTrace();
                                    }

                                    // "success" must be an object holding "message". Otherwise the
                                    // JSONException is caught and no toast appears.
                                    Toast.makeText(context, response.getJSONObject("success").getString("message"), Toast.LENGTH_SHORT).show();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Errors that come with no response body, such as timeouts or a lost
                        // connection, show nothing to the user.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                            try {
                                String body = new String(error.networkResponse.data);
                                JSONObject jsonObject = new JSONObject(body);
                                // A server error whose message is "logout" ends the session on the
                                // device.
                                if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {
                                    Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));
                                    BluetoothAdapter bluetoothAdapter = null;
                                    BluetoothManager bluetoothManager = BleUtil.getManager(context);
                                    if (bluetoothManager != null) {
                                        bluetoothAdapter = bluetoothManager.getAdapter();
                                    }
                                    // Bluetooth is switched off only when an adapter exists and is
                                    // enabled.
                                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                        bluetoothAdapter.disable();
                                    }

                                    SensorServiceBeacon sensorServiceBeacon = new SensorServiceBeacon(context);
                                    if (Methods.isMyServiceRunning(sensorServiceBeacon.getClass(),context)) {
                                        context.stopService(new Intent(context, sensorServiceBeacon.getClass()));
                                    }
                                    // Shared preferences are cleared before LoginActivity starts.
                                    // The flags drop the current task, so Back cannot return to
                                    // this screen.
                                    sessionManager.deleteAllSharePrefs();
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    context.finish();
                                } else {
                                    Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));

                                    Toast.makeText(context, "Network error,Try again", Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }



                    }
                });

        // The first timeout is 7500 ms; Volley's default retry count and backoff multiplier apply
        // after that.
        jsonObj.setRetryPolicy(new DefaultRetryPolicy(7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Each call builds a new request queue from the Activity.
        Volley.newRequestQueue(context).add(jsonObj);
    }
    /**
     * Posts {question, agendaId, currentuser} to the base URL plus "agenda/askQuestion" and shows
     * the server's success message as a toast. A "logout" error here is only logged; any other
     * error body shows a network toast.
     */
    public void setAskQuestions(final AgendaModel agendaModel, String question){

        JSONObject data=null;

        try{

            data=new JSONObject();

            data.put("question",question);

            data.put("agendaId",agendaModel.getAgendaId());

            data.put("currentuser",sessionManager.getUserInfo().getUserId());

            Log.d("hello","hello "+data.toString());

        }catch (JSONException ex){

            ex.printStackTrace();
        }

        JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.POST,sessionManager.getNewBaseURL()+ "agenda/askQuestion",data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // isNull is true both for a missing key and for JSON null, so either
                            // case skips the toast.
                            if (response.has("success") && !response.isNull("success")) {

                                Log.d("OOOOOOOOOOO", ""
                                        + response.get("success").toString());

                                if (!response.isNull("success")) {

                                    Toast.makeText(context, response.getJSONObject("success").getString("message"), Toast.LENGTH_SHORT).show();

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                            try {

                                String body = new String(error.networkResponse.data);
                                JSONObject jsonObject = new JSONObject(body);
                                if (jsonObject.getJSONObject("error").getString("message").equals("logout")) {

                                    Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));

                                } else {
                                    Log.e("Volley", "Error" + jsonObject.getJSONObject("error").getString("message"));

                                    Toast.makeText(context, "Network error,Try again", Toast.LENGTH_SHORT).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }



                    }
                });

        jsonObj.setRetryPolicy(new DefaultRetryPolicy(7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        Volley.newRequestQueue(context).add(jsonObj);
    }


}
