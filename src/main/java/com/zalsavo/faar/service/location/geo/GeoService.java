package com.zalsavo.faar.service.location.geo;

/**
 * The core's geo service. Nothing is called on it.
 */
public class GeoService {
}
