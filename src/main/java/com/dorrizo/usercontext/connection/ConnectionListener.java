/*
 * Marker interface that declares no methods, so implementers supply nothing.
 */
package com.dorrizo.usercontext.connection;

public interface ConnectionListener {
}
