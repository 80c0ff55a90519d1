/*
 * Column lists for the engine's tables, each written to be wrapped by DBUtil.recreate into CREATE
 * TABLE name (list).
 */
package com.qualcomm.denali.contextEngineService;

/**
 * Column lists of the context engine's tables.
 */
public class DenaliContextEngineConstants {

    public static final String DataLoggerInfoTableSchema =
            "component_name TEXT, version TEXT, timestamp INTEGER";

    /**
     * One row per place found by clustering: the cluster id, its centroid lat/long, the N count,
     * the four bounding box edges and a chargeTime value.
     */
    public static final String VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA =
            "clusterId INTEGER, lat REAL, long REAL, N INTEGER, top REAL, left REAL, bottom REAL, right REAL, chargeTime INTEGER";

    /**
     * One row per stay at a cluster, keyed by clusterId, with start and end times each stored
     * alongside an offset and a TOW column.
     */
    public static final String VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA =
            "clusterId INTEGER, startTime INTEGER, startTimeOffset INTEGER, startTimeTOW INTEGER, "
            + "endTime INTEGER, endTimeOffset INTEGER, endTimeTOW INTEGER";

    /**
     * One row per access point, holding its bssid and ssid.
     */
    public static final String WifiInfoTableSchema = "bssid TEXT, ssid TEXT";

    public static final String WifiScanTableSchema =
            "infoRow INTEGER, scanTimestamp INTEGER, scanLevel INTEGER, scanTimestampTow INTEGER";

    public static final String WifiConnectionTableSchema =
            "infoRow INTEGER, connectionStart INTEGER, connectionEnd INTEGER, connectionStartTow INTEGER, connectionEndTow INTEGER";
}
