/*
 * Turns one known date, plus an area number and task code, into a table of $NAME$ placeholders for
 * period bounds, day counts and 1=1/1=2 flags, then substitutes them into SQL text. The
 * constructors store the inputs and call initParamMap. It first fixes thisMonth, because the
 * quarter getters read that field, and then calls each getter. Every getter recomputes from date
 * in the shared Calendar and caches its result in the matching field. convertParameter then
 * replaces each token with its mapped value: dates as DATE literals, numbers and strings as plain
 * text.
 */
package com.valbetor.etl.dataMapp;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.DatetimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 系统日期参数配置初始化
 */
public class DataParamInit {
	/**
	 * Shared by the getters; each one starts with c.setTime(date), so no result depends on what an
	 * earlier getter left in the Calendar.
	 */
	Calendar c = Calendar.getInstance();
	private Date date; // 已知日期
	private String areaNo; // 地区号
	private Date thisMonthEarly; // 本月初
	private Date thisMonthEnd; // 本月末
	private Date thisQuarterEarly; // 本季初
	private Date thisQuarterEnd; // 本季末
	private Date thisYearEarly; // 本年初
	private Date thisYearEnd; // 本年末
	private Date lastMonthEnd; // 上月末
	private Date lastQuarterEnd; // 上季末
	private Date lastYearEnd; // 上年末
	private int monthDays; // 本月总天数
	private int quarterDays; // 本季总天数
	private int yearDays; // 本年截至当前日期的天数
	/**
	 * The quarter getters read this field rather than recomputing it, so it must be set before
	 * they run, as initParamMap does first; the quarter and month-of-year flag getters also
	 * overwrite it from date.
	 */
	private int thisMonth;// 当前月份 0-11
	private Date dataDate; // 当前日期
	private String dataDateStr; // 当前日期字符串
	private Date lastDay; // 前一天
	private int tenDays; // 当前自然旬总天数
	private String judgeEarlyMonthStr;// 是否是月初
	private String judgeEarlyQuarter;// 是否是季初
	private String judgeEarlyYear;// 是否是年初
	private String judgeEarlyTenDays;// 是否是旬初
	private String JudgeEarlyMonthOfQuarter;// 是否季初月
	private String judgeEarlyMonthOfYear;// 是否年初月
	private String subpartition;// 分桶参数
	private String script;//脚本类型
	private String taskCode; //任务代码
	private Date acctdt;
	private Date reptdt;
	private String custno;
	/**
	 * Each instance has its own map, filled from its own date, area and task code, and
	 * convertParameter uses the values of this instance.
	 */
	Map<String, Object> paramMap = new HashMap<String, Object>();

	/**
	 * 根据日期获取初始化数据
	 * 
	 * @param date
	 */
	public DataParamInit(Date date) {
		// With this constructor areaNo and taskCode stay null, so their placeholders map to null
		// and convertParameter leaves those tokens unreplaced.
		this.date = date;
		initParamMap();
	}

	/**
	 * 构造方法
	 * @param date
	 * @param areaNo
	 * @param taskCode
	 * @param commonDao
	 */
	public DataParamInit(Date date, String areaNo,String taskCode, CommonDao commonDao) {
		this.date = date;
		this.areaNo = areaNo;
		this.taskCode=taskCode;
		initParamMap();
	}

	/**
	 * 初始化日期参数Map
	 */
	public void initParamMap() {
		// Must run first: getThisMonth only returns the month, while getThisQuarterEarly,
		// getThisQuarterEnd, getLastQuarterEnd and getQuarterDays below read the thisMonth field.
		setThisMonth(getThisMonth());
		paramMap.put("$BCMNTH$", getThisMonthEarly());
		paramMap.put("$ECMNTH$", getThisMonthEnd());
		paramMap.put("$BCQUAR$", getThisQuarterEarly());
		paramMap.put("$ECQUAR$", getThisQuarterEnd());
		paramMap.put("$BCYEAR$", getThisYearEarly());
		paramMap.put("$ECYEAR$", getThisYearEnd());
		paramMap.put("$ELMNTH$", getLastMonthEnd());
		paramMap.put("$ELQUAR$", getLastQuarterEnd());
		paramMap.put("$ELYEAR$", getLastYearEnd());
		paramMap.put("$DATA_DATE$", getDataDate());
		paramMap.put("$DATA_DATE_C$", getDataDateStr());
		paramMap.put("$LAST_DATE$", getLastDay());
		paramMap.put("$DSTEND$", getTenDays());
		paramMap.put("$DSMNTH$", getMonthDays());
		paramMap.put("$DSQUAR$", getQuarterDays());
		paramMap.put("$DSYEAR$", getYearDays());
		paramMap.put("$NUMNTH$", getThisMonth());
		paramMap.put("$AREA_NO$", getAreaNo());
		paramMap.put("$AREA_NO_C$", getAreaNo());
		paramMap.put("$SUBPARTITION$", getSubpartition());
		paramMap.put("$TASK_CODE$", getTaskCode());
		paramMap.put("$TASK_CODE_C$", getTaskCode());
		paramMap.put("$B_TENDAY$", getJudgeEarlyTenDays());
		paramMap.put("$B_MONTH$", getJudgeEarlyMonthStr());
		paramMap.put("$B_QUARTER$", getJudgeEarlyQuarter());
		paramMap.put("$B_YEAR$", getJudgeEarlyYear());
		paramMap.put("$B_QUARTER_M$", getJudgeEarlyMonthOfQuarter());
		paramMap.put("$B_YEAR_M$", getJudgeEarlyMonthOfYear());
		
		// Lowercase copies such as $bcmnth$ are gathered in a separate map first, because putting
		// into paramMap while iterating its keySet would throw ConcurrentModificationException.
		// convertParameter upper-cases tokens and does not need the copies; containsKey matches by
		// case and does.
		Map<String, Object> paramMap1 = new HashMap<String, Object>();
		for(String key : paramMap.keySet()) {
			paramMap1.put(key.toLowerCase(), paramMap.get(key));
		}
		paramMap.putAll(paramMap1);
	}

	/**
	 * True when text holds any key as a case-sensitive substring, so $DATA_DATE$ and $data_date$
	 * count but $Data_Date$ does not.
	 */
	public boolean containsKey(String text){
		for(String key : paramMap.keySet()) {
			if(text.contains(key)){
				return true;
			}	
		}
		return false;
	}
	
	/**
	 * 正则解析文本中的参数配置并根据参数Map转换
	 * 
	 * @param sql
	 * @return
	 */
	public String convertParameter(String sql) {
		if(StringUtils.isBlank(sql)){
			return sql;
		}
		// Matches a $, a run of word characters (possibly none) and a closing $, e.g. $BCMNTH$; a
		// hyphen or space breaks the match, so $A-B$ is not a token.
		String regex = "[\\$]([\\w]*)[\\$]";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(sql);
		String matchStr = "";
		// The matcher walks the original text while sql is rewritten, and replace swaps every
		// occurrence at once, so a repeated token is already gone when find reaches it again and
		// the second replace changes nothing.
		while (mat.find()) {
			matchStr = mat.group(0);
			Object valueObj = null;
			String valueStr = null;
			// Tokens are upper-cased before lookup, so $Bcmnth$ resolves like $BCMNTH$. An unknown
			// token or a null value, such as an unset area number, leaves valueStr null and the
			// token stays in the text.
			valueObj = paramMap.get(matchStr.toUpperCase());
			if (valueObj instanceof Date) {
				// Dates become an SQL date literal with a leading space, e.g. $BCMNTH$ becomes
				// DATE 'yyyy-MM-dd' for the first of the month. Strings go in without quotes, so
				// the 1=1/1=2 flags stand as whole conditions, and integers such as $DSMNTH$ go in
				// as plain digits like 30.
				valueStr = " DATE '" + DatetimeUtils.formatDate((Date) valueObj, "yyyy-MM-dd") + "'";
			} else if (valueObj instanceof String) {
				valueStr = valueObj + "";
			} else if (valueObj instanceof Integer) {
				valueStr = (Integer) valueObj + "";
			} else if (valueObj instanceof Double) {
				valueStr = (Double) valueObj + "";
			}

			if (valueStr != null)
				sql = sql.replace(matchStr, valueStr);

		}

		return sql;

	}

	public Date getDate() {
		return date;
	}

	/**
	 * Changing date, areaNo or taskCode does not refresh paramMap; convertParameter keeps the old
	 * values until initParamMap runs again.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public Date getThisMonthEarly() {
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		thisMonthEarly = c.getTime();
		return thisMonthEarly;
	}

	/**
	 * getThisMonthEarly recomputes and overwrites this field, so a value set here reaches neither
	 * the map nor later getter calls; the other derived fields behave the same.
	 */
	public void setThisMonthEarly(Date thisMonthEarly) {
		this.thisMonthEarly = thisMonthEarly;
	}

	public Date getThisMonthEnd() {
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisMonthEnd = c.getTime();
		return thisMonthEnd;
	}

	public void setThisMonthEnd(Date thisMonthEnd) {
		this.thisMonthEnd = thisMonthEnd;
	}

	public Date getThisQuarterEarly() {
		c.setTime(date);
		// The quarter is chosen from the cached thisMonth, not from date; if it was never set it
		// stays 0, which picks January.
		if (thisMonth >= Calendar.JANUARY && thisMonth <= Calendar.MARCH)
			c.set(Calendar.MONTH, Calendar.JANUARY);
		else if (thisMonth >= Calendar.APRIL && thisMonth <= Calendar.JUNE)
			c.set(Calendar.MONTH, Calendar.APRIL);
		else if (thisMonth >= Calendar.JULY && thisMonth <= Calendar.SEPTEMBER)
			c.set(Calendar.MONTH, Calendar.JULY);
		else if (thisMonth >= Calendar.OCTOBER && thisMonth <= Calendar.DECEMBER)
			c.set(Calendar.MONTH, Calendar.OCTOBER);
		// =========================直接将日期设为1号===================//
		c.set(Calendar.DAY_OF_MONTH, 1);
		thisQuarterEarly = c.getTime();
		return thisQuarterEarly;
	}

	public void setThisQuarterEarly(Date thisQuarterEarly) {
		this.thisQuarterEarly = thisQuarterEarly;
	}

	public Date getThisQuarterEnd() {
		c.setTime(date);
		// The day is reset to 1 before the month changes because getActualMaximum forces a
		// recompute. Starting from day 31 in May, setting JUNE would otherwise roll to the first
		// of July and return July's length.
		c.set(Calendar.DAY_OF_MONTH, 1);
		if (thisMonth >= Calendar.JANUARY && thisMonth <= Calendar.MARCH)
			c.set(Calendar.MONTH, Calendar.MARCH);
		else if (thisMonth >= Calendar.APRIL && thisMonth <= Calendar.JUNE)
			c.set(Calendar.MONTH, Calendar.JUNE);
		else if (thisMonth >= Calendar.JULY && thisMonth <= Calendar.SEPTEMBER)
			c.set(Calendar.MONTH, Calendar.SEPTEMBER);
		else if (thisMonth >= Calendar.OCTOBER && thisMonth <= Calendar.DECEMBER)
			c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		thisQuarterEnd = c.getTime();
		return thisQuarterEnd;
	}

	public void setThisQuarterEnd(Date thisQuarterEnd) {
		this.thisQuarterEnd = thisQuarterEnd;
	}

	public Date getThisYearEarly() {
		c.setTime(date);
		c.set(Calendar.DAY_OF_YEAR, 1);
		thisYearEarly = c.getTime();
		return thisYearEarly;
	}

	public void setThisYearEarly(Date thisYearEarly) {
		this.thisYearEarly = thisYearEarly;
	}

	public Date getThisYearEnd() {
		c.setTime(date);
		// getActualMaximum gives 365 or 366, so this lands on the year's last day in leap years
		// too.
		c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
		thisYearEnd = c.getTime();
		return thisYearEnd;
	}

	public void setThisYearEnd(Date thisYearEnd) {
		this.thisYearEnd = thisYearEnd;
	}

	public Date getLastMonthEnd() {
		c.setTime(date);
		// The first of the month minus one day is the previous month's last day. A March date
		// gives February's 28th or 29th, and a January date crosses into the prior year's 31st of
		// December.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		lastMonthEnd = c.getTime();
		return lastMonthEnd;
	}

	public void setLastMonthEnd(Date lastMonthEnd) {
		this.lastMonthEnd = lastMonthEnd;
	}

	public Date getLastQuarterEnd() {
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// In the first quarter the year is stepped back, so the result is the prior 31st of
		// December; other quarters stay in the same year and end in March, June or September.
		if (thisMonth >= Calendar.JANUARY && thisMonth <= Calendar.MARCH) {
			c.add(Calendar.YEAR, -1);
			c.set(Calendar.MONTH, Calendar.DECEMBER);
		} else if (thisMonth >= Calendar.APRIL && thisMonth <= Calendar.JUNE)
			c.set(Calendar.MONTH, Calendar.MARCH);
		else if (thisMonth >= Calendar.JULY && thisMonth <= Calendar.SEPTEMBER)
			c.set(Calendar.MONTH, Calendar.JUNE);
		else if (thisMonth >= Calendar.OCTOBER && thisMonth <= Calendar.DECEMBER)
			c.set(Calendar.MONTH, Calendar.SEPTEMBER);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		lastQuarterEnd = c.getTime();
		return lastQuarterEnd;
	}

	public void setLastQuarterEnd(Date lastQuarterEnd) {
		this.lastQuarterEnd = lastQuarterEnd;
	}

	public Date getLastYearEnd() {
		c.setTime(date);
		// Day 1 of the year minus one day is the last day of the previous year.
		c.set(Calendar.DAY_OF_YEAR, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		lastYearEnd = c.getTime();
		return lastYearEnd;
	}

	public void setLastYearEnd(Date lastYearEnd) {
		this.lastYearEnd = lastYearEnd;
	}

	public int getMonthDays() {
		c.setTime(date);
		monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		return monthDays;
	}

	public void setMonthDays(int monthDays) {
		this.monthDays = monthDays;
	}

	public int getQuarterDays() {
		c.setTime(date);
		// Day 1 is set first so that moving across months cannot overflow. From the 31st of
		// January, setting FEBRUARY would otherwise roll into March before getActualMaximum reads
		// it.
		c.set(Calendar.DAY_OF_MONTH, 1);
		int num = 0;
		// Sums the three month lengths of date's own year: the first quarter gives 31 + 28 + 31 =
		// 90, or 91 in a leap year; the second gives 91, and the third and fourth give 92.
		if (thisMonth >= Calendar.JANUARY && thisMonth <= Calendar.MARCH) {
			c.set(Calendar.MONTH, Calendar.JANUARY);
			int m1 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.MONTH, Calendar.FEBRUARY);
			int m2 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.MONTH, Calendar.MARCH);
			int m3 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			num = m1 + m2 + m3;
		} else if (thisMonth >= Calendar.APRIL && thisMonth <= Calendar.JUNE) {
			c.set(Calendar.MONTH, Calendar.APRIL);
			int m1 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.MONTH, Calendar.MAY);
			int m2 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.MONTH, Calendar.JUNE);
			int m3 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			num = m1 + m2 + m3;
		} else if (thisMonth >= Calendar.JULY && thisMonth <= Calendar.SEPTEMBER) {
			c.set(Calendar.MONTH, Calendar.JULY);
			int m1 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.MONTH, Calendar.AUGUST);
			int m2 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.MONTH, Calendar.SEPTEMBER);
			int m3 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			num = m1 + m2 + m3;
		} else if (thisMonth >= Calendar.OCTOBER && thisMonth <= Calendar.DECEMBER) {
			c.set(Calendar.MONTH, Calendar.OCTOBER);
			int m1 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.MONTH, Calendar.NOVEMBER);
			int m2 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(Calendar.MONTH, Calendar.DECEMBER);
			int m3 = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			num = m1 + m2 + m3;
		}
		quarterDays = num;
		return quarterDays;
	}

	public void setQuarterDays(int quarterDays) {
		this.quarterDays = quarterDays;
	}

	public int getYearDays() {
		c.setTime(date);
		// This is the day-of-year of date itself: 1 on the first day, up to 366 on the last day of
		// a leap year.
		yearDays = c.get(Calendar.DAY_OF_YEAR);
		return yearDays;
	}

	public void setYearDays(int yearDays) {
		this.yearDays = yearDays;
	}

	/**
	 * Returns the month of date (0 for January) without storing it, since the local variable
	 * shadows the field.
	 */
	public int getThisMonth() {
		c.setTime(date);
		int thisMonth = c.get(Calendar.MONTH);
		return thisMonth;
	}

	public void setThisMonth(int thisMonth) {
		this.thisMonth = thisMonth;
	}

	public Date getDataDate() {
		dataDate = date;
		return dataDate;
	}

	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}

	public String getDataDateStr() {
		dataDateStr = DatetimeUtil.formatDate(date);
		return dataDateStr;
	}

	public void setDataDateStr(String dataDateStr) {
		this.dataDateStr = dataDateStr;
	}

	/**
	 * Steps back one day, crossing month and year bounds as needed.
	 */
	public Date getLastDay() {
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, -1);
		lastDay = c.getTime();
		return lastDay;
	}

	public void setLastDay(Date lastDay) {
		this.lastDay = lastDay;
	}

	public int getTenDays() {
		c.setTime(date);
		int days = c.get(Calendar.DAY_OF_MONTH);
		// Days 1–20 fall in the first two ten-day periods of 10 days each. From day 21 the last
		// period holds the rest of the month, e.g. 31 − 20 = 11 in a 31-day month, or 28 − 20 = 8
		// in a 28-day February.
		if (days >= 1 && days <= 20)
			days = 10;
		else
			days = c.getActualMaximum(Calendar.DAY_OF_MONTH) - 20;
		tenDays = days;
		return tenDays;
	}

	public void setTenDays(int tenDays) {
		this.tenDays = tenDays;
	}

	public String getJudgeEarlyMonthStr() {
		c.setTime(date);
		int days = c.get(Calendar.DAY_OF_MONTH);
		String result = "";
		// The flags are SQL predicate text: 1=1 is always true and 1=2 always false, so a
		// statement can use $B_MONTH$ as a condition that passes only on the first of the month.
		if (days == 1)
			result = "1=1";
		else
			result = "1=2";

		judgeEarlyMonthStr = result;

		return judgeEarlyMonthStr;
	}

	public void setJudgeEarlyMonthStr(String judgeEarlyMonthStr) {
		this.judgeEarlyMonthStr = judgeEarlyMonthStr;
	}

	public String getJudgeEarlyQuarter() {
		c.setTime(date);
		thisMonth = c.get(Calendar.MONTH);
		int days = c.get(Calendar.DAY_OF_MONTH);
		String result = "";

		// Gives 1=1 only on day 1 of January, April, July or October; the inner branch turns the
		// provisional 1=1 into 1=2 for other months.
		if (days == 1) {
			result = "1=1";
			if (thisMonth != Calendar.JANUARY && thisMonth != Calendar.APRIL && thisMonth != Calendar.JULY
					&& thisMonth != Calendar.OCTOBER)
				result = "1=2";
			else
				result = "1=1";
		} else
			result = "1=2";

		judgeEarlyQuarter = result;
		return judgeEarlyQuarter;
	}

	public void setJudgeEarlyQuarter(String judegEarlyQuarter) {
		this.judgeEarlyQuarter = judegEarlyQuarter;
	}

	public String getJudgeEarlyYear() {
		c.setTime(date);
		int days = c.get(Calendar.DAY_OF_YEAR);
		String result = "";
		if (days == 1)
			result = "1=1";
		else
			result = "1=2";

		judgeEarlyYear = result;
		return judgeEarlyYear;
	}

	public void setJudgeEarlyYear(String judgeEarlyYear) {
		this.judgeEarlyYear = judgeEarlyYear;
	}

	public String getJudgeEarlyTenDays() {
		c.setTime(date);
		int days = c.get(Calendar.DAY_OF_MONTH);
		String result = "";
		// Days 1, 11 and 21 start the three ten-day periods that getTenDays also uses.
		if (days == 1 || days == 11 || days == 21)
			result = "1=1";
		else
			result = "1=2";
		judgeEarlyTenDays = result;
		return judgeEarlyTenDays;
	}

	public void setJudgeEarlyTenDays(String judegEarlyTenDays) {
		this.judgeEarlyTenDays = judegEarlyTenDays;
	}

	public String getJudgeEarlyMonthOfQuarter() {
		c.setTime(date);
		thisMonth = c.get(Calendar.MONTH);
		String result = "";

		// Unlike getJudgeEarlyQuarter, this ignores the day: any date in January, April, July or
		// October gives 1=1.
		if (thisMonth != Calendar.JANUARY && thisMonth != Calendar.APRIL && thisMonth != Calendar.JULY
				&& thisMonth != Calendar.OCTOBER)
			result = "1=2";
		else
			result = "1=1";

		JudgeEarlyMonthOfQuarter = result;
		return JudgeEarlyMonthOfQuarter;
	}

	public void setJudgeEarlyMonthOfQuarter(String JudgeEarlyMonthOfQuarter) {
		this.JudgeEarlyMonthOfQuarter = JudgeEarlyMonthOfQuarter;
	}

	public String getJudgeEarlyMonthOfYear() {
		c.setTime(date);
		thisMonth = c.get(Calendar.MONTH);
		String result = "";

		// Any day in January gives 1=1, whereas getJudgeEarlyYear needs day-of-year 1.
		if (thisMonth == Calendar.JANUARY)
			result = "1=1";
		else
			result = "1=2";

		judgeEarlyMonthOfYear = result;

		return judgeEarlyMonthOfYear;
	}

	public void setJudgeEarlyMonthOfYear(String judgeEarlyMonthOfYear) {
		this.judgeEarlyMonthOfYear = judgeEarlyMonthOfYear;
	}

	public String getSubpartition() {
		// Built as P, then the date as eight yyyyMMdd digits, then areaNo appended as text.
		String value = "P"+ DatetimeUtil.formatDate(date, "yyyyMMdd")+areaNo;
		subpartition=value;
		return subpartition;
	}

	public void setSubpartition(String subpartition) {
		this.subpartition = subpartition;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public Date getAcctdt() {
		return acctdt;
	}

	public void setAcctdt(Date acctdt) {
		this.acctdt = acctdt;
	}

	public Date getReptdt() {
		return reptdt;
	}

	public void setReptdt(Date reptdt) {
		this.reptdt = reptdt;
	}

	public String getCustno() {
		return custno;
	}

	public void setCustno(String custno) {
		this.custno = custno;
	}

	/**
	 * Returns the field itself, so entries a caller adds or changes are seen by convertParameter
	 * and containsKey.
	 */
	public Map<String, Object> getParamMap() {
		return paramMap;
	}
}
