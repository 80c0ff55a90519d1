package com.fenrirel.location;

/** One stay at a place: its start as minute of the week and its length in minutes. */
public class Visit {
	private int startMinuteIntoWeek;
	private int durationMinutes;

	public void setStartMinuteIntoWeek(int startMinuteIntoWeek) {
		this.startMinuteIntoWeek = startMinuteIntoWeek;
	}

	public int getDurationMinutes() {
		return durationMinutes;
	}

	public void setDurationMinutes(int durationMinutes) {
		this.durationMinutes = durationMinutes;
	}
}
