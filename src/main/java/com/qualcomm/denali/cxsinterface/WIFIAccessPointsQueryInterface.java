/*
 * Ranks access points by connections or by scan sightings, filtered by place and week window,
 * returning at most limit records.
 */
package com.qualcomm.denali.cxsinterface;

/**
 * Ranks Wi-Fi access points.
 */
public interface WIFIAccessPointsQueryInterface {

    WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesConnected(DenaliLocation poi, DenaliTimeWindow window, int limit);

    WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesScanned(DenaliLocation poi, DenaliTimeWindow window, int limit);
}
