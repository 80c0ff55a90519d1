package com.dorrizo.usercontext.common;

/**
 * Marks a caller's callback handed through the user unregistration.
 */
public interface ContextCallback {
}
