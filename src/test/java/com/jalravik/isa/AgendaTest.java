/*
 * Drives the Convention, speaker details, My Agenda and PDF reader screens under Robolectric
 * against the ConventionServer that AppTestBase starts for each test. openConvention signs a seed
 * user in, opens the screen from Home and waits until both its lists have adapters. Most tests
 * then tap rows built by adapter and texts, wait on the main looper for the server's replies, and
 * check the server's per-user JSON, the session cache, toasts and the intents a screen asks to
 * start. The helpers offline and countAgain act outside the app: one removes the active network,
 * the other posts to the server directly.
 */
package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Activities.PdfReaderViewActivity;
import com.jalravik.isa.Activities.ShowAgendaActivity;
import com.jalravik.isa.Activities.SpeakerDetailsActivity;
import com.jalravik.isa.Activities.Topic_to_attend;
import com.jalravik.isa.Adapters.AgendScheduleAdapter;
import com.jalravik.isa.Adapters.AgendScheduleAdapter1;
import com.jalravik.isa.Models.AgendaModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Jobs 5 to 8 and 21 (convention agenda and speakers, agenda items, speaker details, my agenda,
 * PDF reader) and job 27 on those screens.
 */
public class AgendaTest extends AppTestBase {

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist, so
     * this unwraps it so that getItem and getView indices match the data rows. A list with no
     * adapter yet gives null, since instanceof is false for null, and openConvention waits on
     * that.
     */
    private static BaseAdapter adapter(ListView list) {
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        }
        return (BaseAdapter) list.getAdapter();
    }

    /** The given text view of each row of the list. */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        BaseAdapter adapter = adapter(list);
        // Checking for null adapter first gives an empty list for a list that is not filled yet,
        // instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes each row freshly inflated, so the text read comes only from
            // that row's model.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The Convention screen of user 1 with both tabs loaded. */
    private ShowAgendaActivity openConvention() throws Exception {
        signIn("1");
        ShowAgendaActivity convention = openFromHome(R.id.homeAgendaButton, ShowAgendaActivity.class);
        // Both lists are filled from server replies that arrive on the main looper, so neither can
        // be read before both adapters exist.
        waitUntil(() -> adapter((ListView) convention.findViewById(R.id.listviewSpeakers)) != null
                && adapter((ListView) convention.findViewById(R.id.day1ListView)) != null);
        return convention;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app answers a tap with the toast No Internet,Try again,
        // which the reminder test checks.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Reports one more download of the given id to the server, and returns the count it answers. */
    private int countAgain(String id) throws Exception {
        // The reply counts this call's own report as well, so the number read back is one above
        // what the server held before it.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/knowledgeBankCount").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"currentuser\":\"1\",\"knowledgebankId\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // With the \A delimiter, Scanner returns the whole body as one token; an empty body makes
        // next throw NoSuchElementException.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The reply is expected as {"success":{"downloads":n}}; a missing key throws
        // JSONException.
        return new JSONObject(body).getJSONObject("success").getInt("downloads");
    }

    @Test
    public void conventionShowsSpeakersAndTheAgendaByDay() throws Exception {
        ShowAgendaActivity convention = openConvention();
        ViewPager pager = convention.findViewById(R.id.pagerShowAgenda);
        // Page 0 is the speakers tab and page 1 the agenda tab; the lists below are found by id
        // whatever the tab order.
        assertEquals("Speakers", pager.getAdapter().getPageTitle(0));
        assertEquals("Convention Agenda", pager.getAdapter().getPageTitle(1));

        ListView speakers = convention.findViewById(R.id.listviewSpeakers);
        assertEquals("[Sanjay Gupta, Priya Sen]", texts(speakers, R.id.companyNameTextviewOther).toString());
        assertEquals("[Consultant, Analyst]", texts(speakers, R.id.companyCategoryTextviewOther).toString());

        ListView day1 = convention.findViewById(R.id.day1ListView);
        assertEquals("[Opening keynote: Retail in 2019, TEA BREAK, Panel: Data on the shop floor]",
                texts(day1, R.id.childAgendaTitleTv).toString());
        // The day 3 switch is visible on this screen.
        assertEquals(View.VISIBLE, convention.findViewById(R.id.agendaDay3ListTV).getVisibility());
        // A session without a speaker offers no reminder.
        View tea = adapter(day1).getView(1, null, day1);
        assertEquals(View.GONE, tea.findViewById(R.id.childScheduleAgendaNotifiactionTv).getVisibility());
        // The session cache holds the same three day 1 sessions that the list shows.
        assertEquals(3, sessionManager.getDAY1Agenda().size());
    }

    @Test
    public void daySwitchShowsOnlyThatDaysSessions() throws Exception {
        ShowAgendaActivity convention = openConvention();
        // Each day switch shows its own layout and hides the other two, which is checked for day 2
        // and then day 3.
        convention.findViewById(R.id.agendaDay2ListTV).performClick();
        assertEquals(View.VISIBLE, convention.findViewById(R.id.day2Layout).getVisibility());
        assertEquals(View.GONE, convention.findViewById(R.id.day1Layout).getVisibility());
        assertEquals(View.GONE, convention.findViewById(R.id.day3Layout).getVisibility());
        assertEquals("[Workshop: Store analytics, Dinner]",
                texts(convention.findViewById(R.id.day2ListView), R.id.childAgendaTitleTv).toString());

        convention.findViewById(R.id.agendaDay3ListTV).performClick();
        assertEquals(View.VISIBLE, convention.findViewById(R.id.day3Layout).getVisibility());
        assertEquals(View.GONE, convention.findViewById(R.id.day2Layout).getVisibility());
        assertEquals("[Awards night]", texts(convention.findViewById(R.id.day3ListView), R.id.childAgendaTitleTv).toString());
    }

    @Test
    public void reminderAndQuestionOnASessionAndTheReminderShowsInMyAgenda() throws Exception {
        ShowAgendaActivity convention = openConvention();
        ListView day1 = convention.findViewById(R.id.day1ListView);
        AgendScheduleAdapter sessions = (AgendScheduleAdapter) adapter(day1);
        // The row is freshly inflated, but its click acts on the adapter's model, which is why the
        // cached day 1 session is flagged afterwards.
        sessions.getView(0, null, day1).findViewById(R.id.childScheduleAgendaNotifiactionTv).performClick();
        waitUntil(() -> "Reminder set for Opening keynote: Retail in 2019".equals(ShadowToast.getTextOfLatestToast()));
        // The keynote's agenda id is 1, and it is the only reminder this user holds on the server.
        assertEquals("[\"1\"]", server.users.get("1").getJSONArray("reminders").toString());
        assertTrue(sessionManager.getDAY1Agenda().get(0).getAgendaFlag());
        // The calendar is offered the session's times.
        Intent calendar = shadowOf(convention).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Opening keynote: Retail in 2019", calendar.getStringExtra("title"));

        // Tapping the body of row 2, the panel with agenda id 3, opens the question dialog instead
        // of setting a reminder.
        sessions.getView(2, null, day1).findViewById(R.id.childAgendaLayout).performClick();
        AlertDialog questionBox = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) questionBox.findViewById(R.id.visitorAlertMessageET)).setText("Which sensors do you use?");
        questionBox.findViewById(R.id.scanAssetAlertAddButton).performClick();
        // The question reaches the server before its toast is checked, so the wait on the server
        // comes first.
        waitUntil(() -> server.users.get("1").has("questions"));
        assertEquals("{\"agendaId\":\"3\",\"question\":\"Which sensors do you use?\"}",
                server.users.get("1").getJSONArray("questions").get(0).toString());
        waitUntil(() -> "Your question has been sent".equals(ShadowToast.getTextOfLatestToast()));

        Topic_to_attend myAgenda = openFromHome(R.id.homeMyAgendaButton, Topic_to_attend.class);
        ListView list = myAgenda.findViewById(R.id.listviewtopictoAttend);
        waitUntil(() -> list.getAdapter() != null);
        // My Agenda lists only the session given a reminder above, with its date.
        assertEquals("[Opening keynote: Retail in 2019]", texts(list, R.id.childAgendaTitleTopicTv).toString());
        assertEquals("[March 14, 2019]", texts(list, R.id.date_topic).toString());
    }

    @Test
    public void reminderIsAskedOnceAndComesBackFlaggedFromTheServer() throws Exception {
        ShowAgendaActivity convention = openConvention();
        ListView day1 = convention.findViewById(R.id.day1ListView);
        View keynote = adapter(day1).getView(0, null, day1);
        keynote.findViewById(R.id.childScheduleAgendaNotifiactionTv).performClick();
        waitUntil(() -> server.users.get("1").has("reminders"));
        // Once flagged, a tap sends nothing.
        server.users.get("1").put("reminders", new JSONArray());
        adapter(day1).getView(0, null, day1).findViewById(R.id.childScheduleAgendaNotifiactionTv).performClick();
        // A request that was never sent cannot be waited for, so the looper is idled, a fixed
        // pause gives any network thread time to reach the server, and the looper is idled again.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.users.get("1").getJSONArray("reminders").length());

        // The agenda comes back with the flag the server holds for this user.
        server.users.get("1").put("reminders", new JSONArray().put("3"));
        ShowAgendaActivity again = openFromHome(R.id.homeAgendaButton, ShowAgendaActivity.class);
        ListView list = again.findViewById(R.id.day1ListView);
        waitUntil(() -> adapter(list) != null);
        assertFalse(((AgendaModel) adapter(list).getItem(0)).getAgendaFlag());
        assertTrue(((AgendaModel) adapter(list).getItem(2)).getAgendaFlag());

        // Offline a tap only tells so.
        offline();
        // The tap is made on a fresh row of the reopened list, and offline it leaves the model's
        // flag false.
        adapter(list).getView(0, null, list).findViewById(R.id.childScheduleAgendaNotifiactionTv).performClick();
        assertEquals("No Internet,Try again", ShadowToast.getTextOfLatestToast());
        assertFalse(((AgendaModel) adapter(list).getItem(0)).getAgendaFlag());
    }

    @Test
    public void speakersPresentationIsDownloadedCountedAndOpensInTheReader() throws Exception {
        ShowAgendaActivity convention = openConvention();
        // Storage permission is granted up front, because the download writes into DOWNLOAD.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = DOWNLOAD;

        ListView speakers = convention.findViewById(R.id.listviewSpeakers);
        // Row 0 is Sanjay Gupta, whose presentation has id 8 on the server.
        adapter(speakers).getView(0, null, speakers).findViewById(R.id.childLinearLayoutOther).performClick();
        SpeakerDetailsActivity details = startNext(convention, SpeakerDetailsActivity.class);
        assertEquals("Sanjay Gupta", ((TextView) details.findViewById(R.id.speakerNameTextview)).getText().toString());
        // The LLDP view is visible for this speaker, which holds the download button tapped next.
        assertEquals(View.VISIBLE, details.findViewById(R.id.LLDP).getVisibility());

        details.findViewById(R.id.speakerdownloadImageview).performClick();
        // The file and count are checked only after the screen has asked to start the reader.
        waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertTrue(new File(downloads, "retail-in-2019.pdf").isFile());
        // The app's download was counted, so this extra report reads back 2.
        assertEquals(2, countAgain("8"));

        PdfReaderViewActivity reader = startNext(details, PdfReaderViewActivity.class);
        // The reader's texts are read only after the work it posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("retail-in-2019.pdf", ((TextView) reader.findViewById(R.id.pdftextview)).getText().toString());
        assertEquals("Page 1 of 2", ((TextView) reader.findViewById(R.id.pdfView)).getText().toString());
    }

    /** The first speaker's details, with storage allowed. */
    private SpeakerDetailsActivity firstSpeaker() throws Exception {
        ShowAgendaActivity convention = openConvention();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView speakers = convention.findViewById(R.id.listviewSpeakers);
        adapter(speakers).getView(0, null, speakers).findViewById(R.id.childLinearLayoutOther).performClick();
        return startNext(convention, SpeakerDetailsActivity.class);
    }

    @Test
    public void presentationCutShortLeavesNoFileAndANonPdfOneIsLentToItsViewer() throws Exception {
        // From here the speaker's presentation is served from a socket that sends 1000 of a
        // declared 100000 bytes and then resets the connection.
        cutShort("user/speakerPresentations", new JSONObject().put("currentuser", "1").put("speakerId", "8"), "presentations");
        SpeakerDetailsActivity details = firstSpeaker();
        details.findViewById(R.id.speakerdownloadImageview).performClick();
        // A broken transfer leaves no partial file behind and starts no activity.
        waitUntil(() -> "file doesn't exists,download again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(DOWNLOAD, "retail-in-2019.pdf").exists());
        assertNull(shadowOf(details).getNextStartedActivity());

        // The route now lists a PNG file, which the screen hands to another app through
        // ACTION_VIEW instead of its own reader.
        server.route("user/speakerPresentations", request -> new JSONObject().put("presentations",
                new JSONArray().put(new JSONObject().put("filename", "avatar.png").put("file", server.fileUrl("avatar.png")))));
        details.findViewById(R.id.speakerdownloadImageview).performClick();
        // The download runs off the main thread, so nextStarted waits for the intent.
        Intent viewer = nextStarted(details);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/jpeg", viewer.getType());
        // The viewer is given read access to the file's URI through this flag.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void agendaRowsWithoutTitleDescriptionOrLocationShowNoneOfAnothersRow() throws Exception {
        signIn("1");
        Topic_to_attend screen = Robolectric.buildActivity(Topic_to_attend.class).setup().get();
        AgendaModel full = new AgendaModel();
        full.setAgendaTitle("Opening keynote");
        full.setAgendaDescription("Where retail goes next.");
        full.setLocation("Hall A");
        full.setAgendaAllowFlag(false);
        full.setAgendaFlag(false);
        // bare has no title, description or location, only the two flags that full also sets.
        AgendaModel bare = new AgendaModel();
        bare.setAgendaAllowFlag(false);
        bare.setAgendaFlag(false);
        ListView parent = new ListView(screen);

        AgendScheduleAdapter1 mine = new AgendScheduleAdapter1(screen, Arrays.asList(full, bare));
        // Row 0's view is passed back as convertView for row 1, so each empty text shows that the
        // adapter clears a field left over from the previous row.
        View recycled = mine.getView(1, mine.getView(0, null, parent), parent);
        assertEquals("", ((TextView) recycled.findViewById(R.id.childAgendaTitleTopicTv)).getText().toString());
        assertEquals("", ((TextView) recycled.findViewById(R.id.des_agendaTopic)).getText().toString());
        assertEquals("", ((TextView) recycled.findViewById(R.id.locAgendaTopic)).getText().toString());

        // The day agenda adapter is checked the same way, for its title and location views.
        AgendScheduleAdapter day = new AgendScheduleAdapter(screen, Arrays.asList(full, bare), "1");
        View row = day.getView(1, day.getView(0, null, parent), parent);
        assertEquals("", ((TextView) row.findViewById(R.id.childAgendaTitleTv)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.locAgenda)).getText().toString());
    }

    @Test
    public void speakerWithoutPresentationsSaysSo() throws Exception {
        ShowAgendaActivity convention = openConvention();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView speakers = convention.findViewById(R.id.listviewSpeakers);
        // Row 1 is Priya Sen, for whom the server lists no presentations.
        adapter(speakers).getView(1, null, speakers).findViewById(R.id.childLinearLayoutOther).performClick();
        SpeakerDetailsActivity details = startNext(convention, SpeakerDetailsActivity.class);
        details.findViewById(R.id.speakerdownloadImageview).performClick();
        waitUntil(() -> "No presentations available.".equals(ShadowToast.getTextOfLatestToast()));
        // No reader or viewer is started when the speaker has nothing to download.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void myAgendaIsReadFromTheSessionCacheWhenOffline() throws Exception {
        signIn("2");
        // Agenda ids 1 and 4 are given as this user's reminders, and the list shows id 4's
        // workshop before the keynote.
        server.users.get("2").put("reminders", new JSONArray().put("1").put("4"));
        Topic_to_attend online = openFromHome(R.id.homeMyAgendaButton, Topic_to_attend.class);
        ListView list = online.findViewById(R.id.listviewtopictoAttend);
        waitUntil(() -> list.getAdapter() != null);
        // The newest reminder comes first.
        assertEquals("[Workshop: Store analytics, Opening keynote: Retail in 2019]",
                texts(list, R.id.childAgendaTitleTopicTv).toString());

        // Emptying the server's reminders and going offline makes sure the second list can only
        // come from the session cache filled by the first visit.
        server.users.get("2").put("reminders", new JSONArray());
        offline();
        Topic_to_attend cached = openFromHome(R.id.homeMyAgendaButton, Topic_to_attend.class);
        // The cached list keeps the same order as the one the server gave.
        assertEquals("[Workshop: Store analytics, Opening keynote: Retail in 2019]",
                texts(cached.findViewById(R.id.listviewtopictoAttend), R.id.childAgendaTitleTopicTv).toString());
    }

    @Test
    public void myAgendaWithoutRemindersSaysSo() throws Exception {
        signIn("3");
        Topic_to_attend myAgenda = openFromHome(R.id.homeMyAgendaButton, Topic_to_attend.class);
        // User 3 holds no reminders, so the empty-state view appears and the list is hidden.
        waitUntil(() -> myAgenda.findViewById(R.id.no_data_topic).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, myAgenda.findViewById(R.id.listviewtopictoAttend).getVisibility());
    }

    @Test
    public void readerOpensADownloadedFileAndTellsWhenItIsMissing() throws Exception {
        File downloads = DOWNLOAD;
        // A fixture PDF is put into DOWNLOAD, where the reader looks up the filename extra.
        Files.copy(new File("stubs/files/market-report.pdf").toPath(), new File(downloads, "market-report.pdf").toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfReaderViewActivity.class).putExtra("filename", "market-report.pdf");
        PdfReaderViewActivity reader = Robolectric.buildActivity(PdfReaderViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The one-page fixture shows as Page 1 of 1 once the looper has run.
        assertEquals("Page 1 of 1", ((TextView) reader.findViewById(R.id.pdfView)).getText().toString());

        intent.putExtra("filename", "gone.pdf");
        // No wait is needed here, because the toast for the missing file is already shown by the
        // time setup returns.
        Robolectric.buildActivity(PdfReaderViewActivity.class, intent).setup();
        assertEquals("file doesn't exists,download again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverLogoutOnTheConventionScreenReturnsToLogin() throws Exception {
        // User 1 is marked as logged out on the server, so opening the Convention screen must lead
        // out to Login.
        assertOpeningSignsOut("1", R.id.homeAgendaButton, ShowAgendaActivity.class);
    }

    @Test
    public void serverLogoutOnMyAgendaReturnsToLogin() throws Exception {
        // User 2 is checked in the same way on My Agenda.
        assertOpeningSignsOut("2", R.id.homeMyAgendaButton, Topic_to_attend.class);
    }
}
