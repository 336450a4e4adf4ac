/*
 * Immutable reminder value, built by MyCalendarRemindUtil.getEventList from one calendar row,
 * where startTime is the event's start in epoch milliseconds. mode is derived from whether the row
 * has a repeat rule.
 */
package com.dradevo.find.bean;

/**
 * A reminder read from the app's calendar: the event id, title, start in ms and mode
 * (0 = single, 1 = daily).
 */
public class Remind {
    private long eventId;
    private String title;
    private long startTime;
    private int mode;

    public Remind(long eventId, String title, long startTime, int mode) {
        this.eventId = eventId;
        this.title = title;
        this.startTime = startTime;
        this.mode = mode;
    }

    public long getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMode() {
        return mode;
    }
}
