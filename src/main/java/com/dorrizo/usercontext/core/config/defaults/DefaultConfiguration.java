package com.dorrizo.usercontext.core.config.defaults;

/**
 * The default sensor configuration; nothing is called on it.
 */
public class DefaultConfiguration {
}
