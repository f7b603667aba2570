/*
 * Checks where the app's launch chain ends: the tutorial on a first run, the home activity's HOME
 * tab when signed in, and that a splash or main screen sent to the background starts its successor
 * only once resumed. Screens are reached through the inherited startApp, nextScreen and follow
 * helpers.
 */
package com.lannolor.beveryware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.VideoView;

import com.lannolor.beveryware.tutorials.TutorialsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app's start in its host: `mvn -B test -Dtest=AppStartTest` prints each screen it reaches. */
public class AppStartTest extends StandInTest {

    @Test
    public void aFirstRunReachesTheTutorial() throws Exception {
        assertTrue(startApp(false) instanceof TutorialsActivity);
    }

    @Test
    public void aSignedInRunReachesTheHomeActivityWhenTheVideoFails() throws Exception {
        // signIn before startApp(true) gives the signed-in path; the scroll view shows the HOME
        // tab's content was built.
        signIn();
        Activity home = startApp(true);
        assertTrue(home instanceof BEverywareHomeActivity);
        assertEquals("HOME", ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertNotNull(home.findViewById(R.id.vertical_scrollview_id));
    }

    @Test
    public void aStartScreenLeftWithHomeOpensTheNextOneOnlyWhenTheUserComesBack() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Fires the video view's error listener with what 1 means,
        // MediaPlayer.MEDIA_ERROR_UNKNOWN, so the splash stops waiting on its video while still in
        // front.
        shadowOf((VideoView) splash.get().findViewById(R.id.videoview)).getOnErrorListener().onError(null, 1, 0);
        // Stopped before a next screen is started, so nothing is queued until restart and resume.
        splash.pause().stop();
        assertNull(nextScreen());
        splash.restart().resume();
        // MainActivity likewise starts nothing while stopped and hands on to the tutorial once
        // resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextScreen()).setup().pause().stop();
        assertNull(nextScreen());
        main.restart().resume();
        assertTrue(follow(main.get()) instanceof TutorialsActivity);
    }
}
