/*
 * A mutable bean for one task group row: its code and name, the Chinese and English table names, a
 * group type, a dispatch flow and a system code. Every field is a String that starts null and is
 * stored and returned as given.
 */
package com.valbetor.etl.entity;

/**
 * 任务组 (ca_bat_group)
 */
public class CaBatGroup {

	/**
	 * The setters accept null and blank values unchanged, so nothing in this class guarantees that
	 * a group code is present.
	 */
	private String taskGroup;
	private String taskGroupName;
	private String tableCn;
	private String tableEn;
	private String groupType;
	private String dispatchFlow;
	private String systemCode;

	public String getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}

	public String getTaskGroupName() {
		return taskGroupName;
	}

	public void setTaskGroupName(String taskGroupName) {
		this.taskGroupName = taskGroupName;
	}

	public String getTableCn() {
		return tableCn;
	}

	public void setTableCn(String tableCn) {
		this.tableCn = tableCn;
	}

	public String getTableEn() {
		return tableEn;
	}

	public void setTableEn(String tableEn) {
		this.tableEn = tableEn;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getDispatchFlow() {
		return dispatchFlow;
	}

	public void setDispatchFlow(String dispatchFlow) {
		this.dispatchFlow = dispatchFlow;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}
}
