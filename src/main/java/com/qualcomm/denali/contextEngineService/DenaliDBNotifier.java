package com.qualcomm.denali.contextEngineService;

/**
 * Told when a component has changed the database.
 */
public interface DenaliDBNotifier {

    void DatabaseChanged(String table);
}
