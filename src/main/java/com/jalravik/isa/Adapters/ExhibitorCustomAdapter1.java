/*
 * Shows exhibitors in list rows with the company website and image resource, and offers only an
 * add action on the interest icon. getView marks each row by looking up its company name in the
 * stored people-to-meet list and opens ExhibitorDetailActivity when the row is tapped. An icon tap
 * appends the exhibitor to that stored list if it is not already there. animateTo changes the
 * shown list through removals, additions and moves. sessionManager is assigned only in getView, so
 * exhibitorIndex needs a bound row first.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravik.isa.Activities.ExhibitorDetailActivity;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorCustomAdapter1 extends BaseAdapter
{

	Activity context;
	List<ExhibitorsModel> exhibitorsModels;
	/**
	 * Reassigned on every getView call; exhibitorIndex and the icon handler read it.
	 */
	SessionManager sessionManager;
	ArrayList<ExhibitorsModel> arrayListExibitor;

	public ExhibitorCustomAdapter1(Activity context, List<ExhibitorsModel> exhibitorsModels)
	{
		super();
		this.context = context;
		this.exhibitorsModels = exhibitorsModels;

	}

	private class ViewHolder
	{
		LinearLayout childLinearLayout;
		ImageView imageView;
		TextView txtCategory, txtwebsite, txtTitle;
		ImageView interestImageView;

	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so no rows are shown.
		return exhibitorsModels != null ? exhibitorsModels.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return exhibitorsModels.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it shifts when items move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		sessionManager = new SessionManager(context);
		arrayListExibitor = new ArrayList<ExhibitorsModel>();
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		// New rows are inflated and get a holder here; recycled rows recover theirs through
		// getTag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.custom_child_exhibitor_layout1, null);
			holder = new ViewHolder();
			holder.txtwebsite = (TextView) convertView.findViewById(R.id.companyWebsiteTextview);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.companyNameTextview);
			holder.txtCategory = (TextView) convertView.findViewById(R.id.companyCategoryTextview);
			holder.imageView = (ImageView) convertView.findViewById(R.id.companyLogoImageView);
			holder.childLinearLayout = (LinearLayout) convertView.findViewById(R.id.childLinearLayout);
			holder.interestImageView=(ImageView)convertView.findViewById(R.id.interestImageView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final ExhibitorsModel rowItem = (ExhibitorsModel) getItem(position);

		holder.txtwebsite.setText(rowItem.getCompanywebsite());
		holder.txtTitle.setText(rowItem.getCompanyName());
		holder.txtCategory.setText(rowItem.getComapnyCategory());
		// Each bind shows this exhibitor's own mark, so a recycled row keeps none of another's.
		holder.interestImageView.setImageResource(exhibitorIndex(rowItem) == -1 ? R.drawable.ic_not_interestedd : R.drawable.ic_interestedd);

		// The image loads only when the image resource is non-empty; otherwise the ImageView is
		// not touched in this bind.
		if (rowItem.getImageResource() != null && !rowItem.getImageResource().equals(""))
			Picasso.with(context).load(rowItem.getImageResource()).placeholder(R.drawable.ic_default_image).fit().into(holder.imageView);
		holder.childLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ExhibitorDetailActivity.class);
				intent.putExtra("exhibitor", rowItem);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.enter, R.anim.exit);
			}
		});
		// A tap only adds. If no stored entry has this company name ignoring case, the row model
		// is appended and the list saved. Either way the icon switches to the interested drawable,
		// and neither the model's flag nor the adapter's list changes.
		holder.interestImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(exhibitorIndex(rowItem)==-1)
				{
					ArrayList<ExhibitorsModel> arrayList=sessionManager.getPplToMeetListexibitor();
					arrayList.add(rowItem);
					sessionManager.putPplToMeetListexibitor(arrayList);
				}
				holder.interestImageView.setImageResource(R.drawable.ic_interestedd);

			}

		});



		return convertView;
	}

	/**
	 * Removals, then additions, then moves, so each addition can insert at its final index.
	 */
	public void animateTo(List<ExhibitorsModel> models)
	{
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(List<ExhibitorsModel> newModels)
	{
		// The loop walks backwards, so each removal leaves the indexes still to visit unchanged.
		for (int i = exhibitorsModels.size() - 1; i >= 0; i--)
		{
			final ExhibitorsModel model = exhibitorsModels.get(i);
			if (!newModels.contains(model))
			{
				removeItem(i);
			}
		}
	}

	/**
	 * Missing models are inserted at their index in the new list. Example: current [A,C] and new
	 * [A,B,C] insert B at 1.
	 */
	private void applyAndAnimateAdditions(List<ExhibitorsModel> newModels)
	{
		for (int i = 0, count = newModels.size(); i < count; i++)
		{
			final ExhibitorsModel model = newModels.get(i);
			if (!exhibitorsModels.contains(model))
			{
				addItem(i, model);
			}
		}
	}

	/**
	 * The loop runs from the last target down and moves any model found at a different index to
	 * its target.
	 */
	private void applyAndAnimateMovedItems(List<ExhibitorsModel> newModels)
	{
		for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--)
		{
			final ExhibitorsModel model = newModels.get(toPosition);
			final int fromPosition = exhibitorsModels.indexOf(model);
			if (fromPosition >= 0 && fromPosition != toPosition)
			{
				moveItem(fromPosition, toPosition);
			}
		}
	}

	public ExhibitorsModel removeItem(int position)
	{
		final ExhibitorsModel model = exhibitorsModels.remove(position);
		notifyDataSetChanged();
		return model;
	}

	public void addItem(int position, ExhibitorsModel model)
	{
		exhibitorsModels.add(position, model);
		notifyDataSetChanged();
	}

	public void moveItem(int fromPosition, int toPosition)
	{
		// After the removal, toPosition indexes the shortened list, so the model lands exactly at
		// toPosition.
		final ExhibitorsModel model = exhibitorsModels.remove(fromPosition);
		exhibitorsModels.add(toPosition, model);
		notifyDataSetChanged();
	}
	/**
	 * Returns the index of the first stored entry whose company name matches ignoring case, or -1.
	 * The stored list is fetched again for each size check and each element.
	 */
	public int exhibitorIndex(ExhibitorsModel exhibitorsModel)
	{
		for(int i=0;i<sessionManager.getPplToMeetListexibitor().size();i++)
		{
			ExhibitorsModel exhibitorsModelnew=sessionManager.getPplToMeetListexibitor().get(i);
			if(exhibitorsModel.getCompanyName().equalsIgnoreCase(exhibitorsModelnew.getCompanyName()))
			{
				return i;
			}
		}
		return -1;

	}
}
