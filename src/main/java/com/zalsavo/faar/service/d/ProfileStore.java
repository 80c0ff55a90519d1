package com.zalsavo.faar.service.d;

/**
 * Keeps the profiling rules up to date.
 */
public interface ProfileStore {
	void update();
}
