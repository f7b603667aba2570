/*
 * Callbacks for taps on the message, review, share and check-in icons.
 */
package com.lannolor.beveryware.listeners;

public interface ManageBusinessInfo {
    void onMessageIconClicked ();
    void onReviewIconClicked ();
    void onShareIconClicked ();
    void onCheckInIconClicked ();
}
