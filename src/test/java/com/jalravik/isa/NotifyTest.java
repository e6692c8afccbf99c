/*
 * Drives the notification centre, the feedback and quiz dialogs its rows open, Home's notification
 * badge and the quiz screens through Robolectric, and checks what the screens show, what the
 * session keeps and what reached the server's per-user JSON records. Each test signs in a seeded
 * user, then builds or opens screens. The helper open follows a click to the intent it started,
 * and notifications waits for the list's adapter and lays the list out so its rows exist.
 * Asynchronous results such as toasts and the badge count are polled through waitUntil. Several
 * tests add the user to server.loggedOut before a request so that the screen's sign-out path is
 * taken.
 */
package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Activities.NotificationCenterActivity;
import com.jalravik.isa.Activities.PeopleToMeet;
import com.jalravik.isa.Activities.QuizActivity;
import com.jalravik.isa.Activities.QuizQuestionActivity;
import com.jalravik.isa.Utilities.BadgeDrawable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 17 and 18, the Home badge of job 4, and job 27 on these screens: notifications, feedback
 * and the quiz against the stand-in server.
 */
public class NotifyTest extends AppTestBase {

    /**
     * Clicks the entry view, takes the intent that click started from the source activity's
     * shadow, checks that it names the expected screen, and then builds that screen from the same
     * intent so any extras reach it. If the click started nothing, the intent is null and reading
     * its component throws, which fails the test.
     */
    private <T extends Activity> T open(Activity from, int entryId, Class<T> screen) throws Exception {
        from.findViewById(entryId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intent targets are compared as class names because the intent carries a ComponentName,
        // not a Class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the centre's list only after its adapter is set, because the notifications arrive
     * asynchronously.
     */
    private ListView notifications(NotificationCenterActivity center) throws Exception {
        ListView list = center.findViewById(R.id.notificationLV);
        waitUntil(() -> list.getAdapter() != null);
        // A ListView creates child rows only on layout, so without this measure and layout
        // getChildAt would return null. The exact 1080 by 5000 size is tall enough for every row
        // of these short lists to be laid out, so child index equals adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /**
     * Each call builds a fresh centre through create, start and resume, so it loads the list again
     * from the server and the session.
     */
    private NotificationCenterActivity center() {
        return Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A visible indicator image marks a row as new. The position is a child index, which matches
     * the adapter position only because the list is laid out unscrolled from the top.
     */
    private boolean dotShown(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.indicationImageView).getVisibility() == View.VISIBLE;
    }

    /**
     * Only the latest toast is compared, so a matching toast that is followed by another one would
     * not satisfy the wait.
     */
    private void toast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until Home's badge shows this count (it asks the server when Home comes to the front). */
    private void badgeShows(HomeActivity home, int count) throws Exception {
        // The decor view is searched again on every poll because the action menu view for the item
        // may not exist yet, or may be replaced when the menu is rebuilt. The item's icon is taken
        // to be a LayerDrawable with a BadgeDrawable layer; any other icon makes the casts throw.
        waitUntil(() -> {
            ActionMenuItemView item = find(home.getWindow().getDecorView());
            return item != null && ((BadgeDrawable) ((LayerDrawable) item.getItemData().getIcon())
                    .findDrawableByLayerId(R.id.ic_badge)).getCount() == count;
        });
    }

    /**
     * Depth-first search of the view tree for the action view of the notifications menu item. It
     * returns the first match, or null when the item is not shown as an action view, for example
     * before the toolbar is laid out.
     */
    private ActionMenuItemView find(View view) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == R.id.action_notifications) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicking a RadioButton checks it, and the RadioGroup then unchecks the rest, so this leaves
     * the first choice selected in each group named.
     */
    private void chooseFirst(Dialog dialog, int... groups) {
        for (int group : groups) {
            ((RadioGroup) dialog.findViewById(group)).getChildAt(0).performClick();
        }
    }

    /**
     * User 1 is seeded with five notifications and has seen none, so the badge first reads 5 − 0 =
     * 5.
     */
    @Test
    public void homeOpensNotificationsAndBadgeShowsTheNewOnes() throws Exception {
        signIn("1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        badgeShows(home, 5);
        NotificationCenterActivity center = open(home, R.id.homeNotificationsButton, NotificationCenterActivity.class);
        ListView list = notifications(center);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Your convention", text(list.getChildAt(0), R.id.title1));
        assertEquals("2019-03-14 17:00:00", text(list.getChildAt(0), R.id.date1));
        // With nothing seen yet, every row is new, the last one included.
        assertTrue(dotShown(list, 4));
        // Opening the centre stores the total as seen, which is what lets the badge fall once Home
        // asks again.
        assertEquals(5, sessionManager.getNotificationCount());
        // Rows are opened by clicking their inner layout LL1, not through the list's item click.
        // The third row leads to the people-to-meet screen.
        list.getChildAt(2).findViewById(R.id.LL1).performClick();
        assertEquals(PeopleToMeet.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming brings Home to the front again, so it asks the server afresh; 5
        // total − 5 seen gives a badge of 0.
        controller.pause().resume();
        badgeShows(home, 0);
    }

    @Test
    public void delegateSendsFeedbackFromNotification() throws Exception {
        signIn("1");
        ListView list = notifications(center());
        list.getChildAt(0).findViewById(R.id.LL1).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // All five questions get their first choice, and the next line then moves question 3 to
        // its second choice.
        chooseFirst(form, R.id.delegateQuestion1RG, R.id.delegateQuestion2RG, R.id.delegateQuestion3RG,
                R.id.delegateQuestion4RG, R.id.delegateQuestion5RG);
        ((RadioGroup) form.findViewById(R.id.delegateQuestion3RG)).getChildAt(1).performClick();
        ((EditText) form.findViewById(R.id.editOtherCommentDelegate)).setText("Well run");
        form.findViewById(R.id.btnOkFeedbackDelegate).performClick();
        toast("Thank you for your feedback.");
        assertFalse(form.isShowing());
        // The sent answers hold one entry per question in order, then the free comment at index 5.
        // So index 0 is the first choice "Excellent", index 2 is question 3's second choice
        // "Good", and index 5 is the typed comment.
        JSONArray sent = server.users.get("1").getJSONObject("feedback").getJSONArray("feedbackDelegate");
        assertEquals("Excellent", sent.getJSONObject(0).getString("answer"));
        assertEquals("Good", sent.getJSONObject(2).getString("answer"));
        assertEquals("Well run", sent.getJSONObject(5).getString("answer"));
        // A fresh centre reopens the same first row; this time it answers with a toast instead of
        // the form.
        ListView again = notifications(center());
        again.getChildAt(0).findViewById(R.id.LL1).performClick();
        assertEquals("You have already submitted this feedback.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presentationFeedbackShowsTopicAndIsKeptForThatSession() throws Exception {
        signIn("1");
        ListView list = notifications(center());
        list.getChildAt(3).findViewById(R.id.LL1).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The topic label comes from the session tied to this notification; the double space is
        // part of the text the screen builds.
        assertEquals("Topic  : Opening keynote: Retail in 2019", ((TextView) form.findViewById(R.id.SessionTopicTextview)).getText().toString());
        chooseFirst(form, R.id.presentationQuestion1RG, R.id.presentationQuestion2RG);
        form.findViewById(R.id.btnOkFeedbackPresentation).performClick();
        toast("Thank you for your feedback.");
        // Presentation feedback is stored under a key that carries its session's id, here 1, so
        // feedback for other sessions is kept apart.
        assertTrue(server.users.get("1").getJSONObject("feedback").has("feedbackPresentation:1"));
    }

    @Test
    public void visitorFeedbackWithNothingChosenIsNotSent() throws Exception {
        // User 3's first notification is a visitor one, so its row opens the visitor form.
        signIn("3");
        ListView list = notifications(center());
        assertEquals("Your visit", text(list.getChildAt(0), R.id.title1));
        list.getChildAt(0).findViewById(R.id.LL1).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // Pressing OK with no choice made is refused on the device. The form stays open and user
        // 3's record never gets a feedback key.
        form.findViewById(R.id.btnOkFeedbackVisitor).performClick();
        assertEquals("all fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertFalse(server.users.get("3").has("feedback"));
    }

    @Test
    public void quizNotificationAnswerIsChecked() throws Exception {
        signIn("1");
        ListView list = notifications(center());
        // The second row of user 1 holds a quiz question and opens an AlertDialog with a text
        // answer field.
        list.getChildAt(1).findViewById(R.id.LL1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editQuizET)).setText("Mumbai");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Right answer!");
        // The server keeps the checked result under quiz entry 11 of user 1's record.
        assertTrue(server.users.get("1").getJSONObject("quiz").getJSONObject("11").getBoolean("correct"));
    }

    @Test
    public void newCountIsWhatArrivedSinceTheLastVisit() throws Exception {
        signIn("1");
        // Three notifications marked as seen out of five leaves 5 − 3 = 2 new ones. These are the
        // first two rows, so the dot shows at position 1 but not at position 2.
        sessionManager.putNotificationCount(3);
        ListView list = notifications(center());
        assertTrue(dotShown(list, 1));
        assertFalse(dotShown(list, 2));
        assertEquals(5, sessionManager.getNotificationCount());
        // The first visit stored 5 as seen, so on a second visit no row is new.
        ListView again = notifications(center());
        assertFalse(dotShown(again, 0));
    }

    @Test
    public void quizFromHomeKeepsProgressInTheSession() throws Exception {
        signIn("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        QuizActivity quiz = open(home, R.id.homeQuizButton, QuizActivity.class);
        QuizQuestionActivity question = open(quiz, R.id.quizButton, QuizQuestionActivity.class);
        // The quiz intro screen finishes itself when it opens the question screen.
        assertTrue(quiz.isFinishing());
        TextView label = question.findViewById(R.id.questionQuizTextview);
        assertEquals("Question No 1", label.getText().toString());
        question.findViewById(R.id.answerBQuizButton).performClick();
        // An answer is chosen by clicking its button and is sent only on submit.
        question.findViewById(R.id.submitQuizButton).performClick();
        toast("Right answer!");
        assertEquals("Question No 2", label.getText().toString());
        // After moving on, the answer buttons again show their plain letter, so an earlier choice
        // is not carried to the next question.
        assertEquals("B", ((TextView) question.findViewById(R.id.answerBQuizButton)).getText().toString());
        question.findViewById(R.id.answerCQuizButton).performClick();
        question.findViewById(R.id.submitQuizButton).performClick();
        toast("Wrong answer, the right one is A: Stock keeping unit.");
        // Two answers were sent, so the session now holds question 3. The next line shows a newly
        // built screen resuming there.
        assertEquals(3, sessionManager.getQuizQuestionNO());
        QuizQuestionActivity later = Robolectric.buildActivity(QuizQuestionActivity.class).setup().get();
        assertEquals("Question No 3", ((TextView) later.findViewById(R.id.questionQuizTextview)).getText().toString());
        // The wrong answer to question 2 is still recorded on the server, with correct set to
        // false.
        assertFalse(server.users.get("1").getJSONObject("quiz").getJSONObject("2").getBoolean("correct"));
    }

    @Test
    public void lastQuestionEndsTheQuiz() throws Exception {
        signIn("1");
        // Starting at 10 makes the next right answer the last one.
        sessionManager.putQuizQuestionNO(10);
        QuizQuestionActivity question = Robolectric.buildActivity(QuizQuestionActivity.class).setup().get();
        question.findViewById(R.id.answerAQuizButton).performClick();
        question.findViewById(R.id.submitQuizButton).performClick();
        toast("Right answer!");
        // The stored number moves past the last question to 11, but the label stays at question 10
        // because there is no eleventh to show.
        assertEquals(11, sessionManager.getQuizQuestionNO());
        assertEquals("Question No 10", ((TextView) question.findViewById(R.id.questionQuizTextview)).getText().toString());
        question.findViewById(R.id.answerAQuizButton).performClick();
        // With no question left, tapping an answer only shows the completion toast.
        assertEquals("You have completed The Retail Quiz successfully.", ShadowToast.getTextOfLatestToast());
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        quiz.findViewById(R.id.quizButton).performClick();
        assertEquals("You have submitted all the Answer", ShadowToast.getTextOfLatestToast());
        // The intro screen refuses to open the question screen once all answers are in, so no
        // activity is started.
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }

    @Test
    public void logoutOnNotificationsWipesSessionAndOpensLogin() throws Exception {
        signIn("1");
        // A non-zero seen count is stored so that the session wipe has something to clear.
        sessionManager.putNotificationCount(2);
        server.loggedOut.add("1");
        NotificationCenterActivity center = center();
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the polled value is kept in an
        // array, which the lambda can write to, and checked afterwards rather than fetched again.
        waitUntil(() -> (next[0] = shadowOf(center).getNextStartedActivity()) != null);
        assertSignedOut(next[0]);
        assertTrue(center.isFinishing());
    }

    @Test
    public void logoutOnFeedbackFromANotificationWipesSessionAndOpensLogin() throws Exception {
        signIn("1");
        NotificationCenterActivity center = center();
        ListView list = notifications(center);
        list.getChildAt(0).findViewById(R.id.LL1).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        chooseFirst(form, R.id.delegateQuestion1RG, R.id.delegateQuestion2RG, R.id.delegateQuestion3RG,
                R.id.delegateQuestion4RG, R.id.delegateQuestion5RG);
        // The user is marked as logged out only after the form is filled, so the feedback post is
        // the request that meets the sign-out.
        server.loggedOut.add("1");
        form.findViewById(R.id.btnOkFeedbackDelegate).performClick();
        assertSignedOut(nextStarted(center));
    }

    @Test
    public void logoutOnQuizQuestionWipesSessionAndOpensLogin() throws Exception {
        signIn("1");
        // A stored question number of 4 shows the wipe. After sign-out the number reads 1 again.
        sessionManager.putQuizQuestionNO(4);
        server.loggedOut.add("1");
        QuizQuestionActivity question = Robolectric.buildActivity(QuizQuestionActivity.class).setup().get();
        question.findViewById(R.id.answerDQuizButton).performClick();
        question.findViewById(R.id.submitQuizButton).performClick();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(question).getNextStartedActivity()) != null);
        assertSignedOut(next[0]);
        assertEquals(1, sessionManager.getQuizQuestionNO());
    }

    @Test
    public void answerSentTwiceBeforeItsReplyMovesTheQuizOnByOne() throws Exception {
        signIn("1");
        // A server that takes an answer again, as it takes the first one.
        server.route("user/quizAnswer", request -> new JSONObject().put("message", "Saved"));
        QuizQuestionActivity question = Robolectric.buildActivity(QuizQuestionActivity.class).setup().get();
        question.findViewById(R.id.answerAQuizButton).performClick();
        question.findViewById(R.id.submitQuizButton).performClick();
        // The second submit is sent before the first reply arrives, so both requests carry
        // question 1.
        question.findViewById(R.id.submitQuizButton).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // Two replies came back, but the quiz moved on by only one question, from 1 to 2.
        assertEquals(2, sessionManager.getQuizQuestionNO());
        assertEquals("Question No 2", ((TextView) question.findViewById(R.id.questionQuizTextview)).getText().toString());
    }
}
