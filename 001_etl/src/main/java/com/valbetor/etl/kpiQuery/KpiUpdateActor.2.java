package com.valbetor.etl.kpiQuery;

import com.valbetor.etl.entity.MoKpiBaseMid;
import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.etl.entity.MoKpiInputMid;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class KpiUpdateActor extends Actor {
	
	private CommonDao commonDao;

	/**
	 * @方法名称 : checkDeriveKpiRuleView
	 * @功能描述 : 验证衍生指标计算公式的合法性
	 * @返回值  : 状态+提示消息+匹配参数后的公式
	 */
	public String[] checkDeriveKpiRuleView(String ruleConditionView,String[] kpiNames,MoKpiDeriveMid moKpiDeriveMid){
		String ruleConditionCode = ruleConditionView; //完整公式，参数替换在此进行
		String[] returnValueS = {"1","",ruleConditionCode}; //状态+提示消息+公式
		try {
			String querySql="";
			String chekcCount="";
			String paraCode = "";
			while (ruleConditionView.indexOf("[") != -1 && ruleConditionView.indexOf("]") != -1) {
				paraCode += ruleConditionView.substring(ruleConditionView.indexOf("[") + 1, ruleConditionView.indexOf("]")) + ",";
				ruleConditionView = ruleConditionView.substring(ruleConditionView.indexOf("]") + 1);
			}
			if (paraCode.length() > 0) {
				paraCode = paraCode.substring(0, paraCode.length() - 1);	
			}
            String[] paraCodeS = paraCode.split(",");
            
            for (String param : paraCodeS) {
                try {
                	//参数整型值判断	
					Double.parseDouble(param);
				} catch (Exception e) {
					//参数是否存在校验
					String[] params = param.split("\\.");
					for (int j=0;j<params.length;j++){
						String P = params[j];
						param = P.substring(1); //参数
						HashMap<String,String> querymap = new HashMap<String, String>();
						querymap.put("param", param);
						querymap.put("areaNo", moKpiDeriveMid.getAreaNo());
						if (P.startsWith("K") && j==0){ //K参数
							querySql = "com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewK";						
							List<Element> toukuiEle = commonDao.queryByNamedSql(querySql, querymap).removeContent();
							if (toukuiEle!=null && toukuiEle.size()>0) {
								chekcCount = toukuiEle.get(0).getChildTextTrim("kpiname");
								ruleConditionCode = ruleConditionCode.replace(param,chekcCount);
							}else{
								boolean flag =false;
								for(String tempStr:kpiNames){
									if(tempStr.equals(param)){
										flag = true;
										break;
									}
								}
								if(flag) continue;
								else{
									returnValueS[0]="0";
									returnValueS[1]=param+"不存在";
									return returnValueS;
								}
							}
						}
						else if (P.startsWith("O") && j==1 && params[j-1].startsWith("K")){  //O参数
							querySql = "com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewO";						
							List<Element> toukuiEle = commonDao.queryByNamedSql(querySql, querymap).removeContent();
							if (toukuiEle!=null && toukuiEle.size()>0) {
								chekcCount = toukuiEle.get(0).getChildTextTrim("parana");
								ruleConditionCode = ruleConditionCode.replaceAll(P, "O\\$"+chekcCount+"\\$"); //需要替换的字符串应该放到$之间
							}else{
								// 检索机构是否存在
								querySql="com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiOIsDeptcode";
								Integer queryCount = (Integer)commonDao.getSqlSession().selectOne(querySql, querymap);
								if(queryCount>0) continue;
								else{
									returnValueS[0]="0";
									returnValueS[1]=param+"不存在";
									return returnValueS;
								}
							}
						}
						else if (P.startsWith("U") && j==1 && params[j-1].startsWith("K")){  //U参数
							querySql = "com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiViewU";						
							List<Element> toukuiEle = commonDao.queryByNamedSql(querySql, querymap).removeContent();
							if (toukuiEle!=null && toukuiEle.size()>0) {
								chekcCount = toukuiEle.get(0).getChildTextTrim("username");
								ruleConditionCode = ruleConditionCode.replaceAll(P, "U\\$"+chekcCount+"\\$"); //需要替换的字符串应该放到$之间
							}else{
								returnValueS[0]="0";
								returnValueS[1]=param+"不存在";
								return returnValueS;
							}
						}
						else if (P.startsWith("D") && j>=1){  //D参数
							querySql = "com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiD";						
							List<Element> toukuiEle = commonDao.queryByNamedSql(querySql, querymap).removeContent();
							if (toukuiEle!=null && toukuiEle.size()>0) {
								chekcCount = toukuiEle.get(0).getChildTextTrim("parana");
								ruleConditionCode = ruleConditionCode.replaceAll(P, "D\\$"+chekcCount+"\\$"); //需要替换的字符串应该放到$之间
							}else{
								returnValueS[0]="0";
								returnValueS[1]=param+"不存在";
								return returnValueS;
							}
						}
						else{
							returnValueS[0]="0";
							returnValueS[1]=P+"不存在";
							return returnValueS;
						}
					}
				}
			}
			returnValueS[2]=ruleConditionCode;
		} catch (Exception e) {
			e.printStackTrace();
			returnValueS[0]="0";
			returnValueS[1]="不存在";
			returnValueS[2]="";
		} 
		return returnValueS;
	}
	
	/**封装基础指标
	 */
	public MoKpiBaseMid packageMoKpiBaseMid(){
		String kpiCategoryId;
		String kpiName;
		String bizLine;
		String kpiType;
		String kpiUsed;
		String sysId;
		String taskId;
		String orgNo;//归属机构
		String areaNo;//所属区域
		String managerNo;//责任经理
		String mainKpiCode;
		MoKpiBaseMid moKpiBaseMid = new MoKpiBaseMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();//登录机构
			String orgNo1 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();//登录部门
			String managerNo1 = UserAuthenticator.currentAuthenticator().getUser().getUserCode();//登录用户代码
			
			kpiType = "B";
			kpiName = req.getReqDataStr("kpiName");//指标名称
			kpiCategoryId = req.getReqDataStr("nodeId");//分类Id
			kpiUsed = req.getReqDataStr("kpiUsed");//指标用途
			bizLine = req.getReqDataStr("bizLine");//业务条线
			String exchType = req.getReqDataStr("exchType");//交换类型
			String isminu = req.getReqDataStr("isminu");//是否允许分析调整1代表允许0代表不允许
			String acctfg =req.getReqDataStr("acctfg");//数据来源
			mainKpiCode =req.getReqDataStr("mainKpiCode");//核心指标KPI编号
			String mainKpiName =req.getReqDataStr("mainKpiName");
			moKpiBaseMid.setMainKpiCode(mainKpiCode);
			moKpiBaseMid.setMainKpiName(mainKpiName);
			//如果前台没有传递值则取默认值default
			if(null!=req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))){
				sysId = req.getReqDataStr("sysId");
				moKpiBaseMid.setSysId(sysId);
			}else{
				moKpiBaseMid.setSysId("default");
			}
			//如果前台没有传递taskId默认取1
			if(null!=req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))){
				taskId = req.getReqDataStr("taskId");
				moKpiBaseMid.setTaskId(taskId);
			}else{
				moKpiBaseMid.setTaskId("1");
			}
			if(null!=req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))){
				areaNo = req.getReqDataStr("areaNo");
				moKpiBaseMid.setAreaNo(areaNo);
			}else{
				moKpiBaseMid.setAreaNo(corpCode);
			}
			if(null!=req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))){
				orgNo = req.getReqDataStr("orgNo");
				moKpiBaseMid.setOrgNo(orgNo);
			}else{
				moKpiBaseMid.setOrgNo(orgNo1);
			}
			if(null!=req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))){
				managerNo = req.getReqDataStr("managerNo");
				moKpiBaseMid.setManagerNo(managerNo);
			}else{
				moKpiBaseMid.setManagerNo(managerNo1);
			}
			moKpiBaseMid.setKpiType(kpiType);
			moKpiBaseMid.setBizLine(bizLine);
			moKpiBaseMid.setKpiCategoryId(kpiCategoryId);
			moKpiBaseMid.setKpiUsed(kpiUsed);
			moKpiBaseMid.setKpiName(kpiName);
			moKpiBaseMid.setDataSrc(acctfg);
			
			/*** 适用机构范围 applyTypeOrg适用机构1全行0选择机构*/
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");
			if (null!=applyTypeOrg && !"".equals(applyTypeOrg)) {
				moKpiBaseMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiBaseMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");
 			if (null!=applyTypeManager && !"".equals(applyTypeManager)) {
 				moKpiBaseMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiBaseMid.setApplyTypeManager("0");
			}
 			if (moKpiBaseMid.getApplyTypeManager().equals("1")&&moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("3");
			}else if (moKpiBaseMid.getApplyTypeManager().equals("1")&&!moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("2");
			}else if (!moKpiBaseMid.getApplyTypeManager().equals("1")&&moKpiBaseMid.getApplyTypeOrg().equals("1")) {
				moKpiBaseMid.setApplyType("1");
			}

			/**计算方式：0-空1-正2-负*/
			String sumWayA = req.getReqDataStr("sumWayA");	
			if (null!=sumWayA && !"".equals(sumWayA)) {
				moKpiBaseMid.setSumWayA(sumWayA);
			}else{
				moKpiBaseMid.setSumWayA("0");
			}
			String sumWayB = req.getReqDataStr("sumWayB");
			if (null!=sumWayB && !"".equals(sumWayB)) {
				moKpiBaseMid.setSumWayB(sumWayB);
			}else{
				moKpiBaseMid.setSumWayB("0");
			}
			moKpiBaseMid.setExchType(exchType);
			moKpiBaseMid.setIsminu(isminu);
			//----------保存公式开始-----------------
			int sumRowNo = Integer.parseInt(req.getReqDataStr("sumRowNo"));//表格总行数
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");//行号字符串
			String ruleConditionAll = "";//真实指标相关的编码表达式（公式间用逗号隔开）	
			for (int i=0;i<sumRowNo;i++) {
				String dataColumnValue = req.getReqDataStr("dataColumn"+sumRowNoStrs[i]);//查询指标中的一级指标
				String[] dataColumnValues = dataColumnValue.split(",");
				List <String> paraCd = req.getReqDataTexts("paraCd"+sumRowNoStrs[i]);//参数编码
				ruleConditionAll +=dataColumnValues[2]+",";//[L]
				for(int j=0;j<paraCd.size(); j++){ //[L.1]
					String[] paraValues = paraCd.get(j).split(",");
					ruleConditionAll +=dataColumnValues[2]+"."+paraValues[1]+",";//[L.1]
				}
			}
			//公式间用逗号隔开
			moKpiBaseMid.setRuleCodeAll(ruleConditionAll.substring(0, ruleConditionAll.length()-1));
			//----------保存公式结束-----------------
			//----------保存生效日期开始------------------
			String hanghao = req.getReqDataStr("hanghao");//子页面内表格行号
			hanghao=hanghao.substring(0, hanghao.length()-1);//去掉最后一个逗号
			String[] hanghaos=hanghao.split(",");
			String startDate = "";
			String endDate = "";
			for (int i=0;i<hanghaos.length;i++) {
				startDate+=req.getReqDataStr("startDate"+hanghaos[i])+",";
				endDate+=req.getReqDataStr("endDate"+hanghaos[i])+",";
			}
			moKpiBaseMid.setStartDate(startDate.substring(0, startDate.length()-1));
			moKpiBaseMid.setEndDate(endDate.substring(0, endDate.length()-1));
			//---------保存生效日期结束-------------------
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiBaseMid;
	}
	
	/**
	 * 封装衍生指标
	 */
	public MoKpiDeriveMid packageMoKpiDeriveMid(){
		String kpiCategoryId;
		String kpiName;
		String bizLine;
		String kpiType;
		String kpiUsed;
		String sysId;
		String taskId;
		String orgNo;//归属机构
		String areaNo;//所属区域
		String managerNo;//责任经理
		String  mainKpiCode;//核心指标编码
		MoKpiDeriveMid moKpiDeriveMid = new MoKpiDeriveMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();//登录机构
			String orgNo1 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();//登录部门
			String managerNo1 = UserAuthenticator.currentAuthenticator().getUser().getUserCode();//登录用户代码
			
			kpiType = "C";
			kpiName = req.getReqDataStr("kpiName");//指标名称
			kpiCategoryId = req.getReqDataStr("nodeId");//分类Id
			kpiUsed = req.getReqDataStr("kpiUsed");//指标用途
			bizLine = req.getReqDataStr("bizLine");//业务条线
			String isminu = req.getReqDataStr("isminu");//是否允许分析调整1代表允许0代表不允许
			mainKpiCode =req.getReqDataStr("mainKpiCode");//核心指标编码
			moKpiDeriveMid.setMainKpiCode(mainKpiCode);
			//如果前台没有传递值则取默认值default
			if(null!=req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))){
				sysId = req.getReqDataStr("sysId");
				moKpiDeriveMid.setSysId(sysId);
			}else{
				moKpiDeriveMid.setSysId("default");
			}
			//如果前台没有传递taskId默认取1
			if(null!=req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))){
				taskId = req.getReqDataStr("taskId");
				moKpiDeriveMid.setTaskId(taskId);
			}else{
				moKpiDeriveMid.setTaskId("1");
			}
			if(null!=req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))){
				areaNo = req.getReqDataStr("areaNo");
				moKpiDeriveMid.setAreaNo(areaNo);
			}else{
				moKpiDeriveMid.setAreaNo(corpCode);
			}
			if(null!=req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))){
				orgNo = req.getReqDataStr("orgNo");
				moKpiDeriveMid.setOrgNo(orgNo);
			}else{
				moKpiDeriveMid.setOrgNo(orgNo1);
			}
			if(null!=req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))){
				managerNo = req.getReqDataStr("managerNo");
				moKpiDeriveMid.setManagerNo(managerNo);
			}else{
				moKpiDeriveMid.setManagerNo(managerNo1);
			}
			moKpiDeriveMid.setKpiType(kpiType);
			moKpiDeriveMid.setBizLine(bizLine);
			moKpiDeriveMid.setKpiCategoryId(kpiCategoryId);
			moKpiDeriveMid.setKpiUsed(kpiUsed);
			moKpiDeriveMid.setKpiName(kpiName);
			
			/*** 指标适用机构范围 applyTypeOrg 1 全行  0 选择机构*/
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");
			if (null!=applyTypeOrg && !"".equals(applyTypeOrg)) {
				moKpiDeriveMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiDeriveMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");
 			if (null!=applyTypeManager && !"".equals(applyTypeManager)) {
 				moKpiDeriveMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiDeriveMid.setApplyTypeManager("0");
			}
 			if (moKpiDeriveMid.getApplyTypeManager().equals("1")&&moKpiDeriveMid.getApplyTypeOrg().equals("1")) {
				moKpiDeriveMid.setApplyType("3");
			}else if (moKpiDeriveMid.getApplyTypeManager().equals("1")&&!moKpiDeriveMid.getApplyTypeOrg().equals("1")) {
				moKpiDeriveMid.setApplyType("2");
			}else if (!moKpiDeriveMid.getApplyTypeManager().equals("1")&&moKpiDeriveMid.getApplyTypeOrg().equals("1")) {
				moKpiDeriveMid.setApplyType("1");
			}

			moKpiDeriveMid.setIsminu(isminu);
			//----------保存公式开始-----------------
			int sumRowNo = Integer.parseInt(req.getReqDataStr("sumRowNo"));
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");
			String ruleConditionAll = "";
			for (int i=0;i<sumRowNo;i++) {
				List <String> paraCd = req.getReqDataTexts("paraCd"+sumRowNoStrs[i]);
				for(int j=0;j<paraCd.size(); j++){
					String[] paraValues = paraCd.get(j).split(",");
					ruleConditionAll +=paraValues[1]+",";
				}
			}
			//公式间用逗号隔开
			if(null!=ruleConditionAll && !"".equals(ruleConditionAll)){
				moKpiDeriveMid.setRuleCodeAll(ruleConditionAll.substring(0, ruleConditionAll.length()-1));
			}else{
				moKpiDeriveMid.setRuleCodeAll("");
			}
			//----------保存公式结束-----------------
			//----------保存生效日期开始------------------
			String hanghao = req.getReqDataStr("hanghao");//子页面内表格行号
			hanghao=hanghao.substring(0, hanghao.length()-1);//去掉最后一个逗号
			String[] hanghaos=hanghao.split(",");
			String startDate = "";
			String endDate = "";
			String ruleConditionView="";
			for (int i=0;i<hanghaos.length;i++) {
				startDate+=req.getReqDataStr("startDate"+hanghaos[i])+",";
				endDate+=req.getReqDataStr("endDate"+hanghaos[i])+",";
				ruleConditionView+=req.getReqDataStr("customRule"+hanghaos[i])+",,,";
			}
			moKpiDeriveMid.setStartDate(startDate.substring(0, startDate.length()-1));
			moKpiDeriveMid.setEndDate(endDate.substring(0, endDate.length()-1));
			moKpiDeriveMid.setRuleCondition(ruleConditionView.substring(0, ruleConditionView.length()-3));
			moKpiDeriveMid.setRuleConditionView(ruleConditionView.substring(0, ruleConditionView.length()-3));
			//---------保存生效日期结束-------------------
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiDeriveMid;
	}
	
	/**
	 * 封装非量化指标
	 */
	public MoKpiInputMid packageMoKpiInputMid(){
		String kpiCategoryId;
		String kpiName;
		String bizLine;
		String kpiType;
		String kpiUsed;
		String sysId;
		String taskId;
		String orgNo;//归属机构
		String areaNo;//所属区域
		String managerNo;//责任经理
		String mainKpiCode;//核心指标编码
		MoKpiInputMid moKpiInputMid = new MoKpiInputMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();//登录机构
			String orgNo1 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();//登录部门
			String managerNo1 = UserAuthenticator.currentAuthenticator().getUser().getUserCode();//登录用户代码
			kpiType = "I";
			kpiName = req.getReqDataStr("kpiName");//指标名称
			kpiCategoryId = req.getReqDataStr("nodeId");//分类Id
			kpiUsed = req.getReqDataStr("kpiUsed");//指标用途
			bizLine = req.getReqDataStr("bizLine");//业务条线
			String isminu = req.getReqDataStr("isminu");//是否允许分析调整1代表允许0代表不允许
			String rolecode = req.getReqDataStr("rolecode");//数据提供角色代码(不同用逗号隔开))
			if(rolecode!=null && !"".equals(rolecode)){ //组装数据角色参数
				String[] roles = rolecode.trim().split(",");
				rolecode = "";
				for(int i=0;i<roles.length;i++){
					if(i==roles.length-1)
						rolecode += "."+roles[i] +".";
					else
						rolecode += "."+roles[i] +".,";
				}
			}
			mainKpiCode =req.getReqDataStr("mainKpiCode");//核心指标编码
			moKpiInputMid.setMainKpiCode(mainKpiCode);
			//如果前台没有传递值则取默认值default
			if(null!=req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))){
				sysId = req.getReqDataStr("sysId");
				moKpiInputMid.setSysId(sysId);
			}else{
				moKpiInputMid.setSysId("default");
			}
			//如果前台没有传递taskId默认取1
			if(null!=req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))){
				taskId = req.getReqDataStr("taskId");
				moKpiInputMid.setTaskId(taskId);
			}else{
				moKpiInputMid.setTaskId("1");
			}
			if(null!=req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))){
				areaNo = req.getReqDataStr("areaNo");
				moKpiInputMid.setAreaNo(areaNo);
			}else{
				moKpiInputMid.setAreaNo(corpCode);
			}
			if(null!=req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))){
				orgNo = req.getReqDataStr("orgNo");
				moKpiInputMid.setOrgNo(orgNo);
			}else{
				moKpiInputMid.setOrgNo(orgNo1);
			}
			if(null!=req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))){
				managerNo = req.getReqDataStr("managerNo");
				moKpiInputMid.setManagerNo(managerNo);
			}else{
				moKpiInputMid.setManagerNo(managerNo1);
			}
			moKpiInputMid.setKpiType(kpiType);
			moKpiInputMid.setBizLine(bizLine);
			moKpiInputMid.setKpiCategoryId(kpiCategoryId);
			moKpiInputMid.setKpiUsed(kpiUsed);
			moKpiInputMid.setKpiName(kpiName);
			
			/*** 指标适用机构范围 applyTypeOrg 1 全行  0 选择机构*/
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");
			if (null!=applyTypeOrg && !"".equals(applyTypeOrg)) {
				moKpiInputMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiInputMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");
 			if (null!=applyTypeManager && !"".equals(applyTypeManager)) {
 				moKpiInputMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiInputMid.setApplyTypeManager("0");
			}
 			if (moKpiInputMid.getApplyTypeManager().equals("1")&&moKpiInputMid.getApplyTypeOrg().equals("1")) {
				moKpiInputMid.setApplyType("3");
			}else if (moKpiInputMid.getApplyTypeManager().equals("1")&&!moKpiInputMid.getApplyTypeOrg().equals("1")) {
				moKpiInputMid.setApplyType("2");
			}else if (!moKpiInputMid.getApplyTypeManager().equals("1")&&moKpiInputMid.getApplyTypeOrg().equals("1")) {
				moKpiInputMid.setApplyType("1");
			}
			
			moKpiInputMid.setIsminu(isminu);
			moKpiInputMid.setRolecode(rolecode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiInputMid;
		
	}
	
	
	
}
