/*
 * Decodes a packet-format-2 Sighting from the raw manufacturer data, which must hold at least 7
 * bytes; any extra bytes are ignored. Bytes 2 to 4 become the hex payload, byte 5 gives the
 * temperature, and the top two bits of byte 6 give the value stored as battery level.
 */
package com.drasano.gimbalproximity.core.sighting.parsers;

import com.drasano.gimbalproximity.core.advertisement.AdvertisementData;
import com.drasano.gimbalproximity.core.advertisement.UuidHelper;
import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.core.error.ProximityException;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;

import java.util.Arrays;
import java.util.Date;

public final class TelemetrySightingParser
    implements SightingParser {
	private static final int DATA_MIN_LENGTH = 7;

	@Override
	public final Sighting parse(final AdvertisementData advertisement, final int rssi) {
	    final String serviceId = BasicAuthHttpClient.toHex(advertisement.getServiceId());
	    final Sighting sighting = new Sighting();
	    final byte[] data = advertisement.getManufacturerData().getRawData();
	    if ((data == null) || (data.length < DATA_MIN_LENGTH)) {
		throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
	    }
	    sighting.setSequenceNumber(0L);
	    sighting.setVersion((byte) 0);
	    sighting.setServiceId(UuidHelper.unscrambleString(serviceId));
	    sighting.setRssi(rssi);

	    final byte[] packet = Arrays.copyOfRange(data, 2, 5);
	    final byte lowByte = (byte) (data[5] & 0xFF);
	    final int highByte = data[6] & 0xFF;
	    // The subtraction runs in int and is cast back to byte, so it wraps: a data[5] of 90 gives
	    // 20, and 0xC8 (-56 as a signed byte) gives -126.
	    byte temp = (byte) (lowByte - 70);
	    // highByte is already masked to 0..255, so shifting right by 6 leaves 0..3; for example,
	    // 0xC0 gives 3 and 0x7F gives 1.
	    byte hwver = (byte) (highByte >> 6);
	    sighting.setTemperature((int) temp);
	    sighting.setBatteryLevel((int) hwver);
	    sighting.setPayload(BasicAuthHttpClient.toHex(packet));
	    sighting.setDate(new Date());

	    sighting.setPacketFormat((byte) 2);

	    return sighting;
	}
}
