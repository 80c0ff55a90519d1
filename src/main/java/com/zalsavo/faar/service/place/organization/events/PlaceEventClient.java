package com.zalsavo.faar.service.place.organization.events;

import com.zalsavo.faar.job.place.PlaceStateJob;
import com.zalsavo.faar.protocol.OrganizationPlaceEvents;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.faar.service.rest.privateapi.JsonRequest;
import com.zalsavo.faar.service.rest.privateapi.RestClient;

/**
 * Sends organization place events to the backend, for the user's place state.
 */
public class PlaceEventClient {

    private final RestClient restClient;
    private final UrlBuilder urlBuilder;

    public PlaceEventClient(RestClient restClient, UrlBuilder urlBuilder) {
        this.restClient = restClient;
        this.urlBuilder = urlBuilder;
    }

    public final void register(PlaceStateJob placeStateJob) {
    }

    /**
     * POSTs the events to user/{id}/place-events. Throws NoUserException when there is no user.
     */
    public final void sendPlaceEvents(OrganizationPlaceEvents events, ServiceCallback<String> callback) {
        String url = urlBuilder.buildUrlWithUserId("place-events");
        new JsonRequest<String>(restClient).post(url, events, String.class, callback);
    }
}
