/*
 * Builds a packet-format-2 sighting from an advertisement's manufacturer data. The service id is
 * decoded from the service UUID, temperature and battery level come from manufacturer bytes 5 and
 * 6, bytes 2 to 4 become the hex payload, and sequence number and version are zero.
 */
package com.ralrelix.proximity.core.sighting.parser;

import com.ralrelix.internal.Utils;
import com.ralrelix.proximity.core.error.ProximityErrorCode;
import com.ralrelix.proximity.core.error.ProximityException;
import com.ralrelix.proximity.core.bluetooth.AdvertisementPacket;
import com.ralrelix.proximity.core.bluetooth.BluetoothIdCodec;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingParser;

import java.util.Arrays;
import java.util.Date;

public final class TelemetrySightingParser implements SightingParser {

  @Override
  public final Sighting parse(final AdvertisementPacket packet, final int rssi) {
    byte[] b = packet.getServiceUuid();
    String serviceId = BluetoothIdCodec.decode(Utils.toHex(b));

    Sighting p = new Sighting();
    p.setSequenceNumber(0L);
    p.setVersion((byte) 0);
    p.setServiceId(serviceId);
    p.setRssi(rssi);

    byte[] adv = packet.getScanRecord().getManufacturerData();

    // Fewer than seven bytes would put index 6 out of range, so such data is rejected with an
    // invalid-advertisement error.
    if (adv == null || adv.length < 7) {
      throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
    }

    byte[] firmwareVersion = Arrays.copyOfRange(adv, 2, 5);
    // temperature is stored offset by 70, battery level sits in the top two bits
    byte temperature = (byte) ((byte) (adv[5] & 0xff) - 70);
    // For example, byte 5 of 0x5A (90) gives temperature 20, and byte 6 of 0xC4 shifted right by
    // six gives battery level 3.
    byte batteryLevel = (byte) ((adv[6] & 0xff) >> 6);

    p.setTemperature(temperature);
    p.setBatteryLevel(batteryLevel);
    p.setPayload(Utils.toHex(firmwareVersion));
    p.setDate(new Date());
    p.setPacketFormat((byte) 2);

    return p;
  }
}
