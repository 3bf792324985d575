/*
 * Stands in for the contacts provider under the ContactsContract authority, serving rows from a
 * static name-to-number map filled by install. Phone lookup URIs get only the contacts whose
 * number equals the last path segment; any other URI gets every contact.
 */
package com.callelin.caller_announcer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's contacts, the host's part: answers PhoneLookup by number and lists phone numbers.
 */
public class PhoneContacts extends ContentProvider {
	/**
	 * Insertion order is kept, so rows come back in install order; a repeated name keeps only its
	 * last number.
	 */
	static final Map<String, String> numbersByName = new LinkedHashMap<String, String>();

	/**
	 * Arguments alternate name and number, and an odd count throws. Clearing first drops the
	 * previous test's contacts.
	 */
	static void install(String... namesAndNumbers) {
		numbersByName.clear();
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			numbersByName.put(namesAndNumbers[i], namesAndNumbers[i + 1]);
		}
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
		for (Map.Entry<String, String> contact : numbersByName.entrySet()) {
			// Exact string match, so "555-1234" would not find "5551234".
			if (lookup && !contact.getValue().equals(uri.getLastPathSegment())) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// Every column but the display name gets the number, e.g. {DISPLAY_NAME, NUMBER}
				// gives {"Ann", "5551234"}.
				row[i] = projection[i].equals(ContactsContract.PhoneLookup.DISPLAY_NAME)
						? contact.getKey() : contact.getValue();
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
