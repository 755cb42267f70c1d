/*
 * Holds one runnable script of a task for a data date and area, the object
 * MappingBaseDao.saveCaBatTaskInstance deletes and then re-inserts. The no-argument constructor
 * leaves every field null for setter-based filling.
 */
package com.valbetor.etl.mapping.entity;

import java.util.Date;

public class CaBatTaskInstance {
	//数据日期	
	private Date dataDate;
	//任务代码
	private String taskCode;	
	//脚本序号	
	private Integer sqlSeq;
	//区域编号
	private String areaNo;	
	//运行脚本
	private String programScript;
	
	public CaBatTaskInstance() {
		super();
		
	}
	public CaBatTaskInstance(Date dataDate, String taskCode, Integer sqlSeq,
			String areaNo, String programScript) {
		super();
		// The Date is stored as passed, not copied, so later changes to that object show through
		// getDataDate; setDataDate does the same.
		this.dataDate = dataDate;
		this.taskCode = taskCode;
		this.sqlSeq = sqlSeq;
		this.areaNo = areaNo;
		this.programScript = programScript;
	}


	public Date getDataDate() {
		return dataDate;
	}
	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}
	public String getTaskCode() {
		return taskCode;
	}
	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}
	public Integer getSqlSeq() {
		return sqlSeq;
	}
	public void setSqlSeq(Integer sqlSeq) {
		this.sqlSeq = sqlSeq;
	}
	public String getAreaNo() {
		return areaNo;
	}
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}
	public String getProgramScript() {
		return programScript;
	}
	public void setProgramScript(String programScript) {
		this.programScript = programScript;
	}
	
}
