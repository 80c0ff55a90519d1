package com.zalsavo.faar.service.location;

/**
 * Told when a Wi-Fi scan still shows known access points.
 */
public interface EntryChangeListener {

    void onEntriesChanged();
}
