/*
 * Names compared case-sensitively with a User's role string.
 */
package com.zalsavo.faar.protocol;

public enum UserRole {
    ANONYMOUS,
    REGISTERED
}
