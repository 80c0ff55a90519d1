package com.dorrizo.usercontext.common.util;

/**
 * Decodes the strings the code keeps encoded. Passes its argument through unchanged.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
