package com.zalsavo.faar.protocol;

/**
 * A place of the user's own.
 */
public class PrivatePlace extends Place {
}
