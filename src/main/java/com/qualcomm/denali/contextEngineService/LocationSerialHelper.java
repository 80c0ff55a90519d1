/*
 * Writes and reads one position log record in a fixed binary layout with DataOutputStream and
 * DataInputStream. writeData and readData handle the fields in the same order, so any change to
 * one must be made in the other or older logs will misread. For example, a "gps" record takes 2+3
 * bytes for the provider and 40 bytes for the numbers, 45 bytes in all.
 */
package com.qualcomm.denali.contextEngineService;

import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationAndroidImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One position log record: provider, time (ms), latitude, longitude, accuracy, bearing, speed and
 * time zone offset (s).
 */
public class LocationSerialHelper {

    private PositionLocation location;

    /**
     * Used before readData; location() stays null until a record has been read.
     */
    public LocationSerialHelper() {
    }

    public LocationSerialHelper(PositionLocation location) {
        this.location = location;
    }

    public PositionLocation location() {
        return location;
    }

    public void writeData(DataOutputStream out) throws IOException {
        // Needs a location set through the other constructor, or this dereferences null.
        Location l = location.location();
        out.writeUTF(l.getProvider());
        out.writeLong(l.getTime());
        out.writeDouble(l.getLatitude());
        out.writeDouble(l.getLongitude());
        out.writeFloat(l.getAccuracy());
        out.writeFloat(l.getBearing());
        out.writeFloat(l.getSpeed());
        out.writeInt(location.timeZoneOffset());
    }

    /** Reads the next record; EOFException at the end of the log. */
    public void readData(DataInputStream in) throws IOException {
        // The new PositionLocation is built only after every field is read, so an EOFException
        // partway leaves the previous record in place.
        LocationAndroidImpl l = new LocationAndroidImpl(in.readUTF());
        l.setTime(in.readLong());
        l.setLatitude(in.readDouble());
        l.setLongitude(in.readDouble());
        l.setAccuracy(in.readFloat());
        l.setBearing(in.readFloat());
        l.setSpeed(in.readFloat());
        // The stored offset is reused as is, not recomputed from the device's current time zone.
        location = new PositionLocation(l, in.readInt());
    }
}
