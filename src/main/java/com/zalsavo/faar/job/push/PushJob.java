/*
 * Registers the device with the push service through the push client, but only when needed.
 * getDelay returns the base class delay only if push is enabled, a token exists, and either no
 * registration id is stored or the version has changed. run then calls register and blocks until
 * the callback completes.
 */
package com.zalsavo.faar.job.push;

import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.ralrelix.logging.Logger;
import com.zalsavo.faar.job.BlockingCallback;
import com.zalsavo.faar.service.VersionChecker;
import com.zalsavo.faar.service.push.PushClient;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * Periodically runs the push client.
 */
public class PushJob extends AbstractJob {

  private static final Logger logger = ProximityPreferences.createLogger(PushJob.class.getName());

  private final PushClient pushClient;
  private VersionChecker versionChecker;
  private FaarPreferences settings;

  public PushJob(PreferenceStore preferences, Clock clock, PushClient pushClient,
      FaarPreferences settings, VersionChecker versionChecker) {
    super(preferences, clock);
    this.pushClient = pushClient;
    this.settings = settings;
    this.versionChecker = versionChecker;
  }

  /**
   * Without push enabled and a push token, the delay is so large that the job never runs.
   */
  @Override
  protected final long getDelay() {
    if (pushClient.isPushEnabled() && settings.getPushToken() != null) {
      //Check whether the token is registered with server.
      if (settings.getPushRegistrationId() == null || versionChecker.hasVersionChanged()) {
        return super.getDelay();
      }
    }
    return Long.MAX_VALUE / 2;
  }

  @Override
  public final void run() throws Exception  {
    logger.debug("Push execution");
    BlockingCallback<String> completed = new BlockingCallback<String>();
    pushClient.register(completed);
    completed.await();
  }
}
