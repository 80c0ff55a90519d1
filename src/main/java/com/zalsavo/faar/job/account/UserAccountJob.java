package com.zalsavo.faar.job.account;

import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.faar.service.user.registration.UserApplicationApi;

import java.util.List;

/**
 * Fetches the user applications and deletes the user account when the first
 * user application is no longer valid.
 */
public class UserAccountJob extends AbstractJob {

  static final Logger logger;
  static {
    ProximityPreferences.createLogger(UserAccountJob.class.getName());
    logger = ProximityPreferences.createLogger(UserAccountJob.class.getName());
  }

  private final UserApplicationApi userClient;
  final UserManager userService;

  public UserAccountJob(PreferenceStore preferences, Clock clock,
                        UserApplicationApi userClient, UserManager userService) {
    super(preferences, clock);
    this.userClient = userClient;
    this.userService = userService;
  }


  /**
   * The request is asynchronous, so run returns before the response arrives. Failures are only
   * logged and never retried here.
   */
  @Override
  public final void run() {

      userClient.fetchApplications(new ServiceCallback() {
      @Override
      public void success(Object response) {
        // The response must be a list of UserApplication. An empty list leaves the account.
        List<UserApplication> accounts = (List<UserApplication>) response;
        // if the first user application is not valid, delete the user account
        if (!accounts.isEmpty() && !accounts.get(0).isValid()) {
          userService.deleteAccount(new ServiceCallback() {
            @Override
            public void success(Object response) {
              logger.debug("Deleted user account successfully");
            }
            @Override
            public void failure(int responseCode, String message) {
              logger.warn(message);
            }
          });
        }
      }
      @Override
      public void failure(int responseCode, String message) {
        logger.warn(message);
      }
    });
  }

  @Override
  public final String getJobName() {
    return "GetUserApplicationsJob";
  }
}
