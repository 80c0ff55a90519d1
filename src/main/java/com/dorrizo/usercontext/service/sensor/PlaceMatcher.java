package com.dorrizo.usercontext.service.sensor;

import com.zalsavo.faar.protocol.Place;

/**
 * Picks the places worth tracking even when the user is not at them.
 */
public interface PlaceMatcher {

    boolean matches(Place place);
}
