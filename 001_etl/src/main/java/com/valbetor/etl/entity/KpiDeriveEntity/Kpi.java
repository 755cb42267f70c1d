/*
 * Plain holder for one KPI's id, code, name, type, apply type and selected value, all kept as
 * strings. It can be filled either through the six-argument constructor or through the no-argument
 * constructor followed by setters.
 */
package com.valbetor.etl.entity.KpiDeriveEntity;

public class Kpi {
	
	private String kpiID;
	
	public Kpi(){}
	
	public Kpi(String kpiID, String kpiCode, String kpiName, String kpiType,
			String applyType, String selected) {
		super();
		this.kpiID = kpiID;
		this.kpiCode = kpiCode;
		this.kpiName = kpiName;
		this.kpiType = kpiType;
		this.applyType = applyType;
		this.selected = selected;
	}
	/**
	 * These five fields are declared below the constructor but are ordinary instance fields like
	 * kpiID. The constructor above assigns them, and a field left unset reads as null.
	 */
	private String kpiCode;
	private String kpiName;
	private String kpiType;
	private String applyType;
	private String selected	;
	
	public String getKpiID() {
		return kpiID;
	}
	public void setKpiID(String kpiID) {
		this.kpiID = kpiID;
	}
	public String getKpiCode() {
		return kpiCode;
	}
	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}
	public String getKpiName() {
		return kpiName;
	}
	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}
	public String getKpiType() {
		return kpiType;
	}
	public void setKpiType(String kpiType) {
		this.kpiType = kpiType;
	}
	public String getApplyType() {
		return applyType;
	}
	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}
	public String getSelected() {
		return selected;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
 
}
