/*
 * Describes one column of a data model as it is used when converting spreadsheet content: its
 * name, type, display name, length and precision, usage, input box type, dictionary type, sort
 * number, parameter and operator code/name pairs, and a list of dictionary entries. Only plain
 * getters and setters are defined; no value is checked or derived here.
 */
package com.valbetor.etl.kpi.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * EXCEL模型转换引用
 *
 */
public class KpiDataSrc {
	// 字段名
	private String dataColumn;
	// 字段类型
	private String colType;
	// 字段中文名称
	private String colNameP;
	// 字段长度 精度
	private String colRuleP;
	// 用于统计或做特征
	private String useType;
	// 输入框类型 手工选择
	private String inputBoxType;
	// 字典类型
	private String dictType;
	
	private String sortNo;
	
	private String paraCode;
	
	private String paraName;
	
	private String operatCode;
	private String operatName;

	/**
	 * Starts as an empty list, so callers can add dictionary entries at once without a null check;
	 * the layout of each String array is not fixed by this class.
	 */
	private List<String[]> dictList = new ArrayList<String[]>();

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

	public String getSortNo() {
		return sortNo;
	}

	public void setSortNo(String sortNo) {
		this.sortNo = sortNo;
	}

	public String getParaCode() {
		return paraCode;
	}

	public void setParaCode(String paraCode) {
		this.paraCode = paraCode;
	}

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	public String getOperatCode() {
		return operatCode;
	}

	public void setOperatCode(String operatCode) {
		this.operatCode = operatCode;
	}

	public String getOperatName() {
		return operatName;
	}

	public void setOperatName(String operatName) {
		this.operatName = operatName;
	}

	/**
	 * Returns the live list rather than a copy, so entries the caller adds or removes change this
	 * object.
	 */
	public List<String[]> getDictList() {
		return dictList;
	}

	/**
	 * Replaces the list reference outright; passing null makes later getDictList calls return null
	 * instead of an empty list.
	 */
	public void setDictList(List<String[]> dictList) {
		this.dictList = dictList;
	}

}
