package com.zalsavo.faar.service.rules;

/**
 * Keeps the profiling rules up to date.
 */
public interface ProfileStore {
	void update();
}
