/*
 * Adapts a list of Nomination objects to a ListView with the platform's two-line row layout,
 * reusing recycled rows. Rows follow the list's order, and each row's id is its position.
 */
package com.jalravik.isa.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalravik.isa.Fragments.NomineesFragment;
import com.jalravik.isa.Models.Nomination;

import java.util.ArrayList;

/**
 * Nominations list: each row shows the nominee's name over the nomination number.
 */
public class CustomNomineesAdapter1 extends BaseAdapter {

    private final Activity context;
    private final ArrayList<Nomination> nominations;

    public CustomNomineesAdapter1(Activity context, ArrayList<Nomination> nominations, NomineesFragment fragment) {
        this.context = context;
        // The list is held by reference, so changes made to it show after notifyDataSetChanged.
        this.nominations = nominations;
    }

    @Override
    public int getCount() {
        return nominations.size();
    }

    @Override
    public Object getItem(int position) {
        return nominations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given; a reused row gets both of its texts
            // overwritten below.
            convertView = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Nomination nomination = nominations.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(nomination.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(nomination.getNumber());
        return convertView;
    }
}
