package com.zalsavo.faar.job.course;

import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.zalsavo.faar.service.user.UserManager;

/**
 * The daily job of the user's course. Nothing more is asked of the user manager, so a run does no
 * work beyond being recorded.
 */
public class ForegroundCourseJob extends AbstractJob {

    public ForegroundCourseJob(PreferenceStore preferences, Clock clock, UserManager userManager) {
        super(preferences, clock);
    }

    @Override
    public void run() {
    }
}
