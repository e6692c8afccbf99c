/*
 * Shows the details of one category passed in by the launching screen and offers a participate
 * button that opens a web page. onCreate binds the views, reads the CategoryModel from the intent
 * extra "category", and only then fills the views, since setData needs both. Leaving by the
 * toolbar arrow or the back key plays the same slide transition.
 */
package com.jalravik.isa.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalravik.isa.Models.CategoryModel;
import com.jalravik.isa.R;

public class CategoryDetailsActivity extends AppCompatActivity {

    TextView CategoryCodeTextview, CategoryNameTextview, CategoryFormatTextview, CategoryDescriptionTextview,
            CategoryEntryFeesTextview, CategoryWhoCanCompeteTextview;
    CategoryModel categoryModel;
    Toolbar toolbarCategoryDetails;
    Button participateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        initView();
        // The extra must hold a CategoryModel; any other Serializable type fails this cast, and a
        // missing extra leaves the model null so setData throws NullPointerException.
        categoryModel = (CategoryModel) getIntent().getSerializableExtra("category");
        setSupportActionBar(toolbarCategoryDetails);
        // Must come after initView and the model read above, because it dereferences every bound
        // view and the model.
        setData();
        toolbarCategoryDetails.setTitle(R.string.category);
        toolbarCategoryDetails.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));
        toolbarCategoryDetails.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes the screen first; overridePendingTransition then swaps the default
                // close animation for the slide pair.
                CategoryDetailsActivity.this.finish();
                CategoryDetailsActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

    }

    /**
     * Each id must exist in activity_category_details, or findViewById returns null and setData
     * fails on that view.
     */
    public void initView(){
        toolbarCategoryDetails  = findViewById(R.id.toolbarCategoryDetails);
        CategoryCodeTextview    = findViewById(R.id.CategoryCodeTextview);
        CategoryNameTextview    = findViewById(R.id.CategoryNameTextview);
        CategoryFormatTextview  = findViewById(R.id.CategoryFormatTextview);
        CategoryDescriptionTextview  = findViewById(R.id.CategoryDescriptionTextview);
        CategoryWhoCanCompeteTextview  = findViewById(R.id.CategoryWhoCanCompeteTextview);
        CategoryEntryFeesTextview  = findViewById(R.id.CategoryEntryFeesTextview);
        participateButton  = findViewById(R.id.participateButton);
    }

    public void setData(){
        CategoryCodeTextview.setText(categoryModel.getCategoryCode());
        CategoryNameTextview.setText(categoryModel.getCategoryName());
        CategoryFormatTextview.setText(categoryModel.getCategoryFormat());
        CategoryDescriptionTextview.setText(categoryModel.getCategoryDescription());
        CategoryWhoCanCompeteTextview.setText(categoryModel.getCategoryWhoCanCompete());
        CategoryEntryFeesTextview.setText(categoryModel.getCategoryEntryFees());
        // The listener is attached here rather than in initView, so the button does nothing until
        // data has been set.
        participateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed address with whatever app handles ACTION_VIEW; if no app can,
                // startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse("http://events.example/participation");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Keeps the back key's closing animation the same as the toolbar arrow's.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
