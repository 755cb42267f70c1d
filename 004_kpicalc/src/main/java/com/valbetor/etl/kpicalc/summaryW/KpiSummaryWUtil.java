/*
 * Static helpers for KPI summary runs: checking an apply-type code against the three KpiApplyType
 * values, adding BigDecimals that may be null, and testing a yyyyMMdd data date against a cycle
 * code. getCheckDate builds a DateParamConverter for the date and derives the last day of the
 * period that contains it. checkKpiCycle accepts the date only when it equals that day, and
 * getNumByCycle numbers the period within its year.
 */
package com.valbetor.etl.kpicalc.summaryW;

import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.constant.KpiApplyType;
import com.valbetor.etl.kpicalc.util.DateParamConverter;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class KpiSummaryWUtil {
	private static Logger log = Logger.getLogger(KpiSummaryWUtil.class);

	/**
	 * Summary:判断APPLY_TYPE参数的有效性，是否属于机构、人员、机构和人员
	 * 
	 * @param applyType
	 * @return true:有效 false:无效
	 */
	public static boolean checkApplyTypeValid(String applyType) {
		if (StringUtils.isBlank(applyType)) {
			return false;
		}
		// check apply_type是否有效
		if (!applyType.equals(KpiApplyType.ORGANIZATION.getValue())
				&& !applyType.equals(KpiApplyType.PERSON.getValue())
				&& !applyType.equals(KpiApplyType.BOTH.getValue())) {
			// Logs the rejected value as a warning, then lists each valid code with its meaning at
			// info level.
			log.warn("适用考核类型（APPLY_TYPE）：" + applyType + "，值非法。有效值：");
			log.info(KpiApplyType.ORGANIZATION.getValue() + "-机构");
			log.info(KpiApplyType.PERSON.getValue() + "-人员");
			log.info(KpiApplyType.BOTH.getValue() + "-机构和人员");
			return false;
		}
		return true;
	}

	/**
	 * 
	 * Summary:BigDecimal相加
	 * 
	 * @param a
	 * @param b
	 */
	public static BigDecimal addTwoBigDecimal(BigDecimal a, BigDecimal b) {
		BigDecimal result = null;

		// Null means missing, not zero: both null gives null, and with one null the other operand
		// itself is returned.
		if (a == null && b == null) {
			return null;
		}
		if (a != null && b != null) {
			result = a.add(b);
		} else {
			if (a != null) {
				result = a;
			}
			if (b != null) {
				result = b;
			}
		}
		return result;
	}
    
    /**
     * 
     * Summary:检查Kpi的stat_date和cycle是否一致
     * @param dataDate
     * @param cycle
     */
    public static boolean checkKpiCycle(String dataDate, String cycle){
    	
    	boolean validFlag = false;
    	String checkDate = "";
    	
    	// A null or empty cycle becomes "error", which no yyyyMMdd date equals, so the check
    	// fails.
    	if(cycle != null && !cycle.equals("")){
    		checkDate = getCheckDate(dataDate, cycle);
   	   	}else{
   	   		checkDate = "error";
   	   	}    
    	
    	// True only on the period's last day, e.g. 20240331 with Q equals the quarter end, while
    	// 20240330 does not.
    	if(dataDate.equals(checkDate)){
    		validFlag = true;
    	}
    	
    	return validFlag;
    }
	
    /**
     * 
     * Summary: 根据周期计算数据日期所在周期的期末日期，周期无效时返回"error"
     * @param dataDate
     * @param cycle
     */
   public static String getCheckDate(String dataDate, String cycle){
		
		DateParamConverter dpc = new DateParamConverter(DatetimeUtils.changeToDate(dataDate,"yyyyMMdd"));
		String checkDate = "";
    	
	   	if(cycle.equals("D")){
	   		checkDate = dataDate;
	  	   	}else if(cycle.equals("T")){
	  	   	// T splits the month into thirds ending on the 10th, the 20th and the month end; the
	  	   	// last two characters are the day, so 20240215 gives 20240220 and 20240225 gives
	  	   	// 20240229.
	  	   	int day = Integer.parseInt(dataDate.substring(dataDate.length()-2));
	  	   	String month = dataDate.substring(0, dataDate.length()-2);
	  	   	if(day <= 10){
	  	   		checkDate = month + "10";
	  	   	}else if(day > 10 && day <= 20){
	  	   		checkDate = month + "20";
	  	   	}else{
	  	   		checkDate = DatetimeUtils.formatDate(dpc.getThisMonthEnd(), "yyyyMMdd");
	  	   	}
	   	}else if(cycle.equals("M")){
		   	checkDate = DatetimeUtils.formatDate(dpc.getThisMonthEnd(), "yyyyMMdd");
	   	}else if(cycle.equals("Q")){
    	   	checkDate = DatetimeUtils.formatDate(dpc.getThisQuarterEnd(), "yyyyMMdd");
    	}else if(cycle.equals("Y")){
    	   	checkDate = DatetimeUtils.formatDate(dpc.getThisYearEnd(), "yyyyMMdd");
    	}else{
    	   	// Any other code, including H, gives "error".
    	   	checkDate = "error";
    	}  
    	
    	return checkDate;
   }
	
    /**
     * 
     * Summary: 根据周期的特殊性来计算第几周期
     * @param dataDate
     * @param cycle
     */
    public static String getNumByCycle(String dataDate, String cycle){
    	String num = "";
    	
   	   	// Y always gives 1; M gives the month without a leading zero (20240531 gives 5); H gives 1
   	   	// only for June, else 2; Q gives 1 to 4 only for March, June, September or December and an
   	   	// empty string for other months; other cycles give -1.
   	   	if(cycle.equals("Y")){
   	   		num = "1";
   	   	}else if(cycle.equals("M")){
   	   		String month = dataDate.substring(4, 6);
   	   		num = String.valueOf(Integer.parseInt(month));
   	   	}else if(cycle.equals("H")){
   	   		String month = dataDate.substring(4, 6);
   	   		if(month.equals("06")){
   	   			num = "1";
   	   		}else{
   	   			num = "2";
   	   		}
   	   	}else if(cycle.equals("Q")){
   	   		int month = Integer.parseInt(dataDate.substring(4, 6));
   	   		if(month == 3){
   	   			num = "1";
   	   		}else if(month == 6){
   	   			num = "2";
   	   		}else if(month == 9){
   	   			num = "3";
   	   		}else if(month == 12){
   	   			num = "4";
   	   		}
   	   	}else{
   	   		num = "-1";
   	   	}
    	
    	return num;
    }
}
