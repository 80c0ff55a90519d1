package com.dorrizo.usercontext.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The user context settings in private preferences: the time zone last sent to the backend and the
 * times of the recent time-zone updates.
 */
public class UserContextPreferences {

    private static final String TIME_ZONE_ID = "timezone.id";
    private static final String TIME_ZONE_UPDATES = "timezone.updates";

    private final SharedPreferences preferences;

    public UserContextPreferences(Context context) {
        this.preferences = context.getSharedPreferences("com.dorrizo.usercontext.preferences", Context.MODE_PRIVATE);
    }

    /** The stored time zone ID, or null when none is stored. */
    public String getTimeZoneId() {
        return preferences.getString(TIME_ZONE_ID, null);
    }

    /** Stores the device's current time zone ID. */
    public void storeCurrentTimeZone() {
        preferences.edit().putString(TIME_ZONE_ID, TimeZone.getDefault().getID()).commit();
    }

    /** A new, changeable list of the stored update times (ms), oldest first. */
    public List<Long> getTimeZoneUpdateTimes() {
        List<Long> times = new ArrayList<Long>();
        for (String time : preferences.getString(TIME_ZONE_UPDATES, "").split(",")) {
            if (!time.isEmpty()) {
                times.add(Long.valueOf(time));
            }
        }
        return times;
    }

    public void setTimeZoneUpdateTimes(List<Long> times) {
        StringBuilder text = new StringBuilder();
        for (Long time : times) {
            text.append(text.length() == 0 ? "" : ",").append(time);
        }
        preferences.edit().putString(TIME_ZONE_UPDATES, text.toString()).commit();
    }
}
