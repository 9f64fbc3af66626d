/*
 * Lists the roles a contact can hold in a ring. Each role has a numeric id and an index into two
 * string-array resources that give its display name and its group name. The names are loaded from
 * the application's resources when the enum initializes, so the application must be available by
 * then. The static helpers lowercase and trim a role string, then match it against the constant
 * names.
 */
package com.welnonex.utils;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;

public enum RoleType {
    kid (10, 0),
    father (30, 1),
    mother (40, 2),
    parent (45, 3),
    sister (50, 4),
    brother (60, 5),
    grandfather (70, 6),
    grandmother (80, 7),
    spouse (90, 8),
    student(20, 9),

    teacher (100, 10),
    coach (110, 11),
    manager (120, 12),
    assistant (130, 13),
    office (140, 14),

    family (150, 15),
    apartment (160, 16),
    house (170, 17),
    tenant (180, 18),
    owner (190,19),
    
    other (195, 20),
    none (200, 21);

    private int _id;
    private String _name;
    private String _groupName;
    
    private final static int ROLE_NOT_FOUND = -1;

    /**
     * Each idx equals the constant's declared position (student is declared tenth, so its idx is
     * 9). This keeps the resource entries, getRoleIdx and getRoleByIdx in step.
     */
    RoleType(int id, int idx) {
        _id = id;
		_name = WelnonexApplication.getApplication().getResources().getStringArray(R.array.role_in_rings)[idx];
		_groupName = WelnonexApplication.getApplication().getResources().getStringArray(R.array.role_in_ring_group_name)[idx];
    }

    public int getId() { return _id; }
    public String getGroupDisplayName() { return _groupName; }
    public String getDisplayName() { return _name; }
    
    /**
     * Blank input maps to none (200), and an unmatched name maps to 0, which no constant uses. For
     * example, " Father " becomes "father" and yields 30.
     */
    public static int getRoleId(String roleName) {
        String s = roleName.toLowerCase().trim();
        for (RoleType rt : RoleType.values()) {
            if (s.equals(rt.name())) {
                return rt.getId();
            }
        }
        if (s.equals("")) {
            return none.getId();
        }
        return 0;
    }

    /**
     * Falls back to the display name when the role's group entry is empty. Unknown names get the
     * group name of other, and null input gets an empty string.
     */
    public static String getRoleGroupName(String roleName) {
		if (roleName != null) {
			String s = roleName.toLowerCase().trim();
			for (RoleType rt : RoleType.values()) {
				if (s.equals(rt.name())) {
					return (rt.getGroupDisplayName().length()>0)?rt.getGroupDisplayName():rt.getDisplayName();
				}
			}
			return other.getGroupDisplayName();
		}
		return "";
	}

	/**
	 * An unmatched name comes back normalized; for example, "Uncle " returns "uncle".
	 */
	public static String getRoleName(String roleName) {
		if (roleName != null) {
			String s = roleName.toLowerCase().trim();
			for (RoleType rt : RoleType.values()) {
				if (s.equals(rt.name())) {
					return (rt.getDisplayName());
				}
			}
			return s;
		}
		return "";
	}

    public static String[] getRolesDisplayNames() {
		return WelnonexApplication.getApplication().getResources().getStringArray(R.array.role_in_rings);
    }

    /**
     * Returns the position in values(), or -1 for null, blank or unmatched input.
     */
    public static int getRoleIdx(String roleName) {
    	if (roleName == null || roleName.trim().equals("")) {
			return ROLE_NOT_FOUND;
		}
		String s = roleName.toLowerCase().trim();
		int idx = 0;
        for (RoleType rt : RoleType.values()) {
            if (s.equals(rt.name())) {
                return idx;
            }
            idx++;
        }
        return ROLE_NOT_FOUND;
    }

	/**
	 * Reverses getRoleIdx. An index of -1 or any index above 21 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static RoleType getRoleByIdx(int idx) {
		return RoleType.values()[idx];
	}

}
