/*
 * Intermediate record for one base KPI row during import. It holds identifying fields (system,
 * task, area, organisation, manager), classification (type, business line, category, usage, apply
 * types), the main KPI, data source, summary methods, exchange type, rule code and condition
 * texts, validity dates, a result slot (success flag, error message), a private flag and the KPI
 * code. Every field is a String, including the dates and flags, so values keep exactly the text
 * they were read with and nothing is parsed or validated here.
 */
package com.valbetor.etl.entity;

/**
 * MoKpi基础指标导入解析用中间对象 (全部属性为String，按属性名转为HashMap)
 */
public class MoKpiBaseMid {

	/**
	 * sysId, taskId and areaNo appear together with kpiCode in MoKpiInfoCommon, which holds the
	 * shared identifying subset of this record.
	 */
	private String sysId;
	private String taskId;
	private String areaNo;
	private String orgNo;
	private String managerNo;
	private String kpiType;
	private String bizLine;
	private String kpiCategoryId;
	private String kpiUsed;
	private String kpiName;
	private String applyTypeOrg;
	private String applyTypeManager;
	private String applyType;
	/**
	 * isminu is kept under this exact name. Property names come from the getters, so renaming the
	 * field or its accessors changes the property key.
	 */
	private String isminu;
	private String mainKpiCode;
	private String mainKpiName;
	private String dataSrc;
	/**
	 * sumWayA, sumWayB and exchType exist only in the base record; MoKpiDeriveMid has none of them
	 * and carries notCheck instead.
	 */
	private String sumWayA;
	private String sumWayB;
	private String exchType;
	private String ruleCodeAll;
	/**
	 * The dates are text here, so a value read as text stays that exact text. Any parsing into
	 * Date, the type ApSbjInputValue holds, has to happen elsewhere.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Three condition texts are kept side by side: ruleCondition, ruleConditionView and
	 * ruleConditionU. Only the last one is absent from MoKpiDeriveMid.
	 */
	private String ruleCondition;
	private String ruleConditionView;
	private String ruleConditionU;
	/**
	 * successFlag and errorMsg start null and change only through their setters, so a record's
	 * outcome is unknown until some step fills them.
	 */
	private String successFlag;
	private String errorMsg;
	private String privateFlag;
	/**
	 * There is no constructor, so kpiCode and every other field stay null until set.
	 */
	private String kpiCode;

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getManagerNo() {
		return managerNo;
	}

	public void setManagerNo(String managerNo) {
		this.managerNo = managerNo;
	}

	public String getKpiType() {
		return kpiType;
	}

	public void setKpiType(String kpiType) {
		this.kpiType = kpiType;
	}

	public String getBizLine() {
		return bizLine;
	}

	public void setBizLine(String bizLine) {
		this.bizLine = bizLine;
	}

	public String getKpiCategoryId() {
		return kpiCategoryId;
	}

	public void setKpiCategoryId(String kpiCategoryId) {
		this.kpiCategoryId = kpiCategoryId;
	}

	public String getKpiUsed() {
		return kpiUsed;
	}

	public void setKpiUsed(String kpiUsed) {
		this.kpiUsed = kpiUsed;
	}

	public String getKpiName() {
		return kpiName;
	}

	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}

	public String getApplyTypeOrg() {
		return applyTypeOrg;
	}

	public void setApplyTypeOrg(String applyTypeOrg) {
		this.applyTypeOrg = applyTypeOrg;
	}

	public String getApplyTypeManager() {
		return applyTypeManager;
	}

	public void setApplyTypeManager(String applyTypeManager) {
		this.applyTypeManager = applyTypeManager;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getIsminu() {
		return isminu;
	}

	public void setIsminu(String isminu) {
		this.isminu = isminu;
	}

	public String getMainKpiCode() {
		return mainKpiCode;
	}

	public void setMainKpiCode(String mainKpiCode) {
		this.mainKpiCode = mainKpiCode;
	}

	public String getMainKpiName() {
		return mainKpiName;
	}

	public void setMainKpiName(String mainKpiName) {
		this.mainKpiName = mainKpiName;
	}

	public String getDataSrc() {
		return dataSrc;
	}

	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}

	public String getSumWayA() {
		return sumWayA;
	}

	public void setSumWayA(String sumWayA) {
		this.sumWayA = sumWayA;
	}

	public String getSumWayB() {
		return sumWayB;
	}

	public void setSumWayB(String sumWayB) {
		this.sumWayB = sumWayB;
	}

	public String getExchType() {
		return exchType;
	}

	public void setExchType(String exchType) {
		this.exchType = exchType;
	}

	public String getRuleCodeAll() {
		return ruleCodeAll;
	}

	public void setRuleCodeAll(String ruleCodeAll) {
		this.ruleCodeAll = ruleCodeAll;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getRuleCondition() {
		return ruleCondition;
	}

	public void setRuleCondition(String ruleCondition) {
		this.ruleCondition = ruleCondition;
	}

	public String getRuleConditionView() {
		return ruleConditionView;
	}

	public void setRuleConditionView(String ruleConditionView) {
		this.ruleConditionView = ruleConditionView;
	}

	public String getRuleConditionU() {
		return ruleConditionU;
	}

	public void setRuleConditionU(String ruleConditionU) {
		this.ruleConditionU = ruleConditionU;
	}

	public String getSuccessFlag() {
		return successFlag;
	}

	public void setSuccessFlag(String successFlag) {
		this.successFlag = successFlag;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getPrivateFlag() {
		return privateFlag;
	}

	public void setPrivateFlag(String privateFlag) {
		this.privateFlag = privateFlag;
	}

	public String getKpiCode() {
		return kpiCode;
	}

	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}
}
