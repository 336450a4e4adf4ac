/*
 * Every operation first finds the app's own local calendar by account name and type. Adding an
 * event creates that calendar on first use, while listing returns an empty list if it does not
 * exist yet. getEventValues builds the title, start and repeat columns for both insert and update,
 * so both write rows of the same shape. Adding takes two inserts, the event and then an alert at
 * minute 0, and returns false if either fails. Update and delete address events by id alone and
 * report whether any row changed.
 */
package com.dradevo.find.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.dradevo.find.bean.Remind;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Reminders kept as events of the app's own local calendar in the device calendar. Each event
 * has an alert at its start; mode 0 is a single event, mode 1 repeats daily. The caller must
 * hold READ_CALENDAR and WRITE_CALENDAR.
 */
public class MyCalendarRemindUtil {
    private static final String TAG = "MyCalendarRemindUtil";

    /**
     * Repeat rule for mode 1: one occurrence every day from the start time on.
     */
    private static final String DAILY_RULE = "FREQ=DAILY";

    /** Events are points in time: a reminder, not a span. */
    private static final String EVENT_DURATION = "PT0S";

    /**
     * The id of the app's calendar (account = package name, local account type), created when
     * missing and create is true. -1 when there is none.
     */
    private static long getCalendarId(Context context, boolean create) {
        ContentResolver resolver = context.getContentResolver();
        String accountName = context.getPackageName();
        // Matches on both account name and the local account type, so a calendar of another
        // account type with the same name is not picked.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{accountName, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (cursor != null) {
            try {
                // If several calendars match, the id of the first row is used.
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        // Reading must not create a calendar; getEventList passes false and treats -1 as no
        // reminders.
        if (!create) {
            return -1;
        }

        String appName = MySystemInfoUtil.getApplicationName(context);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, appName);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, appName);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The calendar provider accepts a new calendar only from a sync adapter, which requires
        // the caller flag and the account name and type on the URI.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = resolver.insert(uri, values);
        if (result == null) {
            Log.d(TAG, "getCalendarId: calendar not created");
            return -1;
        }
        // parseId reads the new row's id from the end of the returned URI.
        return ContentUris.parseId(result);
    }

    /** Title, start and repeat of an event; the fields of the other mode are cleared. */
    private static ContentValues getEventValues(String title, long startTimeMs, int mode) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, startTimeMs);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Repeating events carry DURATION instead of DTEND, and single events carry DTEND instead
        // of DURATION. The unused field is put as null, so an update that switches mode clears the
        // old value.
        if (mode == 1) {
            values.putNull(CalendarContract.Events.DTEND);
            values.put(CalendarContract.Events.DURATION, EVENT_DURATION);
            values.put(CalendarContract.Events.RRULE, DAILY_RULE);
        } else {
            // A single event ends at its own start time, so it has no span.
            values.put(CalendarContract.Events.DTEND, startTimeMs);
            values.putNull(CalendarContract.Events.DURATION);
            values.putNull(CalendarContract.Events.RRULE);
        }
        return values;
    }

    /**
     * Adds one reminder event to the app's calendar, creating the calendar if needed, and returns
     * true only when both the event and its alert were inserted.
     */
    public static boolean addEvent(Context context, String title, long startTimeMs, int mode) {
        // -1 means no calendar could be found or created.
        long calendarId = getCalendarId(context, true);
        if (calendarId < 0) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = getEventValues(title, startTimeMs, mode);
        // CALENDAR_ID is set only on insert, so updates leave the event in its calendar.
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (eventUri == null) {
            Log.d(TAG, "addEvent: event not inserted");
            return false;
        }

        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // Minute 0 fires the alert at the start time itself.
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // If this insert fails, the event stays in the calendar but false is returned.
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
    }

    /** The events of the app's calendar, earliest first; empty when there are none. */
    public static List<Remind> getEventList(Context context) {
        List<Remind> list = new ArrayList<>();
        long calendarId = getCalendarId(context, false);
        if (calendarId < 0) {
            return list;
        }
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                        CalendarContract.Events.DTSTART, CalendarContract.Events.RRULE},
                CalendarContract.Events.CALENDAR_ID + "=?",
                new String[]{String.valueOf(calendarId)},
                CalendarContract.Events.DTSTART + " ASC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // Mode is read back from RRULE alone: any non-empty rule counts as daily, and an
                // empty or null one as single.
                int mode = TextUtils.isEmpty(cursor.getString(3)) ? 0 : 1;
                // Column indexes follow the projection order: id, title, start, rule.
                list.add(new Remind(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), mode));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Rewrites the title, start and repeat of the event with this id, returning true when at least
     * one row changed; the event is addressed by id alone.
     */
    public static boolean updateEvent(Context context, long eventId, String title, long startTimeMs, int mode) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        return context.getContentResolver().update(uri, getEventValues(title, startTimeMs, mode), null, null) > 0;
    }

    /**
     * Removes the event with this id and returns true when a row was deleted.
     */
    public static boolean deleteEvent(Context context, long eventId) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        return context.getContentResolver().delete(uri, null, null) > 0;
    }
}
