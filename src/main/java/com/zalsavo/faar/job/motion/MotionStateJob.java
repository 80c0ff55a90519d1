package com.zalsavo.faar.job.motion;

import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.dorrizo.usercontext.services.MotionMonitor;
import com.dorrizo.usercontext.services.MotionStateStore;

/**
 * The daily job of the motion monitor and its state store. Nothing is asked of them, so a run does
 * no work beyond being recorded.
 */
public class MotionStateJob extends AbstractJob {

    public MotionStateJob(PreferenceStore preferences, Clock clock, MotionMonitor motionMonitor,
            MotionStateStore motionStateStore) {
        super(preferences, clock);
    }

    @Override
    public void run() {
    }
}
