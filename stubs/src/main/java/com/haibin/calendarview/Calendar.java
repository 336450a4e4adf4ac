// Stand-in for the CalendarView library's day: year, month (1-based), day, its lunar text (from the
// cn.6tail lunar library) and optional marks ("schemes") with a colour and a text.
package com.haibin.calendarview;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.List;

public class Calendar {
    private int year;
    private int month;
    private int day;
    /**
     * Marks are stored but never read: unlike the library's Calendar, this one has no getScheme,
     * getSchemeColor or getSchemes, and CalendarView draws no marks.
     */
    private int schemeColor;
    private String scheme;
    private final List<Scheme> schemes = new ArrayList<>();

    public static class Scheme {
        private int color;
        private String scheme;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** The lunar day in Chinese (e.g. 初三); on the first day of a lunar month, the month (e.g. 正月). */
    public String getLunar() {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        return lunar.getDay() == 1 ? lunar.getMonthInChinese() + "月" : lunar.getDayInChinese();
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void addScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    public void addScheme(int color, String text) {
        Scheme s = new Scheme();
        s.color = color;
        s.scheme = text;
        schemes.add(s);
    }
}
