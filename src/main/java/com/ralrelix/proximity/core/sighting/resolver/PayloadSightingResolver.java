/*
 * Accepts only sightings whose service id matches the identifier service UUID, compared without
 * regard to case, and uses the payload itself as the transmitter identifier.
 */
package com.ralrelix.proximity.core.sighting.resolver;

import com.ralrelix.internal.Utils;
import com.ralrelix.proximity.core.bluetooth.BluetoothUuids;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingHandler;
import com.ralrelix.proximity.impl.TransmitterInternal;

/**
 * Resolves sightings whose service id is the identifier service UUID as transmitters, using the
 * payload as identifier.
 */
public class PayloadSightingResolver implements SightingResolver {
  private static final com.ralrelix.logging.Logger LOG = Utils.getLogger(PayloadSightingResolver.class.getSimpleName());
  private SightingHandler handler;

  public PayloadSightingResolver(SightingHandler handler) {
    this.handler = handler;
  }

  @Override
  public final boolean resolve(final Sighting sighting, final String rUuid) {
    // Stays false for any other service id, including null, so the chain can try its next
    // resolver.
    boolean found = false;

    if (Utils.toUuidString(BluetoothUuids.IDENTIFIER_SERVICE_UUID).equalsIgnoreCase(sighting.getServiceId())) {
      found = true;
      // A new transmitter is built for each matching sighting and carries the sighting's battery
      // level and temperature.
      TransmitterInternal p = new TransmitterInternal();
      p.setBattery(sighting.getBatteryLevel());
      p.setIdentifier(sighting.getPayload());
      p.setTemperature(sighting.getTemperature());
      handler.handle(sighting, p);
    }

    return found;
  }
}
