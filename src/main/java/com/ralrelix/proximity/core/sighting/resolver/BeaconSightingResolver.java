/*
 * Resolves a sighting by mapping its payload to an identifier and that identifier to a transmitter
 * through two singleton lookups. A known transmitter receives the sighting's temperature and
 * battery level and is passed with the sighting to the handler. When a data mask is cached for the
 * payload, those values are unmasked first. If no transmitter is found, resolve returns false.
 */
package com.ralrelix.proximity.core.sighting.resolver;

import com.ralrelix.internal.Utils;
import com.ralrelix.proximity.core.cache.DataMaskCache;
import com.ralrelix.proximity.core.cache.IdentifierLookup;
import com.ralrelix.proximity.core.cache.TransmitterCache;
import com.ralrelix.proximity.core.cache.TransmitterLookup;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingHandler;
import com.ralrelix.proximity.impl.TransmitterInternal;

/**
 * Resolves sightings whose payload maps to an already known transmitter identifier.
 */
public class BeaconSightingResolver implements SightingResolver {
  private static final com.ralrelix.logging.Logger LOG = Utils.getLogger(BeaconSightingResolver.class
      .getSimpleName());

  private TransmitterCache cache;
  private SightingHandler handler;

  public BeaconSightingResolver(SightingHandler handler, TransmitterCache cache) {
    this.cache = cache;
    this.handler = handler;
  }

  @Override
  public final boolean resolve(final Sighting sighting, final String rUuid) {
    boolean found = true;

    String payload = sighting.getPayload();

    String identifier = IdentifierLookup.getInstance().getIdentifier(payload);
    TransmitterInternal transmitter = TransmitterLookup.getInstance().getTransmitter(identifier);

    if (transmitter != null) {
      byte[] dataMask = DataMaskCache.getInstance().getMask(payload);

      // This path needs a payload of at least 38 hex characters, because characters 34 to 37
      // (bytes 17 and 18) hold the masked sensor data, and it needs a mask of at least two bytes.
      if (dataMask != null) {
        // sensor data in the payload is masked; unmask temperature and battery level
        byte[] sensorData = Utils.fromHex(payload.substring(34, 38));
        // Example: 0x30 XOR 0x66 is 0x56 (86), which gives a temperature of 16.
        int temperature = ((sensorData[0] ^ dataMask[0]) & 0xFF) - 70;
        // The shift runs before the AND, so only the top two bits of the XOR remain: 0x80 XOR 0x40
        // is 0xC0, which gives 3.
        int batteryLevel = (sensorData[1] ^ dataMask[1]) >> 6 & 0x03;
        
        sighting.setTemperature(temperature);
        sighting.setBatteryLevel(batteryLevel);

        transmitter.setTemperature(temperature);
        transmitter.setBattery(batteryLevel);

        handler.handle(sighting, transmitter);
      } else {
        transmitter.setBattery(sighting.getBatteryLevel());
        transmitter.setTemperature(sighting.getTemperature());
        handler.handle(sighting, transmitter);
      }
    } else {
      found = false;
    }

    return found;
  }
}
