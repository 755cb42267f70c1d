/*
 * Holds a rule condition in three string forms (ruleCondition, ruleConditionView, ruleConditionU)
 * with plain getters and setters and no logic or checks.
 */
package com.valbetor.etl.kpi.pojo;

public class KpiRuleCondition {
	
	//加工点
	private String ruleCondition;
	
	private String ruleConditionView;
	
	private String ruleConditionU;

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
	
}
