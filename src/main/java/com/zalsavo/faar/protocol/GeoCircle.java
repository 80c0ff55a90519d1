package com.zalsavo.faar.protocol;

/**
 * A circle on the earth. It has no state of its own, so any two circles of the same class are
 * equal.
 */
public class GeoCircle {

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass();
    }

    @Override
    public String toString() {
        return "GeoCircle []";
    }
}
