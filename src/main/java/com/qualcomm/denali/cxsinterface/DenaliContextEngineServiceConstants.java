package com.qualcomm.denali.cxsinterface;

/**
 * Query arguments that mean "no restriction".
 */
public class DenaliContextEngineServiceConstants {

    /** Any place: no point of interest filter. */
    public static final DenaliLocation AnyPOI = new DenaliLocation(Double.NaN, Double.NaN);

    /** The whole week: no time window filter. */
    public static final DenaliTimeWindow AnyTimeWindow = new DenaliTimeWindow(0, 0, 6, 86399);
}
