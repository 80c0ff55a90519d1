/*
 * Mutable holder for a visit's transmitter, identifier, start and last-update times, and dwell
 * time, made Parcelable so it can be passed in Intents and Bundles. writeToParcel and
 * CREATOR.createFromParcel must handle fields in the same order: transmitter, identifier, start
 * millis, last-update millis, dwell time. Changing one without the other breaks reading. Dates
 * travel as nullable Long millis, so a null date round-trips as null.
 */
package com.drasano.gimbalproximity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Date;

/**
 * An open visit to one transmitter, kept as JSON in the visit store under its identifier and sent
 * inside a VisitEvent. The dwell time is in seconds.
 */
public class InternalVisit implements Parcelable {

    private TransmitterInternal transmitter;
    private String identifier;
    private Date startTime;
    private Date lastUpdateTime;
    /**
     * A primitive defaulting to 0 for a new visit, so it is never null in the parcel.
     */
    private long dwellTime;

    public InternalVisit() {
    }

    public TransmitterInternal getTransmitter() {
        return transmitter;
    }

    public void setTransmitter(TransmitterInternal transmitter) {
        this.transmitter = transmitter;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getDwellTime() {
        return dwellTime;
    }

    public void setDwellTime(long dwellTime) {
        this.dwellTime = dwellTime;
    }

    /**
     * Every visit is a visit to a transmitter.
     */
    public boolean isGimbalVisit() {
        return true;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(transmitter, flags);
        parcel.writeString(identifier);
        // writeValue records the value's type, so both null and a boxed Long round-trip. A start
        // of 1000 ms is written as Long 1000 and read back as new Date(1000).
        parcel.writeValue(startTime == null ? null : startTime.getTime());
        parcel.writeValue(lastUpdateTime == null ? null : lastUpdateTime.getTime());
        parcel.writeLong(dwellTime);
    }

    public static final Parcelable.Creator<InternalVisit> CREATOR = new Parcelable.Creator<InternalVisit>() {
        @Override
        public InternalVisit createFromParcel(Parcel parcel) {
            // This class's loader lets readParcelable instantiate the transmitter's type and
            // readValue restore the Long.
            ClassLoader loader = InternalVisit.class.getClassLoader();
            InternalVisit visit = new InternalVisit();
            visit.transmitter = parcel.readParcelable(loader);
            visit.identifier = parcel.readString();
            // The cast holds because writeToParcel wrote a Long or null at this position.
            Long start = (Long) parcel.readValue(loader);
            visit.startTime = start == null ? null : new Date(start);
            Long lastUpdate = (Long) parcel.readValue(loader);
            visit.lastUpdateTime = lastUpdate == null ? null : new Date(lastUpdate);
            visit.dwellTime = parcel.readLong();
            return visit;
        }

        @Override
        public InternalVisit[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, as Parcelable array
            // reading expects.
            return new InternalVisit[size];
        }
    };
}
