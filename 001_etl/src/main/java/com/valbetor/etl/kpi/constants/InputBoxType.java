/*
 * Input box kinds keyed by two-digit codes.
 */
package com.valbetor.etl.kpi.constants;

public enum InputBoxType {
	INPUT("01"),
	CHECKBOX("02"),
	DATE("03"),
	SELECT("04");
	
	InputBoxType(String value) {
		this.value = value;
	}
	
	private final String value;
	
	public String getValue() {
		return value;
	}
	
	/**
	 * A linear scan over all constants. An unknown code, or null (equals(null) is false), throws
	 * IllegalArgumentException.
	 */
	public static InputBoxType getType(String value) {
		for(InputBoxType type : InputBoxType.values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException("未知输入框类型！");
	}
}
