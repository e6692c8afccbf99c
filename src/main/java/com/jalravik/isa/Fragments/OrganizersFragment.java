/*
 * Sets up the Freshchat SDK for the signed-in user and opens its conversation screen when the
 * button is tapped. onCreateView creates the SessionManager first, then, if attached to an
 * activity, initialises the SDK with a config, passes it the push token kept in the session, and
 * copies the user's name, email and phone onto the SDK user before setting it back.
 */
package com.jalravik.isa.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.jalravik.isa.R;
import com.jalravik.isa.Utilities.SessionManager;

public class OrganizersFragment extends Fragment {

    View view;
    Button btnShowConversations;
    private SessionManager sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organizer, container, false);
        initUtilities();
        btnShowConversations = (Button) view.findViewById(R.id.btnShowConversations);
        // SDK setup runs only while attached, because every SDK call here takes the activity as
        // its context.
        if(getActivity() != null) {
            FreshchatConfig freshChatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
            Freshchat.getInstance(getActivity()).init(freshChatConfig);
            String refreshToken = sessionManager.getGcmId();
            // Only whether the token exists is logged, not its value.
            Log.d("refreshtoken", (refreshToken != null ? "[set]" : "null") + " ===refreshtoken");
            Freshchat.getInstance(getActivity()).setPushRegistrationToken(refreshToken);

            FreshchatUser freshUser = Freshchat.getInstance(getActivity()).getUser();

            freshUser.setFirstName(sessionManager.getUserInfo().getUserfirstname())
                    .setLastName(sessionManager.getUserInfo().getUserlastName())
                    .setEmail(sessionManager.getUserInfo().getUserEmail())
                    .setPhone("91", sessionManager.getUserInfo().getUserMobile());

            Freshchat.getInstance(getActivity()).setUser(freshUser);
        }
        btnShowConversations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time, since the fragment may have been detached after the
                // view was created.
                if(getActivity() != null) {
                    Freshchat.showConversations(getActivity());
                }
            }
        });
        return view;
    }

    public void initUtilities() {
        sessionManager = new SessionManager(getActivity());
    }
}
