/*
 * Stand-in for the support-chat SDK (a hosted service): keeps the config, push token and user it is
 * given; showConversations opens ConversationsActivity, which shows them.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;

public class Freshchat {

    private static Freshchat instance;

    FreshchatConfig config;
    String pushToken;
    FreshchatUser user = new FreshchatUser();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public void setPushRegistrationToken(String token) {
        this.pushToken = token;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
    }

    public static void showConversations(Context context) {
        Intent intent = new Intent(context, ConversationsActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
