/*
 * Lays out grouped GenericModel lists as a sectioned grid inside a single-column list: each
 * non-empty section gets one header row, then rows of up to numberOfCols cells. getCount rebuilds
 * three position indexes from the data: header positions, each section's header position, and each
 * section's position range. getItem, getView, getItemTypeAtPosition and isHeaderPosition all read
 * those indexes, so getCount must have run on the current data before any of them. A flat list
 * position is mapped back to its section and then to a slice of that section's list. getView turns
 * that slice into a row of cells tagged with row and column for the shared click listener.
 */
package com.jalravik.isa.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravik.isa.Models.GenericModel;
import com.jalravik.isa.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenericModelAdapter extends ArrayAdapter<Map<String, List<GenericModel>>> {
    LayoutInflater layoutInflater;
    Context context;
    /**
     * Each map groups lists by item type. Sections are numbered in the order of this list, then in
     * each map's key order. The same list is also handed to the ArrayAdapter superclass.
     */
    List<Map<String, List<GenericModel>>> items = new ArrayList<>();
    /**
     * Header positions are stored as decimal strings, so lookups compare against
     * String.valueOf(position).
     */
    List<String> headerPositions = new ArrayList<>();
    /**
     * Maps each item type to "start,end" with both ends inclusive. Start is the header position
     * and end is the section's last row; a section of 3 rows with its header at 4 gives "4,7".
     */
    Map<String, String> itemTypePositionsMap = new LinkedHashMap<>();
    /**
     * Maps each item type to its header position; getItem subtracts this to find the row index
     * inside the section.
     */
    Map<String, Integer> offsetForItemTypeMap = new LinkedHashMap<>();
    int numberOfCols;
    /**
     * Maps each item type to its displayed header text; when null, headers show the item type key
     * itself.
     */
    Map<String, String> sectionHeaderTitles;
    /**
     * Set on every filled cell; it can read the R.id.row and R.id.col tags to tell which cell was
     * clicked.
     */
    View.OnClickListener mItemClickListener;

    public GenericModelAdapter(Context context, int resource, List<Map<String, List<GenericModel>>> items, Map<String, String> sectionHeaderTitles, int numberOfCols, View.OnClickListener onClickListener) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.numberOfCols = numberOfCols;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemClickListener = onClickListener;
        this.sectionHeaderTitles = sectionHeaderTitles;
        Log.d("inside convertview", "count1221   " + items.size());
    }

    /**
     * Passes no titles, so each header shows its raw item type key.
     */
    public GenericModelAdapter(Context context, int resource, List<Map<String, List<GenericModel>>> items, int numberOfCols, View.OnClickListener onClickListener) {
        this(context, resource, items, null, numberOfCols, onClickListener);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("inside convertview", "insideconvetview");
        // A header row gets a freshly inflated view whose text comes from the section that
        // contains this position.
        if (isHeaderPosition(position)) {
            Log.d("inside convertview", "else insideconvetview" + position);
            View headerRow = layoutInflater.inflate(R.layout.grid_header_view, null);
            Log.d("inside convertview", "insideconvetview");
            TextView textView = (TextView) headerRow.findViewById(R.id.headerText);
            textView.setText(getHeaderForSection(getItemTypeAtPosition(position)));
            return headerRow;
        } else {
            // A new row is inflated on every call; convertView is not reused.
            LinearLayout rowLayout = (LinearLayout) layoutInflater.inflate(R.layout.row_item, null);
            Log.d("inside convertview", "else insideconvetview" + position);
            Map<String, List<GenericModel>> items = getItem(position);
            if (items != null) {
                Log.d("inside convertview", "else insideconvetview" + items.toString());
                // getItem returned only this row's slice, so itemRow holds at most numberOfCols
                // models.
                List<GenericModel> itemRow = items.get(getItemTypeAtPosition(position));
                // Always adds numberOfCols cells so every row has the same shape. With 3 columns
                // and a final row of 1 model, cells 1 and 2 are added as invisible.
                for (int ii = 0; ii < numberOfCols; ii++) {
                    FrameLayout layout = (FrameLayout) layoutInflater.inflate(R.layout.grid_item, rowLayout, false);
                    if (ii < itemRow.size()) {
                        GenericModel genericModel = itemRow.get(ii);
                        if (layout != null) {
                            ImageView imageView = (ImageView) layout.findViewById(R.id.imageGrid);
                            try {
                                // Picasso is asked to load only a non-null, non-empty image
                                // string; otherwise the layout's own image stays.
                                if(genericModel.getImageResource()!=null
                                        &&!genericModel.getImageResource().equals("")) {
                                    Picasso.with(context)
                                            .load(genericModel.getImageResource())
                                            .placeholder(R.drawable.ic_default_image)
                                            .fit()
                                            .into(imageView);
                                }
                            } catch (IllegalArgumentException e) {
                                // An IllegalArgumentException from the load is only logged, and
                                // the cell is still filled in below.
                                Log.wtf("Glide-tag", String.valueOf(imageView.getTag()));
                            }
                            TextView subHeader = (TextView) layout.findViewWithTag("subHeader");
                            subHeader.setText(genericModel.getHeader());
                            // The adapter position and column index let the listener find the
                            // model: call getItem(row), then take index col of its single list.
                            layout.setTag(R.id.row, position);
                            layout.setTag(R.id.col, ii);
                            layout.setOnClickListener(mItemClickListener);
                        }
                    } else {
                        if(layout != null) {
                            // INVISIBLE keeps the empty cell's space, unlike GONE. The listener is
                            // removed so the blank cell ignores clicks.
                            layout.setVisibility(View.INVISIBLE);
                            layout.setOnClickListener(null);
                        }
                    }
                    rowLayout.addView(layout);
                }
                return rowLayout;
            }

            // Reached only when getItem returned null, which leaves the row empty.
            Log.d("inside convertview", "else insideconvetview ahaguagjd" + position);
            return rowLayout;


        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        int totalItems = 0;
        // Rebuilt on every call, so no position of an earlier call or earlier data lingers.
        headerPositions.clear();
        offsetForItemTypeMap.clear();
        itemTypePositionsMap.clear();
        Log.d("inside convertview", "count" + items.size());
        for (Map<String, List<GenericModel>> itemTypedMap : items) {
            for (String item : itemTypedMap.keySet()) {
                List<GenericModel> row = itemTypedMap.get(item);
                // Ceiling division: with 3 columns, 7 models give 3 rows and 6 give 2, while an
                // empty list gives 0.
                int totalRows = (row.size() % numberOfCols == 0) ? (row.size() / numberOfCols) : ((row.size() / numberOfCols) + 1);
                // An empty section gets no header and no index entries, so it takes up no
                // positions.
                if (totalRows > 0) {
                    headerPositions.add(String.valueOf(totalItems));
                    offsetForItemTypeMap.put(item, totalItems);
                    itemTypePositionsMap.put(item, totalItems + "," + (totalItems + totalRows));
                    // Counts the header row itself before the section's rows are added.
                    totalItems += 1;
                }
                // With 3 columns, sections A of 7 and B of 2 give header A at 0, rows 1-3, header
                // B at 4, row 5, and a count of 6.
                totalItems += totalRows;
            }
        }
        Log.d("inside convertview", "totalItems" + totalItems);
        return totalItems;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, List<GenericModel>> getItem(int position) {
        HashMap<String, List<GenericModel>> hashMap = null;
        Log.d("Position", "position " + position);
        if (!isHeaderPosition(position)) {
            Log.d("Position", "position " + position);
            String itemType = getItemTypeAtPosition(position);
            Log.d("Position", "itemType " + itemType);
            List<GenericModel> list = null;
            for (Map<String, List<GenericModel>> tempMap : items) {
                if (tempMap.containsKey(itemType)) {
                    list = tempMap.get(itemType);
                    break;
                }
            }
            Log.d("Position", "list " + list.size());
            if (list != null) {
                // Multiplies the row index inside the section by the column count. Position 3 in a
                // section whose header is at 0 gives (3-0-1)*3 = 6, so the slice covers models 6
                // up to 9, clipped to the list size.
                int startPos = ((position - getOffsetForItemType(itemType) - 1) * numberOfCols);
                list = list.subList(startPos, ((startPos + numberOfCols) < list.size()) ? (startPos + numberOfCols) : list.size());
                hashMap = new HashMap<>();
                hashMap.put(itemType, list);
            }
        }else {
            Log.d("Position", "position else  ");
            // Header positions have no data item.
            return null;
        }
        return hashMap;
    }

    public String getItemTypeAtPosition(int position) {
        String itemType = "Unknown";
        String startEndPos[];
        int startPos;
        int endPos;
        // Scans sections in insertion order and returns the first whose inclusive range holds the
        // position; a position outside every range gives "Unknown".
        for (String keys : itemTypePositionsMap.keySet()) {
            startEndPos = itemTypePositionsMap.get(keys).split(",");
            startPos = Integer.valueOf(startEndPos[0]);
            endPos = Integer.valueOf(startEndPos[1]);
            if (position >= startPos && position <= endPos) {
                itemType = keys;
                break;
            }
        }
        return itemType;
    }

    public int getOffsetForItemType(String itemType) {
        // Only item types of non-empty sections have an entry here. Unboxing a missing entry
        // throws a NullPointerException.
        return offsetForItemTypeMap.get(itemType);
    }

    public boolean isHeaderPosition(int position) {
        // Compares as a string because headerPositions stores strings; the check is a linear scan
        // over the sections.
        return headerPositions.contains(String.valueOf(position));
    }

    private String getHeaderForSection(String itemType)
    {
        return sectionHeaderTitles != null ? sectionHeaderTitles.get(itemType) : itemType;
    }
}
