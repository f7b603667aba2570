/*
 * Turns an advertisement with a two-byte service UUID and 25 bytes of service data into a sighting
 * of packet format 4. The decoded UUID becomes the service id, the service data minus its first
 * two bytes becomes the hex payload, and battery and temperature are looked up by service id
 * rather than read from the packet.
 */
package com.ralrelix.proximity.core.sighting.parser;

import com.ralrelix.internal.Utils;
import com.ralrelix.proximity.core.error.ProximityErrorCode;
import com.ralrelix.proximity.core.error.ProximityException;
import com.ralrelix.proximity.core.bluetooth.AdvertisementPacket;
import com.ralrelix.proximity.core.bluetooth.BluetoothIdCodec;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingParser;
import com.ralrelix.proximity.sensor.SensorReadings;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public final class ShortIdPayloadSightingParser implements SightingParser {

  @Override
  public final Sighting parse(final AdvertisementPacket packet, final int rssi) {
    byte[] uuid = packet.getServiceUuid();
    byte[] payload = packet.getScanRecord().getServiceData();

    // Any other UUID or service data length, or a missing array, is rejected with an
    // invalid-advertisement error before anything is decoded.
    if (uuid == null || uuid.length != 2 || payload == null || payload.length != 25) {
      throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
    }

    // Indexes 2 to 24 are kept, so the payload is built from 23 bytes.
    byte[] payloadWithoutUuid = Arrays.copyOfRange(payload, 2, 25);

    String serviceId = BluetoothIdCodec.decode(Utils.toHex(uuid));
    String payloadString = Utils.toHex(payloadWithoutUuid);

    Sighting s = new Sighting();
    s.setPayload(payloadString);
    s.setServiceId(serviceId);
    s.setDate(new Date());
    s.setRssi(rssi);
    s.setTimezone(TimeZone.getDefault().getID());
    s.setBatteryLevel(SensorReadings.batteryLevelFor(serviceId));
    s.setTemperature(SensorReadings.temperatureFor(serviceId));
    s.setPacketFormat((byte) 4);

    return s;
  }
}
