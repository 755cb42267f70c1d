/*
 * Stand-in for com.valbetor.funcpub.util.DateUtil: the period boundary date that a code names for
 * a given date. Codes: MB/M first/last day of the month, QB/Q of the quarter, YB/Y of the year,
 * TB/LT first and T last day of the ten-day period (1-10, 11-20, 21-end; DatetimeVerifyUtils checks
 * a period begin with LT and a period end with T), LM/LQ/LY last day of the previous
 * month/quarter/year, LD the previous day, MS/QS the same day one month/one quarter earlier.
 */
package com.valbetor.funcpub.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public DateUtil() {
	}

	public Date getDate(Date date, String code) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int quarterFirstMonth = c.get(Calendar.MONTH) / 3 * 3;
		if ("MB".equals(code)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else if ("M".equals(code)) {
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else if ("QB".equals(code)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, quarterFirstMonth);
		} else if ("Q".equals(code)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, quarterFirstMonth + 2);
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else if ("YB".equals(code)) {
			c.set(Calendar.DAY_OF_YEAR, 1);
		} else if ("Y".equals(code)) {
			c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
		} else if ("TB".equals(code) || "LT".equals(code)) {
			c.set(Calendar.DAY_OF_MONTH, day <= 10 ? 1 : day <= 20 ? 11 : 21);
		} else if ("T".equals(code)) {
			c.set(Calendar.DAY_OF_MONTH, day <= 10 ? 10 : day <= 20 ? 20 : c.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else if ("LM".equals(code)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.DATE, -1);
		} else if ("LQ".equals(code)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, quarterFirstMonth);
			c.add(Calendar.DATE, -1);
		} else if ("LY".equals(code)) {
			c.set(Calendar.DAY_OF_YEAR, 1);
			c.add(Calendar.DATE, -1);
		} else if ("LD".equals(code)) {
			c.add(Calendar.DATE, -1);
		} else if ("MS".equals(code)) {
			c.add(Calendar.MONTH, -1);
		} else if ("QS".equals(code)) {
			c.add(Calendar.MONTH, -3);
		} else {
			throw new IllegalArgumentException("Unknown date code: " + code);
		}
		return c.getTime();
	}
}
