/*
 * Mutable bean that ConfigurationClient.getConfiguration builds for each call. It sets the version
 * and receiver uuid from its arguments before handing the request to GetConfigurationTask.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Parameters of GET receivers/{uuid}/configuration/{version}.
 */
public class ProximityGetConfigurationRequest {
	private String receiverUUID;
	private String version;

	public String getReceiverUUID() {
		return receiverUUID;
	}

	public void setReceiverUUID(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
