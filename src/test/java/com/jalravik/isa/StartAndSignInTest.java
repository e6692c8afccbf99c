/*
 * Drives the start, sign-in and sign-up screens under Robolectric against a local convention
 * server, checking what each screen shows, what it sends and which screen it opens next. Each test
 * builds an activity with its lifecycle run through resume, types into views and clicks them
 * directly, then waits on the server's state or on view visibility, since replies arrive on other
 * threads. The server, the session store and the waiting helpers come from the shared base class.
 * Sign-in codes are read from the server's outbox, which is keyed by mobile number or email.
 */
package com.jalravik.isa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.support.design.widget.TextInputLayout;

import com.jalravik.isa.Activities.HomeActivity;
import com.jalravik.isa.Activities.LoginActivity;
import com.jalravik.isa.Activities.NotificationCenterActivity;
import com.jalravik.isa.Activities.SignUpActivity;
import com.jalravik.isa.Activities.SplashActivity;
import com.jalravik.isa.Application.ISAApplication;

import conventionserver.ConventionServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

/**
 * Jobs 1, 2, 3 and 27 on the sign-in screens: the start, sign-in by OTP, sign-up.
 */
public class StartAndSignInTest extends AppTestBase {

    /**
     * Runs the login screen through create, start and resume with the given intent, so tests can
     * hand it an intent another screen produced.
     */
    private LoginActivity login(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly, with no key events, so only text watchers and later reads see it.
     */
    private void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void tap(android.app.Activity activity, int id) {
        // Runs the view's click listener synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    @Test
    public void startFetchesServerAddressesConnectsMqttAndOpensLogin() throws Exception {
        // Clears stored preferences so the splash starts as on a fresh install, with no saved
        // addresses or user.
        sessionManager.deleteAllSharePrefs();
        // Grants all four permissions up front, so the splash has nothing to ask and goes on to
        // fetch addresses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> server.baseUrl().equals(sessionManager.getNewBaseURL()));
        assertEquals(ConventionServer.mqttUrl(), sessionManager.getMQTTBaseURL());
        ISAApplication application = (ISAApplication) RuntimeEnvironment.getApplication();
        waitUntil(() -> application.client.isConnected());
        // Advances the main looper by two seconds so any delayed switch from the splash to the
        // login screen gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The system's answer to the splash screen's permission dialog: the request is over, every permission refused. */
    private static void refuseAll(SplashActivity splash) {
        // Reads the four permissions the splash asked for, so the refusal answers exactly that
        // request.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        // Calling onRequestPermissionsResult directly skips the framework step that clears this
        // flag; while it stays set the activity ignores a new request, so the re-ask checked later
        // could not happen.
        ReflectionHelpers.setField(splash, "mHasCurrentPermissionsRequest", false);
        // Minus one is the framework's denied value, one for each of the four permissions.
        splash.onRequestPermissionsResult(SplashActivity.MULTIPLE_PERMISSIONS, asked, new int[]{-1, -1, -1, -1});
        // Lets three seconds of posted work run, which covers any delayed reaction to the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    @Test
    public void refusedPermissionIsAskedAgainAndLoginWaits() {
        // Refused once: the system still shows the request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        refuseAll(splash);
        // A new request for all four permissions is expected after the refusal, because the
        // rationale flag is set.
        assertEquals(4, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // Drains every intent the splash started; none names a component, so no app screen, login
        // included, was opened while permissions are missing.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void permissionRefusedForGoodLetsLoginOpen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Drops the intent started during setup, so the next read after the refusal returns
        // whatever the refusal itself started.
        shadowOf(splash).getNextStartedActivity();
        refuseAll(splash);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private String errorOf(LoginActivity login, int layoutId) {
        // String.valueOf turns an absent error into "null", so a missing message fails the
        // comparison instead of throwing.
        return String.valueOf(((TextInputLayout) login.findViewById(layoutId)).getError());
    }

    private void assertHomeOpensFor(LoginActivity login, String userId) throws Exception {
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(userId, sessionManager.getUserInfo().getUserId());
    }

    @Test
    public void signInByMobileWithResend() throws Exception {
        LoginActivity login = login(new Intent());
        type(login, R.id.loginMobileEdittext, "9000000001");
        tap(login, R.id.getOtpButton);
        waitUntil(() -> login.findViewById(R.id.relative_viewOtp).getVisibility() == View.VISIBLE);
        // Removing the first code means the wait below only passes once the resend has put a new
        // code in the outbox.
        String first = server.outbox.remove("9000000001");
        tap(login, R.id.resendTV);
        waitUntil(() -> server.outbox.containsKey("9000000001") && login.findViewById(R.id.progressbarLogin).getVisibility() == View.GONE);
        String resent = server.outbox.get("9000000001");
        // The server alone checks the code: the first one no longer counts.
        if (!first.equals(resent)) {
            type(login, R.id.OTPEditText, first);
            tap(login, R.id.verifyOTPButton);
            waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(LoginActivity.class.getName(), login.getComponentName().getClassName());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        type(login, R.id.OTPEditText, resent);
        tap(login, R.id.verifyOTPButton);
        // Mobile 9000000001 belongs to user "1" on the server, whose company is checked next.
        assertHomeOpensFor(login, "1");
        assertEquals("Rao Traders", sessionManager.getUserInfo().getUserCompany());
    }

    @Test
    public void signInByEmailAfterBackToPhone() throws Exception {
        LoginActivity login = login(new Intent());
        // Switches the screen from the mobile field to the email box.
        tap(login, R.id.otherListTV);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginWithEmailbox).getVisibility());
        type(login, R.id.loginWithEmailEdittext, "meera@mail.example");
        tap(login, R.id.getOtpWithEmailButton);
        waitUntil(() -> login.findViewById(R.id.relative_viewOtp).getVisibility() == View.VISIBLE);
        // Going back restores the phone view while the email field keeps its text, so the second
        // tap below asks for a new code.
        tap(login, R.id.backtophone);
        assertEquals(View.VISIBLE, login.findViewById(R.id.relative_viewLogin).getVisibility());
        tap(login, R.id.getOtpWithEmailButton);
        waitUntil(() -> login.findViewById(R.id.relative_viewOtp).getVisibility() == View.VISIBLE);
        // The outbox holds one entry per address, so this reads the code from the second request.
        type(login, R.id.OTPEditText, server.outbox.get("meera@mail.example"));
        tap(login, R.id.verifyOTPButton);
        assertHomeOpensFor(login, "3");
    }

    @Test
    public void storedUserGoesStraightToHome() throws Exception {
        // With user "5" already stored, the login screen opens home at once and finishes without
        // asking for input.
        signIn("5");
        LoginActivity login = login(new Intent());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void shortMobileEmptyEmailAndShortOtpAreRefused() {
        LoginActivity login = login(new Intent());
        // Five digits are too short, so the screen sets the field error and sends nothing.
        type(login, R.id.loginMobileEdittext, "90000");
        tap(login, R.id.getOtpButton);
        assertEquals("Enter valid number.", errorOf(login, R.id.loginMobileInputLayout));
        tap(login, R.id.otherListTV);
        // The email field is still empty here.
        tap(login, R.id.getOtpWithEmailButton);
        assertEquals("Enter valid email.", errorOf(login, R.id.loginWithEmailInputLayout));
        // The OTP field is empty, which is also refused.
        tap(login, R.id.verifyOTPButton);
        assertEquals("Enter valid otp.", errorOf(login, R.id.OTPInputLayout));
        // None of the three refused inputs reached the server.
        assertTrue(server.outbox.isEmpty());
    }

    @Test
    public void unknownNumberSignsUpThenLoginAsksForItsOtp() throws Exception {
        LoginActivity login = login(new Intent());
        type(login, R.id.loginMobileEdittext, "9111111111");
        tap(login, R.id.getOtpButton);
        // A number the server does not know sends the user to sign-up instead of showing the OTP
        // view.
        Intent toSignUp = nextStarted(login);
        assertEquals(SignUpActivity.class.getName(), toSignUp.getComponent().getClassName());

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        assertEquals("9111111111", ((EditText) signUp.findViewById(R.id.eMobileNo)).getText().toString());
        Spinner categories = signUp.findViewById(R.id.eCategorySpinner);
        // The categories load asynchronously; five entries mean the list has arrived.
        waitUntil(() -> categories.getCount() == 5);
        // Index 2 is the third entry, which the server must store as "Textiles" for the new user
        // "10".
        categories.setSelection(2);
        type(signUp, R.id.eFirstName, "Kiran");
        type(signUp, R.id.eLastName, "Bose");
        tap(signUp, R.id.btn_createAc);
        Intent toLogin = nextStarted(signUp);
        assertEquals("Textiles", server.users.get("10").getString("category"));

        // The intent from sign-up carries the number, so the new login screen requests its code
        // unprompted.
        LoginActivity loginAgain = login(toLogin);
        waitUntil(() -> server.outbox.containsKey("9111111111"));
        assertEquals(View.VISIBLE, loginAgain.findViewById(R.id.relative_viewOtp).getVisibility());
    }

    @Test
    public void signUpWithoutAReplySaysSoAndItsBannerStopsWithIt() throws Exception {
        // Records the timer threads already running, so the final check can tell them apart from
        // the ones this screen starts.
        Set<Thread> timers = threads(TIMER);
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        SignUpActivity signUp = screen.get();
        Spinner categories = signUp.findViewById(R.id.eCategorySpinner);
        waitUntil(() -> categories.getCount() == 5);
        type(signUp, R.id.eFirstName, "Kiran");
        type(signUp, R.id.eLastName, "Bose");
        type(signUp, R.id.eMobileNo, "9111111111");
        // With the server stopped, the create request gets no reply and takes the network-error
        // path.
        server.stop();
        tap(signUp, R.id.btn_createAc);
        waitUntil(() -> "Network error,Try again".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be hidden again after the failure.
        assertEquals(View.GONE, signUp.findViewById(R.id.registrationProgressbar).getVisibility());
        assertClosingEndsItsThreads(screen, timers, TIMER);
    }

    @Test
    public void signUpWithoutNamesIsRefused() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.eMobileNo, "9111111111");
        tap(signUp, R.id.btn_createAc);
        assertEquals(signUp.getString(R.string.error_field_required), String.valueOf(((EditText) signUp.findViewById(R.id.eFirstName)).getError()));
        // The server still holds its nine users, so no account was created.
        assertEquals(9, server.users.size());
    }

    @Test
    public void logoutFromServerWipesSessionAndRestartsLogin() throws Exception {
        // A nonzero notification count gives the sign-out check something that must be wiped.
        sessionManager.putNotificationCount(3);
        // Every validate request now answers 401 "logout", so the first tap on get OTP takes the
        // sign-out path.
        server.route("user/validate", request -> {
            throw new ConventionServer.ApiError(401, "logout");
        });
        LoginActivity login = login(new Intent());
        type(login, R.id.loginMobileEdittext, "9000000001");
        tap(login, R.id.getOtpButton);
        assertSignedOut(nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void signsInAgainAfterTheServerEndedTheSession() throws Exception {
        signIn("1");
        // Marks user "1" as ended, so that user's next request answers "logout".
        server.loggedOut.add("1");
        NotificationCenterActivity center = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        // The notification center, refused by the server, starts the login screen; the test builds
        // it from that same intent.
        LoginActivity login = login(nextStarted(center));
        type(login, R.id.loginMobileEdittext, "9000000001");
        tap(login, R.id.getOtpButton);
        waitUntil(() -> login.findViewById(R.id.relative_viewOtp).getVisibility() == View.VISIBLE);
        type(login, R.id.OTPEditText, server.outbox.get("9000000001"));
        tap(login, R.id.verifyOTPButton);
        assertHomeOpensFor(login, "1");
    }
}
