/*
 * Derives a nesting level for every KPI of an area and stores it. soverLivel first runs a named
 * update on subsidiary KPI formulas, then loads the KPI rules and sweeps them repeatedly: B and I
 * KPIs get level 1, and a C KPI gets one more than the highest level among the codes its formula
 * references as K(code), once all those codes have a level. Resolved rules leave the list;
 * sweeping stops when it is empty or after 200 sweeps, and the levels are then written back one by
 * one. The parser's working strings are instance fields shared across calls.
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpPiPreLevel {

	private String programName = "SpKpiPreLevel";	
	private String logCode = "";
	private String logDetail;
	
	private PubSimpleUtil  psu ;
	private CommonDao commonDao;
	private String ruleResolve;
	private String strExp;
	private int strLen;
	private int strStart;   
	private int strEnd;
	private String kpiStr;

	public SpPiPreLevel(PkgUtil req, CommonDao commonDao) {
		this.commonDao = commonDao;
		psu=  new PubSimpleUtil(req, commonDao);
	}

	/**
	 * Returns false at the first database error and true otherwise; rules still unresolved after
	 * 200 sweeps (a reference cycle or an unknown code) get no level update, and the result is
	 * still true.
	 */
	public boolean soverLivel(Date dt, String areaNo){
	//写日志 开始指标级别推导
		logDetail = "开始指标级别推导";
		psu.writeLog(dt, programName, "2", logCode, logDetail);
		
		//处理所有指标的附属指标公式以及指标类型
		int disResult = disSubsidiaryKpi(areaNo);
	        
		//解释附属指标公式是否出错
		if(disResult == -1 ){
			// disSubsidiaryKpi returns -1 only on failure, so the SQLCODE logged here is always
			// -1.
			logDetail = "Error：处理附属指标公式及指标类型出错:SQLCODE = " + disResult  ;
			psu.writeLog(dt, programName, "4", logCode, logDetail);
			return false;
        }
		
		//取出所有指标公式
		List kpiRules = queryKpiRule(areaNo);
		
		//存储指标级别
		Map<String , Integer> kpiLevel = new HashMap<String, Integer>();
	
		//最大允许嵌套级别
		int maxLevel = 200;
		// Counts sweeps so rules that can never resolve cannot loop forever.
		int x = 0;
		
		//最多循环maxLevel轮
		while(x<maxLevel && kpiRules.size() > 0 ){	
		
			x++;
			// Walks backwards so removing the current rule does not shift rules not yet visited; a
			// level found earlier in the same sweep is already usable by rules visited later.
			for (int i = kpiRules.size() - 1; i > -1; i--) {			
				
				Map Rule=(Map) kpiRules.get(i);
				
				// Each row must carry non-null kpicode and kpitype, or toString throws here.
				String kpiCode = Rule.get("kpicode").toString();
				
				String kpiType = Rule.get("kpitype").toString();
				
				Object ruleResolveObj =  Rule.get("ruleresolve") ;
				
				
				//B类指标级别为1
				// Input (I) KPIs are filled in, not calculated, so rules can reference them at once.
				if ("B".equals(kpiType) || "I".equals(kpiType)){
					
					kpiLevel.put(kpiCode, 1);
					kpiRules.remove(Rule);
							
				}else if ("C".equals(kpiType) && ruleResolveObj !=null){

					ruleResolve = ruleResolveObj.toString();
					
					int dLevel = 0;
					strExp = ruleResolve.trim();

					if (strExp.length() > 0) {
						strLen = strExp.length();
						
						while (strLen > 0) {
							// Trace for "K(A)+K(B)": K( is found at 0, kpiStr becomes "K(A)" and
							// ")+K(B)" is kept from the closing parenthesis on; the next pass
							// takes "K(B)" and keeps ")"; the third pass finds no K( and stops.
							strStart = strExp.indexOf("K(");
							if (strStart == -1){
								break;
							}else{
								
								strExp = strExp.substring(strStart, strExp.length());
								strStart = strExp.indexOf("K(");
								strEnd = strExp.indexOf(")");
								kpiStr = strExp.substring(strStart, strEnd + 1);
								strExp = strExp.substring(strEnd, strExp.length());
								strLen = strExp.length();
								
								if (kpiStr.length() > 0){
									
									// Drops the leading "K(" and trailing ")", so "K(A)" gives the
									// code "A".
									String tempKpiCode = kpiStr.substring(2, kpiStr.length() - 1);
									
									Integer level = kpiLevel.get(tempKpiCode);
									if (level != null){
										// The highest level referenced counts; for "K(A)+K(B)"
										// with A=3 and B=1 the result is 4.
										dLevel = Math.max(dLevel, level);
									}else{
										// One reference without a level yet abandons the whole
										// formula, leaving the rule for a later sweep.
										dLevel = 0;
										break;
									}
								}									
							}						
						}
					}
					
					// dLevel stays 0 when the formula is empty or has no K( reference, so such a C
					// rule never resolves.
					if (dLevel > 0){
						
						kpiLevel.put(kpiCode, dLevel + 1);
						kpiRules.remove(Rule);
					}
				}					
			}
		}

		Set<String> keySet = kpiLevel.keySet();

		Iterator<String> iterator = keySet.iterator();

		// Writes one update per KPI in HashMap order and stops at the first failure without trying
		// the remaining KPIs.
		while (iterator.hasNext()) {
			
			String kpiCode = iterator.next();
			
			int level =kpiLevel.get(kpiCode);
			int updateLevel = updateLevel(kpiCode, level);
			if (updateLevel == -1){
				logDetail = "Errer:更新指标级别出错. ";
				psu.writeLog(dt, programName, "4", logCode, logDetail);
				return false;
			}	
		}	
		return true;
	}
	
	
	/**
	 * Returns null when the query throws.
	 */
	private List queryKpiRule(String areaNo ){
				
		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		hashmap.put("areaNo", areaNo);
		
		try {
			List kipRules = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_kpi_rule_level", hashmap);
			return kipRules;
		} catch (BimisException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Returns the update count, or -1 when the named update throws.
	 */
	private int disSubsidiaryKpi(String areaNo){
		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		hashmap.put("areaNo", areaNo);
		try {
			int code = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpipub.update_kpi_subsidiary", hashmap);
			return code;
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	//更新指标级别
	private int updateLevel(String kpiCode,  int level){
		
		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		hashmap.put("kpiCode", kpiCode);
		
		hashmap.put("level", String.valueOf(level));
		try {
			int code = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpipub.update_kpi_level", hashmap);
			return code;
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
		
	}

}
