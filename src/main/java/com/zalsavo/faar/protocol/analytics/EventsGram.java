/*
 * Plain mutable bean for a batch of ClientEvent objects whose equality, hash and text cover all
 * three fields.
 */
package com.zalsavo.faar.protocol.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects multiple client events into one object, together with the
 * receiver UUID and user id.
 */
public class EventsGram {

	/**
	 * Starts as an empty list, so getEvents returns a list until setEvents is handed null. The
	 * list is stored and returned by reference.
	 */
	private List<ClientEvent> clientEvents = new ArrayList<ClientEvent>();
	private String receiverUUID;
	private Long userID;

	public String getReceiverUUID() {
		return receiverUUID;
	}

	public void setReceiverUUID(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}

	/**
	 * Returns the held list itself, so adding events through it changes this gram and its
	 * hashCode.
	 */
	public List<ClientEvent> getEvents() {
		return clientEvents;
	}

	public void setEvents(List<ClientEvent> clientEvents) {
		this.clientEvents = clientEvents;
	}

	public Long getUserId() {
		return userID;
	}

	public void setUserId(Long userID) {
		this.userID = userID;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((clientEvents == null) ? 0 : clientEvents.hashCode());
		result = prime * result
				+ ((receiverUUID == null) ? 0 : receiverUUID.hashCode());
		result = prime * result + ((userID == null) ? 0 : userID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// List equality is element by element in order, so the same events in another order make
		// two grams unequal.
		EventsGram other = (EventsGram) obj;
		if (clientEvents == null) {
			if (other.clientEvents != null)
				return false;
		} else if (!clientEvents.equals(other.clientEvents))
			return false;
		if (receiverUUID == null) {
			if (other.receiverUUID != null)
				return false;
		} else if (!receiverUUID.equals(other.receiverUUID))
			return false;
		if (userID == null) {
			if (other.userID != null)
				return false;
		} else if (!userID.equals(other.userID))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "EventsGram [clientEvents=" + clientEvents + ", receiverUUID="
				+ receiverUUID + ", userID=" + userID + "]";
	}

}
