/*
 * Defines contact property types as five-character code strings, groups them by their first
 * character, and builds a contact's display title and subtitle from them. Most helpers are static
 * lookups over fixed arrays, answering whether a type is groupable, repeatable, searchable or
 * needed for a contact's first two lines. getGroup lists the types behind a group code, and
 * propertyGroup maps a type back to its group code. calcContactTitles walks a RingEntryContact's
 * properties against two priority arrays and falls back to the contact's phones and emails.
 */
package com.welnonex.communication.pojos;

import com.welnonex.utils.StringUtils;

import java.util.ArrayList;

public class PropertyTypes 
{
	// Start/end
	
	public static final int PROPERTY_TYPE_START_INDEX = 3;
	public static final int PROPERTY_TYPE_END_INDEX = 5;
	
	// Special properties
	
	public static final int REC_TYPE_ROLE_IN_RING = -9999;
	
	/**
	 * Name types used for a contact title, in the order their values are appended: prefix, first
	 * name, nickname, middle name, last name, maiden name, suffix. This order, not the order of
	 * the contact's properties, decides how the title reads.
	 */
	public static final String[] CONTACT_TITLE_NAME_PROPERTY_PRIORITY = {"11010", "11510", "15010", "13510", "12010", "15510", "14010"};
	/**
	 * Types collected into subtitle parts, checked in this order: job title, class, team,
	 * department, company, group. Each type that has at least one non-null value yields one part.
	 */
	public static final String[] CONTACT_TITLE_PROPERTY_PRIORITY = {"16510","64010", "63510", "17010", "16010", "63310"};
	/**
	 * Title used by calcContactTitles when a contact has no name, relation, role, phone or email
	 * value.
	 */
	public static final String CONTACT_TITLE_NO_PROPERTY_FOUND = "-";

	// Categories

	public static final int CATEGORY_CLASS = 64010;
	/**
	 * Each CATEGORY_ int equals the numeric form of the PROPERTY_TYPE_ string of the same name;
	 * for example, CATEGORY_COMPANY 16010 matches PROPERTY_TYPE_COMPANY "16010".
	 */
	public static final int CATEGORY_COMPANY = 16010;
	public static final int CATEGORY_DEPARTMENT = 17010;
	public static final int CATEGORY_GROUP = 63310;
	public static final int CATEGORY_ROOM = 62610;
	public static final int CATEGORY_TEAM = 63510;

	// All propery types
	
	public static final int PROPERTY_TYPE_INDETIFIER_INDEX = 0;
	public static final String PROPERTY_DATE_INDEX = "11";
	public static final String PROPERTY_GENDER_INDEX = "12";
	public static final String PROPERTY_PHONE_INDEX = "13";
	public static final String PROPERTY_URL_INDEX = "14";
	public static final String PROPERTY_ADDRESS_INDEX = "15";
	public static final String PROPERTY_EMAIL_INDEX = "20";

	public static final String GROUP_INDEX_PREFIX = "group";
	public static final String PROPERTY_INDEX_PREFIX = "id";
	public static final String PROPERTY_FULL_INDEX_PREFIX = "idfull";

	/**
	 * propertyGroup takes a type's group from its first character. So "11510" falls in group "1",
	 * while "63310", though declared in this block, falls in group "6", which is also where
	 * getGroup lists it.
	 */
	public static final String PROPERTY_TYPE_GROUP_1_INDENTIFICATION = "1";
	public static final String PROPERTY_TYPE_PREFIX = "11010";
	public static final String PROPERTY_TYPE_FIRST_NAME = "11510";
	public static final String PROPERTY_TYPE_LAST_NAME = "12010";
	public static final String PROPERTY_TYPE_MIDDLE_NAME = "13510";
	public static final String PROPERTY_TYPE_SUFFIX = "14010";
	public static final String PROPERTY_TYPE_NICKNAME = "15010";
	public static final String PROPERTY_TYPE_MAIDEN_NAME = "15510";

	public static final String PROPERTY_TYPE_COMPANY = "16010";
	public static final String PROPERTY_TYPE_JOB_TITLE = "16510";
	public static final String PROPERTY_TYPE_DEPARTMENT = "17010";
	public static final String PROPERTY_TYPE_GROUP = "63310";
	public static final String PROPERTY_TYPE_TEAM = "63510";
	public static final String PROPERTY_TYPE_APPARTMENT ="62510";
	public static final String PROPERTY_TYPE_FLOOR ="63010";
	public static final String PROPERTY_TYPE_ROOM ="62610";
	public static final String PROPERTY_TYPE_CLASS ="64010";
	public static final String PROPERTY_TYPE_SPECIALIZATION ="64510";
	public static final String PROPERTY_TYPE_ID ="65510";
	public static final String PROPERTY_TYPE_LICENSE ="65010";

	public static final String PROPERTY_TYPE_GROUP_2_PHONE = "2";
	public static final String PROPERTY_TYPE_MOBILE_PHONE = "21013";
	public static final String PROPERTY_TYPE_HOME_PHONE = "22013";
	public static final String PROPERTY_TYPE_WORK_PHONE = "22513";
	public static final String PROPERTY_TYPE_HOME_FAX = "23513";
	public static final String PROPERTY_TYPE_WORK_FAX = "24013";
	public static final String PROPERTY_TYPE_PAGER = "24513";
	public static final String PROPERTY_TYPE_EXTENSION = "25013";
	public static final String PROPERTY_TYPE_OTHER_PHONE = "25113";

	public static final String PROPERTY_TYPE_GROUP_3_EMAIL = "3";
	public static final String PROPERTY_TYPE_MOBILE_EMAIL = "33020";
	public static final String PROPERTY_TYPE_OTHER_EMAIL = "32020";
	public static final String PROPERTY_TYPE_WORK_EMAIL = "31520";
	public static final String PROPERTY_TYPE_EMAIL = "31020";


	public static final String PROPERTY_TYPE_GROUP_4_HOME_PAGE = "4";
	public static final String PROPERTY_TYPE_HOME_PAGE = "41014";
	public static final String PROPERTY_TYPE_HOME_PAGE_HOME = "41514";
	public static final String PROPERTY_TYPE_HOME_PAGE_WORK = "42014";

	public static final String PROPERTY_TYPE_GROUP_5_ADDRESS = "5";
	public static final String PROPERTY_TYPE_HOME_ADDRESS = "51015";
	public static final String PROPERTY_TYPE_WORK_ADDRESS = "51515";
	public static final String PROPERTY_TYPE_OTHER_ADDRESS = "52015";

	/**
	 * propertyGroup reports PROPERTY_TYPE_GENDER in this group, although its code begins with "1".
	 */
	public static final String PROPERTY_TYPE_GROUP_6_ADDITIONAL = "6";
	public static final String PROPERTY_TYPE_BIRTHDAY = "61011";
	public static final String PROPERTY_TYPE_ANNIVERSARY = "61511";
	public static final String PROPERTY_TYPE_DTA_OTHER = "62011";
	public static final String PROPERTY_TYPE_GENDER = "14512";

	public static final String PROPERTY_TYPE_GROUP_7_SOCIAL = "7";
	public static final String PROPERTY_TYPE_SKYPE = "71017";
	public static final String PROPERTY_TYPE_YAHOO = "71516";
	public static final String PROPERTY_TYPE_ICQ = "73016";
	public static final String PROPERTY_TYPE_MSN = "72016";
	public static final String PROPERTY_TYPE_JABBER = "72516";
	public static final String PROPERTY_TYPE_FACEBOOK = "73519";
	public static final String PROPERTY_TYPE_TWITTER = "74018";
	public static final String PROPERTY_TYPE_LINKEDIN = "74521";

	/**
	 * getGroup has cases for codes "1" to "7" only, so getGroup("8") returns null.
	 */
	public static final String PROPERTY_TYPE_GROUP_8_NOTES = "8";
	public static final String PROPERTY_TYPE_NOTES = "81010";
	/**
	 * " & " joins several values of one subtitle type into a single part, and ", " joins the
	 * subtitle parts.
	 */
	public static final String CONTACT_SUBTITLE_MULIPLE_PROPERTY_SEPARATOR = " & ";
	public static final String CONTACT_SUBTITLE_PROPERTY_SEPARATOR = ", ";
	public static final String CONTACT_SUBTITLE_NEW_LINE_SEPARATOR = "\r\n";
	public static final String NEW_LINE_SEPARATOR = "\n";


	/** Groupable properties */

	private static String[] GroupableProperties = new String[]{PROPERTY_TYPE_COMPANY , PROPERTY_TYPE_DEPARTMENT , PROPERTY_TYPE_TEAM , PROPERTY_TYPE_CLASS , PROPERTY_TYPE_ROOM , PROPERTY_TYPE_GROUP};

	/**
	 * Returns the shared static array itself, not a copy, so writing into it changes what
	 * isPropertyGroupable reports for every caller.
	 */
	public static String[] getGroupableProperties()
	{
		return GroupableProperties;
	}

	/**
	 * Passes type and the groupable array (company, department, team, class, room, group) to
	 * StringUtils.inStringArray. repeatableProperties holds the same six types in another order.
	 */
	public static boolean isPropertyGroupable(String type)
	{
		return StringUtils.inStringArray(type, PropertyTypes.getGroupableProperties());
	}

	/**
	 * @return YES if the property is a property that forms the name
	 * or the role description, or it is one of search criterias -> so it should be loaded in the RecData.
	 */
	public static boolean isPropertyFormingFirstOrSecondLineOrSearchString(String propertyType)
	{
		// Name and role types are checked first with a direct loop, and anything else falls
		// through to the search criteria, which add mobile phone, work phone and extension. A null
		// type matches nothing and yields false, since equals(null) is false.
		String[] formingProperties = new String[]{
				PROPERTY_TYPE_JOB_TITLE,
				PROPERTY_TYPE_CLASS,
				PROPERTY_TYPE_COMPANY,
				PROPERTY_TYPE_DEPARTMENT,
				PROPERTY_TYPE_GROUP,
				PROPERTY_TYPE_TEAM,				
				PROPERTY_TYPE_PREFIX,
				PROPERTY_TYPE_FIRST_NAME,
				PROPERTY_TYPE_NICKNAME,
				PROPERTY_TYPE_MIDDLE_NAME,
				PROPERTY_TYPE_LAST_NAME,
				PROPERTY_TYPE_MAIDEN_NAME,
				PROPERTY_TYPE_SUFFIX};		

		for (String formingProperty: formingProperties)
		{
			if (formingProperty.equals(propertyType))
			{
				return true;
			}
		}

		return isInSearchCriterias(propertyType);
	}

	/**
	 * Builds a new array on each call, so a caller may change it without affecting others. It
	 * holds five role types and three phone types.
	 */
	public static String[] getSearchCriterias()
	{
		return new String[]{
				PROPERTY_TYPE_JOB_TITLE,
				PROPERTY_TYPE_COMPANY,
				PROPERTY_TYPE_DEPARTMENT,
				PROPERTY_TYPE_GROUP,
				PROPERTY_TYPE_TEAM,
				PROPERTY_TYPE_MOBILE_PHONE,
				PROPERTY_TYPE_WORK_PHONE,
				PROPERTY_TYPE_EXTENSION
		};	
	}

	public static boolean isInSearchCriterias(String propertyType)
	{
		// Each pass overwrites isIn, so the break is what keeps a match; without it, a later
		// non-matching criterion would reset the result to false.
		boolean isIn = false;

		// getSearchCriterias allocates a fresh array on every check.
		for (String crit : PropertyTypes.getSearchCriterias()) 
		{
			isIn = crit.equals(propertyType);
			if (isIn)
				break;
		}
		return isIn;
	}

	/**
	 * Builds the title and subtitle of a contact.
	 * The title is made of the name properties; if there are none, the first role part,
	 * then the first phone, then the first email is used.
	 * @return an array of {title, subtitle}
	 */
	public static String[] calcContactTitles(RingEntryContact rec)
	{
		// A missing contact or property array gives {null, null} instead of an exception.
		if (rec == null || rec.properties == null)
		{
			return new String[]{null, null};
		}

		String subTitle = null;
		Property[] properties = rec.properties;
		ArrayList<String> subTitleParts = new ArrayList<>();

		// A non-empty relation is always the first subtitle part, ahead of every role part, which
		// also makes it the title when no name exists.
		if (rec.relation != null && !rec.relation.equals(""))
		{
			subTitleParts.add(rec.relation);
		}

		for (String titleProperty : CONTACT_TITLE_PROPERTY_PRIORITY)
		{
			// Collects every value of this type in property order. Empty strings are kept here;
			// only null values are skipped.
			ArrayList<String> subParts = new ArrayList<>();
			for (Property property : properties)
			{
				if (property.type.equals(titleProperty) && property.value != null)
				{
					subParts.add(property.value);
				}
			}
			if (subParts.size() > 0)
			{
				// Several values of one type form a single part; for example, job titles "Nurse"
				// and "Tutor" become one part joined by " & ".
				subTitleParts.add(StringUtils.join(subParts, CONTACT_SUBTITLE_MULIPLE_PROPERTY_SEPARATOR));
			}
		}

		ArrayList<String> nameParts = new ArrayList<>();
		// Unlike subtitle values, name values must be non-blank after trim, but the stored value
		// keeps its surrounding spaces.
		for (String nameProperty : CONTACT_TITLE_NAME_PROPERTY_PRIORITY)
		{
			for (Property property : properties)
			{
				if (property.type.equals(nameProperty) && property.value != null
						&& property.value.trim().length() > 0)
				{
					nameParts.add(property.value);
				}
			}
		}

		String title;
		// Example: relation "Mentor", job title "Nurse", first name "Ann" and last name "Lee" give
		// nameParts [Ann, Lee] and subTitleParts [Mentor, Nurse]. The title is then "Ann Lee" and
		// the subtitle is the parts joined by ", ".
		if (nameParts.size() > 0)
		{
			title = StringUtils.join(nameParts, " ");
			subTitle = StringUtils.join(subTitleParts, CONTACT_SUBTITLE_PROPERTY_SEPARATOR);
		}
		else if (subTitleParts.size() > 0)
		{
			// With no name, the first subtitle part is promoted to title and removed. For example,
			// [Mentor, Nurse] gives title "Mentor" and leaves [Nurse] for the subtitle.
			title = subTitleParts.get(0);
			subTitleParts.remove(0);
			subTitle = StringUtils.join(subTitleParts, CONTACT_SUBTITLE_PROPERTY_SEPARATOR);
		}
		else
		{
			// Reached only when there is no name, relation or role value. Phone, then email, comes
			// from rec's own getters, and subTitle stays null on this path.
			ArrayList<Property> phones = rec.getAllPhones();
			if (phones != null && phones.size() > 0)
			{
				title = phones.get(0).value;
			}
			else
			{
				ArrayList<Property> emails = rec.getAllEmails();
				if (emails != null && emails.size() > 0)
				{
					title = emails.get(0).value;
				}
				else
				{
					title = CONTACT_TITLE_NO_PROPERTY_FOUND;
				}
			}
		}

		return new String[]{title, subTitle};
	}

	/**
	 * @return the property types of the given group, or null for an unknown group
	 */
	public static String[] getGroup(String group)
	{
		// group must be non-null. Codes are compared as exact strings, so "1" matches but "01" or
		// " 1" falls through to null.
		if (group.equals(PROPERTY_TYPE_GROUP_1_INDENTIFICATION))
		{
			// Group "1" mixes the name types with gender, company, job title and department, while
			// the group, team and class types are listed under group "6".
			return new String[]{
					PROPERTY_TYPE_PREFIX,
					PROPERTY_TYPE_FIRST_NAME,
					PROPERTY_TYPE_LAST_NAME,
					PROPERTY_TYPE_MIDDLE_NAME,
					PROPERTY_TYPE_SUFFIX,
					PROPERTY_TYPE_GENDER,
					PROPERTY_TYPE_NICKNAME,
					PROPERTY_TYPE_MAIDEN_NAME,
					PROPERTY_TYPE_COMPANY,
					PROPERTY_TYPE_JOB_TITLE,
					PROPERTY_TYPE_DEPARTMENT};
		}
		if (group.equals(PROPERTY_TYPE_GROUP_2_PHONE))
		{
			return new String[]{
					PROPERTY_TYPE_MOBILE_PHONE,
					PROPERTY_TYPE_HOME_PHONE,
					PROPERTY_TYPE_WORK_PHONE,
					PROPERTY_TYPE_HOME_FAX,
					PROPERTY_TYPE_WORK_FAX,
					PROPERTY_TYPE_PAGER,
					PROPERTY_TYPE_OTHER_PHONE,
					PROPERTY_TYPE_EXTENSION};
		}
		if (group.equals(PROPERTY_TYPE_GROUP_3_EMAIL))
		{
			return new String[]{
					PROPERTY_TYPE_EMAIL,
					PROPERTY_TYPE_WORK_EMAIL,
					PROPERTY_TYPE_MOBILE_EMAIL,
					PROPERTY_TYPE_OTHER_EMAIL};
		}
		if (group.equals(PROPERTY_TYPE_GROUP_4_HOME_PAGE))
		{
			return new String[]{
					PROPERTY_TYPE_HOME_PAGE,
					PROPERTY_TYPE_HOME_PAGE_HOME,
					PROPERTY_TYPE_HOME_PAGE_WORK};
		}
		if (group.equals(PROPERTY_TYPE_GROUP_5_ADDRESS))
		{
			return new String[]{
					PROPERTY_TYPE_HOME_ADDRESS,
					PROPERTY_TYPE_WORK_ADDRESS,
					PROPERTY_TYPE_OTHER_ADDRESS};
		}
		if (group.equals(PROPERTY_TYPE_GROUP_6_ADDITIONAL))
		{
			// Group "6" combines the date types with the types whose codes start with "6", such as
			// apartment, room, floor, team and class.
			return new String[]{
					PROPERTY_TYPE_BIRTHDAY,
					PROPERTY_TYPE_ANNIVERSARY,
					PROPERTY_TYPE_DTA_OTHER,
					PROPERTY_TYPE_APPARTMENT,
					PROPERTY_TYPE_ROOM,
					PROPERTY_TYPE_FLOOR,
					PROPERTY_TYPE_GROUP,
					PROPERTY_TYPE_TEAM,
					PROPERTY_TYPE_CLASS,
					PROPERTY_TYPE_SPECIALIZATION,
					PROPERTY_TYPE_LICENSE,
					PROPERTY_TYPE_ID};
		}
		if (group.equals(PROPERTY_TYPE_GROUP_7_SOCIAL))
		{
			return new String[]{
					PROPERTY_TYPE_SKYPE,
					PROPERTY_TYPE_YAHOO,
					PROPERTY_TYPE_MSN,
					PROPERTY_TYPE_JABBER,
					PROPERTY_TYPE_ICQ,
					PROPERTY_TYPE_FACEBOOK,
					PROPERTY_TYPE_TWITTER,
					PROPERTY_TYPE_LINKEDIN};
		}
		return null;
	}

	/**
	 * Returns one type per communication group (mobile phone, email, home page, home address) in a
	 * new array on each call.
	 */
	public static String[] getDefaultCommunicationProperties()
	{
		return new String[]{
				PROPERTY_TYPE_MOBILE_PHONE,
				PROPERTY_TYPE_EMAIL,
				PROPERTY_TYPE_HOME_PAGE,
				PROPERTY_TYPE_HOME_ADDRESS
		};
	}

	/**
	 * Returns a new, empty list on every call.
	 */
	public static ArrayList<String> getDefaultPropertiesOther()
	{
		ArrayList<String> properties = new ArrayList<>();
		return properties;
	}


	/** Repeatable properties */

	private static String[] repeatableProperties = new String[]{PROPERTY_TYPE_COMPANY , PROPERTY_TYPE_DEPARTMENT ,  PROPERTY_TYPE_GROUP , PROPERTY_TYPE_ROOM , PROPERTY_TYPE_CLASS ,	PROPERTY_TYPE_TEAM};

	/**
	 * Passes type and the repeatable array (company, department, group, room, class, team) to
	 * StringUtils.inStringArray.
	 */
	public static boolean isRepeatableProperty(String type)
	{
		return StringUtils.inStringArray(type, repeatableProperties);
	}

	/**
	 * Returns a new list on each call holding first name, last name, company and job title, in
	 * that order.
	 */
	public static ArrayList<String> getDefaultFirstGroupProperties()
	{
		ArrayList<String> properties = new ArrayList<>();
		properties.add(PROPERTY_TYPE_FIRST_NAME);
		properties.add(PROPERTY_TYPE_LAST_NAME);
		properties.add(PROPERTY_TYPE_COMPANY);
		properties.add(PROPERTY_TYPE_JOB_TITLE);
		return properties;
	}

	/**
	 * Delegates on property.type, so both property and its type must be non-null.
	 */
	public static String propertyGroup(Property property)
	{
		return propertyGroup(property.type);
	}

	/**
	 * @return the group of a property type, which is its first digit;
	 * gender is shown with the additional group.
	 */
	public static String propertyGroup(String propertyType)
	{
		// Example: "21013" gives "2", and "14512" (gender) gives "6" instead of "1". propertyType
		// must be non-null and non-empty for charAt(0).
		if (propertyType.equals(PROPERTY_TYPE_GENDER))
		{
			return PROPERTY_TYPE_GROUP_6_ADDITIONAL;
		}
		return String.valueOf(propertyType.charAt(0));
	}

}
