package com.valbetor.etl.kpiQuery;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import java.util.HashMap;
import java.util.List;

public class KpiInsertActor extends Actor{
	private CommonDao commonDao;
	public String replaceDeriveKpiRuleConditionCodeForKuoHao(String allKpiCode){
    	HashMap<String,Object> param = new HashMap<String, Object>();
		HashMap<String,String> queryMap = new HashMap<String, String>();
		String flag = "1";
    	try {
	    	if(!"".equals(allKpiCode)&&null!=allKpiCode){
	    		// Drops the last character before splitting, so input is expected to end with a
	    		// separator, e.g. "A,B," gives codes A and B. A one-character input yields a
	    		// single empty code.
	    		String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length()-1).split(",");
	    		for (int i = 0; i < allKpiCodes.length; i++) {
	    			queryMap.put("kpiCode", allKpiCodes[i]);
	    			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
	    			if (null != dbs && dbs.size() > 0) {
	    				param = (HashMap)dbs.get(0);
		    			// Only the first row's kpiType decides whether the rows are rewritten;
		    			// later rows are not checked.
		    			if (null != param && param.get("kpiType").toString().equals("C")) {
		    				String ruleCondition = "";
		        			String kpiId = "";
		        			String ruleId = "";
		        			String midRuleCondition="";
		        			for (int j = 0; j < dbs.size(); j++) {
		        				param = (HashMap)dbs.get(j);
		        				ruleCondition = param.get("ruleCondition").toString();
		        				// Rewrites each bracketed reference, e.g. "[X]+1" becomes
		        				// "K(X)+1".
		        				ruleCondition = ruleCondition.replace("[", "K(");
		        				ruleCondition = ruleCondition.replace("]", ")");
		        				kpiId = param.get("kpiId").toString();
		        				ruleId = param.get("ruleId").toString();
		        				queryMap.clear();
		        				queryMap.put("ruleCondition", ruleCondition);
		        				queryMap.put("kpiId", kpiId);
		        				queryMap.put("ruleId", ruleId);
		        				int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition", queryMap);
		        				if (result > 0) {
									result = 0;
								}else{
									// Any update that touches no row turns the result into "0",
									// but the remaining rows are still processed.
									flag = "0";
								}
		        			}
		    			}
	    			}
				}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception stops the loop, and rows updated earlier are not undone here.
			flag = "0";
		} 
		return flag;
	}
	
}
