/*
 * Shows a mixed search result list of UserModel rows, filled one way for user type "delegate" and
 * another way for "exhibitor", and opens the matching detail activity on tap. Delegates go to
 * DelegateDetailsActivity with the UserModel itself. For exhibitors, the fields are copied into a
 * new ExhibitorsModel for ExhibitorDetailActivity. getView replaces the sessionManager field on
 * each call, and exhibitorIndex reads that field, so exhibitorIndex needs getView to have run at
 * least once.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravik.isa.Activities.DelegateDetailsActivity;
import com.jalravik.isa.Activities.ExhibitorDetailActivity;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.Models.UserModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchCustomAdapter extends BaseAdapter {
    Activity context;
    List<UserModel> exhibitorsModels;
    ArrayList<UserModel> arrayListExibitor;
    /**
     * Set only in getView; it is null until the first row is bound.
     */
    SessionManager sessionManager;

    public SearchCustomAdapter(Activity context, List<UserModel> exhibitorsModels) {
        this.context = context;
        this.exhibitorsModels = exhibitorsModels;
    }

    @Override
    public int getCount() {

        return exhibitorsModels.size();
    }

    @Override
    public Object getItem(int position) {
        return exhibitorsModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Creates a new SessionManager for each bound row and stores it in the field that
        // exhibitorIndex reads.
        sessionManager = new SessionManager(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;
        // Child views are looked up once per inflated view and kept in its tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.custom_child_exhibitor_layout2, null);
            holder = new ViewHolder();
            holder.txtwebsite = (TextView) convertView.findViewById(R.id.companyWebsiteTextview);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.companyNameTextview);
            holder.txtCategory = (TextView) convertView.findViewById(R.id.companyCategoryTextview);
            holder.imageView = (ImageView) convertView.findViewById(R.id.companyLogoImageView);
            holder.childLinearLayout = (LinearLayout) convertView.findViewById(R.id.childLinearLayout);
            holder.interestImageView = (ImageView) convertView.findViewById(R.id.interestImageView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns Object, so the cast assumes the list holds only UserModel entries.
        final UserModel rowItem = (UserModel) getItem(position);

        // Rows of any other user type get no text or image set here, and tapping them does
        // nothing.
        if (rowItem.getUserType().equals("delegate")) {
            holder.txtwebsite.setText(rowItem.getUserCompany());
            // The full name is the first and last name joined by one space.
            holder.txtTitle.setText(rowItem.getUserfirstname() + " " + rowItem.getUserlastName());
            // When the designation is null, the category text is cleared, so a reused view shows
            // nothing of its earlier row.
            if (rowItem.getUserDesignation() != null) {
                holder.txtCategory.setText(rowItem.getUserDesignation());
            } else {
                holder.txtCategory.setText("");
            }


            // Delegates use the thumbnail scaled with centerInside; exhibitors, below, use the
            // full image scaled with fit.
            if (rowItem.getUserimagethumbnail() != null && !rowItem.getUserimagethumbnail().equals("")) {
                Picasso.with(context)
                        .load(rowItem.getUserimagethumbnail())
                        .centerInside()
                        .placeholder(R.drawable.ic_default_image)
                        .into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_default_image);
            }
        } else if (rowItem.getUserType().equals("exhibitor")) {
            // The stall id and the company name are each shown only when the company is non-null
            // and not the literal text "null". Otherwise both views are cleared.
            if (rowItem.getUserCompany() != null && !rowItem.getUserCompany().equals("null")) {
                holder.txtwebsite.setText(rowItem.getUserStallId());
            } else {
                holder.txtwebsite.setText("");
            }

            if (rowItem.getUserCompany() != null && !rowItem.getUserCompany().equals("null")) {
                holder.txtTitle.setText(rowItem.getUserCompany());
            } else {
                holder.txtTitle.setText("");
            }
            holder.txtCategory.setText(rowItem.getUserCategory());
            // The exhibitor category is drawn in a fixed red.
            holder.txtCategory.setTextColor(Color.parseColor("#F44336"));
            if (rowItem.getUserImage() != null && !rowItem.getUserImage().equals("")) {
                Picasso.with(context)
                        .load(rowItem.getUserImage())
                        .placeholder(R.drawable.ic_default_image)
                        .fit()
                        .into(holder.imageView);

            } else {
                holder.imageView.setImageResource(R.drawable.ic_default_image);
            }
        }

        // A new listener replaces the previous one on every bind and captures this row's model, so
        // a tap always acts on the current row.
        holder.childLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowItem.getUserType().equals("delegate")) {
                    Intent intent = new Intent(context, DelegateDetailsActivity.class);
                    intent.putExtra("delegate", rowItem);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.enter, R.anim.exit);
                } else if (rowItem.getUserType().equals("exhibitor")) {
                    // ExhibitorDetailActivity takes an ExhibitorsModel, so the UserModel fields
                    // are copied across one by one. The stall id goes into the stall number, and
                    // the user image goes into the company image.
                    ExhibitorsModel exhibitorsModel = new ExhibitorsModel();
                    exhibitorsModel.setCompanyId(rowItem.getUserId());
                    exhibitorsModel.setCompanyPersonfirstname(rowItem.getUserfirstname());
                    exhibitorsModel.setCompanyPersonlastname(rowItem.getUserlastName());
                    exhibitorsModel.setComapnyCategory(rowItem.getUserCategory());
                    exhibitorsModel.setCompanyName(rowItem.getUserCompany());
                    exhibitorsModel.setCompanyUsertype(rowItem.getUserType());
                    exhibitorsModel.setCompanyEmail(rowItem.getUserEmail());
                    exhibitorsModel.setComapnyMobile(rowItem.getUserMobile());
                    exhibitorsModel.setCompanyTelephone(rowItem.getUserTelephone());
                    exhibitorsModel.setCompanyPersonDesignation(rowItem.getUserDesignation());
                    exhibitorsModel.setCompanywebsite(rowItem.getUserWebsite());
                    exhibitorsModel.setCompanycity(rowItem.getUserCity());
                    exhibitorsModel.setCompanypin(rowItem.getUserPin());
                    exhibitorsModel.setCompanyAddress(rowItem.getUserAddress());
                    exhibitorsModel.setCompanyImage(rowItem.getUserImage());
                    exhibitorsModel.setCompanyImagethumbnail(rowItem.getUserimagethumbnail());
                    exhibitorsModel.setCompanyGender(rowItem.getUsergender());
                    exhibitorsModel.setCompanystallno(rowItem.getUserStallId());
                    exhibitorsModel.setCompanyFlag(rowItem.getUserFlag());
                    exhibitorsModel.setIsmeeeting(rowItem.getIsmeeeting());

                    Intent intent = new Intent(context, ExhibitorDetailActivity.class);
                    intent.putExtra("exhibitor", exhibitorsModel);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView txtTitle, txtwebsite, txtCategory;
        ImageView imageView, interestImageView;
        LinearLayout childLinearLayout;
    }

    /**
     * Returns the first index in the people-to-meet list whose company name matches ignoring case,
     * or -1. A null company name on the argument throws.
     */
    public int exhibitorIndex(ExhibitorsModel model) {
        int count;
        // A linear scan that fetches the session list again on every step.
        for (count = 0; count < sessionManager.getPplToMeetListexibitor().size(); count++) {
            ExhibitorsModel exhibitorsModel = sessionManager.getPplToMeetListexibitor().get(count);
            if (model.getCompanyName().equalsIgnoreCase(exhibitorsModel.getCompanyName())) {
                return count;
            }
        }
        return -1;
    }
}
