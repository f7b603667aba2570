/*
 * Decodes the packet's service UUID into a service id and fills a new sighting with it, the given
 * RSSI, the current time, packet format 1 and fixed zero or literal values for the other fields,
 * then returns null.
 */
package com.ralrelix.proximity.core.sighting.parser;

import com.ralrelix.internal.Utils;
import com.ralrelix.proximity.core.bluetooth.AdvertisementPacket;
import com.ralrelix.proximity.core.bluetooth.BluetoothIdCodec;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingParser;

import java.util.Date;

public final class PlaceholderSightingParser implements SightingParser {

  @Override
  public final Sighting parse(final AdvertisementPacket packet, final int rssi) {
    byte[] b = packet.getServiceUuid();
    String serviceId = BluetoothIdCodec.decode(Utils.toHex(b));

    Sighting p = new Sighting();
    p.setSequenceNumber(0L);
    p.setVersion((byte) 0);
    p.setServiceId(serviceId);
    p.setTemperature(0);
    p.setBatteryLevel(0);
    // The payload is a literal string, not bytes taken from the packet.
    p.setPayload("identifier");
    p.setDate(new Date());
    p.setRssi(rssi);
    p.setPacketFormat((byte) 1);

    // the sighting built above is not reported
    return null;
  }
}
