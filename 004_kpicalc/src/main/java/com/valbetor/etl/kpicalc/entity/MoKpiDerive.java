/*
 * Holds a record of String, Long and Date properties behind plain getters and setters, with no
 * logic, defaults or cross-field checks. Its fields overlap those of the KPI base bean, but the
 * end-date property is named disEnableDate here rather than disableDate, so copying between the
 * two by property name must map that date explicitly.
 */
package com.valbetor.etl.kpicalc.entity;

import java.util.Date;

public class MoKpiDerive {
	
	private String sysId;
	private String taskId;
	private Long kpiId;
	private Long ruleId;
	/**
	 * The getters return the stored Date objects themselves, so a caller that mutates one changes
	 * this bean as well.
	 */
	private Date enableDate;
	private Date disEnableDate;
	private String ruleType;
	private String ruleView;
	private String ruleResolve;
	/**
	 * ruleDetailId is a boxed Long like kpiId and ruleId, so each can be null, and unboxing one
	 * that was never set throws NullPointerException.
	 */
	private Long ruleDetailId;
	private String remark;
	
	/**
	 * procName is a free string; nothing here checks its form.
	 */
	private String procName;
	private String ruleConditionView;
	private String ruleCondition;
	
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
	public Date getDisEnableDate() {
		return disEnableDate;
	}
	public void setDisEnableDate(Date disEnableDate) {
		this.disEnableDate = disEnableDate;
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
	public Long getRuleDetailId() {
		return ruleDetailId;
	}
	public void setRuleDetailId(Long ruleDetailId) {
		this.ruleDetailId = ruleDetailId;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getProcName() {
		return procName;
	}
	public void setProcName(String procName) {
		this.procName = procName;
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
	
}
