/*
 * Turns one data date and a corp code into a table of SQL substitution values, and rewrites $NAME$
 * tokens in SQL text with those values. The constructor copies the date and the code, then calls
 * initParamMap, which runs the getters once and stores each result under a token key.
 * convertParameter later reads only that map. Each getter that uses the Calendar first resets it
 * to dataDate, so the getters can run in any order, and each stores its result in the matching
 * field.
 */
package com.valbetor.etl.mapping.util;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: DateParamConverter
 *
 */
public class DateParamConverter {

	/**
	 * 当月第一天
	 */
	private Date thisMonthEarly;

	/**
	 * 当月最后一天
	 */
	private Date thisMonthEnd;

	/**
	 * 当季第一天
	 */
	private Date thisQuarterEarly;

	/**
	 * 当季最后一天
	 */
	private Date thisQuarterEnd;

	/**
	 * 当年第一天
	 */
	private Date thisYearEarly;

	/**
	 * 当年最后一天
	 */
	private Date thisYearEnd;

	/**
	 * 上月最后一天
	 */
	private Date lastMonthEnd;

	/**
	 * 上季最后一天
	 */
	private Date lastQuarterEnd;

	/**
	 * 上年最后一天
	 */
	private Date lastYearEnd;

	/**
	 * 当月天数
	 */
	private int monthDays;

	/**
	 * 当季天数
	 */
	private int quarterDays;

	/**
	 * 当年天数
	 */
	private int yearDays;

	/**
	 * 当月为当年第几月
	 */
	private int monthNum;

	/**
	 * 算数当月数
	 */
	private int monthSumDays;

	/**
	 * 算数当季数
	 */
	private int quarterSumDays;

	/**
	 * 算数当年数
	 */
	private int yearSumDays;

	/**
	 * 上年同期
	 */
	private Date lastYearSameDay;

	/**
	 * 系统日期
	 */
	private Date datadate;

	/**
	 * 前一天
	 */
	private Date lastDay;

	/**
	 * 后一天
	 */
	private Date nextDay;

	/**
	 * 系统日期更改字符串长格式
	 */
	private String dataDateStr;

	/**
	 * 上年同月最后一天
	 */
	private Date lastYearSameEndMonth;

	/**
	 * 上年同季最后一天
	 */
	private Date lastYearSameEndQuarter;

	/**
	 * 本年1月最后一天
	 */
	private Date thisYearOneMonthEnd;

	/**
	 * 当前年份
	 */
	private String thisYearStr;

	/**
	 * 微贷机构号
	 */
	private String corpCode;

	/**
	 * 系统日期
	 */
	Date dataDate = new Date();

	/**
	 * 是否当月第一天
	 */
	private String isThisMonthEarly;

	/**
	 * 是否当季第一天
	 */
	private String isThisQuarterEarly;

	/**
	 * 是否当年第一天
	 */
	private String isThisYearEarly;

	/**
	 * One Calendar is shared by all the getters, and they change only date fields, so their
	 * results keep dataDate's time of day. The private getMonthSumDays(int) takes the year from
	 * whatever this Calendar holds, so the caller must set it to dataDate first, as getQuarterDays
	 * and getQuarterSumDays do.
	 */
	Calendar cal = Calendar.getInstance();

	/**
	 * Keys are whole tokens with both dollar signs, in upper case, because convertParameter
	 * upper-cases each match before the lookup. The values are Date, Integer or String objects.
	 */
	Map<String, Object> paramMap = new HashMap<String, Object>();

	/**
	 * Both fields must be set before initParamMap runs, because every map value is derived from
	 * them. The map is a snapshot taken here: a later setCorpCode changes only the field until
	 * initParamMap is called again.
	 */
	public DateParamConverter(ETLParameter parameter) {
		this.dataDate = parameter.getDataDate();
		this.corpCode = parameter.getCorpCode();
		initParamMap();
	}

	public Date getThisMonthEarly() {
		cal.setTime(dataDate);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		thisMonthEarly = cal.getTime();
		return thisMonthEarly;
	}

	public Date getThisMonthEnd() {
		cal.setTime(dataDate);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisMonthEnd = cal.getTime();
		return thisMonthEnd;
	}

	/**
	 * Maps the zero-based month to its quarter's first month (0, 3, 6 or 9) and then sets day 1.
	 * For month index 7 the result is the first day of month index 6 in the same year.
	 */
	public Date getThisQuarterEarly() {
		cal.setTime(dataDate);
		int thisMonth = cal.get(Calendar.MONTH);

		if (thisMonth >= 0 && thisMonth <= 2) {
			cal.set(Calendar.MONTH, 0);
		} else if (thisMonth >= 3 && thisMonth <= 5) {
			cal.set(Calendar.MONTH, 3);
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			cal.set(Calendar.MONTH, 6);
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			cal.set(Calendar.MONTH, 9);
		}
		cal.set(Calendar.DAY_OF_MONTH, 1);
		thisQuarterEarly = cal.getTime();
		return thisQuarterEarly;
	}

	public Date getThisQuarterEnd() {
		cal.setTime(dataDate);
		// 先回到月初，避免切换月份时日期溢出到下个月
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int thisMonth = cal.get(Calendar.MONTH);

		if (thisMonth >= 0 && thisMonth <= 2) {
			cal.set(Calendar.MONTH, 2);
		} else if (thisMonth >= 3 && thisMonth <= 5) {
			cal.set(Calendar.MONTH, 5);
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			cal.set(Calendar.MONTH, 8);
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			cal.set(Calendar.MONTH, 11);
		}
		// getActualMaximum is read after the month has changed, so the quarter's last month sets
		// the day. Month index 4 moves to 5 and yields 30.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisQuarterEnd = cal.getTime();
		return thisQuarterEnd;
	}

	public Date getThisYearEarly() {
		cal.setTime(dataDate);
		cal.set(Calendar.DAY_OF_YEAR, 1);
		thisYearEarly = cal.getTime();
		return thisYearEarly;
	}

	public Date getThisYearEnd() {
		cal.setTime(dataDate);
		cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
		thisYearEnd = cal.getTime();
		return thisYearEnd;
	}

	/**
	 * Going back one day from day 1 lands on the previous month's last day. In January this
	 * crosses into December of the year before.
	 */
	public Date getLastMonthEnd() {
		cal.setTime(dataDate);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		lastMonthEnd = cal.getTime();
		return lastMonthEnd;
	}

	public Date getLastQuarterEnd() {
		cal.setTime(dataDate);
		// 先回到月初，避免切换月份时日期溢出到下个月
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int thisMonth = cal.get(Calendar.MONTH);

		if (thisMonth >= 0 && thisMonth <= 2) {
			// The first quarter's previous quarter ends in December of the prior year, so the year
			// is decreased before the month is set to 11.
			cal.add(Calendar.YEAR, -1);
			cal.set(Calendar.MONTH, 11);
		} else if (thisMonth >= 3 && thisMonth <= 5) {
			cal.set(Calendar.MONTH, 2);
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			cal.set(Calendar.MONTH, 5);
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			cal.set(Calendar.MONTH, 8);
		}
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastQuarterEnd = cal.getTime();
		return lastQuarterEnd;
	}

	public Date getlastYearEnd() {
		cal.setTime(dataDate);
		// Day-of-year 1 minus one day gives the previous year's last day, whether that year had
		// 365 or 366 days.
		cal.set(Calendar.DAY_OF_YEAR, 1);
		cal.add(Calendar.DAY_OF_YEAR, -1);
		lastYearEnd = cal.getTime();
		return lastYearEnd;
	}

	/**
	 * Returns dataDate's day of month, which is the number of days elapsed in the month including
	 * that day: the 10th gives 10.
	 */
	public int getMonthDays() {
		cal.setTime(dataDate);
		monthDays = cal.get(Calendar.DAY_OF_MONTH);
		return monthDays;
	}

	/**
	 * Counts the days elapsed in the quarter up to and including dataDate: the full lengths of the
	 * quarter's earlier months plus the day of month. For month index 4, day 10, m1 is 30, so the
	 * result is 30 + 10 = 40. For month index 2, day 5, in a leap year it is 31 + 29 + 5 = 65.
	 */
	public int getQuarterDays() {
		cal.setTime(dataDate);
		int thisMonth = cal.get(Calendar.MONTH);
		int num = 0;

		if (thisMonth >= 0 && thisMonth <= 2) {
			int m1 = getMonthSumDays(0);
			int m2 = getMonthSumDays(1);
			switch (thisMonth) {
			case 0:
				num = cal.get(Calendar.DAY_OF_MONTH);
				break;
			case 1:
				num = m1 + cal.get(Calendar.DAY_OF_MONTH);
				break;
			case 2:
				num = m1 + m2 + cal.get(Calendar.DAY_OF_MONTH);
				break;
			default:
				break;
			}

		} else if (thisMonth >= 3 && thisMonth <= 5) {
			int m1 = getMonthSumDays(3);
			int m2 = getMonthSumDays(4);
			switch (thisMonth) {
			case 3:
				num = cal.get(Calendar.DAY_OF_MONTH);
				break;
			case 4:
				num = m1 + cal.get(Calendar.DAY_OF_MONTH);
				break;
			case 5:
				num = m1 + m2 + cal.get(Calendar.DAY_OF_MONTH);
				break;
			default:
				break;
			}
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			int m1 = getMonthSumDays(6);
			int m2 = getMonthSumDays(7);
			switch (thisMonth) {
			case 6:
				num = cal.get(Calendar.DAY_OF_MONTH);
				break;
			case 7:
				num = m1 + cal.get(Calendar.DAY_OF_MONTH);
				break;
			case 8:
				num = m1 + m2 + cal.get(Calendar.DAY_OF_MONTH);
				break;
			default:
				break;
			}
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			int m1 = getMonthSumDays(9);
			int m2 = getMonthSumDays(10);
			switch (thisMonth) {
			case 9:
				num = cal.get(Calendar.DAY_OF_MONTH);
				break;
			case 10:
				num = m1 + cal.get(Calendar.DAY_OF_MONTH);
				break;
			case 11:
				num = m1 + m2 + cal.get(Calendar.DAY_OF_MONTH);
				break;
			default:
				break;
			}
		}
		quarterDays = num;
		return quarterDays;
	}

	/**
	 * Day of year, so the first day of month index 1 gives 32.
	 */
	public int getYearDays() {
		cal.setTime(dataDate);
		yearDays = cal.get(Calendar.DAY_OF_YEAR);
		return yearDays;
	}

	/**
	 * Calendar.MONTH is zero-based, so one is added: January returns 1 and December 12.
	 */
	public int getMonthNum() {
		cal.setTime(dataDate);
		monthNum = cal.get(Calendar.MONTH) + 1;
		return monthNum;
	}

	/**
	 * Length of dataDate's month, from 28 to 31.
	 */
	public int getMonthSumDays() {
		cal.setTime(dataDate);
		monthSumDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return monthSumDays;
	}

	private int getMonthSumDays(int value) {
		// The clone leaves cal holding dataDate. clear() resets the other fields, so the day
		// defaults to 1 and cannot push a short month into the next one; value must be 0 to 11.
		Calendar c = (Calendar) cal.clone();
		// 保留当前年份，使闰年二月天数正确
		int year = c.get(Calendar.YEAR);
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, value);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Total length of the quarter that holds dataDate: 90, or 91 in a leap year, for months 0 to
	 * 2, and 91, 92 and 92 for the later quarters.
	 */
	public int getQuarterSumDays() {
		cal.setTime(dataDate);
		int thisMonth = cal.get(Calendar.MONTH);
		int num = 0;

		if (thisMonth >= 0 && thisMonth <= 2) {
			int m1 = getMonthSumDays(0);
			int m2 = getMonthSumDays(1);
			int m3 = getMonthSumDays(2);
			num = m1 + m2 + m3;

		} else if (thisMonth >= 3 && thisMonth <= 5) {
			int m1 = getMonthSumDays(3);
			int m2 = getMonthSumDays(4);
			int m3 = getMonthSumDays(5);
			num = m1 + m2 + m3;
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			int m1 = getMonthSumDays(6);
			int m2 = getMonthSumDays(7);
			int m3 = getMonthSumDays(8);
			num = m1 + m2 + m3;
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			int m1 = getMonthSumDays(9);
			int m2 = getMonthSumDays(10);
			int m3 = getMonthSumDays(11);
			num = m1 + m2 + m3;
		}
		quarterSumDays = num;
		return quarterSumDays;
	}

	public int getYearSumDays() {
		cal.setTime(dataDate);
		// 365, or 366 in a leap year.
		yearSumDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		return yearSumDays;
	}

	public Date getLastYearSameDay() {
		cal.setTime(dataDate);
		// Calendar.add clamps the day when the target month is shorter, so February 29 becomes
		// February 28 of the previous year.
		cal.add(Calendar.YEAR, -1);
		lastYearSameDay = cal.getTime();
		return lastYearSameDay;
	}

	public Date getDatadate() {
		cal.setTime(dataDate);
		// Calendar.getTime builds a new Date, so the map holds a separate instance with the same
		// instant as dataDate.
		datadate = cal.getTime();
		return datadate;
	}

	public Date getLastDay() {
		cal.setTime(dataDate);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		lastDay = cal.getTime();
		return lastDay;
	}

	public Date getNextDay() {
		cal.setTime(dataDate);
		cal.add(Calendar.DAY_OF_MONTH, +1);
		nextDay = cal.getTime();
		return nextDay;
	}

	/**
	 * 上年同期末日(本月最大)
	 * 
	 * @return
	 */
	public Date getLastYearSameEndMonth() {
		cal.setTime(dataDate);
		cal.add(Calendar.YEAR, -1);
		// The year step leaves the month unchanged, so this is the last day of the same month one
		// year earlier; for February it follows that year's leap status.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastYearSameEndMonth = cal.getTime();
		return lastYearSameEndMonth;
	}

	/**
	 * 上年同期末日(本季最大)
	 * 
	 * @return
	 */
	public Date getLastYearSameEndQuarter() {
		cal.setTime(dataDate);
		// 先回到月初，避免切换月份时日期溢出到下个月
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.YEAR, -1);
		// The month is read after the year shift, so the quarter of dataDate is kept, one year
		// earlier.
		int thisMonth = cal.get(Calendar.MONTH);

		if (thisMonth >= 0 && thisMonth <= 2) {
			cal.set(Calendar.MONTH, 2);
		} else if (thisMonth >= 3 && thisMonth <= 5) {
			cal.set(Calendar.MONTH, 5);
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			cal.set(Calendar.MONTH, 8);
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			cal.set(Calendar.MONTH, 11);
		}
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastYearSameEndQuarter = cal.getTime();
		return lastYearSameEndQuarter;
	}

	/**
	 * 当前年度 yyyy
	 * 
	 * @return
	 */
	public String getThisYearStr() {
		cal.setTime(dataDate);
		// The year as a plain decimal number with no padding.
		thisYearStr = cal.get(Calendar.YEAR) + "";
		return thisYearStr;
	}

	public Date getThisYearOneMonthEnd() {
		cal.setTime(dataDate);
		// Unlike the quarter methods, the day is not reset first. Every day from 1 to 31 exists in
		// January, so the move to month 0 cannot overflow, and the result is January 31 of
		// dataDate's year.
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisYearOneMonthEnd = cal.getTime();

		return thisYearOneMonthEnd;
	}

	public String getDataDateLong() {
		// Bare yyyy-MM-dd text, with no DATE keyword and no quotes; it is not put in paramMap.
		dataDateStr = DatetimeUtils.formatDate(dataDate, "yyyy-MM-dd");
		return dataDateStr;
	}

	public String replaceDataDateYMD(String sql) {
		String dateStr = DatetimeUtils.formatDate(dataDate, "yyyyMMdd");
		// Puts bare yyyyMMdd digits in place of every exact upper-case $DATA_DATE$.
		// convertParameter turns the same token into a DATE literal instead.
		return sql.replace("$DATA_DATE$", dateStr);
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	public String getIsThisMonthEarly() {
		cal.setTime(dataDate);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// The result is a SQL predicate, " 1 = 1 " (always true) or " 1 = 2 " (always false), so a
		// clause holding the token passes only on day 1 of the month. The surrounding spaces keep
		// it apart from neighbouring SQL words.
		if (1 == day) {
			isThisMonthEarly = " 1 = 1 ";
		} else {
			isThisMonthEarly = " 1 = 2 ";
		}
		return isThisMonthEarly;
	}

	public void setIsThisMonthEarly(String isThisMonthEarly) {
		this.isThisMonthEarly = isThisMonthEarly;
	}

	public String getIsThisQuarterEarly() {
		cal.setTime(dataDate);
		int thisMonth = cal.get(Calendar.MONTH);
		// Only months 0, 3, 6 and 9 start a quarter; any other month gives the false predicate
		// whatever the day.
		if (0 == thisMonth || 3 == thisMonth || 6 == thisMonth || 9 == thisMonth) {
			int day = cal.get(Calendar.DAY_OF_MONTH);
			if (1 == day) {
				isThisQuarterEarly = " 1 = 1 ";
			} else {
				isThisQuarterEarly = " 1 = 2 ";
			}
		} else {
			isThisQuarterEarly = " 1 = 2 ";
		}

		return isThisQuarterEarly;
	}

	public void setIsThisQuarterEarly(String isThisQuarterEarly) {
		this.isThisQuarterEarly = isThisQuarterEarly;
	}

	public String getIsThisYearEarly() {
		cal.setTime(dataDate);
		// True only on day 1 of the year.
		int day = cal.get(Calendar.DAY_OF_YEAR);
		if (1 == day) {
			isThisYearEarly = " 1 = 1 ";
		} else {
			isThisYearEarly = " 1 = 2 ";
		}
		return isThisYearEarly;
	}

	public void setIsThisYearEarly(String isThisYearEarly) {
		this.isThisYearEarly = isThisYearEarly;
	}

	/**
	 * Each $word$ token whose upper-cased form is a key in paramMap is replaced. A Date value
	 * becomes " DATE 'yyyy-MM-dd'", and a String, Integer or Double value becomes its plain text.
	 * A token with no entry, or with a null entry such as a corp code that was never set, is left
	 * in place. On day 10, $dsmnth$ becomes 10.
	 */
	public String convertParameter(String sql) {
		if (StringUtils.isBlank(sql)) {
			return sql;
		}

		// Because \w* can be empty, "$$" also matches; it has no entry and is skipped.
		String regex = "[\\$]{1}([\\w]*)[\\$]{1}";
		Pattern pat = Pattern.compile(regex);
		// The matcher stays bound to the original text, so the replacements assigned to sql below
		// do not shift the scan.
		Matcher mat = pat.matcher(sql);

		String matchStr = "";
		while (mat.find()) {
			matchStr = mat.group(0);

			Object valueObj = null;
			String valueStr = null;
			valueObj = paramMap.get(matchStr.toUpperCase());
			if (valueObj instanceof Date) {
				valueStr = " DATE '" + DatetimeUtils.formatDate((Date) valueObj, "yyyy-MM-dd") + "'";
			} else if (valueObj instanceof String) {
				valueStr = valueObj + "";
			} else if (valueObj instanceof Integer) {
				valueStr = (Integer) valueObj + "";
			} else if (valueObj instanceof Double) {
				valueStr = (Double) valueObj + "";
			} else {
				continue;
			}
			// String.replace swaps every occurrence of this exact-case token at once. A later
			// match of the same token finds nothing left to replace.
			sql = sql.replace(matchStr, valueStr);
		}
		return sql;
	}

	/**
	 * Calling this again recomputes every entry from the current dataDate and corpCode and
	 * overwrites the old values.
	 */
	public void initParamMap() {
		paramMap.put("$BCMNTH$", getThisMonthEarly());
		paramMap.put("$ECMNTH$", getThisMonthEnd());
		paramMap.put("$BCQUAR$", getThisQuarterEarly());
		paramMap.put("$ECQUAR$", getThisQuarterEnd());
		paramMap.put("$BCYEAR$", getThisYearEarly());
		paramMap.put("$ECYEAR$", getThisYearEnd());
		paramMap.put("$ELMNTH$", getLastMonthEnd());
		paramMap.put("$ELQUAR$", getLastQuarterEnd());
		paramMap.put("$ELYEAR$", getlastYearEnd());
		paramMap.put("$DSMNTH$", getMonthDays());
		paramMap.put("$DSQUAR$", getQuarterDays());
		paramMap.put("$DSYEAR$", getYearDays());
		paramMap.put("$NUMNTH$", getMonthNum());
		paramMap.put("$ADMNTH$", getMonthSumDays());
		paramMap.put("$ADQUAR$", getQuarterSumDays());
		paramMap.put("$ADYEAR$", getYearSumDays());
		paramMap.put("$YEARAG$", getLastYearSameDay());
		paramMap.put("$DATA_DATE$", getDatadate());
		paramMap.put("$LAST_DATE$", getLastDay());
		paramMap.put("$NEXT_DATE$", getNextDay());
		paramMap.put("$CORP_CODE$", getCorpCode());
		// Both tokens receive the same corp code.
		paramMap.put("$AREA_NO$", getCorpCode());

		// These entries are predicate strings, not dates, so convertParameter inserts them as raw
		// SQL.
		paramMap.put("$B_MONTH$", getIsThisMonthEarly());
		paramMap.put("$B_QUARTER$", getIsThisQuarterEarly());
		paramMap.put("$B_YEAR$", getIsThisYearEarly());
	}
}
