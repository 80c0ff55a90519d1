package com.zalsavo.faar.service.profile.toggle;

/**
 * The switch of profile generation.
 */
public interface ProfileToggleListener {
    void onProfilingToggled(boolean enable);

    boolean isProfilingAvailable();
}
