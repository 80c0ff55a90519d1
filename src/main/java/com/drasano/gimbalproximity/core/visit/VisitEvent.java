/*
 * Pairs an internal visit with a flag that is true for an arrival and false for an update to an
 * open visit, and makes the pair Parcelable so it can travel as an Intent extra. writeToParcel
 * writes the visit and then the flag as 1 or 0, and the private Parcel constructor reads them back
 * in that same order.
 */
package com.drasano.gimbalproximity.core.visit;

import android.os.Parcel;
import android.os.Parcelable;

import com.drasano.gimbalproximity.InternalVisit;

public class VisitEvent implements Parcelable {
    private InternalVisit visit;
    private boolean arrival;

    public int describeContents() {
        return 0;
    }

    public VisitEvent(InternalVisit visit, boolean arrival) {
        this.visit = visit;
        this.arrival = arrival;
    }

    public final InternalVisit getVisit() {
        return visit;
    }

    public final boolean isArrival() {
        return arrival;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(visit, flags);
        parcel.writeInt(arrival ? 1 : 0);
    }

    private VisitEvent(Parcel parcel) {
        visit = (InternalVisit) parcel.readParcelable(VisitEvent.class.getClassLoader());
        arrival = parcel.readInt() == 1;
    }

    public static final Parcelable.Creator<VisitEvent> CREATOR = new Parcelable.Creator<VisitEvent>() {
        @Override
        public VisitEvent createFromParcel(Parcel parcel) {
            return new VisitEvent(parcel);
        }

        @Override
        public VisitEvent[] newArray(int i) {
            return new VisitEvent[i];
        }
    };
}
