package com.zalsavo.faar.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of organization place events sent to the backend.
 */
public class OrganizationPlaceEvents {

    private final List<OrganizationPlaceEvent> organizationPlaceEvents = new ArrayList<OrganizationPlaceEvent>();

    /** The live list; add to it to fill the batch. */
    public List<OrganizationPlaceEvent> getOrganizationPlaceEvents() {
        return organizationPlaceEvents;
    }
}
