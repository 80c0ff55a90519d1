package com.fenrirel.place;

import com.fenrirel.location.Visit;
import com.fenrirel.poi.Poi;
import com.fenrirel.poi.PoiSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The private places: one per point of interest of the source, in its order, at the centroid,
 * with the minutes of all its visits as dwell time.
 */
public class PlaceStore {
	private final PoiSource poiSource;

	public PlaceStore(PoiSource poiSource) {
		this.poiSource = poiSource;
	}

	public Iterator<Place> placeIterator() {
		List<Place> places = new ArrayList<Place>();
		for (Iterator<Poi> pois = poiSource.getPois(); pois.hasNext();) {
			Poi poi = pois.next();
			long dwellTime = 0;
			for (Visit visit : poi.getVisits()) {
				dwellTime += visit.getDurationMinutes();
			}
			places.add(new Place(poi.getCentroid(), dwellTime));
		}
		return places.iterator();
	}
}
