/*
 * Computes a table of named date variables for one data date, held as strings in sysVars and read
 * through getSysVars. The constructor fixes the date, either today or a given yyyyMMdd string, and
 * init then fills the map from static helpers. Those helpers cut year and month digits out of the
 * string and use a Calendar where months must roll over. Two entries come from elsewhere:
 * interest_day from a CommonDao query and adyear from a fixed count. The instance helpers share
 * the cal field, so each one resets it with setTime before reading.
 */
package com.valbetor.etl.kpicalc.util;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.dao.CommonDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SysParams {


	/**
	 * Months with 30 days, numbered 1 to 12; every other month except February is taken as 31
	 * days.
	 */
	private static final int[] DAY30 = { 4, 6, 9, 11 };

	private static final int FEB = 2;

	/**
	 * QB and QE select whether checkWitchQuarter returns the first or the last month of a quarter.
	 */
	private static final int QB = 1;

	private static final int QE = 2;

	private Map<String, String> sysVars;

	private String initDate;

	/**
	 * Shared by getMonthNum, getMonthSumDays and getQuarterSumDays. Each overwrites its time
	 * first, so a result does not depend on earlier calls.
	 */
	Calendar cal = Calendar.getInstance();

	public SysParams(CommonDao dao) {
		this.initDate = getSysDate();
		init(dao);
	}

	/**
	 * date must be yyyyMMdd, because every helper cuts fixed digit positions and init parses it
	 * with that pattern.
	 */
	public SysParams(CommonDao dao, String date) {
		this.initDate = date;
		init(dao);
	}

	/**
	 * Example for 20240315: bcmnth 20240301, ecmnth 20240331, bcquar 20240101, ecquar 20240331,
	 * elmnth 20240229, last_date 20240314, yearag 20230331.
	 */
	private void init(CommonDao dao) {
		this.sysVars = new HashMap<String, String>();

		this.sysVars.put("data_date", this.initDate);
		this.sysVars.put("bcyear", SysParams.getYearBegin(this.initDate));
		this.sysVars.put("ecyear", SysParams.getYearEnd(this.initDate));
		this.sysVars.put("bcmnth", SysParams.getMonthBegin(this.initDate));
		this.sysVars.put("ecmnth", SysParams.getMonthEnd(this.initDate));
		this.sysVars.put("bcquar", SysParams.getQuarterBegin(this.initDate));
		this.sysVars.put("ecquar", SysParams.getQuarterEnd(this.initDate));
		this.sysVars.put("dsyear", SysParams.getYearDays(this.initDate));
		this.sysVars.put("dsmnth", SysParams.getMonthDays(this.initDate));
		this.sysVars.put("dsquar", SysParams.getQuarterDays(this.initDate));
		this.sysVars.put("elyear", SysParams.getByYearEnd(this.initDate));
		this.sysVars.put("elmnth", SysParams.getBMonthEnd(this.initDate));
		this.sysVars.put("elquar", SysParams.getBQuarterEnd(this.initDate));
		this.sysVars.put("last_date", SysParams.getPreDay(this.initDate, -1));
		this.sysVars.put("yearag", SysParams.getYearAg(this.initDate));
		this.sysVars
				.put("quarterag", SysParams.getQuarterAg(this.initDate));

		// Queries the database each time a SysParams is built.
		this.sysVars.put("interest_day", getInterestDays(dao));
		Date dataDate = DatetimeUtils.convertStrToDate(this.initDate,"yyyyMMdd");
		this.sysVars.put("admnth", String.valueOf(getMonthSumDays(dataDate)));
		this.sysVars.put("adquar", String.valueOf(getQuarterSumDays(dataDate)));
		this.sysVars.put("numnth", String.valueOf(getMonthNum(dataDate)));
		this.sysVars.put("adyear", String.valueOf(getYearSumDays()));
	}
	
	/**
	 * 获取参数日期是当年的第几个月, [1-12]
	 */
	public int getMonthNum(Date dataDate){
		this.cal.setTime(dataDate);
		// Calendar.MONTH is zero-based, hence the +1.
		return this.cal.get(Calendar.MONTH)+1;
	}
	
	/**
	 * 获取日期参数的月份一共有多少天
	 * @param dataDate 日期参数
	 */
	public int getMonthSumDays(Date dataDate){
		this.cal.setTime(dataDate);
		// The actual maximum follows the calendar year, e.g. February 2024 gives 29.
		return cal.getActualMaximum(Calendar.DATE);
	}
	
	/**
	 * 获取日期参数所代表的季度一共有多少天
	 */
	public int getQuarterSumDays(Date dataDate){
		this.cal.setTime(dataDate);
		int thisMonth = cal.get(Calendar.MONTH);
		// 置为月初，避免切换月份时因日期溢出滚动到下个月
		cal.set(Calendar.DATE, 1);
		int num = 0 ;
		// Each branch sums the three months of its quarter; e.g. a date in February 2024 gives
		// 31+29+31 = 91.
		if(thisMonth >=0 && thisMonth<= 2 ){
			cal.set(Calendar.MONTH,0);
			int m1 = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.MONTH,1);
			int m2 = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.MONTH,2);
			int m3 = cal.getActualMaximum(Calendar.DATE);
			num = (m1+m2+m3);
		}
		else if(thisMonth >= 3 && thisMonth <= 5){
			cal.set(Calendar.MONTH,3);
			int m1 = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.MONTH,4);
			int m2 = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.MONTH,5);
			int m3 = cal.getActualMaximum(Calendar.DATE);
			num = (m1+m2+m3);
		}
		else if(thisMonth >= 6 && thisMonth <= 8){
			cal.set(Calendar.MONTH,6);
			int m1 = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.MONTH,7);
			int m2 = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.MONTH,8);
			int m3 = cal.getActualMaximum(Calendar.DATE);
			num = (m1+m2+m3);
		}
		else if(thisMonth >= 9 && thisMonth <= 11){
			cal.set(Calendar.MONTH,9);
			int m1 = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.MONTH,10);
			int m2 = cal.getActualMaximum(Calendar.DATE);
			cal.set(Calendar.MONTH,11);
			int m3 = cal.getActualMaximum(Calendar.DATE);
			num = (m1+m2+m3);
		}
		
		return num ;
	}
	
	public static String getSysDate() {
		return getFormatedDate("yyyyMMdd");
	}

	public static String getSysTime() {
		return getFormatedDate("HHmmss");
	}

	public static String getYearBegin(String date) {
		String result = date.substring(0, 4);
		result += "0101";
		return result;
	}

	public static String getYearEnd(String date) {
		String result = date.substring(0, 4);
		result += "1231";
		return result;
	}

	public static String getMonthBegin(String date) {
		String result = date.substring(0, 6);
		result += "01";
		return result;
	}

	/**
	 * Only the first six characters are read, so any day part is ignored; e.g. 20230315 gives
	 * 202303 plus "31", which is 20230331.
	 */
	public static String getMonthEnd(String date) {
		String result = date.substring(0, 6);
		String end = getMonthLastDay(result);
		result += end;
		return result;
	}

	public static String getQuarterBegin(String date) {
		String result = date.substring(0, 6);
		String year = result.substring(0, 4);
		int month = Integer.parseInt(result.substring(4, 6));
		// e.g. month 5 maps to "04", giving yyyy0401.
		result = year + checkWitchQuarter(month, QB) + "01";
		return result;
	}

	public static String getQuarterEnd(String date) {
		String result = date.substring(0, 6);
		String year = result.substring(0, 4);
		int month = Integer.parseInt(result.substring(4, 6));
		// Takes the first day of the quarter's last month, then moves it to that month's end; e.g.
		// 20240515 gives 20240601, then 20240630.
		result = year + checkWitchQuarter(month, QE) + "01";
		result = getMonthEnd(result);
		return result;
	}

	// 累计日期数
	public static String getYearDays(String date) {
		String result = "";
		// The day count includes the start, because subTwoDate adds one; e.g. 20240315 gives
		// 31+29+14 whole days plus 1 = 75.
		Date leftDate = stringConvertDate(date, "yyyyMMdd");
		Date rightDate = stringConvertDate(getYearBegin(date), "yyyyMMdd");
		result += subTwoDate(leftDate, rightDate);
		return result;
	}

	public static String getMonthDays(String date) {
		String result = "";
		Date leftDate = stringConvertDate(date, "yyyyMMdd");
		Date rightDate = stringConvertDate(getMonthBegin(date), "yyyyMMdd");
		result += subTwoDate(leftDate, rightDate);
		return result;
	}

	public static String getQuarterDays(String date) {
		String result = "";
		Date leftDate = stringConvertDate(date, "yyyyMMdd");
		Date rightDate = stringConvertDate(getQuarterBegin(date), "yyyyMMdd");
		result += subTwoDate(leftDate, rightDate);
		return result;
	}

	// 上一年期初日
	public static String getByYearBegin(String date) {
		String curYear = date.substring(0, 4);
		int preYear = Integer.parseInt(curYear) - 1;
		return preYear + "0101";
	}

	// 上一年底
	public static String getByYearEnd(String date) {
		String curYear = date.substring(0, 4);
		int preYear = Integer.parseInt(curYear) - 1;
		return preYear + "1231";
	}

	// 上个月期初
	public static String getBMonthBegin(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(stringConvertDate(date, "yyyyMMdd"));
		// Calendar.add clamps the day, e.g. 20240331 minus one month is 20240229, so the result is
		// always the previous month.
		c.add(Calendar.MONTH, -1);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		String result = "";
		if (month < 10) {
			result = year + "0" + month + "01";
		} else {
			result = year + "" + month + "01";
		}
		return result;
	}

	// 上个月期末
	public static String getBMonthEnd(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(stringConvertDate(date, "yyyyMMdd"));
		c.add(Calendar.MONTH, -1);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		String result = "";
		if (month < 10) {
			result = year + "0" + month;
		} else {
			result = year + "" + month;
		}
		// e.g. 20240315 gives 202402, then 20240229.
		result = getMonthEnd(result + "01");
		return result;
	}

	// 上季度期初
	public static String getBQuarterBegin(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(stringConvertDate(date, "yyyyMMdd"));
		// Going back three months lands in the previous quarter. A six-digit yyyyMM string is
		// enough, since getQuarterBegin reads only the first six characters.
		c.add(Calendar.MONTH, -3);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		String result = "";
		if (month < 10) {
			result = year + "0" + month;
		} else {
			result = year + "" + month;
		}
		result = getQuarterBegin(result);
		return result;
	}

	// 上季度期末
	public static String getBQuarterEnd(String date) {
		Calendar c = Calendar.getInstance();
		c.setTime(stringConvertDate(date, "yyyyMMdd"));
		c.add(Calendar.MONTH, -3);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		String result = "";
		if (month < 10) {
			result = year + "0" + month;
		} else {
			result = year + "" + month;
		}
		result = getQuarterEnd(result);
		return result;
	}

	// 日期相差天数
	public static int subTwoDate(Date leftDate, Date rightDate) {
		long leftMs = leftDate.getTime();
		long rightMs = rightDate.getTime();
		// Milliseconds are cut to whole days by successive integer divisions, then 1 is added, so
		// equal dates give 1.
		long mis = (leftMs - rightMs) / 1000;
		long m = mis / 60;
		long h = m / 60;
		int d = (int) h / 24 + 1;
		return d;
	}

	// 日期字符串转换
	public static Date stringConvertDate(String str, String format) {
		return DatetimeUtils.convertStrToDate(str, format);
	}

	public static String getFormatedDate(String expr) {
		String result = "";
		Date date = new Date();
		DateFormat ft = new SimpleDateFormat(expr);
		result = ft.format(date);
		return result;
	}

	private static String getMonthLastDay(String date) {
		int year = Integer.parseInt(date.substring(0, 4));
		int curMonth = Integer.parseInt(date.substring(4, 6));
		String days = "31";
		if (curMonth == FEB) {
			days = "28";
			// Leap years are decided only by divisibility by 4.
			if (year % 4 == 0) {
				days = "29";
			}
			return days;
		}

		for (int i = 0, len = DAY30.length; i < len; i++) {
			if (curMonth == DAY30[i]) {
				days = "30";
				break;
			}
		}
		return days;
	}

	/**
	 * Returns a two-digit month. A month outside 1 to 12 yields an error text instead, and callers
	 * concatenate it into the date string unchanged.
	 */
	private static String checkWitchQuarter(int curMonth, int type) {
		String quarter = "";
		if (curMonth <= 3 && curMonth >= 1) {
			if (type == QB) {
				quarter = "01";
			} else {
				quarter = "03";
			}
		} else if (curMonth <= 6 && curMonth >= 4) {
			if (type == QB) {
				quarter = "04";
			} else {
				quarter = "06";
			}
		} else if (curMonth <= 9 && curMonth >= 7) {
			if (type == QB) {
				quarter = "07";
			} else {
				quarter = "09";
			}
		} else if (curMonth <= 12 && curMonth >= 10) {
			if (type == QB) {
				quarter = "10";
			} else {
				quarter = "12";
			}
		} else {
			quarter = "月份格式错误";
		}
		return quarter;
	}

	public static String getQuarterAg(String date) {
		String result = "";
		// e.g. 20240515 gives 20230531 here, and its quarter end is 20230630.
		String preYearDate = getYearAg(date);
		result = getQuarterEnd(preYearDate);
		return result;
	}

	public static String getYearAg(String date) {
		String result = "";
		int year = Integer.parseInt(date.substring(0, 4));
		int preYear = year - 1;
		// Keeps month and day and takes one from the year, then moves to month end, e.g. 20240315
		// gives 20230331.
		String preDate = preYear + date.substring(4, 8);
		result = getMonthEnd(preDate);
		return result;
	}

	public String getSysVars(String varName) {
		// Returns null for names that init did not set.
		return this.sysVars.get(varName);
	}

	/**
	 * 日期加减天数
	 */
	public static String getPreDay(String date, int preNums) {
		Calendar c = Calendar.getInstance();
		c.setTime(stringConvertDate(date, "yyyyMMdd"));
		// Calendar rolls across month and year boundaries, e.g. 20240301 with -1 gives 20240229.
		c.add(Calendar.DAY_OF_MONTH, preNums);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		int day = c.get(Calendar.DAY_OF_MONTH);
		String mstr = month < 10 ? "0" + month : "" + month;
		String dstr = day < 10 ? "0" + day : "" + day;
		return year + mstr + dstr;
	}
	
	public String getYearSumDays(){
		// Fixed value, used for adyear and as the fallback interest day count.
		return "365" ;
	}
	
	// 计息天数，查询结果为-1时取一年的天数
	public String getInterestDays(CommonDao dao){
		String interestDays = null;
		
		int i = dao.queryInterestDays();
		// A result of -1 falls back to the yearly count; any other value is used as returned.
		if(-1 == i)
			interestDays = this.getYearSumDays();
		else
			interestDays = String.valueOf(i);
		
		return interestDays ;
	}
	
}
