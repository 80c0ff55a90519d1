package com.fenrirel.profiling;

import com.ralrelix.logging.Logger;
import com.zalsavo.faar.service.profile.ProfileGenerator;
import com.zalsavo.faar.service.profile.toggle.ProfileToggleListener;
import com.zalsavo.faar.service.user.AccountListener;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class ProfilingController implements ProfileToggleListener, AccountListener {
	private static final Logger log = ProximityPreferences.createLogger(ProfilingController.class.getName());

	private final FaarPreferences settings;
	private final ProfileGenerator recorder;

	public ProfilingController(FaarPreferences settings, ProfileGenerator recorder) {
		this.settings = settings;
		this.recorder = recorder;
	}

	public final void startProfiling() {
		// Starts recording only when settings already report generation enabled. Otherwise nothing
		// happens.
		if (settings.isProfileGenerationEnabled()) {
			settings.enableProfileGeneration();
			recorder.startGeneration();
			log.info("Profiling enabled");
		}
	}

	@Override
	public final void onProfilingToggled(boolean enable) {
		if (enable) {
			settings.enableProfileGeneration();
			recorder.startGeneration();
		} else {
			settings.disableProfileGeneration();
			recorder.stopGeneration();
		}
	}

	@Override
	public final boolean isProfilingAvailable() {
		// Always reports profiling as available.
		return true;
	}

	@Override
	public final void onAccountDeleted() {
		// Clears the setting before stopping the recorder, so a later startProfiling does nothing
		// until generation is enabled again.
		settings.disableProfileGeneration();
		recorder.stopGeneration();
	}

}
