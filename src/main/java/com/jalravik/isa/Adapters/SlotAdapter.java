/*
 * Lists booking slots with room number, booking date, and from and to times, reusing a recycled
 * row view when one is passed in.
 */
package com.jalravik.isa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalravik.isa.Models.SlotModel;
import com.jalravik.isa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SlotAdapter extends BaseAdapter {
    Context context;
    ArrayList<SlotModel> slotModels;

    public SlotAdapter(Context context, ArrayList<SlotModel> slotModels) {
        this.context = context;
        this.slotModels = slotModels;
    }

    @Override
    public int getCount() {
        return slotModels.size();
    }

    @Override
    public Object getItem(int position) {
        return slotModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SlotModel slotModel = slotModels.get(position);
        // Inflates only when no recycled view is given; the text views are looked up again on
        // every call.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.custom_slot_layout, parent, false);
        TextView roomNoTv = (TextView) view.findViewById(R.id.roomNoTv);
        roomNoTv.setText("Room : " + slotModel.getRoomNO());

        TextView bookingDateTv = (TextView) view.findViewById(R.id.bookingDateTv);
        // Reformats the slot date from dashed day-month-year into short month name, day, comma and
        // year, using the default locale for the month name.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date1;
        try {
            date1 = formatter.parse(slotModel.getSlotDate());
            SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd,yyyy");
            System.out.println(targetFormat.format(date1));
            bookingDateTv.setText(targetFormat.format(date1));
        } catch (ParseException e) {
            // When a date does not parse, the stack trace is printed and the date text is not set
            // for this row.
            e.printStackTrace();
        }

        TextView bookingFromTv = (TextView) view.findViewById(R.id.bookingFromTv);
        // The from and to times are shown as stored, without parsing.
        bookingFromTv.setText(slotModel.getSlotfromtime());
        TextView slotTimeTv = (TextView) view.findViewById(R.id.slotTimeTv);
        slotTimeTv.setText(slotModel.getSlotTotime());
        return view;
    }
}
