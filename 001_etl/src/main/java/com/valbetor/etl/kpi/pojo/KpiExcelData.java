/*
 * Carries one KPI row read from a spreadsheet, as text fields covering sequence number, business
 * line, KPI type, names, data source, apply-type and sum-way flags, currency, sign, rule strings
 * and a remark. It also holds a list of error messages for the row, a map of referenced MoKpiExcel
 * entries keyed by string, and a main KPI code. Error messages are collected through addErrorMsg
 * or setErrorMsgList, and both go through the lazily created list in getErrorMsgList. All other
 * members simply store and return their value.
 */
package com.valbetor.etl.kpi.pojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * EXCEL模型转换
 *
 */
public class KpiExcelData {
	/**
	 * Kept as a String like every scalar field here, so no numeric parsing or range check happens
	 * in this class.
	 */
	private String seqNo;

	private String bizLineName;

	private String kpiType;

	private String kpiTypeName;

	private String kpiUsedName;

	private String kpiName;
	
	private String dataSrc;
	
	private String dataSrcName; 

	private String applyType;

	private String applyTypeOrg;

	private String applyTypePer;

	private String sumWayA;

	private String sumWayB;

	private String currencyType;

	private String negative;

	private String ruleResolves;

	private String ruleConditionName;

	private String ruleCondition;

	private String ruleConditionU;

	private String remark;

	/**
	 * Stays null until first read through getErrorMsgList, which creates it; code inside this
	 * class should use that getter rather than the field.
	 */
	private List<String> errorMsgList;

	/**
	 * No default map is created, so getKpiExcelMap returns null until setKpiExcelMap is called.
	 */
	private Map<String, MoKpiExcel> kpiExcelMap;

	private String mainKpiCode;

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getKpiType() {
		return kpiType;
	}

	public void setKpiType(String kpiType) {
		this.kpiType = kpiType;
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

	public String getApplyTypePer() {
		return applyTypePer;
	}

	public void setApplyTypePer(String applyTypePer) {
		this.applyTypePer = applyTypePer;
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

	public String getNegative() {
		return negative;
	}

	public void setNegative(String negative) {
		this.negative = negative;
	}

	public String getRuleResolves() {
		return ruleResolves;
	}

	public void setRuleResolves(String ruleResolves) {
		this.ruleResolves = ruleResolves;
	}

	public String getRuleConditionName() {
		return ruleConditionName;
	}

	/**
	 * Stores its argument in ruleConditionName, not ruleCondition, whatever the parameter name
	 * says.
	 */
	public void setRuleConditionName(String ruleCondition) {
		this.ruleConditionName = ruleCondition;
	}

	public String getRuleConditionU() {
		return ruleConditionU;
	}

	public void setRuleConditionU(String ruleConditionU) {
		this.ruleConditionU = ruleConditionU;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getBizLineName() {
		return bizLineName;
	}

	public void setBizLineName(String bizLineName) {
		this.bizLineName = bizLineName;
	}

	public String getKpiTypeName() {
		return kpiTypeName;
	}

	public void setKpiTypeName(String kpiTypeName) {
		this.kpiTypeName = kpiTypeName;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getRuleCondition() {
		return ruleCondition;
	}

	public void setRuleCondition(String ruleCondition) {
		this.ruleCondition = ruleCondition;
	}

	/**
	 * Creates an empty ArrayList on first call, so this never returns null and the same list is
	 * returned on later calls.
	 */
	public List<String> getErrorMsgList() {
		if (errorMsgList == null) {
			errorMsgList = new ArrayList<String>();
		}
		return errorMsgList;
	}

	/**
	 * Appends to the existing list instead of replacing it, so two calls accumulate both lists'
	 * messages; a null argument makes ArrayList.addAll throw NullPointerException.
	 */
	public void setErrorMsgList(List<String> errorMsgList) {
		this.getErrorMsgList().addAll(errorMsgList);
	}

	public String getKpiUsedName() {
		return kpiUsedName;
	}

	public void setKpiUsedName(String kpiUsedName) {
		this.kpiUsedName = kpiUsedName;
	}

	public String getDataSrcName() {
		return dataSrcName;
	}

	public void setDataSrcName(String dataSrcName) {
		this.dataSrcName = dataSrcName;
	}

	public Map<String, MoKpiExcel> getKpiExcelMap() {
		return kpiExcelMap;
	}

	public void setKpiExcelMap(Map<String, MoKpiExcel> kpiExcelMap) {
		this.kpiExcelMap = kpiExcelMap;
	}

	public String getDataSrc() {
		return dataSrc;
	}

	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}

	/**
	 * Goes through getErrorMsgList so the first message also creates the list.
	 */
	public void addErrorMsg(String msg) {
		this.getErrorMsgList().add(msg);
	}

	public String getMainKpiCode() {
		return mainKpiCode;
	}

	public void setMainKpiCode(String mainKpiCode) {
		this.mainKpiCode = mainKpiCode;
	}

}
