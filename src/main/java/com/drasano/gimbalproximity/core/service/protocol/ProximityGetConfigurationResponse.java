package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Answer of GET receivers/{uuid}/configuration/{version}: the upload interval in seconds; the version is set by the task.
 */
public class ProximityGetConfigurationResponse {
	private int sightingsUploadInterval;
	private String version;

	public int getSightingsUploadInterval() {
		return sightingsUploadInterval;
	}

	public void setSightingsUploadInterval(int sightingsUploadInterval) {
		this.sightingsUploadInterval = sightingsUploadInterval;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
