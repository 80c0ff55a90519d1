package com.fenrirel.place;

import com.fenrirel.location.GeoPoint;

/** A private place: where it is and the minutes spent there. */
public class Place {
	private final GeoPoint location;
	private final long dwellTime;

	public Place(GeoPoint location, long dwellTime) {
		this.location = location;
		this.dwellTime = dwellTime;
	}

	public GeoPoint getLocation() {
		return location;
	}

	public long getDwellTime() {
		return dwellTime;
	}
}
