/*
 * Drives the account flows end to end in Robolectric: the first-run tutorial, phone sign-in and
 * sign-up, Facebook and Google sign-in and sign-up, forgot password, temporary passwords, the
 * terms of use and sign-out. Each test builds real activities, types into their fields and taps or
 * swipes them with inherited helpers such as touch, swipe, startApp, signIn and drawerItem, then
 * reads the outcome from the latest alert dialog, the next started activity or
 * SharedPreferenceData. After a tap, settle lets background work and the main looper run so
 * dialogs and started screens exist before the assertions. The started-activity queue is shared by
 * the whole application, so nextStarted empties it to keep one step's intents from leaking into
 * the next.
 */
package com.lannolor.beveryware;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.lannolor.beveryware.login.SignInActivity;
import com.lannolor.beveryware.login.SignUpAgreeActivity;
import com.lannolor.beveryware.login.UpdatePassword;
import com.lannolor.beveryware.tutorials.TutorialsActivity;
import com.lannolor.beveryware.widget.CustomViewFlipper;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.service.IntentServiceHelper.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, driven through the real screens against the stand-in servers. */
public class AccountJobsTest extends StandInTest {

    /** A finger's fling of dx pixels across the laid-out pages (a tap where dx is 0), then time for the page to turn. */
    private static void flick(View pages, float dx) {
        // A zero distance becomes a tap rather than a zero-length swipe; the tests show a tap
        // advances one page.
        if (dx == 0)
            touch(pages);
        else
            swipe(pages, dx, 0);
        // Lets 500 ms of main-looper time pass so the page change has run before the displayed
        // child is read.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    /** Types text into the screen's field with that id. */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Lets the app's background work and the main looper run for about two seconds. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 100 ms real sleep and 100 ms of looper time: the sleep lets
        // background threads progress, and awaitBackground plus idleFor deliver their results to
        // the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            awaitBackground();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the view where it is laid out and returns the message of the dialog it leads to. */
    private static String press(View view) throws InterruptedException {
        touch(view);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be one an earlier press opened if it is still showing; only an
        // absent or dismissed dialog gives null.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Strips everything up to the last dot, so a short name ending in ".BEverywareHomeActivity"
     * becomes "BEverywareHomeActivity"; null when nothing was started.
     */
    private static String started() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The last screen started, dropping any started before it (a Facebook sign-in runs twice). */
    private static Intent nextStarted() {
        // Keeps the first intent the queue hands back; the loop below has an empty body because
        // each call itself removes one intent, ending once it returns null.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return last;
    }

    @Test
    public void theTutorialPagesBySwipeAndTapAndEndsAtSignInOnlyOnTheFirstRun() throws Exception {
        // startApp(false) gives the first-run path, whose screen holds the seven-page tutorial
        // flipper.
        Activity first = startApp(false);
        CustomViewFlipper pages = (CustomViewFlipper) first.findViewById(R.id.tutorial_viewflipper);
        assertEquals(7, pages.getChildCount());
        // A 200-pixel fling to the left moves forward one page and one to the right moves back, so
        // the flipper is on page 0 again before the taps.
        flick(pages, -200);
        assertEquals(1, pages.getDisplayedChild());
        flick(pages, 200);
        assertEquals(0, pages.getDisplayedChild());
        // Six taps walk pages 1 to 6, so each tap advances exactly one page.
        for (int page = 1; page < 7; page++) {
            flick(pages, 0);
            assertEquals(page, pages.getDisplayedChild());
        }
        // A tap on the last page leaves the tutorial: on the first run it starts SignInActivity
        // and finishes the tutorial.
        flick(pages, 0);
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The same activity reached from the drawer after signing in must not lead to sign-in.
        signIn();
        drawerItem(startApp(true), R.id.tutorial_btn);
        Intent tutorial = nextStarted();
        assertEquals(TutorialsActivity.class.getName(), tutorial.getComponent().getClassName());
        Activity fromDrawer = Robolectric.buildActivity(TutorialsActivity.class, tutorial).setup().get();
        pages = (CustomViewFlipper) fromDrawer.findViewById(R.id.tutorial_viewflipper);
        // Six leftward flings from page 0 reach the last page, 6, while the screen stays open.
        for (int page = 1; page < 7; page++)
            flick(pages, -200);
        assertEquals(6, pages.getDisplayedChild());
        assertTrue(!fromDrawer.isFinishing());
        // One more fling finishes this instance without starting any screen, unlike the first-run
        // case.
        flick(pages, -200);
        assertNull(nextStarted());
        assertTrue(fromDrawer.isFinishing());
    }

    @Test
    public void phoneSignInChecksTheFieldsRefusesAWrongPasswordAndGoesHome() throws Exception {
        // Each press checks one rule: an empty phone fails the US-number check, a phone with no
        // password fails the length check, and 217555014, nine digits, passes the first check but
        // fails the ten-digit one once a password is typed.
        Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        View signIn = screen.findViewById(R.id.be_signin_btn);
        assertEquals("Please enter a valid US phone number", press(signIn));
        type(screen, R.id.be_signin_phone_edt, "2175550142");
        assertEquals("Please make sure your password is between 4 and 12 characters", press(signIn));
        type(screen, R.id.be_signin_phone_edt, "217555014");
        type(screen, R.id.be_signin_password_edt, "lee-pass");
        assertEquals("Make sure your phone number is exactly 10 digits.", press(signIn));
        type(screen, R.id.be_signin_phone_edt, "2175550142");
        // A wrong password gives the signing_trouble message, clears the password field and starts
        // no screen.
        type(screen, R.id.be_signin_password_edt, "wrong-pass");
        assertEquals(screen.getString(R.string.signing_trouble), press(signIn));
        assertEquals("", ((EditText) screen.findViewById(R.id.be_signin_password_edt)).getText().toString());
        assertNull(nextStarted());

        // The right password starts home and stores the login status and the consumer's name in
        // SharedPreferenceData.
        type(screen, R.id.be_signin_password_edt, "lee-pass");
        press(signIn);
        assertEquals("BEverywareHomeActivity", started());
        assertTrue(SharedPreferenceData.getInstance(context).getLoginStatus());
        assertEquals("Noa Bell", SharedPreferenceData.getInstance(context).getConsumerName());
    }

    /** Opens the screen that the next started intent names. */
    private static Activity open() throws ClassNotFoundException {
        // Builds and sets up the activity the next started intent names, passing that intent so
        // its extras reach the screen; throws NullPointerException if nothing was started.
        Intent next = nextStarted();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void createYourAccountSignsANewPhoneUpAndIn() throws Exception {
        // The sign-in screen's sign-up button opens one screen, whose create-account button opens
        // the phone form.
        touch(Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(R.id.sign_up_btn));
        Activity signUp = open();
        touch(signUp.findViewById(R.id.create_your_account_btn));
        Activity screen = open();
        // Opening the form leaves the previous screen alive; only a right swipe on its layout
        // finishes it.
        assertTrue(!signUp.isFinishing());
        swipe(signUp.findViewById(R.id.fragment_sign_up_layout), 200, 0);
        assertTrue(signUp.isFinishing());
        type(screen, R.id.sign_up_phone_edt, "2175550142");
        type(screen, R.id.sign_up_password_edt, "new-pass");
        // A number already registered is refused with a message; a new number signs up and goes
        // straight home signed in.
        assertEquals("This phone number is already signed up.", press(screen.findViewById(R.id.sign_up_next_btn)));
        type(screen, R.id.sign_up_phone_edt, "2175550177");
        press(screen.findViewById(R.id.sign_up_next_btn));
        assertEquals("BEverywareHomeActivity", started());
        assertTrue(SharedPreferenceData.getInstance(context).getLoginStatus());
    }

    /**
     * Builds a Graph user from a field map with the given id, fixed names and one friend, so tests
     * can check that friends carry into SignUpCredentials.
     */
    private static GraphUser facebookUser(String id) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("id", id);
        fields.put("first_name", "Sam");
        fields.put("last_name", "Cole");
        Map<String, Object> friend = new HashMap<String, Object>();
        friend.put("id", "fb-4002");
        friend.put("name", "Ria Cole");
        fields.put("friends", Collections.singletonList(friend));
        return new GraphUser(fields);
    }

    /** Presses the screen's Google button and OK on its account list. */
    private static void googleSignIn(Activity screen) throws InterruptedException {
        // The Google button shows an account-choice dialog; its positive button picks the account,
        // and settle lets the sign-in requests finish.
        touch(screen.findViewById(R.id.google_plus_icon));
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
    }

    @Test
    public void socialSignInTakesAKnownAccountHomeAndAnUnknownOneToSignUp() throws Exception {
        // Clears any session and account left by earlier tests so the first press has no Facebook
        // account.
        Session.setActiveSession(null);
        Session.setAccount(null);
        Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With no account the press starts no screen.
        press(screen.findViewById(R.id.facebook_login_btn));
        assertNull(nextStarted());
        // A known Facebook id signs in and stores the name taken from the Graph user.
        Session.setAccount(facebookUser("fb-4001"));
        press(screen.findViewById(R.id.facebook_login_btn));
        assertEquals("BEverywareHomeActivity", started());
        assertEquals("Sam Cole", SharedPreferenceData.getInstance(context).getConsumerName());

        Session.setActiveSession(null);
        // An unknown id goes to SignUpAgreeActivity with a SignUpCredentials extra carrying the id
        // and the friend list.
        Session.setAccount(facebookUser("fb-9001"));
        press(Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(R.id.facebook_login_btn));
        Intent signUp = nextStarted();
        assertEquals(SignUpAgreeActivity.class.getName(), signUp.getComponent().getClassName());
        SignUpCredentials credentials = signUp.getParcelableExtra(SignUpAgreeActivity.InentParams.SING_UP_CREDENTIALS.toString());
        assertEquals("fb-9001", credentials.getFacebookID());
        assertEquals("Ria Cole", credentials.getFriendList().get(0).getFriendName());

        // Adds a Google account to the device's AccountManager so the account-choice dialog has an
        // entry to pick.
        shadowOf(AccountManager.get(context)).addAccount(new Account("sam.cole@gmail.com", "com.google"));
        Plus.setAccount("sam.cole@gmail.com", new Person("g-4001", "Sam", "Cole", 0, ""), new Person("g-4002", "Ria", "Cole", 1, ""));
        googleSignIn(Robolectric.buildActivity(SignInActivity.class).setup().get());
        assertEquals("BEverywareHomeActivity", started());

        // An unknown Google person leads to sign-up with the account's email and the second person
        // as a friend.
        Plus.setAccount("new.face@gmail.com", new Person("g-9001", "New", "Face", 1, ""), new Person("g-4002", "Ria", "Cole", 1, ""));
        googleSignIn(Robolectric.buildActivity(SignInActivity.class).setup().get());
        credentials = nextStarted().getParcelableExtra(SignUpAgreeActivity.InentParams.SING_UP_CREDENTIALS.toString());
        assertEquals("new.face@gmail.com", credentials.getEmail());
        assertEquals("Ria Cole", credentials.getFriendList().get(0).getFriendName());

        // With no account set, Google sign-in starts nothing and the sign-in screen stays open.
        Plus.setAccount(null, null);
        screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        googleSignIn(screen);
        assertNull(nextStarted());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void socialSignUpTakesPhoneZipTermsAndAvatarThenWelcomesTheNewConsumerHome() throws Exception {
        // A new Facebook id reaches the sign-up form, which takes a phone and a zip code.
        Session.setActiveSession(null);
        Session.setAccount(facebookUser("fb-9002"));
        press(Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(R.id.facebook_login_btn));
        Activity screen = open();
        type(screen, R.id.phone_number_edt, "2175550188");
        type(screen, R.id.zip_code_edt, "62701");
        // Confirm is refused until the terms box is ticked; a tap on the box checks it.
        assertEquals("Accept Terms of Use.", press(screen.findViewById(R.id.sign_up_confirm_btn)));
        touch(screen.findViewById(R.id.terms_cont_checkBox));
        assertTrue(((CheckBox) screen.findViewById(R.id.terms_cont_checkBox)).isChecked());
        press(screen.findViewById(R.id.sign_up_confirm_btn));
        // The next screen greets by the Graph user's name, and continuing goes home signed in.
        screen = open();
        assertEquals("Welcome, Sam Cole!", ((TextView) screen.findViewById(R.id.welcome_txt)).getText().toString());
        touch(screen.findViewById(R.id.welcome_continue_btn));
        assertEquals("BEverywareHomeActivity", started());
        assertTrue(SharedPreferenceData.getInstance(context).getLoginStatus());
        // Reads the saved profile back through GetConsumerDetails: the phone typed on the form was
        // kept and an avatar path under avatars/ was assigned.
        ConsumerProfile profile = (ConsumerProfile) run(Method.GetConsumerDetails).getData();
        assertEquals("2175550188", profile.getMobilePhone());
        assertTrue(profile.getAvatarImage().startsWith("avatars/"));
    }

    @Test
    public void forgotPasswordTellsPassFailConsumerAndFailCompleteApart() throws Exception {
        // No input, an unknown phone and a known email each give a different result on the same
        // screen.
        touch(Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(R.id.sign_in_forgot_password_btn));
        Activity screen = open();
        View remindMe = screen.findViewById(R.id.forgot_password_remind_me_btn);
        assertEquals("Please enter either your mobile phone number or your email address.", press(remindMe));
        type(screen, R.id.forgot_password_phone_edt, "2175550999");
        // An unknown phone gets the not-found message and the screen stays.
        assertEquals("We couldn't find you in the system. Please check phone number or email you entered for accuracy.", press(remindMe));
        type(screen, R.id.forgot_password_phone_edt, "");
        type(screen, R.id.forgot_password_email_edt, "max@example.com");
        // A known email sends the reminder and finishes the screen.
        press(remindMe);
        assertTrue(screen.isFinishing());

        touch(Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(R.id.sign_in_forgot_password_btn));
        screen = open();
        // This phone gets the temporary-password message but the screen stays until a right swipe
        // closes it.
        type(screen, R.id.forgot_password_phone_edt, "2175550145");
        assertEquals("Please sign in with the temporary password that was sent to you.", press(screen.findViewById(R.id.forgot_password_remind_me_btn)));
        assertTrue(!screen.isFinishing());
        swipe(screen.findViewById(R.id.fragment_forgot_password_layout), 200, 0);
        assertTrue(screen.isFinishing());
    }

    /** Signs in on a new sign-in screen. */
    private static void signInWith(String phone, String password) throws Exception {
        // Each call builds a fresh sign-in screen, so no text from an earlier screen carries over.
        Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(screen, R.id.be_signin_phone_edt, phone);
        type(screen, R.id.be_signin_password_edt, password);
        press(screen.findViewById(R.id.be_signin_btn));
    }

    @Test
    public void aTemporaryPasswordLeadsToUpdatePasswordWhichClearsTheFlag() throws Exception {
        // A sign-in with a temporary password opens UpdatePassword instead of home.
        signInWith("2175550143", "temp-4821");
        Activity screen = open();
        assertTrue(screen instanceof UpdatePassword);
        View save = screen.findViewById(R.id.update_password_save_btn);
        // Save checks for an empty password first, then that both fields match; e.g. jo-pass
        // against jo-pas fails the match.
        assertEquals("Please enter a password.", press(save));
        type(screen, R.id.update_password_edt, "jo-pass");
        type(screen, R.id.update_password_confirm_edt, "jo-pas");
        assertEquals("Make sure your password and confirmation match.", press(save));
        type(screen, R.id.update_password_confirm_edt, "jo-pass");
        // A matching pair goes home and clears the forgot-password flag, and the new password then
        // signs in normally.
        press(save);
        assertEquals("BEverywareHomeActivity", started());
        assertTrue(!SharedPreferenceData.getInstance(context).isForgotPassword());

        signInWith("2175550143", "jo-pass");
        assertEquals("BEverywareHomeActivity", started());
    }

    /** Runs each request the app has started BEWIntentService with, as the service would. */
    private static void serve() {
        // Drains every started service; only intents with a data extra are run, each through a
        // fresh BEWIntentService on this thread by calling onHandleIntent directly.
        for (Intent request; (request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (request.hasExtra("data"))
                Robolectric.buildService(BEWIntentService.class, request).create().get().onHandleIntent(request);
        // Delivers to the main thread what the handled requests posted, such as the terms text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The terms as the view shows them, compared as plain text after the HTML is rendered.
     */
    private static final String TERMS = "By using the app you agree to share your check-ins and messages only with the businesses you choose.";

    @Test
    public void theTermsOfUseComeFromTheServiceAsHtmlOnSignUpAndInTheDrawer() throws Exception {
        // SignUpAgreeActivity reads its credentials from the intent extra, so the test builds one
        // without going through a social sign-in.
        SignUpCredentials credentials = new SignUpCredentials();
        credentials.setMethod(SignUpCredentials.METHOD.FACEBOOK);
        Activity screen = Robolectric.buildActivity(SignUpAgreeActivity.class, new Intent(context, SignUpAgreeActivity.class)
                .putExtra(SignUpAgreeActivity.InentParams.SING_UP_CREDENTIALS.toString(), credentials)).setup().get();
        // Tapping the terms text starts the terms request; serve runs it so the text is set before
        // the check.
        touch(screen.findViewById(R.id.terms_cont_text));
        serve();
        assertEquals(TERMS, ((TextView) screen.findViewById(R.id.terms_and_conditions)).getText().toString());
        // The back button removes the terms view from the hierarchy and shows the confirm button
        // again.
        touch(screen.findViewById(R.id.terms_and_conditions_back_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.findViewById(R.id.terms_and_conditions));
        assertTrue(screen.findViewById(R.id.sign_up_confirm_btn).isShown());

        signIn();
        // The same terms reach the home drawer's terms item once signed in.
        screen = startApp(true);
        drawerItem(screen, R.id.terms_conditions_btn);
        serve();
        assertEquals(TERMS, ((TextView) screen.findViewById(R.id.terms_and_conditions)).getText().toString());
    }

    @Test
    public void signingOutFromTheDrawerEndsTheSessionAndTheNextStartSignsIn() throws Exception {
        signIn();
        // Sign-out from the drawer asks for confirmation first.
        Activity home = startApp(true);
        drawerItem(home, R.id.sign_out_btn);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to leave Everyware?", String.valueOf(shadowOf(leave).getMessage()));
        // Confirming finishes home, starts SignInActivity with NeedToClearCache true, clears the
        // login status and closes the Facebook session.
        touch(leave.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        Intent signIn = nextStarted();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("NeedToClearCache", false));
        assertTrue(!SharedPreferenceData.getInstance(context).getLoginStatus());
        assertTrue(Session.getActiveSession().isClosed());
        // The next run then starts straight at sign-in instead of the tutorial.
        assertTrue(startApp(false) instanceof SignInActivity);
    }
}
