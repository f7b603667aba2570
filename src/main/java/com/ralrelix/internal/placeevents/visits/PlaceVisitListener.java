package com.ralrelix.internal.placeevents.visits;

import com.ralrelix.android.util.Clock;
import com.ralrelix.internal.LoggerFactory;
import com.ralrelix.internal.data.PlaceDataSink;
import com.ralrelix.internal.events.EventRecorder;
import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.internal.places.PlaceStore;
import com.ralrelix.internal.places.Transaction;
import com.ralrelix.internal.support.WeakList;
import com.ralrelix.logging.ErrorLog;
import com.ralrelix.logging.Log;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;
import com.zalsavo.faar.service.geofence.monitoring.events.GeofenceEvent;
import com.zalsavo.faar.service.geofence.monitoring.events.GeofenceEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 *	This class determines when the user enters and exits geofences and beacons, keeps track of the fences
 * 	the user is currently in, and maintains a list of observers that will be notified when the user has
 *	arrived at and departed from a place. 
 *
 */
public class PlaceVisitListener implements VisitListener, GeofenceEventListener
{
    private static final Log log = LoggerFactory.getLogger(PlaceVisitListener.class.getName());
    private static final ErrorLog errorLog = LoggerFactory.getErrorLogger(PlaceVisitListener.class.getName());
    private final Clock clock;
    private final PlaceStore placeStore;
	private EventRecorder eventRecorder;
	private PlaceDataSink sink;
    private final VisitObserverList observers;
    
    /**
     *  Create a PlaceVisitListener.
     * 
     *  @param inClock The clock used to determine when the user departs from a place at a beacon. 
     * 	@param placeStore The place store used to save the user's current position relative to the fences.
     *  
     */
    public PlaceVisitListener(Clock inClock, PlaceStore placeStore, EventRecorder inEventRecorder, PlaceDataSink inSink)
	{
		this.clock = inClock;
		this.placeStore = placeStore;
        this.eventRecorder = inEventRecorder;
        this.sink = inSink;
        observers = new VisitObserverList();
   	}
    
    /**
     *  Get the current places the user currently present.
     * 
     *  @return a list of PlaceState objects representing the places the user is currently present.  
     */
    public final List<PlaceState> getActivePlaces()
    {
    	// A new list on each call holds only places where isAtAnyFence() is true.
    	List<PlaceState> returnList = new ArrayList<PlaceState>();
    	List<InternalPlace> allPlaces = placeStore.getPlaces();
    	for (InternalPlace place: allPlaces)
    	{
    		if (place.isAtAnyFence())
    		{
    			returnList.add(LoggerFactory.toPlaceState(place));
    		}
    	}
    	
    	return returnList;
    }

	@Override
	public final void onGeofenceEvent(GeofenceEvent inGeofenceEvent)
	{
		try
		{
			// Every save for this event shares one transaction. end() runs in the finally block
			// even when a save throws.
			Transaction trans = placeStore.beginTransaction();
			try
			{
				Iterator<InternalPlace> places = placeStore.getPlacesForGeofence(inGeofenceEvent.getGeofenceId());
				for (;places.hasNext();)
				{
					InternalPlace place = places.next();
			        switch (inGeofenceEvent.getType())
			        {
			        	case ARRIVE_EVENT:
			        		{
			        			place.addGeofenceIdCurrentlyIn(inGeofenceEvent.getGeofenceId());
								// A new visit starts when no entry was ever recorded (0) or the
								// last exit is later than the last entry. Entry 1000 with exit
								// 5000 starts a visit. Entry 6000 with exit 5000 is an ongoing
								// visit.
								if (place.getEntryTimeMillis() == 0 || place.getEntryTimeMillis() < place.getExitTimeMillis())
			        			{
									// This is the **first** geofence in the place that we've arrived at, so this is an arrival.
                                    place.setVisitID(UUID.randomUUID().toString());
                                    place.setEntryTimeMillis(inGeofenceEvent.getTimestamp());
                                    placeStore.save(trans, place);
                                    PlaceState placeState = LoggerFactory.toArrivalState(place, PlaceState.Source.GEOFENCE, inGeofenceEvent.getSourceIdentifier());
									// Observers hear of the arrival only after the save succeeds.
									// An IOException from save skips the notification.
									observers.notifyArrived(placeState, place);
			        			}
								else
								{
									// Arrived at more than one fence in the place . . . doesn't signify an arrival
                                    placeStore.save(trans, place);
								}

                            	eventRecorder.recordGeofenceEvent(inGeofenceEvent, place);
                            	break;
			        		}
			        	case DEPART_EVENT:
			        		{
			        			// Recorded before the fence id is removed, so the recorder still
			        			// sees the place as inside this fence.
			        			eventRecorder.recordGeofenceEvent(inGeofenceEvent, place);
			        			place.removeGeofenceIdCurrentlyIn(inGeofenceEvent.getGeofenceId());
								if (!place.isAtAnyFence())
								{
									// User is no longer in any fence of the place, so this is a depart from the place.
									place.setExitTimeMillis(inGeofenceEvent.getTimestamp());
									// The state is built and recorded while the place still holds
									// the visit ID. The ID is cleared only afterwards.
									PlaceState placeState = LoggerFactory.toDepartureState(place, PlaceState.Source.GEOFENCE, inGeofenceEvent.getSourceIdentifier());
									eventRecorder.recordPlaceState(placeState, place);
									place.setVisitID(null);
                                    placeStore.save(trans, place);

									observers.notifyDeparted(placeState);
								}
								else
								{
									// User still in another fence of the place, so just update the place.
									placeStore.save(trans, place);
								}
								
			        			break;
			        		}
	        			// Other event types change no place state.
	        			default:
	        				break;
			        } // switch
				} // for

			} // try
			finally
			{
				trans.end();
			}
		}
		catch(IOException ioex)
		{
			// Places handled before the failure may already be saved and their observers notified.
			errorLog.e( "Unable to persist changed caused by geofence event for: {}", inGeofenceEvent.getGeofenceName());
		}
    }

	@Override
	public void didArrive(InternalBeaconFenceVisit inBeaconFenceVisit)
	{
		try
		{
			Transaction trans = placeStore.beginTransaction();
			try
			{
				// An unknown place id does nothing, but the transaction is still ended.
				InternalPlace place = placeStore.findPlace(inBeaconFenceVisit.getPlaceId());
				if (place != null)
				{
					// A repeated arrival for a beacon already held is ignored entirely, including
					// event recording.
					boolean alreadyInBeacon = place.isCurrentlyAtBeacon(inBeaconFenceVisit.getTransmitterIdentifier());
					if (!alreadyInBeacon)
					{
						place.addBeaconIdCurrentlyIn(inBeaconFenceVisit.getTransmitterIdentifier());
						if (place.getEntryTimeMillis() == 0 || place.getEntryTimeMillis() < place.getExitTimeMillis())
						{
							// This is the **first** beacon in the place that we've arrived at, so this is an arrival.
							place.setEntryTimeMillis(inBeaconFenceVisit.getArrivalDate());
							place.setVisitID(UUID.randomUUID().toString());
							placeStore.save(trans, place);

							PlaceState placeState = LoggerFactory.toArrivalState(place, PlaceState.Source.BEACON, inBeaconFenceVisit.getTransmitterIdentifier());
							observers.notifyArrived(placeState, place);
						}
						else
						{
							// Arrived at more than one beacon in the place . . . doesn't signify an arrival
							placeStore.save(trans, place);
						}
						
						eventRecorder.recordBeaconVisit(inBeaconFenceVisit, place);
					}
				}
			} // try
			finally
			{
				trans.end();
			}
		}
		catch(IOException ioex)
		{
			errorLog.e( "Unable to persist changed caused by beacon event for: {}", inBeaconFenceVisit.getTransmitterIdentifier());
		}		


    }
   
	/**
	 * Sightings never change place state. Only arrivals and departures do.
	 */
	@Override
	public void receivedSighting(Sighting inSighting, InternalBeaconFenceVisit inBeaconFenceVisit)
	{
	}

	@Override
	public void didDepart(InternalBeaconFenceVisit inBeaconFenceVisit)
	{
		try
		{
			Transaction trans = placeStore.beginTransaction();
			try
			{
				InternalPlace place = placeStore.findPlace(inBeaconFenceVisit.getPlaceId());
				if (place != null)
				{
			        // A departure for a beacon never entered is ignored, including event
			        // recording.
			        boolean wasInBeacon = place.isCurrentlyAtBeacon(inBeaconFenceVisit.getTransmitterIdentifier());
					if (wasInBeacon)
					{
						eventRecorder.recordBeaconVisit(inBeaconFenceVisit, place);
						place.removeBeaconIdCurrentlyIn(inBeaconFenceVisit.getTransmitterIdentifier());
						if (place.isAtAnyFence())
						{
							// User still in another beacon fence of the place, so just update the place.
							placeStore.save(trans, place);
						}
						else
						{
							// User is no longer in any fence of the place, so this is a depart from the place.
							place.setExitTimeMillis(clock.currentTimeMillis());
							PlaceState placeState = LoggerFactory.toDepartureState(place, PlaceState.Source.BEACON, inBeaconFenceVisit.getTransmitterIdentifier());
							eventRecorder.recordPlaceState(placeState, place);			
							place.setVisitID(null);
							placeStore.save(trans, place);

							observers.notifyDeparted(placeState);
						}
					}
					// Otherwise the user never entered the beacon, so this is not an exit.
				}
				
			} // try
			finally
			{
				trans.end();
			}
		}
		catch(IOException ioex)
		{
			errorLog.e( "Unable to persist changed caused by beacon event for: {}", inBeaconFenceVisit.getBeaconFenceIdentifier());
		}		

    }

    /**
     *  Add an observer to the place visits, so the observer will be notified when a visit to a place starts and stops.
     * 
     *  @param inObserver The observer to add.
     */
    public final void addObserver(VisitObserver inObserver)
    {
        observers.accept(inObserver);
    }
    
    /**
     *  Remove an observer to the place visits, so the observer will no longer be notified when a visit to a place starts and stops.
     * 
     *  @param inObserver The observer to remove.
     */
    public final void removeObserver(VisitObserver inObserver)
    {
        observers.remove(inObserver);
    }
    
    public final class VisitObserverList extends WeakList<VisitObserver>
    {
        protected VisitObserverList()
        {
        }

        /**
         * Arrivals record the place state here. Departure callers record it themselves before
         * clearing the visit ID, so notifyDeparted does not.
         */
        protected final void notifyArrived(PlaceState inPlaceState, InternalPlace place)
        {
			eventRecorder.recordPlaceState(inPlaceState, place);		
        	for (VisitObserver observer: this)
        	{
        		try
        		{
        			observer.onVisitArrived(inPlaceState);
        		}
        		catch (Exception ex)
        		{
        			// Ignored so the remaining observers are still notified.
        		}
        	}
        } // notifyArrived
        
        protected final void notifyDeparted(PlaceState inPlaceEvent)
        {
        	for (VisitObserver observer: this)
        	{
        		try
        		{
        			observer.onVisitDeparted(inPlaceEvent);
        		}
        		catch (Exception ex)
        		{
        			// Ignored so the remaining observers are still notified.
        		}
        	}
        } // notifyDeparted
    } // VisitObserverList
}
