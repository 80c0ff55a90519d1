package com.dorrizo.usercontext.model;

/**
 * Nothing is called on it.
 */
public interface LocationServiceListener {
}
