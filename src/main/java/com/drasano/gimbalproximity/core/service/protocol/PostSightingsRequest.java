/*
 * Mutable bean. ConfigurationClient.postSightings reads its receiver uuid to build the task. The
 * setter keeps the caller's sightings list itself, so later changes to that list show through.
 */
package com.drasano.gimbalproximity.core.service.protocol;

import java.util.List;

import com.drasano.gimbalproximity.core.sighting.Sighting;

/**
 * Body of POST receivers/{uuid}/sightings.
 */
public class PostSightingsRequest {
	private List<Sighting> sightings;
	private String receiverUuid;

	public List<Sighting> getSightings() {
		return sightings;
	}

	public void setSightings(List<Sighting> sightings) {
		this.sightings = sightings;
	}

	public String getReceiverUuid() {
		return receiverUuid;
	}

	public void setReceiverUuid(String receiverUuid) {
		this.receiverUuid = receiverUuid;
	}
}
