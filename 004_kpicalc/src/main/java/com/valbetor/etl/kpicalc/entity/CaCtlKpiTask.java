/*
 * Carries one KPI calculation task as a mutable bean with plain getters and setters that neither
 * check nor copy anything. The list passed to setDependList is the same object getDependList
 * returns, so every holder shares it. The encoded strings taskCode and taskPara are stored raw,
 * and nothing here splits or validates them.
 */
package com.valbetor.etl.kpicalc.entity;

import java.util.Date;
import java.util.List;

/**
 * 指标计算任务（表ca_ctl_kpi_task）
 *
 */
public class CaCtlKpiTask {
	//#任务主键
	private long taskId;
	//#任务编号，格式：指标编号$地区号
	private String taskCode;
	//#任务名称
	private String taskName;
	//#批次号
	private String batchNo;
	//#法人编号
	private String corpCode;
	//#任务状态
	private String status;
	//#系统编号
	private String systemCode;
	//#流程编号
	private String flowCode;
	//#任务组
	private String taskGroup;
	//#任务参数，格式：kpiCode@areaNo@dbType@sysId@taskId
	private String taskPara;
	//#数据日期
	private Date dataDate;
	//#任务依赖关系
	private List<CaCtlKpiTaskDepend> dependList;

	/**
	 * taskId is a primitive long, so it reads 0 until setTaskId runs and cannot signal "unset" as
	 * null.
	 */
	public long getTaskId() {
		return taskId;
	}
	public void setTaskId(long taskId) {
		this.taskId = taskId;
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
	public String getBatchNo() {
		return batchNo;
	}
	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
	public String getCorpCode() {
		return corpCode;
	}
	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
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
	public String getTaskGroup() {
		return taskGroup;
	}
	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}
	/**
	 * Returns the raw string. Per the field comment it carries five '@'-separated parts, kpiCode
	 * first and taskId last, but splitting it and checking the part count are left to the caller.
	 */
	public String getTaskPara() {
		return taskPara;
	}
	public void setTaskPara(String taskPara) {
		this.taskPara = taskPara;
	}
	/**
	 * The Date object is returned as stored, so changing it changes this task's data date too.
	 */
	public Date getDataDate() {
		return dataDate;
	}
	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}
	/**
	 * Null until setDependList is called, since the field has no initialiser.
	 */
	public List<CaCtlKpiTaskDepend> getDependList() {
		return dependList;
	}
	public void setDependList(List<CaCtlKpiTaskDepend> dependList) {
		this.dependList = dependList;
	}
}
