package com.zalsavo.faar.protocol.analytics;

/**
 * One client event of an {@link EventsGram}.
 */
public class ClientEvent {
}
