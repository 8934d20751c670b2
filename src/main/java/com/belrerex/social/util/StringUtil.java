package com.belrerex.social.util;

public class StringUtil {

	/**
	 * True for null, "" or a string of whitespace only.
	 */
	public static boolean isBlank(String s) {
		// trim() drops every char up to U+0020, so tabs and newlines alone also count as blank.
		return s == null || s.trim().length() == 0;
	}
}
