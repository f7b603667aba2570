// Proximity SDK stand-in: the app's place events; monitoring feeds place visits to its listeners.
package com.ralrelix.android;

import com.ralrelix.internal.InternalComponents;
import com.ralrelix.internal.placeevents.PlaceMapper;
import com.ralrelix.internal.placeevents.visits.PlaceState;
import com.ralrelix.internal.placeevents.visits.PlaceVisitListener;
import com.ralrelix.internal.placeevents.visits.VisitObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaceManager implements VisitObserver {
	private static final PlaceManager instance = new PlaceManager();
	private final List<PlaceEventListener> listeners = new CopyOnWriteArrayList<PlaceEventListener>();

	public static PlaceManager getInstance() {
		return instance;
	}

	public void addPlaceEventListener(PlaceEventListener listener) {
		listeners.add(listener);
	}

	public void removePlaceEventListener(PlaceEventListener listener) {
		listeners.remove(listener);
	}

	/** Needs Gimbal.setApiKey first. */
	public void startMonitoring() {
		InternalComponents components = InternalComponents.getInstance();
		PlaceVisitListener visits = components.getPlaceVisitListener();
		visits.removeObserver(this);
		visits.addObserver(this);
		components.getLocationServiceController().enable();
	}

	@Override
	public void onVisitArrived(PlaceState state) {
		Place place = PlaceMapper.toPlace(state.getPlace());
		for (PlaceEventListener listener : listeners) {
			listener.onEntry(place, state.getArrivalTime());
		}
	}

	@Override
	public void onVisitDeparted(PlaceState state) {
		Place place = PlaceMapper.toPlace(state.getPlace());
		for (PlaceEventListener listener : listeners) {
			listener.onExit(place, state.getArrivalTime(), state.getDepartureTime());
		}
	}
}
