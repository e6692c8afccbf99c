package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.amitn.triggerlib.CustoMIbeacon;
import com.amitn.triggerlib.SensorServiceBeacon;
import com.jalravik.isa.Activities.FloorPlanActivity;
import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Application.ISAApplication;
import com.jalravik.isa.Models.MapData;
import com.jalravik.isa.Utilities.PinView;

import conventionserver.ConventionServer;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Jobs 22 and 23 and the map data of job 4: the floor plan, beacon sightings and MQTT against the
 * stand-in server and broker.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FloorTest extends AppTestBase {

    private MqttClient broker;
    /** What the broker got on /in2_isa during the test. */
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void listenOnBroker() throws Exception {
        // The user's position is static in FloorPlanActivity: a fresh process has none.
        java.lang.reflect.Field position = FloorPlanActivity.class.getDeclaredField("myLoactionPointf");
        position.setAccessible(true);
        position.set(null, null);
        broker = new MqttClient(ConventionServer.mqttUrl(), "floor-test", new MemoryPersistence());
        broker.connect();
        // The app's messages are retained: clear the last test's before listening.
        broker.publish("/in2_isa", new byte[0], 0, true);
        broker.subscribe("/in2_isa", (topic, message) -> {
            if (message.getPayload().length > 0) {
                received.add(new String(message.getPayload(), "UTF-8"));
            }
        });
    }

    @After
    public void stopListening() throws Exception {
        broker.disconnect();
        broker.close();
    }

    /** Signs the user in, opens Home (which loads the map) and taps the floor plan entry. */
    private FloorPlanActivity floorPlan(String userId) throws Exception {
        return floorPlanFrom(home(userId));
    }

    /** Home for this user, once it has loaded the map. */
    private HomeActivity home(String userId) throws Exception {
        signIn(userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> sessionManager.getMapData().size() == 3);
        return home;
    }

    /** Taps Home's floor plan entry and waits for the map to show. */
    private FloorPlanActivity floorPlanFrom(HomeActivity home) throws Exception {
        home.findViewById(R.id.homeFloorPlanButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FloorPlanActivity.class.getName(), intent.getComponent().getClassName());
        FloorPlanActivity floor = Robolectric.buildActivity(FloorPlanActivity.class, intent).setup().get();
        PinView map = floor.findViewById(R.id.imageViewFloor);
        // The map loads its image when it is first drawn.
        waitUntil(() -> {
            map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
            return map.isReady();
        });
        return floor;
    }

    /** Where the label is drawn on the map, in the map image's own pixels; null when it isn't. */
    private PointF label(FloorPlanActivity floor, String text) {
        PinView map = floor.findViewById(R.id.imageViewFloor);
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent event = drawn.getDrawnTextEvent(i);
            if (event.text.equals(text)) {
                return map.viewToSourceCoord(event.x, event.y);
            }
        }
        return null;
    }

    /** The label is drawn beside its pin: within a pin's size of the point. */
    private void assertAt(float x, float y, PointF label) {
        assertTrue("drawn at " + label, label != null && Math.abs(label.x - x) < 120 && Math.abs(label.y - y) < 120);
    }

    private void search(FloorPlanActivity floor, String text) {
        AutoCompleteTextView search = floor.findViewById(R.id.searchEdittextAuto);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The device's part: the beacon scanner broadcasts a sighting. */
    private void sighting(int major, int minor, int rssi, String mac) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("MyBroadCast").putExtra("message", new CustoMIbeacon(major, minor, rssi, mac)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The sightings the broker got from this user. (An earlier test's app may still be sending its
     * own: each test that reads them signs in a user of its own.)
     */
    private JSONArray published(String userId) throws Exception {
        List<JSONArray> sent = new ArrayList<>();
        waitUntil(() -> {
            for (String message; (message = received.poll()) != null; ) {
                JSONArray sightings = new JSONArray(message);
                if (userId.equals(sightings.getJSONObject(sightings.length() - 1).getString("currentuser"))) {
                    sent.add(sightings);
                }
            }
            return !sent.isEmpty();
        });
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void homeLoadsTheMapAndStartsTheBeaconService() throws Exception {
        signIn("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<String> started = new ArrayList<>();
        for (Intent service : shadowOf(home).getAllStartedServices()) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(SensorServiceBeacon.class.getName()));
        waitUntil(() -> sessionManager.getMapData().size() == 3);
        assertEquals(Arrays.asList("Kapoor Foods", "Mehta Textiles"), sessionManager.getMapExhibitorList());
        assertEquals("21", sessionManager.getMapData().get(1).getMapBeaconId());
        assertEquals(-75, sessionManager.getLarge());
        assertEquals(-68, sessionManager.getMedium());
        assertEquals(-63, sessionManager.getsmall());
    }

    @Test
    public void searchPinsTheExhibitorsStall() throws Exception {
        FloorPlanActivity floor = floorPlan("1");
        search(floor, "Kapoor Foods");
        assertAt(300, 600, label(floor, "Kapoor Foods"));
        // No sighting yet: the user is shown at the fixed point.
        assertAt(977, 1903, label(floor, "You are here"));
    }

    @Test
    public void searchWithNoMatchPinsNothing() throws Exception {
        FloorPlanActivity floor = floorPlan("1");
        search(floor, "Nobody Ltd");
        assertNull(label(floor, "Nobody Ltd"));
        assertNull(label(floor, "You are here"));
    }

    @Test
    public void sightingMovesYouAreHereAndReachesTheBroker() throws Exception {
        FloorPlanActivity floor = floorPlan("5");
        sighting(3, 1, -60, "C4:BE:84:00:00:03");
        assertAt(600, 2200, label(floor, "You are here"));
        JSONArray published = published("5");
        assertEquals(1, published.length());
        JSONObject sent = published.getJSONObject(0);
        assertEquals(3, sent.getInt("major"));
        assertEquals(1, sent.getInt("minor"));
        assertEquals("31", sent.getString("majorminor"));
        // The stored signal is the sighting's plus its minor.
        assertEquals(-59, sent.getInt("rssi"));
        assertEquals("Android", sent.getString("os"));
    }

    @Test
    public void eachMajorHasItsOwnThreshold() throws Exception {
        floorPlan("1");
        int[][] sightings = {{1, -75}, {1, -74}, {2, -68}, {2, -67}, {3, -63}, {3, -62}, {4, -40}};
        List<String> passed = new ArrayList<>();
        for (int[] s : sightings) {
            int before = locationBroadcasts();
            sighting(s[0], 1, s[1], "C4:BE:84:00:00:0" + s[0]);
            if (locationBroadcasts() > before) {
                passed.add(s[0] + "/" + s[1]);
            }
        }
        // Only a strictly stronger signal than the major's threshold passes; other majors never do.
        assertEquals(Arrays.asList("1/-74", "2/-67", "3/-62"), passed);
    }

    private int locationBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("MyLoactionData".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void unknownBeaconKeepsThePosition() throws Exception {
        FloorPlanActivity floor = floorPlan("1");
        sighting(1, 1, -50, "C4:BE:84:00:00:01");
        sighting(2, 9, -50, "C4:BE:84:00:00:99");
        assertAt(300, 600, label(floor, "You are here"));
    }

    @Test
    public void sightingOfAStallWithoutLocationKeepsThePosition() throws Exception {
        HomeActivity home = home("1");
        ArrayList<MapData> map = sessionManager.getMapData();
        map.get(2).setMapLatitude(null);
        sessionManager.putMAPDATA(map);
        FloorPlanActivity floor = floorPlanFrom(home);
        sighting(1, 1, -50, "C4:BE:84:00:00:01");
        sighting(3, 1, -50, "C4:BE:84:00:00:03");
        assertAt(300, 600, label(floor, "You are here"));
    }

    @Test
    public void closedFloorPlanLeavesNoBannerTimer() throws Exception {
        signIn("1");
        Set<Thread> before = threads(TIMER);
        assertClosingEndsItsThreads(Robolectric.buildActivity(FloorPlanActivity.class).setup(), before, TIMER);
    }

    @Test
    public void offlineSightingIsSentWithTheNextOne() throws Exception {
        floorPlan("2");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sighting(1, 1, -50, "C4:BE:84:00:00:01");
        sighting(2, 1, -50, "C4:BE:84:00:00:02");
        // Seeing another beacon moves the first one's sighting to the list for the server, and
        // keeps the new one's.
        assertEquals(1, sessionManager.getServerBeacon().size());
        ArrayList<JSONObject> kept = sessionManager.getBeaconData();
        assertEquals(1, kept.size());
        assertEquals("21", kept.get(0).getString("majorminor"));
        // Seeing it again moves its end time on.
        kept.get(0).put("endtime", "2019-03-14 10:00:00");
        sessionManager.putBeaconData(kept);
        sighting(2, 1, -50, "C4:BE:84:00:00:02");
        assertEquals(1, sessionManager.getBeaconData().size());
        assertNotEquals("2019-03-14 10:00:00", sessionManager.getBeaconData().get(0).getString("endtime"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        sighting(3, 1, -50, "C4:BE:84:00:00:03");
        JSONArray sent = published("2");
        assertEquals(2, sent.length());
        assertEquals("11", sent.getJSONObject(0).getString("majorminor"));
        assertEquals("31", sent.getJSONObject(1).getString("majorminor"));
        assertEquals(0, sessionManager.getServerBeacon().size());
    }

    /** The app holds a client without a connection, as when the broker could not be reached at the start. */
    private ISAApplication unconnected(String brokerUrl) {
        ISAApplication application = (ISAApplication) RuntimeEnvironment.getApplication();
        sessionManager.putMQTTBaseURL(brokerUrl);
        application.client = new MqttAndroidClient(application, brokerUrl, MqttClient.generateClientId());
        return application;
    }

    @Test
    public void sightingsStayBufferedWhileTheBrokerCannotBeReached() throws Exception {
        floorPlan("3");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sighting(1, 1, -50, "C4:BE:84:00:00:01");
        sighting(2, 1, -50, "C4:BE:84:00:00:02");
        shadowOf(connectivity).setActiveNetworkInfo(online);
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        ISAApplication application = unconnected("tcp://127.0.0.1:" + closedPort);
        int released = shadowOf(application).getUnboundServiceConnections().size();
        sighting(3, 1, -50, "C4:BE:84:00:00:03");
        // The client that could not connect lets go of the MQTT service.
        waitUntil(() -> shadowOf(application).getUnboundServiceConnections().size() > released);
        assertEquals(1, sessionManager.getServerBeacon().size());
    }

    @Test
    public void sightingIsPublishedByTheClientThatConnectedForIt() throws Exception {
        floorPlan("4");
        unconnected(ConventionServer.mqttUrl());
        sighting(1, 1, -50, "C4:BE:84:00:00:01");
        // A second sighting comes while the first one's client still connects; its own client
        // can't reach the broker.
        try (ServerSocket closed = new ServerSocket(0)) {
            sessionManager.putMQTTBaseURL("tcp://127.0.0.1:" + closed.getLocalPort());
        }
        sighting(2, 1, -50, "C4:BE:84:00:00:02");
        assertEquals("11", published("4").getJSONObject(0).getString("majorminor"));
    }
}
