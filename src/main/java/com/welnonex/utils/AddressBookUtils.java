/*
 * Reads the Android contacts provider and turns one contact into a flat list of typed Property
 * values. It also offers a reverse phone lookup, a summary of a contact's account sources and
 * localized type labels. Each private reader runs its own ContentResolver query filtered by
 * contact id (Data-table readers also filter by MIME type), maps the provider's type column to a
 * fixed type-key string through ContactUtils.createProperty, skips blank values and closes its
 * cursor. Both ringEntryContactFromAB overloads call the nine readers in the same order. Every
 * method is static and keeps no state.
 */
package com.welnonex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

public class AddressBookUtils {

	/**
	 * Returns the display name of the first contact that the provider's phone lookup matches for
	 * number. It returns null when number is null or blank, nothing matches, there is no resolver,
	 * or the query throws.
	 */
	public static String checkNumberIsInAddressBook(Context context, String number) {

		String nameToReturn = null;

		// Blank input never reaches the provider: "  " trims to empty and the method returns null.
		if (number != null && !number.trim().equals("")) {

			String numberWithoutPrefix = number;
			// Only one leading zero is dropped before the lookup, so "0123" is looked up as "123"
			// and "00123" as "0123".
			if (number.startsWith("0")) {
				numberWithoutPrefix = number.substring(1);
			}

			// The filter URI takes the number as a path segment, so Uri.encode escapes characters
			// such as '+' and spaces.
			Uri phonesInAddressBook = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numberWithoutPrefix));
			ContentResolver cr = context.getContentResolver();
			if (cr != null) {
				try {
					// Column 1 of this projection is DISPLAY_NAME, and getString(1) below relies
					// on that, so reordering the projection changes the returned value.
					Cursor phones = cr.query(phonesInAddressBook, new String[] { BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
					if (phones != null) {
						if (phones.getCount() > 0) {
							// Only the first row is read, so when several contacts match, the
							// provider's row order decides the name.
							if (phones.moveToNext()) {
								nameToReturn = phones.getString(1);
							}
						}
						phones.close();
					}
				} catch (Exception e) {
					Logger.log(LogLevel.ERROR, "Failed to query content resolver, assuming not a AB contact");
				}
			} else {
				Logger.log(LogLevel.ERROR, "Got no content resolver!");
			}
		}
		return nameToReturn;
	}

	/**
	 * Collects every non-blank phone number of the contact, with the key chosen by Phone.TYPE.
	 * Types not listed here fall to the default branch, which uses the same key as TYPE_OTHER.
	 */
	private static List<Property> getAllPhones(ContentResolver cr, String id) {

		List<Property> phones = new ArrayList<Property>();
		// A null projection loads all columns. The contact id is passed as a bound selection
		// argument rather than concatenated into the selection.
		Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { id }, null);

		while (pCur.moveToNext()) {
			final String rawPhone = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
			if (rawPhone != null) {
				// Numbers are stored trimmed, so " 123 " becomes "123" and whitespace-only entries
				// are skipped.
				final String phoneNumber = rawPhone.trim();
				if (phoneNumber.length() > 0) {
					int phoneType = pCur.getInt(pCur.getColumnIndex(Phone.TYPE));
					switch (phoneType) {
					case Phone.TYPE_HOME: {
						phones.add(ContactUtils.createProperty("22013", phoneNumber));
					}
						break;
					case Phone.TYPE_MOBILE: {
						phones.add(ContactUtils.createProperty("21013", phoneNumber));
					}
						break;
					case Phone.TYPE_OTHER: {
						phones.add(ContactUtils.createProperty("25113", phoneNumber));
					}
						break;
					case Phone.TYPE_WORK: {
						phones.add(ContactUtils.createProperty("22513", phoneNumber));
					}
						break;
					case Phone.TYPE_FAX_HOME: {
						phones.add(ContactUtils.createProperty("23513", phoneNumber));
					}
						break;
					case Phone.TYPE_FAX_WORK: {
						phones.add(ContactUtils.createProperty("24013", phoneNumber));
					}
						break;
					default:
						phones.add(ContactUtils.createProperty("25113", phoneNumber));
					}
				}
			}
		}

		// The cursor is closed after the loop completes, and each call returns a new list.
		pCur.close();

		return phones;
	}

	/**
	 * Adds one property from the named column when its value is non-blank; this value is stored
	 * untrimmed. It reads the row the cursor is on, so the caller must position the cursor first.
	 */
	private static void addPropertyIfExists(Cursor c, String abKey, String myKey, List<Property> ps) {
		final String fieldValue = c.getString(c.getColumnIndex(abKey));
		if (fieldValue != null && fieldValue.trim().length() > 0) {
			ps.add(ContactUtils.createProperty(myKey, fieldValue));
		}

	}

	/**
	 * Reads only the contact's first organization Data row and ignores any later rows. The generic
	 * columns data1, data5 and data4 each give at most one property.
	 */
	private static List<Property> getOrganizationFields(ContentResolver cr, String id) {
		List<Property> contactEmails = new ArrayList<Property>();

		// The Data table holds every kind of contact detail, so the MIME-type condition limits the
		// rows to organization entries.
		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] { id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);

		if (c.moveToNext()) {
			addPropertyIfExists(c, "data1", "16010", contactEmails);
			addPropertyIfExists(c, "data5", "17010", contactEmails);
			addPropertyIfExists(c, "data4", "16510", contactEmails);
		}

		c.close();

		return contactEmails;
	}

	/**
	 * Follows the same pattern as the organization reader for the structured-name row, giving up
	 * to five properties from the data2 to data6 columns in the listed order.
	 */
	private static List<Property> getNameFields(ContentResolver cr, String id) {
		List<Property> contactEmails = new ArrayList<Property>();

		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] { id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
		if (c.moveToNext()) {
			addPropertyIfExists(c, "data2", "11510", contactEmails);
			addPropertyIfExists(c, "data3", "12010", contactEmails);
			addPropertyIfExists(c, "data5", "13510", contactEmails);

			addPropertyIfExists(c, "data4", "11010", contactEmails);
			addPropertyIfExists(c, "data6", "14010", contactEmails);
		}

		c.close();

		return contactEmails;

	}

	/**
	 * Gives at most one property: data1 of the first nickname row.
	 */
	private static List<Property> getNickName(ContentResolver cr, String id) {
		List<Property> contactEmails = new ArrayList<Property>();

		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] { id, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE };
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
		if (c.moveToNext()) {
			addPropertyIfExists(c, "data1", "15010", contactEmails);
		}
		c.close();

		return contactEmails;
	}

	/**
	 * Collects all non-blank email addresses, keyed by Email.TYPE. Types other than home and work
	 * fall back to the same key as TYPE_OTHER.
	 */
	private static List<Property> getAllEmails(ContentResolver cr, String id) {

		List<Property> emails = new ArrayList<Property>();
		Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
		while (emailCur.moveToNext()) {
			final String rawEmail = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			if (rawEmail != null) {
				final String email = rawEmail.trim();
				if (email.length() > 0) {
					int emailType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					switch (emailType) {
					case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
						emails.add(ContactUtils.createProperty("31020", email));
						break;
					case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
						emails.add(ContactUtils.createProperty("31520", email));
						break;
					case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
						emails.add(ContactUtils.createProperty("32020", email));
						break;
					default:
						emails.add(ContactUtils.createProperty("32020", email));
					}
				}
			}
		}

		emailCur.close();
		return emails;
	}

	/**
	 * Collects website URLs from Data rows of the website MIME type. Work and homepage each get
	 * their own key, while home and every other type share one key.
	 */
	private static List<Property> getAllHomePages(ContentResolver cr, String id) {

		List<Property> emails = new ArrayList<Property>();
		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] { id, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE };

		Cursor emailCur = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
		// Trimming and the blank check work the same way as in the phone and email readers.
		while (emailCur.moveToNext()) {
			final String rawPage = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
			if (rawPage != null) {
				final String page = rawPage.trim();
				if (page.length() > 0) {
					int pageType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
					switch (pageType) {
					case ContactsContract.CommonDataKinds.Website.TYPE_WORK:
						emails.add(ContactUtils.createProperty("42014", page));
						break;
					case ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE:
						emails.add(ContactUtils.createProperty("41014", page));
						break;
					case ContactsContract.CommonDataKinds.Website.TYPE_HOME:
						emails.add(ContactUtils.createProperty("41514", page));
						break;
					default:
						emails.add(ContactUtils.createProperty("41514", page));
					}
				}
			}
		}

		emailCur.close();
		return emails;
	}

	/**
	 * Collects postal addresses as the single formatted DATA string, not as separate fields. Home
	 * and work have their own keys, and every other type falls to a third key.
	 */
	private static List<Property> getAllAddresses(ContentResolver cr, String id) {
		List<Property> addresses = new ArrayList<Property>();

		Cursor postals = cr.query(StructuredPostal.CONTENT_URI, null, StructuredPostal.CONTACT_ID + " = ?", new String[] { id }, null);

		while (postals.moveToNext()) {
			final String rawAddress = postals.getString(postals.getColumnIndex(StructuredPostal.DATA));
			if (rawAddress != null) {
				final String address = rawAddress.trim();
				if (address.length() > 0) {
					switch (postals.getInt(postals.getColumnIndex(StructuredPostal.TYPE))) {
					case StructuredPostal.TYPE_HOME:
						addresses.add(ContactUtils.createProperty("51015", address));
						break;
					case StructuredPostal.TYPE_WORK:
						addresses.add(ContactUtils.createProperty("51515", address));
						break;
					default:
						addresses.add(ContactUtils.createProperty("52015", address));
					}
				}
			}
		}
		postals.close();
		return addresses;
	}

	/**
	 * Collects IM handles keyed by PROTOCOL. The switch has no default branch, so a handle with a
	 * protocol outside the five listed produces no property.
	 */
	private static List<Property> getIMs(ContentResolver cr, String id) {
		List<Property> contactEmails = new ArrayList<Property>();

		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] { id, Im.CONTENT_ITEM_TYPE };

		Cursor im = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
		while (im.moveToNext()) {
			final String rawAddress = im.getString(im.getColumnIndex(Im.DATA));
			if (rawAddress != null) {
				final String address = rawAddress.trim();
				if (address.length() > 0) {
					// The key is chosen from the protocol column, not from the row's TYPE column.
					int type = im.getInt(im.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
					switch (type) {
					case Im.PROTOCOL_MSN:
						contactEmails.add(ContactUtils.createProperty("72016", address));
						break;
					case Im.PROTOCOL_YAHOO:
						contactEmails.add(ContactUtils.createProperty("71516", address));
						break;
					case Im.PROTOCOL_SKYPE:
						contactEmails.add(ContactUtils.createProperty("71017", address));
						break;
					case Im.PROTOCOL_ICQ:
						contactEmails.add(ContactUtils.createProperty("73016", address));
						break;
					case Im.PROTOCOL_JABBER:
						contactEmails.add(ContactUtils.createProperty("72516", address));
						break;
					}
				}
			}
		}
		im.close();
		return contactEmails;
	}

	/**
	 * Collects event dates as the raw START_DATE string without parsing. Anniversary and birthday
	 * have their own keys, and every other event type shares a third key.
	 */
	private static List<Property> getDates(ContentResolver cr, String id) {
		List<Property> contactEmails = new ArrayList<Property>();

		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] orgWhereParams = new String[] { id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE };
		Cursor d = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
		while (d.moveToNext()) {
			final String rawDate = d.getString(d.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
			if (rawDate != null) {
				final String date = rawDate.trim();
				if (date.length() > 0) {
					int dateType = d.getInt(d.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
					switch (dateType) {
					case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
						contactEmails.add(ContactUtils.createProperty("61511", date));
						break;
					case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
						contactEmails.add(ContactUtils.createProperty("61011", date));
						break;
					default:
						contactEmails.add(ContactUtils.createProperty("62011", date));
						break;
					}
				}
			}
		}
		d.close();
		return contactEmails;
	}

	/**
	 * Builds a contact from the first row of c, which must expose a BaseColumns._ID column; the
	 * cursor is repositioned but not closed here. When c is empty, properties keeps whatever
	 * default RingEntryContact gives it.
	 */
	public static RingEntryContact ringEntryContactFromAB(ContentResolver cr, Cursor c) {

		RingEntryContact rec = new RingEntryContact();
		List<Property> ps = new ArrayList<Property>();

		// moveToFirst means the caller need not position the cursor, but only one contact is read
		// per call.
		if (c.moveToFirst()) {

			String id = c.getString(c.getColumnIndex(BaseColumns._ID));
			ps.addAll(getAllPhones(cr, id));
			ps.addAll(getAllEmails(cr, id));
			ps.addAll(getAllAddresses(cr, id));
			ps.addAll(getNameFields(cr, id));
			ps.addAll(getOrganizationFields(cr, id));
			ps.addAll(getAllHomePages(cr, id));
			ps.addAll(getNickName(cr, id));
			ps.addAll(getIMs(cr, id));
			ps.addAll(getDates(cr, id));

			// The order of the reader calls sets the array order: a contact with two phones and
			// one email yields [phone, phone, email, ...].
			rec.properties = ps.toArray(new Property[0]);
		}

		return rec;

	}

	/**
	 * Builds the contact the same way as the cursor overload, but uses the application's resolver
	 * and takes the id directly. properties is always assigned, as an empty array when the id
	 * matches no rows.
	 */
	public static RingEntryContact ringEntryContactFromAB(String contactID) {
		RingEntryContact rec = new RingEntryContact();
		ContentResolver cr = WelnonexApplication.getApplication().getContentResolver();

		List<Property> ps = new ArrayList<Property>();

		String id = contactID;

		ps.addAll(getAllPhones(cr, id));
		ps.addAll(getAllEmails(cr, id));
		ps.addAll(getAllAddresses(cr, id));
		ps.addAll(getNameFields(cr, id));
		ps.addAll(getOrganizationFields(cr, id));
		ps.addAll(getAllHomePages(cr, id));
		ps.addAll(getNickName(cr, id));
		ps.addAll(getIMs(cr, id));
		ps.addAll(getDates(cr, id));

		rec.properties = ps.toArray(new Property[0]);

		return rec;
	}

	/**
	 * Returns a comma-separated list of recognized source names for the raw contacts merged into
	 * contactId. Unrecognized or null account types add nothing, and repeated account types repeat
	 * their name.
	 */
	public static String getAllSourcesForContact(String contactId) {

		StringBuilder out = new StringBuilder();

		ContentResolver cr = WelnonexApplication.getApplication().getContentResolver();
		// Column 1 is account_type, which the loop reads by index.
		Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { BaseColumns._ID, "account_type" }, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[] { contactId },
				null);
		while (c.moveToNext()) {
			final String pack = c.getString(1);

			final String sourceName = getSourceName(pack);
			if (sourceName.length() > 0) {
				out.append(sourceName).append(",");
			}

		}
		c.close();

		// Remove trailing comma
		if (out.length() > 0) {
			// The deletion only runs when at least one name was appended, so a contact with no
			// recognized sources gives "".
			out.deleteCharAt(out.length() - 1);
		}

		return out.toString();
	}

	/**
	 * Maps an account type to a display name by substring match. The checks run in a fixed order,
	 * so the first keyword that matches decides the name. Null or unmatched input gives the empty
	 * string, which the caller skips.
	 */
	private static String getSourceName(String pack) {
		String result = "";

		if (pack != null) {
			if (pack.contains("skype")) {
				result = "Skype";
			} else if (pack.contains("facebook")) {
				result = "Facebook";
			} else if (pack.contains("whatsapp")) {
				result = "Whatsapp";
			}
		}
		return result;
	}

	/**
	 * Returns a localized label for a Phone.TYPE value. TYPE_CUSTOM returns customLabel, or a
	 * generic custom label when customLabel is null. Any other unlisted type returns null, which
	 * callers must handle.
	 */
	public static String getPhoneLabel(Context ctx, int type, String customLabel) {
		String labelToReturn = null;

		switch (type) {
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_home);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_main);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_mobile);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_work_mobile);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_work);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_work_fax);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_home_fax);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_other);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_pager);
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
			labelToReturn = customLabel;
			if (labelToReturn == null) {
				labelToReturn = ctx.getResources().getString(R.string.phone_type_custom);
			}
			break;
		default:
			break;
		}

		return labelToReturn;
	}

	/**
	 * Works like getPhoneLabel for email types and reuses the phone label strings. Email types not
	 * listed here return null.
	 */
	public static String getEmailLabel(Context ctx, int type, String customLabel) {
		String labelToReturn = null;

		switch (type) {
		case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_home);
			break;
		case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
			labelToReturn = customLabel != null ? customLabel : ctx.getResources().getString(R.string.phone_type_custom);
			break;
		case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_work);
			break;
		case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
			labelToReturn = ctx.getResources().getString(R.string.phone_type_other);
			break;
		default:
			break;
		}

		return labelToReturn;
	}

}
