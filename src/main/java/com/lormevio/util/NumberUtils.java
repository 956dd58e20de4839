/*
 * Parses numbers from strings and returns the caller's default for blank or malformed input
 * instead of throwing.
 */
package com.lormevio.util;

public class NumberUtils {

	public static int parseInt(String asString) {
		// The default is -1, so the input "-1" cannot be told apart from a failure.
		return parseInt(asString, -1);
	}
	
	public static int parseInt(String asString, int defaultInt) {
		int result = defaultInt;
		if (!StringUtils.isBlank(asString)) {
			try {
				// Out-of-range text such as "2147483648" throws here and leaves the default in
				// place.
				result = Integer.parseInt(asString);
			} catch (NumberFormatException e) {
			}
		}
		
		return result;
	}
	
	public static long parseLong(String asString, long defaultInt) {
		long result = defaultInt;
		if (!StringUtils.isBlank(asString)) {
			try {
				result = Long.parseLong(asString);
			} catch (NumberFormatException e) {
			}
		}
		
		return result;
	}

	public static float parseFloat(String asString, float defaultInt) {
		float result = defaultInt;
		if (!StringUtils.isBlank(asString)) {
			try {
				result = Float.parseFloat(asString);
			} catch (NumberFormatException e) {
			}
		}

		return result;
	}

	public static double parseDouble(String asString) {
		// The one-argument form defaults to -1, passed as a float and widened to double.
		return parseDouble(asString, -1f);
	}

	public static double parseDouble(String asString, float defaultInt) {
		double result = defaultInt;
		if (!StringUtils.isBlank(asString)) {
			try {
				result = Double.parseDouble(asString);
			} catch (NumberFormatException e) {
			}
		}

		return result;
	}
}
