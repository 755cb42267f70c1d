/*
 * Codes task execution states as "0" to "6" in declaration order; getEnum maps a stored code back
 * by linear search and throws IllegalArgumentException for an unknown or null code.
 */
package com.valbetor.etl.task.constant;

/**
 * 任务执行状态
 *
 */
public enum TaskExecuteStatus {
	EXECUTE_READY("0"), 
	DISPATCH_READY("1"), 
	EXECUTIING("2"), 
	SUCCESS_END("3"),
	ERROR("4"),
	ERROR_END("5"),
	EXECUTE_TIMEOVER("6");

	private final String value;

	private TaskExecuteStatus(String value) {
		this.value = value;
	}

	public static TaskExecuteStatus getEnum(String value) {
		for (TaskExecuteStatus status : TaskExecuteStatus.values()) {
			if (status.value.equals(value)) {
				return status;
			}
		}
		throw new IllegalArgumentException("无效枚举类型！");
	}

	public String getValue() {
		return value;
	}
}
