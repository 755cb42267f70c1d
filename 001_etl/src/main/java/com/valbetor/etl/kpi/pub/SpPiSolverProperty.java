/*
 * Substitutes calendar placeholders in a KPI rule's expression and condition. From the rule's data
 * date, solverProperty gets period boundaries through DateUtil and the date twelve months back
 * through ConcurrenceDateTools. Day counts come from the private helpers. Each $name token is then
 * replaced with a yyyyMMdd date or a plain integer. getDays counts the day of the year by adding
 * month lengths, and the other counts are differences of it, so each measured span lies within one
 * calendar year.
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.DateUtil;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;

import java.util.Calendar;
import java.util.Date;

public class SpPiSolverProperty 
{
	
	private static SpPiSolverProperty instance;
	private Date bcmnthVal;        //本月初日期
	private Date ecmnthVal;        //本月末日期
	private Date bcquarVal;       //本季初日期
	private Date ecquarVal;       //本季末日期
	private Date bcyearVal;       //本年初日期
	private Date ecyearVal;       //本年末日期
	/**
	 * elmnthVal, elquarVal and elyearVal come from the DateUtil codes LM, LQ and LY and fill
	 * $elmnth, $elquar and $elyear.
	 */
	private Date elmnthVal;
	private Date elquarVal;
	private Date elyearVal;
	private int dsmnthVal;         //本月已过天数
	private int dsquarVal;        //本季已过天数
	private int dsyearVal;        //本年已过天数
	private int numnthVal;        //计算月份
	private int admnthVal;        //本月天数
	private int adquarVal;        //本季天数
	private int adyearVal;        //本年天数
	private Date yearagVal;       //去年同期
	private String solverVal;
	
	private DateUtil pd = new DateUtil();
	
	/**
	 * Each call returns a new instance, so the date fields are not shared between callers.
	 */
	public static SpPiSolverProperty getInstance() {
		instance = new SpPiSolverProperty();
		return instance;
	}
	
	public void solverProperty(KpiSolverInfo info) 
	{
		
		// Pass 0 handles the expression and pass 1 the condition. A null expression returns at
		// once, and a null condition returns after the expression has been written.
		for(int i = 0; i < 2; i++){
			if(i == 0){
				solverVal = info.getRuleResolve();
				if(solverVal == null){
					return;
				}
			}else if(i == 1){
				solverVal = info.getRuleCondition();
				if(solverVal == null){
					return;
				}
			}
			
			// All values are recomputed on each pass from the same data date, so both texts
			// receive identical values.
			Date dt = info.getDt();
			//获取本月初日期
			this.bcmnthVal = pd.getDate(dt,"MB");
			//获取本月末日期
			this.ecmnthVal = pd.getDate(dt,"M");
			//获取本季初日期
			this.bcquarVal = pd.getDate(dt,"QB");
			//获取本季末日期
			this.ecquarVal = pd.getDate(dt,"Q");
			//获取本年初日期
			this.bcyearVal = pd.getDate(dt,"YB");
			//获取本年末日期
			this.ecyearVal = pd.getDate(dt,"Y");
			this.elmnthVal = pd.getDate(dt,"LM");
			this.elquarVal = pd.getDate(dt,"LQ");
			this.elyearVal = pd.getDate(dt,"LY");
			//获取去年同期
			this.yearagVal = ConcurrenceDateTools.disMonth(dt, -12);
			//获取本月已过天数
			this.dsmnthVal = this.getDay(dt);
			//获取本季已过天数
			this.dsquarVal = getDays(dt) - getDays(this.bcquarVal) + 1;
			//获取本年已过天数
			this.dsyearVal = getDays(dt) - getDays(this.bcyearVal) + 1;
			//获取计算月份
			this.numnthVal = this.getMonth(dt);
			//获取本月天数
			this.admnthVal = getDays(this.ecmnthVal) - getDays(this.bcmnthVal)+1;
			//获取本季天数
			this.adquarVal = getDays(this.ecquarVal) - getDays(this.bcquarVal)+1;
			//获取本年天数
			this.adyearVal = getDays(this.ecyearVal) - getDays(this.bcyearVal)+1;
			
			// A rule with no "$" is left as it is, and the next rule is still processed.
			if(solverVal == null || solverVal.indexOf("$")== -1) {
				continue ;
			}
			
			// Tokens are replaced as plain text in this order, and every occurrence of each is
			// changed; any other $ text is left as it is.
			solverVal = solverVal.replace("$curdate",  ConcurrenceDateTools.format(dt,"yyyyMMdd"));   //以数据日期替换当前日期
			solverVal = solverVal.replace("$bcmnth", ConcurrenceDateTools.format(this.bcmnthVal,"yyyyMMdd"));  //本月初日期
			solverVal = solverVal.replace("$ecmnth",  ConcurrenceDateTools.format(this.ecmnthVal,"yyyyMMdd"));       //本月末日期
			solverVal = solverVal.replace("$bcquar",  ConcurrenceDateTools.format(this.bcquarVal,"yyyyMMdd"));       //本季初日期
			solverVal = solverVal.replace("$ecquar",  ConcurrenceDateTools.format(this.ecquarVal,"yyyyMMdd"));       //本季末日期
			solverVal = solverVal.replace("$bcyear",  ConcurrenceDateTools.format(this.bcyearVal,"yyyyMMdd"));       //本年初日期
			solverVal = solverVal.replace("$ecyear",  ConcurrenceDateTools.format(this.ecyearVal,"yyyyMMdd"));       //本年末日期
			solverVal = solverVal.replace("$elmnth",  ConcurrenceDateTools.format(this.elmnthVal,"yyyyMMdd"));
			solverVal = solverVal.replace("$elquar",  ConcurrenceDateTools.format(this.elquarVal,"yyyyMMdd"));
			solverVal = solverVal.replace("$elyear",  ConcurrenceDateTools.format(this.elyearVal,"yyyyMMdd"));
			// A span count is the day of the year minus that of the span's start, plus one. Day
			// 100 with a quarter starting on day 91 gives 10.
			solverVal = solverVal.replace("$dsmnth",  this.dsmnthVal+"");                                                                              //本月已过天数
			solverVal = solverVal.replace("$dsquar",  this.dsquarVal+"");                                                                              //本季已过天数
			solverVal = solverVal.replace("$dsyear",  this.dsyearVal+"");                                                                              //本年已过天数
			solverVal = solverVal.replace("$numnth",  this.numnthVal+"");                                                                              //计算月份
			// A length count is end day minus start day plus one: a month ending on day 90 and
			// starting on day 60 gives 31.
			solverVal = solverVal.replace("$admnth",  this.admnthVal+"");                                                                              //本月天数
			solverVal = solverVal.replace("$adquar",  this.adquarVal+"");                                                                              //本季天数
			solverVal = solverVal.replace("$adyear",  this.adyearVal+"");                                                                              //本年天数
			solverVal = solverVal.replace("$yearag",  ConcurrenceDateTools.format(yearagVal, "yyyyMMdd"));                           //去年同期
			
			// Only a rule that contained a $ reaches this write-back; the continue above skips it
			// for the others.
			if(i == 0){
				info.setRuleResolve(solverVal);
			}else if(i == 1){
				info.setRuleCondition(solverVal);
			}
		}
	}
	
	//从年初到指定日期的天数
	private int getDays(Date dt){
		// Starts from the day of the month and adds the length of each earlier month of the year,
		// reached through ConcurrenceDateTools.disMonth(dt, -i). For day 15 of month 3, with month
		// 2 of 29 days and month 1 of 31, the result is 15 + 29 + 31 = 75.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		
		int month = getMonth(dt);
		int days = this.getDay(dt);
		Date disDay;
		for(int i = 1; i < month; i++){
			disDay = ConcurrenceDateTools.disMonth(dt,0-i);
			cal.setTime(disDay);
			// getActualMaximum gives the true length of that month, including a 29-day February.
			int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			days+=day;
		}
		
		return days;
	}
	
	private int getDay(Date dt){
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// Calendar.getInstance uses the default time zone and locale, so the day returned follows
		// the JVM's settings.
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	private int getMonth(Date dt){
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// Calendar months count from 0, so 1 is added to give 1 to 12.
		return cal.get(Calendar.MONTH)+1;
	}
}
