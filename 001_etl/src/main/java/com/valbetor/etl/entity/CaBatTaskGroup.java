/*
 * Pairs one task code with one task group code. The two-argument constructor fills both at once,
 * while the no-argument one leaves both null for setter-based filling.
 */
package com.valbetor.etl.entity;

/**
 * 任务与任务组的对应
 */
public class CaBatTaskGroup {

	private String taskCode;
	private String taskGroup;

	public CaBatTaskGroup() {
	}

	public CaBatTaskGroup(String taskCode, String taskGroup) {
		this.taskCode = taskCode;
		this.taskGroup = taskGroup;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}
}
