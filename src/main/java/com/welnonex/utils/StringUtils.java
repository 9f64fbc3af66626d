/*
 * Small static helpers for checking whether a string is in an array and for joining a list of
 * strings.
 */
package com.welnonex.utils;

import java.util.ArrayList;

public class StringUtils {

	public static boolean inStringArray(String searchFor, String in[]) {
		boolean found = false;
		for(String itemInIn : in) {
			if(itemInIn.equals(searchFor)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/*
	 * Joining e.g. ["a", "b","c"] with ","
	 */
	public static String join(ArrayList<String> strings, String delimiter) {
	    // An empty list returns null, not an empty string.
	    if (strings.size() == 0) {
	    	return null;
	    }
	    StringBuilder out = new StringBuilder();
	    // ["a","b","c"] with "," gives "a,b,c".
	    out.append(strings.get(0));
	    for (int x = 1; x < strings.size(); ++x) {
	        out.append(delimiter).append(strings.get(x));
	    }
	    return out.toString();
	}
}
