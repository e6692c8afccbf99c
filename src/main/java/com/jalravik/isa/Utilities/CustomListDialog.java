/*
 * Built only through Builder, which holds the context, title and contacts and creates a new dialog
 * on each build. The constructor sets up a title-less window and binds the list to a
 * CustomListAdapter. The dialog does not show itself, so the caller sets the listener and then
 * shows it.
 */
package com.jalravik.isa.Utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravik.isa.Adapters.CustomListAdapter;
import com.jalravik.isa.Models.ExhibitorUserModel;
import com.jalravik.isa.R;

import java.util.ArrayList;

/**
 * Dialog with a title over a list of contacts (name and mobile). Tapping a contact closes the
 * dialog and hands it to the ListClickListener.
 */
public class CustomListDialog extends Dialog {

    public interface ListClickListener {
        void onListItemSelected(int position, ArrayList<ExhibitorUserModel> contacts, ExhibitorUserModel contact);
    }

    private ListClickListener listClickListener;

    /**
     * Private, so instances come only from Builder.build().
     */
    private CustomListDialog(Context context, String title, final ArrayList<ExhibitorUserModel> contacts) {
        super(context);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_list_dialog);
        ((TextView) findViewById(R.id.customListDialogTitle)).setText(title);
        ListView listView = (ListView) findViewById(R.id.customListDialogList);
        listView.setAdapter(new CustomListAdapter(context, R.layout.item_dialog_list_item, contacts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback, so the listener can open another dialog or screen
                // while this one is already gone.
                dismiss();
                // With no listener set, a tap only closes the dialog.
                if (listClickListener != null) {
                    listClickListener.onListItemSelected(position, contacts, contacts.get(position));
                }
            }
        });
    }

    /**
     * Can be set at any time after build, since it is read only when a row is tapped.
     */
    public void setListClickListener(ListClickListener listClickListener) {
        this.listClickListener = listClickListener;
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final ArrayList<ExhibitorUserModel> contacts;

        public Builder(Context context, String title, ArrayList<ExhibitorUserModel> contacts) {
            this.context = context;
            this.title = title;
            this.contacts = contacts;
        }

        /**
         * Each call makes a separate dialog over the same contacts list.
         */
        public CustomListDialog build() {
            return new CustomListDialog(context, title, contacts);
        }
    }
}
