package com.dorrizo.usercontext.core;

/**
 * The core's settings. Nothing is called on them.
 */
public class Settings {
}
