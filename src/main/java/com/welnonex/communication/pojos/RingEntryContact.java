package com.welnonex.communication.pojos;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.share.ShareOtherInvitee;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Jackson skips JSON fields with no matching member here, so the server can add fields without
 * breaking parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RingEntryContact extends Pojo implements Comparable<RingEntryContact> {

    /**
     * Resource type name passed to getIdentifier when resolving the display label of a property
     * type.
     */
    protected static final String STRING = "string";

    public int id;
    public long lastupdate;
    public int userId;
    public boolean hasringya;
    public boolean hasring;
    public String relation;
    public String roleInRing;
	/**
	 * an array of property type+value pairs
	 */
	@JsonProperty("properties")
	public Property[] properties;

	// a variable holding the title and subtitle (they're computed so don't read them from json)
	@JsonIgnore
	public String title;
	@JsonIgnore
    public String subtitle;

    @Override
    public int compareTo(RingEntryContact other) {
        // Titles are computed lazily on first use, so sorting also fills title and subtitle on
        // both contacts.
        String objectTitle = other.title(other);
        String myTitle = title(this);
        // When either title is null the result is always 1, so this ordering is not symmetric for
        // such contacts.
        return (myTitle != null && objectTitle != null) ? myTitle.compareToIgnoreCase(objectTitle) : 1;
    }

    /**
     * Compute if needed the contact title.
     *
     * @return the computed contact title
     */
    public String title(RingEntryContact rec) {
        // Computed once and then cached; title and subtitle are filled together, so subTitle is
        // only valid after this has run.
        if (title == null) {
            String[] titles = PropertyTypes.calcContactTitles(rec);
            title = titles[0];
            subtitle = titles[1];
        }
        return title;
    }

    /**
     * Returns only the cached value; it stays null until title() or copy() has filled it.
     */
    public String subTitle(RingEntryContact rec) {
        return subtitle;
    }

	@Override
	public String toString() {
		return "REC" + id + " [" + title(this) + "]";
	}

	/**
	 * Checks if a REC includes a property with the requested type set
	 *
	 * @param type           - the type of the required Property, if the type name is not full enough it will check partial
	 * @param typeGroup      - not used
	 * @param separatorValue - the value that splits the values of several properties (if applicable)
	 * @return true, if a value was found for the requested property
	 */
	public boolean containsProperty(String type, GroupMessageActivity.GroupMessageType typeGroup, String separatorValue) {
		// Same lookup as propertyValueByType, so the same partial matching and joining rules
		// apply.
		String PropertyValue = propertyValueByType(type, typeGroup, separatorValue);
		return PropertyValue != null;
	}

    /**
     * Gets the value of a property of the requested type
     *
     * @param type           - the type of the required Property, if the type name is not full enough it will check partial
     * @param typeGroup      - not used
     * @param separatorValue - the value that splits the values of several properties (if applicable)
     * @return a String representing the requested property
     */
    public String propertyValueByType(String type, GroupMessageActivity.GroupMessageType typeGroup, String separatorValue) {
        // With no properties or no type there is nothing to match, and the result is null rather
        // than an empty string.
        if (properties == null || type == null) {
            return null;
        }
        StringBuilder mobiles = new StringBuilder(); // the mobile is the only type whose several property values are joined
        for (int i = 0; i < properties.length; i++) {
            // Only this full type collects every matching value; any other type is compared
            // against a two-character slice of each property type and returns the first hit.
            if (type.equals("21013")) {
                String propertiesType = properties[i].type;
                if (propertiesType!= null && propertiesType.equals(type)) {
                    // if this is the first property then just add it, from the second on, we need to separate them
                    if (mobiles.toString().length() == 0) {
                        mobiles.append(properties[i].value);
                    }
                    else {
                        // Values after the first are joined with the separator, e.g. "a" and "b"
                        // with "," give "a,b".
                        mobiles.append(separatorValue).append(properties[i].value);
                    }
                }
            }
            else {
                // Characters 3 and 4 of the type, e.g. "32020" gives "20", so the requested type
                // must be that two-character group; a type shorter than five characters throws
                // here.
                String propertiesType = properties[i].type.substring(3, 5);
                if (propertiesType != null && propertiesType.equals(type)) {
                    return properties[i].value;
                }
            }
        }
        // An empty joined result is reported as null so callers can test for a missing value.
        return (mobiles.toString().length() > 0) ? mobiles.toString() : null;
    }

    /**
     * Creates a copy of the received REC
     *
     * @param src - the REC to be copied
     * @return a copy of the given REC
     */
    public static RingEntryContact copy(RingEntryContact src) {
        // Properties are copied one by one, so edits to the copy's property array leave the source
        // untouched.
        RingEntryContact retVal = new RingEntryContact();
        retVal.id = src.id;
        retVal.lastupdate = src.lastupdate;
        retVal.userId = src.userId;
        retVal.hasringya = src.hasringya;
        retVal.hasring = src.hasring;
        if (src.relation != null) {
            retVal.relation = String.copyValueOf(src.relation.toCharArray());
        }
        if (src.roleInRing != null) {
            retVal.roleInRing = String.copyValueOf(src.roleInRing.toCharArray());
        }

        if (src.properties != null) {
            List<Property> properties = new ArrayList<>();
            for (Property prop : src.properties) {
                properties.add(Property.copy(prop));
            }
            retVal.properties = properties.toArray(new Property[0]);
        }
        // if the source REC's data is already calculated then copy that data without re-computing it
        if (src.title != null) {
            retVal.title = String.copyValueOf(src.title.toCharArray());
            if (src.subtitle != null) {
                retVal.subtitle = String.copyValueOf(src.subtitle.toCharArray());
            }
        } else {
            // The source has no cached titles, so they are computed from the source and stored
            // only on the copy.
            String[] titles = PropertyTypes.calcContactTitles(src);
            retVal.title = titles[0];
            retVal.subtitle = titles[1];
        }
        return retVal;
    }

	@Override
	public boolean equals(Object obj) {
		boolean retVal = false;
		// Exact class match, so a subclass instance never equals a RingEntryContact.
		if ((obj != null) && (obj.getClass() == this.getClass())) {
			RingEntryContact otherRingEntryContact = (RingEntryContact) obj;
			// Compares id, lastupdate, relation, roleInRing, both flags and userId; properties and
			// titles are ignored. Two null relations or roles count as equal.
			retVal = ((otherRingEntryContact.id == this.id) && (otherRingEntryContact.lastupdate == this.lastupdate)
					&& !((otherRingEntryContact.relation == null) && (this.relation != null)) && !((otherRingEntryContact.relation != null) && (this.relation == null))
					&& !((otherRingEntryContact.relation != null) && (this.relation != null) && !otherRingEntryContact.relation.equals(this.relation))
					&& !((otherRingEntryContact.roleInRing == null) && (this.roleInRing != null)) && !((otherRingEntryContact.roleInRing != null) && (this.roleInRing == null))
					&& !((otherRingEntryContact.roleInRing != null) && (this.roleInRing != null) && !otherRingEntryContact.roleInRing.equals(this.roleInRing))
					&& otherRingEntryContact.hasring == this.hasring && otherRingEntryContact.hasringya == this.hasringya && otherRingEntryContact.userId == this.userId);
		}
		return retVal;
	}

	// Equal contacts share an id, so a contact loaded again still finds its entry in a hash map.
	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Indicates if the contact can be shared with an outside invitee, meaning the invite
	 * can include at least one of the following properties:
	 * Primary mobile 21013, Other mobile 25113, Primary email 32020, Second email 31520
	 * and Third email 31020
	 *
	 * @return true, if sharing with outside invitee is possible
	 */
	public boolean canBeSharedWith() {
		// Any one of these five types is enough to allow sharing.
		return hasPropertyOfType(new String[] { "32020", "31520", "31020", "21013", "25113" });
	}

	/**
	 * Indicates if the contact has at least one property of the given types
	 *
	 * @param types - the requested types
	 * @return true, if a property of one of the types exists
	 */
	public boolean hasPropertyOfType(String[] types) {
		boolean retVal = false;
		if (properties != null) {
			// The types are joined as "|t1|t2..." so a single indexOf tests membership.
			StringBuilder sb = new StringBuilder();
			for (String propType : types) {
				sb.append("|").append(propType);
			}
			for (Property prop : properties) {
				// This is a prefix match on each listed type, so a property type that is a leading
				// part of a listed type also matches, e.g. "320" matches "|32020".
				int propIdx = sb.indexOf("|" + prop.type);
				if (propIdx >= 0) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}


	/**
	 * Get the property of a requested type, if exists for the contact
	 *
	 * @param type - the requested type
	 * @return the first property found with the requested type
	 */
	public Property getPropertyOfType(String type) {
		Property retVal = null;
		if (properties != null) {
			for (Property prop : properties) {
				// A null type matches only properties whose type is also null.
				if (type == null ? prop.type == null : type.equals(prop.type)) {
					retVal = prop;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Get the email properties, if exist for the contact
	 *
	 * @return the properties list found with the requested types
     */
	public ArrayList<Property> getAllEmails() {
		// Matches on the two-character group taken from characters 3 and 4 of each property type.
		return getPropertiesOfTypeGroup("20");
	}

	/**
	 * Get the phone properties, if exist for the contact
	 *
	 * @return the properties list found with the requested types
     */
	public ArrayList<Property> getAllPhones() {
		return getPropertiesOfTypeGroup("13");
	}

	/**
	 * Get the mobile phone properties, if exist for the contact
	 *
	 * @return the properties list found with the requested types
     */
	public ArrayList<Property> getAllMobilePhones() {
		// Unlike the group lookups, these are full type codes.
		return getPropertiesOfType(new String[] { "21013", "25113" });
	}

	/**
	 * Get the properties of a set of requested types, if exist for the contact
	 *
	 * @param types - The requested types
	 * @return the properties list found with the requested types
	 */
	public ArrayList<Property> getPropertiesOfType(String[] types) {
		ArrayList<Property> retVal = new ArrayList<>();

		if (properties != null) {
			StringBuilder sb = new StringBuilder();
			for (String propType : types) {
				sb.append("|").append(propType);
			}
			for (Property prop : properties) {
				// Same prefix-style match as in hasPropertyOfType.
				int propIdx = sb.indexOf("|" + prop.type);
				if (propIdx >= 0) {
					retVal.add(prop);
				}
			}
		}

		// An empty result is returned as null, not as an empty list.
		return retVal.size() > 0 ? retVal:null;
	}
	/**
	 * Get the properties of a requested type group, if exist for the contact
	 *
	 * @return the properties list found with the requested type group
	 */
	public ArrayList<Property> getPropertiesOfTypeGroup(String typeGroup) {
		ArrayList<Property> retVal = new ArrayList<>();

		if (properties != null) {
			for (Property prop : properties) {
				// Assumes every property type has at least five characters; a null or shorter type
				// throws here.
				String propTypeGroup = prop.type.substring(3, 5);
				if (propTypeGroup.equals(typeGroup)) {
					retVal.add(prop);
				}
			}
		}

		return retVal.size() > 0 ? retVal:null;
	}

	/**
	 * Returns null when the contact has neither an email nor a mobile; otherwise either array
	 * passed on may be null.
	 */
	public ShareOtherInvitee getAsShareOtherInvitee() {
		ShareOtherInvitee retVal = null;
		ArrayList<Property> emails = getPropertiesOfType(new String[] { "32020", "31520", "31020" });
		ArrayList<Property> phones = getPropertiesOfType(new String[] { "21013", "25113" });
		// Computes and caches the title if it is not set yet.
		String contactName = title(this).trim();
		if (emails != null || phones != null) {
			retVal = new ShareOtherInvitee(contactName, propertyValues(emails), propertyValues(phones));
		}
		return retVal;
	}

	/**
	 * A null list gives a null array, and the values keep the list order.
	 */
	public static String[] propertyValues(ArrayList<Property> properties) {
		String[] retVal = null;
		if (properties == null) {
			retVal = null;
		} else {
			retVal = new String[properties.size()];
			int idx = 0;
			for (Property prop : properties) {
				retVal[idx++] = prop.value;
			}
		}
		return retVal;
	}

	public boolean hasRing() {
		return this.hasring;
	}

	public boolean hasWelnonex() {
		return this.hasringya;
	}

	/**
	 * Each label is looked up as the string resource "idfull" followed by the type; the list must
	 * not be null.
	 */
	public static String[] propertiesAsDisplayStrings(ArrayList<Property> properties) {
		String[] retVal;
		Context context = WelnonexApplication.getApplication();

		retVal = new String[properties.size()];
		int idx = 0;
		for (Property prop : properties) {
			// If no such resource exists, getIdentifier returns 0 and getString then throws.
			String propVisualName = context.getString(context.getResources().getIdentifier("idfull" + prop.type, STRING, context.getPackageName()));
			retVal[idx++] = propVisualName + ": " + prop.value;
		}
		return retVal;
	}


}
