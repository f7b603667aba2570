package com.ralrelix.proximity.core.sighting.resolver;

import com.ralrelix.internal.Utils;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.cache.DataMaskCache;
import com.ralrelix.proximity.core.cache.PlaceCache;
import com.ralrelix.proximity.core.cache.TransmitterCache;
import com.ralrelix.proximity.core.service.client.ProximityServiceClient;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingHandler;
import com.ralrelix.proximity.impl.PlaceInternal;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.ralrelix.protocol.ProtocolPlace;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * Records sightings whose payload is in the place cache and resolves them through the proximity
 * service.
 */
public class LookupResolver implements SightingResolver {

  private static final com.ralrelix.logging.Logger LOG = Utils.getLogger(LookupResolver.class.getName());

  private static final com.ralrelix.logging.ErrorLogger ERROR_LOG = Utils.getErrorLogger(LookupResolver.class.getName());

  
  private com.ralrelix.internal.places.PlacesService placesService;
  
  private ProximityServiceClient resolverService;

  /**
   * Original sighting handler to use for callbacks
   */
  private SightingHandler handler;

  /**
   * Most recent place lookups
   */
  private PlaceCache placeCache;

  /**
   * Transmitter cache to add discovered transmitters
   */
  private TransmitterCache transmitterCache;

  /**
   * 
   * @param handler
   *          sighting handler
   * @param transmitterCache
   *          {@link TransmitterCache}
   * @param placesCache
   *          {@link PlaceCache}
   * @param resolverService
   *          {@link ProximityServiceClient}
   * @param placesService
   *          service receiving the resolved places
   */
  public LookupResolver(SightingHandler handler, TransmitterCache transmitterCache,
      PlaceCache placesCache, ProximityServiceClient resolverService, com.ralrelix.internal.places.PlacesService placesService) {
    placeCache = placesCache;
    this.transmitterCache = transmitterCache;
    this.handler = handler;
    this.resolverService = resolverService;
    this.placesService = placesService;
  }

  /**
   * Returns true as soon as the request is sent, before any response, so later resolvers are
   * skipped even if the lookup fails.
   */
  @Override
  public final boolean resolve(final Sighting sighting, final String rUuid) {
    boolean possiblyResolved = true;

    // Only payloads already in the place cache are sent for lookup; others fall through as
    // unresolved.
    if (placeCache.contains(sighting.getPayload())) {

      // add the sighting to the place cache
      placeCache.add(sighting);

      ResolveTransmittersRequest request = new ResolveTransmittersRequest();
      request.setPayload(sighting.getPayload());
      request.setReceiverUuid(rUuid);
      request.setSighting(sighting);

      // The callback may run later on another thread, which is why handleResponse is synchronized.
      resolverService.resolveTransmitters(request, new ProximityCallback() {

        @Override
        public void success(Object returnValue) {
          handleResponse((ResolveTransmittersResponse) returnValue);
        }

        @Override
        public void failure(int errorCode, String errorMessage) {
          reportFailure(errorCode, errorMessage);
        }
      });

    } else {
      possiblyResolved = false;
    }

    return possiblyResolved;

  }

  /**
   * Handle a lookup response from the resolver service
   */
  final synchronized void handleResponse(final ResolveTransmittersResponse resolveResponse) {
    TransmitterInternal transmitter = new TransmitterInternal();
    transmitter.setIdentifier(resolveResponse.getUuid());
    transmitter.setName(resolveResponse.getName());
    transmitter.setOwnerId(resolveResponse.getOwnerId());

    List<PlaceInternal> places = new ArrayList<PlaceInternal>();
    // A missing places list is treated as empty here, and the same list is checked for null
    // before updatePlaces below.
    for (ProtocolPlace place : resolveResponse.getPlaces() != null ? resolveResponse.getPlaces() : new ArrayList<ProtocolPlace>()) {
      PlaceInternal p = new PlaceInternal();
      p.setId(place.getId());
      p.setUuid(place.getUuid());
      p.setName(place.getName());
      if (place.getBeaconSettings() != null) {
        p.setArrivalRssi(place.getBeaconSettings().getArrivalRssi());
        p.setDepartureRssi(place.getBeaconSettings().getDepartureRssi());
        p.setDepartureInterval(place.getBeaconSettings().getDepartureInterval());
        // The background interval is set from the same departure interval as the foreground one.
        p.setBackgroundDepartureInterval(
            place.getBeaconSettings().getDepartureInterval());
      }

      places.add(p);
    }
    transmitter.setPlaces(places);

    Sighting sighting = resolveResponse.getSighting();

    // cache the transmitter under the payload
    transmitterCache.put(transmitter, sighting.getPayload());

    // Only the first data mask is kept; the rest are ignored.
    if ((resolveResponse.getDataMasks() != null) && (resolveResponse.getDataMasks().size() > 0)) {
      String dataMask = resolveResponse.getDataMasks().get(0);
      DataMaskCache.getInstance().putMask(dataMask, sighting.getPayload());
    }

    // Check if a sighting for this payload is waiting in the place cache
    Sighting placeBroadcast = placeCache.get(sighting.getPayload());
    // Removing the waiting sighting before handling it means each waiting sighting is handled once
    // per response.
    if (placeBroadcast != null) {
      placeCache.remove(sighting.getPayload());

      // Send the cached sighting to the handler for further processing
      List<ProtocolPlace> protocolPlaces = resolveResponse.getPlaces();

      // A failure to update places is logged and does not stop the sighting from reaching the
      // handler.
      try {
        if (protocolPlaces != null) {
          placesService.updatePlaces(resolveResponse.getUuid(), protocolPlaces);
        }
      } catch(Exception e) {
        e.printStackTrace();
        ERROR_LOG.e("Unable to update places", e);
      }
      
      handler.handle(placeBroadcast, transmitter);
    }

    if (!CollectionUtils.isEmpty(resolveResponse.getLookupKeys())) {
      // Each lookup key also releases any sighting waiting under that key.
      for (String secondaryKey : resolveResponse.getLookupKeys()) {

        // cache the transmitter under each lookup key
        transmitterCache.put(transmitter, secondaryKey);

        // Check if a sighting for this secondary key is waiting in the place cache
        Sighting waitingSighting = placeCache.get(secondaryKey);
        if (waitingSighting != null) {
          placeCache.remove(secondaryKey);
          handler.handle(waitingSighting, transmitter);

        }
      }
    }
  }

  /**
   * Handle general failure to find any resolution for this sighting
   */
  private synchronized void reportFailure(int errorCode, String errorMessage) {
  }

}
