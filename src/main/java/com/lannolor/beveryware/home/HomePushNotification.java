/*
 * Declares one no-argument, no-result callback, openMessage, for implementers to supply.
 */
package com.lannolor.beveryware.home;

public interface HomePushNotification {
	public void openMessage();
}
