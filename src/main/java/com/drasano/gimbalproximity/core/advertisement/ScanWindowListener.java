/*
 * Callback pair marking the start and end of each scan window.
 */
package com.drasano.gimbalproximity.core.advertisement;

public interface ScanWindowListener {
    void onScanStart();

    void onScanStop();
}
