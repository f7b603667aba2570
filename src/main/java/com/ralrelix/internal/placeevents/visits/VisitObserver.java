package com.ralrelix.internal.placeevents.visits;

/**
 *	Implement this interface to get notified that a visit to a place has started or
 *	stopped.
 */
public interface VisitObserver
{
	/**
	 * Called when a visit to a place has started.
	 */
	public void onVisitArrived(PlaceState inPlaceState);
	
	/**
	 * Called when a visit to a place has ended.
	 */
	public void onVisitDeparted(PlaceState inPlaceState);
}
