/*
 * Turns an advertisement with a 16-byte service UUID and exactly 11 bytes of service data into a
 * sighting of packet format 3. The decoded UUID becomes the service id and the whole service data,
 * hex encoded, becomes the payload. Battery level and temperature come from SensorReadings for
 * that service id, and the timezone is the JVM default.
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

import java.util.Date;
import java.util.TimeZone;

public final class UuidPayloadSightingParser implements SightingParser {
  // 16 byte version of beacon packet
  @Override
  public final Sighting parse(final AdvertisementPacket packet, final int rssi) {
    byte[] uuid = packet.getServiceUuid();
    byte[] payload = packet.getScanRecord().getServiceData();

    // Any other length of either array, or a missing one, raises an invalid-advertisement error.
    if (uuid == null || uuid.length != 16 || payload == null || payload.length != 11) {
      throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
    }

    String serviceId = BluetoothIdCodec.decode(Utils.toHex(uuid));
    String payloadString = Utils.toHex(payload);

    Sighting s = new Sighting();
    s.setPayload(payloadString);
    s.setServiceId(serviceId);
    s.setDate(new Date());
    s.setRssi(rssi);
    s.setTimezone(TimeZone.getDefault().getID());
    s.setBatteryLevel(SensorReadings.batteryLevelFor(serviceId));
    s.setTemperature(SensorReadings.temperatureFor(serviceId));
    s.setPacketFormat((byte) 3);

    return s;
  }
}
