/*
 * Builds one set of shared services in the constructor (a disk cache, a clock, an already started
 * battery monitor and a preference store) and hands them to a single JobQueue. initialize then
 * creates a visit-close job tied to the provider's VisitTracker and a sighting upload job that
 * feeds the given SightingConsumer, both reading the same store and clock. scheduleJobs passes
 * those two jobs to the queue.
 */
package com.drasano.gimbalproximity.core.engine;

import android.content.Context;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.job.JobQueue;
import com.ralrelix.android.util.Cache;
import com.ralrelix.android.util.PreferenceStore;
import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.core.service.JobProvider;
import com.drasano.gimbalproximity.core.sighting.SightingConsumer;
import com.drasano.gimbalproximity.core.sighting.SightingUploadJob;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.visit.DepartureCheckTask;
import com.drasano.gimbalproximity.core.visit.VisitTracker;

/**
 * Wires the job manager and the jobs. initialize must run before scheduleJobs or
 * getSightingUploadJob, because both jobs are null until then.
 */
public class ProximityEngine {

    private final JobQueue jobQueue;
    private final JobProvider jobProvider;
    private final Cache cache;
    private final Clock timeSource;
    private final BatteryMonitor batteryMonitor;
    private final PreferenceStore preferences;
    private final SightingConsumer sightingListener;

    private DepartureCheckTask visitCloseJob;
    private SightingUploadJob sightingUploadJob;
    
    static {
        ProximityPreferences.createLogger(ProximityEngine.class.getName());
    }

    public ProximityEngine(Context context, JobProvider jobProvider, SightingConsumer sightingListener) {
        this.jobProvider = jobProvider;
        this.sightingListener = sightingListener;
        this.cache = new Cache(context);
        this.timeSource = new Clock();
        this.batteryMonitor = new BatteryMonitor(context);
        // The monitor starts as soon as the engine is built, whether or not initialize or
        // scheduleJobs ever run.
        batteryMonitor.start();
        // All jobs share this one store, backed by the private "com.ralrelix" preferences file.
        this.preferences = new PreferenceStore(context.getSharedPreferences("com.ralrelix", Context.MODE_PRIVATE));
        jobQueue = new JobQueue(cache, preferences, timeSource, batteryMonitor);
    }

    public final void initialize() {
        VisitTracker visitTracker = jobProvider.getVisitTracker();

        visitCloseJob = new DepartureCheckTask(preferences, timeSource, visitTracker, "gimbalVisitCloseJob");
        // Registering the job as an arrival listener on the tracker is what connects visit
        // arrivals to it; the same instance is later handed to the queue in scheduleJobs.
        visitTracker.addArrivalListener(visitCloseJob);

        sightingUploadJob = new SightingUploadJob(preferences, timeSource, sightingListener);
    }
    

    public final void scheduleJobs() {
       // Each call queues the two job instances currently held, the visit-close job first.
       jobQueue.schedule(visitCloseJob);
       jobQueue.schedule(sightingUploadJob);
    }

    
    public final SightingUploadJob getSightingUploadJob() {
        return sightingUploadJob;
    }

}
