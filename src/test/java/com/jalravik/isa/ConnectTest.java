/*
 * Robolectric tests drive the Connect screen, its exhibitor, delegate, visitor, jury and category
 * detail screens, and People to meet against an in-process convention server, checking what the
 * lists show and how meeting requests move. A typical test signs in as a user id, opens a screen,
 * waits for a list through loadedList, taps views in rows through tapInRow and then checks both
 * the UI and the server's records, which meetingsOf renders as "requester>receiver:status"
 * strings. Session-ending tests put a user id into server.loggedOut before an action and pass the
 * next started activity to assertSignedOut. The static online field links offline() and online(),
 * so offline() must run first.
 */
package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.freshchat.consumer.sdk.ConversationsActivity;
import com.jalravik.isa.Activities.CategoryDetailsActivity;
import com.jalravik.isa.Activities.ConnectActivity;
import com.jalravik.isa.Activities.DelegateDetailsActivity;
import com.jalravik.isa.Activities.ExhibitorDetailActivity;
import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Activities.JuryDetailActivity;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Activities.PdfReaderViewActivity;
import com.jalravik.isa.Activities.PeopleToMeet;
import com.jalravik.isa.Activities.VisitorDetailsActivity;
import com.jalravik.isa.Adapters.DelegateCustomAdapter1;
import com.jalravik.isa.Models.ExhibitorsModel;
import com.jalravik.isa.Models.PeopleToMeetModel;
import com.jalravik.isa.Models.UserModel;

import conventionserver.ConventionServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 9 to 14 (connect lists, exhibitor, delegate and visitor details, people to meet), the rules
 * they rest on and job 27 on those screens.
 */
public class ConnectTest extends AppTestBase {

    /** The given text view of each row of the list. */
    private static List<String> column(ListView list, int textId) {
        // Each row is inflated afresh with a null convertView, so the texts follow the adapter's
        // current data, filtered or not, rather than the rows attached on screen.
        List<String> texts = new ArrayList<>();
        // Checking for a null adapter in the loop condition turns a list that has no adapter yet
        // into an empty result, shown as "[]", instead of an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps a view inside row i of the list. */
    private static void tapInRow(ListView list, int i, int viewId) {
        // The row is built detached from the list, so the click reaches a handler only if the
        // adapter attaches one while building the row; row i is counted in the adapter's current,
        // possibly filtered, data.
        list.getAdapter().getView(i, null, list).findViewById(viewId).performClick();
    }

    /**
     * Opens Connect through the home screen's button after signing in, so the screen starts with
     * the session of that user.
     */
    private ConnectActivity openConnect(String userId) throws Exception {
        signIn(userId);
        return openFromHome(R.id.homeConnectButton, ConnectActivity.class);
    }

    /**
     * Connect's lists sit on ViewPager pages that may not exist yet, so this polls until the page
     * has the list and the list has an adapter. The list is then looked up again because the
     * lambda's local is out of reach here.
     */
    private ListView loadedList(Activity activity, int listId) throws Exception {
        waitUntil(() -> {
            ListView list = activity.findViewById(listId);
            return list != null && list.getAdapter() != null;
        });
        return activity.findViewById(listId);
    }

    /**
     * Titles are in tab order; tests turn a title into a page index with indexOf, so the index
     * still matches when the tab set changes with the user's type.
     */
    private static List<String> tabs(ConnectActivity connect) {
        TabLayout tabs = connect.findViewById(R.id.tabLayoutConnect);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Opens Connect as this user and an exhibitor's details from the Exhibitors tab. */
    private ExhibitorDetailActivity openExhibitor(String userId, int row) throws Exception {
        // Row 0 of the exhibitor list belongs to user 5 and row 1 to user 6, as the meeting
        // strings "1>5" and "1>6" in the tests below show.
        ConnectActivity connect = openConnect(userId);
        ListView exhibitors = loadedList(connect, R.id.listview123);
        tapInRow(exhibitors, row, R.id.childLinearLayout);
        return startNext(connect, ExhibitorDetailActivity.class);
    }

    /** The meeting requests the server holds for this user: received ones, then sent ones. */
    private String meetingsOf(String userId) throws Exception {
        // The server's reply keeps both lists under "success", one for requests others sent to
        // this user and one for requests the user sent.
        JSONObject lists = post("meetings/getRequestReceivedMeetings", new JSONObject().put("currentuser", userId))
                .getJSONObject("success");
        // For example, once user 1 has asked user 5 and nothing else exists, the result is "[]
        // [1>5:Pending]", and with no requests at all it is "[] []".
        return describe(lists.getJSONArray("receivedmeetings")) + " " + describe(lists.getJSONArray("requestedmeetings"));
    }

    /**
     * Lists each meeting as "requestId>receivedId:status" in the server's order; List.toString
     * adds the brackets and the ", " separators, and an empty array gives "[]".
     */
    private static String describe(JSONArray meetings) throws Exception {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject m = meetings.getJSONObject(i);
            items.add(m.getString("requestId") + ">" + m.getString("receivedId") + ":" + m.getString("status"));
        }
        return items.toString();
    }

    @Test
    public void delegateSeesExhibitorsDelegatesAndVisitorsInConnect() throws Exception {
        // User 1 sees all seven tabs; later tests rely on this order, where Visitors is index 2.
        ConnectActivity connect = openConnect("1");
        assertEquals("[Exhibitors, Delegates, Visitors, Jury, Categories, Nominees, Organizers]", tabs(connect).toString());

        ListView exhibitors = loadedList(connect, R.id.listview123);
        assertEquals("[Kapoor Foods, Mehta Textiles]", column(exhibitors, R.id.companyNameTextview).toString());
        assertEquals("[A-01, B-01]", column(exhibitors, R.id.companyWebsiteTextview).toString());
        // The search box filters by company or category.
        ((EditText) connect.findViewById(R.id.editTextExhibitors)).setText("textile");
        // The assertion comes straight after setText, so the filtered rows must already be in the
        // adapter once the text is set; "textile" matches only the second exhibitor.
        assertEquals("[Mehta Textiles]", column(exhibitors, R.id.companyNameTextview).toString());

        // The signed-in delegate is not listed among the delegates.
        ListView delegates = loadedList(connect, R.id.listviewdelegate);
        assertEquals("[Vikram Shah]", column(delegates, R.id.delegateNameTv).toString());

        ((ViewPager) connect.findViewById(R.id.pagerConnect)).setCurrentItem(2);
        ListView visitors = loadedList(connect, R.id.listviewVisitors);
        assertEquals("[Meera Iyer, Rahul Das]", column(visitors, R.id.visitorNameTv).toString());
    }

    @Test
    public void interestMarkOnADelegateRowRequestsAndCancelsTheMeeting() throws Exception {
        ConnectActivity connect = openConnect("1");
        ListView delegates = loadedList(connect, R.id.listviewdelegate);
        // The first tap on the interest mark asks for a meeting with user 2; the session's
        // delegate list then gains that entry once the reply arrives, which is why it is awaited
        // as well.
        tapInRow(delegates, 0, R.id.ImageViewDelInt);
        waitUntil(() -> meetingsOf("1").equals("[] [1>2:Pending]"));
        waitUntil(() -> sessionManager.getPplToMeetListdelegate().size() == 1);

        // A second tap on the same row cancels the request and empties both the server's records
        // and the session list.
        tapInRow(delegates, 0, R.id.ImageViewDelInt);
        waitUntil(() -> meetingsOf("1").equals("[] []"));
        assertEquals(0, sessionManager.getPplToMeetListdelegate().size());
    }

    @Test
    public void tabsFollowTheSignedInUsersType() throws Exception {
        // User 5 gets the same seven tabs as user 1, while user 3, who shows up in the Visitors
        // list, gets every tab except Delegates.
        assertEquals("[Exhibitors, Delegates, Visitors, Jury, Categories, Nominees, Organizers]", tabs(openConnect("5")).toString());
        assertEquals("[Exhibitors, Visitors, Jury, Categories, Nominees, Organizers]", tabs(openConnect("3")).toString());
        // A jury member's type has no case of its own: Exhibitors, then the tabs every type has.
        assertEquals("[Exhibitors, Jury, Categories, Nominees, Organizers]", tabs(openConnect("7")).toString());
    }

    @Test
    public void exhibitorMeetingIsRequestedAndCancelledAndWrittenBackToTheSession() throws Exception {
        ExhibitorDetailActivity details = openExhibitor("1", 0);
        TextView meet = details.findViewById(R.id.setMeetingTextView);
        assertEquals("Kapoor Foods", ((TextView) details.findViewById(R.id.companyNameTextview)).getText().toString());
        // Category and stall are joined with two spaces on each side of the bar.
        assertEquals("Food  |  A-01", ((TextView) details.findViewById(R.id.companyCategoryTextview)).getText().toString());
        assertEquals("Request Meeting", meet.getText().toString());

        // The tap changes the label to "Cancel Meet" only after the server's reply, hence the wait
        // before the toast and the records are checked.
        meet.performClick();
        waitUntil(() -> "Cancel Meet".equals(meet.getText().toString()));
        assertEquals("Meeting Request Submitted", ShadowToast.getTextOfLatestToast());
        assertEquals("[] [1>5:Pending]", meetingsOf("1"));
        // Both session lists hold the new state, so Connect shows it without asking the server.
        assertEquals("Kapoor Foods", sessionManager.getPplToMeetListexibitor().get(0).getCompanyName());
        ExhibitorsModel cached = sessionManager.getExibitorsList().get(0);
        assertEquals("on", cached.getIsmeeeting());
        // A newly built Connect, not opened from home, still shows row 0 as asked for, which is
        // only possible if the list comes from the session copy updated above. The row's interest
        // image carries its drawable id as a tag, so the test can read which icon is shown.
        ListView again = loadedList(Robolectric.buildActivity(ConnectActivity.class).setup().get(), R.id.listview123);
        View row = again.getAdapter().getView(0, null, again);
        assertEquals(R.drawable.ic_interestedd, row.findViewById(R.id.interestImageView).getTag());

        // The second tap on the same label cancels, and both session lists go back to their
        // earlier state: no person to meet and "off" on the cached exhibitor.
        meet.performClick();
        waitUntil(() -> "Request Meeting".equals(meet.getText().toString()));
        assertEquals("Meeting Request Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("[] []", meetingsOf("1"));
        assertEquals(0, sessionManager.getPplToMeetListexibitor().size());
        assertEquals("off", sessionManager.getExibitorsList().get(0).getIsmeeeting());
    }

    @Test
    public void exhibitorContactsDialogCallsTextsOrMailsTheChosenContact() throws Exception {
        // CALL_PHONE is granted first so the call path reaches the dial intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ExhibitorDetailActivity details = openExhibitor("1", 0);

        details.findViewById(R.id.phoneExhibitorTv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Select contact", ((TextView) dialog.findViewById(R.id.customListDialogTitle)).getText().toString());
        ListView contacts = dialog.findViewById(R.id.customListDialogList);
        assertEquals("[Nina Kapoor, Ravi Kapoor]", column(contacts, R.id.item_dialog_list_item_Name).toString());
        // Position 1 is the second contact of the dialog, so the dial intent carries that
        // contact's number, not the first one's.
        contacts.performItemClick(null, 1, 0);
        // The dial intent is looked for among activities started on the application, while the SMS
        // and mail below are started on the details activity itself.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000015", dial.getDataString());
        // Choosing a contact also closes the dialog.
        assertTrue(!dialog.isShowing());

        details.findViewById(R.id.smsExhibitorTV).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customListDialogList)).performItemClick(null, 0, 0);
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("9000000005", sms.getStringExtra("address"));

        details.findViewById(R.id.companyEmailTextview).performClick();
        // The started intent carries the mail intent under EXTRA_INTENT, as a chooser does, so the
        // address is read from the inner one.
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("nina@kapoorfoods.example", ((String[]) mail.getStringArrayExtra(Intent.EXTRA_EMAIL))[0]);
    }

    @Test
    public void exhibitorCatalogueIsDownloadedAndOpensInTheReader() throws Exception {
        // The catalogue of the second exhibitor, user 6, is expected in the DOWNLOAD folder under
        // this file name.
        File file = new File(DOWNLOAD, "mehta-textiles-catalogue.pdf");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExhibitorDetailActivity details = openExhibitor("1", 1);
        details.findViewById(R.id.exhibitorDetailDownload).performClick();
        // Both the file and the hidden progress bar are awaited before the reader is looked for,
        // so the download is complete when the reader opens.
        waitUntil(file::exists);
        waitUntil(() -> details.findViewById(R.id.pb_E).getVisibility() == View.GONE);
        Intent reader = shadowOf(details).getNextStartedActivity();
        assertEquals(PdfReaderViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("mehta-textiles-catalogue.pdf", reader.getStringExtra("filename"));
    }

    @Test
    public void delegateMeetingIsRequestedAndTheDelegateCalledOrMessaged() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ConnectActivity connect = openConnect("1");
        ListView delegates = loadedList(connect, R.id.listviewdelegate);
        tapInRow(delegates, 0, R.id.childLinearLayoutdelegate);
        DelegateDetailsActivity details = startNext(connect, DelegateDetailsActivity.class);
        assertEquals("Vikram Shah", ((TextView) details.findViewById(R.id.delegateTextview)).getText().toString());
        // A delegate sees another delegate's actions, not the contact details.
        assertTrue(details.findViewById(R.id.setMeetingdele).isShown());
        assertFalse(details.findViewById(R.id.delegateEmailTextview).isShown());

        TextView meet = details.findViewById(R.id.setMeetingdele);
        meet.performClick();
        waitUntil(() -> "Cancel Meet".equals(meet.getText().toString()));
        assertEquals("[] [1>2:Pending]", meetingsOf("1"));
        // The session list gains the requested delegate, user 2, while the request is open.
        assertEquals("2", sessionManager.getPplToMeetListdelegate().get(0).getUserId());
        meet.performClick();
        waitUntil(() -> "Request Meeting".equals(meet.getText().toString()));
        assertEquals("[] []", meetingsOf("1"));

        details.findViewById(R.id.callDelegateTV).performClick();
        assertEquals("tel:9000000002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        details.findViewById(R.id.whatappMsgDelegateTV).performClick();
        // The WhatsApp link puts 91 in front of the delegate's ten-digit number.
        assertEquals("https://api.whatsapp.com/send?phone=919000000002", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.smsMessageDelegateTV).performClick();
        assertEquals("9000000002", shadowOf(details).getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void visitorMeetingIsRequestedAndAMessageSent() throws Exception {
        // Exhibitor user 5 has the seven-tab set, so item 2 is Visitors; the meeting below is then
        // asked for by 5 with visitor 3.
        ConnectActivity connect = openConnect("5");
        ((ViewPager) connect.findViewById(R.id.pagerConnect)).setCurrentItem(2);
        ListView visitors = loadedList(connect, R.id.listviewVisitors);
        tapInRow(visitors, 0, R.id.childLinearLayoutVisitor);
        VisitorDetailsActivity details = startNext(connect, VisitorDetailsActivity.class);
        assertEquals("Meera Iyer", ((TextView) details.findViewById(R.id.visitorTextview)).getText().toString());

        TextView meet = details.findViewById(R.id.setMeetingvisitorTV);
        meet.performClick();
        waitUntil(() -> "Cancel Meet".equals(meet.getText().toString()));
        assertEquals("[] [5>3:Pending]", meetingsOf("5"));

        details.findViewById(R.id.smsMessagevisitorTV).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.visitorAlertMessageET)).setText("Visit stall A-01 for samples");
        dialog.findViewById(R.id.scanAssetAlertAddButton).performClick();
        waitUntil(() -> "Message sent to Meera".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is hidden again after the message goes out.
        assertEquals(View.GONE, details.findViewById(R.id.visitorDretailsProgressbar).getVisibility());
    }

    @Test
    public void requestedMeetingIsSeenAndConfirmedByTheExhibitorInPeopleToMeet() throws Exception {
        TextView meet = openExhibitor("1", 0).findViewById(R.id.setMeetingTextView);
        // User 1 asks exhibitor 5 for a meeting first, so that 5 finds it among received requests
        // after signing in.
        meet.performClick();
        waitUntil(() -> "Cancel Meet".equals(meet.getText().toString()));

        signIn("5");
        PeopleToMeet people = openFromHome(R.id.homePeopleToMeetButton, PeopleToMeet.class);
        ListView received = loadedList(people, R.id.listviewRequestedRequest);
        assertEquals(View.VISIBLE, received.getVisibility());
        assertEquals("[Asha Rao]", column(received, R.id.delegateNameTv).toString());
        assertEquals("[Confirm]", column(received, R.id.confirmTextView).toString());
        // The status button steps Pending to Confirmed, labelled "Done?", and a second tap asks
        // for confirmation in a dialog.
        tapInRow(received, 0, R.id.confirmTextView);
        waitUntil(() -> column(received, R.id.confirmTextView).toString().equals("[Done?]"));
        assertEquals("[1>5:Confirmed] []", meetingsOf("5"));

        tapInRow(received, 0, R.id.confirmTextView);
        // button1 is the dialog's positive button; only after it does the status become Done on
        // the server.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> column(received, R.id.confirmTextView).toString().equals("[Done]"));
        assertEquals("[1>5:Done] []", meetingsOf("5"));
    }

    /** People to meet for this user, on the list of the requests the user has sent. */
    private ListView sentRequests(String userId) throws Exception {
        // The list is first awaited as loaded, and the tap on orderListTV then switches it to the
        // requests this user sent; the same list view is returned for both.
        signIn(userId);
        PeopleToMeet people = openFromHome(R.id.homePeopleToMeetButton, PeopleToMeet.class);
        loadedList(people, R.id.listviewReceivedRequest);
        people.findViewById(R.id.orderListTV).performClick();
        return people.findViewById(R.id.listviewReceivedRequest);
    }

    @Test
    public void sentRequestIsListedAndCancelledInPeopleToMeet() throws Exception {
        // The request is made straight on the server, so the sent list holds it without any tap in
        // the app.
        post("meetings/setMeeting", new JSONObject().put("currentuser", "1").put("exhibitorId", "6"));
        ListView sent = sentRequests("1");
        assertEquals(View.VISIBLE, sent.getVisibility());
        assertEquals("[Arjun Mehta]", column(sent, R.id.delegateNameTv).toString());

        // The delete view in the row cancels the request; the row disappears once the adapter
        // count reaches 0.
        tapInRow(sent, 0, R.id.deleteTextView);
        waitUntil(() -> sent.getAdapter().getCount() == 0);
        assertEquals("Meeting Request Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("[] []", meetingsOf("1"));
    }

    @Test
    public void meetingWithAPersonTheServerNoLongerKnowsIsRefused() throws Exception {
        ExhibitorDetailActivity details = openExhibitor("1", 1);
        // User 6 is removed after its details are open, so the screen still offers the meeting
        // while the server no longer has the person.
        server.users.remove("6");
        TextView meet = details.findViewById(R.id.setMeetingTextView);
        meet.performClick();
        waitUntil(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the label stays unchanged and the button takes taps again, and nothing
        // is added to the session list.
        assertEquals("Request Meeting", meet.getText().toString());
        assertTrue(meet.isClickable());
        assertEquals(0, sessionManager.getPplToMeetListexibitor().size());
    }

    @Test
    public void endedSessionReturnsToLoginFromConnect() throws Exception {
        assertOpeningSignsOut("1", R.id.homeConnectButton, ConnectActivity.class);
    }

    @Test
    public void endedSessionOnALaterConnectTabReturnsToLogin() throws Exception {
        ConnectActivity connect = openConnect("1");
        // Both initial lists are awaited before the session ends, so only the Jury page's request,
        // made when the pager moves there, meets the ended session.
        loadedList(connect, R.id.listview123);
        loadedList(connect, R.id.listviewdelegate);
        server.loggedOut.add("1");
        ((ViewPager) connect.findViewById(R.id.pagerConnect)).setCurrentItem(tabs(connect).indexOf("Jury"));
        assertSignedOut(nextStarted(connect));
    }

    @Test
    public void leavingConnectBeforeItsListsArriveStartsNothing() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // Each reply waits up to ten seconds for the latch and then fails with a 401 "logout"
        // error, the reply the screen would act on by signing out.
        ConventionServer.Endpoint afterLeaving = request -> {
            left.await(10, TimeUnit.SECONDS);
            throw new ConventionServer.ApiError(401, "logout");
        };
        server.route("user/getExhibitors", afterLeaving);
        server.route("user/getDelegates", afterLeaving);
        signIn("1");
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class).setup();
        // The screen is fully torn down before the latch lets the replies go, so they come after
        // destroy.
        screen.pause().stop().destroy();
        left.countDown();
        // The replies come to pages that are gone.
        settle();
        // No activity may be started from a screen that is already destroyed.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    /** Lets a second pass for replies on their way. */
    private void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void catalogueCutShortOrWithoutSuccessLeavesTheScreenUsable() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // cutShort is set up on the catalogue reply for user 6, the exhibitor in row 1, before its
        // details are opened.
        cutShort("user/myCatalogues", new JSONObject().put("currentuser", "6"), "catalogues");
        ExhibitorDetailActivity details = openExhibitor("1", 1);
        details.findViewById(R.id.exhibitorDetailDownload).performClick();
        // The failed download ends with this toast and leaves no file behind.
        waitUntil(() -> "File doesn't exists,download again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(DOWNLOAD, "mehta-textiles-catalogue.pdf").exists());

        // A JSON null reply has no success part; the progress bar shows at the tap and must still
        // be hidden afterwards.
        server.route("user/myCatalogues", request -> JSONObject.NULL);
        details.findViewById(R.id.exhibitorDetailDownload).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.pb_E).getVisibility());
        waitUntil(() -> details.findViewById(R.id.pb_E).getVisibility() == View.GONE);
    }

    @Test
    public void endedSessionOnARowsInterestMarkReturnsToLogin() throws Exception {
        ConnectActivity connect = openConnect("1");
        ListView delegates = loadedList(connect, R.id.listviewdelegate);
        server.loggedOut.add("1");
        tapInRow(delegates, 0, R.id.ImageViewDelInt);
        assertSignedOut(nextStarted(connect));

        // loggedOut is cleared so the second Connect can load its lists before the session is
        // ended again.
        server.loggedOut.clear();
        ConnectActivity again = openConnect("1");
        ListView exhibitors = loadedList(again, R.id.listview123);
        server.loggedOut.add("1");
        tapInRow(exhibitors, 0, R.id.interestImageView);
        assertSignedOut(nextStarted(again));

        // User 5's Visitors tab is used because user 1's tab set is checked on delegates and
        // exhibitors above.
        ConnectActivity visitorsTab = openTab("5", "Visitors");
        ListView visitors = loadedList(visitorsTab, R.id.listviewVisitors);
        server.loggedOut.add("5");
        tapInRow(visitors, 0, R.id.ImageViewVisitorInt);
        assertSignedOut(nextStarted(visitorsTab));
    }

    @Test
    public void endedSessionOnDelegateDetailsReturnsToLogin() throws Exception {
        ConnectActivity connect = openConnect("1");
        tapInRow(loadedList(connect, R.id.listviewdelegate), 0, R.id.childLinearLayoutdelegate);
        DelegateDetailsActivity details = startNext(connect, DelegateDetailsActivity.class);
        TextView meet = details.findViewById(R.id.setMeetingdele);
        // A meeting is asked for first, so the tap after the session ends is a cancel.
        meet.performClick();
        waitUntil(() -> "Cancel Meet".equals(meet.getText().toString()));
        server.loggedOut.add("1");
        meet.performClick();
        // The delegate to meet is among what the ended session leaves nothing of.
        assertSignedOut(nextStarted(details));
    }

    @Test
    public void endedSessionOnVisitorDetailsReturnsToLogin() throws Exception {
        ConnectActivity connect = openTab("5", "Visitors");
        tapInRow(loadedList(connect, R.id.listviewVisitors), 0, R.id.childLinearLayoutVisitor);
        VisitorDetailsActivity details = startNext(connect, VisitorDetailsActivity.class);
        server.loggedOut.add("5");
        details.findViewById(R.id.setMeetingvisitorTV).performClick();
        assertSignedOut(nextStarted(details));
    }

    @Test
    public void meetingButtonTakesTapsAgainAfterAReplyWithoutSuccessOrWithoutNetwork() throws Exception {
        // The request with user 6 exists before the screen opens, so row 1 starts on "Cancel Meet"
        // and row 0 on "Request Meeting".
        post("meetings/setMeeting", new JSONObject().put("currentuser", "1").put("exhibitorId", "6"));
        ExhibitorDetailActivity exhibitor = openExhibitor("1", 0);
        TextView meet = exhibitor.findViewById(R.id.setMeetingTextView);
        // With the request route answering JSON null, the button is disabled while the request
        // runs and must be enabled again after the reply, with its label unchanged.
        server.route("meetings/setMeeting", request -> JSONObject.NULL);
        meet.performClick();
        assertFalse(meet.isClickable());
        waitUntil(meet::isClickable);
        assertEquals("Request Meeting", meet.getText().toString());
        offline();
        // Without a network the tap only shows a toast, and the button stays clickable.
        meet.performClick();
        assertEquals("No internet connection,try again", ShadowToast.getTextOfLatestToast());
        assertTrue(meet.isClickable());
        online();
        ExhibitorDetailActivity asked = openExhibitor("1", 1);
        server.route("meetings/unsetMeeting", request -> JSONObject.NULL);
        TextView cancel = asked.findViewById(R.id.setMeetingTextView);
        assertEquals("Cancel Meet", cancel.getText().toString());
        cancel.performClick();
        // The cancel that gets a null reply must also give the button back.
        waitUntil(cancel::isClickable);

        ConnectActivity connect = openTab("5", "Visitors");
        tapInRow(loadedList(connect, R.id.listviewVisitors), 0, R.id.childLinearLayoutVisitor);
        VisitorDetailsActivity visitor = startNext(connect, VisitorDetailsActivity.class);
        TextView meetVisitor = visitor.findViewById(R.id.setMeetingvisitorTV);
        meetVisitor.performClick();
        waitUntil(meetVisitor::isClickable);
        offline();
        meetVisitor.performClick();
        // The visitor's meeting button follows the same rule: clickable after a null-free reply
        // and after an offline tap.
        assertTrue(meetVisitor.isClickable());
    }

    @Test
    public void meetingWithADelegateMissingFromTheSessionListIsCancelled() throws Exception {
        // Asked for on another device: the server knows it, this session's list doesn't.
        post("meetings/setMeeting", new JSONObject().put("currentuser", "1").put("exhibitorId", "2"));
        ConnectActivity connect = openConnect("1");
        tapInRow(loadedList(connect, R.id.listviewdelegate), 0, R.id.childLinearLayoutdelegate);
        DelegateDetailsActivity details = startNext(connect, DelegateDetailsActivity.class);
        TextView meet = details.findViewById(R.id.setMeetingdele);
        assertEquals("Cancel Meet", meet.getText().toString());
        meet.performClick();
        waitUntil(() -> "Request Meeting".equals(meet.getText().toString()));
        assertEquals("[] []", meetingsOf("1"));
    }

    @Test
    public void delegateSharingALastNameWithOneToMeetIsStillAskedFor() throws Exception {
        // The session's delegate list holds another person, id 99, with the same last name as the
        // delegate in row 0; the tap must still send a request for user 2.
        UserModel namesake = new UserModel();
        namesake.setUserId("99");
        namesake.setUserfirstname("Kavya");
        namesake.setUserlastName("Shah");
        ConnectActivity connect = openConnect("1");
        sessionManager.putPplToMeetListdelegate(new ArrayList<>(Collections.singletonList(namesake)));
        tapInRow(loadedList(connect, R.id.listviewdelegate), 0, R.id.ImageViewDelInt);
        waitUntil(() -> meetingsOf("1").equals("[] [1>2:Pending]"));
    }

    @Test
    public void exhibitorsAskedForTwiceAreListedOnceAndSearchKeepsThoseWithoutCategory() throws Exception {
        // Exhibitor 6 gets a null category, which the search must handle without dropping the row.
        server.users.get("6").put("category", JSONObject.NULL);
        // The real list is fetched first, so the held reply below returns the same data.
        JSONObject list = post("user/getExhibitors", new JSONObject().put("currentuser", "1")).getJSONObject("success");
        CountDownLatch back = new CountDownLatch(1);
        // Every request for exhibitors now waits on the latch, so both the first request and the
        // one after resume are still open when it is released.
        server.route("user/getExhibitors", request -> {
            back.await(10, TimeUnit.SECONDS);
            return list;
        });
        signIn("1");
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class).setup();
        // Back on the screen before the list came: it is asked for again.
        screen.pause().resume();
        back.countDown();
        ListView exhibitors = loadedList(screen.get(), R.id.listview123);
        settle();
        // Two replies arrive with the same two exhibitors, and the session list must still hold
        // two entries, not four.
        assertEquals(2, sessionManager.getExibitorsList().size());
        EditText search = screen.get().findViewById(R.id.editTextExhibitors);
        search.setText("food");
        assertEquals("[Kapoor Foods]", column(exhibitors, R.id.companyNameTextview).toString());
        search.setText("");
        // Clearing the search restores both rows, including the exhibitor whose category is null.
        assertEquals("[Kapoor Foods, Mehta Textiles]", column(exhibitors, R.id.companyNameTextview).toString());
    }

    @Test
    public void interestMarksOnExhibitorRowsShareOneRequestQueue() throws Exception {
        ConnectActivity connect = openConnect("1");
        ListView exhibitors = loadedList(connect, R.id.listview123);
        loadedList(connect, R.id.listviewdelegate);
        // The snapshot is taken after both lists have loaded, so threads started for loading them
        // are not counted as new.
        Set<Thread> before = threads(DISPATCHER);
        tapInRow(exhibitors, 0, R.id.interestImageView);
        waitUntil(() -> meetingsOf("1").equals("[] [1>5:Pending]"));
        tapInRow(exhibitors, 0, R.id.interestImageView);
        waitUntil(() -> meetingsOf("1").equals("[] []"));
        Set<Thread> started = threads(DISPATCHER);
        started.removeAll(before);
        // One queue: Volley's four network threads.
        assertEquals(4, started.size());
    }

    @Test
    public void closedConnectAndPeopleToMeetLeaveNoBannerTimer() throws Exception {
        signIn("1");
        // The snapshot of timer threads is taken before either screen is built; closing each
        // screen must leave no timer thread beyond these.
        Set<Thread> before = threads(TIMER);
        assertClosingEndsItsThreads(Robolectric.buildActivity(ConnectActivity.class).setup(), before, TIMER);
        assertClosingEndsItsThreads(Robolectric.buildActivity(PeopleToMeet.class).setup(), before, TIMER);
    }

    @Test
    public void endedSessionReturnsToLoginFromPeopleToMeet() throws Exception {
        assertOpeningSignsOut("1", R.id.homePeopleToMeetButton, PeopleToMeet.class);
    }

    @Test
    public void endedSessionOnPeopleToMeetRowsReturnsToLogin() throws Exception {
        // User 1 has a request with user 5, so user 5 has one received row to confirm.
        post("meetings/setMeeting", new JSONObject().put("currentuser", "1").put("exhibitorId", "5"));
        signIn("5");
        PeopleToMeet received = openFromHome(R.id.homePeopleToMeetButton, PeopleToMeet.class);
        ListView asked = loadedList(received, R.id.listviewRequestedRequest);
        server.loggedOut.add("5");
        tapInRow(asked, 0, R.id.confirmTextView);
        assertSignedOut(nextStarted(received));

        // sentRequests signs in as user 1, and loggedOut still holds 5, which does not affect user
        // 1.
        ListView sent = sentRequests("1");
        server.loggedOut.add("1");
        tapInRow(sent, 0, R.id.deleteTextView);
        // sentRequests returns only the list, so the activity is reached through the list's
        // context.
        assertSignedOut(nextStarted((Activity) sent.getContext()));
    }

    @Test
    public void twoSentRequestsCancelledBeforeTheirRepliesAreBothRemoved() throws Exception {
        post("meetings/setMeeting", new JSONObject().put("currentuser", "1").put("exhibitorId", "5"));
        post("meetings/setMeeting", new JSONObject().put("currentuser", "1").put("exhibitorId", "6"));
        ListView sent = sentRequests("1");
        assertEquals(2, sent.getAdapter().getCount());
        // Both delete taps go out before either reply, and the second one addresses row 1 of the
        // list as it was before any removal.
        tapInRow(sent, 0, R.id.deleteTextView);
        tapInRow(sent, 1, R.id.deleteTextView);
        waitUntil(() -> sent.getAdapter().getCount() == 0);
        assertEquals("[] []", meetingsOf("1"));
    }

    @Test
    public void recycledPeopleToMeetRowShowsOnlyItsOwnPerson() throws Exception {
        signIn("5");
        PeopleToMeet people = Robolectric.buildActivity(PeopleToMeet.class).setup().get();
        // The adapter is built directly with two requests: a Done one with a designation, then a
        // Pending one without.
        DelegateCustomAdapter1 adapter = new DelegateCustomAdapter1(people,
                Arrays.asList(request("Asha", "Buyer", "Done"), request("Vikram", null, "Pending")), "receivedmeetings");
        ListView list = new ListView(people);
        // Row 1 is built into the view made for row 0, so anything the adapter does not reset
        // would still show row 0's data.
        View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("Vikram", ((TextView) recycled.findViewById(R.id.delegateNameTv)).getText().toString());
        assertEquals("", ((TextView) recycled.findViewById(R.id.delegateMobileTextview)).getText().toString());
        TextView status = recycled.findViewById(R.id.confirmTextView);
        assertEquals("Confirm", status.getText().toString());
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 1 is
        // the top drawable, which a Pending row must not carry.
        assertNull(status.getCompoundDrawables()[1]);
    }

    /**
     * Fills only the name, designation and status, which are all the recycled-row test reads.
     */
    private static PeopleToMeetModel request(String name, String designation, String status) {
        UserModel user = new UserModel();
        user.setUserfirstname(name);
        user.setUserDesignation(designation);
        PeopleToMeetModel model = new PeopleToMeetModel();
        model.setUserModel(user);
        model.setStatus(status);
        return model;
    }

    /**
     * Saves the active network in the static field before clearing it, so online() can put back
     * the same network.
     */
    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /**
     * Null until offline() runs; calling online() before that sets no active network, which leaves
     * the app offline.
     */
    private static NetworkInfo online;

    private static void online() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    /** Connect for this user, on the tab with this title. */
    private ConnectActivity openTab(String userId, String title) throws Exception {
        // If the title is not among the tabs, indexOf gives -1, which ViewPager treats as the
        // first page.
        ConnectActivity connect = openConnect(userId);
        ((ViewPager) connect.findViewById(R.id.pagerConnect)).setCurrentItem(tabs(connect).indexOf(title));
        // Idling the main looper lets the pager build the chosen page before the caller looks for
        // its list.
        shadowOf(Looper.getMainLooper()).idle();
        return connect;
    }

    @Test
    public void juryMemberAndCategoryOpenTheirDetails() throws Exception {
        ConnectActivity activity = openTab("1", "Jury");
        ListView juries = loadedList(activity, R.id.listviewJury);
        // The jury list's row 0 opens the details of the single jury member.
        assertEquals("[Leela Nair]", column(juries, R.id.companyNameTextviewOther).toString());
        tapInRow(juries, 0, R.id.childLinearLayoutOther);
        JuryDetailActivity jury = startNext(activity, JuryDetailActivity.class);
        assertEquals("Leela Nair", ((TextView) jury.findViewById(R.id.juryTextview)).getText().toString());
        assertEquals("Retail Council", ((TextView) jury.findViewById(R.id.companyTextview)).getText().toString());
        // The expand control switches its own label to "Show less" once tapped.
        jury.findViewById(R.id.expendTextView).performClick();
        assertEquals("Show less", ((TextView) jury.findViewById(R.id.expendTextView)).getText().toString());
        jury.findViewById(R.id.linkdinJuryButton).performClick();
        assertEquals("https://www.linkedin.example/leela-nair", shadowOf(jury).getNextStartedActivity().getDataString());

        ConnectActivity connect = openTab("1", "Categories");
        ListView categories = loadedList(connect, R.id.listviewCategories);
        assertEquals("[Best store design, Best omnichannel retailer, Retail start-up of the year]",
                column(categories, R.id.tvCategoryTitleChild).toString());
        // Row 1 is the second category, whose name, code and entry rule the details screen shows.
        tapInRow(categories, 1, R.id.childCategoryLayout);
        CategoryDetailsActivity details = startNext(connect, CategoryDetailsActivity.class);
        assertEquals("Best omnichannel retailer", ((TextView) details.findViewById(R.id.CategoryNameTextview)).getText().toString());
        assertEquals("C-02", ((TextView) details.findViewById(R.id.CategoryCodeTextview)).getText().toString());
        assertEquals("Retailers and brands", ((TextView) details.findViewById(R.id.CategoryWhoCanCompeteTextview)).getText().toString());
    }

    @Test
    public void nomineesAreListedAndOrganizersChatShowsTheUser() throws Exception {
        ConnectActivity nominees = openTab("1", "Nominees");
        ListView list = loadedList(nominees, R.id.simpleExpandableListView);
        assertEquals("[Rao Traders, Shah Retail, Mehta Textiles]", column(list, android.R.id.text1).toString());
        // The nominee list is also stored in the session, three entries here.
        assertEquals(3, sessionManager.getNominationList().size());
        // Away to the first tab and back: the page is made anew and asks again.
        ViewPager pager = nominees.findViewById(R.id.pagerConnect);
        // Moving to the first page and back is enough for the Nominees page to be rebuilt and
        // fetch its list again.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(tabs(nominees).indexOf("Nominees"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView again = loadedList(nominees, R.id.simpleExpandableListView);
        assertEquals("[Rao Traders, Shah Retail, Mehta Textiles]", column(again, android.R.id.text1).toString());

        ConnectActivity organizers = openTab("1", "Organizers");
        organizers.findViewById(R.id.btnShowConversations).performClick();
        ConversationsActivity chat = startNext(organizers, ConversationsActivity.class);
        String shown = ((TextView) chat.findViewById(android.R.id.text1)).getText().toString();
        // The chat screen shows the signed-in user's name and phone number with the country code
        // in front.
        assertTrue(shown, shown.contains("user: Asha Rao") && shown.contains("phone: +91 9000000001"));
    }
}
