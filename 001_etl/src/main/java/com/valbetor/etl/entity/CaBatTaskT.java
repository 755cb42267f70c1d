/*
 * Holds one task definition as plain fields with getters and setters that store values unchanged.
 * Unlike the other entity classes next to it, it implements neither Serializable nor XmlAble, so
 * it cannot be written with Java serialization or turned into a "Record" element by itself.
 * Nothing here checks or links the fields.
 */
package com.valbetor.etl.entity;

public class CaBatTaskT {

	private String taskCode;

	private String taskName;

	private String taskGroup;

	private String taskPara;

	/**
	 * Kept as free text; this class does not restrict it to any set of values.
	 */
	private String errorSkip;

	/**
	 * Boxed, so it is null until set; code that reads it into an int must check for null first.
	 */
	private Integer executeNo;

	/**
	 * Also nullable; no unit or range is enforced here.
	 */
	private Integer maxTime;

	private String programCode;

	private String flowCode;

	private String systemCode;

	private String taskType;

	private String taskFreq;

	/**
	 * Stored as a String, so this class neither parses nor checks it as a time.
	 */
	private String exeTime;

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

	public String getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}

	public String getTaskPara() {
		return taskPara;
	}

	public void setTaskPara(String taskPara) {
		this.taskPara = taskPara;
	}

	public String getErrorSkip() {
		return errorSkip;
	}

	public void setErrorSkip(String errorSkip) {
		this.errorSkip = errorSkip;
	}

	public Integer getExecuteNo() {
		return executeNo;
	}

	public void setExecuteNo(Integer executeNo) {
		this.executeNo = executeNo;
	}

	public Integer getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(Integer maxTime) {
		this.maxTime = maxTime;
	}

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public String getFlowCode() {
		return flowCode;
	}

	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskFreq() {
		return taskFreq;
	}

	public void setTaskFreq(String taskFreq) {
		this.taskFreq = taskFreq;
	}

	public String getExeTime() {
		return exeTime;
	}

	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}

}
