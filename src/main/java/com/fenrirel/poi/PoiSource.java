package com.fenrirel.poi;

import java.util.Iterator;

public interface PoiSource {
	Iterator<Poi> getPois();
}
