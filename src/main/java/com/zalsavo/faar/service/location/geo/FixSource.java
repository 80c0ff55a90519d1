package com.zalsavo.faar.service.location.geo;

/**
 * Shared by the location parts; nothing is called on it.
 */
public class FixSource {
}
