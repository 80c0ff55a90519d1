package com.qualcomm.denali.cxsinterface;

/**
 * A span of the week, from a day (0 = Sunday) and second of that day to another, compared by
 * value. The end may lie before the start, for a span over the end of the week.
 */
public class DenaliTimeWindow {

    public final int nStartDay;
    public final int nStartSecond;
    public final int nEndDay;
    public final int nEndSecond;

    public DenaliTimeWindow(int startDay, int startSecond, int endDay, int endSecond) {
        nStartDay = startDay;
        nStartSecond = startSecond;
        nEndDay = endDay;
        nEndSecond = endSecond;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DenaliTimeWindow)) return false;
        DenaliTimeWindow w = (DenaliTimeWindow) o;
        return nStartDay == w.nStartDay && nStartSecond == w.nStartSecond
                && nEndDay == w.nEndDay && nEndSecond == w.nEndSecond;
    }
}
