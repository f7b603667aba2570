// Proximity SDK stand-in for the BLE scanner: each advertisement it is given goes through the sighting
// parsers to the sighting facade and the resolver chain; resolved sightings become beacon fence visits
// for the visit listeners.
package com.ralrelix.internal;

import android.content.Context;

import com.ralrelix.internal.receiver.ReceiverStore;
import com.ralrelix.internal.support.WeakList;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.ProximityOptions;
import com.ralrelix.proximity.VisitListener;
import com.ralrelix.proximity.core.bluetooth.AdvertisementPacket;
import com.ralrelix.proximity.core.location.LocationProvider;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingFacadeImpl;
import com.ralrelix.proximity.core.sighting.SightingHandler;
import com.ralrelix.proximity.core.sighting.SightingListener;
import com.ralrelix.proximity.core.sighting.SightingParser;
import com.ralrelix.proximity.core.sighting.parser.PlaceholderSightingParser;
import com.ralrelix.proximity.core.sighting.parser.ShortIdPayloadSightingParser;
import com.ralrelix.proximity.core.sighting.parser.TelemetrySightingParser;
import com.ralrelix.proximity.core.sighting.parser.UuidPayloadSightingParser;
import com.ralrelix.proximity.core.sighting.resolver.ResolverChain;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;
import com.ralrelix.proximity.impl.PlaceInternal;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.ralrelix.proximity.sensor.SensorReadings;
import com.ralrelix.services.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeaconMonitor implements SightingHandler, SightingListener {
	private static final WeakList<VisitListener> appListeners = new WeakList<VisitListener>();
	private final SightingParser[] parsers = {new UuidPayloadSightingParser(), new ShortIdPayloadSightingParser(),
			new TelemetrySightingParser(), new PlaceholderSightingParser()};
	private final Map<String, InternalBeaconFenceVisit> visits = new LinkedHashMap<String, InternalBeaconFenceVisit>();
	private final Context context;
	private final VisitListener placeVisits;
	private final LocationProvider location;
	private ResolverChain chain;
	private SightingFacadeImpl facade;
	private String receiverUuid;
	private volatile boolean started;

	BeaconMonitor(Context context, VisitListener placeVisits, LocationProvider location) {
		this.context = context;
		this.placeVisits = placeVisits;
		this.location = location;
	}

	/** The app's visit listener hears the beacons of every scan from now on. */
	public static void register(VisitListener listener, ProximityOptions options) {
		appListeners.accept(listener);
	}

	/** The app's visit listener hears no more scans. */
	public static void unregister(VisitListener listener) {
		appListeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public synchronized void start() {
		if (chain == null) {
			ReceiverStore receiver = new ReceiverStore(context);
			receiverUuid = receiver.getReceiverUUID();
			facade = new SightingFacadeImpl(ServiceLocator.getInstance().getProximityServiceClient(), location, receiver);
			facade.setListener(this);
			chain = new ResolverChain(this);
		}
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** One BLE scan result, as the device's scanner reports it. */
	public void onScan(byte[] scanRecord, int rssi) {
		if (!started) {
			return;
		}
		AdvertisementPacket packet = new AdvertisementPacket(scanRecord);
		for (SightingParser parser : parsers) {
			Sighting sighting;
			try {
				sighting = parser.parse(packet, rssi);
			} catch (RuntimeException e) {
				continue; // not this parser's format
			}
			if (sighting != null) {
				if (Byte.valueOf((byte) 2).equals(sighting.getPacketFormat())) {
					SensorReadings.record(sighting.getServiceId(), sighting.getTemperature(), sighting.getBatteryLevel());
				}
				departStale(sighting.getDate().getTime());
				facade.receiveSighting(sighting);
				chain.resolve(sighting, receiverUuid);
				return;
			}
		}
	}

	private List<VisitListener> listeners() {
		List<VisitListener> all = new ArrayList<VisitListener>();
		all.add(placeVisits);
		for (VisitListener listener : appListeners) {
			all.add(listener);
		}
		return all;
	}

	private synchronized void departStale(long now) {
		for (Iterator<InternalBeaconFenceVisit> it = visits.values().iterator(); it.hasNext();) {
			InternalBeaconFenceVisit visit = it.next();
			if (!visit.seenAt(now, false)) {
				it.remove();
				for (VisitListener listener : listeners()) {
					listener.didDepart(visit);
				}
			}
		}
	}

	@Override
	public synchronized void handle(Sighting sighting, TransmitterInternal transmitter) {
		List<PlaceInternal> places = transmitter.getPlaces();
		if (places == null || places.isEmpty()) {
			places = Collections.singletonList(null);
		}
		long time = sighting.getDate().getTime();
		for (PlaceInternal place : places) {
			String key = transmitter.getIdentifier() + "/" + (place == null ? "" : place.getUuid());
			InternalBeaconFenceVisit visit = visits.get(key);
			boolean arrived = visit == null;
			if (arrived) {
				visit = new InternalBeaconFenceVisit(transmitter, place, time, sighting.getRssi());
				visits.put(key, visit);
			} else {
				visit.seenAt(time, true);
			}
			for (VisitListener listener : listeners()) {
				if (arrived) {
					listener.didArrive(visit);
				}
				listener.receivedSighting(sighting, visit);
			}
		}
	}

	@Override
	public void onSightingStored() {
		facade.uploadSightings(new ProximityCallback<Void>() {
			@Override
			public void success(Void value) {
			}

			@Override
			public void failure(int errorCode, String errorMessage) {
				// kept in the buffer for the next upload
			}
		});
	}
}
