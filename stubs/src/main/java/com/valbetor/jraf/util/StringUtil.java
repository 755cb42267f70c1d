/*
 * Stand-in for the framework's string helper (com.valbetor.jraf.util.StringUtil).
 */
package com.valbetor.jraf.util;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class StringUtil {

	/** Null, a blank string, or an empty collection, map or array. */
	public static boolean isObjNullOrEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			return ((String) o).trim().length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isObjNull(Object o) {
		return o == null;
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True when the array is null, empty, or holds only null or empty strings. */
	public static boolean isNullOrEmpty(String[] a) {
		if (a != null) {
			for (String s : a) {
				if (!isNullOrEmpty(s)) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNumber(String s) {
		return s != null && s.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	public static int countString(String s, String sub) {
		if (s == null || sub == null || sub.length() == 0) {
			return 0;
		}
		int count = 0;
		for (int i = s.indexOf(sub); i >= 0; i = s.indexOf(sub, i + sub.length())) {
			count++;
		}
		return count;
	}

	/** A Date as is; anything else parsed from its text with fmt; null when null or unparsable. */
	public static Date asDate(Object v, String fmt) {
		if (v == null || v instanceof Date) {
			return (Date) v;
		}
		String s = v.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(fmt).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date asDate(String s) {
		return asDate(s, "yyyy-MM-dd");
	}

	public static Integer asInteger(String s) {
		return isBlank(s) ? null : Integer.valueOf(s.trim());
	}

	public static Double asDouble(String s) {
		return isBlank(s) ? null : Double.valueOf(s.trim());
	}
}
