/*
 * Binds a list of speaker models to list-view rows and lets the caller reshape that list in place.
 * Each row shows the company, name and designation and a round photo loaded with Picasso. Tapping
 * a row opens the speaker details screen with the row's model attached. animateTo edits the list
 * passed to the constructor, so the caller shares those edits. It does this in three passes
 * (removals, then additions, then moves), and every single edit calls notifyDataSetChanged.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravik.isa.Activities.SpeakerDetailsActivity;
import com.jalravik.isa.Models.SpeakerModel;
import com.jalravik.isa.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SpeakerCustomAdapter extends BaseAdapter {

    /**
     * Kept as an Activity, not a plain Context, because the click handler also calls
     * overridePendingTransition on it.
     */
    Activity context;
    List<SpeakerModel> mSpeakerModel;


    public SpeakerCustomAdapter(Activity context, List<SpeakerModel> mSpeakerModel) {
        this.context = context;
        this.mSpeakerModel = mSpeakerModel;
    }


    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView txtTitle, txtwebsite, txtCategory;
        CircleImageView imageView;
        LinearLayout childLinearLayout;
    }

    public int getCount() {
        // A null list shows as zero rows.
        return (mSpeakerModel != null) ? mSpeakerModel.size() : 0;
    }

    public Object getItem(int position) {
        return mSpeakerModel.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are added, removed or moved.
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


        // A row is inflated only when the list view has none to recycle; otherwise the holder
        // saved in its tag is reused.
        if (convertView == null) {

            convertView = mInflater.inflate(
                    R.layout.custom_child_exhibitor_layout_other, null);
            holder = new ViewHolder();
            holder.txtwebsite = (TextView) convertView
                    .findViewById(R.id.companyWebsiteTextviewOther);

            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.companyNameTextviewOther);
            holder.txtCategory = (TextView) convertView
                    .findViewById(R.id.companyCategoryTextviewOther);
            holder.imageView = (CircleImageView) convertView
                    .findViewById(R.id.companyLogoImageViewOther);
            holder.childLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.childLinearLayoutOther);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final SpeakerModel rowItem = (SpeakerModel) getItem(position);


        // The view held as txtwebsite is filled with the company, not a website.
        holder.txtwebsite.setText(rowItem.getCompany());
        holder.txtTitle.setText(rowItem.getSpeakerName());
        holder.txtCategory.setText(rowItem.getSpeakerDesignation());

        // image
        if (rowItem.getSpeakerProfileUrl() == null || rowItem.getSpeakerProfileUrl().equals("")) {
            // A load still under way for the row's earlier speaker would land here later.
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_default_image);
        } else {
            // fit() scales the photo to the view's size, and the placeholder shows while it loads.
            Picasso.with(context).load(rowItem.getSpeakerProfileUrl())
                    .fit()
                    .placeholder(R.drawable.ic_default_image)
                    .into(holder.imageView);
        }


        // A new listener is set on every bind so it captures this row's model rather than the one
        // the recycled row last showed.
        holder.childLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, SpeakerDetailsActivity.class);
                mIntent.putExtra("Speaker", rowItem);
                context.startActivity(mIntent);
                context.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        return convertView;
    }


    /**
     * Trace: current [A,B,C], new [C,D,A]. Removals give [A,C]. Additions insert D at 1, giving
     * [A,D,C]. Moves take A from 0 to 2, giving [D,C,A], then D from 0 to 1, giving [C,D,A].
     */
    public void animateTo(List<SpeakerModel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<SpeakerModel> newModels) {
        // Walks backwards so that removing index i does not shift the indices still to be visited.
        for (int i = mSpeakerModel.size() - 1; i >= 0; i--) {
            final SpeakerModel model = mSpeakerModel.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<SpeakerModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final SpeakerModel model = newModels.get(i);
            if (!mSpeakerModel.contains(model)) {
                // Every earlier item of the new list is already present, so the list holds at
                // least i items. add(i) therefore stays in range when the new list has no
                // duplicates.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<SpeakerModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final SpeakerModel model = newModels.get(toPosition);
            // indexOf matches by equals and returns the first match.
            final int fromPosition = mSpeakerModel.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public SpeakerModel removeItem(int position) {
        final SpeakerModel model = mSpeakerModel.remove(position);
        notifyDataSetChanged();
        return model;
    }

    public void addItem(int position, SpeakerModel model) {
        mSpeakerModel.add(position, model);
        notifyDataSetChanged();
    }

    /**
     * toPosition counts in the list after the removal.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final SpeakerModel model = mSpeakerModel.remove(fromPosition);
        mSpeakerModel.add(toPosition, model);
        notifyDataSetChanged();
    }
}
