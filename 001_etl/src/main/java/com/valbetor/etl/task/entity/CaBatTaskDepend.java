/*
 * Describes one dependency of a task as a mutable string bean. The task is given by its system,
 * flow and task codes, with names and type alongside, and dependType with dependObj state what it
 * depends on. No field is checked or defaulted, so any of them may be null.
 */
package com.valbetor.etl.task.entity;

/**
 * 任务依赖 (ca_bat_task_depend)
 */
public class CaBatTaskDepend {

	private String systemCode;
	private String flowCode;
	private String flowName;
	private String taskCode;
	private String taskName;
	private String taskType;
	/**
	 * Both dependency fields are free text; how a type and object pair is interpreted is left to
	 * code that reads this bean.
	 */
	private String dependType;
	private String dependObj;

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getFlowCode() {
		return flowCode;
	}

	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getDependType() {
		return dependType;
	}

	public void setDependType(String dependType) {
		this.dependType = dependType;
	}

	public String getDependObj() {
		return dependObj;
	}

	public void setDependObj(String dependObj) {
		this.dependObj = dependObj;
	}
}
