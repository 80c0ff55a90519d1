package com.dorrizo.usercontext.internal.session.context.tracker;

/**
 * The core's context tracker. Nothing is called on it.
 */
public class ContextTracker {
}
