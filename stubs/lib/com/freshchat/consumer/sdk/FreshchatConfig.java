/*
 * Stand-in for the support-chat SDK's configuration: the app id and key it is built with.
 */
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    final String appId;
    final String appKey;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
