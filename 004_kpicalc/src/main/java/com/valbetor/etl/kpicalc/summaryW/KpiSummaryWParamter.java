/*
 * Holds the run parameters for the summary, together with the six source and wide-table names and
 * the area filter flag. The constructor copies nine inherited fields from the job's ETLParameter.
 * It does not copy kpiCodeFilter or privateFlag, so these start as null and false.
 */
package com.valbetor.etl.kpicalc.summaryW;

import com.valbetor.etl.common.bean.ETLParameter;

public class KpiSummaryWParamter extends ETLParameter {

	// 指标代码
	private String kpiCodeFilter;

	// 表名
	private String piOrgTable = "PI_ORG_KPI";
	/**
	 * These defaults are the base table names; KpiSummaryCallable may add an underscore and the
	 * area number to each one on its own copy.
	 */
	private String piOrgWTable = "PI_ORG_KPI_W";
	private String perDetailTable = "PI_ORG_KPI_PERSON_DETAIL";
	private String perDetailWTable = "PI_ORG_KPI_PERSON_DETAIL_W";
	private String perTotalTable = "PI_ORG_KPI_PERSON";
	private String perTotalWTable = "PI_ORG_KPI_PERSON_W";

	/**
	 * When true, every query built by DataTransferPer adds a condition on the KPI's area number;
	 * KpiSummaryCallable always sets it to true.
	 */
	private boolean privateFlag;

	/**
	 * Every task builds its own instance with this constructor, so the table setters and the flag
	 * affect only that task.
	 */
	public KpiSummaryWParamter(ETLParameter etlParameter) {
		this.setSystemCode(etlParameter.getSystemCode());
		this.setFlowCode(etlParameter.getFlowCode());
		this.setBatchNo(etlParameter.getBatchNo());
		this.setCorpCode(etlParameter.getCorpCode());
		this.setTaskCode(etlParameter.getTaskCode());
		this.setTaskGroup(etlParameter.getTaskGroup());
		this.setDataDate(etlParameter.getDataDate());
		this.setAreaNo(etlParameter.getAreaNo());
		this.setDbType(etlParameter.getDbType());
	}

	public String getKpiCodeFilter() {
		return kpiCodeFilter;
	}

	public void setKpiCodeFilter(String kpiCodeFilter) {
		this.kpiCodeFilter = kpiCodeFilter;
	}

	public String getPiOrgTable() {
		return piOrgTable;
	}

	public void setPiOrgTable(String piOrgTable) {
		this.piOrgTable = piOrgTable;
	}

	public String getPiOrgWTable() {
		return piOrgWTable;
	}

	public void setPiOrgWTable(String piOrgWTable) {
		this.piOrgWTable = piOrgWTable;
	}

	public String getPerDetailTable() {
		return perDetailTable;
	}

	public void setPerDetailTable(String perDetailTable) {
		this.perDetailTable = perDetailTable;
	}

	public String getPerDetailWTable() {
		return perDetailWTable;
	}

	public void setPerDetailWTable(String perDetailWTable) {
		this.perDetailWTable = perDetailWTable;
	}

	public String getPerTotalTable() {
		return perTotalTable;
	}

	public void setPerTotalTable(String perTotalTable) {
		this.perTotalTable = perTotalTable;
	}

	public String getPerTotalWTable() {
		return perTotalWTable;
	}

	public void setPerTotalWTable(String perTotalWTable) {
		this.perTotalWTable = perTotalWTable;
	}

	public boolean isPrivateFlag() {
		return privateFlag;
	}

	public void setPrivateFlag(boolean privateFlag) {
		this.privateFlag = privateFlag;
	}

}
