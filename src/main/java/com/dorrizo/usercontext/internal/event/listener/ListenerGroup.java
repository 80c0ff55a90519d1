package com.dorrizo.usercontext.internal.event.listener;

/**
 * The core's listener group. Nothing is called on it.
 */
public class ListenerGroup {
}
