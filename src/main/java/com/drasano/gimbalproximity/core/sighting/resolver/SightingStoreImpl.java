/*
 * Chains resolvers in a fixed order and stops at the first that reports the sighting handled.
 * Three of the four share one SightingHandler, and the repository and remote resolvers share the
 * one SightingRepository created here.
 */
package com.drasano.gimbalproximity.core.sighting.resolver;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.service.client.ConfigurationClientProvider;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingHandler;
import com.drasano.gimbalproximity.core.storage.SightingRepository;
import com.drasano.gimbalproximity.core.storage.TransmitterStorage;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class SightingStoreImpl implements SightingStore {

    private SightingRepository repository;
    private List<SightingStore> resolvers;
    private TransmitterStorage transmitterStorage = new TransmitterStorage();

    private static final Logger log = ProximityPreferences.createLogger(SightingStoreImpl.class.getSimpleName());
    public SightingStoreImpl(SightingHandler sightingHandler) {
        this.repository = new SightingRepository();

        this.resolvers = new ArrayList<>();

        // well known resolvers
        this.resolvers.add(new RepositoryResolver(this.repository));
        // Order matters: known payloads are caught by RepositoryResolver before any server call,
        // and RemoteResolver, added last, runs only when the three earlier ones return false.
        this.resolvers.add(new ServiceUuidResolver(sightingHandler));
        this.resolvers.add(new TelemetryResolver(sightingHandler));

        // resolves with the server
        this.resolvers.add(new RemoteResolver(sightingHandler, this.repository, ConfigurationClientProvider.getClient()));

    }

    @Override
    public final boolean resolve(Sighting sighting, String receiverUuid) {
        if(!CollectionUtils.isEmpty(resolvers)) {
            for(SightingStore resolver: this.resolvers) {
                // A resolver later in the list never sees a sighting that an earlier one accepted.
                if(resolver.resolve(sighting, receiverUuid)){
                    return true;
                }
            }
        }

        // Logged only when every resolver declines; this class does not keep the sighting
        // anywhere.
        log.debug("No resolver strategy resolved sighting [{}] with uuid [{}]", sighting, receiverUuid);

        return false;
    }

}
