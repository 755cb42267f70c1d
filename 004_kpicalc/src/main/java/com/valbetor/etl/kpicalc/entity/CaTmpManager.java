/*
 * Carries one temporary-area client manager record as four plain strings. Nothing checks or
 * normalises them, so virtualFlag keeps whatever text is set, null included, and callers must
 * compare it as a string.
 */
package com.valbetor.etl.kpicalc.entity;

/**
 * 指标计算临时区客户经理（表ca_tmp_manager）
 *
 */
public class CaTmpManager {
	//#客户经理编号
	private String managerNo;
	//#所属机构
	private String orgNo;
	//#地区号
	private String areaNo;
	//#虚拟标识
	private String virtualFlag;

	public String getManagerNo() {
		return managerNo;
	}
	public void setManagerNo(String managerNo) {
		this.managerNo = managerNo;
	}
	public String getOrgNo() {
		return orgNo;
	}
	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}
	public String getAreaNo() {
		return areaNo;
	}
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}
	public String getVirtualFlag() {
		return virtualFlag;
	}
	public void setVirtualFlag(String virtualFlag) {
		this.virtualFlag = virtualFlag;
	}
}
