/*
 * Maps type identifiers to categories with localized labels, which are read from application
 * resources when the enum is first loaded, so the application must exist by then.
 * getCategoryFromIdentifier scans linearly, e.g. 63510 gives Team and an unknown ID gives null;
 * toString returns the label, not the constant name.
 */
package com.welnonex.service;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;

public enum Category
{
	Role(-9999, R.string.category_role),
	Company(16010, R.string.category_company),
	Department(17010, R.string.category_department),
	Team(63510, R.string.category_team),
	Class(64010, R.string.category_class),
	Room(62610, R.string.category_room),
	Group(63310, R.string.category_group),
	All(999999, R.string.category_all);

	private final int typeId;
	private final String asString;

	Category(int typeId, int asString)
	{
		this.typeId = typeId;
		this.asString = WelnonexApplication.getApplication().getResources().getString(asString);
	}

	public static Category getCategoryFromIdentifier(int identifier)
	{
		for (Category c : Category.values())
		{
			if (identifier == c.typeId)
			{
				return c;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return this.asString;
	}
}
