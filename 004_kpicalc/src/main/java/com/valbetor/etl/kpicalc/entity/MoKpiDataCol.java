/*
 * Holds one record of String properties plus an int sort number, each exposed through a plain
 * getter and setter with no checks or conversions.
 */
package com.valbetor.etl.kpicalc.entity;

public class MoKpiDataCol {

	private String dataSrc;
	private String dataColumn;
	private String colType;
	private String colNameP;
	private String colRuleP;
	private String useType;
	private String inputBoxType;
	private String dictType;
	/**
	 * Named currencyColumn here, while the KPI base bean spells its similar property
	 * currrencyColumn, so values moved between the two cannot rely on shared property names.
	 */
	private String currencyColumn;
	private String useFlag;
	private String remark;
	/**
	 * Primitive int, so it defaults to 0 and can never be null; a record with no sort value reads
	 * as 0 and ties with any entry explicitly set to 0.
	 */
	private int sortNo;
	
	public String getDataSrc() {
		return dataSrc;
	}
	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}
	public String getDataColumn() {
		return dataColumn;
	}
	public void setDataColumn(String dataColumn) {
		this.dataColumn = dataColumn;
	}
	public String getColType() {
		return colType;
	}
	public void setColType(String colType) {
		this.colType = colType;
	}
	public String getColNameP() {
		return colNameP;
	}
	public void setColNameP(String colNameP) {
		this.colNameP = colNameP;
	}
	public String getColRuleP() {
		return colRuleP;
	}
	public void setColRuleP(String colRuleP) {
		this.colRuleP = colRuleP;
	}
	public String getUseType() {
		return useType;
	}
	public void setUseType(String useType) {
		this.useType = useType;
	}
	public String getInputBoxType() {
		return inputBoxType;
	}
	public void setInputBoxType(String inputBoxType) {
		this.inputBoxType = inputBoxType;
	}
	public String getDictType() {
		return dictType;
	}
	public void setDictType(String dictType) {
		this.dictType = dictType;
	}
	public String getCurrencyColumn() {
		return currencyColumn;
	}
	public void setCurrencyColumn(String currencyColumn) {
		this.currencyColumn = currencyColumn;
	}
	public String getUseFlag() {
		return useFlag;
	}
	public void setUseFlag(String useFlag) {
		this.useFlag = useFlag;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getSortNo() {
		return sortNo;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	
}
