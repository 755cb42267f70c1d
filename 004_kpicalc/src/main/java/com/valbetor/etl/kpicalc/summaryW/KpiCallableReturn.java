/*
 * Carries the result of one KPI summary task: its code, its name, and whether the task finished
 * without an exception, which KpiSummaryW counts as success or failure.
 */
package com.valbetor.etl.kpicalc.summaryW;

public class KpiCallableReturn {

	private String kpiCode;
	private String kpiName;
	private boolean isExeSuccess;

	public String getKpiCode() {
		return kpiCode;
	}

	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	public boolean isExeSuccess() {
		return isExeSuccess;
	}

	public void setExeSuccess(boolean isExeSuccess) {
		this.isExeSuccess = isExeSuccess;
	}

	public String getKpiName() {
		return kpiName;
	}

	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}

}
