/*
 * Plain data holder for one KPI rule condition: an enable and disable date, the condition text in
 * three forms (ruleConditionView, ruleCondition, ruleConditionU), a remark, a currency column, a
 * sort number and a detail id, each with an unchecked getter and setter.
 */
package com.valbetor.etl.kpi.pojo;

import java.util.Date;

public class MoKpiRuleCondition {

    /**
     * The setters store the Date objects they are given, so a later change to a caller's Date
     * shows up here.
     */
    private Date enableDate;
    private Date disableDate;
    private String ruleConditionView;
    private String ruleCondition;
    private String remark;
    private String ruleConditionU;
    private String currencyColumn;//货币列
    /**
     * Boxed Integer and Long, so an unset sort number or detail id reads as null, not 0; unboxing
     * it without a check throws NullPointerException.
     */
    private Integer ruleSortNo;
    private Long ruleDetailId;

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
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRuleConditionU() {
		return ruleConditionU;
	}
	public void setRuleConditionU(String ruleConditionU) {
		this.ruleConditionU = ruleConditionU;
	}
	public String getCurrencyColumn() {
		return currencyColumn;
	}
	public void setCurrencyColumn(String currencyColumn) {
		this.currencyColumn = currencyColumn;
	}
	public Integer getRuleSortNo() {
		return ruleSortNo;
	}
	public void setRuleSortNo(Integer ruleSortNo) {
		this.ruleSortNo = ruleSortNo;
	}
	public Long getRuleDetailId() {
		return ruleDetailId;
	}
	public void setRuleDetailId(Long ruleDetailId) {
		this.ruleDetailId = ruleDetailId;
	}

    
    
}
