/*
 * Builds property-based RingEntryContact objects and counts contacts across RingEntry arrays.
 * createProperty is the factory that the address-book readers also use.
 */
package com.welnonex.utils;

import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.getuserdetails.UserEmail;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

	/**
	 * First and last names are added only when non-blank. Every email is added without checks, and
	 * the phone number is always added last, even when it is null.
	 */
	public static RingEntryContact RingEntryContactFromUser(User u) {
		RingEntryContact rec = new RingEntryContact();

		List<Property> ps = new ArrayList<Property>();
		if (u.firstName != null && u.firstName.trim().length() > 0) {
			ps.add(createProperty("11510", u.firstName));
		}
		if (u.lastName != null && u.lastName.trim().length() > 0) {

			ps.add(createProperty("12010", u.lastName));
		}
		for (UserEmail email : u.getEmails()) {
			ps.add(createProperty("31020", email.addr));
		}

		ps.add(createProperty("21013", u.phoneNumber));

		rec.properties = ps.toArray(new Property[0]);

		return rec;

	}

	public static Property createProperty(String key, String value) {
		Property p = new Property();
		p.type = key;
		p.value = value;
		// Every new property starts with id 0.
		p.id = 0;
		return p;
	}

	/**
	 * Sums contacts.length over the entries: entries with 2 and 3 contacts give 5, and an empty
	 * array gives 0.
	 */
	public static int countRecs(RingEntry[] recs) {
		int out = 0;
		for (RingEntry rec : recs) {
			out += rec.contacts.length;
		}
		return out;
	}
}
