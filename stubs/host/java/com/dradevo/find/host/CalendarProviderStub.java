/*
 * Stand-in for the device's calendar provider (CalendarContract: calendars, events, reminders),
 * which Robolectric does not have. The start and the tests register it under the authority
 * "com.android.calendar". It keeps its rows in an in-memory SQLite database with the
 * CalendarContract columns that the app uses.
 */
package com.dradevo.find.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProviderStub extends ContentProvider {

    public static final String AUTHORITY = "com.android.calendar";
    private static final String[] TABLES = {"calendars", "events", "reminders"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < TABLES.length; i++) {
            matcher.addURI(AUTHORITY, TABLES[i], i * 2);
            matcher.addURI(AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, name TEXT, calendar_displayName TEXT,"
                + " calendar_access_level INTEGER, ownerAccount TEXT, visible INTEGER, sync_events INTEGER,"
                + " calendar_timezone TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " dtstart INTEGER, dtend INTEGER, duration TEXT, rrule TEXT, eventTimezone TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER)");
        return true;
    }

    private String table(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TABLES[code / 2];
    }

    private String where(Uri uri, String selection) {
        if (matcher.match(uri) % 2 == 0) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any values are stored as given. The platform calendar provider rejects an event that has
        // no dtstart or no eventTimezone, but this stub has no such check.
        long id = db.insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if ("events".equals(table)) {
            db.execSQL("DELETE FROM reminders WHERE event_id IN (SELECT _id FROM events WHERE "
                    + (where(uri, selection) == null ? "1" : where(uri, selection)) + ")",
                    selectionArgs == null ? new Object[0] : selectionArgs);
        }
        return db.delete(table, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // This always returns null. The platform calendar provider returns a MIME type for its
        // calendar, event and reminder URIs.
        return null;
    }
}
