/*
 * Drives exhibitor search, profile editing with a picked photo, and notification settings through
 * Robolectric, and checks the server's stored user JSON, the session and what newly built screens
 * show. A class-wide shadow of ImageDecoder lets a photo picked as a file be decoded when the
 * profile shows it. Several tests register their own routes on the server to capture posted bodies
 * or to answer with an error. Tests that check sign-out add the user to server.loggedOut and then
 * perform the action that sends a request.
 */
package com.jalravik.isa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalravik.isa.Activities.ConnectActivity;
import com.jalravik.isa.Activities.ExhibitorDetailActivity;
import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Activities.ProfileActivity;
import com.jalravik.isa.Activities.SearchResultActivity;
import com.jalravik.isa.Activities.SettingsActivity;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.Models.UserModel;

import conventionserver.ConventionServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 24, 25, 26 and 27 on those screens: exhibitor search, profile, notification settings.
 */
@Config(shadows = ProfileTest.FileImageDecoder.class)
public class ProfileTest extends AppTestBase {

    /**
     * The device's image decoder for a picked file: Robolectric's (legacy graphics) lacks the
     * SDK 35 form that ImageView.setImageURI reaches, so the file is read as a stream, which
     * Robolectric decodes.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Opens a FileInputStream on the picked file's descriptor and hands it, with an 8192-byte
         * read buffer, to the stream form of nCreate. The length argument is not passed on.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Signs in, lets Connect's Exhibitors tab store the exhibitor list, then searches it for the
     * keyword from the search screen's dialog.
     */
    private ListView search(String keyword) throws Exception {
        // User 1 is signed in before any screen opens, because each screen reads the signed-in
        // user from the session.
        signIn("1");
        openFromHome(R.id.homeConnectButton, ConnectActivity.class);
        // The seeded exhibitors number two, and they load asynchronously, so the search screen is
        // opened only once both are in the session.
        waitUntil(() -> sessionManager.getExibitorsList().size() == 2);
        SearchResultActivity search = openFromHome(R.id.homeSearchButton, SearchResultActivity.class);
        // On a device getCurrentFocus is the focused search box; Robolectric's needs telling.
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.txtAutoCompleteSearch1));
        // Clicking the search box opens the search dialog, which holds its own text field and
        // result list.
        search.findViewById(R.id.txtAutoCompleteSearch1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_tool_search1)).setText(keyword);
        // In this dialog, clicking the mic image runs the search on the typed keyword and fills
        // the dialog's list.
        dialog.findViewById(R.id.img_tool_mic).performClick();
        return dialog.findViewById(R.id.list_search);
    }

    @Test
    public void exhibitorIsFoundByPartOfItsName() throws Exception {
        // The keyword "tex" matches only "Mehta Textiles" of the two seeded exhibitors, and it
        // matches despite the capital T, so matching ignores case and finds the keyword anywhere
        // in the name.
        ListView results = search("tex");
        assertEquals(1, results.getAdapter().getCount());
        // The row is built straight from the adapter, so the dialog's list never needs laying out.
        android.view.View row = results.getAdapter().getView(0, null, results);
        assertEquals("Mehta Textiles", ((TextView) row.findViewById(R.id.companyNameTextview)).getText().toString());
        row.findViewById(R.id.childLinearLayout).performClick();
        // The result list's context is taken as the activity that started the detail screen, so
        // its shadow holds the started intent.
        Intent next = shadowOf((Activity) results.getContext()).getNextStartedActivity();
        assertEquals(ExhibitorDetailActivity.class.getName(), next.getComponent().getClassName());
        // The whole exhibitor model travels to the detail screen as a Serializable extra.
        assertEquals("Mehta Textiles", ((ExhibitorsModel) next.getSerializableExtra("exhibitor")).getCompanyName());
    }

    @Test
    public void searchWithoutMatchShowsNoExhibitor() throws Exception {
        // A keyword with no match still sets an adapter, which has zero rows.
        assertEquals(0, search("zzz").getAdapter().getCount());
    }

    private ProfileActivity openProfile() throws Exception {
        signIn("1");
        // Storage write permission is granted before the profile opens, as the photo test also
        // does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return openFromHome(R.id.homeProfileButton, ProfileActivity.class);
    }

    @Test
    public void profileIsEditedWithNewPhotoAndShownAfterRestart() throws Exception {
        // Stored details the form doesn't show, which the update sends back as they are.
        UserModel user = signIn("1");
        // These details are stored in the session only. The asserts after saving show that they
        // survive the update unchanged.
        user.setUserPin("500001");
        user.setUserTelephone("040-4000001");
        sessionManager.putUserInfo(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = openFromHome(R.id.homeProfileButton, ProfileActivity.class);
        assertEquals("Asha", text(profile, R.id.profileFirstNameTv));
        assertEquals("Rao Traders", text(profile, R.id.profileCompanyTv));

        ((EditText) profile.findViewById(R.id.profileDesignationTv)).setText("Chief Buyer");
        // A field left empty keeps its stored value.
        ((EditText) profile.findViewById(R.id.profileCompanyTv)).setText("");
        // Tapping the photo starts a content pick for a result instead of opening a camera or
        // gallery screen directly.
        profile.findViewById(R.id.profileimageView).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(profile.getCacheDir(), "photo.png");
        // The picked file is real PNG data copied into the app's cache directory, so the returned
        // Uri points at a readable file that the FileImageDecoder shadow decodes.
        byte[] png = Files.readAllBytes(new File("stubs/files/avatar.png").toPath());
        Files.write(photo.toPath(), png);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        profile.findViewById(R.id.editProfileBT).performClick();
        // On success the profile screen finishes itself, so the update is awaited through that.
        waitUntil(profile::isFinishing);

        JSONObject stored = server.users.get("1");
        assertEquals("Chief Buyer", stored.getString("designation"));
        // The company field was cleared, yet the server still holds "Rao Traders", because an
        // empty field sends the stored value.
        assertEquals("Rao Traders", stored.getString("company"));
        assertEquals("500001", sessionManager.getUserInfo().getUserPin());
        assertEquals("040-4000001", sessionManager.getUserInfo().getUserTelephone());
        String photoUrl = sessionManager.getUserInfo().getUserimagethumbnail();
        // The uploaded photo is served by the server under files/profile-1-, and fetching that
        // address returns exactly the picked bytes.
        assertTrue(photoUrl.startsWith(server.address() + "/files/profile-1-"));
        try (InputStream in = new URL(photoUrl).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }

        // A screen built without an intent fills its fields from the session's updated user.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Chief Buyer", text(again, R.id.profileDesignationTv));
        assertEquals("Rao Traders", text(again, R.id.profileCompanyTv));
    }

    @Test
    public void emptyFirstNameIsNotSent() throws Exception {
        ProfileActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.profileFirstNameTv)).setText("");
        profile.findViewById(R.id.editProfileBT).performClick();
        // The empty first name is refused on the device: a toast is shown, the screen stays open
        // and the server's record is untouched.
        assertEquals("First Name is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertEquals("Asha", server.users.get("1").getString("firstname"));
    }

    private SettingsActivity openSettings() throws Exception {
        // Settings are opened as user 3, whose seeded settings are all on.
        signIn("3");
        return openFromHome(R.id.homeSettingsButton, SettingsActivity.class);
    }

    @Test
    public void notificationSettingIsTurnedOff() throws Exception {
        List<String> posted = new ArrayList<>();
        // Each posted body is kept as a string and answered with a success reply, so the test can
        // count what was sent and read it back.
        server.route("user/notificationSettings", request -> {
            posted.add(request.json().toString());
            return new JSONObject().put("saved", true);
        });
        SettingsActivity settings = openSettings();
        Switch feedback = settings.findViewById(R.id.switch2);
        // switch2 is the feedback setting, which starts checked.
        assertTrue(feedback.isChecked());
        feedback.performClick();
        waitUntil(() -> "off".equals(sessionManager.getFeedbackSetting()));
        // Restoring the stored settings on opening posted nothing: only the change was sent.
        assertEquals(1, posted.size());
        // Each post carries all three settings, not just the changed one, so a single post sends
        // feedback off with alert and reminder still on.
        JSONObject stored = new JSONObject(posted.get(0));
        assertEquals("off", stored.getString("feedback"));
        assertEquals("on", stored.getString("alert"));
        assertEquals("on", stored.getString("reminder"));
        // A newly built settings screen reads the stored off value and shows the switch unchecked.
        assertFalse(Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .<Switch>findViewById(R.id.switch2).isChecked());
    }

    @Test
    public void refusedSettingsPostLeavesLocalSettings() throws Exception {
        SettingsActivity settings = openSettings();
        // The error route is added after opening, so loading the screen is unaffected and only the
        // post made by the switch fails.
        server.route("user/notificationSettings", request -> {
            throw new ConventionServer.ApiError(503, "Try again later");
        });
        settings.findViewById(R.id.switch3).performClick();
        waitUntil(() -> "Network error,Try again".equals(ShadowToast.getTextOfLatestToast()));
        // switch3 is the reminder setting. After the refused post, the session still holds on, so
        // the local value changes only once the server accepts it.
        assertEquals("on", sessionManager.getReminderSetting());
    }

    @Test
    public void expiredSessionOnSettingsReturnsToLogin() throws Exception {
        SettingsActivity settings = openSettings();
        server.loggedOut.add("3");
        // Toggling any switch posts the settings, so that post is the request that meets the
        // sign-out.
        settings.findViewById(R.id.switch1).performClick();
        waitUntil(settings::isFinishing);
        assertSignedOut(shadowOf(settings).getNextStartedActivity());
    }
}
