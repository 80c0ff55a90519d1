package com.ralrelix.android.lifecycle;

/**
 * Told when the app goes to the foreground or to the background.
 */
public interface ForegroundListener {

    void onForeground();

    void onBackground();
}
