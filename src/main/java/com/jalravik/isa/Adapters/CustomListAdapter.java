/*
 * Shows exhibitor users as rows with a name and a mobile number in a layout the caller passes in.
 * That layout must contain both item_dialog_list_item ids.
 */
package com.jalravik.isa.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalravik.isa.Models.ExhibitorUserModel;
import com.jalravik.isa.R;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {
    /**
     * The layout resource used for every row.
     */
    private int mRes;
    // Declare Variables
    private TextView mItemViewName;
    /**
     * These view fields are overwritten on every getView call, so they only hold the current row's
     * views during that call.
     */
    private TextView mItemViewNumber;
    private ArrayList<ExhibitorUserModel> mItems;

    Context _context;

    public CustomListAdapter(final Context context, final int res,
                             final ArrayList<ExhibitorUserModel> items) {

        super();
        mRes = res;
        mItems = items;
        this._context = context;
    }

    @Override
    public int getCount() {

        if (mItems != null) {
            return mItems.size();
        } else {

            return 0;
        }

    }

    @Override
    public Object getItem(int position) {

        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated only when none is recycled, and it is inflated without a parent. Text
        // is set on each bind so reused rows show the current item.
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(mRes, null);
        }
        mItemViewName = (TextView) convertView
                .findViewById(R.id.item_dialog_list_item_Name);

        mItemViewNumber = (TextView) convertView
                .findViewById(R.id.item_dialog_list_item_number);
        mItemViewName.setText(mItems.get(position).getName());

        mItemViewNumber.setText(mItems.get(position).getMobile());
        return convertView;

    }

}
