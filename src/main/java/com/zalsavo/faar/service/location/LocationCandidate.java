package com.zalsavo.faar.service.location;

/**
 * A candidate for a location request; nothing is called on it.
 */
public class LocationCandidate {
}
