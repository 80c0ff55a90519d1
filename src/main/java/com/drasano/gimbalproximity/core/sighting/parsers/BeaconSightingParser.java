/*
 * Turns a BLE advertisement with a 2-byte service id and exactly 25 bytes of manufacturer data
 * into a Sighting of packet format 4. The service id is converted to hex and passed through
 * UuidHelper.unscrambleString. Battery level and temperature are then looked up from BeaconStatus
 * by that resulting id, so both depend on whatever status is already held for it.
 */
package com.drasano.gimbalproximity.core.sighting.parsers;

import com.drasano.gimbalproximity.core.advertisement.AdvertisementData;
import com.drasano.gimbalproximity.core.advertisement.UuidHelper;
import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.core.error.ProximityException;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.status.BeaconStatus;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public final class BeaconSightingParser
    implements SightingParser {
	private static final int PAYLOAD_STARTING_POSITION = 2;
	private static final int PAYLOAD_ENDING_POSITION = 25;
	private static final int PAYLOAD_MIN_LENGTH = 25;
	private static final int SERVICEUUID_LENGTH = 2;

	@Override
	public final Sighting parse(final AdvertisementData advertisement, final int rssi) {
	    final byte[] serviceUuid = advertisement.getServiceId();
	    final byte[] data = advertisement.getManufacturerData().getData();
	    // The lengths must match exactly rather than reach a minimum, so 24 or 26 data bytes are
	    // rejected just like missing data.
	    if ((serviceUuid == null) || (serviceUuid.length != SERVICEUUID_LENGTH) || (data == null) || (data.length != PAYLOAD_MIN_LENGTH)) {
		throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_BLE_ADV_INVALID);
	    }
	    // Keeps bytes 2 through 24, so the stored payload is the last 23 of the 25 bytes.
	    final byte[] packet = Arrays.copyOfRange(data, PAYLOAD_STARTING_POSITION, PAYLOAD_ENDING_POSITION);

	    final String serviceId = UuidHelper.unscrambleString(BasicAuthHttpClient.toHex(serviceUuid));
	    final String payload = BasicAuthHttpClient.toHex(packet);

	    final Sighting sighting = new Sighting();
	    sighting.setPayload(payload);
	    sighting.setServiceId(serviceId);
	    sighting.setDate(new Date());
	    sighting.setRssi(rssi);
	    // The timezone is the device default at parse time, stored by its ID.
	    final TimeZone tz = TimeZone.getDefault();
	    sighting.setTimezone(tz.getID());
	    sighting.setBatteryLevel(BeaconStatus.getBatteryLevel(serviceId));
	    sighting.setTemperature(BeaconStatus.getTemperature(serviceId));
	    sighting.setPacketFormat((byte) 4);

	    return sighting;
	}
}
