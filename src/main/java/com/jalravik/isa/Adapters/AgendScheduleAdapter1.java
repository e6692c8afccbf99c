/*
 * Shows a read-only list of agenda items, each row showing its date, start and end times, title,
 * description and location. Rows are inflated once and then reused through a ViewHolder. There is
 * no click handling, and the list is never changed here.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravik.isa.Models.AgendaModel;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.SessionManager;

import java.util.List;

public class AgendScheduleAdapter1 extends BaseAdapter {
    Activity context;
    List<AgendaModel> userModels;
    SessionManager sessionManager;
    LayoutInflater mInflater;

    /**
     * The context must not be null, because the inflater is fetched from it right away.
     */
    public AgendScheduleAdapter1(Activity context, List<AgendaModel> userModels) {
        this.context = context;
        this.userModels = userModels;

        mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (userModels != null) {

            return userModels.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return userModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        sessionManager=new SessionManager(context);

        ViewHolder holder = null;

        // New views are inflated only when no recycled view is passed in. The holder keeps the
        // looked-up child views in the view's tag.
        if (convertView == null) {

            convertView = mInflater.inflate(
                    R.layout.schedule_child_layout_other, null);

            holder = new ViewHolder();

            holder.txtStartTime = (TextView) convertView
                    .findViewById(R.id.childAgendaStartTimeTopicTv);
            holder.txtEndTime = (TextView) convertView
                    .findViewById(R.id.childAgendaEndTimeTopicTv);
            holder.txtDesignation = (TextView) convertView
                    .findViewById(R.id.childAgendaTitleTopicTv);
            holder.des = (TextView) convertView
                    .findViewById(R.id.des_agendaTopic);
            holder.loc = (TextView) convertView
                    .findViewById(R.id.locAgendaTopic);

            holder.date_topic = (TextView) convertView
                    .findViewById(R.id.date_topic);
            holder.childAgendaLayoutTopic = (LinearLayout) convertView
                    .findViewById(R.id.childAgendaLayoutTopic);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        AgendaModel rowItem = (AgendaModel) getItem(i);

        Log.d("RowItem","RowItem  "+rowItem.toString());


        // The date is shown as stored, without any formatting.
        holder.date_topic.setText(rowItem.getAgerdaDate());

        holder.txtStartTime.setText(rowItem.getAgendaStartTime());

        holder.txtEndTime.setText(rowItem.getAgendaEndTime());

        // Each text is set or cleared, so a recycled row shows nothing of its earlier item.
        if (rowItem.getAgendaTitle() != null) {
            holder.txtDesignation.setText(rowItem
                    .getAgendaTitle());
        } else {
            holder.txtDesignation.setText("");
        }
        // An empty or missing description clears the text; unlike the other adapter, the view is
        // not hidden.
        if (rowItem.getAgendaDescription() != null && rowItem.getAgendaDescription().length()>0) {

            holder.des.setText(rowItem
                    .getAgendaDescription());
        } else {
            holder.des.setText("");
        }
        // The literal text "null" counts as no location. The empty bold pair adds no visible text
        // before the location.
        if (rowItem.getLocation() != null && !rowItem.getLocation().equals("null")) {

            String locname = "<b>" + "</b>" + " " + rowItem.getLocation();
            holder.loc.setText(Html.fromHtml(locname));
        } else {
            holder.loc.setText("");
        }

        return convertView;
    }
    /**
     * Caches this row layout's child views, which use the "Topic" ids rather than the ones in the
     * other schedule layout.
     */
    private class ViewHolder {

        TextView txtStartTime, txtEndTime, txtDesignation,des,loc,date_topic;

        LinearLayout childAgendaLayoutTopic;

    }
}
