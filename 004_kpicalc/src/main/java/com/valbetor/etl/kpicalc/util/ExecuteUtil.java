/*
 * Static helpers for a KPI calculation run, with no shared state beyond the logger. They fill in
 * default rows for staff or organisations, attach MBO values to KPI rows, and combine KPI maps
 * with each other or with constants. They also add the previous day's running totals inside a
 * multi-day period, check that a dependent KPI's apply type matches, parse filter expressions and
 * build the SQL that totals staff detail rows. The map-arithmetic methods change the left-hand
 * KpiDataVo objects in place. Callers therefore rely on the maps they pass being altered.
 */
package com.valbetor.etl.kpicalc.util;

import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.kpicalc.bean.KpiDataVo;
import com.valbetor.etl.kpicalc.bean.KpiExecuteParameter;
import com.valbetor.etl.kpicalc.constant.KpiApplyType;
import com.valbetor.etl.kpicalc.dao.CommonDao;
import com.valbetor.etl.kpicalc.entity.ApMboOrgValue;
import com.valbetor.etl.kpicalc.entity.ApMboPersonValue;
import com.valbetor.etl.kpicalc.entity.CaTmpKpiInfo;
import com.valbetor.etl.kpicalc.entity.CaTmpManager;
import com.valbetor.etl.kpicalc.entity.PcmcDept;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method is static, so the class is used without an instance.
 */
public class ExecuteUtil {

	
	private static final Logger log = LoggerFactory.getLogger(ExecuteUtil.class);
	/**
	 * 
	 * checkExistFunc描述:判断规则中是否包含函数列表中的某个函数（不区分大小写）
	 *
	 * @param rule
	 * @param parameter
	 * @return
	 *
	 */
	public static boolean checkExistFunc(String rule,KpiExecuteParameter parameter){
    	boolean existFlag =false;
    	List<String> funcList =parameter.getFuncList();
    	// Both the rule and each function name are lowered, so matching ignores case. A null rule
    	// throws here.
    	String ruleToLow =rule.toLowerCase();
    	if(CollectionUtils.isNotEmpty(funcList)){
    		for(String fun:funcList){
    			// Blank entries are skipped; an empty string would otherwise match any rule.
    			if(!StringUtils.isNotBlank(fun)){
    				continue;
    			}
    			// This is a substring test, so "sum" in the list also matches a rule containing
    			// "summary"; the first hit ends the loop.
    			if(ruleToLow.indexOf(fun.toLowerCase())>-1){
    				existFlag =true;
    				break;
    				
    			}
    			
    		}
    	}
    	return existFlag;
    }
	

	/**
	 * 
	 * joinOrgMboValue描述:机构mbo值数据关联.
	 *
	 * @param dataMap
	 * @param mboDataList
	 *
	 */
	public static void joinOrgMboValue(Map<String, KpiDataVo> dataMap,
			List<ApMboOrgValue> mboDataList) {
		String orgNo = null;
		for (ApMboOrgValue mbo : mboDataList) {
			orgNo = mbo.getOrgNo();
			if (StringUtils.isNotBlank(orgNo)) {
				// Only organisations that already have a KPI row get the MBO value; no new rows
				// are created. If one orgNo appears twice, the later list entry wins.
				if (dataMap.get(orgNo) != null) {
					dataMap.get(orgNo).setMboValue(mbo.getMboValue());
				}
			}
		}
	}

	/**
	 * 
	 * joinPerMboValue描述:员工MBO数据关联.
	 *
	 * @param dataMap
	 * @param mboDataList
	 *
	 */
	public static void joinPerMboValue(Map<String, KpiDataVo> dataMap,
			List<ApMboPersonValue> mboDataList) {
		String managerNo = null;
		for (ApMboPersonValue mbo : mboDataList) {
			managerNo = mbo.getManagerNo();
			
			// Same rule as for organisations, keyed by manager number alone.
			if (StringUtils.isNotBlank(managerNo)) {
				if (dataMap.get(managerNo) != null) {
					dataMap.get(managerNo).setMboValue(mbo.getMboValue());
				}
			}
		}
	}
	/**
	 * 
	 * setUserDefaultValue描述: 对未采集到指标值的行员设为0值.
	 *
	 * @param kpi
	 * @param parameter
	 * @param kpiDataMap
	 * @param userList
	 *
	 */
	public static void setUserDefaultValue(CaTmpKpiInfo kpi, KpiExecuteParameter parameter,
			Map<String, KpiDataVo> kpiDataMap, List<CaTmpManager> userList) {
		String managerNo = null;
		String orgNo = null;
		
		KpiDataVo kpiData = null;
		String key = null;
		for (CaTmpManager user : userList) {
			managerNo = user.getManagerNo();
			orgNo = user.getOrgNo();
			// A user needs both a manager number and an org number, since the map key is built
			// from both.
			if (!StringUtils.isNotBlank(managerNo) || !StringUtils.isNotBlank(orgNo)) {
				continue;
			}

			// The key is the plain concatenation, e.g. manager "M1" with org "O2" gives "M1O2", so
			// the map must be keyed the same way.
			key = managerNo + orgNo;
			kpiData = kpiDataMap.get(key);

			// 如果没有该指标数据，给置0
			if (kpiData == null) {
				kpiData = new KpiDataVo();
				kpiData.setDataDate(parameter.getDataDate());
				kpiData.setOrgNo(orgNo);
				kpiData.setManagerNo(managerNo);
				kpiData.setKpiCode(kpi.getKpiCode());
				kpiData.setAreaNo(user.getAreaNo());
				kpiData.setExchType(kpi.getExchType());
				kpiData.setKpiValue(new BigDecimal(0));
				kpiData.setKpiValueUS(new BigDecimal(0));
				kpiData.setVirtualFlag(user.getVirtualFlag());
				kpiDataMap.put(key, kpiData);
			} else {
				kpiData.setAreaNo(user.getAreaNo());
				kpiData.setVirtualFlag(user.getVirtualFlag());
			}
		}
	}
	
	/**
	 * 
	 * setOrgDefaultValue描述:对未采集到指标值的机构设为0值
	 *
	 * @param kpi
	 * @param parameter
	 * @param kpiDataMap
	 * @param deptList
	 *
	 */
	public static void setOrgDefaultValue(CaTmpKpiInfo kpi, KpiExecuteParameter parameter,
			Map<String, KpiDataVo> kpiDataMap, List<PcmcDept> deptList) {
		
		String deptCode = null;
		KpiDataVo kpiData = null;
		for (PcmcDept dept : deptList) {
			deptCode = dept.getDeptcode();
			// Blank department codes are skipped because the code is the map key.
			if (!StringUtils.isNotBlank(deptCode)) {
				continue;
			}
			
			kpiData = kpiDataMap.get(deptCode);
			// 如果没有该指标数据，给置0
			if (kpiData == null) {
				kpiData = new KpiDataVo();
				kpiData.setDataDate(parameter.getDataDate());
				kpiData.setOrgNo(deptCode);
				kpiData.setKpiCode(kpi.getKpiCode());
				kpiData.setAreaNo(dept.getAreaNo());
				kpiData.setExchType(kpi.getExchType());
				kpiData.setKpiValue(new BigDecimal(0));
				kpiData.setKpiValueUS(new BigDecimal(0));
				kpiDataMap.put(deptCode, kpiData);
			} else {
				kpiData.setAreaNo(dept.getAreaNo());
			}
		}
	}
	
	/**
	 * 
	 * checkIsNeedAddPreKpiValue描述: 计算本周期内，每一天指标时，判断是否需要将上一天计算情况进行累加.
	 *
	 * @param dateStr
	 * @param period
	 * @return
	 *
	 */
	public static boolean checkIsNeedAddPreKpiValue(String dateStr, String period) {
		boolean need = false;
		// A blank period or "D" (daily) never accumulates.
		if (checkIsNeedAddPreData(period)) {
			String firstDay = getPeriodFirstDay(dateStr, period);
			// A null first day, meaning an unknown period, also means no accumulation.
			if (firstDay != null && !(firstDay.equals(dateStr))) {
				need = true;
			}
		}
		return need;
	}
	
	/**
	 * 
	 * addPreDayData描述:如果指标汇总周期为旬，月，季，年，且当前天不是此周期中的第一天，则需要将上一天已经计算好的此分析对象的指标值累加上
	 *
	 *
	 */
	public static void addPreDayData(KpiExecuteParameter parameter, 
		CommonDao commonDao,
		CaTmpKpiInfo kpi,
		Map<String, KpiDataVo> kpiDataMap,
		String paType) {
		log.debug("根据周期，判断是否需要计算上一个日期");
		//先判断是否需要累加上一天的指标值
		String period = kpi.getPeriod();
		//如果指标汇总周期为旬，月，季，年，且当前天不是此周期中的第一天，则需要将上一天已经计算好的此分析对象的指标值累加上
		if (checkIsNeedAddPreData(period)) {
			String	firstDay = getPeriodFirstDay(parameter.getDataDateStr(), period);
			// On the period's first day the current value already is the period total, so nothing
			// is added.
			if(firstDay==null||firstDay.equals(parameter.getDataDateStr())){
				return ;
			}
			// The previous day is taken from the long date form, which is the form the DAO query
			// receives.
			String preDay = DatetimeUtils.getPreDay(parameter.getDataDateStrLong());
			Map<String,KpiDataVo>  preKpiDataMap = commonDao.queryPreDateKpiData(paType,preDay,parameter);
			// Adds yesterday's totals into the current map in place. Keys found only in
			// yesterday's data are ignored, because calcKpi walks the left map's keys.
			calcKpi(kpiDataMap,preKpiDataMap,"+");
		}
	}
	
	/**
	 * 
	 * calcKpi描述:根据计算规则，的计算两个指标的值
	 *
	 * @param leftKpiDataMap
	 * @param rightKpiDataMap
	 * @param op
	 * @return
	 *
	 */
	public static Map<String,KpiDataVo> calcKpi(Map<String,KpiDataVo> leftKpiDataMap,Map<String,KpiDataVo> rightKpiDataMap,String op){
		Iterator<String> iterator = leftKpiDataMap.keySet().iterator();
		String key = null;
		KpiDataVo leftKpi = null;
		KpiDataVo rightKpi = null;
		BigDecimal result=null;
		BigDecimal resultUS=null;
		while(iterator.hasNext()){
			key = iterator.next();
			leftKpi =leftKpiDataMap.get(key);
			rightKpi =rightKpiDataMap.get(key);
			// Keys missing from either map are left as they are.
			if(leftKpi == null || rightKpi ==null){
				continue;
			}
			// For + and -, a null side counts as zero. For * and /, the entry is dropped from the
			// result.
			if((leftKpi.getKpiValue() == null) && (rightKpi.getKpiValue() != null)){
				
				if(op.equals("+")){
					leftKpi.setKpiValue(new BigDecimal(0));
					leftKpi.setKpiValueUS(new BigDecimal(0));
				}else if(op.equals("-")){
					leftKpi.setKpiValue(new BigDecimal(0));
					leftKpi.setKpiValueUS(new BigDecimal(0));
				}else if(op.equals("*")){
					// Removing through the iterator keeps the key-set walk valid while the map
					// shrinks.
					iterator.remove();
					leftKpiDataMap.remove(key);
					continue;
				}else if(op.equals("/")){
					iterator.remove();
					leftKpiDataMap.remove(key);
					continue;
				}
			}else if((leftKpi.getKpiValue() != null) && (rightKpi.getKpiValue() == null)){
				if(op.equals("+")){
					rightKpi.setKpiValue(new BigDecimal(0));
					rightKpi.setKpiValueUS(new BigDecimal(0));
				}else if(op.equals("-")){
					rightKpi.setKpiValue(new BigDecimal(0));
					rightKpi.setKpiValueUS(new BigDecimal(0));
				}else if(op.equals("*")){
					iterator.remove();
					leftKpiDataMap.remove(key);
					continue;
				}else if(op.equals("/")){
					iterator.remove();
					leftKpiDataMap.remove(key);
					continue;
				}
			}else if((leftKpi.getKpiValue() == null) && (rightKpi.getKpiValue() == null) ){
				iterator.remove();
				leftKpiDataMap.remove(key);
				continue;
			}
		    // The CNY and US values are computed separately with the same operator and stored back
		    // on the left object.
		    result= calcKpi(leftKpi.getKpiValue(),rightKpi.getKpiValue(),op);
			resultUS= calcKpi(leftKpi.getKpiValueUS(),rightKpi.getKpiValueUS(),op);
			leftKpi.setKpiValue(result);
			leftKpi.setKpiValueUS(resultUS);
			//记录计算过程
			ExecuteUtil.writeCalcLog(result, leftKpi.getKpiValue(), rightKpi.getKpiValue(),op,leftKpi);
		}
		
		return leftKpiDataMap;
		
	}
	/**
	 * 
	 * writeCalcLog描述:记录计算过程
	 *
	 * @param result
	 * @param leftValue
	 * @param rightValue
	 * @param op
	 *
	 */
	public static void writeCalcLog(BigDecimal result,BigDecimal leftValue,BigDecimal rightValue,String op,KpiDataVo obj){
		BigDecimal zero =new BigDecimal(0);
		// Nulls are shown as zero only in the log line; the values themselves are not changed.
		leftValue =leftValue ==null?zero:leftValue;
		rightValue =rightValue ==null?zero:rightValue;
		
		String manager=null;
		// The staff part of the message is omitted for organisation rows, which have no manager
		// number.
		if(obj.getManagerNo() ==null){
			manager="";
		}else{
			manager ="行员对象："+obj.getManagerNo();
		}
		log.debug("机构对象："+obj.getOrgNo()+"，"+manager+",计算结果："+result.doubleValue()+" = "+leftValue.doubleValue()+" "+op+" "+rightValue.doubleValue());
	
	}
	/**
	 * 
	 * calcKpi描述:将指标值与常量进行计算
	 *
	 * @param kpiDataMap
	 * @param digit
	 * @param op
	 * @return
	 *
	 */
	public static Map<String,KpiDataVo> calcKpi(Map<String,KpiDataVo> kpiDataMap,BigDecimal digit, String op){
		Iterator<String> iterator = kpiDataMap.keySet().iterator();
		KpiDataVo data = null;
		String key = null;
		BigDecimal result=null;
		while(iterator.hasNext()){
			key = iterator.next();
			data = kpiDataMap.get(key);
			// The constant is on the right, e.g. value 10 with digit 2 and "/" gives 5.0000.
			// Unlike the two-map form, no entry is removed.
			result=calcKpi(data.getKpiValue(),digit,op);
			data.setKpiValue(result);
			data.setKpiValueUS(calcKpi(data.getKpiValueUS(),digit,op));
			//记录计算过程
			ExecuteUtil.writeCalcLog(result, data.getKpiValue(), digit,op,data);
		}
		
		return kpiDataMap;
		
	}
	
	/** The constant on the left: digit op value for every entry. */
	public static Map<String,KpiDataVo> calcKpi(BigDecimal digit, Map<String,KpiDataVo> kpiDataMap, String op){
		for (KpiDataVo data : kpiDataMap.values()) {
			BigDecimal value = data.getKpiValue();
			// The constant is on the left, e.g. digit 100, value 30 and "-" give 70. The value is
			// read before it is overwritten so the log shows the original operand.
			data.setKpiValue(calcKpi(digit,value,op));
			data.setKpiValueUS(calcKpi(digit,data.getKpiValueUS(),op));
			//记录计算过程
			ExecuteUtil.writeCalcLog(data.getKpiValue(), digit, value, op, data);
		}
		return kpiDataMap;
	}
	
	/**
	 * 
	 * calcKpi描述:两个Kpi指标值的计算
	 *
	 * @param left
	 * @param op
	 * @param right
	 * @return
	 *
	 */
	public static BigDecimal calcKpi(BigDecimal  left,BigDecimal right,String op){
		BigDecimal result =null;
		// The helper below treats null as zero, so for example null + 5 gives 5.
		if(op.equals("+")){
			result=add(left,right);
		}else if(op.equals("-")){
			result=subtract(left,right);
		}else if(op.equals("*")){
			result=multiply(left,right);
		}else if(op.equals("/")){
			result=divide(left,right);
		}
		return result;
	}
	/**
	 * 
	 * getFilterCondition描述:解析指标，通过传入的参数信息，替换掉过滤条件的变量
	 *
	 * @param kpiExp
	 * @param sysParams
	 * @return
	 *
	 */
	public static Map<String,String> getFilterCondition(String kpiExp ,SysParams sysParams){
		Map<String ,String> paramMap =new HashMap<String ,String>();
		// Everything after the first dot is the filter part. With no dot, indexOf gives -1, so the
		// whole string is parsed.
		String filterExp =kpiExp.substring(kpiExp.indexOf(".")+1, kpiExp.length());
		// Each dot-separated segment is a one-letter type followed by the parameter, e.g.
		// "D$orgNo" gives type "D" and name "orgNo".
		String[] paramArray =filterExp.split("\\.");
		String paramType ="";
		String param ="";
		String paramValue = null;
		String paramName =null;
		for(String paramExp:paramArray){
			paramType =paramExp.substring(0, 1);
			param =paramExp.substring(1);
			//解析过滤条件，去掉参数前缀$
			paramName =param.replace("$", ""); 
			if("D".equals(paramType)){
				paramValue = sysParams.getSysVars(paramName);
				// 取不到系统变量时，直接使用参数名
				if(StringUtils.isBlank(paramValue)){
					paramValue =paramName;
				}
			}else if("U".equals(paramType)){
				paramValue =paramName;
			}else if("O".equals(paramType)){
				paramValue =paramName;
			}else{
				throw new RuntimeException("指标表达式："+kpiExp+"参数["+paramExp+"]，非法");
			}
			// Keys are the type letters, so a second segment of the same type overwrites the
			// first.
			paramMap.put(paramType, paramValue);
		}
		return paramMap;
	}
	/**
	 * 
	 * judgeExchTypeColumn描述:根据指标类型，判断从哪个汇率字段取汇率值
	 *
	 * @param exchType
	 * @return
	 *
	 */
	public static String judgeExchTypeColumn(String exchType){
	    String col = ""; 
	    // Blank input gives null, which callers can tell apart from the empty string returned for
	    // "0".
	    if(StringUtils.isBlank(exchType)) {
	    	return null;
	    }
		// Type "0" and any unlisted code both yield an empty column name.
		if("0".equals(exchType)){
			col = ""	;
		}else if("1".equals(exchType)){
			col = "SAFE_RATE";
		}else if("2".equals(exchType)){
			col = "MID_RATE";
		}else if("3".equals(exchType)){
			col = "CUSTOM_RATE";
		}
		return col;
	}

	
	
	
	/**
	 * 
	 * checkIsNeedAddPreData描述:根据周期，判断是否需要计算上一个日期
	 *
	 * @param period
	 * @return
	 *
	 */
	private static boolean checkIsNeedAddPreData(String period) {
		boolean needFlag = true;
		// Any non-blank period other than "D" returns true, including unknown codes.
		// getPeriodFirstDay then returns null for those, and callers treat that as no
		// accumulation.
		if (!StringUtils.isNotBlank(period)||period.equals("D")) {
			needFlag = false;
		}
		return needFlag;
	}
	/**
	 * 
	 * checkApplyTypeValid描述:检测是否与依赖的指标场景相匹配
	 *
	 * @param kpiCode
	 * @param paType
	 * @param commonDao
	 * @param parameter
	 * @return
	 *
	 */
	public static boolean checkApplyTypeValid(String kpiCode,String paType,CommonDao commonDao,KpiExecuteParameter parameter){
		boolean valid =true;
		// 依赖指标适用类型为该值时，与任何适用类型都匹配
		String flag="3";
		String subApplyType =commonDao.queryKpiApplyType(kpiCode,parameter.getAreaNo(),parameter.getFlowCode());
		String applyType="";
		// Pa type "10" means an organisation KPI; every other value is treated as a person KPI.
		if(paType.equals("10")){
			applyType =KpiApplyType.ORGANIZATION.getValue();
		}else{
			applyType=KpiApplyType.PERSON.getValue();
		}
		// No apply type found for the dependent KPI counts as a mismatch.
		if(StringUtils.isBlank(subApplyType)){
			valid =false;
			log.warn("指标"+parameter.getKpiCode()+",适用类型"+applyType+",与它依赖的指标"+kpiCode+"的适用类型"+subApplyType+"不匹配，指标值置0");
		}else{
			// The types must be equal unless the dependent KPI has the any-type flag.
			if(!subApplyType.equals(flag)){
				if(!(applyType.equals(subApplyType))){
					valid =false;
					log.warn("指标"+parameter.getKpiCode()+",适用类型"+applyType+",与它依赖的指标"+kpiCode+"的适用类型"+subApplyType+"不匹配，指标值置0");
				}
			}
		}
		return valid;
	}
	
	/**
	 * 
	 * getPeriodFirstDay描述:识别当前指标计算周期，得到周期的第一天
	 *
	 * @param dataDate
	 * @param period
	 * @return
	 *
	 */
	public static String getPeriodFirstDay(String dataDate, String period) {
		String checkDate = null;
		// Ten-day period: the last two characters are the day number. Days 1–10 map to day 01,
		// 11–20 to 11 and 21 onward to 21, all with the same prefix.
		if (period.equals("T")) {
			int day = Integer.parseInt(dataDate.substring(dataDate.length() - 2));
			String month = dataDate.substring(0, dataDate.length() - 2);
			// For a day part of 15, day is 15, so checkDate becomes the month prefix plus "11".
			if (day <= 10) {
				checkDate = month + "01";
			} else if (day > 10 && day <= 20) {
				checkDate = month + "11";
			} else {
				checkDate = month + "21";
			}
		} else if (period.equals("M")) {
			// Month, quarter and year starts come from SysParams helpers with the same date
			// string.
			checkDate = SysParams.getMonthBegin(dataDate);
		} else if (period.equals("Q")) {
			checkDate = SysParams.getQuarterBegin(dataDate);
		} else if (period.equals("Y")) {
			checkDate = SysParams.getYearBegin(dataDate);
		}else{
			log.warn("当前指标的汇总周期："+period+"，非法。");
			log.info("有效数值： D-天，T-旬，M-月，Q-季，Y-年");
		}
		return checkDate;
	}

	
	
	public static BigDecimal multiply(BigDecimal left, BigDecimal right) {
		// A null factor counts as zero, so the product is then zero.
		if (left == null) {
			left = new BigDecimal(0);
		} 
		if (right == null) {
			right = new BigDecimal(0);
		}
		return left.multiply(right);
	}

	public static BigDecimal subtract(BigDecimal left, BigDecimal right) {
		BigDecimal zero =new BigDecimal(0);
		if (left == null) {
			left = zero;
		}
		if (right == null) {
			right = zero;
		}
		return left .subtract(right);

	}

	public static BigDecimal divide(BigDecimal left, BigDecimal right) {
		BigDecimal zero =new BigDecimal(0);
		// Zero or null on either side gives zero instead of an ArithmeticException; e.g. 5/0
		// returns 0.
		if (left == null || left.compareTo(zero) == 0) {
			return zero;
		}
		if (right == null || right.compareTo(zero) == 0) {
			return  zero;
		}
		// Quotients keep four decimals with banker's rounding, e.g. 1/3 gives 0.3333.
		return left.divide(right, 4, BigDecimal.ROUND_HALF_EVEN);

	}

	public static BigDecimal add(BigDecimal left, BigDecimal right) {
		BigDecimal zero =new BigDecimal(0);
		if (left == null) {
			left = zero;
		} 
		if (right == null) {
			right = zero;
		} 
		return left.add(right);
	}
	
	
	/**
	 * 
	 * syncPerTotalData描述: 人员汇总指标，根据人员明细指标数据汇总同步.
	 *
	 * @param commonDao
	 * @param parameter
	 * @param kpi
	 *
	 */
	public static void syncPerTotalData(CommonDao commonDao,KpiExecuteParameter parameter,CaTmpKpiInfo kpi){
		// Builds the query, reads the totalled rows, then inserts them; the insert receives
		// whatever list the query returns.
		String queryTotalSql = getSyncPerTotalDataSql(parameter,kpi);
		log.debug("查询人员汇总记录,执行语句:{}",queryTotalSql);
		List<KpiDataVo> kpiDataList = commonDao.queryPerKpiDataList(queryTotalSql);
		commonDao.insertPerTotal(parameter, kpiDataList);
		
	}

	/**
	 * 
	 * getSyncPerTotalDataSql描述: 人员汇总指标，根据人员明细指标数据汇总同步的执行语句.
	 *
	 * @param parameter
	 * @param kpi
	 * @return
	 *
	 */
	public static String getSyncPerTotalDataSql(KpiExecuteParameter parameter, CaTmpKpiInfo kpi) {
		//人员明细考核指标表
		String srcTable = "pi_org_kpi_person_detail" ;
		// The MBO subquery keeps only values whose start and end dates include the run date.
		String mboQuery = "select manager_no,mbo_value from  AP_MBO_PERSON_VALUE  where kpi_code ='"+kpi.getKpiCode()+"'"
				+ "  and start_date <= date '"+parameter.getDataDateStrLong()+"' and end_date>= date '"+parameter.getDataDateStrLong()+"'  ";
		String querySql =" SELECT kpi.data_date,kpi.area_no,kpi.exch_type,kpi.virtual_flag,"
				+ "kpi.kpi_code,kpi.manager_no,  sum(kpi.kpi_value) as kpiValue,"
				+ "sum(kpi.kpi_value_us) as kpiValueUS  FROM  "+srcTable+" kpi  where kpi_code = '"+kpi.getKpiCode()+"'"
				+ " and  data_date= DATE '"+parameter.getDataDateStrLong()+"'" ;

		String managerQuery = " SELECT manager_no,org_no,virtual_flag,area_no from ca_tmp_manager where flow_code='"+kpi.getFlowCode()+"'";
		
		// With the area flag set, all three subqueries are limited to the KPI's area before they
		// are combined.
		if(parameter.getAreaFlag()){
			mboQuery +=" and area_no = '"+kpi.getAreaNo()+"' ";
			querySql += " and area_no = '"+kpi.getAreaNo()+"' ";
			managerQuery+=" and area_no = '"+kpi.getAreaNo()+"' ";
		}
		
		// GROUP BY is appended after the optional area condition so that condition stays inside
		// the WHERE clause.
		querySql +=" group by kpi.data_date,kpi.area_no,kpi.exch_type,kpi.virtual_flag,"
				+ "kpi.kpi_code,kpi.manager_no";
		String exchType =null;
		// A blank exchange type is written into the SQL as a null literal rather than a quoted
		// string.
		if(StringUtils.isNotBlank(kpi.getExchType())){
			exchType ="'"+kpi.getExchType()+"'";
		}
		// The inner join keeps only managers of this flow that have detail rows for the date. The
		// left join adds their MBO value, and coalesce turns missing sums or MBO values into 0.
		querySql =" SELECT DATE '"+parameter.getDataDateStrLong()+"' as dataDate,"+ 
				"manager.area_no as areaNo,  "+
				"  manager.manager_no as managerNo,"+
				"manager.org_no as orgNo,  "+
				"  manager.virtual_flag as virtualFlag,'"+kpi.getKpiCode()+"' as kpiCode , "+exchType+" as exchType,  "+
				"  coalesce(mbo.mbo_value,0) as mboValue,"+
				"coalesce(kpi.kpiValue,0) as kpiValue,  "+
				"  coalesce(kpi.kpiValueUS,0) as kpiValueUS"+
				"  from (" +managerQuery +") manager "+
				" inner join ("+querySql+") kpi"+
				" "+
				" on manager.manager_no = kpi.manager_no "+
				" left join ("+mboQuery+") mbo"+
				" "+
				" on manager.manager_no = mbo.manager_no " ;
				
		return querySql;
	}


	
}
