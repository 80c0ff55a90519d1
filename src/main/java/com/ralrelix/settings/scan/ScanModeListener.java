package com.ralrelix.settings.scan;

/**
 * Switched between the fast scan interval (app in the foreground) and the default one.
 */
public interface ScanModeListener {

    void useFastScanInterval();

    void useDefaultScanInterval();
}
