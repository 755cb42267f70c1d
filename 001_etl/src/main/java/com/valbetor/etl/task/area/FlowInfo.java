/*
 * Plain holder for one flow's system code, flow code, data date and area number; FlowAreaCatche
 * builds its duplicate key from the area, system and flow codes but not the data date.
 */
package com.valbetor.etl.task.area;

public class FlowInfo {

	private String systemCode;
	private String flowCode;
	private String dataDate;
	private String areaNo;
	
	public String getAreaNo() {
		return areaNo;
	}
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}
	public String getFlowCode() {
		return flowCode;
	}
	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}
	public String getDataDate() {
		return dataDate;
	}
	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}
	public String getSystemCode() {
		return systemCode;
	}
	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}
	
}
