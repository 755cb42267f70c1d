/*
 * Pairs a task code with an area code, one pair per instance, as a plain mutable bean with no
 * checks on either value.
 */
package com.valbetor.etl.task.entity;

/**
 * 区域代码_参数表
 * 
 */

public class CaBatTaskTPara {

	/** 任务代码，必须存在于任务表中 **/
	private String taskCode;

	/** 区域代码 对应法人表中AREA_NO. 客服参数 COMMON.AREA_NO **/
	private String areaNo;

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

}
