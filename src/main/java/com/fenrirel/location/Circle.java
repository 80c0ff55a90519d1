package com.fenrirel.location;

/** A boundary around a center; the radius in meters. */
public class Circle {
	private GeoPoint center;
	private double radius;

	public GeoPoint getCenter() {
		return center;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
