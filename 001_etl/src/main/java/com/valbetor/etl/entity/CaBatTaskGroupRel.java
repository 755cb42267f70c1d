package com.valbetor.etl.entity;

/**
 * 任务组与任务的关联及排序 (ca_bat_task_group_rel)
 */
public class CaBatTaskGroupRel {

	private String taskCode;
	private String taskGroup;
	private int sortNo;

	public CaBatTaskGroupRel() {
	}

	public CaBatTaskGroupRel(String taskCode, String taskGroup, int sortNo) {
		this.taskCode = taskCode;
		this.taskGroup = taskGroup;
		this.sortNo = sortNo;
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

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
}
