package com.valbetor.etl.kpiQuery;
import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.etl.entity.MoKpiInputMid;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;
import java.util.List;

public class KpiInsertActor extends Actor {

	/**
	 * 封装衍生KPI信息
	 */
	public MoKpiDeriveMid packageMoKpiDeriveMid() {
		MoKpiDeriveMid moKpiDeriveMid = new MoKpiDeriveMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
			String orgNo = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
			String managerNo = UserAuthenticator.currentAuthenticator().getUser().getUserCode();
			String kpiType = "C";	//衍生KPI
			String kpiName = req.getReqDataStr("kpiName");
			String kpiCategoryId = req.getReqDataStr("nodeId");
			String kpiUsed = req.getReqDataStr("kpiUsed");
			String bizLine = req.getReqDataStr("bizLine");
			String isminu = req.getReqDataStr("isminu");
			if (null != req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))) {
				moKpiDeriveMid.setSysId(req.getReqDataStr("sysId"));
			} else {
				moKpiDeriveMid.setSysId("default");
			}
			if (null != req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))) {
				moKpiDeriveMid.setTaskId(req.getReqDataStr("taskId"));
			} else {
				moKpiDeriveMid.setTaskId("1");
			}
			if (null != req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))) {
				moKpiDeriveMid.setAreaNo(req.getReqDataStr("areaNo"));
			} else {
				moKpiDeriveMid.setAreaNo(corpCode);
			}
			if (null != req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))) {
				moKpiDeriveMid.setOrgNo(req.getReqDataStr("orgNo"));
			} else {
				moKpiDeriveMid.setOrgNo(orgNo);
			}
			if (null != req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))) {
				moKpiDeriveMid.setManagerNo(req.getReqDataStr("managerNo"));
			} else {
				moKpiDeriveMid.setManagerNo(managerNo);
			}
			moKpiDeriveMid.setKpiType(kpiType);
			moKpiDeriveMid.setBizLine(bizLine);
			moKpiDeriveMid.setKpiCategoryId(kpiCategoryId);
			moKpiDeriveMid.setKpiUsed(kpiUsed);
			moKpiDeriveMid.setKpiName(kpiName);
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");	//是否适用机构  0-否，1-是
			if(null != applyTypeOrg && !"".equals(applyTypeOrg)){
				moKpiDeriveMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiDeriveMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");	//是否适用客户经理  0-否，1-是
			if(null != applyTypeManager && !"".equals(applyTypeManager)){
				moKpiDeriveMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiDeriveMid.setApplyTypeManager("0");
			}
			
			if((moKpiDeriveMid.getApplyTypeManager()).equals("1") && (moKpiDeriveMid.getApplyTypeOrg()).equals("1")){
				moKpiDeriveMid.setApplyType("3");	//同时适用机构、客户经理  3-机构、客户经理
			}else if((moKpiDeriveMid.getApplyTypeManager()).equals("1") && !(moKpiDeriveMid.getApplyTypeOrg()).equals("1")){
				moKpiDeriveMid.setApplyType("2");	//适用客户经理  2-客户经理
			}else if(!(moKpiDeriveMid.getApplyTypeManager()).equals("1") && (moKpiDeriveMid.getApplyTypeOrg()).equals("1")){
				moKpiDeriveMid.setApplyType("1");	//适用机构   1-机构
			}
			moKpiDeriveMid.setIsminu(isminu);
			//得到规则树的层数
			int sumRowNo = Integer.parseInt(req.getReqDataStr("sumRowNo"));
			//转换字符串为数组
			String[] sumRowNoStrs = req.getReqDataStr("sumRowNoStr").split(",");
			//拼接规则所有条件
			String ruleConditionAll = "";
			for(int i = 0; i < sumRowNo; i++){
				List<String> paraCd = req.getReqDataTexts("paraCd"+sumRowNoStrs[i]);
				for(int j = 0; j < paraCd.size(); j++){
					String[] paraValues = paraCd.get(j).split(",");
					ruleConditionAll = ruleConditionAll + paraValues[1] + ",";
				}
			}
			if(null != ruleConditionAll && !"".equals(ruleConditionAll)){
				moKpiDeriveMid.setRuleCodeAll(ruleConditionAll.substring(0, ruleConditionAll.length()-1));
			}else{
				moKpiDeriveMid.setRuleCodeAll("");
			}
			//行号以逗号分隔并以逗号结尾
			String hanghao = req.getReqDataStr("hanghao");
			hanghao = hanghao.substring(0,hanghao.length() - 1);
			String[] hanghaos = hanghao.split(",");
			//规则条件起始日期过期日期
			String startDate = "",endDate = "";
			//规则条件
			String ruleConditionView = "";
			//取出规则信息
			for(int i = 0; i < hanghaos.length; i++){
				startDate = startDate + req.getReqDataStr("startDate"+hanghaos[i]) + ",";
				endDate = endDate + req.getReqDataStr("endDate"+hanghaos[i]) + ",";
				ruleConditionView = ruleConditionView + req.getReqDataStr("customRule"+hanghaos[i]) + ",,,";
			}
			moKpiDeriveMid.setStartDate(startDate.substring(0, startDate.length()-1));
			moKpiDeriveMid.setEndDate(endDate.substring(0, endDate.length()-1));
			moKpiDeriveMid.setRuleCondition(ruleConditionView.substring(0, ruleConditionView.length()-3));
			moKpiDeriveMid.setRuleConditionView(ruleConditionView.substring(0, ruleConditionView.length()-3));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiDeriveMid;
	}

	/**
	 * 封装基础KPI实体
	 */
	public MoKpiInputMid packageMoKpiInputMid() {
		MoKpiInputMid moKpiInputMid = new MoKpiInputMid();
		try {
			String corpCode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
			String orgNo = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
			String managerNo = UserAuthenticator.currentAuthenticator().getUser().getUserCode();
			String kpiType = "I"; // 基础KPI
			String kpiName = req.getReqDataStr("kpiName");
			String kpiCategoryId = req.getReqDataStr("nodeId");
			String kpiUsed = req.getReqDataStr("kpiUsed");
			String bizLine = req.getReqDataStr("bizLine");
			String isminu = req.getReqDataStr("isminu");
			
			String roleCode = req.getReqDataStr("rolecode");
			if(StringUtil.isNullOrEmpty(roleCode)) {
			    roleCode = UserAuthenticator.currentAuthenticator().getUser().getDefaultrole();
			} 
			String[] roles = roleCode.trim().split(",");
			roleCode = "";
			for(int i=0;i<roles.length;i++){
			    if(i == roles.length-1) {
			        roleCode = roleCode + "." + roles[i] + ".";
			    } else {
			        roleCode = roleCode + "." + roles[i] + ".,";
			    }
			}
			
			if (null != req.getReqDataStr("sysId") && !"".equals(req.getReqDataStr("sysId"))) {
				moKpiInputMid.setSysId(req.getReqDataStr("sysId"));
			} else {
				moKpiInputMid.setSysId("default");
			}
			if (null != req.getReqDataStr("taskId") && !"".equals(req.getReqDataStr("taskId"))) {
				moKpiInputMid.setTaskId(req.getReqDataStr("taskId"));
			} else {
				moKpiInputMid.setTaskId("1");
			}
			if (null != req.getReqDataStr("areaNo") && !"".equals(req.getReqDataStr("areaNo"))) {
				moKpiInputMid.setAreaNo(req.getReqDataStr("areaNo"));
			} else {
				moKpiInputMid.setAreaNo(corpCode);
			}
			if (null != req.getReqDataStr("orgNo") && !"".equals(req.getReqDataStr("orgNo"))) {
				moKpiInputMid.setOrgNo(req.getReqDataStr("orgNo"));
			} else {
				moKpiInputMid.setOrgNo(orgNo);
			}
			if (null != req.getReqDataStr("managerNo") && !"".equals(req.getReqDataStr("managerNo"))) {
				moKpiInputMid.setManagerNo(req.getReqDataStr("managerNo"));
			} else {
				moKpiInputMid.setManagerNo(managerNo);
			}
			moKpiInputMid.setKpiType(kpiType);
			moKpiInputMid.setBizLine(bizLine);
			moKpiInputMid.setKpiCategoryId(kpiCategoryId);
			moKpiInputMid.setKpiUsed(kpiUsed);
			moKpiInputMid.setKpiName(kpiName);
			String applyTypeOrg = req.getReqDataStr("applyTypeOrg");	//是否适用机构  0-否，1-是
			if(null != applyTypeOrg && !"".equals(applyTypeOrg)){
				moKpiInputMid.setApplyTypeOrg(applyTypeOrg);
			}else{
				moKpiInputMid.setApplyTypeOrg("0");
			}
			String applyTypeManager = req.getReqDataStr("applyTypeManager");	//是否适用客户经理  0-否，1-是
			if(null != applyTypeManager && !"".equals(applyTypeManager)){
				moKpiInputMid.setApplyTypeManager(applyTypeManager);
			}else{
				moKpiInputMid.setApplyTypeManager("0");
			}
			if((moKpiInputMid.getApplyTypeManager()).equals("1") && (moKpiInputMid.getApplyTypeOrg()).equals("1")){
				moKpiInputMid.setApplyType("3");	//同时适用机构、客户经理  3-机构、客户经理
			}else if((moKpiInputMid.getApplyTypeManager()).equals("1") && !(moKpiInputMid.getApplyTypeOrg()).equals("1")){
				moKpiInputMid.setApplyType("2");	//适用客户经理  2-客户经理
			}else if(!(moKpiInputMid.getApplyTypeManager()).equals("1") && (moKpiInputMid.getApplyTypeOrg()).equals("1")){
				moKpiInputMid.setApplyType("1");	//适用机构   1-机构
			}
			moKpiInputMid.setIsminu(isminu);
			moKpiInputMid.setRolecode(roleCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moKpiInputMid;
	}
	
}
