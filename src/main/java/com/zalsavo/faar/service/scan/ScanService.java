package com.zalsavo.faar.service.scan;

/**
 * The core's scan service. Nothing is called on it.
 */
public class ScanService {
}
