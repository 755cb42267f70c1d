/*
 * Carries a task group and task code pair, plus an optional sort number, serving as the parameter
 * object for MappingBaseDao's queryAllTaskGroup statement.
 */
package com.valbetor.etl.mapping.entity;

public class CaBatTaskGroupRel {
	//任务组组号
	private String taskGroup;
	//TASK的ID	
	private String taskCode;
	//SRC序号(并发逻辑同序号)	
	private Integer sortNo;
	
	public CaBatTaskGroupRel() {
		super();
	}
	
	public CaBatTaskGroupRel(String taskGroup, String taskCode) {
		super();
		this.taskGroup = taskGroup;
		this.taskCode = taskCode;
	}

	/**
	 * Takes taskCode first, the reverse of the two-argument constructor, and swaps them when
	 * delegating so each value lands in its own field.
	 */
	public CaBatTaskGroupRel(String taskCode, String taskGroup, Integer sortNo) {
		this(taskGroup, taskCode);
		this.sortNo = sortNo;
	}

	public String getTaskGroup() {
		return taskGroup;
	}
	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}
	public String getTaskCode() {
		return taskCode;
	}
	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}
	public Integer getSortNo() {
		return sortNo;
	}
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}
	
}
