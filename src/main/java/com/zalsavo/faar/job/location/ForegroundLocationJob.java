package com.zalsavo.faar.job.location;

import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.zalsavo.faar.service.location.settings.LocationSettings;

/**
 * The daily job of the location settings. Nothing more is asked of the settings, so a run does no
 * work beyond being recorded.
 */
public class ForegroundLocationJob extends AbstractJob {

    public ForegroundLocationJob(PreferenceStore preferences, Clock clock, LocationSettings settings) {
        super(preferences, clock);
    }

    @Override
    public void run() {
    }
}
