package com.zalsavo.faar;

/**
 * Build constants of the faar library.
 */
public final class BuildConfig {

    /** The library version, sent to the backend in the "client" header. */
    public static final String VERSION_NAME = "1.0.0";

    private BuildConfig() {
    }
}
