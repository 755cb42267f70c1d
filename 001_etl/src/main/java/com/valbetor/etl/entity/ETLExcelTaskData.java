/*
 * Carries one ETL task as read from a spreadsheet: its code and name, target table, source object,
 * ETL type, filter, join and merge conditions, delete settings, dependency, retention, and
 * distinct and limit options, along with its column mappings and its list of CaEtlDtdRsrc entries.
 * Every scalar attribute except limitStr has a matching int[] field with the suffix Excel, which
 * this class neither fills nor reads. The two lists start empty, and their getters return the live
 * lists, so callers add mappings to them directly. The int[] fields are stored and returned by
 * reference and stay null until set.
 */
package com.valbetor.etl.entity;

import com.valbetor.etl.mapping.entity.CaEtlDtdRsrc;

import java.util.ArrayList;
import java.util.List;

public class ETLExcelTaskData {

	private String taskCode;
	private String taskName;
	private String targetTable;
	private String srcObj;
	private String taskCodeSimp;
	private String etlType;
	/**
	 * This filter applies to the source object, not to the target table.
	 */
	private String filter; //来源表的过滤
	private String joinCondition;
	private String mergeCondition;
	private String deleteType;
	private String deleteScript;
	/**
	 * The dependency is held as one String, so a task that depends on several others keeps them
	 * all in this single value, in whatever format the reader expects.
	 */
	private String taskDepend;		//依赖任务
	private String taskDesc;
	/**
	 * Integer, so it is null when the sheet gave no value, and unboxing it to int without a null
	 * check throws NullPointerException.
	 */
	private Integer retainDays;
	private String createReferTable;
	private String isDistinct;
	/**
	 * The only scalar field with no matching int[] companion, so no spreadsheet position is kept
	 * for it.
	 */
	private String limitStr;
	
	/**
	 * Initialised to an empty list so that callers can append to it without a null check;
	 * setColMaps can still replace it with null.
	 */
	private List<CaEtlDtdColumnMap> colMaps = new ArrayList<CaEtlDtdColumnMap>();
	/**
	 * Same rules as colMaps: it starts empty, and the getter returns the live list.
	 */
	private List<CaEtlDtdRsrc> rsrcList = new ArrayList<CaEtlDtdRsrc>();
	
	/**
	 * Each int[] field and its accessors keep the caller's array reference without copying it, so
	 * changes made to the array after setting it show up here.
	 */
	private int[] taskCodeExcel;
	private int[] taskNameExcel;
	private int[] targetTableExcel;
	private int[] srcObjExcel;
	private int[] taskCodeSimpExcel;
	private int[] etlTypeExcel;
	private int[] filterExcel;
	private int[] joinConditionExcel;
	private int[] mergeConditionExcel;
	private int[] deleteTypeExcel;
	private int[] deleteScriptExcel;
	private int[] taskDependExcel;
	private int[] taskDescExcel;
	private int[] retainDaysExcel;
	private int[] createReferTableExcel;
	private int[] isDistinctExcel;
	
	
	/**
	 * Only the two lists get values here; every scalar and int[] field starts null.
	 */
	public ETLExcelTaskData() {
		super();
	}
	public String getTaskCode() {
		return taskCode;
	}
	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTargetTable() {
		return targetTable;
	}
	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}
	public String getSrcObj() {
		return srcObj;
	}
	public void setSrcObj(String srcObj) {
		this.srcObj = srcObj;
	}
	public String getTaskCodeSimp() {
		return taskCodeSimp;
	}
	public void setTaskCodeSimp(String taskCodeSimp) {
		this.taskCodeSimp = taskCodeSimp;
	}
	public String getEtlType() {
		return etlType;
	}
	public void setEtlType(String etlType) {
		this.etlType = etlType;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getJoinCondition() {
		return joinCondition;
	}
	public void setJoinCondition(String joinCondition) {
		this.joinCondition = joinCondition;
	}
	public String getDeleteType() {
		return deleteType;
	}
	public void setDeleteType(String deleteType) {
		this.deleteType = deleteType;
	}
	public String getDeleteScript() {
		return deleteScript;
	}
	public void setDeleteScript(String deleteScript) {
		this.deleteScript = deleteScript;
	}
	public String getTaskDepend() {
		return taskDepend;
	}
	public void setTaskDepend(String taskDepend) {
		this.taskDepend = taskDepend;
	}
	public String getTaskDesc() {
		return taskDesc;
	}
	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}
	/**
	 * Returns the internal list itself, not a copy, so anything added through the returned list
	 * changes this task.
	 */
	public List<CaEtlDtdColumnMap> getColMaps() {
		return colMaps;
	}
	/**
	 * Swaps in the given list object; later changes the caller makes to that list are seen by this
	 * task.
	 */
	public void setColMaps(List<CaEtlDtdColumnMap> colMaps) {
		this.colMaps = colMaps;
	}
	public String getMergeCondition() {
		return mergeCondition;
	}
	public void setMergeCondition(String mergeCondition) {
		this.mergeCondition = mergeCondition;
	}
	public Integer getRetainDays() {
		return retainDays;
	}
	public void setRetainDays(Integer retainDays) {
		this.retainDays = retainDays;
	}
	/**
	 * Returns the internal list, just as getColMaps does.
	 */
	public List<CaEtlDtdRsrc> getRsrcList() {
		return rsrcList;
	}
	public void setRsrcList(List<CaEtlDtdRsrc> rsrcList) {
		this.rsrcList = rsrcList;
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
	public String getLimitStr() {
		return limitStr;
	}
	public void setLimitStr(String limitStr) {
		this.limitStr = limitStr;
	}
	/**
	 * Returns the stored array itself, which may be null if the setter was never called.
	 */
	public int[] getTaskCodeExcel() {
		return taskCodeExcel;
	}
	public void setTaskCodeExcel(int[] taskCodeExcel) {
		this.taskCodeExcel = taskCodeExcel;
	}
	public int[] getTaskNameExcel() {
		return taskNameExcel;
	}
	public void setTaskNameExcel(int[] taskNameExcel) {
		this.taskNameExcel = taskNameExcel;
	}
	public int[] getTargetTableExcel() {
		return targetTableExcel;
	}
	public void setTargetTableExcel(int[] targetTableExcel) {
		this.targetTableExcel = targetTableExcel;
	}
	public int[] getSrcObjExcel() {
		return srcObjExcel;
	}
	public void setSrcObjExcel(int[] srcObjExcel) {
		this.srcObjExcel = srcObjExcel;
	}
	public int[] getTaskCodeSimpExcel() {
		return taskCodeSimpExcel;
	}
	public void setTaskCodeSimpExcel(int[] taskCodeSimpExcel) {
		this.taskCodeSimpExcel = taskCodeSimpExcel;
	}
	public int[] getEtlTypeExcel() {
		return etlTypeExcel;
	}
	public void setEtlTypeExcel(int[] etlTypeExcel) {
		this.etlTypeExcel = etlTypeExcel;
	}
	public int[] getFilterExcel() {
		return filterExcel;
	}
	public void setFilterExcel(int[] filterExcel) {
		this.filterExcel = filterExcel;
	}
	public int[] getJoinConditionExcel() {
		return joinConditionExcel;
	}
	public void setJoinConditionExcel(int[] joinConditionExcel) {
		this.joinConditionExcel = joinConditionExcel;
	}
	public int[] getMergeConditionExcel() {
		return mergeConditionExcel;
	}
	public void setMergeConditionExcel(int[] mergeConditionExcel) {
		this.mergeConditionExcel = mergeConditionExcel;
	}
	public int[] getDeleteTypeExcel() {
		return deleteTypeExcel;
	}
	public void setDeleteTypeExcel(int[] deleteTypeExcel) {
		this.deleteTypeExcel = deleteTypeExcel;
	}
	public int[] getDeleteScriptExcel() {
		return deleteScriptExcel;
	}
	public void setDeleteScriptExcel(int[] deleteScriptExcel) {
		this.deleteScriptExcel = deleteScriptExcel;
	}
	public int[] getTaskDependExcel() {
		return taskDependExcel;
	}
	public void setTaskDependExcel(int[] taskDependExcel) {
		this.taskDependExcel = taskDependExcel;
	}
	public int[] getTaskDescExcel() {
		return taskDescExcel;
	}
	public void setTaskDescExcel(int[] taskDescExcel) {
		this.taskDescExcel = taskDescExcel;
	}
	public int[] getRetainDaysExcel() {
		return retainDaysExcel;
	}
	public void setRetainDaysExcel(int[] retainDaysExcel) {
		this.retainDaysExcel = retainDaysExcel;
	}
	public int[] getCreateReferTableExcel() {
		return createReferTableExcel;
	}
	public void setCreateReferTableExcel(int[] createReferTableExcel) {
		this.createReferTableExcel = createReferTableExcel;
	}
	/**
	 * Follows the same by-reference rule as every other int[] accessor in the class.
	 */
	public int[] getIsDistinctExcel() {
		return isDistinctExcel;
	}
	public void setIsDistinctExcel(int[] isDistinctExcel) {
		this.isDistinctExcel = isDistinctExcel;
	}
	
	
}
