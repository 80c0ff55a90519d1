package com.dorrizo.usercontext.services;

/**
 * The sync service of the sync job; nothing is asked of it.
 */
public interface SyncService {
}
