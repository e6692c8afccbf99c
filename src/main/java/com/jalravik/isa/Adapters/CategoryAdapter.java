/*
 * Lists category names. A tap on a row opens CategoryDetailsActivity with the tapped CategoryModel
 * passed in the intent extra "category". The screen change uses custom enter and exit animations.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravik.isa.Activities.CategoryDetailsActivity;
import com.jalravik.isa.Models.CategoryModel;
import com.jalravik.isa.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    ArrayList<CategoryModel> categoryModels;
    Activity context;

    /**
     * The Activity is needed both to start the details screen and to set its transition.
     */
    public CategoryAdapter( @NonNull Activity context,
                           ArrayList<CategoryModel> categoryModels) {

        this.categoryModels=categoryModels;
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (categoryModels != null) {
            return categoryModels.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return categoryModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CategoryModel categoryModel = categoryModels.get(position);

        if (convertView == null) {
            // Inflating with the parent but without attaching it gives the row its layout params
            // from the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_cagtegory_child, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.tvCategoryTitleChild);

        textView.setText(categoryModel.getCategoryName());

        LinearLayout linearLayout = convertView.findViewById(R.id.childCategoryLayout);

        // The listener is set again on every bind, so a recycled row opens the category it now
        // shows.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryDetailsActivity.class);
                intent.putExtra("category",categoryModel);
                context.startActivity(intent);
                // Called right after startActivity, so these animations replace the default
                // transition.
                context.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        return convertView;
    }
}
