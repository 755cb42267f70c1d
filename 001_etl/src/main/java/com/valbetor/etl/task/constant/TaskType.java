/*
 * Codes task node kinds as "0" to "3"; NEXT carries a null code.
 */
package com.valbetor.etl.task.constant;

/**
 * 任务类型
 */
public enum TaskType {

	START("0"), TASK("1"), FLOW("2"), END("3"),NEXT(null);

	final String value;

	private TaskType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
