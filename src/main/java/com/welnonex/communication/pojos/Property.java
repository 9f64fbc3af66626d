/*
 * A single typed contact attribute: a numeric id, a type code from PropertyTypes and a string
 * value.
 */
package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Property extends Pojo
{
	public int id;
	public String type;
	public String value;

	public static Property copy(Property prop)
	{
		// Builds new String objects for type and value, so the copy shares no String instance with
		// prop. Null fields stay null, and prop itself must be non-null.
		Property propCopy = new Property();
		propCopy.id = prop.id;
		if (prop.type != null)
		{
			propCopy.type = String.copyValueOf(prop.type.toCharArray());
		}
		if (prop.value != null)
		{
			propCopy.value = String.copyValueOf(prop.value.toCharArray());
		}
		return propCopy;
	}

}
