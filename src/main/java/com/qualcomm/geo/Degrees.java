package com.qualcomm.geo;

/**
 * An angle in degrees: a latitude or a longitude.
 */
public class Degrees {

    private final double value;

    public Degrees(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
