/*
 * Resolves a sighting from cached data: the payload maps to a transmitter identifier, which maps
 * to a cached transmitter. With a stored data mask, temperature and battery are decoded from the
 * payload and written to both sighting and transmitter; without one, the sighting's own values are
 * copied onto the transmitter. Returns false only when no cached transmitter is found.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingHandler;
import com.drasano.gimbalproximity.core.storage.DataMaskCache;
import com.drasano.gimbalproximity.core.storage.PayloadCache;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.storage.TransmitterCache;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;

public class TelemetryResolver implements SightingStore {

    private SightingHandler handler;

    static {
        ProximityPreferences.createLogger(TelemetryResolver.class.getSimpleName());
    }


    public TelemetryResolver (SightingHandler handler) {
        this.handler = handler;

    }




    @Override
    public final boolean resolve(Sighting sighting, String receiverUuid) {

        boolean result = true;
        String instanceIdentifier = sighting.getPayload();

        String transmitterIdentifier = PayloadCache.getInstance().getIdentifier(instanceIdentifier);
        TransmitterInternal transmitter = TransmitterCache.getInstance().getTransmitter(transmitterIdentifier);
        if (transmitter != null) {
            // we have this transmitter already, process it

            byte [] mask = DataMaskCache.getInstance().getMask(instanceIdentifier);
            if (mask != null) {

                sighting.getPayload();
                // Hex characters 34 to 37 give two bytes, XORed with the first two mask bytes; the
                // payload must be at least 38 characters long or substring throws.
                String encrypted = instanceIdentifier.substring(34, 38);
                byte [] encryptedBytes = BasicAuthHttpClient.fromHex(encrypted);
                int temp = (0xFF & (encryptedBytes[0] ^ mask[0]));
                // Temperature carries an offset of 70: a decoded byte of 0x5A (90) gives 20.
                temp = temp - 70;
                int battery = (encryptedBytes[1] ^ mask[1]);
                battery = battery >> 6; // battery level sits in the top two bits of byte 1
                // This mask also clears the sign bits that the shift copies in from a negative XOR
                // result, so a decoded byte of 0xC0 gives 3 and 0x40 gives 1.
                battery = (battery & 0x03); // only care about last 2 bits

                sighting.setTemperature(temp);
                sighting.setBatteryLevel(battery);
                transmitter.setTemperature(temp);
                transmitter.setBattery(battery);
                handler.handleSighting(sighting, transmitter);

            } else {

                transmitter.setBattery(sighting.getBatteryLevel());
                transmitter.setTemperature(sighting.getTemperature());
                handler.handleSighting(sighting, transmitter);
            }


        } else {
          result = false;
        }


        return result;
    }
}
