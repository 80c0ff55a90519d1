/*
 * Periodically reads all stored organization place events and keeps only those whose type string
 * equals the AT enum name. It sends them as one batch through the place event client and blocks
 * the job until the client's callback completes.
 */
package com.zalsavo.faar.job.place;

import com.ralrelix.android.job.AbstractJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferenceStore;
import com.zalsavo.faar.job.BlockingCallback;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.protocol.OrganizationPlaceEvents;
import com.zalsavo.faar.protocol.PlaceEventType;
import com.zalsavo.faar.service.place.organization.events.PlaceEventClient;
import com.zalsavo.faar.service.organization.events.store.OrganizationPlaceEventStore;

import java.util.List;

public final class PlaceStateJob extends AbstractJob {

  private OrganizationPlaceEventStore placeStore;
  private PlaceEventClient placeClient;

  public PlaceStateJob(PreferenceStore settings, Clock clock,
      OrganizationPlaceEventStore placeStore, PlaceEventClient placeClient) {
    // 30 days
    super(settings, clock, null, 30L * 24 * 60 * 60 * 1000);
    this.placeStore = placeStore;
    this.placeClient = placeClient;
  }

  @Override
  public final void run() throws Exception {
    List<OrganizationPlaceEvent> allPlaceEvents = placeStore.getEvents();

    OrganizationPlaceEvents placeEvents = new OrganizationPlaceEvents();
    // With an empty store or no AT events, an empty batch is still sent.
    for (OrganizationPlaceEvent event : allPlaceEvents) {
      if (PlaceEventType.AT.name().equals(event.getType())) {
        placeEvents.getOrganizationPlaceEvents().add(event);
      }
    }

    BlockingCallback<String> completed = new BlockingCallback<String>();
    placeClient.sendPlaceEvents(placeEvents, completed);
    completed.await();
  }

  @Override
  public final String getJobName() {
    return "PlaceStateJob";
  }
}
