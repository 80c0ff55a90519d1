package com.dorrizo.usercontext.protocol;

/**
 * The permissions of a context connector. Nothing is called on them.
 */
public class ContextConnectorPermissions {
}
