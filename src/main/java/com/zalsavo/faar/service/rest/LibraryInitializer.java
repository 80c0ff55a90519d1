package com.zalsavo.faar.service.rest;

import com.fenrirel.profiling.common.CommonLibrary;
import com.fenrirel.profiling.runtime.RuntimeLibrary;
import com.fenrirel.profiling.stub.ProfilingStub;

/**
 * 
 * <b>Description:</b>
 * <ul>
 * <li>Responsible for initializing the rest library.
 * 
 */
public final class LibraryInitializer {

	/**
	 * Creates an instance without touching the library classes.
	 */
	public LibraryInitializer(byte ignored) {
	}

	/**
	 * Instantiates the library classes below, which forces them to be loaded
	 * and initialized.
	 */
	@SuppressWarnings("unused")
	public LibraryInitializer() {
		// The instances are discarded; only the class loading and initialization they trigger
		// matters.
		RuntimeLibrary ignored1 = new RuntimeLibrary();
		ProfilingStub ignored2 = new ProfilingStub((byte) 0);
		CommonLibrary ignored3 = new CommonLibrary();
	}
}
