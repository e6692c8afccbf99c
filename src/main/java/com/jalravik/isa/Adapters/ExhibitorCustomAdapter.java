/*
 * Shows a list of exhibitors in list rows and lets the user add or remove each one on a
 * people-to-meet list stored through SessionManager. getView fills each recycled row from its
 * model and opens ExhibitorDetailActivity when the row is tapped. An icon tap flips the model's
 * company flag, rewrites the stored list, refreshes the rows and posts a set or unset meeting
 * request. animateTo changes the shown list toward a new one through removals, then additions,
 * then moves. Both request methods send through one lazily created Volley queue, and a server
 * error whose message is "logout" ends the session and returns to LoginActivity.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amitn.triggerlib.BleUtil;
import com.amitn.triggerlib.SensorServiceBeacon;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.jalravik.isa.Activities.ExhibitorDetailActivity;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.ConnectionDetector;
import com.jalravik.isa.Utilities.Methods;
import com.jalravik.isa.Utilities.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorCustomAdapter extends BaseAdapter
{
	/**
	 * The host activity, used to inflate rows, start activities with transitions, show toasts and
	 * finish the screen on logout.
	 */
	Activity context;
	/**
	 * Backing list held by reference, not copied, so the toggle, removeItem, addItem and moveItem
	 * also change the caller's list.
	 */
	List<ExhibitorsModel> exhibitorsModels;
	/**
	 * Reassigned on every getView call, so exhibitorIndex, SetMeet and UNSetMeet work only after
	 * at least one row has been bound.
	 */
	SessionManager sessionManager;
	ArrayList<ExhibitorsModel> arrayListExibitor;
	/**
	 * Reassigned in getView like sessionManager; SetMeet and UNSetMeet check it before building a
	 * request.
	 */
	ConnectionDetector connectionDetector;
	/** The one queue of this list's meeting requests, made at the first. */
	private RequestQueue requestQueue;

	public ExhibitorCustomAdapter(Activity context, List<ExhibitorsModel> exhibitorsModels)
	{
		super();
		this.context = context;
		this.exhibitorsModels = exhibitorsModels;
	}

	/**
	 * Builds the Volley queue on the first call and returns the same instance afterwards.
	 */
	private RequestQueue requestQueue()
	{
		if (requestQueue == null)
		{
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	/**
	 * Keeps a row's child views in the convertView tag, so a recycled row skips the findViewById
	 * lookups.
	 */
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
		// A null list counts as empty, so the list shows no rows instead of throwing.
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
		// The id is the position itself, so an item's id changes whenever items before it are
		// added, removed or moved.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		sessionManager=new SessionManager(context);
		connectionDetector = new ConnectionDetector(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		// A new row is inflated and gets its holder here; a recycled convertView brings its holder
		// back through getTag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.custom_child_exhibitor_layout, null);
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
		Log.d("RRRRRRRRRRR", "rowItem======== " + rowItem.toString());
		// The stall number goes into the website view. A null value or the literal text "null"
		// blanks the view, which also clears text left over from a recycled row.
		if (rowItem.getCompanystallno() != null && !rowItem.getCompanystallno().equals("null"))
		{
			holder.txtwebsite.setText(rowItem.getCompanystallno());
		}
		else
		{
			holder.txtwebsite.setText("");
		}
			holder.txtTitle.setText(rowItem.getCompanyName());
			holder.txtCategory.setText(rowItem.getComapnyCategory());
		// The icon's tag records which drawable is showing, matching the model's company flag.
		if (rowItem.getCompanyFlag())
		{
			holder.interestImageView.setImageResource(R.drawable.ic_interestedd);
			holder.interestImageView.setTag(R.drawable.ic_interestedd);
		}else {
			holder.interestImageView.setImageResource(R.drawable.ic_not_interestedd);
			holder.interestImageView.setTag(R.drawable.ic_not_interestedd);
		}
		// A non-empty thumbnail URL is loaded by Picasso with the default image as placeholder.
		// Otherwise the default image is set directly, so a recycled row does not keep an old
		// logo.
		if (rowItem.getCompanyImagethumbnail() != null && !rowItem.getCompanyImagethumbnail().equals(""))
			Picasso.with(context).load(rowItem.getCompanyImagethumbnail()).centerInside().placeholder(R.drawable.ic_default_image).fit().into(holder.imageView);
		else
			holder.imageView.setImageResource(R.drawable.ic_default_image);
		// putExtra takes the model itself, so ExhibitorsModel must be Serializable or Parcelable
		// for this overload to compile.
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
		// Membership comes from a company-name match in the stored list, not from the model's
		// flag. Example: if stored entry 2 has the same name ignoring case, index is 2. The flag
		// is cleared, entry 2 is removed, the list is saved, the rows refresh and an unset request
		// goes out. With no match, the model is appended and a set request goes out.
		holder.interestImageView.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				int index=exhibitorIndex(rowItem);
				ExhibitorsModel exhibitorModal=(ExhibitorsModel)getItem(position);
				if(index!=-1)
				{
					// The stored list is read fresh, changed and written back whole, so the saved
					// copy and the shown flag change together.
					ArrayList<ExhibitorsModel> arrayList=sessionManager.getPplToMeetListexibitor();
					exhibitorModal.setCompanyFlag(false);
					arrayList.remove(index);
					exhibitorsModels.set(position,exhibitorModal);
					sessionManager.putPplToMeetListexibitor(arrayList);
					// The rows refresh before the asynchronous request is sent, and the local
					// change stays whatever the server later answers.
					notifyDataSetChanged();
					UNSetMeet(exhibitorModal);
				}else
				{
					ArrayList<ExhibitorsModel> arrayList=sessionManager.getPplToMeetListexibitor();
					exhibitorModal.setCompanyFlag(true);
					arrayList.add(exhibitorModal);
					exhibitorsModels.set(position,exhibitorModal);
					sessionManager.putPplToMeetListexibitor(arrayList);
					notifyDataSetChanged();
					SetMeet(exhibitorModal);
				}
			}
		});

		return convertView;
	}

	/**
	 * Removals must run first, so additions can insert at their final index, and moves then fix
	 * the order. Matching relies on ExhibitorsModel.equals, and each single change calls
	 * notifyDataSetChanged.
	 */
	public void animateTo(List<ExhibitorsModel> models)
	{
		applyAndAnimateRemovals(models);
		applyAndAnimateAdditions(models);
		applyAndAnimateMovedItems(models);
	}

	private void applyAndAnimateRemovals(List<ExhibitorsModel> newModels)
	{
		// The loop walks backwards, so removing index i does not shift the indexes it has yet to
		// visit.
		for (int i = exhibitorsModels.size() - 1; i >= 0; i--)
		{
			final ExhibitorsModel model = exhibitorsModels.get(i);
			if (!newModels.contains(model))
			{
				removeItem(i);
			}
		}
	}

	private void applyAndAnimateAdditions(List<ExhibitorsModel> newModels)
	{
		// Inserting at i works because the items kept after removals are already in front.
		// Example: current [A,C], new [A,B,C]; i=1 finds B missing and inserts it at 1, giving
		// [A,B,C].
		for (int i = 0, count = newModels.size(); i < count; i++)
		{
			final ExhibitorsModel model = newModels.get(i);
			if (!exhibitorsModels.contains(model))
			{
				addItem(i, model);
			}
		}
	}

	private void applyAndAnimateMovedItems(List<ExhibitorsModel> newModels)
	{
		// The loop runs from the last target position down and moves any model found elsewhere.
		// Example: current [B,A], new [A,B]; toPosition 1 finds B at 0 and moves it, giving [A,B];
		// toPosition 0 then finds A already in place.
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

	/**
	 * Returns the removed model; a position outside the list throws from List.remove.
	 */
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
		// After the removal, toPosition indexes the shortened list, so the model ends up exactly
		// at toPosition.
		final ExhibitorsModel model = exhibitorsModels.remove(fromPosition);
		exhibitorsModels.add(toPosition, model);
		notifyDataSetChanged();
	}

	/**
	 * Returns the index of the first stored entry whose company name equals this one ignoring
	 * case, or -1 if none does. The stored list is fetched from SessionManager again for the size
	 * check and for each element.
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

	/**
	 * Posts currentuser and exhibitorId to meetings/setMeeting under the session's base URL.
	 * Without a connection it shows a toast and sends nothing.
	 */
	public void SetMeet(final ExhibitorsModel meetingDetailsmodel)
	{
		if (connectionDetector.isConnectingToInternet())
		{
			JSONObject jsonOBJ = null;
			try
			{
				jsonOBJ = new JSONObject();
				jsonOBJ.put("currentuser", sessionManager.getUserInfo().getUserId());
				jsonOBJ.put("exhibitorId", meetingDetailsmodel.getCompanyId());

				Log.d("jsonOBJ", "SSSSSSS" + jsonOBJ.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/setMeeting", jsonOBJ, new Response.Listener<JSONObject>()
			{

				@Override
				public void onResponse(JSONObject response)
				{

					try
					{
						// A present success value is only logged. JSONObject.NULL equals null, so
						// a JSON null counts as absent and the error message is toasted instead. A
						// missing error key ends in the JSONException catch.
						if (response.has("success")&& !response.get("success").equals(null))
						{
							Log.d("RESPONSE  SET", "SSSSSSS" + response.get("success"));
						}
						else
						{
							JSONObject jsonObject = response.getJSONObject("error");
							String errorMsg = jsonObject.getString("message");
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Only failures that carry a response body are handled; a timeout or other
					// failure without one produces no message.
					if (error != null && error.networkResponse != null && error.networkResponse.data != null)
					{
						try
						{
							// The body is decoded with the platform default charset and is
							// expected to hold an error object with a message.
							String jsonError = new String(error.networkResponse.data);
							JSONObject jObj = new JSONObject(jsonError);
							JSONObject jsonObject = jObj.getJSONObject("error");
							String errorMsg = jsonObject.getString("message");

							// The "logout" message ends the session. Bluetooth is turned off if it
							// is on, the beacon service is stopped if it is running, and all
							// shared preferences are cleared. LoginActivity then starts while this
							// activity finishes.
							if (errorMsg.equals("logout"))
							{
								Log.e("Volley", "Error" + jObj.getJSONObject("error").getString("message"));
								BluetoothManager btManager = BleUtil.getManager(context);
								BluetoothAdapter btAdapter = null;
								if (btManager != null)
									btAdapter = btManager.getAdapter();
								if (btAdapter != null && btAdapter.isEnabled())
									btAdapter.disable();

								SensorServiceBeacon serviceBeacon = new SensorServiceBeacon(context);
								if (Methods.isMyServiceRunning(serviceBeacon.getClass(), context))
									context.stopService(new Intent(context, serviceBeacon.getClass()));
								sessionManager.deleteAllSharePrefs();
								Intent intent = new Intent(context, LoginActivity.class);
								// CLEAR_TASK together with NEW_TASK replaces the whole back stack,
								// so Back cannot return to the logged-out screens.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								context.finish();
							}
							else
							{
								Log.e("Volley", "Error" + errorMsg);
								Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			});
			// The first attempt times out after 7500 ms; retries follow Volley's default count and
			// backoff multiplier.
			int socketTimeout = 7500;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			postRequest.setRetryPolicy(policy);
			requestQueue().add(postRequest);
		}
		else
		{
			Toast.makeText(context, "No internet connection,try again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same body, connection check, response handling and logout path as SetMeet, but posted to
	 * meetings/unsetMeeting.
	 */
	public void UNSetMeet(final ExhibitorsModel meetingDetailsmodel)
	{
		if (connectionDetector.isConnectingToInternet())
		{
			JSONObject jsonOBJ = null;
			try
			{
				jsonOBJ = new JSONObject();
				jsonOBJ.put("currentuser", sessionManager.getUserInfo().getUserId());
				jsonOBJ.put("exhibitorId", meetingDetailsmodel.getCompanyId());

				Log.d("jsonOBJ", "SSSSSSS" + jsonOBJ.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, sessionManager.getNewBaseURL() + "meetings/unsetMeeting", jsonOBJ, new Response.Listener<JSONObject>()
			{

				@Override
				public void onResponse(JSONObject response)
				{

					try
					{
						if (response.has("success")&& !response.get("success").equals(null))
						{

							Log.d("RESPONSE  UNSET", "SSSSSSS" + response.get("success"));
						}
						else
						{
							JSONObject jsonObject = response.getJSONObject("error");
							String errorMsg = jsonObject.getString("message");
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					if (error != null && error.networkResponse != null && error.networkResponse.data != null)
					{
						try
						{
							String jsonError = new String(error.networkResponse.data);
							JSONObject jObj = new JSONObject(jsonError);
							JSONObject jsonObject = jObj.getJSONObject("error");
							String errorMsg = jsonObject.getString("message");

							if (errorMsg.equals("logout"))
							{
								Log.e("Volley", "Error" + jObj.getJSONObject("error").getString("message"));
								BluetoothManager btManager = BleUtil.getManager(context);
								BluetoothAdapter btAdapter = null;
								if (btManager != null)
									btAdapter = btManager.getAdapter();
								if (btAdapter != null && btAdapter.isEnabled())
									btAdapter.disable();

								SensorServiceBeacon serviceBeacon = new SensorServiceBeacon(context);
								if (Methods.isMyServiceRunning(serviceBeacon.getClass(), context))
									context.stopService(new Intent(context, serviceBeacon.getClass()));
								sessionManager.deleteAllSharePrefs();
								Intent intent = new Intent(context, LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								context.finish();
							}
							else
							{
								Log.e("Volley", "Error" + errorMsg);
								Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			});
			int socketTimeout = 7500;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			postRequest.setRetryPolicy(policy);
			requestQueue().add(postRequest);
		}
		else
		{
			Toast.makeText(context, "No internet connection,try again", Toast.LENGTH_SHORT).show();
		}
	}
}
