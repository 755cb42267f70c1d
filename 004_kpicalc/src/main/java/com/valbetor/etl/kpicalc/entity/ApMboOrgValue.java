/*
 * Holds one MBO value for a KPI code and an org number, with plain getters and setters and no
 * checks. The BigDecimal value keeps its exact decimal scale.
 */
package com.valbetor.etl.kpicalc.entity;

import java.math.BigDecimal;

/**
 * 网点的MBO值
 * 
 */
public class ApMboOrgValue {

	private String kpiCode;

	private String orgNo;

	private BigDecimal mboValue;

	public String getKpiCode() {
		return kpiCode;
	}

	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public BigDecimal getMboValue() {
		return mboValue;
	}

	public void setMboValue(BigDecimal mboValue) {
		this.mboValue = mboValue;
	}

}
