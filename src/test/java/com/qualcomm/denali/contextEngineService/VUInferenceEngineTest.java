/*
 * Robolectric tests of place inference. Each test starts the context engine service and lets the
 * Engine helper replay visits to places from base. It then checks the clusters and stays written
 * to the Denali database, and the answers of the points-of-interest, Wi-Fi and contacts query
 * plugins built on them. Times are written as minute offsets from base and turned into epoch
 * seconds by sec.
 */
package com.qualcomm.denali.contextEngineService;

import static com.qualcomm.denali.contextEngineService.Engine.HOME;
import static com.qualcomm.denali.contextEngineService.Engine.PKG;
import static com.qualcomm.denali.contextEngineService.Engine.WORK;
import static com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants.AnyPOI;
import static com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants.AnyTimeWindow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;
import com.qualcomm.denali.cxsinterface.WifiAccessPointsQueryResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class VUInferenceEngineTest {

    /**
     * Milliseconds per minute, held as a long so that products with it are computed in long.
     */
    private static final long MIN = 60000L;

    private final Context app = RuntimeEnvironment.getApplication();
    private DenaliContextEngineService service;
    /** The first fix: Wednesday 2023-11-15 08:00 UTC (no stay across the week's end). */
    private long base = 1700035200000L;

    @Before
    public void startEngine() throws Exception {
        service = Engine.start(app);
    }

    @After
    public void stopEngine() throws Exception {
        Engine.stop(service);
    }

    /**
     * minutes * MIN is a long product, so large offsets don't overflow int; for example sec(60) is
     * base/1000 + 3600, truncated to whole seconds.
     */
    private long sec(int minutes) {
        return (base + minutes * MIN) / 1000L;
    }

    @Test
    public void inferenceClustersThePositionLogIntoPlacesAndVisits() throws Exception {
        Engine.visitPlaces(service, base);
        SQLiteDatabase db = app.openOrCreateDatabase("Denali", 0, null);
        Cursor c = db.rawQuery("SELECT clusterId, lat, long, N, top, bottom, chargeTime FROM VUInferenceEngineClusters", null);
        assertEquals(3, c.getCount());
        // Expected visit counts and places are indexed by clusterId: cluster 0 is home with 3
        // visits, 1 is work with 2, and 2 is the other place with 1.
        int[] visits = { 3, 2, 1 };
        double[][] places = { HOME, WORK, Engine.OTHER };
        while (c.moveToNext()) {
            // Rows are matched by their own clusterId, so the query's row order doesn't matter.
            int i = c.getInt(0);
            assertEquals(places[i][0], c.getDouble(1), 0.0002);
            assertEquals(places[i][1], c.getDouble(2), 1e-9);
            assertEquals(visits[i], c.getInt(3));
            assertTrue(c.getDouble(4) >= c.getDouble(1) && c.getDouble(5) <= c.getDouble(1));
            // No charging events happen in this test, so no place has charge time.
            assertEquals(0, c.getInt(6));
        }
        c.close();
        c = db.rawQuery("SELECT startTime, endTime, startTimeTOW FROM VUInferenceEngineDurations WHERE clusterId=0 ORDER BY startTime", null);
        // The three home stays in minutes from base are 0 to 60, 180 to 210 and 270 to 300; the
        // second begins at sec(180), which is base/1000 + 10800.
        long[][] stays = { { sec(0), sec(60) }, { sec(180), sec(210) }, { sec(270), sec(300) } };
        for (long[] stay : stays) {
            c.moveToNext();
            assertArrayEquals(stay, new long[] { c.getLong(0), c.getLong(1) });
            // startTimeTOW is seconds into the week: the start shifted by four days (345600
            // seconds), then taken modulo 604800, the number of seconds in a week.
            assertEquals((stay[0] + 4 * 86400) % 604800, c.getLong(2));
        }
        c.close();
        db.close();
    }

    @Test
    public void chargingPeriodsAreLoggedAndCountedAtThePlace() throws Exception {
        Engine.broadcast(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Engine.broadcast(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Engine.drain(service);
        assertEquals(1, Engine.count(app, "ChargingStateTable", "charging=1"));
        assertEquals(1, Engine.count(app, "ChargingStateTable", "charging=0"));
        // the period as if plugged in during the second stay at home and unplugged at work
        SQLiteDatabase db = app.openOrCreateDatabase("Denali", 0, null);
        db.execSQL("UPDATE ChargingStateTable SET timestamp=CASE charging WHEN 1 THEN ? ELSE ? END",
                new Object[] { sec(190), sec(245) });
        db.close();

        Engine.visitPlaces(service, base);
        // Home's 1200 seconds is the span from plugging in at minute 190 to that home stay's end
        // at minute 210; the work cluster is credited with none.
        assertEquals(1, Engine.count(app, "VUInferenceEngineClusters", "clusterId=0 AND chargeTime=" + 20 * 60));
        assertEquals(1, Engine.count(app, "VUInferenceEngineClusters", "clusterId=1 AND chargeTime=0"));
    }

    @Test
    public void pointsOfInterestAnswerFromTheInferredPlaces() throws Exception {
        Engine.visitPlaces(service, base);
        PointsOfInterestQueryImpl poi = (PointsOfInterestQueryImpl) service.getPlugin(PKG + "PointsOfInterestQueryImpl");
        // With any time window the three places come back ranked by visits, home first with 3 and
        // work second with 2.
        PointsOfInterestQueryResult top = poi.GetTopPointsOfInterest(AnyTimeWindow, 0, 3, -1);
        assertEquals(0, top.nStatus);
        assertEquals(3, top.results.length);
        assertEquals(0, top.results[0].id);
        assertEquals(3, top.results[0].numPoints);
        assertEquals(2, top.results[1].numPoints);
        assertEquals(WORK[1], top.results[1].Centroid.dLongitude, 1e-4);
        // The same query with the last argument 1 instead of -1 returns a single place.
        assertEquals(1, poi.GetTopPointsOfInterest(AnyTimeWindow, 0, 3, 1).results.length);

        PointOfInterestInfo home = poi.GetPointOfInterestDetails(new DenaliLocation(HOME[0], HOME[1]));
        assertEquals(3, home.N);
        assertEquals(HOME[0], home.centroid.dLatitude, 0.0002);
        assertTrue(home.bounds.dTop >= HOME[0] && home.bounds.dBottom <= HOME[0]);

        PointOfInterestInfo.PointOfInterestVisit[] visits = poi.getPointOfInterestVisits(1);
        assertEquals(2, visits.length);
        // Work's first visit runs from minute 90 to minute 150, compared as times of week.
        assertEquals(CommonUtils.GetTOW(sec(90)), visits[0].getStartTimeOfWeek());
        assertEquals(CommonUtils.GetTOW(sec(150)), visits[0].getEndTimeOfWeek());

        // a window of one minute around the start of the first stay at work finds only work
        int day = (int) (CommonUtils.GetTOW(sec(91)) / 86400), second = (int) (CommonUtils.GetTOW(sec(91)) % 86400);
        PointsOfInterestQueryResult atWork = poi.GetTopPointsOfInterest(new DenaliTimeWindow(day, second, day, second + 60), 0, 3, -1);
        assertEquals(1, atWork.results.length);
        assertEquals(1, atWork.results[0].id);
    }

    @Test
    public void wifiAccessPointsRankByScansAndConnectionsAtAPlace() throws Exception {
        base = System.currentTimeMillis() - 285 * MIN; // the last stay at home lasts from 15 minutes ago to 15 on
        Engine.visitPlaces(service, base);
        // aa:aa appears in both scans and bb:bb in only one, so aa:aa ranks first with a count of
        // 2; the scans are taken now, during the home stay that base places around the present.
        Engine.scan(service, Engine.ap("aa:aa", "home", -40), Engine.ap("bb:bb", "cafe", -70));
        Engine.scan(service, Engine.ap("aa:aa", "home", -45));
        // Connecting to aa:aa and then to no network counts as one connection.
        Engine.network(service, "aa:aa");
        Engine.network(service, null);
        WIFIAccessPointsQueryImpl wifi = (WIFIAccessPointsQueryImpl) service.getPlugin(PKG + "WIFIAccessPointsQueryImpl");
        DenaliLocation home = new DenaliLocation(HOME[0], HOME[1]);

        WifiAccessPointsQueryResult scanned = wifi.GetTopWifiAccessPointsByTimesScanned(AnyPOI, AnyTimeWindow, -1);
        assertEquals(2, scanned.results.length);
        assertEquals("aa:aa", scanned.results[0].address);
        assertEquals("home", scanned.results[0].SSID);
        assertEquals(2, scanned.results[0].count);
        // Both access points count at home because they were scanned during the current home stay;
        // work, which is not being visited now, has none.
        assertEquals(2, wifi.GetTopWifiAccessPointsByTimesScanned(home, AnyTimeWindow, 10).results.length);
        assertEquals(0, wifi.GetTopWifiAccessPointsByTimesScanned(new DenaliLocation(WORK[0], WORK[1]), AnyTimeWindow, 10).results.length);

        WifiAccessPointsQueryResult connected = wifi.GetTopWifiAccessPointsByTimesConnected(home, AnyTimeWindow, 10);
        assertEquals(1, connected.results.length);
        assertEquals(1, connected.results[0].count);

        // a window on the other side of the week holds no scans
        int day = (int) ((CommonUtils.GetTOW(System.currentTimeMillis() / 1000L) / 86400 + 3) % 7);
        assertEquals(0, wifi.GetTopWifiAccessPointsByTimesScanned(AnyPOI, new DenaliTimeWindow(day, 0, day, 86399), -1).results.length);
    }

    @Test
    public void queriesForAPlaceThatMatchesNoClusterFindNothing() throws Exception {
        DenaliLocation sea = new DenaliLocation(54.5, 7.0);
        WIFIAccessPointsQueryImpl wifi = (WIFIAccessPointsQueryImpl) service.getPlugin(PKG + "WIFIAccessPointsQueryImpl");
        ContactsPluginImpl contacts = (ContactsPluginImpl) service.getPlugin(PKG + "ContactsPluginImpl");
        // before the first inference run there are no places at all
        assertNull(wifi.GetTopWifiAccessPointsByTimesScanned(sea, AnyTimeWindow, 10));
        assertEquals(3, contacts.get_contactsQueryService().GetTopContactsByNumberOfInteractions(sea, AnyTimeWindow, -1).nStatus);

        Engine.visitPlaces(service, base);
        PointsOfInterestQueryImpl poi = (PointsOfInterestQueryImpl) service.getPlugin(PKG + "PointsOfInterestQueryImpl");
        // After inference, a location far from all three places gets status 2 from the details
        // query, and an unknown cluster id gives null visits.
        assertEquals(2, poi.GetPointOfInterestDetails(sea).nStatus);
        assertNull(poi.getPointOfInterestVisits(42));
        assertNull(wifi.GetTopWifiAccessPointsByTimesScanned(sea, AnyTimeWindow, 10));
        assertEquals(3, contacts.get_contactsQueryService().GetTopContactsByNumberOfInteractions(sea, AnyTimeWindow, -1).nStatus);
        assertEquals(0, poi.GetTopPointsOfInterest(AnyTimeWindow, 0, 1, -1).results.length); // nothing charged
    }
}
