package com.zalsavo.faar.service.data.source;

/**
 * The core's location source. Nothing is called on it.
 */
public class LocationSource {
}
