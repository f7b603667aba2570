/*
 * Base for Robolectric tests that run the app against local servers. Before each test it starts
 * those servers once per run and publishes their base addresses as system properties. It also
 * resets the preference and broadcast singletons, so every test begins like a fresh install.
 * Helpers then drive the app as a user would: they follow the activities it starts from the splash
 * screen, send touches through window roots, scroll targets into view and draw frames. They also
 * send requests through BEWIntentService and capture the broadcast reply. Most helpers idle the
 * main looper first, because Robolectric runs posted work only when it is idled.
 */
package com.lannolor.beveryware;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.facebook.GraphStandIn;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.GooglePlacesStandIn;
import standin.ServiceStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points the app at the stand-in servers and runs requests through BEWIntentService. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    /**
     * Static, because JUnit makes a new instance for each test while the servers should start only
     * once; a null serviceBase means they have not started.
     */
    private static String serviceBase, googleBase;
    protected static ServiceStandIn service;
    protected Context context;

    @Before
    public void pointAtStandIns() throws Exception {
        // The two servers start together, so serviceBase alone tells whether both are running.
        if (serviceBase == null) {
            service = new ServiceStandIn(new File("stubs/standin/service-data.txt"));
            serviceBase = service.start();
            googleBase = new GooglePlacesStandIn(new File("stubs/standin")).start();
        }
        System.setProperty("beveryware.service.base", serviceBase);
        System.setProperty("beveryware.google.base", googleBase);
        // This server has its own null check, against facebookBase below.
        if (facebookBase == null) facebookBase = new GraphStandIn().start();
        System.setProperty("beveryware.facebook.base", facebookBase);
        context = RuntimeEnvironment.getApplication();
        // Each test is a fresh install: drop the preferences singleton an earlier test made.
        Field preferences = SharedPreferenceData.class.getDeclaredField("singletonObject");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // Screens of earlier tests stay registered with the broadcast manager singleton: drop it.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        WebServiceGateway.getInstance().setConsumerProfileID("1");
    }

    /**
     * A null value means this server has not started yet.
     */
    private static String facebookBase;

    /** Today plus offset days at the hour: the day a seed date written {+offset ...} in service-data.txt falls on. */
    protected static Calendar day(int offset, int hour) {
        Calendar today = Calendar.getInstance();
        // GregorianCalendar rolls an overflowing day over. For example, offset 3 on the 30th of a
        // 31-day month gives day 33, which becomes the 2nd of the next month; negative offsets
        // roll back the same way.
        return new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE) + offset, hour, 0);
    }

    /** That day in the date pattern. */
    protected static String day(int offset, String pattern) {
        // Uses hour 0 because only the date is formatted.
        return DateFormat.format(pattern, day(offset, 0)).toString();
    }

    /** Signs in as the stand-in's seeded consumer 1, as a successful sign-in leaves the app. */
    protected void signIn() {
        SharedPreferenceData preferences = SharedPreferenceData.getInstance(context);
        preferences.setFreshInstall(true);
        preferences.setConsumerProfileID("1");
        preferences.setUserID("consumer-1");
        preferences.setConsumerName("Dana Reyes");
        preferences.updateLogINStatus(true);
    }

    /**
     * Starts the app at SplashActivity (its video ends, or fails when failVideo is set) and follows
     * each screen it opens, printing it, until one opens no other; returns that one.
     */
    protected Activity startApp(boolean failVideo) throws Exception {
        // setup() takes the splash activity through create, start and resume and makes it visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: " + splash.getClass().getSimpleName());
        // The shadow holds the listeners the activity set, so calling them plays the video's end
        // or failure directly.
        ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.videoview));
        if (failVideo) {
            video.getOnErrorListener().onError(null, 1, 0);
        } else {
            video.getOnCompletionListener().onCompletion(null);
        }
        return follow(splash);
    }

    /** The lifecycle of the last screen follow reached. */
    protected ActivityController<? extends Activity> lastScreen;

    /** Follows each screen the given one opens, printing it, until one opens no other; returns that one. */
    protected Activity follow(Activity screen) throws Exception {
        // Ends once nextScreen has waited its full time with no new activity started.
        for (Intent next; (next = nextScreen()) != null; ) {
            // An intent with no component names no class to build, so it is printed and skipped,
            // and screen stays as it was.
            if (next.getComponent() == null) {
                System.out.println("asks: " + next.getAction());
                continue;
            }
            // Passes the intent on so the new activity's getIntent sees its extras.
            lastScreen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            screen = lastScreen.get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
        }
        return screen;
    }

    /** Waits (up to 6 seconds) until the app's AsyncTasks on the thread pool have all run, so their results can reach the main looper. */
    protected static void awaitBackground() throws InterruptedException {
        // 200 checks 30 ms apart give the 6 seconds. The loop stops early once no task is active
        // and the queue is empty, and on timeout it returns without failing.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int wait = 0; wait < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); wait++)
            Thread.sleep(30);
    }

    /** The next activity the app starts, waiting up to 3 seconds of its time for one. */
    protected Intent nextScreen() throws InterruptedException {
        // 30 rounds, each moving the looper clock 100 ms, give 3 seconds. The real sleep lets
        // background threads progress. getNextStartedActivity consumes the intent, so each start
        // is returned once.
        for (int i = 0; i < 30; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
            // Advancing the clock runs delayed posts that are due, such as a screen opening after
            // a delay.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /** A finger's tap on the view: a touch down and up at the middle of its part on screen, sent through its window. */
    protected static void touch(View view) {
        // With hold 0 and no movement, steps is 1: a single idle of 0 ms and no move events
        // between down and up.
        finger(view, 0, 0, 0);
    }

    /** A finger held on the view past the long-press time. */
    protected static void longTouch(View view) {
        // The 100 ms margin makes the single idle run the long-press callback before the up event
        // is sent.
        finger(view, 0, 0, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** A finger put on the view's middle and drawn dx, dy pixels over 100 ms. */
    protected static void swipe(View view, float dx, float dy) {
        // Ten steps of 10 ms each. With dx of -300, each move event lands 30 pixels further left.
        finger(view, dx, dy, 100);
    }

    /**
     * Lays out the view's window, fails unless a part of the view is on screen, then sends the finger's
     * events to the window's root at that part's middle, so they reach whatever a finger there would reach.
     */
    private static void finger(View view, float dx, float dy, long hold) {
        // Runs pending layout first, so the visible rect measured below is current.
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        // isShown also requires visible, attached ancestors; getGlobalVisibleRect returns false
        // when the view is clipped away entirely.
        assertTrue(view + " is not on screen", view.isShown() && view.getGlobalVisibleRect(seen) && !seen.isEmpty());
        float x = seen.exactCenterX(), y = seen.exactCenterY(); // the visible rect is in its window's coordinates
        // Dispatching from the root lets parents such as a scroll view or drawer intercept the
        // touch, as a real finger's would be.
        View root = view.getRootView();
        // Every event shares this down time; later event times come from the clock that idleFor
        // advances.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = dx == 0 && dy == 0 ? 1 : 10;
        for (int i = 1; i <= steps; i++) {
            // Integer division: a hold of 100 over 10 steps idles 10 ms per step, and a long press
            // idles its whole hold in one step.
            shadowOf(Looper.getMainLooper()).idleFor(hold / steps, TimeUnit.MILLISECONDS);
            if (steps > 1)
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A list clicks a touched row once its pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getPressedStateDuration() + 100, TimeUnit.MILLISECONDS);
    }

    /** The list's row at the position inside the laid-out list, scrolled to first where it is out of sight. */
    protected static View shownRow(AdapterView<?> list, int position) {
        // Idles first so the list has laid out its rows before the visible range is read.
        shadowOf(Looper.getMainLooper()).idle();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            // Scrolls the list so the position is shown, and the idle lets it lay out again.
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Child indexes count from the first visible position. For example, with first visible 5
        // and position 7 this reads child 2; an out-of-range index gives null, which the assert
        // catches.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not shown", row);
        return row;
    }

    /** Scrolls the view's scroll view (if it lies in one) so that the view stands in its middle, as a user would, and returns the view. */
    protected static View reveal(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int top = 0;
        // Climbs the parents adding each top offset, which gives the view's offset inside the
        // nearest ScrollView's content. It stops at that ScrollView, or changes nothing if the
        // view lies in none.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            top += child.getTop();
            if (child.getParent() instanceof ScrollView) {
                ScrollView scroll = (ScrollView) child.getParent();
                // For example, top 1200, height 100 and scroll height 800 give scrollTo(0, 850),
                // which centres the view; ScrollView clamps the value to its content range.
                scroll.scrollTo(0, top + view.getHeight() / 2 - scroll.getHeight() / 2);
                break;
            }
        }
        return view;
    }

    /**
     * Draws the activity's window twice, as the screen's next frames would, and runs what that posts: Robolectric
     * draws no frames by itself, and the drawer slides open or shut (and its shade over the screen goes) only as it is drawn.
     */
    protected static void frame(Activity screen) {
        View window = screen.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            // The bitmap matches the window's size, and createBitmap throws for a zero width or
            // height, so the window must already be laid out.
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the home activity's drawer by its action-bar button and taps the drawer's item with that id, a second after each. */
    protected static void drawerItem(Activity home, int id) {
        // Each tap is followed by a second of looper time and a frame, so the drawer's animation
        // runs and its views settle before the next tap.
        touch(home.findViewById(R.id.action_bar_switch));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        frame(home);
        touch(home.findViewById(id));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        frame(home);
    }

    /** Sends a Method with its (RequestTag, value) pairs and returns the response broadcast back. */
    protected WebServiceResponse run(IntentServiceHelper.Method method, Object... tagValues) {
        ServiceIntentData data = new ServiceIntentData();
        data.setMethod(method);
        // Arguments alternate tag and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-tag in an even slot throws ClassCastException.
        for (int i = 0; i < tagValues.length; i += 2)
            data.addProperty((IntentServiceHelper.RequestTag) tagValues[i], tagValues[i + 1]);
        // A one-element array lets the anonymous receiver store the reply in a local it can only
        // capture as final.
        final WebServiceResponse[] received = new WebServiceResponse[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = intent.getParcelableExtra("data");
            }
        };
        // Registered before the request is handled so the reply cannot be missed.
        // LocalBroadcastManager delivers through the main looper, which is why the looper is idled
        // below.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(IntentServiceHelper.ACTION));
        Intent intent = new Intent(context, BEWIntentService.class).putExtra("data", data);
        // Calls onHandleIntent directly on the test thread, after create() has run onCreate, so
        // the request completes before the next line runs.
        Robolectric.buildService(BEWIntentService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering keeps later broadcasts from writing into this call's array.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        // Null if no reply arrived; if several arrived, the last one is returned.
        return received[0];
    }
}
