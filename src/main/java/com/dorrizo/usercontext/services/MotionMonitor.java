package com.dorrizo.usercontext.services;

/**
 * The motion monitor of the motion state job; nothing is asked of it.
 */
public interface MotionMonitor {
}
