package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Answer of GET receivers/{uuid}/configuration; the receiver uuid is set by the task.
 */
public class ProximityGetConfiguratonVersionResponse {
	private String mbrVersion;
	private String receiverUUID;

	public String getMbrVersion() {
		return mbrVersion;
	}

	public void setMbrVersion(String mbrVersion) {
		this.mbrVersion = mbrVersion;
	}

	public String getReceiverUUID() {
		return receiverUUID;
	}

	public void setReceiverUUID(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}
}
