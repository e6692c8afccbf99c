/*
 * The phone, played by Robolectric on this machine: starts the stand-in server, boots ISAApplication
 * and the launcher activity, then passes a person's input to the app and shows what the app shows.
 * For each screen it prints the visible texts with their view id names and saves a PNG under
 * target/screens/. Input lines:
 *   tap <id name> [n]       taps the view (the n-th of that id, for list rows; 1 by default)
 *   tab <title>             selects the tab with this title, as a finger on the tab strip does
 *   choose <id name> <n>    chooses the n-th item of a drop-down (Spinner), as a tap in its list does
 *   type <id name> <text>   types into a field
 *   search <id name>        the keyboard's search key in a field
 *   back                    the back key
 *   wait <ms>               lets time pass
 *   beacon <major> <minor> <rssi> <mac>   a beacon sighting, as the device's scanner broadcasts it
 *   pick <file>             the gallery's answer to the app's last request for a file: this file
 *   endsession <user id>    the convention's server ends this user's session: its requests answer "logout"
 * It answers the app's permission requests with "allow" and prints what the app hands to other
 * apps (calls, messages, files). Of a pager it prints the page that shows, of a drop-down its items.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amitn.triggerlib.CustoMIbeacon;
import com.jalravik.isa.Activities.SplashActivity;

import conventionserver.ConventionServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    static {
        try {
            ConventionServer.startBroker();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int screens;
    private String lastToast;
    private ShadowActivity.PermissionsRequest answered;
    /** The last intent handed to another app, which "pick" answers. */
    private Intent handed;
    private ConventionServer server;

    public static void main(String[] args) throws IOException {
        // Robolectric binds the services that the manifest declares (the app's MqttService), as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The broker's address, set before the app starts and reads it.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("isa.mqttUrl", "tcp://127.0.0.1:" + socket.getLocalPort());
        }
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The phone's shared storage and its Download folder: the app writes to /sdcard/Download
        // and reads from the external storage folder, which on a phone are the same place.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        new File("/sdcard/Download").mkdirs();
        server = new ConventionServer(new File("stubs"));
        server.start(0);
        System.setProperty("isa.baseUrlEndpoint", server.baseUrlEndpoint());
        System.setProperty("isa.baseUrl", server.baseUrl());
        System.out.println("[phone] stand-in server " + server.address() + ", MQTT " + ConventionServer.mqttUrl());
        stack.push(Robolectric.buildActivity(SplashActivity.class).setup());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        settle(2500);
        show();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!act(line.split(" +", 3))) {
                    System.out.println("[phone] unknown input: " + line);
                    continue;
                }
            } catch (RuntimeException e) {
                System.out.println("[phone] " + e);
            }
            settle(1500);
            if (stack.isEmpty()) {
                System.out.println("[phone] the app has closed");
                break;
            }
            show();
        }
        server.stop();
    }

    private boolean act(String[] words) throws Exception {
        Activity top = stack.peek().get();
        // A device's getCurrentFocus is the screen's focused view; Robolectric's has to be told.
        shadowOf(top).setCurrentFocus(top.getWindow().getDecorView().findFocus());
        switch (words[0]) {
            case "tap":
                View view = find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                if (!view.performClick()) {
                    clickItem(view);
                }
                return true;
            case "tab":
                String title = words.length > 2 ? words[1] + " " + words[2] : words[1];
                TabLayout.Tab tab = findTab(title);
                if (tab == null) {
                    throw new IllegalArgumentException("no tab " + title + " on this screen");
                }
                tab.select();
                return true;
            case "choose":
                ((Spinner) find(words[1], 1)).setSelection(Integer.parseInt(words[2]) - 1);
                return true;
            case "type":
                ((EditText) find(words[1], 1)).setText(words.length > 2 ? words[2] : "");
                return true;
            case "search":
                ((TextView) find(words[1], 1)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                return true;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
                }
                return true;
            case "pick":
                shadowOf(top).receiveResult(handed, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(words[1]).getAbsoluteFile())));
                return true;
            case "wait":
                settle(Long.parseLong(words[1]));
                return true;
            case "beacon":
                String[] values = (words[1] + " " + words[2]).split(" +");
                Intent sighting = new Intent("MyBroadCast");
                sighting.putExtra("message", new CustoMIbeacon(Integer.parseInt(values[0]),
                        Integer.parseInt(values[1]), Integer.parseInt(values[2]), values[3]));
                RuntimeEnvironment.getApplication().sendBroadcast(sighting);
                return true;
            case "endsession":
                server.loggedOut.add(words[1]);
                System.out.println("[server] session of user " + words[1] + " ended");
                return true;
            default:
                return false;
        }
    }

    /** A tap on a list row: the row's adapter view gets the item click. */
    private static void clickItem(View view) {
        View child = view;
        for (View parent = (View) view.getParent(); parent != null; child = parent,
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(stack.peek().get().getWindow().getDecorView());
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** The latest dialog that shows over the top screen; dialogs of the screens below are hidden by it. */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && context == stack.peek().get()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private TabLayout.Tab findTab(String title) {
        List<View> strips = new ArrayList<>();
        collect(stack.peek().get().getWindow().getDecorView(), view -> view instanceof TabLayout, strips);
        for (View strip : strips) {
            TabLayout tabs = (TabLayout) strip;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (title.equalsIgnoreCase(String.valueOf(tabs.getTabAt(i).getText()))) {
                    return tabs.getTabAt(i);
                }
            }
        }
        return null;
    }

    private View find(String idName, int n) {
        int id = idOf(idName);
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, view -> view.getId() == id, found);
        }
        if (found.size() < n) {
            throw new IllegalArgumentException("no view " + idName + (n > 1 ? " #" + n : "") + " on this screen");
        }
        return found.get(n - 1);
    }

    private static int idOf(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android");
    }

    private static void collect(View view, Predicate<View> wanted, List<View> found) {
        if (!view.isShown() || !onPage(view)) {
            return;
        }
        if (wanted.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wanted, found);
            }
        }
    }

    /** Lets the app run for about this long: replies, timers, screens that open or close. */
    private void settle(long millis) throws Exception {
        for (long spent = 0; spent < millis; spent += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            navigate();
            frame();
        }
    }

    /** Draws the top screen, as a phone does each frame: a scroll under way, such as a pager's page turn, moves on. */
    private void frame() {
        View root = stack.isEmpty() ? null : stack.peek().get().getWindow().getDecorView();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private void navigate() throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        Activity top = stack.peek().get();
        answerPermissions(top);
        for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; ) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(top.getPackageName())) {
                Class<? extends Activity> screen = Class.forName(component.getClassName()).asSubclass(Activity.class);
                // As on a device, CLEAR_TASK empties the task only together with NEW_TASK.
                int clearTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
                if ((next.getFlags() & clearTask) == clearTask) {
                    while (!stack.isEmpty()) {
                        close(stack.pop());
                    }
                }
                stack.push(Robolectric.buildActivity(screen, next).setup());
                return;
            } else if (!"org.robolectric.permissioncontroller".equals(next.getPackage())) {
                handed = next;
                System.out.println("[phone] handed to another app: " + next);
            }
        }
        if (top.isFinishing()) {
            close(stack.pop());
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.peek();
                if (below.get().isFinishing()) {
                    navigate();
                } else {
                    below.restart().resume();
                }
            }
        }
    }

    private static void close(ActivityController<? extends Activity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void answerPermissions(Activity top) {
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        System.out.println("[phone] permissions allowed: " + String.join(", ", request.requestedPermissions));
        ReflectionHelpers.setField(top, "mHasCurrentPermissionsRequest", false);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private void show() throws Exception {
        Activity top = stack.peek().get();
        System.out.println("== " + top.getClass().getSimpleName() + " (" + top.getTitle() + ")");
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
        }
        lastToast = toast;
        List<View> roots = roots();
        for (View root : roots) {
            print(root);
        }
        View root = roots.get(0);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", ++screens, top.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + png.getPath() + ")");
        }
    }

    /** False for the pages of a pager that are laid out beside the one that shows. */
    private static boolean onPage(View view) {
        if (!(view.getParent() instanceof ViewPager)) {
            return true;
        }
        int middle = ((ViewPager) view.getParent()).getScrollX() + view.getWidth() / 2;
        return view.getLeft() <= middle && middle < view.getRight();
    }

    private static void print(View view) {
        if (!view.isShown() || !onPage(view)) {
            return;
        }
        String name = view.getId() > 0 ? nameOf(view.getId()) : null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && text instanceof EditText && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (!shown.isEmpty() || name != null) {
                System.out.println("  [" + (name != null ? name : "-") + "] " + shown.replace('\n', ' ')
                        + (text.getError() != null ? "  ! " + text.getError() : ""));
            }
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                items.append(i == 0 ? "" : " | ").append(i + 1).append(' ').append(spinner.getItemAtPosition(i));
            }
            System.out.println("  [" + (name != null ? name : "-") + "] choose: " + items);
        } else if (name != null && view.isClickable()) {
            System.out.println("  [" + name + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String nameOf(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
