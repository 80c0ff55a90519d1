package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.core.advertisement.GimbalConstants;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingHandler;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.dorrizo.usercontext.common.util.StringDecoder;

/**
 * Short-circuit resolver for Gimbal Service UUID
 */
public class ServiceUuidResolver implements SightingStore {

    private SightingHandler handler;

    static {
        ProximityPreferences.createLogger(ServiceUuidResolver.class.getSimpleName());
    }

    public ServiceUuidResolver(SightingHandler handler) {
        this.handler = handler;
    }

    /**
     * Resolves a {@link Sighting} directly if its service id is the Gimbal service UUID
     *
     * @param sighting     the {@link Sighting}
     * @param receiverUuid the receiver uuid
     */
    @Override
    public final boolean resolve(Sighting sighting, String receiverUuid) {

        // no resolution needed if the service UUID matches
        String serviceId = StringDecoder.decode(GimbalConstants.fullServiceUuid);

        // The comparison ignores case, and a null service id on the sighting simply does not
        // match.
        if (serviceId.equalsIgnoreCase(sighting.getServiceId())) {
            sighting.getServiceId();

            // create a virtual transmitter
            TransmitterInternal transmitter = new TransmitterInternal();
            // A fresh transmitter is built from the sighting on every call, with the payload as
            // identifier. It is never cached here.
            transmitter.setBattery(sighting.getBatteryLevel());
            transmitter.setIdentifier(sighting.getPayload());
            transmitter.setTemperature(sighting.getTemperature());
            this.handler.handleSighting(sighting, transmitter);
            return true;
        } else {
            return false;
        }
    }
}
