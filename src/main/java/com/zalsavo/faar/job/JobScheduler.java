/*
 * Builds the shared job infrastructure (preference store, cache, clock, battery monitor and job
 * queue) and hands the same preferences and clock to every job it creates. startJobs picks by mode
 * and registration whether to queue the full job set or only a sync job. update, as an Observer,
 * queues the full set, while reset and account deletion empty the queue and the preferences. The
 * push job is held in a field, so pausePush, reset and scheduleJobs all act on one instance.
 */
package com.zalsavo.faar.job;

import android.content.Context;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.job.Job;
import com.ralrelix.android.job.JobQueue;
import com.ralrelix.android.util.Cache;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.job.account.UserAccountJob;
import com.zalsavo.faar.job.course.ForegroundCourseJob;
import com.zalsavo.faar.job.globalization.GlobalizationJob;
import com.zalsavo.faar.job.location.ForegroundLocationJob;
import com.zalsavo.faar.job.motion.MotionStateJob;
import com.zalsavo.faar.job.place.PlaceStateJob;
import com.zalsavo.faar.job.push.PushJob;
import com.zalsavo.faar.job.sync.SyncJob;
import com.zalsavo.faar.service.Observer;
import com.zalsavo.faar.service.user.AccountListener;
import com.zalsavo.faar.service.user.registration.UserApplicationApi;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.zalsavo.faar.service.location.settings.LocationSettings;
import com.dorrizo.usercontext.services.ServiceComponents;

/**
 * Controls the scheduling of jobs.
 */
public class JobScheduler implements JobController, Observer, AccountListener {

  static { ProximityPreferences.createLogger(JobScheduler.class.getName());
}

  private final BatteryMonitor batteryMonitor;
  private final Cache cache;
  private final PreferenceStore preferences;
  private final Clock clock;
  private final JobQueue jobQueue;
  private PushJob pushJob;
  private final UserApplicationApi userAccount;
  private final UserContextProperties contextProperties;
  private final LocationSettings settings;
  private final ServiceComponents userContext;

 public JobScheduler(Context context, ServiceComponents services) {
    this.userContext = services;
    this.userAccount = services.getUserApplicationApi();
    this.settings = services.getLocationSettings();
    this.contextProperties = new UserContextProperties(context);
    // All jobs share the private "com.ralrelix" preferences file, so reset wipes whatever every job
    // stored there.
    this.preferences = new PreferenceStore(context.getSharedPreferences("com.ralrelix", Context.MODE_PRIVATE));
    this.cache = new Cache(context);
    this.clock = new Clock();
    this.batteryMonitor = new BatteryMonitor(context);
    jobQueue = new JobQueue(cache, preferences, clock, batteryMonitor);
    // The monitor is started here, before any job that reads it is queued; stopJobs is where it is
    // stopped.
    batteryMonitor.start();
    // Created once up front so pausePush has an instance to act on even before any jobs are
    // scheduled.
    this.pushJob = createPushJob();
 }

  /**
   * In server mode the jobs are only scheduled once the user application is registered;
   * otherwise only the sync job is scheduled.
   */
  public final void startJobs() {
    // In server mode an unregistered application gets no jobs here; update schedules them
    // instead.
    if (contextProperties.isServerMode()) {
        if (userAccount.isRegistered()) {
            scheduleJobs();
        }
    } else {
        jobQueue.schedule(createSyncJob());
    }
  }

  @Override
  public final void reset() {
    jobQueue.clear();
    // A fresh push job replaces the old one, so the next scheduleJobs queues a new instance rather
    // than the one just cleared from the queue.
    pushJob = createPushJob();
    preferences.clear();
}

  private void scheduleJobs() {
    jobQueue.schedule(new ForegroundLocationJob(preferences, clock, settings));
    jobQueue.schedule(new ForegroundCourseJob(preferences, clock, userContext.getUserManager()));
    jobQueue.schedule(new GlobalizationJob(preferences, clock, userContext.getGlobalizationService()));
    jobQueue.schedule(new UserAccountJob(preferences, clock, userContext.getUserApplicationApi(), userContext.getUserManager()));
    jobQueue.schedule(new MotionStateJob(preferences, clock, userContext.getMotionMonitor(),userContext.getMotionStateStore()));

    // The same place job instance is registered with the place event client and queued, so both
    // refer to one object.
    PlaceStateJob placeStateJob = new PlaceStateJob(preferences, clock,
        userContext.getPlaceEventStore(), userContext.getPlaceEventClient());
    userContext.getPlaceEventClient().register(placeStateJob);
    jobQueue.schedule(placeStateJob);

    jobQueue.schedule(createSyncJob());
    // Queues the held push job rather than a new one; this is the instance pausePush pauses.
    jobQueue.schedule(pushJob);
  }

  public final void stopJobs() {
	cache.stop();
    batteryMonitor.stop();
 }

  /**
   * Each call builds a new sync job, so startJobs and scheduleJobs never share a sync job
   * instance.
   */
  private Job createSyncJob() {
    return new SyncJob(preferences, clock, batteryMonitor, userContext.getSyncService());
 }

  private PushJob createPushJob() {
    return new PushJob(preferences, clock, userContext.getPushClient(), userContext.getFaarPreferences(),
                       userContext.getVersionChecker());
  }

  @Override
  public final void pausePush() {
    if (pushJob != null) {
      pushJob.pause();
    }
  }

  @Override
  public final void update(Object newUserObject) {
      // The argument is not read: any notification schedules the whole job set.
      scheduleJobs();
  }

  @Override
  public final void onAccountDeleted() {
    // reset runs first, clearing the queue and preferences. Clearing the registration id then
    // makes PushJob.getDelay return the normal delay, once push is enabled and a token exists, so
    // the next push job registers.
    reset();
    // The push registration was the deleted user's; the next user's push job registers again.
    userContext.getFaarPreferences().setPushRegistrationId(null);
  }
}
