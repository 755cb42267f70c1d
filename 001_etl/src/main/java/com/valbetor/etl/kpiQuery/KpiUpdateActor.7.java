package com.valbetor.etl.kpiQuery;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//KPI修改actor
public class KpiUpdateActor extends Actor {
	private CommonDao commonDao;

	//修改kpi为新的SumWay为B类型的KPI，当KPI重复时，则判断修改为B类型的KPI的Sumway是否在原先的KPI中存在
	// 如果过存在，则直接更新该SUMWAY为B的所有字段的值，如果不存在，则增加新的SUMWAY为B的KPI
	public String [] updateNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(String allKpiCode,String mainKpiCode,String sumWay,HashMap<String, Object> map){
		int result=0;
		String flag="1";
		String[]ret={flag,allKpiCode};
		HashMap<String, Object> param=new HashMap<String, Object>();		
		HashMap<String, Object> queryMap=new HashMap<String, Object>();
		HashMap<String, Object> insertMap=new HashMap<String, Object>();
		try{
			// Codes containing "." carry an attached part ("first.second"). Codes without one are
			// handled as plain data-column rules.
			String[] arr=this.getRealRuleCodeAll(map, map.get("ruleCodeAll").toString(), sumWay).split(",");
			List<String> list=new ArrayList<String>();
			for(int i=0;i<arr.length;i++){
				// Duplicates are dropped but first-seen order is kept, so each distinct rule code
				// produces only one KPI per call.
				if(!list.contains(arr[i])){    //去除重复的元素值
					list.add(arr[i]);
				}
			}
			String[]ruleCodeAlls=new String[list.size()];
			for(int i=0;i<list.size();i++){
				ruleCodeAlls[i]=list.get(i);
			}
			for(int i=0;i<ruleCodeAlls.length;i++){
				if( ruleCodeAlls[i].indexOf(".")!=-1){
					String NewKpiCode="";
					// Only the first two dot-separated parts are used. A code such as "a.b.c"
					// ignores "c", and "a." throws, which ends the whole call with flag "0".
					String firstName=ruleCodeAlls[i].split("\\.")[0];
					String sencondName=ruleCodeAlls[i].split("\\.")[1];
					queryMap.put("kpiName",map.get("kpiName").toString()+"_"+firstName);
					List dbs=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi", queryMap);
					// If no matching KPI is found, NewKpiCode stays empty. In that case the new
					// code is only the paraCd from the lookup below, or "" if that also finds
					// nothing.
					if(dbs.size()>0){  //修改kpi编码为不带付属的kpi编码
						param=(HashMap) dbs.get(0);
						NewKpiCode=map.get("kpiCode").toString();
						insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
						insertMap.put("rule", param.get("rule").toString());
						insertMap.put("ruleSortNo", param.get("ruleSortNo").toString());
						insertMap.put("ruleView", param.get("ruleView").toString());	
						param.clear();    //清空map中的值
						// queryMap is cleared only on this branch. Otherwise kpiName stays in it
						// and is also passed to the queryFuShuInfo lookup.
						queryMap.clear();
					}
					queryMap.put("sencondName",sencondName);
					List paraCds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);
					if(paraCds.size()>0){
						param=(HashMap) paraCds.get(0);
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+firstName +"_"+param.get("paraNa").toString());
						insertMap.put("kpiSortNo", param.get("paraCd").toString());
						NewKpiCode+=param.get("paraCd").toString();
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					// This overwrites the mainKpiCode set from map above with the caller's
					// mainKpiCode parameter.
					insertMap.put("mainKpiCode", mainKpiCode);//加工kpi编码
					// The map returned here replaces insertMap. The fields set afterwards are
					// written on top of whatever it fills in.
					insertMap=this.judgeBasicInfoForInsertKpi(insertMap, map);//判断基本信息的插入情况
					insertMap.put("kpiCode",NewKpiCode);
					insertMap.put("nodeId",map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed",map.get("kpiUsed").toString());
					insertMap.put("acctfg",map.get("dataSrc").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					insertMap.put("sumWay", sumWay);//sumway为B
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					
					Date nowDate=new Date();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					String currentDay=sdf.format(nowDate).toString();
					// Formatting and re-parsing with "yyyy-MM-dd" drops the time of day, so
					// currentDay is today's date at midnight.
					insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断是否含有相同的KPIcode和sumway都一样的KPI，若有则更新该kpi的全部属性的KPI，若没有则增加一个新的kpi 
					String kpiId="";
					List kpiIds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);//判断kpicode和sumway都一样的基本信息是否存在
					// An existing KPI with the same kpiCode and sumWay is updated in place. Its
					// base-rule rows are deleted and rebuilt, rather than a second KPI being
					// created.
					if(null!=kpiIds&&kpiIds.size()>0){
						param=(HashMap<String, Object>) kpiIds.get(0);
						kpiId=param.get("kpiId").toString();
						insertMap.put("kpiId",kpiId);
						
						allKpiCode+=insertMap.get("kpiCode").toString()+",";   //将相关的kpiCode记录下来
						
						result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed", insertMap);
						if(result<=0){
							flag="0";
							// break leaves the outer loop over rule codes, so the remaining codes
							// are not processed. Rows already written stay unless the surrounding
							// transaction rolls them back.
							break;
						}
						result=0;//置为初始值
						//删除该kpi所有的基本信息指标属性
						result=commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi", insertMap);
						// A delete that affects zero rows is treated as failure. An existing KPI
						// with no base rows therefore stops the update.
						if(result<=0){
							flag="0";
							break;
						}
						result=0;//置为初始值
						//更新基本信息指标属性
						String[]startDates=map.get("startDate").toString().split(",");
						String[]endDates=map.get("endDate").toString().split(",");
						// Rule conditions are separated by ",,,", while dates are separated by
						// ",". Entry j of every list belongs to the j-th date range. For example,
						// startDate "2020-01-01,2021-01-01" needs two endDates and two conditions.
						String[]ruleConditions=map.get("ruleCondition").toString().split(",,,");
						String[]ruleConditionViews=map.get("ruleConditionView").toString().split(",,,");
						String[]ruleConditionUs=null;
						if(null!=map.get("ruleConditionU")&&!"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs=map.get("ruleConditionU").toString().split(",,,");
						}else{
							ruleConditionUs=null;
						}
						// Each iteration reads the current maximum ruleId and adds 1, starting at
						// 1 when none exists. Inserts are numbered sequentially only if no other
						// writer runs at the same time.
						for(int j=0;j<startDates.length;j++){
							Integer ruleId=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
							if(null==ruleId){
								ruleId=1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate",StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							// split never returns an empty array for a non-empty string, so a
							// shorter condition list throws ArrayIndexOutOfBoundsException here
							// instead of falling back to "".
							if(null!=ruleConditions&&ruleConditions.length>0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
								insertMap.put("ruleCondition", ruleConditions[j]);
							}else{
								insertMap.put("ruleConditionView", "");
								insertMap.put("ruleCondition", "");
							}
							if(null!=ruleConditionUs&&ruleConditionUs.length>0){
								insertMap.put("ruleConditionU",ruleConditionUs[j]);
							}else{
								insertMap.put("ruleConditionU", "");
							}
							result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
							if(result<=0){
								flag="0";
								// This break only leaves the date loop. The outer loop continues
								// with the next rule code even though flag is already "0".
								break;
							}else{
								result=0;//置为初始值
							}								
						}
					}else{   //若原kpi中sumway不存在sumway为B的属性，则新生成一条sumway为B的数据
						String [] resInfo=this.updateNewKpiTypeBWhenKpiIdIsNotExisted(allKpiCode,insertMap,map);
						if(resInfo[0].equals("1")){
							allKpiCode=resInfo[1];
						}else{
							// Failure of the new-KPI path does not stop the loop. Later codes are
							// still processed, and the final flag stays "0".
							flag="0";
						}
					}
					// insertMap is shared across iterations, so it must be cleared to keep fields
					// from one rule code out of the next.
					insertMap.clear();
				}else{  //不含付属的规则编码
					String NewKpiCode="";
					// Both branches produce the same code, the incoming kpiCode. This lookup only
					// affects whether param is cleared.
					List dbs=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWayA", map);
					if(dbs.size()>0){
						param=(HashMap) dbs.get(0);
						NewKpiCode=map.get("kpiCode").toString();
						param.clear();    //清空map中的值
					}else{
						NewKpiCode+=map.get("kpiCode").toString();
					}
					insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
					queryMap.put("dataSrc",map.get("dataSrc").toString());
					queryMap.put("colNameP",ruleCodeAlls[i]);
					List sortNos=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo", queryMap);//查询编码  
					if(sortNos.size()>0){
						param=(HashMap) sortNos.get(0);
						// Plain rules always get kpiSortNo "00". If sortNos is empty, rule,
						// ruleView and kpiName are left unset.
						insertMap.put("kpiSortNo", "00");
						insertMap.put("rule", param.get("rule").toString());
						insertMap.put("ruleSortNo", param.get("sortNo").toString());
						insertMap.put("ruleView", param.get("ruleView").toString());	
						insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("ruleView").toString());
					}
					insertMap.put("mainKpiName", map.get("kpiName").toString());
					insertMap=this.judgeBasicInfoForInsertKpi(insertMap, map);
					insertMap.put("kpiCode",NewKpiCode);
					insertMap.put("nodeId",map.get("kpiCategoryId").toString());
					insertMap.put("kpiUsed",map.get("kpiUsed").toString());
					insertMap.put("acctfg",map.get("dataSrc").toString());
					insertMap.put("applyType", map.get("applyType").toString());
					// sumWay comes from the caller and is stored as given. The 'B' in the comment
					// is only the expected value.
					insertMap.put("sumWay", sumWay);//sumway为B
					insertMap.put("isminu", map.get("isminu").toString());
					insertMap.put("exchType", map.get("exchType").toString());
					insertMap.put("bizLine", map.get("bizLine").toString());
					
					Date nowDate=new Date();
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					String currentDay=sdf.format(nowDate).toString();
					insertMap.put("currentDay",StringUtil.asDate(currentDay, "yyyy-MM-dd"));
					//判断是否含有相同的KPIcode和sumway都一样的KPI，若有则更新该kpi的全部属性的KPI，若没有则增加一个新的kpi 
					String kpiId="";
					List kpiIds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiBaseKpiIdIsExisted", insertMap);//判断kpicode和sumway都一样的基本信息是否存在
					if(null!=kpiIds&&kpiIds.size()>0){
						param=(HashMap<String, Object>) kpiIds.get(0);
						kpiId=param.get("kpiId").toString();
						insertMap.put("kpiId",kpiId);
						
						allKpiCode+=insertMap.get("kpiCode").toString()+",";   //将相关的kpiCode记录下来
						
						result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForNotUsed", insertMap);
						if(result<=0){
							flag="0";
							break;
						}
						result=0;//置为初始值
						//删除该kpi所有的基本信息指标属性
						result=commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiBaseInfoForUpdateBaseKpi", insertMap);
						if(result<=0){
							flag="0";
							break;
						}
						result=0;//置为初始值
						//更新基本信息指标属性
						String[]startDates=map.get("startDate").toString().split(",");
						String[]endDates=map.get("endDate").toString().split(",");
						String[]ruleConditions=map.get("ruleCondition").toString().split(",,,");
						String[]ruleConditionViews=map.get("ruleConditionView").toString().split(",,,");
						String[]ruleConditionUs=null;
						if(null!=map.get("ruleConditionU")&&!"".equals(map.get("ruleConditionU").toString())){
							ruleConditionUs=map.get("ruleConditionU").toString().split(",,,");
						}else{
							ruleConditionUs=null;
						}
						for(int j=0;j<startDates.length;j++){
							Integer ruleId=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
							if(null==ruleId){
								ruleId=1;
							}else{
								ruleId++;
							}
							insertMap.put("ruleId", ruleId);
							insertMap.put("startDate",StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
							insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
							if(null!=ruleConditions&&ruleConditions.length>0){
								insertMap.put("ruleConditionView", ruleConditionViews[j]);
								insertMap.put("ruleCondition", ruleConditions[j]);
							}else{
								insertMap.put("ruleConditionView", "");
								insertMap.put("ruleCondition", "");
							}
							if(null!=ruleConditionUs&&ruleConditionUs.length>0){
								insertMap.put("ruleConditionU",ruleConditionUs[j]);
							}else{
								insertMap.put("ruleConditionU", "");
							}
							result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
							if(result<=0){
								flag="0";
								break;
							}else{
								result=0;//置为初始值
							}								
						}
					}else{   //若原kpi中sumway不存在sumway为B的属性，则新生成一条sumway为B的数据
						String [] resInfo=this.updateNewKpiTypeBWhenKpiIdIsNotExisted(allKpiCode,insertMap,map);
						if(resInfo[0].equals("1")){
							allKpiCode=resInfo[1];
						}else{
							flag="0";
						}
					}
					insertMap.clear();					
				}
			}
		}catch(Exception e){
			// The exception is only printed. The caller must check ret[0] for "0".
			e.printStackTrace();
			ret[0]="0";
			return ret;
		}
		ret[0]=flag;
		ret[1]=allKpiCode;
		return ret;
	}
    //当原先的KPI中sumway不存在sumway为B的属性，则新生成一条sumway为B的数据
	public String [] updateNewKpiTypeBWhenKpiIdIsNotExisted(String allKpiCode,HashMap<String,Object>insertMap,HashMap<String,Object>map){
		Integer kpiId=null;
		String flag="1";
		String[]res={flag,allKpiCode};
		try{
			// The new kpiId is the current maximum plus 1, or 1 for an empty table. This is not
			// reserved, so concurrent callers could get the same id.
			kpiId=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId", map);
			if(null==kpiId){
				kpiId=1;
			}else{
				kpiId++;
			}
			insertMap.put("kpiId",kpiId);
			
			allKpiCode+=insertMap.get("kpiCode").toString()+",";   //将相关的kpiCode记录下来
			
			// This resets mainKpiCode to the value in map, replacing the caller's mainKpiCode
			// parameter set by the update method.
			insertMap.put("mainKpiCode",map.get("mainKpiCode"));
			int result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForNotUsed", insertMap);//插入一条新纪录到moKpiInfo表中
			// A failed header insert sets flag "0" but does not return, so the base-rule rows
			// below are still inserted.
			if(result>0){
				result=0;
			}else{
				flag="0";
			}
			// This parses date ranges and conditions the same way as the update path. The same
			// rule holds: all lists must have one entry per start date.
			String[]startDates=map.get("startDate").toString().split(",");
			String[]endDates=map.get("endDate").toString().split(",");
			String[]ruleConditions=map.get("ruleCondition").toString().split(",,,");
			String[]ruleConditionViews=map.get("ruleConditionView").toString().split(",,,");
			String[]ruleConditionUs=null;
			if(null!=map.get("ruleConditionU")&&!"".equals(map.get("ruleConditionU").toString())){
				ruleConditionUs=map.get("ruleConditionU").toString().split(",,,");
			}else{
				ruleConditionUs=null;
			}
			for(int j=0;j<startDates.length;j++){
				Integer ruleId=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
				if(null==ruleId){
					ruleId=1;
				}else{
					ruleId++;
				}
				insertMap.put("ruleId", ruleId);
				insertMap.put("startDate",StringUtil.asDate(startDates[j], "yyyy-MM-dd"));
				insertMap.put("endDate", StringUtil.asDate(endDates[j], "yyyy-MM-dd"));
				if(null!=ruleConditions&&ruleConditions.length>0){
					insertMap.put("ruleConditionView", ruleConditionViews[j]);
					insertMap.put("ruleCondition", ruleConditions[j]);
				}else{
					insertMap.put("ruleConditionView", "");
					insertMap.put("ruleCondition", "");
				}
				if(null!=ruleConditionUs&&ruleConditionUs.length>0){
					insertMap.put("ruleConditionU",ruleConditionUs[j]);
				}else{
					insertMap.put("ruleConditionU", "");
				}
				result=commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue", insertMap);
				if(result<=0){
					flag="0";
					// Rows inserted before a failed insert remain in place, and flag is set to
					// "0".
					break;
				}else{
					result=0;//置为初始值
				}								
			}
		}catch(Exception e){
			e.printStackTrace();
			flag="0";
			res[0]=flag;
			return res;
		}
		res[0]=flag;
		res[1]=allKpiCode;
		return res;
	}
}
