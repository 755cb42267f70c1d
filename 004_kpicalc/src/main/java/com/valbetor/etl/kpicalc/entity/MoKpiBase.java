/*
 * Holds a flat set of properties for one record: String, Long and Date values plus a single
 * primitive int, each behind a plain getter and setter with no logic between them. Nothing is
 * derived or checked, so related values such as the two dates or the three condition strings stay
 * consistent only if callers set them that way.
 */
package com.valbetor.etl.kpicalc.entity;

import java.util.Date;

public class MoKpiBase {
	
	private String sysId;
	private String taskId;
	
	/**
	 * The ids are boxed Long, so they read as null until set, unlike ruleSortNo, which defaults to
	 * 0.
	 */
	private Long kpiId;
	private Long ruleId;
	
	/**
	 * The Date getters hand back the stored object itself, so changing a returned Date also
	 * changes this instance.
	 */
	private Date enableDate;
	private Date disableDate;
	private String ruleType;	
	private String ruleView;
	private String ruleResolve;
	private String ruleConditionView;
	private String ruleCondition;
	private String ruleConditionU;
	
	private String remark;
	
	/**
	 * The accessors for this property are getCurrrencyColumn and setCurrrencyColumn, which do not
	 * match the currencyColumn accessors of the column bean, so values moved between the two need
	 * explicit calls.
	 */
	private String currrencyColumn;
	
	private int  ruleSortNo;
	
	public int getRuleSortNo() {
		return ruleSortNo;
	}
	public void setRuleSortNo(int ruleSortNo) {
		this.ruleSortNo = ruleSortNo;
	}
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
	public Long getKpiId() {
		return kpiId;
	}
	public void setKpiId(Long kpiId) {
		this.kpiId = kpiId;
	}
	public Long getRuleId() {
		return ruleId;
	}
	public void setRuleId(Long ruleId) {
		this.ruleId = ruleId;
	}
	public Date getEnableDate() {
		return enableDate;
	}
	public void setEnableDate(Date enableDate) {
		this.enableDate = enableDate;
	}
	public Date getDisableDate() {
		return disableDate;
	}
	public void setDisableDate(Date disableDate) {
		this.disableDate = disableDate;
	}
	public String getRuleType() {
		return ruleType;
	}
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	public String getRuleView() {
		return ruleView;
	}
	public void setRuleView(String ruleView) {
		this.ruleView = ruleView;
	}
	public String getRuleResolve() {
		return ruleResolve;
	}
	public void setRuleResolve(String ruleResolve) {
		this.ruleResolve = ruleResolve;
	}
	public String getRuleConditionView() {
		return ruleConditionView;
	}
	public void setRuleConditionView(String ruleConditionView) {
		this.ruleConditionView = ruleConditionView;
	}
	public String getRuleCondition() {
		return ruleCondition;
	}
	public void setRuleCondition(String ruleCondition) {
		this.ruleCondition = ruleCondition;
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
	public String getCurrrencyColumn() {
		return currrencyColumn;
	}
	public void setCurrrencyColumn(String currrencyColumn) {
		this.currrencyColumn = currrencyColumn;
	}

	
	
}
