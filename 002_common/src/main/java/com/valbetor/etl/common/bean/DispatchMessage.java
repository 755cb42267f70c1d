/*
 * Carries the data for one task dispatch as a serializable bean. The fields hold the program to
 * run (code, type, path), a host IP and port, and business keys such as system, flow, task, group,
 * batch, corporation and two data-date strings. They also hold execution fields: type, code, info,
 * number, log path and a free-form task parameter string. The class has no logic beyond accessors.
 * toJSONString renders it with fastjson, which works from the getters, so each field with a getter
 * is written. Null fields are left out under fastjson's default settings.
 */
package com.valbetor.etl.common.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class DispatchMessage implements Serializable{

	/**
	 * A fixed serialVersionUID keeps instances written by one build readable by another as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -737711127992018002L;
	private String exeType;
	/**
	 * taskId, hostPort and exeNo are boxed, so null can mean unset; fastjson then omits them
	 * rather than writing zero.
	 */
	private Long taskId;
	private String hostIp;
	private Integer hostPort;
	private String programCode;
	private String programType;
	private String programPath;
	private String systemCode;
	private String flowCode;
	/**
	 * Dates are kept as plain strings here, while ETLParameter holds a java.util.Date. Any parsing
	 * is left to whoever reads the message.
	 */
	private String dataDate;
	private String overDataDate;
	private String batchNo;
	private String taskCode;
	private String taskGroup;
	private String corpCode;

	
	private String logPath;
	private String exeCode;
	private String exeInfo;
	private Integer exeNo;
	/**
	 * Stored and serialized as given; nothing in this class parses it.
	 */
	private String taskPara;
	
	public Long getTaskId() {
		return taskId;
	}
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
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
	public String getDataDate() {
		return dataDate;
	}
	public void setDataDate(String dataDate) {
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
	public String getTaskGroup() {
		return taskGroup;
	}
	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}
	public String getProgramCode() {
		return programCode;
	}
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
	public String getProgramType() {
		return programType;
	}
	public void setProgramType(String programType) {
		this.programType = programType;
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
	public String getProgramPath() {
		return programPath;
	}
	public void setProgramPath(String programPath) {
		this.programPath = programPath;
	}
	public String getLogPath() {
		return logPath;
	}
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}
	public String getExeType() {
		return exeType;
	}
	public void setExeType(String exeType) {
		this.exeType = exeType;
	}
	public String getExeCode() {
		return exeCode;
	}
	public void setExeCode(String exeCode) {
		this.exeCode = exeCode;
	}
	public String getExeInfo() {
		return exeInfo;
	}
	public void setExeInfo(String exeInfo) {
		this.exeInfo = exeInfo;
	}
	public Integer getExeNo() {
		return exeNo;
	}
	public void setExeNo(Integer exeNo) {
		this.exeNo = exeNo;
	}
	public String getTaskPara() {
		return taskPara;
	}
	public void setTaskPara(String taskPara) {
		this.taskPara = taskPara;
	}
	public String getCorpCode() {
		return corpCode;
	}
	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}
	
	public String toJSONString(){
		// The output covers every getter-backed property, including overDataDate declared below. A
		// field without a getter would not appear.
		return JSON.toJSONString(this);
	}
	public String getOverDataDate() {
		return overDataDate;
	}
	public void setOverDataDate(String overDataDate) {
		this.overDataDate = overDataDate;
	}
}
