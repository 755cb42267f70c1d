/*
 * Replaces organization parameter references PO(code) in a KPI rule's expression and condition.
 * The values come from a named query keyed on area, parameter code and an organization column
 * name. The column is chosen once per call from the KPI type and summary method. Each token found
 * while scanning is replaced everywhere in the text.
 */
package com.valbetor.etl.kpi.pub;

import com.valbetor.etl.kpi.info.KpiSolverInfo;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.PkgUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpPiSolverParaOrg 
{
	
	private static SpPiSolverParaOrg instance;
	
	private CommonDao commonDao;
	private String solver;
	private int strLen;
	private int strStart;
	private int strEnd;
	private String kpiStr;
	private String strExp;
	private String paraCode;
	private String orgColumn;
	
	public SpPiSolverParaOrg(PkgUtil req,CommonDao commonDao){
		this.commonDao=commonDao;
	}
	
	public static SpPiSolverParaOrg getInstance(PkgUtil req,CommonDao commonDao){
		instance = new SpPiSolverParaOrg(req,commonDao);
		return instance;
	}
	
	public void solverParaOrg(KpiSolverInfo info) 
	{
		
		// Type B with an empty summary method uses ORG_NO. Type B with any other summary method,
		// null included, uses MANAGER_ORG. Every other type uses ORG_NO.
		if("B".equals(info.getKpiType())){
			if("".equals(info.getSumWay())){
				orgColumn = "ORG_NO";
			}else{
				orgColumn = "MANAGER_ORG";
			}
		}else{
			orgColumn = "ORG_NO";
		}
		
		for(int i = 0; i < 2; i++){
			if(i == 0){
				solver = info.getRuleResolve(); 
				if(solver == null){
					return;
				}
				solver = solver.trim();                  //去空格
			}else if(i == 1){
				solver = info.getRuleCondition();
				if(solver == null){
					return;
				}
				solver = solver.trim();                 //去空格
			}
			
			if(solver.length() > 0){
				strExp = solver;
				strLen = strExp.length();
				// Each round cuts strExp at the next PO( and then at its first ). The ) is kept so
				// the next search starts after the token, and the loop ends when no PO( remains.
				while(strLen > 0){
					strStart = strExp.indexOf("PO(");
					if(strStart < 0){
						break;
					}
					strExp = strExp.substring(strStart);
					strStart = strExp.indexOf("PO(");
					strEnd = strExp.indexOf(")");
					kpiStr = strExp.substring(strStart, strEnd+1);
					strExp = strExp.substring(strEnd);
					strLen = strExp.length();
					
					if(kpiStr.length() > 0){
						// Skips the three characters of PO( and drops the closing ), so PO(LIMIT)
						// yields LIMIT.
						paraCode = kpiStr.substring(3, kpiStr.length()-1);
						String paraVal = queryParaValue(info.getAreaNo(),paraCode,orgColumn);
						// replace changes every occurrence, so a repeated token is resolved with
						// one lookup; an empty result removes the token from the text.
						solver = solver.replace(kpiStr, paraVal);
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
	 * 按机构字段查询KPI参数的有效值
	 * @param areaNo
	 * @param paraCode
	 * @param orgColumn
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String queryParaValue(String areaNo, String paraCode,String orgColumn){
		// Returns the empty string when no row is found, when the value is null or when the query
		// throws.
		String paraValue = "";
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("paracode", paraCode);
		hashmap.put("orgno", orgColumn);
		hashmap.put("areano", areaNo);
		try {
			List<Map> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpipub.query_solver_para_org", hashmap);
			if(list.size() > 0){
				Object objectVal = list.get(0).get("paraval");
				if(objectVal != null){
					paraValue = objectVal.toString();
				}	
			}
		} catch (BimisException e) {
			e.printStackTrace();
		}		
		return paraValue;	
	}
}
