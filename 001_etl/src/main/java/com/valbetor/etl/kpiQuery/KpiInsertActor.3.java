package com.valbetor.etl.kpiQuery;

import com.valbetor.etl.dataMapp.DataParamInit;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the rule-condition strings for KPI statistics from request parameters
 * and checks them through the import actor.
 */
public class KpiInsertActor extends Actor {

	private CommonDao commonDao;

	/**
	 * <p>
	 * 说明：KPI基础参数信息
	 * </p>
	 */
	public String[] getBaseKpiRuleCondition(String acctfg){
		DataParamInit dpi = new DataParamInit(new Date());
		String[] res={"1","","","",""}; //返回值：是否成功，提示/报错信息，统计规则，统计时使用的试图查询条件，自定义规则
		try {
			KpiQueryService kpiQueryService=new KpiQueryService(commonDao);
			KpiDataSrc kds = kpiQueryService.queryDataSrcWithoutDict(acctfg);
			Map<String,String> processMap=kpiQueryService.queryProcessMapByDatasrc(acctfg);
			String hanghao =req.getReqDataStr("hanghao");
			Map<String,String> operatCodeName=new HashMap<String,String>();
			Map<String,String[]> inputName=new HashMap<String,String[]>();
			if(!StringUtil.isBlank(kds.getOperatCode())){
				String[] operatCode = kds.getOperatCode().split(",");
				String[] operatName = kds.getOperatName().split(",");
			}
			
			String dataColumn=kds.getDataColumn();//字段编号
			String colType=kds.getColType(); //字段类型
			String colNameP=kds.getColNameP(); //字段描述
			String colRuleP=kds.getColRuleP(); //字段编码
			String useType=kds.getUseType(); //使用类型
			String inputBoxType=kds.getInputBoxType(); //录入框类型
			String sortNo=kds.getSortNo(); //用于排序
			
			hanghao=hanghao.substring(0,hanghao.length()-1);
			String hanghaos[]=hanghao.split(",");
			String RULE_CONDITION_VIEW ="";
			String RULE_CONDITION="";
			String RULE_CONDITION_Test="";
			String RULE_CONDITION_VIEWs="";
			String RULE_CONDITIONs="";
			String RULE_CONDITION_U="";
			String RULE_CONDITION_Us="";
			//循环分行生成SQL条件
			for(int i=0;i<hanghaos.length;i++){
				RULE_CONDITION_VIEW = ""; 
				RULE_CONDITION="";
				RULE_CONDITION_U="";
				//查询分行所有条件
				if("".equals(dataColumn)|| null==dataColumn){
					continue ;
				}else{
					String dataColumns[]=dataColumn.substring(0,dataColumn.length()-1).split(",");
					String colTypes[]=colType.substring(0,colType.length()-1).split(",");
					String colRulePs[]=colRuleP.substring(0, colRuleP.length()-3).split(",,,");
					String colNamePs[]=colNameP.substring(0,colNameP.length()-1).split(",");
					
					String useTypes[]=useType.substring(0,useType.length()-1).split(",");
					String inputBoxTypes[]=inputBoxType.substring(0,inputBoxType.length()-1).split(",");
					String sortNos[]=sortNo.substring(0, sortNo.length()-1).split(",");
					//逐个字段拼接查询条件
					for(int j=0;j<dataColumns.length;j++){
						if(useTypes[j].equals("WHERE") || useTypes[j].equals("ALL")){
							
							//录入框类型为03时，统计规则中的值按date字面量拼接
							if(inputBoxTypes[j].equals("03")){
								String strValue = escapeLiteral(req.getReqDataStr(dataColumns[j]+hanghaos[i]));
								if(!"".equals(strValue) && null != strValue){//判断字段是否为空
									if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
									}else{
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
									}
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("<")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"< "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"< "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"< "+"date'"+strValue+"'";
									}else if(opert.equals("<=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"<= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"<= "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"<= "+"date'"+strValue+"'";
									}else if(opert.equals("<>")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"<> "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"<> "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"<> "+"date'"+strValue+"'";
									}else if(opert.equals("=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"= "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"= "+"date'"+strValue+"'";
									}else if(opert.equals(">")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"> "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"> "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"> "+"date'"+strValue+"'";
									}else if (opert.equals(">=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+">= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+">= "+"date'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+">= "+"date'"+strValue+"'";
									}else if(opert.equals("in")){
										String strValues[]=strValue.split(",");
										String tempStrValue="";
										String tempStrValueView="";
										for(int k=0;k<strValues.length;k++){
											tempStrValueView=tempStrValueView+"'"+strValues[k]+"',";
											tempStrValue=tempStrValue+"date'"+strValues[k]+"',";
										}
										tempStrValueView=tempStrValueView.substring(0,tempStrValueView.length()-1);
										tempStrValue=tempStrValue.substring(0,tempStrValue.length()-1);
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"in ("+tempStrValueView+")";
										RULE_CONDITION=RULE_CONDITION+"in ("+tempStrValue+")";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"in ("+tempStrValue+")";
									}else if(opert.equals("like")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"like '%"+strValue+"%'";
										RULE_CONDITION=RULE_CONDITION+"like date'%"+strValue+"%'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"like date'%"+strValue+"%'";
									}else if(opert.equals("not in")){
										String strValues[]=strValue.split(",");
										String tempStrValue="";
										String tempStrValueView="";
										for(int k=0;k<strValues.length;k++){
											tempStrValueView=tempStrValueView+"'"+strValues[k]+"',";
											tempStrValue=tempStrValue+"date'"+strValues[k]+"',";
										}
										tempStrValueView=tempStrValueView.substring(0,tempStrValueView.length()-1);
										tempStrValue=tempStrValue.substring(0,tempStrValue.length()-1);
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"not in ("+tempStrValueView+")";
										RULE_CONDITION=RULE_CONDITION+"not in date("+tempStrValue+")";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"not in date("+tempStrValue+")";
									}else if(opert.equals("not like")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"not like '%"+strValue+"%'";
										RULE_CONDITION=RULE_CONDITION+"not like date'%"+strValue+"%'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"not like date'%"+strValue+"%'";
									}
								}else{//字段录入条件为空
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("is not null")){
										if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
										}else{
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW	=	RULE_CONDITION_VIEW + "is not null";
										RULE_CONDITION=RULE_CONDITION+"is not null";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"is not null";
									}else if (opert.equals("is null")){
										if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
										}else{
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW	=	RULE_CONDITION_VIEW + "is null";
										RULE_CONDITION=RULE_CONDITION+"is null";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"is null";
									}
								}
							}else{
								String strValue = escapeLiteral(req.getReqDataStr(dataColumns[j]+hanghaos[i]));
								if(!"".equals(strValue) && null != strValue){
									if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
									}else{
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
										RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
									}
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("<")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"< "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"< "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"< "+"'"+strValue+"'";
									}else if(opert.equals("<=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"<= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"<= "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"<= "+"'"+strValue+"'";
									}else if(opert.equals("<>")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"<> "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"<> "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"<> "+"'"+strValue+"'";
									}else if(opert.equals("=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"= "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"= "+"'"+strValue+"'";
									}else if(opert.equals(">")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"> "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+"> "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"> "+"'"+strValue+"'";
									}else if (opert.equals(">=")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+">= "+"'"+strValue+"'";
										RULE_CONDITION=RULE_CONDITION+">= "+"'"+strValue+"'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+">= "+"'"+strValue+"'";
									}else if(opert.equals("in")){
										String strValues[]=strValue.split(",");
										String tempStrValue="";
										String tempStrValueView="";
										for(int k=0;k<strValues.length;k++){
											tempStrValueView=tempStrValueView+"'"+strValues[k]+"',";
											tempStrValue=tempStrValue+"'"+strValues[k]+"',";
										}
										tempStrValueView=tempStrValueView.substring(0,tempStrValueView.length()-1);
										tempStrValue=tempStrValue.substring(0,tempStrValue.length()-1);
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"in ("+tempStrValueView+")";
										RULE_CONDITION=RULE_CONDITION+"in ("+tempStrValue+")";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"in ("+tempStrValue+")";
									}else if(opert.equals("like")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"like '%"+strValue+"%'";
										RULE_CONDITION=RULE_CONDITION+"like '%"+strValue+"%'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"like '%"+strValue+"%'";
									}else if(opert.equals("not in")){
										String strValues[]=strValue.split(",");
										String tempStrValue="";
										String tempStrValueView="";
										for(int k=0;k<strValues.length;k++){
											tempStrValueView=tempStrValueView+"'"+strValues[k]+"',";
											tempStrValue=tempStrValue+"'"+strValues[k]+"',";
										}
										tempStrValueView=tempStrValueView.substring(0,tempStrValueView.length()-1);
										tempStrValue=tempStrValue.substring(0,tempStrValue.length()-1);
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"not in ("+tempStrValueView+")";
										RULE_CONDITION=RULE_CONDITION+"not in ("+tempStrValue+")";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"not in ("+tempStrValue+")";
									}else if(opert.equals("not like")){
										RULE_CONDITION_VIEW=RULE_CONDITION_VIEW+"not like '%"+strValue+"%'";
										RULE_CONDITION=RULE_CONDITION+"not like '%"+strValue+"%'";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"not like '%"+strValue+"%'";
									}
								}else{
									String opert = req.getReqDataStr(dataColumns[j]+"_opeart"+hanghaos[i]);
									if(opert.equals("is not null")){
										if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
										}else{
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW	=	RULE_CONDITION_VIEW + "is not null";
										RULE_CONDITION=RULE_CONDITION+"is not null";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"is not null";
									}else if (opert.equals("is null")){
										if(!"".equals(RULE_CONDITION_VIEW)&&null!=RULE_CONDITION_VIEW){
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + " and "+"T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION=RULE_CONDITION+" and "+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+" and "+"T"+acctfg+"."+colRulePs[j]+" ";
										}else{
											RULE_CONDITION_VIEW=RULE_CONDITION_VIEW + "T"+acctfg+"."+colNamePs[j]+" ";
											RULE_CONDITION = RULE_CONDITION+"T"+acctfg+"."+dataColumns[j]+" ";
											RULE_CONDITION_Test=RULE_CONDITION_Test+"T"+acctfg+"."+colRulePs[j]+" ";
										}
										RULE_CONDITION_VIEW	=	RULE_CONDITION_VIEW + "is null";
										RULE_CONDITION=RULE_CONDITION+"is null";
										RULE_CONDITION_Test=RULE_CONDITION_Test+"is null";
									}
								}
							}
						}
					}
					
					RULE_CONDITION_VIEWs=RULE_CONDITION_VIEWs+RULE_CONDITION_VIEW+",,,";
					RULE_CONDITIONs=RULE_CONDITIONs+RULE_CONDITION+",,,";
					String customRuleValue = req.getReqDataStr("customRule"+hanghaos[i]);
					RULE_CONDITION_U=customRuleValue;
					RULE_CONDITION_Us=RULE_CONDITION_Us+RULE_CONDITION_U+",,,";
					RULE_CONDITION=dpi.convertParameter(RULE_CONDITION);
					RULE_CONDITION=RULE_CONDITION.replaceAll("\\$", "");
					RULE_CONDITION=RULE_CONDITION.replaceAll("T"+acctfg+"\\.", "");
					RULE_CONDITION_Test=dpi.convertParameter(RULE_CONDITION_Test);
					RULE_CONDITION_Test=RULE_CONDITION_Test.replaceAll("\\$", "");
					RULE_CONDITION_Test=RULE_CONDITION_Test.replaceAll("T"+acctfg+"\\.", "");
					KpiImportActor kpiImportActor =new KpiImportActor(commonDao);
					String msg=kpiImportActor.checkCondition(acctfg,RULE_CONDITION,RULE_CONDITION_U,processMap);
					if(!msg.equals("success")){
						if(msg.equals("统计规则有误")){
							res[0]="0";
							res[1]="第"+(i+1)+"行统计规则有误，或者数据源表不存在";
							return res;
						}else if(msg.equals("自定义规则有误")){
							res[0]="0";
							res[1]="第"+(i+1)+"行自定义规则有误，或者数据源表不存在";
							return res;
						}else{
							res[0]="0";
							res[1]="校验失败";
							return res;
						}
					}else{
						res[0]="1";
						res[1]="";
						res[2]=RULE_CONDITIONs.substring(0, RULE_CONDITIONs.length()-3);
						res[3]=RULE_CONDITION_VIEWs.substring(0,RULE_CONDITION_VIEWs.length()-3);
						res[4]=RULE_CONDITION_Us.substring(0,RULE_CONDITION_Us.length()-3);
					}
				}
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			res[0]="0";
			res[1]="校验失败";
			return res;
		}
	}

	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
