package com.fenrirel.location;

/** A boundary around a center; the radius in meters. */
public class Circle {
	private GeoPoint center;
	private double radius;

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
