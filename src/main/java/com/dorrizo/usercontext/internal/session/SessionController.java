package com.dorrizo.usercontext.internal.session;

/**
 * The core's session controller. Nothing is called on it.
 */
public class SessionController {
}
