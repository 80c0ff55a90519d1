package com.dorrizo.usercontext;

import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PrivatePointOfInterest;

import java.util.List;

/**
 * Gives the places the views list; the views' creator hands one in.
 */
public interface ContextPlaceConnector {

    void allOrganizationPlaces(ServiceCallback<List<Place>> callback);

    void allPrivatePointsOfInterest(ServiceCallback<List<PrivatePointOfInterest>> callback);
}
