package com.dorrizo.usercontext.services;

/**
 * The motion state store of the motion state job; nothing is asked of it.
 */
public interface MotionStateStore {
}
