package com.zalsavo.faar.protocol;

/**
 * An event at an organization place.
 */
public class OrganizationPlaceEvent extends BasePlaceEvent {
}
