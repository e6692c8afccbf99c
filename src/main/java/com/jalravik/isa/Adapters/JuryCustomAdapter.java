/*
 * Shows a list of JuryModel rows with name, designation, company and a circular photo, and opens
 * JuryDetailActivity for a tapped row. The backing list is the one passed in, and animateTo
 * changes it in place. animateTo runs removals, then additions, then moves, so the list ends up in
 * the order of the given models. Every single change calls notifyDataSetChanged. Membership and
 * positions come from contains and indexOf, so they follow JuryModel's equals.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravik.isa.Activities.JuryDetailActivity;
import com.jalravik.isa.Models.JuryModel;
import com.jalravik.isa.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class  JuryCustomAdapter extends BaseAdapter {
    Activity context;
    List<JuryModel> juryModelList;

    public JuryCustomAdapter(Activity context, List<JuryModel> juryModelList) {
        this.context = context;
        this.juryModelList = juryModelList;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (juryModelList != null)
            return juryModelList.size();
        else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return juryModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;
        // Child views are looked up once per inflated row and kept in its tag, then reused when
        // the list passes back a recycled view.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.custom_child_exhibitor_layout_other, null);
            holder = new ViewHolder();
            holder.txtwebsite = (TextView) convertView.findViewById(R.id.companyWebsiteTextviewOther);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.companyNameTextviewOther);
            holder.txtCategory = (TextView) convertView.findViewById(R.id.companyCategoryTextviewOther);
            holder.imageView = (CircleImageView ) convertView.findViewById(R.id.companyLogoImageViewOther);
            holder.childLinearLayout = (LinearLayout) convertView.findViewById(R.id.childLinearLayoutOther);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        final JuryModel rowItem = (JuryModel) getItem(position);
        // The designation goes into the view with the website id. All three texts are set on every
        // call, so a recycled row keeps none of its earlier values.
        holder.txtwebsite.setText(rowItem.getJuryDesignation());
        holder.txtTitle.setText(rowItem.getJuryName());
        holder.txtCategory.setText(rowItem.getJuryCompany());

        // A null or empty image URL sets the default drawable directly, which also replaces any
        // photo left by the recycled row.
        if (rowItem.getJuryImage() != null && !rowItem.getJuryImage().equals("")) {
            Picasso.with(context)
                    .load(rowItem.getJuryImage())
                    .placeholder(R.drawable.ic_default_image)
                    .fit()
                    .into(holder.imageView);
        } else {

            holder.imageView.setImageResource(R.drawable.ic_default_image);
        }

        // A new listener replaces the previous one on every bind, so a tap always opens the
        // current row's model.
        holder.childLinearLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JuryDetailActivity.class);
                intent.putExtra("jury", rowItem);
                context.startActivity(intent);
                // Custom enter and exit animations replace the default transition to the new
                // activity.
                context.overridePendingTransition(R.anim.enter, R.anim.exit);


            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView txtTitle, txtwebsite, txtCategory;
        CircleImageView imageView;
        LinearLayout childLinearLayout;
    }

    // Updates the list to match the given models
    public void animateTo(List<JuryModel> models) {
        // For example, old [A,B,C] and new [C,A,D]: removal gives [A,C], addition gives [A,C,D],
        // and moving A from 0 to 1 gives [C,A,D].
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    // Removes items that are not in the new list
    private void applyAndAnimateRemovals(List<JuryModel> newJuryModels) {
        // Walks backwards so removing index i does not shift the indices still to be checked.
        for (int i = juryModelList.size() - 1; i >= 0; i--) {
            final JuryModel model = juryModelList.get(i);
            if (!newJuryModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    // Adds items that are new in the list
    private void applyAndAnimateAdditions(List<JuryModel> newJuryModels) {
        for (int i = 0, count = newJuryModels.size(); i < count; i++) {
            final JuryModel model = newJuryModels.get(i);
            if (!juryModelList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    // Moves items to their position in the new list
    private void applyAndAnimateMovedItems(List<JuryModel> newJuryModels) {
        for (int toPosition = newJuryModels.size() - 1; toPosition >= 0; toPosition--) {
            final JuryModel model = newJuryModels.get(toPosition);
            final int fromPosition = juryModelList.indexOf(model);
            // Moves only models already present at a different index; for example, A at 0 that
            // belongs at 1 is removed and reinserted at 1.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public JuryModel removeItem(int position) {
        final JuryModel model = juryModelList.remove(position);
        notifyDataSetChanged();
        return model;
    }

    public void addItem(int position, JuryModel model) {
        juryModelList.add(position, model);
        notifyDataSetChanged();
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Removes before inserting, so toPosition indexes the list as it is after the removal.
        final JuryModel model = juryModelList.remove(fromPosition);
        juryModelList.add(toPosition, model);
        notifyDataSetChanged();
    }
}
