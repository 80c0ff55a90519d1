package com.zalsavo.faar.service.event;

/**
 * Listens to the private places; nothing is called on it.
 */
public interface EventListener {
}
