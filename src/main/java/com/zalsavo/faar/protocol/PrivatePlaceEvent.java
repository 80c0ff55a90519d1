package com.zalsavo.faar.protocol;

/**
 * An event at a private place.
 */
public class PrivatePlaceEvent extends BasePlaceEvent {
}
