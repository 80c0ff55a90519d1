package com.dorrizo.usercontext.core.event;

/**
 * The core's event dispatcher. Nothing is called on it.
 */
public class EventDispatcher {
}
