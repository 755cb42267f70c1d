package com.valbetor.etl.kpicalc.bean;

import com.valbetor.etl.kpicalc.entity.CaCtlKpiTask;

/**
 * 保存任务信息，以及执行情况
 * 
 */
public class ExecutorTaskLog {
	/**
	 * Holds one task's definition together with the outcome of running it; all three fields start
	 * null and are only ever filled through the setters.
	 */
	private CaCtlKpiTask taskInfo; // 任务信息
	private String runDetail; // 任务的执行情况
	private String status; // 任务的执行状态

	/**
	 * @return the taskInfo
	 */
	public CaCtlKpiTask getTaskInfo() {
		return taskInfo;
	}

	/**
	 * @param taskInfo
	 *            the taskInfo to set
	 */
	public void setTaskInfo(CaCtlKpiTask taskInfo) {
		this.taskInfo = taskInfo;
	}

	/**
	 * @return the runDetail
	 */
	public String getRunDetail() {
		return runDetail;
	}

	/**
	 * @param runDetail
	 *            the runDetail to set
	 */
	public void setRunDetail(String runDetail) {
		this.runDetail = runDetail;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
