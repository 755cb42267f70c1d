/*
 * Two-letter codes for a task flow's state: ready, success, failure and running.
 */
package com.valbetor.etl.task.constant;

/**
 * 任务流工作状态
 *
 */
public enum TaskFlowState {

	READY("RD"),
	SUCCESS("SC"),
	FAILURE("FL"),
	RUNNING("RN");
	
	public final String value;
	
	private TaskFlowState(String value){
		this.value = value;
	}
}
