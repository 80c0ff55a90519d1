package com.drasano.gimbalproximity.core.service.protocol;

import java.util.List;

import com.drasano.gimbalproximity.core.sighting.Sighting;

/**
 * A resolved transmitter; the sighting is the request's, set by the task.
 */
public class ResolveTransmittersResponse {
	private String identifier;
	private String name;
	private String ownerId;
	private List<String> dataMasks;
	private List<String> lookupKeys;
	private Sighting sighting;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public List<String> getDataMasks() {
		return dataMasks;
	}

	public void setDataMasks(List<String> dataMasks) {
		this.dataMasks = dataMasks;
	}

	public List<String> getLookupKeys() {
		return lookupKeys;
	}

	public void setLookupKeys(List<String> lookupKeys) {
		this.lookupKeys = lookupKeys;
	}

	public Sighting getSighting() {
		return sighting;
	}

	public void setSighting(Sighting sighting) {
		this.sighting = sighting;
	}
}
