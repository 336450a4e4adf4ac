/*
 * Stand-in for the device's contacts provider: the phone numbers that the contact picker returns.
 * The start and the tests register it under the authority "com.android.contacts" and add
 * contacts with addContact(), which answers the data row's uri, as the picker would hand it back.
 */
package com.dradevo.find.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {

    public static final String AUTHORITY = "com.android.contacts";
    private static final List<String[]> CONTACTS = new ArrayList<>();

    public static Uri addContact(String name, String number) {
        synchronized (CONTACTS) {
            CONTACTS.add(new String[]{name, number});
            return ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACTS.size());
        }
    }

    @Override
    public boolean onCreate() {
        synchronized (CONTACTS) {
            CONTACTS.clear();
        }
        return true;
    }

    /**
     * Selection, its arguments and sort order are ignored here, unlike the real contacts provider,
     * which applies them; columns other than name, number and _id stay null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (CONTACTS) {
            for (int i = 0; i < CONTACTS.size(); i++) {
                if (uri.getPathSegments().size() > 2 && ContentUris.parseId(uri) != i + 1) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    if (ContactsContract.Data.DISPLAY_NAME.equals(columns[c])) {
                        row[c] = CONTACTS.get(i)[0];
                    } else if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(columns[c])) {
                        row[c] = CONTACTS.get(i)[1];
                    } else if ("_id".equals(columns[c])) {
                        row[c] = i + 1;
                    }
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /**
     * Insert, update and delete change nothing here, unlike the real provider.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
