package com.zalsavo.faar.protocol;

/**
 * An event at a place: the place's id and the event type, a {@link PlaceEventType} name.
 */
public class BasePlaceEvent {

    private Long placeId;
    private String type;

    public Long getPlaceId() {
        return placeId;
    }

    public String getType() {
        return type;
    }
}
