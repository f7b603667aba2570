package com.lannolor.beveryware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import com.lannolor.beveryware.tutorials.TutorialsActivity;

import org.junit.Test;

/** The app's start in its host: `mvn -B test -Dtest=AppStartTest` prints each screen it reaches. */
public class AppStartTest extends StandInTest {

    @Test
    public void aFirstRunReachesTheTutorial() throws Exception {
        assertTrue(startApp(false) instanceof TutorialsActivity);
    }

    @Test
    public void aSignedInRunReachesTheHomeActivityWhenTheVideoFails() throws Exception {
        signIn();
        Activity home = startApp(true);
        assertTrue(home instanceof BEverywareHomeActivity);
        assertEquals("HOME", ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertNotNull(home.findViewById(R.id.vertical_scrollview_id));
    }
}
