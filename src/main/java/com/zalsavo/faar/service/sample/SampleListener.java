package com.zalsavo.faar.service.sample;

/**
 * Listens to the organization places; nothing is called on it.
 */
public interface SampleListener {
}
