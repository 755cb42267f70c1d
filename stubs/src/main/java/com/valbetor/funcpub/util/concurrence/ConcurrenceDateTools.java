/*
 * Stand-in for com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools: date formatting,
 * parsing and month/day shifts (thread-safe: a new format per call).
 */
package com.valbetor.funcpub.util.concurrence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConcurrenceDateTools {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parse(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}

	public static Date disMonth(Date date, int months) {
		return shift(date, Calendar.MONTH, months);
	}

	public static Date disDay(Date date, int days) {
		return shift(date, Calendar.DATE, days);
	}

	private static Date shift(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}
}
