/*
 * Mutable bean with a no-argument constructor and a getter and setter per field, plus Parcelable
 * support. writeToParcel and createFromParcel must keep one order, three strings then two values,
 * or the fields read back shifted. Battery and temperature are Integer, so writeValue tags them
 * and a missing reading comes back as null rather than 0.
 */
package com.ralrelix.proximity.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A transmitter as the server resolved it, with the last battery and temperature readings. Kept
 * as JSON in the transmitter cache and sent in the "transmitter" broadcast extra.
 */
public class TransmitterInternal implements Parcelable {

    private String identifier;
    private String name;
    private String ownerId;
    private Integer battery;
    private Integer temperature;

    /**
     * Also used by CREATOR, which fills the fields directly.
     */
    public TransmitterInternal() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(identifier);
        parcel.writeString(name);
        parcel.writeString(ownerId);
        parcel.writeValue(battery);
        parcel.writeValue(temperature);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild the object on the
     * receiving side.
     */
    public static final Parcelable.Creator<TransmitterInternal> CREATOR = new Parcelable.Creator<TransmitterInternal>() {
        @Override
        public TransmitterInternal createFromParcel(Parcel parcel) {
            TransmitterInternal transmitter = new TransmitterInternal();
            transmitter.identifier = parcel.readString();
            transmitter.name = parcel.readString();
            transmitter.ownerId = parcel.readString();
            // readValue returns Object; the cast holds because writeValue wrote an Integer or
            // null.
            transmitter.battery = (Integer) parcel.readValue(TransmitterInternal.class.getClassLoader());
            transmitter.temperature = (Integer) parcel.readValue(TransmitterInternal.class.getClassLoader());
            return transmitter;
        }

        @Override
        public TransmitterInternal[] newArray(int size) {
            return new TransmitterInternal[size];
        }
    };
}
