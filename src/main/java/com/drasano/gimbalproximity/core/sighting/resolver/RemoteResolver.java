/*
 * Handles sightings whose payload the repository reports as missing: the sighting is parked in the
 * repository, a resolve request is sent, and the response stores the transmitter and an optional
 * data mask and hands parked sightings to the handler. With an auth token the authenticated call
 * is used and the resolved sighting is also sent on; without one the plain call is used.
 * handleResponse is synchronized so overlapping responses update storage and the repository one at
 * a time.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.manager.ProximityServiceManager;
import com.drasano.gimbalproximity.core.service.client.ConfigurationClient;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingHandler;
import com.drasano.gimbalproximity.core.storage.DataMaskCache;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.storage.SightingRepository;
import com.drasano.gimbalproximity.core.storage.TransmitterStorage;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Resolves sightings with the server when their payload is missing from the repository
 */
public class RemoteResolver implements SightingStore {

    /**
     * SightingStoreImpl gives this same repository to RepositoryResolver; here it parks sightings
     * until the server answers.
     */
    private SightingRepository repository;
    private SightingHandler handler;
    ConfigurationClient client;

    static {
        ProximityPreferences.createLogger(RemoteResolver.class.getSimpleName());
    }

    public RemoteResolver(SightingHandler handler, SightingRepository repository, ConfigurationClient client) {
        this.repository = repository;
        this.handler = handler;
        this.client = client;
    }

    /**
     * Resolves a {@link Sighting} with the server if its payload is missing from the repository
     *
     * @param sighting     the {@link Sighting}
     * @param receiverUuid the receiver uuid sent along with the request
     */
    @Override
    public final boolean resolve(final Sighting sighting, final String receiverUuid) {
        boolean result = false;

        // A known payload returns false without touching anything; otherwise this returns true at
        // once, before the server answers, so the caller tries no further resolvers.
        if (repository.isMissing(sighting.getPayload())) {
            result = true;
            sighting.getPayload();
            // Parking the sighting first lets handleResponse find it by payload and pass it to the
            // handler once resolved.
            this.repository.putSighting(sighting);
            ResolveTransmittersRequest resolveTransmittersRequest = new ResolveTransmittersRequest();
            resolveTransmittersRequest.setPayload(sighting.getPayload());
            resolveTransmittersRequest.setReceiverUuid(receiverUuid);
            resolveTransmittersRequest.setSighting(sighting);
            // fire a request to resolve the payload


            if (StringUtils.hasText(ProximityServiceManager.getInstance().getAppInfo().getAuthToken())) {
                client.resolveTransmittersAuthenticated(resolveTransmittersRequest, new ResponseCallback<ResolveTransmittersResponse>() {
                    @Override
                    public void onSuccess(ResolveTransmittersResponse response) {
                        handleResponse(response);
                        // also send the resolved sighting to the server
                        Sighting sightingResponse = response.getSighting();
                        // The follow-up request carries only the sighting from the response and is
                        // sent after handleResponse has stored the transmitter.
                        ResolveTransmittersRequest aRequest = new ResolveTransmittersRequest();
                        aRequest.setSighting(sightingResponse);
                        client.sendSighting(aRequest, createCallback());

                    }

                    @Override
                    public void onError(int status, String message) {
                        RemoteResolver.this.handleError(status);
                    }
                });
            } else {
                client.resolveTransmitters(resolveTransmittersRequest, createCallback());
            }

        }
        return result;
    }



    private synchronized void handleResponse(ResolveTransmittersResponse response) {
        TransmitterInternal transmitter = new TransmitterInternal();
        transmitter.setIdentifier(response.getIdentifier());
        transmitter.setName(response.getName());
        transmitter.setOwnerId(response.getOwnerId());
        Sighting sighting = response.getSighting();

        // The transmitter is keyed by the payload of the sighting in the response.
        TransmitterStorage.storeTransmitter(transmitter, sighting.getPayload());
        // Only the first data mask is kept; a null or empty list stores none.
        if (response.getDataMasks() != null && response.getDataMasks().size() > 0) {
            String mask = response.getDataMasks().get(0);
            DataMaskCache.getInstance().storeMask(mask, sighting.getPayload());
        }

        // Removing before handling means a repeat response for the same payload finds nothing
        // parked and does not hand the sighting over twice.
        Sighting requestedSighting = repository.getSighting(sighting.getPayload());
        if (requestedSighting != null) {
            sighting.getPayload();
            this.repository.removeSighting(sighting.getPayload());
            this.handler.handleSighting(requestedSighting, transmitter);
        }

        // Each lookup key gets the same transmitter stored, and any sighting parked under that key
        // is released to the handler as well; a null or empty list skips this.
        if (!CollectionUtils.isEmpty(response.getLookupKeys())) {
            // there are multiple payloads to handle here so we need to process accordingly
            for (String payload : response.getLookupKeys()) {
                TransmitterStorage.storeTransmitter(transmitter, payload);

                Sighting aSighting = repository.getSighting(payload);
                if (aSighting != null) {
                    this.repository.removeSighting(payload);
                    this.handler.handleSighting(aSighting, transmitter);
                }
            }

        }
    }

    private synchronized void handleError(int status) {
        Integer.valueOf(status);
    }

    /**
     * Used by the plain path and the follow-up send: success runs handleResponse, failure runs
     * handleError.
     */
    final ResponseCallback<ResolveTransmittersResponse> createCallback() {
        return new ResponseCallback<ResolveTransmittersResponse>() {
            @Override
            public void onSuccess(ResolveTransmittersResponse response) {
                handleResponse(response);
            }

            @Override
            public void onError(int status, String message) {
                RemoteResolver.this.handleError(status);
            }
        };
    }
}
