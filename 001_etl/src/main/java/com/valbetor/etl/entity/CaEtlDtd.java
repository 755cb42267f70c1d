/*
 * Holds one ETL definition row as plain fields with getters and setters that store values
 * unchanged. It implements neither Serializable nor XmlAble and has no logic of its own, so every
 * rule about how the fields relate lives in the code that fills and reads them. Fields can be set
 * in any order.
 */
package com.valbetor.etl.entity;

public class CaEtlDtd {
	private String taskcode;
	
	/**
	 * Kept separately from taskcode; this class does not derive one from the other.
	 */
	private String taskcodesimp;

	private String etltype;

	private String targettable;

	private String targetcondition;

	private String datecolumn;

	private String mergecondition;

	private String accutype;

	/**
	 * Held as a String, not a boolean, so this class accepts any text and does not check it.
	 */
	private String isdelete;

	/**
	 * Stored unchanged; nothing here checks that it agrees with isdelete.
	 */
	private String deletescript;
	
	/**
	 * Boxed, so it stays null when not set; unboxing it without a check throws a
	 * NullPointerException.
	 */
	private Integer retainDays;
	
	private String createReferTable;
	
	/**
	 * Like isdelete, a free-text flag with no values checked here.
	 */
	private String isDistinct;

	private String remark;
	
	private String taskname;
	
	private String taskstage;
	
	/**
	 * Separate from deletescript; each getter returns only its own field.
	 */
	private String script;

	public String getTaskcode() {
		return taskcode;
	}

	public void setTaskcode(String taskcode) {
		this.taskcode = taskcode;
	}

	public String getTaskcodesimp() {
		return taskcodesimp;
	}

	public void setTaskcodesimp(String taskcodesimp) {
		this.taskcodesimp = taskcodesimp;
	}

	public String getEtltype() {
		return etltype;
	}

	public void setEtltype(String etltype) {
		this.etltype = etltype;
	}

	public String getTargettable() {
		return targettable;
	}

	public void setTargettable(String targettable) {
		this.targettable = targettable;
	}

	public String getTargetcondition() {
		return targetcondition;
	}

	public void setTargetcondition(String targetcondition) {
		this.targetcondition = targetcondition;
	}

	public String getDatecolumn() {
		return datecolumn;
	}

	public void setDatecolumn(String datecolumn) {
		this.datecolumn = datecolumn;
	}

	public String getMergecondition() {
		return mergecondition;
	}

	public void setMergecondition(String mergecondition) {
		this.mergecondition = mergecondition;
	}

	public String getAccutype() {
		return accutype;
	}

	public void setAccutype(String accutype) {
		this.accutype = accutype;
	}

	public String getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(String isdelete) {
		this.isdelete = isdelete;
	}

	public String getDeletescript() {
		return deletescript;
	}

	public void setDeletescript(String deletescript) {
		this.deletescript = deletescript;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getTaskstage() {
		return taskstage;
	}

	public void setTaskstage(String taskstage) {
		this.taskstage = taskstage;
	}

	public Integer getRetainDays() {
		return retainDays;
	}

	public void setRetainDays(Integer retainDays) {
		this.retainDays = retainDays;
	}

	public String getCreateReferTable() {
		return createReferTable;
	}

	public void setCreateReferTable(String createReferTable) {
		this.createReferTable = createReferTable;
	}

	public String getIsDistinct() {
		return isDistinct;
	}

	public void setIsDistinct(String isDistinct) {
		this.isDistinct = isDistinct;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

}
