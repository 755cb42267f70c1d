package com.valbetor.etl.kpiQuery;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KpiUpdateActor extends Actor {
					private CommonDao commonDao;

					/**
					 * 新增衍生指标信息及其衍生规则
					 * @return flag,allKpiCode  是否处理成功,指标集合
					 */
					public String[] updateMoKpiDeriveWhenKpiIdIsNotExisted(String allKpiCode, HashMap<String, Object> insertMap, HashMap<String, Object> map) {
						int result = 0;
						String flag = "1";
						String[] res = {flag, allKpiCode};
						try {
							//添加该指标的衍生信息
							Integer kpiId = 0;
							// The next kpiId is read from the database as the current value and
							// incremented here, so the first derived KPI gets 1. The insert below
							// uses that number.
							kpiId = (Integer)this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId", map);
							// A null result means no derive row exists yet for the criteria in
							// map, so numbering starts at 1.
							if (kpiId == null){
								kpiId = 1;
							}else{
								kpiId++;
							}
							insertMap.put("kpiId", kpiId);
							// Each processed code is appended with a trailing comma, for example
							// "K1,K2,". replaceDeriveKpiRuleConditionCodeForKuoHao relies on this
							// and cuts off the last character before splitting.
							allKpiCode += insertMap.get("kpiCode").toString() + ",";
							//添加一行衍生具体数据
							result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed", insertMap);
							if(result > 0){
								result = 0;
							}else{
								flag = "0";
							}
							// Existing derive rules for this KPI are removed before the rules
							// below are inserted again. A result of 0 is accepted because a KPI
							// may have had no old rules.
							result = this.commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.deleteOldMoKpiDeriveInfoForUpdateDeriveKpi", insertMap);
							if(result >= 0){
								result = 0;
							}else{
								flag = "0";
							}
							
							// startDate and endDate are comma lists matched by position. For
							// example "2020-01-01,2021-01-01" and "2020-12-31,2021-12-31" give two
							// rules. endDate needs at least as many entries as startDate, or
							// endDates[j] throws and the catch returns "0".
							String[] startDates = map.get("startDate").toString().split(",");
							String[] endDates = map.get("endDate").toString().split(",");
							String[] ruleConditions = null;
							if(null != map.get("ruleCondition") && !"".equals(map.get("ruleCondition").toString())){
								// Conditions are split on ",,," rather than "," so one condition
								// can contain single commas. When the list is present, it is
								// indexed by the same j as the dates.
								ruleConditions = map.get("ruleCondition").toString().split(",,,");
							}
							String[] ruleConditionViews = null;
							if(null != map.get("ruleConditionView") && !"".equals(map.get("ruleConditionView").toString())){
								ruleConditionViews = map.get("ruleConditionView").toString().split(",,,");
							}
							
							// There is one rule per date pair.
							Integer ruleId = 0;
							for(int j = 0; j < startDates.length; j++){
								// ruleId is queried again on every pass, so each rule sees the one
								// inserted just before it. For example, if 3 rules exist the next
								// ones are 4, 5 and so on.
								ruleId = (Integer)this.commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
								if (null == ruleId){
									ruleId = 1;
								}else{
									ruleId++;
								}
								
								insertMap.put("ruleId", ruleId);
								insertMap.put("startDate", StringUtil.asDate(startDates[j],"yyyy-MM-dd"));
								insertMap.put("endDate",StringUtil.asDate(endDates[j],"yyyy-MM-dd"));
								// When no conditions were sent, every rule gets an empty condition
								// instead of failing.
								if(null != ruleConditions && ruleConditions.length > 0){
									insertMap.put("ruleCondition",ruleConditions[j]);
								}else{
									insertMap.put("ruleCondition","");
								}
								if(null != ruleConditionViews && ruleConditionViews.length > 0){
									
									insertMap.put("ruleConditionView",ruleConditionViews[j]);
								}else{
									insertMap.put("ruleConditionView","");
								}
								
								result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue", insertMap);
								if(result > 0){
									result = 0;
								}else{
									flag = "0";
									// The first failed rule insert stops the loop. Rules already
									// inserted, the info row and the earlier delete stay as they
									// are.
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// On an exception the second element is still the allKpiCode passed
							// in, without this KPI's code.
							res[0] = "0";
							return res;
						}
						// The first element is "1" only if every step reported success; otherwise
						// it is "0". The second element is the list including this KPI's code.
						res[0] = flag;
						res[1] = allKpiCode;
						return res;
					}
					
					
					

					/**
                          * 处理新指标
                          * @return flag,allKpiCode  是否处理成功,新指标集合
                          */
                         @SuppressWarnings("unchecked")
                         public String[] updateNewKpiTypeI(HashMap<String, Object> map) {
                                 String allKpiCode = "";
                                 String flag="1";
                                 try {
                                         // 设置相关MAP
                                         HashMap<String, Object> param = new HashMap<String, Object>();
                                         HashMap<String, Object> queryMap = new HashMap<String, Object>();
                                         HashMap<String, Object> insertMap = new HashMap<String, Object>();
                                         String KpiCode = map.get("mainKpiCode").toString();
                                         String kpiId = "";
                                         insertMap.put("mainKpiCode",KpiCode);
										 // The new code is built as mainKpiCode plus "A" plus
										 // "0000". For example, "K01" becomes "K01A0000".
										 KpiCode = KpiCode + "A";
                                         String nowKpiCode = KpiCode+"0000";
                                         	 insertMap.put("kpiCode", nowKpiCode);
                                         	 insertMap.put("areaNo", map.get("areaNo"));
                                         	//取原指标信息,判断是否存在
    										 List kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiInputKpiIdIsExisted", insertMap);
    										 // kpiId is set only when an existing record is found
    										 // for this code and area. Otherwise insertMap carries
    										 // no kpiId into the update.
    										 if(null != kpiIds && kpiIds.size() > 0){
    											 param  = (HashMap<String,Object>)kpiIds.get(0);
    											 kpiId  = param.get("kpiId").toString();
    											 insertMap.put("kpiId", kpiId);
    										 }
                                         	
                                         	//处理基础信息
                                         	insertMap = this.judgeBasicInfoForInsertKpi(insertMap,map);
                                         	
                                         	
                                         	// kpiName is stored both as the name and as the main
                                         	// name.
                                         	insertMap.put("kpiName", map.get("kpiName").toString());
                                         	insertMap.put("mainKpiName", map.get("kpiName").toString());
                                         	
                                         	insertMap.put("nodeId",map.get("kpiCategoryId").toString());
                                         	
                                         	insertMap.put("kpiUsed",map.get("kpiUsed").toString());
                                         	insertMap.put("bizLine",map.get("bizLine").toString());
                                         	insertMap.put("applyType",map.get("applyType").toString());
                                         	insertMap.put("isminu",map.get("isminu").toString());
                                         	insertMap.put("roleCode",map.get("rolecode"));
                                     		insertMap.put("kpiSortNo", "00");
                                            
                                     		// Formatting to yyyy-MM-dd and parsing back drops the
                                     		// time of day. currentDay is midnight of today.
                                     		Date nowDate = new Date();
                                     		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                     		String currentDay = sdf.format(nowDate).toString();
                                     		insertMap.put("currentDay",StringUtil.asDate(currentDay,"yyyy-MM-dd"));
                                     		
                                          // Only one code is processed here, so the list is
                                          // "code,".
                                          allKpiCode += insertMap.get("kpiCode").toString() + ",";
                                          int result = 0;
                                          //更新新指标信息
                                          result = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForInputFotNotUsed", insertMap);
                                          // An update that touches no row marks the call as
                                          // failed, but processing continues.
                                          if(result > 0){
  											result = 0;
  										}else{
  											flag = "0";
  										}
                                          //处理指标录入表
                                          if(null != map.get("allFlag") && map.get("allFlag").toString().equals("1")){//本级录入
                                          	// paType "10" and objNo "ALL" select the row for the
                                          	// whole level.
                                          	insertMap.put("paType","10");
                                  			insertMap.put("objNo","ALL");
                                  			List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputInputIdForSomeOneKpiCode", insertMap);
                                  			// If an input row already exists, its inputId is
                                  			// reused and only the value is updated.
                                  			if(null != dbs && dbs.size() > 0){
                                  				param = (HashMap<String,Object>)dbs.get(0);
                                  				insertMap.put("inputId",StringUtil.asInteger(param.get("inputId").toString()));
                                  				insertMap.put("kpiValue",StringUtil.asDouble(map.get("kpiValue").toString()));
                                  				insertMap.put("allFlag","1");
                                  				//更新
                                  				result = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.updatePiOrgInputKpiValueForOldKpiCode", insertMap);
                                  				// An update of zero rows still counts as success
                                  				// here.
                                  				if(result >= 0){
                                  					result = 0;
                                  				}else{
                                  					flag = "0";
                                  				}
                                  			}else{
                                  				// queryMap is empty, so this lookup runs with no
                                  				// parameters. The new inputId is the returned value
                                  				// plus 1, for example 41 gives 42.
                                  				dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputNewInputId", queryMap);
                                  				if(null != dbs && dbs.size() > 0){
                                  					param = (HashMap<String,Object>)dbs.get(0);
                                  					// A missing, null or empty inputId falls back to 1,
                                  					// the same as an empty result.
                                  					if(null != param && null != param.get("inputId") && !"".equals(param.get("inputId").toString())){
                                  						insertMap.put("inputId",StringUtil.asInteger(param.get("inputId").toString())+1);
                                  					}else{
                                  						insertMap.put("inputId",StringUtil.asInteger("1"));
                                  					}
                                  				}else{
                                  					insertMap.put("inputId",StringUtil.asInteger("1"));
                                  				}
                                  				insertMap.put("kpiValue",StringUtil.asDouble(map.get("kpiValue").toString()));
                                  				insertMap.put("allFlag","1");
            									//新增
            									result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.insertPiOrgInputKpiValue", insertMap);
            									// A result of 0 is accepted as success for this
            									// insert.
            									if(result >= 0){
                                      				result = 0;
                                      			}else{
                                      				flag = "0";
                                      			}
                                  			}
                                          }
                                 }catch (Exception e) {
                                          e.printStackTrace();
                                          flag = "0";
                                  }
                                  // This holds the same flag and code list pair as the other
                                  // update methods.
                                  String[] result = {flag,allKpiCode};
                                  return result;
                          }
					
					
					/**
                          * 处理已存在编码的指标
                          * @return flag,allKpiCode  是否处理成功,指标集合
                          */
                         @SuppressWarnings("unchecked")
                         public String[] updateNewKpiTypeIWhenKpiCodeIsExisted(HashMap<String, Object> map) {
                                 String allKpiCode = "";
                                 String flag="1";
                                 try {
                                         // 设置相关MAP
                                         HashMap<String, Object> param = new HashMap<String, Object>();
                                         HashMap<String, Object> queryMap = new HashMap<String, Object>();
                                         HashMap<String, Object> insertMap = new HashMap<String, Object>();
                                         String KpiCode = map.get("kpiCode").toString();
                                         
                                         String kpiId = "";
                                         insertMap.put("mainKpiCode",map.get("mainKpiCode").toString());
										 // Unlike updateNewKpiTypeI, the code here is kpiCode plus
										 // "A" with no "0000" suffix. mainKpiCode is taken from
										 // its own key.
										 KpiCode = KpiCode + "A";
                                         String nowKpiCode = KpiCode;
                                         	 insertMap.put("kpiCode", nowKpiCode);
                                         	 insertMap.put("areaNo", map.get("areaNo"));
                                         	//取原指标信息,判断是否存在
    										 List kpiIds = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiInputKpiIdIsExisted", insertMap);
    										 if(null != kpiIds && kpiIds.size() > 0){
    											 param  = (HashMap<String,Object>)kpiIds.get(0);
    											 kpiId  = param.get("kpiId").toString();
    											 insertMap.put("kpiId", kpiId);
    										 }
                                         	
                                         	//处理基础信息
                                         	insertMap = this.judgeBasicInfoForInsertKpi(insertMap,map);
                                         	
                                         	
                                         	insertMap.put("kpiName", map.get("kpiName").toString());
                                         	insertMap.put("mainKpiName", map.get("kpiName").toString());
                                         	
                                         	insertMap.put("nodeId",map.get("kpiCategoryId").toString());
                                         	
                                         	insertMap.put("kpiUsed",map.get("kpiUsed").toString());
                                         	insertMap.put("bizLine",map.get("bizLine").toString());
                                         	insertMap.put("applyType",map.get("applyType").toString());
                                         	insertMap.put("isminu",map.get("isminu").toString());
                                         	insertMap.put("roleCode",map.get("rolecode"));
                                     		insertMap.put("kpiSortNo", "00");
                                            
                                     		Date nowDate = new Date();
                                     		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                     		String currentDay = sdf.format(nowDate).toString();
                                     		insertMap.put("currentDay",StringUtil.asDate(currentDay,"yyyy-MM-dd"));
                                     		
                                          allKpiCode += insertMap.get("kpiCode").toString() + ",";
                                          int result = 0;
                                          //更新新指标信息
                                          result = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForInputFotNotUsed", insertMap);
                                          // An update that touches no row marks the call as
                                          // failed, but processing continues.
                                          if(result > 0){
  											result = 0;
  										}else{
  											flag = "0";
  										}
                                          //处理指标录入表
                                          if(null != map.get("allFlag") && map.get("allFlag").toString().equals("1")){//本级录入
                                          	insertMap.put("paType","10");
                                  			insertMap.put("objNo","ALL");
                                  			List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputInputIdForSomeOneKpiCode", insertMap);
                                  			if(null != dbs && dbs.size() > 0){
                                  				param = (HashMap<String,Object>)dbs.get(0);
                                  				insertMap.put("inputId",StringUtil.asInteger(param.get("inputId").toString()));
                                  				insertMap.put("kpiValue",StringUtil.asDouble(map.get("kpiValue").toString()));
                                  				insertMap.put("allFlag","1");
                                  				//更新
                                  				result = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.updatePiOrgInputKpiValueForOldKpiCode", insertMap);
                                  				if(result >= 0){
                                  					result = 0;
                                  				}else{
                                  					flag = "0";
                                  				}
                                  			}else{
                                  				// queryMap is still empty here, so the next inputId
                                  				// is taken from an unfiltered lookup, plus 1.
                                  				dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputNewInputId", queryMap);
                                  				if(null != dbs && dbs.size() > 0){
                                  					param = (HashMap<String,Object>)dbs.get(0);
                                  					if(null != param && null != param.get("inputId") && !"".equals(param.get("inputId").toString())){
                                  						insertMap.put("inputId",StringUtil.asInteger(param.get("inputId").toString())+1);
                                  					}else{
                                  						insertMap.put("inputId",StringUtil.asInteger("1"));
                                  					}
                                  				}else{
                                  					insertMap.put("inputId",StringUtil.asInteger("1"));
                                  				}
                                  				insertMap.put("kpiValue",StringUtil.asDouble(map.get("kpiValue").toString()));
                                  				insertMap.put("allFlag","1");
            									//新增
            									result = this.commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.insertPiOrgInputKpiValue", insertMap);
            									if(result >= 0){
                                      				result = 0;
                                      			}else{
                                      				flag = "0";
                                      			}
                                  			}
                                          }
                                 }catch (Exception e) {
                                          e.printStackTrace();
                                          flag = "0";
                                  }
                                  String[] result = {flag,allKpiCode};
                                  return result;
                          }
					
					/**
					 * 处理衍生指标公式里面中括号[ ] 为 K(X) 编码输出
					 */
					public String replaceDeriveKpiRuleConditionCodeForKuoHao(String allKpiCode,String areaNo) {
						HashMap<String, Object> param = new HashMap<String, Object>();
						HashMap<String, String> queryMap = new HashMap<String, String>();
						String flag = "1";
						try {
							// An empty list is skipped. In that case the method returns "1"
							// without touching any rules.
							if(!"".equals(allKpiCode) && null != allKpiCode){
								// The last character, the trailing comma added by the callers, is
								// dropped before splitting.
								String[] allKpiCodes = allKpiCode.substring(0,allKpiCode.length()-1).split(",");
								for(int i = 0; i < allKpiCodes.length; i++){
									// Only codes that pass isCkpi for this area have their
									// formulas rewritten. Other codes are ignored.
									if(this.isCkpi(allKpiCodes[i],areaNo)){
										queryMap.put("kpiCode", allKpiCodes[i]);
										List dbs = this.commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
										String ruleCondition = "";
										String kpiId = "";
										String ruleId = "";
										String midRuleCondition = "";
										// Each returned row is one rule of the KPI, and each rule
										// is rewritten and updated on its own.
										if(dbs.size() > 0){
											for(int j = 0; j < dbs.size(); j++){
												param = (HashMap<String,Object>)dbs.get(j);
												ruleCondition = param.get("ruleCondition").toString();
												
												// Brackets become K( and ). For example, "[A1]+[B2]"
												// becomes "K(A1)+K(B2)".
												ruleCondition = ruleCondition.replace("[", "K(");
												ruleCondition = ruleCondition.replace("]", ")");
												
												kpiId = param.get("kpiId").toString();
												ruleId = param.get("ruleId").toString();
												// The map is cleared and refilled for the update.
												// The outer loop puts kpiCode back before the next
												// query.
												queryMap.clear();
												queryMap.put("ruleCondition", ruleCondition);
												queryMap.put("kpiId", kpiId);
												queryMap.put("ruleId", ruleId);
												
												int reult = this.commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition", queryMap);
												// A rule update that touches no row sets flag to
												// "0", but the remaining rules are still processed.
												if(reult > 0){
													reult = 0;
												}else{
													flag = "0";
												}
												
											}
										}
									}
								}
							}
						} catch (Exception e) {
							// Any exception, including from the checks above, returns "0". Updates
							// already made stay in place.
							e.printStackTrace();
							flag = "0";
							return flag;
						}
						return flag;
					}
					private boolean isCkpi(String kpiCode, String areaNo) {
						// A code matches when it begins with areaNo and the next character is 'C'.
						// For example, with areaNo "01", "01C5" matches and "01A5" does not. A
						// code no longer than areaNo throws from charAt, and the caller's catch
						// turns that into "0".
						if(kpiCode.startsWith(areaNo) && 'C'==kpiCode.charAt(areaNo.length())  ){
							return true;
						}
						return false;
					}
}
