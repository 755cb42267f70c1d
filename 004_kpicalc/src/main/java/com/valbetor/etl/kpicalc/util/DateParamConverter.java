/*
 * Turns one data date into period boundaries, day counts and related values, and substitutes them
 * for $NAME$ tokens in SQL text. The constructor stores the date and then fills paramMap by
 * calling the getters, so the map is a snapshot taken at construction and convertParamToValue
 * reads only that snapshot. Each public getter takes the Calendar held in calPool for the current
 * thread, resets it to dataDate with setTime, adjusts fields and caches the result in its matching
 * field. The private getQuarterDays helpers instead rely on getQuarterDays having just set that
 * calendar.
 */
package com.valbetor.etl.kpicalc.util;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 参数转换工具－将系统预设参数转换为真实的值
 *
 */
public final class DateParamConverter {
    // 本月初
    private Date thisMonthBegin;
    // 本月末/数据日期所在月末
    private Date thisMonthEnd;
    // 本季初
    private Date thisQuarterBegin;
    // 本季末
    private Date thisQuarterEnd;
    // 本年初/数据日期所在年初
    private Date thisYearBegin;
    // 本年末/数据日期所在年末
    private Date thisYearEnd;
    //半年末
    private Date thisHalfYearEnd;
    /**
     * Like the commented fields above, these only hold the last result of the matching getter,
     * which recomputes and overwrites them on every call.
     */
    private Date lastMonthEnd;
    private Date lastQuarterEnd;
    private Date lastYearEnd;
    private Date lastYearSameDay;
    private Date lastYearMonthEnd;
    private Date lastYearQuarterEnd;
    private Date lastDay;
    // 当前月是第几天
    private int monthDays;
    // 当前季是第几天
    private int quarterDays;
    // 当前年是第几天
    private int yearDays;
    // 月份数
    private int monthNum;
    // 本月总天数
    private int monthSumDays;
    // 本季总天数
    private int quarterSumDays;
    // 本年总天数
    private int yearSumDays;
    // 一个利息周期越天数
    private int interestDays;
    //去年同期末月
    private Date lastYearSameEndMonth;
    //去年同期末季
    private Date lastYearSameEndQuarter;
    //年初当月月末
    private Date thisYearOneMonthEnd;
    //当前年
    private String thisYearStr;
    //上个半年末
    private Date lastHalfYearEnd;
    
    /**
     * The date every value is derived from; it is assigned only in the constructor.
     */
    private volatile Date dataDate;

    /**
     * Gives each thread its own Calendar, so getters running on different threads do not mutate
     * the same calendar; within a thread every getter reuses one instance.
     */
    private ThreadLocal<Calendar> calPool;

    /**
     * Token to value, filled by initParamMap; the values are Dates or ints autoboxed to Integer.
     */
    private Map<String, Object> paramMap;

    /**
     * 
     * Summary:初始化原始参数日期
     * 
     * @param dataDate
     *            系统参数日期
     */
    public DateParamConverter(Date dataDate) {
        this.dataDate = new Date();

        calPool = new ThreadLocal<Calendar>() {
            @Override
            protected Calendar initialValue() {
                return Calendar.getInstance();
            }
        };

        paramMap = new HashMap<String, Object>();

        this.dataDate = dataDate;
        
        // Must come last, because the getters it calls read dataDate and calPool, which have to be
        // assigned first.
        initParamMap();
    }
    
    /**
     * July to December give December 31 of that year, other months June 30, e.g. 20240815 gives
     * 20241231.
     */
    public Date getThisHalfYearEnd(){

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        // 先置为月初，避免切换月份时因日期超出目标月天数而滚入下月
        cal.set(Calendar.DATE, 1);
        int month = cal.get(Calendar.MONTH);

        if(month > 5){
               cal.set(Calendar.MONTH, 11);
               cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        }else{
               cal.set(Calendar.MONTH, 5);
               cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        }
        
        thisHalfYearEnd = cal.getTime();       
        return thisHalfYearEnd;
     }
    
    /**
     * Takes the day before the current half-year began: in the second half July 1 minus one day
     * gives June 30, otherwise January 1 minus one day gives the previous December 31, e.g.
     * 20240315 gives 20231231.
     */
    public Date getLastHalfYearEnd(){

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        int month = cal.get(Calendar.MONTH);

        if(month > 5){
               cal.set(Calendar.MONTH, 6);
               cal.set(Calendar.DATE, 1);
               cal.add(Calendar.DATE, -1);

        }else{
               cal.set(Calendar.MONTH, 0);
               cal.set(Calendar.DATE, 1);
               cal.add(Calendar.DATE, -1);
        }
        
        lastHalfYearEnd = cal.getTime();       
        return lastHalfYearEnd;
     }

    
    /**
     * After moving back a year the day is re-pinned to that month's real length, so February
     * follows leap years: 20250228 gives 20240229, and 20240229 gives 20230228.
     */
    public Date getLastYearMonthEnd() {

        Calendar cal = calPool.get();
        cal.setTime(getThisMonthEnd());
        cal.add(Calendar.YEAR, -1);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        lastYearMonthEnd = cal.getTime();
        return lastYearMonthEnd;
    }
    
    /**
     * Quarter ends are always March 31, June 30, September 30 or December 31, days that exist in
     * every year, so the shifted date needs no re-pinning.
     */
    public Date getLastYearQuarterEnd() {

        Calendar cal = calPool.get();
        cal.setTime(getThisQuarterEnd());
        cal.add(Calendar.YEAR, -1);
        lastYearQuarterEnd = cal.getTime();
        return lastYearQuarterEnd;
    }

    public Date getThisMonthBegin() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        cal.set(Calendar.DATE, 1);
        thisMonthBegin = cal.getTime();
        return thisMonthBegin;
    }

    /**
     * The maximum is taken for the data date's own month, e.g. any date in February 2024 gives
     * 20240229.
     */
    public Date getThisMonthEnd() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        thisMonthEnd = cal.getTime();
        return thisMonthEnd;
    }

    /**
     * Calendar months are zero-based, so 0, 3, 6 and 9 are January, April, July and October; e.g.
     * 20240515 gives 20240401.
     */
    public Date getThisQuarterBegin() {

        Calendar cal = calPool.get();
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

        cal.set(Calendar.DATE, 1);
        thisQuarterBegin = cal.getTime();
        return thisQuarterBegin;
    }

    public Date getThisQuarterEnd() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        // 先置为月初，避免切换月份时因日期超出目标月天数而滚入下月
        cal.set(Calendar.DATE, 1);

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

        // Read after the month change, so this is the length of the quarter's last month: 20240131
        // gives 20240331.
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

        thisQuarterEnd = cal.getTime();
        return thisQuarterEnd;
    }

    public Date getThisYearBegin() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        thisYearBegin = cal.getTime();
        return thisYearBegin;
    }

    public Date getThisYearEnd() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        // The maximum day of the year is 365 or 366, which puts the date on December 31.
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        thisYearEnd = cal.getTime();
        return thisYearEnd;
    }

    public Date getLastMonthEnd() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        // Day 1 minus one day rolls into the previous month, e.g. 20240315 gives 20240229.
        cal.set(Calendar.DATE, 1);
        cal.add(Calendar.DATE, -1);
        lastMonthEnd = cal.getTime();

        return lastMonthEnd;
    }

    public Date getLastQuarterEnd() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);

        int thisMonth = cal.get(Calendar.MONTH);
        // Each previous quarter ends on a fixed day; only the first quarter also steps back a
        // year, e.g. 20240215 gives 20231231 and 20240815 gives 20240630.
        if (thisMonth >= 0 && thisMonth <= 2) {
            cal.add(Calendar.YEAR, -1);
            cal.set(Calendar.MONTH, 11);
            cal.set(Calendar.DATE, 31);
        } else if (thisMonth >= 3 && thisMonth <= 5) {
            cal.set(Calendar.MONTH, 2);
            cal.set(Calendar.DATE, 31);
        } else if (thisMonth >= 6 && thisMonth <= 8) {
            cal.set(Calendar.MONTH, 5);
            cal.set(Calendar.DATE, 30);
        } else if (thisMonth >= 9 && thisMonth <= 11) {
            cal.set(Calendar.MONTH, 8);
            cal.set(Calendar.DATE, 30);
        }

        lastQuarterEnd = cal.getTime();
        return lastQuarterEnd;
    }

    public Date getLastYearEnd() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        // Day 1 of the year minus one day gives the previous December 31.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        lastYearEnd = cal.getTime();
        return lastYearEnd;
    }

    public int getMonthDays() {

        Calendar cal = calPool.get();

        cal.setTime(dataDate);
        monthDays = cal.get(Calendar.DATE);

        return monthDays;
    }

    /**
     * Counts days from the quarter's first day through the data date by adding the full lengths of
     * the quarter's earlier months to the day of the month.
     */
    public int getQuarterDays() {

        Calendar cal = calPool.get();
        cal.setTime(dataDate);

        int thisMonth = cal.get(Calendar.MONTH);

        int num = 0;
        //第一阶段
        int stage = 0;

        // stage is the month's position within its quarter: 0 for the first month, 1 for the
        // second and 2 for the third.
        if (thisMonth == 0 || thisMonth == 3 || thisMonth == 6 || thisMonth == 9) {
            stage = 0;
        } else if (thisMonth == 1 || thisMonth == 4 || thisMonth == 7 || thisMonth == 10) {
            stage = 1;
        } else if (thisMonth == 2 || thisMonth == 5 || thisMonth == 8 || thisMonth == 11) {
            stage = 2;
        }

        switch (stage) {
            case 0:
                num = getQuarterDays1();
                break;
            case 1:
                num = getQuarterDays2();
                break;
            case 2:
                num = getQuarterDays3();
                break;
        }

        // Returns the shared calendar to the data date, because getQuarterDays2 and
        // getQuarterDays3 move it back by months.
        cal.setTime(dataDate);
        quarterDays = num;

        return quarterDays;
    }

    private int getQuarterDays1() {
        // Takes no date and reads the calendar that getQuarterDays has just set, so used alone it
        // would see whatever date this thread's calendar last held.
        Calendar cal = calPool.get();

        return cal.get(Calendar.DATE);
    }

    /**
     * Adds the previous month's full length, e.g. 20240515 gives 30 + 15 = 45.
     */
    private int getQuarterDays2() {
        Calendar cal = calPool.get();

        int m2 = cal.get(Calendar.DATE);
        cal.add(Calendar.MONTH, -1);
        int m1 = cal.getActualMaximum(Calendar.DATE);
        return m1 + m2;
    }

    private int getQuarterDays3() {
        Calendar cal = calPool.get();

        int m3 = cal.get(Calendar.DATE);
        // Calendar.add pins the day to the target month's length, so 20240331 steps to January 31
        // (31 days) and then February 29 (29 days), giving 31 + 29 + 31 = 91.
        cal.add(Calendar.MONTH, -2);
        int m1 = cal.getActualMaximum(Calendar.DATE);
        cal.add(Calendar.MONTH, 1);
        int m2 = cal.getActualMaximum(Calendar.DATE);
        return m1 + m2 + m3;
    }

    public int getYearDays() {
        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        yearDays = cal.get(Calendar.DAY_OF_YEAR);
        return yearDays;
    }

    public int getMonthNum() {
        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        // One-based: January gives 1 and December gives 12.
        monthNum = cal.get(Calendar.MONTH) + 1;
        return monthNum;
    }

    public int getMonthSumDays() {
        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        monthSumDays = cal.getActualMaximum(Calendar.DATE);
        return monthSumDays;
    }

    public int getQuarterSumDays() {
        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        // 先置为月初，避免切换月份时因日期超出目标月天数而滚入下月
        cal.set(Calendar.DATE, 1);

        int thisMonth = cal.get(Calendar.MONTH);

        int num = 0;

        if (thisMonth >= 0 && thisMonth <= 2) {
            cal.set(Calendar.MONTH, 0);
            int m1 = cal.getActualMaximum(Calendar.DATE);
            cal.set(Calendar.MONTH, 1);
            int m2 = cal.getActualMaximum(Calendar.DATE);
            cal.set(Calendar.MONTH, 2);
            int m3 = cal.getActualMaximum(Calendar.DATE);
            num = m1 + m2 + m3;
        } else if (thisMonth >= 3 && thisMonth <= 5) {
            cal.set(Calendar.MONTH, 3);
            int m1 = cal.getActualMaximum(Calendar.DATE);
            cal.set(Calendar.MONTH, 4);
            int m2 = cal.getActualMaximum(Calendar.DATE);
            cal.set(Calendar.MONTH, 5);
            int m3 = cal.getActualMaximum(Calendar.DATE);
            num = m1 + m2 + m3;
        } else if (thisMonth >= 6 && thisMonth <= 8) {
            cal.set(Calendar.MONTH, 6);
            int m1 = cal.getActualMaximum(Calendar.DATE);
            cal.set(Calendar.MONTH, 7);
            int m2 = cal.getActualMaximum(Calendar.DATE);
            cal.set(Calendar.MONTH, 8);
            int m3 = cal.getActualMaximum(Calendar.DATE);
            num = m1 + m2 + m3;
        } else if (thisMonth >= 9 && thisMonth <= 11) {
            cal.set(Calendar.MONTH, 9);
            int m1 = cal.getActualMaximum(Calendar.DATE);
            cal.set(Calendar.MONTH, 10);
            int m2 = cal.getActualMaximum(Calendar.DATE);
            cal.set(Calendar.MONTH, 11);
            int m3 = cal.getActualMaximum(Calendar.DATE);
            num = m1 + m2 + m3;
        }
        quarterSumDays = num;
        return quarterSumDays;
    }

    public int getYearSumDays() {
        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        yearSumDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
        return yearSumDays;
    }
    
    public Date getLastYearSameDay(){
        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        // Calendar.add pins February 29 to the 28th, so 20240229 gives 20230228.
        cal.add(Calendar.YEAR, -1);
        lastYearSameDay = cal.getTime();
        return lastYearSameDay;
    }

    public Date getLastDay(){
        Calendar cal = calPool.get();
        cal.setTime(dataDate);
        // Crosses month and year boundaries, e.g. 20240101 gives 20231231.
        cal.add(Calendar.DATE, -1);
        lastDay = cal.getTime();
        return lastDay;
    }
    
    public void setInterestDays(int interestDays) {
        // -1 selects the length of the data date's year, e.g. 366 for 2024; any other value is
        // stored as given.
        if (interestDays == -1) {
            this.interestDays = getYearSumDays(); 
        } else {
            this.interestDays = interestDays;
        }
    }
    
    public int getInterestDays() {
        return interestDays;
    }
    
    /**
     * 
     * Summary: 去年同期末月
     */
    public Date getLastYearSameEndMonth() {
        Calendar cal = calPool.get();
        
        cal.setTime(dataDate);
        // Moves back a year first, then to that month's last day, e.g. 20240515 gives 20230531 and
        // 20250210 gives 20240229.
        cal.add(Calendar.YEAR, -1);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        lastYearSameEndMonth = cal.getTime();
    
        return lastYearSameEndMonth;
    }
    
    /**
     * 
     * Summary: 去年同期末季
     */
    public Date getLastYearSameEndQuarter() {
        Calendar cal = calPool.get();
        
        cal.setTime(dataDate);
        // The year is moved back before the quarter is chosen, e.g. 20240515 gives 20230630.
        cal.add(Calendar.YEAR, -1);
        // 先置为月初，避免切换月份时因日期超出目标月天数而滚入下月
        cal.set(Calendar.DATE, 1);
        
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

        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        lastYearSameEndQuarter = cal.getTime();
    
        return lastYearSameEndQuarter;
    }
    
    /**
     * 
     * Summary: 当前年
     */
    public String getThisYearStr() {
        Calendar cal = calPool.get();
        
        cal.setTime(dataDate);  
        // The year as text, e.g. 20240515 gives "2024".
        thisYearStr = cal.get(Calendar.YEAR) + "";
    
        return thisYearStr;
    }
    
    
    
    /**
     * 
     * Summary: 年初当月月末
     */
    public Date getThisYearOneMonthEnd() {
        Calendar cal = calPool.get();
        
        cal.setTime(dataDate);
        // January has 31 days, so any day of the month fits after the switch and the result is
        // January 31 of the data date's year.
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        thisYearOneMonthEnd = cal.getTime();
       
        return thisYearOneMonthEnd;
    }
      
    /**
     * 
     * Summary:参数值转换SQL，处理日期值加上DATE关键字
     * 
     * @param sql
     */
    public String convertParamToValue(String sql) {
        // Blank SQL is returned unchanged without touching the map.
        if (StringUtils.isBlank(sql)) {
            return sql;
        }

        Object valueObj = null;
        String valueStr = null;

        for (String key : paramMap.keySet()) {
            valueObj = paramMap.get(key);
            if (valueObj instanceof Date) {
                // Dates become a SQL date literal with a leading space, e.g. $ECMNTH$ for 20240515
                // becomes DATE '2024-05-31'; numbers become their decimal text.
                valueStr = " DATE '" + DatetimeUtils.formatDate((Date) paramMap.get(key), "yyyy-MM-dd") + "'";
            } else if (valueObj instanceof String) {
                valueStr = valueObj + "";
            } else if (valueObj instanceof Integer) {
                valueStr = (Integer) paramMap.get(key) + "";
            } else if (valueObj instanceof Double) {
                valueStr = (Double) paramMap.get(key) + "";
            }
            // The lower-case form is replaced first and then the form as written, so both $ecmnth$
            // and $ECMNTH$ in the SQL are substituted.
            sql = sql.replace(key.toLowerCase(), valueStr);
            sql = sql.replace(key, valueStr);
        }

        return sql;
    }


    

    /**
     * 
     * Summary:初始化系统预设参数Map
     * 
     */
    public void initParamMap() {
    	// Runs every getter once for dataDate and stores each result under its token; calling it
    	// again recomputes the same dates and counts.
    	paramMap.put("$BCMNTH$", getThisMonthBegin());
    	paramMap.put("$ECMNTH$", getThisMonthEnd());
        paramMap.put("$BCQUAR$", getThisQuarterBegin());
        paramMap.put("$ECQUAR$", getThisQuarterEnd());
        paramMap.put("$BCYEAR$", getThisYearBegin());
        paramMap.put("$ECYEAR$", getThisYearEnd());  
        paramMap.put("$ELMNTH$", getLastMonthEnd());
        paramMap.put("$ELQUAR$", getLastQuarterEnd());
        paramMap.put("$ELYEAR$", getLastYearEnd());
        paramMap.put("$DSMNTH$", getMonthDays());
        paramMap.put("$DSQUAR$", getQuarterDays());
        paramMap.put("$DSYEAR$", getYearDays());
        paramMap.put("$NUMNTH$", getMonthNum());
        paramMap.put("$ADMNTH$", getMonthSumDays());
        paramMap.put("$ADQUAR$", getQuarterSumDays());
        paramMap.put("$ADYEAR$", getYearSumDays());
        paramMap.put("$YEARAG$", getLastYearSameDay());
        paramMap.put("$DATA_DATE$", dataDate);
        paramMap.put("$LAST_DATE$", getLastDay());
        // Stores interestDays as it is at the time of the call; during construction that is 0,
        // because setInterestDays can only run after the constructor returns.
        paramMap.put("$INTEREST_DAY$", getInterestDays());
    }

    
}
