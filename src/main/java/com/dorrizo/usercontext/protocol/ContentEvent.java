package com.dorrizo.usercontext.protocol;

/**
 * An event about content. Nothing is called on it.
 */
public class ContentEvent {
}
