/*
 * Expands $ date tokens in a formula string relative to a business date. solverProperty computes
 * period boundaries through DateUtil and day and month counts through the Calendar helpers below,
 * then replaces each token with a quoted value. The result stays in solverVal and is read with
 * getSolverVal, so each call overwrites the previous result.
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.funcpub.util.DateUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class SpPiPreProperty {
	
	private Date bcmnthVal;
	private Date ecmnthVal;
	private Date bcquarVal;
	private Date ecquarVal;
	private Date bcyearVal;
	private Date ecyearVal;
	private Date elmnthVal;
	private Date elquarVal;
	private Date elyearVal;
	private int dsmnthVal;
	private int dsquarVal;
	private int dsyearVal;
	private int numnthVal;
	private int admnthVal;
	private int adquarVal;
	private int adyearVal;
	private Date yearagVal;
	
	private String solverVal;
	
	private DateUtil pd = new DateUtil();
	
	
	/**
	 * Replaces $ date tokens in solverStr with quoted values for dt. The result is read with
	 * getSolverVal, and the method always returns 0.
	 */
	public int solverProperty(Date dt, String solverStr ) throws ParseException{
	
		
		// Set before any date work, so getSolverVal returns a formula without $ unchanged; a null
		// solverStr throws at the $ check below.
		solverVal = solverStr;
		
		//本月第一天
		bcmnthVal = pd.getDate(dt,"MB");
		
		// 本月最后一天
		ecmnthVal = pd.getDate(dt,"M");
		
		//本季度第一个月第一天
		bcquarVal = pd.getDate(dt,"QB");
		
		//本季度最后一个月最后一天
		ecquarVal = pd.getDate(dt,"Q");
		
		//当年第一个月第一天
		bcyearVal = pd.getDate(dt,"YB");
		
		//当年最后一个月最后一天
		ecyearVal = pd.getDate(dt,"Y");
		
		//上月最后一天
		elmnthVal = pd.getDate(dt,"LM");
		
		//上季度最后一个月最后一天
		elquarVal = pd.getDate(dt,"LQ");
		
		//上年度最后一个月最后一天
		elyearVal = pd.getDate(dt,"LY");
		
		//当前业务日期上年同期
		yearagVal =  ConcurrenceDateTools.disMonth(dt, -12);
		
		//当日是当月第几天
		dsmnthVal = getDay(dt);
		
		//当日是当季第几天
		dsquarVal = getDays(dt) - getDays(bcquarVal) + 1 ;
		
		//当日是当年第几天
		dsyearVal = getDays(dt) - getDays(bcyearVal) + 1 ;
		
		//当月为当年第几月
		numnthVal =  getMonth(dt);
		
		//本月天数
		admnthVal = getDays(ecmnthVal) - getDays(bcmnthVal) + 1 ;
		
		//本季度天数
		adquarVal = getDays(ecquarVal) - getDays(bcquarVal) + 1 ;
		
		//本年度天数
		adyearVal =  getDays(ecyearVal) - getDays(bcyearVal) + 1 ;
		
		//公式中不含时间
		if (solverStr.indexOf('$') == -1){
			// All date fields are already computed here, so this early exit saves only the string
			// replacement.
			return  0;
		}

		// String.replace substitutes every occurrence of each token, and a $ token not listed here
		// stays as written. Dates go in as 'yyyyMMdd' string literals.
		solverVal = solverVal.replace("$bcmnth", "'"+ConcurrenceDateTools.format(bcmnthVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$ecmnth", "'"+ConcurrenceDateTools.format(ecmnthVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$bcquar", "'"+ConcurrenceDateTools.format(bcquarVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$ecquar", "'"+ConcurrenceDateTools.format(ecquarVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$bcyear", "'"+ConcurrenceDateTools.format(bcyearVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$ecyear", "'"+ConcurrenceDateTools.format(ecyearVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$elmnth", "'"+ConcurrenceDateTools.format(elmnthVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$elquar", "'"+ConcurrenceDateTools.format(elquarVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$elyear", "'"+ConcurrenceDateTools.format(elyearVal, "yyyyMMdd")+"'") ;
		solverVal = solverVal.replace("$dsmnth", "'"+dsmnthVal+"'") ;
		// Works because the quarter start lies in the same year as dt: for the 10th of March in a
		// non-leap year getDays gives 69, the quarter start gives 1, so 69 - 1 + 1 = 69.
		solverVal = solverVal.replace("$dsquar", "'"+dsquarVal+"'") ;
		solverVal = solverVal.replace("$dsyear", "'"+dsyearVal+"'") ;
		solverVal = solverVal.replace("$numnth", "'"+numnthVal+"'") ;
		// A month from its first to its last day counts both ends, so 28 - 1 + 1 = 28 for a
		// non-leap February.
		solverVal = solverVal.replace("$admnth", "'"+admnthVal+"'") ;
		solverVal = solverVal.replace("$adquar", "'"+adquarVal+"'") ;
		solverVal = solverVal.replace("$adyear", "'"+adyearVal+"'") ;
		solverVal = solverVal.replace("$yearag", "'"+ConcurrenceDateTools.format(yearagVal, "yyyyMMdd")+"'") ;
		
		// Reassigning the parameter has no effect outside the method; callers see the result only
		// through getSolverVal.
		solverStr = solverVal;
		
		return 0;
	}
	
	
	public String getSolverVal() {
		return solverVal;
	}
	
	//返回日期为当年第几天
	private int getDays(Date dt){
		// Day of year: dt's day of month plus the length of each earlier month of its year,
		// reached by stepping back i months. For the 10th of March that is 10 + 28 + 31 = 69 in a
		// non-leap year. It counts only within dt's own year.
		Calendar cal =Calendar.getInstance();
		cal.setTime(dt);
		
		int month = getMonth(dt);  //dt所在月份
		
		int days = getDay(dt);     //dt为当月第几天
		
		int day = 0;
		
		//查询是第几个月，从第一个月开始遍历相加
		for(int i=1;i<month;i++){
			Date disDay =  ConcurrenceDateTools.disMonth(dt, -i);  //每次向前退一个月
			
			cal.setTime(disDay);
			// getActualMaximum gives the true length of that month, so February yields 28 or 29.
			day= cal.getActualMaximum(Calendar.DATE);  //当前日期的最大日期
			days = days + day;
		}
		
		return days;
	}
	
	//返回当月第几天
	private int getDay(Date dt){
		
		// Calendar.getInstance uses the default time zone, so the day and month read here follow
		// that zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		return cal.get(Calendar.DAY_OF_MONTH) ; 
		
	}
	
	//返回当前月份
	private int getMonth(Date dt){
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		return cal.get(Calendar.MONTH) + 1;  //这里的第几月从1开始，而Calendar的月份从0开始
		
	}
	
}
