package com.dorrizo.usercontext.core;

/**
 * A plugin's privacy control. Nothing is called on it.
 */
public interface PrivacyControl {
}
