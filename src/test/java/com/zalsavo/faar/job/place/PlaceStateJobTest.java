/*
 * Checks the place-state job's upload of stored organization place events: only events of type AT
 * are sent, in their stored order, and after the account was deleted on the server the job sends
 * nothing and leaves no last-run record.
 */
package com.zalsavo.faar.job.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.zalsavo.faar.FaarTestBase;
import com.zalsavo.faar.FaarWiring;
import com.zalsavo.faar.protocol.OrganizationPlaceEvent;
import com.zalsavo.faar.service.rest.privateapi.DeleteAccountRequest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class PlaceStateJobTest extends FaarTestBase {

    @Test
    public void onlyTheStoredAtEventsAreSent() throws Exception {
        FaarWiring faar = restartedWithUser();
        faar.placeEvents.getEvents().add(event(7L, "AT"));
        faar.placeEvents.getEvents().add(event(8L, "LEFT"));
        faar.placeEvents.getEvents().add(event(9L, "AT"));

        faar.jobs.startJobs();

        awaitJobRun(faar, "PlaceStateJob");
        List<Object> sent = server.getPlaceEvents();
        assertEquals(2, sent.size());
        // The server hands back parsed JSON maps, so the value must equal a boxed Integer 7.
        assertEquals(7, ((Map<?, ?>) sent.get(0)).get("place_id"));
        assertEquals("AT", ((Map<?, ?>) sent.get(0)).get("type"));
        assertEquals(9, ((Map<?, ?>) sent.get(1)).get("place_id"));
    }

    @Test
    public void aRejectedSendLeavesTheJobToBeRetried() throws Exception {
        FaarWiring faar = restartedWithUser();
        // The account is deleted through the REST client before any event is stored, so the later
        // upload is refused; the String witness fixes the callback's result type.
        FaarTestBase.<String>answer(cb -> new DeleteAccountRequest(faar.rest).execute(faar.urls.buildUrl(), cb)).value();
        faar.placeEvents.getEvents().add(event(7L, "AT"));

        faar.jobs.startJobs();

        // SyncJob needs no user, so its run marks the point after which the missing
        // PlaceStateJob.lastRun record is checked.
        awaitJobRun(faar, "SyncJob");
        assertFalse(jobRecords(faar.context).contains("PlaceStateJob.lastRun"));
        assertEquals(0, server.getPlaceEvents().size());
    }

    /**
     * Builds the event through the JSON mapper from a place_id and a type.
     */
    private static OrganizationPlaceEvent event(long placeId, String type) throws Exception {
        return JsonMapperFactory.getMapper().readValue(OrganizationPlaceEvent.class,
                "{\"place_id\":" + placeId + ",\"type\":\"" + type + "\"}");
    }
}
