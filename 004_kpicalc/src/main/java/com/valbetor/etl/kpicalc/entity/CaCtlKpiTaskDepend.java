/*
 * One dependency row: the task in taskCode waits for the task named in dependObj. KpiTaskDao
 * matches dependObj against already run task codes and counts the dependency finished only at
 * status 3 or more.
 */
package com.valbetor.etl.kpicalc.entity;

/**
 * 指标任务依赖关系
 *
 */
public class CaCtlKpiTaskDepend {
	//#任务编号
    private String taskCode;
    //#依赖编号，当前任务所依赖的任务编号
    private String dependObj;
    //#系统编号
    private String systemCode;
    //#流程编号
    private String flowCode;
    
	public String getTaskCode() {
		return taskCode;
	}
	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}
	public String getDependObj() {
		return dependObj;
	}
	public void setDependObj(String dependObj) {
		this.dependObj = dependObj;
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
}
