/*
 * Stand-in for the support-chat SDK's conversations screen: shows the config, push token and user
 * that Freshchat was given (no chat service here).
 */
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Freshchat chat = Freshchat.getInstance(this);
        FreshchatUser u = chat.user;
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText("Conversations\n"
                + "app: " + (chat.config != null ? chat.config.appId : "not set") + "\n"
                + "push token: " + (chat.pushToken != null ? "set" : "not set") + "\n"
                + "user: " + u.firstName + " " + u.lastName + "\n"
                + "email: " + u.email + "\n"
                + "phone: +" + u.phoneCountryCode + " " + u.phone);
        setContentView(text);
    }
}
