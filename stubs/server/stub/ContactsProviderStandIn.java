/*
 * STAND-IN: replaces the device's contacts provider (authority com.android.contacts), which can't be
 * had here. It keeps an in-memory SQLite database with only what ContactsManager uses: raw_contacts
 * (each insert makes its own aggregate contact, whose ids start above the raw contacts' ones), data
 * (mimetype, is_super_primary, data1, data2, data4, data5, data15), contacts (custom_ringtone, with
 * display_name and sort_key taken from the name row's given name, has_phone_number and, on data rows,
 * contact_id and photo_id worked out as the device does), the data/phones, data/emails and
 * data/postals kinds, and deleting a raw contact with its data and contact. applyBatch and its
 * back-references are ContentProvider's own. Tests register it with
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
 */
package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, custom_ringtone TEXT)");
		db.execSQL("INSERT INTO sqlite_sequence VALUES ('contacts', 100)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_name TEXT, account_type TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
				+ " is_super_primary INTEGER, data1 TEXT, data2 TEXT, data4 TEXT, data5 TEXT, data15 BLOB)");
		db.execSQL("CREATE TRIGGER raw_deleted AFTER DELETE ON raw_contacts BEGIN"
				+ " DELETE FROM data WHERE raw_contact_id = old._id; DELETE FROM contacts WHERE _id = old.contact_id; END");
		db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id, (SELECT p._id FROM data p"
				+ " WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') AS photo_id"
				+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
		db.execSQL("CREATE VIEW view_contacts AS SELECT c._id, c.custom_ringtone, n.data2 AS display_name,"
				+ " n.data2 AS sort_key, EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id"
				+ " AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts c"
				+ " JOIN raw_contacts r ON r.contact_id = c._id LEFT JOIN data n ON n.raw_contact_id = r._id"
				+ " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0).equals("raw_contacts") ? "raw_contacts" : "view_" + path.get(0);
		if (path.size() > 1) {
			// data/phones, data/emails, data/postals: the data rows of that kind
			String kind = path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE
					: path.get(1).equals("emails") ? Email.CONTENT_ITEM_TYPE : StructuredPostal.CONTENT_ITEM_TYPE;
			selection = "mimetype = ? AND (" + selection + ")";
			// The caller's selectionArgs are dropped here, unlike on the device, where the
			// provider binds them. A selection on these kinds must carry no '?'.
			selectionArgs = new String[]{kind};
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		if (table.equals("raw_contacts")) {
			values = new ContentValues(values);
			values.put("contact_id", db.insertOrThrow("contacts", "custom_ringtone", new ContentValues()));
		}
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// This gives null for every URI, unlike the device's contacts provider, which returns a
		// MIME type for its own URIs.
		return null;
	}
}
