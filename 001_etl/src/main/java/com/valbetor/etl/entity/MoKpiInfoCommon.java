/*
 * Carries the four values that MoKpiBaseMid and MoKpiDeriveMid both hold for a KPI's identity:
 * system id, task id, area number and KPI code. They use the same names, so this object can be
 * filled from either record by name.
 */
package com.valbetor.etl.entity;

/**
 * 指标的公共标识：系统、任务、分区与指标代码
 */
public class MoKpiInfoCommon {

	private String sysId;
	private String taskId;
	private String areaNo;
	private String kpiCode;

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getKpiCode() {
		return kpiCode;
	}

	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}
}
