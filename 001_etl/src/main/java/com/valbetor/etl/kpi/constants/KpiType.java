/*
 * The three KPI kinds, each keyed by a one-letter code.
 */
package com.valbetor.etl.kpi.constants;

public enum KpiType {
	BASIC("B"),//基础指标
	CALCULATION("C"),//衍生指标
	INPUT("I");//录入指标
	
	KpiType(String value) {
		this.value = value;
	}
	
	private final String value;

	/**
	 * An unknown letter or null throws IllegalArgumentException instead of returning null.
	 */
	public static KpiType getKpiType(String value) {
		for (KpiType type: KpiType.values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("未知指标类型！");
	}
	
	public String getValue() {
		return value;
	}
}
