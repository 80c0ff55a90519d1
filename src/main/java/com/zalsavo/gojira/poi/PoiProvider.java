/*
 * Supplies points of interest from the Denali context service as Poi objects. getPois waits for
 * the service, queries its point-of-interest records and wraps them in a PoiIterator, which
 * converts one record each time next is called. For each record, toPoi maps the id, point count,
 * centroid and boundary, and fetchVisits then makes a separate plugin query for that record's
 * weekly visits. getPois and fetchVisits each wait on the same connection, so every next call may
 * block. Interruption restores the thread's interrupt flag and yields empty results instead of
 * throwing.
 */
package com.zalsavo.gojira.poi;

import com.ralrelix.logging.Logger;
import com.fenrirel.location.Circle;
import com.fenrirel.location.GeoPoint;
import com.fenrirel.location.Polygon;
import com.fenrirel.location.Visit;
import com.fenrirel.poi.Poi;
import com.fenrirel.poi.PoiSource;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.zalsavo.gojira.rules.context.denali.ContextServiceAdapter;
import com.zalsavo.gojira.util.EmptyIterator;
import com.qualcomm.denali.contextEngineService.PointsOfInterestQueryImpl;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo.PointOfInterestVisit;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PoiProvider implements PoiSource {

    private static final Logger logger;

    /**
     * Connection shared by the record query and every later visit query; the service is awaited
     * again on each use.
     */
    private final DenaliConnection denaliService;

    static {
        ProximityPreferences.createLogger(PoiProvider.class.getName());
        logger = ProximityPreferences.createLogger(PoiProvider.class.getName());
    }

    public PoiProvider(DenaliConnection service) {
        this.denaliService = service;
    }


    @Override
    public final Iterator<Poi> getPois() {
        try {
            final ContextServiceAdapter contextServiceAdapter = new ContextServiceAdapter(denaliService.awaitService());
            return new PoiIterator(contextServiceAdapter.queryPointsOfInterest());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new EmptyIterator<>();
        }
    }

    public final class PoiIterator implements Iterator {

        private Iterator<PointsOfInterestQueryResultRecord> records;

        public PoiIterator(Iterator<PointsOfInterestQueryResultRecord> records) {
            this.records = records;
        }

        @Override
        public final boolean hasNext() {
            return records.hasNext();
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            // Visits are fetched only here, one query per record, so a caller that stops iterating
            // early avoids the remaining visit queries.
            final PointsOfInterestQueryResultRecord r = records.next();
            final Poi poi = toPoi(r);
            poi.setVisits(fetchVisits(r.id));
            return poi;
        }
    }


    /**
     * Returns an empty list, never null, when the plugin or visit array is missing or the query
     * fails; failures are logged, not thrown.
     */
    protected final List<Visit> fetchVisits(final int id) {
        final List<Visit> visits = new ArrayList<>();
        try {
            //query for visits
            final PointsOfInterestQueryImpl pointsOfInterestQuery = (PointsOfInterestQueryImpl) denaliService
                    .awaitService().getPlugin("com.qualcomm.denali.contextEngineService.PointsOfInterestQueryImpl");

            if (pointsOfInterestQuery == null) {
                logger.warn("Failed to get PointsOfInterestQuery plugin");
            } else {
                final PointOfInterestVisit[] poivs = pointsOfInterestQuery.getPointOfInterestVisits(id);
                if (poivs == null) {
                    logger.warn("Failed to get RecuringLocation visits");
                } else {
                    for (int i = 0; i < poivs.length; i++) {
                        final PointOfInterestVisit poiv = poivs[i];
                        final Visit v = new Visit();
                        // Both times are divided by 60 to get minutes, and integer division
                        // truncates each one separately, so start 3600 and end 7200 give start 60
                        // and duration 60.
                        v.setStartMinuteIntoWeek(poiv.getStartTimeOfWeek() / 60);
                        if (poiv.getStartTimeOfWeek() < poiv.getEndTimeOfWeek()) {
                            v.setDurationMinutes(poiv.getEndTimeOfWeek() / 60 - poiv.getStartTimeOfWeek() / 60);
                        } else {
                            // When the end is not after the start, the visit runs over the end of
                            // the week (10080 minutes). Equal times give 0.
                            v.setDurationMinutes((poiv.getEndTimeOfWeek() / 60 - poiv.getStartTimeOfWeek() / 60 + 10080) % 10080);
                        }
                        visits.add(v);
                    }
                }
            }
        } catch (InterruptedException e) {
            // The flag is restored and whatever visits were gathered so far, possibly none, are
            // returned.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            logger.warn("Failed", e);
        }
        return visits;
    }

    /**
     * Map a {@link PointsOfInterestQueryResultRecord} to a {@link Poi}
     */
    public static Poi toPoi(final PointsOfInterestQueryResultRecord record) {
        final Poi poi = new Poi();

        //id is an int, the poi uses strings so convert
        poi.setId(Integer.toString(record.id));

        //set the # of points
        poi.setNumPoints(record.numPoints);

        //Centroid is the center point
        final DenaliLocation centroidRaw = record.Centroid;
        final GeoPoint centroid = new GeoPoint();
        centroid.setLatitude(centroidRaw.dLatitude);
        centroid.setLongitude(centroidRaw.dLongitude);

        // The same GeoPoint instance is also used as the circle's center below, so changing one
        // changes the other.
        poi.setCentroid(centroid);

        //Handle boundary now, this is either a rectangle or a circle
        if (record.topLeft != null && record.bottomRight != null) {
            //rectangle
            final Polygon polygonBoundary = new Polygon();
            //left top
            GeoPoint nw = new GeoPoint();
            nw.setLatitude(record.topLeft.dLatitude);
            nw.setLongitude(record.topLeft.dLongitude);
            polygonBoundary.addPoint(nw);
            //right top
            GeoPoint ne = new GeoPoint();
            ne.setLatitude(record.topLeft.dLatitude);
            ne.setLongitude(record.bottomRight.dLongitude);
            polygonBoundary.addPoint(ne);
            //right bottom
            GeoPoint se = new GeoPoint();
            se.setLatitude(record.bottomRight.dLatitude);
            se.setLongitude(record.bottomRight.dLongitude);
            polygonBoundary.addPoint(se);
            //left bottom
            GeoPoint sw = new GeoPoint();
            sw.setLatitude(record.bottomRight.dLatitude);
            sw.setLongitude(record.topLeft.dLongitude);
            polygonBoundary.addPoint(sw);
            //loop to top left
            polygonBoundary.addPoint(nw);

            poi.setBoundary(polygonBoundary);

        } else {
            //circle
            //default to a radius of 50
            Circle circularBoundary = new Circle();
            circularBoundary.setCenter(centroid);
            // The record's size fields are not used here, so every circular boundary gets this
            // fixed radius of 50.
            circularBoundary.setRadius(50d);
            poi.setBoundary(circularBoundary);
        }

        return poi;
    }
}
