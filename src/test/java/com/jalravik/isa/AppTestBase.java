package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Models.UserModel;
import com.jalravik.isa.Utilities.SessionManager;

import conventionserver.ConventionServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;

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
    }

    @After
    public void stopServer() {
        server.stop();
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
