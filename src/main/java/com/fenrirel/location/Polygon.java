package com.fenrirel.location;

import java.util.ArrayList;
import java.util.List;

/** A boundary through its points in order. */
public class Polygon {
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public void addPoint(GeoPoint point) {
		points.add(point);
	}
}
