/*
 * Holds one place name with no setter here. PlaceDetailView shows what getPlaceName returns.
 */
package com.dorrizo.usercontext.protocol;

/**
 * An organization's place.
 */
public class Place {

    private String placeName;

    public String getPlaceName() {
        return placeName;
    }
}
