/*
 * Stand-in for the framework's date helper (com.valbetor.jraf.util.DatetimeUtil).
 */
package com.valbetor.jraf.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatetimeUtil {

	/** The date in s, or null for null, empty or unparsable text. */
	public static Date changeToDate(String s, String fmt) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat(fmt);
			f.setLenient(false);
			return f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date convertStrToDate(String s, String fmt) {
		return changeToDate(s, fmt);
	}

	public static String formatDate(Date d, String fmt) {
		return d == null ? "" : new SimpleDateFormat(fmt).format(d);
	}

	public static String formatDate(Date d) {
		return formatDate(d, "yyyy-MM-dd");
	}

	public static String convertDateToStr(Date d, String fmt) {
		return formatDate(d, fmt);
	}

	public static Timestamp getNow() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static String getNow(String fmt) {
		return formatDate(new Date(), fmt);
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	public static String getCurrentDate(String fmt) {
		return formatDate(new Date(), fmt);
	}

	public static Timestamp getTimestamp(Date d) {
		return d == null ? null : new Timestamp(d.getTime());
	}

	public static Timestamp changeToTimestamp(Date d) {
		return getTimestamp(d);
	}

	/** Compares at the precision of the calendar field (e.g. Calendar.DATE); null is earliest. */
	public static int compareDate(Date a, Date b, int calendarField) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return truncate(a, calendarField).compareTo(truncate(b, calendarField));
	}

	private static Date truncate(Date d, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int[] order = { Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
				Calendar.SECOND, Calendar.MILLISECOND };
		boolean clear = false;
		for (int f : order) {
			if (clear) {
				c.set(f, f == Calendar.DATE ? 1 : 0);
			}
			clear = clear || f == field;
		}
		return c.getTime();
	}
}
