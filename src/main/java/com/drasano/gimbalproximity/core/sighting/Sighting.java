package com.drasano.gimbalproximity.core.sighting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A sighting of one advertisement, as uploaded, resolved and sent in the "sighting" broadcast
 * extra. The fields are those of SightingInternal.
 */
public class Sighting extends SightingInternal implements Parcelable, Cloneable {

    public Sighting() {
    }

    /**
     * A shallow copy: the copy shares the Date object.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getPayload());
        parcel.writeInt(getRssi());
        parcel.writeValue(getDate() == null ? null : getDate().getTime());
        parcel.writeString(getServiceId());
        parcel.writeString(getTimezone());
        parcel.writeString(getLongitude());
        parcel.writeString(getLatitude());
        parcel.writeString(getAccuracy());
        parcel.writeString(getFix_time());
        parcel.writeValue(getSequenceNumber());
        parcel.writeValue(getVersion());
        parcel.writeValue(getPacketFormat());
        parcel.writeValue(getTemperature());
        parcel.writeValue(getBatteryLevel());
        parcel.writeString(getGen4PacketVersion());
        parcel.writeString(getGen4MaskedData());
    }

    private Sighting(Parcel parcel) {
        ClassLoader loader = Sighting.class.getClassLoader();
        setPayload(parcel.readString());
        setRssi(parcel.readInt());
        Long time = (Long) parcel.readValue(loader);
        setDate(time == null ? null : new Date(time));
        setServiceId(parcel.readString());
        setTimezone(parcel.readString());
        setLongitude(parcel.readString());
        setLatitude(parcel.readString());
        setAccuracy(parcel.readString());
        setFix_time(parcel.readString());
        setSequenceNumber((Long) parcel.readValue(loader));
        setVersion((Byte) parcel.readValue(loader));
        setPacketFormat((Byte) parcel.readValue(loader));
        setTemperature((Integer) parcel.readValue(loader));
        setBatteryLevel((Integer) parcel.readValue(loader));
        setGen4PacketVersion(parcel.readString());
        setGen4MaskedData(parcel.readString());
    }

    public static final Parcelable.Creator<Sighting> CREATOR = new Parcelable.Creator<Sighting>() {
        @Override
        public Sighting createFromParcel(Parcel parcel) {
            return new Sighting(parcel);
        }

        @Override
        public Sighting[] newArray(int size) {
            return new Sighting[size];
        }
    };
}
