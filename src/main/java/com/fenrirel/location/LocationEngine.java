package com.fenrirel.location;

import com.fenrirel.place.PlaceStore;
import com.fenrirel.poi.PoiSource;

/**
 * Gives the private places found from the points of interest of a source.
 */
public class LocationEngine {
	private final PlaceStore placeStore;

	public LocationEngine(PoiSource poiSource) {
		this.placeStore = new PlaceStore(poiSource);
	}

	public PlaceStore getPlaceStore() {
		return placeStore;
	}
}
