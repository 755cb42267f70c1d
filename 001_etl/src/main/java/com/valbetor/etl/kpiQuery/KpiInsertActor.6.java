package com.valbetor.etl.kpiQuery;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds KPI rows for each rule code under one summing method (sumWay). Most values are read from
 * the caller's map with toString(), so a missing key throws, and the exception is caught at the
 * end of the method.
 */
public class KpiInsertActor extends Actor{

	private CommonDao commonDao;

	// 按口径新增类型B的Kpi（Kpi编号已存在时）
	public String[] insertNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(String allKpiCode,String mainKpiCode,String sumWay,
																		   HashMap<String, Object> map) {
		// The result is a two-element array: [0] is "1" or "0", and [1] is the comma-separated KPI
		// codes collected so far. Each code is appended with a trailing comma, for example
		// "K01,K0102,".
		String flag = "1";
		String[] ret = new String[2];
		ret[0] = flag;
		ret[1] = allKpiCode;
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object>  queryMap= new HashMap<String, Object>();
		HashMap<String, Object> insertMap = new HashMap<String, Object>();
		// 规则编号
		String ruleCodeAll;
		try {
			// getRealRuleCodeAll rewrites the raw rule codes for this sumWay. A null "ruleCodeAll"
			// throws here, and the catch block then returns "0" with the caller's original
			// allKpiCode.
			ruleCodeAll = getRealRuleCodeAll(map, map.get("ruleCodeAll").toString(),sumWay);
			String ruleCodeAlls[] =  ruleCodeAll.split(",");
			List<String> list = new ArrayList<String>();
			// 去重
			for(int i=0;i<ruleCodeAlls.length;i++){
				if(!list.contains(ruleCodeAlls[i])){
					list.add(ruleCodeAlls[i]);
				}
			}
			ruleCodeAlls = new String[list.size()];
			for(int i=0;i<list.size();i++){
				ruleCodeAlls[i] = list.get(i);
			}
			for(int i=0;i<ruleCodeAlls.length ;i++){
				// 规则编码带附属项（含“.”）
				if(ruleCodeAlls[i].indexOf(".")!=-1){
					String newKpiCode = "";
					String firstName = ruleCodeAlls[i].split("\\.")[0];
					String sencondName = ruleCodeAlls[i].split("\\.")[1];
					// 根据Kpi名称查询附属Kpi
					queryMap.put("kpiName", map.get("kpiName").toString() +"_"+ firstName);
					List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi",queryMap);
					if(dbs.size()>0){
						param = (HashMap<String, Object>) dbs.get(0);
						newKpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						insertMap.put("rule", map.get("rule").toString());
						insertMap.put("ruleView", map.get("ruleView").toString());
						insertMap.put("ruleSortNo", map.get("ruleSortNo").toString());
						// Clearing queryMap here makes the next lookup carry only sencondName.
						param.clear();
						queryMap.clear();
					}
					// 根据sencondName查询paraNa、paraCd
					queryMap.put("sencondName", sencondName);
					List paraCds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);
					if(paraCds.size()>0){
						param = (HashMap<String, Object>) paraCds.get(0);
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+firstName+"_"+param.get("paraNa").toString());
						insertMap.put("kpiSortNo", param.get("paraCd").toString());
						// When the name lookup found a row, the code becomes kpiCode followed by
						// paraCd, for example "K01" plus "02" gives "K0102". When it found none,
						// the code is paraCd alone.
						newKpiCode += param.get("paraCd").toString();
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					// judgeBasicInfoForInsertKpi returns the map used from here on. Keys put
					// afterwards override anything it set.
					insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode", newKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("acctfg", map.get("dataSrc").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					// 口径
					insertMap.put("sumWay", sumWay);
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					// Formatting and reparsing the date drops the time of day, so currentDay
					// compares as a pure date.
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
					// When this query returns no rows, currencyColumns stays unset rather than "".
					// insertMap is cleared after every rule code, so no earlier value carries
					// over.
					if(null!=currencyColumns && currencyColumns.size()>0){
						param = (HashMap<String, Object>) currencyColumns.get(0);
						if(null!=param){
							if(null!=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())){
								insertMap.put("currencyColumns", param.get("currencyColumns").toString());
							}
							else{
								insertMap.put("currencyColumns", "");
							}
						}
						else{
							insertMap.put("currencyColumns", "");
						}
					}
					// 判断数据库中是否存在这条Kpi编号
					String kpiId = "";
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);
					// Kpi编号非空
					if(null!=kpiIds && kpiIds.size()>0){
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						// The code is recorded before the update runs, so it appears in ret[1]
						// even if a later statement reports a negative count.
						allKpiCode += insertMap.get("kpiCode").toString()+",";
						// 将老Kpi置为未使用
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed",insertMap);
						if(result<0){
							flag = "0";
							break;
						}
						result = 0;
						//1. 删除老Kpi基本信息
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi",insertMap);
						if(result<0){
							flag = "0";
							break;
						}
						result = 0;
						//2. 按起止日逐条新增Kpi基本信息
						// 起始日，以逗号分隔
						String startDates[] = map.get("startDate").toString().split(",");
						// 终止日，以逗号分隔
						String endDates[] = map.get("endDate").toString().split(",");
						// 规则条件,,,
						String ruleConditions[] = null;
						// The condition lists are split on ",,," because a single condition may
						// itself contain commas.
						if(null!=map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
							ruleConditions = map.get("ruleCondition").toString().split(",,,");
						}
						// 规则条件（展示格式）,,,
						String ruleConditionViews[] = null;
						if(null!=map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
							ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						}
						// 独立授权规则条件,,,
						String ruleConditionUs[] = null;
						if(null!=map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
						}
						// Each date range becomes a separate base row with its own ruleId.
						for(int j=0;j<startDates.length;j++){
							// 规则ID每次递增
							Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
							if(null == ruleId){
								ruleId = 1;
							}
							else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							// Only ruleConditions is checked, but ruleConditionViews is read at
							// the same index. Both must be present and line up with startDates.
							if(null!=ruleConditions && ruleConditions.length>0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
								insertMap.put("ruleCondition", ruleConditions[j]);
							}
							else{
								insertMap.put("ruleConditionView", "");
								insertMap.put("ruleCondition", "");
							}
							// 独立授权校验规则
							if(null!=ruleConditionUs && ruleConditionUs.length>0){
								insertMap.put("ruleConditionU", ruleConditionUs[j]);
							}
							else{
								insertMap.put("ruleConditionU", "");
							}
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}
					// Kpi编号不存在，整组新增
					else{
						// No base row has this KPI yet, so the whole group is inserted. On success
						// the returned codes replace allKpiCode.
						String res[] = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode,insertMap, map);
						if(res[0].equals("1")){
							allKpiCode = res[1];
						}
						else{
							flag = "0";
						}
					}
					// Reset for the next rule code. queryMap is not cleared, so keys set in an
					// earlier iteration stay until they are overwritten.
					insertMap.clear();
				}
				else{
					// 单条规则
					String newKpiCode = "";
					// 按口径查询已存在的Kpi
					map.put("sumWay", sumWay);
					List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWay",map);
					// 存在
					if(dbs.size()>0){
						param = (HashMap<String, Object>) dbs.get(0);
						newKpiCode = map.get("kpiCode").toString();
						// 清空无用数据
						param.clear();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						// 根据规则编码查询规则、序号及展示名
						queryMap.put("dataSrc", map.get("dataSrc").toString());
						// colNameP is the plain rule code, looked up together with its data
						// source.
						queryMap.put("colNameP", ruleCodeAlls[i]);
						List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo",queryMap);
						// 规则存在
						if(sortNos.size()>0){
							param = (HashMap<String, Object>) sortNos.get(0);
							// Single-rule KPIs always get sort number "00". Sub-item KPIs take
							// paraCd instead.
							insertMap.put("kpiSortNo", "00");
							insertMap.put("rule", param.get("rule").toString());
							insertMap.put("ruleSortNo", param.get("sortNo").toString());
							insertMap.put("ruleView", param.get("ruleView").toString());
							// The name is "<kpiName>_<ruleView>". When no rule row is found,
							// kpiName, rule and ruleSortNo are left to judgeBasicInfoForInsertKpi
							// or stay unset.
							insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("ruleView").toString());
						}
						insertMap.put("mainKpiName", map.get("kpiName").toString());
						insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
						insertMap.put("kpiCode", newKpiCode);
						insertMap.put("nodeId", map.get("kpiCategoryId").toString());
						insertMap.put("kpiUsed", map.get("kpiUsed").toString());
						insertMap.put("acctfg", map.get("dataSrc").toString());
						insertMap.put("applyType", map.get("applyType").toString());
						// 口径
						insertMap.put("sumWay", sumWay);
						insertMap.put("isminu", map.get("isminu").toString());
						insertMap.put("exchType", map.get("exchType").toString());
						insertMap.put("bizLine", map.get("bizLine").toString());
						Date nowDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentDay = sdf.format(nowDate).toString();
						insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
						List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
						if(null!=currencyColumns && currencyColumns.size()>0){
							param = (HashMap<String, Object>) currencyColumns.get(0);
							if(null!=param){
								if(null!=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())){
									insertMap.put("currencyColumns", param.get("currencyColumns").toString());
								}
								else{
									insertMap.put("currencyColumns", "");
								}
							}
							else{
								insertMap.put("currencyColumns", "");
							}
						}
						// 判断数据库中是否存在这条Kpi编号
						String kpiId = "";
						List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);
						// Kpi编号非空
						if(null!=kpiIds && kpiIds.size()>0){
							param = (HashMap<String, Object>) kpiIds.get(0);
							kpiId = param.get("kpiId").toString();
							insertMap.put("kpiId", kpiId);
							// This follows the same replace sequence as the sub-item branch: mark
							// unused, delete, then re-insert one row per date range.
							allKpiCode += insertMap.get("kpiCode").toString()+",";
							// 将老Kpi置为未使用
							int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed",insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
							result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi",insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
							//2. 按起止日逐条新增Kpi基本信息
							// 起始日，以逗号分隔
							String startDates[] = map.get("startDate").toString().split(",");
							// 终止日，以逗号分隔
							String endDates[] = map.get("endDate").toString().split(",");
							// 规则条件,,,
							String ruleConditions[] = null;
							if(null!=map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
								ruleConditions = map.get("ruleCondition").toString().split(",,,");
							}
							// 规则条件（展示格式）,,,
							String ruleConditionViews[] = null;
							if(null!=map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
								ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
							}
							// 独立授权规则条件,,,
							String ruleConditionUs[] = null;
							if(null!=map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
								ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
							}
							for(int j=0;j<startDates.length;j++){
								// 规则ID每次递增
								Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
								if(null == ruleId){
									ruleId = 1;
								}
								else{
									ruleId++;
								}
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
								insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
								if(null!=ruleConditions && ruleConditions.length>0){
									insertMap.put("ruleConditionView", ruleConditionViews[j]);
									insertMap.put("ruleCondition", ruleConditions[j]);
								}
								else{
									insertMap.put("ruleConditionView", "");
									insertMap.put("ruleCondition", "");
								}
								// 独立授权校验规则
								if(null!=ruleConditionUs && ruleConditionUs.length>0){
									insertMap.put("ruleConditionU", ruleConditionUs[j]);
								}
								else{
									insertMap.put("ruleConditionU", "");
								}
								result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
								if(result<0){
									flag = "0";
									break;
								}
								result = 0;
							}
						}
						// Kpi编号不存在，整组新增
						else{
							String res[] = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode,insertMap, map);
							if(res[0].equals("1")){
								allKpiCode = res[1];
							}
							else{
								flag = "0";
							}
						}
					}
					// 不存在
					else{
						// No KPI exists for this sumWay, but a base row may still exist under this
						// kpiCode, so the same exists-check follows.
						newKpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						// 根据规则编码查询规则编号
						queryMap.put("dataSrc", map.get("dataSrc").toString());
						queryMap.put("colNameP", ruleCodeAlls[i]);
						List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo",queryMap);
						// 规则存在
						if(sortNos.size()>0){
							param = (HashMap<String, Object>) sortNos.get(0);
							insertMap.put("kpiSortNo", "00");
							insertMap.put("rule", param.get("rule").toString());
							insertMap.put("ruleSortNo", param.get("sortNo").toString());
							insertMap.put("ruleView", param.get("ruleView").toString());
							insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("ruleView").toString());
						}
						insertMap.put("mainKpiName", map.get("kpiName").toString());
						insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
						insertMap.put("kpiCode", newKpiCode);
						insertMap.put("nodeId", map.get("kpiCategoryId").toString());
						insertMap.put("kpiUsed", map.get("kpiUsed").toString());
						insertMap.put("acctfg", map.get("dataSrc").toString());
						insertMap.put("applyType", map.get("applyType").toString());
						// 口径
						insertMap.put("sumWay", sumWay);
						insertMap.put("isminu", map.get("isminu").toString());
						insertMap.put("exchType", map.get("exchType").toString());
						insertMap.put("bizLine", map.get("bizLine").toString());
						Date nowDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentDay = sdf.format(nowDate).toString();
						insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
						List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
						if(null!=currencyColumns && currencyColumns.size()>0){
							param = (HashMap<String, Object>) currencyColumns.get(0);
							if(null!=param){
								if(null!=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString())){
									insertMap.put("currencyColumns", param.get("currencyColumns").toString());
								}
								else{
									insertMap.put("currencyColumns", "");
								}
							}
							else{
								insertMap.put("currencyColumns", "");
							}
						}
						// 判断数据库中是否存在这条Kpi编号
						String kpiId = "";
						List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);
						// Kpi编号非空
						if(null!=kpiIds && kpiIds.size()>0){
							param = (HashMap<String, Object>) kpiIds.get(0);
							kpiId = param.get("kpiId").toString();
							insertMap.put("kpiId", kpiId);
							// The code is recorded before the update, as in the other branches.
							allKpiCode += insertMap.get("kpiCode").toString()+",";
							// 将老Kpi置为未使用
							int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed",insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
							//1. 删除老Kpi基本信息
							result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi",insertMap);
							if(result<0){
								flag = "0";
								break;
							}
							result = 0;
							//2. 按起止日逐条新增Kpi基本信息
							// 起始日，以逗号分隔
							String startDates[] = map.get("startDate").toString().split(",");
							// 终止日，以逗号分隔
							String endDates[] = map.get("endDate").toString().split(",");
							// 规则条件,,,
							String ruleConditions[] = null;
							if(null!=map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
								ruleConditions = map.get("ruleCondition").toString().split(",,,");
							}
							// 规则条件（展示格式）,,,
							String ruleConditionViews[] = null;
							if(null!=map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
								ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
							}
							// 独立授权规则条件,,,
							String ruleConditionUs[] = null;
							if(null!=map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
								ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
							}
							// One row is inserted per start date, and ruleId is re-queried before
							// each insert.
							for(int j=0;j<startDates.length;j++){
								// 规则ID每次递增
								Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
								if(null == ruleId){
									ruleId = 1;
								}
								else{
									ruleId++;
								}
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
								insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
								if(null!=ruleConditions && ruleConditions.length>0){
									insertMap.put("ruleConditionView", ruleConditionViews[j]);
									insertMap.put("ruleCondition", ruleConditions[j]);
								}
								else{
									insertMap.put("ruleConditionView", "");
									insertMap.put("ruleCondition", "");
								}
								// 独立授权校验规则
								if(null!=ruleConditionUs && ruleConditionUs.length>0){
									insertMap.put("ruleConditionU", ruleConditionUs[j]);
								}
								else{
									insertMap.put("ruleConditionU", "");
								}
								result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
								if(result<0){
									flag = "0";
									break;
								}
								result = 0;
							}
						}
						// Kpi编号不存在，整组新增
						else{
							// These are fresh inserts for the whole group. A failure there sets
							// flag to "0" and leaves allKpiCode unchanged.
							String res[] = insertMoKpiBaseWhenKpiIdIsNotExisted(allKpiCode,insertMap, map);
							if(res[0].equals("1")){
								allKpiCode = res[1];
							}
							else{
								flag = "0";
							}
						}
					}
					// The map is cleared so the next rule code cannot inherit rule, kpiName or
					// currencyColumns.
					insertMap.clear();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// ret[1] still holds the allKpiCode passed in, not the codes appended during this
			// call.
			ret[0] = "0";
			return ret;
		}
		// ret[1] carries every code appended across all rule codes in this call.
		ret[0] = "1";
		ret[1] = allKpiCode;
		return ret;
	}

}
