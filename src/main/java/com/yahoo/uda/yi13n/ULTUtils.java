package com.yahoo.uda.yi13n;

import java.util.List;
import java.util.Properties;

/**
 * Helpers for reading the configuration and building ULTs.
 */
public final class ULTUtils {

	/**
	 * @return the property as an int, or def when it is missing or not a number
	 */
	public static int getIntFromProps(String key, Properties props, int def) {
		String value = props.getProperty(key);
		return isNumber(value) ? Integer.parseInt(value) : def;
	}

	/**
	 * @return true for "true" or "1", false for any other value, def when it is missing
	 */
	public static boolean getBooleanFromProps(String key, Properties props, boolean def) {
		String value = props.getProperty(key);
		if (value == null) {
			return def;
		}
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	/**
	 * @return whether Integer.parseInt accepts the string
	 */
	public static boolean isNumber(String s) {
		if (s == null) {
			return false;
		}
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A ULT key is a non-empty run of letters, digits and underscores.
	 */
	public static boolean isValidULTKey(String key) {
		return key != null && key.matches("[A-Za-z0-9_]+");
	}

	/**
	 * @return the items' strings with sep between them, e.g. "1,2,3"
	 */
	public static String join(List<?> items, char sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}
}
