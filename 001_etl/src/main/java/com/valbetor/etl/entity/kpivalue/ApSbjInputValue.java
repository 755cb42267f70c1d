/*
 * Holds one entered KPI value for an object: object number, KPI code, the numeric value, area and
 * organisation, a validity range, operator, a type and status, and creation and review times. It
 * mixes java.util.Date for the range with java.sql.Timestamp for the two event times.
 */
package com.valbetor.etl.entity.kpivalue;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 对象指标录入值
 */
public class ApSbjInputValue {

	private String objNo;
	private String kpiCode;
	/**
	 * kpiValue is a primitive double, so an unset value reads as 0.0 and cannot be told apart from
	 * an entered zero.
	 */
	private double kpiValue;
	private String areaNo;
	/**
	 * The Date and Timestamp fields are stored and returned as the same object reference, so
	 * changing a returned value changes this record.
	 */
	private Date startDate;
	private Date endDate;
	private String operator;
	private String paType;
	private String status;
	private String orgNo;
	private Timestamp createTime;
	private Timestamp reviewTime;

	public String getObjNo() {
		return objNo;
	}

	public void setObjNo(String objNo) {
		this.objNo = objNo;
	}

	public String getKpiCode() {
		return kpiCode;
	}

	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	public double getKpiValue() {
		return kpiValue;
	}

	public void setKpiValue(double kpiValue) {
		this.kpiValue = kpiValue;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getPaType() {
		return paType;
	}

	public void setPaType(String paType) {
		this.paType = paType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getReviewTime() {
		return reviewTime;
	}

	public void setReviewTime(Timestamp reviewTime) {
		this.reviewTime = reviewTime;
	}
}
