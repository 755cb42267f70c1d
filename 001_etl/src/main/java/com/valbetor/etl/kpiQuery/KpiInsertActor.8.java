package com.valbetor.etl.kpiQuery;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Actor that adds or updates derived KPI rows and their dated rule rows, and reports each KPI code
 * it handles as a comma-terminated list.
 */
public class KpiInsertActor extends Actor {

	private CommonDao commonDao;

	/**
	 * 某多个总KPI或者总KPI下多个父KPI编号相同，子KPI不同的情况下新增
	 * @param map 请求参数
	 * @return {flag, allKpiCode}
	 */
	public String[] insertNewKpiTypeCWhenKpiCodeIsExisted(HashMap<String, Object> map){
		// Each code handled is appended followed by a comma, so two codes give "A01,A02,"; on
		// partial failure the list still holds codes appended before the failing step.
		String  allKpiCode="";
        // flag stays "1" unless a step fails or throws; once set to "0" it is never reset back to
        // "1".
        String flag = "1";
        HashMap<String,Object> param = new HashMap<String,Object>();
		HashMap<String,Object> queryMap = new HashMap<String,Object>();
		HashMap<String,Object> insertMap = new HashMap<String,Object>();
		try {

			// The rule string is comma separated, and entries with a dot are split into a name and
			// a second part. For example, "x.y" takes the branch that uses "y" as sencondName.
			String tongjiRule = getRealRuleCodeAllForDeriveKpi(map);

			String[] tongjiRules = tongjiRule.split(",");

			// param, queryMap and insertMap are shared across iterations, so each branch clears
			// insertMap at its end to keep keys from the previous rule from leaking in.
			for(int i = 0;i < tongjiRules.length;i ++){

				if(tongjiRules[i].indexOf(".") != -1){
					String newKpiCode ="";

					// This takes the text after the first dot only. Any further dots are ignored,
					// and a trailing dot such as "x." throws ArrayIndexOutOfBoundsException, which
					// the catch below turns into flag "0".
					String sencondName = tongjiRules[i].split("\\.")[1];
					queryMap.put("kpiName",map.get("kpiName").toString());
					//根据kpiName查询KPI信息
					List<?> dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi",queryMap);
					if(dbs.size() > 0){
						param = (HashMap<String,Object>) dbs.get(0);
						// newKpiCode starts from the request kpiCode only when the name lookup
						// finds a row; otherwise it stays empty and becomes just paraCd.
						newKpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						param.clear();
						// queryMap is cleared only when a row was found. If none is found, kpiName
						// stays in queryMap and is passed to the queryFuShuInfo lookup as well.
						queryMap.clear();
					}

					queryMap.put("sencondName",sencondName);

					// 根据sencondName查询参数信息
					List<?> paraCds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo",queryMap);

					if(paraCds.size() > 0){
						param = (HashMap<String,Object>) paraCds.get(0);
						insertMap.put("kpiName", map.get("kpiName").toString() + "_" + param.get("paraNa").toString());
						insertMap.put("kpiSortNo",param.get("paraCd").toString());
						// The code is built by plain concatenation, so kpiCode "K01" with paraCd
						// "02" gives "K0102".
						newKpiCode = (newKpiCode) + param.get("paraCd").toString();
					}

					insertMap.put("mainKpiName", map.get("mainKpiName").toString());

					// This may return a different map, so the following puts go to the returned
					// map, which from here on replaces insertMap.
					insertMap = this.judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode", newKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", "A");
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					Date nowDate = new Date();
					// The date is formatted and parsed again to drop the time of day, so
					// currentDay is midnight of today.
					SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
					//获取kpiId,如果已存在，则使用原来的kpiId，不存在，则新增
					String kpiId = "";
					List<?> kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted",insertMap);
					if(null != kpiIds && kpiIds.size() > 0){
						param = (HashMap<String,Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode = allKpiCode+insertMap.get("kpiCode").toString()+",";
						//更新派生KPI信息
						int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed",insertMap);
						// A zero row count counts as failure here, but the delete below only fails
						// when its count is negative, because deleting nothing is valid.
						if(result <= 0){
			    			flag = "0";
			    			// This break leaves the outer rule loop, so later rules are skipped.
			    			break;
			    		}
						result = 0;
						//首先删除，再新增
						result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi",insertMap);
		    			if(result < 0){
			    			flag = "0";
			    			break;
			    		}
						result = 0;
						// startDate and endDate are comma lists paired by position. endDate needs
						// at least as many entries as startDate, or the index throws and the catch
						// sets flag "0".
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						String[] ruleConditions = null;
						if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
							// Conditions are split on ",,," because a single condition may itself
							// contain commas. When present, each list needs one entry per start
							// date.
							ruleConditions = map.get("ruleCondition").toString().split(",,,");
						}
						String[] ruleConditionViews = null;
						if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
							ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						}
						Integer ruleId =null;
						for (int j = 0; j < startDates.length; j++) {
							// The next ruleId is read from the database on each pass, so every
							// insert must land before the next read; otherwise the same id
							// repeats. An empty table gives null, and the first id is then 1.
							ruleId = (Integer) this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map); //从1开始
			    			if(null == ruleId){
				    			ruleId = 1;
				    		}else{
				    			ruleId++;
				    		}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length > 0){
								insertMap.put("ruleCondition", ruleConditions[j]);
							}else{
								insertMap.put("ruleCondition", "");
							}
							if(null != ruleConditionViews && ruleConditionViews.length > 0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							}else{
								insertMap.put("ruleConditionView", "");
							}
							//新增派生规则数据
							result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
							if(result <= 0){
				    			flag = "0";
				    			// This break only leaves the date loop. The outer rule loop goes
				    			// on with flag already set to "0".
				    			break;
				    		}
							result =0;
						}
					}else{
						//新增派生KPI及其规则
						String[] res = this.insertMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
			    		if(res[0].equals("1")){
			    			allKpiCode = res[1];
			    		}else{
			    			flag = "0";
			    		}
					}
					insertMap.clear();
				}else{
					// Entries without a dot use the request kpiCode unchanged, with sort number
					// "00".
					String KpiCode = "";
					List<?> dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryMoKpiInfoForDeriveKpiOldMainKpiCodeInfo",map);
					// When no main KPI row exists, a new kpiId is taken as the current maximum
					// plus one, or 1 when there are none.
					if(null == dbs || dbs.size() <= 0){
						KpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						Integer kpiId = (Integer) this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId",map); //填补总KPI id,从1开始
						if(null == kpiId){
							kpiId = 1;
						}else{
							kpiId ++;
						}
						String nowKpiCode = KpiCode;

						insertMap = this.judgeBasicInfoForInsertKpi(insertMap, map);
						insertMap.put("kpiName", map.get("kpiName").toString());
						insertMap.put("mainKpiName", map.get("mainKpiName").toString());
						insertMap.put("kpiId", kpiId);
						insertMap.put("kpiCode", nowKpiCode);
						insertMap.put("nodeId", map.get("kpiCategoryId").toString());
						insertMap.put("kpiUsed", map.get("kpiUsed").toString());
						insertMap.put("bizLine", map.get("bizLine").toString());
						insertMap.put("applyType", map.get("applyType").toString());
						insertMap.put("isminu", map.get("isminu").toString());
						insertMap.put("kpiSortNo", "00");
						Date nowDate = new Date();
						SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
						String currentDay = sdf.format(nowDate).toString();
						insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
						//新增派生KPI信息
						allKpiCode = allKpiCode+insertMap.get("kpiCode").toString()+",";
						int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed",insertMap);
						// Unlike the other insert checks, this one treats a zero count as success
						// and only a negative count as failure.
						if(result < 0){
			    			flag = "0";
			    			break;
			    		}
						result = 0;
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");

						String[] ruleConditions = null;
						if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
							ruleConditions = map.get("ruleCondition").toString().split(",,,");
						}
						String[]  ruleConditionViews = null;
						if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
							ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						}
						Integer ruleId =null;
						for (int j = 0; j < startDates.length; j++) {
							ruleId = (Integer) this.commonDao.getSqlSession().selectOne(
									"com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",
									map); //从1开始
			    			if(null == ruleId){
				    			ruleId = 1;
				    		}else{
				    			ruleId++;
				    		}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length > 0){
								insertMap.put("ruleCondition", ruleConditions[j]);
							}else{
								insertMap.put("ruleCondition", "");
							}
							if(null != ruleConditionViews && ruleConditionViews.length > 0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							}else{
								insertMap.put("ruleConditionView", "");
							}
							//新增派生规则数据
							result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
							// This check also accepts zero rows; only a negative count sets flag
							// "0".
							if(result < 0){
				    			flag = "0";
				    			break;
				    		}
							result = 0;

						}
					}else{
						param = (HashMap<String,Object>) dbs.get(0);
						// In this branch mainKpiCode is taken straight from the request, and the
						// looked-up row serves only as an existence test.
						KpiCode = map.get("mainKpiCode").toString();
						insertMap.put("mainKpiCode", KpiCode);
						param.clear();

						String nowKpiCode = map.get("kpiCode").toString();

						insertMap = this.judgeBasicInfoForInsertKpi(insertMap, map);
						insertMap.put("kpiName", map.get("kpiName").toString());
						insertMap.put("mainKpiName", map.get("mainKpiName").toString());
						insertMap.put("kpiCode", nowKpiCode);
						insertMap.put("nodeId", map.get("kpiCategoryId").toString());
						insertMap.put("kpiUsed", map.get("kpiUsed").toString());
						insertMap.put("bizLine", map.get("bizLine").toString());
						insertMap.put("applyType", map.get("applyType").toString());
						insertMap.put("isminu", map.get("isminu").toString());
						insertMap.put("kpiSortNo", "00");
						Date nowDate = new Date();
						SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
						String currentDay = sdf.format(nowDate).toString();
						insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));

						//获取kpiId,如果已存在，则使用原来的kpiId，不存在，则新增
						String kpiId = "";

						List <?> kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted",insertMap);
						if(null != kpiIds && kpiIds.size() > 0){
							param = (HashMap<String,Object>) kpiIds.get(0);
							kpiId = param.get("kpiId").toString();
							insertMap.put("kpiId", kpiId);
							allKpiCode = allKpiCode+insertMap.get("kpiCode").toString()+",";
							//更新派生KPI信息
							int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed",insertMap);
			    			if(result <= 0){
				    			flag = "0";
								break;
				    		}
							result = 0;
							//首先删除，再新增
							String[] startDates = map.get("startDate").toString().split(",");
							String[] endDates = map.get("endDate").toString().split(",");
							String[] ruleConditions = null;
							if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
								ruleConditions = map.get("ruleCondition").toString().split(",,,");
							}
							String[] ruleConditionViews = null;
							if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
								ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
							}
							// The delete runs after the condition lists are split, so a malformed
							// request is already parsed when its old rules are removed.
							result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi",insertMap);
			    			if (result < 0) {
			    				flag = "0";
								break;
							}
							result = 0;
							Integer ruleId = null;
							for (int j = 0; j < startDates.length; j++) {
								ruleId = (Integer) this.commonDao.getSqlSession().selectOne(
										"com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",
										map);// 从1开始
								if (null == ruleId) {
									ruleId = 1;
								} else {
									ruleId++;
								}
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil
										.asDate(startDates[j], "yyyy-MM-dd"));
								insertMap.put("endDate", StringUtil.asDate(endDates[j],
										"yyyy-MM-dd"));
								if(null != ruleConditions && ruleConditions.length > 0){
									insertMap.put("ruleCondition", ruleConditions[j]);
								}else{
									insertMap.put("ruleCondition", "");
								}
								if(null != ruleConditionViews && ruleConditionViews.length > 0){
									insertMap.put("ruleConditionView", ruleConditionViews[j]);
								}else{
									insertMap.put("ruleConditionView", "");
								}
								//新增派生规则数据
								result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
								if (result <= 0) {
									flag = "0";
									break;
								}
								result = 0;
							}
						}else{
							//新增派生KPI及其规则
							String[] res = this.insertMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
				    		if(res[0].equals("1")){
				    			allKpiCode = res[1];
				    		}else{
				    			flag = "0";
				    		}
						}
					}
					insertMap.clear();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr={flag,allKpiCode};
		return resultArr;
    }

	/**
     * 插入不存在的派生kpi指标及其规则
     * @param allKpiCode 导入kpi指标code拼接
     * @param insertMap 导入kpi指标对象
     * @param map 请求参数
     * @return {flag, allKpiCode}
     */
	public String[] insertMoKpiDeriveWhenKpiIdIsNotExisted(String allKpiCode,HashMap<String,Object> insertMap,HashMap<String,Object> map){
		String flag = "1";
		String[] res = {flag,allKpiCode};
		try {
    		Integer kpiId = (Integer) this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId",map); //填补KPI id
    		if(null == kpiId){
    			kpiId = 1;
    		}else{
    			kpiId ++;
    		}
    		insertMap.put("kpiId", kpiId);
    		allKpiCode = allKpiCode+insertMap.get("kpiCode").toString()+",";
    		int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed",insertMap);
    		// A failed KPI insert sets flag "0" but does not stop the steps after it; the delete
    		// and the rule inserts still run.
    		if(result > 0){
    			result = 0;
    		}else{
    			flag = "0";
    		}
    		// Old rule rows are cleared before inserting, even though the kpiId was just assigned.
    		result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi",insertMap);
			if(result >= 0){
    			result = 0;
    		}else{
    			flag = "0";
    		}
			String[] startDates = map.get("startDate").toString().split(",");
			String[] endDates = map.get("endDate").toString().split(",");
			String[] ruleConditions = null;
			if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
				ruleConditions = map.get("ruleCondition").toString().split(",,,");
			}
			String[] ruleConditionViews = null;
			if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
				ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
			}
			Integer ruleId =null;
			for(int j = 0; j < startDates.length; j++) {
				ruleId = (Integer) this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
				if(null == ruleId){
					ruleId = 1;
				}else{
					ruleId++;
				}
				insertMap.put("ruleId", ruleId);
				insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
				insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
				if(null != ruleConditions && ruleConditions.length > 0){
					insertMap.put("ruleCondition", ruleConditions[j]);
				}else{
					insertMap.put("ruleCondition", "");
				}
				if(null != ruleConditionViews && ruleConditionViews.length > 0){
					insertMap.put("ruleConditionView", ruleConditionViews[j]);
				}else{
					insertMap.put("ruleConditionView", "");
				}
				result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
				if(result <= 0){
					flag = "0";
					break;
				}
				result =0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// res still holds the allKpiCode passed in, so codes appended inside this call are not
			// returned on an exception.
			res[0] = "0";
			return res;
		}
		res[0] = flag;
		res[1] = allKpiCode;
		return res;
    }

}
