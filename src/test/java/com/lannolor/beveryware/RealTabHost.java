/*
 * Robolectric shadows for TabHost and its TabSpec that replace nothing.
 */
package com.lannolor.beveryware;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and adds no tab views to the
 * TabWidget, which the home screen's tab bar reads; these shadows let the real TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Empty, so every TabSpec call reaches the real TabSpec code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
