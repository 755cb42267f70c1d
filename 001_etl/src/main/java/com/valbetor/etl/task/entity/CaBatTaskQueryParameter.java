/*
 * Bundles the task query criteria (system, flow, data date, batch, task, status) into a mutable
 * bean. Callers fill it through setters or through the two-argument constructor.
 */
package com.valbetor.etl.task.entity;

import java.util.Date;

/**
 * 任务查询条件
 */
public class CaBatTaskQueryParameter {

	private String systemCode;
	private String flowCode;
	private Date dataDate;
	private String batchNo;
	private String taskCode;
	private String status;

	/**
	 * Leaves every criterion null.
	 */
	public CaBatTaskQueryParameter() {
	}

	/**
	 * Sets only the system and flow codes; data date, batch, task and status stay null until set.
	 */
	public CaBatTaskQueryParameter(String systemCode, String flowCode) {
		this.systemCode = systemCode;
		this.flowCode = flowCode;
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

	public Date getDataDate() {
		return dataDate;
	}

	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
