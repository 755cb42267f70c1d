package com.valbetor.etl.kpiQuery;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Actor that creates or reuses KPI definitions and their rule conditions. Each public method
 * reports success as "1" or "0" rather than throwing.
 */
public class KpiInsertActor extends Actor {
	private CommonDao commonDao;
	
	/**
	 * Creates or refreshes a type-I KPI and optionally its "ALL" input value. Returns {flag,
	 * codes}, where flag is "1" on success and "0" on any failure, and codes is a comma-terminated
	 * list.
	 */
	public String[] insertNewKpiTypeI(HashMap<String, Object> map){
		String allKpiCode = "";
		String flag = "1";
		String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
		try{
			HashMap<String,Object> param = new HashMap<String,Object>();
			HashMap<String,Object> queryMap = new HashMap<String,Object>();
			HashMap<String,Object> insertMap = new HashMap<String,Object>();
			String kpiCode = "";
			// A null or empty areaNo falls back to the user's corp code, so the prefix is never
			// built from an empty area.
			if(null==map.get("areaNo")){
				kpiCode += corpCode + "I";
			} else if("".equals(map.get("areaNo").toString())){
				kpiCode += corpCode + "I";
			} else {
				kpiCode += map.get("areaNo").toString() + "I";
			}
			kpiCode = dealMainKpiCode(map,kpiCode,commonDao);
			// areaNo is overwritten only after the code prefix is built. The lookup below
			// therefore always uses the user's corp code.
			map.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryMoKpiInfoForInputKpiOldMainKpiCodeInfo", map);
			if(dbs.size()>0) {
				param = (HashMap<String,Object>)dbs.get(0);
				// When an old main code exists it replaces the derived one, so the prefix built
				// above is discarded.
				kpiCode = param.get("mainKpiCode").toString();
				insertMap.put("mainKpiCode", kpiCode);
				kpiCode = kpiCode + "A";
				// The detail code is the main code plus "A0000", e.g. main "M1" gives "M1A0000".
				String nowKpiCode = kpiCode + "0000";
				insertMap.put("kpiCode", nowKpiCode);
				String kpiId = "";
				// Reuses the existing kpiId when one is found. Otherwise kpiId stays unset for the
				// update.
				List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiInputKpiIdIsExisted", insertMap);
				if(null!=kpiIds && kpiIds.size()>0){
					param = (HashMap<String,Object>)kpiIds.get(0);
					kpiId = param.get("kpiId").toString();
					insertMap.put("kpiId", kpiId);
				}
				insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
				insertMap.put("kpiName", map.get("kpiName").toString());
				insertMap.put("mainKpiName", map.get("kpiName").toString());
				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
				insertMap.put("bizLine", map.get("bizLine").toString());
				insertMap.put("applyType", map.get("applyType").toString());
				insertMap.put("isminu", map.get("isminu").toString());
				insertMap.put("roleCode", map.get("rolecode").toString());
				insertMap.put("kpiSortNo", "00");
				Date nowDate = new Date();
				SimpleDateFormat sdf=new java.text.SimpleDateFormat( "yyyy-MM-dd" ); 
				String currentDay = sdf.format(nowDate).toString();
				// Formatting and re-parsing truncates the current time to midnight of today.
				insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
				allKpiCode += insertMap.get("kpiCode").toString()+",";
				
				// The update must touch at least one row to count as success. The insert branch
				// accepts any non-negative result.
				int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForInputFotNotUsed", insertMap);
				if(result>0){
					result = 0;
				} else {
					flag = "0";
				}
			} else {
				insertMap.put("mainKpiCode", kpiCode);
				kpiCode = kpiCode + "A";
				// The next kpiId is one above the value returned, or 1 when the query yields null.
				Integer kpiId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiInputKpiId",map);
				if(null==kpiId){
					kpiId = 1;
				} else {
					kpiId ++;
				}
				String nowKpiCode = kpiCode + "0000";
				insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
				insertMap.put("kpiName", map.get("kpiName").toString());
				insertMap.put("mainKpiName", map.get("kpiName").toString());
				insertMap.put("kpiId", kpiId);
				insertMap.put("kpiCode", nowKpiCode);
				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
				insertMap.put("bizLine", map.get("bizLine").toString());
				insertMap.put("applyType", map.get("applyType").toString());
				insertMap.put("isminu", map.get("isminu").toString());
				insertMap.put("roleCode", map.get("rolecode").toString());
				insertMap.put("kpiSortNo", "00");
				Date nowDate = new Date();
				SimpleDateFormat sdf=new java.text.SimpleDateFormat( "yyyy-MM-dd" ); 
				String currentDay = sdf.format(nowDate).toString();
				insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
				allKpiCode += insertMap.get("kpiCode").toString()+",";
				int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForInputForNotUsed", insertMap);
				if(result>=0){
					result = 0;
				} else {
					flag = "0";
				}
			}
			
			// Only allFlag "1" writes a value. It goes to the paType "10" / objNo "ALL" row keyed
			// by the KPI fields already in insertMap.
			if(null!=map.get("allFlag") && map.get("allFlag").toString().equals("1")){
				insertMap.put("paType", "10");
				insertMap.put("objNo", "ALL");
				dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputInputIdForSomeOneKpiCode", insertMap);
				if(null!=dbs && dbs.size()>0){
					param = (HashMap<String,Object>)dbs.get(0);
					// Existing input row: its inputId is kept and only the value is updated.
					insertMap.put("inputId", StringUtil.asInteger(param.get("inputId").toString()));
					// kpiValue must be present and numeric. Otherwise the exception sets flag "0".
					insertMap.put("kpiValue", StringUtil.asDouble(map.get("kpiValue").toString()));
					insertMap.put("allFlag", "1");
					int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.updatePiOrgInputKpiValueForOldKpiCode", insertMap);
					if(result>=0){
						result = 0;
					} else {
						flag = "0";
					}
				} else {
					// queryMap is never filled, so this query runs with no parameters.
					dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputNewInputId", queryMap);
					if(null!=dbs && dbs.size()>0){
						param = (HashMap<String,Object>)dbs.get(0);
						if(null!=param && null!=param.get("inputId") && !"".equals(param.get("inputId").toString())){
							// A new inputId is the returned id plus one, or 1 when there is no row
							// or the id is null or empty.
							insertMap.put("inputId", StringUtil.asInteger(param.get("inputId").toString())+1);
						} else {
							insertMap.put("inputId", StringUtil.asInteger("1"));
						}
					} else {
						insertMap.put("inputId", StringUtil.asInteger("1"));
					}
					insertMap.put("kpiValue", StringUtil.asDouble(map.get("kpiValue").toString()));
					insertMap.put("allFlag", "1");
					int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.insertPiOrgInputKpiValue", insertMap);
					if(result>=0){
						result = 0;
					} else {
						flag = "0";
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = {flag,allKpiCode};
		return resultArr;
	}
	
	
	/**
	 * Same flow as insertNewKpiTypeI, except kpiCode and mainKpiCode are taken verbatim from the
	 * caller instead of being derived. The corp-code areaNo override is not applied here.
	 */
	public String[] insertNewKpiTypeIWhenKpiCodeIsExisted(HashMap<String, Object> map){
		String allKpiCode = "";
		String flag = "1";
		try{
			HashMap<String,Object> param = new HashMap<String,Object>();
			HashMap<String,Object> queryMap = new HashMap<String,Object>();
			HashMap<String,Object> insertMap = new HashMap<String,Object>();
			String KpiCode = "";
			// map is passed as given, so this lookup uses whatever areaNo the caller supplied.
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryMoKpiInfoForInputKpiOldMainKpiCodeInfo", map);
			if(dbs.size()>0) {
				param = (HashMap<String,Object>)dbs.get(0);
				KpiCode = map.get("kpiCode").toString();
				insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
				String nowKpiCode = KpiCode;
				insertMap.put("kpiCode", nowKpiCode);
				String kpiId = "";
				List kpiIds = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiUpdate.queryOldKpiInputKpiIdIsExisted", insertMap);
				if(null!=kpiIds && kpiIds.size()>0){
					param = (HashMap<String,Object>)kpiIds.get(0);
					kpiId = param.get("kpiId").toString();
					insertMap.put("kpiId", kpiId);
				}
				insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
				insertMap.put("kpiName", map.get("kpiName").toString());
				insertMap.put("mainKpiName", map.get("kpiName").toString());
				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
				insertMap.put("bizLine", map.get("bizLine").toString());
				insertMap.put("applyType", map.get("applyType").toString());
				insertMap.put("isminu", map.get("isminu").toString());
				insertMap.put("roleCode", map.get("rolecode").toString());
				insertMap.put("kpiSortNo", "00");
				Date nowDate = new Date();
				SimpleDateFormat sdf=new java.text.SimpleDateFormat( "yyyy-MM-dd" ); 
				String currentDay = sdf.format(nowDate).toString();
				insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
				allKpiCode += insertMap.get("kpiCode").toString()+",";
				
				int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoValueForInputFotNotUsed", insertMap);
				if(result>0){
					result = 0;
				} else {
					flag = "0";
				}
			} else {
				KpiCode = map.get("kpiCode").toString();
				insertMap.put("mainKpiCode", map.get("mainKpiCode").toString());
				Integer kpiId = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiInputKpiId",map);
				if(null==kpiId){
					kpiId = 1;
				} else {
					kpiId ++;
				}
				String nowKpiCode = KpiCode;
				insertMap = judgeBasicInfoForInsertKpi(insertMap,map);
				insertMap.put("kpiName", map.get("kpiName").toString());
				insertMap.put("mainKpiName", map.get("kpiName").toString());
				insertMap.put("kpiId", kpiId);
				insertMap.put("kpiCode", nowKpiCode);
				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
				insertMap.put("bizLine", map.get("bizLine").toString());
				insertMap.put("applyType", map.get("applyType").toString());
				insertMap.put("isminu", map.get("isminu").toString());
				insertMap.put("roleCode", map.get("rolecode").toString());
				insertMap.put("kpiSortNo", "00");
				Date nowDate = new Date();
				SimpleDateFormat sdf=new java.text.SimpleDateFormat( "yyyy-MM-dd" ); 
				String currentDay = sdf.format(nowDate).toString();
				insertMap.put("currentDay", StringUtil.asDate(currentDay,"yyyy-MM-dd"));
				allKpiCode += insertMap.get("kpiCode").toString()+",";
				int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForInputForNotUsed", insertMap);
				if(result>=0){
					result = 0;
				} else {
					flag = "0";
				}
			}
			
			if(null!=map.get("allFlag") && map.get("allFlag").toString().equals("1")){
				insertMap.put("paType", "10");
				insertMap.put("objNo", "ALL");
				dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputInputIdForSomeOneKpiCode", insertMap);
				if(null!=dbs && dbs.size()>0){
					param = (HashMap<String,Object>)dbs.get(0);
					insertMap.put("inputId", StringUtil.asInteger(param.get("inputId").toString()));
					insertMap.put("kpiValue", StringUtil.asDouble(map.get("kpiValue").toString()));
					insertMap.put("allFlag", "1");
					int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.updatePiOrgInputKpiValueForOldKpiCode", insertMap);
					if(result>=0){
						result = 0;
					} else {
						flag = "0";
					}
				} else {
					dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiInsert.queryPiOrgInputNewInputId", queryMap);
					if(null!=dbs && dbs.size()>0){
						param = (HashMap<String,Object>)dbs.get(0);
						if(null!=param && null!=param.get("inputId") && !"".equals(param.get("inputId").toString())){
							insertMap.put("inputId", StringUtil.asInteger(param.get("inputId").toString())+1);
						} else {
							insertMap.put("inputId", StringUtil.asInteger("1"));
						}
					} else {
						insertMap.put("inputId", StringUtil.asInteger("1"));
					}
					insertMap.put("kpiValue", StringUtil.asDouble(map.get("kpiValue").toString()));
					insertMap.put("allFlag", "1");
					int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiInsert.insertPiOrgInputKpiValue", insertMap);
					if(result>=0){
						result = 0;
					} else {
						flag = "0";
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = {flag,allKpiCode};
		return resultArr;
	}
	
	/**
	 * Rewrites "K<name>" terms inside bracketed rule conditions of derived (type "C") KPIs into
	 * the matching KPI codes. Returns "1", or "0" on a failed update or any exception.
	 */
	public String replaceDeriveKpiRuleConditionCode(String allKpiCode,HashMap<String, Object> map){
		HashMap<String,Object> param = new HashMap<String,Object>();
		HashMap<String,String> queryMap = new HashMap<String,String>();
		String flag = "1";
		try{
			if(!"".equals(allKpiCode) && null!=allKpiCode){
				// allKpiCode is the comma-terminated list built by the insert methods, e.g.
				// "AA0000,BB0000,". The last character is dropped before splitting so no empty
				// code is produced.
				String[] allKpiCodes = allKpiCode.substring(0,(allKpiCode.length()-1)).split(",");
				for(int i=0 ;i<allKpiCodes.length;i++){
					queryMap.put("kpiCode", allKpiCodes[i]);
					List kpiTypes = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpi", queryMap);
					// Assumes every listed code has a row. An empty result throws, which the outer
					// catch turns into flag "0".
					param = (HashMap<String,Object>)kpiTypes.get(0);
					// Only derived KPIs carry rule conditions. Other types are skipped.
					if(param.get("kpiType").toString().equals("C")){
						List dbs1 = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
						String ruleCondition = "";
						String kpiId = "";
						String ruleId = "";
						String midRuleCondition = "";
						if(null!=dbs1 && dbs1.size()>0){
							for(int k = 0 ;k<dbs1.size() ;k++){
								param = (HashMap<String,Object>)dbs1.get(k);
								ruleCondition = param.get("ruleCondition").toString();
								kpiId = param.get("kpiId").toString();
								ruleId = param.get("ruleId").toString();
								// queryMap is reused from here on, so the kpiCode key from the
								// outer loop is dropped. The next outer iteration puts it back
								// before querying.
								queryMap.clear();
								if(!"".equals(ruleCondition) && null!=ruleCondition){
									String midRuleConditionName = "";
									String midRule = ruleCondition;
									// collect every term written between [ and ] in the rule condition
									while(midRule.indexOf("[")!=-1 && midRule.indexOf("]")!=-1){
										midRuleConditionName += midRule.substring(midRule.indexOf("[")+1, midRule.indexOf("]"))+",";
										midRule = midRule.substring(midRule.indexOf("]")+1);
									}
									if(midRuleConditionName.length()>0){
										midRuleConditionName = midRuleConditionName.substring(0,midRuleConditionName.length()-1);
									}
									String[] midRuleConditions = midRuleConditionName.split(",");
									for(int j=0 ;j<midRuleConditions.length;j++){
										String kpiName = "";
										try{
											// Terms that parse as numbers are constants and are
											// left as they are. Only non-numeric terms reach the
											// catch block and get a name lookup.
											Double.parseDouble(midRuleConditions[j]);
											
										} catch(Exception e){
											if(midRuleConditions[j].indexOf(".")!=-1){
												// For a dotted term the name is the text between the
												// first "K" and the first ".", e.g. "Kabc.v" gives
												// "abc". If no "K" is present, indexOf returns -1,
												// so the name starts at position 0.
												kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1,midRuleConditions[j].indexOf("."));
												queryMap.put("kpiName", kpiName);
												// Dotted terms are looked up under the current
												// user's corp code. Undotted terms use the caller's
												// areaNo.
												queryMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
												List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiNameWhenReplaceKpiName", queryMap);
												if(dbs.size()>0){
													param = (HashMap<String,Object>)dbs.get(0);
													String a = midRuleConditions[j].replace("K"+kpiName, param.get("kpiCode").toString());
													String b = midRuleConditions[j];
													// String.replace swaps every occurrence of "[b]", so
													// repeated terms are all rewritten in one pass.
													ruleCondition = ruleCondition.replace("["+b+"]", "["+a+"]");
												}
											} else {
												if(midRuleConditions[j].indexOf(")")!=-1){
													// Undotted terms end at the first ")" if there is
													// one, otherwise at the end of the term.
													kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1,midRuleConditions[j].indexOf(")"));
												} else {
													kpiName = midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1,midRuleConditions[j].length());
												}
												queryMap.put("kpiName", kpiName);
												queryMap.put("areaNo", map.get("areaNo").toString());
												List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiNameWhenReplaceKpiName", queryMap);
												if(dbs.size()>0){
													param = (HashMap<String,Object>)dbs.get(0);
													String a = midRuleConditions[j].replace("K"+kpiName, param.get("kpiCode").toString());
													String b = midRuleConditions[j];
													ruleCondition = ruleCondition.replace("["+b+"]", "["+a+"]");
												}
											}
										}
									}
									queryMap.put("ruleCondition", ruleCondition);
									queryMap.put("kpiId", kpiId);
									queryMap.put("ruleId", ruleId);
									// Written once per rule row, after all terms in that row's
									// condition have been substituted.
									int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition", queryMap);
									if(result>=0){
										result = 0;
									} else {
										// The break leaves only the loop over this KPI's rule
										// rows. Later KPI codes are still processed.
										flag = "0";
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		return flag;
	}

}
