package com.fenrirel.poi;

import com.fenrirel.location.Circle;
import com.fenrirel.location.GeoPoint;
import com.fenrirel.location.Polygon;
import com.fenrirel.location.Visit;

import java.util.ArrayList;
import java.util.List;

/**
 * A point of interest: where the user stays, its boundary (a Polygon or a Circle) and the visits.
 */
public class Poi {
	private String id;
	private int numPoints;
	private GeoPoint centroid;
	private Object boundary;
	private List<Visit> visits = new ArrayList<Visit>();

	public void setId(String id) {
		this.id = id;
	}

	public void setNumPoints(int numPoints) {
		this.numPoints = numPoints;
	}

	public GeoPoint getCentroid() {
		return centroid;
	}

	public void setCentroid(GeoPoint centroid) {
		this.centroid = centroid;
	}

	public void setBoundary(Polygon boundary) {
		this.boundary = boundary;
	}

	public void setBoundary(Circle boundary) {
		this.boundary = boundary;
	}

	public List<Visit> getVisits() {
		return visits;
	}

	public void setVisits(List<Visit> visits) {
		this.visits = visits;
	}
}
