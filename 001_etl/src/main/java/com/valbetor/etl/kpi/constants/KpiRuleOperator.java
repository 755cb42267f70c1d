/*
 * Comparison operators used in KPI rule conditions, each keyed by its SQL spelling.
 */
package com.valbetor.etl.kpi.constants;

public enum KpiRuleOperator {
	EQUAL("="),
	LESS_THEN("<"),
	GREAT_THEN(">"),
	LESS_EQUAL("<="),
	GREAT_EQUAL(">="),
	NOT_EQUAL("!="),
	LESS_GREAT("<>"),
	LIKE("like"),
	NOT_LIKE("not like"),
	IN("in"),
	NOT_IN("not in"),
	IS_NULL("is null"),
	IS_NOT_NULL("is not null");
	
	KpiRuleOperator(String value) {
		this.value = value;
	}
	
	private final String value;
	
	public String getValue() {
		return this.value;
	}

	/**
	 * Matching is exact and case-sensitive, so "LIKE" or extra spaces throw
	 * IllegalArgumentException, as does null.
	 */
	public static KpiRuleOperator getOperator(String value) {
		for (KpiRuleOperator oper : KpiRuleOperator.values()) {
			if (oper.value.equals(value)) {
				return oper;
			}
		}
		throw new IllegalArgumentException("未知指标规则运算符！");
	}
}
