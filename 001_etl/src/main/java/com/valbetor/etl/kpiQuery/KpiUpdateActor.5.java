package com.valbetor.etl.kpiQuery;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class KpiUpdateActor extends Actor{
	public String KpiImportActor_SYS_ID = "default";//默认系统Id
	public String KpiImportActor_TASK_ID = "1";//默认任务Id
	private CommonDao commonDao;
	
	/**
	 * 指标更新
	 * @param map 需要更新的指标  sumWayA  kpiName kpiType(B,C,I) etc
	 * @return String[] [0]标识更新结果，1成功，0失败
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public String[] updateExcelsIntoDB(HashMap<String,Object> map){
		String flag = "1";
		String errorInfo = "";
		String allKpiCode = "";
		String retInfo[] = {flag,errorInfo};
		try{
			@SuppressWarnings("rawtypes")
			List dbs = null;
			HashMap<String, String> queryMap = new HashMap<>();
			int result = 0;
			HashMap<String,Object> param = new HashMap<>();
			if(map.get("kpiType").toString().equals("B")){//基础指标
				String[] res = updateNewKpiTypeB(map);
				flag = res[0];
				allKpiCode += res[1];
				if(flag.equals("0")){
					errorInfo += "更新基础指标失败，请联系管理员";
				}
			}else if(map.get("kpiType").toString().equals("C")){//派生指标
				if(null != map.get("kpiCode") && !"".equals(map.get("kpiCode").toString())){//需要更新已经存在的指标
					String[] res = updateNewKpiTypeCWhenKpiCodeIsExisted(map);
					flag = res[0];
					allKpiCode += res[1];
					if(flag.equals("0")){
						errorInfo += "更新派生失败，请联系管理员";
					}
				}else{
					String[] res = updateNewKpiTypeC(map);
					flag = res[0];
					allKpiCode += res[1];
					if(flag.equals("0")){
						errorInfo += "更新派生失败，请联系管理员";
					}
				}
			}else if(map.get("kpiType").toString().equals("I")){//手工指标
				if(null != map.get("kpiCode") && !"".equals(map.get("kpiCode").toString())){//需要更新已经存在的指标
					String[] res = updateNewKpiTypeIWhenKpiCodeIsExisted(map);
					flag = res[0];
					allKpiCode += res[1];
					if(flag.equals("0")){
						errorInfo += "更新手工指标失败，请联系管理员";
					}
				}else{
					String[] res = updateNewKpiTypeI(map);
					flag = res[0];
					allKpiCode += res[1];
					if(flag.equals("0")){
						errorInfo += "更新手工指标失败，请联系管理员";
					}
				}
			}

			// Each later step runs only while flag is still "1", so the first failing step decides
			// the error text and every step after it is skipped.
			if(flag.equals("1")){
				//指标配置公式，中文转编号
				flag = replaceDeriveKpiRuleConditionCode(allKpiCode,map);
				if(flag.equals("0")){
					errorInfo += "替换派生指标配置公式的中文失败，请联系管理员";
				}
			}
			
			if(flag.equals("1")){
				//派生指标更新完成后，检查派生指标配置是否正确
				String[] allKpiCodes = allKpiCode.substring(0, (allKpiCode.length() - 1)).split(",");
				for (int i = 0; i < allKpiCodes.length; i++) {
					// The same code is passed as both arguments, so each collected indicator is
					// checked against itself for a formula that refers back to it.
					flag = checkDeriveKpiRuleConditionIsCorrect(allKpiCodes[i],allKpiCodes[i]);
					if(flag.equals("0")){
						//表示派生指标配置错误
						queryMap.clear();
						queryMap.put("kpiCode", allKpiCodes[i]);
						dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiCodeForKpiName", queryMap);
						if(dbs.size() > 0){
							param = (HashMap<String, Object>) dbs.get(0);
							if(null != param){
								errorInfo += param.get("kpiName").toString() + "的指标配置公式错误，可能存在引用自己的情况，请修改后尝试重新导入";
							}
							queryMap.clear();
						}
						// Only the first indicator with a bad formula is reported; the loop stops
						// there and the remaining codes are not checked.
						break;
					}
				}
			}
			
			if(flag.equals("1")){
				//派生指标配置公式中的中文替换后，处理方括号的问题
				flag = replaceDeriveKpiRuleConditionCodeForKuoHao(allKpiCode,map.get("areaNo")+"");
				if(flag.equals("0")){
					errorInfo += "替换派生指标配置公式的中括号失败，请联系管理员";
				}
			}
			
			if(flag.equals("1")){
				//检查通过后修改指标状态
				String[] allKpiCodes = allKpiCode.substring(0, (allKpiCode.length() - 1)).split(",");
				Arrays.asList(allKpiCodes);
				HashMap<String,Object> queryMap2 = new HashMap<>();
				// queryMap2 stays empty, so this status update gets no indicator codes and
				// succeeds only if the named SQL itself changes at least one row.
				result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoStatusWhenCheckIsCorrect",queryMap2);
				if(result > 0){
					result = 0;
				}else{
					flag = "0";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			flag = "0";
			errorInfo = "导更新出现异常，请稍后重试，或联系管理员";
		}
		retInfo[0] = flag;
		retInfo[1] = errorInfo;
		return retInfo;
	}
	
	/**
	 * 判断基本信息是否存在
	 * @param insertMap 插入到数据库中的 Map
	 * @param map 用户填写的 Map
	 * @return HashMap<String,Object> 插入到数据库中的 Map
	 */
	public HashMap<String,Object> judgeBasicInfoForInsertKpi(HashMap<String,Object> insertMap,HashMap<String,Object> map){
		//判断sysId
		if(null == map.get("sysId")){//不存在，使用默认的
			insertMap.put("sysId", KpiImportActor_SYS_ID);
		}else if("".equals(map.get("sysId").toString())){//不存在，使用默认的
			insertMap.put("sysId", KpiImportActor_SYS_ID);
		}else{
			insertMap.put("sysId", map.get("sysId").toString());
		}
		//判断taskId
		if(null == map.get("taskId")){//不存在，使用默认的
			insertMap.put("taskId", KpiImportActor_TASK_ID);
		}else if("".equals(map.get("taskId").toString())){//不存在，使用默认的
			insertMap.put("taskId", KpiImportActor_TASK_ID);
		}else{
			insertMap.put("taskId", map.get("taskId").toString());
		}
		//获取当前用户的法人编码
		String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
		//判断机构号是否为空
		if(null == map.get("areaNo")){
			insertMap.put("areaNo", corpCode);
		}else if("".equals(map.get("areaNo").toString())){
			insertMap.put("areaNo", corpCode);
		}else{
			insertMap.put("areaNo", map.get("areaNo").toString());
		}
		//判断部门编码
		if(null == map.get("orgNo")){
			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		}else if("".equals(map.get("orgNo").toString())){
			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		}else{
			insertMap.put("orgNo", map.get("orgNo").toString());
		}
		//判断经办人编码
		if(null == map.get("managerNo")){
			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		}else if("".equals(map.get("managerNo").toString())){
			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		}else{
			insertMap.put("managerNo", map.get("managerNo").toString());
		}
		//判断私有标志，总行标志是0，支行未填时标志是1
		if((null != map.get("privateFlag")) && (!"".equals(map.get("privateFlag").toString()))){
			if(UserAuthenticator.currentAuthenticator().getUser().getAreano().equals("0000")){//总行
				insertMap.put("privateFlag", "0");
			}else{//支行
				insertMap.put("privateFlag", map.get("privateFlag").toString());
			}
		}else{
			if(UserAuthenticator.currentAuthenticator().getUser().getAreano().equals("0000")){//总行
				insertMap.put("privateFlag", "0");
			}else{//支行
				insertMap.put("privateFlag", "1");
			}
		}
		return insertMap;
	}
	
	/**
	 * 更新新的基础指标
	 * @param map 指标信息如下 
	 * 	mainKpiCode 主指标编号
	 * 	kpiCode 不为空时表示更新已经存在的指标
	 * 	sumWayA  sumWayB  为 1 时按对应的汇总方式更新指标
	 * 
	 * @return String[] 固定长度 2
	 * 	flag	String	全局标识，1:成功 0:失败
	 * 	allKpiCode 当前修改的指标编号
	 */
	public String[] updateNewKpiTypeB(HashMap<String,Object> map){
		String flag = "1";
		String allKpiCode = "";
		HashMap<String,Object> insertMap = new HashMap<>();
		// mainKpiCode, sumWayA and sumWayB must be present; a null value throws a
		// NullPointerException here or inside the try, where it becomes flag "0".
		String mainKpiCode = map.get("mainKpiCode").toString();
		int res = 0;
		try{
			if(null != map.get("kpiCode") && !"".equals(map.get("kpiCode").toString())){//不为空表示需要更新已经存在的指标

				insertMap.put("mainKpiCode", mainKpiCode);
				res = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoMainCodeStatus", insertMap);
				if(res > 0){
					//指标更新成功
					res = 0;
				}else{
					//指标更新失败
					flag = "0";
					String[] resultArr = new String[]{flag,""};
					return resultArr;
				}
				insertMap.clear();
				
				if(map.get("sumWayA").toString().equals("1")){
					// allKpiCode starts empty and is passed into each call; the returned string
					// replaces it, so B's call receives what A's call produced.
					String[] resInfo = updateNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(allKpiCode,mainKpiCode,"A",map);
					if(resInfo[0].equals("1")){
						allKpiCode = resInfo[1];
					}else{
						flag = "0";
					}
				}
				// sumWayB is handled only when sumWayA succeeded or was not requested.
				if(flag.equals("1")){
					if(map.get("sumWayB").toString().equals("1")){
						String[] resInfo = updateNewKpiTypeBAccordingToSumWayWhenKpiCodeIsExisted(allKpiCode,mainKpiCode,"B",map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
				}
			}else{//为空，表示产生新的指标来更新
				insertMap.put("mainKpiCode", mainKpiCode);
				res = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiUpdate.updateMoKpiInfoMainCodeStatus", insertMap);
				if(res > 0){
					//指标更新成功
					res = 0;
				}else{
					//指标更新失败
					flag = "0";
					String[] resultArr = new String[]{flag,""};
					return resultArr;
				}
				insertMap.clear();
				
				if(map.get("sumWayA").toString().equals("1")){
					String[] resInfo = updateNewKpiTypeBAccordingToSumWay(allKpiCode,mainKpiCode,"A",map);
					if(resInfo[0].equals("1")){
						allKpiCode = resInfo[1];
					}else{
						flag = "0";
					}
				}
				if(flag.equals("1")){
					if(map.get("sumWayB").toString().equals("1")){
						String[] resInfo = updateNewKpiTypeBAccordingToSumWay(allKpiCode,mainKpiCode,"B",map);
						if(resInfo[0].equals("1")){
							allKpiCode = resInfo[1];
						}else{
							flag = "0";
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			flag = "0";
		}
		String[] resultArr = new String[]{flag,allKpiCode};
		return resultArr;
	}


}
