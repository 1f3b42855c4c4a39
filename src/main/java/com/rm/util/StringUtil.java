package com.rm.util;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Keeps only the digits and a leading '+', the form in which the call log stores numbers. For
	 * example "+1 (555) 010-2000" gives "+15550102000". Null stays null.
	 */
	public static String normalizePhoneNumber(String phoneNo) {
		if (phoneNo == null) {
			return null;
		}
		String digits = phoneNo.replaceAll("[^0-9]", "");
		return phoneNo.trim().startsWith("+") ? "+" + digits : digits;
	}
}
