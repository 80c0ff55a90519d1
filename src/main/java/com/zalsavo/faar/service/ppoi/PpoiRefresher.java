package com.zalsavo.faar.service.ppoi;

import com.ralrelix.android.util.Clock;
import com.fenrirel.location.LocationEngine;
import com.fenrirel.place.Place;
import com.zalsavo.faar.protocol.PPOI;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.rest.privateapi.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UpdateTimezoneRequest;
import com.zalsavo.faar.service.user.AccountListener;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * This class is responsible for getting the private POIs from the
 * location engine and sending them to the FAAR service.
 */
public final class PpoiRefresher implements PpoiSource {

    private static final String LAST_TIME_PPOIS_REFRESHED = "LAST_TIME_PPOIS_REFRESHED";
    /**
     * At most this many places are collected and sent in one refresh.
     */
    private static final int MAX_PPOIS_ALLOWED = 20;

    private final RestClient ppoiClient;
    private final UrlBuilder settings;
    private final AccountListener refreshTrigger;
    private final Clock clock;
    private final LocationEngine locationEngine;

    final PpoiStore ppoiStore;
    private final CacheStore cache;
    private final DenaliConnection denaliService;

    /**
     * Creates a new instance of PpoiRefresher.
     *
     * @param ppoiClient the REST client for sending requests.
     * @param settings the config.
     * @param cache the cache instance.
     * @param clock the clock implementation.
     * @param ppoiStore the private POIs last sent to the server.
     * @param denaliService the Denali connection.
     * @param locationEngine the location engine instance.
     */
    public PpoiRefresher(LocationEngine locationEngine, PpoiStore ppoiStore,
                         RestClient ppoiClient, UrlBuilder settings,
                         CacheStore cache, Clock clock, DenaliConnection denaliService) {
        this.locationEngine = locationEngine;
        this.ppoiStore = ppoiStore;
        this.ppoiClient = ppoiClient;
        this.settings = settings;
        this.cache = cache;
        this.clock = clock;
        this.denaliService = denaliService;

        // Any account change starts a new PPOI refresh.
        this.refreshTrigger = new AccountListener() {
            @Override
            public void onAccountDeleted() {
                PpoiRefresher.this.requestRefresh();
            }
        };
    }

    /**
     * Prepares the PPOI store and runs a refresh task on the Denali thread.
     */
    protected void requestRefresh() {
        try {
            // The store is prepared before waiting for the service, which may block.
            this.ppoiStore.prepareRefresh();
            DenaliContextEngineService service = this.denaliService.awaitService();

            // If no service is returned, the refresh is skipped.
            if (service != null) {
                service.runOnDenaliThread(new PpoiRefreshTask(service));
            }
        } catch (InterruptedException e) {
            // Restore the interrupt status of the thread.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the listener that triggers requests for POI refreshes.
     * @return the listener that triggers requests for POI refreshes.
     */
    public AccountListener getRefreshTrigger() {
        return refreshTrigger;
    }

    @Override
    public void fetchPpois(final ServiceCallback<String> callback) {
        List<PPOI> fixedPpois = new ArrayList<PPOI>();
        final List<PPOI> ppois;

        // A null iterator is treated as an empty place store. Collection stops once
        // MAX_PPOIS_ALLOWED entries have been gathered.
        for (Iterator<Place> iterator = this.locationEngine.getPlaceStore().placeIterator(); iterator != null && iterator.hasNext();) {
            if (fixedPpois.size() >= MAX_PPOIS_ALLOWED) {
                break;
            }

            Place ppoi = iterator.next();
            long dwellMinutes = ppoi.getDwellTime();

            // we only want PPOIs with a dwell time greater than 1
            if (dwellMinutes > 1) {
                PPOI extPpoi = new PPOI();
                // A fresh random ID is given here. sameLocations replaces it with the stored ID
                // when the locations match.
                extPpoi.setId(UUID.randomUUID().toString());
                extPpoi.setLatitude(ppoi.getLocation().getLatitude());
                extPpoi.setLongitude(ppoi.getLocation().getLongitude());
                // Dwell minutes serve as the relevance index. Only places with a dwell time of 2
                // or more minutes get this far.
                extPpoi.setRelevanceIndex(dwellMinutes);

                fixedPpois.add(extPpoi);
            }
        }

        ppois = fixedPpois;

        // If we haven't refreshed in the last 30 days,
        // then send PPOIS to backend
        long currentTime = this.clock.currentTimeMillis();
        Long lastTime = this.cache.get(LAST_TIME_PPOIS_REFRESHED);

        // 1000 * 60 * 60 * 24 * 30 = 2,592,000,000 ms, which is 30 days. The L suffixes keep the
        // product in long, since it exceeds the int maximum of 2,147,483,647.
        long num30days = 1000L * 60L * 60L * 24L * 30L;

        // Upload if no refresh was ever recorded or the last one is at least 30 days old. An empty
        // list is never uploaded.
        if ((lastTime == null || (currentTime - lastTime.longValue()) >= num30days) && ppois.size() > 0) {
            this.uploadPpois(callback, ppois);
            return;
        }

        // If we have newly detected PPOIS, then send PPOIS to backend.
        // PPOIs at the same lat/long as the last recorded ones are
        // considered to be the same.
        List<PPOI> oldPpois = new ArrayList<PPOI>(this.ppoiStore.getPpois());
        // The sizes must match before sameLocations is called, because it indexes the new list by
        // the old list's positions. The comparison depends on order.
        boolean result = (oldPpois.size() == ppois.size()) && PpoiRefresher.sameLocations(ppois, oldPpois);
        if (!result && ppois.size() > 0) {
            this.uploadPpois(callback, ppois);
            return;
        }

        // Success is reported without any upload when the list is empty or matches the stored
        // locations.
        callback.success("Success");
    }

    /**
     * Replaces the types of the entry at the given index with the single tag. An out-of-range
     * index or a null entry is ignored.
     */
    private static void tagPpoi(List<PPOI> ppois, int index, String tag) {
        if ((ppois.size() > index) && (ppois.get(index) != null)) {
            PPOI home = ppois.get(index);
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(tag);
            home.setTypes(arrayList);
        }
    }

    private void uploadPpois(ServiceCallback<String> callback, List<PPOI> ppois) {
        // Iterator order decides the tags: the first place becomes "home" and the second "work".
        PpoiRefresher.tagPpoi(ppois, 0, "home");
        PpoiRefresher.tagPpoi(ppois, 1, "work");

        // Send the PPOIs to the server
        UpdateTimezoneRequest request = new UpdateTimezoneRequest(this.ppoiClient);
        String method = "ppoi";
        String ppoiUrl = this.settings.buildUrlWithUserId(method);
        request.execute(ppoiUrl, ppois, new PpoiUploadCallback(this, ppois, callback));

        // Update refresh timestamp in the cache
        this.cache.put(LAST_TIME_PPOIS_REFRESHED, this.clock.currentTimeMillis());
    }


    /**
     * Precondition: newPpois has at least as many entries as oldPpois. IDs are copied onto every
     * matched entry before the first mismatch, even when the method then returns false.
     */
    private static boolean sameLocations(List<PPOI> newPpois, List<PPOI> oldPpois) {
        for (int i = 0; i < oldPpois.size(); i++) {
            PPOI oldPpoi = oldPpois.get(i);
            PPOI newPpoi = newPpois.get(i);

            if ((oldPpoi == null) || (newPpoi == null) ||
                    (!oldPpoi.getLatitude().equals(newPpoi.getLatitude())) ||
                    (!oldPpoi.getLongitude().equals(newPpoi.getLongitude()))) {
                return false;
            }

            newPpoi.setId(oldPpoi.getId());
        }

        return true;
    }
}
