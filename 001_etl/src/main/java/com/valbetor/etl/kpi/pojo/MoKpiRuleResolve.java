/*
 * Plain data holder for a resolved KPI rule: type, sequence, resolved expression, display text and
 * an extended code and name, all kept as strings behind unchecked getters and setters.
 */
package com.valbetor.etl.kpi.pojo;

public class MoKpiRuleResolve{
	
	/**
	 * Starts as "1", so a new object reports type "1" until setRuleType is called; setting null
	 * clears it.
	 */
	private String ruleType = "1";
	private String ruleSeq;
	private String ruleResolve;
	private String ruleView;
	private String ruleExtendCode;
	private String ruleExtendName;
	

	public String getRuleType() {
		return ruleType;
	}
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	public String getRuleSeq() {
		return ruleSeq;
	}
	public void setRuleSeq(String ruleSeq) {
		this.ruleSeq = ruleSeq;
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
	public String getRuleExtendCode() {
		return ruleExtendCode;
	}
	public void setRuleExtendCode(String ruleExtendCode) {
		this.ruleExtendCode = ruleExtendCode;
	}
	public String getRuleExtendName() {
		return ruleExtendName;
	}
	public void setRuleExtendName(String ruleExtendName) {
		this.ruleExtendName = ruleExtendName;
	}

}
