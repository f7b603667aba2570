/*
 * Single callback asking an implementer to stop popping a fragment.
 */
package com.lannolor.beveryware.listeners;

public interface NotifySlidePanelFragment {
    public void stopPopFragment();
}
