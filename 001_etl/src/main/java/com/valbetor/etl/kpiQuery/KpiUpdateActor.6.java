package com.valbetor.etl.kpiQuery;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Regenerates the subsidiary indicators of a main indicator for one collection method (sumWay).
 * Each subsidiary either replaces the rule rows of an existing indicator or is created as a new
 * one.
 */
public class KpiUpdateActor extends Actor {

	/**
	 * 公共操作
	 */
	private CommonDao commonDao;

	/**
	 * 生成附属指标信息
	 * @param allKpiCode
	 * @param oldKpiCode
	 * @param sumWay
	 * @param map
	 * @return
	 */
	public String[] updateNewKpiTypeBAccordingToSumWay(String allKpiCode, String oldKpiCode, String sumWay, HashMap<String, Object> map){
		// The result flag is "1" until any database step affects no rows. It is then "0", but rows
		// written by earlier steps stay written.
		String flag = "1";
		// On an exception the caller gets "0" with the allKpiCode it passed in. Codes collected
		// before the failure are not returned.
		String[] ret = new String[] { flag, allKpiCode };
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();

		HashMap<String, Object> insertMap = new HashMap<String, Object>();
		try {
			String ruleCodeAll = "";
			ruleCodeAll = getRealRuleCodeAll(map, map.get("ruleCodeAll").toString(), sumWay);
			String[] arr = ruleCodeAll.split(",");
			// Duplicate codes in the rule list are processed only once. HashSet gives no fixed
			// order, so indicators may be written in any order.
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < arr.length; i++) {
				set.add(arr[i]);
			}
			for (String kpiStr : set) {
				// A code with no dot is a column of the source table. A code "first.second" is a
				// subsidiary of the indicator named after "first".
				if (kpiStr.indexOf(".") == -1) {//是本表指标
					String newKpiCode = "";//--更新后的kpiCode
					String sql = "";//--查询sql
					List dbs = null;//--查询结果集
					sql = "com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWayA";
					dbs = commonDao.queryByNamedSqlForList(sql, map);
					if(dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						// Code prefix is the main code plus sumWay. If no main row is found, the
						// old code is used instead.
						newKpiCode = param.get("mainKpiCode") + sumWay;
					}else{
						newKpiCode = newKpiCode + oldKpiCode + sumWay;
					}
					// This value is overwritten below by oldKpiCode. Only the final put is stored.
					insertMap.put("mainKpiCode", param.get("mainKpiCode"));//--主指标kpiCode
					sql = "com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo";
					queryMap.put("dataSrc", map.get("dataSrc").toString());//--源表名称
					queryMap.put("colNameP", kpiStr);//--对应源表字段名称
					dbs = commonDao.queryByNamedSqlForList(sql, queryMap);
					if(dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						// The sort number is padded to two digits, then "00" is added. For
						// example, prefix "K1B" with sortNo 5 gives "K1B0500", and sortNo 12 gives
						// "K1B1200".
						if(param.get("sortNo").toString().length() < 2){
							newKpiCode = newKpiCode + "0" + param.get("sortNo").toString() + "00";
						} else {
							newKpiCode = newKpiCode + param.get("sortNo").toString() + "00";
						}
						insertMap.put("kpiSortNo", "00");//--kpiCode中对应的位置
						insertMap.put("rule", param.get("rule").toString());//--统计规则
						insertMap.put("ruleSortNo", param.get("sortNo").toString());//--统计规则对应kpiCode中对应的位置
						insertMap.put("ruleView", param.get("ruleView").toString());//--统计规则中文
						// Names for sumWay "B" get the "_会计" suffix. The subsidiary branch below
						// builds names the same way, and its lookup query relies on this.
						if(sumWay.equals("B")){
							insertMap.put("kpiName", map.get("kpiName").toString() + "_" + param.get("ruleView").toString()+"_会计");//--kpiName子表指标名称
						}else{
							insertMap.put("kpiName", map.get("kpiName").toString() + "_" + param.get("ruleView").toString());//--kpiName子表指标名称
						}
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());//--主kpiName主指标名称
					insertMap.put("mainKpiCode", oldKpiCode);//--所属主指标kpiCode
					// The returned map replaces insertMap. kpiCode and the fields set after this
					// call win over anything it put.
					insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode", newKpiCode);//--更新后的指标代码
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());//--指标分类ID
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());//--指标用途
					insertMap.put("acctfg", map.get("dataSrc").toString());//--源表名称
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", sumWay);//--归集方式
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());//--业务条线
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Formatting and parsing again keeps only the calendar day, dropping the time
					// of day.
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));//--当前日期
					String kpiId = "";
					sql = "com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted";
					dbs = commonDao.queryByNamedSqlForList(sql, insertMap);
					if(null != dbs && dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);//--指标ID
						// The code is added to the comma-terminated list only when an indicator
						// with this kpiId already exists. New indicators take the list returned by
						// the creation helper.
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString() + ",";
						//--更新指标为无效
						sql = "com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed";
						int result = 0;
						result = commonDao.insertByNamedSql(sql, insertMap);
						if(result <= 0){
							flag = "0";
							// These breaks end the whole loop over codes. The remaining codes are
							// not processed.
							break;
						}
						//--删除对应的基本信息
						result = 0;
						sql = "com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi";
						result = commonDao.deleteByNamedSql(sql, insertMap);
						if(result <= 0){
							flag = "0";
							break;
						}
						//--保存对应的基本信息
						result = 0;
						String[] startDates = null, endDates = null, ruleConditions = null;
						String[] ruleConditionViews = null, ruleConditionUs = null;
						startDates = map.get("startDate").toString().split(",");
						endDates = map.get("endDate").toString().split(",");
						// Conditions are split on ",,," because one condition may itself contain
						// commas. Dates are split on a single comma. Entry j of every array
						// belongs to date row j, so the arrays must have at least as many entries
						// as startDates.
						ruleConditions = map.get("ruleCondition").toString().split(",,,");
						ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						// If ruleConditionU is missing or empty, every rule row is stored with ""
						// for it.
						if(null != map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
						} else {
							ruleConditionUs = null;
						}
						for(int j = 0; j < startDates.length; j++){
							Integer ruleId = null;
							//--获取最大ruleId
							sql = "com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId";
							// ruleId is read again for each row, so each insert takes the current
							// maximum plus one. An empty table starts at 1.
							ruleId = (Integer) commonDao.getSqlSession().selectOne(sql, map);
							if(null == ruleId){
								ruleId = 1;
							} else {
								ruleId = ruleId + 1;
							}
							insertMap.put("ruleId", ruleId);//--指标规则序号
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));//--生效日期
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));//--失效日期
							if(null != ruleConditions && ruleConditions.length > 0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);//--口径描述
								insertMap.put("ruleCondition", ruleConditions[j]);//--规则条件
							}else{
								insertMap.put("ruleConditionView", "");//--口径描述
								insertMap.put("ruleCondition", "");//--规则条件
							}
							if(null != ruleConditionUs && ruleConditionUs.length > 0){
								insertMap.put("ruleConditionU", ruleConditionUs[j]);
							} else {
								insertMap.put("ruleConditionU", "");
							}
							sql = "com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue";
							result = commonDao.insertByNamedSql(sql, insertMap);
							if(result <= 0){
								flag = "0";
								// This break leaves only the date-row loop. The flag stays "0",
								// but the remaining codes are still processed.
								break;
							}
							result = 0;
						}
					}else{//新指标
						String[] newRes = updateNewKpiTypeBWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(newRes[0].equals("1")){
							allKpiCode = newRes[1];
						} else {
							flag = "0";
						}
					}
					// The map is cleared so fields from this code cannot carry over into the next
					// one.
					insertMap.clear();
				}else{//是附属指标

					String newKpiCode = "";//--更新后的kpiCode
					String firstName = kpiStr.split("\\.")[0];
					String sencondName = kpiStr.split("\\.")[1];
					String sql = "";//--查询sql
					List dbs = null;//--查询结果集
					if(sumWay.equals("B")){
						queryMap.put("kpiName", map.get("kpiName").toString() + "_" + firstName+"_会计");
					}else{
						queryMap.put("kpiName", map.get("kpiName").toString() + "_" + firstName);
					}
					// Lookup is limited to the current user's organisation.
					queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());//--当前机构
					sql = "com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi";
					dbs = commonDao.queryByNamedSqlForList(sql, queryMap);
					if(dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						// The last two characters of the found code are dropped and replaced by
						// the paraCd of the subsidiary. For example, "K1B0500" with paraCd "01"
						// becomes "K1B0501".
						newKpiCode = newKpiCode + param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length() - 2);
						insertMap.put("mainKpiCode", oldKpiCode);//--主指标kpiCode
						insertMap.put("rule", param.get("rule").toString());//--统计规则
						insertMap.put("ruleSortNo", param.get("ruleSortNo").toString());//--统计规则对应kpiCode中对应的位置
						insertMap.put("ruleView", param.get("ruleView").toString());//--统计规则中文
						// queryMap is cleared only when a row is found. Otherwise kpiName and
						// areaNo are still set for the next query.
						queryMap.clear();
					}
					queryMap.put("sencondName", sencondName);
					sql = "com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo";
					dbs = commonDao.queryByNamedSqlForList(sql, queryMap);
					if(dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						// If no subsidiary row is found, newKpiCode is just the truncated prefix.
						// If that lookup also failed, it stays empty.
						newKpiCode = newKpiCode + param.get("paraCd").toString();
						if(sumWay.equals("B")){
							insertMap.put("kpiName", map.get("kpiName").toString() + "_" + firstName + "_" + param.get("paraNa").toString()+"_会计");//--kpiName子表指标名称
						}else{
							insertMap.put("kpiName", map.get("kpiName").toString() + "_" + firstName + "_" + param.get("paraNa").toString());//--kpiName子表指标名称
						}
						insertMap.put("kpiSortNo", param.get("paraCd").toString());//--kpiCode中对应的位置
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());//--主kpiName主指标名称
					insertMap.put("mainKpiCode", oldKpiCode);//--所属主指标kpiCode
					insertMap = judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode", newKpiCode);//--更新后的指标代码
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());//--指标分类ID
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());//--指标用途
					insertMap.put("acctfg", map.get("dataSrc").toString());//--源表名称
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", sumWay);//--归集方式
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());//--业务条线
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));//--当前日期
					String kpiId = "";
					sql = "com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted";
					dbs = commonDao.queryByNamedSqlForList(sql, insertMap);
					if(null != dbs && dbs.size() > 0){
						param = (HashMap<String, Object>) dbs.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);//--指标ID
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString() + ",";
						//--更新指标为无效
						sql = "com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed";
						int result = 0;
						result = commonDao.insertByNamedSql(sql, insertMap);
						if(result <= 0){
							flag = "0";
							break;
						}
						//--删除对应的基本信息
						result = 0;
						sql = "com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi";
						result = commonDao.deleteByNamedSql(sql, insertMap);
						if(result <= 0){
							flag = "0";
							break;
						}
						//--保存对应的基本信息
						result = 0;
						String[] startDates = null, endDates = null, ruleConditions = null;
						String[] ruleConditionViews = null, ruleConditionUs = null;
						startDates = map.get("startDate").toString().split(",");
						endDates = map.get("endDate").toString().split(",");
						ruleConditions = map.get("ruleCondition").toString().split(",,,");
						ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						if(null != map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
						} else {
							ruleConditionUs = null;
						}
						for(int j = 0; j < startDates.length; j++){
							Integer ruleId = null;
							//--获取最大ruleId
							sql = "com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId";
							ruleId = (Integer) commonDao.getSqlSession().selectOne(sql, map);
							if(null == ruleId){
								ruleId = 1;
							} else {
								ruleId = ruleId + 1;
							}
							insertMap.put("ruleId", ruleId);//--指标规则序号
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));//--生效日期
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));//--失效日期
							if(null != ruleConditions && ruleConditions.length > 0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);//--口径描述
								insertMap.put("ruleCondition", ruleConditions[j]);//--规则条件
							}else{
								insertMap.put("ruleConditionView", "");//--口径描述
								insertMap.put("ruleCondition", "");//--规则条件
							}
							if(null != ruleConditionUs && ruleConditionUs.length > 0){
								insertMap.put("ruleConditionU", ruleConditionUs[j]);
							} else {
								insertMap.put("ruleConditionU", "");
							}
							sql = "com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue";
							result = commonDao.insertByNamedSql(sql, insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{//新指标
						String[] newRes = updateNewKpiTypeBWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(newRes[0].equals("1")){
							allKpiCode = newRes[1];
						} else {
							flag = "0";
						}
					}
					insertMap.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret[0] = "0";
			return ret;
		}
		ret[0] = flag;
		ret[1] = allKpiCode;
		return ret;
	}

}
