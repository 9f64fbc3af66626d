package com.welnonex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book: Robolectric has no contacts provider, so this one answers the
 * ContactsContract URIs the app queries (contacts, raw contacts, data, phones, emails, postal
 * addresses, number lookup) from one SQLite table of data rows, with the platform's column names.
 * A test fills it with add().
 */
public class PhoneContacts extends ContentProvider {

	/**
	 * An in-memory database, lost with this provider, so each install() starts empty.
	 */
	private SQLiteDatabase _db;

	/** Registers a new, empty address book for the running test. */
	public static PhoneContacts install() {
		return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		_db = SQLiteDatabase.create(null);
		_db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER,"
				+ " account_type TEXT, mimetype TEXT, display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT,"
				+ " data4 TEXT, data5 TEXT, data6 TEXT)");
		// The contact and raw contact views group the data rows by id, so a contact with a name, a
		// phone and an email shows once. add() gives every row of a contact the same display_name,
		// so whichever row SQLite takes for the group gives the same name.
		_db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name FROM data GROUP BY contact_id");
		_db.execSQL("CREATE VIEW raw_contacts AS SELECT raw_contact_id AS _id, contact_id, account_type FROM data GROUP BY raw_contact_id");
		return true;
	}

	/**
	 * A contact with its name and, when not null, a mobile number and a home email address;
	 * returns the contact's id.
	 */
	public long add(String firstName, String lastName, String mobile, String email) {
		// Ids from add() run 1..n with no gaps, since nothing deletes, so the next id is the count
		// plus one: with two contacts, the third gets 3.
		long id = 1 + _db.compileStatement("SELECT COUNT(DISTINCT contact_id) FROM data").simpleQueryForLong();
		// Plain concatenation: a null first name gives "null Levi".
		String name = firstName + " " + lastName;
		row(id, name, StructuredName.CONTENT_ITEM_TYPE, name, firstName, lastName);
		if (mobile != null) {
			// In the platform's columns, data1 holds the number and data2 the type, stored here as
			// text.
			row(id, name, Phone.CONTENT_ITEM_TYPE, mobile, String.valueOf(Phone.TYPE_MOBILE), null);
		}
		if (email != null) {
			row(id, name, Email.CONTENT_ITEM_TYPE, email, String.valueOf(Email.TYPE_HOME), null);
		}
		return id;
	}

	private void row(long contactId, String name, String mimetype, String data1, String data2, String data3) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		// Each contact has exactly one raw contact with the same id; account_type is never set, so
		// it stays null.
		values.put("raw_contact_id", contactId);
		values.put("mimetype", mimetype);
		values.put("display_name", name);
		values.put("data1", data1);
		values.put("data2", data2);
		values.put("data3", data3);
		_db.insert("data", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath();
		String table;
		String mimetype = null;
		if (path.equals("/contacts") || path.equals("/raw_contacts") || path.equals("/data")) {
			table = path.substring(1);
		} else if (path.equals("/data/phones")) {
			table = "data";
			mimetype = Phone.CONTENT_ITEM_TYPE;
		} else if (path.equals("/data/emails")) {
			table = "data";
			mimetype = Email.CONTENT_ITEM_TYPE;
		} else if (path.equals("/data/postals")) {
			table = "data";
			mimetype = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
		} else if (path.startsWith("/phone_lookup/")) {
			// The contacts with a phone that the platform's loose number match takes for this one.
			table = "contacts";
			List<String> ids = new ArrayList<String>();
			// The phone match is done in Java because PhoneNumberUtils.compare cannot run inside
			// SQLite, so every phone row is read.
			Cursor phones = _db.rawQuery("SELECT contact_id, data1 FROM data WHERE mimetype = ?", new String[] { Phone.CONTENT_ITEM_TYPE });
			while (phones.moveToNext()) {
				if (PhoneNumberUtils.compare(phones.getString(1), uri.getLastPathSegment())) {
					ids.add(phones.getString(0));
				}
			}
			phones.close();
			// The caller's selection is replaced. With no match this gives "_id IN ()", which
			// SQLite accepts and which matches no rows.
			selection = "_id IN (" + TextUtils.join(",", ids) + ")";
		} else {
			// Any other path fails loudly, so a query for an unhandled URI shows up in the test.
			throw new IllegalArgumentException("No such address book table: " + uri);
		}
		if (mimetype != null) {
			// The caller's selection is wrapped in parentheses so that an OR in it stays inside
			// the mimetype filter: "a OR b" becomes "mimetype = '...' AND (a OR b)". Nothing
			// writes postal rows, so /data/postals always comes back empty.
			selection = "mimetype = '" + mimetype + "'" + (selection == null ? "" : " AND (" + selection + ")");
		}
		// LOCALIZED is the platform's own collation; plain order is enough here.
		String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
		// The platform hands out provider cursors wrapped, and the app's adapters rely on it.
		return new CursorWrapper(_db.query(table, projection, selection, selectionArgs, null, null, order));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only add() writes; the app is expected not to write contacts.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
