/*
 * Builds a single JsonMapper on first request and registers bindings that pair a protocol class
 * with one of its JSON keys and the element type that key holds, such as the transmitters key of
 * RetrieveTransmittersResponse holding TransmitterInternal entries. Callers such as JsonHelper
 * then share this configured instance.
 */
package com.drasano.gimbalproximity.json.mapper;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.json.mapper.MapperBinding;
import com.drasano.gimbalproximity.core.service.protocol.GetBeaconUUIDResponse;
import com.drasano.gimbalproximity.core.service.protocol.PostSightingsRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;
import com.drasano.gimbalproximity.core.service.protocol.RetrieveTransmittersResponse;
import com.drasano.gimbalproximity.core.service.protocol.internal.BeaconUUID;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.zalsavo.faar.json.JsonMapper;

/**
 * This module handles the JSON mapping for the library.
 */

public final class JsonMapperFactory {
    private static JsonMapper mapper;

    /** A static factory to get the mapper for the library */
    public static synchronized JsonMapper getMapper(){
        // The method is synchronized, so the bindings are registered once even if several threads
        // ask first at the same time.
        if (mapper == null) {
            mapper = new JsonMapper();

            MapperBinding mapperBinding;

            //set up the mapper bindings for various gimbal Json relationships.
            mapperBinding = new MapperBinding<>(RetrieveTransmittersResponse.class, "transmitters", TransmitterInternal.class);
            mapper.addMapper(RetrieveTransmittersResponse.class, mapperBinding);

            mapperBinding = new MapperBinding<>(PostSightingsRequest.class, "sightings", Sighting.class);
            mapper.addMapper(PostSightingsRequest.class, mapperBinding);

            mapperBinding = new MapperBinding<>(ResolveTransmittersResponse.class, "lookup_keys", String.class);
            mapper.addMapper(ResolveTransmittersResponse.class, mapperBinding);

            // ResolveTransmittersResponse gets a second binding, this one for its data_masks key.
            mapperBinding = new MapperBinding<>(ResolveTransmittersResponse.class, "data_masks", String.class);
            mapper.addMapper(ResolveTransmittersResponse.class, mapperBinding);

            mapperBinding = new MapperBinding<>(GetBeaconUUIDResponse.class, "beacon_uuids", BeaconUUID.class);
            mapper.addMapper(GetBeaconUUIDResponse.class, mapperBinding);

            // TransmitterInternal, itself the element type of the transmitters binding, has its
            // own lookup_key_list binding.
            mapperBinding = new MapperBinding<>(TransmitterInternal.class, "lookup_key_list", String.class);
            mapper.addMapper(TransmitterInternal.class, mapperBinding);

        }

        return mapper;
    }

}
