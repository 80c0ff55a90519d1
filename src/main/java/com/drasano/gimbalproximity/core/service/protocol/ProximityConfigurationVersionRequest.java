/*
 * Mutable bean; ConfigurationClient.getConfigurationVersion creates it and sets only the receiver
 * uuid.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Parameters of GET receivers/{uuid}/configuration.
 */
public class ProximityConfigurationVersionRequest {
	private String receiverUUID;

	public String getReceiverUUID() {
		return receiverUUID;
	}

	public void setReceiverUUID(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}
}
