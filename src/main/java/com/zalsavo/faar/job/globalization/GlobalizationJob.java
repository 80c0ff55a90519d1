package com.zalsavo.faar.job.globalization;

import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.dorrizo.usercontext.services.GlobalizationService;

/**
 * The daily job of the globalization service: syncs the user's time zone with the backend.
 */
public class GlobalizationJob extends AbstractJob {

    private final GlobalizationService globalizationService;

    public GlobalizationJob(PreferenceStore preferences, Clock clock, GlobalizationService globalizationService) {
        super(preferences, clock);
        this.globalizationService = globalizationService;
    }

    @Override
    public void run() {
        globalizationService.syncTimeZone();
    }
}
