/*
 * Derives a fixed set of period dates and day counts from one processing date and substitutes them
 * for $NAME$ tokens in SQL text. The values cover month, quarter and year starts and ends,
 * previous periods, elapsed days and total days. Both constructors set dataDate and then call
 * initParamMap, which runs the getters once and stores their results in paramMap under the token
 * names. Each getter first resets the shared Calendar to dataDate, works on it and caches its
 * result in a field, so the order of getter calls never changes a result. convertParameter reads
 * only paramMap, so it substitutes the values computed at the last initParamMap call.
 */
package com.valbetor.etl.dbbc.util;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 根据处理日期计算各类日期参数，并替换sql中的参数占位符
 */
public class DateParamConverter {
	
	// 系统日期
	private Date dataDate;
	// 本月初
	private Date thisMonthEarly;
	// 本月末
	private Date thisMonthEnd;
	// 本季初
	private Date thisQuarterEarly;
	// 本季末
	private Date thisQuarterEnd;
	// 本年初
	private Date thisYearEarly;
	// 本年末
	private Date thisYearEnd;
	// 上月末
	private Date lastMonthEnd;
	// 上季末
	private Date lastQuarterEnd;
	// 上年末
	private Date lastYearEnd;
	// 本月有效日期数
	private int monthDays;
	// 本季有效日期数
	private int quarterDays;
	// 本年有效日期数
	private int yearDays;
	// 系统日期是一年的第几月
	private int monthNum;
	// 本月总天数
	private int monthSumDays;
	// 本季总天数
	private int quarterSumDays;
	// 本年总天数
	private int yearSumDays;
	// 上年同期日期
	private Date lastYearSameDay;
	// 上一天日期
	private Date lastDay;
	// 下一天日期
	private Date nextDay;
	// 去年同月末
	private Date lastYearSameEndMonth;
	// 去年同季末
	private Date lastYearSameEndQuarter;
	// 今年第一个月末
	private Date thisYearOneMonthEnd;
	// 系统日期的年份字符串
	private String thisYearStr;
	
	/**
	 * Scratch calendar in the default time zone and locale, shared by every getter; each one
	 * overwrites it with setTime(dataDate) before use, so leftover fields from an earlier call
	 * never reach a result.
	 */
	Calendar cal = Calendar.getInstance();
	
	// corp_code
	private String corpCode;
	
	/**
	 * 今月初sql条件判断： 1 = 1或1 = 2
	 */
	private String isThisMonthEarly;
	
	/**
	 * 本季初sql判断条件： 1 = 1或1 = 2
	 */
	private String isThisQuarterEarly;
	
	/**
	 * 本年初sql判断条件： 1 = 1或1 = 2
	 */
	private String isThisYearEarly;
	
	/**
	 * Maps each token, dollar signs included, to a Date, Integer or String value; convertParameter
	 * picks the SQL text form from the value's runtime type.
	 */
	Map<String, Object> paramMap = new HashMap<String, Object>();

	/**
	 * dataDate must be assigned before initParamMap, since every getter it calls starts from
	 * cal.setTime(dataDate).
	 */
	public DateParamConverter(ETLParameter parameter){
		dataDate = parameter.getDataDate();
		this.initParamMap();
	}
	
	/**
	 * 系统时间默认当前系统时间
	 */
	public DateParamConverter(){
		// The current moment keeps its time of day, but convertParameter prints Date values as
		// yyyy-MM-dd only.
		this.dataDate = new Date();
		this.initParamMap();
	}

	/**
	 * 本月初 $BCMNTH$
	 * @return thisMonthEarly
	 */
	public Date getThisMonthEarly() {
		
		cal.setTime(dataDate);
		// Only the day field changes, so year, month and time of day are kept: 2024-03-15 gives
		// 2024-03-01.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		thisMonthEarly = cal.getTime();
		
		return thisMonthEarly;
	}

	/**
	 * 本月末$ECMNTH$
	 * @return thisMonthEnd
	 */
	public Date getThisMonthEnd() {
		
		cal.setTime(dataDate);
		// The maximum is read for dataDate's own month, so 2024-02-10 gives 2024-02-29 and
		// 2023-02-10 gives 2023-02-28.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisMonthEnd = cal.getTime();
		
		return thisMonthEnd;
	}

	/**
	 * 本季初$BCQUAR$,1月1日（第一季度），4月1日（第二季度），7月1日（第三季度），10月1日（第四季度）
	 * @return thisQuarterEarly
	 */
	public Date getThisQuarterEarly() {
		
		cal.setTime(dataDate);
		// MONTH is zero-based, so the ranges 0-2, 3-5, 6-8 and 9-11 are the four quarters, each
		// mapped to its first month.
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
		// Calendar.set only records fields and recomputes at getTime, so setting the day after the
		// month still lands on the 1st: 2024-05-31 gives 2024-04-01.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		thisQuarterEarly = cal.getTime();
		
		return thisQuarterEarly;
	}

	/**
	 * 本季末$ECQUAR$,3月31日（第一季度），6月30日（第二季度），9月30日（第三季度），12月31日（第四季度）
	 * @return thisQuarterEnd
	 */
	public Date getThisQuarterEnd() {
		
		cal.setTime(dataDate);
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
		// The day was set to 1 first, so moving to the quarter's last month cannot roll over; the
		// maximum is then read for that month.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisQuarterEnd = cal.getTime();
		
		return thisQuarterEnd;
	}

	/**
	 * 本年初$BCYEAR$
	 * @return thisYearEarly
	 */
	public Date getThisYearEarly() {
		
		cal.setTime(dataDate);
		// Day of year 1 is January 1 of the same year, whatever the month was.
		cal.set(Calendar.DAY_OF_YEAR, 1);
		thisYearEarly = cal.getTime();
		
		return thisYearEarly;
	}

	/**
	 * 本年末$ECYEAR$
	 * @return thisYearEnd
	 */
	public Date getThisYearEnd() {
		
		cal.setTime(dataDate);
		// The year's own maximum is 366 in a leap year and 365 otherwise, so the result is
		// December 31 of dataDate's year.
		cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
		thisYearEnd = cal.getTime();
		
		return thisYearEnd;
	}

	/**
	 * 上月末$ELMNTH$
	 * @return lastMonthEnd
	 */
	public Date getLastMonthEnd() {
		
		cal.setTime(dataDate);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// Stepping back one day from the 1st crosses into the previous month, and into the
		// previous year in January: 2024-03-15 gives 2024-02-29, 2024-01-15 gives 2023-12-31.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		lastMonthEnd = cal.getTime();
		
		return lastMonthEnd;
	}

	/**
	 * 上季末$ELQUAR$
	 * @return lastQuarterEnd
	 */
	public Date getLastQuarterEnd() {
		
		cal.setTime(dataDate);
		// The day is set to 1 first so the month changes below cannot overflow; 2024-08-31 moved
		// to June would otherwise become June 31.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int thisMonth = cal.get(Calendar.MONTH);
		if (thisMonth >= 0 && thisMonth <= 2) {
			// A first-quarter date's previous quarter ends in the prior year's December:
			// 2024-02-15 gives 2023-12-31.
			cal.add(Calendar.YEAR, -1);
			cal.set(Calendar.MONTH, 11);
		} else if (thisMonth >= 3 && thisMonth <= 5) {
			cal.set(Calendar.MONTH, 2);
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			cal.set(Calendar.MONTH, 5);
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			cal.set(Calendar.MONTH, 8);
		}
		
		// The target month is fixed by now, so the maximum is its real length: 31 for March and
		// December, 30 for June and September.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastQuarterEnd = cal.getTime();
		
		return lastQuarterEnd;
	}

	/**
	 * 上年末$ELYEAR$
	 * @return lastYearEnd
	 */
	public Date getlastYearEnd() {
		
		cal.setTime(dataDate);
		cal.set(Calendar.DAY_OF_YEAR, 1);
		// One day before January 1 is December 31 of the previous year.
		cal.add(Calendar.DAY_OF_YEAR, -1);
		lastYearEnd = cal.getTime();
		
		return lastYearEnd;
	}

	/**
	 * 本月有效日期数$DSMNTH$
	 * @return monthDays
	 */
	public int getMonthDays() {
		
		cal.setTime(dataDate);
		// The day of month equals the days elapsed in the month counting dataDate itself: the 15th
		// gives 15.
		monthDays = cal.get(Calendar.DAY_OF_MONTH);
		
		return monthDays;
	}

	/**
	 * 本季有效日期数$DSQUAR$,
	 * @return quarterDays
	 */
	public int getQuarterDays() {
		
		cal.setTime(dataDate);
		int thisMonth = cal.get(Calendar.MONTH);
		// Adds the full lengths of the quarter's earlier months to the day of month; for
		// 2024-05-10, May is the second month, so the count is April's 30 plus 10, giving 40.
		int num = 0;
		if (thisMonth >= 0 && thisMonth <= 2) {
			// getMonthSumDays takes the year from cal, which was just set to dataDate, so
			// February's length follows dataDate's year.
			int m1 = getMonthSumDays(0);
			int m2 = getMonthSumDays(1);
			switch (thisMonth) {
				case 0: num = cal.get(Calendar.DAY_OF_MONTH);break;
				case 1: num = m1 + cal.get(Calendar.DAY_OF_MONTH);break;
				case 2: num = m1 + m2 + cal.get(Calendar.DAY_OF_MONTH);break;
			}
		} else if (thisMonth >= 3 && thisMonth <= 5) {
			int m1 = getMonthSumDays(3);
			int m2 = getMonthSumDays(4);
			switch (thisMonth) {
				case 3: num = cal.get(Calendar.DAY_OF_MONTH);break;
				case 4: num = m1 + cal.get(Calendar.DAY_OF_MONTH);break;
				case 5: num = m1 + m2 + cal.get(Calendar.DAY_OF_MONTH);break;
			}
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			int m1 = getMonthSumDays(6);
			int m2 = getMonthSumDays(7);
			switch (thisMonth) {
				case 6: num = cal.get(Calendar.DAY_OF_MONTH);break;
				case 7: num = m1 + cal.get(Calendar.DAY_OF_MONTH);break;
				case 8: num = m1 + m2 + cal.get(Calendar.DAY_OF_MONTH);break;
			}
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			int m1 = getMonthSumDays(9);
			int m2 = getMonthSumDays(10);
			switch (thisMonth) {
				case 9: num = cal.get(Calendar.DAY_OF_MONTH);break;
				case 10: num = m1 + cal.get(Calendar.DAY_OF_MONTH);break;
				case 11: num = m1 + m2 + cal.get(Calendar.DAY_OF_MONTH);break;
			}
		} 
		
		quarterDays = num;
		
		return quarterDays;
	}

	/**
	 * 本年有效日期数$DSYEAR$,
	 * @return yearDays
	 */
	public int getYearDays() {
		
		cal.setTime(dataDate);
		// DAY_OF_YEAR counts from 1, so 2024-03-01 gives 61 in the leap year 2024.
		yearDays = cal.get(Calendar.DAY_OF_YEAR);
		
		return yearDays;
	}

	/**
	 * 系统日期在一年中的第几月$NUMNTH$,
	 * @return monthNum
	 */
	public int getMonthNum() {
		
		cal.setTime(dataDate);
		// Calendar.MONTH is zero-based, so one is added: January gives 1 and December gives 12.
		monthNum = cal.get(Calendar.MONTH) + 1;
		
		return monthNum;
	}

	/**
	 * 当前月有多少天 $ADMNTH$
	 * @return monthSumDays
	 */
	public int getMonthSumDays() {
		
		cal.setTime(dataDate);
		// Length of dataDate's month, from 28 to 31.
		monthSumDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		return monthSumDays;
	}

	/**
	 * 系统日期所在年份中指定月份有多少天
	 * @return 指定月份的天数
	 */
	private int getMonthSumDays(int value) {
		
		// Cloned so the clearing below leaves cal untouched; getQuarterDays still reads its day of
		// month after this call.
		Calendar c = (Calendar)cal.clone();
		int year = c.get(Calendar.YEAR);
		// clear() resets every field, so the day defaults to 1 and setting the month cannot roll
		// over: from 2024-01-31, value 1 yields February 2024 with 29 days.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, value);
		
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 当前季度有多少天 $ADQUAR$
	 * @return quarterSumDays
	 */
	public int getQuarterSumDays() {
		
		cal.setTime(dataDate);
		int thisMonth = cal.get(Calendar.MONTH);
		// Sums the three month lengths of dataDate's quarter; a first quarter gives 31 + 29 + 31 =
		// 91 in a leap year and 90 otherwise.
		int num = 0;
		if (thisMonth >= 0 && thisMonth <= 2) {
			int m1 = getMonthSumDays(0);
			int m2 = getMonthSumDays(1);
			int m3 = getMonthSumDays(2);
			num = m1+m2+m3;
		} else if (thisMonth >= 3 && thisMonth <= 5) {
			int m1 = getMonthSumDays(3);
			int m2 = getMonthSumDays(4);
			int m3 = getMonthSumDays(5);
			num = m1+m2+m3;
		} else if (thisMonth >= 6 && thisMonth <= 8) {
			int m1 = getMonthSumDays(6);
			int m2 = getMonthSumDays(7);
			int m3 = getMonthSumDays(8);
			num = m1+m2+m3;
		} else if (thisMonth >= 9 && thisMonth <= 11) {
			int m1 = getMonthSumDays(9);
			int m2 = getMonthSumDays(10);
			int m3 = getMonthSumDays(11);
			num = m1+m2+m3;
		} 
		
		quarterSumDays = num;
		
		return quarterSumDays;
	}

	/**
	 * 当前年有多少天 $ADYEAR$
	 * @return yearSumDays
	 */
	public int getYearSumDays() {
		
		cal.setTime(dataDate);
		// 366 in a leap year, 365 otherwise.
		yearSumDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		
		return yearSumDays;
	}
	
	/**
	 * 上年同日$YEARAG$
	 */
	public Date getLastYearSameDay(){
		
		cal.setTime(dataDate);
		// Calendar.add keeps the month and clamps the day when it does not exist a year back, so
		// 2024-02-29 gives 2023-02-28.
		cal.add(Calendar.YEAR, -1);
		lastYearSameDay = cal.getTime();
		
		return lastYearSameDay;
	}
	
	/**
	 * 当前时间$DATA_DATE$
	 */
	public Date getDatadate(){
		
		cal.setTime(dataDate);
		// Returns the Date built by cal, not the dataDate field object.
		return cal.getTime();
	}
	
	/**
	 * 上一天$LAST_DATE$
	 */
	public Date getLastDay(){
		
		cal.setTime(dataDate);
		// add rolls across month and year ends: 2024-03-01 gives 2024-02-29, 2024-01-01 gives
		// 2023-12-31.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		lastDay = cal.getTime();
		
		return lastDay;
	}
	
	/**
	 * 下一天$NEXT_DATE$
	 */
	public Date getNextDay(){
		
		cal.setTime(dataDate);
		// 2024-12-31 gives 2025-01-01.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		nextDay = cal.getTime();
		
		return nextDay;
	}
	/**
	 * 上年同月末
	 */
	public Date getLastYearSameEndMonth(){
		
		cal.setTime(dataDate);
		cal.add(Calendar.YEAR, -1);
		// After the year step the maximum is read for last year's month, so 2024-02-10 gives
		// 2023-02-28.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastYearSameEndMonth = cal.getTime();
		
		return lastYearSameEndMonth;
	}
	
	/**
	 * 上年同季末
	 */
	public Date getLastYearSameEndQuarter(){
		
		cal.setTime(dataDate);
		cal.add(Calendar.YEAR, -1);
		// The day is reset after the year step, so the month change below cannot overflow; the
		// quarter is chosen from the same month one year back.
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
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastYearSameEndQuarter = cal.getTime();
		
		return lastYearSameEndQuarter;
	}
	
	/**
	 * 本年年份
	 */
	public String getThisYearStr(){
		
		cal.setTime(dataDate);
		// Appending an empty string turns the int year into text, such as "2024".
		thisYearStr = cal.get(Calendar.YEAR) + "";
		
		return thisYearStr;
	}
	
	/**
	 * 今年第一个月末
	 */
	public Date getThisYearOneMonthEnd(){
		
		cal.setTime(dataDate);
		// The day is not reset, but January has 31 days so no day can overflow; the result is
		// January 31 of dataDate's year.
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisYearOneMonthEnd = cal.getTime();
		
		return thisYearOneMonthEnd;
	}
	
	/**
	 * 系统日期字符串，格式yyyy-MM-dd
	 */
	private String dataDateStr;
	public String getDataDateLong(){
		
		// Dashed format, unlike replaceDataDateYMD, which uses yyyyMMdd.
		dataDateStr = DatetimeUtils.formatDate(dataDate, "yyyy-MM-dd");
		
		return dataDateStr;
	}
	
	/**
	 * 将sql中的$DATA_DATE$替换为yyyyMMdd格式的处理日期
	 * @return 替换后的sql
	 */
	public String replaceDataDateYMD(String sql) {
		String dateStr = DatetimeUtils.formatDate(dataDate, "yyyyMMdd");
		// Only $DATA_DATE$ is replaced, as plain digits such as 20240315 with no DATE keyword or
		// quotes; convertParameter turns the same token into a DATE literal, so whichever runs
		// first on a string decides the form.
		return sql.replace("$DATA_DATE$",dateStr);
	}
	
	/**
	 * CORP_CODE
	 */
	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	/**
	 * @return the isThisMonthEarly
	 */
	public String getIsThisMonthEarly() {
		
		cal.setTime(dataDate);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Holds only on a month's 1st; the padded strings go into SQL text as a condition that
		// always holds or always fails.
		if(1 == day) {
			isThisMonthEarly = " 1 = 1 ";
		}else {
			isThisMonthEarly = " 1 = 2 ";
		}
		
		return isThisMonthEarly;
	}

	/**
	 * @param isThisMonthEarly the isThisMonthEarly to set
	 */
	public void setIsThisMonthEarly(String isThisMonthEarly) {
		this.isThisMonthEarly = isThisMonthEarly;
	}
	
	/**
	 * @return the isThisQuarterEarly
	 */
	public String getIsThisQuarterEarly() {
	
		cal.setTime(dataDate);
		
		int thisMonth = cal.get(Calendar.MONTH);
		// Only months 0, 3, 6 and 9 can start a quarter; other months give 1 = 2 without checking
		// the day.
		if(0 == thisMonth || 3 == thisMonth || 6 == thisMonth || 9 == thisMonth) {
			int day = cal.get(Calendar.DAY_OF_MONTH);
			if(1 == day) {
				isThisQuarterEarly = " 1 = 1 ";
			}else {
				isThisQuarterEarly = " 1 = 2 ";
			}
		}else {
			isThisQuarterEarly = " 1 = 2 ";
		}
		
		return isThisQuarterEarly;
	}

	/**
	 * @param isThisQuarterEarly the isThisQuarterEarly to set
	 */
	public void setIsThisQuarterEarly(String isThisQuarterEarly) {
		this.isThisQuarterEarly = isThisQuarterEarly;
	}
	
	/**
	 * @return the isThisYearEarly
	 */
	public String getIsThisYearEarly() {
		
		cal.setTime(dataDate);
		// Only January 1 has DAY_OF_YEAR 1.
		int day = cal.get(Calendar.DAY_OF_YEAR);
		if(1 == day) {
			isThisYearEarly = " 1 = 1 ";
		}else {
			isThisYearEarly = " 1 = 2 ";
		}
		
		return isThisYearEarly;
	}

	/**
	 * @param isThisYearEarly the isThisYearEarly to set
	 */
	public void setIsThisYearEarly(String isThisYearEarly) {
		this.isThisYearEarly = isThisYearEarly;
	}

	/**
	 * 替换参数
	 */
	public String convertParameter(String sql){
		
		// Null or blank SQL comes back as given, with no substitution.
		if(StringUtils.isBlank(sql)){
			return sql;
		}
		
		Object valueObj = null;
		String valueStr = null;
		Set<String> keySet = paramMap.keySet();
		// HashMap iteration order is unspecified, but no token contains another, so the
		// replacement order does not change the result.
		for(String key: keySet){
			valueObj = paramMap.get(key);
			valueStr = null;
			if(valueObj instanceof Date){
				// A Date becomes a DATE literal with a leading space, 2024-03-15 giving DATE
				// '2024-03-15'; Integers print as digits and Strings as they are.
				valueStr = " DATE '"+DatetimeUtils.formatDate((Date)paramMap.get(key), "yyyy-MM-dd") + "'";
			}else if(valueObj instanceof String){
				valueStr = valueObj+"";
			}else if(valueObj instanceof Integer){
				valueStr = ((Integer)paramMap.get(key))+"";
			}else if(valueObj instanceof Double){
				valueStr = ((Double)paramMap.get(key))+"";
			}
			
			// 参数无值时保留占位符
			if(valueStr != null){
				// String.replace swaps every occurrence of the token, not only the first.
				sql = sql.replace(key, valueStr);
			}
		}
		
		return sql;
	}
	
	public void initParamMap(){
		
		// Each getter resets cal itself, so the order of these puts does not affect the stored
		// values.
		paramMap.put("$BCMNTH$", this.getThisMonthEarly());
		paramMap.put("$ECMNTH$", this.getThisMonthEnd());
		paramMap.put("$BCQUAR$", this.getThisQuarterEarly());
		paramMap.put("$ECQUAR$", this.getThisQuarterEnd());
		paramMap.put("$BCYEAR$", this.getThisYearEarly());
		paramMap.put("$ECYEAR$", this.getThisYearEnd());
		
		paramMap.put("$ELMNTH$", this.getLastMonthEnd());
		paramMap.put("$ELQUAR$", this.getLastQuarterEnd());
		paramMap.put("$ELYEAR$", this.getlastYearEnd());
		
		paramMap.put("$DSMNTH$", this.getMonthDays());
		paramMap.put("$DSQUAR$", this.getQuarterDays());
		paramMap.put("$DSYEAR$", this.getYearDays());
		
		paramMap.put("$NUMNTH$", this.getMonthNum());
		paramMap.put("$ADMNTH$", this.getMonthSumDays());
		paramMap.put("$ADQUAR$", this.getQuarterSumDays());
		paramMap.put("$ADYEAR$", this.getYearSumDays());
		
		paramMap.put("$YEARAG$", this.getLastYearSameDay());
		paramMap.put("$DATA_DATE$", this.getDatadate());
		paramMap.put("$LAST_DATE$", this.getLastDay());
		paramMap.put("$NEXT_DATE$", this.getNextDay());
		// Stores corpCode as it is when this runs; setCorpCode afterwards changes the map only if
		// initParamMap is called again, and a null value leaves the token in the SQL.
		paramMap.put("$CORP_CODE$", this.getCorpCode());
		
		// Stored as condition strings, which convertParameter inserts verbatim.
		paramMap.put("$B_MONTH$", this.getIsThisMonthEarly());
		paramMap.put("$B_QUARTER$", this.getIsThisQuarterEarly());
		paramMap.put("$B_YEAR$", this.getIsThisYearEarly());
		
	}
}
