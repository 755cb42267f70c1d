/*
 * Represents a task initialised for a batch. It holds the ids of the task and its flow, the
 * system, flow and corp codes, the batch number and data date, and the task name and type. It also
 * holds the run number, error-skip flag, status and two sub-task counters. A plain mutable bean:
 * values are only stored and returned.
 */
package com.valbetor.etl.task.entity;

import java.util.Date;

/**
 * 任务初始化记录 (本批次待执行的任务)
 */
public class CaBatTaskInit {

	/**
	 * Boxed ids, so they read null until assigned.
	 */
	private Long taskId;
	private Long flowId;
	private String systemCode;
	private String flowCode;
	private String batchNo;
	/**
	 * Mutable Date, shared by reference with whoever set it or reads it.
	 */
	private Date dataDate;
	private String corpCode;
	private String taskCode;
	private String taskName;
	private String taskType;
	/**
	 * Boxed here, while CaBatTaskExecute keeps executeNo as a primitive int; passing a null from
	 * this getter to that setter throws NullPointerException on unboxing.
	 */
	private Integer executeNo;
	private String errorSkip;
	private String status;
	/**
	 * Primitive ints, so both counters start at 0, and nothing in this class changes them.
	 */
	private int subtaskNormo;
	private int subtaskError;

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Long getFlowId() {
		return flowId;
	}

	public void setFlowId(Long flowId) {
		this.flowId = flowId;
	}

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

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public Date getDataDate() {
		return dataDate;
	}

	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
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

	public Integer getExecuteNo() {
		return executeNo;
	}

	public void setExecuteNo(Integer executeNo) {
		this.executeNo = executeNo;
	}

	public String getErrorSkip() {
		return errorSkip;
	}

	public void setErrorSkip(String errorSkip) {
		this.errorSkip = errorSkip;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getSubtaskNormo() {
		return subtaskNormo;
	}

	public void setSubtaskNormo(int subtaskNormo) {
		this.subtaskNormo = subtaskNormo;
	}

	public int getSubtaskError() {
		return subtaskError;
	}

	public void setSubtaskError(int subtaskError) {
		this.subtaskError = subtaskError;
	}
}
