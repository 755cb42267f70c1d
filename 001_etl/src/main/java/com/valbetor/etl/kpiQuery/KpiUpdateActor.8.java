package com.valbetor.etl.kpiQuery;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KpiUpdateActor extends Actor{
	/**
	 * 数据库操作服务
	 */
	private CommonDao commonDao;

	/**
	 * 更新派生指标，可能是附属派生指标
	 * @param map
	 * @return {成功标识, 指标编码列表}
	 */
	public String[] updateNewKpiTypeC(HashMap<String, Object> map) {
		String allKpiCode = "";
		String flag = "1";  //成功
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object> queryMap = new HashMap<String, Object>(); //查询条件
		HashMap<String, Object> insertMap = new HashMap<String, Object>(); //插入条件
		String mainKpiCode = map.get("mainKpiCode").toString();
		try{
			//将派生指标的信息更新:状态更新为不使用
			//更新指标情况
			insertMap.put("mainKpiCode", mainKpiCode);
			// Every indicator under this main code is first marked as not in use. If no row
			// matches, the method stops at once and returns {"0", ""}, and no rule is processed.
			int res = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoMainCodeStatus", insertMap);
			if(res <=0){ //更新失败
				flag = "0";
				String[] resultArr = {flag,""};
				return resultArr;
			}
			res = 0;
			insertMap.clear();
			List dbs;
			// A comma-separated list of rules. An entry with "." is an attached rule written as
			// first.second, and only the part after the dot is used. An entry without "." stands
			// for the main indicator itself.
			String tongjiRule = getRealRuleCodeAllForDeriveKpi(map); //统计规则
			String[] tongjiRules = tongjiRule.split(",");
			for(int i=0;i<tongjiRules.length;i++){
				if(tongjiRules[i].indexOf(".") != -1){ //如果包含.说明是附属类型,先查找出主指标的信息，生成主指标的信息
					String newKpiCode = "";
					String firstName = tongjiRules[i].split("\\.")[0];
					String sencondName = tongjiRules[i].split("\\.")[1];
					//根据指标名称查找主指标的信息，根据sencondName查找附属信息
					// 生成新的指标編碼
					queryMap.put("kpiName", map.get("kpiName").toString());
					queryMap.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
					dbs	= commonDao.queryByNamedSqlForList(
							"com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi", queryMap);
					if(dbs.size()>0){
						param = (HashMap<String, Object>) dbs.get(0);
						//主指标的代码
						newKpiCode = newKpiCode+param.get("kpiCode").toString().substring(0,param.get("kpiCode").toString().length()-2);
						//主指标的主信息代码
						insertMap.put("mainKpiCode", param.get("kpiCode").toString().substring(0,param.get("kpiCode").toString().length()-5));
						param.clear();
						queryMap.clear();
					}
					//主指标的代码+附属代码
					queryMap.put("sencondName", sencondName);
					List paraCds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);  //根据新的附属rule的值查询出来该rule
					if(paraCds.size() > 0){
						param = (HashMap<String, Object>) paraCds.get(0);
						newKpiCode = newKpiCode + param.get("paraCd").toString();
						// 组合指标的名字
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("paraNa").toString());
						insertMap.put("kpiSortNo", param.get("paraCd").toString());
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
					insertMap.put("kpiCode", newKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", "A");
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断数据库中是否有历史指标的数据
					String kpiId = "";
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
					if(null != kpiIds && kpiIds.size()>0){  //主信息已存在
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString()+",";
						//更新主信息
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
						if(result<=0){
							flag = "0";
							// The break leaves the outer loop over statistics rules, so later
							// rules are not processed. Rows already written are not undone here,
							// and allKpiCode already holds this code.
							break;
						}
						result = 0;
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
						// Only a negative count is treated as failure. Deleting zero old rule rows
						// is normal when the indicator had no rules before.
						if(result < 0){  //删除
							flag = "0";
							break;
						}
						result = 0;
						//新增到derive表数据
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						// Conditions are split on ",,," because a single condition can itself
						// contain commas. Entry j is paired with startDates[j], so the three lists
						// must have the same length, or indexing throws and the catch block sets
						// flag "0".
						String[] ruleConditions = map.get("ruleCondition").toString().split(",,,");
						String[] ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						for(int j=0;j<startDates.length;j++){
							//查询最大的记录id
							Integer ruleId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
							if(null == ruleId){
								ruleId = 1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length>0)
								//规则语句
								insertMap.put("ruleCondition", ruleConditions[j]);
							else
								insertMap.put("ruleCondition", "");
							if(null != ruleConditionViews && ruleConditionViews.length > 0)
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							else
								insertMap.put("ruleConditionView", "");
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
							if(result <= 0){
								flag = "0";
								// This break leaves only the date-range loop. flag is still "0",
								// but the outer loop goes on with the next statistics rule.
								break;
							}
							result = 0;
						}
					}else{ //主信息不存在，插入主信息
						// Both branches return {flag, codes}. allKpiCode is replaced only on
						// success, so it must be passed in and used as the running list.
						String[] resInfo = updateMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
					// insertMap is reused for every rule, so it is cleared here to keep this
					// rule's keys out of the next one.
					insertMap.clear();
				}else{ //主信息
					String KpiCode = map.get("mainKpiCode").toString();
					insertMap.put("mainKpiCode", KpiCode);
					// A main indicator's code is the main code plus accumulation mode "A" plus
					// "0000". For example, main code "XXXXX" gives "XXXXXA0000", with sort number
					// "00".
					KpiCode = KpiCode+"A";
					//指标主码+累计方式A+0000
					String nowKpiCode = KpiCode+"0000";
					insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
					insertMap.put("kpiName", map.get("kpiName").toString());
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					insertMap.put("kpiCode", nowKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("kpiSortNo", "00");
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断数据库中是否有历史指标的数据
					String kpiId = "";
					//判断KPI_CODE是否存在
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
					if(null != kpiIds && kpiIds.size()>0){  //主信息存在
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId); //主键
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString()+",";
						//更新主信息
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
						if(result<=0){
							flag = "0";
							break;
						}
						result = 0;
						//新增到derive表数据
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						String[] ruleConditions = map.get("ruleCondition").toString().split(",,,");
						String[] ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
						//先把old delete掉，然后插入规则表以及实例关联表
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
						if(result < 0){
							flag = "0";
							break;
						}
						result = 0;
						for(int j=0;j<startDates.length;j++){
						    //查询最大的记录id
							Integer ruleId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
							if(null == ruleId){
								ruleId = 1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length>0)
							    //规则语句
								insertMap.put("ruleCondition", ruleConditions[j]);
							else
								insertMap.put("ruleCondition", "");
							if(null != ruleConditionViews && ruleConditionViews.length > 0)
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							else
								insertMap.put("ruleConditionView", "");
							//插入规则语句以及关联
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{ //主信息不存在，插入主信息
						String[] resInfo = updateMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
					insertMap.clear();
				}
				
			}
			
		}catch(Exception e){
			// Any exception, including a missing key in map (toString on null) or a bad date, ends
			// up here as flag "0". allKpiCode keeps the codes that were already handled.
			e.printStackTrace();
			flag = "0";
		}
		// Returns {flag, codes}. flag is "1" only if every step succeeded, and codes is a list
		// where each code ends with a comma, for example "C1,C2,".
		String[] resultArr = {flag,allKpiCode};
		return resultArr;
	}

	/**
	 * 指标编码已存在时更新派生指标，沿用传入的kpiCode
	 * @param map
	 * @return {成功标识, 指标编码列表}
	 */
	public String[] updateNewKpiTypeCWhenKpiCodeIsExisted(HashMap<String, Object> map) {
		// Same flow as updateNewKpiTypeC, but the caller's kpiCode, mainKpiCode and mainKpiName
		// are kept instead of deriving them from the main indicator's stored code.
		String allKpiCode = "";
		String flag = "1";
		HashMap<String, Object> param = new HashMap<String, Object>();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> insertMap = new HashMap<String, Object>();
		String mainKpiCode = map.get("mainKpiCode").toString();
		try{
			//将派生指标的信息更新:状态更新为不使用
			//更新指标情况
			insertMap.put("mainKpiCode", mainKpiCode);
			int res = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoMainCodeStatus", insertMap);
			if(res <=0){ //更新失败
				flag = "0";
				String[] resultArr = {flag,""};
				return resultArr;
			}
			res = 0;
			insertMap.clear();
			List dbs;
			String tongjiRule = getRealRuleCodeAllForDeriveKpi(map); //统计规则
			String[] tongjiRules = tongjiRule.split(",");
			for(int i=0;i<tongjiRules.length;i++){
				if(tongjiRules[i].indexOf(".") != -1){ //如果包含.说明是附属类型,先查找出主指标的信息，生成主指标的信息

					String newKpiCode = "";
					String firstName = tongjiRules[i].split("\\.")[0];
					String sencondName = tongjiRules[i].split("\\.")[1];
					// Unlike updateNewKpiTypeC, the lookup here is not filtered by the current
					// user's areaNo.
					queryMap.put("kpiName", map.get("kpiName").toString());
					dbs	= commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi", queryMap);
					if(dbs.size()>0){
						param = (HashMap<String, Object>) dbs.get(0);
						// Here the attached code is the caller's kpiCode followed by paraCd, not a
						// code derived from the stored main indicator. The looked-up row is only
						// used to check that it exists.
						newKpiCode = map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						param.clear();
						queryMap.clear();
					}
					queryMap.put("sencondName", sencondName);
					List paraCds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);  //根据新的附属rule的值查询出来该rule
					if(paraCds.size() > 0){
						param = (HashMap<String, Object>) paraCds.get(0);
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("paraNa").toString());
						insertMap.put("kpiSortNo", param.get("paraCd").toString());
						newKpiCode = newKpiCode + param.get("paraCd").toString();
					}
					insertMap.put("mainKpiName", map.get("mainKpiName").toString());
					insertMap =  judgeBasicInfoForInsertKpi(insertMap,map);
					insertMap.put("kpiCode", newKpiCode);
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", "A");
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断数据库中是否有历史指标的数据
					String kpiId = "";
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
					if(null != kpiIds && kpiIds.size()>0){  //主信息已存在
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString()+",";
						//更新主信息
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
						if(result<=0){
							flag = "0";
							break;
						}
						result = 0;
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
						if(result < 0){  //删除
							flag = "0";
							break;
						}
						result = 0;
						//新增到derive表数据
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						// Here conditions are split on single commas, and an empty or missing
						// value leaves the array null, so each row gets "" as its condition. With
						// a single-comma split, a condition that contains a comma becomes
						// misaligned with the date ranges.
						String[] ruleConditions = null;
						if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString()))
							ruleConditions = map.get("ruleCondition").toString().split(",");
						String[] ruleConditionViews = null;
						if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()))
							ruleConditionViews = map.get("ruleConditionView").toString().split(",");
						for(int j=0;j<startDates.length;j++){
							//查询最大的记录id
							Integer ruleId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
							if(null == ruleId){
								ruleId = 1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length>0)
								insertMap.put("ruleCondition", ruleConditions[j]);
							else
								insertMap.put("ruleCondition", "");
							if(null != ruleConditionViews && ruleConditionViews.length > 0)
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							else
								insertMap.put("ruleConditionView", "");
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{ //主信息不存在，插入主信息
						String[] resInfo = updateMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
					insertMap.clear();
				}else{ //主信息
					String KpiCode = map.get("kpiCode").toString();
					insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
					// The main indicator keeps the kpiCode it was given, with no "A0000" added.
					String nowKpiCode = KpiCode;
					insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
					insertMap.put("kpiName", map.get("kpiName").toString());//kpiName是新的指标名字
					insertMap.put("mainKpiName", map.get("mainKpiName").toString());//主指标名字
					insertMap.put("kpiCode", nowKpiCode);//指标编码
					insertMap.put("nodeId", map.get("kpiCategoryId").toString());//分类Id
					insertMap.put("kpiUsed", map.get("kpiUsed").toString());//使用部门
					insertMap.put("bizLine", map.get("bizLine").toString());//业务线条
					insertMap.put("applyType", map.get("applyType").toString());//指标应用范围
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("kpiSortNo", "00");
					Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDay = sdf.format(nowDate).toString();
					// This line uses the one-argument asDate, while the other branches pass
					// "yyyy-MM-dd" explicitly.
					insertMap.put("currentDay", StringUtil.asDate(currentDay));
					//判断数据库中是否有历史指标的数据
					String kpiId = "";
					List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
					if(null != kpiIds && kpiIds.size()>0){  //主信息已存在
						param = (HashMap<String, Object>) kpiIds.get(0);
						kpiId = param.get("kpiId").toString();
						insertMap.put("kpiId", kpiId);
						allKpiCode = allKpiCode + insertMap.get("kpiCode").toString()+",";
						//更新主信息
						int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
						if(result<=0){
							flag = "0";
							break;
						}
						result = 0;
						//新增到derive表数据
						String[] startDates = map.get("startDate").toString().split(",");
						String[] endDates = map.get("endDate").toString().split(",");
						String[] ruleConditions = null;
						if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString()))
							ruleConditions = map.get("ruleCondition").toString().split(",");
						String[] ruleConditionViews = null;
						if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()))
							ruleConditionViews = map.get("ruleConditionView").toString().split(",");
						result = commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
						if(result < 0){  //删除
							flag = "0";
							break;
						}
						result = 0;
						for(int j=0;j<startDates.length;j++){
							//查询最大的记录id
							Integer ruleId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId",map);
							if(null == ruleId){
								ruleId = 1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate", StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null != ruleConditions && ruleConditions.length>0)
								insertMap.put("ruleCondition", ruleConditions[j]);
							else
								insertMap.put("ruleCondition", "");
							if(null != ruleConditionViews && ruleConditionViews.length > 0)
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
							else
								insertMap.put("ruleConditionView", "");
							result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
							if(result <= 0){
								flag = "0";
								break;
							}
							result = 0;
						}
					}else{ //主信息不存在，插入主信息
						String[] resInfo = updateMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
					insertMap.clear();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = {flag,allKpiCode};
		return resultArr;
	}
}
