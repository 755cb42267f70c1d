/*
 * Provides date checks for task scheduling: whether a date matches a task-flow frequency, whether
 * today's clock has reached a given HH:mm:ss, whether the span between two dates exceeds a limit
 * in a chosen unit, and the next period date for a frequency. verifyDateFreq sends each frequency
 * either to a DateUtil code compared by day or to a weekday check. EVERYDAY always matches, and an
 * unknown frequency throws. All members are static and use Calendar in the default time zone.
 */
package com.valbetor.etl.task.util;

import com.valbetor.etl.task.constant.TaskFlowFrequency;
import com.valbetor.funcpub.util.DateUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;

import java.util.Calendar;
import java.util.Date;

public final class DatetimeVerifyUtils {
	private DatetimeVerifyUtils(){};
	/**
	 * 校验当前时间是否满足频率
	 */
	public static boolean verifyCurDateFreq(TaskFlowFrequency frequency) {
		Date date = new Date();
		return verifyDateFreq(date, frequency);
	}
	/**
	 * 校验指定时间是否满足频率
	 */
	public static boolean verifyDateFreq(Date date, TaskFlowFrequency frequency) {
		switch (frequency) {
		case YEAR_BEGIN: return verifyFreqency(date, "YB");
		case YEAR_END: return verifyFreqency(date, "Y");
		case QUATER_BEGIN: return verifyFreqency(date, "QB");
		case QUATER_END: return verifyFreqency(date, "Q");
		case MONTH_BEGIN: return verifyFreqency(date, "MB");
		case MONTH_END: return verifyFreqency(date, "M");
		case PTD_BEGIN: return verifyFreqency(date, "LT");
		case PTD_END: return verifyFreqency(date, "T");
		case SUNDAY: return verifyWeek(date, Calendar.SUNDAY);
		case MONDAY: return verifyWeek(date, Calendar.MONDAY);
		case TUESDAY: return verifyWeek(date, Calendar.TUESDAY);
		case WEDNESDAY: return verifyWeek(date, Calendar.WEDNESDAY);
		case THURSDAY: return verifyWeek(date, Calendar.THURSDAY);
		case FRIDAY: return verifyWeek(date, Calendar.FRIDAY);
		case SATURDAY: return verifyWeek(date, Calendar.SATURDAY);
		case EVERYDAY: return true;
		default: throw new RuntimeException("校验日期频度异常，未知的频度！");
		}
	}
	
	/**
	 * Only the yyyy-MM-dd parts are compared, so the time of day of either date does not matter.
	 */
	private static boolean verifyFreqency(Date date, String freq) {
		String dtStr = ConcurrenceDateTools.format(date, "yyyy-MM-dd");
		DateUtil du = new DateUtil();
		date = du.getDate(date, freq);
		return dtStr.equals(ConcurrenceDateTools.format(date, "yyyy-MM-dd"));
	}
	
	/**
	 * dayOfWeek must be a Calendar constant, for example Calendar.SUNDAY, which is 1.
	 */
	private static boolean verifyWeek(Date date, int dayOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return dayOfWeek == c.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * 校验当前时间时分秒是否到期
	 * @param time HH:mm:ss
	 * @return boolean
	 */
	public static boolean verifyTime(String time){
		// Compares the hour, then the minute, then the second, and returns true when now is at or
		// after time. For example, with time 08:30:00 and now 08:29:59 the hours are equal and 29
		// < 30, so the result is false.
		boolean is = false;
		String nowTime = ConcurrenceDateTools.format(new Date(), "HH:mm:ss");
		//time <= 实际时间
		int exehh = Integer.parseInt(time.substring(0, 2));
		int nowhh = Integer.parseInt(nowTime.substring(0, 2));

		//比较小时
		if(nowhh > exehh){
			is = true;
		}else if(nowhh == exehh){
			int exemm = Integer.parseInt(time.substring(3, 5));
			int nowmm = Integer.parseInt(nowTime.substring(3, 5));
			//比较分钟
			if(nowmm > exemm){
				is = true;
			}else if(nowmm == exemm){
				int exess = Integer.parseInt(time.substring(6, 8));
				int nowss = Integer.parseInt(nowTime.substring(6, 8));
				//比较秒
				if(nowss > exess){
					is = true;
				}else if(nowss == exess){
					is = true;
				}else{
					is = false;  	
				}
			}else{
				is = false;
			}
		}else{
			is = false;
		}
		return is;
	}
	
	/**
	 * 测试开始时间和结束时间相差时间是否超过diff 大于
	 */
	public static boolean verifyTimeBeyond(Date start, Date end, int diff, TimeType timeType) {
		//TODO 此方法只能保证程序能够运行，但往往有大概率误差，最好只做参考
		Calendar scal = Calendar.getInstance();
		scal.setTime(start);
		
		Calendar ecal = Calendar.getInstance();
		ecal.setTime(end);
		
		int sub = 0;
		
		// MONTH counts months across years, DATE counts calendar days, and HOUR, MINUTE and SECOND
		// count the whole time between start and end.
		switch (timeType) {
		case YEAR:
			// Counts only the change in the year field, so December 31 to January 1 of the next
			// year gives 1.
			sub = ecal.get(Calendar.YEAR) - scal.get(Calendar.YEAR);
			break;
		case MONTH:
			// Calendar.MONTH is zero-based. For example, a start in November (10) and an end in
			// February of the next year (1) give 1*12 + 1 - 10 = 3.
			sub = (ecal.get(Calendar.YEAR) - scal.get(Calendar.YEAR)) * 12 + ecal.get(Calendar.MONTH) - scal.get(Calendar.MONTH);
			break;
		case DATE:
			// Adding the zone and DST offsets turns each instant into local time before dividing
			// by a day, so the result counts local midnights crossed. For example, 23:00 to 01:00
			// the next day gives 1.
			sub = (int) ((ecal.getTimeInMillis() + ecal.get(Calendar.ZONE_OFFSET) + ecal.get(Calendar.DST_OFFSET)) / 86400000L
					- (scal.getTimeInMillis() + scal.get(Calendar.ZONE_OFFSET) + scal.get(Calendar.DST_OFFSET)) / 86400000L);
			break;
		case HOUR:
			// Integer division truncates toward zero, so 59 minutes count as 0 hours.
			sub = (int) ((ecal.getTimeInMillis() - scal.getTimeInMillis()) / 3600000L);
			break;
		case MINUTE:
			sub = (int) ((ecal.getTimeInMillis() - scal.getTimeInMillis()) / 60000L);
			break;
		case SECOND:
			sub = (int) ((ecal.getTimeInMillis() - scal.getTimeInMillis()) / 1000L);
			break;
		default:
			throw new RuntimeException("不支持的时间差值类型，只支持[秒/分/时/天/月/年]！");
		}
		
		// The check is strictly greater, so a span equal to diff does not count as beyond.
		return sub > diff;
	}
	
	/**
	 * 根据频率获取下一期的日期
	 */
	public static Date getNextPeriodDate(Date date, TaskFlowFrequency frequency) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		switch (frequency) {
		case YEAR_BEGIN:
			cal.add(Calendar.YEAR, 1);
			break;
		case YEAR_END:
			cal.add(Calendar.YEAR, 1);
			break;
		case QUATER_BEGIN:
			cal.add(Calendar.MONTH, 3);
			break;
		case QUATER_END:
			cal.add(Calendar.MONTH, 3);
			// Moves forward three months and then to the last day of that month. For example,
			// April 30 becomes July 31.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			break;
		case MONTH_BEGIN:
			cal.add(Calendar.MONTH, 1);
			break;
		// Adding a month clamps to the target month's length, so the day is then set to the last
		// day of the target month.
		case MONTH_END:
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			break;
		case PTD_BEGIN:
			// Both PTD frequencies add a fixed 10 days and make no change to the month.
			cal.add(Calendar.DAY_OF_MONTH, 10);
			break;
		case PTD_END:
			cal.add(Calendar.DAY_OF_MONTH, 10);
			break;
		case SUNDAY:
			// Each weekday frequency adds exactly one week, which keeps the same day of the week.
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case MONDAY:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case TUESDAY:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case WEDNESDAY:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case THURSDAY:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case FRIDAY:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case SATURDAY:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case EVERYDAY:
			cal.add(Calendar.DAY_OF_MONTH, 1);
			break;
		default:throw new RuntimeException("未知的频度！");
		}
		return cal.getTime();
	}
	public enum TimeType {
		/**
		 * value holds the matching Calendar field constant; HOUR maps to Calendar.HOUR, the
		 * 12-hour field.
		 */
		SECOND(Calendar.SECOND), MINUTE(Calendar.MINUTE), HOUR(Calendar.HOUR), DATE(Calendar.DATE), MONTH(Calendar.MONTH), YEAR(Calendar.YEAR);
		final int value;
		private TimeType(int value) {
			this.value = value;
		}
	}

}
