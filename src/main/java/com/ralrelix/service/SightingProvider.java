package com.ralrelix.service;

import com.drasano.gimbalproximity.core.advertisement.ScanWindowListener;

/**
 * Exposes the listener for scan window events. Both the impl and the binder returned to clients
 * implement it.
 */
public interface SightingProvider
{
	public abstract ScanWindowListener getSightingManager();
}
