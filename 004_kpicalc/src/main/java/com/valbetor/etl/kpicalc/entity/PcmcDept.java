/*
 * Holds one record of ids, codes, a name and a corpcode through plain getters and setters, with
 * the Long ids left null until set.
 */
package com.valbetor.etl.kpicalc.entity;

public class PcmcDept {

	private Long deptid;
	private String deptcode;
	private String deptName;	
	private Long pdeptid;
	
	@Deprecated
	private String areaNo;
	
	private String corpcode;

	public Long getDeptid() {
		return deptid;
	}

	public void setDeptid(Long deptid) {
		this.deptid = deptid;
	}

	public String getDeptcode() {
		return deptcode;
	}

	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public Long getPdeptid() {
		return pdeptid;
	}

	public void setPdeptid(Long pdeptid) {
		this.pdeptid = pdeptid;
	}

	@Deprecated
	public String getAreaNo() {
		return areaNo;
	}

	@Deprecated
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getCorpcode() {
		return corpcode;
	}

	public void setCorpcode(String corpcode) {
		this.corpcode = corpcode;
	}

}
