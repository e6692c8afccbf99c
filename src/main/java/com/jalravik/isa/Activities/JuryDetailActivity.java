/*
 * Displays one jury member passed in as the Serializable extra "jury". setData fills the name,
 * designation, company, HTML description and a Picasso-loaded photo. Click handlers toggle the
 * description length and open the LinkedIn or Twitter address in a viewer app. The model field is
 * read again on each button click, and isTextViewClicked records whether the description is
 * currently expanded.
 */
package com.jalravik.isa.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalravik.isa.Models.JuryModel;
import com.jalravik.isa.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class JuryDetailActivity extends AppCompatActivity {
    TextView juryNameTextview, juryDesignationTextview, aboutJuryTextview, companyTextview, linkdinJuryButton, twitterJuryButton, expendTextView;
    CircleImageView juryImageView;
    JuryModel juryModel;
    /**
     * False means collapsed; each tap on expendTextView flips it together with the label and the
     * line limit.
     */
    boolean isTextViewClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jury_detail);
        juryModel = (JuryModel) getIntent().getSerializableExtra("jury");

        companyTextview = (TextView) findViewById(R.id.companyTextview);
        juryNameTextview = (TextView) findViewById(R.id.juryTextview);
        juryDesignationTextview = (TextView) findViewById(R.id.DesignationTextview);
        aboutJuryTextview = (TextView) findViewById(R.id.aboutJuryTextview);
        juryImageView = (CircleImageView) findViewById(R.id.juryImageView);
        expendTextView = (TextView) findViewById(R.id.expendTextView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarjuryDetails);
        linkdinJuryButton = (TextView) findViewById(R.id.linkdinJuryButton);
        twitterJuryButton = (TextView) findViewById(R.id.twitterJuryButton);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.jury);
        toolbar.setNavigationIcon(JuryDetailActivity.this.getResources().getDrawable(R.drawable.ic_back_nav));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        // setData runs before the listeners are attached; with no "jury" extra it leaves every
        // view unchanged.
        setData();
        expendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTextViewClicked) {
                    //This will shrink textview to 5 lines if it is expanded.
                    expendTextView.setText(R.string.see_more);
                    aboutJuryTextview.setMaxLines(5);
                    isTextViewClicked = false;

                } else {
                    //This will expand the textview if it is collapsed
                    expendTextView.setText(R.string.show_less);
                    aboutJuryTextview.setMaxLines(Integer.MAX_VALUE);
                    isTextViewClicked = true;

                }
            }
        });
        linkdinJuryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link opens only when it is non-null and non-empty. The string goes to
                // Uri.parse as is and is launched with ACTION_VIEW, so any app that handles that
                // URI may open it.
                if (juryModel.getJuryLinkedin() != null) {
                    if (!juryModel.getJuryLinkedin().equals("")) {

                        Uri webpage = Uri.parse(juryModel.getJuryLinkedin());
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(myIntent);
                    }

                }
            }
        });
        twitterJuryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (juryModel.getJuryTwitter() != null) {
                    if (!juryModel.getJuryTwitter().equals("")) {
                        Uri webpage = Uri.parse(juryModel.getJuryTwitter());
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(myIntent);
                    }

                }
            }
        });


    }

    void setData() {
        if (juryModel != null) {
            if (juryModel.getJuryImage() != null) {
                // The photo loads only for a non-empty URL. Picasso fits it to the view and shows
                // the default image while loading.
                if (!juryModel.getJuryImage().equals("")) {
                    Picasso.with(this)
                            .load(juryModel.getJuryImage())
                            .fit()
                            .placeholder(R.drawable.ic_default_image)
                            .into(juryImageView);

                }
            }
            juryNameTextview.setText(juryModel.getJuryName());
            juryDesignationTextview.setText(juryModel.getJuryDesignation());

            // The description is rendered as HTML, so its tags become formatting in the text view.
            aboutJuryTextview.setText(Html.fromHtml(juryModel.getJuryDescription()));
            companyTextview.setText(juryModel.getJuryCompany());


        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide transition as the toolbar back arrow, so both ways of leaving look
        // alike.
        this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

    }
}
