package com.fenrirel.location;

public class GeoPoint {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Reads as "latitude,longitude". */
	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
