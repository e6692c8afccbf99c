package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.amitn.triggerlib.SensorServiceBeacon;
import com.android.volley.NetworkDispatcher;
import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Models.UserModel;
import com.jalravik.isa.Utilities.SessionManager;

import conventionserver.ConventionServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app pointed at it (as
 * SplashActivity's getBaseUrl would store it), and waiting on the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        try {
            ConventionServer.startBroker();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected ConventionServer server;
    protected SessionManager sessionManager;
    /** Servers of files whose transfer is cut short, closed after each test. */
    private final List<ServerSocket> cutShort = new ArrayList<>();

    /** The banner timers' threads. */
    protected static final Predicate<Thread> TIMER = thread -> thread.getName().startsWith("Timer-");
    /** The threads of Volley's request queues. */
    protected static final Predicate<Thread> DISPATCHER = thread -> thread instanceof NetworkDispatcher;

    /** The phone's Download folder: the app writes to /sdcard/Download, the same place as the external storage's. */
    protected static final File DOWNLOAD = new File("/sdcard/Download");

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        DOWNLOAD.mkdirs();
        for (File file : DOWNLOAD.listFiles()) {
            file.delete();
        }
        // FileProvider keeps the storage roots of the first test in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        server = new ConventionServer(new File("stubs"));
        server.start(0);
        System.setProperty("isa.baseUrlEndpoint", server.baseUrlEndpoint());
        System.setProperty("isa.baseUrl", server.baseUrl());
        sessionManager = new SessionManager(RuntimeEnvironment.getApplication());
        sessionManager.putNewBaseURL(server.baseUrl());
        sessionManager.putMQTTBaseURL(ConventionServer.mqttUrl());
        // The beacon service runs, as on a phone once Home has started it.
        ActivityManager.RunningServiceInfo beacons = new ActivityManager.RunningServiceInfo();
        beacons.service = new ComponentName(RuntimeEnvironment.getApplication(), SensorServiceBeacon.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(beacons));
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        for (ServerSocket files : cutShort) {
            files.close();
        }
    }

    /** Stores a seed person as the signed-in user, as LoginActivity does after user/verify. */
    protected UserModel signIn(String userId) throws Exception {
        JSONObject user = server.users.get(userId);
        UserModel userModel = new UserModel();
        userModel.setUserId(user.getString("id"));
        userModel.setUserfirstname(user.getString("firstname"));
        userModel.setUserlastName(user.getString("lastname"));
        userModel.setUserCompany(user.getString("company"));
        userModel.setUserEmail(user.getString("email"));
        userModel.setUserMobile(user.getString("mobile"));
        userModel.setUserDesignation(user.getString("designation"));
        userModel.setUserWebsite(user.getString("website"));
        userModel.setUserCity(user.getString("city"));
        userModel.setUserAddress(user.getString("address"));
        userModel.setUserImage(user.getString("image"));
        userModel.setUserimagethumbnail(user.getString("imagethumbnail"));
        userModel.setUsergender(user.getString("gender"));
        userModel.setUserType(user.getString("type"));
        userModel.setUserCategory(user.getString("category"));
        userModel.setUserdescription(user.getString("descr"));
        sessionManager.putUserInfo(userModel);
        return userModel;
    }

    /** Taps a Home entry and starts the screen it asks for, as the system would. */
    protected <T extends Activity> T openFromHome(int entryId, Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entryId).performClick();
        return startNext(home, screen);
    }

    /** Starts the screen that this one asked for, as the system would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start its next activity, as it asks the system to. */
    protected Intent nextStarted(Activity screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The way out of an ended session: Login as a new task with nothing below it, the running
     * beacon service stopped, and nothing of the user left in the session store.
     */
    protected static void assertSignedOut(Intent login) {
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, login.getFlags() & newTask);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SensorServiceBeacon.class.getName(), stopped.getComponent().getClassName());
        assertEquals("{}", RuntimeEnvironment.getApplication().getSharedPreferences("ISA", Context.MODE_PRIVATE).getAll().toString());
    }

    /** The server has ended the user's session: opening this Home entry's screen must lead out to Login. */
    protected void assertOpeningSignsOut(String userId, int entryId, Class<? extends Activity> screen) throws Exception {
        signIn(userId);
        server.loggedOut.add(userId);
        Activity opened = openFromHome(entryId, screen);
        waitUntil(opened::isFinishing);
        assertSignedOut(shadowOf(opened).getNextStartedActivity());
    }

    /** A POST to the stand-in server, for what it now holds. */
    protected JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * From now on the server answers this path as it did for this body, but each file listed under
     * listKey comes from an address whose transfer breaks off midway: the connection is reset, as
     * when it drops.
     */
    protected void cutShort(String path, JSONObject body, String listKey) throws Exception {
        JSONObject success = post(path, body).getJSONObject("success");
        JSONArray files = success.getJSONArray(listKey);
        ServerSocket broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        cutShort.add(broken);
        Thread serving = new Thread(() -> {
            try {
                while (true) {
                    try (Socket connection = broken.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.US_ASCII));
                        while (!request.readLine().isEmpty()) {
                            // the request's head
                        }
                        OutputStream out = connection.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.write(new byte[1000]);
                        out.flush();
                        Thread.sleep(200);
                        connection.setSoLinger(true, 0);
                    }
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        serving.setDaemon(true);
        serving.start();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            file.put("file", "http://127.0.0.1:" + broken.getLocalPort() + "/" + file.getString("filename"));
        }
        server.route(path, request -> success);
    }

    /** The live threads of this kind. */
    protected static Set<Thread> threads(Predicate<Thread> kind) {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (kind.test(thread)) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Closes the screen as the system does, and waits until no thread of this kind that began after before is left. */
    protected void assertClosingEndsItsThreads(ActivityController<?> screen, Set<Thread> before, Predicate<Thread> kind) throws Exception {
        screen.pause().stop().destroy();
        waitUntil(() -> {
            Set<Thread> left = threads(kind);
            left.removeAll(before);
            return left.isEmpty();
        });
    }

    /** Runs the main looper until the condition holds (Volley replies arrive on it), 10 s at most. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
