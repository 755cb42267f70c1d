/*
 * Replaces parameter references P(code) in a KPI rule's expression and condition with values
 * looked up per area by a named query. solverPara scans a copy of each text for tokens and calls
 * queryParaValue for each one. queryParaValue writes the substitution straight into the shared
 * solver field, using the kpiStr token the scan has just set. The two methods therefore have to
 * run in that order on the same instance.
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.funcpub.util.PubSimpleUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpPiSolverPara {
	
	private static SpPiSolverPara instance;
	
	private CommonDao commonDao;
	private PubSimpleUtil psu;
	private String programName = "SpKpiSolverPara";
	private String logCode = "";
	private String logDetail;
	private String solver;
	private int strLen;
	private int strStart;
	private int strEnd;
	private String kpiStr;
	private String strExp;
	private String paraCode;
	private String paraValue;
	
	public SpPiSolverPara(PkgUtil req,CommonDao commonDao){
		this.commonDao=commonDao;
		psu = new PubSimpleUtil(req,this.commonDao);
	}
	
	public static SpPiSolverPara getInstance(PkgUtil req,CommonDao commonDao){
		instance = new SpPiSolverPara(req,commonDao);
		return instance;
	}
	
	public void solverPara (KpiSolverInfo info) {
		for(int i = 0; i < 2; i++){
			if(i == 0){
				if(info.getRuleResolve() == null){
					return ;
				}
				solver = info.getRuleResolve().trim();                 // 去空格
			}else if(i == 1){
				if(info.getRuleCondition() == null){
					return ;
				}
				solver = info.getRuleCondition().trim();
			}
			
			if(solver.length() > 0){
				strExp = solver;
				strLen = solver.length();
				// strExp is cut to start at the next P( and then at its first ). The ) is kept, so
				// the next search moves past the token, and the loop exits through the break once
				// no P( is left.
				while(strLen > 0){
					strStart = strExp.indexOf("P(");
					if(strStart < 0){
						break;
					}
					strExp = strExp.substring(strStart);
					strStart = strExp.indexOf("P(");
					strEnd = strExp.indexOf(")");
					kpiStr = strExp.substring(strStart, strEnd+1);
					strExp = strExp.substring(strEnd);
					strLen = strExp.length();
					
					if(kpiStr.length() > 0){
						// P(RATE) gives the code RATE; if the lookup returns 0.5, the text
						// P(RATE)*AMT becomes 0.5*AMT.
						paraCode = kpiStr.substring(2, kpiStr.length()-1);
						int queryParaValue = queryParaValue(paraCode, info.getAreaNo());
						// A failed lookup is logged, the token stays in the text, and scanning
						// goes on with the next token.
						if(queryParaValue == -1){
							this.logDetail = "获取参数标号对应值出错.";
							psu.writeLog(info.getDt(),programName,"4",logCode,logDetail);
						}
					}
				}
			}
			
			if(i == 0){
				info.setRuleResolve(solver);
			}else if(i == 1){
				info.setRuleCondition(solver);
			}
		}	
	}
	
	/**
	 * 查询KPI参数的有效值并替换到当前加工的KPI公式中
	 * @param paraCode
	 * @param areaNo 
	 * @return 成功返回0，查询出错返回-1
	 */
	private int queryParaValue(String paraCode, String areaNo){
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("paraCode", paraCode);
		hashmap.put("areaNo",areaNo);
		hashmap.put("id", UUID.randomUUID().toString());
		try {
			List list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_solver_para_val", hashmap);
			// With no row, the token stays unchanged; a row whose value is null substitutes 1.
			if(list.size()>0){
				Object paraVal = ((Map) list.get(0)).get("paraval");
				if(paraVal != null){
					paraValue = paraVal.toString();
				}else{
					paraValue = "1";
				}
				// replace changes every copy of the token, so later duplicates found by the scan
				// are already gone from solver.
				solver = solver.replace(kpiStr, paraValue);
			}
		} catch (BimisException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;		
	}
}
