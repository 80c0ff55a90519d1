package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Answer of POST receivers/{uuid}/cleanup: the receiver's new uuid.
 */
public class DeleteSessionDataResponse {
	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
