package com.valbetor.etl.dbbc.util;

import com.valbetor.etl.common.util.DatetimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 任务执行频率校验
 */
public final class FrequencyUtils {

	private FrequencyUtils(){

	}

	/**
	 * 按执行频率校验日期
	 * 
	 * @param date
	 *            日期
	 * @param freq
	 *            执行频率
	 * @return boolean
	 */
	public static boolean verifyDateFreq(Date date, String freq) {
		ExecFrequency frequency = ExecFrequency.getFrequency(freq);
		String pattern = "yyyyMMdd";
		String dateStr = DatetimeUtils.convertDateToStr(date, pattern);
		switch (frequency) {
		case YEAR:
			// The comparison is against the year end of date itself.
			return verifyPeriodEnd(date, 12);
		case QUATER:
			return verifyPeriodEnd(date, 3);
		case MONTH:
			return verifyPeriodEnd(date, 1);
		case WEEK:
			return verifySunday(date);
		case DAYS:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 按开始日期间隔XX时间或者在月的具体日做校验
	 * 
	 * @param dataDate
	 *            业务时间
	 * @param beginDate
	 *            开始时间
	 * @param freq
	 *            执行频率
	 * @param days
	 *            间隔天数或执行日
	 * @return boolean
	 */
	public static boolean verifyDateFreq(Date dataDate, Date beginDate, String freq, int days) {
		ExecFrequency frequency = ExecFrequency.getFrequency(freq);
		switch (frequency) {
		case EVERY_N_DAYS:
			int count = DatetimeUtils.getDayCount(beginDate, dataDate);
			// The count is tested modulo days, so days must not be zero; a count of 0 on the begin
			// date itself passes.
			return count % days == 0;
		case DAYS_IN_MONTH:
			Calendar c = Calendar.getInstance();
			c.setTime(dataDate);
			// On months shorter than the given day, e.g. 31 in April, this never matches.
			return days == c.get(Calendar.DAY_OF_MONTH);
		default:
			return false;
		}
	}

	/**
	 * 判断时间是否是按月数划分的周期最后一天
	 */
	private static boolean verifyPeriodEnd(Date date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return (c.get(Calendar.MONTH) + 1) % months == 0
				&& c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 判断时间是否是星期天
	 * 
	 * @param date
	 *            业务时间
	 * @return boolean
	 */
	private static boolean verifySunday(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.SUNDAY is 1, so only Sundays pass.
		return 1 == c.get(Calendar.DAY_OF_WEEK);
	}

	enum ExecFrequency {
		/* 按日 */
		DAYS("D"),
		/* 按周（星期天） */
		WEEK("W"),
		/* 按月 */
		MONTH("M"),
		/* 按季度 */
		QUATER("Q"),
		/* 按年 */
		YEAR("Y"),
		/* 间隔n天执行 */
		EVERY_N_DAYS("En"),
		/* 每月n号执行 */
		DAYS_IN_MONTH("Mn");

		/**
		 * 构造函数
		 */
		private ExecFrequency(String value) {
			this.value = value;
		}

		/**
		 * Frequency codes are matched exactly against the values D, W, M, Q, Y, En and Mn.
		 */
		static ExecFrequency getFrequency(String freq) {
			for (ExecFrequency ef : values()) {
				if (ef.value.equals(freq)) {
					return ef;
				}
			}
			// Matching is case-sensitive, and a null freq also ends here.
			throw new IllegalArgumentException("未知频度类型！");
		}

		private String value;
	}

}
