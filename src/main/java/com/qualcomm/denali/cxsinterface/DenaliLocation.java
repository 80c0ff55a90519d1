/*
 * Holds a latitude and longitude in degrees with value equality.
 */
package com.qualcomm.denali.cxsinterface;

/**
 * A position in degrees, compared by value.
 */
public class DenaliLocation {

    public double dLatitude;
    public double dLongitude;

    public DenaliLocation(double latitude, double longitude) {
        dLatitude = latitude;
        dLongitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare treats NaN as equal to NaN, so a location built from two NaNs equals
        // AnyPOI; it also tells 0.0 from -0.0.
        return o instanceof DenaliLocation
                && Double.compare(dLatitude, ((DenaliLocation) o).dLatitude) == 0
                && Double.compare(dLongitude, ((DenaliLocation) o).dLongitude) == 0;
    }
}
