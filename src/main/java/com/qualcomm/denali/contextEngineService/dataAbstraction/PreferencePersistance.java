/*
 * Boolean key-value store: reads take a fallback default, and clear removes every key.
 */
package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * Persistent boolean settings.
 */
public interface PreferencePersistance {

    boolean getBoolean(String key, boolean defaultValue);

    void setBoolean(String key, boolean value);

    void clear();
}
