/*
 * Static date helpers built on SimpleDateFormat and Calendar: strict parsing, formatting, day
 * arithmetic, and the last day of the current year, quarter or month. A new SimpleDateFormat is
 * made on each call, so no formatter is shared between threads.
 */
package com.valbetor.etl.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类
 */
public final class DatetimeUtils {

	private DatetimeUtils() {
	}

	/**
	 * 方法描述：按格式格式化日期，日期为null时返回null
	 */
	public static String formatDate(Date date, String pattern) {
		if (date == null)
			return null;
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String convertDateToStr(Date date, String pattern) {
		return formatDate(date, pattern);
	}

	/**
	 * 方法描述：按格式解析日期字符串，格式不符时抛出IllegalArgumentException
	 */
	public static Date convertStrToDate(String dateStr, String pattern) {
		if (StringUtils.isBlank(dateStr))
			throw new IllegalArgumentException("日期不能为空！");
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			Date date = format.parse(dateStr.trim());
			// This is a round-trip check: parse accepts 2026-1-5, or input with trailing text, for
			// yyyy-MM-dd, but formatting gives 2026-01-05, which differs from the input, so such
			// strings are rejected.
			if (!format.format(date).equals(dateStr.trim()))
				throw new ParseException(dateStr, 0);
			return date;
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期[" + dateStr + "]格式应为" + pattern, e);
		}
	}

	public static Date changeToDate(String dateStr, String pattern) {
		return convertStrToDate(dateStr, pattern);
	}

	/**
	 * 方法描述：日期字符串由一种格式转为另一种格式
	 */
	public static String changeDateStrFormat(String dateStr, String fromPattern, String toPattern) {
		return formatDate(convertStrToDate(dateStr, fromPattern), toPattern);
	}

	/**
	 * 方法描述：日期加减天数
	 */
	public static Date getDateByDay(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * 方法描述：前一天，格式yyyy-MM-dd
	 */
	public static String getPreDay(String dateStr) {
		return formatDate(getDateByDay(convertStrToDate(dateStr, "yyyy-MM-dd"), -1), "yyyy-MM-dd");
	}

	/**
	 * 方法描述：两个日期相差的天数（end - begin）
	 */
	public static int getDayCount(Date begin, Date end) {
		// Both ends are cut to midnight, so the time of day is ignored: 2026-12-01 23:00 to
		// 2026-12-02 01:00 counts as 1, and an end before the begin gives a negative count.
		return (int) ((truncate(end).getTimeInMillis() - truncate(begin).getTimeInMillis()) / (24L * 3600 * 1000));
	}

	public static int getYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	/**
	 * 方法描述：当前年的最后一天
	 */
	public static String getCurYearLastOfDay(String pattern) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DAY_OF_MONTH, 31);
		return formatDate(c.getTime(), pattern);
	}

	/**
	 * 方法描述：当前季度的最后一天
	 */
	public static String getCurSeasonLastOfDay(String pattern) {
		Calendar c = Calendar.getInstance();
		// The day is set to 1 before the month, so that on the 31st a move to a shorter month
		// cannot roll into the month after it.
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Month index 4 (May) gives 4 / 3 * 3 + 2 = 5, which is June, the quarter's last month.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3 + 2);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return formatDate(c.getTime(), pattern);
	}

	/**
	 * 方法描述：当前月的最后一天
	 */
	public static String getCurMonthLastOfDay(String pattern) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return formatDate(c.getTime(), pattern);
	}

	private static Calendar truncate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
