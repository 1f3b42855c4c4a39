/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), which
 * Robolectric lacks. It keeps phone rows in a real in-memory SQLite table and answers
 * PhoneLookup by number (compared in normalized form, as the phone does) and
 * Phone.CONTENT_URI queries (the contact picker's result is such a row's _ID). It holds no
 * photos, so photo queries get no cursor.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {

	private static final int PHONE_LOOKUP = 1;
	private static final int PHONES = 2;
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " data1 TEXT, normalized_number TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (matcher.match(uri)) {
		case PHONE_LOOKUP:
			return db.query("phones", projection, "normalized_number = ?",
					new String[] { PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()) }, null, null, null);
		case PHONES:
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		default:
			return null;
		}
	}

	/** Takes Phone.CONTENT_URI rows with display_name and Phone.NUMBER. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("normalized_number",
				PhoneNumberUtils.normalizeNumber(values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
