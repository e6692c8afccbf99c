package com.jalravik.isa.Application;

import android.app.Application;
import android.util.Log;

import com.jalravik.isa.Utilities.SessionManager;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class created to setup connection with the MQTT server
 */

public class ISAApplication extends Application {
    /**
     * Public and reassigned in pub() when disconnected, so callbacks and later calls use whichever
     * client the field holds at that moment.
     */
    public MqttAndroidClient client;
    SessionManager sessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Randomly generated MQTT client id for this device
        String clientId = MqttClient.generateClientId();
        sessionManager=new SessionManager(this);
        client = new MqttAndroidClient(this, sessionManager.getMQTTBaseURL(),
                clientId);

        Log.d("Connection error", "onCreate ===========================");
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(null);
        // pub() rebuilds these same options when reconnecting; keep the two in step.
        options.setPassword(" ".toCharArray());
        try {
            if (client != null) {
                // connect() is asynchronous: onCreate returns before the outcome, and a failure is
                // only logged, with no retry here.
                client.connect(options).setActionCallback(new IMqttActionListener() {

                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        Log.d("APPN", "onSuccess");
                        Log.d("Connection error", "Success ===========================");
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        Log.d("AAPN", "onFailure");
                        Log.d("Connection error", "onFailure ===========================");
                    }
                });
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "beacondata" array of beaconData is sent, not the whole object; a missing key throws
     * JSONException, which is caught and logged below.
     */
    public void pub(JSONObject beaconData) {
        Log.d("MQTTURL","MQTTURL=== "+sessionManager.getMQTTBaseURL());
        try {
            Log.d("reading", "getData " + beaconData.toString());
            JSONArray jsonArray = beaconData.getJSONArray("beacondata");
            Log.d("reading", "json" + jsonArray.toString());
            final MqttMessage message = new MqttMessage(jsonArray.toString().getBytes("UTF-8"));
            // Retained, so the broker keeps the last payload on "/in2_isa" for new subscribers.
            message.setRetained(true);
            if (client != null) {
                if (client.isConnected()) {
                    client.publish("/in2_isa", message);
                    // The buffered sightings are dropped once the client has taken the message,
                    // not when it could not be sent.
                    if (sessionManager != null) {
                        sessionManager.clearServerBeaconList();
                    }
                } else {
                    // When disconnected, a new client with a fresh id replaces the old one, and
                    // the message is published from onSuccess once it connects, by that client
                    // even if a later call has replaced it meanwhile.
                    String clientId = MqttClient.generateClientId();
                    final MqttAndroidClient connecting = new MqttAndroidClient(this, sessionManager.getMQTTBaseURL(),
                            clientId);
                    client = connecting;
                    MqttConnectOptions options = new MqttConnectOptions();
                    options.setUserName(null);
                    options.setPassword(" ".toCharArray());
                    client.connect(options).setActionCallback(new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Log.d("APPN", "onSuccess");
                            Log.d("Connection", "Success ===========================");
                            try {
                                connecting.publish("/in2_isa",message);
                                if (sessionManager != null) {
                                    sessionManager.clearServerBeaconList();
                                }
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Log.d("AAPN", "onFailure");
                            Log.d("Connection error", "onFailure ===========================");
                            // A client that could not connect gives back its service binding and
                            // receiver, so repeated attempts while the broker is down don't pile up.
                            connecting.close();
                            connecting.unregisterResources();
                        }
                    });
                }
            }
        } catch (UnsupportedEncodingException | MqttException | JSONException e) {
            Log.d("Error", "Error==  " + e.getMessage());
            // Only this exact message text rebuilds the client through onCreate(); every other
            // error is only logged.
            if (e.getMessage().equals("Client is not connected, so not sending message")) {
                onCreate();
            }
        }
    }
}
