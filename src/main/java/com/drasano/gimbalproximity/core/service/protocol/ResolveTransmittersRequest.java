package com.drasano.gimbalproximity.core.service.protocol;

import com.drasano.gimbalproximity.core.sighting.Sighting;

/**
 * Parameters of the transmitter resolve requests.
 */
public class ResolveTransmittersRequest {
	private String payload;
	private String receiverUuid;
	private Sighting sighting;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getReceiverUuid() {
		return receiverUuid;
	}

	public void setReceiverUuid(String receiverUuid) {
		this.receiverUuid = receiverUuid;
	}

	public Sighting getSighting() {
		return sighting;
	}

	public void setSighting(Sighting sighting) {
		this.sighting = sighting;
	}
}
