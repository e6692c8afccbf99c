/*
 * Lets the user search exhibitors by company name from a full-screen dialog. Tapping the inline
 * field calls loadToolBarSearch, which builds a dialog with a category-suggestion field, a result
 * list and a spinner, and binds listSearch and progressBar to that dialog. The dialog's mic image
 * then calls searchResult, which filters the exhibitor list stored by SessionManager and shows the
 * matches through ExhibitorCustomAdapter. searchKeyWord instead posts a JSON body and builds the
 * list from the server's reply, flagging saved people-to-meet. Both search paths use listSearch
 * and progressBar, so they depend on a dialog having been opened first.
 */
package com.jalravik.isa.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Adapters.ExhibitorCustomAdapter;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {
    private AutoCompleteTextView txtSearchMembers1;
    private ListView listSearch;
    ImageView searchImageView;
     /**
      * Replaced by a new adapter on every search result rather than updated in place.
      */
     public ExhibitorCustomAdapter exhibitorCustomAdapter;
    private SessionManager sessionManager;
    private ProgressBar progressBar;
    /**
     * Holds the most recently inflated dialog layout; it is inflated again on every tap, so each
     * dialog gets its own list, field and spinner.
     */
    private View view;
    ArrayList<String> categorySuggestions;
    /**
     * Filled only by searchKeyWord, which appends to whatever the list already holds; the
     * people-to-meet loop then flags entries in place.
     */
    ArrayList<ExhibitorsModel> exhibitorsModels = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Runs before any listener is attached, so sessionManager exists by the time a search
        // reads from it.
        initUtilities();
        txtSearchMembers1=(AutoCompleteTextView)findViewById(R.id.txtAutoCompleteSearch1) ;
        searchImageView=(ImageView)findViewById(R.id.serachImageview1);

        // Capitalises each typed word; multi-line input lets long text wrap instead of scrolling
        // sideways.
        txtSearchMembers1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        txtSearchMembers1.setSingleLine(false);
        txtSearchMembers1.setHorizontalScrollBarEnabled(false);
        txtSearchMembers1.setTextColor(Color.BLACK);
        txtSearchMembers1.setHorizontalScrollBarEnabled(false);
        // A tap opens a new search dialog rather than editing this field in place.
        txtSearchMembers1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadToolBarSearch();
            }
        });
    }
    public void loadToolBarSearch()
    {
        // Inflated with a null parent because the dialog supplies the container; listSearch and
        // progressBar are rebound here, so later results go to the newest dialog.
        view = getLayoutInflater().inflate(R.layout.view_toolbar_search, null);
        final RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.parent_toolbar_search);
        ImageView imgBack = (ImageView) view.findViewById(R.id.img_tool_back);
        ImageView imgMic = (ImageView) view.findViewById(R.id.img_tool_mic);
        listSearch = (ListView) view.findViewById(R.id.list_search);
        final TextView txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        final AutoCompleteTextView txtSearchMembers = (AutoCompleteTextView) view.findViewById(R.id.edt_tool_search1);
        Log.d("txtSearchMembers", "txtSearchMembers  " + (txtSearchMembers == null));

        progressBar=(ProgressBar)view.findViewById(R.id.searchDialoagProgressbar);

        // The suggestion list is rebuilt each time the dialog opens and only pre-fills the field;
        // the search itself matches against company names.
        categorySuggestions=new ArrayList<>();
        categorySuggestions.add("Designers");
        categorySuggestions.add("Fixtures");
        categorySuggestions.add("Lighting");
        categorySuggestions.add("Flooring");
        categorySuggestions.add("Signage");
        categorySuggestions.add("FMCG POP Display");
        categorySuggestions.add("FMCG Signage");
        categorySuggestions.add("FMCG Digital Printing");
        categorySuggestions.add("Lifestyles");

        ArrayAdapter<String> stringArrayAdapter=new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_list_item_1,categorySuggestions);
        txtSearchMembers.setAdapter(stringArrayAdapter);
        // With setCancelable(false), the back key and touches outside do not dismiss the dialog,
        // so imgBack's listener is what closes it.
        final Dialog toolbarSearchDialog = new Dialog(this, R.style.MaterialSearch);
        toolbarSearchDialog.setContentView(view);
        toolbarSearchDialog.setCancelable(false);
        toolbarSearchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); //Controlling width and height.
        // Bottom gravity together with a full-size window makes the dialog cover the whole screen.
        toolbarSearchDialog.getWindow().setGravity(Gravity.BOTTOM);
        toolbarSearchDialog.show();
        // Asks for the soft keyboard to be shown whenever the dialog window takes focus.
        toolbarSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarSearchDialog.dismiss();
            }
        });
        // The mic image starts the search: it hides the keyboard, shows the spinner and filters
        // the list by the typed text.
        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                progressBar.setVisibility(View.VISIBLE);
                String searchKeyword=txtSearchMembers.getText().toString();
                // Empty input skips searchResult.
                if(!searchKeyword.isEmpty()&&!searchKeyword.equals(""))
                    searchResult(searchKeyword);
            }
        });
    }
    public void hideKeyBoard()
    {
        // Hides the keyboard using the window token of whichever view currently has focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
    /**
     * Sends the given JSON body by POST. Volley delivers the reply to the listeners below on the
     * main thread, so they can touch views directly.
     */
    public void searchKeyWord(JSONObject jsonObject)
    {
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "http://api.example/Restapi/v2_1_3/user/getExhibitors",jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {


                   progressBar.setVisibility(View.GONE);
                    Log.d("Response","Response"+response.toString());
                    // org.json represents a JSON null as JSONObject.NULL, which equals(null)
                    // matches; so a missing key and a null "success" both leave the list as it
                    // was.
                    if(!response.has("success") || response.get("success").equals(null))
                    {

                    }
                    else
                    {

                        JSONObject temps=response.getJSONObject("success");
                        try {


                            if(!response.has("success") || response.get("success").equals(null))
                            {
                                Toast.makeText(SearchResultActivity.this,response.getJSONObject("error").getString("message"),
                                        Toast.LENGTH_SHORT).show();

                            }

                            else
                            {

                                Log.d("OOOOOOOOOOO", "" + response.get("success").toString());

                                if(!response.get("success").equals(null))
                                {
                                    // Each array entry becomes one ExhibitorsModel. getString
                                    // throws if id, firstname, type, company, mobile, email,
                                    // designation, website, address, gender or stallno is missing.
                                    // That aborts the loop, keeps any entries already added and
                                    // leaves the adapter unset.
                                    JSONArray jsonArray= response.getJSONObject("success").getJSONArray("exhibitors");

                                    for (int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject jsonObjectt=jsonArray.getJSONObject(i);
                                        ExhibitorsModel exhibitorsModel=new ExhibitorsModel();
                                        exhibitorsModel.setCompanyId(jsonObjectt.getString("id"));
                                        exhibitorsModel.setCompanyPersonfirstname(jsonObjectt.getString("firstname"));
                                        // has() checks only whether the key is present, whereas
                                        // isNull() (used for category, city, pin and images) also
                                        // treats an explicit JSON null as absent.
                                        if(jsonObjectt.has("lastname"))
                                            exhibitorsModel.setCompanyPersonlastname(jsonObjectt.getString("lastname"));




                                        exhibitorsModel.setCompanyUsertype(jsonObjectt.getString("type"));
                                        exhibitorsModel.setCompanyName(jsonObjectt.getString("company"));
                                        if(jsonObjectt.has("telephone"))
                                            exhibitorsModel.setCompanyTelephone(jsonObjectt.getString("telephone"));
                                        exhibitorsModel.setComapnyMobile(jsonObjectt.getString("mobile"));
                                        if(!jsonObjectt.isNull("category"))
                                            exhibitorsModel.setComapnyCategory(jsonObjectt.getString("category"));

                                        exhibitorsModel.setCompanyEmail(jsonObjectt.getString("email"));
                                        exhibitorsModel.setCompanyPersonDesignation(jsonObjectt.getString("designation"));
                                        exhibitorsModel.setCompanywebsite(jsonObjectt.getString("website"));

                                        if(!jsonObjectt.isNull("city"))
                                        exhibitorsModel.setCompanycity(jsonObjectt.getString("city"));

                                        if(!jsonObjectt.isNull("pin"))
                                        exhibitorsModel.setCompanypin(jsonObjectt.getString("pin"));

                                        exhibitorsModel.setCompanyAddress(jsonObjectt.getString("address"));
                                        if(!jsonObjectt.isNull("image"))
                                            exhibitorsModel.setCompanyImage(jsonObjectt.getString("image"));
                                        if(!jsonObjectt.isNull("imagethumbnail"))
                                              exhibitorsModel.setCompanyImagethumbnail(jsonObjectt.getString("imagethumbnail"));
                                        exhibitorsModel.setCompanyGender(jsonObjectt.getString("gender"));
                                        exhibitorsModel.setCompanystallno(jsonObjectt.getString("stallno"));
                                        // Starts unflagged; the loop below sets the flag for ids
                                        // found in the saved people-to-meet list.
                                        exhibitorsModel.setCompanyFlag(false);
                                        exhibitorsModels.add(exhibitorsModel);

                                    }
                                    // For each saved person, the first result with the same id is
                                    // flagged, and the break stops the inner scan there. Example:
                                    // saved ids [7, 12] and result ids [3, 7, 12] flag the entries
                                    // at indexes 1 and 2.
                                    ArrayList<ExhibitorsModel> pplToMeetList= sessionManager.getPplToMeetListexibitor();
                                    for (int i=0 ; i< pplToMeetList.size() ; i++) {
                                        for (int j=0 ;j< exhibitorsModels.size() ; j++)
                                        {
                                            if(exhibitorsModels.get(j).getCompanyId().equals(pplToMeetList.get(i).getCompanyId()))
                                            {

                                                // The model is flagged in place; set() writes the
                                                // same object back to the same index.
                                                ExhibitorsModel temp = exhibitorsModels.get(j);
                                                temp.setCompanyFlag(true);
                                                exhibitorsModels.set(j,temp);

                                                break;

                                            }

                                        }

                                    }
                                    // The adapter is built over the shared exhibitorsModels list,
                                    // so it also shows entries left from earlier responses.
                                    exhibitorCustomAdapter=new ExhibitorCustomAdapter(SearchResultActivity.this,exhibitorsModels);
                                    listSearch.setAdapter(exhibitorCustomAdapter);


                                }



                            }
                        }
                        catch (JSONException e)
                        {
                            // A parse error inside the success branch is only printed; the spinner
                            // was already hidden at the top of onResponse.
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure hides the spinner and logs; nothing is shown to the user.
                progressBar.setVisibility(View.GONE);
                Log.e("Volley", "Error" + error.getMessage());

            }
        });
        // Each attempt gets a 7500 ms timeout, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(7500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created for every call rather than shared.
        RequestQueue requestQueue=Volley.newRequestQueue(SearchResultActivity.this);
        requestQueue.add(jsonObjectRequest);
    }
/**
 * Filters locally, without the network, by a case-insensitive substring of the company name.
 * Example: "sig" matches both "Signage Co" and "DESIGNS" because both are lowercased before
 * contains().
 */
public void searchResult(String  searchKeyword){
    ArrayList<ExhibitorsModel> allExibitors= sessionManager.getExibitorsList();
    ArrayList<ExhibitorsModel> searchExibitors=new ArrayList<>();

    for(int i=0;i<allExibitors.size();i++)
    {
        if(allExibitors.get(i).getCompanyName().toLowerCase().contains(searchKeyword.toLowerCase()))
        {
            searchExibitors.add(allExibitors.get(i));
        }

    }
    // If nothing matches, an empty adapter is set, which clears the previous results.
    exhibitorCustomAdapter=new ExhibitorCustomAdapter(SearchResultActivity.this,searchExibitors);
    listSearch.setAdapter(exhibitorCustomAdapter);
    progressBar.setVisibility(View.GONE);
}

    public void initUtilities()
    {
        // Must run before any search, because searchResult and searchKeyWord read exhibitor data
        // through sessionManager.
        sessionManager=new SessionManager(this);
    }
    @Override
    protected void onPause()
    {
        super.onPause();



    }
}
