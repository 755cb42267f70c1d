/*
 * Records one running task's execution as a mutable bean. It holds the task's system, flow, task,
 * main task and group, the batch and data date it runs for, and the host and program that execute
 * it. It also carries the parameter string, error-skip flag, status and end time. Every accessor
 * is a plain get or set with no checks.
 */
package com.valbetor.etl.task.entity;

import java.util.Date;

/**
 * 正在执行的任务 (任务执行表)
 */
public class CaBatTaskExecute {

	private String systemCode;
	private String flowCode;
	private String taskCode;
	private String mainTaskCode;
	private String taskGroup;
	private String batchNo;
	/**
	 * java.util.Date is mutable and is stored and returned by reference; endTime behaves the same
	 * way.
	 */
	private Date dataDate;
	/**
	 * Two separate counters sit here: exeNo is boxed and reads null when unset, while executeNo is
	 * a primitive int that reads 0. Setting one never changes the other.
	 */
	private Integer exeNo;
	private int executeNo;
	private String hostIp;
	/**
	 * Boxed, so a missing port is null and auto-unboxing it throws NullPointerException.
	 */
	private Integer hostPort;
	private String programCode;
	private String execProgram;
	private String programType;
	private String logPath;
	/**
	 * All task parameters travel in this single string; nothing here parses it.
	 */
	private String taskPara;
	/**
	 * Like status, a plain string with no allowed values enforced here.
	 */
	private String errorSkip;
	private String status;
	private Date endTime;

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

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getMainTaskCode() {
		return mainTaskCode;
	}

	public void setMainTaskCode(String mainTaskCode) {
		this.mainTaskCode = mainTaskCode;
	}

	public String getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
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

	public Integer getExeNo() {
		return exeNo;
	}

	public void setExeNo(Integer exeNo) {
		this.exeNo = exeNo;
	}

	public int getExecuteNo() {
		return executeNo;
	}

	public void setExecuteNo(int executeNo) {
		this.executeNo = executeNo;
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public Integer getHostPort() {
		return hostPort;
	}

	public void setHostPort(Integer hostPort) {
		this.hostPort = hostPort;
	}

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public String getExecProgram() {
		return execProgram;
	}

	public void setExecProgram(String execProgram) {
		this.execProgram = execProgram;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
