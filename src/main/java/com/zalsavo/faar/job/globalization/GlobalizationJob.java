package com.zalsavo.faar.job.globalization;

import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.dorrizo.usercontext.services.GlobalizationService;

/**
 * The daily job of the globalization service. Nothing is asked of the service, so a run does no
 * work beyond being recorded.
 */
public class GlobalizationJob extends AbstractJob {

    public GlobalizationJob(PreferenceStore preferences, Clock clock, GlobalizationService globalizationService) {
        super(preferences, clock);
    }

    @Override
    public void run() {
    }
}
