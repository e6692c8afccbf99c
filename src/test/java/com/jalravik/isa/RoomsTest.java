/*
 * Drives the meeting-room booking screen and the My Bookings screen through Robolectric. Free
 * slots are offered per date through two spinners, a booking is posted and then listed on both
 * screens, and the tests cover a slot already taken, a date without slots, no network, the chat
 * button, threads left after closing and sign-out. items and rows turn adapters into strings so
 * whole lists are compared in one assert. openRooms and bookingTab wait for each asynchronous slot
 * load before a test selects anything, because a selection made earlier would be lost when the
 * adapter is replaced.
 */
package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.freshchat.consumer.sdk.ConversationsActivity;
import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Activities.MeetingroomActivity;
import com.jalravik.isa.Activities.MyBookingActivity;

import conventionserver.ConventionServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Jobs 15 and 16 (meeting rooms, my bookings) and job 27 on those screens.
 */
public class RoomsTest extends AppTestBase {

    /**
     * A null adapter yields an empty list, so a wait on the item count can run before the screen
     * has set any adapter.
     */
    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /** Each row of the list as "room|date|from|to". */
    private static List<String> rows(ListView list) {
        // Rows are built from the adapter with no convertView, so the list needs no layout. An
        // example row is "Room : 101|Feb 22,2019|11:00|11:30".
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.roomNoTv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.bookingDateTv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.bookingFromTv)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.slotTimeTv)).getText());
        }
        return rows;
    }

    /** Opens the meeting rooms as user 1 and waits for the free slots of the first date. */
    private MeetingroomActivity openRooms() throws Exception {
        signIn("1");
        MeetingroomActivity rooms = openFromHome(R.id.homeMeetingRoomsButton, MeetingroomActivity.class);
        Spinner slots = rooms.findViewById(R.id.spinnerCustomSlot);
        // The first date has three free slots for user 1, so a count of 3 shows that the first
        // load has finished.
        waitUntil(() -> items(slots.getAdapter()).size() == 3);
        return rooms;
    }

    /** Opens the booking tab, whose date spinner then reloads the free slots of its date. */
    private Spinner bookingTab(MeetingroomActivity rooms) throws Exception {
        Spinner slots = rooms.findViewById(R.id.spinnerCustomSlot);
        // The adapter in place before the tab click is kept so the wait can tell the reload's new
        // adapter from the old one.
        Adapter before = slots.getAdapter();
        rooms.findViewById(R.id.bookingConfirmTV).performClick();
        waitUntil(() -> slots.getAdapter() != before && slots.getAdapter().getCount() > 0);
        // The frames that lay the new choices out, as a screen would draw them before a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The confirm layout being visible shows that the booking tab, not the list tab, is in
        // front.
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.listviewConfirmLinearlayout).getVisibility());
        return slots;
    }

    @Test
    public void bookedSlotShowsInMySlotsAndMyBookingsAndIsNoLongerOffered() throws Exception {
        MeetingroomActivity rooms = openRooms();
        Spinner slots = bookingTab(rooms);
        // 10:30 on that date is seeded as booked by another user.
        assertEquals("[10:00, 11:00, 12:00]", items(slots.getAdapter()).toString());
        // Index 1 is 11:00. The booked row then runs from 11:00 to 11:30, so a slot lasts half an
        // hour.
        slots.setSelection(1);
        rooms.findViewById(R.id.bookingslotButton).performClick();
        ListView mySlots = rooms.findViewById(R.id.listviewMeetingRoom);
        waitUntil(() -> mySlots.getAdapter() != null);
        assertEquals("Successfully booked", ShadowToast.getTextOfLatestToast());
        assertEquals("[Room : 101|Feb 22,2019|11:00|11:30]", rows(mySlots).toString());
        // After a booking the screen switches to its list view and hides the booking form.
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.listviewListLinearlayout).getVisibility());
        assertEquals(View.GONE, rooms.findViewById(R.id.listviewConfirmLinearlayout).getVisibility());

        MyBookingActivity bookings = openFromHome(R.id.homeMyBookingsButton, MyBookingActivity.class);
        ListView list = bookings.findViewById(R.id.listviewMybooking);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("[Room : 101|Feb 22,2019|11:00|11:30]", rows(list).toString());

        // A newly opened screen loads again, and the slot just booked is gone from the first
        // date's offer.
        Spinner again = openFromHome(R.id.homeMeetingRoomsButton, MeetingroomActivity.class).findViewById(R.id.spinnerCustomSlot);
        waitUntil(() -> again.getAdapter() != null);
        assertEquals("[10:00, 12:00]", items(again.getAdapter()).toString());
    }

    @Test
    public void myBookingsListsTheUsersSeededBooking() throws Exception {
        // User 5 has one booking seeded on the server, and no booking is made first.
        signIn("5");
        MyBookingActivity bookings = openFromHome(R.id.homeMyBookingsButton, MyBookingActivity.class);
        ListView list = bookings.findViewById(R.id.listviewMybooking);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("[Room : 102|Feb 22,2019|10:30|11:00]", rows(list).toString());
    }

    @Test
    public void slotAlreadyTakenIsRefusedWithServersMessage() throws Exception {
        MeetingroomActivity rooms = openRooms();
        bookingTab(rooms);
        // The spinner's default choice, 10:00, is booked first.
        rooms.findViewById(R.id.bookingslotButton).performClick();
        ListView mySlots = rooms.findViewById(R.id.listviewMeetingRoom);
        waitUntil(() -> mySlots.getAdapter() != null);
        // The slot spinner is not reloaded after a booking, so 10:00 is still offered.
        rooms.findViewById(R.id.bookingslotButton).performClick();
        waitUntil(() -> "Slot already booked".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second booking leaves the list at its single row.
        assertEquals(1, mySlots.getAdapter().getCount());
    }

    @Test
    public void dateSwitchOffersThatDatesFreeSlots() throws Exception {
        MeetingroomActivity rooms = openRooms();
        Spinner slots = bookingTab(rooms);
        Spinner dates = rooms.findViewById(R.id.spinnerCustomDate);
        // The dates are offered as day-month-year strings, three of them.
        assertEquals("[22-02-2019, 23-02-2019, 24-02-2019]", items(dates.getAdapter()).toString());
        dates.setSelection(1);
        // The selection reaches the listener on the next layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second date offers only 10:00 and 14:00.
        waitUntil(() -> items(slots.getAdapter()).toString().equals("[10:00, 14:00]"));

        dates.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The third date has no free slot, and the server's message is shown as a toast.
        waitUntil(() -> "No Slots available".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bookingWithNoSlotToChooseOnlySaysSo() throws Exception {
        // Every slot request is answered with a 404 whose message the screen shows as it is.
        server.route("rooms/getSlots", request -> {
            throw new ConventionServer.ApiError(404, "No Slots available");
        });
        signIn("1");
        MeetingroomActivity rooms = openFromHome(R.id.homeMeetingRoomsButton, MeetingroomActivity.class);
        waitUntil(() -> "No Slots available".equals(ShadowToast.getTextOfLatestToast()));
        rooms.findViewById(R.id.bookingConfirmTV).performClick();
        // With the spinner empty, booking is refused on the device: the toast is checked straight
        // away, with no wait for a reply.
        rooms.findViewById(R.id.bookingslotButton).performClick();
        assertEquals("Please select slot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedMeetingRoomsLeaveNoBannerTimerNorRequestThreads() throws Exception {
        signIn("1");
        // Timer and dispatcher threads already running are recorded first, so only the ones this
        // screen starts count when it closes.
        Set<Thread> before = threads(TIMER.or(DISPATCHER));
        ActivityController<MeetingroomActivity> screen = Robolectric.buildActivity(MeetingroomActivity.class).setup();
        MeetingroomActivity rooms = screen.get();
        Spinner slots = rooms.findViewById(R.id.spinnerCustomSlot);
        waitUntil(() -> items(slots.getAdapter()).size() == 3);
        bookingTab(rooms);
        // A booking is made so that a request thread has run before the screen closes.
        rooms.findViewById(R.id.bookingslotButton).performClick();
        waitUntil(() -> "Successfully booked".equals(ShadowToast.getTextOfLatestToast()));
        assertClosingEndsItsThreads(screen, before, TIMER.or(DISPATCHER));
    }

    @Test
    public void withoutNetworkNothingIsLoaded() throws Exception {
        signIn("1");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MeetingroomActivity rooms = openFromHome(R.id.homeMeetingRoomsButton, MeetingroomActivity.class);
        // The offline message is shown as the screen opens, and neither the booking list nor the
        // slot spinner gets an adapter, so nothing was loaded.
        assertEquals(rooms.getString(R.string.nointernetmessage), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) rooms.findViewById(R.id.listviewMeetingRoom)).getAdapter());
        assertNull(((Spinner) rooms.findViewById(R.id.spinnerCustomSlot)).getAdapter());
    }

    @Test
    public void chatButtonOpensConversations() throws Exception {
        MeetingroomActivity rooms = openRooms();
        // The cancelRequest button opens Freshchat's conversations screen.
        rooms.findViewById(R.id.cancelRequest).performClick();
        assertEquals(ConversationsActivity.class.getName(),
                shadowOf(rooms).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionOnMeetingRoomsReturnsToLogin() throws Exception {
        MeetingroomActivity rooms = openRooms();
        bookingTab(rooms);
        // The sign-out is set after the booking tab has loaded, so the booking post is the request
        // that meets it.
        server.loggedOut.add("1");
        rooms.findViewById(R.id.bookingslotButton).performClick();
        waitUntil(rooms::isFinishing);
        assertSignedOut(shadowOf(rooms).getNextStartedActivity());
    }

    @Test
    public void expiredSessionOnMyBookingsReturnsToLogin() throws Exception {
        assertOpeningSignsOut("1", R.id.homeMyBookingsButton, MyBookingActivity.class);
    }
}
