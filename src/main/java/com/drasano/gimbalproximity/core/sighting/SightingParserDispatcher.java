/*
 * Picks a parser for an advertisement by its service id: the id bytes are hex-encoded, unscrambled
 * and compared case-insensitively against three decoded constants, with ExtendedSightingParser as
 * the fallback. A single lazily created instance is shared, and each parse call builds a fresh
 * parser and returns its result.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.drasano.gimbalproximity.core.advertisement.AdvertisementData;
import com.drasano.gimbalproximity.core.advertisement.GimbalConstants;
import com.drasano.gimbalproximity.core.advertisement.UuidHelper;
import com.drasano.gimbalproximity.core.sighting.parsers.BeaconSightingParser;
import com.drasano.gimbalproximity.core.sighting.parsers.ExtendedSightingParser;
import com.drasano.gimbalproximity.core.sighting.parsers.IdentifierSightingParser;
import com.drasano.gimbalproximity.core.sighting.parsers.SightingParser;
import com.drasano.gimbalproximity.core.sighting.parsers.TelemetrySightingParser;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;
import com.dorrizo.usercontext.common.util.StringDecoder;

/**
 * Dispatcher for {@link SightingParser}s to dynamically pick the correct parser
 */
public class SightingParserDispatcher implements SightingParser {
    private static SightingParserDispatcher instance;

    static {
        ProximityPreferences.createLogger(SightingParserDispatcher.class.getSimpleName());
    }


    private SightingParserDispatcher() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SightingParserDispatcher getInstance() {
        if (instance == null) {
            instance = new SightingParserDispatcher();
        }

        return instance;
    }


    @Override
    public final Sighting parse(AdvertisementData advertisementData, int rssi) {

        SightingParser sightingParser;
        // The raw service id is turned into hex before unscrambling, so the comparisons below work
        // on strings, not bytes.
        String serviceId = BasicAuthHttpClient.toHex(advertisementData.getServiceId());
        String unscrambledServiceId = UuidHelper.unscrambleString(serviceId);

        // Checks run in this order and the first match wins; an id matching none of the three
        // constants goes to ExtendedSightingParser.
        if (unscrambledServiceId.equalsIgnoreCase(StringDecoder.decode(GimbalConstants.manufacturerCode))) {
            sightingParser = new IdentifierSightingParser();
        } else if (unscrambledServiceId.equalsIgnoreCase(StringDecoder.decode(GimbalConstants.fullServiceUuid))) {
            sightingParser = new TelemetrySightingParser();
        } else if (unscrambledServiceId.equalsIgnoreCase(StringDecoder.decode(GimbalConstants.serviceIdHex))) {
            sightingParser = new BeaconSightingParser();
        } else {
            sightingParser = new ExtendedSightingParser();
        }

        // A new parser is made for each advertisement, so nothing carries over between calls
        // through this dispatcher.
        return sightingParser.parse(advertisementData, rssi);
    }

}
