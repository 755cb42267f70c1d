package com.valbetor.etl.kpiQuery;

import com.valbetor.etl.dataMapp.DataParamInit;
import com.valbetor.etl.entity.MoKpiBaseMid;
import com.valbetor.etl.entity.MoKpiDataCol;
import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class KpiUpdateActor extends Actor {
	
	private CommonDao commonDao;
	
	public String[] getBaseKpiRuleCondition(String acctfg){
		DataParamInit dpi = new DataParamInit(new Date());
		
		String[] res = {"1", "","","",""};
		
		try {
			//获取acctfg对应的数据源字段信息
			KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
			KpiDataSrc kds = kpiQueryService.queryDataSrcWithoutDict(acctfg);
			
			
			Map<String, MoKpiDataCol> dataColumMaps = kpiQueryService.queryMoKpiDataColMap(acctfg);
			Set<String> dataCols = kpiQueryService.getAllDataCols(dataColumMaps);
			Map<String, String> processMap = kpiQueryService.getProcessMap(dataColumMaps);

			
			
			String dataColumn=kds.getDataColumn(); //原表字段列表
			String colType=kds.getColType(); //原表字段类型
			String colNameP=kds.getColNameP();//目标表字段列表
			String colRuleP=kds.getColRuleP();//字段规则列表
			String useType=kds.getUseType();//字段检索类型
			String inputBoxType = kds.getInputBoxType(); //是否区间检索
			String sortNo =kds.getSortNo();//显示顺序
			
			String hanghao = req.getReqDataStr("hanghao");
			hanghao = hanghao.substring(0,hanghao.length()-1);
			String[] hanghaos = hanghao.split(",");
			
			
			String RULE_CONDITION_VIEW = "";
			String RULE_CONDITION = "";
			String RULE_CONDITION_Test = "";
			
			String RULE_CONDITION_VIEWs = "";
			String RULE_CONDITIONs = "";
			String RULE_CONDITION_Us = "";

			for(int i =0; i < hanghaos.length; i ++){
				RULE_CONDITION_VIEW = "";
				RULE_CONDITION = "";
				String RULE_CONDITION_U = "";
				
				if(!"".equals(dataColumn) && null != dataColumn){
					String[] dataColumns = dataColumn.split(",");
					colType.split(",");
					String[] colRulePs = colRuleP.split(",,,");
					String[] colNamePs = colNameP.split(",");
					String[] useTypes = useType.split(",");
					String[] inputBoxTypes = inputBoxType.split(",");
					sortNo.substring(0, sortNo.length()-1).split(",");
					
					for (int j=0;j<dataColumns.length;j++) {//设计成只有传了值过来的where条件才被set
						
						if(useTypes[j].equals("WHERE") || useTypes[j].equals("ALL")){
							if(inputBoxTypes[j].equals("03")){
								//日期区间
								String strValue = req.getReqDataStr(dataColumns[j]+hanghaos[i]);
								if(!"".equals(strValue) && null != strValue){
									if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
									}else {
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
									}
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("<")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "< '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "< date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "< date'"+strValue+"'";
									}else if(opert.equals("<=")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "<= '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "<= date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "<= date'"+strValue+"'";
									}else if(opert.equals("<>")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "<> '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "<> date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "<> date'"+strValue+"'";
									}else if(opert.equals("=")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "= '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "= date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "= date'"+strValue+"'";
									}else if(opert.equals(">")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "> '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + "> date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "> date'"+strValue+"'";
									}else if(opert.equals(">=")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + ">= '" + strValue + "'";
										RULE_CONDITION = RULE_CONDITION + ">= date'" + strValue + "'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + ">= date'" + strValue + "'";
									}else if(opert.equals("in")){
										 String[] strValues = strValue.split(",");
										 String tempStrValue = "";
										 String tempStrValueView = "";
										 for(int k = 0; k < strValues.length; k ++){
											 tempStrValueView = tempStrValueView + "'" + strValues[k] + "',";
											 tempStrValue = tempStrValue + "date'" + strValues[k] + "',";
										 }
										 tempStrValueView = tempStrValueView.substring(0, tempStrValueView.length()-1);
										 tempStrValue = tempStrValue.substring(0, tempStrValue.length()-1);
										 RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "in (" + tempStrValueView+")";
										 RULE_CONDITION = RULE_CONDITION + "in (" + tempStrValue+")";
										 RULE_CONDITION_Test = RULE_CONDITION_Test + "in (" + tempStrValue + ")";
									}else if(opert.equals("like")){
										 
										 RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "like '%"+strValue+"%'";
										 RULE_CONDITION = RULE_CONDITION + "like date'%"+strValue+"%'";
										 RULE_CONDITION_Test = RULE_CONDITION_Test + "like date'%" + strValue + "%'";
									}else if(opert.equals("not in")){
										String[] strValues = strValue.split(",");
										 String tempStrValue = "";
										 String tempStrValueView = "";
										 for(int k = 0; k < strValues.length; k ++){
											 tempStrValueView = tempStrValueView + "'" + strValues[k] + "',";
											 tempStrValue = tempStrValue + "date'" + strValues[k] + "',";
										 }
										 tempStrValueView = tempStrValueView.substring(0, tempStrValueView.length()-1);
										 tempStrValue = tempStrValue.substring(0, tempStrValue.length()-1);
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "not in (" + tempStrValueView+")";
										RULE_CONDITION = RULE_CONDITION + "not in date("+tempStrValue+")";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "not in date("+tempStrValue+")";
									}else if(opert.equals("not like")){
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "not like '%"+strValue+"%'";
										RULE_CONDITION = RULE_CONDITION + "not like date'%"+strValue+"%'";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "not like date'%"+strValue+"%'";
									}
								}else{
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("is not null")){
										if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
										}else {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "is not null";
										RULE_CONDITION = RULE_CONDITION + "is not null";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "is not null";
									}else if(opert.equals("is null")){
										if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
										}else {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "is null";
										RULE_CONDITION = RULE_CONDITION + "is null";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "is null";
									}
								}
							}else{
								
								String strValue = req.getReqDataStr(dataColumns[j]+hanghaos[i]);
								if(!"".equals(strValue) && null != strValue){
									if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
									}else {
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
									}
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									strValue = convertOperator(opert,strValue);
								
									RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + strValue;
									RULE_CONDITION = RULE_CONDITION + strValue;
									RULE_CONDITION_Test = RULE_CONDITION_Test + strValue;
								}else{
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("is not null")){
										if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
										}else {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "is not null";
										RULE_CONDITION = RULE_CONDITION + "is not null";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "is not null";
									}else if(opert.equals("is null")){
										if (!"".equals(RULE_CONDITION_VIEW) && null != RULE_CONDITION_VIEW) {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + " and T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + " and T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + " and T"+acctfg+"."+colRulePs[j]+" ";
										}else {
											RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION + "T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test = RULE_CONDITION_Test + "T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW = RULE_CONDITION_VIEW + "is null";
										RULE_CONDITION = RULE_CONDITION + "is null";
										RULE_CONDITION_Test = RULE_CONDITION_Test + "is null";
									}
								}
								
							}
						}
						
					}
					
					RULE_CONDITION_VIEWs = RULE_CONDITION_VIEWs +RULE_CONDITION_VIEW+",,,";
					RULE_CONDITIONs = RULE_CONDITIONs +RULE_CONDITION+",,,";
					
					//自定义规则
					String customRuleValue = req.getReqDataStr("customRule"+hanghaos[i]);
					RULE_CONDITION_U = customRuleValue;
					RULE_CONDITION_U = conditionAddDataSrcAlias(RULE_CONDITION_U, dataCols, acctfg);
					
					RULE_CONDITION_Us = RULE_CONDITION_Us + RULE_CONDITION_U + ",,,";
					//统计规则转换
					RULE_CONDITION  = dpi.convertParameter(RULE_CONDITION);
					RULE_CONDITION_Test = dpi.convertParameter(RULE_CONDITION_Test);
					RULE_CONDITION = convertStrAdd$(RULE_CONDITION,dpi);
					RULE_CONDITION_Test = convertStrAdd$(RULE_CONDITION_Test,dpi);
					RULE_CONDITION = dpi.convertParameter(RULE_CONDITION);
					RULE_CONDITION = RULE_CONDITION.replaceAll("\\$", "");
					RULE_CONDITION = RULE_CONDITION.replaceAll("T" + acctfg + "\\.", "");

					RULE_CONDITION_Test = dpi.convertParameter(RULE_CONDITION_Test);
					RULE_CONDITION_Test = RULE_CONDITION_Test.replaceAll("\\$", "");
					RULE_CONDITION_Test = RULE_CONDITION_Test.replaceAll("T" + acctfg + "\\.", "");

					
					//校验是否合法
					KpiImportActor kpiImportActor = new KpiImportActor(commonDao);
					String msg = kpiImportActor.checkCondition(acctfg,RULE_CONDITION_Test,RULE_CONDITION_U,processMap);
					if (!msg.equals("success")) {
						if (msg.equals("统计规则有误")) {
							res[0] = "0";
							res[1] = "第"+(i+1)+"统计规则有误";
							return res;
						}else if (msg.equals("自定义规则有误")) {
							res[0] = "0";
							res[1] = "第"+(i+1)+"自定义规则有误";
							return res;
						}else {
							res[0] = "0";
							res[1] = "校验失败";
							return res;
						}
						
					}
					
					RULE_CONDITIONs = convertStrAdd$(RULE_CONDITIONs,dpi);
					RULE_CONDITION_VIEWs = convertStrAdd$(RULE_CONDITION_VIEWs,dpi);
		
					
					res[0] = "1";
					res[1] = "";
					res[2] = RULE_CONDITIONs.substring(0, RULE_CONDITIONs.length()-3);
					res[3] = RULE_CONDITION_VIEWs.substring(0, RULE_CONDITION_VIEWs.length()-3);
					res[4] = RULE_CONDITION_Us.substring(0, RULE_CONDITION_Us.length()-3);
					
					
				}
			}
			
			
			
		} catch (Exception e) {
			res[0] = "0";
			res[1] = "校验失败";
			e.printStackTrace();
		}
		
		
		return  res;
		
		
	}
	
	/**
	 * 自定义规则字段自动加"T"+数据源+"."前缀
	 */
	private String conditionAddDataSrcAlias(String rULE_CONDITION_U,
			Set<String> dataCols, String dataSrc) {
		rULE_CONDITION_U = rULE_CONDITION_U.replaceAll("T" + dataSrc + ".", "");
		for (String str : dataCols) {
			rULE_CONDITION_U = rULE_CONDITION_U.replaceAll(str, "T"+dataSrc+"."+str);
		}
		return rULE_CONDITION_U;
	}
	
	private String convertStrAdd$(String str ,DataParamInit dpi ){
		for(String key :dpi.getParamMap().keySet()){
			String keyTmp = key.replaceAll("\\$", "");
			key=Matcher.quoteReplacement(key);
			str = str.replaceAll(keyTmp, key);
		}
		return str;
	}

	
	
	private String convertOperator(String opert,String strValue){
		if(opert.contains("in")){
			return opert+" ("+strValue+")";
		}
		if(opert.contains("like")){
			return opert+" '%"+strValue+"%'";
		}		
		return opert+" "+strValue;
	}
	
	
	public  HashMap changeJavaBeanToHashMap(MoKpiBaseMid moKpiBaseMid){
		HashMap hashMap = new HashMap();
		try {
			Class clazz = moKpiBaseMid.getClass();
			  // 获得类的所有属性(包括父类)，读取属性值放入map
			  Field[] fields = null;
			  List<Class> clazzs = new ArrayList();
			  while(true){
				  clazzs.add(clazz);
				  clazz = clazz.getSuperclass();
				  if(clazz.equals(Object.class)){
					  break;
				  }

			  }
			  
			  for(Class iClazz : clazzs){
			

			  fields  = iClazz.getDeclaredFields();
			  for (Field field : fields) {
				  
				   String objVal = null;
				   field.setAccessible(true);  
				   objVal = (String)field.get(moKpiBaseMid);  
				   hashMap.put(field.getName(), objVal);
			  }
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
       return hashMap;
	}
	
	public  HashMap changeJavaBeanToHashMap(MoKpiDeriveMid moKpiDeriveMid){
		HashMap hashMap = new HashMap();
		try {
			Class clazz = moKpiDeriveMid.getClass();
			  // 获得类的所有属性(包括父类)，读取属性值放入map
			  Field[] fields = null;
			  List<Class> clazzs = new ArrayList();
			  while(true){
				  clazzs.add(clazz);
				  clazz = clazz.getSuperclass();
				  if(clazz.equals(Object.class)){
					  break;
				  }

			  }
			  
			  for(Class iClazz : clazzs){
			

			  fields  = iClazz.getDeclaredFields();
			  for (Field field : fields) {
				  
				   String objVal = null;
				   field.setAccessible(true);  
				   objVal = (String)field.get(moKpiDeriveMid);  
				   hashMap.put(field.getName(), objVal);
			  }
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
       return hashMap;
	}
	

}
