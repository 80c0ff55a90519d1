package com.zalsavo.faar.protocol;

/**
 * Types of place events, kept in the events by name.
 */
public enum PlaceEventType {
    AT
}
