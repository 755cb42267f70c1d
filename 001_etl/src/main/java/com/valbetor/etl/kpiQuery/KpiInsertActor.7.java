package com.valbetor.etl.kpiQuery;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KpiInsertActor extends Actor
{
	public String KpiImportActor_AREA_NO  = UserAuthenticator.currentAuthenticator().getUser().getAreano();
	public String KpiImportActor_SYS_ID  = "default";
	public String KpiImportActor_TASK_ID  = "1";
	
	private CommonDao commonDao;
	
	/**
	 * Inserts one info row, then one base rule row per start date, returning {flag, allKpiCode},
	 * where flag "1" means every insert succeeded and "0" means an insert reported failure or an
	 * exception was thrown. startDate and endDate are comma-separated lists read by the same
	 * index.
	 */
	public String[] insertMoKpiBaseWhenKpiIdIsNotExisted(String allKpiCode,HashMap<String, Object> insertMap,HashMap<String, Object> map) {
		Integer kpiId = null;
		String flag = "1";
		String[] res = {flag,allKpiCode};
		try {
			// The new kpiId is the queried value plus one, or 1 when the query returns null. The
			// read and the insert are separate statements, so two concurrent callers can compute
			// the same id.
			kpiId = (Integer)
					this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId", map);
					
			if(null==kpiId){
				kpiId = 1;
			}else{
				kpiId = kpiId+1;
			}
			insertMap.put("kpiId", kpiId);
			// The code is appended with a trailing comma before the insert runs, so it stays in
			// the returned list even when this insert fails.
			allKpiCode += insertMap.get("kpiCode").toString()+",";
			// Only a negative row count counts as failure here; 0 rows still leaves flag at "1".
			// When it fails, the rule loop below still runs.
			int result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForNotUsed", insertMap);
			if(result>=0){
				result=0;
			}else{
				flag = "0";
			}
			String[] startDates = map.get("startDate").toString().split(",");
			String[] endDates = map.get("endDate").toString().split(",");
			String[] ruleConditions = null ;
			if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
				// Conditions are separated by ",,," rather than ",", so a single condition may
				// contain commas. When present, each list must have at least as many entries as
				// startDates, or the index j throws and the whole call returns "0".
				ruleConditions = map.get("ruleCondition").toString().split(",,,");
			}
			
			String[] ruleConditionViews = null ;
			if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
				ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
			}
			
			//如果是U类型规则，在规则表中记录规则信息
			String[] ruleConditionUs = null ;
			if(null != map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){
				ruleConditionUs = map.get("ruleConditionU").toString().split(",,,");
			}
			
			for(int j = 0;j<startDates.length;j++){
			
				 // The rule id is requeried on each pass, so it only advances if the previous
				 // insert is visible to this query. Otherwise every date gets the same ruleId.
				 Integer ruleId = (Integer)
				this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
				if(ruleId==null) {
					ruleId = 1;
				}
				else {
					ruleId = ruleId+1;
				}
				insertMap.put("ruleId", ruleId);
				insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
				insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
				// Only ruleConditions is checked for null. If ruleCondition is given without
				// ruleConditionView, reading ruleConditionViews[j] throws.
				if(null!=ruleConditions && ruleConditions.length >0){
					insertMap.put("ruleConditionView", ruleConditionViews[j]);
					insertMap.put("ruleCondition", ruleConditions[j]);
				}else{
					insertMap.put("ruleConditionView", "");
					insertMap.put("ruleCondition", "");
				}
				if(null!=ruleConditionUs && ruleConditionUs.length >0){
					insertMap.put("ruleConditionU", ruleConditionUs[j]);
				}else{
					insertMap.put("ruleConditionU", "");
				}
				result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
				// The first failing rule insert stops the loop. Rows already written are not
				// undone here.
				if(result<0){
					flag = "0";  
					break;
				}else{
					result=0;
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
			// allKpiCode is not updated on this path, so the caller gets the code list as it was
			// passed in.
			res[0]="0";  
			return res;
		}
		res[0]=flag;
		res[1]=allKpiCode;
		return res;
	}
	
	
	// 判断入库的sysId，taskId，areaNo，orgNo，managerNo，privateFlag 是否为空，如果为空则用默认值
	public HashMap<String, Object> judgeBasicInfoForInsertKpi(HashMap<String, Object> insertMap,HashMap<String, Object> map){	
		if( null == map.get("sysId") ){
			insertMap.put("sysId", KpiImportActor_SYS_ID);
		}else if(  "".equals(map.get("sysId").toString()) ){
			insertMap.put("sysId", KpiImportActor_SYS_ID);
		}else{
			insertMap.put("sysId", map.get("sysId").toString());
		}		
		if( null == map.get("taskId")){
			insertMap.put("taskId", KpiImportActor_TASK_ID);
		}else if(  "".equals(map.get("taskId").toString()) ){
			insertMap.put("taskId", KpiImportActor_TASK_ID);
		}else{
			insertMap.put("taskId", map.get("taskId").toString());
		}		
		insertMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		if( null == map.get("orgNo")){
			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		}else if(  "".equals(map.get("orgNo").toString()) ){
			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		}else{
			insertMap.put("orgNo", map.get("orgNo").toString());
		}		
		if( null == map.get("managerNo")){
			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		}else if(  "".equals(map.get("managerNo").toString()) ){
			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		}else{
			insertMap.put("managerNo", map.get("managerNo").toString());
		}		
		//如果是0000机构创建的指标，我们设置指标是 公共的。如果是本分行机构创建的指标，我们设置为是 私有的。通过地图中传过来的privateFlag判断， 1 为私有，0为公共。
		if( null != map.get("privateFlag")&& !"".equals(map.get("privateFlag").toString()) ){
			if( "0000".equals(UserAuthenticator.currentAuthenticator().getUser().getAreano())){
				
				insertMap.put("privateFlag", "0");
			}else{
				insertMap.put("privateFlag", map.get("privateFlag").toString());
			}
		}else{
			if( "0000".equals(UserAuthenticator.currentAuthenticator().getUser().getAreano())){
				
				insertMap.put("privateFlag", "0");
			}else{
				insertMap.put("privateFlag", "1");
			}
		}		
		return insertMap;
	}
	/**
	 * Builds derived (C-type) KPIs from the comma-separated rule codes. A code containing "."
	 * becomes a subsidiary KPI under an existing main KPI; any other code creates or refreshes the
	 * main KPI itself. Returns {flag, allKpiCode} in the same form as
	 * insertMoKpiBaseWhenKpiIdIsNotExisted.
	 */
	public String[] insertNewKpiTypeC(HashMap<String, Object> map) {
		String allKpiCode = "";
		String flag = "1";
		HashMap<String, Object> param = new HashMap<>();
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> insertMap = new HashMap<String, Object>();
		try{
			String tongjiRule = this.getRealRuleCodeAllForDeriveKpi(map);//获取标准指标编码
			String[] tongjiRules = tongjiRule.split(",");
			for(int i = 0 ;i<tongjiRules.length;i++)
			{
			// A rule written as "x.name" takes "name" as the subsidiary name. A rule without a dot
			// goes to the main KPI branch further down.
			if(tongjiRules[i].indexOf(".")!=-1){
				String newKpiCode  ="";//取出的主指标编码
				String sencondName = tongjiRules[i].split("\\.")[1];//获取附属指标名称
				queryMap.put("kpiName", map.get("kpiName").toString());
				queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());//获取主指标编码
				List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi", queryMap);
				if(dbs.size() > 0){
					param = (HashMap<String, Object>)(dbs.get(0));
					// The new code is the stored code minus its last 2 characters, and mainKpiCode
					// is the stored code minus its last 5. For example, a 10-character code gives
					// an 8-character prefix and a 5-character main code.
					newKpiCode +=  param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-2);
					insertMap.put("mainKpiCode", param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-5));
					param.clear();
					// queryMap is cleared only when a row was found. Otherwise the earlier kpiName
					// and areaNo keys are still present for the subsidiary query.
					queryMap.clear();
				}
				queryMap.put("sencondName", sencondName);//获取附属指标编码
				List paraCds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);
				if(paraCds.size() > 0){
					param = (HashMap<String, Object>)(paraCds.get(0));
					// The subsidiary paraCd is appended to the trimmed main code to form this
					// KPI's code. If either lookup finds nothing, the code is built only partly,
					// or left empty.
					newKpiCode +=  param.get("paraCd").toString();
					insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("paraNa").toString());
					insertMap.put("kpiSortNo", param.get("paraCd").toString());
					
				}
				
			insertMap.put("mainKpiName", map.get("kpiName").toString());
			insertMap = judgeBasicInfoForInsertKpi(insertMap, map);//设置指标创建人，分行等信息
			insertMap.put("kpiCode",newKpiCode);
			insertMap.put("nodeId", map.get("kpiCategoryId").toString());
			insertMap.put("kpiUsed", map.get("kpiUsed").toString());
			insertMap.put("applyType", map.get("applyType").toString());
			insertMap.put("sumWay", "A");
			insertMap.put("isminu", map.get("isminu").toString());
			insertMap.put("bizLine", map.get("bizLine").toString());
				Date nowDate = new Date(); 
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				String currentDay=sdf.format(nowDate).toString();
				// The date is formatted and parsed back so that currentDay carries no time of day.
				insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));

			String kpiId = "";
			// If the derived KPI already exists, it is updated in place: the update, then the
			// delete of old derive rows, then the re-insert of rules. The delete must come before
			// the inserts, or the old and new rule rows would stay side by side.
			List kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
			if(null!=kpiIds && kpiIds.size() > 0){
				param = (HashMap<String, Object>)(kpiIds.get(0));
				kpiId = param.get("kpiId").toString();
				insertMap.put("kpiId", kpiId);
				allKpiCode+=insertMap.get("kpiCode").toString()+",";
				// Unlike the base insert, an update that touches 0 rows counts as failure, and the
				// break leaves the whole rule-code loop.
				int result =this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
				if(result>0){
					result=0;
				}else{
					flag = "0";  
					break;
				}
				
				result=0;
				
				result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
				if(result<0){
					flag = "0";  
					break;
				}else{
					result=0;
				}
				String[] startDates = map.get("startDate").toString().split(",");
				String[] endDates = map.get("endDate").toString().split(",");
				String[] ruleConditions = null ;
				if( null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString()) ){
					ruleConditions = map.get("ruleCondition").toString().split(",,,");
				}
				
				String[] ruleConditionViews = null ;
				if( null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()) ){
					ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
				}
	
				for(int j = 0;j<startDates.length;j++){
					Integer ruleId = (Integer)
					this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
					if(null==ruleId ) {
						ruleId = 1;
					}
					else {
						ruleId = ruleId+1;
					}
					insertMap.put("ruleId", ruleId);
					insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
					insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
					
					if(null!=ruleConditions && ruleConditions.length >0){
						insertMap.put("ruleCondition", ruleConditions[j]);
					}else{
						insertMap.put("ruleCondition","");
					}
					if(null!=ruleConditionViews && ruleConditionViews.length >0){
						insertMap.put("ruleConditionView", ruleConditionViews[j]);
					}else{
						insertMap.put("ruleConditionView", "");
					}
					result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
					// Here 0 rows inserted also counts as failure, which is stricter than the base
					// rule insert.
					if(result<=0){
						flag = "0";  
						break;
					}else{
						result=0;
					}
				}
			}else{
				String[] res = insertMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
				if(res[0].equals("1")){
					allKpiCode = res[1];
				}else{
					flag = "0";  
				}
			}
			
			insertMap.clear();
			}else{
				// The main code prefix is the area number followed by "C". A missing or empty
				// areaNo in map falls back to the field read from the current user when the actor
				// is built.
				String kpiCode  ="";
				if( null == map.get("areaNo")){
					kpiCode += KpiImportActor_AREA_NO + "C" ;
				}else if(  "".equals(map.get("areaNo").toString()) ){
					kpiCode += KpiImportActor_AREA_NO+ "C" ;
				}else{
					kpiCode += map.get("areaNo").toString() + "C" ;
				}
				kpiCode = dealMainKpiCode(map, kpiCode, this.commonDao);
						// map's areaNo is overwritten with the user's corp code before the query.
						// Later passes and judgeBasicInfoForInsertKpi see this value.
						map.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
						List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryMoKpiInfoForDeriveKpiOldMainKpiCodeInfo", map);
						// No existing main KPI was found, so the code from dealMainKpiCode becomes
						// mainKpiCode, and the KPI itself is mainKpiCode + "A0000" with sort
						// number "00".
						if(null==dbs  || dbs.size()<=0){
							insertMap.put("mainKpiCode", kpiCode);
							kpiCode += "A";
							Integer kpiId = (Integer)
							this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId", map);
								if(kpiId==null) {
									kpiId = 1;
								}
								else {
									kpiId = kpiId+1;
								}
								
							String nowKpiCode = kpiCode;
								nowKpiCode+="0000";
							
							insertMap = judgeBasicInfoForInsertKpi(insertMap, map);//设置指标创建人，分行等信息
							insertMap.put("kpiName", map.get("kpiName").toString());
							insertMap.put("mainKpiName", map.get("kpiName").toString());
							insertMap.put("kpiId", kpiId);
							insertMap.put("kpiCode", nowKpiCode);
							insertMap.put("nodeId", map.get("kpiCategoryId").toString());
							insertMap.put("kpiUsed", map.get("kpiUsed").toString());
							insertMap.put("bizLine", map.get("bizLine").toString());
							insertMap.put("applyType", map.get("applyType").toString());
							insertMap.put("isminu", map.get("isminu").toString());
							insertMap.put("kpiSortNo", "00");
							Date nowDate = new Date(); 
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
							String currentDay=sdf.format(nowDate).toString();
							insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));
							
								allKpiCode+=insertMap.get("kpiCode").toString()+",";
								
								int result =this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed", insertMap);
								if(result<0){
									flag = "0";  
									// A break here leaves the outer loop, so the remaining rule
									// codes are not processed and insertMap is not cleared.
									break;
								}else{
									result=0;
								}
								
								String[] startDates = map.get("startDate").toString().split(",");
								String[] endDates = map.get("endDate").toString().split(",");
								String[] ruleConditions = null ;
								if( null != map.get("ruleCondition")&& !"".equals(map.get("ruleCondition").toString()) ){
									ruleConditions = map.get("ruleCondition").toString().split(",,,");
								}
								String[] ruleConditionViews = null ;
								if( null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()) ){
									ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
								}					 		 
								for(int j = 0;j<startDates.length;j++)
								{
									Integer ruleId = (Integer)
										this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
									if(null==ruleId) {
										ruleId = 1;
									}
									else {
										ruleId = ruleId+1;
									}
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
								insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
								
								if(null!=ruleConditions && ruleConditions.length >0){
									insertMap.put("ruleCondition", ruleConditions[j]);
								}else{
									insertMap.put("ruleCondition","");
								}
								if(null!=ruleConditionViews && ruleConditionViews.length >0){
									insertMap.put("ruleConditionView", ruleConditionViews[j]);
								}else{
									insertMap.put("ruleConditionView", "");
								}
								
								result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
								if(result<0){
									flag = "0";  
									break;
								}else{
									result=0;
								}
							}
						}else{
							// The main KPI already exists, so its stored mainKpiCode is reused and
							// the KPI is looked up by code + "A0000" to decide between update and
							// insert.
							param	= (HashMap<String, Object>)((dbs).get(0));
							
							kpiCode = param.get("mainKpiCode").toString();
							insertMap.put("mainKpiCode", kpiCode);
							param.clear();
							kpiCode += "A";
							String nowKpiCode = kpiCode;
								nowKpiCode+="0000";
							insertMap = judgeBasicInfoForInsertKpi(insertMap, map);//设置指标创建人，分行等信息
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
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
							String currentDay=sdf.format(nowDate).toString();
							insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));
							String kpiId = "";
							List kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiDeriveKpiIdIsExisted", insertMap);
							if(null!=kpiIds && kpiIds.size() > 0){
								param = (HashMap<String, Object>)(kpiIds.get(0));
								kpiId = param.get("kpiId").toString();
								insertMap.put("kpiId", kpiId);
								
								allKpiCode+=insertMap.get("kpiCode").toString()+",";
								
								int result =this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForDeriveFotNotUsed", insertMap);
								if(result>0){
									result=0;
								}else{
									flag = "0";  
									break;
								}
								
								String[] startDates = map.get("startDate").toString().split(",");
								String[] endDates = map.get("endDate").toString().split(",");
								String[] ruleConditions = null ;
								if( null != map.get("ruleCondition")&& !"".equals(map.get("ruleCondition").toString()) ){
									ruleConditions = map.get("ruleCondition").toString().split(",,,");
								}
								String[] ruleConditionViews = null ;
								if( null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString()) ){
									ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
								}
								
								
								result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
								if(result<0){
									flag = "0";  
									break;
								}else{
									result=0;
								}
								
								for(int j = 0;j<startDates.length;j++){
									Integer ruleId = (Integer)
										this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
									if(null==ruleId) {
										ruleId = 1;
									}
									else {
										ruleId = ruleId+1;
									}
									insertMap.put("ruleId", ruleId);
									insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
									insertMap.put("endDate", StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
									
									if(null!=ruleConditions && ruleConditions.length >0){
										insertMap.put("ruleCondition", ruleConditions[j]);
									}else{
										insertMap.put("ruleCondition","");
									}
									if(null!=ruleConditionViews && ruleConditionViews.length >0){
										insertMap.put("ruleConditionView", ruleConditionViews[j]);
									}else{
										insertMap.put("ruleConditionView", "");
									}
									
									result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
									if(result<=0){
										flag = "0";  
										break;
									}else{
										result=0;
									}
								}
							}else{
								String[] res = insertMoKpiDeriveWhenKpiIdIsNotExisted(allKpiCode, insertMap, map);
								if(res[0].equals("1")){
									allKpiCode = res[1];
								}else{
									flag = "0"; 
								}
							}
						}
				// insertMap is shared across iterations and must be emptied, so keys from one rule
				// code do not leak into the next.
				insertMap.clear();
		}
		}
		
	}catch (Exception e)
	{
		// allKpiCode keeps the codes appended before the exception, so the caller can see which
		// KPIs were reached before the failure.
		e.printStackTrace();
		flag = "0";  
		
	}
	String[] resultArr={flag,allKpiCode};
	return resultArr;
	}
	
}
